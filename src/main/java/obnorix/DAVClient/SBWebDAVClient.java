/*
 * Static helpers and constants shared by the WebDAV client classes: message texts, response codes
 * and small utility routines. addSlash normalizes directory paths, and httpSuccess and
 * unauthorized classify status and error codes. hrefsToList pulls DAV href values out of an XML
 * element into a string list, decoding them through decodeXMLURL when asked. A static tick counter
 * is advanced by tickCounter.
 */
package obnorix.DAVClient;

import org.freepascal.rtl.system;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

@SuppressWarnings({"cast", "null"})
public final class SBWebDAVClient
{
	
	// Shared static counter advanced by tickCounter; the increment is not synchronized.
	static long G_TickCounter;
	public static final byte SB_WEBDAV_MULTI_STATUS_RESPONSE = -49;
	public static final byte SB_WEBDAV_NO_CONTENT_RESPONSE = -52;
	public static final String SHTTPSWebDAVClientNotSet = "You must set HTTPSWebDAVClient property first";
	// Format string that takes two %s arguments.
	public static final String SHTTPSWebDAVClientPrecondFailed = "Precondition failed: %s: %s";
	public static final String SHTTPSWebDAVClientProtectedOrInheritedACE = "Protected and inherited ACEs can't be used in ACL change request";
	static int tickCounterMaxCount = 24;
	public static final byte wdcOne = (int)(1);
	public static final byte wdcThree = (int)(4);
	public static final byte wdcTwo = (int)(2);
	
	// Appends a trailing '/' unless the string is null, empty or already ends in one; for example
	// "dav/files" becomes "dav/files/", while "dav/" and "" come back unchanged and null is
	// returned as null.
	public static final String addSlash(String dir)
	{
		String result;
		int l = 0;
		// A null argument counts as length zero, so the charAt check below is skipped.
		if(dir == null)
			l = 0;
		else
		l = dir.length();
		// 47 is the character code of '/'; the short-circuit && keeps charAt from running on an
		// empty string.
		if(((int)(l) > (int)(0)) && (dir.charAt ((int)(l) - (int)(1)) != (char)(47)))
		{
			String[] dirRef = new String[1];
			system.fpc_initialize_array_unicodestring((Object)dirRef, (int)(0));
			dirRef[((int)(0)) - ((int)(0))] = dir;
			// The concatenation helper writes dir + "/" into the one-element holder array, which
			// is then copied back into dir.
			system.fpc_unicodestr_concat(dirRef, dir, "/");
			dir = dirRef[0];
		}
		result = dir;
		return result;
	}
	
	// True only when the error code is 178441 and the supplementary code is 401, the HTTP
	// Unauthorized status; any other pair gives false, and e must not be null.
	public static final boolean unauthorized(EObnoRixError e)
	{
		boolean result;
		result = (boolean)((boolean)((int)(e.getErrorCode ()) == (int)(178441)) && (boolean)((int)(e.getSupplErrorCode ()) == (int)(401)));
		return result;
	}
	
	// Decodes percent-encoded href text through SBEncoding.urlDecode; it is package-private so
	// parsing classes such as TElWebDAVErrorResponse can reuse it.
	static final String decodeXMLURL(String URL)
	{
		String result;
		result = SBEncoding.urlDecode(URL, false);
		return result;
	}
	
	// Appends the text of every direct D:href child of rt to list in document order, without
	// clearing list first; with decodeHREF set, each value goes through decodeXMLURL before it is
	// added.
	static final void hrefsToList(TElXMLDOMElement rt, TElStringList list, boolean decodeHREF)
	{
		TElXMLNodeSet hrefs = null;
		TElXMLNamespaceMap nsm = new TElXMLNamespaceMap ();
		try {
			// The prefix D must be mapped to the DAV: namespace, or the D:href query would not
			// match.
			nsm.addNamespace("D", "DAV:");
			hrefs = rt.selectNodes("D:href", nsm);
			for(int i = (int)0, stop = (int)(hrefs.getCount ()) - (int)(1); i <= stop; i++)
			{
				if(!decodeHREF)
					list.add(((TElXMLDOMElement)hrefs.getNode (i)).getTextContent ());
				else
				list.add(decodeXMLURL(((TElXMLDOMElement)hrefs.getNode (i)).getTextContent ()));
			}
		} finally {
			{
				// The node set and namespace map are freed in finally, so they are released even
				// when selectNodes or list.add throws.
				Object[] hrefsRef = new Object[]{hrefs};
				SBUtils.freeAndNil(hrefsRef);
				hrefs = (TElXMLNodeSet)hrefsRef[0];
			}
			{
				Object[] nsmRef = new Object[]{nsm};
				SBUtils.freeAndNil(nsmRef);
				nsm = (TElXMLNamespaceMap)nsmRef[0];
			}
		}
	}
	
	// Inclusive 2xx range check: 200 and 299 give true, 199 and 300 give false, and 207 counts as
	// success.
	public static final boolean httpSuccess(int resp)
	{
		boolean result;
		result = (boolean)((boolean)((int)(resp) >= (int)(200)) && (boolean)((int)(resp) <= (int)(299)));
		return result;
	}
	
	// Bumps the shared G_TickCounter by one on each call.
	static final void tickCounter()
	{
		G_TickCounter++;
	}
	
}
