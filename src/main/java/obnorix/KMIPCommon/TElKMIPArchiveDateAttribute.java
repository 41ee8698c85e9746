/*
 * Date-time attribute named Archive Date with its inherited read-only flag set; the second
 * constructor also stores a starting value.
 */
package obnorix.KMIPCommon;

public class TElKMIPArchiveDateAttribute extends TElKMIPDateTimeAttribute
{
	public TElKMIPArchiveDateAttribute()
	{
		super();
		FName = "Archive Date";
		FReadOnly = true;

	}

	public TElKMIPArchiveDateAttribute(java.util.Date value)
	{
		this();
		setValue(value);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
