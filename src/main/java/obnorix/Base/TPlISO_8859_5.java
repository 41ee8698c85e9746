/*
 * Gives ISO-8859-5 its Cyrillic aliases, category, class name and description as fixed strings and
 * leaves all other behaviour to TPlASCII. create dispatches through a procedure variable to
 * create__fpcvirtualclassmethod__, whose body calls the no-argument constructor.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_5 extends TPlASCII {
  static {
    // The helper is empty, so class initialisation has no effect here.
    fpc_init_typed_consts_helper();
  }
  protected static boolean allowSerializationData(Class<? extends TPlCharset> Self) {
    // Returns whatever TPlASCII returns for the same Self.
    return TPlASCII.allowSerializationData(Self);
  }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self) {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(Self);
  }
  /**
   * Builds a procedure variable from Self, the method name and one Class parameter type,
   * deep-copies it into a fresh CreateProcVar, then invokes that copy.
   */
  public static TPlISO_8859_5 create(Class<? extends TPlCharset> Self) {
    FpcBaseProcVarType ProcVar;
    CreateProcVar ProcVar1 = new CreateProcVar();
    (ProcVar = new CreateProcVar(Self, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(ProcVar1);
    return ProcVar1.invoke();
  }
  public static TPlISO_8859_5 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self) {
    return new TPlISO_8859_5();
  }
  public static void fpc_init_typed_consts_helper() {
  }
  public TPlISO_8859_5() {
    super();
    
  }
  public String getAliases() {
    String result = null;
    // A single comma-separated list with no spaces, holding seven entries.
    result = "iso-8859-5,csISOLatinCyrillic,cyrillic,ISO_8859-5,ISO_8859-5:1988,iso-ir-144,28595";
    return result;
  }
  public String getCategory() {
    String result = null;
    result = "Cyrillic";
    return result;
  }
  public String getClassNameStr() {
    String result = null;
    result = "TPlISO_8859_5";
    return result;
  }
  public String getDescription() {
    String result = null;
    result = "Cyrillic (ISO-8859-5)";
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
     * Passes no arguments and casts, so a result of another type raises ClassCastException.
     */
    public final TPlISO_8859_5 invoke() {
      return (TPlISO_8859_5)invokeObjectFunc(new Object[0]);
    }
  }
}
