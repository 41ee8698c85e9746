/*
 * Describes one fixed charset on top of TPlASCII through constant metadata: the description
 * "Georgian (GEOSTD8)", the alias string and the category "South European". create takes a class
 * reference and binds it to the method named create__fpcvirtualclassmethod__ in the nested proc
 * var type. It copies that binding into a fresh proc var and invokes it, so the class passed in
 * decides which factory runs. allowSerializationData and its virtual variant return TPlASCII's
 * answer for the same Self.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlGEOSTD8 extends TPlASCII 
{

  public static TPlGEOSTD8 create(Class<? extends TPlCharset> Self)
  {
    // Dispatch to the virtual class constructor of the given class
    VirtualClassMethodProcVar _result = new VirtualClassMethodProcVar();
    VirtualClassMethodProcVar _o1 = new VirtualClassMethodProcVar(Self, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class });
    // Without this copy _result has no target and invoke would have nothing bound to call.
    _o1.fpcDeepCopy(_result);
    return _result.invoke();
  }
  
  /**
   * create looks this method up by its exact name and Class parameter; the argument is ignored and
   * a new TPlGEOSTD8 is returned.
   */
  public static TPlGEOSTD8 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self)
  {
    return new TPlGEOSTD8();
  }
  
  @Override
  public String getClassNameStr()
  {
    return "TPlGEOSTD8";
  }
  
  @Override
  public String getDescription()
  {
    return "Georgian (GEOSTD8)";
  }
  
  static
  {
    // The JVM runs this block once, when the class is first initialized, before any static method
    // of the class runs.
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
    // A single comma-separated string; split on commas it yields the two names "geostd8" and
    // "geo8-gov".
    return "geostd8,geo8-gov";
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
     * Casts the bound method's result, so a factory that returns another type fails here with
     * ClassCastException.
     */
    public final TPlGEOSTD8 invoke()
    {
      return (TPlGEOSTD8) invokeObjectFunc(new Object[] {});
    }
    
  }


}
