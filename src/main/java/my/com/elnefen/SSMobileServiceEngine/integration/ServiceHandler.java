/*
 * Defines the common front for service handlers. A static factory picks and sets up a concrete
 * handler, and final public process methods forward each call to a protected abstract hook that
 * the subclass implements. State shared per instance is the ServiceAPI context, the handler type
 * and the simulation flag with its canned response string. The simulation wrappers set the flag
 * and string before calling a hook and clear the flag afterward. A handler must come from init
 * before use, because only init sets the context that disconnectService reads.
 */
package my.com.elnefen.SSMobileServiceEngine.integration;

import my.com.elnefen.SSMobileServiceEngine.ServiceAPI;
import my.com.elnefen.SSMobileServiceEngine.integration.handlers.EncryptedServiceHandler;
import my.com.elnefen.SSMobileServiceEngine.integration.handlers.EncryptedServiceHandler2;
import my.com.elnefen.SSMobileServiceEngine.integration.handlers.EncryptedServiceHandler3;
import my.com.elnefen.SSMobileServiceEngine.integration.handlers.OfflineServiceHandler;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;

public abstract class ServiceHandler 
{
    // protected
    protected ServiceAPI localServiceApiContext;
    protected ServiceHandlerType serviceHandlerType;
    protected boolean isSimulateMode;
    protected String simulateRspString;
    
    // private
    private SSError serviceError;

    /**
     * Maps the type to a handler: ServiceHandlerTypeOffline gives OfflineServiceHandler,
     * ServiceHandlerTypeOnlineTokenBased gives EncryptedServiceHandler2, and
     * ServiceHandlerTypePayloadTokenBased gives EncryptedServiceHandler3. Any other value falls
     * through to EncryptedServiceHandler. A null type throws NullPointerException at the switch.
     */
    public static final ServiceHandler init(ServiceAPI serviceApiContext, ServiceHandlerType serviceHandlerType) 
    {
        ServiceHandler serviceHandler;
        
        switch (serviceHandlerType) 
        {
            case ServiceHandlerTypeOffline:
                serviceHandler = new OfflineServiceHandler();
            break;

            case ServiceHandlerTypeOnlineTokenBased:
                serviceHandler = new EncryptedServiceHandler2();
            break;
            
            case ServiceHandlerTypePayloadTokenBased:
            	serviceHandler = new EncryptedServiceHandler3();
            break;
            	
            default:
            	serviceHandler = new EncryptedServiceHandler();
            	break;
        }
        
        // The context is assigned before initialize so the hook can read localServiceApiContext.
        // serviceHandlerType is set only after initialize returns, so it is still null inside that
        // hook.
        serviceHandler.localServiceApiContext = serviceApiContext;
        serviceHandler.initialize(serviceApiContext);
        serviceHandler.serviceHandlerType = serviceHandlerType;
        
        
        return serviceHandler;
    }

    /**
     * A new handler starts outside simulation mode with no response string, and its context and
     * type stay null until init sets them.
     */
    public ServiceHandler() 
    {
        isSimulateMode = false;
        simulateRspString = null;
        serviceError = null;
    }

    // ************************************************************
    // PROTECTED (TBI)
    // ************************************************************
    protected abstract String buildSecurityInitRequest() throws SSError;
    protected abstract void handleSecurityInitResponse(String responseMessage);
    
    protected abstract void initialize(ServiceAPI serviceApiContext);

    protected abstract Object sendInitRequest(String url, Object requestModel) throws SSError;
    protected abstract Object sendRequest(String url, Object requestModel, boolean isPost) throws SSError;
    protected abstract String buildPayload(Object requestModel, boolean isInit, String applicationKey) throws SSError;
    protected abstract Object parseResponsePayload(String responeText, Class<?> responseClass) throws SSError;

    protected abstract void disconnect() throws SSError;

    // ************************************************************
    // PUBLIC
    // ************************************************************    
    public final String processSecurityServiceInitRequest() throws SSError
    {
    	return buildSecurityInitRequest();
    }
    
    public final void processSecurityServiceInitResponse(String responseMessage)
    {
    	handleSecurityInitResponse(responseMessage);
    }

    
    public final Object processServiceInitRequest(String url, Object requestModel) throws SSError
    {
        return sendInitRequest(url, requestModel);
    }
    
    /**
     * Turns simulation on, stores the canned response and runs sendInitRequest. It then turns
     * simulation off whether the call returns or throws SSError, while simulateRspString is left
     * as set.
     */
    public final Object processServiceInitRequestSimulation(String url, Object requestModel, String simulateRspString) throws SSError
    {
        isSimulateMode = true;
        this.simulateRspString = simulateRspString;

        try 
        {
            Object responseBaseModelDAO = sendInitRequest(url, requestModel);
            isSimulateMode = false;
            return responseBaseModelDAO;
        } 
        catch (SSError serviceError) 
        {
            isSimulateMode = false;
            throw serviceError;
        }
    }
    
    public final Object processServiceRequest(String url, Object requestModel, boolean isPost) throws SSError
    {
        return sendRequest(url, requestModel, isPost);
    }
    
    public final String processServiceRequestPayload(Object requestModel, boolean isInit, String applicationKey) throws SSError
    {
    	return buildPayload(requestModel, isInit, applicationKey);
    }

    /**
     * Follows the same pattern as the init simulation, wrapped around sendRequest.
     */
    public final Object processServiceRequestSimulation(String url, Object requestModel, boolean isPost, String simulateRspString) throws SSError
    {
        isSimulateMode = true;
        this.simulateRspString = simulateRspString;

        try 
        {
            Object responseBaseModelDAO = sendRequest(url, requestModel, isPost);
            isSimulateMode = false;
            return responseBaseModelDAO;
        } 
        catch (SSError serviceError) 
        {
            isSimulateMode = false;
            throw serviceError;
        }
    }

    /**
     * Unlike the simulation wrappers, this sets isSimulateMode from the argument and leaves it
     * that way after parsing, so the value carries over to later calls on this handler.
     */
    public final Object processServiceResponsePayload(String responseText, boolean isInit, Class<?> responseClass, boolean isSimulateMode) throws SSError
    {
        this.isSimulateMode = isSimulateMode;
        return parseResponsePayload(responseText, responseClass);
    }

    public final void disconnectService() throws SSError
    {
        // The debug check skips the log call when debug is off. This line throws
        // NullPointerException if init never set the context.
        if (localServiceApiContext.getLogger().isDebugEnabled()) 
        {
            localServiceApiContext.getLogger().debug("Disconnect Service");
        }
        
        disconnect();
    }
    
    
}
