/*
 * Carries the fields of one service call as a plain mutable bean: service name and session key,
 * nonce and udid, client platform, device and version, time zone and language, plus an ErrorDAO.
 * It has no Gson annotations or adapter, and its getters and setters store and return values as
 * given, with no checks.
 */
package my.com.elnefen.SSMobileServiceEngine.dao;

public class BaseServiceDAO 
{
    private String serviceName;
    private String sessionKey;
    private String nonce;
    private String udid;

    private String platform;
    private String device;
    private String versionNo;
    
    private String timeZone;
    private String language;
    
    /**
     * This is the only non-String field, holding the error object for the call.
     */
    private ErrorDAO error;
    
    /**
     * Fields stay null after construction, so an absent error is null rather than an empty
     * ErrorDAO.
     */
    public BaseServiceDAO()
    {
    }

    public String getDevice() 
    {
        return device;
    }

    public ErrorDAO getError() 
    {
        return error;
    }

    public String getLanguage() 
    {
        return language;
    }

    public String getNonce() 
    {
        return nonce;
    }

    public String getPlatform() 
    {
        return platform;
    }

    public String getServiceName() {
		return serviceName;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getTimeZone() {
        return timeZone;
    }
    
	public String getUdid() {
		return udid;
	}

	public String getVersionNo() {
        return versionNo;
    }
    
	public void setDevice(String device) 
    {
        this.device = device;
    }

    public void setError(ErrorDAO error) 
    {
        this.error = error;
    }

    public void setLanguage(String language) 
    {
        this.language = language;
    }

    public void setNonce(String nonce) 
    {
        this.nonce = nonce;
    }

    public void setPlatform(String platform) 
    {
        this.platform = platform;
    }
    
    public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setTimeZone(String timeZone) 
    {
        this.timeZone = timeZone;
    }
    
	public void setUdid(String udid) {
		this.udid = udid;
	}

	public void setVersionNo(String versionNo) 
    {
        this.versionNo = versionNo;
    }
    
    
}
