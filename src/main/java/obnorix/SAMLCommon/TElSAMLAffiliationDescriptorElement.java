/*
 * Models a SAML 2.0 metadata AffiliationDescriptor and converts it to and from DOM XML. Its parts
 * are an owner ID, the optional ID, validUntil and cacheDuration attributes, an optional XML
 * signature, extension elements, affiliate member strings and key descriptor objects. loadFromXML
 * checks the element name and clears the state, then checks any signature through the handler.
 * After that it reads the attributes, the Extensions children, the md:AffiliateMember texts and
 * the md:KeyDescriptor children, in that order. saveToXML writes these back in a fixed order and
 * calls the handler to protect the result when FSigned is set. cleanup, called from both clear and
 * Destroy, frees the signature and the extension and key descriptor items.
 */
package obnorix.SAMLCommon;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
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

public class TElSAMLAffiliationDescriptorElement extends TElSAMLElement
{
  protected String FAffiliationOwnerID = SBStrUtils.EmptyString;
  /**
   * Set by loadFromXML when a Signature child is found. While true, saveToXML passes the finished
   * element to a signature handler.
   */
  protected boolean FSigned;
  protected String FID = SBStrUtils.EmptyString;
  /**
   * The empty date value means "not set"; saveToXML compares against it to decide whether to write
   * validUntil.
   */
  protected Date FValidUntil = SBDateUtils.emptyDateTime();
  protected String FCacheDuration = SBStrUtils.EmptyString;
  protected TElXMLSignature FSignature = null;
  protected ArrayList FExtensions = new ArrayList();
  /**
   * Must hold at least one entry: loadFromXML and saveToXML both raise 725009 when it is empty.
   */
  protected TElStringList FAffiliateMembers = new TElStringList();
  /**
   * Filled by loadFromXML with TElSAMLKeyDescriptorElement objects and emptied through freeList in
   * cleanup.
   */
  protected ArrayList FKeyDescriptors = new ArrayList();
  
  @Override
  public void Destroy()
  {
    // cleanup runs first so the items in the lists are released before the lists themselves are
    // freed.
    this.cleanup();
    Object[] extensionsRef = new Object[] { FExtensions };
    SBUtils.freeAndNil(extensionsRef);
    FExtensions = (ArrayList) extensionsRef[0];
    Object[] membersRef = new Object[] { FAffiliateMembers };
    SBUtils.freeAndNil(membersRef);
    FAffiliateMembers = (TElStringList) membersRef[0];
    Object[] keyDescriptorsRef = new Object[] { FKeyDescriptors };
    SBUtils.freeAndNil(keyDescriptorsRef);
    FKeyDescriptors = (ArrayList) keyDescriptorsRef[0];
    super.Destroy();
  }
  
  /**
   * A null value is stored without checks. Any longer string must be at most 1024 characters: for
   * example, 1024 characters pass, while 1025 throw and leave the old value in place.
   */
  public final void setAffiliationOwnerID(String Value)
  {
    if(Value != null) {
      if(Value.length() > 1024) {
        throw new EElSAMLError("md:entityIDType values are limited to 1024 characters length");
      }
      
    }
    FAffiliationOwnerID = Value;
  }
  
  @Override
  public void clear()
  {
    this.cleanup();
    super.clear();
  }
  
  /**
   * Resets every field to its empty state. This includes FSigned, so a later save does not try to
   * protect output for a signature that was freed here.
   */
  private void cleanup()
  {
    // releaseString works on a one-slot array so it can replace the string; the slot is copied
    // back into the field afterwards.
    String[] ownerIDRef = new String[1];
    system.fpc_initialize_array_unicodestring(ownerIDRef,0);
    ownerIDRef[0] = FAffiliationOwnerID;
    SBUtils.releaseString(ownerIDRef);
    FAffiliationOwnerID = ownerIDRef[0];
    String[] idRef = new String[1];
    system.fpc_initialize_array_unicodestring(idRef,0);
    idRef[0] = FID;
    SBUtils.releaseString(idRef);
    FID = idRef[0];
    FValidUntil = SBDateUtils.emptyDateTime();
    String[] cacheDurationRef = new String[1];
    system.fpc_initialize_array_unicodestring(cacheDurationRef,0);
    cacheDurationRef[0] = FCacheDuration;
    SBUtils.releaseString(cacheDurationRef);
    FCacheDuration = cacheDurationRef[0];
    Object[] signatureRef = new Object[] { FSignature };
    SBUtils.freeAndNil(signatureRef);
    FSignature = (TElXMLSignature) signatureRef[0];
    FSigned = false;
    SBXMLSAMLCore.freeList(FExtensions);
    SBXMLSAMLCore.freeList(FKeyDescriptors);
    FAffiliateMembers.clear();
  }
  
  @Override
  public void loadFromXML(TElXMLDOMElement Element)
  {
    TElXMLDOMElement Signature = null;
    TElXMLDOMAttr Attr = null;
    TElXMLDOMNode FC = null;
    TElSAMLElement Elem = null;
    TElXMLNamespaceMap NSMap = null;
    TElXMLNodeSet NS = null;
    int I = 0;
    TElXMLNamespaceMap DSNSMap = null;
    TElXMLNodeSet DSNS = null;
    String memberText;
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && 
        Element != null) {
      String[] message = new String[1];
      system.fpc_initialize_array_unicodestring(message,0);
      message[0] = "";
      system.fpc_unicodestr_concat(message, "Element: ", Element.getInnerXML());
      SBDumper.Dumper.
        writeString
          (TSBDumperDetailLevel.ddlTrace, 
                   "", "SAMLCommon", "SBXMLSAMLMetadata", 
                   "TElSAMLAffiliationDescriptorElement", "LoadFromXML", message[0]);
    }
    // Both checks run before clear, so a rejected element leaves the existing contents untouched.
    if(Element == null) {
      throw new EElSAMLError(725003, "No XML element available.");
    }
    if(
      system.fpc_unicodestr_compare_equal
        (Element.getLocalName(), "AffiliationDescriptor") != 0) {
      throw new EElSAMLError(725009, "Invalid XML element.");
    }
    this.clear();
    this.FXMLElement = Element;
    // Verifying signature if it exists
    Signature = 
      SBXMLSAMLCore.samlFindChildElement
        (Element, "Signature", "http://www.w3.org/2000/09/xmldsig#");
    if(Signature != null) {
      FSigned = true;
      FSignature = new TElXMLSignature();
      FSignature.loadFromXML(Signature);
      // Verification is requested only from a handler that is a TElSAMLSignatureHandler. With no
      // handler, or a handler of another type, loading continues without an unprotect call.
      if(FHandler != null) {
        if(FHandler instanceof TElSAMLSignatureHandler) {
          // A false result aborts the load, with FSigned and FSignature already set from the lines
          // above.
          if(!FHandler.unprotect(Element.getOwnerDocument(), Element, new TElXMLDOMElement[1])) {
            throw new EElSAMLError("Element signature is invalid");
          }
          
        }
        
      }
      
    }
    
    // Loading required attributes
    Attr = 
      (TElXMLDOMAttr) 
      (Element.getAttributes().getNamedItem("affiliationOwnerID") != null ? 
       ((TElXMLDOMAttr) Element.getAttributes().getNamedItem("affiliationOwnerID")) : null);
    // affiliationOwnerID is the only required attribute; a missing one raises 725009.
    if(Attr != null) {
      FAffiliationOwnerID = Attr.getValue();
    }
    else {
      throw new EElSAMLError(725009, "Invalid XML element.");
    }
    
    // Loading optional attributes
    Attr = 
      (TElXMLDOMAttr) 
      (Element.getAttributes().getNamedItem("validUntil") != null ? 
       ((TElXMLDOMAttr) Element.getAttributes().getNamedItem("validUntil")) : null);
    // validUntil is parsed into a date, while cacheDuration and ID are kept as raw attribute text.
    if(Attr != null)
      FValidUntil = SBXMLUtils.xmlStringToDateTime(Attr.getValue());
    Attr = 
      (TElXMLDOMAttr) 
      (Element.getAttributes().getNamedItem("cacheDuration") != null ? 
       ((TElXMLDOMAttr) Element.getAttributes().getNamedItem("cacheDuration")) : null);
    if(Attr != null)
      FCacheDuration = Attr.getValue();
    Attr = 
      (TElXMLDOMAttr) 
      (Element.getAttributes().getNamedItem("ID") != null ? 
       ((TElXMLDOMAttr) Element.getAttributes().getNamedItem("ID")) : null);
    if(Attr != null)
      FID = Attr.getValue();
    FC = 
      (TElXMLDOMNode) 
      (SBXMLSAMLCore.samlFindChildElement(Element, "Extensions", "urn:oasis:names:tc:SAML:2.0:metadata") != null ? 
       ((TElXMLDOMNode) SBXMLSAMLCore.samlFindChildElement(Element, "Extensions", "urn:oasis:names:tc:SAML:2.0:metadata")) : null);
    // Only element children outside the metadata namespace become extensions, each loaded as a
    // generic TElSAMLElement. Text nodes and metadata-namespace children are skipped.
    if(FC != null) {
      FC = FC.getFirstChild();
      while(FC != null) {
        // extension children come from namespaces other than the metadata one
        if(FC instanceof TElXMLDOMElement && 
          system.fpc_unicodestr_compare_equal
            (FC.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:metadata") != 0) {
          Elem = new TElSAMLElement();
          Elem.loadFromXML((TElXMLDOMElement) FC);
          FExtensions.add_2(Elem);
        }
        FC = FC.getNextSibling();
      }
      
    }
    
    NSMap = new TElXMLNamespaceMap();
    try {
      // The md prefix has to be mapped before selectNodes can resolve the md:AffiliateMember
      // expression.
      NSMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
      NS = Element.selectNodes("md:AffiliateMember", NSMap);
      if(NS != null) {
        I = NS.getCount() - 1;
        int memberIndex = -1;
        if(I >= 0) {
          do {
            memberIndex++;
            memberText = ((TElXMLDOMElement) NS.getNode(memberIndex)).getTextContent();
            // A null text skips the length check and is added as it is. A text of 1025 characters
            // aborts the load with 725009.
            if(memberText != null) {
              if((long) memberText.length() > 1024) {
                throw new EElSAMLError(725009, "Invalid XML element.");
              }
              
            }
            FAffiliateMembers.add(((TElXMLDOMElement) NS.getNode(memberIndex)).getTextContent());
          } while (I > memberIndex);
        }
        
      }
      
    }
    finally {
      // The finally block frees the node set and the namespace map even when a member check
      // throws.
      Object[] nodeSetRef = new Object[] { NS };
      SBUtils.freeAndNil(nodeSetRef);
      NS = (TElXMLNodeSet) nodeSetRef[0];
      Object[] mapRef = new Object[] { NSMap };
      SBUtils.freeAndNil(mapRef);
      NSMap = (TElXMLNamespaceMap) mapRef[0];
    }
    // Zero matched members raise 725009 after the attributes and extensions have already been
    // loaded.
    if(FAffiliateMembers.getCount() < 1) {
      throw new EElSAMLError(725009, "Invalid XML element.");
    }
    
    DSNSMap = new TElXMLNamespaceMap();
    try {
      DSNSMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
      DSNS = Element.selectNodes("md:KeyDescriptor", DSNSMap);
      if(DSNS != null) {
        I = DSNS.getCount() - 1;
        int keyIndex = -1;
        if(I >= 0) {
          do {
            keyIndex++;
            // Each matched node is parsed into a new TElSAMLKeyDescriptorElement before it is
            // appended, so a node whose load throws is never added.
            Elem = (TElSAMLElement) (new TElSAMLKeyDescriptorElement());
            Elem.loadFromXML((TElXMLDOMElement) DSNS.getNode(keyIndex));
            FKeyDescriptors.add_2(Elem);
          } while (I > keyIndex);
        }
        
      }
      
    }
    finally {
      // The node set and namespace map are freed whether or not a key descriptor load throws.
      Object[] keyNodeSetRef = new Object[] { DSNS };
      SBUtils.freeAndNil(keyNodeSetRef);
      DSNS = (TElXMLNodeSet) keyNodeSetRef[0];
      Object[] keyMapRef = new Object[] { DSNSMap };
      SBUtils.freeAndNil(keyMapRef);
      DSNSMap = (TElXMLNamespaceMap) keyMapRef[0];
    }
  }
  
  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
  {
    TElXMLDOMElement Result = null;
    int I = 0;
    TElXMLDOMElement FC = null;
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && 
        Document != null) {
      String[] message = new String[1];
      system.fpc_initialize_array_unicodestring(message,0);
      message[0] = "";
      system.fpc_unicodestr_concat(message, "Document: ", Document.getInnerXML());
      SBDumper.Dumper.
        writeString
          (TSBDumperDetailLevel.ddlTrace, 
                   "", "SAMLCommon", "SBXMLSAMLMetadata", 
                   "TElSAMLAffiliationDescriptorElement", "SaveToXML", message[0]);
    }
    Result = 
      SBXMLSAMLCore.createElementNS
        (Document, "urn:oasis:names:tc:SAML:2.0:metadata", "AffiliationDescriptor");
    // cacheDuration is written only when validUntil is unset. For example, with both set the
    // output carries only validUntil.
    if(!SBDateUtils.dateTimeEquals(FValidUntil, SBDateUtils.emptyDateTime()))
      Result
        .setAttribute
          (
            "validUntil", SBXMLSAMLCore.dateTimeToString(FValidUntil));
    else if(
      (FCacheDuration != null ? 
        FCacheDuration.length() : 0) > 0)
      Result.setAttribute("cacheDuration", FCacheDuration);
    // A null ID counts as empty, and an empty ID is not written.
    if(
      (FID != null ? 
        FID.length() : 0) > 0)
      Result.setAttribute("ID", FID);
    // Written unconditionally, even when the owner ID is empty or null.
    Result.setAttribute("affiliationOwnerID", FAffiliationOwnerID);
    // The Extensions wrapper is created only when there is at least one extension; each extension
    // is saved with the one-argument saveToXML.
    if(FExtensions.getCount() > 0) {
      FC = 
        SBXMLSAMLCore.createElementNS
          (Document, "urn:oasis:names:tc:SAML:2.0:metadata", "Extensions");
      Result.appendChild(FC);
      I = FExtensions.getCount() - 1;
      int extensionIndex = -1;
      if(I >= 0) {
        do {
          extensionIndex++;
          FC.appendChild(((TElSAMLElement) FExtensions.getItem(extensionIndex)).saveToXML(Document));
        } while (I > extensionIndex);
      }
      
    }
    
    // The member check comes after the attributes and Extensions are attached, so an empty member
    // list throws partway through building Result.
    if(FAffiliateMembers.getCount() < 1) {
      throw new EElSAMLError(725009, "Invalid XML element.");
    }
    
    // Each member string becomes its own AffiliateMember element, in list order.
    I = FAffiliateMembers.getCount() - 1;
    int memberIndex = -1;
    if(I >= 0) {
      do {
        memberIndex++;
        FC = 
          SBXMLSAMLCore.createElementNS
            (Document, "urn:oasis:names:tc:SAML:2.0:metadata", "AffiliateMember");
        FC.setTextContent(FAffiliateMembers.getString(memberIndex));
        Result.appendChild(FC);
      } while (I > memberIndex);
    }
    
    // Key descriptors are appended after all the members.
    I = FKeyDescriptors.getCount() - 1;
    int keyIndex = -1;
    if(I >= 0) {
      do {
        keyIndex++;
        Result.
          appendChild
            (
              ((TElSAMLElement) FKeyDescriptors.getItem(keyIndex)).saveToXML(Document));
      } while (I > keyIndex);
    }
    
    // protect runs after every child has been appended, so the handler receives the complete
    // element. Only a TElSAMLSignatureHandler is used.
    if(FSigned) {
      if(FHandler != null) {
        if(FHandler instanceof TElSAMLSignatureHandler) {
          FHandler.protect(Document, Result);
        }
        
      }
      
    }
    
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && 
        Result != null) {
      String[] message = new String[1];
      system.fpc_initialize_array_unicodestring(message,0);
      message[0] = "";
      system.fpc_unicodestr_concat(message, "Result: ", Result.getInnerXML());
      SBDumper.Dumper.
        writeString
          (TSBDumperDetailLevel.ddlTrace, 
                   "", "SAMLCommon", "SBXMLSAMLMetadata", 
                   "TElSAMLAffiliationDescriptorElement", "SaveToXML", message[0]);
    }
    
    return Result;
  }
  
  /**
   * Returns the live list, so adding to it changes what saveToXML writes.
   */
  public TElStringList getAffiliateMembers()
  {
    return FAffiliateMembers;
  }
  
  public String getAffiliationOwnerID()
  {
    return FAffiliationOwnerID;
  }
  
  public String getCacheDuration()
  {
    return FCacheDuration;
  }
  
  public ArrayList getExtensions()
  {
    return FExtensions;
  }
  
  public String getID()
  {
    return FID;
  }
  
  public ArrayList getKeyDescriptors()
  {
    return FKeyDescriptors;
  }
  
  /**
   * The signature object stays owned by this instance and is freed by cleanup.
   */
  public TElXMLSignature getSignature()
  {
    return FSignature;
  }
  
  public boolean getSigned()
  {
    return FSigned;
  }
  
  public Date getValidUntil()
  {
    return FValidUntil;
  }
  
  /**
   * Unlike setAffiliationOwnerID, this setter and the ones below store their value without any
   * check.
   */
  public void setCacheDuration(String value)
  {
    this.FCacheDuration = value;
  }
  
  public void setID(String value)
  {
    this.FID = value;
  }
  
  public void setSigned(boolean value)
  {
    this.FSigned = value;
  }
  
  /**
   * Passing the empty date value turns off the validUntil attribute in saveToXML and lets
   * cacheDuration be written instead.
   */
  public void setValidUntil(Date value)
  {
    this.FValidUntil = value;
  }
  static
  {
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper()
  {
    
  }
}
