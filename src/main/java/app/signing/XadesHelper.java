/*
 * Static helpers that translate between string-keyed configuration properties and the XML
 * signature library's object model, and that find, identify and edit elements of a signed XML DOM.
 * Property getters and setters split an optional bracketed index off the property name and
 * dispatch on the name case-insensitively. Any failure other than XmlSecurityException is
 * rewrapped as a coded "Invalid value" error. Flag and mode parsers turn comma-separated keyword
 * lists into bit masks, and the format methods turn masks back into such lists. Node lookups try
 * an ID reference, then XPath with a prefix map from buildNamespaceMap, then the DOM's own path
 * lookup; resolveReferences combines these with getElementId and setElementId. The class holds no
 * state.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST94KeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLCore;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XML.TElXMLDOMText;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XMLSecurity.SBXMLSOAPCore;
import obnorix.XMLSecurity.SBXMLSec;
import obnorix.XMLSecurity.SBXMLWSSCore;
import obnorix.XMLSecurity.TElXMLAnyType;
import obnorix.XMLSecurity.TElXMLAnyTypeList;
import obnorix.XMLSecurity.TElXMLCommitmentTypeIndication;
import obnorix.XMLSecurity.TElXMLCommitmentTypeIndicationList;
import obnorix.XMLSecurity.TElXMLCommitmentTypeQualifier;
import obnorix.XMLSecurity.TElXMLDataObjectFormat;
import obnorix.XMLSecurity.TElXMLDataObjectFormatList;
import obnorix.XMLSecurity.TElXMLManifest;
import obnorix.XMLSecurity.TElXMLObject;
import obnorix.XMLSecurity.TElXMLObjectList;
import obnorix.XMLSecurity.TElXMLProperties;
import obnorix.XMLSecurity.TElXMLProperty;
import obnorix.XMLSecurity.TElXMLQualifyingPropertiesReference;
import obnorix.XMLSecurity.TElXMLQualifyingPropertiesReferenceList;
import obnorix.XMLSecurity.TElXMLReference;
import obnorix.XMLSecurity.TElXMLReferenceList;
import obnorix.XMLSecurity.TElXMLSignatureProperties;

public class XadesHelper 
{
  /**
   * Builds a slash-separated path from the document down to element. It recurses on the parent
   * first, then appends the resolver's qualified name and, when same-named siblings exist, a
   * 1-based position in brackets. For example, if the resolver yields Doc and Item, the second of
   * three Item children of the document element gives /Doc/Item[2], and the document element
   * itself gives /Doc. An element with no parent gets just its qualified name, and a null element
   * gives an empty string.
   */
  public static String getNodePath(TElXMLDOMElement element, NameValueList nsContext)
  {
    // The resolver carries the element and the caller's prefix context; getQualifiedName below
    // derives the name segment from both.
    QualifiedNameResolver resolver = new QualifiedNameResolver();

    resolver.nsContext = nsContext;
    resolver.element = element;

    if (resolver.element == null) 
    {
      return "";
    }
    
    String path;

    if (resolver.element.getParentNode() != null) 
    {
      if (resolver.element.getParentNode() instanceof TElXMLDOMElement) 
      {
        // Recursion produces the parent's full path first; a parent that is neither an element nor
        // the document contributes an empty prefix instead.
        String parentPath = getNodePath(((resolver.element.getParentNode() instanceof TElXMLDOMElement) ? (TElXMLDOMElement)(resolver.element.getParentNode()) : null), resolver.nsContext);
        if (parentPath != null) 
        {
          path = parentPath.concat("/");
        }
        else 
        {
          path = "/";
        }
      }
      else if (resolver.element.getParentNode() instanceof TElXMLDOMDocument) 
      {
        path = "/";
      }
      else 
      {
        path = "";
      }

      // Position among the element's same-named siblings, counted from 1
      int ind = 1;
      // pfx records that at least one other sibling shares this element's local name and
      // namespace, so an index must be printed. res records that the element itself has been
      // passed, after which ind stops growing.
      boolean pfx = false;
      boolean res = false;
      TElXMLDOMNode sn = resolver.element.getParentNode().getFirstChild();
      while (sn != null) 
      {
        // element node
        if (sn.getNodeType() == 1) 
        {
          // A sibling counts only if its local name matches and its namespace URI is non-null and
          // equal, so an element whose namespace URI is null never receives an index.
          if ((sn.getLocalName() != null) && sn.getLocalName().equals(resolver.element.getLocalName())) 
          {
            if ((sn.getNamespaceURI() != null) && sn.getNamespaceURI().equals(resolver.element.getNamespaceURI())) 
            {
              if (sn == resolver.element) 
              {
                res = true;
              }
              else 
              {
                // Only siblings before the element raise ind, but siblings after it still set pfx;
                // of three same-named siblings the first gets [1] and the last gets [3].
                if (!res) 
                {
                  ++ind;
                }
                pfx = true;
              }
            }
          }
        }
        sn = sn.getNextSibling();
      }

      // The qualified name is appended after the separator; a null name leaves the path unchanged.
      String s = resolver.getQualifiedName();

      if (path == null) path = s;
      else if (s != null) path = path.concat(s);

      if (pfx) 
      {
        if (path != null) path = path.concat("[");
        else path = "[";

        s = CoreUtils.intToString(ind);

        if (path == null) path = s;
        else if (s != null) path = path.concat(s);

        if (path == null) path = "]";
        else path = path.concat("]");
      }
    }
    else 
    {
      // An element without a parent has no sibling context, so it gets its bare qualified name
      // with no leading slash or index.
      path = resolver.getQualifiedName();
    }

    return path;
  }

  /**
   * Reads the ID of el, choosing the attribute by a fixed order of rules. The default ID lookup
   * applies when no alternative name or namespace is given or when el is in the XML Signature
   * namespace. Next come the SOAP security ID lookup, then the WS-Security utility ID lookup, then
   * a scan of el's attributes for the alternative name and namespace. setElementId follows the
   * same order when writing. A null el raises an EElXMLError.
   */
  public static String getElementId(TElXMLDOMElement el, String altAttrName, String altAttrNS)
  {
    if (el == null)
    {
      throw (new EElXMLError(725003, "No XML element available."));
    }

    // Without alternative attribute settings, or for an XML Dsig element, use the default ID attributes
    if ((CoreUtils.isNullOrEmpty(altAttrName) && CoreUtils.isNullOrEmpty(altAttrNS)) || ("http://www.w3.org/2000/09/xmldsig#".equals(el.getNamespaceURI()))) {
      return SBXMLUtils.getElementId(el);
    }

    // Check if we process default SOAP-Sec-space attribute
    if ((CoreUtils.isNullOrEmpty(altAttrName) || SBStrUtils.stringEquals(altAttrName, "Id", true)) && (altAttrNS != null) && (altAttrNS.equals("http://schemas.xmlsoap.org/soap/security/2000-12"))) {
      return SBXMLSOAPCore.soapSecGetElementId(el);
    }
    if ((el.getNamespaceURI() != null) && el.getNamespaceURI().equals("http://schemas.xmlsoap.org/soap/security/2000-12")) {
      return SBXMLSOAPCore.soapSecGetElementId(el);
    }

    // Check if we process default WSS-space attribute
    if ((CoreUtils.isNullOrEmpty(altAttrName) || SBStrUtils.stringEquals(altAttrName, "Id", true)) && (altAttrNS != null) && (altAttrNS.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd"))) {
      return SBXMLWSSCore.wsuGetElementId(el);
    }
    if ((el.getNamespaceURI() != null) && el.getNamespaceURI().equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd")) {
      return SBXMLWSSCore.wsuGetElementId(el);
    }

    // Retrieve actual attr name
    String actualAttrName;
    // The configured name is reduced by SBXMLCore.xmlGetLocalName before it is compared with
    // attribute local names.
    actualAttrName = SBXMLCore.xmlGetLocalName(altAttrName);

    for (int i = 0, for_end = el.getAttributes().getCount() - 1; i <= for_end; i++) {
      TElXMLDOMNode attrNode = el.getAttributes().getItem_2(i);
      // attribute node
      if (attrNode.getNodeType() != 2) continue;

      // An attribute qualifies when its local name equals the configured name. When the configured
      // name is empty or Id in any case, an attribute named Id, ID or id also qualifies. In both
      // cases its namespace URI must be non-null and equal to altAttrNS.
      if (SBStrUtils.stringIsEmpty(actualAttrName) || !actualAttrName.equals(attrNode.getLocalName())) {
        if (!(SBStrUtils.stringIsEmpty(actualAttrName) || SBStrUtils.stringEquals(actualAttrName, "Id", true))) {
          continue;
        }
        if (!("Id".equals(attrNode.getLocalName()) || "ID".equals(attrNode.getLocalName()) || "id".equals(attrNode.getLocalName()))) {
          continue;
        }
      }

      if ((attrNode.getNamespaceURI() != null) && attrNode.getNamespaceURI().equals(altAttrNS)) {
        return attrNode.getNodeValue();
      }
    }

    // Fall back to the default ID attributes if no provided params matched
    return SBXMLUtils.getElementId(el);
  }

  /**
   * Concatenates the outer XML of each item that has a value, in list order, and skips items whose
   * value is null; an empty list gives an empty string rather than null.
   */
  public static String joinOuterXml(TElXMLAnyTypeList list)
  {
    String result = "";
    for (int i = 0, for_end = list.getCount() - 1; i <= for_end; i++) { TElXMLAnyType anyType = list.getItem(i);

      // no value
      if (anyType.getValue() == null) continue;

      String svAsString = anyType.getValue().getOuterXML();
      if (result == null) result = svAsString;
      else if (svAsString != null) result = result.concat(svAsString);
    }
    return result;
  }

  /**
   * Returns one field of a commitment type indication as a string. The property name may carry a
   * bracketed index, split off by CoreUtils.isBracketIndex, stripBrackets and parseIntText;
   * without one, index 0 is used. The count property ignores any index and is answered before the
   * range check, so it also works on an empty list.
   */
  public static String getCommitmentTypeIndicationProperty(TElXMLCommitmentTypeIndicationList ctiList, String propName) 
  {
    String result = null;
    String name;
    int idx;

    try 
    {
      if (CoreUtils.isBracketIndex(propName)) 
      {
        name = CoreUtils.stripBrackets(propName);
        idx = CoreUtils.parseIntText(propName);
      }
      else 
      {
        idx = 0;
        name = propName;
      }

      if (SBStrUtils.stringEquals(name, "CommitmentTypeIndicationCount", true)) 
      {
        return CoreUtils.intToString(ctiList.getCount());
      }
      
      // Every other property needs an existing item: idx must lie in 0..count-1, so on an empty
      // list any field request fails with the out-of-bound error.
      if ((idx < 0) || (idx >= ctiList.getCount()))
      {
        CoreUtils.throwIntError(1048580, "Property index out of bound");
      }

      TElXMLCommitmentTypeIndication cti = ctiList.getCommitmentTypeIndication(idx);

      if (SBStrUtils.stringEquals(name, "CommitmentTypeIndicationAllSignedDataObjects", true)) 
      {
        // Booleans are rendered as True or False with a capital letter; the setter accepts these
        // because it lowercases its input before comparing.
        return (cti.getAllSignedDataObjects() ? "True" : "False");
      }
      if (SBStrUtils.stringEquals(name, "CommitmentTypeIndicationObjectReference", true)) 
      {
        return CoreUtils.trimString(cti.getObjectReference().getText());
      }
      if (SBStrUtils.stringEquals(name, "CommitmentTypeIndicationIdentifier", true)) 
      {
        return cti.getCommitmentTypeId().getIdentifier();
      }
      if (SBStrUtils.stringEquals(name, "CommitmentTypeIndicationIdentifierDescription", true)) 
      {
        return cti.getCommitmentTypeId().getDescription();
      }
      if (SBStrUtils.stringEquals(name, "CommitmentTypeIndicationIdentifierDocumentationReferences", true)) 
      {
        return CoreUtils.trimString(cti.getCommitmentTypeId().getDocumentationReferences().getText());
      }
      if (SBStrUtils.stringEquals(name, "CommitmentTypeIndicationIdentifierQualifier", true)) 
      {
        // The qualifier code is turned into OIDAsURN, OIDAsURI or an empty string by
        // formatIdentifierQualifier.
        return formatIdentifierQualifier(cti.getCommitmentTypeId().getIdentifierQualifier());
      }
      if (SBStrUtils.stringEquals(name, "CommitmentTypeIndicationQualifiersXML", true)) 
      {
        return joinOuterXml(cti.getCommitmentTypeQualifiers());
      }

      // Reached only when no name matched; the message carries the full property name, including
      // any index.
      CoreUtils.throwError((propName != null)
          ? "Unknown config property name: ".concat(propName)
          : "Unknown config property name: "
      );
    }
    catch (XmlSecurityException ex) 
    {
      // Library errors already carry their own code and pass through unchanged. Any other
      // exception, such as a failed index parse or a null sub-object, is reported through
      // StreamUtils.throwCoded with the generic invalid-value code.
      throw (ex);
    }
    catch (Exception ex)
    {
      StreamUtils.throwCoded(ex, 1048580, "Invalid value");
    }
    return result;
  }

  /**
   * Uses the same name and index rules as getCommitmentTypeIndicationProperty, applied to data
   * object formats. Here the chosen field is stored in result and returned after the try instead
   * of being returned directly, so a null field yields null.
   */
  public static String getDataObjectFormatProperty(TElXMLDataObjectFormatList dofList, String propName)
  {
    String result = null;
    String name;
    int idx;

    try
    {
      if (CoreUtils.isBracketIndex(propName))
      {
        name = CoreUtils.stripBrackets(propName);
        idx = CoreUtils.parseIntText(propName);
      }
      else 
      {
        idx = 0;
        name = propName;
      }

      if (SBStrUtils.stringEquals(name, "DataObjectFormatCount", true))
      {
        return CoreUtils.intToString(dofList.getCount());
      }

      if ((idx < 0) || (idx >= dofList.getCount()))
      {
        CoreUtils.throwIntError(1048580, "Property index out of bound");
      }

      TElXMLDataObjectFormat dof = dofList.getDataObjectFormat(idx);
      if (SBStrUtils.stringEquals(name, "DataObjectFormatObjectReference", true))
      {
        result = dof.getObjectReference();
      }
      else if (SBStrUtils.stringEquals(name, "DataObjectFormatMimeType", true))
      {
        result = dof.getMimeType();
      }
      else if (SBStrUtils.stringEquals(name, "DataObjectFormatEncoding", true))
      {
        result = dof.getEncoding();
      }
      else if (SBStrUtils.stringEquals(name, "DataObjectFormatDescription", true))
      {
        result = dof.getDescription();
      }
      else if (SBStrUtils.stringEquals(name, "DataObjectFormatObjectIdentifier", true))
      {
        // The object identifier fields read through getObjectIdentifier, so they describe the
        // identifier sub-element of the chosen format rather than the format itself.
        result = dof.getObjectIdentifier().getIdentifier();
      }
      else if (SBStrUtils.stringEquals(name, "DataObjectFormatObjectIdentifierDescription", true))
      {
        result = dof.getObjectIdentifier().getDescription();
      }
      else if (SBStrUtils.stringEquals(name, "DataObjectFormatObjectIdentifierDocumentationReferences", true))
      {
        result = CoreUtils.trimString(dof.getObjectIdentifier().getDocumentationReferences().getText());
      }
      else if (SBStrUtils.stringEquals(name, "DataObjectFormatObjectIdentifierQualifier", true))
      {
        result = formatIdentifierQualifier(dof.getObjectIdentifier().getIdentifierQualifier());
      }
      else 
      {
        CoreUtils.throwError((propName != null)
            ? "Unknown config property name: ".concat(propName)
            : "Unknown config property name: "
        );
      }
    }
    catch (XmlSecurityException ex) 
    {
      throw (ex);
    }
    catch (Exception ex)
    {
      StreamUtils.throwCoded(ex, 1048580, "Invalid value");
    }

    return result;
  }

  /**
   * Answers properties of the signature's Object elements and of the SignatureProperties,
   * SignatureProperty and Manifest entries held in their data lists. The family is chosen by a
   * case-insensitive prefix of the raw property name. The prefixes are tested from most to least
   * specific because every ObjectSignature name also starts with Object. A name that starts with
   * none of the four prefixes returns an empty string without error.
   */
  public static String getObjectProperty(TElXMLObjectList objList, String propName)
  {
    int idx;
    String name;

    String result = null;
    try 
    {
      if (CoreUtils.isBracketIndex(propName)) 
      {
        name = CoreUtils.stripBrackets(propName);
        idx = CoreUtils.parseIntText(propName);
      }
      else 
      {
        name = propName;
        idx = 0;
      }

      // Set before dispatch, so an unmatched family yields an empty string rather than null.
      result = "";
      if (SBStrUtils.stringStartsWith(propName, "ObjectSignatureProperties", true)) 
      {
        // Counts SignatureProperties entries across the data lists of all objects; any index in
        // the name is ignored.
        if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertiesCount", true)) 
        {
          int ind = 0;
          for (int i = 0, lastObject = objList.getCount() - 1; i <= lastObject; i++) 
          {
            TElXMLObject o = objList.getObject(i);
            for (int j = 0, lastData = o.getDataList().getCount() - 1; j <= lastData; j++) 
            {
              Object x = o.getDataList().get(j);
              // The two-step filter keeps only data entries of the wanted library class; anything
              // else leaves dt null and is skipped.
              Object dt = ( (x instanceof TObject) ? (TObject)(x) : null);
              dt = ((dt instanceof TElXMLSignatureProperties) ? (TElXMLSignatureProperties)(dt) : null);
              if (dt != null) 
              {
                ++ind;
              }
            }
          }
          return CoreUtils.intToString(ind);
        }
        else 
        {
          // Only a negative index is rejected up front; an index past the last entry is caught
          // after the search, when propValue is still null.
          if ((idx < 0)) { CoreUtils.throwIntError(1048580, "Property index out of bound"); }

          int objInd;
          int ind = 0;
          TElXMLSignatureProperties propValue = null;
          objInd = 0;
          // Walks objects and their data lists in order and numbers SignatureProperties entries
          // globally across objects. So idx 2 picks the third such entry even if it sits in a
          // later object, and objInd records which object holds it.
          for (int i = 0, lastObject = objList.getCount() - 1; i <= lastObject; i++) 
          {
            TElXMLObject o = objList.getObject(i);
            for (int j = 0, lastData = o.getDataList().getCount() - 1; j <= lastData; j++) 
            {
              Object x = o.getDataList().get(j);
              Object dt = ( (x instanceof TObject) ? (TObject)(x) : null);
              dt = ((dt instanceof TElXMLSignatureProperties) ? (TElXMLSignatureProperties)(dt) : null);
              if (dt != null) 
              {
                if (ind == idx) 
                {
                  propValue = (TElXMLSignatureProperties)(o.getDataList().get(j));
                  objInd = i;
                  // This break leaves only the inner loop; the propValue check after it ends the
                  // outer one.
                  break;
                }
                ++ind;
              }
            }
            if (propValue != null) 
            {
              break;
            }
          }
          if (propValue == null) 
          {
            CoreUtils.throwIntError(1048580, "Property index out of bound");
          }
          if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertiesXML", true)) 
          {
            // XML properties return inner XML, the element's content without its own tags.
            return propValue.getXMLElement().getInnerXML();
          }
          if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertiesID", true)) 
          {
            return propValue.getID();
          }
          if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertiesObjectIndex", true)) 
          {
            // ObjectIndex is the position of the holding Object in objList, not the position
            // within its data list.
            return CoreUtils.intToString(objInd);
          }

          CoreUtils.throwError((propName != null)
              ? "Unknown config property name: ".concat(propName)
              : "Unknown config property name: "
          );
        }
      }
      else if (SBStrUtils.stringStartsWith(propName, "ObjectSignatureProperty", true)) 
      {
        // Unlike the Properties branch, these counts and indices run over the individual
        // properties inside every SignatureProperties entry, flattened across all objects.
        if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertyCount", true)) 
        {
          int ind = 0;
          for (int i = 0, lastObject = objList.getCount() - 1; i <= lastObject; i++) 
          {
            TElXMLObject o = objList.getObject(i);
            for (int j = 0, lastData = o.getDataList().getCount() - 1; j <= lastData; j++) 
            {
              Object x = o.getDataList().get(j);
              Object dt = ( (x instanceof TObject) ? (TObject)(x) : null);
              dt = ((dt instanceof TElXMLSignatureProperties) ? (TElXMLSignatureProperties)(dt) : null);
              if (dt != null) 
              {
                ind += ((TElXMLSignatureProperties)(o.getDataList().get(j))).getCount();
              }
            }
          }
          return CoreUtils.intToString(ind);
        }
        else
        {
          if ((idx < 0)) { CoreUtils.throwIntError(1048580, "Property index out of bound"); }

          int objInd;
          int ind = 0;
          TElXMLProperty propValue = null;
          objInd = 0;
          for (int i = 0, lastObject = objList.getCount() - 1; i <= lastObject; i++)
          {
            TElXMLObject o = objList.getObject(i);
            for (int j = 0, lastData = o.getDataList().getCount() - 1; j <= lastData; j++)
            {
              Object x = o.getDataList().get(j);
              Object dt = ( (x instanceof TObject) ? (TObject)(x) : null);
              dt = ((dt instanceof TElXMLSignatureProperties) ? (TElXMLSignatureProperties)(dt) : null);
              if (dt != null) 
              {
                TElXMLProperties props = ((TElXMLSignatureProperties)(o.getDataList().get(j)));
                // Finds the container whose running range covers idx and picks the property at
                // idx-ind inside it. With containers of 3 and 2 properties, idx 4 skips the first
                // container (0+3 is not above 4, so ind becomes 3) and picks property 1 of the
                // second.
                if ((ind + props.getCount()) > idx) 
                {
                  propValue = props.getProperty(idx-ind);
                  break;
                }
                ind += props.getCount();
                // objInd counts containers skipped, not objects, so PropertiesIndex is the global
                // position of the holding SignatureProperties entry; in the example above it is 1.
                ++objInd;
              }
            }
            if (propValue != null) 
            {
              break;
            }
          }
          if (propValue == null) 
          {
            CoreUtils.throwIntError(1048580, "Property index out of bound");
          }
          if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertyXML", true)) 
          {
            return propValue.getPropertyNode().getInnerXML();
          }
          if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertyID", true)) 
          {
            return propValue.getID();
          }
          if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertyTarget", true)) {
            return propValue.getTarget();
          }
          if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertyPropertiesIndex", true)) 
          {
            return CoreUtils.intToString(objInd);
          }

          CoreUtils.throwError((propName != null)
              ? "Unknown config property name: ".concat(propName)
              : "Unknown config property name: "
          );
        }
      }
      else if (SBStrUtils.stringStartsWith(propName, "Object", true)) 
      {
        // Plain Object properties index objList directly with the usual range check, since each
        // Object is one list item.
        if (SBStrUtils.stringEquals(name, "ObjectCount", true)) 
        {
          return CoreUtils.intToString(objList.getCount());
        }
        else 
        {
          if ((idx < 0) || (idx >= objList.getCount())) 
          {
            CoreUtils.throwIntError(1048580, "Property index out of bound");
          }
          TElXMLObject o = objList.getObject(idx);

          if (SBStrUtils.stringEquals(name, "ObjectXML", true)) 
          {
            return o.getXMLElement().getInnerXML();
          }
          if (SBStrUtils.stringEquals(name, "ObjectID", true)) 
          {
            return o.getID();
          }
          if (SBStrUtils.stringEquals(name, "ObjectEncoding", true)) 
          {
            return o.getEncoding();
          }
          if (SBStrUtils.stringEquals(name, "ObjectMimeType", true))
          {
            return o.getMimeType();
          }

          CoreUtils.throwError((propName != null)
              ? "Unknown config property name: ".concat(propName)
              : "Unknown config property name: "
          );
        }
      }
      else if (SBStrUtils.stringStartsWith(propName, "Manifest", true)) 
      {
        // Manifests are counted and indexed like SignatureProperties entries, globally across the
        // data lists of all objects.
        if (SBStrUtils.stringEquals(name, "ManifestCount", true)) 
        {
          int ind = 0;
          for (int i = 0, lastObject = objList.getCount() - 1; i <= lastObject; i++) 
          {
            TElXMLObject o = objList.getObject(i);
            for (int j = 0, lastData = o.getDataList().getCount() - 1; j <= lastData; j++) 
            {
              Object x = o.getDataList().get(j);
              Object dt = ( (x instanceof TObject) ? (TObject)(x) : null);
              dt = ((dt instanceof TElXMLManifest) ? (TElXMLManifest)(dt) : null);
              if (dt != null) 
              {
                ++ind;
              }
            }
          }
          return CoreUtils.intToString(ind);
        }
        else 
        {
          if ((idx < 0)) 
          {
            CoreUtils.throwIntError(1048580, "Property index out of bound");
          }

          int objInd;
          int ind = 0;
          TElXMLManifest propValue = null;
          objInd = 0;
          for (int i = 0, lastObject = objList.getCount() - 1; i <= lastObject; i++) 
          {
            TElXMLObject o = objList.getObject(i);
            for (int j = 0, lastData = o.getDataList().getCount() - 1; j <= lastData; j++) 
            {
              Object x = o.getDataList().get(j);
              Object dt = ( (x instanceof TObject) ? (TObject)(x) : null);
              dt = ((dt instanceof TElXMLManifest) ? (TElXMLManifest)(dt) : null);
              if (dt != null) 
              {
                if (ind == idx) 
                {
                  propValue = (TElXMLManifest)(o.getDataList().get(j));
                  objInd = i;
                  break;
                }
                ++ind;
              }
            }
            if (propValue != null) 
            {
              break;
            }
          }
          if (propValue == null)
          {
            CoreUtils.throwIntError(1048580, "Property index out of bound");
          }
          if (SBStrUtils.stringEquals(name, "ManifestXML", true)) 
          {
            return propValue.getXMLElement().getInnerXML();
          }
          if (SBStrUtils.stringEquals(name, "ManifestID", true)) 
          {
            return propValue.getID();
          }
          if (SBStrUtils.stringEquals(name, "ManifestObjectIndex", true)) 
          {
            // The index returned is the position in objList of the object whose data list holds
            // the manifest.
            return CoreUtils.intToString(objInd);
          }
          CoreUtils.throwError((propName != null) 
            ? "Unknown config property name: ".concat(propName) :
            "Unknown config property name: "
          );
        }
      }
    }
    catch (XmlSecurityException ex) 
    {
      throw (ex);
    }
    catch (Exception ex) 
    {
      StreamUtils.throwCoded(ex, 1048580, "Invalid value");
    }
    return result;
  }

  /**
   * Uses the same name and index rules as the other getters; only the ID and URI fields exist, and
   * the count is answered before the range check.
   */
  public static String getQualifyingPropertiesReferenceProperty(TElXMLQualifyingPropertiesReferenceList qprList, String propName)
  {
    int idx;
    String name;
    String result = null;

    try
    {
      if (CoreUtils.isBracketIndex(propName))
      {
        name = CoreUtils.stripBrackets(propName);
        idx = CoreUtils.parseIntText(propName);
      }
      else 
      {
        idx = 0;
        name = propName;
      }

      if (SBStrUtils.stringEquals(name, "QualifyingPropertiesReferenceCount", true))
      {
        return CoreUtils.intToString(qprList.getCount());
      }
      
      if ((idx < 0) || (idx >= qprList.getCount()))
        CoreUtils.throwIntError(1048580, "Property index out of bound");

      TElXMLQualifyingPropertiesReference qpr = qprList.getQualifyingPropertiesReference(idx);
      if (SBStrUtils.stringEquals(name, "QualifyingPropertiesReferenceID", true))
      {
        result = qpr.getID();
      }
      else if (SBStrUtils.stringEquals(name, "QualifyingPropertiesReferenceURI", true))
      {
        result = qpr.getURI();
      }
      else
      {
        CoreUtils.throwError((propName != null)
            ? "Unknown config property name: ".concat(propName)
            : "Unknown config property name: "
        );
      }
    }
    catch (XmlSecurityException ex)
    {
      throw (ex);
    }
    catch (Exception ex)
    {
      StreamUtils.throwCoded(ex, 1048580, "Invalid value");
    }

    return result;
  }

  /**
   * Maps the public algorithm code 0..7 to the library's algorithm constant and asks
   * HashAlgorithms.symmetricAlgorithmName for its name. Codes outside that range fall back to the
   * same constant as code 3. parseAlgorithmCode inverts this table.
   */
  public static String getAlgorithmUri(short algType)
  {
    int algCode;
    switch (algType) 
    {
      case 0:
        algCode = 28675;
        break;
      case 1:
        algCode = 28677;
        break;
      case 2:
        algCode = 28678;
        break;
      case 3:
        algCode = 28679;
        break;
      case 4:
        algCode = 28697;
        break;
      case 5:
        algCode = 28698;
        break;
      case 6:
        algCode = 28699;
        break;
      case 7:
        algCode = 28704;
        break;
      default:
        algCode = 28679;
        break;
    }
    return HashAlgorithms.symmetricAlgorithmName(algCode);
  }

  /**
   * Resolves nodePath with findNode and keeps the result only if it is an element node, so a path
   * that selects a text or attribute node yields null.
   */
  public static TElXMLDOMElement findElement(TElXMLDOMDocument document, String nodePath, NameValueList nsContext)
  {
    TElXMLDOMElement result;
    TElXMLDOMNode node = findNode(document, nodePath, nsContext);
    // element node
    result = (node != null) && (node.getNodeType() == 1)
        ? ((node instanceof TElXMLDOMElement) ? (TElXMLDOMElement)(node) : null)
        : null;
    return result;
  }
  
  /**
   * Builds the prefix map used for XPath evaluation. The caller's prefix/URI pairs come first, in
   * list order, followed by a fixed set of built-in prefixes for signature, encryption, XAdES,
   * SOAP and WS-Security namespaces. A null nsContext gives only the built-ins. Callers in this
   * class release the returned map with CoreUtils.ignore after use; on failure it is released here
   * and the error is rethrown.
   */
  public static TElXMLNamespaceMap buildNamespaceMap(NameValueList nsContext)
  {
    TElXMLNamespaceMap nsMap = new TElXMLNamespaceMap();

    try
    {
      if ((nsContext != null)) 
      {
        for (int i = 0, for_end = nsContext.count() - 1; i <= for_end; i++) 
        {
          NameValuePair pair = nsContext.getPair(i);
          nsMap.addNamespace(pair.getName(), pair.getValue());
        }
      }

      // Built-in prefixes
      nsMap.addNamespace("xs", "http://www.w3.org/2001/XMLSchema", false);
      nsMap.addNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance", false);
      nsMap.addNamespace("ds", "http://www.w3.org/2000/09/xmldsig#", false);
      nsMap.addNamespace("dsig", "http://www.w3.org/2000/09/xmldsig#", false);
      nsMap.addNamespace("dsig11", "http://www.w3.org/2009/xmldsig11#", false);
      nsMap.addNamespace("dsig2", "http://www.w3.org/2010/xmldsig2#", false);
      nsMap.addNamespace("xenc", "http://www.w3.org/2001/04/xmlenc#", false);
      nsMap.addNamespace("xenc11", "http://www.w3.org/2009/xmlenc11#", false);
      nsMap.addNamespace("xadesv111", "http://uri.etsi.org/01903/v1.1.1#", false);
      nsMap.addNamespace("xadesv122", "http://uri.etsi.org/01903/v1.2.2#", false);
      nsMap.addNamespace("xadesv132", "http://uri.etsi.org/01903/v1.3.2#", false);
      nsMap.addNamespace("xadesv141", "http://uri.etsi.org/01903/v1.4.1#", false);
      nsMap.addNamespace("h3", "http://www.ebics.org/H003", false);
      nsMap.addNamespace("h4", "urn:org:ebics:H004", false);
      nsMap.addNamespace("h5", "urn:org:ebics:H005", false);
      nsMap.addNamespace("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/", false);
      // The SOAP 1.2 envelope namespace comes from SBXMLDefs by the same call for both env and
      // soapv12, so those two prefixes bind the same URI.
      nsMap.addNamespace("env", SBXMLDefs.xmlSOAPEnvelopeNamespace_v1_2.getDefaultVersion(), false);
      nsMap.addNamespace("soapv11", "http://schemas.xmlsoap.org/soap/envelope/", false);
      nsMap.addNamespace("soapv12", SBXMLDefs.xmlSOAPEnvelopeNamespace_v1_2.getDefaultVersion(), false);
      nsMap.addNamespace("SOAP-SEC", "http://schemas.xmlsoap.org/soap/security/2000-12", false);
      nsMap.addNamespace("wssev10", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
      nsMap.addNamespace("wssev11", "http://docs.oasis-open.org/wss/oasis-wss-wssecurity-secext-1.1.xsd");
      nsMap.addNamespace("wsu", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", false);

      return nsMap;
    }
    catch (Throwable ex)
    {
      // The map is released only on this failure path; on success it passes to the caller.
      CoreUtils.ignore(nsMap);
      throw rethrow(ex);
    }
  }

  /**
   * Selects every ds:Signature element and every AuthSignature element in three further
   * namespaces, anywhere in the document, with one XPath union over a private prefix map. The map
   * is released in finally, after the node set has been built.
   */
  public static TElXMLNodeSet selectSignatureNodes(TElXMLDOMDocument document)
  {
    TElXMLNamespaceMap nsMap = new TElXMLNamespaceMap();
    try
    {
      nsMap.addNamespace("ds", "http://www.w3.org/2000/09/xmldsig#");
      nsMap.addNamespace("h3", "http://www.ebics.org/H003");
      nsMap.addNamespace("h4", "urn:org:ebics:H004");
      nsMap.addNamespace("h5", "urn:org:ebics:H005");
      return document.selectNodes("//ds:Signature | //h3:AuthSignature | //h4:AuthSignature | //h5:AuthSignature", nsMap);
    }
    finally
    {
      CoreUtils.ignore(nsMap);
    }
  }

  /**
   * Any other code raises an unsupported-canonicalization error; the trailing return only gives
   * the compiler a value on the path after throwIntError.
   */
  public static short toCanonicalizationMethod(int xmlSignatureCM)
  {
    // Codes 0..7 map onto themselves
    if (xmlSignatureCM >= 0 && xmlSignatureCM <= 7)
    {
      return (short) xmlSignatureCM;
    }
    CoreUtils.throwIntError(1048580, "Unsupported canonicalization method");
    return 0;
  }

  /**
   * Inverse of getAlgorithmUri: turns an algorithm name into the library constant and then into
   * the public code 0..7. An unknown name, or one whose constant is not in the table, returns 3,
   * the same code getAlgorithmUri uses as its fallback.
   */
  public static short parseAlgorithmCode(String algUri)
  {
    switch (HashAlgorithms.symmetricAlgorithmCode(algUri)) 
    {
      case 28675:
        return 0;
      case 28677:
        return 1;
      case 28678:
        return 2;
      case 28679:
        return 3;
      case 28697:
        return 4;
      case 28698:
        return 5;
      case 28699:
        return 6;
      case 28704:
        return 7;
    }

    return 3;
  }

  /**
   * Parses a comma-separated, case-insensitive list of key info parts into a bit mask: certificate
   * 8, issuerserial 1, subjectname 4, ski 2, crl 16. Empty input or none gives 0. For example,
   * "Certificate, SKI" is lowercased and trimmed, split into certificate and ski, and yields 8|2 =
   * 10; formatKeyInfoFlags turns 10 back into certificate,ski.
   */
  public static short parseKeyInfoFlags(String flagsStr, short defaultValue) 
  {
    String name;
    String remaining;
    String str = CoreUtils.toLowerCaseSafe(CoreUtils.trimString(flagsStr));
    short result = defaultValue;
    int flags = 0;

    if (CoreUtils.isNullOrEmpty(str) || SBStrUtils.stringEquals(str, "none", true)) 
    {
      return 0;
    }

    // An unknown entry leaves the default value
    try
    {
      while (!CoreUtils.isNullOrEmpty(str))
      {
        // Each pass splits off the text before the first comma, trims both parts and continues
        // with the remainder. A trailing comma leaves an empty remainder and ends the loop, while
        // an empty entry, as in a,,b, matches no keyword.
        int idx = CoreUtils.indexOf(str, ",");
        if (idx >= CoreUtils.baseIndex())
        {
          name = CoreUtils.trimString(CoreUtils.substring(str, CoreUtils.baseIndex(), idx - CoreUtils.baseIndex()));
          remaining = CoreUtils.trimString(CoreUtils.substringFrom(str, idx + 1));
        }
        else 
        {
          name = str;
          remaining = "";
        }

        if (SBStrUtils.stringEquals(name, "certificate", true)) 
        {
          flags |= 8;
        }
        else if (SBStrUtils.stringEquals(name, "issuerserial", true)) 
        {
          flags |= 1;
        }
        else if (SBStrUtils.stringEquals(name, "subjectname", true)) 
        {
          flags |= 4;
        }
        else if (SBStrUtils.stringEquals(name, "ski", true)) 
        {
          flags |= 2;
        }
        else if (name != null && name.equals("crl")) 
        {
          flags |= 0x10;
        }
        else 
        {
          // The thrown error is caught below, so a single bad entry discards everything parsed so
          // far and the method returns defaultValue.
          throw (new XmlSecurityException(1048580, "Invalid value"));
        }

        str = remaining;
      }
      // Bits from repeated keywords are ORed together, so duplicates do not change the mask.
      result = (short) flags;
    }
    catch (Throwable unused)
    {
    }

    return result;
  }

  /**
   * Picks the certificate whose key decides the signature algorithm: index 0 when key restrictions
   * do not matter, otherwise the first certificate reporting a private key. If none has one, cert
   * stays null and getSigningAlgorithm reports an unsupported key type.
   */
  public static short getCertificateAlgorithm(TElCustomCertStorage certStorage, int algClass, boolean fPss, boolean fKeyRestrictionDoesNotMatter)
  {
    TElX509Certificate cert = null;

    if (fKeyRestrictionDoesNotMatter) 
    {
      cert = certStorage.getCertificate(0);
    }
    else 
    {
      // Use the first certificate that has a private key
      for (int i = 0, for_end = certStorage.getCount() - 1; i <= for_end; i++) 
      {
        if (certStorage.getCertificate(i).getPrivateKeyExists()) 
        {
          cert = certStorage.getCertificate(i);
          break;
        }
      }
    }

    return getSigningAlgorithm(cert, algClass, fPss);
  }

  /**
   * Chooses the signature algorithm code from the certificate's key material class and the hash
   * class. RSA keys have two tables, selected by fPss. DSA accepts two hash classes and EC seven,
   * while each of the two GOST key types gets a fixed code whatever the hash class. An unknown
   * hash class raises the unsupported-hash error, and any other key class raises the
   * unsupported-key error.
   */
  public static short getSigningAlgorithm(TElX509Certificate cert, int algClass, boolean fPss)
  {
    short result;

    // A null certificate is reported as an unsupported key type, the same error as an unknown key
    // class.
    if (!(cert != null))
    {
      CoreUtils.throwIntError(39845893, "Unsupported key type");
    }

    if (cert.getKeyMaterial() instanceof TElRSAKeyMaterial) 
    {
      if (fPss) 
      {
        switch (algClass) 
        {
          case 28929:
            result = 21;
            break;
          case 28930:
            result = 20;
            break;
          case 28932:
            result = 23;
            break;
          case 28933:
            result = 24;
            break;
          case 28934:
            result = 25;
            break;
          case 28935:
            result = 22;
            break;
          case 28937:
            result = 26;
            break;
          case 28941:
            result = 27;
            break;
          default:
            CoreUtils.throwIntError(39845892, "Unsupported hash algorithm");
            // result is assigned after the error call so that every switch path defines it for the
            // compiler.
            result = 0;
            break;
        }
      }
      else 
      {
        switch (algClass) 
        {
          case 28929:
            result = 2;
            break;
          case 28930:
            result = 1;
            break;
          case 28932:
            result = 3;
            break;
          case 28933:
            result = 4;
            break;
          case 28934:
            result = 5;
            break;
          case 28935:
            result = 10;
            break;
          case 28937:
            result = 6;
            break;
          case 28941:
            result = 11;
            break;
          default:
            CoreUtils.throwIntError(39845892, "Unsupported hash algorithm");
            result = 0;
            break;
        }
      }
    }
    else if (cert.getKeyMaterial() instanceof TElDSAKeyMaterial)
    {
      switch (algClass) 
      {
        case 28932:
          result = 12;
          break;
        case 28929:
          result = 0;
          break;
        default:
          CoreUtils.throwIntError(39845892, "Unsupported hash algorithm");
          result = 0;
          break;
      }
    }
    else if (cert.getKeyMaterial() instanceof TElECKeyMaterial)
    {
      switch (algClass) 
      {
        case 28929:
          result = 7;
          break;
        case 28932:
          result = 14;
          break;
        case 28933:
          result = 15;
          break;
        case 28934:
          result = 16;
          break;
        case 28935:
          result = 13;
          break;
        case 28937:
          result = 17;
          break;
        case 28941:
          result = 18;
          break;
        default:
          CoreUtils.throwIntError(39845892, "Unsupported hash algorithm");
          result = 0;
          break;
      }
    }
    else if (cert.getKeyMaterial() instanceof TElGOST94KeyMaterial)
    {
      result = 8;
    }
    else if (cert.getKeyMaterial() instanceof TElGOST2001KeyMaterial)
    {
      result = 9;
    }
    else 
    {
      CoreUtils.throwIntError(39845893, "Unsupported key type");
      result = 0;
    }

    return result;
  }

  /**
   * Turns each reference template without a position into a signature reference. It applies the
   * template's transforms, adds a clone of its reference to references, then gives that clone a
   * URI and a target node. A template with an empty URI and a label has the label resolved as a
   * node path, and an ID is created on the element when needed. A reference that has a URI but no
   * data yet is resolved against the document by ID. A null template list does nothing.
   */
  public static void resolveReferences(
    XPathFilterParamList refTemplates,
    TElXMLReferenceList references,
    TElXMLDOMDocument document,
    byte[] elementValue,
    NameValueList nsContext,
    String altIDAttributeName,
    String altIDAttributeNS,
    String additionalPrefix
  )
  {
    XmlReference tmpRef;

    if ((refTemplates == null)) 
    {
      return;
    }

    for (int idx = 0, for_end = refTemplates.count() - 1; idx <= for_end; idx++) 
    {
      tmpRef = refTemplates.getParam(idx);

      // Only templates without a position are resolved here
      if (tmpRef.getPosition() >= 0) 
      {
        continue;
      }

      // applyTransforms runs before the clone is taken, so whatever it changes on the template's
      // reference is part of the added copy.
      tmpRef.applyTransforms(nsContext);

      // The list gets a copy of the template's reference
      TElXMLReference ref = references.getReference(references.add(tmpRef.getReference().clone_2()));

      // No URI but a label: the label is a node path to the referenced element
      if (CoreUtils.isNullOrEmpty(ref.getURI()) && !CoreUtils.isNullOrEmpty(tmpRef.getLabel())) 
      {
        // A label that matches no element stops the whole call with an element-not-found error;
        // references added for earlier templates stay in the list.
        TElXMLDOMElement el = findElement(document, tmpRef.getLabel(), nsContext);
        if (!(el != null)) 
        {
          CoreUtils.throwIntError(39845896, (tmpRef.getLabel() != null)
              ? "XML element not found: ".concat(tmpRef.getLabel())
              : "XML element not found: ");
        }

        String uri;

        // The document element is referenced by an empty URI, any other element by its ID
        if (!(el.getParentNode() instanceof TElXMLDOMDocument)) 
        {
          String elId = getElementId(el, altIDAttributeName, altIDAttributeNS);
          // When the element has no ID, a non-empty additionalPrefix makes that an error.
          // Otherwise the template's URI label is used or, if the template is enabled, id-
          // followed by the text of SBRandom.sbRndGenerate(Integer.MAX_VALUE). The chosen value is
          // then written onto the element.
          if ((elId != null ? elId.length() : 0) <= 0) 
          {
            int pathLen = (additionalPrefix != null ? additionalPrefix.length() : 0);
            if (pathLen > 0) 
            {
              CoreUtils.throwIntError(39845897, (tmpRef.getLabel() != null)
                  ? "XML element has no ID: ".concat(tmpRef.getLabel())
                  : "XML element has no ID: "
              );
            }
            if (!CoreUtils.isNullOrEmpty(tmpRef.getUriLabel())) 
            {
              elId = tmpRef.getUriLabel();
            }
            else if (tmpRef.isEnabled())
            {
              elId = "id-";
              String ct = CoreUtils.intToString(SBRandom.sbRndGenerate(Integer.MAX_VALUE));

              if (ct != null) elId = elId.concat(ct);
            }
            else 
            {
              CoreUtils.throwIntError(
                  39845897,
                  (tmpRef.getLabel() != null) ? "XML element has no ID: ".concat(tmpRef.getLabel()) : "XML element has no ID: "
              );
            }

            // The ID is written through setElementId with the same alternative attribute name and
            // namespace used for the lookup.
            setElementId(el, elId, altIDAttributeName, altIDAttributeNS);
          }

          // For example, an element with ID sig-1 gets the URI #sig-1; with an additionalPrefix of
          // p, the URI becomes p#sig-1.
          uri = (elId == null) ? "#" : "#".concat(elId);
        }
        else 
        {
          // The document element is referenced by an empty URI; a non-null additionalPrefix is
          // still prepended below.
          uri = "";
        }

        if (additionalPrefix != null) 
        {
          uri = additionalPrefix.concat(uri);
        }

        ref.setURI(uri);
        // Both the URI and the target node are set, so the reference leaves this call with a
        // resolved node alongside its URI.
        ref.setURINode(el);
      }
      // A reference that has a URI but no resolved data yet
      else if (
          !(ref.getURINode() != null)
          && !(ref.getURINodes() != null)
          && !(ref.getURIStream() != null)
          && (ref.getURIData() != null ? ref.getURIData().length : 0) == 0
          && ref.getHasURI()
      )
      {
        String refID;
        // If the URI starts with the additional prefix, the prefix is removed before ID
        // extraction; for prefix p and URI p#a, the ID text becomes #a.
        if (!CoreUtils.isNullOrEmpty(additionalPrefix)
            && !CoreUtils.isNullOrEmpty(ref.getURI())
            && SBStrUtils.stringStartsWith(ref.getURI(), additionalPrefix)
        )
        {
          refID = CoreUtils.substring(ref.getURI(), CoreUtils.baseIndex() + (additionalPrefix != null ? additionalPrefix.length() : 0), (ref.getURI() != null ? ref.getURI().length() : 0) - (additionalPrefix != null ? additionalPrefix.length() : 0));
        }
        else refID = ref.getURI();
        TElXMLDOMElement el;

        // Empty URI: the whole document
        if ((refID != null ? refID.length() : 0) == 0) 
        {
          // If no document element, then it's a byte array
          if (document.getDocumentElement() == null)
          {
            // The reference data comes from SBBufferUtils.cloneArray(elementValue), and the loop
            // moves on without setting a node.
            ref.setURIData(SBBufferUtils.cloneArray(elementValue));
            continue;
          }
          else el = document.getDocumentElement();
        }
        else 
        {
          String[] elId = CoreUtils.singletonStringArray("");

          // The one-element array receives the ID from SBXMLUtils.extractIdFromLocalURI, and
          // CoreUtils.unpackString reads it back.
          if (!(SBXMLUtils.extractIdFromLocalURI(refID, elId))) 
          {
            // Not a local reference: leave it unresolved
            continue;
          }

          refID = CoreUtils.unpackString(elId);

          // Resolve the reference according to the attribute name mapping rules
          ref.setURINode(SBXMLUtils.findElementById(document.getDocumentElement(), refID, altIDAttributeName, altIDAttributeNS));

          // The lookup order is the alternative attribute rules, then the default ID attributes,
          // then the wildcard form. A hit by either of the first two sets the node and skips the
          // assignment below, while the wildcard result, even null, is assigned at the end.
          if (!(ref.getURINode() != null))
          {
            ref.setURINode(SBXMLUtils.findElementById(document.getDocumentElement(), refID));
          }
          if (!(ref.getURINode() != null)) 
          {
            el = SBXMLUtils.findElementById(document.getDocumentElement(), refID, "*");
          }
          else 
          {
            continue;
          }
        }
        ref.setURINode(el);
      }
    }
  }

  /**
   * Replaces the contents of destList with items parsed from an XML fragment. Each top-level
   * element whose local name equals elLocalName becomes one item holding a deep clone of that
   * element. itemPrototype supplies the items: copies for all matches but the last, and itself for
   * the last. If the fragment has no such element, or parseNodeListFromXMLString returns null, one
   * item is added holding a temp element with the whole fragment as its inner XML.
   */
  public static void loadXmlValues(String xmlValues, TElXMLDOMDocument document, TElXMLAnyTypeList destList, TElXMLAnyType itemPrototype, String elLocalName) 
  {
    TElXMLDOMNodeList nodeList;
    TElXMLAnyType tmpAnyType;

    int nodesToParse = 0;
    // The list is cleared first, so a later exception leaves it empty or partly filled, never
    // holding old items.
    destList.clear();
    nodeList = SBXMLUtils.parseNodeListFromXMLString(xmlValues, document);
    if (nodeList != null)
    {
      try 
      {
        for (int N = 0, for_end = nodeList.getLength() - 1; N <= for_end; N++)
        {
          TElXMLDOMNode n = nodeList.getItem(N);
          if (n.getNodeType() == 1 && (n.getLocalName() != null) && n.getLocalName().equals(elLocalName)) 
          {
            // The first pass only counts matches, so the second pass knows which match is the last
            // and may hand over the prototype itself.
            ++nodesToParse;
          }
        }

        if (nodesToParse > 0) 
        {
          for (int N = 0, for_end = nodeList.getLength() - 1; N <= for_end; N++)
          {
            TElXMLDOMNode n = nodeList.getItem(N);
            if (n.getNodeType() == 1 && (n.getLocalName() != null) && n.getLocalName().equals(elLocalName))
            {
              // Every node but the last one gets a copy of the prototype, the last one the prototype itself
              TElXMLAnyType nextPrototype;
              --nodesToParse;
              if (nodesToParse > 0) 
              {
                // With three matches, the first match gets clone 1 while the prototype is held
                // back, the second gets clone 2, and the third gets the prototype itself; the list
                // then holds clone 1, clone 2 and the prototype.
                tmpAnyType = (TElXMLAnyType)(itemPrototype.clone_2());
                nextPrototype = itemPrototype;
                itemPrototype = tmpAnyType;
              }
              else 
              {
                nextPrototype = null;
              }

              try
              {
                // The item holds a deep clone of the parsed node, so the node list can be released
                // afterwards without affecting it.
                itemPrototype.setValue(n.cloneNode(true));
                destList.add(itemPrototype);
              }
              catch (Throwable ex)
              {
                // On failure, both the item being filled and the one held back for the next match
                // are released before the error propagates.
                CoreUtils.ignore(itemPrototype);
                CoreUtils.ignore(nextPrototype);
                throw rethrow(ex);
              }
              itemPrototype = nextPrototype;
            }
          }

          // Returning here still runs the finally block, so the parsed node list is released on
          // every path that created it.
          return;
        }
      }
      finally
      {
        CoreUtils.ignore(nodeList);
      }
    }

    // No matching elements: keep the raw XML inside a temporary element
    try
    {
      // The fragment text is kept verbatim as the inner XML of a temp element, so content with no
      // matching element is still stored.
      itemPrototype.setValue(document.createElement("temp"));
      TElXMLDOMNode value = itemPrototype.getValue();
      (value instanceof TElXMLDOMElement ? (TElXMLDOMElement)(value) : null).setInnerXML(xmlValues);
      destList.add(itemPrototype);
    }
    catch (Throwable ex)
    {
      CoreUtils.ignore(itemPrototype);
      throw rethrow(ex);
    }
  }

  /**
   * Replaces the contents of the KeyInfo child of signaturePart with nodes parsed from value,
   * creating KeyInfo when it is missing and value is not empty. Existing children are first moved
   * aside to a shallow copy. An empty placeholder element of a known key info type, such as
   * X509Data with no child elements, brings back the old child of that name. Every other parsed
   * node is added as a deep clone, and old children not brought back are dropped with the copy.
   */
  public static void setKeyInfo(TElXMLDOMElement signaturePart, String value)
  {
    if (signaturePart == null)
    {
      throw (new EElXMLError(725003, "No XML element available."));
    }

    TElXMLDOMDocument doc = signaturePart.getOwnerDocument();
    TElXMLDOMElement keyInfoElement = SBXMLSec.findChildElementSig(signaturePart, "KeyInfo");

    //Create new KeyInfo element
    if (keyInfoElement == null)
    {
      if (CoreUtils.isNullOrEmpty(value)) 
      {
        return;
      }

      keyInfoElement = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "KeyInfo");

      // A new KeyInfo goes right after EncryptionMethod if present, otherwise right after
      // SignatureValue, otherwise at the end; inserting before the next sibling gives the
      // right-after position.
      TElXMLDOMNode refNode = SBXMLSec.findChildElementEnc(signaturePart, "EncryptionMethod");
      if (!(refNode != null)) 
      {
        refNode = SBXMLSec.findChildElementSig(signaturePart, "SignatureValue");
      }
      if (refNode != null)
      {
        refNode = refNode.getNextSibling();
      }

      if (refNode != null)
      {
        signaturePart.insertBefore(keyInfoElement, refNode);
      }
      else
      {
        signaturePart.appendChild(keyInfoElement);
      }
    }

    TElXMLDOMNodeList nl = SBXMLUtils.parseNodeListFromXMLString(value, doc);
    // The shallow clone only holds the old children while the new content is assembled, and it is
    // released in finally.
    TElXMLDOMElement tmpSI = (TElXMLDOMElement)keyInfoElement.cloneNode(false);
    try {
      // Temporary put all the exiting contents to the KeyInfo copy.
      while (keyInfoElement.getFirstChild() != null) 
      {
        // Moving rather than copying the old children empties KeyInfo, so the loop below builds
        // its content from scratch.
        tmpSI.appendChild(keyInfoElement.detachChild(keyInfoElement.getFirstChild()));
      }

      if (nl != null) 
      {
        // Extract contents from the newly created node.
        TElXMLDOMNodeList kiNodes = null;
        for (TElXMLDOMNode n = nl.getFirstNode(); n != null; n = nl.getNextNode(n)) 
        {
          // If value wraps its entries in a KeyInfo element, the entries are that element's
          // children; only the first KeyInfo found is used.
          if (n.getNodeType() == 1 && (n.getLocalName() != null) && n.getLocalName().equals("KeyInfo")) 
          {
            kiNodes = n.getChildNodes();
            break;
          }
        }

        // It's not a KeyInfo element - use nl
        if (!(kiNodes != null)) 
        {
          kiNodes = nl;
        }

        for (TElXMLDOMNode n = kiNodes.getFirstNode(); n != null; n = kiNodes.getNextNode(n)) 
        {
          // An empty entry of a known key info type takes the existing element of that name, if any
          TElXMLDOMNode el = null;
          // For example, with value KeyName and X509Data placeholders and old children KeyName,
          // KeyValue and X509Data, the old KeyName and X509Data are moved back in that order and
          // the old KeyValue is dropped. A placeholder with no matching old child is skipped, and
          // an entry with child elements is not a placeholder and is cloned.
          if ((n.getNodeType() == 1)
              && !hasChildElements(((n instanceof TElXMLDOMElement) ? (TElXMLDOMElement)(n) : null)) && (SBStrUtils.stringEquals(n.getLocalName(), "KeyName")
              || SBStrUtils.stringEquals(n.getLocalName(), "KeyValue")
              || SBStrUtils.stringEquals(n.getLocalName(), "X509Data")
              || SBStrUtils.stringEquals(n.getLocalName(), "PGPData")
              || SBStrUtils.stringEquals(n.getLocalName(), "RetrievalMethod")
              || SBStrUtils.stringEquals(n.getLocalName(), "AgreementMethod")
              || SBStrUtils.stringEquals(n.getLocalName(), "DerivedKey")
              || SBStrUtils.stringEquals(n.getLocalName(), "EncryptedKey")
              || SBStrUtils.stringEquals(n.getLocalName(), "SecurityTokenReference")))
          {
            if ((tmpSI != null))
            {
              for (el = tmpSI.getFirstChild(); el != null; el = el.getNextSibling()) 
              {
                if (el.getNodeType() == 1 && (el.getLocalName() != null) && el.getLocalName().equals(n.getLocalName())) 
                {
                  break;
                }
              }
            }
            if (el == null) 
            {
              continue;
            }
            // Detaching the matched old child means a second placeholder of the same name finds
            // the next old child of that name, or none.
            el = tmpSI.detachChild(el);
          }
          else 
          {
            el = n.cloneNode(true);
          }
          // Nodes are appended as they are handled, so KeyInfo's new children follow the order of
          // the parsed entries.
          keyInfoElement.appendChild(el);
        }
      }
    }
    finally
    {
      CoreUtils.ignore(nl);
      CoreUtils.ignore(tmpSI);
    }
  }

  /**
   * Writes id onto el following the same rule order as getElementId. The library's default, SOAP
   * security and WS-Security utility setters come first. Then an existing attribute matching the
   * alternative name and namespace is updated; otherwise a new attribute is added. A null el
   * raises an EElXMLError.
   */
  public static void setElementId(TElXMLDOMElement el, String id, String altAttrName, String altAttrNS) 
  {
    if (el == null) 
    {
      throw (new EElXMLError(725003, "No XML element available."));
    }

    // Without alternative attribute settings, or for an XML Dsig element, use the default ID attributes
    if ((CoreUtils.isNullOrEmpty(altAttrName) && CoreUtils.isNullOrEmpty(altAttrNS)) || ("http://www.w3.org/2000/09/xmldsig#".equals(el.getNamespaceURI()))) 
    {
      SBXMLUtils.setElementId(el, id);
      return;
    }

    // Check if we process default SOAP-Sec attribute
    if ((CoreUtils.isNullOrEmpty(altAttrName) || SBStrUtils.stringEquals(altAttrName, "Id", true)) && (altAttrNS != null) && (altAttrNS.equals("http://schemas.xmlsoap.org/soap/security/2000-12"))) 
    {
      SBXMLSOAPCore.soapSecSetElementId(el, id);
      return;
    }
    if ((el.getNamespaceURI() != null) && el.getNamespaceURI().equals("http://schemas.xmlsoap.org/soap/security/2000-12")) 
    {
      SBXMLSOAPCore.soapSecSetElementId(el, id);
      return;
    }

    // Check if we process default WSS-Sec attribute
    if ((CoreUtils.isNullOrEmpty(altAttrName) || SBStrUtils.stringEquals(altAttrName, "Id", true)) && (altAttrNS != null) && (altAttrNS.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd")))
    {
      SBXMLWSSCore.wsuSetElementId(el, id);
      return;
    }
    if ((el.getNamespaceURI() != null) && el.getNamespaceURI().equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd"))
    {
      SBXMLWSSCore.wsuSetElementId(el, id);
      return;
    }

    // Retrieve actual attr name
    String actualAttrName = SBXMLCore.xmlGetLocalName(altAttrName);

    // Update an existing attribute if there is one
    for (int i = 0, for_end = el.getAttributes().getCount() - 1; i <= for_end; i++) 
    {
      TElXMLDOMNode attrNode = el.getAttributes().getItem_2(i);
      // attribute node
      if (attrNode.getNodeType() != 2) continue;

      if (SBStrUtils.stringIsEmpty(actualAttrName) || !actualAttrName.equals(attrNode.getLocalName())) 
      {
        if (!(SBStrUtils.stringIsEmpty(actualAttrName) || SBStrUtils.stringEquals(actualAttrName, "Id", true)))
        {
          continue;
        }
        if (!("Id".equals(attrNode.getLocalName()) || "ID".equals(attrNode.getLocalName()) || "id".equals(attrNode.getLocalName()))) 
        {
          continue;
        }
      }

      // Only an attribute already in altAttrNS is overwritten; a matching name in another
      // namespace is left alone, and a new attribute is added below.
      if ((attrNode.getNamespaceURI() != null) && attrNode.getNamespaceURI().equals(altAttrNS)) 
      {
        attrNode.setNodeValue(id);
        return;
      }
    }

    // Set an attribute according to rules specified for attribute names

    String addedAttrNS = altAttrNS;
    String addedAttrName = altAttrName;
    // New attribute naming works as follows. An empty configured name becomes x:Id in altAttrNS. A
    // name with an empty namespace is added in the empty namespace as given. A name without a
    // prefix gets the x prefix, so Ref in namespace N becomes x:Ref in N. A prefixed name is used
    // unchanged.
    if (SBStrUtils.stringIsEmpty(actualAttrName)) 
    {
      addedAttrName = "x:Id";
    }
    else 
    {
      if (SBStrUtils.stringIsEmpty(addedAttrNS)) 
      {
        addedAttrNS = "";
      }
      else if (SBStrUtils.stringIsEmpty(SBXMLCore.xmlGetPrefix(addedAttrName)))
      {
        addedAttrName = "x:";
        if (actualAttrName != null) {
          addedAttrName = addedAttrName.concat(actualAttrName);
        }
      }
    }

    el.setAttributeNS(addedAttrNS, addedAttrName, id);
  }

  /**
   * Recursively trims whitespace from text nodes under node. A text node is trimmed on each side
   * that touches an element, a processing instruction or the start or end of its parent, and it is
   * removed if nothing remains. For "<a>  x <b/> y </a>" the first text becomes x and the second
   * y. Text whose neighbours on both sides are other node kinds, such as comments, is left
   * untouched.
   */
  public static void trimTextNodes(TElXMLDOMNode node)
  {
    TElXMLDOMNode prevNode = null;
    TElXMLDOMNode nextNode;
    for (TElXMLDOMNode n = node.getFirstChild(); n != null; n = nextNode) 
    {
      // The next sibling is saved before the current node may be removed, so a removal does not
      // break the walk.
      nextNode = n.getNextSibling();

      // Text is trimmed where it borders on an element, a processing instruction or the parent's bounds;
      // text nodes left empty are removed
      if (n.getNodeType() == 3) 
      {
        boolean isTrimBefore = (prevNode == null || prevNode.getNodeType() == 1 || prevNode.getNodeType() == 7);
        boolean isTrimAfter = (nextNode == null || nextNode.getNodeType() == 1 || nextNode.getNodeType() == 7);
        TElXMLDOMText textNode = (n instanceof TElXMLDOMText ? (TElXMLDOMText)(n) : null);
        if (isTrimBefore || isTrimAfter)
        {
          String value;
          if (isTrimBefore && isTrimAfter) 
          {
            value = SBStrUtils.stringTrim(textNode.getData());
          }
          else 
          {
            value = textNode.getData();
            if (isTrimBefore) 
            {
              value = SBStrUtils.stringTrimStart(value);
            }
            else 
            {
              value = SBStrUtils.stringTrimEnd(value);
            }
          }

          // A removed node is not recorded as prevNode, so the following sibling is judged against
          // the last node that stayed.
          if (CoreUtils.isNullOrEmpty(value)) 
          {
            node.removeChild(n);
            continue;
          }
          else 
          {
            textNode.setNodeValue(value);
          }
        }
      }
      else if (n.getNodeType() == 1)
      {
        // Elements are processed depth-first before their following siblings are looked at.
        trimTextNodes(n);
        prevNode = n;
        continue;
      }

      prevNode = n;
    }
  }

  /**
   * Sets one field of a commitment type indication from a string, using the same name and
   * bracket-index rules as the getter. An index equal to the current count appends a new
   * indication first, so items are created one at a time and in order. A negative index, or one
   * beyond count, is out of bound.
   */
  public static void setCommitmentTypeIndicationProperty(TElXMLCommitmentTypeIndicationList ctiList, TElXMLDOMDocument document, String propName, String value)
  {
    try 
    {
      String name;
      int idx;
      if (CoreUtils.isBracketIndex(propName)) 
      {
        name = CoreUtils.stripBrackets(propName);
        idx = CoreUtils.parseIntText(propName);
      }
      else 
      {
        name = propName;
        idx = 0;
      }

      if (SBStrUtils.stringEquals(name, "CommitmentTypeIndicationCount", true)) 
      {
        // The new count may be 0..count+1. Zero clears the list and smaller values delete from the
        // end. A value above the current count passes the check but adds nothing, since items are
        // only created by setting a field at the next index.
        int newCount = CoreUtils.parseInt(value);
        if ((newCount < 0 || newCount > (ctiList.getCount() + 1)))
        {
          CoreUtils.throwIntError(1048580, "Property index out of bound");
        }
        if (newCount == 0) 
        {
          ctiList.clear();
        }
        else 
        {
          while (newCount < ctiList.getCount()) 
          {
            ctiList.delete(ctiList.getCount() - 1);
          }
        }

        return;
      }

      // Here idx may equal count, which the next step answers by appending; on an empty list only
      // index 0 is allowed.
      if ((idx < 0) || (idx > ctiList.getCount())) 
      {
        CoreUtils.throwIntError(1048580, "Property index out of bound");
      }
      if (idx >= ctiList.getCount()) 
      {
        ctiList.add(new TElXMLCommitmentTypeIndication((short)3));
      }

      TElXMLCommitmentTypeIndication cti = ctiList.getCommitmentTypeIndication(idx);

      if (SBStrUtils.stringEquals(name, "CommitmentTypeIndicationAllSignedDataObjects", true)) 
      {
        // The accepted spellings, in any case, are true, 1 and yes, or false, 0 and no; any other
        // value leaves the flag unchanged without an error.
        String bval = CoreUtils.toLowerCaseSafe(value);

        if ("true".equals(bval) || Character.toString('1').equals(bval) || "yes".equals(bval)) 
        {
          cti.setAllSignedDataObjects(true);
        }
        else if ("false".equals(bval) || Character.toString('0').equals(bval) || "no".equals(bval)) 
        {
          cti.setAllSignedDataObjects(false);
        }

        return;
      }
      if (SBStrUtils.stringEquals(name, "CommitmentTypeIndicationObjectReference", true)) 
      {
        cti.getObjectReference().setText(value);
        return;
      }
      if (SBStrUtils.stringEquals(name, "CommitmentTypeIndicationIdentifier", true)) 
      {
        cti.getCommitmentTypeId().setIdentifier(value);

        return;
      }
      if (SBStrUtils.stringEquals(name, "CommitmentTypeIndicationIdentifierDescription", true)) 
      {
        cti.getCommitmentTypeId().setDescription(value);
        return;
      }
      if (SBStrUtils.stringEquals(name, "CommitmentTypeIndicationIdentifierDocumentationReferences", true)) 
      {
        cti.getCommitmentTypeId().getDocumentationReferences().setText(value);
        return;
      }
      if (SBStrUtils.stringEquals(name, "CommitmentTypeIndicationIdentifierQualifier", true)) 
      {
        cti.getCommitmentTypeId().setIdentifierQualifier(parseIdentifierQualifier(value));
        return;
      }
      if (SBStrUtils.stringEquals(name, "CommitmentTypeIndicationQualifiersXML", true)) 
      {
        // The qualifiers are replaced wholesale by loadXmlValues, with a fresh qualifier object as
        // the prototype and CommitmentTypeQualifier as the element name to pick out.
        loadXmlValues(value, document, cti.getCommitmentTypeQualifiers(), new TElXMLCommitmentTypeQualifier((short)3), "CommitmentTypeQualifier");
        return;
      }
      CoreUtils.throwError((propName != null) 
          ? "Unknown config property name: ".concat(propName)
          : "Unknown config property name: "
      );
    }
    catch (XmlSecurityException ex)
    {
      throw (ex);
    }
    catch (Exception ex) 
    {
      StreamUtils.throwCoded(ex, 1048580, "Invalid value");
    }
  }

  /**
   * Uses the same count, index and append rules as setCommitmentTypeIndicationProperty, applied to
   * data object formats; setting any field at index count creates the new format.
   */
  public static void setDataObjectFormatProperty(TElXMLDataObjectFormatList dofList, String propName, String value)
  {
    int idx;
    String name;

    try
    {
      if (CoreUtils.isBracketIndex(propName)) 
      {
        name = CoreUtils.stripBrackets(propName);
        idx = CoreUtils.parseIntText(propName);
      }
      else 
      {
        name = propName;
        idx = 0;
      }

      if (SBStrUtils.stringEquals(name, "DataObjectFormatCount", true)) 
      {
        int newCount = CoreUtils.parseInt(value);
        if ((newCount < 0 || newCount > (dofList.getCount() + 1))) 
        {
          CoreUtils.throwIntError(1048580, "Property index out of bound");
        }
        if (newCount == 0) 
        {
          dofList.clear();
        }
        else 
        {
          while (newCount < dofList.getCount()) 
          {
            dofList.delete(dofList.getCount() - 1);
          }
        }

        return;
      }

      if ((idx < 0) || (idx > dofList.getCount())) 
      {
        CoreUtils.throwIntError(1048580, "Property index out of bound");
      }

      if (idx >= dofList.getCount()) 
      {
        dofList.add(new TElXMLDataObjectFormat((short)3));
      }

      TElXMLDataObjectFormat dof = dofList.getDataObjectFormat(idx);
      if (SBStrUtils.stringEquals(name, "DataObjectFormatObjectReference", true)) 
      {
        dof.setObjectReference(value);
        return;
      }
      if (SBStrUtils.stringEquals(name, "DataObjectFormatMimeType", true)) 
      {
        dof.setMimeType(value);

        return;
      }
      if (SBStrUtils.stringEquals(name, "DataObjectFormatEncoding", true)) 
      {
        dof.setEncoding(value);
        return;
      }
      if (SBStrUtils.stringEquals(name, "DataObjectFormatDescription", true)) 
      {
        dof.setDescription(value);
        return;
      }
      if (SBStrUtils.stringEquals(name, "DataObjectFormatObjectIdentifier", true)) 
      {
        dof.getObjectIdentifier().setIdentifier(value);
        return;
      }
      if (SBStrUtils.stringEquals(name, "DataObjectFormatObjectIdentifierDescription", true)) 
      {
        dof.getObjectIdentifier().setDescription(value);
        return;
      }
      if (SBStrUtils.stringEquals(name, "DataObjectFormatObjectIdentifierDocumentationReferences", true)) 
      {
        dof.getObjectIdentifier().getDocumentationReferences().setText(value);
        return;
      }
      if (SBStrUtils.stringEquals(name, "DataObjectFormatObjectIdentifierQualifier", true)) 
      {
        dof.getObjectIdentifier().setIdentifierQualifier(parseIdentifierQualifier(value));
        return;
      }
      CoreUtils.throwError((propName != null) 
          ? "Unknown config property name: ".concat(propName)
          : "Unknown config property name: "
      );
    }
    catch (XmlSecurityException ex)
    {
      throw (ex);
    }
    catch (Exception ex) 
    {
      StreamUtils.throwCoded(ex, 1048580, "Invalid value");
    }
  }

  /**
   * Uses the same count, index and append rules as the other setters; only ID and URI can be set.
   */
  public static void setQualifyingPropertiesReferenceProperty(TElXMLQualifyingPropertiesReferenceList qprList, String propName, String value)
  {
    int idx;
    String name;

    try
    {
      if (CoreUtils.isBracketIndex(propName))
      {
        name = CoreUtils.stripBrackets(propName);
        idx = CoreUtils.parseIntText(propName);
      }
      else 
      {
        idx = 0;
        name = propName;
      }

      if (SBStrUtils.stringEquals(name, "QualifyingPropertiesReferenceCount", true))
      {
        int newCount = CoreUtils.parseInt(value);
        if ((newCount < 0) || (newCount > (qprList.getCount() + 1))) 
        {
          CoreUtils.throwIntError(1048580, "Property index out of bound");
        }
        if (newCount == 0)
        {
          qprList.clear();
        }
        else 
        {
          while (newCount < qprList.getCount())
          {
            qprList.delete(qprList.getCount() - 1);
          }
        }

        return;
      }

      if ((idx < 0) || (idx > qprList.getCount())) 
      {
        CoreUtils.throwIntError(1048580, "Property index out of bound");
      }

      if (idx >= qprList.getCount())
      {
        qprList.add(new TElXMLQualifyingPropertiesReference((short)3));
      }

      TElXMLQualifyingPropertiesReference qpr = qprList.getQualifyingPropertiesReference(idx);
      if (SBStrUtils.stringEquals(name, "QualifyingPropertiesReferenceID", true))
      {
        qpr.setID(value);
      }
      else if (SBStrUtils.stringEquals(name, "QualifyingPropertiesReferenceURI", true))
      {
        qpr.setURI(value);
      }
      else 
      {
        CoreUtils.throwError((propName != null) 
            ? "Unknown config property name: ".concat(propName)
            : "Unknown config property name: "
        );
      }
    }
    catch (XmlSecurityException ex) 
    {
      throw (ex);
    }
    catch (Exception ex) 
    {
      StreamUtils.throwCoded(ex, 1048580, "Invalid value");
    }
  }

  /**
   * True when el has at least one element child. Text, comments and other node kinds do not count,
   * and a null el or one without children gives false.
   */
  public static boolean hasChildElements(TElXMLDOMElement el) 
  {
    boolean result = false;

    if (!(el != null) || !(el.getFirstChild() != null)) 
    {
      return result;
    }

    TElXMLDOMNode n = el.getFirstChild();
    while (n != null) 
    {
      if (n.getNodeType() == 1) 
      {
        return true;
      }
      n = n.getNextSibling();
    }

    return result;
  }

  /**
   * Codes outside 0..7 map to 0 rather than raising an error, unlike toCanonicalizationMethod.
   */
  public static int toInternalCode(short publicCode) 
  {
    // Codes 0..7 map onto themselves
    if (publicCode >= 0 && publicCode <= 7)
    {
      return publicCode;
    }
    return 0;
  }

  /**
   * Resolves a node reference in three ways. An empty path gives the document element. A
   * same-document ID reference is looked up by default ID attributes, then with the wildcard form.
   * Anything else is tried as an XPath expression and, if that finds nothing or fails, as a path
   * for the document's own findNode. A null document gives null.
   */
  public static TElXMLDOMNode findNode(TElXMLDOMDocument document, String nodePath, NameValueList nsContext)
  {
    TElXMLDOMNode result;
    result = null;

    if (!(document != null)) return null;

    if (CoreUtils.isNullOrEmpty(nodePath)) 
    {
      return document.getDocumentElement();
    }

    String[] idPart = CoreUtils.singletonStringArray("");
    if (SBXMLUtils.extractIdFromLocalURI(nodePath, idPart))
    {
      String id = CoreUtils.unpackString(idPart);
      TElXMLDOMElement found = SBXMLUtils.findElementById(document.getDocumentElement(), id);
      // The wildcard lookup runs only when the default ID lookup finds nothing.
      return (found == null) ? SBXMLUtils.findElementById(document.getDocumentElement(), id, "*") : found;
    }

    // Try the path as XPath first, then as a plain node path
    try 
    {
      // Any exception from building the map or evaluating the XPath is swallowed, so an invalid
      // XPath falls through to the plain path lookup without an error.
      TElXMLNamespaceMap nsMap = buildNamespaceMap(nsContext);
      try 
      {
        result = document.selectFirstNode(nodePath, nsMap);
        
        if (result != null) 
        {
          return result;
        }
      }
      finally
      {
        CoreUtils.ignore(nsMap);
      }
    }
    catch (Throwable unused) 
    {
    }

    result = document.findNode(nodePath, true);

    return result;
  }

  /**
   * Keeps codes 1 and 2 and maps every other value to 4; toSignatureCode uses the same table.
   */
  public static short toSignatureMethodCode(int algCode)
  {
    switch (algCode) 
    {
      case 1:
        return 1;
      case 2:
        return 2;
      default:
        return 4;
    }
  }

  /**
   * Case-insensitive inverse of formatIdentifierQualifier: OIDAsURN gives 2, OIDAsURI gives 3, and
   * any other text, including empty, gives 1.
   */
  public static short parseIdentifierQualifier(String qual)
  {
    short result;
    result = 1;

    if (SBStrUtils.stringEquals(qual, "OIDAsURN", true))
    {
      result = 2;
    }
    else if (SBStrUtils.stringEquals(qual, "OIDAsURI", true))
    {
      result = 3;
    }

    return result;
  }

  /**
   * Parses a comma-separated list of sigandrefs and refsonly, in any case, into one mode code; the
   * two keywords combine into 0 in either order. For "RefsOnly, SigAndRefs", the first entry sets
   * 1 and the second, seeing 1, sets 0, while a repeated keyword keeps its own code. An unknown
   * entry makes the method return defaultValue, and empty input or none gives 3.
   */
  public static short parseSigningMode(String sstring, short defaultValue)
  {
    String name;
    String remaining;
    String str = CoreUtils.toLowerCaseSafe(CoreUtils.trimString(sstring));
    short result = defaultValue;
    // 3 = nothing, 2 = signature and references, 1 = references only, 0 = both
    int mode = 3;

    if (CoreUtils.isNullOrEmpty(str) || SBStrUtils.stringEquals(str, "none", true))
    {
      return 3;
    }

    try
    {
      while (!CoreUtils.isNullOrEmpty(str)) 
      {
        int idx = CoreUtils.indexOf(str, ",");
        if (idx >= CoreUtils.baseIndex())
        {
          name = CoreUtils.trimString(CoreUtils.substring(str, CoreUtils.baseIndex(), idx - CoreUtils.baseIndex()));
          remaining = CoreUtils.trimString(CoreUtils.substringFrom(str, idx + 1));
        }
        else
        {
          name = str;
          remaining = "";
        }
        if (SBStrUtils.stringEquals(name, "sigandrefs", true))
        {
          // A refsonly seen earlier (mode 1), or an earlier combination (mode 0), makes sigandrefs
          // give 0.
          mode = (mode != 1 && mode != 0) ? 2 : 0;
        }
        else if (SBStrUtils.stringEquals(name, "refsonly", true))
        {
          mode = (mode != 2 && mode != 0) ? 1 : 0;
        }
        else 
        {
          throw (new XmlSecurityException(1048580, "Invalid value"));
        }
        str = remaining;
      }
      result = (short) mode;
    }
    catch (Throwable unused)
    {
    }

    return result;
  }

  /**
   * Same mapping as toSignatureMethodCode: 1 and 2 are kept, and any other value gives 4.
   */
  public static int toSignatureCode(short signatureCM)
  {
    switch (signatureCM) {
      case 1:
        return 1;
      case 2:
        return 2;
      default:
        return 4;
    }
  }

  /**
   * Node-set counterpart of findNode. An empty path gives a set holding the document element if
   * there is one. An ID reference gives a set with the element found by default or wildcard ID
   * lookup, and any other path is evaluated as XPath. When XPath yields no nodes or fails, the
   * document's findNode result is added to the XPath set or to a new one. The result is a set,
   * possibly empty, rather than null.
   */
  public static TElXMLNodeSet selectNodes(TElXMLDOMDocument document, String path, NameValueList nsContext)
  {
    if (CoreUtils.isNullOrEmpty(path))
    {
      TElXMLNodeSet ns = new TElXMLNodeSet(false);

      TElXMLDOMElement de = document.getDocumentElement();
      if (de != null)
      {
        ns.add(de);
      }
      return ns;
    }

    String[] idPart = CoreUtils.singletonStringArray("");
    
    if (SBXMLUtils.extractIdFromLocalURI(path, idPart))
    {
      String id = CoreUtils.unpackString(idPart);
      TElXMLNodeSet ns = new TElXMLNodeSet(false);
      
      TElXMLDOMElement de = SBXMLUtils.findElementById(document.getDocumentElement(), id);
      
      if (!( (de != null)))
      {
        de = SBXMLUtils.findElementById(document.getDocumentElement(), id, "*");
      }
      if (de != null)
      {
        ns.add(de);
      }
      
      return ns;
    }

    TElXMLNodeSet ns = null;
    try 
    {
      TElXMLNamespaceMap nsMap = buildNamespaceMap(nsContext);
      try
      {
        ns = document.selectNodes(path, nsMap);
        
        // A set with no nodes is not returned here; it is kept and may receive the fallback node
        // below.
        if (ns.getCount() > 0) 
        {
          return ns;
        }
      }
      finally 
      {
        CoreUtils.ignore(nsMap);
      }
    }
    catch (Throwable unused) 
    {
    }

    TElXMLDOMNode node = document.findNode(path, true);
    
    if (!(ns != null))
    {
      ns = new TElXMLNodeSet(false);
    }
    if (node != null) 
    {
      ns.add(node);
    }

    return ns;
  }

  /**
   * Accepts versions 1..4 unchanged and raises an unsupported-version error for anything else;
   * toXadesCode maps back.
   */
  public static short toXadesVersion(int version) 
  {
    switch (version)
    {
      case 1:
        return 1;
      case 2:
        return 2;
      case 3:
        return 3;
      case 4:
        return 4;
      default:
        CoreUtils.throwIntError(1048580, "Unsupported XAdES version");
        return 3;
    }
  }

  /**
   * Parses a case-insensitive comma list into bits: certificate 1, crl 2, ocsp 4, attrcertificate
   * 8, attrcrl 16, attrocsp 32, responderidbyname 64. For example, crl,ocsp gives 6, and
   * formatRevocationFlags writes the same bits back as text. Empty input or none gives 0, and any
   * unknown entry returns defaultValue.
   */
  public static short parseCertIdFlags(String sstring, short defaultValue)
  {
    String name;
    String remaining;
    String str = CoreUtils.toLowerCaseSafe(CoreUtils.trimString(sstring));
    short result = defaultValue;
    int flags = 0;

    if (CoreUtils.isNullOrEmpty(str) || SBStrUtils.stringEquals(str, "none", true))
    {
      return 0;
    }

    try 
    {
      while (!CoreUtils.isNullOrEmpty(str))
      {
        int idx = CoreUtils.indexOf(str, ",");
        if (idx >= CoreUtils.baseIndex()) 
        {
          name = CoreUtils.trimString(CoreUtils.substring(str, CoreUtils.baseIndex(), idx - CoreUtils.baseIndex()));
          remaining = CoreUtils.trimString(CoreUtils.substringFrom(str, idx + 1));
        }
        else 
        {
          name = str;
          remaining = "";
        }

        if (SBStrUtils.stringEquals(name, "certificate", true))
        {
          flags |= 1;
        }
        else if (SBStrUtils.stringEquals(name, "crl", true))
        {
          flags |= 2;
        }
        else if (SBStrUtils.stringEquals(name, "ocsp", true))
        {
          flags |= 4;
        }
        else if (SBStrUtils.stringEquals(name, "attrcertificate", true))
        {
          flags |= 8;
        }
        else if (SBStrUtils.stringEquals(name, "attrcrl", true))
        {
          flags |= 0x10;
        }
        else if (SBStrUtils.stringEquals(name, "attrocsp", true))
        {
          flags |= 0x20;
        }
        else if (SBStrUtils.stringEquals(name, "responderidbyname", true))
        {
          flags |= 0x40;
        }
        else 
        {
          throw (new XmlSecurityException(1048580, "Invalid value"));
        }

        str = remaining;
      }
      result = (short) flags;
    }
    catch (Throwable unused)
    {
    }

    return result;
  }

  /**
   * Case-insensitive prefix test matching the names handled by getDataObjectFormatProperty and
   * setDataObjectFormatProperty.
   */
  public static boolean isDataObjectFormatProperty(String propName)
  {
    return SBStrUtils.stringStartsWith(propName, "DataObjectFormat", true);
  }

  /**
   * Inverse of toXadesVersion; values outside 1..4 give 0 rather than an error.
   */
  public static int toXadesCode(short xadesVersion)
  {
    switch (xadesVersion) 
    {
      case 1:
        return 1;
      case 2:
        return 2;
      case 3:
        return 3;
      case 4:
        return 4;
      default:
        return 0;
    }
  }

  /**
   * Accepts forms 1..16 unchanged; any other value raises an unsupported-form error, whereas
   * toSignatureFormIndex maps it to 0.
   */
  public static short toXadesFormCode(int xadesForm)
  {
    // Forms 1..16 map onto themselves
    if (xadesForm >= 1 && xadesForm <= 16)
    {
      return (short) xadesForm;
    }

    CoreUtils.throwIntError(1048580, "Unsupported XAdES form");
    return 1;
  }

  /**
   * Uses the same keywords and bits as parseCertIdFlags for the first six entries, but bit 64 is
   * named allowduplication; formatCertValuesFlags writes these bits back as text.
   */
  public static short parseCertStorageFlags(String sstring, short defaultValue)
  {
    String name;
    String remaining;
    String str = CoreUtils.toLowerCaseSafe(CoreUtils.trimString(sstring));
    short result = defaultValue;
    int flags = 0;

    if (CoreUtils.isNullOrEmpty(str) || SBStrUtils.stringEquals(str, "none", true))
    {
      return 0;
    }

    try 
    {
      while (!CoreUtils.isNullOrEmpty(str)) 
      {
        int idx = CoreUtils.indexOf(str, ",");
        if (idx >= CoreUtils.baseIndex()) 
        {
          name = CoreUtils.trimString(CoreUtils.substring(str, CoreUtils.baseIndex(), idx - CoreUtils.baseIndex()));
          remaining = CoreUtils.trimString(CoreUtils.substringFrom(str, idx + 1));
        }
        else 
        {
          name = str;
          remaining = "";
        }
        if (SBStrUtils.stringEquals(name, "certificate", true)) 
        {
          flags |= 1;
        }
        else if (SBStrUtils.stringEquals(name, "crl", true))
        {
          flags |= 2;
        }
        else if (SBStrUtils.stringEquals(name, "ocsp", true))
        {
          flags |= 4;
        }
        else if (SBStrUtils.stringEquals(name, "attrcertificate", true))
        {
          flags |= 8;
        }
        else if (SBStrUtils.stringEquals(name, "attrcrl", true))
        {
          flags |= 0x10;
        }
        else if (SBStrUtils.stringEquals(name, "attrocsp", true))
        {
          flags |= 0x20;
        }
        else if (SBStrUtils.stringEquals(name, "allowduplication", true))
        {
          flags |= 0x40;
        }
        else 
        {
          throw (new XmlSecurityException(1048580, "Invalid value"));
        }

        str = remaining;
      }
      result = (short) flags;
    }
    catch (Throwable unused)
    {
    }

    return result;
  }

  /**
   * Case-insensitive prefix test matching the names that the commitment type indication getter and
   * setter accept.
   */
  public static boolean isCommitmentTypeIndicationProperty(String propName)
  {
    return SBStrUtils.stringStartsWith(propName, "CommitmentTypeIndication", true);
  }

  /**
   * Maps codes 1 to 5 onto 10 to 14 and 6 onto 7; anything else, including 0, gives 0.
   */
  public static int toDigestCode(int algCode) 
  {
    switch (algCode) 
    {
      case 1:
        return 10;
      case 2:
        return 11;
      case 3:
        return 12;
      case 4:
        return 13;
      case 5:
        return 14;
      case 6:
        return 7;
    }
    return 0;
  }

  public static int toSignatureFormIndex(short form)
  {
    // Forms 1..16 map onto themselves
    if (form >= 1 && form <= 16)
    {
      return form;
    }
    return 0;
  }

  /**
   * Accepts certificate 1, crl 2 and ocsp 4, plus allowduplication, which sets the three bits 8,
   * 16 and 32 at once (0x38). So certificate,allowduplication gives 1|56 = 57.
   * formatCertStorageFlags prints allowduplication only when all three of those bits are set,
   * which turns 57 back into certificate,allowduplication.
   */
  public static short parseCertificateListFlags(String sstring, short defaultValue)
  {
    String name;
    String remaining;
    String str;
    short result;
    int flags = 0;

    str = CoreUtils.toLowerCaseSafe(CoreUtils.trimString(sstring));
    result = defaultValue;

    if (CoreUtils.isNullOrEmpty(str) || SBStrUtils.stringEquals(str, "none", true)) 
    {
      return 0;
    }
    try 
    {
      while (!CoreUtils.isNullOrEmpty(str)) 
      {
        int idx = CoreUtils.indexOf(str, ",");
        if (idx >= CoreUtils.baseIndex()) 
        {
          name = CoreUtils.trimString(CoreUtils.substring(str, CoreUtils.baseIndex(), idx - CoreUtils.baseIndex()));
          remaining = CoreUtils.trimString(CoreUtils.substringFrom(str, idx + 1));
        }
        else 
        {
          name = str;
          remaining = "";
        }
        if (SBStrUtils.stringEquals(name, "certificate", true)) 
        {
          flags |= 1;
        }
        else if (SBStrUtils.stringEquals(name, "crl", true))
        {
          flags |= 2;
        }
        else if (SBStrUtils.stringEquals(name, "ocsp", true))
        {
          flags |= 4;
        }
        else if (SBStrUtils.stringEquals(name, "allowduplication", true))
        {
          flags |= 0x38;
        }
        else 
        {
          throw (new XmlSecurityException(1048580, "Invalid value"));
        }
        str = remaining;
      }
      result = (short) flags;
    }
    catch (Throwable unused) 
    {
    }
    return result;
  }

  /**
   * Case-insensitive prefix test matching the names the qualifying properties reference getter and
   * setter accept.
   */
  public static boolean isQualifyingPropertiesReferenceProperty(String propName)
  {
    return SBStrUtils.stringStartsWith(propName, "QualifyingPropertiesReference", true);
  }

  /**
   * Writes the key info bits as a comma list in the fixed order certificate, issuerserial,
   * subjectname, ski, crl, whatever order they were parsed in. Zero gives an empty string, and
   * bits outside these five are ignored.
   */
  public static String formatKeyInfoFlags(short flags) 
  {
    String result = "";

    if ((flags & 8) > 0) 
    {
      result = "certificate";
    }

    if ((flags & 1) > 0) 
    {
      if (!CoreUtils.isNullOrEmpty(result)) 
      {
        result = result.concat(",");
      }
      result = result.concat("issuerserial");
    }

    if ((flags & 4) > 0) 
    {
      if (!CoreUtils.isNullOrEmpty(result)) 
      {
        result = result.concat(",");
      }
      result = result.concat("subjectname");
    }

    if ((flags & 2) > 0) 
    {
      if (!CoreUtils.isNullOrEmpty(result)) 
      {
        result = result.concat(",");
      }
      result = result.concat("ski");
    }

    if ((flags & 16) > 0) 
    {
      if (!CoreUtils.isNullOrEmpty(result)) 
      {
        result = result.concat(",");
      }
      result = result.concat("crl");
    }

    return result;
  }

  /**
   * Lists bits 1 through 64 under the names parseCertIdFlags uses, lowest bit first and separated
   * by commas; 0 gives an empty string.
   */
  public static String formatRevocationFlags(short flags)
  {
    String result = "";

    if ((flags & 1) > 0) 
    {
      result = "certificate";
    }

    if ((flags & 2) > 0)
    {
      if (!CoreUtils.isNullOrEmpty(result)) 
      {
        result = result.concat(",");
      }
      result = result.concat("crl");
    }

    if ((flags & 4) > 0) 
    {
      if (!CoreUtils.isNullOrEmpty(result)) 
      {
        result = result.concat(",");
      }
      result = result.concat("ocsp");
    }

    if ((flags & 8) > 0) 
    {
      if (!CoreUtils.isNullOrEmpty(result)) 
      {
        result = result.concat(",");
      }
      result = result.concat("attrcertificate");
    }

    if ((flags & 16) > 0) 
    {
      if (!CoreUtils.isNullOrEmpty(result)) 
      {
        result = result.concat(",");
      }
      result = result.concat("attrcrl");
    }

    if ((flags & 32) > 0) 
    {
      if (!CoreUtils.isNullOrEmpty(result)) 
      {
        result = result.concat(",");
      }
      result = result.concat("attrocsp");
    }

    if ((flags & 64) > 0) 
    {
      if (!CoreUtils.isNullOrEmpty(result)) 
      {
        result = result.concat(",");
      }
      result = result.concat("responderidbyname");
    }

    return result;
  }

  /**
   * Same as formatRevocationFlags except that bit 64 is written as allowduplication, matching
   * parseCertStorageFlags.
   */
  public static String formatCertValuesFlags(short flags)
  {
    String result = "";

    if ((flags & 1) > 0) 
    {
      result = "certificate";
    }

    if ((flags & 2) > 0)
    {
      if (!CoreUtils.isNullOrEmpty(result)) 
      {
        result = result.concat(",");
      }
      result = result.concat("crl");
    }

    if ((flags & 4) > 0) 
    {
      if (!CoreUtils.isNullOrEmpty(result)) 
      {
        result = result.concat(",");
      }
      result = result.concat("ocsp");
    }

    if ((flags & 8) > 0) 
    {
      if (!CoreUtils.isNullOrEmpty(result)) 
      {
        result = result.concat(",");
      }
      result = result.concat("attrcertificate");
    }

    if ((flags & 16) > 0) 
    {
      if (!CoreUtils.isNullOrEmpty(result)) 
      {
        result = result.concat(",");
      }
      result = result.concat("attrcrl");
    }

    if ((flags & 32) > 0) 
    {
      if (!CoreUtils.isNullOrEmpty(result)) 
      {
        result = result.concat(",");
      }
      result = result.concat("attrocsp");
    }

    if ((flags & 64) > 0) 
    {
      if (!CoreUtils.isNullOrEmpty(result)) 
      {
        result = result.concat(",");
      }
      result = result.concat("allowduplication");
    }

    return result;
  }

  /**
   * Writes certificate, crl and ocsp for bits 1, 2 and 4; bits 8, 16 and 32 count only together,
   * as the single keyword allowduplication.
   */
  public static String formatCertStorageFlags(short flags)
  {
    String result = "";

    if ((flags & 1) > 0) 
    {
      result = "certificate";
    }

    if ((flags & 2) > 0) 
    {
      if (!CoreUtils.isNullOrEmpty(result)) 
      {
        result = result.concat(",");
      }
      result = result.concat("crl");
    }

    if ((flags & 4) > 0) 
    {
      if (!CoreUtils.isNullOrEmpty(result)) 
      {
        result = result.concat(",");
      }
      result = result.concat("ocsp");
    }

    if ((flags & 8) > 0 && (flags & 16) > 0 && (flags & 32) > 0)
    {
      if (!CoreUtils.isNullOrEmpty(result))
      {
        result = result.concat(",");
      }
      result = result.concat("allowduplication");
    }

    return result;
  }

  /**
   * Turns semicolons and commas into spaces and trims, so " a;b " becomes "a b". A blank result
   * becomes #default, and the value #auto becomes an empty string.
   */
  public static String normalizeId(String id) 
  {
    String result = CoreUtils.trimString(SBStrUtils.stringReplace(SBStrUtils.stringReplace(id, ";", " "), ",", " "));
    if (CoreUtils.isNullOrEmpty(result)) 
    {
      result = "#default";
    }
    return SBStrUtils.stringEquals(result, "#auto") ? "" : result;
  }

  /**
   * Codes 2 and 3 become OIDAsURN and OIDAsURI; 1 and any other code give an empty string, which
   * parseIdentifierQualifier reads back as 1.
   */
  public static String formatIdentifierQualifier(short identifierQualifier) 
  {
    String result = "";

    if (identifierQualifier == 2) 
    {
      result = "OIDAsURN";
    }
    else if (identifierQualifier == 3) 
    {
      result = "OIDAsURI";
    }

    return result;
  }

  /**
   * Inverse of parseSigningMode: 2 and 1 give single keywords, 0 gives both, and 3 or any other
   * value gives an empty string, which parseSigningMode reads as 3.
   */
  public static String formatSigningMode(short signingMode) 
  {
    String result = "";

    switch (signingMode)
    {
      case 2:
        result = "SigAndRefs";
        break;
      case 1:
        result = "RefsOnly";
        break;
      case 0:
        result = "SigAndRefs,RefsOnly";
        break;
      default:
        result = "";
        break;
    }

    return result;
  }

  /**
   * Case-insensitive. Because every ObjectSignature name starts with Object, the result is true
   * exactly for names starting with Object or Manifest, the families getObjectProperty handles.
   */
  public static boolean isObjectProperty(String name)
  {
    return (SBStrUtils.stringStartsWith(name, "Object", true)
        || SBStrUtils.stringStartsWith(name, "ObjectSignatureProperties", true)
        || SBStrUtils.stringStartsWith(name, "ObjectSignatureProperty", true)
        || SBStrUtils.stringStartsWith(name, "Manifest", true));
  }

  /**
   * Throws t unchanged while letting callers omit a throws clause: the cast to T is erased at
   * runtime, so checked throwables pass through as they are. The RuntimeException return type lets
   * callers write throw rethrow(ex), which tells the compiler that the path ends; the method
   * itself never returns.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T 
  {
    throw (T)t;
  }
}
