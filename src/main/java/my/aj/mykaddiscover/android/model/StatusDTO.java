/*
 * Empty base type that declares no fields and gives its subclasses the DTO type.
 */
package my.aj.mykaddiscover.android.model;

public class StatusDTO implements DTO {
}
