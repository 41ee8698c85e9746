/*
 * Holds the file entries of an OpenDocument manifest and reads or writes them as a manifest
 * element in the manifest namespace. The list owns its entries: clear, delete and Destroy free
 * them. add and delete set the modified flag, getIsModified also reports true when any entry has
 * changed, and setIsModified(false) resets every entry too. Lookup by path puts both the query and
 * each stored path into one resolved URI form before comparing them.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElOpenOfficeXMLManifest extends TElOfficeOpenXMLElement
{
  static 
  {
    fpc_init_typed_consts_helper();
  }
  /**
   * Owns every entry it holds; entries are freed when removed or cleared.
   */
  ArrayList FFileEntries;
  
  public TElOpenOfficeXMLManifest()
  {
    FFileEntries = new ArrayList();
  }
  
  public final int add(TElOpenOfficeXMLManifestFileEntry entry)
  {
    // A null entry is not stored and yields -1, but the manifest is still marked modified.
    int result = (entry == null)? -1 : FFileEntries.add_2(entry);
    FModified = true;
    return result;
  }
  
  public final int add(String fullPath, String mediaType)
  {
    TElOpenOfficeXMLManifestFileEntry a_FileEntry = new TElOpenOfficeXMLManifestFileEntry();
    a_FileEntry.setFullPath(fullPath);
    a_FileEntry.setMediaType(mediaType);
    return add(a_FileEntry);
  }
  
  @Override
  public void clear()
  {
    super.clear();
    // The loop starts at -1 and increments first, so each index 0..last is visited once, e.g. 3
    // entries gives last 2 and visits 0, 1, 2.
    int last = FFileEntries.getCount() - 1;
    if (last >= 0)
    {
      int i = -1;
      do
      { 
        i++;
        TElOpenOfficeXMLManifestFileEntry a_FileEntry = (TElOpenOfficeXMLManifestFileEntry)FFileEntries.getItem(i);
        a_FileEntry.Free();
        // The slot is nulled after its entry is freed and before the list itself is emptied.
        FFileEntries.setItem(i, null);
      }
      while (last > i);
    }
    FFileEntries.clear();
  }
  
  public final void delete(int index)
  {
    // Valid indexes run from 0 to getCount()-1; anything else throws.
    if ((index < 0) || (getCount() <= index))
    {      
      throw new EElOfficeXMLError(733187, "Index out of bounds (%d)", index);
    }
    ((TElOpenOfficeXMLManifestFileEntry)FFileEntries.getItem(index)).Free();
    // The entry is freed before its slot is removed.
    FFileEntries.removeAt(index);
    FModified = true;
  }

  @Override
  public void Destroy()
  {
    // clear frees the entries; freeAndNil then frees the list and writes null back through the
    // holder.
    clear();
    {
      Object[] objs = new Object[1];
      objs[0] = FFileEntries;    
      SBUtils.freeAndNil(objs);
      FFileEntries = (ArrayList)objs[0];
    }
    super.Destroy();
  }
  
  public final int getCount()
  {
    return FFileEntries.getCount();
  }
  
  public final TElOpenOfficeXMLManifestFileEntry getFileEntry(int index)
  {
    if ((index < 0) || (getCount() <= index))
    {      
      throw new EElOfficeXMLError(733187, "Index out of bounds (%d)", index);
    }
    return (TElOpenOfficeXMLManifestFileEntry)FFileEntries.getItem(index);
  }
  
  public final TElOpenOfficeXMLManifestFileEntry getFileEntryByFullPath(String fullPath)
  {
    TElOpenOfficeXMLManifestFileEntry a_FileEntry = null;
        
    // The query path gets the same IRI-to-URI conversion and resolution against "/" that each
    // stored path gets below, so both sides are compared in one form.
    String my_fullPath = SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(fullPath));
    
    int last = FFileEntries.getCount() - 1;
    if (last >= 0)
    {
      int i = -1;
      do
      { 
        i++;
        String CmpName = SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(((TElOpenOfficeXMLManifestFileEntry)FFileEntries.getItem(i)).getFullPath()));
        if (SBOfficeXMLCore.comparePartURI(CmpName, my_fullPath) == 0)
        {
          a_FileEntry = (TElOpenOfficeXMLManifestFileEntry)FFileEntries.getItem(i);
          // Returns the first match; later entries with an equal path are never reached, and null
          // is returned when none match.
          break;
        }
      }
      while (last > i);
    }
    
    String[] pathHolder = new String[1];
    system.fpc_initialize_array_unicodestring(pathHolder, 0);
    pathHolder[0] = my_fullPath;
    // Releases the temporary normalized path before returning.
    SBUtils.releaseString(pathHolder);
    my_fullPath = pathHolder[0];
    return a_FileEntry;
 
  }
  
  @Override
  public boolean getIsModified()
  {					 
    // Entries are checked only when the manifest's own flag is not set.
    boolean result = super.getIsModified();
    if (!result)
    {
      int last = FFileEntries.getCount() - 1;
      if (last >= 0)
      {
        int i = -1;
        do
        {
          i++;
          if (((TElOpenOfficeXMLManifestFileEntry)FFileEntries.getItem(i)).getIsModified())
          {
            result = true;
            break;
          }
          
        }
        while (last > i);
      }
    }
    return result;
  }
  
  public final void insert(int index, TElOpenOfficeXMLManifestFileEntry entry)
  {
    // Unlike add, this does not set the modified flag.
    FFileEntries.insert(index, entry);
  }
  
  @Override
  public void loadFromXML(TElXMLDOMElement element)
  {
      // Clearing comes first, so earlier entries are dropped even when the element is then
      // rejected.
      clear();
      if (element == null)
      {
        throw new EElOfficeXMLParseError(734211, "No XML element available");
      }
      // Only a "manifest" element in the manifest namespace is accepted.
      if(!((element != null) && (element instanceof TElXMLDOMElement) && (system.fpc_unicodestr_compare_equal(element.getLocalName(), "manifest") == 0) &&(system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0") == 0)))
      {      
        throw new EElOfficeXMLParseError(734210, "Invalid XML element");
      }
      FXMLElement = element;

      TElXMLDOMNode node = element.getFirstChild();
      while (true)
      {
        if (node == null)
        {
          break;
        }
        // element node
        if (node.getNodeType() == 1)
        {
          // Only "file-entry" children are parsed; other children and non-element nodes are
          // skipped.
          if ((system.fpc_unicodestr_compare_equal(node.getLocalName(), "file-entry") == 0) && (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0") == 0))
          {
            TElOpenOfficeXMLManifestFileEntry a_FileEntry = new TElOpenOfficeXMLManifestFileEntry();
            try
            {
              a_FileEntry.loadFromXML((TElXMLDOMElement)node);
              FFileEntries.add_2(a_FileEntry);
            }
            catch (Throwable e)
            {
              // A failed entry is freed and the error rethrown; entries parsed before it stay in
              // the list.
              Object[] objs = new Object[1];
              objs[0] = a_FileEntry;
              SBUtils.freeAndNil(objs);
              throw e;
            }
          }
        }
        node = node.getNextSibling();
      }
  }
  
  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
  {
    if (document == null)
    {
      throw new EElOfficeXMLError(734212, "No XML document available");      
    }

    // Each call builds a new element, which replaces the one held in FXMLElement.
    TElXMLDOMElement element = document.createElementNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "manifest");
    // Declares the "manifest" prefix on the root element.
    SBXMLUtils.addPrefixes(element, "manifest", "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0");
    FXMLElement = element;

    int last = getCount()-1;
    if (last >= 0)
    {
      int i = -1;
      do
      { 
        i++;
        // Each entry is appended in list order through the formatter.
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, getFileEntry(i), document);
      }
      while (last > i);
    }

    return element;
  }
  
  @Override
  public void setIsModified(boolean value)
  {
    super.setIsModified(value);
    // Only a false value is passed on to the entries; true changes just the manifest's own flag.
    if (!value)
    {
      int last = FFileEntries.getCount()-1;
      if (last >= 0)
      {
        int i = -1;
        do
        { 
          i++;
          ((TElOpenOfficeXMLManifestFileEntry)FFileEntries.getItem(i)).setIsModified(false);
        }
        while (last > i);
      }
    }
  }
  
  public static void fpc_init_typed_consts_helper()
  {
    //INITIALIZATION
    //Do nothing
  }  
}
