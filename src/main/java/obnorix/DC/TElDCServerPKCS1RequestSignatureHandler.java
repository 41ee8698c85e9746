/*
 * Checks an RSA signature over a precomputed hash for a DC server request, using certificates sent
 * as hex-encoded entries in the signature parameters. validateSignature loads the signing
 * certificate and any extra certificates into a memory storage. When no signing certificate loads,
 * it falls back to the certificate-needed event, then verifies the signature with the
 * certificate's public key. Finally it asks the certificate-validate event to accept that
 * certificate, passing the storage along with it. Both events live in fields that the accessors
 * copy in and out, and each failed step raises EElDCServerError.
 */
package obnorix.DC;

import obnorix.Base.SBDC;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBPublicKeyVerificationResult;

public class TElDCServerPKCS1RequestSignatureHandler extends TElDCServerRequestSignatureHandler {
	/**
	 * Handler asked to accept the signing certificate; with no handler assigned,
	 * doCertificateValidate returns false, so every request is rejected after its signature
	 * verifies.
	 */
	protected TSBDCServerCertificateValidateEvent FOnCertificateValidate = new TSBDCServerCertificateValidateEvent();
	/**
	 * Handler asked to supply a signing certificate when none could be loaded from the signature
	 * parameters.
	 */
	protected TSBDCServerCertificateNeededEvent FOnCertificateNeeded = new TSBDCServerCertificateNeededEvent();
	
	@Override
	public String getName() 
	{
		return "pkcs1";
	}

    /**
     * The certificate goes through a one-element array so the handler can replace it, and the
     * success flag lets it report failure; with no handler the certificate is cleared and success
     * becomes false. The request argument is passed as null.
     */
    protected final void doCertificateNeeded(TElX509Certificate[] certificate, TSBBoolean success) {
        if (FOnCertificateNeeded.method.code == null) {
            certificate[0] = null;
            TSBBoolean.assign(false).fpcDeepCopy(success);
            return;
        }
        TElX509Certificate[] tmpCertificate = new TElX509Certificate[1];
        tmpCertificate[0] = certificate[0];
        FOnCertificateNeeded.invoke(this, null, tmpCertificate, success);
        certificate[0] = tmpCertificate[0];
    }

	/**
	 * Returns the flag the validate handler leaves behind; it starts false, so an unset handler,
	 * or one that never sets it, rejects the certificate.
	 */
	protected final boolean doCertificateValidate(TElX509Certificate certificate, TElMemoryCertStorage storage)  {
        TSBBoolean initialValue = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(initialValue);
        TSBBoolean success = initialValue;
		if (FOnCertificateValidate.method.code != null)
        {
			FOnCertificateValidate.invoke(this, certificate, storage, success);
        }
		return TSBBoolean.assign(success);
	}

	@Override
	public void validateSignature(byte[] signature, byte[] hash, int hashAlgorithm, TElStringList sigParams)  {
        TSBBoolean success = new TSBBoolean();
		TSBPublicKeyVerificationResult kvres;
		TElMemoryCertStorage storage;
		TElPublicKeyCrypto crypto;
		TElX509Certificate signingCert;
		TElX509Certificate otherCert;
			
        // Dumps the inputs only when a dumper exists and its level is nonzero; null arrays are
        // written with length 0.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCServerPKCS1RequestSignatureHandler", "ValidateSignature", "Signature:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCServerPKCS1RequestSignatureHandler", "ValidateSignature", signature, 0, signature != null ? signature.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCServerPKCS1RequestSignatureHandler", "ValidateSignature", "Hash:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCServerPKCS1RequestSignatureHandler", "ValidateSignature", hash, 0, hash != null ? hash.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCServerPKCS1RequestSignatureHandler", "ValidateSignature", "HashAlgorithm: " + SBStrUtils.intToStr(hashAlgorithm));
            if (sigParams != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCServerPKCS1RequestSignatureHandler", "ValidateSignature", "SigParams: " + SBStrUtils.intToStr(sigParams.getCount()));
                for (int i = 0; i <= sigParams.getCount() - 1; i++) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCServerPKCS1RequestSignatureHandler", "ValidateSignature", sigParams.getString(i));
                }
            }
        }            
            // success starts true and only the certificate-needed handler can change it; the
            // finally block uses it to decide whether the signing certificate is freed here.
            TSBBoolean initialValue = new TSBBoolean();
            TSBBoolean.assign(true).fpcDeepCopy(initialValue);
            success = initialValue;
            signingCert = null;
		    storage = new TElMemoryCertStorage(null);
		    // One certificate object is reloaded for every other-certificate entry and is freed in
		    // the finally block together with the storage.
		    otherCert = new TElX509Certificate(null);
		    try {
			    // sigParams must be non-null here, unlike in the dump above, which checks for
			    // null.
			    for (int i = 0; i <= sigParams.getCount() - 1; i++) {
				    if (SBStrUtils.stringEquals(sigParams.name(i), SBDC.SB_DC_SIGPARAM_SIGNING_CERTIFICATE)) {
					    // Only the first signing-certificate entry that loads is kept; after a
					    // load failure signingCert is null again, so a later entry gets its turn.
					    if (signingCert != null)
						    continue;
					    byte[] signingBuf = SBEncoding.base16DecodeString(sigParams.value(i));
					    signingCert = new TElX509Certificate(null);
					    try {
						    signingCert.loadFromBuffer(signingBuf, 0, signingBuf != null ? signingBuf.length : 0);
					    }
					    catch (Throwable e) {
						    // an unreadable signing certificate is dropped and may be requested later
						    Object[] signingCertHolder = {signingCert};
						    SBUtils.freeAndNil(signingCertHolder);
						    signingCert = (TElX509Certificate) signingCertHolder[0];
					    }
					}
				    else if (SBStrUtils.stringEquals(sigParams.name(i), SBDC.SB_DC_SIGPARAM_OTHER_CERTIFICATE)) {
					    // An extra certificate that fails to decode or load is skipped without
					    // error; these certificates only reach the validate handler through the
					    // storage.
					    byte[] otherBuf = SBEncoding.base16DecodeString(sigParams.value(i));
					    try {
						    otherCert.loadFromBuffer(otherBuf, 0, otherBuf != null ? otherBuf.length : 0);
						    storage.add(otherCert, true);
					    }
					    catch (Throwable e) {
					    }
				    }
			    }
			    // Example: parameters carrying only other-certificate entries leave signingCert
			    // null, so the handler is asked; if it returns none, the next check raises.
			    if (signingCert == null) {
				    TElX509Certificate[] neededCert = new TElX509Certificate[1];
				    neededCert[0] = signingCert;
				    doCertificateNeeded(neededCert, success);
				    signingCert = neededCert[0];
            }
			    if (signingCert == null)
				    throw new EElDCServerError("Originator's certificate not found");
			    crypto = new TElRSAPublicKeyCrypto();
			    try {
				    // The input is already a hash of the given algorithm, so it is verified
				    // directly against the signature with the certificate's key material.
				    crypto.setInputIsHash(true);
				    crypto.setHashAlgorithm(hashAlgorithm);
				    crypto.setKeyMaterial(signingCert.getKeyMaterial());
				    kvres = crypto.verifyDetached(hash, 0, hash != null ? hash.length : 0, signature, 0, signature != null ? signature.length : 0);
			    }
			    finally {
				    // Released in finally so the crypto object is freed even when verification
				    // throws.
				    Object[] cryptoTempVar = {crypto};
				    crypto = null;
				    SBUtils.freeAndNil(cryptoTempVar);
			    }
			    if (kvres != TSBPublicKeyVerificationResult.pkvrSuccess)
				    throw new EElDCServerError("Invalid originator's signature");
			    // Validation runs only after the signature checks out, so the validate handler
			    // never sees a certificate whose signature failed.
			    if (!doCertificateValidate(signingCert, storage))
				    throw new EElDCServerError("Originator's certificate is not valid");
            }
            finally {
                Object[] storageTempVar = {storage};
                storage = null;
                SBUtils.freeAndNil(storageTempVar);
                Object[] otherCertTempVar = {otherCert};
                otherCert = null;
                SBUtils.freeAndNil(otherCertTempVar);
                // When the needed handler reported false, the certificate is left unfreed here;
                // otherwise the loaded or supplied certificate is freed.
                if (TSBBoolean.assign(success)) {
                    Object[] signingCertTempVar = {signingCert};
                    signingCert = null;
                    SBUtils.freeAndNil(signingCertTempVar);
                }
            }
	}

    /**
     * Getters return a new event object filled from the field by fpcDeepCopy; setters fill the
     * field from the given object the same way.
     */
    public TSBDCServerCertificateNeededEvent getOnCertificateNeeded() {
        TSBDCServerCertificateNeededEvent value = new TSBDCServerCertificateNeededEvent();
        FOnCertificateNeeded.fpcDeepCopy(value);
        return value;
    }

    public TSBDCServerCertificateValidateEvent getOnCertificateValidate() {
        TSBDCServerCertificateValidateEvent value = new TSBDCServerCertificateValidateEvent();
        FOnCertificateValidate.fpcDeepCopy(value);
        return value;
    }

    public void setOnCertificateNeeded(TSBDCServerCertificateNeededEvent value) {
        value.fpcDeepCopy(FOnCertificateNeeded);
    }

    public void setOnCertificateValidate(TSBDCServerCertificateValidateEvent value) {
        value.fpcDeepCopy(FOnCertificateValidate);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
