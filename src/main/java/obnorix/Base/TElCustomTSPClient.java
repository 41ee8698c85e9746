/*
 * Builds time-stamp requests and parses time-stamp replies, keeping the parsed token state in the
 * owned FTSPInfo object. createRequest chooses between a bare RFC 3161 request, built by
 * createRequestRFC3161 with messageImprint, and the same request signed as CMS by
 * createRequestCMS. processReply undoes any Base64 encoding, reads the status fields and passes
 * the token to processTimestampToken, which parses it into FTSPInfo and raises the certificate
 * validation event. matchTSPRequirements then checks nonce, imprint and certificates in FTSPInfo
 * against the request. Options bits, both hash algorithms and the three events are shared state
 * read on both the request and the reply path.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public abstract class TElCustomTSPClient extends TElTSPClass {

	protected TElCustomCertStorage FCertStorage;
	protected boolean FIncludeCertificates;
	protected TSBTSPBeforeSignEvent FOnBeforeSign =  new TSBTSPBeforeSignEvent();
	protected TSBCertificateValidationEvent FOnCertificateValidate = new TSBCertificateValidationEvent();
	protected TSBTSPErrorEvent FOnTSPError = new TSBTSPErrorEvent();
	/**
	 * Owned by this client: created in the constructor and freed in Destroy. It carries the
	 * request nonce and, after parsing, the response nonce, imprint and certificates.
	 */
	protected TElClientTSPInfo FTSPInfo;
	protected int FHashAlgorithm;
	protected int FCMSSignHashAlgorithm;
	/**
	 * Raw OID content bytes, written as reqPolicy when non-empty.
	 */
	protected byte[] FReqPolicy;
	/**
	 * Bitmask of the SBTSPClient tso* flags.
	 */
	protected int FOptions;
	protected int FRequestFormat;
	/**
	 * Copy of the last reply after Base64 decoding. It is set before parsing, so it is kept even
	 * when parsing fails.
	 */
	protected byte[] FReplyBlob;

	
	/**
	 * The owner argument is ignored.
	 */
	public TElCustomTSPClient(TSBBaseObject aowner) {
		this();
	}
	
	public TElCustomTSPClient() {
		super();
		FTSPInfo = new TElClientTSPInfo();
		FTSPInfo.FOwner = this;
		setIncludeCertificates(true);
		FHashAlgorithm = 28932;
		FCMSSignHashAlgorithm = 28932;
		FReqPolicy  = SBUtils.emptyArray();
		FOptions = 0;
		FRequestFormat = SBTSPClient.tsfRFC3161;
		FReplyBlob = SBUtils.emptyArray();
	}

	
	
	@Override
	public void Destroy() {
		// freeAndNil works on an array slot so it can clear the reference; reading the slot back
		// stores that result in the field.
		Object[] tspInfo_ref = new Object[] {FTSPInfo};
		SBUtils.freeAndNil(tspInfo_ref);
		FTSPInfo = (TElClientTSPInfo) tspInfo_ref[0];
		byte[][] reqPolicy_ref = new byte[][] {FReqPolicy};
		SBUtils.releaseArray(reqPolicy_ref);
		FReqPolicy = reqPolicy_ref[0];
		// The storage is only dropped here, because setCertStorage stores the caller's object
		// without creating one.
		FCertStorage = null;
		super.Destroy();
	}

	

	/**
	 * Writes a DER TimeStampReq into data[0]: version 1, messageImprint, optional reqPolicy,
	 * optional nonce, certReq. It always returns 0.
	 */
	protected final int createRequestRFC3161(byte[] msgImprint, byte[][] data) {
		
		TElByteArrayList algId = new TElByteArrayList();
		try {
			algId.add(SBASN1.writeInteger(1, (byte) 2));
			algId.add(messageImprint(msgImprint));
			if ((FReqPolicy != null ? FReqPolicy.length : 0)  > 0 || (getOptions() & SBTSPClient.tsoIncludeReqPolicy) == SBTSPClient.tsoIncludeReqPolicy) {
				algId.add(SBASN1.writeOID(FReqPolicy));
			}
			
			
			if ((FTSPInfo.getNonce() != null ?FTSPInfo.getNonce().length : 0) != 0) {
				
				// the nonce is cut down to 8 bytes
				if ((FTSPInfo.FNonce != null) && ((FTSPInfo.FNonce != null ? FTSPInfo.FNonce.length : 0) > 8))
				{
					// The shortened nonce is stored back into FTSPInfo, so later nonce matching
					// uses it. A 20-byte nonce keeps only its first 8 bytes.
					FTSPInfo.FNonce = (byte[]) system.fpc_setlength_dynarr_generic(FTSPInfo.FNonce, new byte[8], false, true);
				}
				// Written as a primitive INTEGER (tag 2) whose content is the nonce bytes.
				algId.add(SBASN1.writePrimitive((byte) 2, FTSPInfo.FNonce));
			}
			// certReq follows FIncludeCertificates. matchTSPRequirements later rejects a reply
			// that carries certificates when this was false.
			algId.add(SBASN1.writeBoolean(FIncludeCertificates));
			data[0] = SBASN1.writeListSequence(algId);
		}
		finally {
			SBUtils.freeAndNil(Object[].class.cast(new Object[] {algId}));
		}
		return 0;
	}

	
	/**
	 * Signs the RFC 3161 request bytes as CMS with the certificates in FCertStorage. The result is
	 * the signer's return code from the second sign call.
	 */
	protected final int createRequestCMS(byte[] msgImprint, byte[][] data) {
		int result = 0;
		TSBInteger sz = new TSBInteger();
		byte[] copy = new byte[0];
		byte[][] copy_ref = new byte[][] { copy };
		createRequestRFC3161(msgImprint, copy_ref);
		copy = copy_ref[0];
		TElMessageSigner signer = new TElMessageSigner();
		try {
			signer.setHashAlgorithm(FCMSSignHashAlgorithm);
			signer.setCertStorage(FCertStorage);
			signer.setIncludeCertificates(true);
			signer.setUseUndefSize(false);
			// Lets the handler change signer settings after the defaults above are set and before
			// signing.
			if (FOnBeforeSign.method.code != null)
			{
					FOnBeforeSign.invoke(this, signer);
			}
			// first call only reports the required size
			TSBInteger.assign(0).fpcDeepCopy(sz);
			result = signer.sign(copy, data[0], sz, false);
			// sz now holds the size the signer needs. The buffer is resized, the second call fills
			// it, and the final resize trims it to the length actually written.
			data[0] = (byte[]) system.fpc_setlength_dynarr_generic(data[0], new byte[TSBInteger.assign(sz)], false, true);
			result = signer.sign(copy, data[0], sz, false);
			data[0] = (byte[]) system.fpc_setlength_dynarr_generic(data[0], new byte[TSBInteger.assign(sz)], false, true);
		}
		finally {
			// Runs even on exceptions, so the signer and the temporary request copy are always
			// released.
			SBUtils.freeAndNil(Object[].class.cast(new Object[] {signer}));
			byte[][] copy_release = new byte[][] { copy };
			SBUtils.releaseArray(copy_release);
		}
		return result;
	}

	
	protected final int createRequest(byte[] msgImprint, byte[][] data) {
		int result = 0;
		byte[] seed = SBUtils.emptyArray();
		SBRandom.sbRndSeed(seed);
		// Any format value other than tsfRFC3161 selects the CMS path.
		if (FRequestFormat != SBTSPClient.tsfRFC3161) {
			byte[][] data_ref = new byte[][] { data[0] };
			result = createRequestCMS(msgImprint, data_ref);
			data[0] = data_ref[0];
		}
		else {
			byte[][] data_ref = new byte[][] { data[0] };
			result = createRequestRFC3161(msgImprint, data_ref);
			data[0] = data_ref[0];
		}
		return result;
	}

	
	/**
	 * Checks nonce, then imprint, then certificates, and returns the code of the first failure, or
	 * 0.
	 */
	protected final int matchTSPRequirements(byte[] msgImprint) {
		
		int result = 0;
		// Leading zeros are trimmed from both sides, so a nonce 00 01 02 matches a response nonce
		// 01 02. tsoIgnoreBadNonce skips this check entirely.
		if ((getOptions() & SBTSPClient.tsoIgnoreBadNonce)  != 0 || SBBufferUtils.compareMem(SBBufferUtils.trimLeadingZeros(FTSPInfo.getNonce()), SBBufferUtils.trimLeadingZeros(FTSPInfo.getResponseNonce()))) {
		}
		else {
			return 83975;
		}
		if (validateImprint(FHashAlgorithm, msgImprint, FTSPInfo.FMessageImprint)) {
		}
		else {
			return 83974;
		}
		// Fails only when certificates were not requested and the token still holds one or more.
		if (getIncludeCertificates() || getTSPInfo().getCertificates().getCount()  <= 0) {
		}
		else {
			return 83976;
		}
		return result;
	}

	
	/**
	 * Builds SEQUENCE { SEQUENCE { hash OID }, OCTET STRING hash }. messageHash is written as
	 * given, so the caller must have computed it with FHashAlgorithm.
	 */
	protected final byte[] messageImprint(byte[] messageHash) {
		byte[] encodedHashAlgId = null;
		byte[] mi = null;
		
		
		TElByteArrayList hashAlgParams = new TElByteArrayList();
		try {
			hashAlgParams.add(SBASN1.writeOID(SBConstants.getOIDByHashAlgorithm(FHashAlgorithm)));
			encodedHashAlgId = SBASN1.writeListSequence(hashAlgParams);
		}
		finally {
			SBUtils.freeAndNil(Object[].class.cast(new Object[] {hashAlgParams}));
		}
		
		// The list is freed above and rebuilt to hold the outer sequence's two elements.
		hashAlgParams = new TElByteArrayList();
		try {
			hashAlgParams.add(encodedHashAlgId);
			hashAlgParams.add(SBASN1.writeOctetString(messageHash));
			mi = SBASN1.writeListSequence(hashAlgParams);
		}
		finally {
			SBUtils.freeAndNil(Object[].class.cast(new Object[] {hashAlgParams}));
		}
		return mi;
	}

	
	/**
	 * Does nothing when no handler is assigned.
	 */
	protected final void doTSPError(int errorCode, int hashAlgorithm, int signAlgorithm, String message) {
		if (FOnTSPError.method.code != null)
		{
				FOnTSPError.invoke(this, errorCode, hashAlgorithm, signAlgorithm, message);
		}
	}

	
	
	protected void doCertificateValidate(TElX509Certificate certificate, TElCustomCertStorage certStorage, TSBCertificateValidity[] validity, int[] reason, TSBBoolean doContinue) {
		// Set to true first, so with no handler assigned the caller continues.
		TSBBoolean.assign(true).fpcDeepCopy(doContinue);
		if (FOnCertificateValidate.method.code != null)
		{
			// The handler sees validity, reason and doContinue, and may change all three; the
			// changed values are copied back to the caller's slots.
			TElCertificateValidationEventParams eventParams = new TElCertificateValidationEventParams();
			try {
				eventParams.Validity = validity[0];
				eventParams.Reason = reason[0];
				eventParams.DoContinue = TSBBoolean.assign(doContinue);
				FOnCertificateValidate.invoke(this, certificate, certStorage, eventParams);
				validity[0] = eventParams.Validity;
				reason[0] = eventParams.Reason;
				TSBBoolean.assign(eventParams.DoContinue).fpcDeepCopy(doContinue);
			}
			finally {
				SBUtils.freeAndNil(Object[].class.cast(new Object[] {eventParams}));
			}
		}
	}
	
	/**
	 * state.$self is the client whose reply is being processed. The ignore-bad-signature flag is
	 * set from the options before parseCMS runs.
	 */
	public static final int $processReply$325$processTimestampToken(TSPClientFrame88 state, byte[] blob) {
		TSBBoolean contw = new TSBBoolean();
		TSBCertificateValidity validity = TSBCertificateValidity.cvOk;
		TSBCertificateValidity[] tmp_validity = new TSBCertificateValidity[1];
		int[] tmp_reason = new int[1];
		int result = 0;
		
		state.$self.FTSPInfo.setIgnoreBadSignature((state.$self.getOptions() & SBTSPClient.tsoIgnoreBadSignature) == SBTSPClient.tsoIgnoreBadSignature);
		
		
		result = state.$self.FTSPInfo.parseCMS(blob);
		// Validation runs only after a successful parse, when certificates were requested and bad
		// signatures are not ignored. Validity starts at cvInvalid, so only a handler can make it
		// cvOk.
		if (result == 0 && state.$self.getIncludeCertificates() && !state.$self.FTSPInfo.getIgnoreBadSignature()) {
			validity = TSBCertificateValidity.cvInvalid;
			TSBBoolean.assign(true).fpcDeepCopy(contw);
			tmp_validity[0] = validity;
			tmp_reason[0] = 0;
			state.$self.doCertificateValidate(state.$self.FTSPInfo.getSignerCertificate(), state.$self.FTSPInfo.getCertificates(), tmp_validity, tmp_reason, contw);
			validity = tmp_validity[0];
			// With no handler, contw stays true and the result stays 0 even though validity is
			// cvInvalid. 8204 needs a non-OK validity and a handler that cleared the continue
			// flag.
			if ((validity.fpcOrdinal() != 0) && TSBBoolean.not(contw)) {
				result = 8204;
			}
		}
		
		return result;
	}
	
	
	/**
	 * Outputs are reset first. errcode and failureInfo receive the PKIStatus and failInfo values,
	 * and fixedBlob receives the DER token that was passed to processTimestampToken.
	 */
	protected final int processReply(byte[] blob, int[] errcode, int[] failureInfo, byte[][] fixedBlob, String[] statusString) {
		TSPClientFrame88 state = new TSPClientFrame88();
		
		TElASN1SimpleTag tag = null;
		fixedBlob[0] = null;
		statusString[0] = null;
		int result = 0;
		byte[] tmp_blob = new byte[0];
		errcode[0] = 0;
		failureInfo[0] = 0;
		state.$self = this;
		
		
		byte[] seed = SBUtils.emptyArray();
		SBRandom.sbRndSeed(seed);
		try  {
			statusString[0] = "";
			int blob_size = (blob != null ? blob.length : 0);
			boolean is_pem = SBPEM.isBase64UnicodeSequence(blob, 0, (blob != null ? blob.length : 0));
			// Wide-character Base64 is tested before plain Base64. The buffer is sized to the
			// input, then trimmed to the decoded length; 8 Base64 characters give 6 bytes.
			if (is_pem) {
				tmp_blob = (byte[]) system.fpc_setlength_dynarr_generic(tmp_blob, new byte[blob != null ? blob.length : 0], false, true);
				byte[][] tmp_blob_ref = new byte[1][];
				tmp_blob_ref[0] = tmp_blob;
				int[] base64_decode_cycle_ref = new int[1];
				base64_decode_cycle_ref[0] = blob_size;
				SBEncoding.base64UnicodeDecode(blob, tmp_blob_ref, base64_decode_cycle_ref);
				tmp_blob = tmp_blob_ref[0];
				tmp_blob = (byte[]) system.fpc_setlength_dynarr_generic(tmp_blob, new byte[base64_decode_cycle_ref[0]], false, true);
			}
			else {
				is_pem = SBPEM.isBase64Sequence(blob, 0, (blob != null ? blob.length : 0));
				if (is_pem) {
					tmp_blob = (byte[]) system.fpc_setlength_dynarr_generic(tmp_blob, new byte[blob != null ? blob.length : 0], false, true);
					byte[][] base64_decode_cycle_ref = new byte[1][];
					base64_decode_cycle_ref[0] = tmp_blob;
					int[] base64_decode_cycle_ref1 = new int[1];
					base64_decode_cycle_ref1[0] = blob_size;
					SBEncoding.base64Decode(blob, base64_decode_cycle_ref, base64_decode_cycle_ref1);
					tmp_blob = base64_decode_cycle_ref[0];
					tmp_blob = (byte[]) system.fpc_setlength_dynarr_generic(tmp_blob, new byte[base64_decode_cycle_ref1[0]], false, true);
				}
				else {
					tmp_blob = blob;
				}
			}
			fixedBlob[0] = SBUtils.emptyArray();
			errcode[0] = 0;
			failureInfo[0] = 0;
			
			
			state.$self.FReplyBlob = SBBufferUtils.cloneArray(tmp_blob);
			try  {
				TElASN1ConstrainedTag rootTag = TElASN1ConstrainedTag.createInstance();
				try  {
					try  {
						// A load failure returns an error code. An exception goes to
						// defaultExceptionHandler and is rethrown when that returns true.
						if (rootTag.loadFromBufferSingle(tmp_blob) == -1)
						{
							return 83973;
						}
					}
					catch (Exception loadError) {
						if (SBBaseClasses.defaultExceptionHandler(loadError, state.$self.getInternalObjectID())) throw loadError;
						return 83973;
					}
					if (rootTag.getCount() == 0) {
						return 83973;
					}
					TElASN1ConstrainedTag tsrTag = (TElASN1ConstrainedTag)rootTag.getField(0);
					if (tsrTag == null || !tsrTag.getIsConstrained() || tsrTag.getCount() < 1) {
						return 83973;
					}
					TElASN1CustomTag statusTag = tsrTag.getField(0);
					if (statusTag == null) {
						return 83973;
					}
					if (!statusTag.getIsConstrained()) {
						// no status info: the whole blob is processed as a timestamp token
						result = $processReply$325$processTimestampToken(state, tmp_blob);
						
						
						// fixedBlob receives the input as passed in, before any Base64 decoding.
						if (result == 0 || result == 8204) {
							fixedBlob[0] = SBBufferUtils.cloneArray(blob);
							return result;
						}
						else {
							return 83973;
						}
					}
					TElASN1ConstrainedTag pkiStatusInfoTag = (TElASN1ConstrainedTag)statusTag;
					if (pkiStatusInfoTag == null || !pkiStatusInfoTag.getIsConstrained()) {
						return 83973;
					}
					TElASN1SimpleTag statusTag1 = (TElASN1SimpleTag)pkiStatusInfoTag.getField(0);
					// The first PKIStatusInfo element must be a primitive INTEGER (tag 2).
					if (statusTag1 == null || statusTag1.getIsConstrained() || (statusTag1.getTagId() & 255) != 2) {
						return 83973;
					}
					errcode[0] = SBASN1Tree.asn1ReadInteger(statusTag1);
					// A primitive second element is kept as the failInfo candidate. A missing one
					// falls back to the third element. A constructed one is read as free text from
					// its first entry.
					TElASN1CustomTag statusTag2 = pkiStatusInfoTag.getField(1);
					if (statusTag2 == null || !statusTag2.getIsConstrained()) {
						if (statusTag2 == null || statusTag2.getIsConstrained()) {
							statusTag2 = pkiStatusInfoTag.getField(2);
						}
					}
					else {
						// status text is the first element of the constructed field
						TElASN1SimpleTag statusTextTag = (TElASN1SimpleTag)((TElASN1ConstrainedTag)statusTag2).getField(0);
						statusTag2 = statusTextTag;
						if (statusTag2 != null && !statusTag2.getIsConstrained()) {
							statusString[0] = SBASN1Tree.asn1ReadString(statusTextTag.getContent(), statusTag2.getTagId() & 255);
						}
					}
					if (statusTag2 != null && !statusTag2.getIsConstrained()) {
						tag = (TElASN1SimpleTag)statusTag2;
					}
					// failInfo is read only when the chosen tag is a BIT STRING (tag 3).
					if (tag != null && (tag.getTagId() & 255) == 3) {
						failureInfo[0] = SBASN1Tree.asn1ReadInteger(tag);
					}
					// The second element of the outer sequence is the token. The first
					// saveToBuffer, with an empty buffer, reports the size in blob_ref; the second
					// writes the bytes.
					TElASN1CustomTag tspTokenTag = (TElASN1ConstrainedTag)tsrTag.getField(1);
					if (tspTokenTag != null && tspTokenTag.getIsConstrained()) {
						fixedBlob[0] = (byte[]) system.fpc_setlength_dynarr_generic(fixedBlob[0], new byte[0], false, true);
						byte[][] fixedBlob_ref = new byte[1][];
						fixedBlob_ref[0] = fixedBlob[0];
						int[] blob_ref = new int[1];
						blob_ref[0] = 0;
						tspTokenTag.saveToBuffer(fixedBlob_ref, blob_ref);
						fixedBlob[0] = fixedBlob_ref[0];
						fixedBlob[0] = (byte[]) system.fpc_setlength_dynarr_generic(fixedBlob[0], new byte[blob_ref[0]], false, true);
						fixedBlob_ref = new byte[1][];
						fixedBlob_ref[0] = fixedBlob[0];
						tspTokenTag.saveToBuffer(fixedBlob_ref, blob_ref);
						fixedBlob[0] = fixedBlob_ref[0];
						fixedBlob[0] = (byte[]) system.fpc_setlength_dynarr_generic(fixedBlob[0], new byte[blob_ref[0]], false, true);
						result = $processReply$325$processTimestampToken(state, fixedBlob[0]);
						return result;
					}
				}
				finally {
					SBUtils.freeAndNil(Object[].class.cast(new Object[] {rootTag}));
				}
			}
			catch (Exception parseError) {
				if (SBBaseClasses.defaultExceptionHandler(parseError, state.$self.getInternalObjectID())) throw parseError;
				
				// Status 2 is not 0 or 1, so the check below turns it into an error result.
				errcode[0] = 2;
				failureInfo[0] = 25;
			}
			// Reached only when no token element was found or an exception was absorbed. Statuses
			// 0 and 1 (granted, and granted with modifications) leave result at 0.
			if (errcode[0] == 0 || errcode[0] == 1) {
			}
			else {
				result = 81925;
			}
		}
		finally {
			byte[][] tmp_blob_release = new byte[][] { tmp_blob };
			SBUtils.releaseArray(tmp_blob_release);
		}
		return result;
	}

	
	/**
	 * Parses a reply without request state by turning on the ignore-bad-nonce and
	 * ignore-bad-signature options. The ignored signature also means the validation event is
	 * skipped.
	 */
	public final int justProcessReply(byte[] tsReplyData, int[] status, int[] failInfo, byte[][] resultTimestampToken, String[] statusString) {
		resultTimestampToken[0] = null;
		statusString[0] = null;
		status[0] = 0;
		failInfo[0] = 0;
		int savedOptions = FOptions;
		FOptions |= SBTSPClient.tsoIgnoreBadNonce | SBTSPClient.tsoIgnoreBadSignature;
		
		int[] status_ref = null;
		status_ref = new int[1];
		status_ref[0] = status[0];
		int[] failInfo_ref = null;
		failInfo_ref = new int[1];
		failInfo_ref[0] = failInfo[0];
		byte[][] resultTimestampToken_ref = null;
		resultTimestampToken_ref = new byte[1][];
		resultTimestampToken_ref[0] = resultTimestampToken[0];
		String[] statusString_ref = null;
		statusString_ref = new String[1];
		statusString_ref[0] = statusString[0];
		int result;
		try {
			result = processReply(tsReplyData, status_ref, failInfo_ref, resultTimestampToken_ref, statusString_ref);
		}
		finally {
			// Restores the caller's options even when processReply throws.
			FOptions = savedOptions;
		}
		status[0] = status_ref[0];
		failInfo[0] = failInfo_ref[0];
		resultTimestampToken[0] = resultTimestampToken_ref[0];
		statusString[0] = statusString_ref[0];
		return result;
	}

	
	public final void setReqPolicy(byte[] oid) {
		// Cloned, so later changes to the caller's array do not change the request.
		FReqPolicy = SBBufferUtils.cloneArray(oid);
	}
	
	public abstract int timestamp(byte[] msgImprint_ref, TElTSPReply tSPReply);

	

	static {
		{
				fpc_init_typed_consts_helper();
		}
	}
	
	public int getCMSSignHashAlgorithm() {
		return FCMSSignHashAlgorithm;
	}
	
	public TElCustomCertStorage getCertStorage() {
		return FCertStorage;
	}
	
	public final void setCertStorage(TElCustomCertStorage property) {
		FCertStorage = property;
	}
	
	public int getHashAlgorithm() {
		return FHashAlgorithm;
	}
	
	public boolean getIncludeCertificates() {
		return FIncludeCertificates;
	}
	
	/**
	 * Event getters return deep copies, and the setters copy into the stored record, so the caller
	 * never holds the stored event object.
	 */
	public TSBTSPBeforeSignEvent getOnBeforeSign() {
		TSBTSPBeforeSignEvent result = new TSBTSPBeforeSignEvent();
		FOnBeforeSign.fpcDeepCopy(result);
		return result;
	}
	
	public TSBCertificateValidationEvent getOnCertificateValidate() {
		TSBCertificateValidationEvent result = new TSBCertificateValidationEvent();
		FOnCertificateValidate.fpcDeepCopy(result);
		return result;
	}
	
	public TSBTSPErrorEvent getOnTSPError() {
		TSBTSPErrorEvent result = new TSBTSPErrorEvent();
		FOnTSPError.fpcDeepCopy(result);
		return result;
	}
	
	public int getOptions() {
		return FOptions;
	}
	
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getReplyBlob() {
		return FReplyBlob;
	}
	
	public byte[] getReqPolicy() {
		return FReqPolicy;
	}
	
	public int getRequestFormat() {
		return FRequestFormat;
	}
	
	public TElClientTSPInfo getTSPInfo() {
		return FTSPInfo;
	}
	
	public void setCMSSignHashAlgorithm(int property) {
		FCMSSignHashAlgorithm = property;
	}
	
	public void setHashAlgorithm(int property) {
		FHashAlgorithm = property;
	}
	
	/**
	 * Affects certReq in requests, whether the token's signer certificate is validated, and the
	 * certificate check in matchTSPRequirements.
	 */
	public void setIncludeCertificates(boolean property) {
		FIncludeCertificates = property;
	}
	
	public void setOnBeforeSign(TSBTSPBeforeSignEvent property) {
		property.fpcDeepCopy(FOnBeforeSign);
	}
	
	public void setOnCertificateValidate(TSBCertificateValidationEvent property) {
		property.fpcDeepCopy(FOnCertificateValidate);
	}
	
	public void setOnTSPError(TSBTSPErrorEvent property) {
		property.fpcDeepCopy(FOnTSPError);
	}
	
	public void setOptions(int property) {
		FOptions = property;
	}
	
	public void setRequestFormat(int property) {
		FRequestFormat = property;
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	
}
