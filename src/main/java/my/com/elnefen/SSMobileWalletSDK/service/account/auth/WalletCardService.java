/*
 * Fetches the user's wallet cards and related lists from the wallet service and keeps the local
 * caches in step with the reply. updateWalletCardList builds a request from the selected card ids
 * and, when e-commerce is supported, the web CDCVM unblock flag from UserDataHandler. It sends the
 * request through ServiceInvoker. On success it records the CDCVM state and either replaces the
 * cached cards, favourites, bill payments and supplementary profiles or patches them. It then
 * rebuilds the SDK value objects from the UserDataHandler cache, so what is returned and copied to
 * WalletDataStore is the cached state and not the raw reply. One shared instance serves every
 * call, and each call overwrites its context and busy fields.
 */
package my.com.elnefen.SSMobileWalletSDK.service.account.auth;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ServiceType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.TransactionFeatureType;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletCore.service.RequestTransformer;
import my.com.elnefen.SSMobileWalletCore.service.ServiceInvoker;
import my.com.elnefen.SSMobileWalletCore.service.dao.BillPaymentDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserProfileDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletCardDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.WalletCardModelDAO;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSUserProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBillPaymentDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletCardModelVO;

public class WalletCardService extends BaseService
{
	//--------------------------------------------------
	// Singleton
	//--------------------------------------------------
	private static volatile WalletCardService instance = null;
	
	/**
	 * The assertion fails once getInstance has created the instance, so code outside getInstance
	 * can construct at most one object before that happens.
	 */
	public WalletCardService()
	{
		super();
		
		Assert.assertTrue("Duplication of singleton instance", instance == null);
	}

	/**
	 * Double-checked locking on a volatile field, so concurrent first calls still produce only one
	 * instance.
	 */
	public static WalletCardService getInstance()
	{
		if (instance == null)
		{
			synchronized (WalletCardService.class)
			{
				if (instance == null)
				{
					instance = new WalletCardService();
				}
			}
		}
		
		return instance;			
	}
	
	//--------------------------------------------------
	// Public API
	//--------------------------------------------------
	public void updateWalletCardList(final Context context, final SSWalletCardModelVO requestVO, final ServiceCallback serviceCallback)
	{
		// The short form always makes a non-blocking call.
		updateWalletCardList(context, requestVO, false, serviceCallback);
	}
	
	public void updateWalletCardList(final Context context, final SSWalletCardModelVO requestVO, boolean blockingCall, final ServiceCallback serviceCallback)
	{
		// Stored on the shared instance, so a later call on this singleton replaces the context
		// seen by this call's callbacks.
		this.context	= context;

		// Prepare parameters
		ServiceType				serviceType						= ServiceType.ServiceTypeUpdateWalletCardList;
		final WalletCardModelDAO	requestDAO					= new WalletCardModelDAO();

		requestDAO.setRefreshAll(requestVO.isRefreshAll());

		// The ids are copied into a new list, so later changes to the caller's list do not reach
		// the request; a null list leaves the request's list unset.
		if (requestVO.getSelectedWalletCardIdList() != null)
		{
			requestDAO.setSelectedWalletCardIdList(new ArrayList<String>());
			
			for (String selectedWalletCardId : requestVO.getSelectedWalletCardIdList())
			{
				requestDAO.getSelectedWalletCardIdList().add(selectedWalletCardId);
			}
		}
		
		try
		{
			// The unblock flag is only set when e-commerce is supported. If any of these checks
			// throws SSError, the error is dropped and the request goes out with whatever flag had
			// been set before the throw.
			if  (UserDataHandler.getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeEcommerce))
			{
				requestDAO.setUnblockWebCdcvm(false);
				
				// The unblock flag is set to true only when web CDCVM is currently blocked and
				// UserDataHandler has been told an unblock is wanted; otherwise it stays false.
				if (UserDataHandler.getInstance().isWebCdcvmBlocked())
				{
					requestDAO.setUnblockWebCdcvm(UserDataHandler.getInstance().isShouldUnblockCdcvm());
				}
			}
		}
		catch (SSError sse)
		{
			
		}

		// Set before the request starts, so the busy state is already in place while the call is
		// running.
		this.busy			= blockingCall;
		
		// The transformer passes the encoded request to dispatchRequest, whose returned string is
		// the request that ServiceInvoker works with.
		ServiceInvoker.executeWithTransformer(context, serviceType, requestDAO, new RequestTransformer() 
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
				onResult(serviceType, resultObj);

				// Process success result, if any
				WalletCardModelDAO		walletCardModelDAO;
				
				walletCardModelDAO													= (WalletCardModelDAO)resultObj;

				// Prepare list of cards
				SSWalletCardModelVO			walletCardModel							= new SSWalletCardModelVO();
				SSWalletCardVO				walletCardVO;
				List<SSWalletCardVO>		walletCardVOList;
				
				try
				{
					// Save web cdcvm block status
					UserDataHandler.getInstance().setWebCdcvmBlocked(walletCardModelDAO.getWebCdcvmBlocked());
					
					// requestDAO is the final request object captured from the outer method. The
					// should-unblock flag is cleared only when an unblock was asked for and the
					// reply says CDCVM is no longer blocked; if the reply still says blocked, the
					// flag stays set, so the next call asks again.
					if (!walletCardModelDAO.getWebCdcvmBlocked() && requestDAO.getUnblockWebCdcvm())
					{
						UserDataHandler.getInstance().setShouldUnblockCdcvm(false);
					}
					
					// Full refresh: the four cached lists are replaced with whatever the reply
					// holds, including nulls.
					if (walletCardModelDAO.isRefreshAll())
					{
						// Save to user data handler
						UserDataHandler.getInstance().setCardList(walletCardModelDAO.getWalletCardList());
						UserDataHandler.getInstance().setFavouriteCardList(walletCardModelDAO.getTopUpFavouriteCardList());
						UserDataHandler.getInstance().setFavouriteBillPayments(walletCardModelDAO.getBillPaymentFavouriteList());
						UserDataHandler.getInstance().setSupplementaryCards(walletCardModelDAO.getSupplementaryProfileList());
					}
					else
					{
						// Individual card list is selected, update specific
						if (walletCardModelDAO.getSelectedWalletCardIdList() != null && !walletCardModelDAO.getSelectedWalletCardIdList().isEmpty() && walletCardModelDAO.getWalletCardList() != null)
						{
							// When specific cards were requested, each returned card is saved on
							// its own and the favourites and supplementary lists are left alone.
							for (WalletCardDAO walletCardDAO : walletCardModelDAO.getWalletCardList())
							{
								UserDataHandler.getInstance().saveCard(walletCardDAO);
							
							}
						}
						// With no card list returned, the cached cards stay as they are.
						else if (walletCardModelDAO.getWalletCardList() != null) // Keep the existing card image where the new one is empty
						{
							// Any other reply that has a card list replaces all four cached lists,
							// but first carries cached images over to returned cards that arrive
							// without one.
							List<WalletCardDAO>		walletCardDAOList		= UserDataHandler.getInstance().getCardList();
							
							for (WalletCardDAO walletCardDAO : walletCardModelDAO.getWalletCardList())
							{
								if (walletCardDAOList != null)
								{
									for (WalletCardDAO existingWalletCardDAO : walletCardDAOList)
									{
										// Ids are compared without regard to case. For example,
										// cached "C1" with image "img" and returned "c1" with an
										// empty image gives the returned card the image "img"; a
										// returned card with its own image keeps it.
										if (existingWalletCardDAO.getCardId().equalsIgnoreCase(walletCardDAO.getCardId()))
										{
											if (StringFormatUtil.isEmptyString(walletCardDAO.getCardImage()))
											{
												walletCardDAO.setCardImage(existingWalletCardDAO.getCardImage());
											}
											break;
										}
									}
								}
							}
							
							// The patched reply list replaces the cache as a whole, so cached
							// cards missing from the reply are dropped.
							UserDataHandler.getInstance().setCardList(walletCardModelDAO.getWalletCardList());
							UserDataHandler.getInstance().setFavouriteCardList(walletCardModelDAO.getTopUpFavouriteCardList());
							UserDataHandler.getInstance().setFavouriteBillPayments(walletCardModelDAO.getBillPaymentFavouriteList());
							UserDataHandler.getInstance().setSupplementaryCards(walletCardModelDAO.getSupplementaryProfileList());

						}
					}

					// Map to transfer objects
					walletCardVOList								= new ArrayList<SSWalletCardVO>();
					// The total count comes from the reply, while the list below comes from the
					// cache, so the two can differ, for example after a selected-card update.
					walletCardModel.setTotalWalletCardCount(walletCardModelDAO.getTotalWalletCardCount());
					
					// Built from the cache and not from the reply, so after a selected-card update
					// this holds every cached card, including the ones just saved.
					for (WalletCardDAO walletCardDAO : UserDataHandler.getInstance().getCardList())
					{
						walletCardVO			= new SSWalletCardVO(walletCardDAO);
						walletCardVOList.add(walletCardVO);
					}
		
					walletCardModel.setWalletCardList(walletCardVOList);
					
					// Copy to wallet data store
					WalletDataStore.getInstance().setWalletCardList(walletCardVOList);
					
					// A null supplementary list leaves the model's list and WalletDataStore's
					// profile list unchanged.
					if (UserDataHandler.getInstance().getSupplementaryCards() != null)
					{
						SSUserProfileVO				userProfileVO;
						List<SSUserProfileVO>	userProfileVOList;
						
						userProfileVOList		= new ArrayList<SSUserProfileVO>();
						
						for (UserProfileDAO userProfileDAO : UserDataHandler.getInstance().getSupplementaryCards())
						{
							userProfileVO							= new SSUserProfileVO(userProfileDAO);
							userProfileVOList.add(userProfileVO);
						}
						
						walletCardModel.setSupplementaryProfileList(userProfileVOList);
						WalletDataStore.getInstance().setUserProfileList(userProfileVOList);
					}

					List<WalletCardDAO>					topUpFavouriteCardList;
					topUpFavouriteCardList				= UserDataHandler.getInstance().getFavouriteCardList();

					// Null entries in the favourite card list are skipped instead of being
					// wrapped; the result is handed to WalletDataStore's filtered card list.
					if (topUpFavouriteCardList != null)
					{
						List<SSWalletCardVO>			topUpFavouriteVOList;
						SSWalletCardVO					topUpFavouriteVO;

						topUpFavouriteVOList			= new ArrayList<SSWalletCardVO>();

						for (WalletCardDAO topUpFavouriteCardDAO : topUpFavouriteCardList)
						{
							if (topUpFavouriteCardDAO != null)
							{
								topUpFavouriteVO			= new SSWalletCardVO(topUpFavouriteCardDAO);
								topUpFavouriteVOList.add(topUpFavouriteVO);
							}
						}

						walletCardModel.setTopUpFavouriteCardList(topUpFavouriteVOList);
						WalletDataStore.getInstance().setFilteredCardList(topUpFavouriteVOList);
					}

					List<BillPaymentDetailDAO>			billPaymentFavouriteDetailList;
					billPaymentFavouriteDetailList		= UserDataHandler.getInstance().getFavouriteBillPayments();

					// Null entries in the bill payment list are skipped in the same way, and the
					// remaining ones are passed to WalletDataStore's filterBillPaymentDetails.
					if (billPaymentFavouriteDetailList != null)
					{
						List<SSBillPaymentDetailVO>		billPaymentFavouriteVOList;
						SSBillPaymentDetailVO			billPaymentFavouriteVO;
						billPaymentFavouriteVOList		= new ArrayList<SSBillPaymentDetailVO>();

						for (BillPaymentDetailDAO billPaymentFavouriteDAO : billPaymentFavouriteDetailList)
						{
							if (billPaymentFavouriteDAO != null)
							{
								billPaymentFavouriteVO		= new SSBillPaymentDetailVO(billPaymentFavouriteDAO);
								billPaymentFavouriteVOList.add(billPaymentFavouriteVO);
							}
						}
						walletCardModel.setBillPaymentFavouriteList(billPaymentFavouriteVOList);
						WalletDataStore.getInstance().filterBillPaymentDetails(billPaymentFavouriteVOList);
					}

				}
				catch (SSError error)
				{
					
				}
				
				// Runs even when an SSError cut the mapping short, in which case the caller gets a
				// partly filled model and no error.
				onResultOnMainThread(serviceType, walletCardModel, serviceCallback);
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
				WalletCardService.this.onError(serviceType, lastError, serviceCallback);
			}
		});
	}
}
