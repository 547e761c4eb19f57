/*
 * Converts a spending passthrough request VO into the core DirectSpendingModelDAO, sends it
 * through ServiceInvoker, and maps the DAO that comes back into a new VO for the caller. Both
 * public calls share one execute path and differ only in the ServiceType. The transformer hands
 * each outgoing payload to dispatchRequest with the caller's callback. The core callback then
 * either maps and delivers the result, or turns the error into lastError. The single instance
 * holds context and lastError, so each call overwrites the values left by the one before.
 */
package my.com.elnefen.SSMobileWalletSDK.service.account.auth;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.CardType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ChannelType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ServiceType;
import my.com.elnefen.SSMobileWalletCore.service.RequestTransformer;
import my.com.elnefen.SSMobileWalletCore.service.ServiceInvoker;
import my.com.elnefen.SSMobileWalletCore.service.dao.BillPaymentDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.BillPaymentInputFieldDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.SpendingPassthroughDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletCardDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.DirectSpendingModelDAO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSSpendingPassthroughDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSStatusVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBillPaymentInputFieldVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSpendingPassthroughModelVO;

/**
 * Singleton for the spending passthrough (direct spending) calls: submit, which answers with the
 * payment gateway URLs, and check status.
 */
public class SpendingPassthroughService extends BaseService {
	/**
	 * Volatile so that a thread which sees a non-null value in the unlocked first check of
	 * getInstance also sees the fully constructed object.
	 */
	private static volatile SpendingPassthroughService instance = null;

	public SpendingPassthroughService() {
		super();
		// Fails with junit's AssertionFailedError when the singleton already exists, so code must
		// use getInstance. A construction before getInstance passes, because the constructor
		// itself never assigns instance.
		Assert.assertTrue("Duplication of singleton instance", instance == null);
	}

	public static SpendingPassthroughService getInstance() {
		// Double-checked locking: the outer check skips the lock once the instance exists, and the
		// inner one stops two threads that both saw null from each creating an instance.
		if (instance == null) {
			synchronized (SpendingPassthroughService.class) {
				if (instance == null) {
					instance = new SpendingPassthroughService();
				}
			}
		}
		return instance;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// Private API
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	private DirectSpendingModelDAO toDirectSpendingModelDAO(SSSpendingPassthroughModelVO modelVO) {
		// modelVO must be non-null. Every branch reads it directly, and a null throws
		// NullPointerException before anything is sent.
		DirectSpendingModelDAO directSpendingModelDAO = new DirectSpendingModelDAO();
		directSpendingModelDAO.setAsyncCheck(modelVO.isAsyncCheck());
		directSpendingModelDAO.setTransactionRequestId(modelVO.getTransactionRequestId());

		// Only the card id of the selected wallet card is sent. A missing card leaves the DAO's
		// card unset rather than empty.
		if (modelVO.getSelectedWalletCard() != null) {
			WalletCardDAO selectedWalletCardDAO = new WalletCardDAO();
			selectedWalletCardDAO.setCardId(modelVO.getSelectedWalletCard().getCardId());
			directSpendingModelDAO.setSelectedWalletCard(selectedWalletCardDAO);
		}

		SSSpendingPassthroughDetailVO detailVO = modelVO.getSpendingPassthroughDetail();
		if (detailVO != null) {
			SpendingPassthroughDetailDAO detailDAO = new SpendingPassthroughDetailDAO();
			// A null channel type or gateway channel leaves the matching id unset on the DAO,
			// while amount and mid are copied as given, nulls included.
			if (detailVO.getChannelType() != null) {
				detailDAO.setChannelTypeId(detailVO.getChannelType().getId());
			}
			if (detailVO.getPaymentGatewayChannelId() != null) {
				detailDAO.setPaymentGatewayChannelId(detailVO.getPaymentGatewayChannelId().getId());
			}
			detailDAO.setAmount(detailVO.getAmount());
			detailDAO.setMid(detailVO.getMid());

			// Card details, including the CVV, go into the request only when a card was given.
			if (detailVO.getCreditDebitCard() != null) {
				WalletCardDAO creditDebitCardDAO = new WalletCardDAO();
				creditDebitCardDAO.setCardId(detailVO.getCreditDebitCard().getCardId());
				creditDebitCardDAO.setCardHolderName(detailVO.getCreditDebitCard().getCardHolderName());
				creditDebitCardDAO.setCardNumber(detailVO.getCreditDebitCard().getCardNumber());
				creditDebitCardDAO.setExpiryDate(detailVO.getCreditDebitCard().getExpiryDate());
				creditDebitCardDAO.setCvv(detailVO.getCreditDebitCard().getCvv());
				creditDebitCardDAO.setProfileId(detailVO.getCreditDebitCard().getProfileId());
				detailDAO.setCreditDebitCard(creditDebitCardDAO);
			}

			// The input field list is always set when a bill payment detail exists. With a null VO
			// list the request carries an empty list; with two fields it carries two name and
			// value pairs in the same order.
			if (detailVO.getBillPaymentDetail() != null) {
				BillPaymentDetailDAO billPaymentDetailDAO = new BillPaymentDetailDAO();
				billPaymentDetailDAO.setProductCode(detailVO.getBillPaymentDetail().getProductCode());
				List<BillPaymentInputFieldDAO> inputFieldList = new ArrayList<BillPaymentInputFieldDAO>();
				if (detailVO.getBillPaymentDetail().getBillPaymentInputFieldList() != null) {
					for (SSBillPaymentInputFieldVO inputFieldVO : detailVO.getBillPaymentDetail().getBillPaymentInputFieldList()) {
						BillPaymentInputFieldDAO inputFieldDAO = new BillPaymentInputFieldDAO();
						inputFieldDAO.setBillPaymentFieldName(inputFieldVO.getBillPaymentFieldName());
						inputFieldDAO.setBillPaymentFieldValue(inputFieldVO.getBillPaymentFieldValue());
						inputFieldList.add(inputFieldDAO);
					}
				}
				billPaymentDetailDAO.setBillPaymentInputFieldList(inputFieldList);
				detailDAO.setBillPaymentDetail(billPaymentDetailDAO);
			}
			// The detail is attached only when the VO had one. Without it the request carries just
			// the async flag, the request id and the card id.
			directSpendingModelDAO.setSpendingPassthroughDetail(detailDAO);
		}

		return directSpendingModelDAO;
	}

	private SSSpendingPassthroughModelVO toSpendingPassthroughModelVO(DirectSpendingModelDAO directSpendingModelDAO) {
		SSSpendingPassthroughModelVO modelVO = new SSSpendingPassthroughModelVO();
		// Builds a fresh VO from the response, so request-only values such as the async flag and
		// the credit or debit card data are not carried back.
		modelVO.setGatewayRequestUrl(directSpendingModelDAO.getGatewayRequestUrl());
		modelVO.setGatewayBaseUrl(directSpendingModelDAO.getGatewayBaseUrl());
		modelVO.setTransactionRequestId(directSpendingModelDAO.getTransactionRequestId());
		modelVO.setTransactionId(directSpendingModelDAO.getTransactionId());

		if (directSpendingModelDAO.getSelectedWalletCard() != null) {
			modelVO.setSelectedWalletCard(new SSWalletCardVO(directSpendingModelDAO.getSelectedWalletCard()));
		}

		if (directSpendingModelDAO.getSpendingPassthroughDetail() != null) {
			SpendingPassthroughDetailDAO detailDAO = directSpendingModelDAO.getSpendingPassthroughDetail();
			SSSpendingPassthroughDetailVO detailVO = new SSSpendingPassthroughDetailVO();
			// Channel and card type come back as ids and become enums through fromId. amount and
			// amountAuthorized are copied as separate values.
			detailVO.setChannelType(ChannelType.fromId(detailDAO.getChannelTypeId()));
			detailVO.setAmount(detailDAO.getAmount());
			detailVO.setAmountAuthorized(detailDAO.getAmountAuthorized());
			detailVO.setMerchantName(detailDAO.getMerchantName());
			detailVO.setMid(detailDAO.getMid());
			detailVO.setApprovalCode(detailDAO.getApprovalCode());
			detailVO.setCardType(CardType.fromId(detailDAO.getCardTypeId()));
			modelVO.setSpendingPassthroughDetail(detailVO);
		}

		// Only the status code and message are copied. Unlike the QR spending and withdrawal
		// mappings, an approved status does not touch the stored card balance here.
		if (directSpendingModelDAO.getStatus() != null) {
			SSStatusVO statusVO = new SSStatusVO();
			statusVO.setCode(directSpendingModelDAO.getStatus().getCode());
			statusVO.setMessage(directSpendingModelDAO.getStatus().getMessage());
			modelVO.setStatus(statusVO);
		}

		return modelVO;
	}

	private void execute(Activity activity, ServiceType serviceType, SSSpendingPassthroughModelVO modelVO, final ServiceCallback callback) {
		// The context is kept on the shared instance and replaced by every call.
		this.context = activity;

		// The request DAO is built on the caller's thread as an argument, so a mapping exception
		// is thrown from submitPassthrough or checkStatus rather than reaching the callback.
		ServiceInvoker.executeWithTransformer(activity, serviceType, toDirectSpendingModelDAO(modelVO), new RequestTransformer() {

			@Override
			public String transform(ServiceType serviceType, String endpoint, String payload) {
				// Whatever string dispatchRequest returns is what this transformer gives back to
				// ServiceInvoker for that endpoint and payload.
				return dispatchRequest(serviceType, endpoint, payload, callback);
			}
		}, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {

			@Override
			public void onSuccess(ServiceType serviceType, Object obj) {
				// onResult runs before the mapping, so it receives the raw DAO. The cast requires
				// the invoker to return a DirectSpendingModelDAO for both service types.
				onResult(serviceType, obj);
				onResultOnMainThread(serviceType, toSpendingPassthroughModelVO((DirectSpendingModelDAO) obj), callback);
			}

			@Override
			public void onError(ServiceType serviceType, SSError error) {
				// The handled error is stored in lastError on the shared instance before it is
				// reported, so a later failed call replaces it.
				lastError = handleError(serviceType, error, callback);
				// Qualified with the outer class because an unqualified onError here would call
				// this anonymous callback's own onError again.
				SpendingPassthroughService.this.onError(serviceType, lastError, callback);
			}
		});
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// Service APIs
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public void submitPassthrough(Activity activity, SSSpendingPassthroughModelVO modelVO, ServiceCallback callback) {
		// Sent as ServiceTypeDirectSpending. The mapped VO carries the gateway URLs and
		// transaction ids from the response.
		execute(activity, ServiceType.ServiceTypeDirectSpending, modelVO, callback);
	}

	public void checkStatus(Activity activity, SSSpendingPassthroughModelVO modelVO, ServiceCallback callback) {
		// Same request and response mappings as submitPassthrough, but sent as
		// ServiceTypeDirectSpendingCheckStatus.
		execute(activity, ServiceType.ServiceTypeDirectSpendingCheckStatus, modelVO, callback);
	}
}
