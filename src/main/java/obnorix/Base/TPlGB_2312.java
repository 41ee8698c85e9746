/*
 * Builds TPlGB_2312 objects through a class-reference factory and adds only its class name string
 * to TPlTableCharset. create binds the given class to the method named
 * create__fpcvirtualclassmethod__ and copies that binding into a fresh proc var. It then invokes
 * the copy, so the method that runs depends on the class argument. The two allowSerializationData
 * variants pass the same Self straight to the parent's static methods and return their answer.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlGB_2312 extends TPlTableCharset 
{

  public static TPlGB_2312 create(Class<? extends TPlCharset> Self)
  {
    // Dispatch to the virtual class constructor of the given class
    VirtualClassMethodProcVar _result = new VirtualClassMethodProcVar();
    VirtualClassMethodProcVar _o1 = new VirtualClassMethodProcVar(Self, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class });
    // _result starts empty and only becomes callable after this copy from _o1.
    _o1.fpcDeepCopy(_result);
    return _result.invoke();
  }
  
  /**
   * Found by name from create, so renaming it or changing its single Class parameter breaks every
   * create call; Self is not used.
   */
  public static TPlGB_2312 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self)
  {
    return new TPlGB_2312();
  }
  
  @Override
  public String getClassNameStr()
  {
    return "TPlGB_2312";
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  
  
  }
  
  /**
   * Static methods hide rather than override, so this one answers only calls made through
   * TPlGB_2312 and returns whatever TPlTableCharset decides.
   */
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
     * The cast fails with ClassCastException unless the bound method returned a TPlGB_2312 or a
     * subclass.
     */
    public final TPlGB_2312 invoke()
    {
      return (TPlGB_2312) invokeObjectFunc(new Object[] {});
    }
    
  }


}
