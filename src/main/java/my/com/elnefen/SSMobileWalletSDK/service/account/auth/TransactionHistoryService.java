/*
 * Fetches one page of transaction history and converts the core DAO reply into SDK value objects.
 * getTransactionHistory sends the paging values and card filter through ServiceInvoker. On
 * success, convertTransactionCards walks each card group and calls convertTransactions for its
 * transactions. Each transaction gets at most one detail object, chosen as the first non-null
 * detail in a fixed order. Errors pass through handleError into the shared lastError. Requests for
 * pages after the first also set the shared busy flag before the call.
 */
package my.com.elnefen.SSMobileWalletSDK.service.account.auth;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ServiceType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.TransactionStatusType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.TransactionType;
import my.com.elnefen.SSMobileWalletCore.service.RequestTransformer;
import my.com.elnefen.SSMobileWalletCore.service.ServiceCallback;
import my.com.elnefen.SSMobileWalletCore.service.ServiceInvoker;
import my.com.elnefen.SSMobileWalletCore.service.dao.TransactionCardDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.TransactionDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.TransactionHistoryModelDAO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSCashbackDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSRefundDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSSpendingDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSSpendingPassthroughDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSTopUpDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSTransactionCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSTransactionVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSTransferDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSUserProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletTransferDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWithdrawalDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSTransactionHistoryModelVO;

public class TransactionHistoryService extends BaseService {
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// Singleton
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	private static volatile TransactionHistoryService instance = null;

	/**
	 * Passes on the first construction, because the field is only set after the constructor
	 * returns. A second construction fails with a JUnit assertion error.
	 */
	public TransactionHistoryService() {
		// protect against multiple instances
		Assert.assertTrue("Duplication of singleton instance", (instance == null));
	}

	/**
	 * Double-checked locking. The outer check avoids the lock once the instance exists. The inner
	 * check stops two threads that both saw null from building two instances.
	 */
	public static TransactionHistoryService getInstance() {
		if (instance == null) {
			// double check lock for thread safe, check here for before entering
			// synchronize to avoid performance hit
			synchronized (TransactionHistoryService.class) {
				if (instance == null) {
					instance = new TransactionHistoryService();
				}
			}
		}
		return instance;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// Private API
	// ---------------------------------------------------------------------------------------------------------------------------------------------------

	private List<SSTransactionVO> convertTransactions(List<TransactionDAO> transactionList) {
		// A null input gives a null result, not an empty list. An empty input gives an empty list.
		List<SSTransactionVO> result = null;

		if (transactionList != null) {
			result = new ArrayList<SSTransactionVO>();

			for (TransactionDAO transactionDAO : transactionList) {
				SSTransactionVO transactionVO = new SSTransactionVO();
				// Status and type ids are mapped through fromId, while the date and transaction id
				// are copied unchanged.
				transactionVO.setTransactionStatus(TransactionStatusType.fromId(transactionDAO.getTransactionStatusId()));
				transactionVO.setTransactionType(TransactionType.fromId(transactionDAO.getTransactionTypeId()));
				transactionVO.setTransactionDateTime(transactionDAO.getTransactionDateTime());
				transactionVO.setTransactionId(transactionDAO.getTransactionId());

				// The else-if chain copies only the first non-null detail, in this order:
				// spending, top-up, withdrawal, transfer, spending passthrough, refund, cashback,
				// P2P. For example, a DAO that has both a top-up and a refund detail yields a VO
				// with only the top-up detail. A DAO with none of them is still added, carrying
				// just the common fields.
				if (transactionDAO.getSpendingDetail() != null) {
					SSSpendingDetailVO spendingDetail = new SSSpendingDetailVO();
					spendingDetail.setChannelType(SSMobileWalletCoreEnumType.ChannelType.fromId(transactionDAO.getSpendingDetail().getChannelTypeId()));
					spendingDetail.setAmountAuthorized(transactionDAO.getSpendingDetail().getAmountAuthorized());
					spendingDetail.setMerchantName(transactionDAO.getSpendingDetail().getMerchantName());
					spendingDetail.setApprovalCode(transactionDAO.getSpendingDetail().getApprovalCode());
					spendingDetail.setProductDesc(transactionDAO.getSpendingDetail().getProductDesc());

					transactionVO.setSpendingDetail(spendingDetail);
				}
				else if (transactionDAO.getTopUpDetail() != null) {
					// History top-ups carry amountAuthorized and card type. This differs from the
					// top-up status reply, which uses amount and method.
					SSTopUpDetailVO topUpDetail = new SSTopUpDetailVO();
					topUpDetail.setChannelType(SSMobileWalletCoreEnumType.ChannelType.fromId(transactionDAO.getTopUpDetail().getChannelTypeId()));
					topUpDetail.setAmountAuthorized(transactionDAO.getTopUpDetail().getAmountAuthorized());
					topUpDetail.setCardType(SSMobileWalletCoreEnumType.CardType.fromId(transactionDAO.getTopUpDetail().getCardTypeId()));

					transactionVO.setTopUpDetail(topUpDetail);
				}
				else if (transactionDAO.getWithdrawalDetail() != null) {
					SSWithdrawalDetailVO withdrawalDetail = new SSWithdrawalDetailVO();
					withdrawalDetail.setChannelType(SSMobileWalletCoreEnumType.ChannelType.fromId(transactionDAO.getWithdrawalDetail().getChannelTypeId()));
					withdrawalDetail.setAmountAuthorized(transactionDAO.getWithdrawalDetail().getAmountAuthorized());
					withdrawalDetail.setBankName(transactionDAO.getWithdrawalDetail().getBankName());
					withdrawalDetail.setAccountNo(transactionDAO.getWithdrawalDetail().getAccountNo());
					withdrawalDetail.setAccountName(transactionDAO.getWithdrawalDetail().getAccountName());

					transactionVO.setWithdrawalDetail(withdrawalDetail);
				}
				else if (transactionDAO.getTransferDetail() != null) {
					SSTransferDetailVO transferDetail = new SSTransferDetailVO();
					transferDetail.setChannelType(SSMobileWalletCoreEnumType.ChannelType.fromId(transactionDAO.getTransferDetail().getChannelTypeId()));
					transferDetail.setAmountAuthorized(transactionDAO.getTransferDetail().getAmountAuthorized());
					transferDetail.setTransferName(transactionDAO.getTransferDetail().getTransferName());
					transferDetail.setTransferInputType(SSMobileWalletCoreEnumType.TransferInputType.fromId(transactionDAO.getTransferDetail().getTransferInputTypeId()));

					transactionVO.setTransferDetail(transferDetail);
				}
				else if (transactionDAO.getSpendingPassthroughDetail() != null) {
					SSSpendingPassthroughDetailVO spendingPassthroughDetailVO = new SSSpendingPassthroughDetailVO();
					spendingPassthroughDetailVO.setChannelType(SSMobileWalletCoreEnumType.ChannelType.fromId(transactionDAO.getSpendingPassthroughDetail().getChannelTypeId()));
					spendingPassthroughDetailVO.setAmountAuthorized(transactionDAO.getSpendingPassthroughDetail().getAmountAuthorized());
					spendingPassthroughDetailVO.setMerchantName(transactionDAO.getSpendingPassthroughDetail().getMerchantName());
					spendingPassthroughDetailVO.setApprovalCode(transactionDAO.getSpendingPassthroughDetail().getApprovalCode());
					spendingPassthroughDetailVO.setCardType(SSMobileWalletCoreEnumType.CardType.fromId(transactionDAO.getSpendingPassthroughDetail().getCardTypeId()));

					transactionVO.setSpendingPassthroughDetail(spendingPassthroughDetailVO);
				}
				else if (transactionDAO.getRefundDetail() != null) {
					SSRefundDetailVO refundDetailVO = new SSRefundDetailVO();
					refundDetailVO.setAmountAuthorized(transactionDAO.getRefundDetail().getAmountAuthorized());
					refundDetailVO.setMerchantName(transactionDAO.getRefundDetail().getMerchantName());
					refundDetailVO.setApprovalCode(transactionDAO.getRefundDetail().getApprovalCode());
					refundDetailVO.setOriginalTransactionAmount(transactionDAO.getRefundDetail().getOriginalTransactionAmount());
					refundDetailVO.setOriginalTransactionid(transactionDAO.getRefundDetail().getOriginalTransactionId());

					transactionVO.setRefundDetail(refundDetailVO);
				}
				else if (transactionDAO.getCashbackDetail() != null) {
					SSCashbackDetailVO cashbackDetailVO = new SSCashbackDetailVO();
					cashbackDetailVO.setAmountAuthorized(transactionDAO.getCashbackDetail().getAmountAuthorized());
					cashbackDetailVO.setCampaignName(transactionDAO.getCashbackDetail().getCampaignName());

					transactionVO.setCashbackDetail(cashbackDetailVO);
				}
				else if (transactionDAO.getP2pDetail() != null) {
					SSWalletTransferDetailVO walletTransferDetailVO = new SSWalletTransferDetailVO();
					// The P2P user profile is wrapped through the SSUserProfileVO constructor
					// instead of being copied field by field.
					SSUserProfileVO userProfileVO = new SSUserProfileVO(transactionDAO.getP2pDetail().getUserProfile());

					walletTransferDetailVO.setAmountAuthorized(transactionDAO.getP2pDetail().getAmountAuthorized());
					walletTransferDetailVO.setChannelType(SSMobileWalletCoreEnumType.ChannelType.fromId(transactionDAO.getP2pDetail().getChannelTypeId()));
					walletTransferDetailVO.setUserProfile(userProfileVO);

					transactionVO.setP2pDetail(walletTransferDetailVO);
				}

				// Added whichever branch ran, so the output keeps the input's order and count.
				result.add(transactionVO);
			}
		}

		return result;
	}

	/**
	 * A null input gives a null result. Each card group keeps its wallet card id and load-more
	 * flag, and its transactions are converted by convertTransactions. A group whose transaction
	 * list is null therefore ends up with a null list.
	 */
	public List<SSTransactionCardVO> convertTransactionCards(List<TransactionCardDAO> transactionCardList) {
		List<SSTransactionCardVO> result = null;

		if (transactionCardList != null) {
			result = new ArrayList<SSTransactionCardVO>();

			for (TransactionCardDAO transactionCardDAO : transactionCardList) {
				SSTransactionCardVO transactionCardVO = new SSTransactionCardVO();
				transactionCardVO.setWalletCardId(transactionCardDAO.getWalletCardId());
				transactionCardVO.setLoadMoreAvailable(transactionCardDAO.isLoadMoreAvailable());
				transactionCardVO.setTransactionList(convertTransactions(transactionCardDAO.getTransactionList()));

				result.add(transactionCardVO);
			}
		}

		return result;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// Service APIs
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public void getTransactionHistory(Context context, final SSTransactionHistoryModelVO transactionHistoryModelVO, final ServiceCallback callback) {
		// Overwrites the context held by this shared singleton for this request.
		this.context = context;

		ServiceType serviceType = ServiceType.ServiceTypeTransactionHistory;

		TransactionHistoryModelDAO transactionHistoryModelDAO = new TransactionHistoryModelDAO();
		transactionHistoryModelDAO.setItemsPerPage(transactionHistoryModelVO.getItemsPerPage());
		transactionHistoryModelDAO.setPagingNo(transactionHistoryModelVO.getPagingNo());
		transactionHistoryModelDAO.setSearchWalletCardId(transactionHistoryModelVO.getSearchWalletCardId());

		// Only page numbers above 1 set busy. A request for page 1 or lower leaves the flag as it
		// was.
		if (transactionHistoryModelVO.getPagingNo() > 1) {
			busy = true;
		}

		// The transformer returns dispatchRequest's result for the serialized payload and passes
		// the caller's callback with it.
		ServiceInvoker.executeWithTransformer(context, serviceType, transactionHistoryModelDAO, new RequestTransformer() {

			@Override
			public String transform(ServiceType serviceType, String endpoint, String payload) {
				return dispatchRequest(serviceType, endpoint, payload, callback);
			}
		}, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {

			@Override
			public void onSuccess(ServiceType serviceType, Object obj) {
				// onResult receives the raw response first. The paging values and card filter in
				// the result are echoed from the response, not from the request.
				onResult(serviceType, obj);

				// Completed - call listener
				TransactionHistoryModelDAO transactionHistoryModelDAO = (TransactionHistoryModelDAO) obj;
				SSTransactionHistoryModelVO serviceResult = new SSTransactionHistoryModelVO();
				serviceResult.setItemsPerPage(transactionHistoryModelDAO.getItemsPerPage());
				serviceResult.setPagingNo(transactionHistoryModelDAO.getPagingNo());
				serviceResult.setSearchWalletCardId(transactionHistoryModelDAO.getSearchWalletCardId());
				// A null card list in the response becomes a null list in the result.
				serviceResult.setTransactionCardList(convertTransactionCards(transactionHistoryModelDAO.getTransactionCardList()));

				onResultOnMainThread(serviceType, serviceResult, callback);

			}

			@Override
			public void onError(ServiceType serviceType, SSError error) {
				// handleError's result is kept in the shared lastError. The outer-class qualifier
				// reaches the three-argument onError, which the anonymous class's own onError
				// would otherwise hide.
				lastError = handleError(serviceType, error, callback);
				lastError.getType();
				TransactionHistoryService.this.onError(serviceType, lastError, callback); // return the last Error
			}
		});
	}
}
