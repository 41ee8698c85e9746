/*
 * Extends the key object with eight capability flags for a secret key. Unlike the public and
 * private key classes, it keeps no subject bytes and needs no Destroy override. loadProperties
 * runs the parent's reads first and then each flag; getters return fresh TSBBoolean copies and
 * setters copy into the existing fields.
 */
package obnorix.PKI;

import obnorix.Base.TSBBoolean;

public class TElPKCS11ManagerSecretKeyObject extends TElPKCS11ManagerKeyObject {
	protected TSBBoolean FDecrypt = new TSBBoolean();
	protected TSBBoolean FEncrypt = new TSBBoolean();
	protected TSBBoolean FExtractable = new TSBBoolean();
	protected TSBBoolean FSensitive = new TSBBoolean();
	protected TSBBoolean FSign = new TSBBoolean();
	protected TSBBoolean FUnwrap = new TSBBoolean();
	protected TSBBoolean FVerify = new TSBBoolean();
	protected TSBBoolean FWrap = new TSBBoolean();

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	protected void loadProperties() {
		// The parent's properties are read first; a non-18 error there or in any flag read stops
		// the method, leaving later flags at their previous values.
		super.loadProperties();
		// A flag whose read returns false stays false, because readBoolAttribute copies the
		// default into it before fetching.
		readBoolAttribute(261L, false, FDecrypt);
		readBoolAttribute(260L, false, FEncrypt);
		readBoolAttribute(354L, false, FExtractable);
		readBoolAttribute(259L, false, FSensitive);
		readBoolAttribute(264L, false, FSign);
		readBoolAttribute(262L, false, FWrap);
		readBoolAttribute(263L, false, FUnwrap);
		readBoolAttribute(266L, false, FVerify);
	}

	public TElPKCS11ManagerSecretKeyObject() {
	}

	public TElPKCS11ManagerSecretKeyObject(TElPKCS11Manager AOwner) {
		super(AOwner);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Each getter builds a new TSBBoolean and fills it from the field, so callers never receive
	 * the stored instance.
	 */
	public TSBBoolean getDecrypt() {
		TSBBoolean result;
		result = new TSBBoolean();
		FDecrypt.fpcDeepCopy(result);
		return result;
	}

	public TSBBoolean getEncrypt() {
		TSBBoolean result;
		result = new TSBBoolean();
		FEncrypt.fpcDeepCopy(result);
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

	public TSBBoolean getUnwrap() {
		TSBBoolean result;
		result = new TSBBoolean();
		FUnwrap.fpcDeepCopy(result);
		return result;
	}

	public TSBBoolean getVerify() {
		TSBBoolean result;
		result = new TSBBoolean();
		FVerify.fpcDeepCopy(result);
		return result;
	}

	public TSBBoolean getWrap() {
		TSBBoolean result;
		result = new TSBBoolean();
		FWrap.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Each setter copies into the existing field object instead of storing v, so the field objects
	 * created at construction are never swapped out.
	 */
	public void setDecrypt(TSBBoolean v) {
		v.fpcDeepCopy(FDecrypt);
	}

	public void setEncrypt(TSBBoolean v) {
		v.fpcDeepCopy(FEncrypt);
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

	public void setUnwrap(TSBBoolean v) {
		v.fpcDeepCopy(FUnwrap);
	}

	public void setVerify(TSBBoolean v) {
		v.fpcDeepCopy(FVerify);
	}

	public void setWrap(TSBBoolean v) {
		v.fpcDeepCopy(FWrap);
	}
}
