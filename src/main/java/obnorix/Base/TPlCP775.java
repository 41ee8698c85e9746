/*
 * Gives one ASCII-derived charset its identity: class name, category, description and alias list
 * are constant strings, and serialization checks defer to TPlASCII. Instances come from create,
 * which calls create__fpcvirtualclassmethod__ by name with a Class parameter type.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP775 extends TPlASCII {

  static {
    // Triggered once per class load; the helper it calls does nothing.
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public String getClassNameStr() {
      // Returns the literal name, so a subclass that does not override this reports the same
      // string.
      return "TPlCP775";
  }
  
  @Override
  public String getCategory() {
    return "Central European";
  }
  
  @Override
  public String getAliases() {
    return "ibm775,ibm-775,cp775,csPC775Baltic,775";
  }
  
  @Override
  public String getDescription() {
    return "Baltic (IBM-775)";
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

	public final TPlCP775 invoke() {
	  // Calls with an empty argument array and narrows the result to TPlCP775.
	  return (TPlCP775)invokeObjectFunc(new Object[0]);
	}
  }
  
  // Dispatches to create__fpcvirtualclassmethod__ on the given class through a procedure variable
  public static TPlCP775 create(Class<? extends TPlCharset> cls) {
	ProcVarType temp = new ProcVarType();
	FpcBaseProcVarType srcPt;
	(srcPt = new ProcVarType(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).
	  fpcDeepCopy(temp);
	return temp.invoke();
  }
  
  public static TPlCP775 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
	// Always a new object; cls is not read here.
	return new TPlCP775();
  }

}
