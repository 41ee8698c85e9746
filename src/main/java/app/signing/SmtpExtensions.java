/*
 * Holds a snapshot of the SMTP extensions a server advertised, read from a connected
 * TElSMTPClient. load always calls reset before reading, so values from an earlier connection
 * never survive. SmtpComponent calls load right after open and reset on disconnect. copyFrom and
 * newInstance let the snapshot be duplicated like any other Item.
 */
package app.signing;

import obnorix.Mail.TElSMTPClient;

public class SmtpExtensions extends Item {

    protected boolean supportsAuthLogin;
    protected boolean supportsAuthPlain;
    protected boolean ehloSupported;
    protected boolean binarySupported;
    protected boolean chunkingSupported;
    protected boolean dsnSupported;
    /**
     * 0 after reset and whenever EHLO was not supported.
     */
    protected int maxMessageSize;
    protected boolean saslLoginSupported;
    protected boolean sizeSupported;
    protected boolean statusCodesSupported;

    public SmtpExtensions() {
        this.reset();
    }

    /**
     * Puts every flag back to false and the size to 0, which is the state between connections.
     */
    protected void reset() {
        this.supportsAuthLogin = false;
        this.supportsAuthPlain = false;
        this.ehloSupported = false;
        this.binarySupported = false;
        this.chunkingSupported = false;
        this.dsnSupported = false;
        this.maxMessageSize = 0;
        this.saslLoginSupported = false;
        this.sizeSupported = false;
        this.statusCodesSupported = false;
    }

    /**
     * A null client leaves the freshly reset defaults in place.
     */
    protected void load(TElSMTPClient smtpClient) {
        this.reset();
        if (smtpClient == null)
            return;
        this.ehloSupported = smtpClient.getExtensionEHLOSupported();
        // Extensions are advertised only in the EHLO reply, so without EHLO every other value
        // stays at its reset default.
        if (this.ehloSupported) {
            this.supportsAuthLogin = smtpClient.getExtensionAuthLoginSupported();
            this.supportsAuthPlain = smtpClient.getExtensionAuthPlainSupported();
            this.binarySupported = smtpClient.getExtensionBinarySupported();
            this.chunkingSupported = smtpClient.getExtensionChunkingSupported();
            this.dsnSupported = smtpClient.getExtensionDSNSupported();
            this.maxMessageSize = smtpClient.getMaxMessageSize();
            this.saslLoginSupported = smtpClient.getExtensionSASLLoginSupported();
            this.sizeSupported = smtpClient.getExtensionSizeSupported();
            this.statusCodesSupported = smtpClient.getExtensionStatusCodesSupported();
        }
    }

    public boolean getAuthLoginSupported() {
        return this.supportsAuthLogin;
    }

    public boolean getAuthPlainSupported() {
        return this.supportsAuthPlain;
    }

    public boolean getEhloSupported() {
        return this.ehloSupported;
    }

    public boolean getBinarySupported() {
        return this.binarySupported;
    }

    public boolean getChunkingSupported() {
        return this.chunkingSupported;
    }

    public boolean getDsnSupported() {
        return this.dsnSupported;
    }

    public int getMaxMessageSize() {
        return this.maxMessageSize;
    }

    public boolean getSaslLoginSupported() {
        return this.saslLoginSupported;
    }

    public boolean getSizeSupported() {
        return this.sizeSupported;
    }

    public boolean getStatusCodesSupported() {
        return this.statusCodesSupported;
    }

    @Override
    public Item newInstance() {
        return new SmtpExtensions();
    }

    /**
     * A null source resets this object, a source of another type throws, and otherwise the base
     * copy runs before the field copies.
     */
    @Override
    public void copyFrom(Item source) {
        if (source == null) {
            this.reset();
            return;
        }
        if (!(source instanceof SmtpExtensions))
            CoreUtils.throwInvalidObjectType();
        super.copyFrom(source);
        this.supportsAuthLogin = ((source instanceof SmtpExtensions) ? (SmtpExtensions) source : null).supportsAuthLogin;
        this.supportsAuthPlain = ((source instanceof SmtpExtensions) ? (SmtpExtensions) source : null).supportsAuthPlain;
        this.ehloSupported = ((source instanceof SmtpExtensions) ? (SmtpExtensions) source : null).ehloSupported;
        this.binarySupported = ((source instanceof SmtpExtensions) ? (SmtpExtensions) source : null).binarySupported;
        this.chunkingSupported = ((source instanceof SmtpExtensions) ? (SmtpExtensions) source : null).chunkingSupported;
        this.dsnSupported = ((source instanceof SmtpExtensions) ? (SmtpExtensions) source : null).dsnSupported;
        this.maxMessageSize = ((source instanceof SmtpExtensions) ? (SmtpExtensions) source : null).maxMessageSize;
        this.saslLoginSupported = ((source instanceof SmtpExtensions) ? (SmtpExtensions) source : null).saslLoginSupported;
        // Reads through the getter, which returns the same field the other lines read directly.
        this.sizeSupported = ((source instanceof SmtpExtensions) ? (SmtpExtensions) source : null).getSizeSupported();
        this.statusCodesSupported = ((source instanceof SmtpExtensions) ? (SmtpExtensions) source : null).statusCodesSupported;
    }
}
