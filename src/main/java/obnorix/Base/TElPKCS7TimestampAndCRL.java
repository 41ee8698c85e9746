/*
 * Holds three encoded byte blobs, a timestamp, a CRL and a combined value, that start as empty
 * arrays. Setters store clones of their input, getters return the stored arrays themselves, and
 * Destroy hands all three to SBUtils.releaseArrays before the base destroy.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS7TimestampAndCRL extends TObject
{
	/**
	 * These fields are public, so direct writes skip the cloning that the setters perform.
	 */
	public byte[] FEncodedTimestamp;	
	public byte[] FEncodedCRL;
	public byte[] FEncodedValue;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElPKCS7TimestampAndCRL()
	{
		super();
		
		FEncodedTimestamp = SBUtils.emptyArray();
		FEncodedCRL = SBUtils.emptyArray();
		FEncodedValue = SBUtils.emptyArray();
	}

	@Override
	public void Destroy()
	{
		byte[][] arrRef0 = {FEncodedCRL};
		byte[][] arrRef1 = {FEncodedTimestamp};
		byte[][] arrRef2 = {FEncodedValue};
		SBUtils.releaseArrays(arrRef0, arrRef1, arrRef2);
		FEncodedCRL = arrRef0[0];
		FEncodedTimestamp = arrRef1[0];
		FEncodedValue = arrRef2[0];
		super.Destroy();
	}

	public final void setEncodedTimestamp(byte[] value)
	{
		this.FEncodedTimestamp = SBBufferUtils.cloneArray(value);
	}

	public final void setEncodedCRL(byte[] value)
	{
		this.FEncodedCRL = SBBufferUtils.cloneArray(value);
	}

	public final void setEncodedValue(byte[] value)
	{
		this.FEncodedValue = SBBufferUtils.cloneArray(value);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public byte[] getEncodedCRL()
	{
		return FEncodedCRL;
	}

	public byte[] getEncodedTimestamp()
	{
		return FEncodedTimestamp;
	}

	public byte[] getEncodedValue()
	{
		return FEncodedValue;
	}
}
