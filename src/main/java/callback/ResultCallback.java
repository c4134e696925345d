package callback;

/** Receives the outcome of a picker screen: the picked files, or the reason nothing came back. */
public interface ResultCallback<T> {

    void onResult(T result);
}
