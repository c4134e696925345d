package api;

/**
 * Start and end of a request, by the kind of loader shown for it: the default progress, a
 * circular progress, the survey loader or a shimmer.
 */
public enum LoadingState {
    LOADING,
    LOADING_COMPLETED,
    CIRCULAR_LOADING,
    CIRCULAR_LOADING_COMPLETED,
    SURVEY_LOADING,
    SURVEY_LOADING_COMPLETED,
    SHIMMER_LOADING,
    SHIMMER_LOADING_COMPLETED
}
