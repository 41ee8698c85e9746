/*
 * Supplies fixed name, category, description and alias strings for one table-based charset, plus a
 * create entry point that reaches create__fpcvirtualclassmethod__ through a procedure variable,
 * deep-copies that binding and invokes the copy.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP500 extends TPlTableCharset {

  static {
    // Runs once when the class initializes; the helper body is empty, so no static state is set.
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public String getClassNameStr() {
      return "TPlCP500";
  }
  
  @Override
  public String getCategory() {
    return "Central European";
  }
  
  @Override
  public String getAliases() {
    return "ibm500,ebcdic-cp-be,ebcdic-cp-ch,ibm-500,cp500,csIBM500,500";
  }
  
  @Override
  public String getDescription() {
    return "Baltic (IBM-500)";
  }
  
  protected static boolean allowSerializationData(Class<? extends TPlCharset> t) {return TPlTableCharset.allowSerializationData(t);}
  
  /**
   * Passes the class argument unchanged to TPlTableCharset, so the answer is always the parent's.
   */
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> _t) {
    return  TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(_t);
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
	 * Casts the untyped result; a bound method returning another type throws ClassCastException
	 * here.
	 */
	public final TPlCP500 invoke() {
	  return (TPlCP500)invokeObjectFunc(new Object[0]);
	}
  }
  
  // Dispatches to create__fpcvirtualclassmethod__ on the given class through a procedure variable
  public static TPlCP500 create(Class<? extends TPlCharset> cls) {
	ProcVarType temp = new ProcVarType();
	FpcBaseProcVarType srcPt;
	(srcPt = new ProcVarType(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).
	  fpcDeepCopy(temp);
	return temp.invoke();
  }
  
  /**
   * Ignores cls and returns a fresh instance from the default constructor.
   */
  public static TPlCP500 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
	return new TPlCP500();
  }

}
