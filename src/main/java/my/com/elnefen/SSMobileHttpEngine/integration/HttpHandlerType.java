/*
 * The HTTP handler kinds that HttpAPI stores and returns.
 */
package my.com.elnefen.SSMobileHttpEngine.integration;

public enum HttpHandlerType {
    HttpHandlerTypeDefault,
    HttpHandlerTypeOKHttp
}
