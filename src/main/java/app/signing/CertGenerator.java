/*
 * Builds a certificate for the owning CertificateManager in one of three ways: self-signed, signed
 * with the CA certificate, or issued by the CA from owner.certificateRequest. The first two derive
 * numeric signature and key algorithm codes from the names on owner.certificate. They wrap those
 * codes in algorithm identifiers and let the owner add curve and hash settings before the
 * library's generate call. All three fire before-generation events. The computed codes and
 * identifiers stay in the public fields after a call. generateFlags must be set beforehand for the
 * first two paths.
 */
package app.signing;

import obnorix.Base.SBConstants;
import obnorix.Base.TElAlgorithmIdentifier;

final class CertGenerator {
    /**
     * If the certificate names a key algorithm, the signature code comes from that key and the
     * preferred hash. Otherwise the fixed signature code 8 is used.
     */
    public void generateSelfSigned() {
        String keyAlgorithmName = owner.certificate.getKeyAlgorithm();
        if ((keyAlgorithmName != null ? keyAlgorithmName.length() : 0) > 0) {
            keyAlgorithm = HashAlgorithms.nameToTableCode(owner.certificate.getKeyAlgorithm());

            hashAlgorithm = HashAlgorithms.digestAlgorithmCode(owner.certificate.getPreferredHashAlgorithm());
            // 32767 is replaced by the default digest
            if (hashAlgorithm == 32767)
                hashAlgorithm = 28932;

            sigAlgorithm = SBConstants.getSigAlgorithmByHashAlgorithm(keyAlgorithm, hashAlgorithm);
        } else {
            sigAlgorithm = 8;
        }
        // keyAlgorithm is always recomputed from the signature code, so the two match. When no key
        // name was set, this is the only place keyAlgorithm is assigned.
        keyAlgorithm = SBConstants.getKeyAlgorithmBySigAlgorithm(sigAlgorithm);

        // The signature identifier is created first and released last. The nested try/finally
        // blocks pass both identifiers to CoreUtils.ignore even when generate throws.
        signatureAlgorithmId = TElAlgorithmIdentifier.createByAlgorithm(null, sigAlgorithm);
        try {
            keyAlgorithmId = TElAlgorithmIdentifier.createByAlgorithm(null, keyAlgorithm);
            try {
                // Curve and hash settings go onto the identifiers before generate consumes them.
                owner.applyAlgorithmCurve(keyAlgorithmId, signatureAlgorithmId, keyAlgorithm);
                owner.applyHashAlgorithm(keyAlgorithmId, signatureAlgorithmId, hashAlgorithm);

                // Listeners see the certificate before generation. Afterwards it is passed to
                // owner.log rather than to fireEvent.
                owner.fireEvent(0, "CertificateManager.BeforeGenerate.Certificate", owner.certificate.getCertificate());
                owner.certificate.getCertificate().generate(keyAlgorithmId, signatureAlgorithmId, generateFlags);
                owner.log(0, "CertificateManager.AfterGenerate.Certificate", owner.certificate.getCertificate());
            } finally {
                CoreUtils.ignore(keyAlgorithmId);
            }
        } finally {
            CoreUtils.ignore(signatureAlgorithmId);
        }
    }

    /**
     * The key code comes from the subject certificate's key algorithm name, or is 0 when there is
     * none. The signature code is derived from the CA certificate's public key algorithm, since
     * the CA certificate is the one passed to generate as signer.
     */
    public void generateWithCa() {
        int digest;
        String keyAlgorithmName = owner.certificate.getKeyAlgorithm();
        if ((keyAlgorithmName != null ? keyAlgorithmName.length() : 0) > 0) {
            keyAlgorithm = HashAlgorithms.nameToTableCode(owner.certificate.getKeyAlgorithm());
        } else {
            keyAlgorithm = 0;
        }

        String hashAlgorithmName = owner.certificate.getPreferredHashAlgorithm();
        // With a preferred hash, the signature follows that digest and the digest is stored on the
        // certificate. Without one, the signature follows the CA key algorithm alone, and digest
        // is 28932 only for applyHashAlgorithm.
        if ((hashAlgorithmName != null ? hashAlgorithmName.length() : 0) > 0) {
            digest = HashAlgorithms.digestAlgorithmCode(owner.certificate.getPreferredHashAlgorithm());
            if (digest == 32767)
                digest = 28932;

            sigAlgorithm = SBConstants.getSigAlgorithmByHashAlgorithm(owner.caCertificate.getCertificate().getPublicKeyAlgorithm(), digest);
            owner.certificate.getCertificate().setPreferredHashAlgorithm(digest);
        } else {
            digest = 28932;
            sigAlgorithm = SBConstants.getSigAlgorithmByKeyAlgorithm(owner.caCertificate.getCertificate().getPublicKeyAlgorithm());
        }

        signatureAlgorithmId = TElAlgorithmIdentifier.createByAlgorithm(null, sigAlgorithm);
        try {
            keyAlgorithmId = TElAlgorithmIdentifier.createByAlgorithm(null, keyAlgorithm);
            try {
                owner.applyAlgorithmCurve(keyAlgorithmId, signatureAlgorithmId, keyAlgorithm);
                owner.applyHashAlgorithm(keyAlgorithmId, signatureAlgorithmId, digest);

                // This is an exact equality test, not a bit test. Flags of 2 set the remote
                // signing parameters on the subject certificate; flags of 3 skip them.
                if (owner.state.getFlags() == 2) {
                    owner.certificate.getCertificate().getRemoteSigningParams().setCertificateIndex(0);
                    owner.certificate.getCertificate().getRemoteSigningParams().setExternalHashCalculation(owner.state.isReadOnly());
                }

                owner.fireEvent(0, "CertificateManager.BeforeGenerate.CACertificate", owner.caCertificate.getCertificate());
                owner.fireEvent(0, "CertificateManager.BeforeGenerate.Certificate", owner.certificate.getCertificate());
                owner.certificate.getCertificate().generate(owner.caCertificate.getCertificate(), keyAlgorithmId, signatureAlgorithmId, generateFlags);
                owner.fireEvent(0, "CertificateManager.AfterGenerate.Certificate", owner.certificate.getCertificate());
            } finally {
                CoreUtils.ignore(keyAlgorithmId);
            }
        } finally {
            CoreUtils.ignore(signatureAlgorithmId);
        }
    }

    /**
     * Remote signing parameters go on the CA certificate here, because it signs the request-based
     * certificate.
     */
    public void generateFromRequest() {
        if (owner.state.getFlags() == 2) {
            owner.caCertificate.getCertificate().getRemoteSigningParams().setCertificateIndex(0);
            owner.caCertificate.getCertificate().getRemoteSigningParams().setExternalHashCalculation(owner.state.isReadOnly());
        }

        String hashAlgorithmName = owner.certificate.getPreferredHashAlgorithm();
        if ((hashAlgorithmName != null ? hashAlgorithmName.length() : 0) > 0) {
            hashAlgorithm = HashAlgorithms.digestAlgorithmCode(owner.certificate.getPreferredHashAlgorithm());
            // The CA's key algorithm name, as resolved by caCertificate, is mapped to a table code
            // and combined with the preferred hash code.
            sigAlgorithm = SBConstants.getSigAlgorithmByHashAlgorithm(
                    HashAlgorithms.nameToTableCode(owner.caCertificate.resolveKeyAlgorithm()),
                    hashAlgorithm);

            signatureAlgorithmId = TElAlgorithmIdentifier.createByAlgorithm(null, sigAlgorithm);
            try {
                owner.fireEvent(0, "CertificateManager.BeforeGenerate.CertificateRequest", owner.certificateRequest.getRequest());
                owner.fireEvent(0, "CertificateManager.BeforeGenerate.Certificate", owner.certificate.getCertificate());
                owner.caCertificate.getCertificate().generate(owner.certificateRequest.getRequest(), owner.certificate.getCertificate(), signatureAlgorithmId, true);
                owner.fireEvent(0, "CertificateManager.AfterGenerate.Certificate", owner.certificate.getCertificate());
            } finally {
                CoreUtils.ignore(signatureAlgorithmId);
            }
        } else {
            // Without a preferred hash, the generate overload that takes no identifier is used, so
            // nothing is created or released.
            owner.fireEvent(0, "CertificateManager.BeforeGenerate.CertificateRequest", owner.certificateRequest.getRequest());
            owner.fireEvent(0, "CertificateManager.BeforeGenerate.CACertificate", owner.caCertificate.getCertificate());
            owner.fireEvent(0, "CertificateManager.BeforeGenerate.Certificate", owner.certificate.getCertificate());
            owner.caCertificate.getCertificate().generate(owner.certificateRequest.getRequest(), owner.certificate.getCertificate(), true);
            owner.fireEvent(0, "CertificateManager.AfterGenerate.Certificate", owner.certificate.getCertificate());
        }
    }

    /**
     * Supplies the certificates, request, state, events and algorithm helpers; must be set before
     * any generate call.
     */
    public CertificateManager owner;

    /**
     * sigAlgorithm, keyAlgorithm and hashAlgorithm are written by the generate methods and remain
     * set after they return.
     */
    public int sigAlgorithm;

    public int keyAlgorithm;

    public TElAlgorithmIdentifier signatureAlgorithmId;

    public TElAlgorithmIdentifier keyAlgorithmId;

    public int hashAlgorithm;

    /**
     * Passed unchanged to generate by the self-signed and CA paths; generateFromRequest does not
     * use it.
     */
    public int generateFlags;
}
