/*
 * Sends person-to-person wallet transfers and maps the per-recipient results back into SDK value
 * objects. transferP2P turns each recipient entry into a transfer detail that holds the
 * recipient's wallet id, an optional supplement card serial, the amount, the description and the
 * channel. It adds the id of the source card and runs the request through ServiceInvoker. The
 * success handler rebuilds one detail per returned entry, with its status and transaction id, and
 * updates the source card balance in WalletDataStore for approved entries. One shared instance
 * handles all calls and holds the most recent context and error.
 */
package my.com.elnefen.SSMobileWalletSDK.service.account.auth;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ChannelType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ServiceType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.TransactionStatusType;
import my.com.elnefen.SSMobileWalletCore.service.RequestTransformer;
import my.com.elnefen.SSMobileWalletCore.service.ServiceInvoker;
import my.com.elnefen.SSMobileWalletCore.service.dao.ProfileSettingsDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserProfileDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletCardDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletTransferDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.WalletTransferModelDAO;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSProfileSettingsVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSStatusVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSUserProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletTransferDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletTransferModelVO;

public class WalletTransferService extends BaseService
{
	//--------------------------------------------------
	// Singleton
	//--------------------------------------------------
	private static volatile WalletTransferService instance = null;
	
	/**
	 * The assertion fails once getInstance has created the instance, so code outside getInstance
	 * can construct at most one object before that happens.
	 */
	public WalletTransferService()
	{
		super();
		
		Assert.assertTrue("Duplication of singleton instance", instance == null);
	}

	/**
	 * Double-checked locking on a volatile field, so concurrent first calls still produce only one
	 * instance.
	 */
	public static WalletTransferService getInstance()
	{
		if (instance == null)
		{
			synchronized (WalletTransferService.class)
			{
				if (instance == null)
				{
					instance = new WalletTransferService();
				}
			}
		}
		
		return instance;			
	}
	
	//--------------------------------------------------
	// Public API
	//--------------------------------------------------
	public void transferP2P(final Context context, final SSWalletTransferModelVO requestVO, final ServiceCallback serviceCallback)
	{
		// Stored on the shared instance, so a later transfer replaces the context seen by this
		// call's callbacks.
		this.context	= context;

		// Prepare parameters
		ServiceType						serviceType						= ServiceType.ServiceTypeTransferP2P;

		// The request carries only the transfer list and the source card id; no other field of
		// requestVO is sent.
		WalletTransferModelDAO			walletTransferModelDAO			= new WalletTransferModelDAO();
		WalletTransferDetailDAO			walletTransferDetailDAO;
		
		WalletCardDAO					walletCardDAO;
		List<WalletTransferDetailDAO>	walletTransferDetailList;
		
		UserProfileDAO					userProfileDAO;
		ProfileSettingsDAO				profileSettingsDAO;
		WalletCardDAO					cardDAO;

		// A single card object created outside the loop, used only for the source card id.
		walletCardDAO							= new WalletCardDAO();
		walletTransferDetailList				= new ArrayList<WalletTransferDetailDAO>();
		
		// Each entry needs a non-null user profile, profile settings, supplement card and serial,
		// because the serial is tested with isEmpty.
		for (SSWalletTransferDetailVO walletTransferDetailVO : requestVO.getP2pList())
		{
			userProfileDAO							= new UserProfileDAO();
			profileSettingsDAO						= new ProfileSettingsDAO();
			cardDAO									= new WalletCardDAO();
			walletTransferDetailDAO					= new WalletTransferDetailDAO();
			
			// Profile settings
			profileSettingsDAO.setWalletId(walletTransferDetailVO.getUserProfile().getProfileSettings().getWalletId());
			
			// An empty serial leaves the serial unset on the request card, but the card object is
			// attached either way.
			if (!walletTransferDetailVO.getUserProfile().getProfileSettings().getSupplementCard().getCardSerialNo().isEmpty())
			{
				cardDAO.setCardSerialNo(walletTransferDetailVO.getUserProfile().getProfileSettings().getSupplementCard().getCardSerialNo());
			}
			
			// A card object is always attached, so the reply mapping below can read its serial.
			profileSettingsDAO.setSupplementCard(cardDAO);

			// User profile
			userProfileDAO.setProfileSettings(profileSettingsDAO);
							
			// Wallet transfer detail
			walletTransferDetailDAO.setAmount(walletTransferDetailVO.getAmount());
			walletTransferDetailDAO.setDescription(walletTransferDetailVO.getDescription());
			// The channel is sent as its numeric id and turned back into a ChannelType in the
			// reply.
			walletTransferDetailDAO.setChannelTypeId(walletTransferDetailVO.getChannelType().getId());
			walletTransferDetailDAO.setUserProfile(userProfileDAO);
			
			walletTransferDetailList.add(walletTransferDetailDAO);
		}
		
		walletTransferModelDAO.setP2pList(walletTransferDetailList);

		// Wallet card
		walletCardDAO.setCardId(requestVO.getSelectedWalletCard().getCardId());
		// Only the card id is set on the source card; its balance comes back in the reply.
		walletTransferModelDAO.setSelectedWalletCard(walletCardDAO);

		// The transformer passes the encoded request to dispatchRequest, whose returned string is
		// the request that ServiceInvoker works with.
		ServiceInvoker.executeWithTransformer(context, serviceType, walletTransferModelDAO, new RequestTransformer() 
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
				// The raw reply goes to onResult before it is cast and mapped.
				onResult(serviceType, resultObj);

				// Process success result, if any
				WalletTransferModelDAO		walletTransferModelDAO;
				walletTransferModelDAO													= (WalletTransferModelDAO)resultObj;

				SSWalletTransferModelVO			walletTransferModel						= new SSWalletTransferModelVO();
				SSWalletTransferDetailVO		walletTransferDetailVO;

				SSWalletCardVO					walletCard								= new SSWalletCardVO();
				SSUserProfileVO					userProfileVO;
				SSProfileSettingsVO				profileSettingsVO;
				SSWalletCardVO					walletCardVO;
				SSStatusVO						status;

				List<SSWalletTransferDetailVO>	walletTransferDetailList				= new ArrayList<SSWalletTransferDetailVO>();
				
				// The reply must include the selected card; its id and balance fill the one card
				// object used for every balance update below.
				walletCard.setCardId(walletTransferModelDAO.getSelectedWalletCard().getCardId());
				walletCard.setCardBalance(walletTransferModelDAO.getSelectedWalletCard().getCardBalance());
				
				// Reply entries need the same non-null chain down to the supplement card serial
				// that the request needed.
				for (WalletTransferDetailDAO walletTransferDetailDAO : walletTransferModelDAO.getP2pList())
				{
					userProfileVO			= new SSUserProfileVO();
					profileSettingsVO		= new SSProfileSettingsVO();
					walletCardVO			= new SSWalletCardVO();
					walletTransferDetailVO	= new SSWalletTransferDetailVO();
					status					= new SSStatusVO();

					if (!walletTransferDetailDAO.getUserProfile().getProfileSettings().getSupplementCard().getCardSerialNo().isEmpty())
					{
						walletCardVO.setCardSerialNo(walletTransferDetailDAO.getUserProfile().getProfileSettings().getSupplementCard().getCardSerialNo());
					}

					profileSettingsVO.setSupplementCard(walletCardVO);
					profileSettingsVO.setWalletId(walletTransferDetailDAO.getUserProfile().getProfileSettings().getWalletId());
					
					// Mobile number and full name come only from the reply. The description is not
					// copied back.
					userProfileVO.setMobileNo(walletTransferDetailDAO.getUserProfile().getMobileNo());
					userProfileVO.setFullName(walletTransferDetailDAO.getUserProfile().getFullName());
					userProfileVO.setProfileSettings(profileSettingsVO);
					
					walletTransferDetailVO.setAmount(walletTransferDetailDAO.getAmount());
					walletTransferDetailVO.setUserProfile(userProfileVO);
					walletTransferDetailVO.setChannelType(ChannelType.fromId(walletTransferDetailDAO.getChannelTypeId()));
					
					// Entries without a status keep a null status on the result and never update
					// the balance.
					if (walletTransferDetailDAO.getStatus() != null)
					{
						status.setMessage(walletTransferDetailDAO.getStatus().getMessage());
						status.setCode(walletTransferDetailDAO.getStatus().getCode());
						
						walletTransferDetailVO.setStatus(status);

						// Update local wallet card balance when transaction is approved
						if (TransactionStatusType.fromId(status.getCode()) == TransactionStatusType.TransactionStatusTypeApproved)
						{
							// Every approved entry pushes the same reply balance for the source
							// card. For example, with two approved entries and a reply balance of
							// 40, the stored balance is set to 40 twice rather than reduced twice.
							WalletDataStore.getInstance().updateCardBalance(walletCard);
							
							// Logs the cached balance after the update, and only when a logger
							// exists and has debug enabled.
							if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isDebugEnabled())
							{
								SdkRuntime.getLogger().debug("CarMaintenanceModel===== updated wallet card balance to "	+ WalletDataStore.getInstance().getCardById(walletCard.getCardId()).getCardBalance());
							}
						}
					}
					
					// A null transaction id leaves the result's transaction id unset.
					if (walletTransferDetailDAO.getTransactionId() != null)
					{
						walletTransferDetailVO.setTransactionId(walletTransferDetailDAO.getTransactionId());
					}
					
					walletTransferDetailList.add(walletTransferDetailVO);
				}
				
				// The result list keeps the order of the reply.
				walletTransferModel.setP2pList(walletTransferDetailList);
				walletTransferModel.setSelectedWalletCard(walletCard);

				// Runs after every balance update, so the callback sees the new balance in
				// WalletDataStore.
				onResultOnMainThread(serviceType, walletTransferModel, serviceCallback);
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
				WalletTransferService.this.onError(serviceType, lastError, serviceCallback);
			}
		});
	}
}
