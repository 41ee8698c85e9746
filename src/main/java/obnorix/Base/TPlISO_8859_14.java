/*
 * Supplies fixed names and labels for the ISO-8859-14 character set on top of TPlASCII, from which
 * all other behaviour is inherited. create reaches the no-argument constructor through a procedure
 * variable aimed at create__fpcvirtualclassmethod__.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_14 extends TPlASCII {
  static {
    // The helper body is empty, so class initialisation sets no state.
    fpc_init_typed_consts_helper();
  }
  protected static boolean allowSerializationData(Class<? extends TPlCharset> Self) {
    return TPlASCII.allowSerializationData(Self);
  }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self) {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(Self);
  }
  public static TPlISO_8859_14 create(Class<? extends TPlCharset> Self) {
    FpcBaseProcVarType ProcVar;
    // Empty holder that receives a deep copy of the procedure variable built from Self, the target
    // method name and one Class parameter type.
    CreateProcVar ProcVar1 = new CreateProcVar();
    (ProcVar = new CreateProcVar(Self, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(ProcVar1);
    return ProcVar1.invoke();
  }
  public static TPlISO_8859_14 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self) {
    return new TPlISO_8859_14();
  }
  public static void fpc_init_typed_consts_helper() {
  }
  public TPlISO_8859_14() {
    super();
    
  }
  public String getAliases() {
    String result = null;
    // Seven comma-separated entries with no spaces between them.
    result = "iso-8859-14,iso_8859-14:1998,iso_8859-14,latin8,l8,iso-celtic,iso-ir-199";
    return result;
  }
  public String getCategory() {
    String result = null;
    result = "Western European";
    return result;
  }
  public String getClassNameStr() {
    String result = null;
    result = "TPlISO_8859_14";
    return result;
  }
  public String getDescription() {
    String result = null;
    result = "Celtic (ISO-8859-14)";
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
     * Calls with an empty argument array and casts, so a result of any other type throws
     * ClassCastException.
     */
    public final TPlISO_8859_14 invoke() {
      return (TPlISO_8859_14)invokeObjectFunc(new Object[0]);
    }
  }
}
