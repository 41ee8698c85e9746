/*
 * Abstract base for Office security handlers that holds an optional crypto provider manager and
 * offers a class-based factory. The static create builds a procedure variable from the given
 * class, the method name create__fpcvirtualclassmethod__ and a single Class parameter type,
 * invokes it and casts the result to a handler. The base version of that factory method yields
 * null. Subclasses must implement reset, and the support checks and getName return false or an
 * empty string here.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TSBBaseObject;

public abstract class TElOfficeCustomSecurityHandler extends TSBBaseObject {

	/**
	 * Null until setCryptoProviderManager is called, since both constructors clear it.
	 */
	protected TElCustomCryptoProviderManager FCryptoProviderManager;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElOfficeCustomSecurityHandler() {
		super();
		FCryptoProviderManager = null;
	}

	/**
	 * Owner is not stored, so this constructor behaves exactly like the no-argument one.
	 */
	public TElOfficeCustomSecurityHandler(TSBBaseObject Owner) {
		super();
		FCryptoProviderManager = null;
	}

	public static TElOfficeCustomSecurityHandler create(
			Class<? extends TElOfficeCustomSecurityHandler> AClass) {
		final TElOfficeCustomSecurityHandler result;
		CreateHandlerProcVar cf;

		// The empty procedure variable receives a deep copy of one bound to AClass and the method
		// name, and invoke casts whatever that call returns.
		cf = new CreateHandlerProcVar();
		new CreateHandlerProcVar(AClass, "create__fpcvirtualclassmethod__", // NOI18N
				new Class<?>[] { Class.class }).fpcDeepCopy(cf);
		result = cf.invoke();

		return result;
	}

	public static TElOfficeCustomSecurityHandler create__fpcvirtualclassmethod__(
			Class<? extends TElOfficeCustomSecurityHandler> AClass) {
		return null;
	}

	/**
	 * Returns false for every version and format unless a subclass overrides it.
	 */
	protected boolean isEncryptionVersionSupported(TSBOfficeVersion AVersion,
			TSBOfficeDocumentFormat ADocumentFormat) {
		return false;
	}

	protected boolean isSignatureTypeSupported(String AnAlgOID,
			TSBOfficeDocumentFormat ADocumentFormat) {
		return false;
	}

	public abstract void reset();

	public TElCustomCryptoProviderManager getCryptoProviderManager() {
		return FCryptoProviderManager;
	}

	public String getName() {
		return "";
	}

	public void setCryptoProviderManager(
			TElCustomCryptoProviderManager AValue) {
		this.FCryptoProviderManager = AValue;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	private static final class CreateHandlerProcVar extends
			FpcBaseProcVarType {
		public CreateHandlerProcVar() {
			super();
		}

		public CreateHandlerProcVar(Object instance, String method,
				Class<?>[] arguments) {
			super(instance, method, arguments);
		}

		public CreateHandlerProcVar(TMethod aMethod) {
			super(aMethod);
		}

		public final TElOfficeCustomSecurityHandler invoke() {
			return (TElOfficeCustomSecurityHandler) invokeObjectFunc(new Object[0]);
		}

	}

}
