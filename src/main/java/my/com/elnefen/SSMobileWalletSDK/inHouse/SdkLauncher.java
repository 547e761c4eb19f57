/*
 * Offers the wallet flows as static entry points: each method hands its caller activity, model and
 * listener unchanged to the matching WalletSdkImpl.perform method and returns void, so any result
 * can only come back through the listener. No state is kept here, so whatever order the flows must
 * be started in is left to WalletSdkImpl. Every method takes the caller activity as its first
 * argument.
 */
package my.com.elnefen.SSMobileWalletSDK.inHouse;

import android.app.Activity;

import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkBindCardListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkChangeMobileNumberListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkLoginListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkRegistrationListener;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBindCardModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSChangeMobileNumberModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSChangePasswordModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSForgotPasswordModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSLoginModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSMerchantListModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSRegisterModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSpendingModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSuperksModelVO;

/**
 * Final with only static members, so callers use it without creating an instance; it holds no
 * fields, so one call cannot affect another through this class.
 */
final public class SdkLauncher {

	// ================================================================================================
	// PUBLIC METHOD
	// ================================================================================================

    public static final void bindCard(Activity callerActivity,
    		SSDesignVO designVO,
    		SSBindCardModelVO bindCardModelVO,
    		SSWalletSdkBindCardListener delegate) throws NullArgumentException {

    	// bindCard alone takes a design object, forwarded unchanged with the model;
    	// NullArgumentException from WalletSdkImpl is not caught and reaches the caller, as in
    	// every method here.
    	WalletSdkImpl.performBindCard(callerActivity, designVO, bindCardModelVO, delegate);
	}
    
    public static final void changeMobileNumber(Activity callerActivity,
    		SSChangeMobileNumberModelVO modelVO,
    		SSWalletSdkChangeMobileNumberListener delegate) throws NullArgumentException {
    	
    	// Passes a trailing true, as login, registerContinue and inAppPurchase also do; the
    	// remaining methods call WalletSdkImpl without such a flag.
    	WalletSdkImpl.performChangeMobileNumber(callerActivity, modelVO, delegate, true);
	}
    
    public static final void changePassword(Activity callerActivity,
    		SSChangePasswordModelVO modelVO,
    		SSWalletSdkListener delegate) throws NullArgumentException {
    	
    	WalletSdkImpl.performChangePassword(callerActivity, modelVO, delegate);
	}
    
    public static final void forgotPassword(Activity callerActivity,
    		SSForgotPasswordModelVO modelVO,
    		SSWalletSdkLoginListener delegate) throws NullArgumentException {
    	
    	WalletSdkImpl.performForgotPassword(callerActivity, modelVO, delegate);
	}
    
    /**
     * Reuses the login model but reports through the plain SSWalletSdkListener rather than the
     * login listener.
     */
    public static final void confirmBiometric(Activity callerActivity,
    		SSLoginModelVO modelVO,
    		SSWalletSdkListener delegate) throws NullArgumentException {
    	
    	WalletSdkImpl.performConfirmBiometric(callerActivity, modelVO, delegate);
	}
    
    public static final void login(Activity callerActivity,
    		SSLoginModelVO modelVO,
    		SSWalletSdkLoginListener delegate) throws NullArgumentException {
    	 
    	WalletSdkImpl.performLogin(callerActivity, modelVO, delegate, true);
	}
    
    /**
     * Results come back through the same listener type that changeMobileNumber uses.
     */
    public static final void getMerchantList(Activity callerActivity,
    		SSMerchantListModelVO modelVO,
    		SSWalletSdkChangeMobileNumberListener delegate) throws NullArgumentException {
    	
    	WalletSdkImpl.performGetMerchantList(callerActivity, modelVO, delegate);
	}
    
    public static final void registerContinue(Activity callerActivity,
    		SSRegisterModelVO modelVO,
    		SSWalletSdkRegistrationListener delegate) throws NullArgumentException {
    	
    	WalletSdkImpl.performRegisterContinue(callerActivity, modelVO, delegate, true);
	}
    
    public static final void inAppPurchase(Activity callerActivity,
    		SSSpendingModelVO modelVO,
    		SSWalletSdkListener delegate) throws NullArgumentException {

    	WalletSdkImpl.performInAppPurchase(callerActivity, modelVO, delegate, true);
	}
    
    public static final void updateSuperksId(Activity callerActivity,
    		SSSuperksModelVO modelVO,
    		SSWalletSdkListener delegate) throws NullArgumentException {
    	
    	WalletSdkImpl.performUpdateSuperksId(callerActivity, modelVO, delegate);
	}
    
    /**
     * Takes the same model and listener types as registerContinue but calls WalletSdkImpl without
     * the trailing flag.
     */
    public static final void validateReferral(Activity callerActivity,
    		SSRegisterModelVO modelVO,
    		SSWalletSdkRegistrationListener delegate) throws NullArgumentException {
    	
    	WalletSdkImpl.performValidateReferral(callerActivity, modelVO, delegate);
	}
    
    /**
     * Shares the spending model type with inAppPurchase, again without the trailing flag.
     */
    public static final void statusEnquiry(Activity callerActivity,
    		SSSpendingModelVO modelVO,
    		SSWalletSdkListener delegate) throws NullArgumentException {
    	
    	WalletSdkImpl.performStatusEnquiry(callerActivity, modelVO, delegate);
	}

}
