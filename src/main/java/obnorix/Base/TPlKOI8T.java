/*
 * Describes the KOI8-T character set on top of TPlASCII. The static create method reaches the
 * instance-making method through a Free Pascal RTL procedure variable. The getters return fixed
 * alias, category, class-name and description strings.
 */
package obnorix.Base;

public class TPlKOI8T extends TPlASCII
{
  /**
   * Passes Self unchanged to the TPlASCII version, so the result is the parent's answer for this
   * class.
   */
  protected static boolean allowSerializationData(java.lang.Class<? extends TPlCharset> Self) { return TPlASCII.allowSerializationData(Self); }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(java.lang.Class<? extends TPlCharset> Self) { return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(Self); }

  // Dispatches to the virtual class constructor through a procedure variable.
  public static TPlKOI8T create(java.lang.Class<? extends TPlCharset> Self)
  {
    CreateProcVarType lv___fpcselfclassvar = new CreateProcVarType();
    // The target is named only by this string, with one Class parameter, so the string must stay
    // in step with the method name below.
    CreateProcVarType lv____procvar__ = (CreateProcVarType)((org.freepascal.rtl.FpcBaseProcVarType)(new CreateProcVarType(Self,"create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class})));;
    // The bound state is copied into the empty variable before invoke, which would otherwise have
    // no target to call.
    lv____procvar__.fpcDeepCopy(lv___fpcselfclassvar);
    return lv___fpcselfclassvar.invoke();
  }

  public static TPlKOI8T create__fpcvirtualclassmethod__(java.lang.Class<? extends TPlCharset> Self)
  {
    // Self is ignored, so a plain TPlKOI8T is returned even when a subclass is passed in.
    return new obnorix.Base.TPlKOI8T();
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
    // Holds a single alias, so the list contains no commas.
    return "koi8-t";
  }

  public java.lang.String getCategory()
  {
    return "Cyrillic";
  }

  public java.lang.String getClassNameStr()
  {
    return "TPlKOI8T";
  }

  public java.lang.String getDescription()
  {
    return "Cyrillic/Tajik (KOI8-T)";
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

    public final TPlKOI8T invoke() 
    {
      // The untyped result is cast, so a target that returns another type throws
      // ClassCastException here.
      return (TPlKOI8T)invokeObjectFunc(new Object[]{});
    }
  }
}
