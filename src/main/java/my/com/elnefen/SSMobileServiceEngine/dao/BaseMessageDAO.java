/*
 * Holds one service message as a mutable bean: header values (authToken, nonce, timestamp, udid),
 * client details, the request and response models and an error. Gson reads and writes it through
 * the nested JsonAdapterFactory named in @JsonAdapter. That factory is built on
 * RuntimeSingleTypeAdapterFactory, with this class as its base and the child class that ServiceAPI
 * supplies registered as a subtype. Fields are grouped by annotation: token, responseModel and
 * error carry GsonExclusionDeserializer, while the client details and requestModel carry
 * GsonExclusionSerializer.
 */
package my.com.elnefen.SSMobileServiceEngine.dao;

import com.google.gson.annotations.JsonAdapter;

import my.com.elnefen.SSMobileServiceEngine.ServiceAPI;
import my.com.elnefen.SSMobileUtilEngine.parser.RuntimeSingleTypeAdapterFactory;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionSerializer;

@JsonAdapter(BaseMessageDAO.JsonAdapterFactory.class)
public class BaseMessageDAO
{
    /**
     * These four header fields carry no exclusion annotation, unlike every other field in the
     * class.
     */
    private String authToken;
    private String nonce;
    private String timestamp;
    private String udid;

    @GsonExclusionDeserializer
    private String token;

    @GsonExclusionSerializer
    private String appUniqueName;
    @GsonExclusionSerializer
    private String platform;
    @GsonExclusionSerializer
    private String device;
    @GsonExclusionSerializer
    private String versionNo;
    @GsonExclusionSerializer
    private String timeZone;
    @GsonExclusionSerializer
    private String language;
    @GsonExclusionSerializer
    private String notificationToken;

    /**
     * Request and response models are kept in separate fields with opposite annotations, so
     * setting one never touches the other.
     */
    @GsonExclusionSerializer
    private BaseModelDAO requestModel;

    @GsonExclusionDeserializer
    private BaseModelDAO responseModel;

    @GsonExclusionDeserializer
    private ErrorDAO error;

    /**
     * The no-argument constructor leaves every field null until a setter or Gson fills it.
     */
    public BaseMessageDAO()
    {
    }

    public String getAppUniqueName() {
		return appUniqueName;
	}

	public String getAuthToken() {
		return authToken;
	}

	public String getDevice() {
		return device;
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

	public String getNotificationToken() {
		return notificationToken;
	}

	public String getPlatform() {
		return platform;
	}

	public BaseModelDAO getRequestModel() {
		return requestModel;
	}

	public BaseModelDAO getResponseModel() {
		return responseModel;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getToken() {
		return token;
	}

	public String getUdid() {
		return udid;
	}

	public String getVersionNo() {
		return versionNo;
	}

	public void setAppUniqueName(String appUniqueName) {
		this.appUniqueName = appUniqueName;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setDevice(String device) {
		this.device = device;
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

	public void setNotificationToken(String notificationToken) {
		this.notificationToken = notificationToken;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setRequestModel(BaseModelDAO requestModel) {
		this.requestModel = requestModel;
	}

	public void setResponseModel(BaseModelDAO responseModel) {
		this.responseModel = responseModel;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}

	public static final class JsonAdapterFactory extends RuntimeSingleTypeAdapterFactory<BaseMessageDAO>
    {
        public JsonAdapterFactory()
        {
            super(BaseMessageDAO.class);
            // The subtype is read once, in this constructor, from
            // ServiceAPI.getBaseMessageDAOChildClass. ServiceAPI must therefore already be able to
            // answer when this factory is built, and a later change there is not read again by
            // this instance.
            registerSubtype(ServiceAPI.getBaseMessageDAOChildClass());
        }
    }

}
