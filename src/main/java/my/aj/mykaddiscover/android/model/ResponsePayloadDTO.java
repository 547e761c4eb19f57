/*
 * Response data whose fields are all Strings, including timestamp and signature.
 */
package my.aj.mykaddiscover.android.model;

public class ResponsePayloadDTO extends StatusDTO implements DTO {

    public String responseStatus;
    public String payload;
    public String payloadString;
    public String signature;
    public String timestamp;
}
