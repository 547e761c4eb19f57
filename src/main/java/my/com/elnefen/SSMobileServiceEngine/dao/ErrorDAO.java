/*
 * Holds an error as a code, an HTTP status code and a message, which are stored and returned
 * without checks.
 */
package my.com.elnefen.SSMobileServiceEngine.dao;

public class ErrorDAO 
{
    private String code;
    /**
     * This is a primitive int, so an unset status reads as 0, not null, and callers cannot tell an
     * unset status from an explicit 0.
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
        // The code is stored as given, so setCode(null) stores null.
        this.code = code;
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
