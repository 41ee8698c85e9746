/*
 * Represents one file-entry of an OpenDocument manifest: full path, media type, preferred view
 * mode, size and version. loadFromXML checks the element's name and namespace and then reads these
 * attributes. saveToXML writes them back; it always emits full path and media type, and the other
 * attributes only when they are set. Every setter marks the entry modified, and the owning
 * manifest reads that flag through getIsModified.
 */
package obnorix.ASiC;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOpenDocumentXMLManifestFileEntry extends TElOpenDocumentXMLElement
{
  protected String FFullPath = SBXMLDefs.EmptyXMLString;
  protected String FMediaType = SBXMLDefs.EmptyXMLString;
  protected String FPreferredViewMode = SBXMLDefs.EmptyXMLString;
  protected String FVersion = SBXMLDefs.EmptyXMLString;
  /**
   * -1 means no size: it is the default, the value clear restores, and what an unparsable size
   * attribute loads as.
   */
  protected int FSize = -1;
  
  @Override
  public void clear()  
  {
    super.clear();
    FFullPath = SBXMLDefs.EmptyXMLString;
    FMediaType = SBXMLDefs.EmptyXMLString;
    FPreferredViewMode = SBXMLDefs.EmptyXMLString;
    FVersion = SBXMLDefs.EmptyXMLString;
    FSize = -1;
  }
  
  @Override
  public void Destroy()  
  {
    // Each string field is passed to the helper in a one-element array, and the reference the
    // helper leaves is written back.
    String[] t0 = new String[1]; 
    system.fpc_initialize_array_unicodestring(t0,0);
    t0[0] = FFullPath;
    SBUtils.releaseString(t0);
    FFullPath = t0[0];
    
    t0 = new String[1]; system.fpc_initialize_array_unicodestring(t0,0);
    t0[0] = FMediaType;
    SBUtils.releaseString(t0);
    FMediaType = t0[0];
    
    t0 = new String[1]; system.fpc_initialize_array_unicodestring(t0,0);
    t0[0] = FPreferredViewMode;
    SBUtils.releaseString(t0);
    FPreferredViewMode = t0[0];
    
    t0 = new String[1]; system.fpc_initialize_array_unicodestring(t0,0);
    t0[0] = FVersion;
    SBUtils.releaseString(t0);
    FVersion = t0[0];
    
    super.Destroy();
  }
  
  @Override
  public boolean getIsModified()  
  {
    return super.getIsModified();
  }
  
  @Override
  public void loadFromXML(TElXMLDOMElement element)  
  {
    // clear runs before validation, so a rejected element still wipes the previous values and
    // resets the modified flag.
    clear();
    
    if (element == null)
    {
  	throw new EElASiCError(737282, "No XML element available");
    }
      if (!(element instanceof TElXMLDOMElement) || 
    		  system.fpc_unicodestr_compare_equal(element.getLocalName(), "file-entry") != 0 || 
    		  system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0") != 0)
      {
        throw new EElASiCError(737281, "Invalid XML element"); 
      }
    
    FXMLElement = element;
    // Fields are assigned directly rather than through the setters, so loading does not mark the
    // entry modified.
    FFullPath = SBASiCContainer.getManifestAttribute(element, "full-path");
    FMediaType = SBASiCContainer.getManifestAttribute(element, "media-type");
    FPreferredViewMode = SBASiCContainer.getManifestAttribute(element, "preferred-view-mode");
    // strToIntDef falls back to -1: size="1024" loads as 1024, while size="abc" loads as -1.
    FSize = SBStrUtils.strToIntDef(SBASiCContainer.getManifestAttribute(element, "size"), -1);
    FVersion = SBASiCContainer.getManifestAttribute(element, "version");
  }
  
  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)  
  {
    TElXMLDOMElement result = null;
    
    if (document == null) 
    {
  	throw new EElASiCError(737283, "No XML document available");
    } 
      result = document.createElementNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "file-entry");
      FXMLElement = result;
      // Full path and media type are written even when empty, so the element always carries both
      // attributes.
      result.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "full-path", FFullPath);
      result.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "media-type", FMediaType);
      if ((FPreferredViewMode == null ? 0 : FPreferredViewMode.length()) > 0) 
      {
        result.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "preferred-view-mode", 
        		FPreferredViewMode);
      }
      // A size of 0 is written as "0"; only negative sizes are left out.
      if (FSize >= 0) 
      {
        result.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "size", 
        		SBStrUtils.intToStr(FSize));
      }
      if ((FVersion == null ? 0 : FVersion.length()) > 0) 
      {
        result.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "version", 
        		FVersion);
      }
    
    return result;
  }
  
  public final void setFullPath(String value)  
  {
    FFullPath = value;
    // Marks the entry modified even when the new value equals the old one.
    FModified = true;
  }
  
  @Override
  public void setIsModified(boolean value)  
  {
    super.setIsModified(value);
  }
  
  public final void setMediaType(String value)  
  {
    FMediaType = value;
    FModified = true;
  }
  
  public final void setPreferredViewMode(String value)  
  {
    FPreferredViewMode = value;
    FModified = true;
  }
  
  public final void setSize(int value)  
  {
    FSize = value;
    FModified = true;
  }
  
  public final void setVersion(String value)  
  {
    FVersion = value;
    FModified = true;
  }

  static public void fpc_init_typed_consts_helper() {
  }
  
  static {
	fpc_init_typed_consts_helper();
  }

	public String getFullPath() {
		return FFullPath;
	}

	public String getMediaType() {
		return FMediaType;
	}

	public String getPreferredViewMode() {
		return FPreferredViewMode;
	}

	public int getSize() {
		return FSize;
	}

	public String getVersion() {
		return FVersion;
	}
}
