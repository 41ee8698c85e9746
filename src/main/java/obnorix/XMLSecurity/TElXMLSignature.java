/*
 * Represents an XML signature element, held as its parts: SignedInfo, SignatureValue, an optional
 * KeyInfo, a list of Object elements, and XAdES qualifying properties or references to them.
 * loadFromXML first clears the state and then reads a DOM element. It records which root form it
 * found (plain Signature, or AuthSignature in one of several namespaces) as a compliance code, and
 * saveToXML uses that code to pick the root element it writes. Ownership flags decide whether
 * clear and Destroy free the qualifying-properties objects or only drop them. While saving,
 * setSignaturePropertiesReference builds the SignedInfo reference to SignedProperties, and
 * SignedInfo is inserted as the first child only after the other children exist.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;

public class TElXMLSignature extends TElXMLCustomElement
{
  
  /**
   * Created eagerly. isEmpty and saveToXML use it without a null check, so it must stay non-null
   * unless the object is being destroyed.
   */
  protected TElXMLSignedInfo FSignedInfo = new TElXMLSignedInfo();

  /**
   * Also created eagerly. saveToXML passes it to the formatter unconditionally, while isEmpty
   * tolerates null.
   */
  protected TElXMLSignatureValue FSignatureValue = new TElXMLSignatureValue();

  /**
   * Either owned (created by getQualifyingProperties or loadFromXML) or borrowed (set through
   * setQualifyingProperties); the flag below tells which.
   */
  protected TElXMLQualifyingProperties FQualifyingProperties;

  /**
   * True only when this instance created the current qualifying properties. clear and Destroy free
   * the object only in that case and otherwise just drop the pointer.
   */
  protected boolean FOwnQualifyingProperties;

  /**
   * Created and owned by the constructor. Replacing it with setQualifyingPropertiesReferences
   * turns ownership off.
   */
  protected TElXMLQualifyingPropertiesReferenceList FQualifyingPropertiesReferences;

  protected boolean FOwnQualifyingPropertiesReferences;

  protected String FSignaturePrefix;

  /**
   * Zero selects a plain Signature root. loadFromXML sets 1 to 4 for the AuthSignature variants,
   * and the switch in saveToXML maps them back to a namespace.
   */
  protected short FSignatureCompliance;

  protected String FID;

  protected TElXMLKeyInfo FKeyInfo; // ds:KeyInfo?

  protected TElXMLObjectList FObjects; // ds:Object*

  /**
   * Handed to KeyInfo only when getKeyInfo first creates it. Changing it later does not reach a
   * KeyInfo that already exists.
   */
  protected TElCustomCryptoProviderManager FCryptoProviderManager;

  public TElXMLSignature() {
    super();
    FQualifyingProperties = null;
    FOwnQualifyingProperties = false;
    FQualifyingPropertiesReferences = new TElXMLQualifyingPropertiesReferenceList();
    FOwnQualifyingPropertiesReferences = true;
    FSignaturePrefix = "ds";
    FSignatureCompliance = 0;
    FID = SBXMLDefs.EmptyXMLString;
    FKeyInfo = null;
    FObjects = null;
    FCryptoProviderManager = null;
  }

  @Override
  public void clear() {
    // Afterwards the state matches a fresh instance, except that the prefix and provider manager
    // are kept, and SignedInfo and SignatureValue are reused and cleared rather than replaced.
    super.clear();
    FID = SBXMLDefs.EmptyXMLString;
    FSignedInfo.clear();
    FSignatureValue.clear();
    FSignatureCompliance = 0;
    { Object[] temp = {FKeyInfo}; SBUtils.freeAndNil(temp); FKeyInfo = (TElXMLKeyInfo)temp[0]; }
    { Object[] temp = {FObjects}; SBUtils.freeAndNil(temp); FObjects = (TElXMLObjectList)temp[0]; }
    // A borrowed object is only detached, because its owner frees it.
    if (!FOwnQualifyingProperties)
      FQualifyingProperties = null;
    else
      { Object[] temp = {FQualifyingProperties}; SBUtils.freeAndNil(temp); FQualifyingProperties = (TElXMLQualifyingProperties)temp[0]; }
    // The field is now null, so the flag is reset and the next getQualifyingProperties call
    // creates and owns a new object.
    FOwnQualifyingProperties = false;
    // The reference list is emptied but not freed, and its ownership flag is left unchanged.
    if (FQualifyingPropertiesReferences != null)
      FQualifyingPropertiesReferences.clear();
  }

  @Override
  public void Destroy() {
    { Object[] temp = {FKeyInfo}; SBUtils.freeAndNil(temp); FKeyInfo = (TElXMLKeyInfo)temp[0]; }
    { Object[] temp = {FObjects}; SBUtils.freeAndNil(temp); FObjects = (TElXMLObjectList)temp[0]; }
    { Object[] temp = {FSignatureValue}; SBUtils.freeAndNil(temp); FSignatureValue = (TElXMLSignatureValue)temp[0]; }
    { Object[] temp = {FSignedInfo}; SBUtils.freeAndNil(temp); FSignedInfo = (TElXMLSignedInfo)temp[0]; }
    // As in clear, borrowed qualifying properties and reference lists are detached and only owned
    // ones are freed.
    if (!FOwnQualifyingProperties)
      FQualifyingProperties = null;
    else
      { Object[] temp = {FQualifyingProperties}; SBUtils.freeAndNil(temp); FQualifyingProperties = (TElXMLQualifyingProperties)temp[0]; }
    if (!FOwnQualifyingPropertiesReferences)
      FQualifyingPropertiesReferences = null;
    else
      { Object[] temp = {FQualifyingPropertiesReferences}; SBUtils.freeAndNil(temp); FQualifyingPropertiesReferences = (TElXMLQualifyingPropertiesReferenceList)temp[0]; }
    { String[] temp = new String[]{FID}; SBUtils.releaseString(temp); FID = temp[0]; }
    { String[] temp = new String[]{FSignaturePrefix}; SBUtils.releaseString(temp); FSignaturePrefix = temp[0]; }
    super.Destroy();
  }

  /**
   * Creates KeyInfo lazily on first access and passes it the provider manager that is current at
   * that moment.
   */
  public final TElXMLKeyInfo getKeyInfo() {
    if (FKeyInfo == null)
    {
      FKeyInfo = new TElXMLKeyInfo();
      FKeyInfo.setCryptoProviderManager(FCryptoProviderManager);
    }
    return FKeyInfo;
  }

  public final TElXMLObjectList getObjects() {
    if (FObjects == null)
      FObjects = new TElXMLObjectList();
    return FObjects;
  }

  /**
   * Creates an owned instance with version argument 3 when none is set, so later calls and clear
   * treat it as owned.
   */
  public final TElXMLQualifyingProperties getQualifyingProperties() {
    if (FQualifyingProperties == null)
    {
      FQualifyingProperties = new TElXMLQualifyingProperties((short)3);
      FOwnQualifyingProperties = true;
    }
    return FQualifyingProperties;
  }

  public final boolean isEmpty() {
    // Qualifying properties, references and the prefix are not checked. A signature that holds
    // only qualifying properties therefore reports empty.
    return (FID == null || FID.length() == 0) && ((FKeyInfo == null) || FKeyInfo.isEmpty()) && (FSignedInfo.isEmpty()) && ((FSignatureValue == null) || FSignatureValue.isEmpty()) && ((FObjects == null) || (FObjects.getCount() == 0));
  }

  @Override
  public void loadFromXML(obnorix.XML.TElXMLDOMElement element) {
    // Clearing comes before the null check, so even a null argument wipes the content loaded
    // earlier.
    clear();
    if (element == null)
      throw new obnorix.XML.EElXMLSecurityError(725006, "No XML element available.");
    FSignatureCompliance = 0;
    // The plain form needs the local name Signature plus either the signature namespace or the
    // prefix ds. Anything else must be AuthSignature, or an error is raised.
    if ((system.fpc_unicodestr_compare_equal(element.getLocalName(), "Signature") != 0) || ((system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") != 0) && (system.fpc_unicodestr_compare_equal(element.getPrefix(), "ds") != 0)))
    {
      if (system.fpc_unicodestr_compare_equal(element.getLocalName(), "AuthSignature") != 0)
        throw new obnorix.XML.EElXMLSecurityError(725009, "Invalid XML element.");
      // The nested chain maps the namespace: H003 gives 2, H004 gives 3, H005 gives 4, any other
      // namespace sharing the common URN prefix gives 1, and everything else is rejected. For
      // example, AuthSignature in the H004 namespace fails the first test, matches the second, and
      // takes the else that yields 3.
      if (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "http://www.ebics.org/H003") != 0)
        if (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "urn:org:ebics:H004") != 0)
        if (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "urn:org:ebics:H005") != 0)
        if (obnorix.Base.SBStrUtils.stringStartsWith(element.getNamespaceURI(), "urn:org:ebics:"))
        FSignatureCompliance = (short)(1);
         else
        throw new obnorix.XML.EElXMLSecurityError(725009, "Invalid XML element.");
         else
        FSignatureCompliance = (short)(4);
         else
        FSignatureCompliance = (short)(3);
         else
        FSignatureCompliance = (short)(2);
    }
    // Set before the children load, so the parsed parts can be traced back to this DOM element.
    FXMLElement = element;
    FID = element.getAttribStrings("Id");
    // A child that is missing leaves the matching part in the empty state that clear gave it.
    obnorix.XML.TElXMLDOMElement node = obnorix.XMLSecurity.SBXMLSec.findChildElementSig(element, "SignedInfo");
    if (node != null)
      getSignedInfo().loadFromXML(node);
    node = obnorix.XMLSecurity.SBXMLSec.findChildElementSig(element, "SignatureValue");
    if (node != null)
      getSignatureValue().loadFromXML(node);
    node = obnorix.XMLSecurity.SBXMLSec.findChildElementSig(element, "KeyInfo");
    if (node != null)
      getKeyInfo().loadFromXML(node);
    // Scans every direct child. Only element nodes (type 1) named Object, in the signature
    // namespace or with prefix ds, are taken.
    obnorix.XML.TElXMLDOMNode objectNode = element.getFirstChild();
    while (objectNode != null) {
      if (objectNode.getNodeType() == 1) {
        if ((system.fpc_unicodestr_compare_equal(objectNode.getLocalName(), "Object") == 0) && ((system.fpc_unicodestr_compare_equal(objectNode.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0) || (system.fpc_unicodestr_compare_equal(objectNode.getPrefix(), "ds") == 0))) {
          TElXMLObject obj = new TElXMLObject();
          try {
            obj.loadFromXML((obnorix.XML.TElXMLDOMElement)objectNode);
            // XAdES content is extracted only while no qualifying properties or references have
            // been found yet. Once one Object yields them, later Objects are stored unchanged.
            if ((FQualifyingProperties == null) && (FQualifyingPropertiesReferences.getCount() == 0)) {
              obnorix.XML.TElXMLDOMNode referencedNode = objectNode.getFirstChild();
              while (referencedNode != null) {
                if (referencedNode.getNodeType() == 1)
                {
                  // The branch is entered when the child is not a QualifyingProperties element in
                  // one of the three XAdES namespaces. Inside it, only a
                  // QualifyingPropertiesReference in those namespaces is taken.
                  if (((system.fpc_unicodestr_compare_equal(referencedNode.getNamespaceURI(), "http://uri.etsi.org/01903/v1.1.1#") != 0) && (system.fpc_unicodestr_compare_equal(referencedNode.getNamespaceURI(), "http://uri.etsi.org/01903/v1.2.2#") != 0) && (system.fpc_unicodestr_compare_equal(referencedNode.getNamespaceURI(), "http://uri.etsi.org/01903/v1.3.2#") != 0) || (system.fpc_unicodestr_compare_equal(referencedNode.getLocalName(), "QualifyingProperties") != 0)))
                  {
                    if ((system.fpc_unicodestr_compare_equal(referencedNode.getNamespaceURI(), "http://uri.etsi.org/01903/v1.1.1#") == 0) || (system.fpc_unicodestr_compare_equal(referencedNode.getNamespaceURI(), "http://uri.etsi.org/01903/v1.2.2#") == 0) || (system.fpc_unicodestr_compare_equal(referencedNode.getNamespaceURI(), "http://uri.etsi.org/01903/v1.3.2#") == 0))
                      if (system.fpc_unicodestr_compare_equal(referencedNode.getLocalName(), "QualifyingPropertiesReference") == 0)
                    {
                      // The XAdES version passed to the reference is derived from the child's
                      // namespace.
                      TElXMLQualifyingPropertiesReference reference = new TElXMLQualifyingPropertiesReference(obnorix.XMLSecurity.SBXMLAdES.getXAdESVersion(referencedNode.getNamespaceURI()));
                      try {
                        reference.loadFromXML((obnorix.XML.TElXMLDOMElement)referencedNode);
                        FQualifyingPropertiesReferences.add(reference);
                      }
                      catch (Throwable e) {
                        { Object[] temp = {reference}; SBUtils.freeAndNil(temp); reference = (TElXMLQualifyingPropertiesReference)temp[0]; }
                        throw e;
                      }
                    } 
                  }
                  else
                  {
                    // A second non-empty QualifyingProperties within the same Object is rejected.
                    if ((FQualifyingProperties != null) && !FQualifyingProperties.isEmpty())
                      throw new obnorix.XML.EElXMLSecurityError(725787, "Too many QualifyingProperties elements.");
                    // Created as owned, with the version taken from the namespace. The getter
                    // below returns this same instance, because the field is already set.
                    FQualifyingProperties = new TElXMLQualifyingProperties(obnorix.XMLSecurity.SBXMLAdES.getXAdESVersion(referencedNode.getNamespaceURI()));
                    FOwnQualifyingProperties = true;
                    getQualifyingProperties().loadFromXML((obnorix.XML.TElXMLDOMElement)referencedNode);
                  }
                } 
                
                referencedNode = referencedNode.getNextSibling();
              }
              // drop the XAdES elements from the object's data, they are kept separately
              for (int i = 0; i <= obj.getDataList().getCount() - 1; i++) {
                if (((TObject)obj.getDataList().getItem(i)) instanceof obnorix.XML.TElXMLDOMElement) {
                  obnorix.XML.TElXMLDOMNode dataNode = (obnorix.XML.TElXMLDOMElement)obj.getDataList().getItem(i);
                  obnorix.XML.TElXMLDOMNode node_ = objectNode.getFirstChild();
                  while (node_ != null) {
                    // The match compares the child's node name with the data node's name, plus
                    // the namespace. Only a child that matches and is a XAdES element causes the
                    // data item to be freed.
                    if ((system.fpc_unicodestr_compare_equal(node_.getNodeName(), dataNode.getNodeName()) == 0) && (system.fpc_unicodestr_compare_equal(node_.getNamespaceURI(), dataNode.getNamespaceURI()) == 0))
                      break;
                     else
                      node_ = node_.getNextSibling();
                  }
                  // node_ is null when no child of the Object matched the data item, and the item
                  // is then kept.
                  if ((node_ != null) && (node_ instanceof obnorix.XML.TElXMLDOMElement)) {
                    String ns = (node_).getNamespaceURI();
                    String ln = (node_).getLocalName();
                    if (((system.fpc_unicodestr_compare_equal(ns, "http://uri.etsi.org/01903/v1.1.1#") == 0) || (system.fpc_unicodestr_compare_equal(ns, "http://uri.etsi.org/01903/v1.2.2#") == 0) || (system.fpc_unicodestr_compare_equal(ns, "http://uri.etsi.org/01903/v1.3.2#") == 0))
                        && ((system.fpc_unicodestr_compare_equal(ln, "QualifyingProperties") == 0) || (system.fpc_unicodestr_compare_equal(ln, "QualifyingPropertiesReference") == 0))) {
                      ((obnorix.XML.TElXMLDOMElement)obj.getDataList().getItem(i)).Free();
                      obj.getDataList().setItem(i, null);
                      obj.getDataList().removeAt(i);
                      i--;
                    }
                  } 
                } 
              }
            } 
            // An Object left empty, for instance one that held only XAdES elements, is freed
            // rather than stored.
            if (!obj.isEmpty())
              getObjects().add(obj);
            else
              { Object[] temp = {obj}; SBUtils.freeAndNil(temp); obj = (TElXMLObject)temp[0]; };
          }
          catch (Throwable e) {
            { Object[] temp = {obj}; SBUtils.freeAndNil(temp); obj = (TElXMLObject)temp[0]; }
            throw e;
          }
        } 
      } 
      
      objectNode = objectNode.getNextSibling();
    }
  }

  @Override
  public obnorix.XML.TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument document, obnorix.XML.TElXMLCustomFormatter formatter) {
    if (document == null)
      throw new obnorix.XML.EElXMLSecurityError(725002, "No XML document available.");
     else
    {
      obnorix.XML.TElXMLDOMElement node = null;
      // Case 1 reuses the document element's namespace when it is one of the AuthSignature
      // namespaces, and otherwise falls back to H003. For example, with a root in the H005
      // namespace, AuthSignature is created in H005.
      switch (FSignatureCompliance) {
      case (short)(1) :
      { 
        obnorix.XML.TElXMLDOMNode docElement = document.getDocumentElement();
        if (docElement != null)
        {
          String ns = docElement.getNamespaceURI();
          if (((system.fpc_unicodestr_compare_equal(ns, "http://www.ebics.org/H003") == 0) || (system.fpc_unicodestr_compare_equal(ns, "urn:org:ebics:H004") == 0) || (system.fpc_unicodestr_compare_equal(ns, "urn:org:ebics:H005") == 0) || (obnorix.Base.SBStrUtils.stringStartsWith(ns, "urn:org:ebics:"))))
            node = document.createElementNS(ns, "AuthSignature");
        } 
        if (node == null)
          node = document.createElementNS("http://www.ebics.org/H003", "AuthSignature");
        break; 
      }

      case (short)(2) :
      { 
        node = document.createElementNS("http://www.ebics.org/H003", "AuthSignature");
        break; 
      }

      case (short)(3) :
      { 
        node = document.createElementNS("urn:org:ebics:H004", "AuthSignature");
        break; 
      }

      case (short)(4) :
      { 
        node = document.createElementNS("urn:org:ebics:H005", "AuthSignature");
        break; 
      }

      // Reached for 0 and for any value outside 1 to 4.
      default:
      { 
        node = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
      }
      }
      // Updated before the children are built, so an Id generated by
      // setSignaturePropertiesReference is written onto this new node.
      FXMLElement = node;
      SBXMLUtils.addPrefixes(node, FSignaturePrefix, "http://www.w3.org/2000/09/xmldsig#");
      if (FID != null && FID.length() > 0)
        node.setAttribStrings("Id", FID);
      // If any step fails, the partly built node is freed and the error rethrown.
      try {
        // Children are appended in this order: SignatureValue, KeyInfo, the qualifying-properties
        // Object, then the other Objects. SignedInfo is added last because its SignedProperties
        // reference is only completed in the qualifying step.
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, node, FSignatureValue, document);
        if ((FKeyInfo != null) && !FKeyInfo.isEmpty())
          TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, node, FKeyInfo, document);
        // && binds tighter than ||, so this is entered when qualifying properties are set, or when
        // the reference list is non-empty.
        if ((FQualifyingProperties != null) || (FQualifyingPropertiesReferences != null) && (FQualifyingPropertiesReferences.getCount() > 0))
        {
          // The reference is built only once. Later saves reuse the existing FSigPropRef.
          if (getSignedInfo().FSigPropRef == null)
            setSignaturePropertiesReference();
          obnorix.XML.TElXMLDOMElement os = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Object");
          // node is pushed as formatter context while the Object's children are appended, and
          // popped before the Object itself is appended to node.
          TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, node);
          if ((FQualifyingProperties != null) && !FQualifyingProperties.isEmpty())
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, os, FQualifyingProperties, document);
          if (FQualifyingPropertiesReferences != null)
            for (int i = 0; i <= FQualifyingPropertiesReferences.getCount() - 1; i++) {
              TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, os, FQualifyingPropertiesReferences.getQualifyingPropertiesReference(i), document);
            }  
          TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
          TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, node, os);
          // Points the reference at the SignedProperties element just produced and empties any
          // earlier URI data.
          if ((FQualifyingProperties != null) && !FQualifyingProperties.isEmpty()) {
            obnorix.XML.TElXMLDOMElement se = FQualifyingProperties.getSignedProperties().getXMLElement();
            if (se != null)
            {
              FSignedInfo.FSigPropRef.setURIData(SBUtils.emptyArray());
              FSignedInfo.FSigPropRef.setURINode(se);
            }
          }
        } 
        // Null and empty objects are skipped.
        if (FObjects != null)
          for (int i = 0; i <= FObjects.getCount() - 1; i++) {
            if ((FObjects.getObject(i) != null) && !FObjects.getObject(i).isEmpty())
              TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, node, FObjects.getObject(i), document);
          }  
        // Inserting before the first child, which is SignatureValue, makes SignedInfo the first
        // child.
        TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, node, node.getFirstChild(), FSignedInfo, document);
        return node;
      }
      catch (Throwable e) {
        { Object[] temp = {node}; SBUtils.freeAndNil(temp); node = (obnorix.XML.TElXMLDOMElement)temp[0]; }
        throw e;
      }
    } 
  }

  protected final void setSignaturePropertiesReference() {
    // When there is nothing to reference, this returns without changing SignedInfo.
    if ((FQualifyingProperties == null) && ((FQualifyingPropertiesReferences == null) || (FQualifyingPropertiesReferences.getCount() == 0)))
      return;
    boolean propFound = false;
    // Own qualifying properties count as a SignedProperties source unless their version is 1 and
    // their SignedProperties is empty. Each reference whose element has a SignedProperties child
    // counts as well. Exactly one source is required: for example, own version-3 properties plus
    // one such reference trigger the "more than one" error.
    propFound = (FQualifyingProperties != null) && ((FQualifyingProperties.getXAdESVersion() != 1) || (!FQualifyingProperties.getSignedProperties().isEmpty()));
    if (FQualifyingPropertiesReferences != null)
      for (int i = 0; i <= FQualifyingPropertiesReferences.getCount() - 1; i++) {
        if ((FQualifyingPropertiesReferences.getQualifyingPropertiesReference(i).getQualifyingProperties() != null) && (SBXMLUtils.findChildElementByLocalName(FQualifyingPropertiesReferences.getQualifyingPropertiesReference(i).getQualifyingProperties(), "SignedProperties") != null))
          if (!propFound)
            propFound = true;
           else
            throw new obnorix.XML.EElXMLSecurityError(725788, "SignatureProperties element exist in more than one QualifyingProperties.");
      }  
    if (!propFound)
      throw new obnorix.XML.EElXMLSecurityError(725789, "SignatureProperties element doesn't exist in QualifyingProperties.");
    String id = "";
    try {
      // A non-empty set of own properties needs a signature Id to target. A random "Signature-" Id
      // is generated and, if the element already exists, written onto it.
      if ((FQualifyingProperties != null) && !FQualifyingProperties.isEmpty() && (FID == null || FID.length() == 0))
      {
        { String[] temp = new String[]{FID}; system.fpc_unicodestr_concat(temp, "Signature-", obnorix.Base.SBStrUtils.intToStr(obnorix.Base.SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xFFFFFFFFL)); FID = temp[0]; };
        if (FXMLElement != null)
          FXMLElement.setAttribStrings("Id", FID);
      } 
      // An empty Target is filled with "#" followed by the signature Id.
      if ((FQualifyingProperties != null) && !FQualifyingProperties.isEmpty() && (FQualifyingProperties.getTarget() == null || FQualifyingProperties.getTarget().length() == 0))
      {
        { String[] temp = new String[]{""}; system.fpc_unicodestr_concat(temp, "#", FID); FQualifyingProperties.setTarget(temp[0]); };
      } 
      TElXMLReference sigPropRef = new TElXMLReference();
      // Precedence makes this the reference-list path when there are no own properties, or when
      // they are version 1 with empty SignedProperties. Otherwise the own SignedProperties is
      // used.
      if ((FQualifyingProperties == null) || (FQualifyingProperties.getXAdESVersion() == 1) && (FQualifyingProperties.getSignedProperties().isEmpty()))
      {
        // Uses the first reference with a SignedProperties child. It sets the reference type from
        // that element's namespace version, gives the element a random Id if it has none, and
        // points the URI at "#Id".
        if (FQualifyingPropertiesReferences != null)
          for (int i = 0; i <= FQualifyingPropertiesReferences.getCount() - 1; i++) {
            if (FQualifyingPropertiesReferences.getQualifyingPropertiesReference(i).getQualifyingProperties() != null)
            {
              sigPropRef.setRefType(obnorix.XMLSecurity.SBXMLAdES.getXAdESReferenceType(obnorix.XMLSecurity.SBXMLAdES.getXAdESVersion(FQualifyingPropertiesReferences.getQualifyingPropertiesReference(i).getQualifyingProperties().getNamespaceURI())));
              sigPropRef.setURINode(SBXMLUtils.findChildElementByLocalName(FQualifyingPropertiesReferences.getQualifyingPropertiesReference(i).getQualifyingProperties(), "SignedProperties"));
              if (sigPropRef.getURINode() != null)
              {
                id = ((obnorix.XML.TElXMLDOMElement)sigPropRef.getURINode()).getAttribStrings("Id");
                if (id == null || id.length() == 0)
                {
                  { String[] temp = new String[]{id}; system.fpc_unicodestr_concat(temp, "SignedProperties-", obnorix.Base.SBStrUtils.intToStr(0xFFFFFFFFL & obnorix.Base.SBRandom.sbRndGenerate(Integer.MAX_VALUE))); id = temp[0]; };
                  ((obnorix.XML.TElXMLDOMElement)sigPropRef.getURINode()).setAttribStrings("Id", id);
                } 
                { String[] temp = new String[]{""}; system.fpc_unicodestr_concat(temp, "#", id); sigPropRef.setURI(temp[0]); };
                break;
              } 
            } 
          }  
      }
       else
      {
        // Own SignedProperties path: a missing Id is generated and stored on the SignedProperties
        // object before the URI is built from it.
        id = FQualifyingProperties.getSignedProperties().getID();
        if (id == null || id.length() == 0)
        {
          { String[] temp = new String[]{id}; system.fpc_unicodestr_concat(temp, "SignedProperties-", obnorix.Base.SBStrUtils.intToStr(obnorix.Base.SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xFFFFFFFFL)); id = temp[0]; };
          FQualifyingProperties.getSignedProperties().setID(id);
        } 
        sigPropRef.setRefType(obnorix.XMLSecurity.SBXMLAdES.getXAdESReferenceType(FQualifyingProperties.getXAdESVersion()));
        { String[] temp = new String[]{""}; system.fpc_unicodestr_concat(temp, "#", id); sigPropRef.setURI(temp[0]); };
      } 
      // Replaces any reference SignedInfo held before.
      getSignedInfo().FSigPropRef = sigPropRef;
    }
    finally {
      { String[] temp = new String[]{id}; SBUtils.releaseString(temp); id = temp[0]; };
    }
  }

  public final void setQualifyingProperties(TElXMLQualifyingProperties value) {
    // Assigning the current value is a no-op, so an owned object is never freed and then
    // reinstated.
    if (FQualifyingProperties != value)
    {
      // The previous object is freed only if owned. The new value is treated as borrowed and will
      // not be freed here.
      if (FOwnQualifyingProperties)
      { Object[] temp = {FQualifyingProperties}; SBUtils.freeAndNil(temp); FQualifyingProperties = (TElXMLQualifyingProperties)temp[0]; };
      FOwnQualifyingProperties = false;
      FQualifyingProperties = value;
    } 
  }

  public final void setQualifyingPropertiesReferences(TElXMLQualifyingPropertiesReferenceList value) {
    if (FQualifyingPropertiesReferences != value)
    {
      // Same ownership rule as setQualifyingProperties: an owned list is freed, and the new list
      // is borrowed.
      if (FOwnQualifyingPropertiesReferences)
      { Object[] temp = {FQualifyingPropertiesReferences}; SBUtils.freeAndNil(temp); FQualifyingPropertiesReferences = (TElXMLQualifyingPropertiesReferenceList)temp[0]; };
      FOwnQualifyingPropertiesReferences = false;
      FQualifyingPropertiesReferences = value;
    } 
  }

  public TElCustomCryptoProviderManager getCryptoProviderManager() {
    return FCryptoProviderManager;
  }

  public String getID() {
    return FID;
  }

  public TElXMLQualifyingPropertiesReferenceList getQualifyingPropertiesReferences() {
    return FQualifyingPropertiesReferences;
  }

  public short getSignatureCompliance() {
    return FSignatureCompliance;
  }

  public String getSignaturePrefix() {
    return FSignaturePrefix;
  }

  public TElXMLSignatureValue getSignatureValue() {
    return FSignatureValue;
  }

  public TElXMLSignedInfo getSignedInfo() {
    return FSignedInfo;
  }

  public void setCryptoProviderManager(TElCustomCryptoProviderManager value) {
    this.FCryptoProviderManager = value;
  }

  /**
   * saveToXML writes the Id attribute only when this is non-empty.
   */
  public void setID(String value) {
    this.FID = value;
  }

  /**
   * Stored as is. clear and Destroy free whatever KeyInfo is held, with no ownership check.
   */
  public void setKeyInfo(TElXMLKeyInfo value) {
    this.FKeyInfo = value;
  }

  /**
   * Only 1 to 4 select an AuthSignature root in saveToXML. Every other value writes Signature.
   */
  public void setSignatureCompliance(short value) {
    this.FSignatureCompliance = value;
  }

  /**
   * Passed to addPrefixes for the signature namespace when saving.
   */
  public void setSignaturePrefix(String value) {
    this.FSignaturePrefix = value;
  }

  /**
   * Destroy frees whatever object is held here.
   */
  public void setSignatureValue(TElXMLSignatureValue value) {
    this.FSignatureValue = value;
  }

  public void setSignedInfo(TElXMLSignedInfo value) {
    this.FSignedInfo = value;
  }
  
	public static void fpc_init_typed_consts_helper() {	} 
	 static { fpc_init_typed_consts_helper(); };

} // end TElXMLSignature
