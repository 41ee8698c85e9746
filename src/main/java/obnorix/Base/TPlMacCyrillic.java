/*
 * Describes the Cyrillic Mac character set on top of TPlASCII. The static create method reaches
 * the instance-making method through a Free Pascal RTL procedure variable. The getters return
 * fixed strings, and the alias list also carries Ukraine names, so this one class answers to both
 * families.
 */
package obnorix.Base;

public class TPlMacCyrillic extends TPlASCII
{
  /**
   * Passes Self through to TPlASCII and adds no rule of its own.
   */
  protected static boolean allowSerializationData(java.lang.Class<? extends TPlCharset> Self) { return TPlASCII.allowSerializationData(Self); }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(java.lang.Class<? extends TPlCharset> Self) { return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(Self); }

  // Dispatches to the virtual class constructor through a procedure variable.
  public static TPlMacCyrillic create(java.lang.Class<? extends TPlCharset> Self)
  {
    CreateProcVarType lv___fpcselfclassvar = new CreateProcVarType();
    // Only this string ties the variable to its target, so it must stay equal to the method name
    // below.
    CreateProcVarType lv____procvar__ = (CreateProcVarType)((org.freepascal.rtl.FpcBaseProcVarType)(new CreateProcVarType(Self,"create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class})));;
    // Copying first gives the empty variable its target, and invoke would have nothing to call
    // without it.
    lv____procvar__.fpcDeepCopy(lv___fpcselfclassvar);
    return lv___fpcselfclassvar.invoke();
  }

  public static TPlMacCyrillic create__fpcvirtualclassmethod__(java.lang.Class<? extends TPlCharset> Self)
  {
    // Ignores Self and always builds exactly a TPlMacCyrillic.
    return new obnorix.Base.TPlMacCyrillic();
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
    // Holds eight comma-separated aliases, and the last four are the Ukraine variants.
    return "x-mac-cyrillic,10007,maccyrillic,maccyr,x-mac-ukraine,10017,macukraine,macukr";
  }

  public java.lang.String getCategory()
  {
    // This category matches the one used by TPlKOI8T and TPlKOI8U.
    return "Cyrillic";
  }

  public java.lang.String getClassNameStr()
  {
    return "TPlMacCyrillic";
  }

  public java.lang.String getDescription()
  {
    return "Cyrillic (Mac)";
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

    public final TPlMacCyrillic invoke() 
    {
      // Casts the untyped call result back to TPlMacCyrillic.
      return (TPlMacCyrillic)invokeObjectFunc(new Object[]{});
    }
  }
}
