/*
 * Offers read-only access to details of one SSH client connection, each read from one
 * SSHSessionInfo delegate. Inbound values come from the delegate's client-to-server (CS)
 * properties and outbound values from its server-to-client (SC) ones. Several getters read a
 * delegate property with a different name, such as getVersion reading bytes received. clone wraps
 * the delegate's clone.
 */
package obnorix;

import app.signing.SSHSessionInfo;

public class SSHClientEntry implements Cloneable {

    /**
     * The public constructor creates a fresh SSHSessionInfo, while the package constructor keeps
     * the given one without copying it.
     */
    private SSHSessionInfo delegate = null;

    public SSHClientEntry() {
        this.delegate = new SSHSessionInfo();
    }

    SSHClientEntry(SSHSessionInfo delegate) {
        this.delegate = delegate;
    }


    public String getAddress() {
        return this.delegate.getAddress();
    }

    /**
     * Client key algorithm, bits and fingerprint come from the delegate's kex algorithm, kex bits
     * and algorithm info.
     */
    public String getClientKeyAlgorithm() {
        return this.delegate.getKexAlgorithm();
    }

    public int getClientKeyBits() {
        return this.delegate.getKexBits();
    }

    public String getClientKeyFingerprint() {
        return this.delegate.getAlgorithmInfo();
    }

    /**
     * Reads the delegate's bytes-sent string.
     */
    public String getClientSoftwareName() {
        return this.delegate.getBytesSent();
    }

    public String getCloseReason() {
        return this.delegate.getCloseReason();
    }

    /**
     * Inbound and outbound compression read the delegate's bytes-sent info and client software
     * name.
     */
    public String getCompressionAlgorithmInbound() {
        return this.delegate.getBytesSentInfo();
    }

    public String getCompressionAlgorithmOutbound() {
        return this.delegate.getClientSoftwareName();
    }

    /**
     * Inbound uses the CS cipher and outbound uses the SC cipher.
     */
    public String getEncryptionAlgorithmInbound() {
        return this.delegate.getCipherCS();
    }

    public String getEncryptionAlgorithmOutbound() {
        return this.delegate.getCipherSC();
    }

    public long getID() {
        return this.delegate.getId();
    }

    public int getInboundEncryptionKeyBits() {
        return this.delegate.getKeyBitsCS();
    }

    /**
     * Reads the delegate's public key algorithm.
     */
    public String getKexAlgorithm() {
        return this.delegate.getPublicKeyAlgorithm();
    }

    /**
     * Reads the delegate's SC compression value as an int.
     */
    public int getKexBits() {
        return this.delegate.getCompressionSC();
    }

    public String getKexLines() {
        return this.delegate.getKexLines();
    }

    public String getMacAlgorithmInbound() {
        return this.delegate.getMacCS();
    }

    public String getMacAlgorithmOutbound() {
        return this.delegate.getMacSC();
    }

    public int getOutboundEncryptionKeyBits() {
        return this.delegate.getKeyBitsSC();
    }

    public int getPort() {
        return this.delegate.getPort();
    }

    /**
     * Reads the delegate's CS compression value.
     */
    public String getPublicKeyAlgorithm() {
        return this.delegate.getCompressionCS();
    }

    /**
     * Server key bits and fingerprint come from the delegate's version and kex info.
     */
    public int getServerKeyBits() {
        return this.delegate.getVersion();
    }

    public String getServerKeyFingerprint() {
        return this.delegate.getKexInfo();
    }

    public long getTotalBytesReceived() {
        return this.delegate.getBytesReceivedTotal();
    }

    public long getTotalBytesSent() {
        return this.delegate.getBytesSentTotal();
    }

    /**
     * Reads the delegate's bytes-received value.
     */
    public int getVersion() {
        return this.delegate.getBytesReceived();
    }

    /**
     * Wraps the delegate's clone; any CloneNotSupportedException from it reaches the caller.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return new SSHClientEntry((SSHSessionInfo)this.delegate.clone());
    }

    SSHSessionInfo getDelegate() {
        return this.delegate;
    }
}
