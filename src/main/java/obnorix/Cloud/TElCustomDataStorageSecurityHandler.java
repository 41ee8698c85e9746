/*
 * Defines the default security handler for data storage objects and the PKCS#7 envelope in which a
 * handler's parameters are stored. save wraps the output of internalSave in a message that carries
 * getOID as a custom content type. load parses a message, accepts either signed data or a custom
 * content type, and passes the inner content to internalLoad only when its OID matches getOID.
 * Every encryption hook here does nothing: canEncrypt and canDecrypt return false, the stream and
 * copy hooks return null, and block or object I/O is empty, so subclasses supply the behaviour.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElPKCS7SignedData;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBPKCS7ContentType;

public class TElCustomDataStorageSecurityHandler extends TSBBaseObject {

	public byte[] getOID() {
		return obnorix.Base.SBUtils.emptyArray();
	}

	public String getDescription() {
		return obnorix.Base.SBStrUtils.EmptyString;
	}

	public void reset() {
	}

	public void clearCache() {
	}

	public boolean canEncrypt() {
		return false;
	}

	public boolean canDecrypt() {
		return false;
	}

	/**
	 * The base returns an empty key and setDataEncryptionKey ignores its value, so a key set
	 * through this class is not kept.
	 */
	protected byte[] getDataEncryptionKey() {
		return obnorix.Base.SBUtils.emptyArray();
	}

	protected void setDataEncryptionKey(byte[] value) {
	}

	protected int getMaxTrailerSize() {
		return 0;
	}

	protected TElStream getProcessingStream(obnorix.Cloud.TElCustomDataStorage stor, TElStream destOrSrcStream,
			obnorix.Cloud.TElCustomDataStorageObject obj, TObject param) {
		return null;
	}

	protected void releaseProcessingStream(TElStream stream) {
	}

	protected void writeBlock(obnorix.Cloud.TElCustomDataStorage stor, TElStream dataStream, long pos,
			long blockLength, long[] offs, obnorix.Cloud.TElCustomDataStorageObject obj, TObject param) {
	}

	protected void readBlock(obnorix.Cloud.TElCustomDataStorage stor, long offs, long relativeOffs,
			TElStream dataStream, long[] readBytes, obnorix.Cloud.TElCustomDataStorageObject obj, TObject param) {
	}

	protected void readObject(TElCustomDataStorage stor, TElStream dataStream,
			obnorix.Cloud.TElCustomDataStorageObject obj, TObject param) throws ClassNotFoundException {
	}

	protected void writeObject(obnorix.Cloud.TElCustomDataStorage stor, TElStream dataStream, long pos,
			obnorix.Cloud.TElCustomDataStorageObject obj, TObject param) throws ClassNotFoundException {
	}

	protected obnorix.Cloud.TElCustomDataStorageObject copyObject(obnorix.Cloud.TElCustomDataStorage stor,
			obnorix.Cloud.TElCustomDataStorageObject srcObj, TObject param) {
		return null;
	}

	protected void internalLoadTrailer(byte[] b) {
	}

	protected byte[] internalSaveTrailer() {
		return obnorix.Base.SBUtils.emptyArray();
	}

	/**
	 * Defaults to true, so any handler is accepted as a copy partner unless a subclass narrows the
	 * check.
	 */
	protected boolean canCopyWith(TElCustomDataStorageSecurityHandler otherHandler) {
		return true;
	}

	protected void assignAuthSettings(TElCustomDataStorageSecurityHandler otherHandler) {
	}

	/**
	 * Returns empty array by default
	 */
	protected byte[] internalSave() {
		return obnorix.Base.SBUtils.emptyArray();
	}

	protected void internalLoad(byte[] rawParams) {
	}

	protected final void load(byte[] keyID) {
		// Tracing happens only when a dumper exists and its level ordinal is nonzero; a null keyID
		// is logged with length 0.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDataStorage",
					"TElCustomDataStorageSecurityHandler", "Load", "Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDataStorage",
					"TElCustomDataStorageSecurityHandler", "Load", keyID, 0, keyID != null ? keyID.length : 0);
		}
		// reset runs before parsing, so a subclass begins from its cleared state even if parsing
		// then fails.
		reset();
		
		final TElPKCS7Message msg = new TElPKCS7Message();
		try {
			final int loadResult = msg.loadFromBuffer(keyID);
			// Any nonzero result stops the load with the code in the message; for example, a
			// result of 3 gives "Bad security info, error 3".
			if (loadResult != 0) {
				throw new EElDataStorageError(SBStrUtils.format("Bad security info, error %d",
						new Object[] { Integer.valueOf(loadResult) }));
			}
			switch (msg.getContentType().fpcOrdinal()) {
			case 1: // signed data
				processSignedData(msg.getSignedData());
				break;
			case 10: // custom content type
				processSecContent(msg.getCustomContentType(), msg.getData());
				break;
			default:
				throw new EElDataStorageError("Bad content type");
			}
		} finally {
			// The message is freed on every path, including the exceptions thrown above.
			SBUtils.freeAndNil(new Object[] { msg });
		}
	}

	protected final void processSignedData(TElPKCS7SignedData sigData) {
		// Signed data is unwrapped to its inner content type and content, which are then checked
		// in the same way as an unsigned custom message.
		processSecContent(sigData.getContentType(), sigData.getContent());
	}


	protected final void processSecContent(byte[] oid, byte[] reqContent) {
		// A mismatched OID throws EElDataStorageSecurityHandlerError instead of loading parameters
		// meant for a different handler.
		if (obnorix.Base.SBBufferUtils.compareContent(oid, getOID())) {
			internalLoad(reqContent);
		} else {
			throw new EElDataStorageSecurityHandlerError("Bad content type");
		}
	}

	protected final byte[] save() {
		// Starts empty, so the first saveToBuffer call gets a zero-length buffer and only reports
		// the size it needs.
		byte[] result = new byte[0];
		final TElPKCS7Message Message = new TElPKCS7Message();
		try {
			final byte[] encData = internalSave();
			try {
				Message.setContentType(TSBPKCS7ContentType.ctUnknown);
				Message.setCustomContentType(getOID());
				Message.setData(encData);

				// the first call reports the required size, the second one fills the buffer
				final byte[][] buffer = new byte[][] { result };
				int resSize[] = { 0 };
				Message.saveToBuffer(buffer, resSize);
				buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[resSize[0]], false, true);

				Message.saveToBuffer(buffer, resSize);
				// The result is resized to the length reported by the second call instead of
				// keeping the first estimate.
				result = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[resSize[0]], false, true);
			} finally {
				// encData is released once the message has been serialized, whether or not the
				// save succeeded.
				SBUtils.releaseArray(new byte[][] { encData });
			}
		} finally {
			SBUtils.freeAndNil(new Object[] { Message });
		}
		return result;
	}

	protected TElCustomDataStorageSecurityHandler createInstance() {
		// Unlike the static create, this instance factory in the base class always throws.
		throw new EElDataStorageSecurityHandlerError("Failed to create security handler of the needed type");
	}

	public static TElCustomDataStorageSecurityHandler create(Class<? extends TElCustomDataStorageSecurityHandler> d) {
		// dispatches to the create__fpcvirtualclassmethod__ declared by the given class
		final VirtualCreateMethod method = new VirtualCreateMethod();
		new VirtualCreateMethod(d, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(method);
		return method.invoke();
	}

	public static TElCustomDataStorageSecurityHandler create__fpcvirtualclassmethod__(
			Class<? extends TElCustomDataStorageSecurityHandler> d) {
		return new TElCustomDataStorageSecurityHandler();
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

		public final TElCustomDataStorageSecurityHandler invoke() {
			return (TElCustomDataStorageSecurityHandler) invokeObjectFunc(new Object[0]);
		}
	}
}
