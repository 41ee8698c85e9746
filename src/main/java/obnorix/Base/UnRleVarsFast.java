package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of SBBzlib.unRLE_obuf_to_output_FAST shared with its get-byte helpers: the decoder
 * state, the cached position in tt and a pointer over tt (hidden* are the saved twins).
 */
final class UnRleVarsFast extends FpcBaseRecordType
{
	/**
	 * These fields are public so the get-byte helpers can read and update them in place.
	 */
	public DState state;
	public int cTPos;
	public TSBUInt32ArrayPointer cTt;
	public int hiddenTPos;
	public TSBUInt32ArrayPointer hiddenTt;

	/**
	 * Object fields start null and ints start at zero until the caller fills them.
	 */
	public UnRleVarsFast()
	{
		super();
	}
}
