/*
 * Builds three Sort options, shows SortBottomSheetFragment in a bare AppCompatActivity, clicks the
 * second row, and checks that the listener received that same Sort object with position 1 and that
 * the sheet was removed.
 */
package com.cybenex.dashboard.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.dashboard.newmodels.Sort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import listeners.SocialListener;
import resources.IdRes;

/** The option sheet (a comment's edit / delete / flag menu): the picked option goes to the listener and the sheet closes. */
@RunWith(RobolectricTestRunner.class)
public class SortBottomSheetFragmentTest {

    @Test
    public void pickedOptionIsReportedAndTheSheetCloses() {
        ArrayList<Sort> options = new ArrayList<>();
        for (String name : new String[]{"Edit", "Delete", "Flag"}) {
            Sort option = new Sort();
            // Ids come from the list size before each add, giving 0, 1 and 2 in order.
            option.setId(options.size());
            option.setName(name);
            options.add(option);
        }
        List<Object> picked = new ArrayList<>();
        SortBottomSheetFragment sheet = SortBottomSheetFragment.newInstance(options);
        // Both callbacks record into picked, so the final size of 2 also shows that onDismiss was
        // not called on this path.
        sheet.setSortListener(new SocialListener() {
            @Override
            public void onSortSelected(Sort sort, int position) {
                picked.add(sort);
                picked.add(position);
            }

            @Override
            public void onDismiss() {
                picked.add("dismissed");
            }
        });
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        sheet.show(host.getSupportFragmentManager(), "menu");
        // Runs the pending show transaction so the dialog and its views exist.
        ShadowLooper.idleMainLooper();

        RecyclerView list = sheet.getDialog().findViewById(IdRes.rvSortOptions);
        // Measuring and laying out the list makes it create view holders; without this,
        // findViewHolderForAdapterPosition would find none.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2, picked.size());
        assertSame(options.get(1), picked.get(0));
        assertEquals(1, picked.get(1));
        assertFalse(sheet.isAdded());
    }
}
