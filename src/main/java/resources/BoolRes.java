package resources;

/** Bool resources of the app: each field is the R value of the same name. */
public final class BoolRes {
    private BoolRes() {
    }

    public static final int showPublicContent = com.cybenex.R.bool.showPublicContent;
}
