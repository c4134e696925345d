/*
 * Bottom sheet that lets the user choose a sort, filter or year option and sends the choice back
 * through a FilterCallback. onCreateView inflates the layout and binds the views, then creates and
 * starts a presenter. The presenter drives the sheet through the view contract: its show methods
 * build the SortAdapter, set the title, set the visibility of the switch, divider and reset
 * button, and record a mode code. Selections are read from the adapter on submit or when the
 * include switch is toggled. Reset sends the recorded mode to the callback, which is set through
 * setCallback and is also told when the sheet closes.
 */
package app.ui.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import com.cybenex.R;

import app.dashboard.adapters.SortAdapter;

import app.dashboard.contract.FilterSortPresenter;
import app.dashboard.contract.FilterSortView;

import app.dashboard.presenter.FilterSortPresenterImpl;

import listeners.ClickListenerWrapper;

import app.ui.listeners.FilterCallback;

import styling.ButtonStyler;

import utils.AppUtils;

import java.util.ArrayList;

/**
 * Serves as the presenter's view and as the adapter's selection listener, so both call back into
 * this same instance.
 */
public class FilterSortSheet extends BottomSheetDialogFragment
        implements FilterSortView, View.OnClickListener, SortAdapter.SelectionListener {
    /** The mode given to newInstanceWithMode; any mode but 0 starts the include switch checked. */
    public int initialChecked = 0;
    public View rootView;
    public View dividerOne;
    public View dividerTwo;
    public Switch includeSwitch;
    public TextView submitButton;
    public TextView filterTitle;
    public TextView resetButton;
    public RecyclerView recyclerView;
    public FilterCallback callback;
    public SortAdapter adapter;
    public FilterSortPresenter presenter;
    /**
     * Mode code recorded by the last show method: 1 sort, 2 filter, 3 filter without reset, 4
     * year, and 5 for both sort with switch and filter without switch. Only the reset path passes
     * it to the callback.
     */
    public int currentMode = 0;
    public ImageView dismissIcon;


    /**
     * Creates a sheet with the given arguments and leaves initialChecked at 0, so the include
     * switch starts unchecked.
     */
    public static FilterSortSheet newInstance(Bundle bundle) {
        FilterSortSheet sheet = new FilterSortSheet();
        sheet.setArguments(bundle);
        return sheet;
    }

    public static FilterSortSheet newInstanceWithMode(Bundle bundle, int mode) {
        FilterSortSheet sheet = new FilterSortSheet();
        sheet.setArguments(bundle);
        sheet.initialChecked = mode; // Applied to the switch when the views are initialised
        return sheet;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.e("ContentListFilterBottom", "onCreate: ");
        setStyle(STYLE_NO_FRAME, R.style.BottomSheetDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception while binding is logged rather than thrown. The inflated view is still
        // returned, but every binding step after the failing one is skipped.
        rootView = inflater.inflate(R.layout.content_list_dialog_filter, container, false);
        try {
            initViews();
        } catch (Exception e) {
            Utilities.Log(e);
        }
        return rootView;
    }

    private void initViews() throws Exception {
        includeSwitch = rootView.findViewById(R.id.switch1);
        submitButton = rootView.findViewById(R.id.tvSubmit);
        filterTitle = rootView.findViewById(R.id.tvFilter);
        resetButton = rootView.findViewById(R.id.tvReset);
        recyclerView = rootView.findViewById(R.id.rvFilter);
        dividerOne = rootView.findViewById(R.id.divider);
        dividerTwo = rootView.findViewById(R.id.divider2);
        dismissIcon = rootView.findViewById(R.id.ivDismiss);
        // The adapter field is assigned only by the show methods, so start() must have called one
        // of them before adapter is used two lines below. Otherwise the resulting
        // NullPointerException ends initViews there, and the later click listeners and the initial
        // switch state are never set.
        presenter = new FilterSortPresenterImpl(this, requireActivity());
        presenter.start();
        adapter.setSelectionListener(this);
        dismissIcon.setOnClickListener(new ClickListenerWrapper(this));
        submitButton.setOnClickListener(new ClickListenerWrapper(this));

        resetButton.setOnClickListener(new ClickListenerWrapper(this));
        // Apply initial switch state if mode was passed
        if (initialChecked != 0) {
            includeSwitch.setChecked(true);
        }

        // Add listener for user interaction
        includeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onSwitchChanged(buttonView, isChecked);
        });
    }

    /**
     * Toggling the switch applies at once, with no filter type and with the adapter's selected
     * sort, or null if no adapter was built. The new switch state reaches the callback because
     * onApply reads the switch.
     */
    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        onApply(null, adapter != null ? adapter.getSelectedSort() : null);
    }

    public void setCallback(FilterCallback callback) {
        this.callback = callback;
    }

    /**
     * Mode 1. Builds the adapter with the true flag that every sort and year list here uses, and
     * hides the switch and second divider while leaving reset as it was.
     */
    @Override
    public void showSortList(ArrayList<Sort> sorts) throws Exception {
        adapter = new SortAdapter(sorts, true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        filterTitle.setText(getString(R.string.sort));
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        includeSwitch.setVisibility(View.GONE);
        dividerTwo.setVisibility(View.GONE);
        currentMode = 1;
    }

    @Override
    public void showFilterList(ArrayList<Sort> sorts) throws Exception {
        adapter = new SortAdapter(sorts, false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        filterTitle.setText(getString(R.string.filter));
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        currentMode = 2;
    }

    @Override
    public void showSortListWithSwitch(ArrayList<Sort> sorts) throws Exception {
        adapter = new SortAdapter(sorts, true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        filterTitle.setText(getString(R.string.sort));
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        includeSwitch.setVisibility(View.VISIBLE);
        dividerTwo.setVisibility(View.VISIBLE);
        currentMode = 5;
    }

    @Override
    public void showYearList(ArrayList<Sort> sorts) throws Exception {
        adapter = new SortAdapter(sorts, true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        filterTitle.setText(getString(R.string.Year));
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        includeSwitch.setVisibility(View.GONE);
        dividerTwo.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        currentMode = 4;
        // Lists of more than five entries get a fixed 200dp height, while five or fewer keep the
        // layout's own height. For example, six years at density 3 give a 600px list.
        if (sorts.size() > 5) {
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            params.height = dpToPx(200);
            recyclerView.setLayoutParams(params);
        }
    }

    @Override
    public void showFilterListNoReset(ArrayList<Sort> sorts) throws Exception {
        adapter = new SortAdapter(sorts, false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        filterTitle.setText(getString(R.string.filter));
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        includeSwitch.setVisibility(View.GONE);
        dividerTwo.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        currentMode = 3;
    }

    @Override
    public void showFilterListNoSwitch(ArrayList<Sort> sorts) throws Exception {
        adapter = new SortAdapter(sorts, false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        filterTitle.setText(getString(R.string.filter));
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        includeSwitch.setVisibility(View.GONE);
        dividerTwo.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        currentMode = 5;
    }

    /**
     * Picks are not acted on as they happen; the selection is read from the adapter on submit or
     * when the switch changes.
     */
    @Override
    public void onItemSelected(Sort sort) {
    }

    /**
     * The include flag is the switch's current state, and the last argument is always 0 here,
     * whereas reset passes currentMode.
     */
    @Override
    public void onApply(@Nullable Sort type, @Nullable Sort sortType) {
        if (callback != null) {
            if (includeSwitch.isChecked()) {
                callback.applyFilter(type, sortType, true, 0);
            } else {
                callback.applyFilter(type, sortType, false, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // When no callback is set, nothing happens, not even for the dismiss icon. Submit reports
        // the selected sort without closing the sheet. Reset closes the sheet first and then asks
        // the callback to clear everything, passing the current mode.
        if (callback != null) {
            if (v == submitButton) {
                callback.onSelectionSubmitted(null, adapter!=null?adapter.getSelectedSort():null);
            } else if (v == resetButton) {
                dismiss();
                callback.applyFilter(null, null, false, currentMode);
            } else if (v == dismissIcon) {
                dismiss();
            }
        }
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        // Runs for each way the sheet closes, including reset and the dismiss icon, so after a
        // reset the callback also hears that the sheet closed.
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismissed();
        }
    }

    @Override
    public void dismissSheet() throws Exception {
        dismiss();
    }

    @Override
    public void applyStyle() throws Exception {
        // Colours the submit label with the primary and secondary colours.
        ButtonStyler.styleButton(
                submitButton,
                ButtonStyler.getPrimaryColor(requireContext()),
                ButtonStyler.getSecondaryColor(requireContext())
        );
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle);
    }

    @Override
    public void onLoadingChanged(int isLoading) throws Exception {

    }

    @Override
    public void onErrorChanged(int isError) throws Exception {

    }

    @Override
    public void setFilterTitleVisibility(int isVisible) throws Exception {
        // The int goes straight to setVisibility, so callers must pass View.VISIBLE,
        // View.INVISIBLE or View.GONE.
        filterTitle.setVisibility(isVisible);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The stored preferences are applied before the superclass callback runs.
        AppUtils.applyPreferences(getActivity(), NewPreferenceHelper.getPreferences(getActivity()));
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCountChanged(int isCount) throws Exception {

    }

    /**
     * Uses the display density. For example, a density of 2 gives
     * 200dp = 400px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return Math.round(dp * metrics.density);
    }
}
