/*
 * Holds the authority key identifier extension of a certificate and converts it to and from its
 * DER encoding. setValue parses an encoded SEQUENCE into a key identifier, issuer names and issuer
 * serial; getValue returns a copy of FValue when that is non-empty and otherwise builds the
 * encoding from the current fields. There is no flag for the issuer: it is written whenever the
 * names list has entries. The key identifier is accepted in two tag forms when parsing but is
 * always written as the primitive [0].
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElAuthorityKeyIdentifierExtension extends TElCustomExtension 
{

	protected byte[] FKeyIdentifier;

	protected byte[] FAuthorityCertSerial;

	protected TElGeneralNames FAuthorityCertIssuer = new TElGeneralNames();

	/**
	 * The issuer names object is freed and replaced with a new one, so references obtained earlier
	 * from getAuthorityCertIssuer no longer reflect this extension.
	 */
	protected void clear() {
		FKeyIdentifier = new byte[0];
		FAuthorityCertSerial = new byte[0];
		Object[] o = {FAuthorityCertIssuer};
		SBUtils.freeAndNil(o);
		FAuthorityCertIssuer = (TElGeneralNames) o[0];
		FAuthorityCertIssuer = new TElGeneralNames();
	}

	public byte[] getOID() {
		return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER);
	}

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
			// acquire key identifier
			int tagIndex = 0;
			// Tag 0x80 is the primitive context-specific [0] carrying the identifier bytes
			// directly.
			if ((Seq.getCount() > tagIndex) && (Seq.getField(tagIndex).checkType((byte)128, false))) {
				FKeyIdentifier = ((TElASN1SimpleTag) Seq.getField(tagIndex)).getContent();
				tagIndex++;
			} else {
				// the key identifier may also come as a constructed [0] wrapping an OCTET STRING
				if ((Seq.getCount() > tagIndex) && (Seq.getField(tagIndex).checkType((byte)160, true))) {
					if (((TElASN1ConstrainedTag) Seq.getField(tagIndex)).getCount() > 0 && ((TElASN1ConstrainedTag) Seq.getField(tagIndex)).getField(0).checkType((byte)4, false)) {
						FKeyIdentifier = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Seq.getField(tagIndex)).getField(0)).getContent();
					} 
					// The wrapper is consumed even when its first element is not an OCTET STRING;
					// the key identifier is then left unchanged.
					tagIndex++;
				}  
			} 
			// acquire authority cert issuer
			if ((Seq.getCount() > tagIndex) && (Seq.getField(tagIndex).checkType((byte)161, true))) {
				FAuthorityCertIssuer.loadFromTag((TElASN1ConstrainedTag) Seq.getField(tagIndex), true);
				tagIndex += 1;
			} 
			// acquire authority cert serial number
			if ((Seq.getCount() > tagIndex) && (Seq.getField(tagIndex).checkType((byte)130, false))) {
				FAuthorityCertSerial = SBBufferUtils.cloneArray((((TElASN1SimpleTag) Seq.getField(tagIndex))).getContent());
			} 
		} finally {
			Object[] o = {Tag};
			SBUtils.freeAndNil(o);
			Tag = (TElASN1ConstrainedTag) o[0];
		}
	}

	public byte[] getValue() {
		byte[] result;
		// A non-empty FValue takes precedence, so changes made through the setters are not
		// reflected in the result while FValue holds bytes.
		if ((FValue != null ? FValue.length : 0) > 0) {
			result = SBBufferUtils.cloneArray(FValue);
		} else {
			TElByteArrayList encodedContents = new TElByteArrayList();
			try {
				byte[] octet = SBASN1.writeOctetString(getKeyIdentifier());
				// Overwriting the OCTET STRING tag 0x04 makes the element implicit [0]: for a
				// 20-byte identifier the leading 04 14 becomes 80 14. The key identifier is
				// written even when null or empty.
				octet[0] = (byte)128;
				encodedContents.add(octet);
				if (getAuthorityCertIssuer().getCount() > 0) {
					TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
					try {
						getAuthorityCertIssuer().saveToTag(seq);
						// first pass queries the required size, second pass writes the encoding
						int[] valueSize = {0};
						byte[][] theArrayPointer1 = new byte[1][];
						system.fpc_initialize_array_dynarr(theArrayPointer1, 0);
						theArrayPointer1[0] = octet;
						int[] theArrayPointer2 = new int[1];
						seq.saveToBuffer(theArrayPointer1, valueSize);
						octet = (byte[]) system.fpc_setlength_dynarr_generic(theArrayPointer1[0], new byte[valueSize[0]], false, true);
						theArrayPointer2[0] = valueSize[0];
						theArrayPointer1[0] = octet;
						seq.saveToBuffer(theArrayPointer1, theArrayPointer2);
						octet = (byte[]) system.fpc_setlength_dynarr_generic(theArrayPointer1[0], new byte[theArrayPointer2[0]], false, true);
						// The leading tag byte of the encoded names is overwritten with 0xA1,
						// retagging them as constructed [1] without changing length or content.
						octet[0] = (byte)161;
						encodedContents.add(octet);
					} finally {
						Object[] o = {seq};
						SBUtils.freeAndNil(o);
						seq = (TElASN1ConstrainedTag) o[0];
					}
				} 
				// The serial is encoded as primitive [2] (0x82) only when it is non-empty.
				if ((getAuthorityCertSerial() != null ? getAuthorityCertSerial().length : 0) != 0) {
					encodedContents.add(SBASN1.writePrimitive((byte)130, getAuthorityCertSerial()));
				} 
				// The collected elements are wrapped in an outer SEQUENCE in the order key
				// identifier, issuer, serial, the same order setValue reads them in.
				result = SBASN1.writeListSequence(encodedContents);
			} finally {
				Object[] o = {encodedContents};
				SBUtils.freeAndNil(o);
				encodedContents = (TElByteArrayList) o[0];
			}
		} 

		return result;

	}

	public final void setKeyIdentifier(byte[] Value) {
		FKeyIdentifier = SBBufferUtils.cloneArray(Value);
	}

	public final void setAuthorityCertSerial(byte[] Value) {
		FAuthorityCertSerial = SBBufferUtils.cloneArray(Value);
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

	public byte[] getKeyIdentifier() {
		return FKeyIdentifier;
	}

	static public void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
