/*
 * Holds a read-only date-time attribute; the value constructor chains to the default one, so the
 * name and read-only flag are set before setValue runs.
 */
package obnorix.KMIPCommon;

public class TElKMIPOriginalCreationDateAttribute extends TElKMIPDateTimeAttribute {

	public TElKMIPOriginalCreationDateAttribute () {
	    super ();
	    {
	      FName = "Original Creation Date";
	      FReadOnly = true;
	    }

	}
	public TElKMIPOriginalCreationDateAttribute (java.util.Date value) {
	    this();
	    {
	      setValue(value);
	    }

	}
	static public void fpc_init_typed_consts_helper ()
	{
}

	static
	{
	    fpc_init_typed_consts_helper();
	}

}
