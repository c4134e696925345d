/*
 * Bottom sheet that lists recognition templates page by page, lets the user pick several and
 * returns the picks through a RecognitionCallback. configure supplies the callback and the already
 * selected templates before the sheet is shown. onCreateView binds the views, builds the adapter
 * over templates, registers LiveData observers and requests the first page. Each delivered page is
 * appended, with items marked selected when their id matches a selected template, while the
 * adapter reports selection changes back into selectedTemplates. Done and back both close the
 * sheet and hand selectedTemplates to the callback.
 */
package app.ui.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cybenex.content.new_models.RecognitionTemplate;

import com.cybenex.R;

import app.content.adapters.RecognitionTypeAdapter;

import app.content.vm.RecognitionViewModel;

import app.interaction.PaginationScrollListener;

import api.LoadingState;

import listeners.ClickListenerWrapper;

import app.ui.listeners.RecognitionCallback;

import styling.ButtonStyler;

import java.util.ArrayList;
import java.util.List;

public class RecognitionTypeSheet extends BottomSheetDialogFragment implements RecognitionTypeAdapter.Listener, View.OnClickListener  {

    public RecyclerView recyclerView;
    public RecognitionViewModel viewModel;
    public RecognitionTypeAdapter adapter;
    public ArrayList<RecognitionTemplate> templates;
    public TextView doneButton, connectivityTitle, connectivityDesc, titleView, retryButton, clearButton;
    public ProgressBar progressBar;
    /**
     * Zero-based page index that only the scroll listener increments. Whenever a result arrives
     * while it is 0, the list is cleared before the new items are appended.
     */
    public int currentPage;
    public boolean isLoading;
    public Integer pageSize = 0;
    public RelativeLayout emptyState;
    public List<RecognitionTemplate> selectedTemplates;
    public RecognitionCallback listener;
    public AppCompatImageView backButton;
    public View rootView;

    /**
     * Fragments need a public no-argument constructor. The listener and the selection come only
     * from configure, so a re-created sheet has neither until configure is called again.
     */
    public RecognitionTypeSheet() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle);
    }

    /**
     * Must be called before the sheet is shown, because onClick calls listener without a null
     * check. Items in the given list are marked selected in each page that loads, and clear
     * replaces the list with a new one instead of emptying it.
     */
    public void configure(RecognitionCallback listener, List<RecognitionTemplate> selectedRecognitionType) {
        this.listener = listener;
        this.selectedTemplates = selectedRecognitionType;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onTemplatesLoaded later uses this field to reach the sheet container. It is set here
        // because onCreateView only assigns a local variable that shadows the field.
        this.rootView = view; // Store root view
        // Ensure bottom sheet behavior
        BottomSheetBehavior<?> behavior = BottomSheetBehavior.from((View) view.getParent());
        // Opens fully expanded rather than at the peek height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.filter_recongition_type_fragment, container, false);
        initViews(rootView);
        return rootView;
    }


    private void initViews(View rootView) {
        viewModel = new ViewModelProvider(this).get(RecognitionViewModel.class);
        doneButton = rootView.findViewById(R.id.btnDone);
        emptyState = rootView.findViewById(R.id.rlEmptyState);
        retryButton = rootView.findViewById(R.id.tvTryAgain);
        connectivityDesc = rootView.findViewById(R.id.tvConnectivityDesc);
        connectivityTitle = rootView.findViewById(R.id.tvConnectivityTitle);
        connectivityTitle.setText(getResources().getString(R.string.no_recognition_type_available));

        emptyState.setVisibility(View.GONE);

        progressBar = rootView.findViewById(R.id.loadingIndicator);
        doneButton.setOnClickListener(new ClickListenerWrapper(this));
        ButtonStyler.styleButton(
                doneButton,
                ButtonStyler.getPrimaryColor(requireContext()),
                ButtonStyler.getSecondaryColor(requireContext())
        );
        backButton = rootView.findViewById(R.id.ivBack);
        backButton.setOnClickListener(new ClickListenerWrapper(this));
        clearButton = rootView.findViewById(R.id.tvClear);
        titleView = rootView.findViewById(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.by_Recognition_type));
        clearButton.setOnClickListener(new ClickListenerWrapper(this));

        recyclerView = rootView.findViewById(R.id.rvRecognitionType);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        templates = new ArrayList<RecognitionTemplate>();
        adapter = new RecognitionTypeAdapter(this, templates);
        recyclerView.setAdapter(adapter);
        // Each request for the next page increments currentPage and then loads that page, and
        // requests stop once the view model reports no more pages. The remaining scroll hooks do
        // nothing.
        recyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            public void loadNextPage() {
                currentPage++;
                viewModel.loadTemplates(currentPage, pageSize);
            }

            @Override
            public void onIdle() {}

            @Override
            public void onSettling() {}

            @Override
            public boolean hasMorePages() {
                return viewModel.hasMorePages();
            }

            @Override
            public void onAtTop() {}

            @Override
            public void onNotAtTop() {}
        });
        // The progress bar stays visible until page 0 arrives or fails. The observers are
        // registered before the first request so that its result reaches them.
        progressBar.setVisibility(View.VISIBLE);
        observeTemplates();
        observeDataReady();
        observeErrors();
        viewModel.loadTemplates(currentPage, pageSize);
        // Retry is wired directly to onClick, not through ClickListenerWrapper like the other
        // buttons.
        retryButton.setOnClickListener(this::onClick);
    }

    /**
     * Observe the loading state from the ViewModel
     */
    private void observeDataReady() throws NullPointerException {
        viewModel.getLoadingState().observe(this, RecognitionTypeSheet::onDataReady);
    }

    /**
     * Observe error events
     */
    private void observeErrors() {
        viewModel.getErrorLiveData().observe(this, this::onLoadError);
    }

    /**
     * Observe loaded content
     */
    private void observeTemplates() {
        viewModel.getTemplatesLiveData().observe(this, this::onTemplatesLoaded);
    }

    public final void onTemplatesLoaded(List<RecognitionTemplate> recognitionTemplate) {
        try {
            isLoading = false;
            emptyState.setVisibility(View.GONE);
            // On page 0 the list is emptied first, so a retried or repeated first load replaces
            // the items instead of adding duplicates.
            if (currentPage == 0 && templates != null) {
                templates.clear();
                progressBar.setVisibility(View.GONE);
            }
            // Marks each incoming item whose id equals that of any selected template. With s
            // selected and n incoming this makes s × n comparisons, for example 3 × 20 = 60 per
            // page. Items are only ever set selected here, never cleared.
            if (selectedTemplates != null && selectedTemplates.size() > 0) {
                for (int i = 0; i < selectedTemplates.size(); i++) {
                    for (int j = 0; j < recognitionTemplate.size(); j++) {
                        if (selectedTemplates.get(i).getId() == recognitionTemplate.get(j).getId()) {
                            recognitionTemplate.get(j).setSelected(true);
                        }
                    }
                }
            }
            // Expands the sheet again after each page so it stays fully open as the list grows.
            BottomSheetBehavior<?> behavior = BottomSheetBehavior.from((View) rootView.getParent());
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            templates.addAll(recognitionTemplate);
            // Reattaches the adapter if the recycler currently holds another one or none.
            if (recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
            doneButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Any failure, such as rootView still being null before onViewCreated, is only logged,
            // and the rest of this page's handling is skipped.
            Log.e("", "exceptions");
        }
    }

    /**
     * Only a failed first page shows the empty state. A failed later page leaves the loaded items
     * and currentPage as they are, so retry requests that same page again.
     */
    private void onLoadError(Throwable error) {
        isLoading = false;

        if (currentPage == 0 && templates != null) {
            // Initial load failed
            emptyState.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private static void onDataReady(LoadingState state) {
    }

    @Override
    public void onClick(View v) {
        // Retry reloads the current page without changing the index.
        if (v == retryButton) {
            viewModel.loadTemplates(currentPage, pageSize);
        } else if (v == doneButton) {
            // The sheet closes before the callback receives selectedTemplates, which is null if
            // configure was given null and no selection change has been reported since.
            dismiss();
            listener.onRecognitionTypesSelected(selectedTemplates);
        }
        if (v == backButton) {
            dismiss();
            listener.onRecognitionTypesSelected(selectedTemplates);
        }
        if (v == clearButton) {
            // Clear swaps in a new empty selection, leaving the list given to configure untouched,
            // and unselects every loaded item. The callback sees the cleared selection only when
            // done or back is pressed.
            selectedTemplates = new ArrayList<>();
            if (adapter != null) {
                for (int i = 0; i < templates.size(); i++) {
                    if (templates.get(i).isSelected()) {
                        templates.get(i).setSelected(false);
                    }
                }
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onTemplatesChanged(List<RecognitionTemplate> selectedTemplates) {
        // Whatever the adapter reports, null or empty included, becomes the selection handed out
        // on done or back, and in either branch the done button is shown.
        if (selectedTemplates != null && selectedTemplates.size() > 0) {
            this.selectedTemplates = selectedTemplates;
            doneButton.setVisibility(View.VISIBLE);
        } else {
            this.selectedTemplates = selectedTemplates;
            doneButton.setVisibility(View.VISIBLE);
        }
    }

}
