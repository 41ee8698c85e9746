package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of TElXMLDOMDocumentType.parseEntity: the document type being parsed, for parseExtID.
 */
final class EntityParseState extends FpcBaseRecordType
{
	public TElXMLDOMDocumentType owner;

	public EntityParseState()
	{
	}
}
