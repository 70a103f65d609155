package unnamed;

import java.io.IOException;

/**
 * Thrown when the server returns a business code other than success;
 * carries the code, the message and the data of the response.
 */
public class ApiException extends IOException {
    private int code;
    private String message;
    private Object data;

    public ApiException(int code, String message, Object data){
        // The super message includes data, but getMessage returns only message.
        super("code:" + code + "\r\nmessage:" + message + "\r\ndata:" + data);

        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
