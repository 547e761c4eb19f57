package my.com.elnefen.SSMobileServiceEngine.dao;

public class ErrorDAO 
{
    private String code;
    /**
     * This is 0 when never set.
     */
    private int httpStatusCode;
    private String message;
    
    public ErrorDAO()
    {
        
    }

    public String getCode() 
    {
        return code;
    }

    public int getHttpStatusCode() 
    {
        return httpStatusCode;
    }

    public String getMessage() 
    {
        return message;
    }

    public void setCode(String code) 
    {
        // String.valueOf on a null String returns the text "null", so setCode(null) stores "null",
        // never null.
        this.code = String.valueOf(code);
    }

    public void setHttpStatusCode(int httpStatusCode) 
    {
        this.httpStatusCode = httpStatusCode;
    }

    public void setMessage(String message) 
    {
        this.message = message;
    }

}
