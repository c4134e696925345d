/*
 * Shows a reason picker built from a string array, with one radio button per reason; the last
 * button reveals a free-text field. On submit, the reason is the checked option's text, or the
 * trimmed free text for the last option. An empty reason is refused with a toast; otherwise the
 * reason goes to the listener, if one is set, and the dialog dismisses. The report type passed to
 * newInstance chooses only the title. Only the report type is kept in the arguments, so the
 * listener must be set again after the fragment is recreated.
 */
package app.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenex.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import report.ReportType;

/** Bottom sheet that asks why a comment, content or post is reported and hands the reason to its listener. */
public class FlagCommentDialog extends BottomSheetDialogFragment {

    /**
     * Bundle key for the report type that onCreateView reads back.
     */
    private static final String ARG_REPORT_TYPE = "report_type";

    public interface FlagCommentListener {
        void onFlagReason(String reason) throws Exception;
    }

    private FlagCommentListener listener;

    public static FlagCommentDialog newInstance(ReportType reportType) {
        FlagCommentDialog dialog = new FlagCommentDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_REPORT_TYPE, reportType);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(FlagCommentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_flag_comment, container, false);
        TextView title = view.findViewById(R.id.tvFlagTitle);
        RadioGroup reasons = view.findViewById(R.id.rgFlagReasons);
        EditText otherReason = view.findViewById(R.id.etFlagReason);
        Button submit = view.findViewById(R.id.btnFlagSubmit);

        title.setText(titleFor((ReportType) requireArguments().getSerializable(ARG_REPORT_TYPE)));
        String[] reasonTexts = getResources().getStringArray(R.array.v1_report_reasons);
        for (int i = 0; i < reasonTexts.length; i++) {
            RadioButton option = new RadioButton(requireContext());
            option.setId(View.generateViewId());
            option.setText(reasonTexts[i]);
            // The tag marks the last option as the free-text one; with four reasons, only index 3
            // gets true.
            option.setTag(i == reasonTexts.length - 1);
            reasons.addView(option);
        }
        reasons.setOnCheckedChangeListener((group, checkedId) -> {
            // Shows the text field only while the tagged option is checked.
            boolean other = Boolean.TRUE.equals(group.findViewById(checkedId).getTag());
            otherReason.setVisibility(other ? View.VISIBLE : View.GONE);
        });

        submit.setOnClickListener(v -> {
            String reason = null;
            // When no option is checked, the reason stays null and the missing-reason toast below
            // is shown.
            RadioButton checked = reasons.findViewById(reasons.getCheckedRadioButtonId());
            if (checked != null) {
                reason = Boolean.TRUE.equals(checked.getTag())
                        ? otherReason.getText().toString().trim() : checked.getText().toString();
            }
            if (TextUtils.isEmpty(reason)) {
                Toast.makeText(requireContext(), R.string.v1_report_reason_missing, Toast.LENGTH_SHORT).show();
                return;
            }
            // An exception from the listener is logged, and the dialog still closes.
            try {
                if (listener != null) {
                    listener.onFlagReason(reason);
                }
            } catch (Exception e) {
                Log.e("FlagCommentDialog", "flag failed", e);
            }
            dismiss();
        });
        return view;
    }

    /**
     * Any type other than content or social feed, null included, gets the comment title.
     */
    private int titleFor(ReportType type) {
        if (type == ReportType.CONTENT) {
            return R.string.v1_report_content;
        } else if (type == ReportType.SOCIALFEED) {
            return R.string.v1_report_post;
        }
        return R.string.v1_report_comment;
    }
}
