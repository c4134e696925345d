/*
 * A confirmation dialog for one recognition template. The template is kept in the arguments, so it
 * survives recreation. The listener lives only in a field, and when that is empty it is taken from
 * the hosting activity if the activity implements Listener. OK sends the same template back;
 * Cancel does nothing.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cybenex.R;
import com.cybenex.content.new_models.RecognitionTemplate;

/** Asks to confirm the chosen recognition type (its name and points) before it is used. */
public class RecognitionDialog extends DialogFragment {

    /** Told when the user confirms the type. */
    public interface Listener {
        void onRecognitionTypeConfirmed(RecognitionTemplate template);
    }

    private static final String ARG_TEMPLATE = "extra_recognition_type";

    private Listener listener;

    public static RecognitionDialog newInstance(Listener listener, RecognitionTemplate template) {
        RecognitionDialog dialog = new RecognitionDialog();
        // Held only in memory; after recreation it is null, and onCreateDialog then tries the
        // activity.
        dialog.listener = listener;
        Bundle args = new Bundle();
        args.putParcelable(ARG_TEMPLATE, template);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The template must be present, since getPoints and getName are called on it directly.
        RecognitionTemplate template = requireArguments().getParcelable(ARG_TEMPLATE);
        // If neither the field nor the activity gives a listener, OK just closes the dialog
        // without reporting anything.
        if (listener == null && getActivity() instanceof Listener) {
            listener = (Listener) getActivity();
        }
        // Points appear only when they are positive; for example 50 points uses the points string
        // with the name and 50, while 0 or less uses the string with only the name.
        String message = template.getPoints() > 0
                ? getString(R.string.v3_confirm_recognition_points, template.getName(), template.getPoints())
                : getString(R.string.v3_confirm_recognition, template.getName());
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.title_select_recognition)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (d, which) -> {
                    if (listener != null) {
                        listener.onRecognitionTypeConfirmed(template);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
