package confirm;

/** The answer to DeleteConfirmDialog: delete confirmed, or cancelled. */
public interface DeleteConfirmListener {

    void onDeleteConfirmed();

    default void onDeleteCancelled() {
    }
}
