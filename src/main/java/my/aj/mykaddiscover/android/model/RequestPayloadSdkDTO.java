/*
 * Request data made up only of String fields, including amount and timestamp, so callers must
 * format numbers and times as text themselves.
 */
package my.aj.mykaddiscover.android.model;

public class RequestPayloadSdkDTO extends StatusDTO implements DTO {

    public String cipherText;
    /**
     * Nests another instance of this class, so one object can carry a second full set of the same
     * fields.
     */
    public RequestPayloadSdkDTO payload;
    public String randomId;
    public String timeZone;

    public String udid;
    public String walletid;
    public String msisdn;
    public String mid;
    public String email;
    public String language;

    public String icno;
    public String fullname;

    public String tid;
    public String timestamp;
    public String payloadURL;
    public String appUniqueName;

    public String amount;
    public String salt;
}
