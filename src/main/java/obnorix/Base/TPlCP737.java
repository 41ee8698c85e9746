/*
 * Registers an ASCII-based charset variant by overriding the four descriptive getters with fixed
 * strings. Construction goes through create, which binds create__fpcvirtualclassmethod__ on a
 * class as a procedure variable, copies it into a fresh holder and calls it.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP737 extends TPlASCII {

  static {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public String getClassNameStr() {
      return "TPlCP737";
  }
  
  @Override
  public String getCategory() {
    return "South European";
  }
  
  @Override
  public String getAliases() {
    // Aliases are a single comma-separated list with no spaces.
    return "ibm737,ibm-737,cp737,737";
  }
  
  @Override
  public String getDescription() {
    return "Greek (IBM-737)";
  }
  
  protected static boolean allowSerializationData(Class<? extends TPlCharset> t) {return TPlASCII.allowSerializationData(t);}
  
  /**
   * Delegates to TPlASCII with the same argument and adds no rule of its own.
   */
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

	public final TPlCP737 invoke() {
	  return (TPlCP737)invokeObjectFunc(new Object[0]);
	}
  }
  
  // Dispatches to create__fpcvirtualclassmethod__ on the given class through a procedure variable
  public static TPlCP737 create(Class<? extends TPlCharset> cls) {
	// Starts empty; fpcDeepCopy below fills it from the bound source before invoke runs.
	ProcVarType temp = new ProcVarType();
	FpcBaseProcVarType srcPt;
	(srcPt = new ProcVarType(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).
	  fpcDeepCopy(temp);
	return temp.invoke();
  }
  
  public static TPlCP737 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
	// cls is not consulted, and every call yields a new TPlCP737.
	return new TPlCP737();
  }

}
