/*
 * Gives ISO-8859-15 its aliases, category, class name and description as constant strings and
 * inherits everything else from TPlASCII. create invokes create__fpcvirtualclassmethod__ through a
 * procedure variable, and that method calls the no-argument constructor.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_15 extends TPlASCII {
  static {
    fpc_init_typed_consts_helper();
  }
  /**
   * Both serialization checks forward to TPlASCII, so this class answers as its parent does.
   */
  protected static boolean allowSerializationData(Class<? extends TPlCharset> Self) {
    return TPlASCII.allowSerializationData(Self);
  }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self) {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(Self);
  }
  public static TPlISO_8859_15 create(Class<? extends TPlCharset> Self) {
    FpcBaseProcVarType ProcVar;
    // Target of fpcDeepCopy: the variable built next, bound to Self and the method name, is copied
    // here before invoke runs.
    CreateProcVar ProcVar1 = new CreateProcVar();
    (ProcVar = new CreateProcVar(Self, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(ProcVar1);
    return ProcVar1.invoke();
  }
  public static TPlISO_8859_15 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> Self) {
    return new TPlISO_8859_15();
  }
  public static void fpc_init_typed_consts_helper() {
  }
  public TPlISO_8859_15() {
    super();
    
  }
  public String getAliases() {
    String result = null;
    // Six entries, comma-separated without spaces.
    result = "iso-8859-15,iso_8859-15:1998,iso_8859-15,latin9,l9,Latin-9";
    return result;
  }
  public String getCategory() {
    String result = null;
    result = "Western European";
    return result;
  }
  public String getClassNameStr() {
    String result = null;
    result = "TPlISO_8859_15";
    return result;
  }
  public String getDescription() {
    String result = null;
    result = "Western European (ISO-8859-15)";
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
     * The cast assumes the invoked method returns a TPlISO_8859_15; anything else raises
     * ClassCastException.
     */
    public final TPlISO_8859_15 invoke() {
      return (TPlISO_8859_15)invokeObjectFunc(new Object[0]);
    }
  }
}
