/*
 * Marker interface with no members, implemented by many of this package's model classes.
 */
package my.aj.mykaddiscover.android.model;

public interface DTO{
	
}
