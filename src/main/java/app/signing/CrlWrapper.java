/*
 * Holds one certificate revocation list object and exposes its fields to callers as bytes, strings
 * and counts. Each constructor first builds an empty list object. The stream, file and buffer
 * forms then fill it through CertLoader, and only the file form records a source path.
 * setAuthorityKeyId and getAuthorityKeyId share bit 1 of the extensions' included mask to mark
 * whether the key identifier is present.
 */
package app.signing;

import java.io.InputStream;

import obnorix.PKI.TElCertificateRevocationListEx;

public class CrlWrapper extends Item {

    /**
     * Every constructor creates this object, so the methods below dereference it without a null
     * check.
     */
    protected TElCertificateRevocationListEx crl = null;
    protected String source;

    public CrlWrapper() {
        crl = new TElCertificateRevocationListEx(null);
    }

    public CrlWrapper(InputStream is) {
        crl = new TElCertificateRevocationListEx(null);
        CertLoader.loadCrlFromStream(crl, is);
        source = this.getSource();
    }

    public CrlWrapper(String filePath) {
        crl = new TElCertificateRevocationListEx(null);
        CertLoader.loadCrlFromFile(crl, filePath);
        source = filePath;
    }

    public CrlWrapper(byte[] buff, int offset, int length) {
        crl = new TElCertificateRevocationListEx(null);
        CertLoader.loadCrlFromBuffer(crl, buff, offset, length);
    }

    public String getSource() {
        return source;
    }

    @Override
    public void copyFrom(Item o) {
        if (!(o instanceof CrlWrapper)) {
            CoreUtils.throwInvalidObjectType();
        }
        CrlWrapper other = (o instanceof CrlWrapper ? (CrlWrapper) o : null);
        crl.assign(other.crl);
        source = (o instanceof CrlWrapper ? (CrlWrapper) o : null).source;
    }

    /**
     * Example: an included mask of 6 with a non-empty key becomes 7 and the key is stored; a null
     * or empty key turns it back to 6 and leaves the stored key untouched.
     */
    public void setAuthorityKeyId(byte[] keyId) {
        if (((keyId != null ? keyId.length : 0) > 0)) {
            crl.getExtensions().setIncluded(crl.getExtensions().getIncluded() | 1);
            crl.getExtensions().getAuthorityKeyIdentifier().setKeyIdentifier(keyId);
        } else {
            crl.getExtensions().setIncluded(crl.getExtensions().getIncluded() & ~1);
        }
    }

    @Override
    public Item newInstance() {
        return new CrlWrapper();
    }


    // properties

    public byte[] toBytes() {
        return crl.saveToBuffer();
    }

    public String getIssuerDn() {
        return crl.getIssuer().saveToDNString();
    }

    public String getIssuerName() {
        return HashAlgorithms.rdnToDisplayName(crl.getIssuer());
    }

    public String getThisUpdate() {
        return CoreUtils.dateToString(crl.getThisUpdate());
    }

    public String getNextUpdate() {
        return CoreUtils.dateToString(crl.getNextUpdate());
    }

    public int getRevokedCount() {
        return crl.getCount();
    }

    public byte[] getTbs() {
        return crl.getTBS();
    }

    public String getSignatureAlgorithmName() {
        return HashAlgorithms.nameFromTableCode(crl.getSignatureAlgorithm());
    }

    /**
     * Falls back to CoreUtils.emptyBytes() when bit 1 is clear, whatever key identifier is still
     * stored in the extension.
     */
    public byte[] getAuthorityKeyId() {
        return ((crl.getExtensions().getIncluded() & 1) == 1 ? crl.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier() : CoreUtils.emptyBytes());
    }

    public TElCertificateRevocationListEx getCrl() {
        return crl;
    }
}
