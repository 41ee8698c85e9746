/*
 * Holds a list of paired hash and signature algorithm bytes for an SSL extension, kept in two
 * parallel int arrays of equal length that are indexed together. setExtensionData parses a
 * two-byte big-endian length followed by byte pairs into the arrays, and getExtensionData writes
 * them back in the same layout. The TLS 1.3 accessors treat each pair as one 16-bit code, with the
 * hash in the high byte and the signature in the low byte. enableAllSupported fills the list from
 * static tables that the static initializer loads.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBUtils;

public class TElSignatureAlgorithmsSSLExtension extends TElCustomSSLExtension
{
	/**
	 * Index i of this array and of FSigAlgorithms together form one algorithm pair, so every
	 * resize changes both arrays.
	 */
	int[] FHashAlgorithms;
	int[] FSigAlgorithms;
	static byte[] TLS10HashAlgs = new byte[14];
	static byte[] TLS10SigAlgs = new byte[14];
	static int[] TLS13Algs = new int[16];
	/**
	 * Each array goes through a one-element holder because releaseArray works on the holder's
	 * slot; whatever it leaves there is copied back before the superclass teardown runs.
	 */
	public void Destroy()
	{
		int[][] _tempvar_FHashAlgorithms = new int[1][];
		system.fpc_initialize_array_dynarr(_tempvar_FHashAlgorithms, 0);
		_tempvar_FHashAlgorithms[0] = FHashAlgorithms;
		SBUtils.releaseArray(_tempvar_FHashAlgorithms);
		FHashAlgorithms = _tempvar_FHashAlgorithms[0];
		int[][] _tempvar_FSigAlgorithms = new int[1][];
		system.fpc_initialize_array_dynarr(_tempvar_FSigAlgorithms, 0);
		_tempvar_FSigAlgorithms[0] = FSigAlgorithms;
		SBUtils.releaseArray(_tempvar_FSigAlgorithms);
		FSigAlgorithms = _tempvar_FSigAlgorithms[0];
		super.Destroy();
	}
	
	public void assign(TElCustomSSLExtension extension) throws EConvertError
	{
		if (!(extension instanceof TElSignatureAlgorithmsSSLExtension))
			throw new EConvertError("");
		super.assign(extension);
		TElSignatureAlgorithmsSSLExtension aext = (TElSignatureAlgorithmsSSLExtension)extension;
		FHashAlgorithms = (int[])system.fpc_setlength_dynarr_generic(FHashAlgorithms, new int[aext.FHashAlgorithms == null ? 0 : aext.FHashAlgorithms.length], false, true);
		FSigAlgorithms = (int[])system.fpc_setlength_dynarr_generic(FSigAlgorithms, new int[aext.FSigAlgorithms == null ? 0 : aext.FSigAlgorithms.length], false, true);
		for (int i = 0; i <= (FHashAlgorithms == null ? 0 : FHashAlgorithms.length) - 1; i++)
		{
			FHashAlgorithms[i] = aext.FHashAlgorithms[i];
			FSigAlgorithms[i] = aext.FSigAlgorithms[i];
		}
	}
	
	public void setExtensionData(byte[] value)
	{
		super.setExtensionData(value);
		// Null input, or fewer than two bytes, falls through to an empty list.
		if ((value != null) && (((value == null) ? 0: value.length) >= 2))
		{
			// The two header bytes form a big-endian payload length, so 00 04 01 02 03 04 gives
			// len 4.
			int len = (value[0] & 0xFF) << 8 | (value[1] & 0xFF);
			// The length is clamped to the bytes present after the header, then rounded down to
			// even. A header of 00 05 over four payload bytes yields len 4 and two pairs, and a
			// stray odd byte is ignored.
			if (len > value.length - 2)
				len = value.length - 2;
			if ((len & 1) == 1)
				len = len - 1;
			FHashAlgorithms = (int[])system.fpc_setlength_dynarr_generic(FHashAlgorithms, new int[len >>> 1], false, true);
			FSigAlgorithms = (int[])system.fpc_setlength_dynarr_generic(FSigAlgorithms, new int[len >>> 1], false, true);
			int id = 0;
			int pos = 2;
			// Each step takes a hash byte and then a signature byte, so 00 04 01 02 03 04 yields
			// hash {1,3} and sig {2,4}.
			while (len > 0)
			{
				FHashAlgorithms[id] = value[pos] & 0xFF;
				FSigAlgorithms[id] = value[pos + 1] & 0xFF;
				pos = pos + 2;
				len = len - 2;
				id++;
			}
		}
		else
		{
			FHashAlgorithms = new int[0];
			FSigAlgorithms = new int[0];
		}
	}
	
	public byte[] getExtensionData()
	{
		byte[] result = new byte[0];
		// The prefix is twice the pair count in big-endian form. Three pairs give 00 06 followed
		// by six bytes, and an empty list gives just 00 00.
		int count = (FHashAlgorithms == null ? 0 : FHashAlgorithms.length);
		result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[((count << 1) + 2)], false, true);
		result[0] = (byte)(((count << 1) >>> 8) & 255);
		result[1] = (byte)((count << 1) & 255);
		int pos = 2;
		for (int i = 0; i <= count - 1; i++)
		{
			result[pos++] = (byte)(FHashAlgorithms[i] & 255);
			result[pos++] = (byte)(FSigAlgorithms[i] & 255);
		}
		return result;
	}
	
	public void clear()
	{
		FHashAlgorithms = new int[0];
		FSigAlgorithms = new int[0];
	}
	
	public int getExtensionType()
	{
		return 13;
	}
	
	public void setExtensionType(int value)
	{
	}
	
	public boolean getSupportedByTLS10()
	{
		return true;
	}
	
	public boolean getSupportedByTLS13()
	{
		return true;
	}
	
	protected boolean getTLS13AllowedInHelloRetryRequest()
	{
		return false;
	}
	
	public TSBSSLExtensionDisposition getTLS13Disposition()
	{
		return TSBSSLExtensionDisposition.tedClientHello;
	}
	
	protected EnumSet getTLS13SupportedDispositions()
	{
		EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		system.fpc_enumset_copy(system.fpc_enumset_from_string(TSBSSLExtensionDisposition.tedClientHello, ""), result);
		return result;
	}
	
	public final int getCount()
	{
		return (FHashAlgorithms == null ? 0 : FHashAlgorithms.length);
	}
	
	/**
	 * Shrinking truncates both arrays; growing keeps the existing pairs and zeroes the new slots.
	 */
	public final void setCount(int value)
	{
		int oldCount = (FHashAlgorithms == null ? 0 : FHashAlgorithms.length);
		FHashAlgorithms = (int[])system.fpc_setlength_dynarr_generic(FHashAlgorithms, new int[value], false, true);
		FSigAlgorithms = (int[])system.fpc_setlength_dynarr_generic(FSigAlgorithms, new int[value], false, true);
		for (int i = oldCount; i <= value - 1; i++)
		{
			FHashAlgorithms[i] = 0;
			FSigAlgorithms[i] = 0;
		}
	}
	
	public final int getHashAlgorithm(int index)
	{
		return FHashAlgorithms[index];
	}
	
	public final void setHashAlgorithm(int index, int value)
	{
		FHashAlgorithms[index] = value;
	}
	
	public final int getSigAlgorithm(int index)
	{
		return FSigAlgorithms[index];
	}
	
	public final void setSigAlgorithm(int index, int value)
	{
		FSigAlgorithms[index] = value;
	}
	
	/**
	 * A hash value of 4 with a signature value of 3 gives 0x0403.
	 */
	public final int getTLS13Algorithm(int index)
	{
		return (FHashAlgorithms[index] << 8) | FSigAlgorithms[index];
	}
	
	/**
	 * This is the inverse of getTLS13Algorithm: 0x0804 stores hash 8 and sig 4, and bits above the
	 * low 16 are dropped.
	 */
	public final void setTLS13Algorithm(int index, int value)
	{
		FHashAlgorithms[index] = (value >>> 8) & 255;
		FSigAlgorithms[index] = value & 255;
	}
	
	
	/**
	 * Replaces the whole list, with 14 pairs taken from the two TLS10 tables or with 16 combined
	 * codes from TLS13Algs that setTLS13Algorithm splits into bytes.
	 */
	public final void enableAllSupported(boolean IsTLS13)
	{
		if (!IsTLS13)
		{
			setCount(14);
			for (int i = 0; i <= 13; i++)
			{
				setHashAlgorithm(i, TLS10HashAlgs[i] & 0xFF);
				setSigAlgorithm(i, TLS10SigAlgs[i] & 0xFF);
			}
		}
		else
		{
			setCount(16);
			for (int i = 0; i <= 15; i++)
				setTLS13Algorithm(i, TLS13Algs[i]);
		}
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Fills the three static tables once at class load, so they are ready before any
	 * enableAllSupported call.
	 */
	static
	
	{
		

		system.fpc_tcon_byte_array_from_string("", TLS10HashAlgs, 0, 14);
		system.fpc_tcon_byte_array_from_string("", TLS10SigAlgs, 0, 14);
		system.fpc_tcon_longint_array_from_string("", TLS13Algs, 0, 16);
		fpc_init_typed_consts_helper();

	}
}
