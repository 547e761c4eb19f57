/*
 * Gson-mapped detail of one online catalogue company, with reward amounts and day counts held as
 * strings and an active flag.
 */
package my.aj.mykaddiscover.android.model;

public class MssOnlineCatalogueDetailDTO extends StatusDTO implements DTO {

    public String code;
    public String id;
    public String company_logo;
    public String company_name;
    public String company_button_url;
    public String company_description;
    public String terms_and_condition;
    public String rp_amount;
    public String cp_amount;
    public String confirmed_days;
    public String tracked_days;
    public String msg;
    public boolean is_active;

}
