/*
 * Declares no fields or methods, so instances carry no data of their own.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

public class CouponDetailDAO {
}
