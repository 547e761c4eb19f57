/*
 * Turns a QR spending request VO into the core SpendingModelDAO, sends it through ServiceInvoker,
 * and maps the returned DAO back into a new VO for the caller's callback. All three public calls
 * go through one execute path that differs only in the ServiceType. The two mappers are static and
 * package-private, so other classes in this package can reuse them. Calling the response mapper
 * also writes to WalletDataStore. The single instance keeps context and lastError for whichever
 * call ran last.
 */
package my.com.elnefen.SSMobileWalletSDK.service.account.auth;

import android.app.Activity;

import java.util.Calendar;

import junit.framework.Assert;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ChannelType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ServiceType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.TransactionStatusType;
import my.com.elnefen.SSMobileWalletCore.service.RequestTransformer;
import my.com.elnefen.SSMobileWalletCore.service.ServiceInvoker;
import my.com.elnefen.SSMobileWalletCore.service.dao.SpendingDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletCardDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.SpendingModelDAO;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSSpendingDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSStatusVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSpendingModelVO;

/**
 * Singleton for the QR spending calls: QR request, QR check status and confirm spending. An
 * approved result also updates the card balance held by WalletDataStore.
 */
public class SpendingService extends BaseService {
	/**
	 * Volatile so the unlocked check in getInstance never sees a half-built instance.
	 */
	private static volatile SpendingService instance = null;

	public SpendingService() {
		super();
		// Throws junit's AssertionFailedError when an instance already exists, so callers must go
		// through getInstance.
		Assert.assertTrue("Duplication of singleton instance", instance == null);
	}

	public static SpendingService getInstance() {
		// Double-checked locking keeps the lock off the path once the instance is set.
		if (instance == null) {
			synchronized (SpendingService.class) {
				if (instance == null) {
					instance = new SpendingService();
				}
			}
		}
		return instance;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// Private API
	// ---------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Copies the card id, the transaction request id and the spending detail of the request.
	 */
	static SpendingModelDAO toSpendingModelDAO(SSSpendingModelVO spendingModelVO) {
		SpendingModelDAO spendingModelDAO = new SpendingModelDAO();

		// Only the card id goes out, and a null card leaves the DAO without one. A null request VO
		// throws NullPointerException on this first read.
		if (spendingModelVO.getSelectedWalletCard() != null) {
			WalletCardDAO walletCardDAO = new WalletCardDAO();
			walletCardDAO.setCardId(spendingModelVO.getSelectedWalletCard().getCardId());
			spendingModelDAO.setSelectedWalletCard(walletCardDAO);
		}
		spendingModelDAO.setTransactionRequestId(spendingModelVO.getTransactionRequestId());

		SSSpendingDetailVO spendingDetailVO = spendingModelVO.getSpendingDetail();
		if (spendingDetailVO != null) {
			SpendingDetailDAO spendingDetailDAO = new SpendingDetailDAO();
			// A null channel type leaves channelTypeId unset. The other detail fields, barcodeData
			// included, are copied as they are, nulls included.
			if (spendingDetailVO.getChannelType() != null) {
				spendingDetailDAO.setChannelTypeId(spendingDetailVO.getChannelType().getId());
			}
			spendingDetailDAO.setAmount(spendingDetailVO.getAmount());
			spendingDetailDAO.setBarcodeData(spendingDetailVO.getBarcodeData());
			spendingDetailDAO.setMid(spendingDetailVO.getMid());
			spendingDetailDAO.setTid(spendingDetailVO.getTid());
			spendingDetailDAO.setMerchantName(spendingDetailVO.getMerchantName());
			spendingDetailDAO.setProductDesc(spendingDetailVO.getProductDesc());
			spendingModelDAO.setSpendingDetail(spendingDetailDAO);
		}

		return spendingModelDAO;
	}

	/**
	 * Maps a spending response. The transaction time is the time the response is mapped.
	 */
	static SSSpendingModelVO toSpendingModelVO(SpendingModelDAO spendingModelDAO) {
		SSSpendingModelVO spendingModelVO = new SSSpendingModelVO();
		spendingModelVO.setTransactionId(spendingModelDAO.getTransactionId());
		spendingModelVO.setTransactionRequestId(spendingModelDAO.getTransactionRequestId());
		spendingModelVO.setTransactionDateTimeInMilis(Calendar.getInstance().getTimeInMillis());

		if (spendingModelDAO.getSelectedWalletCard() != null) {
			spendingModelVO.setSelectedWalletCard(new SSWalletCardVO(spendingModelDAO.getSelectedWalletCard()));
		}

		if (spendingModelDAO.getSpendingDetail() != null) {
			SpendingDetailDAO spendingDetailDAO = spendingModelDAO.getSpendingDetail();
			SSSpendingDetailVO spendingDetailVO = new SSSpendingDetailVO();
			// The response adds amountAuthorized, approvalCode and traceNo, which the request
			// mapping never sends. The channel id becomes an enum through fromId.
			spendingDetailVO.setChannelType(ChannelType.fromId(spendingDetailDAO.getChannelTypeId()));
			spendingDetailVO.setAmount(spendingDetailDAO.getAmount());
			spendingDetailVO.setAmountAuthorized(spendingDetailDAO.getAmountAuthorized());
			spendingDetailVO.setApprovalCode(spendingDetailDAO.getApprovalCode());
			spendingDetailVO.setMerchantName(spendingDetailDAO.getMerchantName());
			spendingDetailVO.setMid(spendingDetailDAO.getMid());
			spendingDetailVO.setTid(spendingDetailDAO.getTid());
			spendingDetailVO.setProductDesc(spendingDetailDAO.getProductDesc());
			spendingDetailVO.setTraceNo(spendingDetailDAO.getTraceNo());
			spendingModelVO.setSpendingDetail(spendingDetailVO);
		}

		// Without a status the VO gets neither a status nor a balance update.
		if (spendingModelDAO.getStatus() != null) {
			SSStatusVO statusVO = new SSStatusVO();
			statusVO.setCode(spendingModelDAO.getStatus().getCode());
			statusVO.setMessage(spendingModelDAO.getStatus().getMessage());
			spendingModelVO.setStatus(statusVO);

			// Only an approved spending changes the stored balance of the card.
			if (TransactionStatusType.fromId(statusVO.getCode()) == TransactionStatusType.TransactionStatusTypeApproved && spendingModelVO.getSelectedWalletCard() != null) {
				// The store receives the card VO built from the response, not the caller's request
				// card. Because the update sits inside the mapper, every call of toSpendingModelVO
				// on an approved response with a card repeats it.
				WalletDataStore.getInstance().updateCardBalance(spendingModelVO.getSelectedWalletCard());
			}
		}

		return spendingModelVO;
	}

	private void execute(Activity activity, ServiceType serviceType, SSSpendingModelVO spendingModelVO, final ServiceCallback callback) {
		// The context is kept on the shared instance and replaced by every call.
		this.context = activity;

		// The request DAO is built on the caller's thread, so a mapping exception is thrown from
		// the public method instead of reaching the callback.
		ServiceInvoker.executeWithTransformer(activity, serviceType, toSpendingModelDAO(spendingModelVO), new RequestTransformer() {

			@Override
			public String transform(ServiceType serviceType, String endpoint, String payload) {
				return dispatchRequest(serviceType, endpoint, payload, callback);
			}
		}, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {

			@Override
			public void onSuccess(ServiceType serviceType, Object obj) {
				// onResult gets the raw DAO first. The mapping, and with it any balance update,
				// finishes before the result is handed to onResultOnMainThread.
				onResult(serviceType, obj);
				onResultOnMainThread(serviceType, toSpendingModelVO((SpendingModelDAO) obj), callback);
			}

			@Override
			public void onError(ServiceType serviceType, SSError error) {
				// The handled error replaces lastError on the shared instance before it is
				// reported.
				lastError = handleError(serviceType, error, callback);
				// Qualified because an unqualified onError would resolve to this anonymous
				// callback's own method and call itself.
				SpendingService.this.onError(serviceType, lastError, callback);
			}
		});
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// Service APIs
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public void performQrRequest(Activity activity, SSSpendingModelVO spendingModelVO, ServiceCallback callback) {
		// QR request, QR check status and confirm spending share the same mappings and the same
		// balance rule, and differ only in the ServiceType sent.
		execute(activity, ServiceType.ServiceTypeSpendingQRRequest, spendingModelVO, callback);
	}

	public void performQrCheckStatus(Activity activity, SSSpendingModelVO spendingModelVO, ServiceCallback callback) {
		// Sent as ServiceTypeSpendingQRCheckStatus. An approved status here also updates the
		// stored balance through the mapper.
		execute(activity, ServiceType.ServiceTypeSpendingQRCheckStatus, spendingModelVO, callback);
	}

	public void performConfirmSpending(Activity activity, SSSpendingModelVO spendingModelVO, ServiceCallback callback) {
		// Sent as ServiceTypeSpending, with the same mappings and balance update as the QR calls.
		execute(activity, ServiceType.ServiceTypeSpending, spendingModelVO, callback);
	}
}
