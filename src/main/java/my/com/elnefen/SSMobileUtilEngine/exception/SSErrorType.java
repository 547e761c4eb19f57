/*
 * The kind of problem an SSError reports: application, business, or input validation.
 */
package my.com.elnefen.SSMobileUtilEngine.exception;

public enum SSErrorType {
    SSErrorTypeApplication,
    SSErrorTypeBusiness,
    SSErrorTypeInputValidationAlert
}
