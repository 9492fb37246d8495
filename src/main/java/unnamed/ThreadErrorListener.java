package unnamed;

public interface ThreadErrorListener {

    /**
     * Reports an error on {@code thread} described by {@code msg}.
     *
     * @param thread the thread the error belongs to
     * @param msg    a description of the error
     */
    void onError(Thread thread, String msg);
}
