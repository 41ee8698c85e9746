/*
 * Builds signed messages from input that is already a hash, as one kind of sign operation handler.
 * The overridden sign method takes the signing certificate from the storage set on the handler and
 * reads options from the parameter list passed in. It configures a message signer with those
 * options and runs it twice: first to learn the output size, then to fill the buffer. Two events
 * let the caller adjust the signer and supply a timestamp client. The storage must be set before
 * signing, and the static helpers read parameters by OID from the context that sign builds.
 */
package obnorix.DC;

import org.freepascal.rtl.system;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDC;
import obnorix.Base.SBDCPKIConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCPKCS7SignParameters;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;

/**
 * <p><strong>Handles PKCS#7 signing operations over precomputed hashes.</strong></p>
 */
public
		class TElDCPKCS7SignOperationHandler extends obnorix.DC.TElDCSignOperationHandler {

	/* public methods */

	@Override
	public void Destroy() {
		// Only the reference is dropped; the storage is not freed here, so whoever assigned it
		// keeps ownership.
		FCertStorage = null;
		super.Destroy();
	}


	/* protected methods */

	@Override
	protected boolean isOperationSupported(obnorix.Base.TSBDCOperation operation, String operationId) {
		boolean result;
		// Logging runs only when a dumper exists and its level is nonzero; it never changes the
		// result.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCPKCS7", "TElDCPKCS7SignOperationHandler", "IsOperationSupported", "Operation: " + SBStrUtils.intToStr(operation.fpcOrdinal()));
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCPKCS7", "TElDCPKCS7SignOperationHandler", "IsOperationSupported", "OperationID: " + operationId);
		}

		// Support depends first on the operation kind, then on the ID filter below.
		result = false;
		// only the signing operation (ordinal 2) is handled
		if (operation.fpcOrdinal() == 2)
			result = true;

		if (result) {
			// An empty or null ID passes when no accepted IDs are registered; with a non-empty
			// list, the list lookup decides. A non-empty ID must appear in the list, so an empty
			// list rejects every named operation.
			if ((operationId == null ? 0 : operationId.length()) <= 0) {
				if (FAcceptedOperationIDs.getCount() != 0 && FAcceptedOperationIDs.indexOf(operationId) < 0)
					result = false;
				else
					result = true;
			} else {
				if (FAcceptedOperationIDs.indexOf(operationId) < 0)
					result = false;
				else
					result = true;
			}
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCPKCS7", "TElDCPKCS7SignOperationHandler", "IsOperationSupported", "Result: " + SBUtils.sbBoolToStr(result));
		}
		return result;
	}


	/* signing helpers */

	public static final byte[] readParameter(PKCS7SignNestedVars context,
	                                         byte[] oid,
	                                         byte[] def) {
		byte[] result;
		int i;
		int stop;
		i = 0;
		// Scans the parameters in order and returns the value, via cloneArray, of the first entry
		// whose OID matches, so a later duplicate OID is ignored. With no match, or an empty list
		// that skips the loop, def is returned via cloneArray.
		stop = context.InputPars.getCount() - 1;
		if (i <= stop)
			do {
				if (SBBufferUtils.compareContent(oid, context.InputPars.getOID(i))) {
					result = SBBufferUtils.cloneArray(context.InputPars.getValue(i));
					return result;
				}

				i++;
			} while (!(i > stop));

		result = SBBufferUtils.cloneArray(def);
		return result;
	}

	public static final boolean readBooleanParameter(PKCS7SignNestedVars context,
	                                                 byte[] oid,
	                                                 boolean def) {
		boolean result;
		// A missing OID yields an empty array, which is handed to the conversion together with
		// def.
		result = SBDC.dcByteArrayToBool(TElDCPKCS7SignOperationHandler.readParameter(context, oid, SBUtils.emptyArray()), def);
		return result;
	}

	public static final void readAttributesParameter(PKCS7SignNestedVars context,
	                                                 byte[] oid,
	                                                 TElPKCS7Attributes attrs) {
		byte[] buf;

		buf = TElDCPKCS7SignOperationHandler.readParameter(context, oid, SBUtils.emptyArray());
		// Attributes are loaded only from a non-empty value; when the OID is absent or its value
		// is empty, attrs keeps whatever it already held.
		if ((buf != null ? buf.length : 0) > 0)
			attrs.loadFromBuffer(buf, 0, buf != null ? buf.length : 0);
	}

	public static final void checkSigningOption(PKCS7SignNestedVars context,
	                                            short flag,
	                                            boolean check) {
		// Clears or sets just the given bit. For example, options 19 with flag 2 and check false
		// give 19 & ~2 = 17, while check true gives 19 | 2 = 19.
		if (!check)
			context.Signer.setSigningOptions((short) (context.Signer.getSigningOptions() & (short) (~(flag))));
		else
			context.Signer.setSigningOptions((short) (context.Signer.getSigningOptions() | flag));
	}

	@Override
	protected byte[] sign(byte[] data,
	                      byte[] hashAlg,
	                      obnorix.Base.TSBDCRequestedCertificatesOption requestedCertificates,
	                      obnorix.Base.TElRelativeDistinguishedName signingCertInfo,
	                      obnorix.Base.TElRelativeDistinguishedName additionalParams,
	                      obnorix.Base.TElRelativeDistinguishedName output,
	                      obnorix.Base.TElRelativeDistinguishedName result) {
		byte[] Result = null;
		int len = 0;
		TSBBoolean TSPReq = new TSBBoolean();
		TSBInteger outSize = new TSBInteger();
		int I = 0;
		PKCS7SignNestedVars ctx;

		byte[] signature = new byte[0];
		TElDCPKCS7SignParameters Pars;
		TElCustomTSPClient TSPClient;
		TElMemoryCertStorage Tmp;
		TElX509Certificate Cert;
		// ctx carries the signer and the input parameters so the static helpers can reach them.
		ctx = new PKCS7SignNestedVars();
		ctx.hiddenSigner = null;
		ctx.InputPars = additionalParams;
		SBUtils.checkLicenseKey();
		// The check fails only when a license key is set and lacks the required package; with no
		// key set it passes here.
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(26))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DC", "SBDCPKCS7", "TElDCPKCS7SignOperationHandler", "Sign", "Data:");
			SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DC", "SBDCPKCS7", "TElDCPKCS7SignOperationHandler", "Sign", data, 0, data != null ? data.length : 0);
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCPKCS7", "TElDCPKCS7SignOperationHandler", "Sign", "HashAlg:");
			SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCPKCS7", "TElDCPKCS7SignOperationHandler", "Sign", hashAlg, 0, hashAlg != null ? hashAlg.length : 0);
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCPKCS7", "TElDCPKCS7SignOperationHandler", "Sign", "RequestedCertificates: " + SBStrUtils.intToStr(requestedCertificates.fpcOrdinal()));
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCPKCS7", "TElDCPKCS7SignOperationHandler", "Sign", "SigningCertInfo Count: " + SBStrUtils.intToStr(signingCertInfo.getCount()));
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCPKCS7", "TElDCPKCS7SignOperationHandler", "Sign", "InputPars Count: " + SBStrUtils.intToStr(ctx.InputPars.getCount()));
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCPKCS7", "TElDCPKCS7SignOperationHandler", "Sign", "Keys Count: " + SBStrUtils.intToStr(output.getCount()));
		}

		// Fails before any allocation when no storage was assigned.
		if (FCertStorage == null)
			throw new EElDCPKCS7SignOperationHandlerError(131078, "No signing certificate");

		Cert = null;
		TSPClient = null;
		Tmp = new TElMemoryCertStorage(null);
		try {
			// A one-element array acts as an out argument: prepareCertificates places the signing
			// certificate in it and collects further certificates into Tmp.
			TElX509Certificate[] certs = {Cert};
			prepareCertificates(requestedCertificates, signingCertInfo, FCertStorage, certs, Tmp);
			Cert = certs[0];
			// A null slot after the call is reported with the same error code as a missing
			// storage.
			if (Cert == null)
				throw new EElDCPKCS7SignOperationHandlerError(131078, "No signing certificate");

			Pars = new TElDCPKCS7SignParameters();
			try {
				// Option values come from the same parameter list the static helpers read.
				Pars.loadFromRDN(ctx.InputPars);
				ctx.Signer = new TElMessageSigner(null);
				try {
					// The signer treats data as a digest already computed with the algorithm named
					// by the hashAlg OID.
					ctx.Signer.setInputIsHash(true);
					ctx.Signer.setSignatureType(obnorix.Base.TSBMessageSignatureType.mstPublicKey);
					ctx.Signer.setCertStorage(FCertStorage);
					ctx.Signer.setHashAlgorithm(SBConstants.getHashAlgorithmByOID(hashAlg));
					Pars.getCustomSignedAttributes().copy(ctx.Signer.getAuthenticatedAttributes());
					Pars.getCustomUnsignedAttributes().copy(ctx.Signer.getUnauthenticatedAttributes());
					ctx.Signer.setContentType(SBBufferUtils.cloneArray(Pars.getContentType()));
					ctx.Signer.setSigningTime(Pars.getSigningTime());
					ctx.Signer.setIncludeCertificates(Pars.getIncludeCertsToSgnData());
					ctx.Signer.setIncludeChain(Pars.getIncludeCertChain());
					ctx.Signer.setUseUndefSize(Pars.getUseUndefSize());
					ctx.Signer.setUsePSS(Pars.getUsePSS());
					// Each flag bit is set when its parameter is true and cleared otherwise, so
					// the outcome does not depend on the signer's prior options.
					TElDCPKCS7SignOperationHandler.checkSigningOption(ctx, (short) 32, Pars.getUseGeneralizedTimeFormat());
					TElDCPKCS7SignOperationHandler.checkSigningOption(ctx, (short) 1, Pars.getInsertMessageDigests());
					TElDCPKCS7SignOperationHandler.checkSigningOption(ctx, (short) 2, Pars.getIgnoreTimestampFailure());
					TElDCPKCS7SignOperationHandler.checkSigningOption(ctx, (short) 16, Pars.getInsertSigningTime());
					if (Pars.getTimestamp()) {
						byte[] timestampServiceID = Pars.getTimestampServiceID();
						// TSPReq starts true and the event can set it false to refuse. If no
						// handler is assigned, TSPReq stays true and TSPClient stays null, so
						// signing goes on without a timestamp client.
						TSBBoolean.assign(true).fpcDeepCopy(TSPReq);
						if (FOnTSPClientNeeded.method.code != null) {
							TElCustomTSPClient[] clients = {null};
							FOnTSPClientNeeded.invoke(this, timestampServiceID, clients, TSPReq);
							TSPClient = clients[0];
						}

						if (TSBBoolean.not(TSPReq))
							throw new EElDCPKCS7SignOperationHandlerError("Failed to acquire a TSP client object");

						if (TSPClient != null) {
							TSPClient.setHashAlgorithm(Pars.getTimestampHashAlgorithm());
							ctx.Signer.setTSPClient(TSPClient);
						}
					}

					// Runs after all options are applied and before signing, so a handler can
					// override any of them on the signer.
					if (FOnSignerPrepared.method.code != null)
						FOnSignerPrepared.invoke(this, ctx.Signer);

					// the first call only reports the required output size
					TSBInteger.assign(0).fpcDeepCopy(outSize);
					ctx.Signer.sign(data, 0, data != null ? data.length : 0, signature, 0, outSize, true);
					// The buffer is sized to what the first call reported. The second call writes
					// the signature and returns zero on success; any other value is raised as an
					// error code.
					signature = (byte[]) system.fpc_setlength_dynarr_generic(signature, new byte[TSBInteger.assign(outSize)], false, true);
					len = ctx.Signer.sign(data, 0, data != null ? data.length : 0, signature, 0, outSize, true);
					if (len != 0)
						throw new EElDCPKCS7SignOperationHandlerError(SBStrUtils.format("Signing failed (error code: {0})", new Object[]{len}));

					// The result is resized to the outSize left by the second call.
					Result = (byte[]) system.fpc_setlength_dynarr_generic(signature, new byte[TSBInteger.assign(outSize)], false, true);
				} finally {
					// Signer, parameters and Tmp are freed in reverse order of creation, even when
					// signing throws.
					Object[] os = {ctx.Signer};
					SBUtils.freeAndNil(os);
					ctx.Signer = (TElMessageSigner) os[0];
				}
			} finally {
				Object[] os = {Pars};
				SBUtils.freeAndNil(os);
				Pars = (TElDCPKCS7SignParameters) os[0];
			}

			// The signing certificate is written to output only when the requested option's
			// ordinal is not zero. The extra certificates from Tmp are written under a separate
			// OID either way.
			if (requestedCertificates.fpcOrdinal() != 0)
				addCertToRDN(Cert, output, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE));

			// This runs inside the try, before Tmp is freed, while its certificates are still
			// held.
			for (I = 0; I <= Tmp.getCount() - 1; I++) {
				addCertToRDN(Tmp.getCertificate(I), output, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_CERTIFICATE));
			}

		} finally {
			Object[] os = {Tmp};
			SBUtils.freeAndNil(os);
			Tmp = (TElMemoryCertStorage) os[0];
		}

		// The logged result is the trimmed signature, not the oversized work buffer.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCPKCS7", "TElDCPKCS7SignOperationHandler", "Sign", "Result:");
			SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCPKCS7", "TElDCPKCS7SignOperationHandler", "Sign", Result, 0, Result != null ? Result.length : 0);
		}
		return Result;
	}


	/* protected fields */
	protected TSBDCPKCS7SignerPreparedEvent FOnSignerPrepared = new TSBDCPKCS7SignerPreparedEvent();
	/**
	 * Asked for a timestamp client only when the parameters request a timestamp.
	 */
	protected TSBDCPKCS7TSPClientNeededEvent FOnTSPClientNeeded = new TSBDCPKCS7TSPClientNeededEvent();
	/**
	 * Must be set before sign; it is used both to pick the signing certificate and as the signer's
	 * certificate storage.
	 */
	protected obnorix.Base.TElCustomCertStorage FCertStorage = null;


	/* public properties */

	/**
	 * <p>Indicates the storage where the component will look for the signing certificate.</p>
	 */
	public obnorix.Base.TElCustomCertStorage getCertStorage() {
		return FCertStorage;
	}

	/**
	 * <p>Fires after the signer is prepared.</p>
	 */
	public TSBDCPKCS7SignerPreparedEvent getOnSignerPrepared() {
		TSBDCPKCS7SignerPreparedEvent result = new TSBDCPKCS7SignerPreparedEvent();
		// Returns a deep copy, so changing the returned event does not rebind the handler; use the
		// setter instead.
		FOnSignerPrepared.fpcDeepCopy(result);
		return result;
	}

	/**
	 * <p>Fires when a TSP client object is needed for making a signature timestamp.</p>
	 */
	public TSBDCPKCS7TSPClientNeededEvent getOnTSPClientNeeded() {
		TSBDCPKCS7TSPClientNeededEvent result = new TSBDCPKCS7TSPClientNeededEvent();
		// Same copy semantics as the signer-prepared getter.
		FOnTSPClientNeeded.fpcDeepCopy(result);
		return result;
	}

	/**
	 * <p>Indicates the storage where the component will look for the signing certificate.</p>
	 */
	public void setCertStorage(obnorix.Base.TElCustomCertStorage value) {
		FCertStorage = value;
	}

	/**
	 * <p>Fires after the signer is prepared.</p>
	 */
	public void setOnSignerPrepared(TSBDCPKCS7SignerPreparedEvent value) {
		// Copies value into the field rather than keeping the caller's object.
		value.fpcDeepCopy(FOnSignerPrepared);
	}

	/**
	 * <p>Fires when a TSP client object is needed for making a signature timestamp.</p>
	 */
	public void setOnTSPClientNeeded(TSBDCPKCS7TSPClientNeededEvent value) {
		// Copies value into the field, so later changes to the caller's object are not seen.
		value.fpcDeepCopy(FOnTSPClientNeeded);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		// Runs once when the class is loaded.
		fpc_init_typed_consts_helper();
	}
}
