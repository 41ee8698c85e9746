/*
 * Holds the authority key identifier extension of a CRL as three optional parts (key identifier,
 * issuer names, issuer serial) and converts them to and from their DER encoding. setValue parses
 * an encoded SEQUENCE into the fields, getValue rebuilds the encoding from them, and the setters
 * and getters edit the fields in between. The IssuerSet flag links the two directions: parsing
 * sets it when an issuer element is present, and encoding writes the issuer only while it is set.
 * The issuer names object is created in the constructor, shared through getAuthorityCertIssuer and
 * released in Destroy.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElAuthorityKeyIdentifierCRLExtension extends TElCustomExtension 
{

	byte[] FKeyIdentifier;

	byte[] FAuthorityCertSerial;

	TElGeneralNames FAuthorityCertIssuer;

	/**
	 * When true, getValue emits the [1] issuer element even if the names list is empty.
	 */
	boolean FSaveIssuer;

	/**
	 * The issuer object is emptied in place rather than replaced, so references obtained from
	 * getAuthorityCertIssuer stay attached to this extension.
	 */
	protected void clear() {
		FKeyIdentifier = new byte[0];
		FAuthorityCertSerial = new byte[0];
		FAuthorityCertIssuer.clear();
		setIssuerSet(false);
	}

	public byte[] getOID() {
		return TByteArrayConst.assign(SBCRL.SB_OID_EXT_AUTHORITYKEYIDENTIFIER);
	}

	/**
	 * Ignores the argument; getOID always returns the fixed authority key identifier OID.
	 */
	public void setOID(byte[] Value) {
	}

	public void setValue(byte[] Value) {
		super.setValue(Value);
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try {
			if (!Tag.loadFromBuffer(Value)) {
				raiseInvalidExtensionError();
				return;
			} 
			// The buffer must hold exactly one element, a constructed SEQUENCE (tag 0x30);
			// anything else goes to raiseInvalidExtensionError.
			if ((Tag.getCount() != 1) || (!Tag.getField(0).checkType((byte)48, true))) {
				raiseInvalidExtensionError();
				return;
			} 

			TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag) Tag.getField(0);
			// Fields are optional but ordered [0], [1], [2]; tagIndex advances only when a field
			// is consumed, so for a sequence holding only [1] and [2], index 0 matches the issuer
			// and index 1 the serial. A field out of this order is not read.
			int tagIndex = 0;
			// acquire key identifier
			if ((Seq.getCount() > tagIndex) && (Seq.getField(tagIndex).checkType((byte)128, false))) {
				FKeyIdentifier = ((TElASN1SimpleTag) Seq.getField(tagIndex)).getContent();
				tagIndex++;
			} 
			// acquire authority cert issuer
			if ((Seq.getCount() > tagIndex) && (Seq.getField(tagIndex).checkType((byte)161, true))) {
				FAuthorityCertIssuer.loadFromTag((TElASN1ConstrainedTag) Seq.getField(tagIndex), true);
				setIssuerSet(true);
				tagIndex += 1;
			} 
			// acquire authority cert serial number
			if ((Seq.getCount() > tagIndex) && (Seq.getField(tagIndex).checkType((byte)130, false))) {
				FAuthorityCertSerial = ((TElASN1SimpleTag) Seq.getField(tagIndex)).getContent();
			} 
		} finally {
			// freeAndNil takes a one-element array so it can clear the reference; the slot is
			// copied back to the local afterwards.
			Object[] o = {Tag};
			SBUtils.freeAndNil(o);
			Tag = (TElASN1ConstrainedTag) o[0];
		}
	}

	public byte[] getValue() {
		byte[] result;
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		Tag.setTagId((byte)48);
		byte[] nullStr;
		// A null or empty key identifier is left out of the encoding; the serial below is handled
		// the same way.
		if ((FKeyIdentifier != null ? FKeyIdentifier.length : 0)> 0) {
			TElASN1SimpleTag KeyIdentifier = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
			KeyIdentifier.setTagId((byte)128);
			KeyIdentifier.setContent(SBBufferUtils.cloneArray(FKeyIdentifier));
		} 
		if (FSaveIssuer) {
			TElASN1ConstrainedTag Issuer = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
			FAuthorityCertIssuer.saveToTag(Issuer);
			// The tag is set after saveToTag so the element is encoded as the context-specific
			// constructed [1] whatever tag saveToTag assigned.
			Issuer.setTagId((byte)161);
		} 
		if ((FAuthorityCertSerial != null ? FAuthorityCertSerial.length : 0) > 0) {
			TElASN1SimpleTag Serial = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
			Serial.setTagId((byte)130);
			Serial.setContent(SBBufferUtils.cloneArray(FAuthorityCertSerial));
		} 
		// first pass queries the required size, second pass writes the encoding
		int[] valueSize = {0};
		nullStr = new byte[0];
		byte[][] theArrayPointer1 = new byte[1][];
		system.fpc_initialize_array_dynarr(theArrayPointer1, 0);
		theArrayPointer1[0] = nullStr;
		int[] theArrayPointer2 = new int[1];
		Tag.saveToBuffer(theArrayPointer1, valueSize);
		nullStr = (byte[]) system.fpc_setlength_dynarr_generic(theArrayPointer1[0], new byte[valueSize[0]], false, true);
		theArrayPointer2[0] = valueSize[0];
		theArrayPointer1[0] = nullStr;
		Tag.saveToBuffer(theArrayPointer1, theArrayPointer2);
		// The buffer is resized to the length reported by the second pass so the result holds only
		// the written bytes.
		nullStr = (byte[]) system.fpc_setlength_dynarr_generic(theArrayPointer1[0], new byte[theArrayPointer2[0]], false, true);
		result = nullStr;
		Object[] o = {Tag};
		SBUtils.freeAndNil(o);
		Tag = (TElASN1ConstrainedTag) o[0];
		return result;

	}

	public final void setKeyIdentifier(byte[] Value) {
		FKeyIdentifier = SBBufferUtils.cloneArray(Value);
	}

	public final void setAuthorityCertSerial(byte[] Value) {
		FAuthorityCertSerial = SBBufferUtils.cloneArray(Value);
	}

	/**
	 * The names object is created here because clear and setValue call methods on it without null
	 * checks.
	 */
	public TElAuthorityKeyIdentifierCRLExtension() {
		super();
		FAuthorityCertIssuer = new TElGeneralNames();
		setIssuerSet(false);
	}

	public void Destroy() {
		Object[] o = {FAuthorityCertIssuer};
		SBUtils.freeAndNil(o);
		FAuthorityCertIssuer = (TElGeneralNames) o[0];
		super.Destroy();
	}

	public TElGeneralNames getAuthorityCertIssuer() {
		return FAuthorityCertIssuer;
	}

	public byte[] getAuthorityCertSerial() {
		return FAuthorityCertSerial;
	}

	public boolean getIssuerSet() {
		return FSaveIssuer;
	}

	public byte[] getKeyIdentifier() {
		return FKeyIdentifier;
	}

	public void setIssuerSet(boolean value) {
		FSaveIssuer = value;
	}

	static public void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
