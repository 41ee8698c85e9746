/*
 * Declares a marker interface with no methods to implement.
 */
package obnorix.Base;

public interface TElICachableObject 
{
	
	
		
}
