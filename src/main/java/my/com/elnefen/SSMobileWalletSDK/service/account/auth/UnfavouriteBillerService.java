/*
 * Removes a biller from the user's favourite billers on the server, then drops it from the SDK's
 * local bill payment list. unfavouriteBiller copies the selected card id, the biller product code
 * and its input field name/value pairs into a core spending DAO. It sends that DAO through
 * ServiceInvoker.executeWithTransformer, routing the serialized request through dispatchRequest.
 * On success, the response status is copied into an SDK value object, the first local biller whose
 * product code matches is removed, and the result is delivered on the main thread. The class is a
 * lazily created singleton that shares the context and lastError fields with the other BaseService
 * subclasses.
 */
package my.com.elnefen.SSMobileWalletSDK.service.account.auth;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ServiceType;
import my.com.elnefen.SSMobileWalletCore.service.RequestTransformer;
import my.com.elnefen.SSMobileWalletCore.service.ServiceInvoker;
import my.com.elnefen.SSMobileWalletCore.service.dao.BillPaymentDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.BillPaymentInputFieldDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.SpendingDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletCardDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.SpendingModelDAO;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSStatusVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBillPaymentDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBillPaymentInputFieldVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSpendingModelVO;

public class UnfavouriteBillerService extends BaseService {
	/**
	 * Volatile so the unlocked check in getInstance never sees a partly constructed instance.
	 */
	private static volatile UnfavouriteBillerService instance = null;

	public UnfavouriteBillerService() {
		super();
		// Constructing directly after getInstance has created the instance fails this assertion.
		Assert.assertTrue("Duplication of singleton instance", instance == null);

	}

	/**
	 * Returns the singleton instance.
	 */
	public static UnfavouriteBillerService getInstance() {
		if (instance == null) {
			synchronized (UnfavouriteBillerService.class) {
				if (instance == null) {
					instance = new UnfavouriteBillerService();
				}
			}
		}
		return instance;
	}

	/**
	 * Unfavourite the biller from favourite biller list
	 */
	public void unfavouriteBiller(Context context, final SSSpendingModelVO spendingModal, final ServiceCallback callback) {
		// Stored on the shared singleton; each call replaces the previous context.
		this.context = context;
		final SpendingModelDAO model = new SpendingModelDAO();
		final WalletCardDAO walletCardModel = new WalletCardDAO();
		// Only the card id is sent, so getSelectedWalletCard() and
		// getSpendingDetail().getBillPaymentModelVO() on the input must be non-null.
		walletCardModel.setCardId(spendingModal.getSelectedWalletCard().getCardId());
		model.setSelectedWalletCard(walletCardModel);

		final SpendingDetailDAO spendingDetailModel = new SpendingDetailDAO();
		final BillPaymentDetailDAO billPaymentModel = new BillPaymentDetailDAO();
		billPaymentModel.setProductCode(spendingModal.getSpendingDetail().getBillPaymentModelVO().getProductCode());

		// Each input field is copied as a name/value pair. A null or empty input list becomes an
		// empty list, so the DAO never holds a null field list.
		List<BillPaymentInputFieldDAO> billList = new ArrayList<BillPaymentInputFieldDAO>();
		if (spendingModal.getSpendingDetail().getBillPaymentModelVO().getBillPaymentInputFieldList() != null) {
			if (spendingModal.getSpendingDetail().getBillPaymentModelVO().getBillPaymentInputFieldList().size() > 0) {
				for (SSBillPaymentInputFieldVO inputBiller : spendingModal.getSpendingDetail().getBillPaymentModelVO().getBillPaymentInputFieldList()) {
					BillPaymentInputFieldDAO inputBillField = new BillPaymentInputFieldDAO();
					inputBillField.setBillPaymentFieldName(inputBiller.getBillPaymentFieldName());
					inputBillField.setBillPaymentFieldValue(inputBiller.getBillPaymentFieldValue());
					billList.add(inputBillField);
				}
			}
		}
		billPaymentModel.setBillPaymentInputFieldList(billList);
		spendingDetailModel.setBillPaymentDetail(billPaymentModel);
		model.setSpendingDetail(spendingDetailModel);

		// The serialized request, endpoint and caller callback go through dispatchRequest before
		// the core layer sends the request.
		ServiceInvoker.executeWithTransformer(context, ServiceType.ServiceTypeUnfavouriteBiller, model, new RequestTransformer() {

			@Override
			public String transform(ServiceType type, String endpoint, String data) {
				return dispatchRequest(type, endpoint, data, callback);
			}
		}, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {

			@Override
			public void onSuccess(ServiceType type, Object result) {
				// onResult sees the raw DAO first; the response must carry a non-null status,
				// whose message and code are the only data returned.
				onResult(type, result);
				SpendingModelDAO spendingModalDao = (SpendingModelDAO) result;
				SSSpendingModelVO spendingModelVO = new SSSpendingModelVO();
				SSStatusVO statusVo = new SSStatusVO();
				statusVo.setMessage(spendingModalDao.getStatus().getMessage());
				statusVo.setCode(spendingModalDao.getStatus().getCode());
				spendingModelVO.setStatus(statusVo);

				// The loop runs over a copy so the live list can be changed inside it. A sent
				// product code "ABC" matches a stored "abc", and only the first such biller is
				// removed.
				List<SSBillPaymentDetailVO> billDetailList = new ArrayList<SSBillPaymentDetailVO>(WalletDataStore.getInstance().getFilteredBillPaymentDetailList());
				for (SSBillPaymentDetailVO billPaymentSSDetail : billDetailList) {
					if (billPaymentSSDetail.getProductCode().equalsIgnoreCase(billPaymentModel.getProductCode())) {
						WalletDataStore.getInstance().getFilteredBillPaymentDetailList().remove(billPaymentSSDetail);
						break;
					}
				}
				onResultOnMainThread(type, spendingModelVO, callback);
			}

			@Override
			public void onError(ServiceType type, SSError error) {
				// handleError converts the error into lastError. Both switch branches are empty,
				// so every error type is passed to the shared onError with the caller's callback.
				lastError = handleError(type, error, callback);
				switch (lastError.getType()) {
				case SSErrorTypeBusiness:
					break;
				default:
					break;
				}
				UnfavouriteBillerService.this.onError(type, lastError, callback);
			}
		});
	}
}
