/*
 * Holds one TElCustomTSPClient reference in a field named $self, null until assigned.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class TSPClientFrame88 extends FpcBaseRecordType
{
	public TElCustomTSPClient $self;
}
