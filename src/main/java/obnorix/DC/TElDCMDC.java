/*
 * Builds and checks message-integrity records for DC messages. calculateMDC derives an epoch-bound
 * key with generateMDCKey, draws a random salt, and has generateMessageMDCRecord HMAC the salt
 * plus the serialized message. It wraps the epoch, version word, salt and HMAC into a
 * TElDCMessageMDCMessage. verifyMDC parses that layout, checks the target ID, the epoch window and
 * the version, then recomputes the HMAC from the stored epoch and salt and compares the two. The
 * static magic, salt, iteration count and hash id are set once in the static initializer and
 * shared by every instance.
 */
package obnorix.DC;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCMessageMDCMessage;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;

public class TElDCMDC extends TObject 
{
	
	// Concatenates two strings for dumper output.
	private static String concatStr(String left, String right)
	{
		// The concat routine writes its result through the one-element array, so the value comes
		// back in res[0].
		String[] res = new String[] {""};
		system.fpc_unicodestr_concat(res, left, right);
		return res[0];
	}
	
	// Machine-specific identifier used when no key is supplied; currently empty.
	protected final byte[] getComputerUID()
	{
		byte[] result;
		result = new byte[0];
		
		// The same guard appears in each method: dump output is written only when a dumper is
		// installed and its level ordinal is nonzero.
		if (SBDumper.Dumper != null)
		{
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "GetComputerUID", "Result:");	
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "GetComputerUID", result, 0, ((result != null ? result.length : 0)));
			}
		}
		return result;
	}
	
	
	/**
	 * Eight-byte constant fed into every hash round of generateMDCKey; filled in the static
	 * initializer.
	 */
	static byte[] mdcKeyMagic;
	
	/**
	 * Eight-byte starting HMAC key for each output block of generateMDCKey.
	 */
	static byte[] mdcKeySalt;
	static int iterationCount;
	static int hashAlgorithm;
	
	/**
	 * Derives len key bytes for the given epoch and key. Each block runs iterationCount HMAC
	 * rounds, each round keyed by the previous round's digest. Blocks differ only by their
	 * big-endian index, are appended in order, and the result is then truncated to len.
	 */
	protected final byte[] generateMDCKey(int epoch, byte[] key, int len)
	{
		byte[] result;
		int bytesPerIteration;
		int blockCount;
		int lastIteration;
		int I;
		int i;
		
		result = new byte[0];
		
		if (SBDumper.Dumper != null)
		{
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMDCKey", concatStr("Epoch: ", SBStrUtils.intToStr(epoch & 0xffffffffL)));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMDCKey", concatStr("Key length: ", SBStrUtils.intToStr((key != null ? key.length : 0))));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMDCKey", concatStr("Len: ", SBStrUtils.intToStr(len)));
			}
		}
		
		// Block size in bytes comes from the digest size in bits of hashAlgorithm; a 256-bit
		// digest gives 32.
		bytesPerIteration = TElHashFunction.getDigestSizeBits(TElHashFunction.class, hashAlgorithm, null) >>> 3;
		
		// blockCount is the last block index, so blockCount + 1 blocks are built. For len 48 with
		// 32-byte blocks, 47/32 = 1, so two blocks (64 bytes) are made and cut to 48. For len 0,
		// -1/32 truncates to 0, so one block is still computed before truncation to empty.
		blockCount = ((len - 1)/ bytesPerIteration);
		
		TElHMACKeyMaterial km = null;
		km = new TElHMACKeyMaterial(null);
		try
		{
			byte[] dw = SBUtils.emptyArray();
			I = -1;
			
			
			if (blockCount >= 0)
			
				do
				{
					I++;
					
					// Every block restarts its chain from the fixed salt, so the block index is
					// the only thing that separates blocks.
					dw = SBBufferUtils.cloneArray(mdcKeySalt, 0, 8);
					i = -1;
					lastIteration = iterationCount - 1;
					
					
					if (lastIteration >= 0)
					
						do
						{
							i++;
							// The previous digest (or the salt on the first round) becomes this
							// round's HMAC key. This chains the rounds so that later rounds depend
							// on all earlier ones.
							km.setKey(SBBufferUtils.cloneArray(dw));
							TElHashFunction thash = null;
							thash = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider)null);
							try
							{
								thash.setKey(km);
								thash.update(SBBufferUtils.cloneArray(mdcKeyMagic, 0, 8));
								// The epoch is taken as unsigned 32-bit and hashed as 8 big-endian
								// bytes, matching how calculateMDC stores it.
								thash.update(SBBufferUtils.getByteArrayFromInt64BE(epoch & 0xffffffffL));
								thash.update(SBUtils.getC7());
								
								// With a null or empty key, getComputerUID's bytes are hashed in
								// its place.
								if (  ( ((key != null ? key.length : 0)) <= 0) )
									thash.update(getComputerUID());
								else
									thash.update(key);
								
								// The outer block index I, not the round counter i, is hashed, so
								// all rounds of one block share this input.
								thash.update(SBBufferUtils.getByteArrayFromDWordBE(I));
								dw = thash.finish();
							}
							finally
							{
								{
									Object[] T = { thash };
									SBUtils.freeAndNil(T);
									thash = (TElHashFunction)T[0];
								}
							}
						}
						while (lastIteration > i);
					
					result = SBBufferUtils.sbConcatArrays(result, SBBufferUtils.cloneArray(dw));
				}
				while (blockCount > I);
			
			// The blocks are joined in order and the result is truncated to len.
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[len], false, true);
			
			
		}
		finally
		{
			{
				Object[] T = { km };
				SBUtils.freeAndNil(T);
				km = (TElHMACKeyMaterial)T[0];
			}
		}
		
		
		
		if (SBDumper.Dumper != null)
		if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMDCKey", concatStr("Result length: ", SBStrUtils.intToStr((result != null ? result.length : 0))));
		}
		
		
		return result;
	}
	
	/**
	 * Serializes msg, then computes HMAC(key, salt || serialized bytes) with hash id 29443. When
	 * hmacOnly is false, the result is prefixed with the 2-byte big-endian SB_DC_MDC_VER word and
	 * the salt. msg must be non-null here.
	 */
	protected final byte[] generateMessageMDCRecord(TElDCBaseMessage msg, byte[] key, byte[] salt, boolean hmacOnly)
	{
		byte[] result;
		TElStream stream;
		byte[] buf;
		
		result = new byte[0];
		
		if (SBDumper.Dumper != null)
		{
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				if (msg != null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMessageMDCRecord", concatStr("Msg ID: ", msg.getID()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMessageMDCRecord", concatStr("Msg Name: ", msg.getName()));
				}
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMessageMDCRecord", concatStr("Key length: ", SBStrUtils.intToStr((key != null ? key.length : 0))));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMessageMDCRecord", "Salt:");	
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMessageMDCRecord", salt, 0, ((salt != null ? salt.length : 0)));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMessageMDCRecord", concatStr("HmacOnly: ", SBUtils.sbBoolToStr(hmacOnly)));
			}
		}
		
		stream = new TElMemoryStream();
		try
		{
			msg.saveToStream(stream, SBDCASN1Enc.dcasn1Encoding(), "");
			buf = new byte[0];
			// The buffer is sized to the whole serialized stream before reading.
			buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[((int)(SBStreams.streamSize(stream)))], false, true);
			// The stream is rewound because saving left its position at the end, so a read from
			// there would return nothing.
			stream.setPosition(0L);
			{
				byte[][] T = { buf };
				SBStreams.streamRead(stream, T);
				buf = T[0];
			}
		}
		finally
		{
			{
				Object[] T = { stream };
				SBUtils.freeAndNil(T);
				stream = (TElMemoryStream)T[0];
			}
		}
		
		TElHMACKeyMaterial km = null;
		km = new TElHMACKeyMaterial(null);
		
		try
		{
			km.setKey(key);
			
			TElHashFunction hmac = null;
			hmac = new TElHashFunction(29443, km);
			
			try
			{
				hmac.update(salt);
				hmac.update(buf);
				
				result = hmac.finish();
			}
			finally
			{
				{
					Object[] T = { hmac };
					SBUtils.freeAndNil(T);
					hmac = (TElHashFunction)T[0];
				}
			}
			
			
		}
		finally
		{
			{
				Object[] T = { km };
				SBUtils.freeAndNil(T);
				km = (TElHMACKeyMaterial)T[0];
			}
		}
		
		
		// verifyMDC passes true, because it only needs the bare HMAC to compare against the stored
		// one.
		if (!hmacOnly)
			result = SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromWordBE(((short)(0xffff & SBDCSec.SB_DC_MDC_VER))), salt, result);
		
		if (SBDumper.Dumper != null)
		if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMessageMDCRecord", "Result:");	
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMessageMDCRecord", result, 0, ((result != null ? result.length : 0)));
		}
		
		
		return result;
	}
	
	/**
	 * Builds the MDC message for msg. The key comes from the epoch and caller key, the salt is
	 * fresh random bytes, and the MDC is the 8-byte big-endian epoch followed by the full record
	 * (version, salt, HMAC).
	 */
	public final TElDCMessageMDCMessage calculateMDC(TElDCBaseMessage msg, int epoch, byte[] key)
	{
		TElDCMessageMDCMessage result = null;
		byte[] mdckey;
		byte[] salt;
		byte[] mac;
		
		if (SBDumper.Dumper != null)
		{
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				if (msg != null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "CalculateMDC", concatStr("Msg ID: ", msg.getID()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "CalculateMDC", concatStr("Msg Name: ", msg.getName()));
				}
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "CalculateMDC", concatStr("Epoch: ", SBStrUtils.intToStr(epoch & 0xffffffffL)));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "DC", "SBDCSec", "TElDCMDC", "CalculateMDC", concatStr("Key length: ", SBStrUtils.intToStr((key != null ? key.length : 0))));
			}
		}
		
		mdckey = generateMDCKey(epoch, key, SBDCSec.SB_DC_MDC_KEY_LEN);
		
		salt = new byte[0];
		
		// The salt is sized to SB_DC_MDC_SALT_LEN and then filled with random bytes, so two MDCs
		// of the same message differ.
		salt = (byte[])system.fpc_setlength_dynarr_generic(salt, new byte[SBDCSec.SB_DC_MDC_SALT_LEN], false, true);
		SBRandom.sbRndGenerate(salt, 0, ((salt != null ? salt.length : 0)));
		
		
		mac = generateMessageMDCRecord(msg, mdckey, salt, false);
		
		
		
		result = new TElDCMessageMDCMessage();
		result.setTargetID(msg.getID());
		// The epoch is prepended here rather than inside the record, because verifyMDC reads it
		// first to pick the key.
		result.setMDC(SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromInt64BE(epoch & 0xffffffffL), mac));
		
		
		if (SBDumper.Dumper != null)
		{
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "CalculateMDC", concatStr("Result TargetID: ", result.getTargetID()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "CalculateMDC", "Result MDC:");	
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "CalculateMDC", result.getMDC(), 0, ((result.getMDC() != null ? result.getMDC().length : 0)));
			}
		}
		
		return result;
	}
	
	/**
	 * Returns mdcFailure on an ID mismatch, a too-short MDC, a wrong version or an HMAC mismatch.
	 * It returns mdcExpired when the stored epoch is outside the window and mdcSuccess only when
	 * the recomputed HMAC matches.
	 */
	public final TSBDCMDCVerificationResult verifyMDC(TElDCBaseMessage msg, TElDCMessageMDCMessage mdcmsg, int epoch, int tolerance, byte[] key)
	{
		TSBDCMDCVerificationResult result;
		byte[] cmac;
		byte[] cmac1;
		int mdcepoch;
		byte[] mdckey;
		byte[] salt;
		byte[] mdc;
		
		int I;
		int J;
		
		result = TSBDCMDCVerificationResult.mdcSuccess;
		
		if (SBDumper.Dumper != null)
		{
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				if (msg != null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "VerifyMDC", concatStr("Msg ID: ", msg.getID()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "VerifyMDC", concatStr("Msg Name: ", msg.getName()));
				}
				if (mdcmsg != null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "VerifyMDC", concatStr("MDCMsg TargetID: ", mdcmsg.getTargetID()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "VerifyMDC", "MDCMsg MDC:");	
					SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "VerifyMDC", mdcmsg.getMDC(), 0, ((mdcmsg.getMDC() != null ? mdcmsg.getMDC().length : 0)));
				}
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "VerifyMDC", concatStr("Epoch: ", SBStrUtils.intToStr(epoch & 0xffffffffL)));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "VerifyMDC", concatStr("ExpirationTime: ", SBStrUtils.intToStr(tolerance & 0xffffffffL)));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "DC", "SBDCSec", "TElDCMDC", "VerifyMDC", concatStr("Key length: ", SBStrUtils.intToStr((key != null ? key.length : 0))));
			}
		}
		
		// Failure is the default, so every early return and every failed check below reports
		// mdcFailure.
		result = TSBDCMDCVerificationResult.mdcFailure;
		
		
		// A nonzero compare result means the IDs differ, so an MDC made for another message is
		// rejected.
		if ( ( (system.fpc_unicodestr_compare_equal(msg.getID(), mdcmsg.getTargetID())) != 0) )
			return result;
		
		// At least the 8 epoch bytes are needed before any parsing.
		if (((mdcmsg.getMDC() != null ? mdcmsg.getMDC().length : 0)) < 8)
			return result;
		
		
		
		// Only the low 32 bits of the stored 8-byte epoch are kept, to mirror the unsigned 32-bit
		// epoch written by calculateMDC.
		mdcepoch = ((int)(SBBufferUtils.getInt64FromByteArrayBE(mdcmsg.getMDC(), 0)));
		
		mdc = SBBufferUtils.cloneArrayPtr(mdcmsg.getMDC(), 8, ((mdcmsg.getMDC() != null ? mdcmsg.getMDC().length : 0)) - 8);
		
		if (tolerance != 0)
		{
			// Unsigned comparison via sign-bit flip
			I = epoch^0x80000000;
			J = mdcepoch^0x80000000;
			
			// Expired if the stored epoch is after the current one, or if stored epoch plus
			// tolerance is below it. With epoch 100 and tolerance 5, a stored 90 gives 95 < 100
			// and is expired, a stored 96 passes, and a stored 101 is expired. A tolerance of 0
			// skips this check.
			if ( ( (J > I)) || ( ( ((tolerance + mdcepoch)^0x80000000) < I)) )
			{
				result = TSBDCMDCVerificationResult.mdcExpired;
				return result;
			}
		}
		
		
		// The body must hold the version word, the salt and a digest, and the version must match.
		// If not, the result stays mdcFailure.
		if (((mdc != null ? mdc.length : 0)) >= 2 + SBDCSec.SB_DC_MDC_SALT_LEN + SBDCSec.SB_DC_MDC_MAG_DIGEST_LEN &&
		(SBBufferUtils.getWordFromByteArrayBE(mdc, 0) & 0xffff) == (0xffff & SBDCSec.SB_DC_MDC_VER))
		{
			
			// The key is rebuilt from the stored epoch, not the current one, so an MDC made in an
			// earlier epoch within tolerance still verifies.
			mdckey = generateMDCKey(mdcepoch, key, SBDCSec.SB_DC_MDC_KEY_LEN);
			
			// The salt sits right after the 2-byte version word.
			salt = SBBufferUtils.cloneArray(mdc, 2, SBDCSec.SB_DC_MDC_SALT_LEN);
			cmac = generateMessageMDCRecord(msg, mdckey, salt, true);
			
			// Any bytes past the expected digest length are ignored.
			cmac1 = SBBufferUtils.cloneArray(mdc, 2 + SBDCSec.SB_DC_MDC_SALT_LEN, SBDCSec.SB_DC_MDC_MAG_DIGEST_LEN);
			
			
			if (SBBufferUtils.compareMem(cmac, cmac1))
				result = TSBDCMDCVerificationResult.mdcSuccess;
			
			
			if (SBDumper.Dumper != null)
			{
				if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "VerifyMDC", concatStr("Result: ", SBStrUtils.intToStr(result.fpcOrdinal())));
			}
			
		}
		
		return result;
	}
	
    /**
     * Has no body; the static initializer calls it after the constants are set.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
    static 
    {
     mdcKeyMagic = new byte[8];
     mdcKeySalt = new byte[8];
     system.fpc_tcon_byte_array_from_string("\u0108\ue884\u893a\u77b1", mdcKeyMagic, 0, 8);
     system.fpc_tcon_byte_array_from_string("\uf047\u0238\u1daa\u845c", mdcKeySalt, 0, 8);
     // Number of chained HMAC rounds per output block in generateMDCKey.
     iterationCount = 1024;
     hashAlgorithm = 28932;
      fpc_init_typed_consts_helper();
    }

}
