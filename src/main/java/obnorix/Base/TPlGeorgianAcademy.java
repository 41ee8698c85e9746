/*
 * Describes one fixed charset on top of TPlASCII with constant strings: the description "Georgian
 * (Academy)", a single alias and the category "South European". Instances come from create, which
 * takes a class reference and binds it to the method named create__fpcvirtualclassmethod__. It
 * copies that binding into a new proc var and calls it with no arguments, so the result comes from
 * whichever class was passed. Serialization checks return TPlASCII's answer for the same Self.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlGeorgianAcademy extends TPlASCII 
{

  public static TPlGeorgianAcademy create(Class<? extends TPlCharset> Self)
  {
    // Dispatch to the virtual class constructor of the given class
    VirtualClassMethodProcVar _result = new VirtualClassMethodProcVar();
    VirtualClassMethodProcVar _o1 = new VirtualClassMethodProcVar(Self, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class });
    // fpcDeepCopy transfers the binding built in _o1 to the empty _result, which is the proc var
    // that is then invoked.
    _o1.fpcDeepCopy(_result);
    return _result.invoke();
  }
  
  /**
   * Must keep this name and its Class parameter because create finds it by reflection-style
   * lookup; Self is ignored.
   */
  public static TPlGeorgianAcademy create__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self)
  {
    return new TPlGeorgianAcademy();
  }
  
  @Override
  public String getClassNameStr()
  {
    return "TPlGeorgianAcademy";
  }
  
  @Override
  public String getDescription()
  {
    return "Georgian (Academy)";
  }
  
  static
  {
    // Runs once at class initialization, the JVM's guarantee for static blocks.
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
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(Self);
  }


  @Override
  public String getAliases()
  {
    // Holds one alias with no comma, so a comma-separated reading of the alias list gives exactly
    // one entry here.
    return "georgian-academy";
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
    
    /**
     * The returned object is cast to TPlGeorgianAcademy; any other type from the bound method
     * raises ClassCastException.
     */
    public final TPlGeorgianAcademy invoke()
    {
      return (TPlGeorgianAcademy) invokeObjectFunc(new Object[] {});
    }
    
  }


}
