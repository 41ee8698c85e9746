/*
 * Supplies ISO-8859-3 labels as constant strings, namely aliases, a South European category, class
 * name and description, while TPlASCII provides all other behaviour. create resolves to
 * create__fpcvirtualclassmethod__ by way of a procedure variable, and that method returns a new
 * instance from the no-argument constructor.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_3 extends TPlASCII {
  static {
    fpc_init_typed_consts_helper();
  }
  /**
   * Forwards to TPlASCII, as does the virtual variant below.
   */
  protected static boolean allowSerializationData(Class<? extends TPlCharset> Self) {
    return TPlASCII.allowSerializationData(Self);
  }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self) {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(Self);
  }
  public static TPlISO_8859_3 create(Class<? extends TPlCharset> Self) {
    FpcBaseProcVarType ProcVar;
    // Empty holder filled by fpcDeepCopy from the procedure variable bound to Self and
    // create__fpcvirtualclassmethod__.
    CreateProcVar ProcVar1 = new CreateProcVar();
    (ProcVar = new CreateProcVar(Self, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(ProcVar1);
    return ProcVar1.invoke();
  }
  public static TPlISO_8859_3 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self) {
    return new TPlISO_8859_3();
  }
  public static void fpc_init_typed_consts_helper() {
  }
  public TPlISO_8859_3() {
    super();
    
  }
  public String getAliases() {
    String result = null;
    // Eight entries, comma-separated, mixing upper- and lower-case forms.
    result = "iso-8859-3,csISOLatin3,ISO_8859-3,ISO_8859-3:1988,iso-ir-109,l3,latin3,28593";
    return result;
  }
  public String getCategory() {
    String result = null;
    result = "South European";
    return result;
  }
  public String getClassNameStr() {
    String result = null;
    result = "TPlISO_8859_3";
    return result;
  }
  public String getDescription() {
    String result = null;
    result = "South European (ISO-8859-3)";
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
     * No arguments are passed; the result is cast to TPlISO_8859_3.
     */
    public final TPlISO_8859_3 invoke() {
      return (TPlISO_8859_3)invokeObjectFunc(new Object[0]);
    }
  }
}
