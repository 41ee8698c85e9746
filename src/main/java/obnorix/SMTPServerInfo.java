/*
 * Offers read-only access to the extensions an SMTP server reported, all read from one
 * SmtpExtensions delegate. Most getters read the delegate property of the same name, but
 * getAvailable reads EHLO support and getSaslSupported reads SASL login support. clone wraps the
 * delegate's clone.
 */
package obnorix;

import app.signing.SmtpExtensions;

public class SMTPServerInfo implements Cloneable {
    
    private SmtpExtensions delegate = null;

    /**
     * Package-private: only obnorix code, such as SMTPServerInfoList.wrap, can create instances,
     * and the given delegate is kept without copying.
     */
    SMTPServerInfo(SmtpExtensions delegate) {
        this.delegate = delegate;
    }


    public boolean getAuthLoginSupported() {
        return this.delegate.getAuthLoginSupported();
    }
    public boolean getAuthPlainSupported() {
        return this.delegate.getAuthPlainSupported();
    }
    /**
     * Availability is taken to be the delegate's EHLO support flag.
     */
    public boolean getAvailable() {
        return this.delegate.getEhloSupported();
    }
    public boolean getBinarySupported() {
        return this.delegate.getBinarySupported();
    }
    public boolean getChunkingSupported() {
        return this.delegate.getChunkingSupported();
    }
    public boolean getDsnSupported() {
        return this.delegate.getDsnSupported();
    }
    public int getMaxMessageSize() {
        return this.delegate.getMaxMessageSize();
    }
    /**
     * Reads the delegate's SASL login flag.
     */
    public boolean getSaslSupported() {
        return this.delegate.getSaslLoginSupported();
    }
    public boolean getSizeSupported() {
        return this.delegate.getSizeSupported();
    }
    public boolean getStatusCodesSupported() {
        return this.delegate.getStatusCodesSupported();
    }
    
    /**
     * Wraps the delegate's clone; any CloneNotSupportedException from it reaches the caller.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return new SMTPServerInfo((SmtpExtensions)this.delegate.clone());
    }
    
    SmtpExtensions getDelegate() {
        return this.delegate;
    }
}
