package obnorix.PKI;

import org.freepascal.rtl.TObject;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSCertificateNeededEvent;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBInteger;

public class TElCMSSignature extends TObject {
    protected TSBCMSBeforeVerifyEvent FOnBeforeVerify = new TSBCMSBeforeVerifyEvent();
    protected TSBCMSCertificateNeededEvent FOnCertificateNeeded = new TSBCMSCertificateNeededEvent();
    protected TSBCMSCertificateTrustedEvent FOnIsCertificateTrusted = new TSBCMSCertificateTrustedEvent();
    protected boolean FLiberalMode;

    /**
     * Returns the signature's validity: csvInvalid on a digest or signature mismatch,
     * csvSignerNotFound when no certificate is found, csvGeneralFailure on the initial state check
     * or bad PSS parameters. Unsupported algorithms and a DSA hash mismatch throw EElCMSError
     * instead.
     */
    protected final TSBCMSSignatureValidity internalValidate(TSBCMSCertificateNeededEvent event0) {
        InternalValidateNestedVars nestedVars = new InternalValidateNestedVars();
        TSBInteger hashAlgorithm = new TSBInteger();
        TSBInteger saltSize = new TSBInteger();
        TSBInteger mgfAlg = new TSBInteger();
        TSBInteger mgfHashAlg = new TSBInteger();
        TSBInteger trailer = new TSBInteger();
        TSBCMSCertificateNeededEvent event = new TSBCMSCertificateNeededEvent();
        // The event is deep-copied so the lookup below works on its own copy of the caller's
        // handler.
        event0.fpcDeepCopy(event);
        TSBCMSSignatureValidity result;
        byte[] digestValue = new byte[0];
        byte[] signatureValue = new byte[0];
        byte[] signedDigestValue = new byte[0];
        result = TSBCMSSignatureValidity.csvGeneralFailure;
        // Validation runs only in the state whose ordinal is 0; in any other state the result
        // stays csvGeneralFailure.
        if (FState.fpcOrdinal() == 0) {
            TElX509Certificate cert = null;
            // Only one of timestamp, signature and message can be non-null; the subject's type
            // picks what is digested: the nested signer's encrypted digest, the TSTInfo, or the
            // message content. For any other subject digestValue stays empty.
            TElCMSTimestamp timestamp = (TElCMSTimestamp)((FSubject instanceof TElCMSTimestamp) ? FSubject : null);
            TElCMSSignature signature = (TElCMSSignature)((FSubject instanceof TElCMSSignature) ? FSubject : null);
            TElSignedCMSMessage message = (TElSignedCMSMessage)((FSubject instanceof TElSignedCMSMessage) ? FSubject : null);
            try {
                if (signature != null) {
                    digestValue = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), (signature).FPKCS7Signer.getEncryptedDigest());
                } else if (timestamp != null) {
                    digestValue = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), (timestamp).FTSTInfo);
                } else if (message != null) {
                    // With cached digests off, the empty array forces a fresh digest; a freshly
                    // computed non-empty digest is stored back into the message's hash cache under
                    // the signer's digest algorithm.
                    byte[] cached_digest = !FUseCachedDigests ? new byte[0] : (message).FContentHash.getHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));
                    if ((cached_digest != null ? cached_digest.length : 0) == 0) {
                        digestValue = calculateDigest((message).FContent);
                        if ((digestValue != null ? digestValue.length : 0) > 0) {
                            (message).FContentHash.setHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false), digestValue);
                        }
                    } else {
                        digestValue = cached_digest;
                    }
                }
                byte[] sortedDigestValue;
                if (FPKCS7Signer.getAuthenticatedAttributes().getCount() > 0) {
                    for (int i = 0, stop = FPKCS7Signer.getAuthenticatedAttributes().getCount() - 1; i <= stop; i++) {
                        if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_MESSAGE_DIGEST)) {
                            signedDigestValue = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getCount() <= 0 ? SBUtils.emptyArray() : SBBufferUtils.cloneArray((FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0)));
                            break;
                        }
                    }
                    // The messageDigest attribute must match the digest just computed over the
                    // subject; on mismatch the result is csvInvalid before any certificate lookup
                    // or key operation. If no messageDigest attribute exists, signedDigestValue
                    // stays empty and the comparison fails unless the computed digest is empty
                    // too.
                    if (!SBBufferUtils.compareContent(decodeDigest(nestedVars, signedDigestValue), digestValue)) {
                        result = TSBCMSSignatureValidity.csvInvalid;
                        return result;
                    }
                    // digests over the attributes as stored and in sorted order
                    signedDigestValue = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), FPKCS7Signer.getAuthenticatedAttributesPlain());
                    sortedDigestValue = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), FPKCS7Signer.getSortedAuthenticatedAttributesPlain());
                } else {
                    signedDigestValue = SBBufferUtils.cloneArray(digestValue);
                    sortedDigestValue = SBBufferUtils.cloneArray(digestValue);
                }
                cert = findSigningCertificate(event);
                if (cert == null) {
                    result = TSBCMSSignatureValidity.csvSignerNotFound;
                    return result;
                }
                TElPublicKeyCryptoFactory factory = new TElPublicKeyCryptoFactory(null);
                try {
                    TElPublicKeyCrypto pkc;
                    byte[] digestEncryptionAlgorithm = FPKCS7Signer.getDigestEncryptionAlgorithm();
                    // With no digest encryption OID in the signer, the algorithm comes from
                    // FPublicKeyAlgorithm or the certificate; otherwise the OID picks the crypto
                    // instance directly.
                    if ((digestEncryptionAlgorithm != null ? digestEncryptionAlgorithm.length : 0) <= 0) {
                        int keyAlg = FPublicKeyAlgorithm;
                        // 32767: no algorithm set, use the certificate's one
                        if (keyAlg == 32767)
                            keyAlg = cert.getPublicKeyAlgorithm();

                        // a DSA key must use the signer's digest algorithm
                        if ((SBConstants.normalizeAlgorithmConstant(keyAlg) == 29698) && (((TElDSAKeyMaterial)cert.getKeyMaterial()).getHashAlgorithm() != SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm())))
                            throw new EElCMSError(9223, "Invalid hash algorithm");

                        // combine a plain key algorithm with the digest algorithm
                        if (keyAlg == 21)
                            keyAlg = SBConstants.getSigAlgorithmByHashAlgorithm(keyAlg, SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm()));

                        pkc = factory.createInstance(keyAlg);
                        if (pkc == null)
                            throw new EElCMSError(9248, "Unsupported algorithm: %d", keyAlg);
                    } else {
                        pkc = factory.createInstance(FPKCS7Signer.getDigestEncryptionAlgorithm());
                        if (pkc == null)
                            throw new EElCMSError(9248, "Unsupported algorithm: %s", SBStrUtils.oidToStr(FPKCS7Signer.getDigestEncryptionAlgorithm()));
                    }

                    try {
                        pkc.setKeyMaterial(cert.getKeyMaterial());
                        // The input is already a digest, so the crypto object must not hash it
                        // again; the hash algorithm is still set for the encoding.
                        pkc.setInputIsHash(true);
                        pkc.setHashAlgorithm(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));

                        // In Authenticode mode the RSA algorithm prefix is used for every subject
                        // except a nested signature.
                        if (pkc instanceof TElRSAPublicKeyCrypto && getAuthenticodeMode()) {
                            ((TElRSAPublicKeyCrypto)pkc).setUseAlgorithmPrefix(!(FSubject instanceof TElCMSSignature));
                        }
                        // The ISO 9796 RIPEMD-160 scheme is verified without the algorithm prefix.
                        if (SBBufferUtils.compareContent(FPKCS7Signer.getDigestEncryptionAlgorithm(), SBConstants.SB_OID_RSASIGNATURE_RIPEMD160_ISO9796))
                            ((TElRSAPublicKeyCrypto)pkc).setUseAlgorithmPrefix(false);

                        // For RSA-PSS all five outputs start at 0 and are filled from the stored
                        // parameters; unreadable parameters end validation as csvGeneralFailure.
                        if (pkc instanceof TElRSAPublicKeyCrypto && SBBufferUtils.compareContent(FPKCS7Signer.getDigestEncryptionAlgorithm(), SBConstants.SB_OID_RSAPSS)) {
                            TSBInteger.assign(0).fpcDeepCopy(hashAlgorithm);
                            TSBInteger.assign(0).fpcDeepCopy(saltSize);
                            TSBInteger.assign(0).fpcDeepCopy(mgfAlg);
                            TSBInteger.assign(0).fpcDeepCopy(mgfHashAlg);
                            TSBInteger.assign(0).fpcDeepCopy(trailer);
                            if (!TElRSAKeyMaterial.readPSSParams(TElRSAKeyMaterial.class, FPKCS7Signer.getDigestEncryptionAlgorithmParams(), 0, (FPKCS7Signer.getDigestEncryptionAlgorithmParams() != null) ? FPKCS7Signer.getDigestEncryptionAlgorithmParams().length : 0, hashAlgorithm, saltSize, mgfAlg, mgfHashAlg, trailer)) {
                                return result;
                            }

                            ((TElRSAKeyMaterial)pkc.getKeyMaterial()).setSaltSize(TSBInteger.assign(saltSize));
                            ((TElRSAKeyMaterial)pkc.getKeyMaterial()).setHashAlgorithm(TSBInteger.assign(hashAlgorithm));
                            ((TElRSAKeyMaterial)pkc.getKeyMaterial()).setTrailerField(TSBInteger.assign(trailer));
                            ((TElRSAKeyMaterial)pkc.getKeyMaterial()).setMGFAlgorithm(TSBInteger.assign(mgfAlg));
                            // Records that this signature was checked with PSS.
                            FUsePSS = true;
                        }

                        // The handler sees the configured crypto object just before the signature
                        // check and can still adjust it.
                        if (FOnBeforeVerify.method.code != null)
                            FOnBeforeVerify.invoke(this, pkc);

                        // The encrypted digest is copied so the release in the outer finally block
                        // works on this copy, not the signer's own array.
                        signatureValue = SBBufferUtils.cloneArray(FPKCS7Signer.getEncryptedDigest());
                        // The sorted-attribute digest is always tried first; the as-stored digest
                        // is used only by the liberal retry below.
                        switch (pkc.verifyDetached(sortedDigestValue, 0, (sortedDigestValue != null) ? sortedDigestValue.length : 0, signatureValue, 0, (signatureValue != null) ? signatureValue.length : 0).fpcOrdinal()) {
                            case 0:
                                result = TSBCMSSignatureValidity.csvValid;
                                break;
                            case 1:
                                result = TSBCMSSignatureValidity.csvInvalid;
                                break;
                            case 2:
                                result = TSBCMSSignatureValidity.csvSignerNotFound;
                                break;
                            case 3:
                                result = TSBCMSSignatureValidity.csvGeneralFailure;
                                break;
                        }
                        // in liberal mode, retry with the digest over the attributes as stored
                        if ((result.fpcOrdinal() == 1) && FLiberalMode && !SBBufferUtils.compareContent(signedDigestValue, sortedDigestValue)) {
                            switch (pkc.verifyDetached(signedDigestValue, 0, (signedDigestValue != null) ? signedDigestValue.length : 0, signatureValue, 0, (signatureValue != null) ? signatureValue.length : 0).fpcOrdinal()) {
                                case 0:
                                    result = TSBCMSSignatureValidity.csvValid;
                                    break;
                                case 1:
                                    result = TSBCMSSignatureValidity.csvInvalid;
                                    break;
                                case 2:
                                    result = TSBCMSSignatureValidity.csvSignerNotFound;
                                    break;
                                case 3:
                                    result = TSBCMSSignatureValidity.csvGeneralFailure;
                                    break;
                            }
                        }
                    } finally {
                        // The crypto object is freed on every path, including early returns and
                        // exceptions.
                        Object[] tempObjects0 = { pkc };
                        SBUtils.freeAndNil(tempObjects0);
                        pkc = (TElPublicKeyCrypto)tempObjects0[0];
                    }
                } finally {
                    Object[] tempObjects1 = { factory };
                    SBUtils.freeAndNil(tempObjects1);
                    factory = (TElPublicKeyCryptoFactory)tempObjects1[0];
                }
            } finally {
                // The working digest and signature arrays are released on every exit, including
                // the early returns above.
                byte[][] digestRef = new byte[1][];
                digestRef[0] = digestValue;
                byte[][] signatureRef = new byte[1][];
                signatureRef[0] = signatureValue;
                byte[][] signedDigestRef = new byte[1][];
                signedDigestRef[0] = signedDigestValue;
                SBUtils.releaseArrays(digestRef, signatureRef, signedDigestRef);
                digestValue = digestRef[0];
                signatureValue = signatureRef[0];
                signedDigestValue = signedDigestRef[0];
            }
        }
        return result;
    }

    /**
     * Looks in the internal storage first and asks the handler only on a miss; a certificate the
     * handler supplies is added there once, so later lookups find it without calling the handler
     * again.
     */
    protected final TElX509Certificate handleChildrenCertificateNeeded(TObject sender, TElCertificateLookup lookup) {
        TElX509Certificate result = null;
        int idx = FInternalCertStorage.findFirst(lookup);
        result = (idx < 0) ? null : FInternalCertStorage.getCertificate(idx);
        if (result == null) {
            TSBCMSCertificateNeededEvent event1 = FOnCertificateNeeded;
            if (event1.method.code != null)
                result = FOnCertificateNeeded.invoke(this, lookup);

            if (result != null && FInternalCertStorage != null && FInternalCertStorage.indexOf(result) < 0) {
                FInternalCertStorage.add(result, true);
            }
        }
        return result;
    }

    /**
     * The handler may set trusted; a trusted certificate is added to the internal trusted storage
     * at most once.
     */
    protected final void handleChildrenIsCertificateTrusted(TObject sender, TElX509Certificate certificate, TSBBoolean trusted) {
        TSBCMSCertificateTrustedEvent event = FOnIsCertificateTrusted;
        if (event.method.code != null) {
            FOnIsCertificateTrusted.invoke(this, certificate, trusted);
        }
        if (TSBBoolean.and(trusted, FInternalTrustedCertStorage.indexOf(certificate) < 0))
            FInternalTrustedCertStorage.add(certificate, true);
    }

    protected TElPKCS7Signer FPKCS7Signer;
    protected TObject FSubject;
    protected TSBCMSSignatureState FState;
    protected int FPublicKeyAlgorithm;
    protected boolean FUsePSS;
    protected boolean FUseCachedDigests;
    protected TElCustomCertStorage FInternalCertStorage;
    protected TElCustomCertStorage FInternalTrustedCertStorage;
}
