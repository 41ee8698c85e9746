/*
 * Reads and writes one certificate entry of a serialized store as a run of property records, each
 * a 32-bit id, a 32-bit encoding type and a 32-bit length, followed by that many bytes.
 * loadFromStream skips records until it meets id 0x20 or a zero id, and keeps the encoding type
 * and bytes of a 0x20 record. saveToStream always emits a single 0x20 record from the held fields.
 * readBlock does bounded chunked reads, and Destroy releases the byte buffer before the base
 * teardown.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeCertStoreCertificateGroup extends TElOfficeBinaryObject
{
	byte[] FCertificateData;

	public byte[] getCertificateData()
	{
		return FCertificateData;
	}

	int FEncodingType;

	public int getEncodingType()
	{
		return FEncodingType;
	}

	public void setEncodingType(int Value)
	{
		FEncodingType = Value;
	}

	@Override
	public void Destroy()
	{
		// The field passes through a one-element holder so SBUtils.releaseArray can replace the
		// reference; whatever it leaves is written back before the base class is destroyed.
		byte[][] t0 = new byte[1][];
		final int t0len = 0;
		system.fpc_initialize_array_dynarr(t0, t0len);
		t0[0] = this.FCertificateData;
		SBUtils.releaseArray(t0);
		this.FCertificateData = t0[0];
		super.Destroy();
	}

	@Override
	public void loadFromStream(TElStream AStream)
	{
		if (AStream == null)
		{
			throw new EElOfficeReadError(733956, "No Stream Available");
		}
		// Marks the start of each 12-byte record header so that a zero terminator can be stepped
		// back over.
		long currentPos = AStream.getPosition();
		int Cbdata = readUInt32(AStream);
		int encType = readUInt32(AStream);
		int cbData = readUInt32(AStream);
		// skip other properties until the certificate (0x20) or the terminator
		while (Cbdata != 0x00000020 && Cbdata != 0x00000000)
		{
			{
				// The length is masked to unsigned before it is added, so a header length of
				// 0x80000000 skips 2147483648 bytes instead of moving the position backwards.
				AStream.setPosition((cbData & 0xFFFFFFFFL) + AStream.getPosition());
			}
			currentPos = AStream.getPosition();
			Cbdata = readUInt32(AStream);
			encType = readUInt32(AStream);
			cbData = readUInt32(AStream);
		}
		// certificate property found.
		if (Cbdata != 0x00000000)
		{
			FEncodingType = encType;
			long certSize = cbData & 0xFFFFFFFFL;
			// readBlock returns fewer bytes when the stream ends early, so the length check turns
			// a truncated certificate into a read error.
			FCertificateData = readBlock(AStream, certSize);
			if ((long) FCertificateData.length != certSize)
			{
				throw new EElOfficeReadError(733954, "Failed to read value");
			}
		}
		else
		{
			// On the zero terminator the stream is rewound to the start of its header, leaving the
			// terminator for the next reader; the certificate data and encoding type keep their
			// previous values.
			AStream.setPosition(currentPos);
		}
	}

	@Override
	public void saveToStream(TElStream AStream)
	{
		if (AStream == null)
		{
			throw new EElOfficeWriteError(733956, "No Stream Available");
		}
		// The id is always 0x20. A null certificate buffer is written with length zero.
		getBytes32(AStream, 0x00000020);
		getBytes32(AStream, FEncodingType);
		getBytes32(AStream, FCertificateData == null ? 0 : FCertificateData.length);
		AStream.write(FCertificateData, 0, FCertificateData == null ? 0 : FCertificateData.length);
	}

	public final void setCertificateData(byte[] Value)
	{
		FCertificateData = SBBufferUtils.cloneArray(Value);
	}

	/**
	 * Rejects negative counts and counts above Integer.MAX_VALUE. It then reads chunks of at most
	 * 65536 bytes until count is reached or a read returns zero or less; for count 100000 it asks
	 * for 65536 and then 34464 bytes. A short result is returned as is, so callers must compare
	 * its length.
	 */
	private static byte[] readBlock(TElStream AStream, long count)
	{
		if (count < 0 || count > Integer.MAX_VALUE)
		{
			throw new EElOfficeReadError(733954, "Failed to read value");
		}
		java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
		byte[] chunk = new byte[(int) Math.min(count, 65536L)];
		long remaining = count;
		while (remaining > 0)
		{
			int n = AStream.read(chunk, 0, (int) Math.min(remaining, (long) chunk.length));
			if (n <= 0)
			{
				break;
			}
			data.write(chunk, 0, n);
			remaining -= n;
		}
		return data.toByteArray();
	}

	public TElOfficeCertStoreCertificateGroup()
	{
		super();
		FCertificateData = new byte[]
		{
		}
		;
		FEncodingType = 0x00000000;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TElOfficeCertStoreCertificateGroup.fpc_init_typed_consts_helper();
	}

}
