package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCX509SignParameters;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBString;
import obnorix.DC.TElDCParameters;

public class TElCMSSignature extends TObject {
	protected TSBCMSBeforeSignEvent FOnBeforeSign = new TSBCMSBeforeSignEvent();
	protected TElPKCS7Signer FPKCS7Signer;
	protected TObject FSubject;
	protected int FPublicKeyAlgorithm;
	protected TElPKCS7Attributes FCustomUnsignedAttributes;
	protected boolean FUsePSS;
	protected boolean FUseCachedDigests;

	protected final void signSubject(TElX509Certificate Cert, boolean Remote, TSBCMSRemoteSignCallback Callback, boolean SignAttrs, TObject State, boolean Async, TElDCParameters Params, byte[] Data, TElDCAsyncState[] Operation) {
		TSBString resultString = new TSBString();
		SignSubjectVars vars = new SignSubjectVars();
		TSBCMSRemoteSignCallback CallbackCopy = new TSBCMSRemoteSignCallback();
		// The callback is deep-copied up front, so the remote-signing branch invokes this copy
		// rather than the caller's object.
		Callback.fpcDeepCopy(CallbackCopy);

		byte[] Digest = new byte[0];
		vars.hiddenEncDigest = new byte[0];
		byte[] AsyncID = new byte[0];
		vars.hiddenCrypto = null;
		vars.hiddenAlg = 0;
		vars.hiddenForcePSS = false;
		vars.Cert = Cert;
		vars.self = this;
		try {
			byte[] AsyncData;
			// When the subject is another signature, this is a countersignature: the digest is
			// taken over that signer's encrypted digest instead of over message content.
			if (! ((vars.self.FSubject) instanceof TElCMSSignature)) {
				if (((vars.self.FSubject) instanceof TElSignedCMSMessage) || ((vars.self.FSubject) instanceof TElSignedAndEnvelopedCMSMessage)) {
					// With cached digests off, the digest is always recomputed below; with them
					// on, a hash already stored for this digest algorithm is reused.
					if (!vars.self.FUseCachedDigests) {
						Digest = new byte[0];
					} else {
						Digest = ((TElSignedCMSMessage)(vars.self.FSubject)).FContentHash.getHash(SBConstants.getAlgorithmByOID(vars.self.FPKCS7Signer.getDigestAlgorithm(), false));
					}

					// An empty digest (cache off, or no cached hash for this algorithm) triggers a
					// fresh calculation, whose result is stored back into the content hash cache
					// when it is non-empty.
					if ((Digest != null? Digest.length : 0) == 0) {
						Digest = vars.self.calculateDigest(((TElSignedCMSMessage)(vars.self.FSubject)).FContent);
						if ((Digest != null? Digest.length : 0) > 0) {
							((TElSignedCMSMessage)(vars.self.FSubject)).FContentHash.setHash(SBConstants.getAlgorithmByOID(vars.self.FPKCS7Signer.getDigestAlgorithm(), false), Digest);
						}
					}
				}
			} else {
				Digest = vars.self.calculateDigest(vars.self.FPKCS7Signer.getDigestAlgorithm(), ((TElCMSSignature)(vars.self.FSubject)).FPKCS7Signer.getEncryptedDigest());
			}

			/* adding message digest to the list of signed attributes if necessary */
			if ((vars.self.FPKCS7Signer.getAuthenticatedAttributes().getCount() > 0) || ((vars.self.getSigningOptions() & SBCMS.csoInsertMessageDigests) == SBCMS.csoInsertMessageDigests)) {
				int index = -1;
				for (int last = vars.self.FPKCS7Signer.getAuthenticatedAttributes().getCount() - 1, i = 0; i <= last; i++) {
					if (SBBufferUtils.compareContent(vars.self.FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_MESSAGE_DIGEST)) {
						index = i;
						break;
					}
				}

				// No messageDigest attribute exists yet, so one empty slot is appended at the end
				// and filled below.
				if (index == -1) {
					index = vars.self.FPKCS7Signer.getAuthenticatedAttributes().getCount();
					vars.self.FPKCS7Signer.getAuthenticatedAttributes().setCount(index + 1);
				}

				// Imzager compatibility mode: the message digest takes the place of the
				// signing certificate attribute, the following attributes are shifted up
				if (((vars.self.getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) == SBCMS.csoImzagerMIMCompatibility)) 
				{
					int ind = -1;
					for (int last = vars.self.FPKCS7Signer.getAuthenticatedAttributes().getCount() - 1, i = 0; i <= last; i++) {
						if (SBBufferUtils.compareContent(vars.self.FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_SIGNING_CERTIFICATE)) {
							ind = i;
							break;
						}
					}

					// Example: signing certificate at 1, message digest at 3. Entries 3 and 2 take
					// the contents of 2 and 1, moving down from the top so nothing is overwritten
					// before it is copied, and slot 1 then receives the message digest.
					if (ind >= 0) {
						// The shift only runs when the signing certificate attribute comes before
						// the message digest slot; otherwise only that slot is overwritten.
						if (ind <= index - 1) {
							for (int first = ind + 1, i = index; i >= first; i--) {
								vars.self.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(i, vars.self.FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i - 1));
								vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(i).clear();
								vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(i).addRange(vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(i - 1));
							}
						}

						vars.self.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(ind, TByteArrayConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST));
						vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(ind).clear();
						vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(ind).add(encodeDigest(vars,Digest));
					} else {
						vars.self.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(index, TByteArrayConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST));
						vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(index).clear();
						vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(index).add(encodeDigest(vars,Digest));
					}
				} else {
					vars.self.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(index, TByteArrayConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST));
					vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(index).clear();
					vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(index).add(encodeDigest(vars,Digest));
				}

				// The plain encoding must be rebuilt after the attributes change, or the digest
				// below would cover stale bytes.
				vars.self.FPKCS7Signer.recalculateAuthenticatedAttributes(true);
				Digest = vars.self.calculateDigest(vars.self.FPKCS7Signer.getDigestAlgorithm(), vars.self.FPKCS7Signer.getAuthenticatedAttributesPlain());
			} else {
				// Remote signing of attributes needs an attribute set to sign, so it is rejected
				// when none exist.
				if (Remote && SignAttrs) {
					throw new EElCMSError(9291, "Unsupported signing mode");
				}
			}

			/* starting async operation if necessary */
			if (Async) {
				// An explicit public key algorithm, or the lack of a certificate, makes the
				// configured value (or a non-32767 one from Params) take priority; otherwise the
				// certificate's algorithm is used.
				if (((vars.self.FPublicKeyAlgorithm != 32767) || (vars.Cert == null))) {
					if ((Params == null) || (Params.getPublicKeyAlgorithm() == 32767)) {
						vars.Alg = vars.self.FPublicKeyAlgorithm;
					} else {
						vars.Alg = Params.getPublicKeyAlgorithm();
					}
				} else {
					vars.Alg = vars.Cert.getPublicKeyAlgorithm();
				}

				vars.Alg = SBConstants.normalizeAlgorithmConstant(vars.Alg);
				// Only one normalized algorithm is accepted for asynchronous signing; anything
				// else throws 9248.
				if (vars.Alg != 29697) {
					throw new EElCMSError(9248, vars.Alg, "Unsupported algorithm: %d", vars.Alg);
				}

				// The random ID links the pending request to this signature; it is also stored as
				// an unsigned attribute below, so the completion step can match it.
				AsyncID = SBUtils.bytesOfString(SBUtils.generateGUID());
				AsyncData = encodeAsyncData(vars.self.getClass(), AsyncID, Data);
				TElDCX509SignParameters SignParams = new TElDCX509SignParameters();
				try {
					/* adjust sign parameters */
					SignParams.setUsePSS(vars.self.FUsePSS);
					if (vars.self.FUsePSS) {
						// Without RSA key material on the certificate, fixed PSS defaults are
						// used: salt size 20, MGF 513 and trailer field 1.
						if ((vars.Cert == null) || !(vars.Cert.getKeyMaterial() instanceof TElRSAKeyMaterial)) {
							SignParams.setSaltSize(20);
							SignParams.setMGFAlgorithm(513);
							SignParams.setTrailerField(1);
						} else {
							SignParams.setSaltSize(((TElRSAKeyMaterial)(vars.Cert.getKeyMaterial())).getSaltSize());
							// MGF and trailer field are taken from the key only when its key
							// format ordinal is 2; other formats keep the 513 and 1 defaults.
							if (((TElRSAKeyMaterial)(vars.Cert.getKeyMaterial())).getKeyFormat().fpcOrdinal() == 2) {
								SignParams.setMGFAlgorithm(((TElRSAKeyMaterial)(vars.Cert.getKeyMaterial())).getMGFAlgorithm());
								SignParams.setTrailerField(((TElRSAKeyMaterial)(vars.Cert.getKeyMaterial())).getTrailerField());
							} else {
								SignParams.setMGFAlgorithm(513);
								SignParams.setTrailerField(1);
							}
						}

						SignParams.setFixedPSSParams(true);
					}

					/* create the sign request for the asynchronous operation */
					Operation[0] = SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest("MainOperation", SBBufferUtils.cloneArray(Digest, 0, Digest != null ? Digest.length : 0), SBConstants.getAlgorithmByOID(vars.self.FPKCS7Signer.getDigestAlgorithm(), false), SignParams, true, AsyncData, Params, resultString);
					// The signature algorithm is recorded now because no signature is produced in
					// this call; the signer must already describe what the remote side will
					// create.
					if (!vars.self.FUsePSS) {
						/* set signature algo params to PKCS7 signer */
						if (((vars.self.getSigningOptions() & SBCMS.csoUseGenericSigAlgorithmOIDs) == SBCMS.csoUseGenericSigAlgorithmOIDs)) {
							vars.self.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
						} else {
							vars.self.FPKCS7Signer.setDigestEncryptionAlgorithm(composeHashSpecificRSASignatureAlgorithm(vars,vars.self.getDigestAlgorithm()));
						}
					} else {
						vars.self.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS));
						vars.self.FPKCS7Signer.setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class, vars.self.getDigestAlgorithm(), SignParams.getSaltSize(), SignParams.getMGFAlgorithm(), SignParams.getTrailerField()));
					}
				} finally {
					{
						Object[] rOut = {SignParams};
						SBUtils.freeAndNil(rOut);
						SignParams = (TElDCX509SignParameters)rOut[0];
					}
				}

				/* adding the async operation ID as an unsigned attribute */
				int index = vars.self.FCustomUnsignedAttributes.getCount();
				vars.self.FCustomUnsignedAttributes.setCount(index + 1);
				vars.self.FCustomUnsignedAttributes.setAttribute(index, TByteArrayConst.assign(SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID));
				vars.self.FCustomUnsignedAttributes.getValue(index).add(SBASN1Tree.formatAttributeValue(19, AsyncID));
			} else {
				/* 
				calculating signature itself 
				determining algorithm to use in the operation 
				*/
				if (vars.self.FPublicKeyAlgorithm != 32767) {
					vars.Alg = vars.self.FPublicKeyAlgorithm;
				} else {
					vars.Alg = vars.Cert.getPublicKeyAlgorithm();
				}

				// For this algorithm the key's hash algorithm must equal the signer's digest
				// algorithm, else signing fails with 9223.
				if ((SBConstants.normalizeAlgorithmConstant(vars.Alg) == 29698) && (((TElDSAKeyMaterial)(vars.Cert.getKeyMaterial())).getHashAlgorithm() != SBConstants.getHashAlgorithmByOID(vars.self.FPKCS7Signer.getDigestAlgorithm()))) {
					throw new EElCMSError(9223, "Invalid hash algorithm");
				}

				// A generic algorithm value is turned into a hash-specific signature algorithm
				// based on the signer's digest.
				if (vars.Alg == 21) {
					vars.Alg = SBConstants.getSigAlgorithmByHashAlgorithm(vars.Alg, SBConstants.getHashAlgorithmByOID(vars.self.FPKCS7Signer.getDigestAlgorithm()));
				}

				/* now create signer */
				vars.Crypto = null;
				if (!Remote) {
					TElPublicKeyCryptoFactory Factory = new TElPublicKeyCryptoFactory(null);
					try {
						vars.Crypto = Factory.createInstance(vars.Alg);
						if (vars.Crypto == null) {
							throw new EElCMSError(9248, vars.Alg, "Unsupported algorithm: %d", vars.Alg);
						}

						try {
							// PSS is forced only when both the crypto object is RSA and PSS is
							// requested; for other algorithms the PSS flag is ignored.
							if (!((vars.Crypto) instanceof TElRSAPublicKeyCrypto) || !vars.self.FUsePSS) {
								vars.ForcePSS = false;
							} else {
								vars.ForcePSS = true;
							}

							vars.Crypto.setKeyMaterial(vars.Cert.getKeyMaterial());
							vars.Crypto.setInputIsHash(true);
							vars.Crypto.setHashAlgorithm(SBConstants.getAlgorithmByOID(vars.self.FPKCS7Signer.getDigestAlgorithm(), false));
							if (vars.ForcePSS) {
								((TElRSAPublicKeyCrypto)(vars.Crypto)).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
								// Keys that are not RSA or not in key format 2 get the default MGF
								// 513 and trailer field 1, with the salt size still read from the
								// key.
								if (!(vars.Crypto.getKeyMaterial() instanceof TElRSAKeyMaterial) || (((TElRSAKeyMaterial)(vars.Crypto.getKeyMaterial())).getKeyFormat().fpcOrdinal() != 2)) {
									((TElRSAPublicKeyCrypto)(vars.Crypto)).setSaltSize(((TElRSAKeyMaterial)(vars.Crypto.getKeyMaterial())).getSaltSize());
									((TElRSAPublicKeyCrypto)(vars.Crypto)).setMGFAlgorithm(513);
									((TElRSAPublicKeyCrypto)(vars.Crypto)).setTrailerField(1);
								} else {
									((TElRSAPublicKeyCrypto)(vars.Crypto)).setSaltSize(((TElRSAKeyMaterial)(vars.Crypto.getKeyMaterial())).getSaltSize());
									((TElRSAPublicKeyCrypto)(vars.Crypto)).setMGFAlgorithm(((TElRSAKeyMaterial)(vars.Crypto.getKeyMaterial())).getMGFAlgorithm());
									((TElRSAPublicKeyCrypto)(vars.Crypto)).setTrailerField(((TElRSAKeyMaterial)(vars.Crypto.getKeyMaterial())).getTrailerField());
								}
							}

							// The event runs after all crypto parameters are set, so a handler can
							// still override them just before signing.
							if (vars.self.FOnBeforeSign.method.code != null) {
								vars.self.FOnBeforeSign.invoke(vars.self, vars.Crypto);
							}

							/* get the signature on the hash of the input buffer to get the size of signature */
							int rLen = vars.Crypto.signDetached(Digest, 0, Digest != null ? Digest.length : 0, vars.EncDigest, 0, 0);
							vars.EncDigest = (byte[])system.fpc_setlength_dynarr_generic(vars.EncDigest, new byte[rLen], false, true);
							/* getting real signature */
							rLen = vars.Crypto.signDetached(Digest, 0, Digest != null ? Digest.length : 0, vars.EncDigest, 0, rLen);
							// The array is resized again because the real signature can be shorter
							// than the size first reported.
							vars.EncDigest = (byte[])system.fpc_setlength_dynarr_generic(vars.EncDigest, new byte[rLen], false, true);
							/* adjust algorithm params after signing */
							adjustAlgorithmParams(vars);
						} finally {
							{
								Object[] rOut = {vars.Crypto};
								SBUtils.freeAndNil(rOut);
								vars.Crypto = (TElPublicKeyCrypto)rOut[0];
							}
						}
					} finally {
						{
							Object[] rOut = {Factory};
							SBUtils.freeAndNil(rOut);
							Factory = (TElPublicKeyCryptoFactory)rOut[0];
						}
					}
				} else {
					/* remote signing through the callback */
					vars.ForcePSS = vars.self.FUsePSS;
					byte[] tmp;
					if (!SignAttrs) {
						tmp = Digest;
					} else {
						tmp = vars.self.FPKCS7Signer.getAuthenticatedAttributesPlain();
					}

					boolean signed;
					// A missing callback counts the same as a callback that returned false.
					if (CallbackCopy.method.code == null) {
						signed = false;
					} else {
						byte[][] encDigestRef = new byte[][] { vars.EncDigest };
						signed = CallbackCopy.invoke(vars.self, State, tmp, encDigestRef);
						vars.EncDigest = encDigestRef[0];
					}

					if (!signed) {
						throw new EElCMSError(9266, "Remote signing failed");
					}

					adjustAlgorithmParams(vars);
				}

				// Issuer fields are adjusted only after a successful synchronous or remote
				// signature; the async branch skips this.
				vars.self.adjustIssuerFields(vars.Cert);
			}

		} finally {
			{
				// Digests and the async ID are released on every exit path, including thrown
				// errors.
				byte[][] digestRef = {Digest};
				byte[][] encDigestRef = {vars.EncDigest};
				SBUtils.releaseArrays(digestRef, encDigestRef);
				Digest = digestRef[0];
				vars.EncDigest = encDigestRef[0];
			}

			{
				byte[][] asyncIDRef = {AsyncID};
				SBUtils.releaseArray(asyncIDRef);
				AsyncID = asyncIDRef[0];
			}

		}
	}

	/**
	 * Appends one attribute with a single value; vars.OldCount is left holding the new entry's
	 * index.
	 */
	public static final void addAttribute(AdjustAttributesVars vars, byte[] OID, byte[] Value) 
	{
		vars.OldCount = vars.self.FPKCS7Signer.getAuthenticatedAttributes().getCount();
		vars.self.FPKCS7Signer.getAuthenticatedAttributes().setCount(vars.OldCount + 1);
		vars.self.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(vars.OldCount, OID);
		vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(vars.OldCount).add(Value);
	}

	/**
	 * Like addAttribute, but puts every item of Values under one attribute; an empty list adds the
	 * OID with no values.
	 */
	public static final void addAttributes(AdjustAttributesVars vars, byte[] OID, TElByteArrayList Values) 
	{
		vars.OldCount = vars.self.FPKCS7Signer.getAuthenticatedAttributes().getCount();
		vars.self.FPKCS7Signer.getAuthenticatedAttributes().setCount(vars.OldCount + 1);
		vars.self.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(vars.OldCount, OID);
		for (int last = Values.getCount() - 1, i = 0; i <= last; i++) {
			vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(vars.OldCount).add(Values.getItem(i));
		}

	}

	public static final void addContentType(AdjustAttributesVars vars) 
	{
		/* also insert content type */
		if (((vars.self.getSigningOptions() & SBCMS.csoInsertContentType) == SBCMS.csoInsertContentType)) {
			byte[] OID;
			// An empty or null content type falls back to the PKCS#7 data OID.
			if ((vars.self.FContentType != null? vars.self.FContentType.length : 0) <= 0) {
				OID = SBASN1.writeOID(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
			} else {
				OID = SBASN1.writeOID(vars.self.FContentType);
			}

			addAttribute(vars, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_TYPE), OID);
		}
	}

}
