/*
 * Holds one certificate-info entry of a signature record and converts it to and from its binary
 * layout. The layout is a fixed header (two name lengths, two 64-bit times, a hash algorithm id,
 * four blob lengths and two words that must be zero), then the signer and issuer names, then the
 * signature, encoded certificate, serial number and issuer blob in that order. loadFromStream
 * checks every length against what was actually read. saveToStream writes the same layout, taking
 * each length from the current field values. Times pass through
 * SBOfficeBinaryCore.swapTimeEncoding and the signature through reverseBuffer in both directions.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeCertificateInfo extends TElOfficeBinaryObject
{
	String FSignerName;

	public String getSignerName()
	{
		return FSignerName;
	}

	public void setSignerName(String Value)
	{
		FSignerName = Value;
	}

	long FExpireTime;

	public long getExpireTime()
	{
		return FExpireTime;
	}

	public void setExpireTime(long Value)
	{
		FExpireTime = Value;
	}

	String FIssuerName;

	public String getIssuerName()
	{
		return FIssuerName;
	}

	public void setIssuerName(String Value)
	{
		FIssuerName = Value;
	}

	long FSignTime;

	public long getSignTime()
	{
		return FSignTime;
	}

	public void setSignTime(long Value)
	{
		FSignTime = Value;
	}

	byte[] FSignature;

	public byte[] getSignature()
	{
		return FSignature;
	}

	byte[] FEncodedCertificate;

	public byte[] getEncodedCertificate()
	{
		return FEncodedCertificate;
	}

	byte[] FIssuerBlob;

	public byte[] getIssuerBlob()
	{
		return FIssuerBlob;
	}

	byte[] FSerialNumber;

	public byte[] getSerialNumber()
	{
		return FSerialNumber;
	}

	int FAlgIDHash;

	public int getAlgIDHash()
	{
		return FAlgIDHash;
	}

	public void setAlgIDHash(int Value)
	{
		FAlgIDHash = Value;
	}

	@Override
	public void Destroy()
	{
		// Each string and byte-array field goes through a one-element holder so
		// SBUtils.releaseString or releaseArray can replace the reference, and the result is
		// stored back; the base teardown runs last.
		String[] t0 = new String[1];
		final int t0len = 0;
		system.fpc_initialize_array_unicodestring(t0, t0len);
		t0[0] = this.FSignerName;
		SBUtils.releaseString(t0);
		this.FSignerName = t0[0];
		String[] t1 = new String[1];
		final int t1len = 0;
		system.fpc_initialize_array_unicodestring(t1, t1len);
		t1[0] = this.FIssuerName;
		SBUtils.releaseString(t1);
		this.FIssuerName = t1[0];
		byte[][] t2 = new byte[1][];
		final int t2len = 0;
		system.fpc_initialize_array_dynarr(t2, t2len);
		t2[0] = this.FSignature;
		SBUtils.releaseArray(t2);
		this.FSignature = t2[0];
		byte[][] t3 = new byte[1][];
		final int t3len = 0;
		system.fpc_initialize_array_dynarr(t3, t3len);
		t3[0] = this.FEncodedCertificate;
		SBUtils.releaseArray(t3);
		this.FEncodedCertificate = t3[0];
		byte[][] t4 = new byte[1][];
		final int t4len = 0;
		system.fpc_initialize_array_dynarr(t4, t4len);
		t4[0] = this.FIssuerBlob;
		SBUtils.releaseArray(t4);
		this.FIssuerBlob = t4[0];
		byte[][] t5 = new byte[1][];
		final int t5len = 0;
		system.fpc_initialize_array_dynarr(t5, t5len);
		t5[0] = this.FSerialNumber;
		SBUtils.releaseArray(t5);
		this.FSerialNumber = t5[0];
		super.Destroy();
	}

	@Override
	public void loadFromStream(TElStream AStream)
	{
		if (AStream == null)
		{
			throw new EElOfficeReadError(733956, "No Stream Available");
		}
		// The two name lengths are read first but checked only after the names are read below, as
		// character counts of the decoded strings.
		int cbSignerName = readInt32(AStream);
		int cbIssuerName = readInt32(AStream);
		FExpireTime = readInt64(AStream);
		// Both times are stored after swapTimeEncoding, and saveToStream applies the same call
		// before writing, so the fields hold the converted form.
		FExpireTime = SBOfficeBinaryCore.swapTimeEncoding(FExpireTime);
		FSignTime = readInt64(AStream);
		FSignTime = SBOfficeBinaryCore.swapTimeEncoding(FSignTime);
		FAlgIDHash = readInt32(AStream);
		// reading signature length.
		long cbSignature = readUInt32(AStream) & 0xFFFFFFFFL;
		// Lengths are widened to unsigned longs, so 0xFFFFFFFF becomes 4294967295 and is rejected
		// by readBlock rather than going negative.
		long cbEncodedCertificate = readUInt32(AStream) & 0xFFFFFFFFL;
		// This word must be zero; any other value raises a version error before any
		// variable-length data is read.
		if (readUInt32(AStream) != 0x00000000)
		{
			throw new EElOfficeReadError(733968, "Invalid CertificateInfo version");
		}
		long cbSerialNumber = readUInt32(AStream) & 0xFFFFFFFFL;
		long cbIssuerBlob = readUInt32(AStream) & 0xFFFFFFFFL;
		// A second word that must also be zero, checked before the names are read.
		if (readUInt32(AStream) != 0x00000000)
		{
			throw new EElOfficeReadError(733957, "Invalid reserved value");
		}
		FSignerName = readUnicodeStringPtr(AStream);
		// A null name counts as length zero, so a zero length in the header accepts either a null
		// or an empty string.
		if ((FSignerName == null ? 0 : FSignerName.length()) != cbSignerName)
		{
			throw new EElOfficeReadError(733969, "Invalid CertificateInfo signer name length");
		}
		FIssuerName = readUnicodeStringPtr(AStream);
		if ((FIssuerName == null ? 0 : FIssuerName.length()) != cbIssuerName)
		{
			throw new EElOfficeReadError(733970, "Invalid CertificateInfo issuer name length");
		}
		// Each blob is read in header order and followed by a length check, because readBlock
		// returns a shorter array when the stream ends early.
		FSignature = readBlock(AStream, cbSignature);
		if ((long) FSignature.length != cbSignature)
		{
			throw new EElOfficeReadError(733954, "Failed to read value");
		}
		// we have to reverse array.
		byte[] revSign = SBOfficeBinaryCore.reverseBuffer(FSignature);
		// The stored signature is the reverse of the on-disk byte order, and saveToStream reverses
		// it back before writing.
		FSignature = revSign;
		FEncodedCertificate = readBlock(AStream, cbEncodedCertificate);
		if ((long) FEncodedCertificate.length != cbEncodedCertificate)
		{
			throw new EElOfficeReadError(733954, "Failed to read value");
		}
		FSerialNumber = readBlock(AStream, cbSerialNumber);
		if ((long) FSerialNumber.length != cbSerialNumber)
		{
			throw new EElOfficeReadError(733954, "Failed to read value");
		}
		FIssuerBlob = readBlock(AStream, cbIssuerBlob);
		if ((long) FIssuerBlob.length != cbIssuerBlob)
		{
			throw new EElOfficeReadError(733954, "Failed to read value");
		}
	}

	/**
	 * The same chunked reader as in TElOfficeCertStoreCertificateGroup. It rejects counts outside
	 * 0 to Integer.MAX_VALUE, reads at most 65536 bytes per call and stops at the first read
	 * returning zero or less. The length check is left to the caller.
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

	@Override
	public void saveToStream(TElStream AStream)
	{
		if (AStream == null)
		{
			throw new EElOfficeWriteError(733956, "No Stream Available");
		}
		// Header words follow the order loadFromStream reads them. Every length comes from the
		// current field, with null counted as zero, so no separate counts need to be kept in step.
		getBytes32(AStream, FSignerName == null ? 0 : FSignerName.length());
		getBytes32(AStream, FIssuerName == null ? 0 : FIssuerName.length());
		writeInt64(AStream, SBOfficeBinaryCore.swapTimeEncoding(FExpireTime));
		writeInt64(AStream, SBOfficeBinaryCore.swapTimeEncoding(FSignTime));
		writeInt32(AStream, FAlgIDHash);
		getBytes32(AStream, FSignature == null ? 0 : FSignature.length);
		getBytes32(AStream, FEncodedCertificate == null ? 0 : FEncodedCertificate.length);
		// Written as zero so the version check in loadFromStream accepts the record.
		getBytes32(AStream, 0x00000000);
		getBytes32(AStream, FSerialNumber == null ? 0 : FSerialNumber.length);
		getBytes32(AStream, FIssuerBlob == null ? 0 : FIssuerBlob.length);
		// Written as zero so the reserved-value check in loadFromStream accepts the record.
		getBytes32(AStream, 0x00000000);
		writeUnicodeStringPtr(AStream, FSignerName);
		writeUnicodeStringPtr(AStream, FIssuerName);
		{
			// The reversed copy is a temporary; the finally block releases it whether or not the
			// writes succeed.
			byte[] revSign = SBOfficeBinaryCore.reverseBuffer(FSignature);
			try
			{
				AStream.write(revSign, 0, revSign == null ? 0 : revSign.length);
				AStream.write(FEncodedCertificate, 0, FEncodedCertificate == null
					? 0
					: FEncodedCertificate.length);
				AStream.write(FSerialNumber, 0, FSerialNumber == null
					? 0
					: FSerialNumber.length);
				AStream.write(FIssuerBlob, 0, FIssuerBlob == null
					? 0
					: FIssuerBlob.length);
			}
			finally
			{
				byte[][] t0 = new byte[1][];
				final int t0len = 0;
				system.fpc_initialize_array_dynarr(t0, t0len);
				t0[0] = revSign;
				SBUtils.releaseArray(t0);
				revSign = t0[0];
			}
		}
	}

	/**
	 * The byte-array setters store the result of SBBufferUtils.cloneArray, while the matching
	 * getters return the field itself.
	 */
	public final void setSignature(byte[] Value)
	{
		FSignature = SBBufferUtils.cloneArray(Value);
	}

	public final void setEncodedCertificate(byte[] Value)
	{
		FEncodedCertificate = SBBufferUtils.cloneArray(Value);
	}

	public final void setSerialNumber(byte[] Value)
	{
		FSerialNumber = SBBufferUtils.cloneArray(Value);
	}

	public final void setIssuerBlob(byte[] Value)
	{
		FIssuerBlob = SBBufferUtils.cloneArray(Value);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TElOfficeCertificateInfo.fpc_init_typed_consts_helper();
	}

	/**
	 * Fields start empty instead of null, so saveToStream on a fresh object writes zero for each
	 * name and blob length.
	 */
	public TElOfficeCertificateInfo()
	{
		super();
		FSignerName = "";
		FIssuerName = "";
		FSignature = new byte[]
		{
		}
		;
		FEncodedCertificate = new byte[]
		{
		}
		;
		FIssuerBlob = new byte[]
		{
		}
		;
		FSerialNumber = new byte[]
		{
		}
		;
		FAlgIDHash = 0x00000000;
	}

}
