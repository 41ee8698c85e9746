/*
 * Base key protection handler in which every operation is a placeholder. It reports no key and
 * returns an empty OID, description and saved form, and it ignores loaded data and any key passed
 * to setKey. Instances come from the public createInstance or from the static create, which
 * dispatches by class; in this class both return a plain base object.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;

import obnorix.Base.TSBBaseObject;

public class TElDSCustomKeyProtectionHandler extends TSBBaseObject {

	protected byte[] FKey = obnorix.Base.SBUtils.emptyArray();

	/**
	 * Returns the object's unique identifier.
	 * 
	 * @return the object OID
	 */
	public byte[] getOID() {
		return obnorix.Base.SBUtils.emptyArray();
	}

	/**
	 * Returns human-readable description of the protector.
	 * 
	 * @return description
	 */
	public String getDescription() {
		return obnorix.Base.SBStrUtils.EmptyString;
	}

	public void clearCache() {

	}

	public TElDSCustomKeyProtectionHandler createInstance() {
		// Unlike the data storage handler bases, this factory returns a new base instance instead
		// of throwing.
		return new TElDSCustomKeyProtectionHandler();
	}

	public static TElDSCustomKeyProtectionHandler create(Class<? extends TElDSCustomKeyProtectionHandler> d) {
		// dispatches to the create__fpcvirtualclassmethod__ declared by the given class
		final VirtualCreateMethod method = new VirtualCreateMethod();
		// The wrapper bound to d is deep-copied into method and invoked with no arguments, and the
		// result is cast to this handler type.
		new VirtualCreateMethod(d, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(method);
		return method.invoke();
	}

	public static TElDSCustomKeyProtectionHandler create__fpcvirtualclassmethod__(
			Class<? extends TElDSCustomKeyProtectionHandler> d) {
		return new TElDSCustomKeyProtectionHandler();
	}

	public void load(byte[] data) {
		// No data parsed by this object
	}

	public void reset() {
	}

	/**
	 * Always false here, which matches getKey returning an empty array and setKey discarding its
	 * value.
	 */
	public boolean keyAvailable() {
		return false;
	}

	public void setKey(byte[] value) {
	}

	public byte[] getKey() {
		return obnorix.Base.SBUtils.emptyArray();
	}

	/**
	 * Returns empty array by default.
	 * 
	 * @return the bytes array.
	 */
	public byte[] save() {
		return obnorix.Base.SBUtils.emptyArray();
	}

	public TElDSCustomKeyProtectionHandler() {
		super();
	}

	static {
		fpc_init_typed_consts_helper();
	};

	public static void fpc_init_typed_consts_helper() {
	}

	private static final class VirtualCreateMethod extends FpcBaseProcVarType {
		public VirtualCreateMethod() {
		}

		public VirtualCreateMethod(Object target, String methodName, Class[] paramTypes) {
			super(target, methodName, paramTypes);
		}

		public final TElDSCustomKeyProtectionHandler invoke() {
			return (TElDSCustomKeyProtectionHandler) invokeObjectFunc(new Object[0]);
		}
	}

}
