/*
 * Serves as the base for integer-valued KMIP attributes: it holds one int, which assign copies
 * from another integer attribute and clear zeroes. Subclasses define how setValue checks its
 * input.
 */
package obnorix.KMIPCommon;

public abstract class TElKMIPIntegerAttribute extends TElKMIPAttribute
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	protected int FValue;
	
	/**
	 * A zero or negative value counts as unset, so an attribute holding 0 reports false even when
	 * the base reports true.
	 */
	public boolean isSet()
	{
		return super.isSet() && FValue > 0;
	}
	
	public void assign(TElKMIPAttribute op)
	{
		if (!(op instanceof TElKMIPIntegerAttribute))
		{
			throw new EElKMIPError("Invalid type cast");
		}
		
		super.assign(op);
		
		FValue = ((TElKMIPIntegerAttribute)(op)).getValue();
	}
		
	public int getValue()
	{
		return FValue;
	}
	
	public abstract void setValue(int AValue);
	protected void clear()
	{
		super.clear();
		FValue = 0;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
}
