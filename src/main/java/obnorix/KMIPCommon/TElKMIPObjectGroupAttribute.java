/*
 * A string attribute named Object Group that may occur several times, with each occurrence told
 * apart by its index. The nullary form leaves the name, value and flags as the base class sets
 * them.
 */
package obnorix.KMIPCommon;

public class TElKMIPObjectGroupAttribute extends TElKMIPStringAttribute
{
	
	public TElKMIPObjectGroupAttribute()
	{
		
	}
	
	  public TElKMIPObjectGroupAttribute(
			  String value,
			  int index)
	  {
	    super();
	    this.FValue = value;
	    this.FName = "Object Group";
	    this.FMultiple = true;
	    this.FIndex = index;
	  }
	  
	  @Override
	  public boolean isSet()
	  {
	    return super.isSet();
	  }
	  

	  static
		{
			fpc_init_typed_consts_helper();
		}
		
		public static void fpc_init_typed_consts_helper()
		{
		}
}
