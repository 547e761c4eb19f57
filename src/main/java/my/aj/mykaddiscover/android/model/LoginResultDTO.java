/*
 * Gson-mapped login response that holds token fields alongside error, message and status fields.
 * Fields absent from the JSON keep their Java defaults.
 */
package my.aj.mykaddiscover.android.model;

public class LoginResultDTO extends StatusDTO implements DTO {
	public String scope;
	public String access_token;
	public String token_type;
	public String refresh_token;
	public String apple_email;
	public long expires_in;
	public String error_description;
	public String error;
	public String message;
	public String detail;
	public int status_code;
	public String error_messages;
}
