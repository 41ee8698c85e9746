package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.XML.TElXMLCustomFormatter;

// Locals of an SBXMLAdESIntf routine that its nested routines share
final class AdESFormatterState extends FpcBaseRecordType
{
	/**
	 * Processor and formatter are set by the owning routine before any nested routine reads them.
	 */
	public TElXAdESProcessor self;

	/**
	 * Both references start as null; this record neither creates nor frees the formatter.
	 */
	public TElXMLCustomFormatter Formatter;

	public AdESFormatterState()
	{}
}
