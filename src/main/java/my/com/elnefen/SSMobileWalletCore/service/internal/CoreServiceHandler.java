/*
 * Dispatches wallet service requests by service type to private handlers. Each handler wraps the
 * caller's model in a MessageDAO, usually attaches the session wallet id, sends it through the
 * inherited processServiceRequest and returns the unwrapped response model. Top-up, direct
 * spending and card binding keep a pending transaction request id in SessionManager from the start
 * call until a check-status call gets a response, which then clears that id and its in-progress
 * flag. Loading the wallet card list first runs the pending top-up check, the pending direct
 * spending check and a CDCVM sync, in that order. Login, registration and password flows encrypt
 * credentials through CoreSessionStore before sending and save any non-empty token from the
 * response into SessionManager.
 */
package my.com.elnefen.SSMobileWalletCore.service.internal;

import java.util.Calendar;

import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.internal.session.CoreSessionStore;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletCore.common.internal.SdkCore;
import my.com.elnefen.SSMobileWalletCore.common.internal.SessionManager;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints.CoreServiceType;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.BindCardModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.ChangeMobileNumberModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.ChangePasswordModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.DirectSpendingModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.InitModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.LoginModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.LogoutModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.MerchantListModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.OtpModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.RegisterModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.SpendingModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.SuperksModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.TopUpModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.TransactionHistoryModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.UpdateProfileModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.WalletCardModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.WalletTransferModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.WithdrawalModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.internal.dao.MessageDAO;

/**
 * Concrete task whose only entry point is the executeService override; every handler depends on
 * the inherited processServiceRequest, processServiceInit and processServiceRefreshInit to talk to
 * the server, and on the SessionManager singleton for wallet id, token and pending-transaction
 * state.
 */
public final class CoreServiceHandler extends CoreServiceTask {
	/**
	 * Sends the caller's TransactionHistoryModelDAO with the current wallet id and returns the
	 * response model cast back to TransactionHistoryModelDAO; the request object itself is not
	 * changed before sending.
	 */
	private Object getTransactionHistory(ServiceRequest request) throws SSError {
		// Setup request information
		TransactionHistoryModelDAO request_TransactionHistoryModelDAO = (TransactionHistoryModelDAO) request.getData();

		// Setup message to access server equivalent
		MessageDAO message_TransactionHistoryModelDAO = new MessageDAO();
		message_TransactionHistoryModelDAO.setRequestModel(request_TransactionHistoryModelDAO);

		try {
			// The wallet id lookup sits inside the try, but the catch rethrows, so an SSError from
			// SessionManager reaches the caller exactly as a send failure would.
			message_TransactionHistoryModelDAO.setWalletId(SessionManager.getInstance().getWalletId());
			// Do request action
			MessageDAO transactionHistoryModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_TransactionHistoryModelDAO, request);

			TransactionHistoryModelDAO transactionHistoryModelDAO = (TransactionHistoryModelDAO) transactionHistoryModelDAO_response.getResponseModel();

			return transactionHistoryModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Takes a SpendingModelDAO as input, yet reads the response model as a
	 * TransactionHistoryModelDAO, so the server reply for this service type must carry that model
	 * or the cast throws ClassCastException.
	 */
	private Object statusEnquiry(ServiceRequest request) throws SSError {
		// Setup request information
		SpendingModelDAO request_SpendingModelDAO = (SpendingModelDAO) request.getData();

		// Setup message to access server equivalent() request for
		// ServiceTypeSpending
		MessageDAO message_SpendingModelDAO = new MessageDAO();
		message_SpendingModelDAO.setRequestModel(request_SpendingModelDAO);

		// Wallet id is attached before the try; an SSError here leaves the method directly, which
		// matches the rethrow below.
		message_SpendingModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

		try {

			// Do request action
			MessageDAO transactionHistoryModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_SpendingModelDAO, request);

			// The cast target differs from the request type; keep it in step with whatever model
			// the response for CoreServiceTypeStatusEnquiry holds.
			TransactionHistoryModelDAO transactionHistoryModelDAO = (TransactionHistoryModelDAO) transactionHistoryModelDAO_response.getResponseModel();

			return transactionHistoryModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Serves both CoreServiceTypeTransferP2P and CoreServiceTypeTopUpSupCard; the incoming
	 * request's own service type is passed on, so the two cases differ only in the type the caller
	 * chose.
	 */
	private Object transferWallet(ServiceRequest request) throws SSError {
		// Setup request information
		WalletTransferModelDAO request_WalletTransferModelDAO = (WalletTransferModelDAO) request.getData();

		try {
			// Setup message to access server equivalent
			MessageDAO message_WalletTransferModelDAORequest = new MessageDAO();
			// Wallet id is set before the request model here; the order does not matter because
			// both are plain fields on a fresh MessageDAO read only when the message is sent.
			message_WalletTransferModelDAORequest.setWalletId(SessionManager.getInstance().getWalletId());
			message_WalletTransferModelDAORequest.setRequestModel(request_WalletTransferModelDAO);

			// Do request action
			MessageDAO walletTransferModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_WalletTransferModelDAORequest, request);
			WalletTransferModelDAO walletTransferModelDAO = (WalletTransferModelDAO) walletTransferModelDAO_response.getResponseModel();
			return walletTransferModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * One of four handlers (with processDetachQr, configureSupCard and unlinkSupCard) that share
	 * identical wiring around UpdateProfileModelDAO and differ only by the service type carried in
	 * the request.
	 */
	private Object getProfileBarcode(ServiceRequest request) throws SSError {
		// Setup request information
		UpdateProfileModelDAO request_UpdateProfileModelDAO = (UpdateProfileModelDAO) request.getData();

		try {

			// Setup message to access server equivalent
			MessageDAO message_UpdateProfileModelDAORequest = new MessageDAO();
			message_UpdateProfileModelDAORequest.setWalletId(SessionManager.getInstance().getWalletId());

			message_UpdateProfileModelDAORequest.setRequestModel(request_UpdateProfileModelDAO);

			// Do request action
			MessageDAO profileModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_UpdateProfileModelDAORequest, request);
			// The response model is expected to be an UpdateProfileModelDAO for this service type
			// as well.
			UpdateProfileModelDAO profileModelDAO = (UpdateProfileModelDAO) profileModelDAO_response.getResponseModel();
			return profileModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Same UpdateProfileModelDAO round trip as getProfileBarcode, chosen for
	 * CoreServiceTypeProcessDetachQR.
	 */
	private Object processDetachQr(ServiceRequest request) throws SSError {
		// Setup request information
		UpdateProfileModelDAO request_UpdateProfileModelDAO = (UpdateProfileModelDAO) request.getData();

		try {
			// Setup message to access server equivalent
			MessageDAO message_UpdateProfileModelDAORequest = new MessageDAO();
			message_UpdateProfileModelDAORequest.setWalletId(SessionManager.getInstance().getWalletId());

			message_UpdateProfileModelDAORequest.setRequestModel(request_UpdateProfileModelDAO);

			// Do request action
			MessageDAO profileModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_UpdateProfileModelDAORequest, request);
			UpdateProfileModelDAO profileModelDAO = (UpdateProfileModelDAO) profileModelDAO_response.getResponseModel();
			return profileModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Same UpdateProfileModelDAO round trip, chosen for CoreServiceTypeConfigureSupCard.
	 */
	private Object configureSupCard(ServiceRequest request) throws SSError {
		// Setup request information
		UpdateProfileModelDAO request_UpdateProfileModelDAO = (UpdateProfileModelDAO) request.getData();

		try {

			// Setup message to access server equivalent
			MessageDAO message_UpdateProfileModelDAORequest = new MessageDAO();
			message_UpdateProfileModelDAORequest.setWalletId(SessionManager.getInstance().getWalletId());

			message_UpdateProfileModelDAORequest.setRequestModel(request_UpdateProfileModelDAO);

			// Do request action
			MessageDAO profileModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_UpdateProfileModelDAORequest, request);
			UpdateProfileModelDAO profileModelDAO = (UpdateProfileModelDAO) profileModelDAO_response.getResponseModel();
			return profileModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Same UpdateProfileModelDAO round trip, chosen for CoreServiceTypeUnlinkSupCard.
	 */
	private Object unlinkSupCard(ServiceRequest request) throws SSError {
		// Setup request information
		UpdateProfileModelDAO request_UpdateProfileModelDAO = (UpdateProfileModelDAO) request.getData();

		try {

			// Setup message to access server equivalent
			MessageDAO message_UpdateProfileModelDAORequest = new MessageDAO();
			message_UpdateProfileModelDAORequest.setWalletId(SessionManager.getInstance().getWalletId());

			message_UpdateProfileModelDAORequest.setRequestModel(request_UpdateProfileModelDAO);

			// Do request action
			MessageDAO profileModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_UpdateProfileModelDAORequest, request);
			UpdateProfileModelDAO profileModelDAO = (UpdateProfileModelDAO) profileModelDAO_response.getResponseModel();
			return profileModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Same MerchantListModelDAO round trip as getMerchantList, chosen for
	 * CoreServiceTypeGetSubPartnerMerchantList.
	 */
	private Object getSubPartnerMerchantList(ServiceRequest request) throws SSError {
		// Setup request information
		MerchantListModelDAO request_MerchantListModelDAO = (MerchantListModelDAO) request.getData();

		// Setup message to access server equivalent
		MessageDAO message_MerchantListModelDAO = new MessageDAO();
		message_MerchantListModelDAO.setRequestModel(request_MerchantListModelDAO);

		try {
			message_MerchantListModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

			// Do request action
			MessageDAO merchantListModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_MerchantListModelDAO, request);
			MerchantListModelDAO merchantListModelDAO = (MerchantListModelDAO) merchantListModelDAO_response.getResponseModel();
			return merchantListModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Sends a SuperksModelDAO with the wallet id and returns the response model cast to
	 * SuperksModelDAO.
	 */
	private Object updateSuperksId(ServiceRequest request) throws SSError {
		// Setup request information
		SuperksModelDAO request_SuperksModelDAO = (SuperksModelDAO) request.getData();

		// Setup message to access server equivalent
		MessageDAO message_SuperksModelDAO = new MessageDAO();
		message_SuperksModelDAO.setRequestModel(request_SuperksModelDAO);

		try {
			message_SuperksModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

			// Do request action
			MessageDAO superksModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_SuperksModelDAO, request);
			SuperksModelDAO superksModelDAO = (SuperksModelDAO) superksModelDAO_response.getResponseModel();
			return superksModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Sends a SpendingModelDAO with the wallet id; no spending transaction id is stored, unlike
	 * directSpending.
	 */
	private Object unfavouriteBiller(ServiceRequest request) throws SSError {
		// Setup request information
		SpendingModelDAO request_SpendingModelDAO = (SpendingModelDAO) request.getData();

		// Setup message to access server equivalent
		MessageDAO message_SpendingModelDAO = new MessageDAO();
		message_SpendingModelDAO.setRequestModel(request_SpendingModelDAO);

		message_SpendingModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

		try {

			// Do request action
			MessageDAO spendingModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_SpendingModelDAO, request);
			SpendingModelDAO spendingModelDAO = (SpendingModelDAO) spendingModelDAO_response.getResponseModel();
			return spendingModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Sends the unbind request with the wallet id; it neither reads nor clears the stored
	 * bind-card transaction id that bindCard and bindCardCheckStatus use.
	 */
	private Object unbindCard(ServiceRequest request) throws SSError {
		// Setup request information
		BindCardModelDAO request_BindCardModelDAO = (BindCardModelDAO) request.getData();

		// Setup message to access server equivalent
		MessageDAO message_BindCardModelDAO = new MessageDAO();
		message_BindCardModelDAO.setRequestModel(request_BindCardModelDAO);
		message_BindCardModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

		try {

			MessageDAO bindCardModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_BindCardModelDAO, request);
			BindCardModelDAO bindCardModelDAO = (BindCardModelDAO) bindCardModelDAO_response.getResponseModel();
			return bindCardModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Unlike register, which sends a null wallet id, this attaches the current session wallet id
	 * to the referral check.
	 */
	private Object validateReferral(ServiceRequest request) throws SSError {
		// Setup request information
		RegisterModelDAO request_RegisterModelDAO = (RegisterModelDAO) request.getData();

		// Setup message to access server equivalent
		MessageDAO message_RegisterModelDAO = new MessageDAO();
		message_RegisterModelDAO.setRequestModel(request_RegisterModelDAO);
		message_RegisterModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

		try {
			// Do request action
			MessageDAO registerModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_RegisterModelDAO, request);
			RegisterModelDAO registerModelDAO = (RegisterModelDAO) registerModelDAO_response.getResponseModel();
			return registerModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Starts a direct spending and remembers its transaction request id so a later
	 * directSpendingCheckStatus, or the background check during a card list refresh, can ask for
	 * its outcome.
	 */
	private Object directSpending(ServiceRequest request) throws SSError {
		// Setup request information
		DirectSpendingModelDAO request_DirectSpendingModelDAO = (DirectSpendingModelDAO) request.getData();

		// Setup message to access server equivalent() request for
		// ServiceTypeDirectSpending
		MessageDAO message_DirectSpendingModelDAO = new MessageDAO();
		message_DirectSpendingModelDAO.setRequestModel(request_DirectSpendingModelDAO);

		try {
			message_DirectSpendingModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

			// Do request action
			MessageDAO directSpendingModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_DirectSpendingModelDAO, request);
			DirectSpendingModelDAO directSpendingModelDAO = (DirectSpendingModelDAO) directSpendingModelDAO_response.getResponseModel();
			// Stored only after a response arrives; if the send throws, this line is skipped and
			// any id stored by an earlier call stays in SessionManager.
			addSpendingTransactionRequestId(directSpendingModelDAO.getTransactionRequestId());
			return directSpendingModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Asks for the outcome of the last stored direct spending, whatever id the caller put in the
	 * model, and clears the stored id and in-progress flag once a response arrives.
	 */
	private Object directSpendingCheckStatus(ServiceRequest request) throws SSError {
		// Setup request information
		DirectSpendingModelDAO request_DirectSpendingModelDAO = (DirectSpendingModelDAO) request.getData();
		// Overwrites the caller's id with the stored one; when nothing is stored or the lookup
		// fails, getSpendingTransactionRequestId gives null and null is sent.
		request_DirectSpendingModelDAO.setTransactionRequestId(getSpendingTransactionRequestId());

		// Setup message to access server equivalent() request for
		// ServiceTypeSpending
		MessageDAO message_DirectSpendingModelDAO = new MessageDAO();
		message_DirectSpendingModelDAO.setRequestModel(request_DirectSpendingModelDAO);

		try {
			// The in-progress flag is only copied when there is an id to check; with a null id the
			// model's transactionBeginProcess keeps whatever value the caller set.
			if (request_DirectSpendingModelDAO.getTransactionRequestId() != null) {
				request_DirectSpendingModelDAO.setTransactionBeginProcess(SessionManager.getInstance().isSpendingInProgress());
			}
			message_DirectSpendingModelDAO.setWalletId(SessionManager.getInstance().getWalletId());
			// Do request action
			MessageDAO directSpendingModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_DirectSpendingModelDAO, request);
			DirectSpendingModelDAO directSpendingModelDAO = (DirectSpendingModelDAO) directSpendingModelDAO_response.getResponseModel();
			// Runs only on success; if processServiceRequest throws, the stored id and in-progress
			// flag survive so a later check can retry.
			removeSpendingTransactionRequestId();
			return directSpendingModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Checks a pending direct spending without a caller-supplied model; returns true after the
	 * check or when nothing is pending, and throws on failure, which aborts updateWalletCardList.
	 */
	private boolean checkDirectSpendingStatusInBackground(ServiceRequest serviceRequest) throws SSError {
		SdkCore.getCoreLogger().debug("doDirectSpendingCheckStatusInBackground");
		// A pending id is required; with no stored id, or a failed lookup returning null, the
		// method skips straight to returning true and sends nothing.
		if (!StringFormatUtil.isEmptyString(getSpendingTransactionRequestId())) {
			SdkCore.getCoreLogger().debug("doDirectSpendingCheckStatusInBackground ==== TransactionRequestID FOUND!");
			// Setup request information
			DirectSpendingModelDAO request_DirectSpendingModelDAO = new DirectSpendingModelDAO();
			// The stored id is read a second time here rather than reusing the value tested above.
			request_DirectSpendingModelDAO.setTransactionRequestId(getSpendingTransactionRequestId());
			// Marks this check as asynchronous so it can be told apart from a caller-driven
			// directSpendingCheckStatus with the same service type.
			request_DirectSpendingModelDAO.setAsyncCheck(true);

			// Setup message to access server equivalent
			MessageDAO message_DirectSpendingModelDAO = new MessageDAO();
			message_DirectSpendingModelDAO.setRequestModel(request_DirectSpendingModelDAO);

			try {
				request_DirectSpendingModelDAO.setTransactionBeginProcess(SessionManager.getInstance().isSpendingInProgress());
				message_DirectSpendingModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

				// Uses the fixed direct-spending check-status type instead of the outer request's
				// type, which here is the card list type; the outer request is still passed along.
				MessageDAO directSpendingModelDAO_response = (MessageDAO) processServiceRequest(CoreServiceType.CoreServiceTypeDirectSpendingCheckStatus, message_DirectSpendingModelDAO, serviceRequest);

				DirectSpendingModelDAO directSpendingModelDAO = (DirectSpendingModelDAO) directSpendingModelDAO_response.getResponseModel();

				// Clears the pending id and in-progress flag only after a response; on SSError
				// they stay set and the next card list refresh checks again.
				removeSpendingTransactionRequestId();

				SdkCore.getCoreLogger().debug("doDirectSpendingCheckStatusInBackground ==== DONE!");
			} catch (SSError sse) {
				SdkCore.getCoreLogger().error("doDirectSpendingCheckStatusInBackground ==== ERROR!");
				throw sse;
			}
		}
		// True is returned both when a check ran and when none was pending, so the caller cannot
		// tell the two apart.
		return true;
	}

	/**
	 * Starts a card binding, returns the response model and stores its transaction request id for
	 * bindCardCheckStatus.
	 */
	private Object bindCard(ServiceRequest request) throws SSError {
		// Setup request information
		BindCardModelDAO request_BindCardModelDAO = (BindCardModelDAO) request.getData();

		// Setup message to access server equivalent() request for
		// ServiceTypeCardBinding
		MessageDAO message_BindCardModelDAO = new MessageDAO();
		message_BindCardModelDAO.setRequestModel(request_BindCardModelDAO);

		try {
			message_BindCardModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

			// Do request action
			MessageDAO bindCardModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_BindCardModelDAO, request);
			// The id to store is read from this response model, so the response must be a
			// BindCardModelDAO with a transaction request id for the later check to work.
			BindCardModelDAO bindCardModelDAO = (BindCardModelDAO) bindCardModelDAO_response.getResponseModel();

			// Add transaction id for check status purposes
			addBindCardTransactionRequestId(bindCardModelDAO.getTransactionRequestId());
			return bindCardModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Asks for the outcome of the last stored card binding using the stored id, in the same way as
	 * the top-up and direct spending checks.
	 */
	private Object bindCardCheckStatus(ServiceRequest request) throws SSError {
		// Setup request information
		BindCardModelDAO request_BindCardModelDAO = (BindCardModelDAO) request.getData();
		// Replaces any id the caller set; null is sent when no bind-card id is stored.
		request_BindCardModelDAO.setTransactionRequestId(getBindCardTransactionRequestId());

		// Setup message to access server equivalent()
		MessageDAO message_BindCardModelDAO = new MessageDAO();
		message_BindCardModelDAO.setRequestModel(request_BindCardModelDAO);

		try {
			// The bind-card in-progress flag is copied into the model only when a stored id
			// exists.
			if (request_BindCardModelDAO.getTransactionRequestId() != null) {
				request_BindCardModelDAO.setTransactionBeginProcess(SessionManager.getInstance().isBindCardInProgress());
			}
			message_BindCardModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

			// Do request action
			MessageDAO bindCardModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_BindCardModelDAO, request);
			BindCardModelDAO bindCardModelDAO = (BindCardModelDAO) bindCardModelDAO_response.getResponseModel();

			// Clear the stored bind-card id and in-progress flag
			removeBindCardTransactionRequestId();
			return bindCardModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Sends the caller's MerchantListModelDAO with the wallet id and returns the response model as
	 * a MerchantListModelDAO.
	 */
	private Object getMerchantList(ServiceRequest request) throws SSError {
		// Setup request information
		MerchantListModelDAO request_MerchantListModelDAO = (MerchantListModelDAO) request.getData();

		// Setup message to access server equivalent
		MessageDAO message_MerchantListModelDAO = new MessageDAO();
		message_MerchantListModelDAO.setRequestModel(request_MerchantListModelDAO);

		try {

			message_MerchantListModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

			// Do request action
			MessageDAO merchantListModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_MerchantListModelDAO, request);
			MerchantListModelDAO merchantListModelDAO = (MerchantListModelDAO) merchantListModelDAO_response.getResponseModel();
			return merchantListModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Sends a SpendingModelDAO with the wallet id; no transaction id is kept, so there is no
	 * matching background check for it.
	 */
	private Object inAppPurchase(ServiceRequest request) throws SSError {
		// Setup request information
		SpendingModelDAO request_SpendingModelDAO = (SpendingModelDAO) request.getData();

		// Setup message to access server equivalent
		MessageDAO message_SpendingModelDAO = new MessageDAO();
		message_SpendingModelDAO.setRequestModel(request_SpendingModelDAO);

		try {
			message_SpendingModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

			// Do request action
			MessageDAO spendingModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_SpendingModelDAO, request);
			SpendingModelDAO spendingModelDAO = (SpendingModelDAO) spendingModelDAO_response.getResponseModel();
			return spendingModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Sends the logout request with the current wallet id; this method itself does not clear the
	 * token, wallet id or any pending transaction ids in SessionManager.
	 */
	private Object logout(ServiceRequest request) throws SSError {
		// Setup request information
		LogoutModelDAO request_LogoutModelDAO = (LogoutModelDAO) request.getData();

		// Setup message to access server equivalent
		MessageDAO message_LogoutModelDAO = new MessageDAO();
		message_LogoutModelDAO.setRequestModel(request_LogoutModelDAO);

		try {
			message_LogoutModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

			// Do request action
			MessageDAO logoutModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_LogoutModelDAO, request);
			LogoutModelDAO logoutModelDAO = (LogoutModelDAO) logoutModelDAO_response.getResponseModel();
			return logoutModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Sends profile changes with the wallet id; the model is passed as given, without the
	 * credential encryption used by changeMobileNumber.
	 */
	private Object updateProfile(ServiceRequest request) throws SSError {
		// Setup request information
		UpdateProfileModelDAO request_UpdateProfileModelDAO = (UpdateProfileModelDAO) request.getData();

		try {

			// Setup message to access server equivalent
			MessageDAO message_UpdateProfileModelDAORequest = new MessageDAO();
			message_UpdateProfileModelDAORequest.setWalletId(SessionManager.getInstance().getWalletId());

			message_UpdateProfileModelDAORequest.setRequestModel(request_UpdateProfileModelDAO);
			// Do request action
			MessageDAO updateProfileModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_UpdateProfileModelDAORequest, request);
			UpdateProfileModelDAO updateProfileModelDAO = (UpdateProfileModelDAO) updateProfileModelDAO_response.getResponseModel();
			return updateProfileModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Adds a credential to the caller's model before sending: the stored biometric hash when
	 * biometrics are enabled, otherwise the encrypted login password.
	 */
	private Object changeMobileNumber(ServiceRequest request) throws SSError {
		// Setup request information
		ChangeMobileNumberModelDAO request_ChangeMobileNumberModelDAO = (ChangeMobileNumberModelDAO) request.getData();

		try {
			// In the biometric branch the login password field is left untouched, so whatever the
			// caller put there is sent as is.
			if (request_ChangeMobileNumberModelDAO.getBiometricEnabled()) {
				request_ChangeMobileNumberModelDAO.setLoginBiometricHash(CoreSessionStore.getInstance().getBiometricHash());
			} else {
				// The plain password is read and replaced in place, so after this call the
				// caller's model holds the encrypted value.
				String loginPassword = request_ChangeMobileNumberModelDAO.getLoginPassword();
				request_ChangeMobileNumberModelDAO.setLoginPassword(CoreSessionStore.getInstance().encryptPassword(loginPassword));
			}

			// Setup message to access server equivalent
			MessageDAO message_ChangeMobileNumberModelDAORequest = new MessageDAO();
			message_ChangeMobileNumberModelDAORequest.setWalletId(SessionManager.getInstance().getWalletId());
			message_ChangeMobileNumberModelDAORequest.setRequestModel(request_ChangeMobileNumberModelDAO);

			// Do request action
			MessageDAO changeMobileNumberModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_ChangeMobileNumberModelDAORequest, request);
			ChangeMobileNumberModelDAO changeMobileNumberModelDAO = (ChangeMobileNumberModelDAO) changeMobileNumberModelDAO_response.getResponseModel();
			return changeMobileNumberModelDAO;
		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Starts a top-up, returns the response model and stores its transaction request id for
	 * topUpCheckStatus and the background top-up check.
	 */
	private Object topUp(ServiceRequest request) throws SSError {
		TopUpModelDAO request_TopUpModelDAO = (TopUpModelDAO) request.getData();
		MessageDAO message_TopUpModelDAO = new MessageDAO();
		message_TopUpModelDAO.setRequestModel(request_TopUpModelDAO);
		try {
			message_TopUpModelDAO.setWalletId(SessionManager.getInstance().getWalletId());
			// Do request action
			MessageDAO topUpModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_TopUpModelDAO, request);
			TopUpModelDAO topUpModelDAO = (TopUpModelDAO) topUpModelDAO_response.getResponseModel();
			// Stored only when the request succeeds; a throw above leaves any earlier stored id
			// unchanged.
			addTopUpTransactionRequestId(topUpModelDAO.getTransactionRequestId());
			return topUpModelDAO;
		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Asks for the outcome of the last stored top-up and clears the stored id and in-progress flag
	 * once a response arrives.
	 */
	private Object topUpCheckStatus(ServiceRequest request) throws SSError {
		// Setup request information
		TopUpModelDAO request_TopUpModelDAO = (TopUpModelDAO) request.getData();
		// Any id the caller set is replaced by the stored one; null goes out when none is stored
		// or the lookup fails.
		request_TopUpModelDAO.setTransactionRequestId(getTopUpTransactionRequestId());

		// Setup message to access server equivalent
		MessageDAO message_TopUpModelDAO = new MessageDAO();
		message_TopUpModelDAO.setRequestModel(request_TopUpModelDAO);

		try {
			// With a null id the transactionBeginProcess field keeps the caller's value instead of
			// the session's top-up in-progress flag.
			if (request_TopUpModelDAO.getTransactionRequestId() != null) {
				request_TopUpModelDAO.setTransactionBeginProcess(SessionManager.getInstance().isTopUpInProgress());
			}
			message_TopUpModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

			// Do request action
			MessageDAO topUpModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_TopUpModelDAO, request);
			TopUpModelDAO topUpModelDAO = (TopUpModelDAO) topUpModelDAO_response.getResponseModel();
			// Only reached on success, so a failed check keeps the pending top-up for the next
			// attempt.
			removeTopUpTransactionRequestId();

			return topUpModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Checks a pending top-up on its own model, returns true after the check or when nothing is
	 * pending, and throws on failure, stopping updateWalletCardList before the card list is
	 * fetched.
	 */
	private boolean checkTopUpStatusInBackground(ServiceRequest serviceRequest) throws SSError {
		SdkCore.getCoreLogger().debug("doTopUpCheckStatusInBackground");
		// Nothing is sent unless a stored top-up id exists according to isEmptyString.
		if (!StringFormatUtil.isEmptyString(getTopUpTransactionRequestId())) {
			SdkCore.getCoreLogger().debug("doTopUpCheckStatusInBackground ==== TransactionRequestID FOUND!");
			// Setup request information
			TopUpModelDAO request_TopUpModelDAO = new TopUpModelDAO();
			request_TopUpModelDAO.setTransactionRequestId(getTopUpTransactionRequestId());
			// Flags the check as asynchronous, unlike a caller-driven topUpCheckStatus.
			request_TopUpModelDAO.setAsyncCheck(true);

			// Setup message to access server equivalent
			MessageDAO message_TopUpModelDAO = new MessageDAO();
			message_TopUpModelDAO.setRequestModel(request_TopUpModelDAO);

			try {
				// The in-progress flag is copied unconditionally here because an id is known to
				// exist at this point.
				request_TopUpModelDAO.setTransactionBeginProcess(SessionManager.getInstance().isTopUpInProgress());
				message_TopUpModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

				// The service type is fixed to the top-up check-status type rather than taken from
				// the outer card list request, which is only passed through.
				MessageDAO directTopUpModelDAO_response = (MessageDAO) processServiceRequest(CoreServiceType.CoreServiceTypeTopUpCheckStatus, message_TopUpModelDAO, serviceRequest);
				TopUpModelDAO directTopUpModelDAO = (TopUpModelDAO) directTopUpModelDAO_response.getResponseModel();
				// Clearing happens only after a response, so an SSError leaves the top-up pending.
				removeTopUpTransactionRequestId();

				SdkCore.getCoreLogger().debug("doTopUpCheckStatusInBackground ==== DONE!");
			} catch (SSError sse) {
				SdkCore.getCoreLogger().error("doTopUpCheckStatusInBackground ==== ERROR!");
				throw sse;
			}
		}
		// Also true when no top-up was pending, so updateWalletCardList continues to the next
		// check.
		return true;
	}

	/**
	 * Sends a WithdrawalModelDAO with the wallet id; withdrawal and withdrawalConfirm use the same
	 * wiring and differ only by service type.
	 */
	private Object withdrawalCheck(ServiceRequest request) throws SSError {
		// Setup request information
		WithdrawalModelDAO request_WithdrawalModelDAO = (WithdrawalModelDAO) request.getData();

		// Setup message to access server equivalent
		MessageDAO message_WithdrawalModelDAO = new MessageDAO();
		message_WithdrawalModelDAO.setRequestModel(request_WithdrawalModelDAO);

		try {
			message_WithdrawalModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

			// Do request action
			MessageDAO withdrawalModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_WithdrawalModelDAO, request);
			WithdrawalModelDAO withdrawalModelDAO = (WithdrawalModelDAO) withdrawalModelDAO_response.getResponseModel();
			return withdrawalModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Same WithdrawalModelDAO round trip, chosen for CoreServiceTypeWithdrawal; no transaction id
	 * is stored between these withdrawal calls.
	 */
	private Object withdrawal(ServiceRequest request) throws SSError {
		// Setup request information
		WithdrawalModelDAO request_WithdrawalModelDAO = (WithdrawalModelDAO) request.getData();

		// Setup message to access server equivalent
		MessageDAO message_WithdrawalModelDAO = new MessageDAO();
		message_WithdrawalModelDAO.setRequestModel(request_WithdrawalModelDAO);

		try {
			message_WithdrawalModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

			// Do request action
			MessageDAO withdrawalModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_WithdrawalModelDAO, request);
			WithdrawalModelDAO withdrawalModelDAO = (WithdrawalModelDAO) withdrawalModelDAO_response.getResponseModel();
			return withdrawalModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Same WithdrawalModelDAO round trip, chosen for CoreServiceTypeWithdrawalConfirm.
	 */
	private Object withdrawalConfirm(ServiceRequest request) throws SSError {
		// Setup request information
		WithdrawalModelDAO request_WithdrawalModelDAO = (WithdrawalModelDAO) request.getData();

		// Setup message to access server equivalent
		MessageDAO message_WithdrawalModelDAO = new MessageDAO();
		message_WithdrawalModelDAO.setRequestModel(request_WithdrawalModelDAO);

		try {
			message_WithdrawalModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

			// Do request action
			MessageDAO withdrawalModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_WithdrawalModelDAO, request);
			WithdrawalModelDAO withdrawalModelDAO = (WithdrawalModelDAO) withdrawalModelDAO_response.getResponseModel();
			return withdrawalModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Sends a SpendingModelDAO with the wallet id; unlike the direct spending check, it uses the
	 * caller's model as given and touches no stored id.
	 */
	private Object spendingQrCheckStatus(ServiceRequest request) throws SSError {
		// Setup request information
		SpendingModelDAO request_SpendingModelDAO = (SpendingModelDAO) request.getData();

		// Setup message to access server equivalent
		MessageDAO message_SpendingModelDAO = new MessageDAO();
		message_SpendingModelDAO.setRequestModel(request_SpendingModelDAO);

		try {

			message_SpendingModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

			// Do request action
			MessageDAO spendingModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_SpendingModelDAO, request);
			SpendingModelDAO spendingModelDAO = (SpendingModelDAO) spendingModelDAO_response.getResponseModel();
			return spendingModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Sends a SpendingModelDAO with the wallet id for the QR spending service type and returns the
	 * response model.
	 */
	private Object spendingQrRequest(ServiceRequest request) throws SSError {
		// Setup request information
		SpendingModelDAO request_SpendingModelDAO = (SpendingModelDAO) request.getData();

		// Setup message to access server equivalent
		MessageDAO message_SpendingModelDAO = new MessageDAO();
		message_SpendingModelDAO.setRequestModel(request_SpendingModelDAO);

		try {

			message_SpendingModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

			// Do request action
			MessageDAO spendingModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_SpendingModelDAO, request);
			SpendingModelDAO spendingModelDAO = (SpendingModelDAO) spendingModelDAO_response.getResponseModel();
			return spendingModelDAO;
		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Sends a SpendingModelDAO with the wallet id; no transaction id is stored, so spending has no
	 * background status check.
	 */
	private Object spending(ServiceRequest request) throws SSError {
		// Setup request information
		SpendingModelDAO request_SpendingModelDAO = (SpendingModelDAO) request.getData();

		// Setup message to access server equivalent() request for
		// ServiceTypeSpending
		MessageDAO message_SpendingModelDAO = new MessageDAO();
		message_SpendingModelDAO.setRequestModel(request_SpendingModelDAO);

		try {

			message_SpendingModelDAO.setWalletId(SessionManager.getInstance().getWalletId());
			// Do request action
			MessageDAO spendingModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_SpendingModelDAO, request);
			SpendingModelDAO spendingModelDAO = (SpendingModelDAO) spendingModelDAO_response.getResponseModel();
			return spendingModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Fetches the wallet card list only after pending work is settled: the top-up check, then the
	 * direct spending check, then the CDCVM sync, each of which returns true or throws.
	 */
	private Object updateWalletCardList(ServiceRequest request) throws SSError {
		// Setup request information
		WalletCardModelDAO request_WalletCardModelDAO = (WalletCardModelDAO) request.getData();

		// Setup message to access server equivalent
		MessageDAO message_WalletCardModelDAO = new MessageDAO();
		message_WalletCardModelDAO.setRequestModel(request_WalletCardModelDAO);

		try {
			// The wallet id is set before the background checks run; those checks build their own
			// messages and do not read this one.
			message_WalletCardModelDAO.setWalletId(SessionManager.getInstance().getWalletId());
			// Check for any pending TransactionRequest before loading the card list
			// TopUp check status
			if (checkTopUpStatusInBackground(request) == true) {
				// Direct spending check status
				if (checkDirectSpendingStatusInBackground(request) == true) {
					// CDCVM update
					if (updateCdcvmInBackground(request) == true) {
						// Do request action
						MessageDAO walletCardModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_WalletCardModelDAO, request);
						// The card list response is expected to hold a WalletCardModelDAO.
						WalletCardModelDAO walletCardModelDAO = (WalletCardModelDAO) walletCardModelDAO_response.getResponseModel();
						return walletCardModelDAO;

					}
				}
			}
			// Reached only if one of the three checks returns false; as shown, each returns true
			// or throws, and an SSError from any of them propagates through the rethrow below.
			return null;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Requests a new OTP; the wallet id is attached only for the forgot-CDCVM-PIN and
	 * change-mobile-number OTP types and is otherwise left unset.
	 */
	private Object otpResend(ServiceRequest request) throws SSError {
		// Setup request information
		OtpModelDAO request_OtpModelDAO = (OtpModelDAO) request.getData();

		// Setup message to access server equivalent
		MessageDAO message_OtpModelDAO = new MessageDAO();
		message_OtpModelDAO.setRequestModel(request_OtpModelDAO);

		try {
			// Reads the OTP type from the nested OTP object, so the model must carry one; fromId
			// decides which enum constant the numeric id maps to.
			SSMobileWalletCoreEnumType.OtpType otpTypeId_OtpType = SSMobileWalletCoreEnumType.OtpType.fromId(request_OtpModelDAO.getOtp().getOtpTypeId());
			// Only these OTP types are sent with the current wallet id
			if (otpTypeId_OtpType == SSMobileWalletCoreEnumType.OtpType.OtpTypeForgotCdcvmPin || otpTypeId_OtpType == SSMobileWalletCoreEnumType.OtpType.OtpTypeChangeMobileNo) {
				message_OtpModelDAO.setWalletId(SessionManager.getInstance().getWalletId());
			}

			// Do request action
			MessageDAO otpModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_OtpModelDAO, request);
			OtpModelDAO otpModelDAO = (OtpModelDAO) otpModelDAO_response.getResponseModel();
			return otpModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Validates an OTP with the same wallet id rule as otpResend, and for the login OTP types also
	 * returns the wallet id and saves a non-empty token.
	 */
	private Object otpValidate(ServiceRequest request) throws SSError {
		// Setup request information
		OtpModelDAO request_OtpModelDAO = (OtpModelDAO) request.getData();

		// Setup message to access server equivalent
		MessageDAO message_OtpModelDAO = new MessageDAO();
		message_OtpModelDAO.setRequestModel(request_OtpModelDAO);

		// The type is resolved once, before the try, and reused both for the wallet id decision
		// and for the login handling after the response.
		SSMobileWalletCoreEnumType.OtpType otpTypeId = SSMobileWalletCoreEnumType.OtpType.fromId(request_OtpModelDAO.getOtp().getOtpTypeId());

		try {

			// Only these OTP types are sent with the current wallet id
			if (otpTypeId == SSMobileWalletCoreEnumType.OtpType.OtpTypeForgotCdcvmPin || otpTypeId == SSMobileWalletCoreEnumType.OtpType.OtpTypeChangeMobileNo) {
				message_OtpModelDAO.setWalletId(SessionManager.getInstance().getWalletId());
			}

			// Do request action
			MessageDAO otpModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_OtpModelDAO, request);
			OtpModelDAO otpModelDAO = (OtpModelDAO) otpModelDAO_response.getResponseModel();

			// Login OTPs return the wallet id and token
			if (otpTypeId == SSMobileWalletCoreEnumType.OtpType.OtpTypeLogin || otpTypeId == SSMobileWalletCoreEnumType.OtpType.OtpTypeLoginSwitchDevice) {
				// The wallet id comes from the MessageDAO envelope rather than the response model,
				// and is copied into the model so the caller sees it.
				otpModelDAO.setWalletId(otpModelDAO_response.getWalletId());
				// The session token is replaced only when the response carries a non-empty one; an
				// empty token keeps the previous session token.
				if (!StringFormatUtil.isEmptyString(otpModelDAO_response.getToken())) {
					SessionManager.getInstance().setToken(otpModelDAO_response.getToken());
				}
			}
			return otpModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Unlike otpResend and otpValidate, this always attaches the current session wallet id,
	 * whatever the OTP type.
	 */
	private Object otpRequest(ServiceRequest request) throws SSError {
		// Setup request information
		OtpModelDAO request_OtpModelDAO = (OtpModelDAO) request.getData();

		// Setup message to access server equivalent
		MessageDAO message_OtpModelDAO = new MessageDAO();
		message_OtpModelDAO.setRequestModel(request_OtpModelDAO);

		try {

			message_OtpModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

			// Do request action
			MessageDAO otpModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_OtpModelDAO, request);
			OtpModelDAO otpModelDAO = (OtpModelDAO) otpModelDAO_response.getResponseModel();
			return otpModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Completes registration: encrypts the password, derives an OTP security key from the OTP and
	 * removes the raw OTP before sending, then returns the new wallet id and saves any token.
	 */
	private Object registerContinue(ServiceRequest request) throws SSError {
		// Setup request information
		RegisterModelDAO request_RegisterContinueModelDAO = (RegisterModelDAO) request.getData();

		// The caller's model is changed in place, so after this method its login password field
		// holds the encrypted form.
		String loginPassword = request_RegisterContinueModelDAO.getLoginPassword();
		request_RegisterContinueModelDAO.setLoginPassword(CoreSessionStore.getInstance().encryptPassword(loginPassword));
		// The key is derived from the OTP before the OTP field is cleared on the next line;
		// swapping the two lines would pass null to createOtpSecKey.
		request_RegisterContinueModelDAO.setOtpSecKey(CoreSessionStore.getInstance().createOtpSecKey(request_RegisterContinueModelDAO.getOtp()));
		// Clearing the field keeps the raw OTP out of the request; only the derived security key
		// is sent.
		request_RegisterContinueModelDAO.setOtp(null);

		// Setup message to access server equivalent
		MessageDAO message_RegisterContinueModelDAO = new MessageDAO();
		message_RegisterContinueModelDAO.setRequestModel(request_RegisterContinueModelDAO);

		try {
			// No wallet id is sent, because the wallet id is read from the response below.
			message_RegisterContinueModelDAO.setWalletId(null);

			// Do request action
			MessageDAO registerModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_RegisterContinueModelDAO, request);

			RegisterModelDAO registerModelDAO = (RegisterModelDAO) registerModelDAO_response.getResponseModel();

			// The new wallet id is read from the response envelope and copied into the returned
			// model for the caller.
			registerModelDAO.setWalletId(registerModelDAO_response.getWalletId());
			// Only a non-empty token replaces the session token.
			if (!StringFormatUtil.isEmptyString(registerModelDAO_response.getToken())) {
				SessionManager.getInstance().setToken(registerModelDAO_response.getToken());
			}

			return registerModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Starts registration with no wallet id; when token-based requests are not supported,
	 * processServiceInit runs first with the same request data.
	 */
	private Object register(ServiceRequest request) throws SSError {
		// Setup request information
		RegisterModelDAO request_RegisterModelDAO = (RegisterModelDAO) request.getData();

		// Setup message to access server equivalent() request for
		// ServiceTypeLogin
		MessageDAO message_RegisterModelDAO = new MessageDAO();
		message_RegisterModelDAO.setRequestModel(request_RegisterModelDAO);

		try {
			message_RegisterModelDAO.setWalletId(null);

			// Do request action
			if (!SdkCore.isTokenBasedSupported()) {
				// Run init first when token based requests are not supported
				processServiceInit(request.getData(), request);
			}
			// If the init call above throws, this request is never sent and the SSError reaches
			// the caller.
			MessageDAO registerModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_RegisterModelDAO, request);
			RegisterModelDAO registerModelDAO = (RegisterModelDAO) registerModelDAO_response.getResponseModel();

			return registerModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Always runs processServiceInit before the request, whatever isTokenBasedSupported reports,
	 * and sends no wallet id.
	 */
	private Object forgotPassword(ServiceRequest request) throws SSError {
		// Setup request information
		RegisterModelDAO request_ForgotPasswordModelDAO = (RegisterModelDAO) request.getData();

		// Setup message to access server equivalent() request for
		// ServiceTypeLogin
		MessageDAO message_ForgotPasswordModelDAO = new MessageDAO();
		message_ForgotPasswordModelDAO.setRequestModel(request_ForgotPasswordModelDAO);

		try {
			// Do request action
			processServiceInit(request.getData(), request);
			// Any SSError from the init step stops the method before this request is sent.
			MessageDAO forgetPwdModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_ForgotPasswordModelDAO, request);
			RegisterModelDAO forgotPasswordModelDAO = (RegisterModelDAO) forgetPwdModelDAO_response.getResponseModel();

			return forgotPasswordModelDAO;
		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Encrypts the credentials in the caller's model and either resets the password with an
	 * OTP-derived key or changes it for the logged-in wallet.
	 */
	private Object changePassword(ServiceRequest request) throws SSError {
		// Setup request information
		ChangePasswordModelDAO request_ChangePasswordModelDAO = (ChangePasswordModelDAO) request.getData();

		String loginPasswordNew = request_ChangePasswordModelDAO.getLoginPasswordNew();
		// The new password is always encrypted, without an emptiness check, unlike the current
		// password below.
		request_ChangePasswordModelDAO.setLoginPasswordNew(CoreSessionStore.getInstance().encryptPassword(loginPasswordNew));
		String loginPassword = request_ChangePasswordModelDAO.getLoginPassword();
		// Encrypt input password
		if (!StringFormatUtil.isEmptyString(loginPassword)) {
			// The current password is encrypted only when non-empty; an empty value is sent
			// unchanged.
			request_ChangePasswordModelDAO.setLoginPassword(CoreSessionStore.getInstance().encryptPassword(loginPassword));
		}
		// In reset mode the OTP is exchanged for a derived security key, as in registerContinue.
		if (request_ChangePasswordModelDAO.isResetPassword()) {
			// Must run before the OTP field is cleared, since the key is built from the OTP.
			request_ChangePasswordModelDAO.setOtpSecKey(CoreSessionStore.getInstance().createOtpSecKey(request_ChangePasswordModelDAO.getOtp()));
			request_ChangePasswordModelDAO.setOtp(null);
		}

		// Setup message to access server equivalent() request for
		// ServiceTypeLogin
		MessageDAO message_ChangePasswordModelDAO = new MessageDAO();
		message_ChangePasswordModelDAO.setRequestModel(request_ChangePasswordModelDAO);

		try {

			// Do request action
			if (!request_ChangePasswordModelDAO.isResetPassword()) {
				// The wallet id is attached only outside reset mode; a reset request goes out
				// without one.
				message_ChangePasswordModelDAO.setWalletId(SessionManager.getInstance().getWalletId());
			}
			MessageDAO changePasswordModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_ChangePasswordModelDAO, request);
			ChangePasswordModelDAO changePasswordModelDAO = (ChangePasswordModelDAO) changePasswordModelDAO_response.getResponseModel();

			// This tests the reset flag on the response model, not on the request, so the server's
			// value decides whether the wallet id is copied.
			if (!changePasswordModelDAO.isResetPassword()) {
				// Copies the wallet id from the response envelope into the returned model for the
				// non-reset case.
				changePasswordModelDAO.setWalletId(changePasswordModelDAO_response.getWalletId());
			}

			return changePasswordModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Maps each known service type to its handler and returns that handler's result; every case
	 * returns or throws, so no case falls through to the next.
	 */
	@Override
	protected Object executeService(ServiceRequest request) throws SSError {
		CoreServiceType serviceType = request.getServiceType();
		switch (serviceType) {
		case CoreServiceTypeInit:
			return init(request);
		case CoreServiceTypeRefreshInit:
			return refreshInit(request);
		case CoreServiceTypeLogin:
			return login(request);
		case CoreServiceTypeConfirmBiometric:
			return confirmBiometric(request);
		case CoreServiceTypeRegister:
			return register(request);
		case CoreServiceTypeRegisterContinue:
			return registerContinue(request);
		case CoreServiceTypeOtpRequest:
			return otpRequest(request);
		case CoreServiceTypeOtpValidate:
			return otpValidate(request);
		case CoreServiceTypeOtpResend:
			return otpResend(request);
		case CoreServiceTypeForgotPassword:
			return forgotPassword(request);
		case CoreServiceTypeChangePassword:
			return changePassword(request);
		case CoreServiceTypeUpdateWalletCardList:
			return updateWalletCardList(request);
		case CoreServiceTypeSpending:
			return spending(request);
		case CoreServiceTypeTopUp:
			return topUp(request);
		case CoreServiceTypeTopUpCheckStatus:
			return topUpCheckStatus(request);
		case CoreServiceTypeWithdrawalCheck:
			return withdrawalCheck(request);
		case CoreServiceTypeWithdrawal:
			return withdrawal(request);
		case CoreServiceTypeWithdrawalConfirm:
			return withdrawalConfirm(request);
		case CoreServiceTypeTransactionHistory:
			return getTransactionHistory(request);
		case CoreServiceTypeUpdateProfile:
			return updateProfile(request);
		case CoreServiceTypeChangeMobileNumber:
			return changeMobileNumber(request);
		case CoreServiceTypeLogout:
			return logout(request);
		case CoreServiceTypeGetMerchantList:
			return getMerchantList(request);
		case CoreServiceTypeInAppPurchase:
			return inAppPurchase(request);
		case CoreServiceTypeDirectSpendingCheckStatus:
			return directSpendingCheckStatus(request);
		case CoreServiceTypeDirectSpending:
			return directSpending(request);
		case CoreServiceTypeUpdateCdcvm:
			return updateCdcvm(request);
		case CoreServiceSpendingQRRequest:
			return spendingQrRequest(request);
		case CoreServiceSpendingQRCheckStatus:
			return spendingQrCheckStatus(request);
		case CoreServiceTypeValidateReferral:
			return validateReferral(request);
		case CoreServiceTypeBindCard:
			return bindCard(request);
		case CoreServiceTypeUnBindCard:
			return unbindCard(request);
		case CoreServiceTypeBindCardCheckStatus:
			return bindCardCheckStatus(request);
		case CoreServiceTypeUnfavouriteBiller:
			return unfavouriteBiller(request);
		case CoreServiceTypeUpdateSuperksId:
			return updateSuperksId(request);
		case CoreServiceTypeStatusEnquiry:
			return statusEnquiry(request);
		case CoreServiceTypeConfigureSupCard:
			return configureSupCard(request);
		case CoreServiceTypeGetSubPartnerMerchantList:
			return getSubPartnerMerchantList(request);
		// CoreServiceTypeTransferP2P and CoreServiceTypeTopUpSupCard share transferWallet; the
		// service type in the request tells them apart downstream.
		case CoreServiceTypeTransferP2P:
			return transferWallet(request);
		case CoreServiceTypeTopUpSupCard:
			return transferWallet(request);
		case CoreServiceTypeGetProfileBarcode:
			return getProfileBarcode(request);
		case CoreServiceTypeProcessDetachQR:
			return processDetachQr(request);
		case CoreServiceTypeUnlinkSupCard:
			return unlinkSupCard(request);
		default:
			// Service type not implemented
			SdkCore.getCoreLogger().error("prepareService ==== ServiceType not implemented!");
			// Any service type without a case ends here as an application-type SSError with code
			// "9994", after the error is logged.
			throw new SSError("SSMobileWalletCore", SSErrorType.SSErrorTypeApplication, "9994", null, null, null, null);
		}
	}

	/**
	 * Sends the caller's LoginModelDAO with the current wallet id unchanged; unlike login, no
	 * password encryption or biometric hash is added here.
	 */
	private Object confirmBiometric(ServiceRequest request) throws SSError {
		// Setup request information
		LoginModelDAO request_LoginModelDAO = (LoginModelDAO) request.getData();

		MessageDAO message_LoginModelDAO = new MessageDAO();
		message_LoginModelDAO.setRequestModel(request_LoginModelDAO);

		try {
			message_LoginModelDAO.setWalletId(SessionManager.getInstance().getWalletId());

			// Do request action
			MessageDAO confirmBiometric_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_LoginModelDAO, request);
			LoginModelDAO confirmBiometric = (LoginModelDAO) confirmBiometric_response.getResponseModel();

			return confirmBiometric;
		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Encrypts the CDCVM PIN hash in the caller's model with encryptPin and sends it with the
	 * wallet id; updateCdcvmInBackground builds the same request from the session's stored value.
	 */
	private Object updateCdcvm(ServiceRequest request) throws SSError {
		// Setup request information
		LoginModelDAO request_LoginModelDAO = (LoginModelDAO) request.getData();

		MessageDAO message_LoginModelDAO = new MessageDAO();
		message_LoginModelDAO.setRequestModel(request_LoginModelDAO);

		try {
			message_LoginModelDAO.setWalletId(SessionManager.getInstance().getWalletId());
			String cdcvmPinHash = request_LoginModelDAO.getCdcvmPinHash();
			// The model is changed in place, so the caller's object holds the encrypted value
			// after the call, even if sending then fails.
			request_LoginModelDAO.setCdcvmPinHash(CoreSessionStore.getInstance().encryptPin(cdcvmPinHash));

			MessageDAO updateCdcvm_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_LoginModelDAO, request);
			LoginModelDAO updateCdcvm = (LoginModelDAO) updateCdcvm_response.getResponseModel();

			return updateCdcvm;
		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Logs in with a password or biometrics, running init first when token-based requests are
	 * unsupported, then returns the wallet id and saves any token.
	 */
	private Object login(ServiceRequest request) throws SSError {
		LoginModelDAO request_LoginModelDAO = (LoginModelDAO) request.getData();

		// Biometric encryption support
		if (!request_LoginModelDAO.getBiometricEnabled()) {
			// The password is encrypted only for non-biometric logins; a biometric login sends the
			// password field as the caller set it.
			String loginPassword = request_LoginModelDAO.getLoginPassword();
			request_LoginModelDAO.setLoginPassword(CoreSessionStore.getInstance().encryptPassword(loginPassword));
		}

		MessageDAO message_LoginModelDAO = new MessageDAO();
		message_LoginModelDAO.setRequestModel(request_LoginModelDAO);

		try {
			// No wallet id is sent, because login obtains it from the response.
			message_LoginModelDAO.setWalletId(null);
			// Without token-based support, processServiceInit must complete before login; its
			// SSError aborts the login.
			if (!SdkCore.isTokenBasedSupported()) {
				// Run init first when token based requests are not supported
				processServiceInit(request.getData(), request);
			}

			// Biometric encryption support
			if (request_LoginModelDAO.getBiometricEnabled()) {
				String hash;
				// With token support the biometric hash is a signature over a fresh timestamp;
				// without it, the stored biometric hash is sent as is.
				if (SdkCore.isTokenBasedSupported()) {
					// The timestamp is the current time in milliseconds as a decimal string, e.g.
					// a reading of 123456 ms gives "123456"; it is set on the message before
					// signing so the signed value and the sent value match.
					message_LoginModelDAO.setTimestamp(String.valueOf(Calendar.getInstance().getTimeInMillis()));
					// Signs the exact string stored on the message, read back through
					// getTimestamp.
					hash = CoreSessionStore.getInstance().signTimestamp(message_LoginModelDAO.getTimestamp());
				} else {
					hash = CoreSessionStore.getInstance().getBiometricHash();
				}

				request_LoginModelDAO.setLoginBiometricHash(hash);

				// The same model object is already attached above, so this repeat assignment does
				// not change what is sent.
				message_LoginModelDAO.setRequestModel(request_LoginModelDAO);
			}

			// Do request action
			MessageDAO loginModelDAO_response = (MessageDAO) processServiceRequest(request.getServiceType(), message_LoginModelDAO, request);
			LoginModelDAO loginModelDAO = (LoginModelDAO) loginModelDAO_response.getResponseModel();

			// The wallet id comes from the response envelope and is copied into the returned
			// model.
			loginModelDAO.setWalletId(loginModelDAO_response.getWalletId());
			// A non-empty token replaces the session token; an empty one leaves the previous token
			// in place.
			if (!StringFormatUtil.isEmptyString(loginModelDAO_response.getToken())) {
				SessionManager.getInstance().setToken(loginModelDAO_response.getToken());
			}
			return loginModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Delegates entirely to processServiceRefreshInit and returns its response model as an
	 * InitModelDAO.
	 */
	private Object refreshInit(ServiceRequest request) throws SSError {
		try {
			// Do request action
			MessageDAO initModelDAO_response = (MessageDAO) processServiceRefreshInit(request);
			InitModelDAO initModelDAO = (InitModelDAO) initModelDAO_response.getResponseModel();

			return initModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Passes the request data and the request to processServiceInit and returns the response model
	 * as an InitModelDAO.
	 */
	private Object init(ServiceRequest request) throws SSError {
		try {
			// Do request action
			MessageDAO initModelDAO_response = (MessageDAO) processServiceInit(request.getData(), request);
			InitModelDAO initModelDAO = (InitModelDAO) initModelDAO_response.getResponseModel();
			return initModelDAO;

		} catch (SSError sse) {
			throw sse;
		}
	}

	/**
	 * Stores the top-up id in SessionManager; a null id from the response is stored as given.
	 */
	private void addTopUpTransactionRequestId(String transactionRequestId) {
		SdkCore.getCoreLogger().debug("==== addTopUpTransactionRequestID :: %s ====", transactionRequestId);
		// An SSError from SessionManager is swallowed, so a failed store is silent and a later
		// check sees no pending top-up.
		try {
			SessionManager.getInstance().setTopUpRequestId(transactionRequestId);
		} catch (SSError sse) {
		}
	}

	/**
	 * Clears both the stored top-up id and the top-up in-progress flag; both check paths call this
	 * only after a response.
	 */
	private void removeTopUpTransactionRequestId() {
		SdkCore.getCoreLogger().debug("==== removeTopUpTransactionRequestID ====");
		try {
			SessionManager.getInstance().setTopUpRequestId(null);
			// If the id clear above throws, this line is skipped and the in-progress flag keeps
			// its value.
			SessionManager.getInstance().setTopUpInProgress(false);
		} catch (SSError sse) {
		}
	}

	/**
	 * Stores the bind-card id for bindCardCheckStatus, ignoring any SSError from SessionManager.
	 */
	private void addBindCardTransactionRequestId(String transactionRequestId) {
		SdkCore.getCoreLogger().debug("==== addBindCardTransactionRequestID :: %s ====", transactionRequestId);
		try {
			SessionManager.getInstance().setBindCardRequestId(transactionRequestId);
		} catch (SSError sse) {
		}
	}

	/**
	 * Clears the bind-card id and then its in-progress flag; an SSError on the first call skips
	 * the second.
	 */
	private void removeBindCardTransactionRequestId() {
		SdkCore.getCoreLogger().debug("==== removeBindCardTransactionRequestID ====");
		try {
			SessionManager.getInstance().setBindCardRequestId(null);
			SessionManager.getInstance().setBindCardInProgress(false);
		} catch (SSError sse) {
		}
	}

	/**
	 * Stores the direct spending id for the two direct spending check paths; storage errors are
	 * ignored.
	 */
	private void addSpendingTransactionRequestId(String transactionRequestId) {
		SdkCore.getCoreLogger().debug("==== addSpendingTransactionRequestID :: %s ====", transactionRequestId);
		try {
			SessionManager.getInstance().setSpendingRequestId(transactionRequestId);
		} catch (SSError sse) {
		}
	}

	/**
	 * Clears the spending id and then the spending in-progress flag; errors are swallowed.
	 */
	private void removeSpendingTransactionRequestId() {
		SdkCore.getCoreLogger().debug("==== removeSpendingTransactionRequestID ====");
		try {
			SessionManager.getInstance().setSpendingRequestId(null);
			SessionManager.getInstance().setSpendingInProgress(false);
		} catch (SSError sse) {
		}
	}

	/**
	 * Returns the stored top-up id, or null when SessionManager throws, so callers treat a failed
	 * read like no pending top-up.
	 */
	private String getTopUpTransactionRequestId() {
		String transactionRequestID = null;
		try {
			transactionRequestID = SessionManager.getInstance().getTopUpRequestId();

		} catch (SSError sse) {
		}
		return transactionRequestID;
	}

	/**
	 * Returns the stored direct spending id, or null if reading it throws.
	 */
	private String getSpendingTransactionRequestId() {
		String spendingRequestID = null;
		try {
			spendingRequestID = SessionManager.getInstance().getSpendingRequestId();

		} catch (SSError sse) {
		}
		return spendingRequestID;
	}

	/**
	 * Returns the stored bind-card id, or null if reading it throws.
	 */
	private String getBindCardTransactionRequestId() {
		String bindCardRequestID = null;
		try {
			bindCardRequestID = SessionManager.getInstance().getBindCardRequestId();

		} catch (SSError sse) {
		}
		return bindCardRequestID;
	}

	/**
	 * Sends the session's CDCVM PIN when e-commerce transactions are supported, a CDCVM exists and
	 * it is not yet synced, then marks it synced; otherwise does nothing, and returns true in both
	 * cases.
	 */
	private boolean updateCdcvmInBackground(ServiceRequest serviceRequest) throws SSError {
		SdkCore.getCoreLogger().debug("== doUpdateCdcvmInBackground check ==");

		// Only update CDCVM when it is not yet synced
		if (UserDataHandler.getInstance().isTransactionFeatureSupported(SSMobileWalletCoreEnumType.TransactionFeatureType.TransactionFeatureTypeEcommerce) && isTransactionEnabled() && !isCdcvmDone()) {
			// Example: feature supported, hasCdcvm true and isCdcvmSynced false gives true, true
			// and !false, so the update runs; if isCdcvmSynced throws, isCdcvmDone returns true
			// and the update is skipped.
			SdkCore.getCoreLogger().debug("== doUpdateCdcvmInBackground start ==");

			// Setup request information
			LoginModelDAO request_LoginModelDAO = new LoginModelDAO();
			// The value read from getCdcvmPinHash is passed through encryptPin and sent as the CDCVM
			// PIN hash.
			String pin = SessionManager.getInstance().getCdcvmPinHash();
			// The stored value is passed through encryptPin, the same step updateCdcvm applies to
			// a caller-supplied PIN hash.
			String pinEncrypted = CoreSessionStore.getInstance().encryptPin(pin);
			request_LoginModelDAO.setCdcvmPinHash(pinEncrypted);

			// Setup message to access server equivalent
			MessageDAO message_LoginModelDAO = new MessageDAO();
			message_LoginModelDAO.setRequestModel(request_LoginModelDAO);

			try {
				message_LoginModelDAO.setWalletId(SessionManager.getInstance().getWalletId());
				// Do request action
				MessageDAO loginModelDAO_response = (MessageDAO) processServiceRequest(CoreServiceType.CoreServiceTypeUpdateCdcvm, message_LoginModelDAO, serviceRequest);
				LoginModelDAO loginModelDAO = (LoginModelDAO) loginModelDAO_response.getResponseModel();

				// These three session flags change only after a response arrives; on SSError they
				// keep their values and the update is tried again on the next card list refresh.
				SessionManager.getInstance().setCdcvmSynced(true);
				SessionManager.getInstance().setWebCdcvmBlocked(false);
				SessionManager.getInstance().setShouldUnblockCdcvm(false);
				SdkCore.getCoreLogger().debug("doUpdateCdcvmInBackground ==== DONE!");

			} catch (SSError sse) {
				SdkCore.getCoreLogger().error("doUpdateCdcvmInBackground ==== ERROR!");
				throw sse;
			}
		}
		// Returns true whether or not an update was needed; failure is signalled only by the
		// thrown SSError.
		return true;
	}

	/**
	 * Reports whether the CDCVM is synced, treating a failed read as already synced so that no
	 * background update is attempted.
	 */
	private Boolean isCdcvmDone() {
		// Defaults to true, which is kept when SessionManager throws.
		Boolean isCdcvmDone = true;
		try {
			isCdcvmDone = SessionManager.getInstance().isCdcvmSynced();
		} catch (SSError sse) {
		}
		return isCdcvmDone;
	}

	/**
	 * Reports whether the session has a CDCVM, treating a failed read as false so that
	 * updateCdcvmInBackground skips the update.
	 */
	private boolean isTransactionEnabled() {
		// Defaults to false, the value returned when hasCdcvm throws.
		boolean enableTransaction = false;
		try {
			enableTransaction = SessionManager.getInstance().hasCdcvm();

		} catch (SSError sse) {
		}
		return enableTransaction;
	}

}
