package unnamed;

/** A live API answer with no payload beyond its code and message. */
public class ApiResponse {
    public int code;
    public String msg;
}
