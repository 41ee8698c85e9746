/*
 * Defines an empty record type with only a no-op constructor.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

final class FrameEmpty4 extends FpcBaseRecordType
{
	public FrameEmpty4 ()
	{
	}

}
