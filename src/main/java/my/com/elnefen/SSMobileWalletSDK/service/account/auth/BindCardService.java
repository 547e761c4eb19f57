/*
 * Binds, unbinds and checks the binding status of payment cards through the wallet core service
 * layer, and keeps the SDK's local card lists in step with the server. Each public call copies
 * fields from the caller's SDK value objects into core DAO models and hands them to
 * ServiceInvoker.executeWithTransformer. The serialized request is routed through dispatchRequest,
 * and the core callback maps the response DAO back into an SDK value object that is delivered on
 * the main thread. The expected order is bindCard first, which returns gateway URLs and a
 * transaction request id, then checkBindCardStatus with that id. On success, the card lists in
 * WalletDataStore and UserDataHandler are added to or pruned from.
 */
package my.com.elnefen.SSMobileWalletSDK.service.account.auth;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ServiceType;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletCore.service.RequestTransformer;
import my.com.elnefen.SSMobileWalletCore.service.ServiceInvoker;
import my.com.elnefen.SSMobileWalletCore.service.dao.BindCardDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.GeoLocationInfoDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletCardDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.BindCardModelDAO;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSBindCardDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSStatusVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBindCardModelVO;

public class BindCardService extends BaseService {

	/**
	 * Volatile so that a thread which sees a non-null value in the unlocked check of getInstance
	 * also sees a fully constructed object.
	 */
	private static volatile BindCardService instance = null;

	public BindCardService() {
		super();
		// The constructor is public, but once getInstance has stored an instance, any further
		// direct construction fails this assertion.
		Assert.assertTrue("Duplication of singleton instance", instance == null);

	}

	/**
	 * Returns the singleton instance.
	 */
	public static BindCardService getInstance() {
		// Double-checked locking: the outer test skips the lock once the instance exists, and the
		// inner test stops two threads that both passed the outer test from each creating one.
		if (instance == null) {
			synchronized (TopUpService.class) {
				if (instance == null) {
					instance = new BindCardService();
				}
			}
		}
		return instance;
	}

	/**
	 * Bind Card
	 */
	public void bindCard(Context context, final SSBindCardModelVO model, final ServiceCallback callback) {
		// The context is kept on the shared singleton, so every call replaces the context stored
		// by the previous call of any method.
		this.context = context;

		// The device position is read from the SDK location handler when the request is built, so
		// the bind request carries the location at the moment of the call.
		final GeoLocationInfoDAO locationModel = new GeoLocationInfoDAO();
		locationModel.setLatitude(SdkUtils.getLocationServiceHandler().getLatitude());
		locationModel.setLongitude(SdkUtils.getLocationServiceHandler().getLongitude());
		locationModel.setAltitude(SdkUtils.getLocationServiceHandler().getAltitude());

		final BindCardModelDAO bindCardModel = new BindCardModelDAO();
		final BindCardDetailDAO bindCardDetailModel = new BindCardDetailDAO();

		// The card fields are copied one by one from the caller's model, so
		// model.getBindCardDetail().getCreditDebitCard() must be non-null.
		final WalletCardDAO walletCardModel = new WalletCardDAO();
		walletCardModel.setCardHolderName(model.getBindCardDetail().getCreditDebitCard().getCardHolderName());
		walletCardModel.setCardNumber(model.getBindCardDetail().getCreditDebitCard().getCardNumber());
		walletCardModel.setExpiryDate(model.getBindCardDetail().getCreditDebitCard().getExpiryDate());
		walletCardModel.setCvv(model.getBindCardDetail().getCreditDebitCard().getCvv());
		walletCardModel.setProfileId(model.getBindCardDetail().getCreditDebitCard().getProfileId());

		// The detail object must be attached before the next two lines, because they reach it
		// through getBindCardDetail().
		bindCardModel.setBindCardDetail(bindCardDetailModel);
		bindCardModel.getBindCardDetail().setGeoLocationInfo(locationModel);
		bindCardModel.getBindCardDetail().setCreditDebitCard(walletCardModel);

		// The transformer passes the serialized request, its endpoint and the caller's callback to
		// dispatchRequest, and the string it returns is what the core layer uses.
		ServiceInvoker.executeWithTransformer(context, ServiceType.ServiceTypeBindCard, bindCardModel, new RequestTransformer() {

			@Override
			public String transform(ServiceType type, String endpoint, String data) {
				return dispatchRequest(type, endpoint, data, callback);
			}
		}, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {

			@Override
			public void onSuccess(ServiceType type, Object result) {
				// onResult sees the raw DAO first. Only the gateway base URL, gateway request URL
				// and transaction request id are returned, and the id is what checkBindCardStatus
				// later needs.
				onResult(type, result);
				BindCardModelDAO modelDAO = (BindCardModelDAO) result;
				SSBindCardModelVO modelVO = new SSBindCardModelVO();
				modelVO.setGatewayBaseUrl(modelDAO.getGatewayBaseUrl());
				modelVO.setTransactionRequestId(modelDAO.getTransactionRequestId());
				modelVO.setGatewayRequestUrl(modelDAO.getGatewayRequestUrl());
				onResultOnMainThread(type, modelVO, callback);
			}

			@Override
			public void onError(ServiceType type, SSError error) {
				// handleError turns the core error into the SDK error stored in the shared
				// lastError field. Both switch branches are empty, so every error type reaches the
				// onError call below.
				lastError = handleError(type, error, callback);
				switch (lastError.getType()) {
				case SSErrorTypeBusiness:
					break;
				default:
					break;
				}
				BindCardService.this.onError(type, lastError, callback);
			}
		});
	}

	/**
	 * Appends the card to the user's favourite card list, starting a new list when none is stored,
	 * and writes the list back. An SSError from the handler is swallowed, so the caller's success
	 * path carries on.
	 */
	public void cacheWalletCard(WalletCardDAO walletCardModel) {
		try {
			List<WalletCardDAO> cachedCardList = null;
			if (UserDataHandler.getInstance().getFavouriteCardList() != null) {
				cachedCardList = UserDataHandler.getInstance().getFavouriteCardList();
			} else {
				cachedCardList = new ArrayList<WalletCardDAO>();
			}

			// Nothing here checks for duplicates; checkBindCardStatus only calls this when the
			// card is not already in the filtered list.
			cachedCardList.add(walletCardModel);
			UserDataHandler.getInstance().setFavouriteCardList(cachedCardList);

		} catch (SSError error) {

		}
	}

	/**
	 * Removes the first cached card whose id matches cardId ignoring case. Cards with a null id
	 * are skipped, and an absent list is left alone.
	 */
	private void removeCachedWalletCard(String cardId) {
		try {
			List<WalletCardDAO> cachedCardList = UserDataHandler.getInstance().getFavouriteCardList();
			if (cachedCardList != null) {
				// The loop runs over a copy, so removing from the stored list inside it does not
				// disturb the iteration; the break stops after one match.
				for (WalletCardDAO cachedCard : new ArrayList<WalletCardDAO>(cachedCardList)) {
					if (cachedCard.getCardId() != null && cachedCard.getCardId().equalsIgnoreCase(cardId)) {
						cachedCardList.remove(cachedCard);
						break;
					}
				}
				UserDataHandler.getInstance().setFavouriteCardList(cachedCardList);
			}
		} catch (SSError error) {

		}
	}

	/**
	 * Unbind Card
	 */
	public void unbindCard(Context context, final SSBindCardModelVO model, final ServiceCallback callback) {
		this.context = context;

		final WalletCardDAO walletCardModel = new WalletCardDAO();
		// Only the card id of the selected card is sent to identify the card to unbind.
		walletCardModel.setCardId(model.getSelectedWalletCard().getCardId());

		final BindCardModelDAO unbindCardModel = new BindCardModelDAO();
		unbindCardModel.setSelectedWalletCard(walletCardModel);

		ServiceInvoker.executeWithTransformer(context, ServiceType.ServiceTypeUnBindCard, unbindCardModel, new RequestTransformer() {

			@Override
			public String transform(ServiceType type, String endpoint, String data) {
				return dispatchRequest(type, endpoint, data, callback);
			}
		}, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {

			@Override
			public void onSuccess(ServiceType type, Object result) {
				onResult(type, result);
				BindCardModelDAO modelDAO = (BindCardModelDAO) result;
				SSBindCardModelVO modelVO = new SSBindCardModelVO();

				SSWalletCardVO walletCardVO = new SSWalletCardVO();
				walletCardVO.setCardId(modelDAO.getSelectedWalletCard().getCardId());
				modelVO.setSelectedWalletCard(walletCardVO);
				SSStatusVO statusVO = new SSStatusVO();
				statusVO.setMessage(modelDAO.getStatus().getMessage());
				statusVO.setCode(modelDAO.getStatus().getCode());
				modelVO.setStatus(statusVO);

				// The loop runs over a copy so the live filtered list can be shortened while it
				// runs. For example, requested id "ab12" matches a stored "AB12", and only that
				// first match is removed.
				List<SSWalletCardVO> cardList = new ArrayList<SSWalletCardVO>(WalletDataStore.getInstance().getFilteredCardList());
				for (SSWalletCardVO walletCardSSVO : cardList) {
					if (walletCardSSVO.getCardId().equalsIgnoreCase(walletCardModel.getCardId())) {
						WalletDataStore.getInstance().getFilteredCardList().remove(walletCardSSVO);
						break;
					}
				}
				// The card is also dropped from the favourite list in UserDataHandler, so both
				// local stores lose it.
				removeCachedWalletCard(walletCardModel.getCardId());

				onResultOnMainThread(type, modelVO, callback);
			}

			@Override
			public void onError(ServiceType type, SSError error) {
				lastError = handleError(type, error, callback);
				switch (lastError.getType()) {
				case SSErrorTypeBusiness:
					break;
				default:
					break;
				}
				BindCardService.this.onError(type, lastError, callback);
			}
		});

	}

	/**
	 * Check the bind card status
	 */
	public void checkBindCardStatus(Context context, final SSBindCardModelVO model, final ServiceCallback callback) {
		this.context = context;
		// Only the transaction request id from a previous bindCard result and the async-check flag
		// are sent.
		final BindCardModelDAO bindCardModel = new BindCardModelDAO();
		bindCardModel.setTransactionRequestId(model.getTransactionRequestId());
		bindCardModel.setAsyncCheck(model.isAsyncCheck());

		ServiceInvoker.executeWithTransformer(context, ServiceType.ServiceTypeBindCardCheckStatus, bindCardModel, new RequestTransformer() {

			@Override
			public String transform(ServiceType type, String endpoint, String data) {
				return dispatchRequest(type, endpoint, data, callback);
			}
		}, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {

			@Override
			public void onSuccess(ServiceType type, Object result) {
				onResult(type, result);
				BindCardModelDAO modelDAO = (BindCardModelDAO) result;
				SSBindCardModelVO modelVO = new SSBindCardModelVO();
				// A null bind detail leaves the result without one. A null card, or a card with an
				// empty id, yields an empty detail object, and only a card with a non-empty id is
				// mapped and possibly cached.
				if (modelDAO.getBindCardDetail() != null) {
					SSBindCardDetailVO bindCardDetailVO = new SSBindCardDetailVO();
					if (modelDAO.getBindCardDetail().getCreditDebitCard() != null) {
						if (!StringFormatUtil.isEmptyString(modelDAO.getBindCardDetail().getCreditDebitCard().getCardId())) {
							WalletCardDAO walletCardModel = modelDAO.getBindCardDetail().getCreditDebitCard();
							SSWalletCardVO modelo = new SSWalletCardVO(walletCardModel);

							// Add the newly bound card locally if it is not cached yet
							if (WalletDataStore.getInstance().getFilteredCardById(modelDAO.getBindCardDetail().getCreditDebitCard().getCardId()) == null) {
								// The new card is appended to the filtered list and also cached
								// with cacheWalletCard. The lookup by id above keeps repeated
								// status checks for the same card from adding it twice.
								List<SSWalletCardVO> walletCardList = WalletDataStore.getInstance().getFilteredCardList();
								walletCardList.add(modelo);
								WalletDataStore.getInstance().setFilteredCardList(walletCardList);
								cacheWalletCard(walletCardModel);
							}

							bindCardDetailVO.setCreditDebitCard(modelo);
						}
					}
					modelVO.setBindCardDetail(bindCardDetailVO);
				}

				// The status is copied whatever the detail branch did, so the response must always
				// carry a non-null status.
				SSStatusVO modelStatusVO = new SSStatusVO();
				modelStatusVO.setMessage(modelDAO.getStatus().getMessage());
				modelStatusVO.setCode(modelDAO.getStatus().getCode());

				modelVO.setTransactionRequestId(modelDAO.getTransactionRequestId());
				modelVO.setStatus(modelStatusVO);

				onResultOnMainThread(type, modelVO, callback);
			}

			@Override
			public void onError(ServiceType type, SSError error) {
				// Errors take the same path as in bindCard: they are converted, stored in
				// lastError, and passed to the shared onError with the caller's callback.
				lastError = handleError(type, error, callback);
				switch (lastError.getType()) {
				case SSErrorTypeBusiness:
					break;
				default:
					break;
				}
				BindCardService.this.onError(type, lastError, callback);
			}
		});
	}
}
