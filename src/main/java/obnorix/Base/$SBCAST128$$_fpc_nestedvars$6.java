package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of SBCAST128.expandKey shared with its getByte helper: the working buffer of eight
 * 32-bit words (Buf[0..3] the key, Buf[4..7] the derived words).
 */
final class $SBCAST128$$_fpc_nestedvars$6 extends FpcBaseRecordType
{
	/**
	 * Allocated with the frame, so each call starts from eight zeroed words.
	 */
	public int[] Buf = new int[8];

	public $SBCAST128$$_fpc_nestedvars$6()
	{
		super();
	}
}
