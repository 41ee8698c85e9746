/*
 * Describes the Greek Mac character set on top of TPlASCII. The static create method reaches the
 * instance-making method through a Free Pascal RTL procedure variable. The getters supply fixed
 * alias, category, class-name and description strings.
 */
package obnorix.Base;

public class TPlMacGreek extends TPlASCII
{
  /**
   * Forwards Self to TPlASCII unchanged, so serialization follows the parent.
   */
  protected static boolean allowSerializationData(java.lang.Class<? extends TPlCharset> Self) { return TPlASCII.allowSerializationData(Self); }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(java.lang.Class<? extends TPlCharset> Self) { return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(Self); }

  // Dispatches to the virtual class constructor through a procedure variable.
  public static TPlMacGreek create(java.lang.Class<? extends TPlCharset> Self)
  {
    CreateProcVarType lv___fpcselfclassvar = new CreateProcVarType();
    // The target is named only by this string and its one Class parameter, so it must track the
    // method name below.
    CreateProcVarType lv____procvar__ = (CreateProcVarType)((org.freepascal.rtl.FpcBaseProcVarType)(new CreateProcVarType(Self,"create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class})));;
    // The copy gives the empty lv___fpcselfclassvar its target, and invoking before this step
    // would have nothing to call.
    lv____procvar__.fpcDeepCopy(lv___fpcselfclassvar);
    return lv___fpcselfclassvar.invoke();
  }

  public static TPlMacGreek create__fpcvirtualclassmethod__(java.lang.Class<? extends TPlCharset> Self)
  {
    // Self is ignored, so even a subclass argument yields a TPlMacGreek.
    return new obnorix.Base.TPlMacGreek();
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
    // Holds three comma-separated aliases with no spaces.
    return "x-mac-greek,10006,macgreek";
  }

  public java.lang.String getCategory()
  {
    // The only set in this group filed as South European.
    return "South European";
  }

  public java.lang.String getClassNameStr()
  {
    return "TPlMacGreek";
  }

  public java.lang.String getDescription()
  {
    return "Greek (Mac)";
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

    public final TPlMacGreek invoke() 
    {
      // The cast throws ClassCastException if the bound method returns a different type.
      return (TPlMacGreek)invokeObjectFunc(new Object[]{});
    }
  }
}
