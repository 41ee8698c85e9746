/*
 * Defines the default encoding handler that concrete encoders extend. In it, the stream factories,
 * parameter save and load, and createInstance all throw EElDataStorageEncodingHandlerError, while
 * the OID, description and feature queries return empty values or false. The constructor runs the
 * initializeHandler hook and Destroy runs finalizeHandler before the base teardown, so a subclass
 * can pair its setup with its cleanup. The static create picks the factory method by the class it
 * is given.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public class TElCustomDataStorageEncodingHandler extends TSBBaseObject {

	public byte[] getOID() {
		return obnorix.Base.SBUtils.emptyArray();
	}

	/**
	 * Callers would receive a stream to write raw data into, with totalRawDataSize and
	 * releaseDestStream passed on for subclasses to use; the base throws rather than returning a
	 * pass-through stream.
	 */
	protected TElStream createEncodingStream(TElStream FDestStream, long totalRawDataSize, boolean releaseDestStream) {
		throw new EElDataStorageEncodingHandlerError("Unsupported operation");
	}

	protected TElStream createDecodingStream(TElStream FSourceStream, boolean releaseSourceStream) {
		throw new EElDataStorageEncodingHandlerError("Unsupported operation");
	}

	public TElCustomDataStorageEncodingHandler() {
		super();
		initializeHandler();
	}

	@Override
	public void Destroy() {
		// The cleanup hook runs first, mirroring the constructor, which calls initializeHandler
		// only after super() has finished.
		finalizeHandler();
		super.Destroy();
	}

	protected void initializeHandler() {
	}

	protected void finalizeHandler() {
	}

	/**
	 * Returns empty string by default
	 */
	public String getDescription() {
		return "";
	}

	protected TElCustomDataStorageEncodingHandler createInstance() {
		throw new EElDataStorageEncodingHandlerError("Unsupported operation");
	}

	public static TElCustomDataStorageEncodingHandler create(Class<? extends TElCustomDataStorageEncodingHandler> d) {
		// dispatches to the create__fpcvirtualclassmethod__ declared by the given class
		final VirtualCreateMethod method = new VirtualCreateMethod();
		// The wrapper bound to d is deep-copied into method and then invoked with an empty
		// argument array, and the returned object is cast to the handler type.
		new VirtualCreateMethod(d, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(method);
		return method.invoke();
	}

	public static TElCustomDataStorageEncodingHandler create__fpcvirtualclassmethod__(
			Class<? extends TElCustomDataStorageEncodingHandler> d) {
		return new TElCustomDataStorageEncodingHandler();
	}

	protected byte[] internalSave() {
		throw new EElDataStorageEncodingHandlerError("Unsupported operation");
	}

	protected void internalLoad(byte[] rawParams) {
		throw new EElDataStorageEncodingHandlerError("Unsupported operation");
	}

	public void reset() {

	}

	/**
	 * Returns false by default
	 */
	protected boolean isFeatureSupported(obnorix.Cloud.TSBEncodingHandlerFeature feature) {
		return false;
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

		public final TElCustomDataStorageEncodingHandler invoke() {
			return (TElCustomDataStorageEncodingHandler) invokeObjectFunc(new Object[0]);
		}
	}
}
