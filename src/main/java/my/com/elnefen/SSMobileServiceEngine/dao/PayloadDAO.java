/*
 * Holds the fields of one payload and extends BaseDAO. It keeps app name, nonce, randomId, salt,
 * timestamp, udid and cipherText as strings, plus time zone, language and an ErrorDAO. Setters
 * store values as given, so null and empty strings pass through unchanged.
 */
package my.com.elnefen.SSMobileServiceEngine.dao;

import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;

public class PayloadDAO extends BaseDAO
{
    private String appUniqueName;
    private String nonce;
    private String randomId;
    private String salt;
    private String timestamp;
    private String udid;
    /**
     * cipherText is kept as a String like the other fields, and no decoding or length check
     * happens here.
     */
    private String cipherText;

    private String timeZone;
    private String language;

    /**
     * Only the error field carries GsonExclusionDeserializer; every other field is unannotated.
     */
    @GsonExclusionDeserializer
    private ErrorDAO error;

    /**
     * The empty constructor leaves all fields null, including error.
     */
    public PayloadDAO()
    {
        
    }
    
    public String getAppUniqueName() {
        return appUniqueName;
    }
    
    public String getCipherText() {
        return cipherText;
    }
    
    public ErrorDAO getError() {
        return error;
    }
    
    public String getLanguage() {
        return language;
    }
    
    public String getNonce() {
        return nonce;
    }

    public String getRandomId() {
        return randomId;
    }

    public String getSalt() {
        return salt;
    }
    
    public String getTimeZone() {
        return timeZone;
    }
    
    public String getTimestamp() {
        return timestamp;
    }

    public String getUdid() {
        return udid;
    }
    
    public void setAppUniqueName(String appUniqueName) {
        this.appUniqueName = appUniqueName;
    }
    
    public void setCipherText(String cipherText) {
        this.cipherText = cipherText;
    }
    
    public void setError(ErrorDAO error) {
        this.error = error;
    }
    
    public void setLanguage(String language) {
        this.language = language;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /**
     * randomId and nonce are separate fields, and nothing here relates or compares them.
     */
    public void setRandomId(String randomId) {
        this.randomId = randomId;
    }
    public void setSalt(String salt) {
        this.salt = salt;
    }
    
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
    
}
