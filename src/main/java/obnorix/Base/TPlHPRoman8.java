/*
 * Describes one fixed charset on top of TPlASCII through constants: description "HP Roman-8", a
 * comma-separated alias list and category "Western European". create takes a class reference,
 * binds it to the method named create__fpcvirtualclassmethod__ in the nested proc var type, copies
 * that binding into a fresh proc var and invokes it. The factory that runs is therefore the one
 * found on the class passed in. Serialization checks return TPlASCII's answer for the same Self.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlHPRoman8 extends TPlASCII 
{

  public static TPlHPRoman8 create(Class<? extends TPlCharset> Self)
  {
    // Dispatch to the virtual class constructor of the given class
    VirtualClassMethodProcVar _result = new VirtualClassMethodProcVar();
    VirtualClassMethodProcVar _o1 = new VirtualClassMethodProcVar(Self, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class });
    // Moves the class and method binding into _result, the proc var that performs the call.
    _o1.fpcDeepCopy(_result);
    return _result.invoke();
  }
  
  /**
   * create depends on this exact name and single Class parameter; the argument is ignored and a
   * new TPlHPRoman8 is returned.
   */
  public static TPlHPRoman8 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self)
  {
    return new TPlHPRoman8();
  }
  
  @Override
  public String getClassNameStr()
  {
    return "TPlHPRoman8";
  }
  
  @Override
  public String getDescription()
  {
    return "HP Roman-8";
  }
  
  static
  {
    // Runs exactly once, when the JVM initializes the class.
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
    // Split on commas this gives five names; the entries differ in case, so a lookup that compares
    // case-sensitively matches only the exact spelling.
    return "hp-roman8,roman8,r8,csHPRoman8,X-roman8";
  }
  @Override
  public String getCategory()
  {
    return "Western European";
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
    
    public final TPlHPRoman8 invoke()
    {
      // The cast throws ClassCastException unless the bound method returned a TPlHPRoman8 or a
      // subclass.
      return (TPlHPRoman8) invokeObjectFunc(new Object[] {});
    }
    
  }


}
