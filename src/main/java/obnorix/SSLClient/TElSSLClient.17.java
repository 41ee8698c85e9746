package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCloseReason;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSBDigestAlgorithm;
import obnorix.SSLCommon.TSBEncryptAlgorithm;
import obnorix.SSLCommon.TSSL3ContentType;

public class TElSSLClient extends TElSSLClass 
{
	protected int FByteHandshakeBufferIndex;
	protected boolean FCertificateRequestReceived;
	protected TElCustomCertStorage FClientCertStorage;
	protected TElMemoryCertStorage FClientCertificates;
	protected byte[] FDecBuffer;
	protected TElSymmetricCrypto FInputCrypto;
	protected boolean FRenegotiating;
	protected byte[] FSSL3ClientRandom;
	protected byte[] FSSL3MasterSecret;
	protected byte[] FSSL3ServerRandom;
	protected TSSL3State FSSL3State;
	protected boolean FSecureHandshake;
	protected TSBCertificateNeededExEvent FOnCertificateNeededEx = new TSBCertificateNeededExEvent();
	protected TSSL3CipherSuite FSSL3CurrentCipherSuite = new TSSL3CipherSuite();
	protected TSSL3CipherSuite FSSL3PrevCipherSuite = new TSSL3CipherSuite();

	protected final void ssl3ParseCertificateRequest(byte[] buf)
	{
		TClientCertificateType CertificateType;
		int Index;
		int CertificateLength;
		int PrivateKeyLength;
		
		CertificateType = TClientCertificateType.ccRSA;

		// buf[0] counts the certificate types listed after it, so buf needs buf[0] + 1 bytes. With
		// buf[0] = 2, the types are bytes 1..2 and the CA list starts at offset 3.
		if ((buf == null) || (buf.length < 1) || (((buf == null) ? 0 : buf.length) < ((int) ((buf[0]) & 0xff) + 1)))
		{
			sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
			this.doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
			doCloseConnection(TSBCloseReason.crError);
			return;
		}

		if (!processAcceptableCAs(buf, (int) ((buf[0]) & 0xff) + 1, ((buf == null) ? 0 : buf.length) - ((int) ((buf[0]) & 0xff) + 1)))
		{
			sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
			this.doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
			doCloseConnection(TSBCloseReason.crError);
			return;
		}
		FCertificateRequestReceived = true;
		FConnectionInfo.setClientAuthRequested(true);
		
		// A non-empty certificate storage wins over both callbacks; the plain callback is used
		// only when no extended handler is set.
		if ((FClientCertStorage != null) && (FClientCertStorage.getCount() > 0))
		{
			copyClientCertificates();
		}
		else 
		{
			// without an extended handler the certificate is asked for through doCertificateNeeded
			if (FOnCertificateNeededEx.method.code == null)
			{
				byte[] Certificate;
				byte[] PrivateKey;
				Certificate = new byte[0];
				PrivateKey = new byte[0];
				try 
				{
					// Calculating certificate type.
					CertificateType = TClientCertificateType.ccRSA;
					// Each listed type overwrites the previous one, so only the last listed type
					// is passed on; unknown codes fall back to ccRSA.
					for (Index = 0; Index <= (buf[0] & 0xff) - 1; Index++)
					{
						if ((buf[Index + 1] & 0xff) == 1)
						CertificateType = TClientCertificateType.ccRSA;
						else 
						if ((buf[Index + 1] & 0xff) == 2)
						CertificateType = TClientCertificateType.ccDSS;
						else 
						if ((buf[Index + 1] & 0xff) == 3)
						CertificateType = TClientCertificateType.ccRSADH;
						else 
						if ((buf[Index + 1] & 0xff) == 4)
						CertificateType = TClientCertificateType.ccDSSDH;
						else 
						CertificateType = TClientCertificateType.ccRSA;
					}
					// The callback gets 4096-byte buffers and reports back how many bytes it
					// filled.
					Certificate = (byte[])system.fpc_setlength_dynarr_generic(Certificate, new byte[4096], false, true);
					CertificateLength = Certificate.length;
					PrivateKey = (byte[])system.fpc_setlength_dynarr_generic(PrivateKey, new byte[4096], false, true);
					PrivateKeyLength = PrivateKey.length;
					{
						byte[][]  tmp3 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmp3, 0);
						tmp3[0] = Certificate;
						byte[][]  tmp4 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmp4, 0);
						tmp4[0] = PrivateKey;
						int[]  tmp5 = new int[]{CertificateLength};
						int[]  tmp6 = new int[]{PrivateKeyLength};
						doCertificateNeeded(tmp3, tmp5, tmp4, tmp6, CertificateType);
						Certificate = tmp3[0];
						CertificateLength = tmp5[0];
						PrivateKey = tmp4[0];
						PrivateKeyLength = tmp6[0];
					}
					if (CertificateLength <= 0)
					{
						// an empty certificate is ignored
					}
					else
					{
						// A certificate without its private key cannot be used for
						// CertificateVerify, so the connection is closed.
						if (PrivateKeyLength <= 0)
						{
							this.doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
							doCloseConnection(TSBCloseReason.crError);
							return;
						}

						try
						{
							TElX509Certificate lCert = SBX509.certificateFromBuffer(Certificate);
							lCert.loadKeyFromBuffer(PrivateKey);
							FClientCertificates.add(lCert, true);
						}
						catch (Exception E)
						{
							// Invalid certificate received
							if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
								throw E;
						}
					}
				}
				finally 
				{
					{
						byte[][] tmp7 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmp7, 0);
						tmp7[0] = Certificate;
						SBUtils.releaseArray(tmp7);
						Certificate = tmp7[0];
					}
					{
						byte[][] tmp8 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmp8, 0);
						tmp8[0] = PrivateKey;
						SBUtils.releaseArray(tmp8);
						PrivateKey = tmp8[0];
					}
				}
			}
			else
			{
				requestCertificateChain();
			}
		}
	}

	protected final void ssl3ParseServerKeyExchange(byte[] buf)
	{
		// Any other key exchange ordinal advances the state without parsing buf.
		if (((FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal()) == 3) || ((FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal()) == 4))
		{
			sslParseDHEKeyExchange(buf, 0, (buf == null) ? 0 : buf.length);
		}
		else if ((FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal()) == 1)
		{
			sslParseRSAKeyExchange(buf, 0, (buf == null) ? 0 : buf.length);
		}

		FSSL3State = TSSL3State.st3ServerKeyExchangeReceived;
	}

	protected final void ssl3ParseServerHelloDone()
	{
		FSSL3State = TSSL3State.st3ServerHelloDoneReceived;
		// Messages go out in handshake order: Certificate, ClientKeyExchange, CertificateVerify,
		// ChangeCipherSpec, Finished.
		if (FCertificateRequestReceived)
		{
			if (((FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal()) != 0) && ((FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal()) != 4))
			ssl3SendClientCertificate();
		}
		
		if ((FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal()) != 0)
			ssl3SendClientKeyExchange();
			
		// CertificateVerify is sent only when a certificate was actually loaded, because it is
		// signed with that certificate's key.
		if (FCertificateRequestReceived && (FClientCertificates.getCount() > 0))
		{
			if (((FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal()) != 0) && ((FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal()) != 4))
				ssl3SendCertificateVerify();
		}
		
		ssl3SendChangeCipherSpec();
		ssl3SendClientFinished();
	}

	protected final void ssl3ParseServerHelloRequest()
	{
		if (!doRenegotiationRequest())
		{
			// A refused renegotiation sends only a warning, and the error is reported as
			// non-fatal, so the connection stays open.
			ssl3SendAlert(TSBAlertLevel.alWarning, TSBAlertDescription.adNoRenegotiation);
			this.doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoRenegotiation), false, false);
		}
		else
		{
			// Marks that records keep using the previous cipher suite until the new one takes
			// over.
			FSecureHandshake = true;
			FByteHandshakeBufferIndex = 0;
			ssl3SendClientHello();
		}
	}

	protected final void ssl3ParseServerFinished(byte[] buf)
	{
		byte[] hash = new byte[0];
		byte[] ssl3Hdr = new byte[0];
		try 
		{
			
			// The 36-byte Finished digest is the SSL 3.0 MD5 (16) plus SHA-1 (20) digest over the
			// handshake so far, computed before buf itself is hashed.
			ssl3Hdr = (byte[])system.fpc_setlength_dynarr_generic(ssl3Hdr, new byte[4], false, true);
			hash = (byte[])system.fpc_setlength_dynarr_generic(hash, new byte[36], false, true);
			{
				byte[][]  tmp9 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp9, 0);
				tmp9[0] = hash;
				ssl3CalculateFinishedDigest(TSBRole.sServer, tmp9, 0);
				hash = tmp9[0];
			}
			
			if ((buf == null) || (((buf == null) ? 0 : buf.length) != 36) || !SBBufferUtils.compareMem(hash, 0, buf, 0, 36))
			{
				ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
				this.doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
				doCloseConnection(TSBCloseReason.crError);
				return;
			}
			
			// Only the last state survives; the connection goes straight to data transfer.
			FSSL3State = TSSL3State.st3ServerFinishedReceived;
			FSSL3State = TSSL3State.st3EncryptedDataTransfer;
			
			// FActive is set before the open notification so handlers see an active connection.
			FActive = true;
			
			if (!FRenegotiating)
			{
				doOpenConnectionInternal();
			}
			else
			{
				// refreshing hash with a server Finished message content...
				ssl3Hdr[0] = 0x14;
				ssl3Hdr[1] = 0;
				ssl3Hdr[2] = 0;
				ssl3Hdr[3] = (byte)(((buf == null) ? 0 : buf.length) & 0xff);
				ssl3AddToHash(ssl3Hdr, 0, 4);
				ssl3AddToHash(buf, 0, (buf == null) ? 0 : buf.length);
				
				// now we're ready to send out response messages...
				ssl3SendChangeCipherSpec();
				ssl3SendClientFinished();
				
				// renegotiation complete.
				doOpenConnectionInternal();
			}
		}
		finally 
		{
			{
				byte[][] tmp10 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp10, 0);
				tmp10[0] = hash;
				SBUtils.releaseArray(tmp10);
				hash = tmp10[0];
			}
		}
	}

	protected final void ssl3ParseApplicationData(byte[] buf)
	{
		doData(buf);
	}

	protected final void ssl3DecryptRecord(byte[] buf, byte[][] outbuf)
	{
		int len = (buf == null) ? 0 : buf.length;
		int outsize = len;

		byte[][] decBuf = new byte[1][];
		system.fpc_initialize_array_dynarr(decBuf, 0);
		decBuf[0] = FDecBuffer;
		// FDecBuffer is reused across records and may be replaced by decryptUpdate. outbuf[0] must
		// already have room for outsize bytes.
		outsize = FInputCrypto.decryptUpdate(buf, 0, len, decBuf, 0, outsize);
		FDecBuffer = decBuf[0];

		SBBufferUtils.sbMove(FDecBuffer, 0, outbuf[0], 0, outsize);
	}

	protected final boolean ssl3VerifyMAC(byte[] buf, TSSL3ContentType ContentType)
	{
		byte[] mac;
		boolean result;
		int PaddingLength;
		int dataLength;
		TSBDigestAlgorithm da;
		TSBEncryptAlgorithm ea;
		int hs;
		
		PaddingLength = 0;
		mac = new byte[0];
		da = TSBDigestAlgorithm.daNULL;
		ea = TSBEncryptAlgorithm.eaNULL;
		
		try 
		{
			result = false;

			// During a renegotiation handshake, incoming records are still protected by the
			// previous suite, so their MAC is checked with its parameters.
			if (!FSecureHandshake)
			{
				da = FSSL3CurrentCipherSuite.DigestAlgorithm;
				ea = FSSL3CurrentCipherSuite.EncryptAlgorithm;
				hs = (int)(FSSL3CurrentCipherSuite.HashSize & 0xff);
			}
			else
			{
				da = FSSL3PrevCipherSuite.DigestAlgorithm;
				ea = FSSL3PrevCipherSuite.EncryptAlgorithm;
				hs = (int)(FSSL3PrevCipherSuite.HashSize & 0xff);
			}

			if (da.fpcOrdinal() == 0)
			{
				result = true;
			}
			else
			{
				// Records that cannot hold even the padding-length byte are rejected before any
				// index into buf.
				if ((buf == null) || (buf.length < 1)) return result;
				
				if ((ea.fpcOrdinal() != 1) && (ea.fpcOrdinal() != 0))
				{
					// block padding exists
					PaddingLength = (int)((buf[buf.length - 1] & 0xff) + 1);
				}

				mac = (byte[])system.fpc_setlength_dynarr_generic(mac, new byte[20], false, true);
				
				// The MAC sits just before the padding. With 64 bytes, hs 20 and a last byte of 11
				// (padding 12), dataLength is 32 and the MAC is bytes 32..51.
				dataLength = buf.length - hs - PaddingLength;
				if ((dataLength >= 0) && (buf.length > dataLength))
				{
					byte[][] tmp11 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmp11, 0);
					tmp11[0] = mac;
					int[] tmp12 = new int[]{mac.length};
					ssl3CalculateMACData(buf, 0, dataLength, ContentType, TSBRole.sServer, tmp11, 0, tmp12);
					mac = tmp11[0];

					// A MAC whose computed length differs from the suite's hash size never
					// matches.
					if (tmp12[0] != hs)
					{
						result = false;
					}
					else
					{
						result = SBBufferUtils.compareMem(buf, dataLength, mac, 0, tmp12[0]);
					}
				}
				else
				{
					// bad padding: the MAC is still calculated and compared, but the record is rejected
					dataLength = (int)SBUtils.max(buf.length - hs, 0L);
					byte[][] tmp11 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmp11, 0);
					tmp11[0] = mac;
					int[] tmp12 = new int[]{mac.length};
					ssl3CalculateMACData(buf, 0, dataLength, ContentType, TSBRole.sServer, tmp11, 0, tmp12);
					mac = tmp11[0];
					SBBufferUtils.compareMem(mac, 0, mac, 0, tmp12[0]);
					result = false;
				}
			}
		}
		finally 
		{
			{
				byte[][] tmp13 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp13, 0);
				tmp13[0] = mac;
				SBUtils.releaseArray(tmp13);
				mac = tmp13[0];
			}
		}
		return result;
	}

	protected final void ssl3CalculateSingleKeyBlock(byte[] Prefix, byte[][] KeyBlock)
	{
		byte[] sha1Hash;
		byte[] md5Hash;
		
		sha1Hash = new byte[0];
		md5Hash = new byte[0];
		
		try
		{
			TElHashFunction sha1 = new TElHashFunction( 28929, (TElCustomCryptoProvider) null );
			TElHashFunction md5 = new TElHashFunction( 28930, (TElCustomCryptoProvider) null );
        
			try{
			    sha1.update( Prefix, 0, Prefix==null?0:Prefix.length);
			    sha1.update( FSSL3MasterSecret, 0, 48);
			    sha1.update( FSSL3ServerRandom, 0, 32);
			    sha1.update( FSSL3ClientRandom, 0, 32);

			    sha1Hash = sha1.finish();
        
			    md5.update( FSSL3MasterSecret, 0, 48);
			    md5.update( sha1Hash, 0, 20);

			    md5Hash = md5.finish();
			} finally {
			    Object[] tmp14 = {sha1};
			    SBUtils.freeAndNil(tmp14);
			    sha1 = (TElHashFunction) tmp14[0];
			    Object[] tmp15 = {md5};
			    SBUtils.freeAndNil(tmp15);
			    md5 = (TElHashFunction) tmp15[0];
			}

			// filling first (and the only in this case) part of the key block...
			KeyBlock[0] = (byte[])system.fpc_setlength_dynarr_generic(KeyBlock[0], new byte[16], false, true);
			SBBufferUtils.sbMove(md5Hash, 0, KeyBlock[0], 0, 16);
		}
		finally
		{
			{
				byte[][] tmp16 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp16, 0);
				tmp16[0] = sha1Hash;
				SBUtils.releaseArray(tmp16);
				sha1Hash = tmp16[0];
			}
			{
				byte[][] tmp17 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp17, 0);
				tmp17[0] = md5Hash;
				SBUtils.releaseArray(tmp17);
				md5Hash = tmp17[0];
			}
		}
	}
}
