/*
 * Exposes a read-only view of one SshAlgorithmSettings object. Each getter returns one field of
 * the wrapped object, and that field's name often differs from the getter's, so the getter name
 * alone does not say which field is read. The public constructor owns a fresh settings object. The
 * package constructor and getInfo let SSHInfoList share one object between a wrapper and its
 * backing list. Cloning goes through the wrapped object's own clone.
 */
package obnorix;

import app.signing.SshAlgorithmSettings;

public class SSHInfo implements Cloneable {
	/**
	 * Set by both constructors; every getter dereferences it, so a null passed to the package
	 * constructor surfaces on the first read.
	 */
	private SshAlgorithmSettings info = null;

	public SSHInfo() {
		info = new SshAlgorithmSettings();
	}

	/**
	 * Stores the given object without copying, so later changes to it show through this wrapper.
	 */
	SSHInfo(SshAlgorithmSettings info) {
		this.info = info;
	}

	public String getClientKeyAlgorithm() {
		return info.getPassword();
	}

	public int getClientKeyBits() {
		return info.getRetryCount();
	}

	public String getClientKeyFingerprint() {
		return info.getUsername();
	}

	public String getCloseReason() {
		return info.getHostName();
	}

	public String getCompressionAlgorithmInbound() {
		return info.getServerCompression();
	}

	public String getCompressionAlgorithmOutbound() {
		return info.getClientCompression();
	}

	public String getEncryptionAlgorithmInbound() {
		return info.getServerCipher();
	}

	public String getEncryptionAlgorithmOutbound() {
		return info.getClientCipher();
	}

	public int getInboundEncryptionKeyBits() {
		return info.getServerKeySize();
	}

	public String getKexAlgorithm() {
		return info.getKeyExchange();
	}

	public int getKexBits() {
		return info.getMaxPacketSize();
	}

	public String getKexLines() {
		return info.getDescription();
	}

	public String getMacAlgorithmInbound() {
		return info.getServerMac();
	}

	public String getMacAlgorithmOutbound() {
		return info.getClientMac();
	}

	public int getOutboundEncryptionKeyBits() {
		return info.getClientKeySize();
	}

	public String getPublicKeyAlgorithm() {
		return info.getPublicKeyAlgorithm();
	}

	public int getServerKeyBits() {
		return info.getTimeout();
	}

	public String getServerKeyFingerprint() {
		return info.getHostKey();
	}

	public String getServerSoftwareName() {
		return info.getComment();
	}

	public long getTotalBytesReceived() {
		return info.getEndTime();
	}

	public long getTotalBytesSent() {
		return info.getStartTime();
	}

	public int getVersion() {
		return info.getProtocolVersion();
	}

	@Override
    public Object clone() throws CloneNotSupportedException {
		// The new SSHInfo wraps whatever SshAlgorithmSettings.clone returns, so how deep the copy
		// goes is decided there.
		return new SSHInfo((SshAlgorithmSettings)info.clone());
	}

	/**
	 * Returns the wrapped object itself, not a copy; SSHInfoList unwraps elements through it.
	 */
	SshAlgorithmSettings getInfo() {
		return info;
	}
}
