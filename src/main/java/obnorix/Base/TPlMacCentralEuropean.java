/*
 * Describes the Central European Mac character set on top of TPlASCII. The static create method
 * reaches the instance-making method through a Free Pascal RTL procedure variable. The getters
 * supply fixed strings, including the longest alias list in this group of classes.
 */
package obnorix.Base;

public class TPlMacCentralEuropean extends TPlASCII
{
  /**
   * Both serialization checks return whatever TPlASCII answers for the same Self.
   */
  protected static boolean allowSerializationData(java.lang.Class<? extends TPlCharset> Self) { return TPlASCII.allowSerializationData(Self); }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(java.lang.Class<? extends TPlCharset> Self) { return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(Self); }

  // Dispatches to the virtual class constructor through a procedure variable.
  public static TPlMacCentralEuropean create(java.lang.Class<? extends TPlCharset> Self)
  {
    CreateProcVarType lv___fpcselfclassvar = new CreateProcVarType();
    // The target is found only by this name and a single Class parameter, so the string must
    // change if the method is renamed.
    CreateProcVarType lv____procvar__ = (CreateProcVarType)((org.freepascal.rtl.FpcBaseProcVarType)(new CreateProcVarType(Self,"create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class})));;
    // The bound variable is deep-copied into the empty one first, and invoking the empty one
    // uncopied would have no target.
    lv____procvar__.fpcDeepCopy(lv___fpcselfclassvar);
    return lv___fpcselfclassvar.invoke();
  }

  public static TPlMacCentralEuropean create__fpcvirtualclassmethod__(java.lang.Class<? extends TPlCharset> Self)
  {
    // Self is ignored, so the instance is always exactly TPlMacCentralEuropean.
    return new obnorix.Base.TPlMacCentralEuropean();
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
    // Holds eight comma-separated aliases, all lower case, with no spaces between entries.
    return "x-mac-ce,mac-ce,x-mac-centeuro,cmac,macce,maccentraleurope,10029,x-mac-latin2";
  }

  public java.lang.String getCategory()
  {
    return "Central European";
  }

  public java.lang.String getClassNameStr()
  {
    return "TPlMacCentralEuropean";
  }

  public java.lang.String getDescription()
  {
    // The description differs from getCategory, which returns only the region name.
    return "Central European (Mac)";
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

    public final TPlMacCentralEuropean invoke() 
    {
      // Invokes with no arguments and casts the returned object to TPlMacCentralEuropean.
      return (TPlMacCentralEuropean)invokeObjectFunc(new Object[]{});
    }
  }
}
