package my.com.elnefen.SSMobileUtilEngine.exception;

/**
 * Error raised by every engine: the domain names the engine, the code is matched by callers, the
 * title and message are shown to the user, and the inner code and message keep the cause.
 */
public class SSError extends Exception {
    private final String domain;
    private final SSErrorType type;
    private String code;
    private final String title;
    private String message;
    private String innerCode;
    private String innerMessage;

    public SSError(String domain, SSErrorType type, String code, String title, String message,
                   String innerCode, String innerMessage) {
        super(message);
        this.domain = domain;
        this.type = type;
        this.code = code;
        this.title = title;
        this.message = message;
        this.innerCode = innerCode;
        this.innerMessage = innerMessage;
    }

    public SSErrorType getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getInnerCode() {
        return innerCode;
    }

    public void setInnerCode(String innerCode) {
        this.innerCode = innerCode;
    }

    public String getInnerMessage() {
        return innerMessage;
    }

    @Override
    public String toString() {
        return domain + " " + type + " " + code + (title != null ? " " + title : "") + (message != null ? " : " + message : "");
    }
}
