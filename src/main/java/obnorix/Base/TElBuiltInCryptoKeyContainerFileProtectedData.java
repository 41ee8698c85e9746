/*
 * Holds a salt and an encrypted byte block, plus a Decrypted flag. They are read from and written
 * to a SEQUENCE of two OCTET STRINGs. loadFromTag resets first, so a rejected tag leaves the
 * object empty. Within this class the Decrypted flag is only cleared by reset or copied by assign.
 */
package obnorix.Base;

class TElBuiltInCryptoKeyContainerFileProtectedData extends TSBBaseObject {
	// Decrypted
	protected boolean FDecrypted;
	// EncryptedData
	protected byte[] FEncryptedData;
	// Salt
	protected byte[] FSalt;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElBuiltInCryptoKeyContainerFileProtectedData() {
		// Starts with empty arrays rather than null and with Decrypted false.
		this.reset();
	}

	public void Destroy() /* override */ {
		this.reset();
		super.Destroy();
	}

	// Expects SEQUENCE { OCTET STRING salt, OCTET STRING encryptedData }
	public final void loadFromTag(TElASN1ConstrainedTag tag) {
		this.reset();
		// The tag id is masked to an unsigned value before it is compared with 48 (SEQUENCE). The
		// count must be exactly 2.
		if ((((((int)tag.getTagId()) & 0xFF) != 48 || tag.getCount() != 2) || !tag.getField(0).checkType((byte)4, false)) || !tag.getField(1).checkType((byte)4, false)) {
			throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");
		}
		this.FSalt = ((TElASN1SimpleTag)tag.getField(0)).getContent();
		this.FEncryptedData = ((TElASN1SimpleTag)tag.getField(1)).getContent();
	}

	public final void saveToTag(TElASN1ConstrainedTag tag) {
		TElASN1SimpleTag itemSimple;
		// Existing fields are dropped, so the output always has exactly the salt and data, in the
		// order loadFromTag reads them.
		tag.clear();
		tag.setTagId((byte)48);
		itemSimple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		itemSimple.setTagId((byte)4);
		itemSimple.setContent(this.FSalt);
		itemSimple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		itemSimple.setTagId((byte)4);
		itemSimple.setContent(this.FEncryptedData);
	}

	public final void assign(TElBuiltInCryptoKeyContainerFileProtectedData AObject) {
		this.reset();
		this.FSalt = obnorix.Base.SBBufferUtils.cloneArray(AObject.FSalt);
		this.FEncryptedData = obnorix.Base.SBBufferUtils.cloneArray(AObject.FEncryptedData);
		// The flag is copied as-is, so the copy reports the same decrypted state as the source.
		this.FDecrypted = AObject.FDecrypted;
	}

	public final void reset() {
		this.FSalt = new byte[0];
		this.FEncryptedData = new byte[0];
		this.FDecrypted = false;
	}

	static public void fpc_init_typed_consts_helper() {
	}

	public boolean getDecrypted() {
		return FDecrypted;
	}
}
