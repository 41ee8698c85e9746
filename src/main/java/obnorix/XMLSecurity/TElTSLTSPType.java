/*
 * Models one trust service provider as a node that owns two parts, an information block and a
 * services block, and carries every node operation through both. Each of assign, clear and Destroy
 * runs the base-class step first and then the same step on each part. loadFromXML finds the parts'
 * child elements in the version's namespace, and saveToXML appends the parts under the element the
 * base class builds.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public /*open*/ class TElTSLTSPType extends TElTSLNode
{
  // Class representing a Trust Service Provider.

  protected TElTSLTSPInformation FTSPInformation = new TElTSLTSPInformation();
  protected TElTSLTSPServices FTSPServices = new TElTSLTSPServices();

  /**
   * Copies base-class state and then both parts from Source; a Source of any other class is
   * rejected before anything is changed.
   */
  public /*virtual*/ void assign(TElTSLNode Source)
  {
    if (!(Source instanceof TElTSLTSPType))
      throw new EElTSLError(741381, "Invalid type cast");
    
    super.assign(Source);

    FTSPInformation.assign(((TElTSLTSPType)(Source)).FTSPInformation);
    FTSPServices.assign(((TElTSLTSPType)(Source)).FTSPServices);
  }

  public /*virtual*/ void clear()
  {
    super.clear();

    FTSPInformation.clear();
    FTSPServices.clear();
  }

  public TElTSLTSPType()
  {
    this("TrustServiceProvider");
  }

  public TElTSLTSPType(String XMLName)
  {
    super(XMLName);
  }

  /**
   * Both parts are released before the base destructor runs; each reference is passed in a
   * one-element array so the helper can reset the slot, and the slot's final value is written back
   * to the field.
   */
  public /*virtual*/ void Destroy()
  {
    Object[] info = {FTSPInformation};
    SBUtils.freeAndNil(info);
    FTSPInformation = (TElTSLTSPInformation) info[0];
    Object[] services = {FTSPServices};
    SBUtils.freeAndNil(services);
    FTSPServices = (TElTSLTSPServices) services[0];
    super.Destroy();
  }

  /**
   * Only the two parts are checked; base-class state does not affect the result.
   */
  public /*virtual*/ boolean isEmpty()
  {
    return (FTSPInformation.isEmpty()) && (FTSPServices.isEmpty()); 
  }

  public void loadFromXML(TElXMLDOMElement _Element, short Version)
  {
    super.loadFromXML(_Element,Version);
    String ns = SBTrustedListCore.getTSLNamespaceURI(Version);

    TElXMLDOMElement child;
    // A missing TSPInformation or TSPServices element leaves that part as it was rather than
    // clearing it.
    child = SBXMLUtils.findChildElement(_Element, "TSPInformation", ns);
    if (child != null)
      FTSPInformation.loadFromXML(child, Version);

    child = SBXMLUtils.findChildElement(_Element, "TSPServices", ns);
    if (child != null)
      FTSPServices.loadFromXML(child, Version);
  }

  public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter formatter)
  {
    TElXMLDOMElement ret = super.saveToXML(Document, formatter);

    SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
    // Each part receives this node's version before it is appended, so both serialize under the
    // same version; information is appended before services, which fixes their order in the
    // output.
    FTSPInformation.FTSLVersion = FTSLVersion;
    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,  formatter, ret, FTSPInformation, Document);
    FTSPServices.FTSLVersion = FTSLVersion;
    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,  formatter, ret, FTSPServices, Document);
    return ret;		  
  }


  // public properties
  public TElTSLTSPInformation getTSPInformation()
  {
    return FTSPInformation;
  }
  public TElTSLTSPServices getTSPServices()
  {
    return FTSPServices;
  }

  public void setTSPInformation(TElTSLTSPInformation value)
  {
	  FTSPInformation = value; 
  }
  
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  // Procedure variable used to dispatch the virtual class constructor
  private static final class VirtualCreator extends FpcBaseProcVarType
  {
    public VirtualCreator()
    {
    }
    public VirtualCreator(Object o, String methodName, Class[] paramTypes)
    {
      super(o, methodName, paramTypes);
    }
    public VirtualCreator(TMethod method)
    {
      super(method);
    }
    public final TElTSLTSPType invoke(String XMLName)
    {
      return (TElTSLTSPType) invokeObjectFunc(new Object[]{XMLName});
    }
  }
  /**
   * Binds a procedure variable to the static create__fpcvirtualclassmethod__ of class c, with
   * Class and String parameters, copies it into vc and invokes it with XMLName, so the object
   * built depends on c; the result is cast to this type.
   */
  public static TElTSLTSPType create(Class<? extends TElTSLNode> c, String XMLName)
  {
    VirtualCreator vc = new VirtualCreator();
    new VirtualCreator(
      c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class}
    ).fpcDeepCopy(vc);
    return vc.invoke(XMLName);
  }
  public static TElTSLTSPType create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> _self, String XMLName)
  {
    return new TElTSLTSPType(XMLName);
  }
  public static void fpc_init_typed_consts_helper()
  {
  }
}
