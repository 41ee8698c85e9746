/*
 * Describes ISO-8859-6 with constant aliases, an Arabic category, class name and description,
 * inheriting everything else from TPlASCII. create obtains an instance by invoking
 * create__fpcvirtualclassmethod__ through a deep-copied procedure variable, which in turn calls
 * the no-argument constructor.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_6 extends TPlASCII {
  static {
    // Empty helper; loading the class sets no state.
    fpc_init_typed_consts_helper();
  }
  protected static boolean allowSerializationData(Class<? extends TPlCharset> Self) {
    // Delegates to TPlASCII unchanged.
    return TPlASCII.allowSerializationData(Self);
  }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self) {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(Self);
  }
  public static TPlISO_8859_6 create(Class<? extends TPlCharset> Self) {
    FpcBaseProcVarType ProcVar;
    // Holder that receives the deep copy and is the one invoked.
    CreateProcVar ProcVar1 = new CreateProcVar();
    (ProcVar = new CreateProcVar(Self, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(ProcVar1);
    return ProcVar1.invoke();
  }
  public static TPlISO_8859_6 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self) {
    return new TPlISO_8859_6();
  }
  public static void fpc_init_typed_consts_helper() {
  }
  public TPlISO_8859_6() {
    super();
    
  }
  public String getAliases() {
    String result = null;
    // Eight comma-separated entries, the last one numeric.
    result = "iso-8859-6,arabic,csISOLatinArabic,ECMA-114,ISO_8859-6,ISO_8859-6:1987,iso-ir-127,28596";
    return result;
  }
  public String getCategory() {
    String result = null;
    result = "Arabic";
    return result;
  }
  public String getClassNameStr() {
    String result = null;
    result = "TPlISO_8859_6";
    return result;
  }
  public String getDescription() {
    String result = null;
    result = "Arabic (ISO-8859-6)";
    return result;
  }
  private static final class CreateProcVar extends FpcBaseProcVarType {
    public CreateProcVar() {
      
    }
    public CreateProcVar(Object Self, String ProcName, Class[] ParamTypes) {
      super(Self, ProcName, ParamTypes);
    }
    public CreateProcVar(TMethod proc) {
      super(proc);
    }
    /**
     * Invokes with an empty argument array and casts the Object result to TPlISO_8859_6.
     */
    public final TPlISO_8859_6 invoke() {
      return (TPlISO_8859_6)invokeObjectFunc(new Object[0]);
    }
  }
}
