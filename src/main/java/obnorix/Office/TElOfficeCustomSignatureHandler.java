/*
 * Base for signature handlers that records whether a signature has been calculated in FCalculated,
 * which reset clears and getIsCalculated reports. Its factory works like the parent's: create
 * binds a procedure variable to the given class and create__fpcvirtualclassmethod__ and casts the
 * result. This class's own version of that method returns a fresh TElOfficeCustomSignatureHandler.
 * Asynchronous signing is not supported here and always throws.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TSBBaseObject;

public class TElOfficeCustomSignatureHandler extends TElOfficeCustomSecurityHandler {

	protected boolean FCalculated;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElOfficeCustomSignatureHandler() {
		super();
		FCalculated = false;
	}

	public TElOfficeCustomSignatureHandler(TSBBaseObject Owner) {
		// The Owner constructor leaves FCalculated at Java's default of false without assigning
		// it.
		super(Owner);
	}

	public static TElOfficeCustomSignatureHandler create(
			Class<? extends TElOfficeCustomSecurityHandler> AClass) {
		final TElOfficeCustomSignatureHandler result;
		CreateSignatureHandlerProcVar cf;

		cf = new CreateSignatureHandlerProcVar();
		new CreateSignatureHandlerProcVar(AClass, "create__fpcvirtualclassmethod__", // NOI18N
				new Class<?>[] { Class.class }).fpcDeepCopy(cf);
		result = cf.invoke();

		return result;
	}

	public static TElOfficeCustomSignatureHandler create__fpcvirtualclassmethod__(
			Class<? extends TElOfficeCustomSecurityHandler> AClass) {
		return new TElOfficeCustomSignatureHandler();
	}


	public void completeAsyncSign(TElDCAsyncState state) {
		// Every call throws EElOfficeDocumentError with code 733186, whatever the state.
		throw new EElOfficeDocumentError(733186,
				"Not implemented");
	}

	public boolean getIsCalculated() {
		return FCalculated;
	}

	@Override
	public void reset() {
		FCalculated = false;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	private static final class CreateSignatureHandlerProcVar extends
			FpcBaseProcVarType {
		public CreateSignatureHandlerProcVar() {
			super();
		}

		public CreateSignatureHandlerProcVar(Object instance, String method,
				Class<?>[] arguments) {
			super(instance, method, arguments);
		}

		public CreateSignatureHandlerProcVar(TMethod aMethod) {
			super(aMethod);
		}

		public final TElOfficeCustomSignatureHandler invoke() {
			return (TElOfficeCustomSignatureHandler) invokeObjectFunc(new Object[0]);
		}

	}

}
