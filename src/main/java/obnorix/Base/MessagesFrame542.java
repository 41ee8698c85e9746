/*
 * Holds one TElMessageTimestamper reference in owner, null until assigned.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class MessagesFrame542 extends FpcBaseRecordType
{
	public TElMessageTimestamper owner;
}
