/*
 * Response data carrying a single detail string.
 */
package my.aj.mykaddiscover.android.model;

public class SpendingCheckDTO extends StatusDTO implements DTO {

    public String detail;
}
