package app.signing;

import obnorix.SSLServer.TElSimpleSSLServerConnectionInfo;

/**
 * Record for one server connection: id, address and port plus a ConnectionDetails holding the
 * session state that the getters delegate to.
 */
public class SessionInfo extends Item {
    protected long connectionId;
    protected String address;
    protected int port;
    /**
     * Always created by the constructors so the delegating getters never see null.
     */
    protected ConnectionDetails state;

    public SessionInfo() {
        this.state = new ConnectionDetails();
    }

    public SessionInfo(long connectionId, String address, int port) {
        this.connectionId = connectionId;
        this.address = address;
        this.port = port;
        this.state = new ConnectionDetails();
    }

    public String getAddress() {
        return this.address;
    }

    @Override
    public void copyFrom(Item source) {
        // Raises an error for any other type before fields are copied.
        boolean valid = source instanceof SessionInfo;
        if (!valid) {
            CoreUtils.throwInvalidObjectType();
        }

        this.connectionId = (valid ? (SessionInfo) source : null).connectionId;
        this.address = (valid ? (SessionInfo) source : null).address;
        this.port = (valid ? (SessionInfo) source : null).port;
        // Copies into the existing state object rather than sharing the source's, so the two
        // records stay independent.
        this.state.copyFrom((valid ? (SessionInfo) source : null).state);
    }

    public void setLabel(String label) {
        this.state.setLabel(label);
    }

    public void setConnectionInfo(TElSimpleSSLServerConnectionInfo connectionInfo) {
        // Connection details are read from the server connection's info; the id, address and port
        // are left unchanged.
        this.state.loadConnectionInfo(connectionInfo.getConnectionInfo());
    }

    @Override
    public Item newInstance() {
        // Used by collections to create blank records before copyFrom fills them.
        return new SessionInfo();
    }

    public long getConnectionId() {
        return this.connectionId;
    }

    public int getPort() {
        return this.port;
    }

    public int getSessionLifetime() {
        return this.state.getSessionLifetime();
    }

    public int getSessionCount() {
        return this.state.getSessionCount();
    }

    public String getSessionNote() {
        return this.state.getSessionNote();
    }

    public boolean isResumable() {
        return this.state.isResumable();
    }

    public String getCertificateName() {
        return this.state.getCertificateName();
    }

    public String getHostName() {
        return this.state.getHostName();
    }

    public String getAlgorithm() {
        return this.state.getAlgorithm();
    }

    public int getBufferSize() {
        return this.state.getBufferSize();
    }

    public String getVersionLabel() {
        return this.state.getVersionLabel();
    }

    public boolean isEnabled() {
        return this.state.isEnabled();
    }

    public String getProtocolName() {
        return this.state.getProtocolName();
    }

    public int getRetryCount() {
        return this.state.getRetryCount();
    }

    public boolean isSecure() {
        return this.state.isSecure();
    }

    public boolean isOpen() {
        return this.state.isOpen();
    }

    public String getCipherName() {
        return this.state.getCipherName();
    }

    public int getFlagValue() {
        return this.state.getFlagValue();
    }

    public int getLimit() {
        return this.state.getLimit();
    }

    public long getCreatedTime() {
        return this.state.getCreatedTime();
    }

    public long getExpiryTime() {
        return this.state.getExpiryTime();
    }

    public String getSubject() {
        return this.state.getSubject();
    }

    public String getIssuer() {
        return this.state.getIssuer();
    }
}
