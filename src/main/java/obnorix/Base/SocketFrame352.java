/*
 * Holds one TElSocket reference in self, null until assigned, and nothing else.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SocketFrame352 extends FpcBaseRecordType
{
	public TElSocket self;
}
