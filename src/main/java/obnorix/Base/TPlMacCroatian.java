/*
 * Describes the Croatian Mac character set on top of TPlASCII. The static create method reaches
 * the instance-making method through a Free Pascal RTL procedure variable. The getters return
 * fixed alias, category, class-name and description strings.
 */
package obnorix.Base;

public class TPlMacCroatian extends TPlASCII
{
  /**
   * Forwards Self unchanged to TPlASCII, so both checks give the parent's result.
   */
  protected static boolean allowSerializationData(java.lang.Class<? extends TPlCharset> Self) { return TPlASCII.allowSerializationData(Self); }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(java.lang.Class<? extends TPlCharset> Self) { return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(Self); }

  // Dispatches to the virtual class constructor through a procedure variable.
  public static TPlMacCroatian create(java.lang.Class<? extends TPlCharset> Self)
  {
    CreateProcVarType lv___fpcselfclassvar = new CreateProcVarType();
    // Binds to the method by its name string and one Class parameter type, which must match the
    // declaration below.
    CreateProcVarType lv____procvar__ = (CreateProcVarType)((org.freepascal.rtl.FpcBaseProcVarType)(new CreateProcVarType(Self,"create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class})));;
    // The copy must precede invoke, since lv___fpcselfclassvar starts with no target.
    lv____procvar__.fpcDeepCopy(lv___fpcselfclassvar);
    return lv___fpcselfclassvar.invoke();
  }

  public static TPlMacCroatian create__fpcvirtualclassmethod__(java.lang.Class<? extends TPlCharset> Self)
  {
    // Self is not used, so passing a subclass still yields a TPlMacCroatian.
    return new obnorix.Base.TPlMacCroatian();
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
    // Holds three comma-separated aliases, and none of them contains spaces.
    return "x-mac-croatian,10082,maccroatian";
  }

  public java.lang.String getCategory()
  {
    return "Central European";
  }

  public java.lang.String getClassNameStr()
  {
    // A literal string, so it does not follow a rename of the class.
    return "TPlMacCroatian";
  }

  public java.lang.String getDescription()
  {
    return "Croatian (Mac)";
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

    public final TPlMacCroatian invoke() 
    {
      // A target that returned some other type would make this cast throw ClassCastException.
      return (TPlMacCroatian)invokeObjectFunc(new Object[]{});
    }
  }
}
