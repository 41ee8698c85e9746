/*
 * Declares an interface whose one method, reset, implementers must supply.
 */
package obnorix.Base;

public interface TElIManagedObject 
{


  public void reset();

  
  
	
}
