/*
 * Creates TPlGB_18030Data objects through a factory that takes a class reference, and otherwise
 * only reports its class name on top of TPlTableCharset. create wraps the given class and the
 * method name create__fpcvirtualclassmethod__ in the nested proc var type, copies that binding
 * into a second proc var and invokes it with no arguments. The object returned therefore comes
 * from the method found on the class passed in, not necessarily from this class. Serialization
 * checks are forwarded unchanged to TPlTableCharset.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlGB_18030Data extends TPlTableCharset 
{

  public static TPlGB_18030Data create(Class<? extends TPlCharset> Self)
  {
    // Dispatch to the virtual class constructor of the given class
    VirtualClassMethodProcVar _result = new VirtualClassMethodProcVar();
    VirtualClassMethodProcVar _o1 = new VirtualClassMethodProcVar(Self, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class });
    // The deep copy moves the class and method binding from _o1 into the empty _result, which then
    // makes the call.
    _o1.fpcDeepCopy(_result);
    return _result.invoke();
  }
  
  /**
   * This is the lookup target of create, so it must keep this exact name and a Class parameter;
   * Self is ignored and a fresh instance is returned.
   */
  public static TPlGB_18030Data create__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self)
  {
    return new TPlGB_18030Data();
  }
  
  @Override
  public String getClassNameStr()
  {
    return "TPlGB_18030Data";
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  
  
  }
  
  protected static boolean allowSerializationData(Class<? extends TPlCharset> Self)
  {
    return TPlTableCharset.allowSerializationData(Self);
  }
  
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self)
  {
    return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(Self);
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
     * Throws ClassCastException if the bound method returns anything that is not a
     * TPlGB_18030Data.
     */
    public final TPlGB_18030Data invoke()
    {
      return (TPlGB_18030Data) invokeObjectFunc(new Object[] {});
    }
    
  }


}
