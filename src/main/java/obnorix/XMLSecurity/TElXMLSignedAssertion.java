/*
 * Defines the SignedAssertion element as a TElXMLAnyType subclass with no fields of its own. Its
 * constructors and factory hooks make create, and copies made through createInstance, produce this
 * type.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElXMLSignedAssertion extends TElXMLAnyType {

	/**
	 * Builds through the class passed in by binding create__fpcvirtualclassmethod__ to classvar
	 * and invoking a deep copy of that call object, so a subclass that declares its own version of
	 * that method gets its own type.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static TElXMLSignedAssertion create(Class<? extends TElXMLAdESElement> classvar, short model, String encoding, boolean ownsDom)  {
		FpcBaseProcVarType m;
		(m = new VirtualCreateProcVar(classvar, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, Short.TYPE, String.class, Boolean.TYPE })).fpcDeepCopy(m = new VirtualCreateProcVar());
		return ((VirtualCreateProcVar)m).invoke(model, encoding, ownsDom);
	}

	private static final class VirtualCreateProcVar extends FpcBaseProcVarType {private VirtualCreateProcVar() {}private VirtualCreateProcVar(Object instance, String methodName, Class[] params) {super(instance, methodName, params);}@SuppressWarnings("unused") private VirtualCreateProcVar(TMethod method) {super(method);}public TElXMLSignedAssertion invoke(short model, String encoding, boolean ownsDom) {return (TElXMLSignedAssertion) invokeObjectFunc(new Object[]{ model, encoding, ownsDom });}}
	public static TElXMLSignedAssertion create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> classvar, short model, String encoding, boolean ownsDom) {
		return new TElXMLSignedAssertion(model, encoding, ownsDom);
	}
	
	public TElXMLSignedAssertion() {
		super();
	}
	
	/**
	 * Passes the fixed text SignedAssertion where the other constructors pass encoding, with
	 * ownsDom false; createInstance uses this form.
	 */
	public TElXMLSignedAssertion(short model) {
		super(model, "SignedAssertion", false);
	}

	public TElXMLSignedAssertion(short model, String encoding) {
		super(model, encoding, false);
	}

	public TElXMLSignedAssertion(short model, String encoding, boolean ownsDom) {
		super(model, encoding, ownsDom);
	}
	
	protected TElXMLAdESElement createInstance(short model) {
		return new TElXMLSignedAssertion(model);
	}
	
   // initialization / finalization
   public static void fpc_init_typed_consts_helper() {
   }
   static {fpc_init_typed_consts_helper();}
}
