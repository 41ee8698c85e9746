/*
 * Provides constant metadata for ISO-8859-4, namely aliases, category, class name and description,
 * on top of TPlASCII, which supplies the rest. Construction runs from create through a procedure
 * variable naming create__fpcvirtualclassmethod__ to the no-argument constructor.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_4 extends TPlASCII {
  static {
    // Calls a helper whose body is empty, so no state is set.
    fpc_init_typed_consts_helper();
  }
  protected static boolean allowSerializationData(Class<? extends TPlCharset> Self) {
    return TPlASCII.allowSerializationData(Self);
  }
  /**
   * Delegates to TPlASCII, so the answer matches the parent's.
   */
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self) {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(Self);
  }
  public static TPlISO_8859_4 create(Class<? extends TPlCharset> Self) {
    FpcBaseProcVarType ProcVar;
    // Destination of the deep copy; invoke is called on this copy, not on the variable built from
    // Self.
    CreateProcVar ProcVar1 = new CreateProcVar();
    (ProcVar = new CreateProcVar(Self, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(ProcVar1);
    return ProcVar1.invoke();
  }
  public static TPlISO_8859_4 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self) {
    return new TPlISO_8859_4();
  }
  public static void fpc_init_typed_consts_helper() {
  }
  public TPlISO_8859_4() {
    super();
    
  }
  public String getAliases() {
    String result = null;
    // Eight comma-separated entries with no spaces.
    result = "iso-8859-4,csISOLatin4,ISO_8859-4,ISO_8859-4:1988,iso-ir-110,l4,latin4,28594";
    return result;
  }
  public String getCategory() {
    String result = null;
    result = "Central European";
    return result;
  }
  public String getClassNameStr() {
    String result = null;
    result = "TPlISO_8859_4";
    return result;
  }
  public String getDescription() {
    String result = null;
    result = "Baltic (ISO-8859-4)";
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
     * Invokes with an empty argument array and casts to TPlISO_8859_4.
     */
    public final TPlISO_8859_4 invoke() {
      return (TPlISO_8859_4)invokeObjectFunc(new Object[0]);
    }
  }
}
