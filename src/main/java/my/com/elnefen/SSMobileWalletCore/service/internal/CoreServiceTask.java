/*
 * Runs wallet service calls one at a time on a per-instance single-thread executor and reports
 * each outcome to a ServiceCallback. startServiceInBackground checks the device and the parameter
 * on the caller's thread, then queues a job that calls the subclass's executeService. Subclasses
 * build on the init, refresh and request methods. These stamp messages with SessionManager's udid,
 * nonce, token and session, send them by one of three routes (a RequestTransformer payload, the
 * simulated service or the service handler), and write the returned nonce and session back. The
 * initDone flag makes the first request refresh the session before sending, as does any request
 * after error 2002.
 */
package my.com.elnefen.SSMobileWalletCore.service.internal;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.AndroidDeviceUtil;
import my.com.elnefen.SSMobileServiceEngine.dao.BaseDAO;
import my.com.elnefen.SSMobileServiceEngine.dao.BaseMessageDAO;
import my.com.elnefen.SSMobileServiceEngine.dao.ErrorDAO;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.internal.SdkCore;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints.CoreServiceType;
import my.com.elnefen.SSMobileWalletCore.common.internal.SessionManager;
import my.com.elnefen.SSMobileWalletCore.service.RequestTransformer;
import my.com.elnefen.SSMobileWalletCore.service.ServiceCallback;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserSessionCreatedDataDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.InitModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.internal.dao.MessageDAO;

/**
 * Subclasses implement executeService, which runs on the executor thread. Its return value becomes
 * the onSuccess data, and any SSError it throws becomes the onError argument.
 */
public abstract class CoreServiceTask {

    //=================================================================================================================
    //	PRIVATE STATIC ATTRIBUTES
    private static Map<CoreServiceTaskType, CoreServiceTask> instances = Collections.synchronizedMap(new HashMap<CoreServiceTaskType, CoreServiceTask>());

    //=================================================================================================================
    //	PRIVATE ATTRIBUTES
    private ExecutorService executor;
    /**
     * Each submit replaces this field, so it always refers to the most recently queued job.
     * disconnectAllServices interrupts that job only.
     */
    private Future<?> backgroundTask;

    //-----------------------------------------------------------------------------------------------------------------
    private final String logPrefix = "CoreServiceTask :: ";

    //-----------------------------------------------------------------------------------------------------------------
    private boolean backgroundRunning = false;
    /**
     * Set true whenever a job finishes. stopBackgroundService spins until it becomes true.
     */
    private boolean backgroundDone = false;
    /**
     * Volatile because disconnectAllServices sets it from a caller thread while the executor
     * thread reads it. While it is true, results are not delivered to the listener.
     */
    private volatile boolean cancelled;
    /**
     * Stays false until an init or refresh succeeds. processServiceRequest checks it to decide
     * whether to refresh first, and clears it on application error 2002.
     */
    private boolean initDone = false;

    //=================================================================================================================
    //	PUBLIC ENUMERATION
    public enum CoreServiceTaskType {
        CoreServiceTaskTypeOnline,
        CoreServiceTaskTypeOffline
    }

    //=================================================================================================================
    //	INNER CLASS
    protected class ServiceRequest {
        /**
         * Carries one call through its executor job. data starts as the caller's parameter and is
         * replaced by executeService's result; error is filled only if executeService throws
         * SSError.
         */
        private CoreServiceType serviceType;
        private Context context;
        private Object data;
        private SSError error;
        private ServiceCallback listener;
        /**
         * When this is non-null and token-based support is on, every send in the init, refresh and
         * request methods goes through sendPayload and this transformer.
         */
        private RequestTransformer dataListener;

        public ServiceRequest(
                CoreServiceType serviceType,
                Context context,
                Object data,
                SSError error,
                ServiceCallback listener,
                RequestTransformer dataListener
        ) {

            this.serviceType = serviceType;
            this.context = context;
            this.data = data;
            this.error = error;
            this.listener = listener;
            this.dataListener = dataListener;
        }

        public CoreServiceType getServiceType() {
            return this.serviceType;
        }

        /**
         * runServiceInBackground overwrites the input parameter with the service result, so after
         * execution getData returns the result, not the parameter.
         */
        public void setData(Object value) {
            this.data = value;
        }

        public void setError(SSError value) {
            this.error = value;
        }

        //-------------------------------------------------------------------------------------------------------------
        public Context getContext() {
            return this.context;
        }

        /**
         * Before execution this returns the caller's parameter; afterwards it returns
         * executeService's result.
         */
        public Object getData() {
            return this.data;
        }

        public SSError getError() {
            return this.error;
        }

        public ServiceCallback getListener() {
            return this.listener;
        }

        public RequestTransformer getDataListener() {
            return dataListener;
        }

    }

    //=================================================================================================================
    //	PROTECTED METHODS

    public CoreServiceTask() {
        // One worker thread per task instance, so submitted jobs run in submission order and never
        // overlap. A job's stopBackgroundIfRunning check also runs on this same thread.
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Called on the executor thread with the request built by the queued job. It normally
     * delegates to the process methods below.
     */
    protected abstract Object executeService(ServiceRequest request) throws SSError;

    /**
     * Re-establishes the secure session using the stored nonce, token and session, then stores the returned
     * user session data.
     */
    protected final Object processServiceRefreshInit(ServiceRequest request) throws SSError {
        SdkCore.getCoreLogger().info(logPrefix + "processServiceRefreshInit - START");
        try {

            String url;
            // The URL built from this endpoint is used only on the service-handler route. The
            // other two routes ignore it.
            CoreServiceType serviceType = CoreServiceType.CoreServiceTypeRefreshInit;

            // Compose the correct URL
            url = SdkCore.getConfiguration().getServerHost() + ":" + SdkCore.getConfiguration().getServerPort() + serviceType.getEndpoint();

            // The cpkXML string from the service handler is sent in the request model. The
            // response's spkXML is passed back to processSecurityServiceInitResponse, so the two
            // handler calls form one exchange.
            String cpkXML = SdkCore.getServiceHandler().processSecurityServiceInitRequest();

            InitModelDAO requestModel = new InitModelDAO();
            requestModel.setCpkXML(cpkXML);

            MessageDAO messageObject = new MessageDAO();
            messageObject.initHeader();
            messageObject.setRequestModel(requestModel);
            // Unlike processServiceInit, a refresh sends the stored nonce, token, wallet id and
            // session, so it relies on an earlier init having filled SessionManager.
            messageObject.setUdid(SessionManager.getInstance().getUdid());
            messageObject.setNonce(SessionManager.getInstance().getNonce());
            messageObject.setToken(SessionManager.getInstance().getToken());
            messageObject.setWalletId(SessionManager.getInstance().getWalletId());

            BaseDAO serviceObject = new BaseDAO();
            serviceObject.setMessageObject(messageObject);
            serviceObject.setSession(SessionManager.getInstance().getSession());

            // Route order matters: a transformer with token-based support wins even in simulation
            // mode, because sendPayload handles simulation itself. Otherwise simulation mode calls
            // processInit with the refresh flag true. Otherwise the service handler posts to the
            // URL.
            if (request.getDataListener() != null && SdkCore.isTokenBasedSupported()) {
                serviceObject = (BaseDAO) sendPayload(request, serviceType, serviceObject);

            } else if (SdkCore.getConfiguration().isSimulationMode()) {
                serviceObject = (BaseDAO) SimulatedWalletCoreService.getInstance().processInit(serviceObject, true);

            } else {
                serviceObject = (BaseDAO) SdkCore.getServiceHandler().processServiceInitRequest(url, serviceObject);
            }

            BaseMessageDAO responseMessageObject = serviceObject.getMessageObject();
            // The response model is cast to InitModelDAO. A null model is tolerated: the key step
            // and the session-data storage are both skipped.
            InitModelDAO responseObject = (InitModelDAO) responseMessageObject.getResponseModel();

            if (responseObject != null && responseObject.getSpkXML() != null) {
                SdkCore.getServiceHandler().processSecurityServiceInitResponse(responseObject.getSpkXML());
            }

            // store the nonce, we need it for the next message
            SessionManager.getInstance().setNonce(responseMessageObject.getNonce());
            // The nonce and session are saved before the error check, so the 20037 retry reads the
            // newly returned nonce from SessionManager.
            SessionManager.getInstance().setSession(serviceObject.getSession());

            ErrorDAO errorDAO = responseMessageObject.getError();

            if (errorDAO != null) {

                // Code 20037 repeats the refresh recursively instead of failing, and the nested
                // result is returned.
                if (!String.valueOf(errorDAO.getCode()).equalsIgnoreCase("20037")) {
                    // Any other code becomes a business SSError carrying the server's code and
                    // message. The catch below logs it and rethrows it unchanged.
                    throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeBusiness, errorDAO.getCode(), null, errorDAO.getMessage(), null, null);
                } else {
                    return processServiceRefreshInit(request);
                }
            }

            // store the user session data in storage
            UserSessionCreatedDataDAO responseCreatedDataDAO = responseObject != null ? responseObject.getUserSessionCreatedData() : null;
            // A missing model or missing session data stores nothing, yet initDone is still set
            // below.
            this.storeUserSession(responseCreatedDataDAO);

            // Once set, processServiceRequest stops refreshing before each call until error 2002
            // clears it.
            this.initDone = true;
            SdkCore.getCoreLogger().info(logPrefix + "processServiceRefreshInit - END");
            // Returns the response's message object, not the BaseDAO wrapper.
            return serviceObject.getMessageObject();

        } catch (SSError error) {
            // Only SSError is logged here. Other exceptions, such as a failed cast, propagate
            // without this log line.
            SdkCore.getCoreLogger().error(logPrefix + "processServiceRefreshInit - ERROR :: " + error.getType().name() + " :: " + error.getCode());
            throw error;
        }
    }

    /**
     * Sets up the secure session with the server and stores the returned nonce, session and token.
     */
    protected final Object processServiceInit(Object serviceParameter, ServiceRequest request) throws SSError {
        // Called by subclasses to start a new session. On success it leaves nonce, session and
        // token in SessionManager, and sets initDone.
        SdkCore.getCoreLogger().info(logPrefix + "processServiceInit - START");
        try {

            String url;
            CoreServiceType serviceType = CoreServiceType.CoreServiceTypeInit;

            // Compose the correct URL
            url = SdkCore.getConfiguration().getServerHost() + ":" + SdkCore.getConfiguration().getServerPort() + serviceType.getEndpoint();

            // The initialized flag is cleared before the exchange. Nothing in this method sets it
            // back.
            SessionManager.getInstance().setSessionInitialized(false);

            String cpkXML = SdkCore.getServiceHandler().processSecurityServiceInitRequest();

            InitModelDAO requestModel = new InitModelDAO();
            requestModel.setCpkXML(cpkXML);

            /*
             * Prepare the request object
             */
            MessageDAO messageObject = new MessageDAO();
            messageObject.initHeader();
            messageObject.setRequestModel(requestModel);
            // Only the udid is sent, with no nonce, token or session, because this call starts a
            // fresh session.
            messageObject.setUdid(SessionManager.getInstance().getUdid());

            BaseDAO serviceObject = new BaseDAO();
            serviceObject.setMessageObject(messageObject);

            /*
             * Submit the request object
             */
            if (request.getDataListener() != null && SdkCore.isTokenBasedSupported()) {
                // Same three routes as the refresh, except that processInit gets false for the
                // refresh flag.
                serviceObject = (BaseDAO) sendPayload(request, serviceType, serviceObject);

            } else if (SdkCore.getConfiguration().isSimulationMode()) {
                serviceObject = (BaseDAO) SimulatedWalletCoreService.getInstance().processInit(serviceObject, false);

            } else {
                serviceObject = (BaseDAO) SdkCore.getServiceHandler().processServiceInitRequest(url, serviceObject);
            }

            BaseMessageDAO responseMessageObject = serviceObject.getMessageObject();
            InitModelDAO responseObject = (InitModelDAO) responseMessageObject.getResponseModel();

            if (responseObject != null && responseObject.getSpkXML() != null) {
                SdkCore.getServiceHandler().processSecurityServiceInitResponse(responseObject.getSpkXML());
            }

            // store the nonce, we need it for the next message
            SessionManager.getInstance().setNonce(responseMessageObject.getNonce());
            // The nonce and session are stored even when the response carries an error and the
            // method throws below.
            SessionManager.getInstance().setSession(serviceObject.getSession());

            ErrorDAO errorDAO = responseMessageObject.getError();

            if (errorDAO != null) {
                // Every error code fails here, including 20037. Unlike the refresh, init never
                // retries.
                throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeBusiness, errorDAO.getCode(), null, errorDAO.getMessage(), null, null);
            }

            // Without token-based support, a missing token fails with application error 9999. With
            // it, a null token is stored as is.
            if (!SdkCore.isTokenBasedSupported() && responseMessageObject.getToken() == null) {
                throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9999", null, null, null, null);
            }
            // Only init stores a token. Refresh and ordinary requests keep sending this stored
            // value.
            SessionManager.getInstance().setToken(responseMessageObject.getToken());

            this.initDone = true;
            SdkCore.getCoreLogger().info(logPrefix + "processServiceInit - END");
            return serviceObject.getMessageObject();

        } catch (SSError error) {
            SdkCore.getCoreLogger().error(logPrefix + "processServiceInit - ERROR :: " + error.getType().name() + " :: " + error.getCode());
            throw error;
        }
    }

    /**
     * serviceParameter is cast straight to MessageDAO. The same object is reused by every retry,
     * so its header and session fields are rewritten on each pass.
     */
    protected final Object processServiceRequest(CoreServiceType serviceType, Object serviceParameter, ServiceRequest request) throws SSError {
        try {
            // On the first request, or after error 2002 cleared the flag, the session is refreshed
            // first. A refresh failure lands in this method's catch below.
            if (!this.initDone) {
                SdkCore.getCoreLogger().debug(logPrefix + "isInitServiceDone - FALSE");
                processServiceRefreshInit(request);
            }
            SdkCore.getCoreLogger().info(logPrefix + "processServiceRequest - START :: " + serviceType.name());
            BaseDAO serviceRequestObject;

            String url = SdkCore.getConfiguration().getServerHost() + ":" + SdkCore.getConfiguration().getServerPort() + serviceType.getEndpoint();

            // The caller's message is changed in place: header, udid, nonce and token are
            // overwritten with the current session values.
            MessageDAO messageObject = (MessageDAO) serviceParameter;
            messageObject.initHeader();
            messageObject.setUdid(SessionManager.getInstance().getUdid());
            messageObject.setNonce(SessionManager.getInstance().getNonce());
            messageObject.setToken(SessionManager.getInstance().getToken());

            serviceRequestObject = new BaseDAO();
            serviceRequestObject.setMessageObject(messageObject);
            serviceRequestObject.setSession(SessionManager.getInstance().getSession());

            BaseDAO serviceResponseObject;

            // Route order: transformer payload if present with token-based support, otherwise the
            // simulated service's dispatchRequest in simulation mode, otherwise the service
            // handler posting to the URL.
            if (request.getDataListener() != null && SdkCore.isTokenBasedSupported()) {
                serviceResponseObject = (BaseDAO) sendPayload(request, serviceType, serviceRequestObject);

            }
            // Hook with sandbox
            else if (SdkCore.getConfiguration().isSimulationMode()) {
                serviceResponseObject = (BaseDAO) SimulatedWalletCoreService.getInstance().dispatchRequest(serviceType, serviceRequestObject);

            } else {
                serviceResponseObject = (BaseDAO) SdkCore.getServiceHandler().processServiceRequest(url, serviceRequestObject, true);
            }

            BaseMessageDAO responseMessageObject = serviceResponseObject.getMessageObject();

            // store the nonce, we need it for the next message
            SessionManager.getInstance().setNonce(responseMessageObject.getNonce());
            // Stored before the error check so the 20037 retry below rebuilds the message with the
            // new nonce and session.
            SessionManager.getInstance().setSession(serviceResponseObject.getSession());

            ErrorDAO errorDAO = responseMessageObject.getError();

            if (errorDAO != null) {

                // Code 20037 resends the same parameter recursively and returns the nested result.
                // Any other code becomes a business SSError.
                if (!String.valueOf(errorDAO.getCode()).equalsIgnoreCase("20037")) {
                    throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeBusiness, errorDAO.getCode(), null, errorDAO.getMessage(), null, null);
                } else {
                    return processServiceRequest(serviceType, serviceParameter, request);
                }
            }

            SdkCore.getCoreLogger().info(logPrefix + "processServiceRequest - END");

            return serviceResponseObject.getMessageObject();

        } catch (SSError error) {
            SdkCore.getCoreLogger().error(logPrefix + "processServiceRequest - ERROR :: " + error.getType().name() + " :: " + error.getCode());
            // Example: the handler throws application error 2002. initDone becomes false, and if
            // SessionManager reports the session recoverable, the call recurses, refreshes the
            // session and resends. Otherwise the error is rethrown. The empty-string check stops a
            // null code from reaching equalsIgnoreCase.
            if (error.getType() == SSErrorType.SSErrorTypeApplication && !StringFormatUtil.isEmptyString(error.getCode()) &&
                    error.getCode().equalsIgnoreCase("2002")) {
                this.initDone = false;
                if (SessionManager.getInstance().isSessionRecoverable()) {
                    return processServiceRequest(serviceType, serviceParameter, request);
                }
            }
            throw error;
        }
    }

    /**
     * Serialises serviceObject to a JSON string and hands it to the request's RequestTransformer.
     * The reply is parsed back into a BaseDAO, with serviceObject's class passed as the target
     * class. Only called when a transformer exists and token-based support is on.
     */
    private Object sendPayload(ServiceRequest request, CoreServiceType serviceType, BaseDAO serviceObject) throws SSError {
        boolean isInit = (serviceType == CoreServiceType.CoreServiceTypeInit);
        boolean isRefreshInit = (serviceType == CoreServiceType.CoreServiceTypeRefreshInit);
        BaseMessageDAO messageObject = serviceObject.getMessageObject();
        BaseDAO responseObject;

        /*
         * Prepare the simulated data responses
         */
        messageObject.setVersionNo(Integer.valueOf(11102).toString());
        ((MessageDAO) messageObject).setAppId(null);
        // Stays empty outside simulation mode. In simulation mode it holds the simulated service's
        // output, cast to String here, which later replaces the transformer's reply.
        String jsonPayloadResponse = "";
        if (SdkCore.getConfiguration().isSimulationMode()) {
            // Init and refresh both use processInit, with the refresh flag passed. All other types
            // use dispatchRequest.
            if (isInit || isRefreshInit) {
                jsonPayloadResponse = (String) SimulatedWalletCoreService.getInstance().processInit(serviceObject, isRefreshInit);

            } else {
                jsonPayloadResponse = (String) SimulatedWalletCoreService.getInstance().dispatchRequest(serviceType, serviceObject);
            }
        }

        /*
         * Prepare the JSON request object
         */
        String jsonPayloadRequest = SdkCore.getServiceHandler().processServiceRequestPayload(serviceObject, isInit, SessionManager.getInstance().getAppKey());
        // The request was serialised with isInit true only for plain init, not refresh, and with
        // SessionManager's app key.
        SdkCore.getCoreLogger().verbose(logPrefix + "**** Payload Request Submitted :: " + jsonPayloadRequest);

        /*
         * Send the payload and receive a response
         */
        String jsonPayloadResponseActual = request.getDataListener().transform(serviceType.getServiceType(), serviceType.getEndpoint(), jsonPayloadRequest);
        // The transformer is called even in simulation mode. A reply that StringFormatUtil counts
        // as empty fails with business error 9301 before any simulated replacement happens.
        if (StringFormatUtil.isEmptyString(jsonPayloadResponseActual)) {
            SdkCore.getCoreLogger().error(logPrefix + "Error occurred due to response payload NULL!");
            throw new SSError("SSMobileWalletCore", SSErrorType.SSErrorTypeBusiness, "9301", null, null, null, null);
        }

        /*
         * Simulation mode
         */
        if (SdkCore.getConfiguration().isSimulationMode()) {
            // Use the local simulated JSON instead of the received payload
            jsonPayloadResponseActual = jsonPayloadResponse;
            // In simulation mode the transformer's reply is discarded and the local JSON is parsed
            // instead.
            SdkCore.getCoreLogger().warning(logPrefix + "**** Payload Response replaced with local SIMULATE JSON ****\n\n");
        }

        SdkCore.getCoreLogger().verbose(logPrefix + "**** Payload Response Received :: " + jsonPayloadResponseActual);

        /*
         * Parse the RESPONSE json to a DAO object
         */
        responseObject = (BaseDAO) SdkCore.getServiceHandler().processServiceResponsePayload(jsonPayloadResponseActual, isInit, serviceObject.getClass(), SdkCore.getConfiguration().isSimulationMode());
        SdkCore.getCoreLogger().verbose(logPrefix + "**** Payload Response Parsed to BaseDAO.");
        // The parsed object goes straight back to the calling process method, which reads its
        // message object and session.
        return responseObject;
    }

    //=================================================================================================================
    //	PUBLIC STATIC METHODS
    public static final CoreServiceTask getDefaultInstance() {
        // Every manager call uses the online instance.
        return CoreServiceTask.getInstance(CoreServiceTaskType.CoreServiceTaskTypeOnline);
    }

    /**
     * The map is synchronized, but the class lock makes the check-then-put atomic. Two threads
     * asking for the same type therefore share one instance.
     */
    public static final CoreServiceTask getInstance(CoreServiceTaskType nType) {
        CoreServiceTask instance = CoreServiceTask.instances.get(nType);

        if (instance == null) {

            synchronized (CoreServiceTask.class) {
                instance = CoreServiceTask.instances.get(nType);

                if (instance == null) {
                    switch (nType) {
                    case CoreServiceTaskTypeOnline:
                        // CoreServiceHandler is the concrete subclass that supplies
                        // executeService.
                        instance = new CoreServiceHandler();
                        break;
                    default:
                        break;
                    }

                    CoreServiceTask.instances.put(nType, instance);

                }
            }
        }

        return instance;
    }

    //=================================================================================================================
    //	PUBLIC METHODS
    public final void startServiceInBackground(final Context context,
                                               final CoreServiceType serviceType,
                                               final ServiceCallback listener,
                                               final Object serviceParameter,
                                               final boolean background,
                                               final RequestTransformer dataListener) {

        // The checks below run on the caller's thread. Their errors reach the listener
        // synchronously, before this method returns, and nothing is queued.
        SdkCore.getCoreLogger().info(logPrefix + "======= startServiceInBackground =======");
        // Any exception from checkDeviceRooted is treated as a rooted device and reported as
        // application error 9990.
        if (SdkCore.getConfiguration().isRootDetectionEnabled()) {
            try {
                AndroidDeviceUtil.checkDeviceRooted(context);
            } catch (Exception ex) {
                SdkCore.getCoreLogger().error("Error occured due to ROOTED device!");
                SSError error = new SSError("SSMobileWalletCore", SSErrorType.SSErrorTypeApplication, "9990", null, null, null, null);
                notifyError(serviceType, listener, error);
                return;
            }
        }

        // A null parameter is reported as application error 9994 without queuing a job.
        if (serviceParameter == null) {
            SdkCore.getCoreLogger().error(logPrefix + "Error occurred due to empty service object or service parameter!");
            SSError error = new SSError("SSMobileWalletCore", SSErrorType.SSErrorTypeApplication, "9994", null, null, null, null);
            notifyError(serviceType, listener, error);
            return;
        }

        // Returns immediately. The listener's onSuccess or onError is later called on the executor
        // thread, not the caller's thread.
        this.backgroundTask = this.executor.submit(new Runnable() {
            @Override
            public void run() {
                SdkCore.getCoreLogger().debug(logPrefix + "current isBackgroundService : %s", String.valueOf(background));
                // A foreground job first calls stopBackgroundIfRunning, which waits only while
                // backgroundRunning is true.
                if (!background) {
                    stopBackgroundIfRunning();
                }
                ServiceRequest request = new ServiceRequest(serviceType, context, serviceParameter, null, listener, dataListener);
                // Each job clears cancelled, so a disconnect suppresses delivery only for the job
                // running when it was called.
                cancelled = false;
                backgroundDone = false;
                backgroundRunning = background;
                SSError error;
                try {
                    // A reachability error is reported only without token-based support. With it,
                    // the job runs anyway and sends through the transformer.
                    if ((error = AndroidDeviceUtil.checkNetworkReachability()) != null && !SdkCore.isTokenBasedSupported()) {
                        notifyError(serviceType, listener, error);
                    } else {
                        runServiceInBackground(request);
                    }
                } finally {
                    // The finally block resets the flags even when a non-SSError exception escapes
                    // runServiceInBackground.
                    backgroundDone = true;
                    backgroundRunning = false;
                }
            }
        });
    }

    /**
     * Sets cancelled and interrupts the latest job's future, then closes HTTP connections. Any
     * SSError from disconnectHTTP is swallowed. The executor is not shut down, so later
     * startServiceInBackground calls still run.
     */
    public final void disconnectAllServices() {
        SdkCore.getCoreLogger().debug(logPrefix + "disconnectAllServices");
        try {
            this.cancelled = true;
            if (this.backgroundTask != null) {
                this.backgroundTask.cancel(true);
            }
            SdkCore.getHttpHandler().disconnectHTTP();
        } catch (SSError error) {
        }
    }

    //=================================================================================================================
    //	PRIVATE METHODS
    private void runServiceInBackground(ServiceRequest request) {
        // Only SSError is caught. Any other exception skips the listener and goes up to the job's
        // finally block.
        try {
            SdkCore.getCoreLogger().debug(logPrefix + "prepareServiceInBackground - start");
            // The result replaces the original parameter in the request.
            request.setData(executeService(request));
            SdkCore.getCoreLogger().debug(logPrefix + "prepareServiceInBackground - end");
        } catch (SSError error) {
            SdkCore.getCoreLogger().error(logPrefix + "prepareServiceInBackground - error:: ", error.getCode());
            request.setError(error);
        }
        // Reached for both success and SSError, so exactly one of onSuccess or onError fires
        // unless the task was cancelled.
        returnResponseToListener(request);
    }

    //-----------------------------------------------------------------------------------------------------------------
    private void returnResponseToListener(ServiceRequest request) {

        // A cancelled task delivers nothing, but the flags below are still reset.
        if (!CoreServiceTask.this.cancelled) {

            // Onerror
            if (request.getError() != null) {
                SdkCore.getCoreLogger().error(logPrefix + "returnServiceResponseToListener - onError:: " + request.getError().getCode());
                if (request.getListener() != null) {
                    // The listener gets the public service type from getServiceType(), not the
                    // internal CoreServiceType.
                    request.getListener().onError(request.getServiceType().getServiceType(), request.getError());
                }
            }
            // onResult
            else {
                SdkCore.getCoreLogger().debug(logPrefix + "returnServiceResponseToListener - onResult");
                if (request.getListener() != null) {
                    request.getListener().onSuccess(request.getServiceType().getServiceType(), request.getData());
                }

            }
        }
        // The flags are set here and again by the job's finally block.
        CoreServiceTask.this.backgroundDone = true;
        CoreServiceTask.this.backgroundRunning = false;
    }

    //-----------------------------------------------------------------------------------------------------------------
    private void notifyError(final CoreServiceType serviceType, final ServiceCallback listener, final SSError error) {
        // A null listener is allowed. The flags are reset either way, and this method can run on
        // the caller's thread or on the executor thread.
        if (listener != null) {
            listener.onError(serviceType.getServiceType(), error);
        }
        backgroundDone = true;
        backgroundRunning = false;
    }

    //-----------------------------------------------------------------------------------------------------------------
    private void stopBackgroundIfRunning() {
        if (backgroundRunning) {
            stopBackgroundService();
        }
    }

    /**
     * Spins without sleeping until backgroundDone is true, then clears backgroundRunning.
     */
    private void stopBackgroundService() {
        if (backgroundRunning) {
            SdkCore.getCoreLogger().info(logPrefix + "isBackgroundServiceThreadRunning ... WAIT ");
            while (!backgroundDone) {
            }
            SdkCore.getCoreLogger().info(logPrefix + "isBackgroundServiceThreadRunning ... END ");
        }
        backgroundRunning = false;
        SdkCore.getCoreLogger().info(logPrefix + "stopBackgroundService");
    }

    //-----------------------------------------------------------------------------------------------------------------
    private void storeUserSession(final UserSessionCreatedDataDAO responseCreatedDataDAO) {
        // Null input stores nothing. The profile and five lists are copied into SessionManager
        // before the created flag is set. If any setter throws SSError, the remaining setters and
        // the flag are skipped and the error is not reported.
        if (responseCreatedDataDAO != null) {

            SdkCore.getCoreLogger().debug(logPrefix + "RefreshInit - storeUserSessionCreatedData");

            try {
                SessionManager.getInstance().setUserProfile(responseCreatedDataDAO.getUserProfile());
                SessionManager.getInstance().setWithdrawalBankList(responseCreatedDataDAO.getWithdrawalBankList());
                SessionManager.getInstance().setTopUpMethodList(responseCreatedDataDAO.getTopUpMethodList());
                SessionManager.getInstance().setParameterList(responseCreatedDataDAO.getParameterList());
                SessionManager.getInstance().setBillPaymentList(responseCreatedDataDAO.getBillPaymentList());
                SessionManager.getInstance().setSupplementaryProfileList(responseCreatedDataDAO.getSupplementaryProfileList());
                SessionManager.getInstance().setUserSessionCreated(true);
            } catch (SSError sse) {
            }

        }
    }

}
