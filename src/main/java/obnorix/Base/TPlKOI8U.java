/*
 * Describes the KOI8-U character set on top of TPlASCII. The static create method reaches the
 * instance-making method through a Free Pascal RTL procedure variable. Each getter returns a fixed
 * string for lookup and display.
 */
package obnorix.Base;

public class TPlKOI8U extends TPlASCII
{
  /**
   * Both serialization checks forward Self to their TPlASCII counterparts and add nothing of their
   * own.
   */
  protected static boolean allowSerializationData(java.lang.Class<? extends TPlCharset> Self) { return TPlASCII.allowSerializationData(Self); }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(java.lang.Class<? extends TPlCharset> Self) { return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(Self); }

  // Dispatches to the virtual class constructor through a procedure variable.
  public static TPlKOI8U create(java.lang.Class<? extends TPlCharset> Self)
  {
    CreateProcVarType lv___fpcselfclassvar = new CreateProcVarType();
    // The method is found only through this name string and its single Class parameter, so
    // renaming the method below requires changing the string too.
    CreateProcVarType lv____procvar__ = (CreateProcVarType)((org.freepascal.rtl.FpcBaseProcVarType)(new CreateProcVarType(Self,"create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class})));;
    // This copy has to happen before invoke, because lv___fpcselfclassvar is built empty and holds
    // no target until then.
    lv____procvar__.fpcDeepCopy(lv___fpcselfclassvar);
    return lv___fpcselfclassvar.invoke();
  }

  public static TPlKOI8U create__fpcvirtualclassmethod__(java.lang.Class<? extends TPlCharset> Self)
  {
    // Self is not consulted, so every call builds exactly a TPlKOI8U.
    return new obnorix.Base.TPlKOI8U();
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
    // Holds four comma-separated aliases with no spaces around the commas, and each alias names
    // this same set.
    return "koi8-u,csKOI8U,koi8u,21866";
  }

  public java.lang.String getCategory()
  {
    return "Cyrillic";
  }

  public java.lang.String getClassNameStr()
  {
    return "TPlKOI8U";
  }

  public java.lang.String getDescription()
  {
    return "Cyrillic/Ukrainian (KOI8-U)";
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

    public final TPlKOI8U invoke() 
    {
      // Passes an empty argument array and casts the returned object to TPlKOI8U.
      return (TPlKOI8U)invokeObjectFunc(new Object[]{});
    }
  }
}
