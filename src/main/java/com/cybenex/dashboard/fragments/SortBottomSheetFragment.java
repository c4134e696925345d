/*
 * Bottom sheet that lists sort options and reports the user's choice. newInstance stores the list
 * in the arguments under sorting_options_list, and onCreate reads it back. onCreateView then
 * builds a RecyclerView with a SortAdapter whose listener is this fragment. A selection is
 * forwarded to the listener set through setSortListener before the sheet dismisses itself.
 * Cancelling the sheet calls that listener's onDismiss.
 */
package com.cybenex.dashboard.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dashboard.adapters.SortAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import decorations.SpacingItemDecoration;

import java.util.ArrayList;

import listeners.SocialListener;

import resources.IdRes;
import resources.LayoutRes;
import resources.StyleRes;

import utils.AppUtils;

public class SortBottomSheetFragment extends BottomSheetDialogFragment implements SocialListener {
    private ArrayList<Sort> sortOptions;
    /**
     * Optional; while it is null, a selection only closes the sheet and cancelling reports
     * nothing.
     */
    private SocialListener sortListener;
    private RecyclerView recyclerView;
    private View rootView;
    private SortAdapter adapter;

    public static SortBottomSheetFragment newInstance(ArrayList<Sort> sortOptions) {
        SortBottomSheetFragment fragment = new SortBottomSheetFragment();

        // Pass data to the fragment through arguments
        Bundle args = new Bundle();
        args.putParcelableArrayList("sorting_options_list", sortOptions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        if (sortListener != null)
            sortListener.onDismiss();

    }

    /**
     * The listener is told first and the sheet closes afterwards, so the choice is delivered even
     * though the sheet is going away.
     */
    @Override
    public void onSortSelected(Sort sort, int position) {
        if (sortListener != null)
            sortListener.onSortSelected(sort, position);
        dismiss();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    /**
     * When no options were passed, the RecyclerView gets no layout manager or adapter and the
     * sheet shows an empty list.
     */
    public void setupRecyclerView(View rootView) throws Exception {
        recyclerView = rootView.findViewById(IdRes.rvSortOptions);
        if (sortOptions != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            adapter = new SortAdapter(sortOptions, getActivity());
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new SpacingItemDecoration(recyclerView.getContext()));
            adapter.refresh();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate so the style is set before the dialog is created.
        setStyle(STYLE_NORMAL, StyleRes.DialogStyle);

        if (getArguments() != null) {
            sortOptions = getArguments().getParcelableArrayList("sorting_options_list");
        }
    }

    public void setSortListener(SocialListener sortListener) {
        this.sortListener = sortListener;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        try {
            AppUtils.applyLocale(getActivity(), NewPreferenceHelper.getLanguage(getActivity()));
        } catch (Exception e) {
            Utilities.Log(e);
        }

        // attachToRoot is false because the dialog adds the returned view to its own container.
        rootView = inflater.inflate(LayoutRes.fragment_bottomsheet_sort, container, false);
        // A failure while building the list is printed, and the sheet is still returned without a
        // working list.
        try {
            setupRecyclerView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
