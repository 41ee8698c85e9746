/*
 * Boolean attribute named "Fresh" and marked read-only; the value constructor runs this setup
 * before storing its value.
 */
package obnorix.KMIPCommon;

public class TElKMIPFreshAttribute extends TElKMIPBooleanAttribute 
{
	public TElKMIPFreshAttribute() { 
		super();
		clear();
		FName = "Fresh";
		FReadOnly = true;
	}

	public TElKMIPFreshAttribute(boolean value) { 
		this();
		setValue(value);
	}

	public static void fpc_init_typed_consts_helper() {}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
