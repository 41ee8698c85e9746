/*
 * Caches the properties of one object held on a PKCS#11 token, reading them through the owning
 * TElPKCS11Manager's module and session. loadProperties fills the size, ID and label, and
 * subclasses extend it with more attributes. Each read*Attribute helper fetches raw bytes with the
 * owner's getObjectAttribute, writes the value into an out parameter the caller passes, and
 * returns false instead of throwing on error code 18.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;

public class TElPKCS11ManagerObject extends TObject {
	protected long FHandle;
	protected byte[] FID;
	protected String FLabel_;
	protected long FHwSize;
	protected boolean FPrivate_;
	protected boolean FToken;
	protected boolean FModifiable;
	protected TElPKCS11Manager FOwner;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Rejects a null owner, since every attribute read goes through the owner's session.
	 */
	public TElPKCS11ManagerObject(TElPKCS11Manager AOwner) {
		super();
		if ((AOwner == null)) {
			throw new EElPKCS11Error("An owning ElPKCS11Manager for the object must be specified");
		}
		FOwner = AOwner;
	}

	@Override
	public void Destroy() {
		// Passes FID through a one-element holder so releaseArray can replace the reference, then
		// writes back what it leaves.
		byte idHolder[][] = new byte[1][];
		idHolder[0] = FID;
		SBUtils.releaseArray(idHolder);
		FID = idHolder[0];
		super.Destroy();
	}

	/**
	 * Reads the size first; if that call rethrows, the ID and label keep their previous values.
	 */
	protected void loadProperties() {
		long sizeResult;
		long hLib = 0;
		try {
			long checkLib = FOwner.FModule.getHLib();
			hLib = FOwner.FModule.getHLib();
			long sizeHolder[] = new long[] { FHwSize };
			long callResult = SBPKCS11Base.c_GetObjectSize(hLib, FOwner.FSession.getHandle(), FHandle, sizeHolder);
			FHwSize = sizeHolder[0];
			sizeResult = callResult;
			SBPKCS11Base.pkcs11CheckError(checkLib, 23, sizeResult);
		} catch (final EElPKCS11Error E) {
			// Any size failure leaves FHwSize at -1 rather than a stale value.
			FHwSize = -1;
			// an invalid object handle is passed on, other size errors are ignored
			if (E.getErrorCode() == 130) {
				throw E;
			}
		}
		byte idHolder[][] = new byte[1][];
		idHolder[0] = FID;
		readBinaryAttribute(258L, idHolder);
		FID = idHolder[0];
		String labelHolder[] = new String[] { FLabel_ };
		readStringAttribute(3L, "", labelHolder);
		FLabel_ = labelHolder[0];
	}

	/**
	 * On error code 18 it stores ADefault and returns false; any other error propagates with
	 * AResult[0] left null.
	 */
	protected final boolean readStringAttribute(long AType, String ADefault, final String[] AResult) {
		AResult[0] = null;
		String Result;
		byte[] emptyValue = {};
		byte[] Value = emptyValue;
		Result = ADefault;
		boolean found = true;
		try {
			Value = FOwner.getObjectAttribute(FOwner.FSession.getHandle(), FHandle, AType);
			// A null value is decoded with length 0 rather than dereferenced.
			Result = SBUtils.getStringUTF8(Value, 0, !(Value != null) ? 0 : Value.length);
		} catch (final EElPKCS11Error E) {
			if (E.getErrorCode() == 18) {
				found = false;
			} else {
				throw E;
			}
		}
		byte valueHolder[][] = new byte[1][];
		valueHolder[0] = Value;
		SBUtils.releaseArray(valueHolder);
		AResult[0] = Result;
		return found;
	}

	/**
	 * Unlike the other readers, the fetched array goes to the caller unreleased; on error code 18
	 * the caller gets an empty array and false.
	 */
	protected final boolean readBinaryAttribute(long AType, final byte[][] AResult) {
		AResult[0] = null;
		boolean found = false;
		AResult[0] = SBUtils.emptyArray();
		try {
			AResult[0] = FOwner.getObjectAttribute(FOwner.FSession.getHandle(), FHandle, AType);
			found = true;
		} catch (final EElPKCS11Error E) {
			if (E.getErrorCode() == 18) {
				found = false;
			} else {
				throw E;
			}
		}
		return found;
	}

	/**
	 * Accepts only a 4-byte value, read little-endian as unsigned 32-bit; any other length keeps
	 * ADefault and returns false.
	 */
	protected final boolean readIntAttribute(long AType, long ADefault, final long[] AResult) {
		byte[] Value = {};
		AResult[0] = 0;
		AResult[0] = ADefault;
		boolean found = true;
		try {
			try {
				Value = FOwner.getObjectAttribute(FOwner.FSession.getHandle(), FHandle, AType);
				if (!(Value != null) || (Value.length != 4)) {
					found = false;
				} else {
					// Example: bytes {0x01, 0x02, 0x00, 0x00} give 0x0201 = 513; {0, 0, 0, 0x80}
					// is negative as an int until the mask makes it 2147483648.
					AResult[0] = ((0xFF & Value[2]) << 16 | (0xFF & Value[3]) << 24 | (0xFF & Value[1]) << 8
						| (0xFF & Value[0])) & 0xFFFFFFFFl;
					found = true;
				}
			} catch (final EElPKCS11Error E) {
				if (E.getErrorCode() == 18) {
					found = false;
				} else {
					throw E;
				}
			}
		} finally {
			byte valueHolder[][] = new byte[1][];
			valueHolder[0] = Value;
			SBUtils.releaseArray(valueHolder);
		}
		return found;
	}

	/**
	 * AResult gets ADefault first, so it holds a value even when the read fails; a 1-byte value is
	 * true when nonzero.
	 */
	protected final boolean readBoolAttribute(long AType, boolean ADefault, TSBBoolean AResult) {
		byte[] Value = {};
		TSBBoolean.assign(ADefault).fpcDeepCopy(AResult);
		boolean found = true;
		try {
			try {
				Value = FOwner.getObjectAttribute(FOwner.FSession.getHandle(), FHandle, AType);
				if (!(Value != null) || (Value.length != 1)) {
					found = false;
				} else {
					TSBBoolean.assign((0xFF & Value[0]) != 0).fpcDeepCopy(AResult);
					found = true;
				}
			} catch (final EElPKCS11Error E) {
				if (E.getErrorCode() == 18) {
					found = false;
				} else {
					throw E;
				}
			}
		} finally {
			byte valueHolder[][] = new byte[1][];
			valueHolder[0] = Value;
			SBUtils.releaseArray(valueHolder);
		}
		return found;
	}

	/**
	 * Expects 8 bytes: a little-endian 32-bit year, then a 16-bit month and a 16-bit day, each
	 * little-endian.
	 */
	protected final boolean readDateAttribute(long AType, final Date[] AResult) {
		byte[] Value = {};
		AResult[0] = null;
		AResult[0] = SBDateUtils.dateTimeFromOADate(0);
		boolean found = true;
		try {
			try {
				Value = FOwner.getObjectAttribute(FOwner.FSession.getHandle(), FHandle, AType);
				if (!(Value != null) || (Value.length != 8)) {
					found = false;
				} else {
					int FullYear = (0xFF & Value[2]) << 16 | (0xFF & Value[3]) << 24 | (0xFF & Value[1]) << 8
						| (0xFF & Value[0]);
					int Month = ((0xFF & Value[5]) << 8 | (0xFF & Value[4])) & 0xFFFF;
					// Example: month bytes {0x0C, 0x00} give 12, passed as 11 since java.util.Date
					// counts months from zero and years from 1900.
					int Day = ((0xFF & Value[7]) << 8 | (0xFF & Value[6])) & 0xFFFF;
					try {
						AResult[0] = new Date(FullYear - 1900, Month - 1, Day);
					} catch (final Exception e) {
						// If the handler returns false the exception is swallowed, AResult keeps
						// its default, and found is still set true.
						if (SBBaseClasses.defaultExceptionHandler(e, "")) {
							throw e;
						}
					}
					found = true;
				}
			} catch (final EElPKCS11Error E) {
				if (E.getErrorCode() == 18) {
					found = false;
				} else {
					throw E;
				}
			}
		} finally {
			byte valueHolder[][] = new byte[1][];
			valueHolder[0] = Value;
			SBUtils.releaseArray(valueHolder);
		}
		return found;
	}

	public TElPKCS11ManagerObject() {
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public long getHWSize() {
		return FHwSize;
	}

	public long getHandle() {
		return FHandle;
	}

	public byte[] getID() {
		return FID;
	}

	public String getLabel_() {
		return FLabel_;
	}

	public boolean getModifiable() {
		return FModifiable;
	}

	public boolean getPrivate_() {
		return FPrivate_;
	}

	public boolean getToken() {
		return FToken;
	}

	public void setLabel_(String v) {
		FLabel_ = v;
	}

	public void setModifiable(boolean v) {
		FModifiable = v;
	}

	public void setPrivate_(boolean v) {
		FPrivate_ = v;
	}

	public void setToken(boolean v) {
		FToken = v;
	}
}
