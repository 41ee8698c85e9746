/*
 * Supplies a signature handler for signatures no other handler takes on; apart from the
 * constructors it provides only a display name and a class-level factory. create binds a proc var
 * to the method named create__fpcvirtualclassmethod__ on the class passed in and invokes it, so
 * the factory is chosen by name at run time.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TSBBaseObject;

public class TElOpenOfficeUnsupportedSignatureHandler extends TElOpenOfficeCustomSignatureHandler
{
  static 
  {
    fpc_init_typed_consts_helper();
  }
  public TElOpenOfficeUnsupportedSignatureHandler(TSBBaseObject AOwner)
  {
    super(AOwner);
  }

  public TElOpenOfficeUnsupportedSignatureHandler()
  {
  }

  @Override
  public String getName()
  {
    return "Unsupported Open Office Signature Handler";
  }
  
  // virtual class constructor, dispatched by method name
  public static TElOpenOfficeUnsupportedSignatureHandler create(Class<? extends TElOfficeCustomSecurityHandler> _Self)
  {
      ClassMethodProcVar procVar = new ClassMethodProcVar();
      (new ClassMethodProcVar(_Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(procVar);
      return procVar.invoke();
  }
  private static final class ClassMethodProcVar extends FpcBaseProcVarType
  {
      public ClassMethodProcVar(){};
      public ClassMethodProcVar(Object Self, String MethodName, Class[] Params)
      {
          super(Self, MethodName, Params);        
      }
      public ClassMethodProcVar(TMethod method){super(method);}
      public final TElOpenOfficeUnsupportedSignatureHandler invoke()
      {
          return (TElOpenOfficeUnsupportedSignatureHandler)invokeObjectFunc(new Object[0]);
      }
  }
  
  public static TElOpenOfficeUnsupportedSignatureHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> __Self)
  {
    // Always builds this class, whatever class __Self names.
    return new TElOpenOfficeUnsupportedSignatureHandler();
  }  
  
  public static void fpc_init_typed_consts_helper()
  {
    //INITIALIZATION
    //Do nothing
  }  
  
}
