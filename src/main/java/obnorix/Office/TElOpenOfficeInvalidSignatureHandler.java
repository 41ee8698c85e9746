/*
 * Variant of the OpenOffice signature handler that adds only an error message and a fixed handler
 * name. It inherits loading unchanged. reset clears the message after the base reset, and Destroy
 * releases the message before the base cleanup. create dispatches to the per-class factory, which
 * returns a new instance with no owner.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElOpenOfficeInvalidSignatureHandler extends TElOpenOfficeCustomSignatureHandler 
{
  String FErrorMessage;

  /**
   * No setter exists in this class; the constructors do not set the message, and only reset, which
   * sets it to an empty string, and Destroy change it.
   */
  public String getErrorMessage(){ return FErrorMessage;}

  
  // Virtual class constructor: dispatches to create__fpcvirtualclassmethod__ of the given class
  public static TElOpenOfficeInvalidSignatureHandler create(Class<? extends TElOfficeCustomSecurityHandler> AClass)
  {
    CreateProc proc = new CreateProc();
    FpcBaseProcVarType target = new CreateProc(AClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
    target.fpcDeepCopy(proc);
    return proc.invoke();
  }

  public static TElOpenOfficeInvalidSignatureHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> AClass) { return new TElOpenOfficeInvalidSignatureHandler(); }


  static 
  {
    fpc_init_typed_consts_helper();
  }


  public static void fpc_init_typed_consts_helper() {
  }

public TElOpenOfficeInvalidSignatureHandler()
{
  super();
}

public TElOpenOfficeInvalidSignatureHandler( TSBBaseObject aOwner)
{
  super(aOwner);
}

@Override
public void Destroy()
{
  {
    String[] tmp = new String[1];
    system.fpc_initialize_array_unicodestring(tmp, 0);
    tmp[0] = FErrorMessage;
    SBUtils.releaseString(tmp);
    FErrorMessage = tmp[0];
  }
  super.Destroy();
}


private static final class CreateProc extends FpcBaseProcVarType
{
  public CreateProc() {}
  public CreateProc(Object aHandler, String aMethod, Class[] aArgTypes) { super(aHandler, aMethod, aArgTypes); }
  public CreateProc(TMethod aMethod) { super(aMethod); }
  public final TElOpenOfficeInvalidSignatureHandler invoke() { return (TElOpenOfficeInvalidSignatureHandler)invokeObjectFunc(new Object[0]); }
}

@Override
public String getName()
{
  // A constant name, the same for every instance.
  return "Invalid Open Office Signature Handler";
}


@Override
public void reset()
{
  super.reset();
  // The base reset runs first and drops the package, the element and any owned document before the
  // message is cleared.
  FErrorMessage = "";
}

}
