/*
 * Gson-mapped registration response holding tokens, a status code and message fields.
 */
package my.aj.mykaddiscover.android.model;

public class MemberRegistrationDTO extends StatusDTO implements DTO{
	public String access_token;
	public int status_code;
	public String message;
	public String detail;
	public String refresh_token;
}
