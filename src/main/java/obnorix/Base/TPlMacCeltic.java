/*
 * Describes the Celtic Mac character set on top of TPlASCII. The static create method reaches the
 * instance-making method through a Free Pascal RTL procedure variable. The getters report fixed
 * alias, category, class-name and description strings.
 */
package obnorix.Base;

public class TPlMacCeltic extends TPlASCII
{
  /**
   * Delegates to TPlASCII with the same Self, so this class inherits the parent's serialization
   * decision.
   */
  protected static boolean allowSerializationData(java.lang.Class<? extends TPlCharset> Self) { return TPlASCII.allowSerializationData(Self); }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(java.lang.Class<? extends TPlCharset> Self) { return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(Self); }

  // Dispatches to the virtual class constructor through a procedure variable.
  public static TPlMacCeltic create(java.lang.Class<? extends TPlCharset> Self)
  {
    CreateProcVarType lv___fpcselfclassvar = new CreateProcVarType();
    // The string and the one-element Class array must match the name and signature of
    // create__fpcvirtualclassmethod__.
    CreateProcVarType lv____procvar__ = (CreateProcVarType)((org.freepascal.rtl.FpcBaseProcVarType)(new CreateProcVarType(Self,"create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class})));;
    // This copy is what gives the otherwise empty lv___fpcselfclassvar its target before invoke.
    lv____procvar__.fpcDeepCopy(lv___fpcselfclassvar);
    return lv___fpcselfclassvar.invoke();
  }

  public static TPlMacCeltic create__fpcvirtualclassmethod__(java.lang.Class<? extends TPlCharset> Self)
  {
    // Self goes unused, and the result is always a new TPlMacCeltic.
    return new obnorix.Base.TPlMacCeltic();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  public java.lang.String getAliases()
  {
    // Holds two comma-separated aliases with no spaces.
    return "x-mac-celtic,macceltic";
  }

  public java.lang.String getCategory()
  {
    // Grouped as Central European, while TPlMacGaelic uses North European.
    return "Central European";
  }

  public java.lang.String getClassNameStr()
  {
    return "TPlMacCeltic";
  }

  public java.lang.String getDescription()
  {
    return "Celtic (Mac)";
  }

  /**
   * Wraps a method reference whose invoke returns TPlMacCeltic. It has three constructors: an
   * empty one, one taking an instance, method name and parameter types, and one taking a TMethod.
   */
  private static final class CreateProcVarType extends org.freepascal.rtl.FpcBaseProcVarType
  {
    public CreateProcVarType() 
    {
    }

    public CreateProcVarType(java.lang.Object instance, java.lang.String methodName, java.lang.Class[] parameterTypes) 
    {
      super(instance, methodName, parameterTypes);
    }

    public CreateProcVarType(org.freepascal.rtl.TMethod method) 
    {
      super(method);
    }

    public final TPlMacCeltic invoke() 
    {
      return (TPlMacCeltic)invokeObjectFunc(new Object[]{});
    }
  }
}
