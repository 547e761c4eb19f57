/*
 * Turns the SDK's merchant list, in-app purchase and status enquiry calls into wallet core
 * requests, and turns the replies back into SDK value objects. Each perform method stores the
 * activity as context, builds a model DAO and hands it to ServiceInvoker.executeWithTransformer
 * with two anonymous objects. One is a RequestTransformer that passes the endpoint and payload to
 * dispatchRequest. The other is a core ServiceCallback that converts the reply and calls
 * onResultOnMainThread, or on failure records lastError and forwards it. The context, busy and
 * lastError fields come from BaseService and are shared by all calls made on an instance.
 */
package my.com.elnefen.SSMobileWalletSDK.service.account.auth;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ServiceType;
import my.com.elnefen.SSMobileWalletCore.service.RequestTransformer;
import my.com.elnefen.SSMobileWalletCore.service.ServiceInvoker;
import my.com.elnefen.SSMobileWalletCore.service.dao.MerchantCategoryDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.MerchantListModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.SpendingModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.TransactionHistoryModelDAO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSMerchantCategoryVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSMerchantListModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSpendingModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSTransactionHistoryModelVO;

/**
 * Singleton for the merchant calls: merchant list, in-app purchase and status enquiry.
 */
public class MerchantService extends BaseService {
	/**
	 * Declared volatile so that the double-checked locking in getInstance never hands another
	 * thread a reference to a partly built instance.
	 */
	private static volatile MerchantService instance = null;

	public MerchantService() {
		super();
		// Throws junit's AssertionFailedError once getInstance has stored an instance, so a direct
		// new after that point fails; a new before it succeeds but is not stored.
		Assert.assertTrue("Duplication of singleton instance", instance == null);
	}

	public static MerchantService getInstance() {
		// The outer null check avoids taking the lock once the instance exists. The inner one
		// stops two threads that both saw null from each building an instance.
		if (instance == null) {
			synchronized (MerchantService.class) {
				if (instance == null) {
					instance = new MerchantService();
				}
			}
		}
		return instance;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// Service APIs
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public void performGetMerchantList(Activity activity, SSMerchantListModelVO merchantListModelVO, final ServiceCallback callback) {
		this.context = activity;

		MerchantListModelDAO merchantListModelDAO = new MerchantListModelDAO();
		merchantListModelDAO.setItemsPerPage(merchantListModelVO.getItemsPerPage());
		merchantListModelDAO.setPagingNo(merchantListModelVO.getPagingNo());
		merchantListModelDAO.setSearchString(merchantListModelVO.getSearchString());

		// Only follow-up pages set the busy flag, as for the sub-partner merchant list.
		if (merchantListModelVO.getPagingNo() > 1) {
			// Paging numbers of 1 or below leave busy as it was: pagingNo 1 does not touch it, and
			// pagingNo 2 sets it to true. Nothing in this method clears it.
			busy = true;
		}

		ServiceInvoker.executeWithTransformer(activity, ServiceType.ServiceTypeGetMerchantList, merchantListModelDAO, new RequestTransformer() {

			@Override
			public String transform(ServiceType serviceType, String endpoint, String payload) {
				// Returns the string from dispatchRequest unchanged, passing along the same
				// callback the perform method received.
				return dispatchRequest(serviceType, endpoint, payload, callback);
			}
		}, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {

			@Override
			public void onSuccess(ServiceType serviceType, Object obj) {
				// onResult sees the raw DAO before any conversion; the caller's callback only gets
				// the value object built below.
				onResult(serviceType, obj);

				// The cast assumes the wallet core answers this service type with a
				// MerchantListModelDAO; any other type throws ClassCastException here.
				MerchantListModelDAO resMerchantListModelDAO = (MerchantListModelDAO) obj;
				SSMerchantListModelVO serviceResult = new SSMerchantListModelVO();
				serviceResult.setItemsPerPage(resMerchantListModelDAO.getItemsPerPage());
				serviceResult.setPagingNo(resMerchantListModelDAO.getPagingNo());
				serviceResult.setLoadMoreAvailable(resMerchantListModelDAO.isLoadMoreAvailable());

				// A null category list skips the setter and leaves the value object's list at its
				// default. An empty list still yields an empty list, and the loop keeps the DAO
				// list's order, with one SSMerchantCategoryVO per entry.
				if (resMerchantListModelDAO.getSupportedMerchantCategoryList() != null) {
					List<SSMerchantCategoryVO> merchantCategoryList = new ArrayList<SSMerchantCategoryVO>();
					for (MerchantCategoryDAO merchantCategoryDAO : resMerchantListModelDAO.getSupportedMerchantCategoryList()) {
						merchantCategoryList.add(new SSMerchantCategoryVO(merchantCategoryDAO));
					}
					serviceResult.setSupportedMerchantCategoryList(merchantCategoryList);
				}

				onResultOnMainThread(serviceType, serviceResult, callback);
			}

			@Override
			public void onError(ServiceType serviceType, SSError error) {
				// lastError keeps the handled error after the call, and each failure overwrites
				// the previous one.
				lastError = handleError(serviceType, error, callback);
				// MerchantService.this is needed because this anonymous class declares its own
				// onError, which hides the outer method. Unqualified, the three-argument call
				// would not compile.
				MerchantService.this.onError(serviceType, lastError, callback);
			}
		});
	}

	public void performInAppPurchase(Activity activity, SSSpendingModelVO spendingModelVO, final ServiceCallback callback) {
		this.context = activity;

		// The request is built exactly as SpendingService builds it from an SSSpendingModelVO.
		ServiceInvoker.executeWithTransformer(activity, ServiceType.ServiceTypeInAppPurchase, SpendingService.toSpendingModelDAO(spendingModelVO), new RequestTransformer() {

			@Override
			public String transform(ServiceType serviceType, String endpoint, String payload) {
				return dispatchRequest(serviceType, endpoint, payload, callback);
			}
		}, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {

			@Override
			public void onSuccess(ServiceType serviceType, Object obj) {
				onResult(serviceType, obj);
				// The reply is cast to SpendingModelDAO and converted back by SpendingService, so
				// the callback receives an SSSpendingModelVO.
				onResultOnMainThread(serviceType, SpendingService.toSpendingModelVO((SpendingModelDAO) obj), callback);
			}

			@Override
			public void onError(ServiceType serviceType, SSError error) {
				lastError = handleError(serviceType, error, callback);
				MerchantService.this.onError(serviceType, lastError, callback);
			}
		});
	}

	/**
	 * The enquiry is sent as a spending request and answered with the transaction history of the
	 * card.
	 */
	public void performStatusEnquiry(Activity activity, SSSpendingModelVO spendingModelVO, final ServiceCallback callback) {
		this.context = activity;

		ServiceInvoker.executeWithTransformer(activity, ServiceType.ServiceTypeStatusEnquiry, SpendingService.toSpendingModelDAO(spendingModelVO), new RequestTransformer() {

			@Override
			public String transform(ServiceType serviceType, String endpoint, String payload) {
				return dispatchRequest(serviceType, endpoint, payload, callback);
			}
		}, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {

			@Override
			public void onSuccess(ServiceType serviceType, Object obj) {
				onResult(serviceType, obj);

				// The reply is cast to TransactionHistoryModelDAO, not SpendingModelDAO. Only the
				// paging fields, the searched wallet card id and the card list are copied across.
				TransactionHistoryModelDAO transactionHistoryModelDAO = (TransactionHistoryModelDAO) obj;
				SSTransactionHistoryModelVO serviceResult = new SSTransactionHistoryModelVO();
				serviceResult.setItemsPerPage(transactionHistoryModelDAO.getItemsPerPage());
				serviceResult.setPagingNo(transactionHistoryModelDAO.getPagingNo());
				serviceResult.setSearchWalletCardId(transactionHistoryModelDAO.getSearchWalletCardId());
				// Card conversion goes to the TransactionHistoryService singleton, which this
				// method fetches with getInstance on each reply.
				serviceResult.setTransactionCardList(TransactionHistoryService.getInstance().convertTransactionCards(transactionHistoryModelDAO.getTransactionCardList()));

				onResultOnMainThread(serviceType, serviceResult, callback);
			}

			@Override
			public void onError(ServiceType serviceType, SSError error) {
				lastError = handleError(serviceType, error, callback);
				MerchantService.this.onError(serviceType, lastError, callback);
			}
		});
	}
}
