/*
 * Presents one Hebrew-category charset built on TPlASCII: four getters return constant text,
 * serialization checks go to the parent, and create obtains a new instance by invoking
 * create__fpcvirtualclassmethod__ through a deep-copied procedure variable.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP856 extends TPlASCII {

  static {
    // The called helper is empty, so class initialization sets up nothing here.
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public String getClassNameStr() {
      return "TPlCP856";
  }
  
  @Override
  public String getCategory() {
    return "Hebrew";
  }
  
  @Override
  public String getAliases() {
    return "ibm856,ibm-856,cp856,856";
  }
  
  @Override
  public String getDescription() {
    return "Hebrew (IBM-856)";
  }
  
  /**
   * Hands t to TPlASCII and returns its answer unchanged.
   */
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

	/**
	 * Passes an empty argument array and casts the result to TPlCP856.
	 */
	public final TPlCP856 invoke() {
	  return (TPlCP856)invokeObjectFunc(new Object[0]);
	}
  }
  
  // Dispatches to create__fpcvirtualclassmethod__ on the given class through a procedure variable
  public static TPlCP856 create(Class<? extends TPlCharset> cls) {
	// Filled by fpcDeepCopy before invoke is called on it.
	ProcVarType temp = new ProcVarType();
	FpcBaseProcVarType srcPt;
	(srcPt = new ProcVarType(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).
	  fpcDeepCopy(temp);
	return temp.invoke();
  }
  
  public static TPlCP856 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
	// Uses the default constructor; cls is not read.
	return new TPlCP856();
  }

}
