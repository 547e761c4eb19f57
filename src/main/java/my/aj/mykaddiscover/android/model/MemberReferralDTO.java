/*
 * Gson-mapped referral summary: member and earnings totals held as strings, a VIP-affiliate flag
 * and a referral link.
 */
package my.aj.mykaddiscover.android.model;

public class MemberReferralDTO extends StatusDTO implements DTO {

    public String total_members;
    public String total_cp_earned;

    public boolean member_is_vip_affiliate;
    public String member_referral_link;
}
