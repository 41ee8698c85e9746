/*
 * Holds one TElLzmaEnc reference in p, null until assigned, and nothing else.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class LzmaEncFrame381 extends FpcBaseRecordType
{
	public TElLzmaEnc p;

	public LzmaEncFrame381()
	{
	}
}
