/*
 * Sends wallet top-up requests and top-up status checks through ServiceInvoker, then turns the
 * replies into SSTopUpModelVO results for the caller's callback. Each public method stores the
 * Context in this singleton's shared state and copies fields from the caller's VO into core DAO
 * objects. It then passes two anonymous handlers: a RequestTransformer that sends the serialized
 * payload through dispatchRequest, and a core ServiceCallback that either converts the response or
 * sets lastError. A status check that reports approval also writes the new balance into
 * WalletDataStore, and it may add a card it has not seen before to the filtered card list.
 */
package my.com.elnefen.SSMobileWalletSDK.service.account.auth;

import android.content.Context;

import java.util.List;

import junit.framework.Assert;

import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ServiceType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.TransactionStatusType;
import my.com.elnefen.SSMobileWalletCore.service.RequestTransformer;
import my.com.elnefen.SSMobileWalletCore.service.ServiceCallback;
import my.com.elnefen.SSMobileWalletCore.service.ServiceInvoker;
import my.com.elnefen.SSMobileWalletCore.service.dao.GeoLocationInfoDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.TopUpDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletCardDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.TopUpModelDAO;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSStatusVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSTopUpDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSTopUpModelVO;

public class TopUpService extends BaseService {
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// Singleton
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	private static volatile TopUpService instance = null;

	/**
	 * The field is only assigned after this constructor returns, so the first construction through
	 * getInstance passes the check. Any later construction fails with a JUnit assertion error.
	 */
	public TopUpService() {
		// protect against multiple instances
		Assert.assertTrue("Duplication of singleton instance", (instance == null));
	}

	/**
	 * Double-checked locking. The outer check skips synchronization once the instance exists. The
	 * inner check stops two threads that both saw null from each building an instance.
	 */
	public static TopUpService getInstance() {
		if (instance == null) {
			// double check lock for thread safe, check here for before entering
			// synchronize to avoid performance hit
			synchronized (TopUpService.class) {
				if (instance == null) {
					instance = new TopUpService();
				}
			}
		}
		return instance;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// Service APIs
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public void topUp(Context context, final SSTopUpModelVO topUpModelVO, final ServiceCallback callback) {
		// Overwrites the context held by this shared singleton, so a later call from any caller
		// replaces it.
		this.context = context;

		// Channel type and top-up method are sent as their ids. The top-up detail, channel type
		// and method must be non-null, or these chained getters throw a NullPointerException.
		TopUpDetailDAO reqTopUpDetailDAO = new TopUpDetailDAO();
		reqTopUpDetailDAO.setChannelTypeId(topUpModelVO.getTopUpDetail().getChannelType().getId());
		reqTopUpDetailDAO.setAmount(topUpModelVO.getTopUpDetail().getAmount());
		reqTopUpDetailDAO.setTopUpMethod(topUpModelVO.getTopUpDetail().getTopUpMethod().getId());

		// A card block is built only when the caller supplied a credit/debit card; otherwise
		// setCreditDebitCard is never called on the request detail. Every card field, including
		// number and CVV, is copied as given.
		if (topUpModelVO.getTopUpDetail().getCreditDebitCard() != null) {
			WalletCardDAO creditDebitWalletCardDAO = new WalletCardDAO();
			creditDebitWalletCardDAO.setCardHolderName(topUpModelVO.getTopUpDetail().getCreditDebitCard().getCardHolderName());
			creditDebitWalletCardDAO.setCardNumber(topUpModelVO.getTopUpDetail().getCreditDebitCard().getCardNumber());
			creditDebitWalletCardDAO.setExpiryDate(topUpModelVO.getTopUpDetail().getCreditDebitCard().getExpiryDate());
			creditDebitWalletCardDAO.setCvv(topUpModelVO.getTopUpDetail().getCreditDebitCard().getCvv());
			creditDebitWalletCardDAO.setCardId(topUpModelVO.getTopUpDetail().getCreditDebitCard().getCardId());
			creditDebitWalletCardDAO.setProfileId(topUpModelVO.getTopUpDetail().getCreditDebitCard().getProfileId());
			reqTopUpDetailDAO.setCreditDebitCard(creditDebitWalletCardDAO);
		}

		// Location is read from the SdkUtils handler at the moment of the call, through three
		// separate reads.
		GeoLocationInfoDAO geoLocationInfoDAO = new GeoLocationInfoDAO();
		geoLocationInfoDAO.setLatitude(SdkUtils.getLocationServiceHandler().getLatitude());
		geoLocationInfoDAO.setLongitude(SdkUtils.getLocationServiceHandler().getLongitude());
		geoLocationInfoDAO.setAltitude(SdkUtils.getLocationServiceHandler().getAltitude());
		reqTopUpDetailDAO.setGeoLocationInfo(geoLocationInfoDAO);

		// Only the id of the selected wallet card is sent, and getSelectedWalletCard must not
		// return null.
		WalletCardDAO selectedWalletCardDAO = new WalletCardDAO();
		selectedWalletCardDAO.setCardId(topUpModelVO.getSelectedWalletCard().getCardId());

		TopUpModelDAO reqTopUpModelDAO = new TopUpModelDAO();
		reqTopUpModelDAO.setTopUpDetail(reqTopUpDetailDAO);
		reqTopUpModelDAO.setSelectedWalletCard(selectedWalletCardDAO);

		// The transformer returns whatever dispatchRequest returns for the serialized payload, and
		// it passes the caller's callback along with it.
		ServiceInvoker.executeWithTransformer(context, SSMobileWalletCoreEnumType.ServiceType.ServiceTypeTopUp, reqTopUpModelDAO, new RequestTransformer() {

			@Override
			public String transform(ServiceType serviceType, String endpoint, String payload) {
				return dispatchRequest(serviceType, endpoint, payload, callback);
			}
		}, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {

			@Override
			public void onSuccess(ServiceType serviceType, Object obj) {
				// onResult receives the raw response before conversion. Only the two gateway URLs
				// and the transaction request id are copied into the result; any other response
				// fields are dropped.
				onResult(serviceType, obj);

				// Completed - call listener
				TopUpModelDAO resTopUpModelDAO = (TopUpModelDAO) obj;
				SSTopUpModelVO serviceResult = new SSTopUpModelVO();
				serviceResult.setGatewayRequestUrl(resTopUpModelDAO.getGatewayRequestUrl());
				serviceResult.setGatewayBaseUrl(resTopUpModelDAO.getGatewayBaseUrl());
				serviceResult.setTransactionRequestId(resTopUpModelDAO.getTransactionRequestId());
				onResultOnMainThread(serviceType, serviceResult, callback);

			}

			@Override
			public void onError(ServiceType serviceType, SSError error) {
				// handleError's result is kept in the shared lastError field. The outer-class
				// qualifier is needed because an unqualified onError resolves only to this
				// anonymous class's two-argument method and would not compile.
				lastError = handleError(serviceType, error, callback);
				lastError.getType();
				TopUpService.this.onError(serviceType, lastError, callback); // return the last Error
			}
		});
	}

	/**
	 * The request carries only the async-check flag and the selected wallet card id.
	 */
	public void checkTopUpStatus(Context context, final SSTopUpModelVO topUpModelVO, final ServiceCallback callback) {
		this.context = context;
		TopUpModelDAO reqTopUpModelDAO = new TopUpModelDAO();
		reqTopUpModelDAO.setAsyncCheck(topUpModelVO.isAsyncCheck());

		WalletCardDAO selectedWalletCardDAO = new WalletCardDAO();
		selectedWalletCardDAO.setCardId(topUpModelVO.getSelectedWalletCard().getCardId());

		reqTopUpModelDAO.setSelectedWalletCard(selectedWalletCardDAO);

		ServiceInvoker.executeWithTransformer(context, SSMobileWalletCoreEnumType.ServiceType.ServiceTypeTopUpCheckStatus, reqTopUpModelDAO, new RequestTransformer() {

			@Override
			public String transform(ServiceType serviceType, String endpoint, String payload) {
				return dispatchRequest(serviceType, endpoint, payload, callback);
			}
		}, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {

			@Override
			public void onSuccess(ServiceType serviceType, Object obj) {
				onResult(serviceType, obj);

				// Completed - call listener
				TopUpModelDAO resTopUpModelDAO = (TopUpModelDAO) obj;
				SSTopUpModelVO serviceResult = new SSTopUpModelVO();
				// Each response section is copied only when it is present, so the result can be
				// partial. Here only the card id and balance are carried over.
				if (resTopUpModelDAO.getSelectedWalletCard() != null) {
					SSWalletCardVO resSelectedWalletCardVO = new SSWalletCardVO();
					resSelectedWalletCardVO.setCardId(resTopUpModelDAO.getSelectedWalletCard().getCardId());
					resSelectedWalletCardVO.setCardBalance(resTopUpModelDAO.getSelectedWalletCard().getCardBalance());

					serviceResult.setSelectedWalletCard(resSelectedWalletCardVO);
				}

				// The channel and method ids are mapped back to enums with fromId, the reverse of
				// what topUp sends.
				if (resTopUpModelDAO.getTopUpDetail() != null) {
					SSTopUpDetailVO resTopUpDetailVO = new SSTopUpDetailVO();
					resTopUpDetailVO.setChannelType(SSMobileWalletCoreEnumType.ChannelType.fromId(resTopUpModelDAO.getTopUpDetail().getChannelTypeId()));
					resTopUpDetailVO.setAmount(resTopUpModelDAO.getTopUpDetail().getAmount());
					resTopUpDetailVO.setTopUpMethod(SSMobileWalletCoreEnumType.TopUpMethodType.fromId(resTopUpModelDAO.getTopUpDetail().getTopUpMethod()));
					// A returned card is used only when it exists and has a non-empty card id.
					if (resTopUpModelDAO.getTopUpDetail().getCreditDebitCard() != null && !StringFormatUtil.isEmptyString(resTopUpModelDAO.getTopUpDetail().getCreditDebitCard().getCardId())) {
						WalletCardDAO creditDebitCardDAO = resTopUpModelDAO.getTopUpDetail().getCreditDebitCard();
						SSWalletCardVO creditDebitWalletCard = new SSWalletCardVO(creditDebitCardDAO);

						// A card that WalletDataStore does not already hold is appended to the
						// filtered list, the list is written back, and the DAO is cached through
						// BindCardService. A card that is already known is neither re-added nor
						// re-cached, so repeated status checks do not duplicate it.
						if (WalletDataStore.getInstance().getFilteredCardById(resTopUpModelDAO.getTopUpDetail().getCreditDebitCard().getCardId()) == null) {
							List<SSWalletCardVO> cardList = WalletDataStore.getInstance().getFilteredCardList();
							cardList.add(creditDebitWalletCard);
							WalletDataStore.getInstance().setFilteredCardList(cardList);

							BindCardService.getInstance().cacheWalletCard(creditDebitCardDAO);
						}

						// The card VO is attached to the result whether or not it was new to the
						// store.
						resTopUpDetailVO.setCreditDebitCard(creditDebitWalletCard);
					}

					serviceResult.setTopUpDetail(resTopUpDetailVO);
				}

				if (resTopUpModelDAO.getTransactionId() != null) {
					serviceResult.setTransactionId(resTopUpModelDAO.getTransactionId());
				}

				if (resTopUpModelDAO.getStatus() != null) {
					SSStatusVO resStatusVO = new SSStatusVO();
					resStatusVO.setCode(resTopUpModelDAO.getStatus().getCode());
					resStatusVO.setMessage(resTopUpModelDAO.getStatus().getMessage());
					serviceResult.setStatus(resStatusVO);

					// The stored balance changes only when the code maps to Approved and the
					// response included the selected card. For example, a pending code, or an
					// approved code with no card section, leaves WalletDataStore untouched.
					TransactionStatusType transactionStatusType = TransactionStatusType.fromId(resStatusVO.getCode());
					if (transactionStatusType == TransactionStatusType.TransactionStatusTypeApproved && serviceResult.getSelectedWalletCard() != null) {
						WalletDataStore.getInstance().updateCardBalance(serviceResult.getSelectedWalletCard());

						// Logs the balance read back from the store, and only when a logger exists
						// with debug enabled.
						if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isDebugEnabled()) {
							SdkRuntime.getLogger().debug("TopUpModel===== updated wallet card balance to " + WalletDataStore.getInstance().getCardById(serviceResult.getSelectedWalletCard().getCardId()).getCardBalance());
						}
					}
				}

				if (resTopUpModelDAO.getTransactionRequestId() != null) {
					serviceResult.setTransactionRequestId(resTopUpModelDAO.getTransactionRequestId());
				}

				onResultOnMainThread(serviceType, serviceResult, callback);

			}

			@Override
			public void onError(ServiceType serviceType, SSError error) {
				lastError = handleError(serviceType, error, callback);
				lastError.getType();
				TopUpService.this.onError(serviceType, lastError, callback); // return the last Error
			}
		});
	}
}
