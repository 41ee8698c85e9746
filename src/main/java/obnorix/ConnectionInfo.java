/*
 * Read-only wrapper over a ChannelInfo: each getter forwards the call to the wrapped object, so
 * nothing is cached here and there are no setters. The public constructor wraps a fresh
 * ChannelInfo, while the package constructor wraps an existing one, which ConnectionInfoList uses
 * to present its entries. clone builds a new wrapper from a cloned channel, and getConnection lets
 * package code reach the wrapped instance.
 */
package obnorix;

import app.signing.ChannelInfo;

/**
 * Information about a secure connection.
 */
public class ConnectionInfo implements Cloneable {

		/**
		 * Certificate chain validated, root certificate is trusted.
		 */
		public static final int cvtValid = 0;
		/**
		 * Certificate chain validated, but root certificate is untrusted.
		 */
		public static final int cvtValidButUntrusted = 1;
		/**
		 * Certificate chain didn't pass validation.
		 */
		public static final int cvtInvalid = 2;
		/**
		 * Certificate chain could not be established.
		 */
		public static final int cvtCantBeEstablished = 3;

	
	/**
	 * Each getter and clone dereference this without a null check, and the package constructor
	 * stores whatever it is given, so callers must pass a non-null channel.
	 */
	private ChannelInfo connection = null;

	public boolean getAEADCipher()
	{
		return connection.getAEADCipher();
	}

	public int getChainValidationDetails()
	{
		return connection.getChainValidationDetails();
	}

	public int getChainValidationResult()
	{
		return connection.getChainValidationResult();
	}

	public String getCiphersuite()
	{
		return connection.getCiphersuite();
	}

	public boolean getClientAuthenticated()
	{
		return connection.getClientAuthenticated();
	}

	public boolean getClientAuthRequested()
	{
		return connection.getClientAuthRequested();
	}

	public boolean getConnectionEstablished()
	{
		return connection.getConnectionEstablished();
	}

	public byte[] getConnectionID()
	{
		return connection.getConnectionID();
	}

	public String getDigestAlgorithm()
	{
		return connection.getDigestAlgorithm();
	}

	public String getEncryptionAlgorithm()
	{
		return connection.getEncryptionAlgorithm();
	}

	public boolean getExportable()
	{
		return connection.getExportable();
	}

	public String getKeyExchangeAlgorithm()
	{
		return connection.getKeyExchangeAlgorithm();
	}

	public int getKeyExchangeKeyBits()
	{
		return connection.getKeyExchangeKeyBits();
	}

	public String getNamedECCurve()
	{
		return connection.getNamedECCurve();
	}

	public boolean getPFSCipher()
	{
		return connection.getPFSCipher();
	}

	public String getPreSharedIdentityHint()
	{
		return connection.getPreSharedIdentityHint();
	}

	public int getPublicKeyBits()
	{
		return connection.getPublicKeyBits();
	}

	public boolean getResumedSession()
	{
		return connection.getResumedSession();
	}

	public boolean getSecureConnection()
	{
		return connection.getSecureConnection();
	}

	public boolean getServerAuthenticated()
	{
		return connection.getServerAuthenticated();
	}

	public String getSignatureAlgorithm()
	{
		return connection.getSignatureAlgorithm();
	}

	public int getSymmetricBlockSize()
	{
		return connection.getSymmetricBlockSize();
	}

	public int getSymmetricKeyBits()
	{
		return connection.getSymmetricKeyBits();
	}

	public long getTotalBytesReceived()
	{
		return connection.getTotalBytesReceived();
	}

	public long getTotalBytesSent()
	{
		return connection.getTotalBytesSent();
	}

	public String getValidationLog()
	{
		return connection.getValidationLog();
	}

	public String getVersion()
	{
		return connection.getVersion();
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{

		// Wraps the result of cloning the channel rather than the channel itself; a
		// CloneNotSupportedException from that call propagates to the caller.
		return new ConnectionInfo((ChannelInfo)connection.clone());
	}

		//Constructors

	ConnectionInfo(ChannelInfo val)
	{
		super();
		// Keeps the given instance instead of copying it, so this wrapper and its creator refer to
		// the same channel.
		connection = val;
	}

	public ConnectionInfo()
	{
		super();
		// A new ChannelInfo gives standalone instances a channel for every getter to forward to.
		connection = new ChannelInfo();
	}

	//Implementation
	ChannelInfo getConnection()
	{
		// Returns the wrapped instance itself; ConnectionInfoList.unwrap relies on this to get the
		// underlying channel back.
		return connection;
	}

}
