/*
 * Describes a fixed charset on top of TPlASCII through constants: description "Georgian (PS)", the
 * alias "georgian-ps" and category "South European". create receives a class reference, binds it
 * with the name create__fpcvirtualclassmethod__ in the nested proc var type and copies the binding
 * into a fresh proc var. Invoking that proc var runs the factory found on the given class, so
 * passing a different class can yield a different object. Serialization checks return TPlASCII's
 * answer for the same Self.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlGeorgianPS extends TPlASCII 
{

  public static TPlGeorgianPS create(Class<? extends TPlCharset> Self)
  {
    // Dispatch to the virtual class constructor of the given class
    VirtualClassMethodProcVar _result = new VirtualClassMethodProcVar();
    VirtualClassMethodProcVar _o1 = new VirtualClassMethodProcVar(Self, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class });
    // The call happens through _result, so this copy is what gives it a class and method to
    // invoke.
    _o1.fpcDeepCopy(_result);
    return _result.invoke();
  }
  
  /**
   * Looked up by exact name and a single Class parameter from create; it ignores Self and always
   * builds a TPlGeorgianPS.
   */
  public static TPlGeorgianPS create__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self)
  {
    return new TPlGeorgianPS();
  }
  
  @Override
  public String getClassNameStr()
  {
    return "TPlGeorgianPS";
  }
  
  @Override
  public String getDescription()
  {
    return "Georgian (PS)";
  }
  
  static
  {
    // Static blocks run once, on class initialization, before any static method of this class is
    // entered.
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  
  
  }
  
  protected static boolean allowSerializationData(Class<? extends TPlCharset> Self)
  {
    return TPlASCII.allowSerializationData(Self);
  }
  
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self)
  {
    // Forwards to the parent's static method, since static methods cannot be overridden and this
    // one is reached only through TPlGeorgianPS.
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(Self);
  }


  @Override
  public String getAliases()
  {
    return "georgian-ps";
  }
  @Override
  public String getCategory()
  {
    return "South European";
  }




  
  private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType 
  {

    public VirtualClassMethodProcVar()
    {
    }
    
    public VirtualClassMethodProcVar(TMethod method)
    {
      super(method);
    }
    
    public VirtualClassMethodProcVar(Object aobj, String name, Class<?>[] params)
    {
      super(aobj, name, params);
    }
    
    public final TPlGeorgianPS invoke()
    {
      // A result of any type other than TPlGeorgianPS makes this cast throw ClassCastException.
      return (TPlGeorgianPS) invokeObjectFunc(new Object[] {});
    }
    
  }


}
