/*
 * Holds message security options as a copyable Item: algorithm names, signature format, version,
 * signing time and several flags. reset restores the defaults. The algorithm setters map a name to
 * a numeric code through HashAlgorithms and accept it only if the code is in a fixed allowed set,
 * storing the name exactly as passed. copyFrom copies every field after the base fields, cloning
 * the signing time.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.SBDateUtils;

public class MailSecurityOptions extends Item {
    protected int version;
    protected Date signingTime;
    protected boolean includeCertificates;
    protected String encryptionAlgorithm;
    protected String hashAlgorithm;
    protected boolean addTimestamp;
    protected int signatureFormat;
    protected boolean includeContent;
    protected boolean archived;

    public MailSecurityOptions() {
        reset();
    }

    /**
     * Defaults are AES128 encryption, SHA256 hashing, format 0, version 0 and content included,
     * with the other flags off.
     */
    protected void reset() {
        version = 0;
        signingTime = CoreUtils.defaultDate();
        includeCertificates = false;
        encryptionAlgorithm = "AES128";
        hashAlgorithm = "SHA256";
        addTimestamp = false;
        signatureFormat = 0;
        includeContent = true;
        archived = false;
    }

    @Override
    public void copyFrom(Item source) {
        // A null source resets to defaults, and any other type throws before any field is changed.
        if (source == null) {
            reset();
            return;
        }
        if (!(source instanceof MailSecurityOptions)) {
            CoreUtils.throwInvalidObjectType();
        }
        super.copyFrom(source);
        version = ((source instanceof MailSecurityOptions) ? ((MailSecurityOptions) source) : null).version;
        // Cloned rather than assigned, unlike the other fields, so the two objects do not hold the
        // same Date object.
        signingTime = SBDateUtils.dateTimeClone(((source instanceof MailSecurityOptions) ? ((MailSecurityOptions) source) : null).signingTime);
        includeCertificates = ((source instanceof MailSecurityOptions) ? ((MailSecurityOptions) source) : null).includeCertificates;
        encryptionAlgorithm = ((source instanceof MailSecurityOptions) ? ((MailSecurityOptions) source) : null).encryptionAlgorithm;
        hashAlgorithm = ((source instanceof MailSecurityOptions) ? ((MailSecurityOptions) source) : null).hashAlgorithm;
        addTimestamp = ((source instanceof MailSecurityOptions) ? ((MailSecurityOptions) source) : null).addTimestamp;
        signatureFormat = ((source instanceof MailSecurityOptions) ? ((MailSecurityOptions) source) : null).signatureFormat;
        includeContent = ((source instanceof MailSecurityOptions) ? ((MailSecurityOptions) source) : null).includeContent;
        archived = ((source instanceof MailSecurityOptions) ? ((MailSecurityOptions) source) : null).archived;
    }

    public void setSigningTime(String value) {
        // There is no separate set flag here; the parsed date simply replaces the current one.
        signingTime = CoreUtils.parseDate(value);
    }

    public void setIncludeCertificates(boolean value) {
        includeCertificates = value;
    }

    /**
     * Tests membership in ten fixed codes; setEncryptionAlgorithm refuses every code outside them.
     */
    protected boolean isEncryptionAlgorithm(int algorithmId) {
        return (algorithmId == 0x7001) || (algorithmId == 0x7002) || (algorithmId == 0x7003) || (algorithmId == 28676) || (algorithmId == 28677) || (algorithmId == 28678) || (algorithmId == 28679) || (algorithmId == 0x7502) || (algorithmId == 0x7503) || (algorithmId == 0x7504);
    }

    @Override
    public Item newInstance() {
        return new MailSecurityOptions();
    }

    public void setEncryptionAlgorithm(String value) {
        // Null or empty restores AES128. Other names are mapped to a code, where 0x7fff marks an
        // unknown name. An unknown name, or a known code outside isEncryptionAlgorithm, throws
        // 0x100004 and keeps the old value.
        if (CoreUtils.isNullOrEmpty(value)) {
            encryptionAlgorithm = "AES128";
            return;
        }
        int algorithmId = HashAlgorithms.symmetricAlgorithmCode(value);
        if ((algorithmId == 0x7fff) || !isEncryptionAlgorithm(algorithmId)) {
            CoreUtils.throwIntError(0x100004, "Unsupported encryption algorithm");
        }
        encryptionAlgorithm = value;
    }

    public void setAddTimestamp(boolean value) {
        addTimestamp = value;
    }

    /**
     * Tests membership in sixteen fixed codes; setHashAlgorithm rejects every other code.
     */
    protected boolean isHashAlgorithm(int algorithmId) {
        return (algorithmId == 0x7102) || (algorithmId == 0x7101) || (algorithmId == 0x7104) || (algorithmId == 0x7105) || (algorithmId == 0x7106) || (algorithmId == 0x7112) || (algorithmId == 0x7110) || (algorithmId == 0x7111) || (algorithmId == 0x7113) || (algorithmId == 0x7114) || (algorithmId == 0x7115) || (algorithmId == 0x7116) || (algorithmId == 0x7117) || (algorithmId == 0x7118) || (algorithmId == 0x7119) || (algorithmId == 0x711a);
    }

    public String getSigningTimeText() {
        return CoreUtils.dateToString(signingTime);
    }

    public void setSignatureFormat(int value) {
        // Only 0 and 1 are stored. For example, 2 throws 0x100004 and the current format stays.
        if ((value != 0) && (value != 1)) {
            CoreUtils.throwIntError(0x100004, "Unsupported signature format");
        }
        signatureFormat = value;
    }

    public void setHashAlgorithm(String value) {
        // Same flow as setEncryptionAlgorithm but with digestAlgorithmCode: empty gives SHA256,
        // and an unknown or disallowed name throws 0x100004.
        if (CoreUtils.isNullOrEmpty(value)) {
            hashAlgorithm = "SHA256";
            return;
        }
        int algorithmId = HashAlgorithms.digestAlgorithmCode(value);
        if ((algorithmId == 0x7fff) || !isHashAlgorithm(algorithmId)) {
            CoreUtils.throwIntError(0x100004, "Unsupported hash algorithm");
        }
        hashAlgorithm = value;
    }

    public void setIncludeContent(boolean value) {
        includeContent = value;
    }

    public void setVersion(int value) {
        version = value;
    }

    public void setArchived(boolean value) {
        archived = value;
    }

    public boolean isIncludeCertificates() {
        return includeCertificates;
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getHashAlgorithm() {
        return hashAlgorithm;
    }

    public boolean isAddTimestamp() {
        return addTimestamp;
    }

    public int getSignatureFormat() {
        return signatureFormat;
    }

    public boolean isIncludeContent() {
        return includeContent;
    }

    public boolean isArchived() {
        return archived;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Returns the stored Date object itself, whereas copyFrom clones it.
     */
    public Date getSigningTime() {
        return signingTime;
    }

}
