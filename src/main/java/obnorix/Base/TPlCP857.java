/*
 * Identifies a charset derived from TPlASCII through constant category, description, alias and
 * class-name strings, leaving serialization decisions to TPlASCII. create resolves
 * create__fpcvirtualclassmethod__ by name with a single Class parameter type, copies the binding
 * into a new holder and calls it with no arguments.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP857 extends TPlASCII {

  static {
    // Runs once at class initialization; the helper body is empty.
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public String getClassNameStr() {
      return "TPlCP857";
  }
  
  @Override
  public String getCategory() {
    return "South European";
  }
  
  @Override
  public String getAliases() {
    // Comma-separated list of names, with no spaces.
    return "ibm857,ibm-857,cp857,857,csIBM857";
  }
  
  @Override
  public String getDescription() {
    return "Turkish (IBM-857)";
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

	public final TPlCP857 invoke() {
	  return (TPlCP857)invokeObjectFunc(new Object[0]);
	}
  }
  
  // Dispatches to create__fpcvirtualclassmethod__ on the given class through a procedure variable
  public static TPlCP857 create(Class<? extends TPlCharset> cls) {
	// temp is the holder that is actually invoked, after the deep copy fills it.
	ProcVarType temp = new ProcVarType();
	FpcBaseProcVarType srcPt;
	(srcPt = new ProcVarType(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).
	  fpcDeepCopy(temp);
	return temp.invoke();
  }
  
  public static TPlCP857 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
	// Always a new TPlCP857; cls does not affect the result.
	return new TPlCP857();
  }

}
