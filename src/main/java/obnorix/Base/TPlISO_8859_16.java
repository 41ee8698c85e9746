/*
 * Holds ISO-8859-16 metadata, namely aliases, a South European category, class name and a Romanian
 * description, as fixed strings; all other behaviour is inherited from TPlASCII. Creation goes
 * from create through a procedure variable to create__fpcvirtualclassmethod__, which calls the
 * no-argument constructor.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_16 extends TPlASCII {
  static {
    // Runs once at class initialisation; the called helper does nothing.
    fpc_init_typed_consts_helper();
  }
  protected static boolean allowSerializationData(Class<? extends TPlCharset> Self) {
    return TPlASCII.allowSerializationData(Self);
  }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self) {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(Self);
  }
  public static TPlISO_8859_16 create(Class<? extends TPlCharset> Self) {
    FpcBaseProcVarType ProcVar;
    // Receives a deep copy of the procedure variable that names Self,
    // create__fpcvirtualclassmethod__ and a single Class parameter type.
    CreateProcVar ProcVar1 = new CreateProcVar();
    (ProcVar = new CreateProcVar(Self, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(ProcVar1);
    return ProcVar1.invoke();
  }
  public static TPlISO_8859_16 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self) {
    return new TPlISO_8859_16();
  }
  public static void fpc_init_typed_consts_helper() {
  }
  public TPlISO_8859_16() {
    super();
    
  }
  public String getAliases() {
    String result = null;
    // Six entries separated by commas only, with no spaces.
    result = "iso-8859-16,iso_8859-16:2001,iso_8859-16,latin10,l10,iso-ir-226";
    return result;
  }
  public String getCategory() {
    String result = null;
    result = "South European";
    return result;
  }
  public String getClassNameStr() {
    String result = null;
    result = "TPlISO_8859_16";
    return result;
  }
  public String getDescription() {
    String result = null;
    result = "Romanian (ISO-8859-16)";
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
     * Invokes with no arguments and casts the returned Object to TPlISO_8859_16.
     */
    public final TPlISO_8859_16 invoke() {
      return (TPlISO_8859_16)invokeObjectFunc(new Object[0]);
    }
  }
}
