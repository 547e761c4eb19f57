package my.com.elnefen.SSMobileServiceEngine.dao;

/**
 * The outer layer of every service message. messageObject holds the message while it is built or
 * after it is read; message holds the same message as JSON text when it travels, signed by
 * signature. session is echoed back to the server as received.
 */
public class BaseDAO
{
    private BaseMessageDAO messageObject;
    private String message;
    private String signature;
    private String session;

    public BaseDAO()
    {
    }

    public BaseMessageDAO getMessageObject()
    {
        return messageObject;
    }

    public String getMessage()
    {
        return message;
    }

    public String getSignature()
    {
        return signature;
    }

    public String getSession()
    {
        return session;
    }

    public void setMessageObject(BaseMessageDAO messageObject)
    {
        this.messageObject = messageObject;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setSignature(String signature)
    {
        this.signature = signature;
    }

    public void setSession(String session)
    {
        this.session = session;
    }
}
