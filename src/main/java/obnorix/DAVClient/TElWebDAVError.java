/*
 * Represents a WebDAV error as the namespace URI and local name of the single child of a DAV:error
 * element. loadFromXML validates the element and fills both fields, while the setters let callers
 * build a value by hand. Destroy releases both strings.
 */
package obnorix.DAVClient;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.DAVCommon.EElWebDAVError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

@SuppressWarnings({"cast", "null"})
public class TElWebDAVError extends TSBBaseObject
{
	
	String FNS = SBStrUtils.EmptyString;
	String FValue = SBStrUtils.EmptyString;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		String[] nsRef = new String[1];
		system.fpc_initialize_array_unicodestring((Object)nsRef, (int)(0));
		nsRef[((int)(0)) - ((int)(0))] = FNS;
		SBUtils.releaseString(nsRef);
		FNS = nsRef[0];
		String[] valueRef = new String[1];
		system.fpc_initialize_array_unicodestring((Object)valueRef, (int)(0));
		valueRef[((int)(0)) - ((int)(0))] = FValue;
		SBUtils.releaseString(valueRef);
		FValue = valueRef[0];
		super.Destroy();
	}
	
	// Throws EElWebDAVError with code 178177 when the node is not DAV:error or when
	// singleChildElement returns null; for example <D:error><D:x/></D:error> yields FNS "DAV:" and
	// FValue "x".
	public final void loadFromXML(TElXMLDOMElement xmlNode)
	{
		TElXMLDOMNode child = null;
		{
			// Both the namespace and the local name must match exactly, so an error element in
			// another namespace is rejected.
			if(!SBStrUtils.stringEquals(xmlNode.getNamespaceURI (), "DAV:") || !SBStrUtils.stringEquals(xmlNode.getLocalName (), "error"))
				throw new EElWebDAVError(178177, "Invalid XML structure");
			child = SBWebDAVCommon.singleChildElement(xmlNode);
			if(child == null)
				throw new EElWebDAVError(178177, "Invalid XML structure");
			// The fields are assigned only after both checks pass, so a failed load leaves the
			// earlier values in place.
			FNS = child.getNamespaceURI ();
			FValue = child.getLocalName ();
		}
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public String getNS()
	{
		return FNS;
	}
	
	public String getValue()
	{
		return FValue;
	}
	
	public void setNS(String value)
	{
		FNS = value;
	}
	
	public void setValue(String value)
	{
		FValue = value;
	}
	
}
