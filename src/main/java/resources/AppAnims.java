package resources;

/** Animation resources of the app: each field is the R value of the same name. */
public final class AppAnims {
    private AppAnims() {
    }

    public static final int slide_in_from_left = com.cybenex.R.anim.slide_in_from_left;
    public static final int slide_in_from_right = com.cybenex.R.anim.slide_in_from_right;
    public static final int slide_out_to_left = com.cybenex.R.anim.slide_out_to_left;
    public static final int slide_out_to_right = com.cybenex.R.anim.slide_out_to_right;
}
