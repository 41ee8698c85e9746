package app.signing;

import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElSymmetricKeyMaterial;

/**
 * A key as the engines pass it around: the key material (held by reference when set as key
 * material, copied when set as material, as a storage lists its keys), the name of its algorithm
 * and curve, and the owner (the access mode of the storage it came from).
 */
public class KeyHolder extends Item {
	public String owner = "";
	protected TElKeyMaterial material;
	protected String algorithm = "";
	protected String curve = "";

	public TElKeyMaterial getKeyMaterial() {
		return material;
	}

	/**
	 * Keeps the caller's object itself, so later changes to it show through this holder;
	 * setMaterial copies instead.
	 */
	public void setKeyMaterial(TElKeyMaterial value) {
		material = value;
	}

	public TElKeyMaterial getMaterial() {
		return material;
	}

	public void setMaterial(TElKeyMaterial value) {
		material = (value != null) ? (TElKeyMaterial) value.clone() : null;
	}

	public boolean isSymmetric() {
		// HMAC material counts as symmetric, so it too reports both a public and a secret key.
		return (material instanceof TElSymmetricKeyMaterial) || (material instanceof TElHMACKeyMaterial);
	}

	/**
	 * A symmetric key counts as both a public and a secret key.
	 */
	public boolean hasPublicKey() {
		if (material instanceof TElPublicKeyMaterial)
			return ((TElPublicKeyMaterial) material).getPublicKey();
		return isSymmetric();
	}

	public boolean hasSecretKey() {
		if (material instanceof TElPublicKeyMaterial)
			return ((TElPublicKeyMaterial) material).getSecretKey();
		return isSymmetric();
	}

	public boolean isPublic() {
		return hasPublicKey();
	}

	public boolean isPrivate() {
		return hasSecretKey();
	}

	public boolean isValid() {
		// No material gives false here, as it does for isExportable, hasPublicKey and
		// hasSecretKey.
		return (material != null) && material.getValid();
	}

	public boolean isExportable() {
		return (material != null) && material.getExportable();
	}

	public int getBits() {
		// 0 stands for no material.
		return (material != null) ? material.getBits() : 0;
	}

	/**
	 * The key value of a symmetric or HMAC key; an asymmetric key gives an empty array, and no
	 * material gives null.
	 */
	public byte[] getKey() {
		if (material == null)
			return null;
		if (material instanceof TElSymmetricKeyMaterial)
			return ((TElSymmetricKeyMaterial) material).getKey();
		if (material instanceof TElHMACKeyMaterial)
			return ((TElHMACKeyMaterial) material).getKey();
		return CoreUtils.emptyBytes();
	}

	public byte[] getKeyBytes() {
		return getKey();
	}

	public byte[] getId() {
		// No material gives an empty array here, while getKey gives null.
		return (material != null) ? material.getKeyID() : CoreUtils.emptyBytes();
	}

	public void setId(byte[] value) {
		// The id lives in the material, so with none set this raises error 1048578 instead of
		// storing it.
		if (material == null)
			CoreUtils.throwIntError(1048578, "No key provided");
		material.setKeyID(value);
	}

	public void setKeyId(byte[] value) {
		setId(value);
	}

	public byte[] getSubject() {
		return (material != null) ? material.getKeySubject() : CoreUtils.emptyBytes();
	}

	public void setSubject(byte[] value) {
		if (material == null)
			CoreUtils.throwIntError(1048578, "No key provided");
		material.setKeySubject(value);
	}

	public byte[] getIv() {
		return (material instanceof TElSymmetricKeyMaterial) ? ((TElSymmetricKeyMaterial) material).getIV() : CoreUtils.emptyBytes();
	}

	public void setIv(byte[] value) {
		// Only symmetric cipher material carries an IV; HMAC material fails this check too, and
		// holds a nonce instead.
		if (!(material instanceof TElSymmetricKeyMaterial))
			CoreUtils.throwIntError(1048578, "Invalid key type");
		((TElSymmetricKeyMaterial) material).setIV(value);
	}

	public byte[] getNonce() {
		return (material instanceof TElHMACKeyMaterial) ? ((TElHMACKeyMaterial) material).getNonce() : CoreUtils.emptyBytes();
	}

	public void setNonce(byte[] value) {
		if (!(material instanceof TElHMACKeyMaterial))
			CoreUtils.throwIntError(1048578, "Invalid key type");
		((TElHMACKeyMaterial) material).setNonce(value);
	}

	/**
	 * An algorithm not set by name is the material's.
	 */
	public String getAlgorithm() {
		// With no material the stored name is returned even when empty.
		if (!algorithm.isEmpty() || (material == null))
			return algorithm;
		int code = material.getAlgorithm();
		// Public-key codes are tried first, then hash codes; every other code is named as a
		// symmetric algorithm.
		return SBConstants.isPublicKeyAlgorithm(code) ? HashAlgorithms.publicKeyAlgorithmName(code)
				: SBConstants.isHashAlgorithm(code) ? HashAlgorithms.digestAlgorithmName(code) : HashAlgorithms.symmetricAlgorithmName(code);
	}

	public void setAlgorithm(String value) {
		algorithm = value;
	}

	/**
	 * A curve not set by name is the EC material's, named as a certificate names its key's curve.
	 */
	public String getCurve() {
		if (!curve.isEmpty() || !(material instanceof TElECKeyMaterial))
			return curve;
		String name = HashAlgorithms.nameFromAltTableCode(((TElECKeyMaterial) material).getCurve());
		// A curve code with no name falls back to the curve OID in text form.
		return !name.isEmpty() ? name : SBStrUtils.oidToStr(((TElECKeyMaterial) material).getCurveOID());
	}

	public void setCurve(String value) {
		curve = value;
	}

	/**
	 * Takes a copy of the source's material, so the two holders do not share it.
	 */
	@Override
	public void copyFrom(Item source) {
		// Only another KeyHolder can be copied; other item types raise an invalid-type error.
		if (!(source instanceof KeyHolder))
			CoreUtils.throwInvalidObjectType();
		KeyHolder src = (KeyHolder) source;
		owner = src.owner;
		algorithm = src.algorithm;
		curve = src.curve;
		material = (src.material != null) ? (TElKeyMaterial) src.material.clone() : null;
	}

	public void assign(KeyHolder source) {
		copyFrom(source);
	}

	@Override
	public Item newInstance() {
		return new KeyHolder();
	}
}
