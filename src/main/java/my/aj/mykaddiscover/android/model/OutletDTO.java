/*
 * Gson-mapped outlet reference holding an id, a name and the merchant's name.
 */
package my.aj.mykaddiscover.android.model;

public class OutletDTO extends StatusDTO implements DTO{
	public long id;
	public String name;
	public String merchant_name;
}
