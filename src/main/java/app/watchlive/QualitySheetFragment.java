/*
 * Builds its view in code: a title above a RadioGroup with one button per quality. newInstance
 * puts the list (an empty one when it is null) and the selected label into the caller's bundle.
 * onCreateView reads them back and checks the button whose text equals the selected label. A tap
 * sends that button's index and label to the listener, if one is set, and then closes the sheet.
 */
package app.watchlive;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybenex.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

/** Bottom sheet listing the stream's qualities with the current one checked; a tap hands the choice to the listener. */
public class QualitySheetFragment extends BottomSheetDialogFragment {

    private static final String ARG_QUALITIES = "extra_qualities";
    private static final String ARG_SELECTED = "extra_selected_quality";

    public interface QualitySheetListener {
        void onQualitySelected(int index, String quality);
    }

    private QualitySheetListener listener;

    public static QualitySheetFragment newInstance(Bundle args, ArrayList<String> qualities, String selectedQuality) {
        // A null list becomes an empty one so that onCreateView can loop without a null check; the
        // sheet then shows only the title.
        args.putStringArrayList(ARG_QUALITIES, qualities == null ? new ArrayList<>() : qualities);
        args.putString(ARG_SELECTED, selectedQuality);
        QualitySheetFragment fragment = new QualitySheetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(QualitySheetListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Converts 16 dp to pixels, for example 48 px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(requireContext());
        title.setText(R.string.m1_quality_title);
        root.addView(title);

        ArrayList<String> qualities = requireArguments().getStringArrayList(ARG_QUALITIES);
        String selected = requireArguments().getString(ARG_SELECTED);
        RadioGroup options = new RadioGroup(requireContext());
        for (int i = 0; i < qualities.size(); i++) {
            RadioButton option = new RadioButton(requireContext());
            // The RadioGroup needs an id on each button to keep only one of them checked at a
            // time.
            option.setId(View.generateViewId());
            option.setText(qualities.get(i));
            // Matching is by exact string, so a selected label that is not in the list leaves
            // every button unchecked.
            option.setChecked(qualities.get(i).equals(selected));
            // The captured index is the position in the argument list, and that position is what
            // the listener receives.
            int index = i;
            option.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onQualitySelected(index, qualities.get(index));
                }
                // Dismissing after the listener call means the listener runs while the sheet is
                // still attached.
                dismiss();
            });
            options.addView(option);
        }
        root.addView(options);
        return root;
    }
}
