package review;

/** The user action after which the app may ask for an in-app review. */
public enum ReviewTrigger {
    LAUNCH,
    LIKE,
    RECOGNITION_POST
}
