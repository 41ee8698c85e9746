package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of TElXAdESSigner.timestampDataObjects shared with addSignedPropertiesTimestamp: the signer.
 */
final class TimestampDataObjectsFrame extends FpcBaseRecordType
{
	public TElXAdESSigner self;

	public TimestampDataObjectsFrame()
	{
	}
}
