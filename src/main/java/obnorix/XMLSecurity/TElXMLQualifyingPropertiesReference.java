/*
 * Represents a QualifyingPropertiesReference element made of an Id, a URI and a transform chain,
 * plus a DOM element that is only held through its getter and setter. loadFromXML reads Id and URI
 * and fills the chain from a Transforms child. saveToXML binds the prefix, always writes URI,
 * writes Id only when it is non-empty, and appends the chain only when it holds transforms. assign
 * copies the fields from another instance and replaces the chain with a clone.
 * FQualifyingProperties is never read or written by load, save or assign; clear and Destroy only
 * set it to null.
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

public class TElXMLQualifyingPropertiesReference  extends TElXMLAdESElement
{
  /**
   * Created by each constructor that takes a version, after the super call, using FNamespaceURI as
   * it stands then; clear, isEmpty, loadFromXML and saveToXML call it without a null check; the
   * no-argument constructor leaves it null.
   */
  protected TElXMLTransformChain FTransformChain;
  protected String FID;
  protected String FURI;
  protected String FXAdESPrefix;
  /**
   * A plain reference that is never freed here; clear and Destroy only drop it.
   */
  protected TElXMLDOMElement FQualifyingProperties;
  /**
   * Rejects any other type with error 726275. It copies Id, URI and prefix, frees its own chain
   * and clones the source chain into this object's namespace URI; FQualifyingProperties is not
   * copied.
   */
  public void assign(TElXMLAdESElement cert)
  {
    if (!(cert instanceof TElXMLQualifyingPropertiesReference))
        throw new EElXMLAdESError(726275, "Invalid type cast"); 
    super.assign(cert);
    FID = ((TElXMLQualifyingPropertiesReference)cert).FID;
    FURI = ((TElXMLQualifyingPropertiesReference)cert).FURI;
    FXAdESPrefix = ((TElXMLQualifyingPropertiesReference)cert).FXAdESPrefix;
    java.lang.Object[] auxVar= new java.lang.Object[1];
    auxVar[0] = FTransformChain;
    SBUtils.freeAndNil(auxVar);
    FTransformChain = (TElXMLTransformChain) auxVar[0];
    FTransformChain = ((TElXMLQualifyingPropertiesReference)cert).FTransformChain.cloneTransforms(FNamespaceURI);
  }
  /**
   * Empties the chain in place rather than freeing it, so the object stays usable; the prefix is
   * kept.
   */
  public void clear()
  {
    super.clear();
    FID = SBXMLDefs.EmptyXMLString;
    FURI = SBXMLDefs.EmptyXMLString;
    FTransformChain.clear();
    FQualifyingProperties = null;
  }
  public TElXMLQualifyingPropertiesReference(final short version)
  {
    super(version, "QualifyingPropertiesReference", false);
    FTransformChain = new TElXMLTransformChain(FNamespaceURI);
    FID = SBXMLDefs.EmptyXMLString;
    FURI = SBXMLDefs.EmptyXMLString;
    FXAdESPrefix = "xades";
    FQualifyingProperties = null;
  }
  public TElXMLQualifyingPropertiesReference(final short version, final String elementName)
  {
    super(version, elementName, false);
    FTransformChain = new TElXMLTransformChain(FNamespaceURI);
    FID = SBXMLDefs.EmptyXMLString;
    FURI = SBXMLDefs.EmptyXMLString;
    FXAdESPrefix = "xades";
    FQualifyingProperties = null;
  }
  public TElXMLQualifyingPropertiesReference(final short version, final String elementName, final boolean customNamespace)
  {
    super(version, elementName, customNamespace);
    FTransformChain = new TElXMLTransformChain(FNamespaceURI);
    FID = SBXMLDefs.EmptyXMLString;
    FURI = SBXMLDefs.EmptyXMLString;
    FXAdESPrefix = "xades";
    FQualifyingProperties = null;
  }
  protected TElXMLAdESElement createInstance(final short version)
  {
    return new TElXMLQualifyingPropertiesReference(version);
  }
  public void Destroy()
  {
    java.lang.Object[] auxVar= new java.lang.Object[1];
    auxVar[0] = FTransformChain;
    SBUtils.freeAndNil(auxVar);
    FTransformChain = (TElXMLTransformChain) auxVar[0];
    java.lang.String[] auxVar30= new java.lang.String[1];
    auxVar30[0] = FID;
    SBUtils.releaseString(auxVar30);
    FID = auxVar30[0];
    java.lang.String[] auxVar29= new java.lang.String[1];
    auxVar29[0] = FURI;
    SBUtils.releaseString(auxVar29);
    FURI = auxVar29[0];
    java.lang.String[] auxVar28= new java.lang.String[1];
    auxVar28[0] = FXAdESPrefix;
    SBUtils.releaseString(auxVar28);
    FXAdESPrefix = auxVar28[0];
    FQualifyingProperties = null;
    super.Destroy();
  }
  public boolean isEmpty()
  {
    // True only when Id and URI are null or zero-length and the chain has no transforms; for
    // example, a URI of "#qp" alone makes it false.
    return (FID == null ? 0 : FID.length()) == 0 && (FURI == null ? 0 : FURI.length()) == 0 && FTransformChain.getCount() == 0;
  }
  /**
   * When there is no Transforms child, the chain is left untouched, so any transforms already in
   * it remain.
   */
  public void loadFromXML(final TElXMLDOMElement element)
  {
    super.loadFromXML(element);
    FID = element.getAttribStrings("Id");
    FURI = element.getAttribStrings("URI");
    TElXMLDOMElement child = SBXMLSec.findChildElementXAdES(element, "Transforms", FNamespaceURI);
    if (child != null)
        FTransformChain.loadFromXML(child); 
  }
  public TElXMLDOMElement saveToXML(final TElXMLDOMDocument doc, final TElXMLCustomFormatter fmt)
  {
    final TElXMLDOMElement result = super.saveToXML(doc, fmt);
    SBXMLUtils.addPrefixes(result, FXAdESPrefix, FNamespaceURI);
    // URI is always written, even when empty; Id only when it has at least one character.
    result.setAttribStrings("URI", FURI);
    if ((FID == null ? 0 : FID.length()) > 0)
        result.setAttribStrings("Id", FID); 
    if (FTransformChain.getCount() > 0)
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, result, FTransformChain, doc); 
    return result;
  }

  /**
   * Binds a procedure variable to classType and the named static method, deep-copies it into a
   * typed CreateProcVar and invokes it.
   */
  public static TElXMLQualifyingPropertiesReference create(java.lang.Class<? extends TElXMLAdESElement> classType, final short version, final String elementName, final boolean customNamespace)
  {
    CreateProcVar newProcVar = new CreateProcVar();
    FpcBaseProcVarType baseProcVar = new CreateProcVar(classType, "create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class, java.lang.Short.TYPE, java.lang.String.class, java.lang.Boolean.TYPE});
    baseProcVar.fpcDeepCopy(newProcVar);
    return newProcVar.invoke(version, elementName, customNamespace);
  }

  /**
   * Ignores classType and always builds this class from the three arguments.
   */
  public static TElXMLQualifyingPropertiesReference create__fpcvirtualclassmethod__(java.lang.Class<? extends TElXMLAdESElement> classType, final short version, final String elementName, final boolean customNamespace)
  {
    return new TElXMLQualifyingPropertiesReference(version, elementName, customNamespace);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  private static final class CreateProcVar extends FpcBaseProcVarType
  {
    public TElXMLQualifyingPropertiesReference invoke(final short version, final String elementName, final boolean customNamespace)
    {
 Object result = invokeObjectFunc(new Object[]{version, elementName, customNamespace}); return (TElXMLQualifyingPropertiesReference)result;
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
   * Leaves every field null, including the transform chain.
   */
  public TElXMLQualifyingPropertiesReference()
  {
  }
  public String getID()
  {
    return FID;
  }
  public TElXMLDOMElement getQualifyingProperties()
  {
    return FQualifyingProperties;
  }
  public TElXMLTransformChain getTransformChain()
  {
    return FTransformChain;
  }
  public String getURI()
  {
    return FURI;
  }
  public String getXAdESPrefix()
  {
    return FXAdESPrefix;
  }
  public void setID(final String newValue)
  {
    FID = newValue;
  }
  public void setQualifyingProperties(final TElXMLDOMElement newValue)
  {
    FQualifyingProperties = newValue;
  }
  public void setURI(final String newValue)
  {
    FURI = newValue;
  }
  public void setXAdESPrefix(final String newValue)
  {
    FXAdESPrefix = newValue;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
