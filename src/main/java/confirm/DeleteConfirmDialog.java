/*
 * Turns the shared two-button alert into a delete confirmation by routing its positive and
 * negative clicks to a DeleteConfirmListener and labelling the buttons with the app's delete and
 * cancel strings.
 */
package confirm;

import android.app.Activity;

import com.cybenex.common.model.CommonAlertModel;

import app.ui.dialogs.CommonAlertDialog;
import listeners.AlertActionListener;
import resources.AppStrings;

/** The app's two-button alert (CommonAlertDialog) asking to confirm a delete: Delete confirms, Cancel cancels. */
public class DeleteConfirmDialog extends CommonAlertDialog {

    /**
     * listener must be non-null; it is only used inside the click callbacks, so a null shows up on
     * the first tap, not here.
     */
    public DeleteConfirmDialog(Activity activity, String title, String message, DeleteConfirmListener listener) {
        super(activity, new AlertActionListener() {
            @Override
            public void onPositiveClick() {
                listener.onDeleteConfirmed();
            }

            @Override
            public void onNegativeClick() {
                // Listeners that don't override onDeleteCancelled get its empty default, so for
                // them this does nothing.
                listener.onDeleteCancelled();
            }
        }, new CommonAlertModel(title, message, activity.getString(AppStrings.delete), activity.getString(AppStrings.cancel)));
    }
}
