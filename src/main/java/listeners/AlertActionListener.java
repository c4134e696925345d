package listeners;

/** Buttons of CommonAlertDialog: the positive (OK) and the negative (cancel) one. */
public interface AlertActionListener {

    void onPositiveClick();

    void onNegativeClick();
}
