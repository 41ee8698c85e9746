/*
 * Describes a mixed Chinese Traditional charset built from two component charset classes,
 * TPlBigFive followed by TPlHKSCSData, held in the static charsetClasses array. The overrides
 * getCharsetsCount, getCharsetClass and getCharsetShift give TPlMixedCharset the two components,
 * their classes and a shift of zero. The remaining getters return fixed names, aliases and
 * descriptions.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlBigFiveHKSCS extends TPlMixedCharset 
{

  // Protected
  protected Class getCharsetClass(int index)
  {
    // Valid indexes are 0 and 1, matching getCharsetsCount; any other index throws
    // ArrayIndexOutOfBoundsException.
    return charsetClasses[index];
  }

  // Class Methods
  protected static boolean allowSerializationData(Class<? extends TPlCharset> theClass)
  {
    return TPlMixedCharset.allowSerializationData(theClass);
  }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> theClass)
  {
    return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(theClass);
  }
  private static final class CreateProcVar extends FpcBaseProcVarType
  {
    public CreateProcVar() { super(); }
    public CreateProcVar(Object aObject, String aMethodName, Class[] aParamTypeList) { super(aObject, aMethodName, aParamTypeList); }
    public CreateProcVar(TMethod aMethod) { super(aMethod); }
    
    public final TPlBigFiveHKSCS invoke() { Object r = invokeObjectFunc(new Object[] {}); return (TPlBigFiveHKSCS)r; }
  }
  
  /**
   * Dispatches on the class argument. A proc var bound to theClass's
   * create__fpcvirtualclassmethod__ is deep-copied into deepCopyProc and invoked. The result is
   * cast to TPlBigFiveHKSCS, so theClass must produce an instance of this type.
   */
  public static TPlBigFiveHKSCS create(Class<? extends TPlCharset> theClass)
  {
    CreateProcVar deepCopyProc = new CreateProcVar();
    (new CreateProcVar(theClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(deepCopyProc);
    return deepCopyProc.invoke();
  }
  public static TPlBigFiveHKSCS create__fpcvirtualclassmethod__(Class<? extends TPlCharset> theClass)
  {
    return new TPlBigFiveHKSCS();
  }

  // Public
  public String getAliases()
  {
    return "Big5-HKSCS,Big5HKSCS,Big5_HKSCS";
  }
  public String getCategory()
  {
    return "Chinese";
  }
  public String getClassNameStr()
  {
    return "TPlBigFiveHKSCS";
  }
  public String getDescription()
  {
    return "Chinese Traditional (Big5 HKSCS)";
  }

  // Protected
  protected int getCharsetShift(int index)
  {
    // Zero for both components, whatever the index.
    return 0;
  }
  protected int getCharsetsCount()
  {
    int Result = 0;

    Result = 2;

    return Result;
  }

  public TPlBigFiveHKSCS()
  {
    super();
  }

  static 
  { 
    // Order matters: index 0 is TPlBigFive and index 1 is TPlHKSCSData, and the array must be
    // assigned before anything calls getCharsetClass.
    charsetClasses = new Class[] {TPlBigFive.class, TPlHKSCSData.class };
    fpc_init_typed_consts_helper(); 
  }
  
  public static void fpc_init_typed_consts_helper() {}
  
  static Class<? extends TPlCharset>[] charsetClasses;
  
}
