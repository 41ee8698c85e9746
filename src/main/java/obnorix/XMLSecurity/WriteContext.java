package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;

// Locals of an SBXMLSec routine that its nested routines share
final class WriteContext extends FpcBaseRecordType
{
	/**
	 * Key info object, document and formatter are shared; each starts as null until the owning
	 * routine sets it.
	 */
	public TElXMLKeyInfoECData Owner;

	public TElXMLDOMDocument Document;

	public TElXMLCustomFormatter Formatter;

	/**
	 * The constructor sets no field, so all three are null until the owning routine fills them.
	 */
	public WriteContext()
	{}
}
