package callbacks;

/** The two ways of submitting a post: as it is, or through the admin's post settings first. */
public interface SubmitOptionListener {
    void onSubmit();

    void onSubmitByAdmin();
}
