/*
 * Holds one registered key (handle, public key, counter, version string and transport flags) with
 * plain accessors, and releases its buffers on destroy.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;

public class TElU2FUserKey extends TObject
{
	protected byte[] FKeyHandle = SBUtils.emptyArray();
	protected byte[] FPublicKey = SBUtils.emptyArray();
	protected int FCounter = 0;
	/**
	 * Default version for a key created without one.
	 */
	protected String FVersion = "U2F_V2";
	/**
	 * Kept as a short, but TElU2FUser serializes only its low 8 bits.
	 */
	protected short FTransports = 0;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public int getCounter()
	{
		return FCounter;
	}

	public void setCounter(int value)
	{
		FCounter = value;
	}

	public byte[] getKeyHandle()
	{
		return FKeyHandle;
	}

	public void setKeyHandle(byte[] value)
	{
		// Stores the given array reference without copying; TElU2FUserKeys.add clones before
		// calling this.
		FKeyHandle = value;
	}

	public byte[] getPublicKey()
	{
		return FPublicKey;
	}

	public void setPublicKey(byte[] value)
	{
		FPublicKey = value;
	}

	public short getTransports()
	{
		return FTransports;
	}

	public void setTransports(short value)
	{
		FTransports = value;
	}

	public String getVersion()
	{
		return FVersion;
	}

	public void setVersion(String value)
	{
		FVersion = value;
	}

	@Override
	public void Destroy()
	{
		byte[][] keyHandle = {FKeyHandle};
		SBUtils.releaseArray(keyHandle);
		FKeyHandle = keyHandle[0];
		byte[][] publicKey = {FPublicKey};
		SBUtils.releaseArray(publicKey);
		FPublicKey = publicKey[0];
		String[] version = {FVersion};
		SBUtils.releaseString(version);
		FVersion = version[0];
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
