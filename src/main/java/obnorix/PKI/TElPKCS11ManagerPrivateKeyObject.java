/*
 * Extends the key object with a private key's subject bytes and seven capability flags, filled by
 * loadProperties after the parent's properties. Flags are stored as TSBBoolean values and
 * exchanged through fpcDeepCopy in both directions, so callers are never handed the stored
 * instances; the subject getter, by contrast, returns the held array itself.
 */
package obnorix.PKI;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;

public class TElPKCS11ManagerPrivateKeyObject extends TElPKCS11ManagerKeyObject {
	protected byte[] FSubject;
	/**
	 * Each flag starts as a fresh TSBBoolean and is then overwritten in place by readBoolAttribute
	 * or a setter, never replaced.
	 */
	protected TSBBoolean FAlwaysAuthenticate = new TSBBoolean();
	protected TSBBoolean FDecrypt = new TSBBoolean();
	protected TSBBoolean FExtractable = new TSBBoolean();
	protected TSBBoolean FSensitive = new TSBBoolean();
	protected TSBBoolean FSign = new TSBBoolean();
	protected TSBBoolean FSignRecover = new TSBBoolean();
	protected TSBBoolean FUnwrap = new TSBBoolean();

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	protected void loadProperties() {
		// Each flag defaults to false when its attribute read reports not found, and the found
		// result is ignored. Any other error stops the sequence, leaving later flags and the
		// subject unchanged.
		super.loadProperties();
		readBoolAttribute(514L, false, FAlwaysAuthenticate);
		readBoolAttribute(261L, false, FDecrypt);
		readBoolAttribute(354L, false, FExtractable);
		readBoolAttribute(259L, false, FSensitive);
		readBoolAttribute(264L, false, FSign);
		readBoolAttribute(265L, false, FSignRecover);
		byte subjectHolder[][] = new byte[1][];
		subjectHolder[0] = FSubject;
		readBinaryAttribute(257L, subjectHolder);
		FSubject = subjectHolder[0];
		readBoolAttribute(263L, false, FUnwrap);
	}

	@Override
	public void Destroy() {
		// The holder lets releaseArray replace the subject reference before the parent's Destroy
		// runs.
		byte subjectHolder[][] = new byte[1][];
		subjectHolder[0] = FSubject;
		SBUtils.releaseArray(subjectHolder);
		FSubject = subjectHolder[0];
		super.Destroy();
	}

	public final void setSubject(byte[] AValue) {
		FSubject = SBBufferUtils.cloneArray(AValue);
	}

	public TElPKCS11ManagerPrivateKeyObject() {
	}

	public TElPKCS11ManagerPrivateKeyObject(TElPKCS11Manager AOwner) {
		super(AOwner);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Returns a new TSBBoolean that fpcDeepCopy fills from the stored flag, rather than the stored
	 * instance itself.
	 */
	public TSBBoolean getAlwaysAuthenticate() {
		TSBBoolean result;
		result = new TSBBoolean();
		FAlwaysAuthenticate.fpcDeepCopy(result);
		return result;
	}

	public TSBBoolean getDecrypt() {
		TSBBoolean result;
		result = new TSBBoolean();
		FDecrypt.fpcDeepCopy(result);
		return result;
	}

	public TSBBoolean getExtractable() {
		TSBBoolean result;
		result = new TSBBoolean();
		FExtractable.fpcDeepCopy(result);
		return result;
	}

	public TSBBoolean getSensitive() {
		TSBBoolean result;
		result = new TSBBoolean();
		FSensitive.fpcDeepCopy(result);
		return result;
	}

	public TSBBoolean getSign() {
		TSBBoolean result;
		result = new TSBBoolean();
		FSign.fpcDeepCopy(result);
		return result;
	}

	public TSBBoolean getSignRecover() {
		TSBBoolean result;
		result = new TSBBoolean();
		FSignRecover.fpcDeepCopy(result);
		return result;
	}

	public byte[] getSubject() {
		return FSubject;
	}

	public TSBBoolean getUnwrap() {
		TSBBoolean result;
		result = new TSBBoolean();
		FUnwrap.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Copies v into the existing stored flag via fpcDeepCopy rather than keeping a reference to v.
	 */
	public void setAlwaysAuthenticate(TSBBoolean v) {
		v.fpcDeepCopy(FAlwaysAuthenticate);
	}

	public void setDecrypt(TSBBoolean v) {
		v.fpcDeepCopy(FDecrypt);
	}

	public void setExtractable(TSBBoolean v) {
		v.fpcDeepCopy(FExtractable);
	}

	public void setSensitive(TSBBoolean v) {
		v.fpcDeepCopy(FSensitive);
	}

	public void setSign(TSBBoolean v) {
		v.fpcDeepCopy(FSign);
	}

	public void setSignRecover(TSBBoolean v) {
		v.fpcDeepCopy(FSignRecover);
	}

	public void setUnwrap(TSBBoolean v) {
		v.fpcDeepCopy(FUnwrap);
	}
}
