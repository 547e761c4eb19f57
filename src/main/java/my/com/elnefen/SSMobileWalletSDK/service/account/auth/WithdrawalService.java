/*
 * Maps a withdrawal request VO into a WithdrawalModelDAO, sends it through ServiceInvoker, and
 * maps the returned DAO into a new VO for the caller's callback. Along the way it updates
 * WalletDataStore when the status is approved. The three public calls share one execute path and
 * differ only in the ServiceType. The single instance keeps context and lastError from whichever
 * call ran last.
 */
package my.com.elnefen.SSMobileWalletSDK.service.account.auth;

import android.content.Context;

import junit.framework.Assert;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ChannelType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ServiceType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.TransactionStatusType;
import my.com.elnefen.SSMobileWalletCore.service.RequestTransformer;
import my.com.elnefen.SSMobileWalletCore.service.ServiceInvoker;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletCardDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WithdrawalDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.WithdrawalModelDAO;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWithdrawalDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWithdrawalModelVO;

/**
 * Singleton for the withdrawal calls: check (charges and maximum amount), withdraw (answers with
 * the transaction request id) and confirm. An approved confirmation updates the card balance held
 * by WalletDataStore.
 */
public class WithdrawalService extends BaseService {
	/**
	 * Volatile so the unlocked check in getInstance never sees a half-built instance.
	 */
	private static volatile WithdrawalService instance = null;

	public WithdrawalService() {
		super();
		// Throws junit's AssertionFailedError when an instance already exists, so callers must go
		// through getInstance.
		Assert.assertTrue("Duplication of singleton instance", instance == null);
	}

	public static WithdrawalService getInstance() {
		// Double-checked locking: the lock is taken only while the instance is still unset.
		if (instance == null) {
			synchronized (WithdrawalService.class) {
				if (instance == null) {
					instance = new WithdrawalService();
				}
			}
		}
		return instance;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// Private API
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	private WithdrawalModelDAO toWithdrawalModelDAO(SSWithdrawalModelVO modelVO) {
		WithdrawalModelDAO withdrawalModelDAO = new WithdrawalModelDAO();
		// A null modelVO throws NullPointerException here, on the caller's thread, before any
		// request is sent.
		withdrawalModelDAO.setTransactionRequestId(modelVO.getTransactionRequestId());

		// Only the card id of the selected card is sent. Without a card the DAO has none.
		if (modelVO.getSelectedWalletCard() != null) {
			WalletCardDAO selectedWalletCardDAO = new WalletCardDAO();
			selectedWalletCardDAO.setCardId(modelVO.getSelectedWalletCard().getCardId());
			withdrawalModelDAO.setSelectedWalletCard(selectedWalletCardDAO);
		}

		SSWithdrawalDetailVO detailVO = modelVO.getWithdrawalDetail();
		if (detailVO != null) {
			WithdrawalDetailDAO detailDAO = new WithdrawalDetailDAO();
			// A null channel type leaves channelTypeId unset. Amount, bank, account and
			// identificationImage are copied as given.
			if (detailVO.getChannelType() != null) {
				detailDAO.setChannelTypeId(detailVO.getChannelType().getId());
			}
			detailDAO.setAmount(detailVO.getAmount());
			detailDAO.setBankId(detailVO.getBankId());
			detailDAO.setAccountNo(detailVO.getAccountNo());
			detailDAO.setAccountName(detailVO.getAccountName());
			detailDAO.setIdentificationImage(detailVO.getIdentificationImage());
			withdrawalModelDAO.setWithdrawalDetail(detailDAO);
		}

		return withdrawalModelDAO;
	}

	private SSWithdrawalModelVO toWithdrawalModelVO(WithdrawalModelDAO withdrawalModelDAO) {
		SSWithdrawalModelVO modelVO = new SSWithdrawalModelVO();
		modelVO.setTransactionRequestId(withdrawalModelDAO.getTransactionRequestId());

		if (withdrawalModelDAO.getSelectedWalletCard() != null) {
			modelVO.setSelectedWalletCard(new SSWalletCardVO(withdrawalModelDAO.getSelectedWalletCard()));
		}

		if (withdrawalModelDAO.getWithdrawalDetail() != null) {
			WithdrawalDetailDAO detailDAO = withdrawalModelDAO.getWithdrawalDetail();
			SSWithdrawalDetailVO detailVO = new SSWithdrawalDetailVO();
			// The response mapping adds bankName, amountAuthorized, withdrawalCharges and
			// withdrawalMaxAmount, and does not copy identificationImage back.
			detailVO.setChannelType(ChannelType.fromId(detailDAO.getChannelTypeId()));
			detailVO.setAmount(detailDAO.getAmount());
			detailVO.setAmountAuthorized(detailDAO.getAmountAuthorized());
			detailVO.setBankId(detailDAO.getBankId());
			detailVO.setBankName(detailDAO.getBankName());
			detailVO.setAccountNo(detailDAO.getAccountNo());
			detailVO.setAccountName(detailDAO.getAccountName());
			detailVO.setWithdrawalCharges(detailDAO.getWithdrawalCharges());
			detailVO.setWithdrawalMaxAmount(detailDAO.getWithdrawalMaxAmount());
			modelVO.setWithdrawalDetail(detailVO);
		}

		// Only an approved withdrawal changes the stored balance of the card.
		if (withdrawalModelDAO.getStatus() != null && modelVO.getSelectedWalletCard() != null
				&& TransactionStatusType.fromId(withdrawalModelDAO.getStatus().getCode()) == TransactionStatusType.TransactionStatusTypeApproved) {
			// The status null check comes first, so getStatus().getCode() is never read on a
			// response without a status. The status is used only for this decision and is not
			// copied into the returned VO.
			WalletDataStore.getInstance().updateCardBalance(modelVO.getSelectedWalletCard());
		}

		return modelVO;
	}

	private void execute(Context context, ServiceType serviceType, SSWithdrawalModelVO modelVO, final ServiceCallback callback) {
		// The context is kept on the shared instance and replaced by every call.
		this.context = context;

		// The request DAO is built on the caller's thread, so a mapping exception is thrown from
		// the public method rather than reaching the callback.
		ServiceInvoker.executeWithTransformer(context, serviceType, toWithdrawalModelDAO(modelVO), new RequestTransformer() {

			@Override
			public String transform(ServiceType serviceType, String endpoint, String payload) {
				return dispatchRequest(serviceType, endpoint, payload, callback);
			}
		}, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {

			@Override
			public void onSuccess(ServiceType serviceType, Object obj) {
				// onResult gets the raw DAO. The mapping, and any balance update, completes before
				// the result goes to onResultOnMainThread.
				onResult(serviceType, obj);
				onResultOnMainThread(serviceType, toWithdrawalModelVO((WithdrawalModelDAO) obj), callback);
			}

			@Override
			public void onError(ServiceType serviceType, SSError error) {
				// The handled error replaces lastError on the shared instance before it is
				// reported.
				lastError = handleError(serviceType, error, callback);
				// Qualified because an unqualified onError would call this anonymous callback's
				// own method.
				WithdrawalService.this.onError(serviceType, lastError, callback);
			}
		});
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// Service APIs
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public void checkWithdrawal(Context context, SSWithdrawalModelVO modelVO, ServiceCallback callback) {
		// Sent as ServiceTypeWithdrawalCheck. The mapped detail carries withdrawalCharges and
		// withdrawalMaxAmount as the response gives them.
		execute(context, ServiceType.ServiceTypeWithdrawalCheck, modelVO, callback);
	}

	public void withdraw(Context context, SSWithdrawalModelVO modelVO, ServiceCallback callback) {
		// Sent as ServiceTypeWithdrawal with the same request and response mappings.
		execute(context, ServiceType.ServiceTypeWithdrawal, modelVO, callback);
	}

	public void confirmWithdrawal(Context context, SSWithdrawalModelVO modelVO, ServiceCallback callback) {
		// Sent as ServiceTypeWithdrawalConfirm. An approved status on a response with a card
		// updates the stored balance.
		execute(context, ServiceType.ServiceTypeWithdrawalConfirm, modelVO, callback);
	}
}
