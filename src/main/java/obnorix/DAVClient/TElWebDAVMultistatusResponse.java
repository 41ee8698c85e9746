/*
 * Holds a parsed WebDAV multistatus document and indexes its response child nodes. loadFromStream
 * parses the stream into FDoc, checks the root name and collects each child whose local name is
 * response. getCount and getResponse then give access to those nodes. The nodes come from FDoc,
 * which Destroy frees together with the index list.
 */
package obnorix.DAVClient;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;

@SuppressWarnings({"cast", "null"})
public class TElWebDAVMultistatusResponse extends TObject
{
	
	protected ArrayList FResponseList = new ArrayList ();
	protected TElXMLDOMDocument FDoc = new TElXMLDOMDocument ();
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		{
			Object[] listRef = new Object[]{FResponseList};
			SBUtils.freeAndNil(listRef);
			FResponseList = (ArrayList)listRef[0];
		}
		{
			Object[] docRef = new Object[]{FDoc};
			SBUtils.freeAndNil(docRef);
			FDoc = (TElXMLDOMDocument)docRef[0];
		}
		super.Destroy();
	}
	
	public final void loadFromStream(TElStream st)
	{
		try {
			FDoc.loadFromStream(st);
			// The root check is case-sensitive and ignores the namespace, unlike the
			// case-insensitive response check below.
			if(system.fpc_unicodestr_compare_equal(FDoc.getDocumentElement ().getLocalName (), "multistatus") != 0)
				throw new EElWebDAVClientError(178177, "Invalid XML structure");
			for(TElXMLDOMNode n = FDoc.getDocumentElement ().getFirstChild (); n != null; n = n.getNextSibling ())
			{
				// Local names are lower-cased first, so Response and RESPONSE also match; children
				// with any other name are skipped.
				if(system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(n.getLocalName ()), "response") == 0)
					FResponseList.add_2(n);
			}
		} catch(Exception ex){
			{
				// Exceptions for which defaultExceptionHandler returns false are replaced by an
				// invalid-structure error with code 178177; all others are rethrown unchanged.
				if(!SBBaseClasses.defaultExceptionHandler(ex, ""))
					throw new EElWebDAVClientError(178177, "Invalid XML structure");
				else
				throw ex;
			}
		}
	}
	
	// Returns the i-th collected response node, counting from 0 in document order.
	public final TElXMLDOMNode getResponse(int i)
	{
		TElXMLDOMNode result;
		result = (TElXMLDOMNode)(TElXMLDOMNode)FResponseList.getItem (i);
		return result;
	}
	
	public final int getCount()
	{
		int result;
		result = FResponseList.getCount ();
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
