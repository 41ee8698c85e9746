/*
 * Supplies the fixed name, category, description and aliases of one TPlASCII-based charset. create
 * looks up create__fpcvirtualclassmethod__ by name on the given class, deep-copies that procedure
 * variable into an empty one and invokes it to obtain the instance.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP853 extends TPlASCII {

  static {
    // Class initialization calls the helper below, whose body is empty.
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public String getClassNameStr() {
      // Literal string; it does not look up the runtime class.
      return "TPlCP853";
  }
  
  @Override
  public String getCategory() {
    return "Central European";
  }
  
  @Override
  public String getAliases() {
    return "ibm853,ibm-853,dos-853,cp853,853";
  }
  
  @Override
  public String getDescription() {
    return "DOS Multilingual Latin (IBM-853)";
  }
  
  protected static boolean allowSerializationData(Class<? extends TPlCharset> t) {return TPlASCII.allowSerializationData(t);}
  
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> _t) {
    return  TPlASCII.allowSerializationData__fpcvirtualclassmethod__(_t);
  } 
  
  private static final class ProcVarType extends FpcBaseProcVarType {
	public ProcVarType() {
	}

	public ProcVarType(Object source, String methodName, Class[] formalParamTypes) {
	  super(source, methodName, formalParamTypes);
	}

	public ProcVarType(TMethod method) {
  	  super(method);
	}

	public final TPlCP853 invoke() {
	  return (TPlCP853)invokeObjectFunc(new Object[0]);
	}
  }
  
  // Dispatches to create__fpcvirtualclassmethod__ on the given class through a procedure variable
  public static TPlCP853 create(Class<? extends TPlCharset> cls) {
	ProcVarType temp = new ProcVarType();
	FpcBaseProcVarType srcPt;
	(srcPt = new ProcVarType(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).
	  fpcDeepCopy(temp);
	// Invokes the copied binding; a result of another type would fail the cast in invoke.
	return temp.invoke();
  }
  
  public static TPlCP853 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
	// Each call constructs a new instance and ignores cls.
	return new TPlCP853();
  }

}
