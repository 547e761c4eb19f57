/*
 * The four service handler kinds, as plain constants without data.
 */
package my.com.elnefen.SSMobileServiceEngine.integration;

public enum ServiceHandlerType
{
    ServiceHandlerTypeOffline,
    ServiceHandlerTypeOnlineTokenBased,
    ServiceHandlerTypePayloadTokenBased,
    ServiceHandlerTypeOnlineSessionBasedV2
}
