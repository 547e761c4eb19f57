/*
 * Sends profile changes and profile barcode requests to the wallet service and maps the replies
 * back into SDK value objects. Both public methods build a core request object, run it through
 * ServiceInvoker with a transformer that hands the encoded request to dispatchRequest, and then
 * deliver the mapped result or error to the caller's callback. updateProfile also writes the
 * resulting profile into the UserDataHandler cache and clears WalletDataStore's copy of the user
 * profile; getProfileBarcode caches nothing. The two methods share one lazily created instance and
 * its inherited context and lastError fields, and each call overwrites them.
 */
package my.com.elnefen.SSMobileWalletSDK.service.account.auth;

import android.content.Context;

import java.util.ArrayList;

import junit.framework.Assert;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ServiceType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.WalletAccountType;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletCore.service.RequestTransformer;
import my.com.elnefen.SSMobileWalletCore.service.ServiceInvoker;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserProfileDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletProfileDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.UpdateProfileModelDAO;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSProfileSettingsVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSUserProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSUpdateProfileModelVO;

public class ProfileService extends BaseService
{
	//--------------------------------------------------
	// Singleton
	//--------------------------------------------------
	private static volatile ProfileService instance = null;
	
	/**
	 * The assertion fails once getInstance has created the instance, so code outside getInstance
	 * can construct at most one object before that happens.
	 */
	public ProfileService()
	{
		super();
		
		Assert.assertTrue("Duplication of singleton instance", instance == null);
	}

	/**
	 * Double-checked locking: the volatile field lets later callers skip the lock, and the second
	 * null test inside the lock keeps two racing first callers from both constructing, which the
	 * constructor's assertion would reject.
	 */
	public static ProfileService getInstance()
	{
		if (instance == null)
		{
			synchronized (ProfileService.class)
			{
				if (instance == null)
				{
					instance = new ProfileService();
				}
			}
		}
		
		return instance;			
	}
	
	//--------------------------------------------------
	// Helpers
	//--------------------------------------------------
	private void saveUserProfile(UserProfileDAO userProfileDAO) throws SSError
	{
		// Writes the profile into the core cache first and then clears the SDK-side copy, so the
		// next read of the store does not return the profile as it was before this update.
		UserDataHandler.getInstance().setUserProfile(userProfileDAO);
		WalletDataStore.getInstance().clearUserProfile();
	}

	//--------------------------------------------------
	// Public API
	//--------------------------------------------------
	public void updateProfile(final Context context, final SSUpdateProfileModelVO requestVO, final ServiceCallback serviceCallback)
	{
		// Stored on the shared instance, so a later call on this singleton replaces the context
		// that this call's callbacks will see.
		this.context	= context;

		// Prepare parameters
		ServiceType				serviceType						= ServiceType.ServiceTypeUpdateProfile;

		UpdateProfileModelDAO	updateProfileDAO				= new UpdateProfileModelDAO();
		// With refreshAll set, the request carries no profile data at all; otherwise
		// requestVO.getUserProfile() must be non-null, because the branch below reads from it.
		updateProfileDAO.setRefreshAll(requestVO.isRefreshAll());

		if (!updateProfileDAO.isRefreshAll())
		{
			UserProfileDAO				userProfileDAO						= new UserProfileDAO();
			// Only the picture and, further down, the wallet profiles are copied; any other field
			// of the request profile is not sent.
			userProfileDAO.setProfilePicture(requestVO.getUserProfile().getProfilePicture());

			// A null wallet profile list leaves the request's list unset rather than sending an
			// empty one.
			if (requestVO.getUserProfile().getWalletProfileList() != null)
			{
				ArrayList<WalletProfileDAO>	walletProfileDAOList			= new ArrayList<WalletProfileDAO>();
				WalletProfileDAO			walletProfileDAO;

				for (SSWalletProfileVO walletProfileVO : requestVO.getUserProfile().getWalletProfileList())
				{
					walletProfileDAO		= new WalletProfileDAO();
					walletProfileDAO.setProfileId(walletProfileVO.getProfileId());
					walletProfileDAO.setProfileName(walletProfileVO.getProfileName());
					walletProfileDAO.setAddress(walletProfileVO.getAddress());
					walletProfileDAO.setEmail(walletProfileVO.getEmail());

					walletProfileDAOList.add(walletProfileDAO);
				}

				userProfileDAO.setWalletProfileList(walletProfileDAOList);
			}

			updateProfileDAO.setUserProfile(userProfileDAO);
		}

		// The transformer passes the encoded request to dispatchRequest, and whatever string it
		// returns becomes the request that ServiceInvoker works with.
		ServiceInvoker.executeWithTransformer(context, serviceType, updateProfileDAO, new RequestTransformer() 
		{
			@Override
			public String transform(ServiceType serviceType, String wsEndPoint, String requestData) 
			{
				return dispatchRequest(serviceType, wsEndPoint, requestData, serviceCallback);
			}
		}, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() 
		{
			
			@Override
			public void onSuccess(ServiceType serviceType, Object resultObj) 
			{
				try
				{
					// The raw reply goes to onResult before it is cast and mapped.
					onResult(serviceType, resultObj);
					// Process success result, if any
					UpdateProfileModelDAO		updateProfileDAO;
					updateProfileDAO													= (UpdateProfileModelDAO)resultObj;

					// Prepare result model
					SSUpdateProfileModelVO			updateProfileModel					= new SSUpdateProfileModelVO();
					// The branch below follows the refreshAll flag in the reply, not the flag that
					// was sent in the request.
					updateProfileModel.setRefreshAll(updateProfileDAO.isRefreshAll());

					if (updateProfileModel.isRefreshAll())
					{
						// Full refresh: the server's profile replaces the cached one wholesale.
						saveUserProfile(updateProfileDAO.getUserProfile());
						updateProfileModel.setUserProfile(new SSUserProfileVO(updateProfileDAO.getUserProfile()));
					}
					else
					{
						UserProfileDAO	userProfileDAO;
						// Partial update: the reply is merged into the cached profile object, so
						// the objects held by UserDataHandler are changed in place before
						// saveUserProfile stores them again.
						userProfileDAO	= UserDataHandler.getInstance().getUserProfile();

						if (updateProfileDAO.getUserProfile().getWalletProfileList() != null)
						{
							for (WalletProfileDAO walletProfile : updateProfileDAO.getUserProfile().getWalletProfileList())
							{
								WalletProfileDAO	walletProfileDAO	= null;
								// There is no break after a match, so if two cached wallet
								// profiles share an id, the last one found receives the update;
								// returned profiles whose id is not cached are ignored.
								for (WalletProfileDAO profile : userProfileDAO.getWalletProfileList())
								{
									if (profile.getProfileId().equals(walletProfile.getProfileId()))
									{
										walletProfileDAO	= profile;
									}
								}
								if (walletProfileDAO != null)
								{
									// Only non-null fields overwrite the cached ones. For example,
									// a reply of id "A", email "x" and a null name changes cached
									// profile A's email to "x" and keeps its old name.
									if (walletProfile.getAddress() != null)
									{
										walletProfileDAO.setAddress(walletProfile.getAddress());
									}
									if (walletProfile.getEmail() != null)
									{
										walletProfileDAO.setEmail(walletProfile.getEmail());
									}
									if (walletProfile.getProfileName() != null)
									{
										walletProfileDAO.setProfileName(walletProfile.getProfileName());
									}
								}
							}
						}

						// A null picture in the reply keeps the cached picture.
						if (updateProfileDAO.getUserProfile().getProfilePicture() != null)
						{
							userProfileDAO.setProfilePicture(updateProfileDAO.getUserProfile().getProfilePicture());
						}

						saveUserProfile(userProfileDAO);
						updateProfileModel.setUserProfile(new SSUserProfileVO(userProfileDAO));
					}

					// Called only after the cache has been updated, so a callback that reads the
					// cache sees the merged profile.
					onResultOnMainThread(serviceType, updateProfileModel, serviceCallback);
					
				}
				catch (SSError error)
				{
					// An SSError thrown during the merge or the save is reported through the same
					// path as a service error.
					lastError	= handleError(serviceType, error, serviceCallback);
					ProfileService.this.onError(serviceType, lastError, serviceCallback);
				}

			}

			@Override
			public void onError(ServiceType serviceType, SSError error) 
			{
				// handleError turns the error into the value kept in lastError, and that value is
				// then passed on to the service-level onError.
				lastError	= handleError(serviceType, error, serviceCallback);
				
				if (lastError.getType() == SSErrorType.SSErrorTypeBusiness)
				{
				}
				ProfileService.this.onError(serviceType, lastError, serviceCallback);
			}
		});
	}

	public void getProfileBarcode(final Context context, final SSUpdateProfileModelVO requestVO, final ServiceCallback serviceCallback)
	{
		// Only the wallet id from requestVO is sent; any other field it holds does not go into the
		// request.
		this.context	= context;

		// Prepare parameters
		ServiceType				serviceType						= ServiceType.ServiceTypeGetProfileBarcode;
		UpdateProfileModelDAO	updateProfileDAO				= new UpdateProfileModelDAO();
		updateProfileDAO.setWalletId(requestVO.getWalletId());

		ServiceInvoker.executeWithTransformer(context, serviceType, updateProfileDAO, new RequestTransformer() 
		{
			@Override
			public String transform(ServiceType serviceType, String wsEndPoint, String requestData) 
			{
				return dispatchRequest(serviceType, wsEndPoint, requestData, serviceCallback);
			}
		}, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() 
		{
			
			@Override
			public void onSuccess(ServiceType serviceType, Object resultObj) 
			{
					
				// This handler has no try block, and unlike updateProfile it writes nothing to
				// UserDataHandler or WalletDataStore.
				onResult(serviceType, resultObj);

				// Process success result, if any
				UpdateProfileModelDAO		updateProfileDAO;
				updateProfileDAO													= (UpdateProfileModelDAO)resultObj;

				// Map barcode data to result model
				SSUpdateProfileModelVO			updateProfileModel					= new SSUpdateProfileModelVO();
				SSUserProfileVO					userProfileVO						= new SSUserProfileVO();
				SSProfileSettingsVO				profileSettingsVO					= new SSProfileSettingsVO();

				// The reply must contain a user profile with profile settings; only the wallet id,
				// the account type and the barcode data are copied out of it.
				profileSettingsVO.setWalletId(updateProfileDAO.getUserProfile().getProfileSettings().getWalletId());
				// The numeric account type id from the reply is converted to the WalletAccountType
				// enum by WalletAccountType.fromId.
				profileSettingsVO.setWalletAccountType(WalletAccountType.fromId(updateProfileDAO.getUserProfile().getProfileSettings().getWalletAccountTypeId()));
				profileSettingsVO.setProfileBarcodeData(updateProfileDAO.getUserProfile().getProfileSettings().getProfileBarcodeData());
				
				userProfileVO.setProfileSettings(profileSettingsVO);
				updateProfileModel.setUserProfile(userProfileVO);

				onResultOnMainThread(serviceType, updateProfileModel, serviceCallback);
				
			}

			@Override
			public void onError(ServiceType serviceType, SSError error) 
			{
				// Handles errors the same way as updateProfile: the error is stored in lastError
				// and then forwarded to the service-level onError.
				lastError	= handleError(serviceType, error, serviceCallback);
				
				if (lastError.getType() == SSErrorType.SSErrorTypeBusiness)
				{
				}
				ProfileService.this.onError(serviceType, lastError, serviceCallback);
			}
		});		
	}
}
