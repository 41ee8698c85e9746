/*
 * Parses one response element of a WebDAV error reply into its href, status, error and description
 * texts. The constructor requires DAV:href and DAV:status children and throws otherwise. DAV:error
 * and DAV:responsedescription are optional. The href is URL-decoded through
 * SBWebDAVClient.decodeXMLURL, and the other values keep their raw text.
 */
package obnorix.DAVClient;

import org.freepascal.rtl.TObject;

import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

@SuppressWarnings({"cast", "null"})
public class TElWebDAVErrorResponse extends TObject
{
	
	protected String FHref;
	protected String FStatus;
	protected String FError;
	protected String FDescription;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	// The node is cast to an element, so a non-element node fails with ClassCastException before
	// any structure check; a missing href or status child throws EElWebDAVClientError with code
	// 178177.
	public TElWebDAVErrorResponse(TElXMLDOMNode response)
	{
		TElXMLDOMElement node = null;
		TElXMLDOMElement e = (TElXMLDOMElement)(TElXMLDOMElement)response;
		node = SBXMLUtils.findChildElement(e, "href", "DAV:", "");
		if(node == null)
			throw new EElWebDAVClientError(178177, "Invalid XML structure");
		FHref = SBWebDAVClient.decodeXMLURL(node.getTextContent());
		node = SBXMLUtils.findChildElement(e, "status", "DAV:", "");
		if(node == null)
			throw new EElWebDAVClientError(178177, "Invalid XML structure");
		FStatus = node.getTextContent();
		node = SBXMLUtils.findChildElement(e, "error", "DAV:", "");
		// Missing optional children leave FError and FDescription null rather than empty.
		if(node != null)
			FError = node.getTextContent();
		node = SBXMLUtils.findChildElement(e, "responsedescription", "DAV:", "");
		if(node != null)
			FDescription = node.getTextContent();
	}
	
	@Override
	public void Destroy()
	{
		// The fields become empty strings, so getters called after Destroy return "" rather than
		// the parsed text.
		FHref = "";
		FStatus = "";
		FError = "";
		FDescription = "";
		super.Destroy();
	}
	
	// Leaves all four fields null; only the parsing constructor fills them.
	public TElWebDAVErrorResponse()
	{
		super();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public String getDescription()
	{
		return FDescription;
	}
	
	public String getError()
	{
		return FError;
	}
	
	public String getStatus()
	{
		return FStatus;
	}
	
	public String getURL()
	{
		return FHref;
	}
	
}
