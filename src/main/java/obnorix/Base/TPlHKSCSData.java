/*
 * Creates TPlHKSCSData objects through a factory that takes a class reference, and adds only its
 * class name string to TPlTableCharset. create pairs the given class with the method named
 * create__fpcvirtualclassmethod__ in the nested proc var type, copies that pairing into a second
 * proc var and invokes it. The object produced therefore comes from the class argument's factory.
 * Both allowSerializationData methods pass Self to TPlTableCharset unchanged and return its
 * result.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlHKSCSData extends TPlTableCharset 
{

  public static TPlHKSCSData create(Class<? extends TPlCharset> Self)
  {
    // Dispatch to the virtual class constructor of the given class
    VirtualClassMethodProcVar _result = new VirtualClassMethodProcVar();
    VirtualClassMethodProcVar _o1 = new VirtualClassMethodProcVar(Self, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class });
    // The empty _result receives the binding from _o1 here; invoking it before this copy would
    // have no target.
    _o1.fpcDeepCopy(_result);
    return _result.invoke();
  }
  
  /**
   * Matched by name and by one Class parameter from create; Self plays no part in the new
   * instance.
   */
  public static TPlHKSCSData create__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self)
  {
    return new TPlHKSCSData();
  }
  
  @Override
  public String getClassNameStr()
  {
    return "TPlHKSCSData";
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
    // Static methods are hidden, not overridden, so only calls naming TPlHKSCSData reach this and
    // they get TPlTableCharset's answer.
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
    
    public final TPlHKSCSData invoke()
    {
      // Throws ClassCastException if the bound factory returns anything other than a TPlHKSCSData
      // or a subclass.
      return (TPlHKSCSData) invokeObjectFunc(new Object[] {});
    }
    
  }


}
