/*
 * Describes ISO-8859-2 through constant aliases, category, class name and description, inheriting
 * everything else from TPlASCII. Objects are made by create, which invokes
 * create__fpcvirtualclassmethod__ through a deep-copied procedure variable; that method calls the
 * no-argument constructor.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_2 extends TPlASCII {
  static {
    // Empty helper, so loading the class changes nothing.
    fpc_init_typed_consts_helper();
  }
  protected static boolean allowSerializationData(Class<? extends TPlCharset> Self) {
    return TPlASCII.allowSerializationData(Self);
  }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self) {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(Self);
  }
  /**
   * Builds a procedure variable from Self and the method name, copies it into a fresh holder and
   * returns the invoked result cast to this class.
   */
  public static TPlISO_8859_2 create(Class<? extends TPlCharset> Self) {
    FpcBaseProcVarType ProcVar;
    CreateProcVar ProcVar1 = new CreateProcVar();
    (ProcVar = new CreateProcVar(Self, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(ProcVar1);
    return ProcVar1.invoke();
  }
  public static TPlISO_8859_2 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self) {
    return new TPlISO_8859_2();
  }
  public static void fpc_init_typed_consts_helper() {
  }
  public TPlISO_8859_2() {
    super();
    
  }
  public String getAliases() {
    String result = null;
    // Nine comma-separated entries without spaces, the last one purely numeric.
    result = "iso-8859-2,csISOLatin2,iso_8859-2,iso_8859-2:1987,iso8859-2,iso-ir-101,l2,latin2,28592";
    return result;
  }
  public String getCategory() {
    String result = null;
    result = "Central European";
    return result;
  }
  public String getClassNameStr() {
    String result = null;
    result = "TPlISO_8859_2";
    return result;
  }
  public String getDescription() {
    String result = null;
    result = "Central European (ISO-8859-2)";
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
     * Empty argument array; the cast fails for any other result type.
     */
    public final TPlISO_8859_2 invoke() {
      return (TPlISO_8859_2)invokeObjectFunc(new Object[0]);
    }
  }
}
