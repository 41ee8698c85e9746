/*
 * Describes the Gaelic Mac character set on top of TPlASCII. The static create method reaches the
 * instance-making method through a Free Pascal RTL procedure variable. The getters return fixed
 * alias, category, class-name and description strings.
 */
package obnorix.Base;

public class TPlMacGaelic extends TPlASCII
{
  /**
   * Both checks return the TPlASCII answer for the same Self.
   */
  protected static boolean allowSerializationData(java.lang.Class<? extends TPlCharset> Self) { return TPlASCII.allowSerializationData(Self); }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(java.lang.Class<? extends TPlCharset> Self) { return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(Self); }

  // Dispatches to the virtual class constructor through a procedure variable.
  public static TPlMacGaelic create(java.lang.Class<? extends TPlCharset> Self)
  {
    CreateProcVarType lv___fpcselfclassvar = new CreateProcVarType();
    // The method is bound by this name string and one Class parameter, so it must match
    // create__fpcvirtualclassmethod__ exactly.
    CreateProcVarType lv____procvar__ = (CreateProcVarType)((org.freepascal.rtl.FpcBaseProcVarType)(new CreateProcVarType(Self,"create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class})));;
    // The deep copy has to run before invoke, because the target variable is created empty.
    lv____procvar__.fpcDeepCopy(lv___fpcselfclassvar);
    return lv___fpcselfclassvar.invoke();
  }

  public static TPlMacGaelic create__fpcvirtualclassmethod__(java.lang.Class<? extends TPlCharset> Self)
  {
    // Self plays no part, and the result is always a new TPlMacGaelic.
    return new obnorix.Base.TPlMacGaelic();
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
    // Holds two comma-separated aliases.
    return "x-mac-gaelic,macgaelic";
  }

  public java.lang.String getCategory()
  {
    // Filed under North European, unlike TPlMacCeltic, which uses Central European.
    return "North European";
  }

  public java.lang.String getClassNameStr()
  {
    return "TPlMacGaelic";
  }

  public java.lang.String getDescription()
  {
    return "Gaelic (Mac)";
  }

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

    public final TPlMacGaelic invoke() 
    {
      // Invokes with an empty argument array and casts the result to TPlMacGaelic.
      return (TPlMacGaelic)invokeObjectFunc(new Object[]{});
    }
  }
}
