package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of SBXMLUtils.findElementByName shared with searchElementByName: the local name and namespace URI looked for.
 */
final class NameSearchContext extends FpcBaseRecordType
{
	public String Name;
	public String NamespaceURI;

	public NameSearchContext()
	{
	}
}
