package obnorix.SSLServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAESSymmetricCrypto;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;

public class TElSSLServer extends TElSSLClass 
{
	protected TSSL3SecureParams  FTLS1SecureParams = new TSSL3SecureParams();
	protected long FClientSeqNum;
	protected long FServerSeqNum;
	protected long FPrevServerSeqNum;
	protected int FTLS1ClientEpoch;
	protected byte[] FSessionTicket;
	protected TElSessionPool FSessionPool;
	protected final boolean tls1ProcessClientTicket(TSBBoolean ticket)
	{
		boolean result = false;
		byte[] aeskey = new byte [0];
		byte[] aesiv = new byte [0];
		byte[] temp = new byte [0];
		byte[] mv = new byte [0];
		byte[] mac = new byte [0];
		int tempsz = 0;
		int i = 0;
		int epoch_and_secs = 0;
		TElSymmetricCrypto aes = null;
		TElHashFunction mac_obj = null;
		TElHMACKeyMaterial hmack = null;
		TElSymmetricKeyMaterial aesk = null;
		// ticket is cleared first, so every early return reports false.
		TSBBoolean.assign(false).fpcDeepCopy(ticket);
		result = false;
		if(FSessionTicket == null)
		{
			return result;
		}
		// The first 32 bytes are two 16-byte fields; the second is the CBC IV. Both are also fed
		// into the MAC.
		if(FSessionTicket.length < 32)
		{
			return result;
		}
		try 
		{
			aeskey = (byte[])system.fpc_setlength_dynarr_generic(aeskey, new byte[15 + 1], false, true);
			aesiv = (byte[])system.fpc_setlength_dynarr_generic(aesiv, new byte[15 + 1], false, true);
			SBBufferUtils.sbMove(FSessionTicket, 0, aeskey, 0, 15 + 1);
			SBBufferUtils.sbMove(FSessionTicket, 15 + 1, aesiv, 0, 15 + 1);
			temp = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[(FSessionTicket != null ? FSessionTicket.length : 0) - 32], false, true);
			SBBufferUtils.sbMove(FSessionTicket, 32, temp, 0, (temp != null ? temp.length : 0) - 0);
			try 
			{
				aesk = new TElSymmetricKeyMaterial(null);
				try 
				{
					// Decryption uses the pool's stateless key, not the first 16 ticket bytes.
					aesk.setKey(FSessionPool.getStatelessSymmetricKey());
					aesk.setIV(aesiv);
					aes = new TElAESSymmetricCrypto(28677, TSBSymmetricCryptoMode.cmCBC, null);
					try 
					{
						aes.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
						aes.setKeyMaterial(aesk);
						// first pass obtains the output size, second pass decrypts into a buffer of that size
						tempsz = (temp != null ? temp.length : 0) - 0;
						byte[][] sizePass = new byte[1][];
						system.fpc_initialize_array_dynarr(sizePass, 0);
						sizePass[0] = mv;
						tempsz = aes.decrypt(temp, 0, tempsz, sizePass, 0, (int)0);
						mv = sizePass[0];
						mv = (byte[])system.fpc_setlength_dynarr_generic(mv, new byte[tempsz - 0], false, true);
						byte[][] decryptPass = new byte[1][];
						system.fpc_initialize_array_dynarr(decryptPass, 0);
						decryptPass[0] = mv;
						// The second call writes into a buffer sized by the first. The returned
						// length trims off the padding.
						tempsz = aes.decrypt(temp, 0, (temp != null ? temp.length : 0) - 0, decryptPass, 0, tempsz);
						mv = decryptPass[0];
						mv = (byte[])system.fpc_setlength_dynarr_generic(mv, new byte[tempsz - 0], false, true);
					}
					finally
					{
						Object [] aesRef = new Object[1];
						aesRef[0] = aes;
						SBUtils.freeAndNil(aesRef);
						aes = (TElAESSymmetricCrypto)aesRef[0];
					}
				}
				finally
				{
					Object [] aeskRef = new Object[1];
					aeskRef[0] = aesk;
					SBUtils.freeAndNil(aeskRef);
					aesk = (TElSymmetricKeyMaterial)aeskRef[0];
				}
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
				return false;
			}
			// Fewer than 20 bytes cannot hold the trailing MAC.
			if(tempsz < 20)
			{
				return result;
			}
			try 
			{
				hmack = new TElHMACKeyMaterial(null);
				try 
				{
					hmack.setKey(FSessionPool.getStatelessHMACKey());
					mac_obj = new TElHashFunction(29441, hmack);
					try 
					{
						mac_obj.update(aeskey, 0, aeskey != null ? aeskey.length : 0);
						mac_obj.update(aesiv, 0, aesiv != null ? aesiv.length : 0);
						mac_obj.update(mv, 0, (mv != null ? mv.length : 0) - 20);
						mac = mac_obj.finish();
						// The last 20 bytes of the plaintext hold the MAC over aeskey, aesiv and
						// the plaintext without those 20 bytes. Any mismatch rejects the ticket
						// before it is parsed.
						result = SBBufferUtils.compareMem(mac, 0, mv, (mv != null ? mv.length : 0) - 20, mac != null ? mac.length : 0);
					}
					finally
					{
						Object [] macObjRef = new Object[1];
						macObjRef[0] = mac_obj;
						SBUtils.freeAndNil(macObjRef);
						mac_obj = (TElHashFunction)macObjRef[0];
					}
				}
				finally
				{
					Object [] hmackRef = new Object[1];
					hmackRef[0] = hmack;
					SBUtils.freeAndNil(hmackRef);
					hmack = (TElHMACKeyMaterial)hmackRef[0];
				}
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
				return false;
			}
			if(result)
			{
				result = false;
				if(mv == null)
				{
					return result;
				}
				if(mv.length <= 0)
				{
					return result;
				}
				i = 1;
				i += mv[0] & 0xff;
				// The plaintext starts with a length byte L and L bytes, then 5 more bytes, then
				// the 48-byte master secret. For mv[0] = 2, i is 3 and the secret occupies bytes
				// 8..55.
				if(((mv != null ? mv.length : 0) <= (i + 5)) || (((mv != null ? mv.length : 0) - (i + 5)) < 48))
				{
					return result;
				}
				SBBufferUtils.sbMove(mv, i + 5, FTLS1SecureParams.MasterSecret, 0, 48);
				if((mv != null ? mv.length : 0) <= (i + 5 + 48))
				{
					return result;
				}
				// The byte right after the master secret sets ticket; any nonzero value means
				// true.
				TSBBoolean.assign(((int)mv[i + 5 + 48] & 0xff) != 0).fpcDeepCopy(ticket);
				i += 5 + 48;
				// This is the same byte that set ticket. When it equals 1, i advances by one plus
				// the 24-bit big-endian value in the next three bytes.
				if(((int)mv[i] & 0xff) == 1)
				{
					if((int)i + 4 >= (mv != null ? mv.length : 0))
					{
						return result;
					}
					// skip the block announced by the 24-bit length that follows
					i += 1 + (((((int)mv[i + 1] & 0xff) << 16) | ((int)mv[((int)i + 1) + 1] & 0xff) << 8) | ((int)mv[(((int)i + 1) + 1) + 1] & 0xff));
				}
				else
				{
					i++;
				}
				// The 4-byte big-endian issue time must fit before the end; if it does not, result
				// stays false.
				if((int)i + 4 < (mv != null ? mv.length : 0))
				{
					epoch_and_secs = (((((int)mv[i] & 0xff) << 24) | ((int)mv[i + 1] & 0xff) << 16) | ((int)mv[i + 2] & 0xff) << 8) | ((int)mv[i + 3] & 0xff);
					// seconds are compared as unsigned values
					if((FSessionPool.getTimeout() <= 0) || (((epoch_and_secs + (FSessionPool.getTimeout() / 1000)) ^ 0x80000000) >= (SBSSLCommon.getSecondsCount() ^ 0x80000000)))
					{
						result = true;
					}
				}
			}
		}
		catch (Throwable e)
		{
			throw rethrow$(e);
		}
		finally
		{
			// Every buffer is released here, on both success and failure paths.
			byte[][] aeskeyRef = new byte[1][];
			system.fpc_initialize_array_dynarr(aeskeyRef, 0);
			aeskeyRef[0] = aeskey;
			SBUtils.releaseArray(aeskeyRef);
			aeskey = (byte[])aeskeyRef[0];
			byte[][] aesivRef = new byte[1][];
			system.fpc_initialize_array_dynarr(aesivRef, 0);
			aesivRef[0] = aesiv;
			SBUtils.releaseArray(aesivRef);
			aesiv = (byte[])aesivRef[0];
			byte[][] mvRef = new byte[1][];
			system.fpc_initialize_array_dynarr(mvRef, 0);
			mvRef[0] = mv;
			SBUtils.releaseArray(mvRef);
			mv = (byte[])mvRef[0];
			byte[][] tempRef = new byte[1][];
			system.fpc_initialize_array_dynarr(tempRef, 0);
			tempRef[0] = temp;
			SBUtils.releaseArray(tempRef);
			temp = (byte[])tempRef[0];
			byte[][] macRef = new byte[1][];
			system.fpc_initialize_array_dynarr(macRef, 0);
			macRef[0] = mac;
			SBUtils.releaseArray(macRef);
			mac = (byte[])macRef[0];
		}
		return result;
	}
	protected final byte[] tls1GenerateAEADNonce(byte[][] enonce)
	{
		byte[] result = new byte [0];
		// The 8 random bytes are the explicit nonce returned to the caller. The full 12-byte nonce
		// is 4 implicit bytes from ServerWriteIV plus these 8.
		enonce[0] = (byte[])system.fpc_setlength_dynarr_generic(enonce[0], new byte[7 + 1], false, true);
		SBRandom.sbRndGenerate(enonce[0], 0, enonce[0] != null ? enonce[0].length : 0);
		result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[12], false, true);
		SBBufferUtils.sbMove(FTLS1SecureParams.ServerWriteIV, 0, result, 0, 4);
		SBBufferUtils.sbMove(enonce[0], 0, result, 4, 8);
		return result;
	}
	protected final byte[] tls1BuildRemoteAEADNonce(byte[] remoteNonce, int offset, int size)
	{
		byte[] result = new byte [0];
		// Mirrors the local nonce: 4 implicit bytes from ClientWriteIV, then size bytes taken from
		// the record at offset.
		result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[4 + size], false, true);
		SBBufferUtils.sbMove(FTLS1SecureParams.ClientWriteIV, 0, result, 0, 4);
		SBBufferUtils.sbMove(remoteNonce, offset, result, 4, size);
		return result;
	}
	protected final byte[] tls1BuildChaChaNonce(TSBEndPoint endpoint, int epoch, long localSeqNum)
	{
		byte[] result = new byte [0];
		long safeSeqNum = 0;
		int i = 0;
		if(endpoint.fpcOrdinal() != 0x1)
		{
			if(!FUseDTLS)
			{
				safeSeqNum = FClientSeqNum;
			}
			else
			{
				// For client-side records under DTLS, the caller's sequence number is used rather
				// than FClientSeqNum.
				safeSeqNum = (localSeqNum) | (((long)epoch) << 48);
			}
		}
		else
		{
			if(!FUseDTLS)
			{
				safeSeqNum = FServerSeqNum;
			}
			else
			{
				// A record from a different epoch than the current client epoch uses the previous
				// server sequence number.
				safeSeqNum = (((FTLS1ClientEpoch != epoch)) ? (FPrevServerSeqNum) : (FServerSeqNum));
				safeSeqNum = (safeSeqNum) | (((long)epoch) << 48);
			}
		}
		result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[12], false, true);
		for(i = -1 + 1; i <= 3; i++)
		{
			result[i] = 0;
		}
		for(i = 0 + 1; i <= 8; i++)
		{
			// Writes the 64-bit sequence number big-endian into bytes 4..11. Under DTLS the epoch
			// fills the top 16 bits.
			result[i + 3] = (byte)((safeSeqNum >>> ((8 - i) << 3)) & 0xff);
		}
		// The IV is XORed in only when it is exactly 12 bytes. Otherwise the nonce is four zero
		// bytes followed by the sequence number.
		if((endpoint.fpcOrdinal() == 0x0) && ((FTLS1SecureParams.ClientWriteIV != null) && (FTLS1SecureParams.ClientWriteIV.length == 12)))
		{
			for(i = -1 + 1; i <= 11; i++)
			{
				result[i] = (byte)(((int)FTLS1SecureParams.ClientWriteIV[i] & 0xff) ^ ((int)result[i] & 0xff)  & 0xff);
			}
		}
		else if((endpoint.fpcOrdinal() == 0x1) && ((FTLS1SecureParams.ServerWriteIV != null) && (FTLS1SecureParams.ServerWriteIV.length == 12)))
		{
			for(i = -1 + 1; i <= 11; i++)
			{
				result[i] = (byte)(((int)FTLS1SecureParams.ServerWriteIV[i] & 0xff) ^ ((int)result[i] & 0xff)  & 0xff);
			}
		}
		return result;
	}
	protected final byte[] tls1GenerateAEADAdditionalData(TSBEndPoint endpoint, byte contentType, int msgsize, int epoch, long localSeqNum)
	{
		byte[] result = new byte [0];
		long safeSeqNum = 0;
		int i = 0;
		if(endpoint.fpcOrdinal() != 0x1)
		{
			if(!FUseDTLS)
			{
				safeSeqNum = FClientSeqNum;
			}
			else
			{
				safeSeqNum = (localSeqNum) | (((long)epoch) << 48);
			}
		}
		else
		{
			if(!FUseDTLS)
			{
				safeSeqNum = FServerSeqNum;
			}
			else
			{
				safeSeqNum = (((FTLS1ClientEpoch != epoch)) ? (FPrevServerSeqNum) : (FServerSeqNum));
				safeSeqNum = (safeSeqNum) | (((long)epoch) << 48);
			}
		}
		// The 13-byte additional data is an 8-byte sequence, a content type, a 2-byte version and
		// a 2-byte big-endian length.
		result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[13], false, true);
		for(i = 0 + 1; i <= 8; i++)
		{
			result[i - 1] = (byte)((safeSeqNum >>> ((8 - i) << 3)) & 0xff);
		}
		result[0x8] = (byte)((int)contentType & 0xff);
		// Under DTLS with option bit 0x2 set, the version bytes are fixed to 3,1 instead of the
		// negotiated version.
		if((FUseDTLS) && ((short)((int)getOptions() & 0x2) == 0x2))
		{
			result[0x9] = 0x3;
			result[0xa] = 0x1;
		}
		else
		{
			result[0x9] = (byte)((int)(FSSLVersion.Major) & 0xff);
			result[0xa] = (byte)((int)(FSSLVersion.Minor) & 0xff);
		}
		// Only the low 16 bits of msgsize are kept. For example, 300 gives bytes 0x01, 0x2C.
		result[0xb] = (byte)((msgsize >>> 8) & 0xff);
		result[0xc] = (byte)(msgsize & 0xff);
		return result;
	}

}
