/*
 * Holds the options for producing a PKCS#7 signature and converts them to and from a
 * TElRelativeDistinguishedName, where each option is stored as one OID-keyed value. saveToRDN
 * appends options through small static helpers that all end in addParameter, and loadFromRDN walks
 * the entries and matches each OID against the same key constants to refill the fields. Booleans
 * go through the SBDC bool/byte converters, the version through Int64 little-endian helpers, and
 * the two attribute sets through their own buffer serialization. Custom options travel under a
 * shared OID prefix. The three owned sub-objects are created in the constructor and released in
 * Destroy.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

public class TElDCPKCS7SignParameters extends TSBBaseObject 
{
	
	/**
	 * The custom options and both attribute sets are owned by this object: created once in the
	 * constructor, returned by reference from the getters, and freed in Destroy. FContentType is
	 * optional and is written out only when non-empty.
	 */
	protected TElRelativeDistinguishedName FCustomOptions;	protected TElPKCS7Attributes FCustomSignedAttributes;	protected TElPKCS7Attributes FCustomUnsignedAttributes;	protected byte[] FContentType;
	/**
	 * FSigningTime starts as the empty date-time, and saveToRDN omits the signing-time entry while
	 * it stays empty.
	 */
	protected int FSgnDataVersion;	protected Date FSigningTime;
	protected boolean FTimestamp;
	protected byte[] FTimestampServiceID;
	protected int FTimestampHashAlgorithm;
	protected boolean FIncludeCertsToSgnData;
	protected boolean FIncludeCRLsToSgnData;
	protected boolean FIncludeRevInfoToAttributes;
	protected boolean FIncludeCertChain;
	protected boolean FInsertMessageDigests;
	protected boolean FInsertSigningTime;
	protected boolean FInsertContentType;
	protected boolean FInsertSigningCertificateAttr;
	protected boolean FUseGeneralizedTimeFormat;
	protected boolean FForceSigningCertificateV2Usage;
	protected boolean FIgnoreTimestampFailure;
	protected boolean FUseUndefSize;
	protected boolean FUsePSS;

	static {
		// The helper called here is empty, so this static block has no effect beyond running it
		// once at class load.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Sets the defaults that loadFromRDN later overrides only for keys actually present in the
	 * source RDN. Every flag defaults to true except FTimestamp, FIncludeCRLsToSgnData,
	 * FIncludeRevInfoToAttributes and FUsePSS.
	 */
	public TElDCPKCS7SignParameters() 
	{
		super();
		
		FCustomOptions = new TElRelativeDistinguishedName();
		FCustomSignedAttributes = new TElPKCS7Attributes();
		FCustomUnsignedAttributes = new TElPKCS7Attributes();
		FContentType = SBUtils.emptyArray();
		FSgnDataVersion = 0;
		FSigningTime = SBDateUtils.emptyDateTime();
		FTimestamp = false;
		FTimestampServiceID = SBUtils.emptyArray();
		// This hash-algorithm code is not stored as written; saveToRDN turns it into an OID with
		// getOIDByHashAlgorithm, and loadFromRDN turns the OID back into a code.
		FTimestampHashAlgorithm = 28932;
		FIncludeCertsToSgnData = true;
		FIncludeCRLsToSgnData = false;
		FIncludeRevInfoToAttributes = false;
		FIncludeCertChain = true;
		FInsertMessageDigests = true;
		FInsertSigningTime = true;
		FInsertContentType = true;
		FInsertSigningCertificateAttr = true;
		FUseGeneralizedTimeFormat = true;
		FForceSigningCertificateV2Usage = true;
		FIgnoreTimestampFailure = true;
		FUseUndefSize = true;
		FUsePSS = false;
	}

	/**
	 * Frees the three owned sub-objects before the base class is torn down. After this, the
	 * getters for them return whatever freeAndNil left in the fields.
	 */
	@Override
	public void Destroy() 
	{
		// freeAndNil takes a one-element array so it can replace the reference; the field is then
		// read back from slot 0 so it holds that replacement rather than the freed object. The
		// same three-step pattern repeats for each owned field.
		Object[] optionsRef = {FCustomOptions};
		SBUtils.freeAndNil(optionsRef);
		FCustomOptions = (TElRelativeDistinguishedName)optionsRef[0];
		Object[] signedAttrsRef = {FCustomSignedAttributes};
		SBUtils.freeAndNil(signedAttrsRef);
		FCustomSignedAttributes = (TElPKCS7Attributes)signedAttrsRef[0];
		Object[] unsignedAttrsRef = {FCustomUnsignedAttributes};
		SBUtils.freeAndNil(unsignedAttrsRef);
		FCustomUnsignedAttributes = (TElPKCS7Attributes)unsignedAttrsRef[0];
		super.Destroy();
	}

	/**
	 * Every save helper ends here, adding one entry with a zero tag byte. Entries are appended to
	 * the caller's RDN, which is not cleared first, so saving twice into one RDN yields duplicate
	 * keys.
	 */
	public static final void $saveToRDN$130$addParameter(SBDCDefNestedVars4 nestedVars, byte[] OID, byte[] Val) 
	{
		nestedVars.Rdn.add(OID, Val, (byte) 0);
	}

	public static final void $saveToRDN$130$addBooleanParameter(SBDCDefNestedVars4 nestedVars, byte[] OID, boolean Val) 
	{
		$saveToRDN$130$addParameter(nestedVars, OID, SBDC.dcBoolToByteArray(Val));
	}

	/**
	 * The int is passed to the Int64 little-endian encoder; loadFromRDN reads it back with the
	 * matching Int64 decoder and narrows it with an int cast.
	 */
	public static final void $saveToRDN$130$addIntegerParameter(SBDCDefNestedVars4 nestedVars, byte[] OID, int Val) 
	{
		$saveToRDN$130$addParameter(nestedVars, OID, SBBufferUtils.getByteArrayFromInt64LE(Val));
	}

	/**
	 * Serializes an attribute set with a two-pass size query. The first call gets an empty buffer
	 * and length 0 so that saveToBuffer fills in the needed length. The buffer is then sized to
	 * that length and filled by the second call. A final resize matches the array to whatever
	 * length the second call reported.
	 */
	public static final byte[] $saveToRDN$130$saveAttributes(SBDCDefNestedVars4 nestedVars, TElPKCS7Attributes A) 
	{
		int[] TempBufferLen;
		byte[] TempBuffer = new byte[0];
		TempBufferLen = new int[1];
		TempBufferLen[0] = 0;
		// first call only reports the required buffer size
		A.saveToBuffer(TempBuffer, TempBufferLen);
		TempBuffer = (byte[])system.fpc_setlength_dynarr_generic(TempBuffer, new byte[TempBufferLen[0]], false, true);
		A.saveToBuffer(TempBuffer, TempBufferLen);
		TempBuffer = (byte[])system.fpc_setlength_dynarr_generic(TempBuffer, new byte[TempBufferLen[0]], false, true);
		return TempBuffer;
	}

	/**
	 * Key order is fixed: flags first, then the two attribute blobs, the optional signing time and
	 * content type, the timestamp settings, version, custom options, and the
	 * ignore-timestamp-failure flag last. loadFromRDN does not depend on this order because it
	 * matches each entry by OID.
	 */
	public final void saveToRDN(TElRelativeDistinguishedName RDN) 
	{
		SBDCDefNestedVars4 nestedVars = new SBDCDefNestedVars4();
		nestedVars.Rdn = RDN;
		$saveToRDN$130$addBooleanParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_INSERT_SIGNING_TIME), FInsertSigningTime);
		$saveToRDN$130$addBooleanParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_INSERT_MESSAGE_DIGESTS), FInsertMessageDigests);
		$saveToRDN$130$addBooleanParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_INSERT_CONTENT_TYPE), FInsertContentType);
		$saveToRDN$130$addBooleanParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_INSERT_SIGNINGCERT_ATTR), FInsertSigningCertificateAttr);
		$saveToRDN$130$addBooleanParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_USE_GENERALIZED_TIME_FORMAT), FUseGeneralizedTimeFormat);
		$saveToRDN$130$addBooleanParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_FORCE_SIGNINGCERT_V2), FForceSigningCertificateV2Usage);
		$saveToRDN$130$addBooleanParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_USE_UNDEF_SIZE), FUseUndefSize);
		$saveToRDN$130$addBooleanParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_USE_PSS), FUsePSS);
		$saveToRDN$130$addBooleanParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CERTIFICATES), FIncludeCertsToSgnData);
		$saveToRDN$130$addBooleanParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CRLS), FIncludeCRLsToSgnData);
		$saveToRDN$130$addBooleanParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_REVINFO_TO_ATTRS), FIncludeRevInfoToAttributes);
		$saveToRDN$130$addBooleanParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CHAIN), FIncludeCertChain);
		// Both attribute sets are always written, even when empty; loadFromRDN skips zero-length
		// values, so an empty set round-trips as no change.
		$saveToRDN$130$addParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_SIGNED_ATTRIBUTES), $saveToRDN$130$saveAttributes(nestedVars, FCustomSignedAttributes));
		$saveToRDN$130$addParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_UNSIGNED_ATTRIBUTES), $saveToRDN$130$saveAttributes(nestedVars, FCustomUnsignedAttributes));
		// The signing time is stored as a UTF-8 generalized-time string only when insertion is
		// enabled and a time has been set. Otherwise the key is absent and a later load keeps the
		// target's current value.
		if (FInsertSigningTime && !SBDateUtils.isEmptyDateTime(FSigningTime)) {
			$saveToRDN$130$addParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_SIGNING_TIME), SBStrUtils.strToUTF8(SBDateUtils.dateTimeToGeneralizedTime(FSigningTime)));
		}
		byte[] contentType = getContentType();
		// A null content type counts as length 0 here, so null and empty both omit the entry.
		if ((contentType != null ? contentType.length : 0) > 0) {
			$saveToRDN$130$addParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_CONTENT_TYPE), FContentType);
		}
		$saveToRDN$130$addBooleanParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP), FTimestamp);
		// The service ID is written even when empty; loadFromRDN clones whatever value it finds,
		// so an empty value replaces any earlier one.
		$saveToRDN$130$addParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP_SERVICE_ID), FTimestampServiceID);
		$saveToRDN$130$addIntegerParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_SGNDATA_VERSION), FSgnDataVersion);
		$saveToRDN$130$addParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(FTimestampHashAlgorithm));
		// Each custom option's own OID is appended to the shared prefix. For example, prefix bytes
		// P followed by option OID X produce the key P+X, which loadFromRDN recognises by the
		// prefix and cuts back to X. When there are no options, stop is -1 and the loop body never
		// runs.
		for (int i = 0, stop = FCustomOptions.getCount() - 1; i <= stop; i++) {
			$saveToRDN$130$addParameter(nestedVars, SBBufferUtils.sbConcatArrays(TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_CUSTOMOP_PFX), getCustomOptions().getOID(i)), getCustomOptions().getValue(i));
		}
		$saveToRDN$130$addBooleanParameter(nestedVars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_IGNORE_TIMESTAMP_FAILURE), FIgnoreTimestampFailure);
	}

	/**
	 * Updates only the fields whose keys appear in the RDN and leaves all others as they are.
	 * Entries matching no known key and lacking the custom prefix are ignored. Because the prefix
	 * test is the last branch, an OID equal to a fixed key is never treated as a custom option.
	 */
	public final void loadFromRDN(TElRelativeDistinguishedName RDN) 
	{
		String S;
		int OIDLen;
		byte[] OID;
		OID = SBUtils.emptyArray();
		OIDLen = 0;
		// The prefix length is computed once so that each custom-option OID can be cut after it
		// inside the loop.
		OID = TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_CUSTOMOP_PFX);
		OIDLen = (OID != null ? OID.length : 0);
		for (int i = 0, stop = RDN.getCount() - 1; i <= stop; i++) {
			if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_INSERT_SIGNING_TIME)) {
				// The field's current value is passed to the converter alongside the stored bytes;
				// every boolean branch below follows this same pattern.
				FInsertSigningTime = SBDC.dcByteArrayToBool(RDN.getValue(i), FInsertSigningTime);
			}
			else if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_INSERT_MESSAGE_DIGESTS)) {
				FInsertMessageDigests = SBDC.dcByteArrayToBool(RDN.getValue(i), FInsertMessageDigests);
			}
			else if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_INSERT_CONTENT_TYPE)) {
				FInsertContentType = SBDC.dcByteArrayToBool(RDN.getValue(i), FInsertContentType);
			}
			else if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_INSERT_SIGNINGCERT_ATTR)) {
				FInsertSigningCertificateAttr = SBDC.dcByteArrayToBool(RDN.getValue(i), FInsertSigningCertificateAttr);
			}
			else if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_USE_GENERALIZED_TIME_FORMAT)) {
				FUseGeneralizedTimeFormat = SBDC.dcByteArrayToBool(RDN.getValue(i), FUseGeneralizedTimeFormat);
			}
			else if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_FORCE_SIGNINGCERT_V2)) {
				FForceSigningCertificateV2Usage = SBDC.dcByteArrayToBool(RDN.getValue(i), FForceSigningCertificateV2Usage);
			}
			else if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_USE_UNDEF_SIZE)) {
				FUseUndefSize = SBDC.dcByteArrayToBool(RDN.getValue(i), FUseUndefSize);
			}
			else if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_USE_PSS)) {
				FUsePSS = SBDC.dcByteArrayToBool(RDN.getValue(i), FUsePSS);
			}
			else if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CERTIFICATES)) {
				FIncludeCertsToSgnData = SBDC.dcByteArrayToBool(RDN.getValue(i), FIncludeCertsToSgnData);
			}
			else if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CRLS)) {
				FIncludeCRLsToSgnData = SBDC.dcByteArrayToBool(RDN.getValue(i), FIncludeCRLsToSgnData);
			}
			else if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_REVINFO_TO_ATTRS)) {
				FIncludeRevInfoToAttributes = SBDC.dcByteArrayToBool(RDN.getValue(i), FIncludeRevInfoToAttributes);
			}
			else if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CHAIN)) {
				FIncludeCertChain = SBDC.dcByteArrayToBool(RDN.getValue(i), FIncludeCertChain);
			}
			else if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_SIGNED_ATTRIBUTES)) {
				// A zero-length or null value leaves the existing attribute set untouched instead
				// of loading an empty buffer.
				if ((RDN.getValue(i) != null ? RDN.getValue(i).length : 0) > 0) {
					FCustomSignedAttributes.loadFromBuffer(RDN.getValue(i), 0, (RDN.getValue(i) != null ? RDN.getValue(i).length : 0));
				}
			}
			else if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_UNSIGNED_ATTRIBUTES)) {
				if ((RDN.getValue(i) != null ? RDN.getValue(i).length : 0) > 0) {
					FCustomUnsignedAttributes.loadFromBuffer(RDN.getValue(i), 0, (RDN.getValue(i) != null ? RDN.getValue(i).length : 0));
				}
			}
			else if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_SIGNING_TIME)) {
				{
					// An empty string resets the time to the empty date-time, which matches the
					// state saveToRDN treats as no signing time.
					S = SBStrUtils.utf8ToStr(RDN.getValue(i));
					if (((S != null ? S.length() : 0)) <= 0)
					{
						FSigningTime = SBDateUtils.emptyDateTime();
					}
					else
					{
						FSigningTime = SBDateUtils.generalizedTimeToDateTime(S);
					}
				}
			}
			else if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_CONTENT_TYPE)) {
				// The value is cloned so that the field does not share an array with the RDN
				// entry.
				FContentType = SBBufferUtils.cloneArray(RDN.getValue(i));
			}
			else if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP)) {
				FTimestamp = SBDC.dcByteArrayToBool(RDN.getValue(i), FTimestamp);
			}
			else if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP_SERVICE_ID)) {
				FTimestampServiceID = SBBufferUtils.cloneArray(RDN.getValue(i));
			}
			else if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_SGNDATA_VERSION)) {
				// Only the low 32 bits of the decoded 64-bit value survive the cast.
				FSgnDataVersion = (int) SBBufferUtils.getInt64FromByteArrayLE(RDN.getValue(i), 0);
			}
			else if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP_HASH_ALGORITHM)) {
				FTimestampHashAlgorithm = SBConstants.getHashAlgorithmByOID(RDN.getValue(i));
			}
			else if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_IGNORE_TIMESTAMP_FAILURE)) {
				FIgnoreTimestampFailure = SBDC.dcByteArrayToBool(RDN.getValue(i), FIgnoreTimestampFailure);
			}
			else if (SBBufferUtils.arrayStartsWith(TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_CUSTOMOP_PFX), RDN.getOID(i))) {
				// Strips the prefix: it clones from offset OIDLen for the OID length minus OIDLen
				// bytes, giving back the option's own OID. New options are appended to
				// FCustomOptions, and existing entries are not removed first.
				FCustomOptions.add(SBBufferUtils.cloneArray(RDN.getOID(i), OIDLen, (RDN.getOID(i) != null ? RDN.getOID(i).length : 0) - OIDLen), RDN.getValue(i), (byte) 0);
			}
		}
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	public byte[] getContentType() {
		return FContentType;
	}
	
	/**
	 * Returns the owned object itself, so changes made through it change what saveToRDN writes.
	 */
	public TElRelativeDistinguishedName getCustomOptions() {
		return FCustomOptions;
	}
	
	public TElPKCS7Attributes getCustomSignedAttributes() {
		return FCustomSignedAttributes;
	}
	
	public TElPKCS7Attributes getCustomUnsignedAttributes() {
		return FCustomUnsignedAttributes;
	}
	
	public boolean getForceSigningCertificateV2Usage() {
		return FForceSigningCertificateV2Usage;
	}
	
	public boolean getIgnoreTimestampFailure() {
		return FIgnoreTimestampFailure;
	}
	
	public boolean getIncludeCRLsToSgnData() {
		return FIncludeCRLsToSgnData;
	}
	
	public boolean getIncludeCertChain() {
		return FIncludeCertChain;
	}
	
	public boolean getIncludeCertsToSgnData() {
		return FIncludeCertsToSgnData;
	}
	
	public boolean getIncludeRevInfoToAttributes() {
		return FIncludeRevInfoToAttributes;
	}
	
	public boolean getInsertContentType() {
		return FInsertContentType;
	}
	
	public boolean getInsertMessageDigests() {
		return FInsertMessageDigests;
	}
	
	public boolean getInsertSigningCertificateAttr() {
		return FInsertSigningCertificateAttr;
	}
	
	public boolean getInsertSigningTime() {
		return FInsertSigningTime;
	}
	
	public int getSgnDataVersion() {
		return FSgnDataVersion;
	}
	
	public Date getSigningTime() {
		return FSigningTime;
	}
	
	public boolean getTimestamp() {
		return FTimestamp;
	}
	
	public int getTimestampHashAlgorithm() {
		return FTimestampHashAlgorithm;
	}
	
	public byte[] getTimestampServiceID() {
		return FTimestampServiceID;
	}
	
	public boolean getUseGeneralizedTimeFormat() {
		return FUseGeneralizedTimeFormat;
	}
	
	public boolean getUsePSS() {
		return FUsePSS;
	}
	
	public boolean getUseUndefSize() {
		return FUseUndefSize;
	}
	
	/**
	 * Stores the caller's array reference without copying it, unlike loadFromRDN, which clones.
	 */
	public void setContentType(byte[] Value) {
		FContentType = Value;
	}
	
	public void setForceSigningCertificateV2Usage(boolean Value) {
		FForceSigningCertificateV2Usage = Value;
	}
	
	public void setIgnoreTimestampFailure(boolean Value) {
		FIgnoreTimestampFailure = Value;
	}
	
	public void setIncludeCRLsToSgnData(boolean Value) {
		FIncludeCRLsToSgnData = Value;
	}
	
	public void setIncludeCertChain(boolean Value) {
		FIncludeCertChain = Value;
	}
	
	public void setIncludeCertsToSgnData(boolean Value) {
		FIncludeCertsToSgnData = Value;
	}
	
	public void setIncludeRevInfoToAttributes(boolean Value) {
		FIncludeRevInfoToAttributes = Value;
	}
	
	public void setInsertContentType(boolean Value) {
		FInsertContentType = Value;
	}
	
	public void setInsertMessageDigests(boolean Value) {
		FInsertMessageDigests = Value;
	}
	
	public void setInsertSigningCertificateAttr(boolean Value) {
		FInsertSigningCertificateAttr = Value;
	}
	
	public void setInsertSigningTime(boolean Value) {
		FInsertSigningTime = Value;
	}
	
	public void setSgnDataVersion(int Value) {
		FSgnDataVersion = Value;
	}
	
	/**
	 * Setting the empty date-time here makes saveToRDN skip the signing-time entry.
	 */
	public void setSigningTime(Date Value) {
		FSigningTime = Value;
	}
	
	public void setTimestamp(boolean Value) {
		FTimestamp = Value;
	}
	
	/**
	 * The code must be one that getOIDByHashAlgorithm can map, since saveToRDN stores the OID
	 * rather than the code.
	 */
	public void setTimestampHashAlgorithm(int Value) {
		FTimestampHashAlgorithm = Value;
	}
	
	/**
	 * The array reference is kept as given; later changes to the caller's array show through.
	 */
	public void setTimestampServiceID(byte[] Value) {
		FTimestampServiceID = Value;
	}
	
	public void setUseGeneralizedTimeFormat(boolean Value) {
		FUseGeneralizedTimeFormat = Value;
	}
	
	public void setUsePSS(boolean Value) {
		FUsePSS = Value;
	}
	
	public void setUseUndefSize(boolean Value) {
		FUseUndefSize = Value;
	}
	

}
