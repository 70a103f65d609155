package unnamed;

/** Answer of a live API call, delivered on the main thread; T is read from the subclass's type argument. */
public abstract class ApiCallback<T> {
    public abstract void onSuccess(T data);

    /**
     * Gets the failure kind together with the server's code and message, plus any data.
     */
    public abstract void onFailure(ApiError error, int code, String msg, T data);
}
