package my.com.elnefen.SSMobileServiceEngine.integration;

/**
 * Which key encrypts a message: the session key, or the key of a token-based init or refresh-init.
 */
public enum ServiceHandlerKeyType
{
    ServiceHandlerKeyTypeDefault,
    ServiceHandlerKeyTypeTokenBasedInit,
    ServiceHandlerKeyTypeTokenBasedRefreshInit
}
