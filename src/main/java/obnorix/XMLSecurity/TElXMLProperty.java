/*
 * Holds one property entry: an Id, a Target reference and an optional DOM element that carries its
 * content. FOwnPropertyNode decides whether Destroy frees that element or only drops the
 * reference, and it defaults to false.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLDOMElement;

/**
 *
 *  The class for the XML Property element.
 */
public class TElXMLProperty extends TObject
{
	protected String FID = SBXMLDefs.EmptyXMLString;
	protected String FTarget = SBXMLDefs.EmptyXMLString;
	protected TElXMLDOMElement FPropertyNode = null;
	/**
	 * When true, Destroy frees FPropertyNode; TElXMLProperties.loadFromXML leaves it false for
	 * nodes taken from a parsed document.
	 */
	protected boolean FOwnPropertyNode = false;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		// A node that is not owned is never freed here; only the field is cleared.
		if (!FOwnPropertyNode)
		{
			FPropertyNode = null;
		} else {
			// freeAndNil receives the node through a one-slot holder, and the field takes back
			// whatever is left in that slot.
			Object[] tmpObjArray = new Object[1];
			tmpObjArray[0] = FPropertyNode;
			SBUtils.freeAndNil(tmpObjArray);
			FPropertyNode = (TElXMLDOMElement)tmpObjArray[0];
		}
		
		String[] tmpStr = new String[1];
		// Each string is passed through the same one-slot holder, so releaseString can reset it
		// before the field takes it back.
		system.fpc_initialize_array_unicodestring(tmpStr, 0);
		tmpStr[0] = FID;
		SBUtils.releaseString(tmpStr);
		FID = tmpStr[0];
		system.fpc_initialize_array_unicodestring(tmpStr, 0);
		tmpStr[0] = FTarget;
		SBUtils.releaseString(tmpStr);
		FTarget = tmpStr[0];
		super.Destroy();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public String getID() {
		return FID;
	}
	
	public void setID(String value) {
		FID = value;
	}
	
	public boolean getOwnPropertyNode() {
		return FOwnPropertyNode;
	}
	
	public void setOwnPropertyNode(boolean value) {
		FOwnPropertyNode = value;
	}
	
	public TElXMLDOMElement getPropertyNode() {
		return FPropertyNode;
	}
	
	public void setPropertyNode(TElXMLDOMElement value) {
		FPropertyNode = value;
	}
	
	public String getTarget() {
		return FTarget;
	}
	
	public void setTarget(String value) {
		FTarget = value;
	}
}
