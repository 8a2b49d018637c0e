package unnamed;

/**
 * Why a request failed: the HTTP status of the answer, or -1 when none came.
 */
public class RequestError {
    public final int code;

    public RequestError(int code) {
        this.code = code;
    }
}
