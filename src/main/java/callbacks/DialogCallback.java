package callbacks;

import listeners.AlertActionListener;

/** Confirm/cancel form of the alert listener: OK confirms, the other button cancels. */
public interface DialogCallback extends AlertActionListener {

    void onConfirm();

    void onCancel();

    @Override
    default void onPositiveClick() {
        onConfirm();
    }

    @Override
    default void onNegativeClick() {
        onCancel();
    }
}
