/*
 * Implements the handler hooks for the offline type with no network work. Every request, payload
 * and parse hook returns null, and disconnect and response handling do nothing. initialize only
 * calls OfflineHelper.getInstance.
 */
package my.com.elnefen.SSMobileServiceEngine.integration.handlers;

import my.com.elnefen.SSMobileServiceEngine.ServiceAPI;
import my.com.elnefen.SSMobileServiceEngine.integration.ServiceHandler;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;

public final class OfflineServiceHandler extends ServiceHandler
{
	private OfflineHelper helper;

	private static String buildEmptyRequest() throws SSError
	{
		return null;
	}

	@Override
	protected void disconnect() throws SSError 
	{
	}

	/**
	 * processServiceRequest and its simulation wrapper therefore return null for an offline
	 * handler, so callers get null rather than an exception.
	 */
	@Override
	protected Object sendRequest(String url, Object requestModel, boolean isPost) throws SSError 
	{
		return null;
	}

	@Override
	protected void initialize(ServiceAPI serviceApiContext) 
	{
		// Setup goes through the static OfflineHelper.getInstance with the given context. Nothing
		// is stored on this instance.
		OfflineHelper.getInstance(serviceApiContext);
	}

    @Override
	protected String buildPayload(Object requestModel, boolean isInit, String applicationKey) throws SSError 
    {
    	return null;
    }
    
	@Override
	protected Object parseResponsePayload(String responseText, Class<?> responseClass) throws SSError 
	{
		return null;
	}
	
	@Override
	protected Object sendInitRequest(String url, Object requestModel) throws SSError 
	{
		return null;
	}

	@Override
	protected void handleSecurityInitResponse(String responseMessage) 
	{
	}

	/**
	 * processSecurityServiceInitRequest passes this null straight back to its caller.
	 */
	@Override
	protected String buildSecurityInitRequest() throws SSError {
		return null;
	}

}
