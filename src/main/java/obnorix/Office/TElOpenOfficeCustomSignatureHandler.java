/*
 * Base signature handler for OpenOffice packages. It holds the package, the path of the signature
 * part, the signature's XML element and that element's document. FOwnXMLDocument decides whether
 * the document is freed or only dropped: reset and Destroy free it only when the flag is set.
 * loadFromXML resets the handler, then binds it to an existing element and its owner document,
 * which it marks as not owned, and sets FCalculated. create dispatches to the per-class factory,
 * which here builds a plain instance.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOpenOfficeCustomSignatureHandler extends TElOfficeCustomSignatureHandler 
{
  /**
   * The package and the element are plain references: Destroy and reset set them to null and never
   * free them.
   */
  protected TElOpenOfficePackage FPackage;
  protected String FSignaturePath;
  protected TElXMLDOMElement FXMLElement;
  protected TElXMLDOMDocument FXMLDocument;
  /**
   * When true, this handler frees FXMLDocument on reset or Destroy; loadFromXML always sets it to
   * false.
   */
  protected boolean FOwnXMLDocument;

  public TElOpenOfficePackage getPackage(){ return FPackage;}

  
  public String getSignaturePath(){ return FSignaturePath;}

  
  public TElXMLDOMElement getXMLElement(){ return FXMLElement;}


  // Virtual class constructor: dispatches to create__fpcvirtualclassmethod__ of the given class
  public static TElOpenOfficeCustomSignatureHandler create(Class<? extends TElOfficeCustomSecurityHandler> AClass)
  {
    CreateProc proc = new CreateProc();
    FpcBaseProcVarType target = new CreateProc(AClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
    target.fpcDeepCopy(proc);
    return proc.invoke();
  }

  public static TElOpenOfficeCustomSignatureHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> AClass) { return new TElOpenOfficeCustomSignatureHandler(); }


  static 
  {
    fpc_init_typed_consts_helper();
  }


  public static void fpc_init_typed_consts_helper() {
  }

public TElOpenOfficeCustomSignatureHandler()
{
  super();
}

public TElOpenOfficeCustomSignatureHandler( TSBBaseObject aOwner)
{
  super(aOwner);
}

@Override
public void Destroy()
{
  if(!FOwnXMLDocument)
    FXMLDocument = null;
  else
  {
    // freeAndNil receives the reference through a one-element array, and its result is written
    // back into the field.
    Object[] tmp = { FXMLDocument };
    SBUtils.freeAndNil(tmp);
    FXMLDocument = (TElXMLDOMDocument)tmp[0];
  }
  {
    String[] tmp = new String[1];
    system.fpc_initialize_array_unicodestring(tmp, 0);
    tmp[0] = FSignaturePath;
    SBUtils.releaseString(tmp);
    FSignaturePath = tmp[0];
  }
  FPackage = null;
  FXMLElement = null;
  super.Destroy();
}


private static final class CreateProc extends FpcBaseProcVarType
{
  public CreateProc() {}
  public CreateProc(Object aHandler, String aMethod, Class[] aArgTypes) { super(aHandler, aMethod, aArgTypes); }
  public CreateProc(TMethod aMethod) { super(aMethod); }
  public final TElOpenOfficeCustomSignatureHandler invoke() { return (TElOpenOfficeCustomSignatureHandler)invokeObjectFunc(new Object[0]); }
}

protected void loadFromXML( TElXMLDOMElement AElement,  TElOpenOfficePackage APackage,  String ASignaturePath)
{
  // reset has to run first, so that a previously owned document is freed before FXMLDocument is
  // overwritten.
  reset();
  FXMLElement = AElement;
  // With a null element, FXMLDocument stays null, as reset left it.
  if(AElement != null)
    FXMLDocument = AElement.getOwnerDocument();
  FPackage = APackage;
  FSignaturePath = ASignaturePath;
  // The document belongs to the element passed in, so this handler must not free it.
  FOwnXMLDocument = false;
  FCalculated = true;
}


@Override
public void reset()
{
  super.reset();
  FPackage = null;
  // reset leaves the path as an empty string, whereas Destroy releases it through releaseString.
  FSignaturePath = "";
  FXMLElement = null;
  if(!FOwnXMLDocument)
    FXMLDocument = null;
  else
  {
    Object[] tmp = { FXMLDocument };
    SBUtils.freeAndNil(tmp);
    FXMLDocument = (TElXMLDOMDocument)tmp[0];
  }
  // The flag is cleared after the free, so a second reset drops only a null reference and frees
  // nothing.
  FOwnXMLDocument = false;
}

}
