/*
 * Holds shared static constants: a default error code and error domain, currency and country
 * codes, a retry count, and two groups of codes whose names end in their own value, one typed as
 * String and one as int. Nothing here is computed. Every field is a compile-time constant, so
 * classes compiled against this one have the values inlined.
 */
package my.com.elnefen.SSMobileWalletCore.common;

/**
 * Constants for use in Wallet Core project.
 */
public class CoreConstants {

	// DEFAULT CONSTANTS

	// Default error code
	public static final String DEFAULT_ERROR_CODE = "70000";
	
	/**
	 * An int, unlike the String defaults around it, so it can be used directly as a loop or
	 * counter bound.
	 */
	public static final int RETRYLIMIT = 3;
	
	// Default currency code for the app
	public static final String CURRENCY_CODE = "RM";
	
	// Default country code for the app
	public static final String DEFAULT_COUNTRY_CODE = "MY";
	
	// Wallet Core error domain
	public static final String ERROR_DOMAIN = "SSMobileWalletCoreErrorDomain";	
	/**
	 * Follows the same rule as the codeNNN group further down, where each name ends in its own int
	 * value, but it is declared apart from that group.
	 */
	public static final int code416 = 416;

	
	/**
	 * These are Strings, not ints, and each value is the digits in its name. Comparing one with an
	 * int code needs a conversion first. Five-digit values such as "20037" sit beside four-digit
	 * ones.
	 */
	public static final String SSR9990 = "9990";
	public static final String SSR9001 = "9001";
	public static final String SSR9301 = "9301";
	public static final String SSR1000 = "1000";
	public static final String SSR9994 = "9994";
	public static final String SSR9996 = "9996";
	public static final String SSR9999 = "9999";
	public static final String SSR1002 = "1002";
	public static final String SSR2002 = "2002";
	public static final String SSR5020 = "5020";
	public static final String SSR20037 = "20037";
	public static final String SSR4021 = "4021";
	public static final String SSR4022 = "4022";
	public static final String SSR20039 = "20039";
	public static final String SSR20040 = "20040";
	public static final String SSR20045 = "20045";
	public static final String SSR4029 = "4029";
	public static final String SSR4030 = "4030";
	public static final String SSR20055 = "20055";	
	

	/**
	 * Every name here equals its value, so renaming one without changing its value, or the
	 * reverse, breaks that pattern.
	 */
	public static final int code100 = 100 ;
	public static final int code101 = 101 ;
	public static final int code102 = 102 ;
	public static final int code103 = 103 ;
	public static final int code301 = 301 ;
	public static final int code302 = 302;
	public static final int code303 = 303;
	public static final int code401 = 401;
	public static final int code402 = 402;
	public static final int code403 = 403;
	public static final int code404 = 404;
	public static final int code405 = 405;
	public static final int code406 = 406;
	public static final int code407 = 407;
	public static final int code408 = 408;
	public static final int code409 = 409;
	public static final int code410 = 410;
	public static final int code411 = 411;
	public static final int code412 = 412;
	public static final int code413 = 413;
	public static final int code414 = 414;
	public static final int code415 = 415;
	
	
}
