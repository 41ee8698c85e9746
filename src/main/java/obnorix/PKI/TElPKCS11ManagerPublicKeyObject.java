/*
 * Extends the key object with a public key's subject bytes and five capability flags, loaded after
 * the parent's properties. Flags move in and out through fpcDeepCopy into separate TSBBoolean
 * instances, while the subject getter returns the held array.
 */
package obnorix.PKI;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;

public class TElPKCS11ManagerPublicKeyObject extends TElPKCS11ManagerKeyObject {
	protected byte[] FSubject;
	protected TSBBoolean FEncrypt = new TSBBoolean();
	protected TSBBoolean FTrusted = new TSBBoolean();
	protected TSBBoolean FVerify = new TSBBoolean();
	protected TSBBoolean FVerifyRecover = new TSBBoolean();
	protected TSBBoolean FWrap = new TSBBoolean();

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	protected void loadProperties() {
		// Every flag falls back to false when its read reports not found; a different error aborts
		// the rest, so flags after it keep their earlier values.
		super.loadProperties();
		readBoolAttribute(260L, false, FEncrypt);
		byte subjectHolder[][] = new byte[1][];
		subjectHolder[0] = FSubject;
		// Read between the encrypt and trusted flags; a missing subject is stored as an empty
		// array.
		readBinaryAttribute(257L, subjectHolder);
		FSubject = subjectHolder[0];
		readBoolAttribute(134L, false, FTrusted);
		readBoolAttribute(266L, false, FVerify);
		readBoolAttribute(267L, false, FVerifyRecover);
		readBoolAttribute(262L, false, FWrap);
	}

	@Override
	public void Destroy() {
		// Releases the subject through a holder so releaseArray can change the reference, then
		// hands over to the parent's Destroy.
		byte subjectHolder[][] = new byte[1][];
		subjectHolder[0] = FSubject;
		SBUtils.releaseArray(subjectHolder);
		FSubject = subjectHolder[0];
		super.Destroy();
	}

	public final void setSubject(byte[] AValue) {
		FSubject = SBBufferUtils.cloneArray(AValue);
	}

	public TElPKCS11ManagerPublicKeyObject() {
	}

	public TElPKCS11ManagerPublicKeyObject(TElPKCS11Manager AOwner) {
		super(AOwner);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Hands out a fresh TSBBoolean filled from the field, so the caller never holds the stored
	 * instance.
	 */
	public TSBBoolean getEncrypt() {
		TSBBoolean result;
		result = new TSBBoolean();
		FEncrypt.fpcDeepCopy(result);
		return result;
	}

	public byte[] getSubject() {
		return FSubject;
	}

	public TSBBoolean getTrusted() {
		TSBBoolean result;
		result = new TSBBoolean();
		FTrusted.fpcDeepCopy(result);
		return result;
	}

	public TSBBoolean getVerify() {
		TSBBoolean result;
		result = new TSBBoolean();
		FVerify.fpcDeepCopy(result);
		return result;
	}

	public TSBBoolean getVerifyRecover() {
		TSBBoolean result;
		result = new TSBBoolean();
		FVerifyRecover.fpcDeepCopy(result);
		return result;
	}

	public TSBBoolean getWrap() {
		TSBBoolean result;
		result = new TSBBoolean();
		FWrap.fpcDeepCopy(result);
		return result;
	}

	public void setEncrypt(TSBBoolean v) {
		v.fpcDeepCopy(FEncrypt);
	}

	public void setTrusted(TSBBoolean v) {
		v.fpcDeepCopy(FTrusted);
	}

	public void setVerify(TSBBoolean v) {
		v.fpcDeepCopy(FVerify);
	}

	public void setVerifyRecover(TSBBoolean v) {
		v.fpcDeepCopy(FVerifyRecover);
	}

	public void setWrap(TSBBoolean v) {
		v.fpcDeepCopy(FWrap);
	}
}
