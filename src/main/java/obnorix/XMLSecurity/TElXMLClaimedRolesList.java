/*
 * Adds a claimed role given as text: a new role of the given version wraps a document element
 * named temp that holds the text, and is appended through add.
 */
package obnorix.XMLSecurity;

public class TElXMLClaimedRolesList extends TElXMLAnyTypeList
{
	static {
		fpc_init_typed_consts_helper();
	}

	public final int addText(short version, obnorix.XML.TElXMLDOMDocument document, String text)
	{
		TElXMLClaimedRole role = new TElXMLClaimedRole(version);
		role.setValue(document.createElement("temp"));
		((obnorix.XML.TElXMLDOMElement)role.getValue()).setTextContent(text);
		return add(role);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

}
