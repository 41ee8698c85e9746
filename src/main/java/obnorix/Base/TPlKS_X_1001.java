/*
 * Names the KS X 1001 character set as a TPlTableCharset subclass. It overrides only
 * getClassNameStr, so any aliases, category or description come from its ancestors. The static
 * create method gets an instance through a Free Pascal RTL procedure variable.
 */
package obnorix.Base;

public class TPlKS_X_1001 extends TPlTableCharset
{
  /**
   * Forwards Self to TPlTableCharset rather than TPlASCII, which is the parent of the other sets
   * here.
   */
  protected static boolean allowSerializationData(java.lang.Class<? extends TPlCharset> Self) { return TPlTableCharset.allowSerializationData(Self); }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(java.lang.Class<? extends TPlCharset> Self) { return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(Self); }

  // Dispatches to the virtual class constructor through a procedure variable.
  public static TPlKS_X_1001 create(java.lang.Class<? extends TPlCharset> Self)
  {
    CreateProcVarType lv___fpcselfclassvar = new CreateProcVarType();
    // The target is named by this string alone, so the string must match the method declared
    // below.
    CreateProcVarType lv____procvar__ = (CreateProcVarType)((org.freepascal.rtl.FpcBaseProcVarType)(new CreateProcVarType(Self,"create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class})));;
    // The deep copy fills the empty variable before it is invoked, and reversing the order leaves
    // nothing to call.
    lv____procvar__.fpcDeepCopy(lv___fpcselfclassvar);
    return lv___fpcselfclassvar.invoke();
  }

  public static TPlKS_X_1001 create__fpcvirtualclassmethod__(java.lang.Class<? extends TPlCharset> Self)
  {
    // Self is ignored, so a subclass passed as Self still gets a TPlKS_X_1001.
    return new obnorix.Base.TPlKS_X_1001();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  public java.lang.String getClassNameStr()
  {
    // Returns a literal, so renaming the class does not change this string.
    return "TPlKS_X_1001";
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

    public final TPlKS_X_1001 invoke() 
    {
      // The cast to TPlKS_X_1001 fails with ClassCastException if the bound method returns another
      // type.
      return (TPlKS_X_1001)invokeObjectFunc(new Object[]{});
    }
  }
}
