/*
 * Models the OpenDocument manifest element as an owned list of file entries plus an optional
 * version. loadFromXML checks the manifest element and rebuilds the list from its file-entry
 * children. saveToXML writes the manifest back and asks the formatter to append each entry in
 * order. The modified state combines the manifest's own flag with its entries' flags, and clearing
 * it also clears every entry. This class frees the entries it removes through delete or clear.
 */
package obnorix.ASiC;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElOpenDocumentXMLManifest extends TElOpenDocumentXMLElement 
{
  protected ArrayList FFileEntries = new ArrayList(); //TElOpenDocumentXMLManifestFileEntry
  protected String FVersion;
  
  public final int add(TElOpenDocumentXMLManifestFileEntry entry) 
  {
  int result = 0;
  
    // A null entry is not stored and yields -1, yet the manifest is still marked modified.
    result = -1;
    if (entry != null)
    {
      result = FFileEntries.add_2(entry);
    }
    FModified = true;
  
    return result;
  }
  
  public final int add(String fullPath, String mediaType) 
  {
  int result = 0;
  TElOpenDocumentXMLManifestFileEntry fileEntry = null;
  
    fileEntry = new TElOpenDocumentXMLManifestFileEntry();
    fileEntry.setFullPath(fullPath);
    fileEntry.setMediaType(mediaType);
    
    result = add(fileEntry);
  
    return result;
  }
  
  @Override
  public void clear() 
  {
  int i = 0;
  int stop = 0;
    // super.clear resets the manifest's own modified flag before the entries are freed.
    super.clear();
    stop = FFileEntries.getCount() - 1;
    if (stop >= 0)
    {
    	for (i = 0; i <= stop; i++)
        {
      	    ((TElOpenDocumentXMLManifestFileEntry)FFileEntries.getItem(i)).Free();
      	    // Each slot is nulled after freeing, so the list holds no freed objects before clear
      	    // runs.
      	    FFileEntries.setItem(i, null);
        }
    }
    FFileEntries.clear();
  }
  
  public final void delete(int index)  
  {
  	if ((index < 0) || (getCount() <= index))
  	{
  		// The index must be in 0..getCount()-1; with two entries, delete(2) throws.
  		throw new EElASiCError(737284, "Index out of bounds (%d)", index);
  	}
      ((TElOpenDocumentXMLManifestFileEntry)FFileEntries.getItem(index)).Free();
      FFileEntries.removeAt(index);
      FModified = true;
  }
  
  @Override
  public void Destroy()  
  {
    clear();
    
    Object[] t0 = new Object[] { FFileEntries };
    SBUtils.freeAndNil(t0);
    FFileEntries = (ArrayList) t0[0];
  
    super.Destroy();
  }
  
  public final int getCount()  
  {
    return FFileEntries.getCount();
  }
  
  public final TElOpenDocumentXMLManifestFileEntry getFileEntry(int index)  
  {
  	if ((index < 0) || (getCount() <= index))
  	{
  		throw new EElASiCError(737284, "Index out of bounds (%d)", index);
  	}
      return (TElOpenDocumentXMLManifestFileEntry)FFileEntries.getItem(index);
  }
  
  public final TElOpenDocumentXMLManifestFileEntry getFileEntryByFullPath(String fullPath)  
  {
    TElOpenDocumentXMLManifestFileEntry result = null;
    String s = null;
    int i = 0;
    int stop = 0;
    
    // The query and each stored path go through the same IRI-to-URI conversion and resolution
    // against "/" before comparePartURI, so matching works on those normalized forms. The first
    // match wins, and null means no entry matched.
    fullPath = SBXMLUtils.convertIRIToURI(fullPath);
    s = SBASiCContainer.resolveRelativePartURI("/", fullPath);
    
    stop = FFileEntries.getCount() - 1;
    if (stop >= 0)
    {
    	for (i = 0; i <= stop; i++)
      	{
    		if (SBASiCContainer.comparePartURI(SBASiCContainer.resolveRelativePartURI("/", 
    				SBXMLUtils.convertIRIToURI(((TElOpenDocumentXMLManifestFileEntry)FFileEntries.getItem(i)).getFullPath())), s) == 0)
           {
    			result = (TElOpenDocumentXMLManifestFileEntry)FFileEntries.getItem(i);
    			break;
           }
      	}
    }
    
    String[] t0 = new String[1];
    system.fpc_initialize_array_unicodestring(t0, 0);
    t0[0] = s;
    SBUtils.releaseString(t0);
  
    return result;
  }
  
  @Override
  public boolean getIsModified() 
  {
    boolean result = false;
    int i = 0;
    int stop = 0;
    
    // True if the manifest itself or any one entry is marked modified; the loop stops at the first
    // modified entry.
    result = super.getIsModified();
  
    if (!result) 
    {
      stop = FFileEntries.getCount() - 1;
      if (stop >= 0)
      {
      	for (i = 0; i <= stop; i++)
          {
          if (((TElOpenDocumentXMLManifestFileEntry)FFileEntries.getItem(i)).getIsModified()) 
          {
            result = true;
            break;
          }
        }
      }
    }
  
    return result;
  }
  
  public final void insert(int index, TElOpenDocumentXMLManifestFileEntry element)  
  {
    // Unlike add, this leaves the manifest's own modified flag unchanged.
    FFileEntries.insert(index, element);
  }
  
  @Override
  public void loadFromXML(TElXMLDOMElement element)  
  {
  	// Existing entries are freed first, so a failed load leaves only the entries read before the
  	// failure.
  	clear();
  	
  	if (element == null)
  	{
  		throw new EElASiCError(737282, "No XML element available");
  	}
      if (!(element instanceof TElXMLDOMElement) || 
    		  system.fpc_unicodestr_compare_equal(element.getLocalName(), "manifest") != 0 || 
    		  system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0") != 0)
      {
        throw new EElASiCError(737281, "Invalid XML element"); 
      }
    
    FXMLElement = element;
    FVersion = SBASiCContainer.getManifestAttribute(element, "version");
    
    for (TElXMLDOMNode node = element.getFirstChild(); node != null; node = node.getNextSibling())
    {
      // Node type 1 is an element node, so text, comment and other child nodes are skipped.
      if ((node.getNodeType() == 1) && 
    		  (system.fpc_unicodestr_compare_equal(node.getLocalName(), "file-entry") == 0) && 
    		  (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0") == 0))
      {
        TElOpenDocumentXMLManifestFileEntry entry = new TElOpenDocumentXMLManifestFileEntry();
        try {
          entry.loadFromXML((TElXMLDOMElement)node);
          // Entries go straight into the list rather than through add, so a freshly loaded
          // manifest is not marked modified.
          FFileEntries.add_2(entry);
        } catch (Throwable ex) {
          // the entry is not owned by the list yet, so it is freed here
          Object[] t0 = new Object[] { entry };
          SBUtils.freeAndNil(t0);
          throw ex;
        }
      }
    }
  }
  
  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)  
  {
    TElXMLDOMElement result = null;
    int i = 0;
    int stop = 0;
    
    if (document == null) 
    {
  	throw new EElASiCError(737283, "No XML document available");
    }
  	result = document.createElementNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "manifest");
    SBXMLUtils.addPrefixes(result, "manifest", "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0");
    // The new element replaces any element kept from an earlier load or save.
    FXMLElement = result;
    // The version is written only when non-empty; null and an empty string both omit it.
    if ((FVersion == null ? 0 : FVersion.length()) > 0) 
    {
      result.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "version", FVersion);
    }
    stop = getCount() - 1;
    if (stop >= 0)
    {
    	for (i = 0; i <= stop; i++)
      	{
    		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, getFileEntry(i), document);
      	}
    }
  
    return result;
  }
  
  @Override
  public void setIsModified(boolean value)  
  {
    int i = 0;
    int stop = 0;
    
    super.setIsModified(value);
  
    // Only clearing cascades: setIsModified(false) also clears each entry, while true marks just
    // the manifest, which getIsModified reports anyway.
    if (!value) 
    {
      stop = FFileEntries.getCount() - 1;
      if (stop >= 0)
      {
      	for (i = 0; i <= stop; i++)
      	{
      		((TElOpenDocumentXMLManifestFileEntry)FFileEntries.getItem(i)).setIsModified(false);
      	}
      }
    }
  }
  
  static public void fpc_init_typed_consts_helper() {
  }
  
  static {
	fpc_init_typed_consts_helper();
  }

	public String getVersion() {
		return FVersion;
	}

	public void setVersion(String value) {
		FVersion = value;
	}

}
