package obnorix.Base;
import java.io.InputStream;

import org.freepascal.rtl.system;

public class TElX509Certificate extends TSBBaseObject
{
	protected int FAllSize;
	protected byte FErrorCode;
	protected TElPublicKeyMaterial FKeyMaterial;
	protected byte[] FPData;
	protected TElCertificateExtensions FCertificateExtensions;

	/**
	 * Returns copies of the DH prime, generator and public value using the two-call size protocol
	 * of the overload below.
	 */
	public final TElDHParams getDHParams()
	{
		TElDHParams result = new TElDHParams();
		int pLen = 0;
		int gLen = 0;
		int yLen = 0;
		// the first call only reports the required sizes
		byte[][] pRef = new byte[1][];
		system.fpc_initialize_array_dynarr(pRef, 0);
		pRef[0] = result.DHP;
		int[] pLenRef = {pLen};
		byte[][] gRef = new byte[1][];
		system.fpc_initialize_array_dynarr(gRef, 0);
		gRef[0] = result.DHG;
		int[] gLenRef = {gLen};
		byte[][] yRef = new byte[1][];
		system.fpc_initialize_array_dynarr(yRef, 0);
		yRef[0] = result.DHY;
		int[] yLenRef = {yLen};
		// Sizes start at 0, so whenever the key material is DH with non-empty values this call
		// fails the size check and only writes back the needed lengths; nothing is copied yet.
		getDHParams(pRef, pLenRef, gRef, gLenRef, yRef, yLenRef);
		result.DHP = pRef[0];
		pLen = pLenRef[0];
		result.DHG = gRef[0];
		gLen = gLenRef[0];
		result.DHY = yRef[0];
		yLen = yLenRef[0];
		// Each array is resized to exactly the reported length, so the second call passes the size
		// check and copies every component.
		result.DHP = (byte[]) system.fpc_setlength_dynarr_generic(result.DHP, new byte[pLen], false, true);
		result.DHG = (byte[]) system.fpc_setlength_dynarr_generic(result.DHG, new byte[gLen], false, true);
		result.DHY = (byte[]) system.fpc_setlength_dynarr_generic(result.DHY, new byte[yLen], false, true);
		byte[][] pFillRef = new byte[1][];
		system.fpc_initialize_array_dynarr(pFillRef, 0);
		pFillRef[0] = result.DHP;
		int[] pFillLenRef = {pLen};
		byte[][] gFillRef = new byte[1][];
		system.fpc_initialize_array_dynarr(gFillRef, 0);
		gFillRef[0] = result.DHG;
		int[] gFillLenRef = {gLen};
		byte[][] yFillRef = new byte[1][];
		system.fpc_initialize_array_dynarr(yFillRef, 0);
		yFillRef[0] = result.DHY;
		int[] yFillLenRef = {yLen};
		// This is the same call with correctly sized arrays; it now copies P, G and Y. If the key
		// material is not DH, both calls leave the sizes at 0 and the result holds empty arrays.
		getDHParams(pFillRef, pFillLenRef, gFillRef, gFillLenRef, yFillRef, yFillLenRef);
		result.DHP = pFillRef[0];
		result.DHG = gFillRef[0];
		result.DHY = yFillRef[0];
		return result;
	}

	public final boolean saveToBuffer(byte[] buffer, TSBInteger size)
	{
		boolean result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveToBuffer(bufferRef, sizeRef);
		// Reassigning the parameter has no effect outside this method; only size.value reaches the
		// caller, and it carries the required length when the array is too short.
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final boolean saveKeyToBuffer(byte[] buffer, TSBInteger size)
	{
		boolean result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveKeyToBuffer(bufferRef, sizeRef);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final boolean saveToBufferPEM(byte[] buffer, TSBInteger size, String password)
	{
		boolean result;
		int[] sizeRef = {size.value};
		// Only the local parameter is repointed; if the callee replaces the array, the caller
		// never sees the new one, so the caller's array must already be large enough.
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveToBufferPEM(bufferRef, sizeRef, password);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final boolean saveKeyToBufferPEM(byte[] buffer, TSBInteger size, String password)
	{
		boolean result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveKeyToBufferPEM(bufferRef, sizeRef, password);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final boolean saveKeyToBufferPEM(byte[] buffer, TSBInteger size, int symAlgorithm, TSBSymmetricCryptoMode symMode, String password)
	{
		boolean result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveKeyToBufferPEM(bufferRef, sizeRef, symAlgorithm, symMode, password);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final int saveToBufferPFX(byte[] buffer, TSBInteger size, String password, int keyEncryptMode, int protectMode)
	{
		int result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveToBufferPFX(bufferRef, sizeRef, password, keyEncryptMode, protectMode);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final int saveToBufferPFX(byte[] buffer, int protectMode, TSBInteger size, String password)
	{
		int result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveToBufferPFX(bufferRef, protectMode, sizeRef, password);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final int saveToBufferSPC(byte[] buffer, TSBInteger size)
	{
		int result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveToBufferSPC(bufferRef, sizeRef);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final int saveKeyToBufferMS(byte[] buffer, TSBInteger size)
	{
		int result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveKeyToBufferMS(bufferRef, sizeRef);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final int saveKeyToBufferNET(byte[] buffer, TSBInteger size)
	{
		int result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveKeyToBufferNET(bufferRef, sizeRef);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final int saveKeyToBufferPVK(byte[] buffer, TSBInteger size, String createPassword, boolean isPublic)
	{
		int result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveKeyToBufferPVK(bufferRef, sizeRef, createPassword, isPublic);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final int saveKeyToBufferPKCS8(byte[] buffer, TSBInteger size, String createPassword)
	{
		int result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveKeyToBufferPKCS8(bufferRef, sizeRef, createPassword);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final boolean getPublicKeyBlob(byte[] buffer, TSBInteger size)
	{
		boolean result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = getPublicKeyBlob(bufferRef, sizeRef);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	/**
	 * Format 1 is plain, 2 is PEM with the password, 4 is PVK public part, 5 is NET and 6 is PKCS8
	 * with the password. Format 3 and any other value throws.
	 */
	public final byte[] saveKeyToBuffer(String password, int format)
	{
		byte[] result = new byte[0];
		int sz = 0;
		// each format is saved twice: once to learn the size, once into a buffer of that size
		switch (format)
		{
			case 1:
			{
				byte[][] bufferRef = new byte[1][];
				system.fpc_initialize_array_dynarr(bufferRef, 0);
				bufferRef[0] = result;
				int[] sizeRef = new int[1];
				sizeRef[0] = 0;
				// The first call starts with a zero size, so it can only report how many bytes are
				// needed.
				saveKeyToBuffer(bufferRef, sizeRef);
				result = bufferRef[0];
				sz = sizeRef[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[sz], false, true);
				byte[][] fillRef = new byte[1][];
				system.fpc_initialize_array_dynarr(fillRef, 0);
				fillRef[0] = result;
				int[] fillSizeRef = new int[1];
				fillSizeRef[0] = sz;
				saveKeyToBuffer(fillRef, fillSizeRef);
				result = fillRef[0];
				sz = fillSizeRef[0];
				// The buffer is trimmed to the size reported by the filling call, because the
				// callee may write fewer bytes than it first asked for.
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[sz], false, true);
				break;
			}
			case 2:
			{
				byte[][] bufferRef = new byte[1][];
				system.fpc_initialize_array_dynarr(bufferRef, 0);
				bufferRef[0] = result;
				int[] sizeRef = new int[1];
				sizeRef[0] = 0;
				saveKeyToBufferPEM(bufferRef, sizeRef, password);
				result = bufferRef[0];
				sz = sizeRef[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[sz], false, true);
				byte[][] fillRef = new byte[1][];
				system.fpc_initialize_array_dynarr(fillRef, 0);
				fillRef[0] = result;
				int[] fillSizeRef = new int[1];
				fillSizeRef[0] = sz;
				saveKeyToBufferPEM(fillRef, fillSizeRef, password);
				result = fillRef[0];
				sz = fillSizeRef[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[sz], false, true);
				break;
			}
			case 4:
			{
				byte[][] bufferRef = new byte[1][];
				system.fpc_initialize_array_dynarr(bufferRef, 0);
				bufferRef[0] = result;
				int[] sizeRef = new int[1];
				sizeRef[0] = 0;
				// The isPublic flag is always true here, so this format exports only the public
				// part.
				saveKeyToBufferPVK(bufferRef, sizeRef, password, true);
				result = bufferRef[0];
				sz = sizeRef[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[sz], false, true);
				byte[][] fillRef = new byte[1][];
				system.fpc_initialize_array_dynarr(fillRef, 0);
				fillRef[0] = result;
				int[] fillSizeRef = new int[1];
				fillSizeRef[0] = sz;
				saveKeyToBufferPVK(fillRef, fillSizeRef, password, true);
				result = fillRef[0];
				sz = fillSizeRef[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[sz], false, true);
				break;
			}
			case 5:
			{
				byte[][] bufferRef = new byte[1][];
				system.fpc_initialize_array_dynarr(bufferRef, 0);
				bufferRef[0] = result;
				int[] sizeRef = new int[1];
				sizeRef[0] = 0;
				saveKeyToBufferNET(bufferRef, sizeRef);
				result = bufferRef[0];
				sz = sizeRef[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[sz], false, true);
				byte[][] fillRef = new byte[1][];
				system.fpc_initialize_array_dynarr(fillRef, 0);
				fillRef[0] = result;
				int[] fillSizeRef = new int[1];
				fillSizeRef[0] = sz;
				saveKeyToBufferNET(fillRef, fillSizeRef);
				result = fillRef[0];
				sz = fillSizeRef[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[sz], false, true);
				break;
			}
			case 6:
			{
				byte[][] bufferRef = new byte[1][];
				system.fpc_initialize_array_dynarr(bufferRef, 0);
				bufferRef[0] = result;
				int[] sizeRef = new int[1];
				sizeRef[0] = 0;
				saveKeyToBufferPKCS8(bufferRef, sizeRef, password);
				result = bufferRef[0];
				sz = sizeRef[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[sz], false, true);
				byte[][] fillRef = new byte[1][];
				system.fpc_initialize_array_dynarr(fillRef, 0);
				fillRef[0] = result;
				int[] fillSizeRef = new int[1];
				fillSizeRef[0] = sz;
				saveKeyToBufferPKCS8(fillRef, fillSizeRef, password);
				result = fillRef[0];
				sz = fillSizeRef[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[sz], false, true);
				break;
			}
			default:
				throw new EElX509Error("Unsupported private key format");
		}
		return result;
	}

	/**
	 * If either output is too small, returns false and writes the required lengths, so callers can
	 * size buffers and call again. Returns false with the sizes untouched when the key is not RSA.
	 * A null component counts as length 0.
	 */
	public final boolean getRSAParams(byte[][] modulus, int[] modulusSize, byte[][] exponent, int[] exponentSize)
	{
		boolean result;
		byte[] e = null;
		byte[] m = null;
		result = false;
		if (FKeyMaterial != null && (FKeyMaterial instanceof TElRSAKeyMaterial))
		{
			m = ((TElRSAKeyMaterial)FKeyMaterial).getPublicModulus();
			e = ((TElRSAKeyMaterial)FKeyMaterial).getPublicExponent();
			// The capacity is checked before any copy, so a partial result is never written.
			if ((m != null ? m.length : 0) > modulusSize[0] || (e != null ? e.length : 0) > exponentSize[0])
			{
				modulusSize[0] = (m != null ? m.length : 0);
				exponentSize[0] = (e != null ? e.length : 0);
				return result;
			}
			SBBufferUtils.sbMove(m, 0, modulus[0], 0, (m != null ? m.length : 0));
			SBBufferUtils.sbMove(e, 0, exponent[0], 0, (e != null ? e.length : 0));
			modulusSize[0] = (m != null ? m.length : 0);
			exponentSize[0] = (e != null ? e.length : 0);
			result = true;
		}
		return result;
	}

	/**
	 * Uses the same size protocol as getRSAParams for P, Q, G and Y. Sizes are written before
	 * copying, and the copy lengths come from them.
	 */
	public final boolean getDSSParams(byte[][] p, int[] pSize, byte[][] q, int[] qSize, byte[][] g, int[] gSize, byte[][] y, int[] ySize)
	{
		boolean result;
		byte[] m = null;
		byte[] e = null;
		byte[] f = null;
		byte[] g1 = null;
		result = false;
		if (FKeyMaterial != null && (FKeyMaterial instanceof TElDSAKeyMaterial))
		{
			m = ((TElDSAKeyMaterial)FKeyMaterial).getP();
			e = ((TElDSAKeyMaterial)FKeyMaterial).getQ();
			f = ((TElDSAKeyMaterial)FKeyMaterial).getG();
			g1 = ((TElDSAKeyMaterial)FKeyMaterial).getY();
			if ((m != null ? m.length : 0) > pSize[0] || (e != null ? e.length : 0) > qSize[0] || (f != null ? f.length : 0) > gSize[0] || (g1 != null ? g1.length : 0) > ySize[0])
			{
				pSize[0] = (m != null ? m.length : 0);
				qSize[0] = (e != null ? e.length : 0);
				gSize[0] = (f != null ? f.length : 0);
				ySize[0] = (g1 != null ? g1.length : 0);
				return result;
			}
			pSize[0] = (m != null ? m.length : 0);
			qSize[0] = (e != null ? e.length : 0);
			gSize[0] = (f != null ? f.length : 0);
			ySize[0] = (g1 != null ? g1.length : 0);
			SBBufferUtils.sbMove(m, 0, p[0], 0, pSize[0]);
			SBBufferUtils.sbMove(e, 0, q[0], 0, qSize[0]);
			SBBufferUtils.sbMove(f, 0, g[0], 0, gSize[0]);
			SBBufferUtils.sbMove(g1, 0, y[0], 0, ySize[0]);
			result = true;
		}
		return result;
	}

	/**
	 * Uses the same size protocol for P, G and Y. The one-argument getDHParams depends on it
	 * writing the sizes on failure.
	 */
	public final boolean getDHParams(byte[][] p, int[] pSize, byte[][] g, int[] gSize, byte[][] y, int[] ySize)
	{
		boolean result;
		byte[] m = null;
		byte[] e = null;
		byte[] f = null;
		result = false;
		if (FKeyMaterial != null && (FKeyMaterial instanceof TElDHKeyMaterial))
		{
			m = ((TElDHKeyMaterial)FKeyMaterial).getP();
			e = ((TElDHKeyMaterial)FKeyMaterial).getG();
			f = ((TElDHKeyMaterial)FKeyMaterial).getY();
			if ((m != null ? m.length : 0) > pSize[0] || (e != null ? e.length : 0) > gSize[0] || (f != null ? f.length : 0) > ySize[0])
			{
				pSize[0] = (m != null ? m.length : 0);
				gSize[0] = (e != null ? e.length : 0);
				ySize[0] = (f != null ? f.length : 0);
				return result;
			}
			pSize[0] = (m != null ? m.length : 0);
			gSize[0] = (e != null ? e.length : 0);
			ySize[0] = (f != null ? f.length : 0);
			SBBufferUtils.sbMove(m, 0, p[0], 0, pSize[0]);
			SBBufferUtils.sbMove(e, 0, g[0], 0, gSize[0]);
			SBBufferUtils.sbMove(f, 0, y[0], 0, ySize[0]);
			result = true;
		}
		return result;
	}

	public final void loadFromBuffer(byte[] buffer)
	{
		loadFromBuffer(buffer, 0, (buffer != null ? buffer.length : 0));
	}

	public final void loadFromBuffer(byte[] buffer, int offset, int size)
	{
		byte[] der = new byte[0];
		byte[] data = new byte[0];
		// If the range covers the whole array from the start, the array is cloned. Otherwise size
		// bytes are copied from offset, so offset plus size must stay within the buffer.
		if (offset == 0 && (buffer != null ? buffer.length : 0) <= size)
		{
			data = SBBufferUtils.cloneArray(buffer);
		}
		else
		{
			data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[size], false, true);
			SBBufferUtils.sbMove(buffer, offset, data, 0, size);
		}
		// Base64 input is decoded before use, and size becomes the decoded length. A Unicode
		// base64 sequence is checked first, and data that is neither is taken as raw DER.
		if (SBPEM.isBase64UnicodeSequence(data, 0, (data != null ? data.length : 0)) == true)
		{
			der = new byte[0];
			// The decode target is given the encoded length, which always covers the shorter
			// decoded output.
			der = (byte[]) system.fpc_setlength_dynarr_generic(der, new byte[size], false, true);
			byte[][] derRef = new byte[1][];
			system.fpc_initialize_array_dynarr(derRef, 0);
			derRef[0] = der;
			int[] sizeRef = new int[1];
			sizeRef[0] = size;
			SBEncoding.base64UnicodeDecode(data, derRef, sizeRef);
			der = derRef[0];
			size = sizeRef[0];
		}
		else if (SBPEM.isBase64Sequence(data, 0, (data != null ? data.length : 0)) == true)
		{
			der = new byte[0];
			der = (byte[]) system.fpc_setlength_dynarr_generic(der, new byte[size], false, true);
			byte[][] derRef = new byte[1][];
			system.fpc_initialize_array_dynarr(derRef, 0);
			derRef[0] = der;
			int[] sizeRef = new int[1];
			sizeRef[0] = size;
			SBEncoding.base64Decode(data, derRef, sizeRef);
			der = derRef[0];
			size = sizeRef[0];
		}
		else
			der = data;
		// Any earlier certificate state and its extensions are dropped before the limit check, so
		// an oversized input still leaves the object empty.
		clearData();
		FCertificateExtensions.clearExtensions();
		// Inputs over 32768 bytes are rejected with error 20494 after decoding, so the limit
		// applies to the decoded length, not the encoded one.
		if (size > 32768)
			throw new EElX509Error(20494, "Certificate is too long");
		FAllSize = size;
		FPData = (byte[]) system.fpc_setlength_dynarr_generic(FPData, new byte[size], false, true);
		SBBufferUtils.sbMove(der, 0, FPData, 0, FAllSize);
		byte[][] derReleaseRef = new byte[1][];
		system.fpc_initialize_array_dynarr(derReleaseRef, 0);
		derReleaseRef[0] = der;
		// The temporary arrays are handed to releaseArray once their bytes are copied into FPData.
		SBUtils.releaseArray(derReleaseRef);
		der = derReleaseRef[0];
		byte[][] dataReleaseRef = new byte[1][];
		system.fpc_initialize_array_dynarr(dataReleaseRef, 0);
		dataReleaseRef[0] = data;
		SBUtils.releaseArray(dataReleaseRef);
		data = dataReleaseRef[0];
		// FErrorCode stays at -1 if readCertificate throws, so a failed parse remains visible. It
		// is reset to 0 only on success.
		FErrorCode = (byte)(-1);
		readCertificate();
		FErrorCode = 0;
	}

	public final void loadFromStream(TElStream stream, int count)
	{
		int total = 0;
		byte[] buffer = new byte[0];
		// A count of 0 means reading all remaining bytes; otherwise the smaller of count and what
		// remains is read. Example: 500 bytes remaining with count 200 reads 200.
		total = (count != 0) ? (int)SBUtils.min((long)(int)SBStreams.streamBytesRemaining(stream), (long)count) : (int)SBStreams.streamBytesRemaining(stream);
		buffer = new byte[0];
		buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[total], false, true);
		try
		{
			byte[][] bufferRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufferRef, 0);
			bufferRef[0] = buffer;
			SBStreams.streamRead(stream, bufferRef, 0, (buffer != null ? buffer.length : 0));
			buffer = bufferRef[0];
			loadFromBuffer(buffer);
		}
		finally
		{
			byte[][] releaseRef = new byte[1][];
			system.fpc_initialize_array_dynarr(releaseRef, 0);
			releaseRef[0] = buffer;
			SBUtils.releaseArray(releaseRef);
			buffer = releaseRef[0];
		}
	}

	public final int loadFromStreamSPC(TElStream stream, int count)
	{
		int result = 0;
		int total = 0;
		byte[] buffer = new byte[0];
		// Uses the same count rule as loadFromStream: 0 reads to the end of the stream.
		total = (count != 0) ? (int)SBUtils.min((long)(int)SBStreams.streamBytesRemaining(stream), (long)count) : (int)SBStreams.streamBytesRemaining(stream);
		buffer = new byte[0];
		buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[total], false, true);
		try
		{
			byte[][] bufferRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufferRef, 0);
			bufferRef[0] = buffer;
			SBStreams.streamRead(stream, bufferRef, 0, (buffer != null ? buffer.length : 0));
			buffer = bufferRef[0];
			result = loadFromBufferSPC(buffer);
		}
		finally
		{
			byte[][] releaseRef = new byte[1][];
			system.fpc_initialize_array_dynarr(releaseRef, 0);
			releaseRef[0] = buffer;
			SBUtils.releaseArray(releaseRef);
			buffer = releaseRef[0];
		}
		return result;
	}

	public final void loadFromStream(InputStream stream, int count)
	{
		// The count is handed to SBUtils.streamToBuffer unchanged.
		byte[] buffer = SBUtils.streamToBuffer(stream, count);
		loadFromBuffer(buffer);
	}

	public final int loadFromStreamSPC(InputStream stream, int count)
	{
		int result = 0;
		byte[] buffer =  SBUtils.streamToBuffer(stream, count);
		result = loadFromBufferSPC(buffer);
		return result;
	}

}
