/*
 * Models a SAML 2.0 metadata EntitiesDescriptor: an optional enveloped signature, validity and
 * caching attributes, an ID and Name, foreign-namespace extensions, and a list of child entity
 * descriptors. loadFromXML checks the element name and clears state. When a Signature child
 * exists, it verifies it through the handler before reading attributes, extensions and children,
 * and it builds TElSAMLEntityDescriptorElement and TElSAMLEntitiesDescriptorElement objects
 * recursively. saveToXML rebuilds the element in the metadata namespace and, when FSigned is set,
 * passes the finished element to the signature handler. Both directions require at least one child
 * entity.
 */
package obnorix.SAMLCommon;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XMLSecurity.TElXMLSignature;

public class TElSAMLEntitiesDescriptorElement
   extends TElSAMLMetadataRootElement 
{
  /**
   * Set on load when a Signature child exists, and callers can also set it; saveToXML asks the
   * handler to sign only when it is true.
   */
  protected boolean FSigned;
	
	
	protected String FElementName = "EntitiesDescriptor";
    protected String FID = SBStrUtils.EmptyString;
    /**
     * The empty date-time marks "not set"; saveToXML compares against it before writing
     * validUntil.
     */
    protected Date FValidUntil = SBDateUtils.emptyDateTime();
    protected String FCacheDuration = SBStrUtils.EmptyString;
    protected TElXMLSignature FSignature = null;
    /**
     * Holds generic TElSAMLElement objects built from Extensions children outside the metadata
     * namespace.
     */
    protected ArrayList FExtensions = new ArrayList();
    protected String FName = SBStrUtils.EmptyString;
    /**
     * Mixes single entity descriptors and nested collections, so a caller narrowing an item beyond
     * TElSAMLElement has to check its type first.
     */
    protected ArrayList FEntities = new ArrayList();
	
	@Override
	public void Destroy()
	{
		// cleanup only empties the lists; the list objects and the element name are freed here
		// alone, because clear() must leave them usable for the next load.
		cleanup();
        // strings and objects are released through one-element arrays acting as var parameters
        String[] StrRef = new String[] {FElementName};
        SBUtils.releaseString(StrRef);
        FElementName = StrRef[0];
        Object[] ObjRef = new Object[] {FExtensions};
        SBUtils.freeAndNil(ObjRef);
        FExtensions = (ArrayList)ObjRef[0];
        ObjRef = new Object[] {FEntities};
        SBUtils.freeAndNil(ObjRef);
        FEntities = (ArrayList)ObjRef[0];
          
        super.Destroy();
	}
	
	private void cleanup()
	{
      String[] StrRef = new String[] {FName};
      SBUtils.releaseString(StrRef);
      FName = StrRef[0];
      StrRef = new String[] {FID};
      SBUtils.releaseString(StrRef);
      FID = StrRef[0];
      FValidUntil = SBDateUtils.emptyDateTime();
      StrRef = new String[] {FCacheDuration};
      SBUtils.releaseString(StrRef);
      FCacheDuration = StrRef[0];
      // Freeing the signature and resetting FSigned together means a cleared element is not signed
      // on the next save unless FSigned is set again.
      Object[] ObjRef = new Object[] {FSignature};
      SBUtils.freeAndNil(ObjRef);
      FSignature = (TElXMLSignature)ObjRef[0];
      FSigned = false;	
      // The lists are passed to freeList without reassigning the fields, so the fields still
      // reference the same list objects afterwards.
      SBXMLSAMLCore.freeList(FExtensions);
      SBXMLSAMLCore.freeList(FEntities);
	}
	
    @Override
    public void clear() 
    {
      cleanup();
      super.clear();
    }
	
	@Override
	public void loadFromXML(TElXMLDOMElement Element)
	{
	  TElXMLDOMElement SigElement =  (TElXMLDOMElement)null;
	  TElXMLDOMElement ResElement =  (TElXMLDOMElement)null;
	  TElXMLDOMNode Attr = (TElXMLDOMNode)null;
	  TElXMLDOMElement XElement = null;
	  TElXMLNodeSet XList = null;
	  TElXMLNodeSet ChildNodes = null;
	  TElXMLNamespaceMap NSMap = null;
	  TElSAMLElement SAMLElement = null;
	  Object[] ObjRef;
	  int i = 0;
      
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != (Integer) (0))
      {
        if (Element != null)
        {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "" /* dmpUserID */,
             "SAMLCommon" /* dmpModuleName */, "SBXMLSAMLMetadata" /* dmpUnitName */,
             "TElSAMLEntitiesDescriptorElement" /* dmpClassName */,
             "LoadFromXML" /* dmpMethodName */,
             "" + "Element: " + Element.getInnerXML() /* dmpMessage */);
        }
      }
	
	  if (Element == null)
	  {
        throw new EElSAMLError(725003, "No XML element available.");
	  }
	
	  // Rejection happens before clear(), so the existing content survives an element with the
	  // wrong name.
	  if (system.fpc_unicodestr_compare_equal(Element.getLocalName(), FElementName) != 0)
	  {
        throw new EElSAMLError(725009, "Invalid XML element.");
	  }
	
	  clear();
	
	  FXMLElement = Element;
	
	  // The signature is parsed and checked before any attribute or child is read, so a failed
	  // check stops loading with an exception. Only a handler that is a TElSAMLSignatureHandler is
	  // asked to unprotect; otherwise the signature is loaded but not checked.
	  SigElement = SBXMLSAMLCore.samlFindChildElement(Element, "Signature", "http://www.w3.org/2000/09/xmldsig#");
	  if (SigElement != null)
	  {
		  FSigned = true;
		  FSignature = new TElXMLSignature();
		  FSignature.loadFromXML(SigElement);
		  
		  if (FHandler != null)
		  {
            if (FHandler instanceof TElSAMLSignatureHandler)
            {
			  boolean secRes;
			  TElXMLDOMElement[] ResElementRef = new TElXMLDOMElement[1];
			
			  // The result element comes back through a one-element array acting as an out
			  // parameter; a false return throws.
			  secRes = FHandler.unprotect(Element.getOwnerDocument(), Element, ResElementRef);
			  ResElement = ResElementRef[0];
			  if (!secRes)
		
			    throw new EElSAMLError("Element signature is invalid");
            }
		  }
	  }
	
	  Attr = Element.getAttributes().getNamedItem("validUntil");
	  if (Attr != null)
	  {
        FValidUntil = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr)Attr).getValue());
	  }
	
	  Attr = Element.getAttributes().getNamedItem("cacheDuration");
	  if (Attr != null)
	  {
        FCacheDuration = ((TElXMLDOMAttr)Attr).getValue();
	  }
	
	  Attr = Element.getAttributes().getNamedItem("ID");
	  if (Attr != null)
		  FID = ((TElXMLDOMAttr)Attr).getValue();
	
	  Attr = Element.getAttributes().getNamedItem("Name");
	  if (Attr != null)
		  FName = ((TElXMLDOMAttr)Attr).getValue();
	
	  XElement = SBXMLSAMLCore.samlFindChildElement(Element, "Extensions", "urn:oasis:names:tc:SAML:2.0:metadata");
	
	  if (XElement != null)
	  {
	    Attr = XElement.getFirstChild();
	    while (Attr != null)
	    {
		  // Non-element nodes are skipped, and element children in the metadata namespace itself
		  // are ignored; every other element becomes a generic TElSAMLElement.
		  if (Attr instanceof TElXMLDOMElement && 
                        system.fpc_unicodestr_compare_equal(Attr.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:metadata") != 0)
		  {
			  SAMLElement = new TElSAMLElement();
			  SAMLElement.loadFromXML((TElXMLDOMElement)Attr);
			  FExtensions.add_2(SAMLElement);
		  }
		  Attr = Attr.getNextSibling();
          }
	  }
	
	  // Two separate selections are made: all EntityDescriptor children are added first, then all
	  // EntitiesDescriptor children, so document order is not kept across the two kinds. For
	  // children A (EntityDescriptor), B (EntitiesDescriptor) and C (EntityDescriptor), FEntities
	  // becomes [A, C, B], and saveToXML writes them in that order.
	  NSMap = new TElXMLNamespaceMap();
	  try
	  {
        NSMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
        XList = Element.selectNodes("md:EntityDescriptor", NSMap);
	
        if (XList != null)
        {
	      for (i = 0; i <= XList.getCount() - 1; i ++)
	      {
		    // Each child load runs the same name checks, so an invalid descendant aborts the whole
		    // load with its exception.
		    SAMLElement = new TElSAMLEntityDescriptorElement();
		    SAMLElement.loadFromXML((TElXMLDOMElement)XList.getNode(i));
		    FEntities.add_2(SAMLElement);
	      }
        }
	  }
	  finally
	  {
        // The node set and namespace map are freed in finally, so they are released even when a
        // child load throws.
        ObjRef = new Object[] {XList};
        SBUtils.freeAndNil(ObjRef);
        XList = (TElXMLNodeSet)ObjRef[0];
        ObjRef = new Object[] {NSMap};
        SBUtils.freeAndNil(ObjRef);
        NSMap = (TElXMLNamespaceMap)ObjRef[0];
	  }
	
	  NSMap = new TElXMLNamespaceMap();
	  try
	  {
        NSMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
        ChildNodes = Element.selectNodes("md:EntitiesDescriptor", NSMap);
	
        if (ChildNodes != null)
        {
	      for (i = 0; i <= ChildNodes.getCount() - 1; i ++)
	      {
		    // Nested collections recurse into this same class, so each validates its own name and
		    // needs its own entities.
		    SAMLElement = new TElSAMLEntitiesDescriptorElement();
		    SAMLElement.loadFromXML((TElXMLDOMElement)ChildNodes.getNode(i));
		    FEntities.add_2(SAMLElement);
	      }
        }
	  }
	  finally
	  {
	    ObjRef = new Object[] {ChildNodes};
	    SBUtils.freeAndNil(ObjRef);
	    ChildNodes = (TElXMLNodeSet)ObjRef[0];
	    ObjRef = new Object[] {NSMap};
	    SBUtils.freeAndNil(ObjRef);
	    NSMap = (TElXMLNamespaceMap)ObjRef[0];
	  }
	
	  // This check runs after clear(), the attribute reads and the child loads, so when it throws
	  // the object keeps what was loaded so far.
	  if (FEntities.getCount() < 1)
	  {
        throw new EElSAMLError(725009, "Invalid XML element.");
	  }
	   	
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
	{
	  int i = 0;
	
	  TElXMLDOMElement Element =  (TElXMLDOMElement)null;
      TElXMLDOMElement ExtensionsElement = (TElXMLDOMElement)null;
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != (Integer) (0))
      {
        if (Document != null)
        {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "" /* dmpUserID */,
            "SAMLCommon" /* dmpModuleName */, "SBXMLSAMLMetadata" /* dmpUnitName */,
            "TElSAMLEntitiesDescriptorElement" /* dmpClassName */,
            "SaveToXML" /* dmpMethodName */,
            "" + "Document: " + Document.getInnerXML() /* dmpMessage */);
        }
      }
	
	  Element = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:metadata", FElementName);
	
      if (!SBDateUtils.dateTimeEquals(FValidUntil, SBDateUtils.emptyDateTime()))
        Element.setAttribute("validUntil", SBXMLSAMLCore.dateTimeToString(FValidUntil));
	  else
        if (((FCacheDuration == null) ? 0 : FCacheDuration.length()) > 0)
        Element.setAttribute("cacheDuration", FCacheDuration);
	
	  if (((FID == null) ? 0 : FID.length()) > 0)
              Element.setAttribute("ID", FID);
	
	  if (((FName == null) ?  0: FName.length()) > 0)
        Element.setAttribute("Name", FName);
	
	  // Extensions are appended before the entities so they come first in the output; the wrapper
	  // element is created only when at least one extension exists.
	  if (FExtensions.getCount() > 0)
	  {
		  ExtensionsElement = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:metadata", "Extensions");
		  Element.appendChild(ExtensionsElement);
	
		  for (i = 0; i <= FExtensions.getCount() - 1; i ++)
		    ExtensionsElement.appendChild(((TElSAMLElement)FExtensions.getItem(i)).saveToXML(Document));
	  }
	
	  // By this point the attributes and Extensions are already on the new element, but the
	  // element is never returned when this throws, so the caller gets only the exception.
	  if (FEntities.getCount() < 1)
	  {
        throw new EElSAMLError(725009, "Invalid XML element.");
	  }
	
	  for (i = 0; i <= FEntities.getCount() - 1; i ++)
	    Element.appendChild(((TElSAMLElement)FEntities.getItem(i)).saveToXML(Document));
	
	  // Signing runs only after every child is appended, so protect receives the complete element.
	  // If the handler is not a TElSAMLSignatureHandler, the element is returned unsigned even
	  // though FSigned is true.
	  if (FSigned)
	  {
		  if (FHandler != null)
		  {
             if (FHandler instanceof TElSAMLSignatureHandler)
                FHandler.protect(Document, Element);
          }
	  }
	  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != (Integer) (0))
      {
        if (Element != null)
        {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "" /* dmpUserID */,
            "SAMLCommon" /* dmpModuleName */, "SBXMLSAMLMetadata" /* dmpUnitName */,
            "TElSAMLEntitiesDescriptorElement" /* dmpClassName */,
            "SaveToXML" /* dmpMethodName */,
            "" + "Result: " + Element.getInnerXML() /* dmpMessage */);
        } 
      }
	
	  return Element;
	}
	
  /// <summary>
  /// Indicates the time instant of expiry of the metadata contained in the element.
  /// </summary>
  public Date getValidUntil() {
      return this.FValidUntil;
  }
  
  public void setValidUntil(Date aValidUntil) {
	  this.FValidUntil = aValidUntil;
  }  
  
	/**
   * Indicates the maximum length of time a consumer should cache the metadata contained in the element.
   * 
   */
	public String getCacheDuration() {
		return this.FCacheDuration;
  }
  
  public void setCacheDuration(String aCacheDuration) {
    this.FCacheDuration = aCacheDuration;
  }    
	
	/**   
	 * An enveloped digital signature (in the form of a Signature element) authenticating the information in the containing element.
	*/
	public TElXMLSignature getSignature() {
		return this.FSignature;
    }
	
	/**
	 *  Reflects whether element is signed.
	 */
	public boolean getSigned() {
		return this.FSigned;
    }
    
	/**
	 * Only affects whether saveToXML asks for signing; it does not create or remove FSignature.
	 */
	public void setSigned(boolean aSigned) {
		this.FSigned = aSigned;
    }
		
	/**
	 * Optional extensions to the element.
	 */
	public ArrayList getExtensions(){
		// Returns the live list, so extensions a caller adds are written on the next save; each
		// item must be a TElSAMLElement because saveToXML casts to it.
		return this.FExtensions;
	}

  /// <summary>
  /// Unique name or label for the collection of metadata. 
  /// </summary>
  public String getName() {
    return this.FName;
    
  }
  
  public void setName(String aName) {
    this.FName = aName;
  }

  /// <summary>
  /// Unique identifier for the element.
  /// </summary>	
  public String getID() {
	  return this.FID;
  }
  
  public void setID(String aID) {
    this.FID = aID;
  }
  
  /// <summary>
  /// Specifies a collection of SAMLEntityDescriptor and/or SAMLEntitiesDescriptor sub-elements.
  /// </summary>
  public ArrayList getEntities(){
	  // Returns the live list; saveToXML casts every item to TElSAMLElement and throws when the
	  // list is empty.
	  return this.FEntities;
  }

}
