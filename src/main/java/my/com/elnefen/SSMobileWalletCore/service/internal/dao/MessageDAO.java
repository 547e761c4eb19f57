/*
 * Fills the message header fields inherited from BaseMessageDAO before a request is built. Values
 * come from the device, the SDK app config, stored user data and the installed package's version
 * code. Each later source overrides an earlier one where they overlap.
 */
package my.com.elnefen.SSMobileWalletCore.service.internal.dao;

import android.content.pm.PackageManager;

import java.util.Calendar;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.AndroidDeviceUtil;
import my.com.elnefen.SSMobileServiceEngine.dao.BaseMessageDAO;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletCore.common.internal.SdkCore;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;

public class MessageDAO extends BaseMessageDAO{
	
	private String	appId;
	private String  walletId;
	
	
	public MessageDAO() {
		super();
	}
	
	public String getAppId() {
		return appId;
	}

	public String getWalletId() {
		return walletId;
	}

	public void initHeader() {
		this.setPlatform("sdk_android");
		this.setDevice(AndroidDeviceUtil.getDeviceModel());
		this.setLanguage(AndroidDeviceUtil.getDeviceLanguage());
		this.setTimeZone(AndroidDeviceUtil.getDeviceTimeZoneName());
		// Stamps the current epoch milliseconds only when no timestamp is set yet, so a timestamp
		// the caller set beforehand is kept.
		if (StringFormatUtil.isEmptyString(this.getTimestamp())){
			Calendar cal = Calendar.getInstance();
			this.setTimestamp(String.valueOf(cal.getTimeInMillis()));
		}
		this.setAppId(SdkCore.getAppConfig().getWalletAppId());
		// Runs after the device language was set, so a stored default locale replaces it. If the
		// token lookup throws, the later two setters are skipped too.
		try{
			this.setNotificationToken(UserDataHandler.getInstance().getNotificationToken());
			this.setAppUniqueName(UserDataHandler.getInstance().getAppUniqueName());
			this.setLanguage(UserDataHandler.getInstance().getDefaultLocale());
		}catch(SSError ex){
			// user data not available; keep the device defaults
		}
		try {
			// Stores the integer versionCode as a decimal string. On lookup failure the stack
			// trace is printed and the version is left unchanged.
			this.setVersionNo(Integer.valueOf(SdkCore.getContext().getPackageManager().getPackageInfo(SdkCore.getContext().getPackageName(), 0).versionCode).toString());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public void setWalletId(String walletId) {
		this.walletId = walletId;
	}
	
}
