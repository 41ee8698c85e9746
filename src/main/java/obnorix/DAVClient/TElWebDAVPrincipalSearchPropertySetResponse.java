/*
 * Parses a principal-search-property-set reply from a stream into an XML document it owns. It also
 * keeps a list of the root's principal-search-property child nodes, which getResponse and getCount
 * then read.
 */
package obnorix.DAVClient;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;

/**
* Represents a WebDAV response for a property search request.  
*/
public class TElWebDAVPrincipalSearchPropertySetResponse extends TObject
{
  /**
   * This list holds nodes that belong to FDoc. Destroy frees the list but not the nodes, so the
   * returned nodes are only usable while this object is alive.
   */
  protected ArrayList FResponseList;
  protected TElXMLDOMDocument FDoc;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  @Override
  public void Destroy()
  {
    {
      Object[] holder = {FResponseList};
      SBUtils.freeAndNil(holder);
      FResponseList = (ArrayList)(holder[0]);
    }
    {
      Object[] holder = {FDoc};
      SBUtils.freeAndNil(holder);
      FDoc = (TElXMLDOMDocument)(holder[0]);
    }
    super.Destroy();
  }
  
  /**
  * Loads the response from a stream (typically, a memory stream) containing the server's reply.  
  */
  public final void loadFromStream(TElStream strm) 
  {
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "DAVClient", "SBWebDAVClient", "TElWebDAVPrincipalSearchPropertySetResponse", "LoadFromStream", "Strm:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "DAVClient", "SBWebDAVClient", "TElWebDAVPrincipalSearchPropertySetResponse", "LoadFromStream", strm);
    }
    try 
    {
      FDoc.loadFromStream(strm);
      // The root must have this exact local name, otherwise loading fails.
      if (system.fpc_unicodestr_compare_equal(FDoc.getDocumentElement().getLocalName(), "principal-search-property-set") != 0)
        throw new EElWebDAVClientError(178177, "Invalid XML structure");
      {
        TElXMLDOMNode child = FDoc.getDocumentElement().getFirstChild();
        for (; child != null; child = child.getNextSibling())
        {
          // Child names are lowercased before the comparison, so "Principal-Search-Property" also
          // matches. New entries are appended after any already in the list.
          if (system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(child.getLocalName()), "principal-search-property") == 0)
            FResponseList.add_2(child);
        }
      }
    }
    catch(Exception e)
    {
      // The result of defaultExceptionHandler decides whether the original exception is rethrown
      // or replaced with a structure error.
      if (!SBBaseClasses.defaultExceptionHandler(e, ""))
        throw new EElWebDAVClientError(178177, "Invalid XML structure");
      else throw e;
    }
  }
  
  /**
  * Returns a property set with a given index.  
  */
  public final TElXMLDOMNode getResponse(int index) 
  {
    return (TElXMLDOMNode) FResponseList.getItem(index);
  }
  
  /**
  * Returns the number of property sets in the response.  
  */
  public final int getCount() 
  {
    return FResponseList.getCount();
  }
  
  public TElWebDAVPrincipalSearchPropertySetResponse() 
  {
    super();
    FResponseList = new ArrayList();
    FDoc = new TElXMLDOMDocument();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
}
