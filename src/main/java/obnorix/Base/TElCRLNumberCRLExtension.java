/*
 * Keeps a CRL number as big-endian bytes and converts it between three forms: a DER INTEGER value
 * (tag 2, one length byte, content), a 32-bit int, and raw bytes. setValue hands the encoding to
 * the base extension and then parses it into FBinaryNumber, getValue rebuilds the encoding from
 * FBinaryNumber, and getNumber and setNumber convert to and from int. clear resets to an empty
 * number, which getValue encodes as zero.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElCRLNumberCRLExtension extends TElCustomExtension
{
	byte[] FBinaryNumber;
	@Override public byte[] getValue()
	{
		byte[] Bytes  = null;
		int len = 0;
		if ((FBinaryNumber != null ? FBinaryNumber.length : 0) != 0)
		{
			len = (FBinaryNumber != null ? FBinaryNumber.length : 0) + 2;
			Bytes = new byte[len];
			Bytes[0] = 2;
			// The single length byte holds only the low eight bits of the content length.
			Bytes[1] = (byte)((FBinaryNumber != null ? FBinaryNumber.length : 0) & 0xFF);
			SBBufferUtils.sbMove(FBinaryNumber, 0, Bytes, 2, FBinaryNumber != null ? FBinaryNumber.length : 0);
		}
		else
		{
			// An empty number is written as 02 01 00, the INTEGER zero.
			len = 3;
			Bytes = new byte[len];
			Bytes[0] = 2;
			Bytes[1] = 1;
			Bytes[2] = 0;
		}

		return Bytes;
	}
	@Override public void setValue(byte[] newValue)
	{
		int len = 0;
		byte Bytes[]  = null;
		Bytes = newValue;
		super.setValue(newValue);
		// Input that is null, shorter than two bytes, not tag 2, or whose length byte exceeds the
		// remaining bytes leaves FBinaryNumber as it was.
		if (Bytes != null && Bytes.length >= 2 && (Bytes[0] & 0xFF) == 2)
		{
			len = Bytes[1] & 0xFF;
			if (len <= Bytes.length - 2)
			{
				FBinaryNumber = new byte[len];
				SBBufferUtils.sbMove(Bytes, 2, FBinaryNumber, 0, len);
			}
		}

	}
	public final int getNumber()
	{
		int tempResult = 0;

		int I = 0;
		if ((FBinaryNumber != null ? FBinaryNumber.length : 0) != 0)
		{
			// Five or more bytes are refused even when the leading ones are zero.
			if ((FBinaryNumber != null ? FBinaryNumber.length : 0) >= 5)
			{
				throw new EElCRLError("Number is too long to fit into 32 bit integer");
			}

			for (I = (FBinaryNumber != null ? FBinaryNumber.length : 0); I >= 1; I--)
			{
				// Byte I-1 is shifted by its distance from the end, so {0x01, 0x02} gives 0x02 +
				// (0x01 << 8) = 258.
				tempResult = tempResult | ((FBinaryNumber[I - 1] & 0xFF) << ((((FBinaryNumber != null ? FBinaryNumber.length : 0) - I) * 8)));
			}

		}

		return tempResult;
	}

	public final void setNumber(int value)
	{
		int j = 0;
		byte[] Bytes = null;
		byte[] Arr = null;
		if (value != 0)
		{
			Bytes = SBBufferUtils.getByteArrayFromDWordBE(value);
			j = 0;
			// value is nonzero, so some byte is nonzero and j stops below 4; for 258 the bytes 00
			// 00 01 02 give j=2 and the two-byte number {0x01, 0x02}.
			while ((Bytes[j] & 0xFF) == 0 && j < 4)
			{
				j++;
			}

			FBinaryNumber = (byte[]) system.fpc_setlength_dynarr_generic(FBinaryNumber, new byte[4 - j], false, true);
			SBBufferUtils.sbMove(Bytes, j, FBinaryNumber, 0, FBinaryNumber != null ? FBinaryNumber.length : 0);
			byte[][] tempVar = new byte[1][];
			system.fpc_initialize_array_dynarr(tempVar, 0);
			tempVar[0] = Bytes;
			obnorix.Base.SBUtils.releaseArray(tempVar);
			Arr = tempVar[0];
		}
		else
		{
			// Zero is held as an empty number, which getNumber reads back as 0 and getValue
			// encodes as 02 01 00.
			FBinaryNumber = new byte[0];
		}

	}

	public final void setBinaryNumber(byte[] value)
	{
		// The caller's array is copied here, while getBinaryNumber hands out the stored array
		// itself.
		FBinaryNumber = SBBufferUtils.cloneArray(value);
	}

	@Override protected void clear()
	{
		FBinaryNumber = SBUtils.emptyArray();
	}

	@Override public byte[] getOID()
	{
		return TByteArrayConst.assign(SBCRL.SB_OID_EXT_CRLNUMBER);
	}
	/**
	 * The OID is fixed by getOID, so assignments are ignored.
	 */
	@Override public void setOID(byte[] value)
	{
	}

	// -------------------------------------------------------------------------------------------------
	// -----                                    Init Object Constants                                    
	// -------------------------------------------------------------------------------------------------

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// -------------------------------------------------------------------------------------------------
	// -----                                 <<Getters and Setters>>                                     
	// -------------------------------------------------------------------------------------------------

	public byte[] getBinaryNumber()
	{
		return FBinaryNumber;
	}
}
