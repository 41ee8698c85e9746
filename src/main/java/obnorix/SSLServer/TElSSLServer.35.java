package obnorix.SSLServer;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBPoly1305Mode;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;

public class TElSSLServer extends TElSSLClass
{
    protected final boolean tls13DecryptRecord(byte[][] buffer, int offset, int length, TSBInteger contentType, TSBInteger originalLen)
    {
		boolean result;
		byte[] hdr = new byte[0];
		int toDecrypt = 0;
		boolean decStatus = false;
		
		{
			byte[] tag = new byte[16];

			// initializing result params
			result = false;
			// originalLen is cleared up front so every early return leaves it at zero.
			TSBInteger.assign(0).fpcDeepCopy(originalLen);

			// record header, used as additional authenticated data
			hdr = (byte[])system.fpc_setlength_dynarr_generic(hdr, new byte[5], false, true);
			// The outer header is always written as application data, version 3.3, matching what
			// the sender puts on every encrypted record.
			hdr[0] = 0x17/*application data*/;
			hdr[1] = 3;
			hdr[2] = 3;
			// The length in the additional data is the ciphertext length including the tag, e.g.
			// 300 gives hdr[3] = 1 and hdr[4] = 44.
			hdr[3] = (byte)((length >>> 8) & 255);
			hdr[4] = (byte)(length & 255);
			
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				String[] lenMsg = new String[1];
				system.fpc_initialize_array_unicodestring(lenMsg, 0);
				lenMsg[0] = "";
				system.fpc_unicodestr_concat(lenMsg, "Len: ", SBStrUtils.intToStr(length));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", 
					"SBSSLServer", "TElSSLServer", "TLS13DecryptRecord", lenMsg[0]);
			}
			
			TElSymmetricCrypto crypto = FInputCrypto;
			long sqNum = FClientSeqNum;
			byte[] clientIV = FTLS1SecureParams.ClientWriteIV;

			if (crypto != null)
			{
				try
				{
					// Mode 7 is handled by the ChaCha20 Poly1305 branch below; every other mode
					// goes through decryptAEAD.
					if (crypto.getMode().fpcOrdinal() != 7)
					{
						// AEAD cipher; algorithm 17 uses an 8-byte tag, the others a 16-byte one
						
						if ((FTLS1SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 17) && (length < 8))
							return true; // no data to decrypt - ignore error
					
						if ((FTLS1SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() != 17) && (length < 16))
							return true; // no data to decrypt - ignore error

						byte[] nonce = tls13PrepareAEADNonce(sqNum, clientIV);
							
						if (FTLS1SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 17)
							crypto.setTagSize(8);
						else
							crypto.setTagSize(16);

						crypto.setNonce(nonce);

						// the first call only reports the output size needed
						int outSize;
						{
							byte[][] tmpRef1;
							tmpRef1 = new byte[1][];
							system.fpc_initialize_array_dynarr(tmpRef1, 0);
							tmpRef1[0] = FDecBuffer;
							// With an output size of zero this call only reports how large the
							// output must be; the second call below performs the decryption into
							// FDecBuffer.
							outSize = crypto.decryptAEAD(hdr, 0, hdr != null ? hdr.length : 0, buffer[0], offset, length,
								tmpRef1, 0, 0);
							FDecBuffer = tmpRef1[0];
						}
						{
							byte[][] tmpRef2;
							tmpRef2 = new byte[1][];
							system.fpc_initialize_array_dynarr(tmpRef2, 0);
							tmpRef2[0] = FDecBuffer;
							toDecrypt = crypto.decryptAEAD(hdr, 0, hdr != null ? hdr.length : 0, buffer[0], offset, length,
								tmpRef2, 0, outSize);
							FDecBuffer = tmpRef2[0];
						}
						// A negative return from the crypto object marks a failed decryption or
						// tag check.
						decStatus = toDecrypt >= 0;
					}
					else
					{
						// ChaCha20 Poly1305 algorythm
						
						if (length < 16)
							return true;// no data to decrypt - ignore error
						
						// The final 16 octets of the ciphertext are the Poly1305 tag, so only
						// length - 16 octets are decrypted.
						toDecrypt = length - 16;
					
						byte[] nonce = tls13PrepareAEADNonce(sqNum, clientIV);
						
						crypto.setTagSize(16);
						crypto.setNonce(nonce);
                    
						((TElAEADChaCha20Poly1305SymmetricCrypto)crypto).setAAD(hdr);					
                    
						// The tag is copied out before decryption so it can be handed to the
						// crypto object separately from the ciphertext.
						SBBufferUtils.sbMove(buffer[0], offset + toDecrypt, tag, 0, 16);
                     
						((TElAEADChaCha20Poly1305SymmetricCrypto)crypto).setTag(tag);

						((TElAEADChaCha20Poly1305SymmetricCrypto)crypto).setPoly1305Mode(TSBPoly1305Mode.pmDefault);

						{
							byte[][] tmpRef3;
							tmpRef3 = new byte[1][];
							system.fpc_initialize_array_dynarr(tmpRef3, 0);
							tmpRef3[0] = FDecBuffer;
							toDecrypt = crypto.decryptUpdate(buffer[0], offset, toDecrypt, tmpRef3, 0, toDecrypt);
							FDecBuffer = tmpRef3[0];
						}
						decStatus = toDecrypt >= 0;
					}
				}
				catch (Exception ex)
				{
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", 
							"SBSSLServer", "TElSSLServer", "TLS13DecryptRecord", ex);
					decStatus = false;
				}
					
				if (decStatus)
				{
					// data was decrypted successfully - remove padding and empty records
					
					// Each record starts with a content type octect. Some can be empty records,
					// meaning we have to remove the last zero octects to get the real content
					// type.
                    
                    int i = toDecrypt;
                    
                    // Scan back from the end of the plaintext past zero padding; if every octet is
                    // zero, i reaches 0 and the record is not accepted.
                    while ((i >= 1))
					{
						if ((FDecBuffer[i - 1] & 0xFF) != 0)
							break;
						i--;                               
                    }
					
					toDecrypt = i;
					if (toDecrypt >= 1)
					{
						// After stripping trailing zero padding, the last nonzero octet is the
						// real content type and everything before it is the payload, so the
						// payload length is one less than the unpadded length.
						TSBInteger.assign(FDecBuffer[toDecrypt - 1] & 0xFF).fpcDeepCopy(contentType);
						SBBufferUtils.sbMove(FDecBuffer, 0, buffer[0], offset, toDecrypt - 1);
						TSBInteger.assign(toDecrypt - 1).fpcDeepCopy(originalLen);
						result = true;
					}
				}
			}
			else
			{
				// With no input crypto set, the error is reported and the connection closed; the
				// method still returns true, so the caller does not treat the record as a plain
				// decryption failure.
				doError(73734, true, false);
				doCloseConnection(TSBCloseReason.crError);
				return true;
			}
			
			// The client sequence number advances only for a record that decrypted and yielded a
			// content type, so a rejected record does not change the nonce of the next one.
			if (result)
				FClientSeqNum++;
		}
		
		return result;
	}
    
    protected final void tls13SendKeyUpdateRequest(boolean ur)
	{
		// One octet body: 1 asks the peer to update its keys as well, 0 does not.
		if (!ur)
			FOutBuffer[0] = 0;
		else
			FOutBuffer[0] = 1;
		
		tls1SendOnHandshakeLayer(24/*key_update*/, FOutBuffer, 0, 1);
	}
    
    protected final void tls13SendEncrypted(int contentType, byte[] buffer, int offset, int length)
	{
		TSBInteger outSize = new TSBInteger();
		byte[] fragment = new byte[0];
		int sent = 0;
		int toSend = 0;
		
		while (length > 0)
		{
			// Data longer than FMaxFragmentLength is split into several records, each with its own
			// content type octet and header.
			toSend = (int)SBUtils.min((long)FMaxFragmentLength, (long)length);
			// The fragment gets tls13SendEncryptedBufferReserved extra octets, of which at least
			// one holds the content type appended right after the data.
			fragment = (byte[])system.fpc_setlength_dynarr_generic(fragment, new byte[tls13SendEncryptedBufferReserved + toSend], false, true);
			
			SBBufferUtils.sbMove(buffer, offset + sent, fragment, 0, toSend);
			fragment[toSend] = (byte)(contentType & 255);
			
			TSBInteger.assign(0).fpcDeepCopy(outSize);
			
			{
				byte[][] tmpRef;
				tmpRef = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpRef, 0);
				tmpRef[0] = FOutBuffer;

				// The encrypted record is written at offset 5 so the five-octet record header can
				// be filled in afterwards, once outSize is known.
				tls13EncryptRecord(fragment, 0, toSend+1, tmpRef, 5, outSize);
                FOutBuffer = tmpRef[0];
			}
			FOutBuffer[0] = 0x17;
			FOutBuffer[1] = 3;
			FOutBuffer[2] = 3;
			// The header length is the encrypted size without the header, e.g. outSize 517 gives 2
			// and 5; the send length adds the 5 header octets.
			FOutBuffer[3] = (byte)(TSBInteger.assign(TSBInteger.and(TSBInteger.shr(outSize, 8), 255)) & 255);
			FOutBuffer[4] = (byte)(TSBInteger.assign(TSBInteger.and(outSize, 255)) & 255);
			doSend(FOutBuffer, 0, TSBInteger.assign(TSBInteger.plus(outSize, 5)));
		
			sent = sent + toSend;
			length = length - toSend;
		}
	}
    
    protected final void tls13SendServerHello()
	{
		int szWOSID = 0;
		int extLen = 0;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", 
				"SBSSLServer", "TElSSLServer", "TLS13SendServerHello", "Start");
		}
		
		// Protocol version
		FOutBuffer[0] = 3;
		FOutBuffer[1] = 3;
		
		// Server's random
		for (int n = 0; n <= 31; n++)
		{
			// Each random octet is drawn from 1 to 256 and truncated to a byte, so 256 becomes 0.
			FTLS1SecureParams.ServerRandom[n] = (byte)((SBRandom.sbRndGenerate(255) + 1) & 255);
			FOutBuffer[n + 2] = (byte)(FTLS1SecureParams.ServerRandom[n] & 255);
		}
		
		// Session ID
		FOutBuffer[34] = (byte)(((FTLS1SecureParams.SessionID != null) ? FTLS1SecureParams.SessionID.length : 0) & 255);
		{
			int sidLen = ((FTLS1SecureParams.SessionID != null) ? FTLS1SecureParams.SessionID.length : 0);
			
			for (int i = 0; i < sidLen; i++)
				FOutBuffer[35 + i] = (byte)(FTLS1SecureParams.SessionID[i] & 255);
		}
		
		// Cipher suite
		FOutBuffer[35 + ((FTLS1SecureParams.SessionID != null) ? FTLS1SecureParams.SessionID.length : 0) + 0] = (byte)(FTLS1SecureParams.CipherSuite.first & 255);
		FOutBuffer[35 + ((FTLS1SecureParams.SessionID != null) ? FTLS1SecureParams.SessionID.length : 0) + 1] = (byte)(FTLS1SecureParams.CipherSuite.second & 255);
		// Compression method
		FOutBuffer[35 + ((FTLS1SecureParams.SessionID != null) ? FTLS1SecureParams.SessionID.length : 0) + 2] = 0;
		// szWOSID is the body size before the extensions: 2 version, 32 random, 1 length octet,
		// the session ID, 2 cipher suite and 1 compression octet.
		szWOSID = 35 + ((FTLS1SecureParams.SessionID != null) ? FTLS1SecureParams.SessionID.length : 0) + 3;
		
		// Extensions are written only after the prepared event has run.
		doExtensionsPrepared(TSBSSLExtensionDisposition.tedServerHello);
		byte[] tmpExt = tls13WriteExtensions(TSBSSLExtensionDisposition.tedServerHello);
		extLen = (tmpExt != null) ? tmpExt.length : 0;
		
		if (extLen == 0)
		{
			// An empty extension block is sent as a zero two-octet length.
			tmpExt = SBBufferUtils.getByteArrayFromBytes((byte)0, (byte)0);
			extLen = (tmpExt != null) ? tmpExt.length : 0;
		}
		
		SBBufferUtils.sbMove(tmpExt, 0, FOutBuffer, szWOSID, extLen);
		
		tls1SendOnHandshakeLayer(2/*server_hello*/, FOutBuffer, 0, szWOSID + extLen);
		FServerState = TSBServerState.ssServerHelloSent;
    }
    
    protected final void tls13SendEncryptedExtensions()
	{
		int extensionsLen = 0;
		
		byte[] extensionsBuffer = tls13WriteExtensions(TSBSSLExtensionDisposition.tedEncryptedExtensions);
		
		{
			extensionsLen = (extensionsBuffer != null) ? extensionsBuffer.length : 0;
			
			// an empty extension list is sent as a zero length
			if (extensionsLen == 0)
			{
				extensionsLen = 2;
				extensionsBuffer = (byte[])system.fpc_setlength_dynarr_generic(extensionsBuffer, new byte[extensionsLen], false, true);
				
				extensionsBuffer[0] = 0;
				extensionsBuffer[1] = 0;
			}
		}
		
		SBBufferUtils.sbMove(extensionsBuffer, 0, FOutBuffer, 0, extensionsLen);
		tls1SendOnHandshakeLayer(8/*encrypted_extensions*/, FOutBuffer, 0, extensionsLen);
    }
    
    protected final void tls13SendCertificateRequest()
	{
		int extLen = 0;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", 
				"SBSSLServer", "TElSSLServer", "TLS13SendCertificateRequest", "Start");
		}
		
		// All supported signature algorithms are enabled before the extensions are written, so the
		// request always carries them.
		FExtensions.getSignatureAlgorithms().enableAllSupported(true);
		FExtensions.getSignatureAlgorithms().setEnabled(true);
		
		FCertReqCtx = SBUtils.emptyArray();
		
		// empty request context
		FOutBuffer[0] = 0;
		
		doExtensionsPrepared(TSBSSLExtensionDisposition.tedCertificateRequest);
		byte[] tmpExt = tls13WriteExtensions(TSBSSLExtensionDisposition.tedCertificateRequest);
		extLen = (tmpExt != null) ? tmpExt.length : 0;
		
		SBBufferUtils.sbMove(tmpExt, 0, FOutBuffer, 1, extLen);
		// The flag is set before sending.
		FCertReqSent = true;
		
		tls1SendOnHandshakeLayer(13/*certificate_request*/, FOutBuffer, 0, 1 + extLen);
	}
    
    protected final void tls13SendCertificateAndVerify()
	{
		tls13SendCertificate();
		tls13SendCertificateVerify();
	}
    
    protected final void tls13SendCertificate()
	{
		int fullLen = 0;
		int currCertSz = 0;
		// Positions 0 to 3 hold the request context length and the three-octet list length, so
		// entries start at 4.
		int currPos = 4;
		
		ArrayList chainToSend = null;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", 
				"SBSSLServer", "TElSSLServer", "TLS13SendCertificateAndVerify", "Start");
		}
		
		// Sending certificate(s)
		if (!FForceCertificateChain)
			saveCertificate(FCertStorage.getCertificate(FCertificateIndex));
		else
		{
			chainToSend = new ArrayList();
			try
			{
				getCertificateChain(chainToSend);
				saveCertificateChain(chainToSend);
			}
			finally
			{
				// The temporary list is freed in any case; the certificates to send have by then
				// been copied into FLastChain.
				Object[] tmpRef = {chainToSend};
				SBUtils.freeAndNil(tmpRef);
				chainToSend = (ArrayList)tmpRef[0];
			}
		}
		
		// No request context
		FOutBuffer[0] = 0;
		
		// FLastChain is filled by saveCertificate or saveCertificateChain above, so this loop must
		// run after them.
		for (int i = 0; i <= FLastChain.getCount() - 1; i++)
		{
			currCertSz = FLastChain.getCertificate(i).getCertificateSize();
			
			FOutBuffer[0 + currPos] = (byte)((currCertSz >>> 16) & 255);
			FOutBuffer[0 + currPos + 1] = (byte)((currCertSz >>> 8) & 255);
			FOutBuffer[0 + currPos + 2] = (byte)(currCertSz & 255);
			
			SBBufferUtils.sbMove(FLastChain.getCertificate(i).getCertificateBinary(), 0, FOutBuffer, currPos + 3, currCertSz);
			
			// empty extension list of the entry
			FOutBuffer[currPos + 3 + currCertSz] = 0;
			FOutBuffer[currPos + 3 + currCertSz + 1] = 0;
			
			// Each entry takes three length octets, the DER certificate, and two octets of empty
			// extension list; fullLen is the list length without the four leading octets.
			fullLen += 3 + currCertSz + 2;
			currPos += 3 + currCertSz + 2;
		}
		
		FOutBuffer[1] = (byte)(((fullLen) >>> 16) & 255);
		FOutBuffer[2] = (byte)(((fullLen) >>> 8) & 255);
		FOutBuffer[3] = (byte)((fullLen) & 255);
		
		// fullLen + 4 adds the context octet and the three list length octets.
		tls1SendOnHandshakeLayer(11/*certificate*/, FOutBuffer, 0, fullLen + 4);
	}
    
    public static final boolean clientSupportsSigAlgorithm(SendCertificateVerifyNestedVars nestedVars, int algorithm)
    {
        // Returns false when the peer sent no enabled signature algorithm list, even if the
        // algorithm would otherwise be usable.
        if (nestedVars.self.FPeerExtensions.getSignatureAlgorithms().getEnabled())
        {
            int count = nestedVars.self.FPeerExtensions.getSignatureAlgorithms().getCount();
            for (int i = 0; i < count; i++)
            {
                if (nestedVars.self.FPeerExtensions.getSignatureAlgorithms().getTLS13Algorithm(i) == algorithm)
                    return true;
            }
        }
        return false;
    }
    
    protected TSBServerState FServerState;
    protected byte[] FCertReqCtx;
    protected boolean FCertReqSent;
    /**
     * Extra room reserved in each outgoing fragment beyond the data itself.
     */
    static int tls13SendEncryptedBufferReserved;
    protected long FClientSeqNum;
    protected TElMemoryCertStorage FLastChain;
    protected byte[] FDecBuffer;
    protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();
    protected TElSymmetricCrypto FInputCrypto;
    protected byte[] FOutBuffer;
    protected TElCustomCertStorage FCertStorage;
    protected int FCertificateIndex;
    protected boolean FForceCertificateChain;
    protected TElServerSSLExtensions FExtensions;
    protected int FMaxFragmentLength;
}
