package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of SBBzlib.unRLE_obuf_to_output_SMALL shared with its get-byte helpers: the decoder
 * state.
 */
final class UnRleVarsSmall extends FpcBaseRecordType
{
	public DState state;

	/**
	 * state starts null and must be set before any helper reads it.
	 */
	public UnRleVarsSmall()
	{
		super();
	}
}
