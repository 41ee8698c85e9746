/*
 * Represents a QualifyingProperties element that holds an Id, a Target and optional signed and
 * unsigned property children. loadFromXML reads the two attributes and hands any SignedProperties
 * or UnsignedProperties child to an object made on demand by the getters. saveToXML declares the
 * prefixes, writes the attributes and appends only the children that are present and non-empty,
 * through the formatter. clear and Destroy free both children and set them to null, so the next
 * getter call builds a fresh one with the current FVersion. The static create goes through a
 * procedure variable bound by name to create__fpcvirtualclassmethod__.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLQualifyingProperties  extends TElXMLAdESElement
{
  /**
   * Prefix that saveToXML binds to FNamespaceURI; every constructor with arguments sets it to
   * "xades".
   */
  protected String FXAdESPrefix;
  /**
   * Declared only when FVersion is 4, where it is bound to the v1.4.1 namespace.
   */
  protected String FXAdESv141Prefix;
  protected String FID;
  protected String FTarget;
  /**
   * Null until a getter, a setter or loadFromXML fills it; saveToXML skips a null or empty child.
   */
  protected TElXMLSignedProperties FSignedProperties;
  protected TElXMLUnsignedProperties FUnsignedProperties;
  public void assign(TElXMLAdESElement cert)
  {
    throw new EElXMLAdESError("Not implemented");
  }
  /**
   * Resets Id and Target to the empty XML string and frees both children, leaving them null; both
   * prefixes keep their values.
   */
  public void clear()
  {
    super.clear();
    FID = SBXMLDefs.EmptyXMLString;
    FTarget = SBXMLDefs.EmptyXMLString;
    // freeAndNil takes a one-element array so it can write back the freed reference, which the
    // cast then copies into the field.
    java.lang.Object[] auxVar= new java.lang.Object[1];
    auxVar[0] = FSignedProperties;
    SBUtils.freeAndNil(auxVar);
    FSignedProperties = (TElXMLSignedProperties) auxVar[0];
    auxVar[0] = FUnsignedProperties;
    SBUtils.freeAndNil(auxVar);
    FUnsignedProperties = (TElXMLUnsignedProperties) auxVar[0];
  }
  /**
   * Uses the element name "QualifyingProperties" and no custom namespace.
   */
  public TElXMLQualifyingProperties(final short version)
  {
    super(version, "QualifyingProperties", false);
    FXAdESPrefix = "xades";
    FXAdESv141Prefix = "xadesv141";
    FID = SBXMLDefs.EmptyXMLString;
    FTarget = SBXMLDefs.EmptyXMLString;
    FSignedProperties = null;
    FUnsignedProperties = null;
  }
  public TElXMLQualifyingProperties(final short version, final String elementName)
  {
    super(version, elementName, false);
    FXAdESPrefix = "xades";
    FXAdESv141Prefix = "xadesv141";
    FID = SBXMLDefs.EmptyXMLString;
    FTarget = SBXMLDefs.EmptyXMLString;
    FSignedProperties = null;
    FUnsignedProperties = null;
  }
  public TElXMLQualifyingProperties(final short version, final String elementName, final boolean customNamespace)
  {
    super(version, elementName, customNamespace);
    FXAdESPrefix = "xades";
    FXAdESv141Prefix = "xadesv141";
    FID = SBXMLDefs.EmptyXMLString;
    FTarget = SBXMLDefs.EmptyXMLString;
    FSignedProperties = null;
    FUnsignedProperties = null;
  }
  /**
   * Returns a fresh instance of this type with the default element name, for the base class to use
   * when it needs a new one.
   */
  protected TElXMLAdESElement createInstance(final short version)
  {
    return new TElXMLQualifyingProperties(version);
  }
  /**
   * Frees the children and releases the strings before super.Destroy, so nothing this object holds
   * survives it.
   */
  public void Destroy()
  {
    java.lang.Object[] auxVar= new java.lang.Object[1];
    auxVar[0] = FSignedProperties;
    SBUtils.freeAndNil(auxVar);
    FSignedProperties = (TElXMLSignedProperties) auxVar[0];
    auxVar[0] = FUnsignedProperties;
    SBUtils.freeAndNil(auxVar);
    FUnsignedProperties = (TElXMLUnsignedProperties) auxVar[0];
    java.lang.String[] auxVar30= new java.lang.String[1];
    auxVar30[0] = FID;
    SBUtils.releaseString(auxVar30);
    FID = auxVar30[0];
    java.lang.String[] auxVar29= new java.lang.String[1];
    auxVar29[0] = FTarget;
    SBUtils.releaseString(auxVar29);
    FTarget = auxVar29[0];
    java.lang.String[] auxVar28= new java.lang.String[1];
    auxVar28[0] = FXAdESPrefix;
    SBUtils.releaseString(auxVar28);
    FXAdESPrefix = auxVar28[0];
    java.lang.String[] auxVar27= new java.lang.String[1];
    auxVar27[0] = FXAdESv141Prefix;
    SBUtils.releaseString(auxVar27);
    FXAdESv141Prefix = auxVar27[0];
    super.Destroy();
  }
  /**
   * Lazy creation: an empty object gets a new child built with its own FVersion, so callers can
   * add to it directly.
   */
  public final TElXMLSignedProperties getSignedProperties()
  {
    if (FSignedProperties == null)
        FSignedProperties = new TElXMLSignedProperties(FVersion); 
    return FSignedProperties;
  }
  public final TElXMLUnsignedProperties getUnsignedProperties()
  {
    if (FUnsignedProperties == null)
        FUnsignedProperties = new TElXMLUnsignedProperties(FVersion); 
    return FUnsignedProperties;
  }
  /**
   * True only when Id and Target are null or zero-length and each child is null or empty; for
   * example, a Target of "#sig1" alone makes it false.
   */
  public boolean isEmpty()
  {
    return (FID == null ? 0 : FID.length()) == 0 && (FTarget == null ? 0 : FTarget.length()) == 0 && ((FSignedProperties == null || FSignedProperties.isEmpty())) && ((FUnsignedProperties == null || FUnsignedProperties.isEmpty()));
  }
  /**
   * Attributes are overwritten from the element, but when a child element is absent the matching
   * field is left as it was, so loading into an object that was not cleared can keep old children.
   */
  public void loadFromXML(final TElXMLDOMElement element)
  {
    super.loadFromXML(element);
    FID = element.getAttribStrings("Id");
    FTarget = element.getAttribStrings("Target");
    // Children are looked up in this element's own namespace.
    TElXMLDOMElement child = SBXMLSec.findChildElementXAdES(element, "SignedProperties", FNamespaceURI);
    if (child != null)
        getSignedProperties().loadFromXML(child); 
    child = SBXMLSec.findChildElementXAdES(element, "UnsignedProperties", FNamespaceURI);
    if (child != null)
        getUnsignedProperties().loadFromXML(child); 
  }
  public TElXMLDOMElement saveToXML(final TElXMLDOMDocument doc, final TElXMLCustomFormatter fmt)
  {
    final TElXMLDOMElement result = super.saveToXML(doc, fmt);
    SBXMLUtils.addPrefixes(result, FXAdESPrefix, FNamespaceURI);
    // version 4 also declares the XAdES v1.4.1 namespace prefix
    if (FVersion == 4)
        SBXMLUtils.addPrefixes(result, FXAdESv141Prefix, "http://uri.etsi.org/01903/v1.4.1#"); 
    // Target is always written, even when empty, while Id is written only when it has at least one
    // character.
    result.setAttribStrings("Target", FTarget);
    if ((FID == null ? 0 : FID.length()) > 0)
        result.setAttribStrings("Id", FID); 
    // SignedProperties is appended before UnsignedProperties, which fixes their order in the
    // output.
    if (FSignedProperties != null && !FSignedProperties.isEmpty())
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, result, FSignedProperties, doc); 
    if (FUnsignedProperties != null && !FUnsignedProperties.isEmpty())
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, result, FUnsignedProperties, doc); 
    return result;
  }

  /**
   * Binds a procedure variable to classType and the named static method, deep-copies it into a
   * typed CreateProcVar and invokes it with the remaining arguments.
   */
  public static TElXMLQualifyingProperties create(java.lang.Class<? extends TElXMLAdESElement> classType, final short version, final String elementName, final boolean customNamespace)
  {
    CreateProcVar newProcVar = new CreateProcVar();
    FpcBaseProcVarType baseProcVar = new CreateProcVar(classType, "create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class, java.lang.Short.TYPE, java.lang.String.class, java.lang.Boolean.TYPE});
    baseProcVar.fpcDeepCopy(newProcVar);
    return newProcVar.invoke(version, elementName, customNamespace);
  }

  /**
   * Ignores classType and always builds this class from the three arguments.
   */
  public static TElXMLQualifyingProperties create__fpcvirtualclassmethod__(java.lang.Class<? extends TElXMLAdESElement> classType, final short version, final String elementName, final boolean customNamespace)
  {
    return new TElXMLQualifyingProperties(version, elementName, customNamespace);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Typed wrapper whose invoke casts the untyped result of invokeObjectFunc to this class.
   */
  private static final class CreateProcVar extends FpcBaseProcVarType
  {
    public TElXMLQualifyingProperties invoke(final short version, final String elementName, final boolean customNamespace)
    {
 Object result = invokeObjectFunc(new Object[]{version, elementName, customNamespace}); return (TElXMLQualifyingProperties)result;
    }

    public CreateProcVar()
    {
    }

    public CreateProcVar(TMethod method)
    {
      super(method);
    }

    public CreateProcVar(java.lang.Object data, java.lang.String methodName, java.lang.Class[] parameterTypes)
    {
      super(data, methodName, parameterTypes);
    }
  }

  /**
   * Leaves every field at the Java default null, including both prefixes, unlike the constructors
   * that take a version.
   */
  public TElXMLQualifyingProperties()
  {
  }
  public String getID()
  {
    return FID;
  }
  public String getTarget()
  {
    return FTarget;
  }
  public String getXAdESPrefix()
  {
    return FXAdESPrefix;
  }
  public String getXAdESv141Prefix()
  {
    return FXAdESv141Prefix;
  }
  public void setID(final String newValue)
  {
    FID = newValue;
  }
  /**
   * Stores the reference as given; a later clear or Destroy frees that object.
   */
  public void setSignedProperties(final TElXMLSignedProperties newValue)
  {
    FSignedProperties = newValue;
  }
  public void setTarget(final String newValue)
  {
    FTarget = newValue;
  }
  public void setUnsignedProperties(final TElXMLUnsignedProperties newValue)
  {
    FUnsignedProperties = newValue;
  }
  public void setXAdESPrefix(final String newValue)
  {
    FXAdESPrefix = newValue;
  }
  public void setXAdESv141Prefix(final String newValue)
  {
    FXAdESv141Prefix = newValue;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
