package obnorix.SSLServer;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.SSLCommon.EElSecureServerError;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBEncryptAlgorithm;
import obnorix.SSLCommon.TSBTLS13SecrecyLevel;

public class TElSSLServer extends TElSSLClass
{

	protected byte[] FHandshakeSpool;

	protected long FClientSeqNum;

	protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();

	protected int FTLS1ClientEpoch;

	protected boolean FCertReqSent;

	protected TSBSSLCertReqResult FCertReqResult;

	protected boolean FTLS13SessionReused;

	protected TSBServerSessionCreatedEvent FOnSessionCreated = new TSBServerSessionCreatedEvent();

	protected TSBServerState FServerState;

	protected int FSessionTicketLifetime;

	protected TElServerSSLExtensions FExtensions;

	protected TElClientSSLExtensions FPeerExtensions;

	protected byte FRecordContentType;

	protected boolean FError = false;

	protected TElCustomCertStorage FClientCerts;

	protected TElMemoryCertStorage FLastChain;

	protected boolean FSecureHandshake;

	protected TElSessionPool FSessionPool;

	protected byte[] FTLS13ResMasterSecret;

	protected final void tls1ParseOnRecordLayer(byte[][] buffer, int offset, int len, int epoch, long seqNum)
	{
		int padLength;
		boolean macOk;
		boolean padOk;
		boolean decryptOk;
		TSBEncryptAlgorithm decAlgorithm;
		int hashSize;
		int blockSize;
		boolean aead;
		byte[] data;
		int decLength;
		int dataOffset;
		int i, pl;

		decAlgorithm = TSBEncryptAlgorithm.eaNULL;
		decryptOk = true;
		if (SBDumper.Dumper != null)
		{
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1ParseOnRecordLayer", "Buffer: ");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1ParseOnRecordLayer", buffer[0], 0, len);
			}
		}
		// Records read while the handshake is still being secured are processed with the previous
		// cipher suite. Only state 7 or a handshake that is not secured uses the current suite.
		if (!FSecureHandshake || (FServerState.fpcOrdinal() == 7))
		{
			decAlgorithm = FTLS1SecureParams.CipherSuite.EncryptAlgorithm;
			hashSize = (FTLS1SecureParams.CipherSuite.RealHashSize) & 0xff;
			blockSize = (FTLS1SecureParams.CipherSuite.BlockSize) & 0xff;
			aead = FTLS1SecureParams.CipherSuite.AEADCipher;
		}
		else
		{
			decAlgorithm = FTLS1SecureParams.PrevCipherSuite.EncryptAlgorithm;
			hashSize = (FTLS1SecureParams.PrevCipherSuite.RealHashSize) & 0xff;
			blockSize = (FTLS1SecureParams.PrevCipherSuite.BlockSize) & 0xff;
			aead = FTLS1SecureParams.PrevCipherSuite.AEADCipher;
		}

		data = buffer[0];
		macOk = true;
		padOk = true;
		// ciphers without padding have no padding length byte either
		padLength = -1;
		// DTLS epoch 0 records are always plaintext, even when the state would otherwise call for
		// decryption.
		if (((FServerState.fpcOrdinal() == 7) || (FServerState.fpcOrdinal() == 9) || FSecureHandshake) && (!FUseDTLS || (epoch != 0)))
		{
			if (decAlgorithm.fpcOrdinal() == 0)
			{
				decLength = len;
				decryptOk = true;
			}
			else
			{
				byte[][] buffer1 = new byte[1][];
				system.fpc_initialize_array_dynarr(buffer1, 0);
				buffer1[0] = buffer[0];
				int[] len1 = new int[] {len};
				decryptOk = tls1Decrypt((byte)(FRecordContentType & 0xff), buffer1, offset, len1, FUseDTLS && (FTLS1ClientEpoch != epoch), epoch, seqNum);
				buffer[0] = buffer1[0];
				len = len1[0];
				decLength = len;
			}
			dataOffset = offset;
			// Versions 8 and 16 carry an explicit IV in front of each non-AEAD record. A decrypted
			// record shorter than one block leaves nothing to parse.
			if ((FVersion == 8 || FVersion == 16) && !aead)
			{
				// skip the explicit IV
				if (decLength >= blockSize)
				{
					dataOffset = offset + blockSize;
					len = decLength - blockSize;
				}
				else
				{
					len = 0;
				}
			}
			else
			{
				len = decLength;
			}
			if (!aead)
			{
				macOk = tls1VerifyMAC(buffer[0], dataOffset, len, (byte)(FRecordContentType & 0xff), epoch, seqNum);
				if (FUseDTLS && macOk)
				{
					// The DTLS replay window only moves forward for records whose MAC checks out.
					// The flag tells it the record belongs to the epoch before the current one.
					dtlsUpdatePacketWindow(seqNum, (FTLS1ClientEpoch - 1) == epoch);
				}
				if (decAlgorithm.fpcOrdinal() != 1 && decAlgorithm.fpcOrdinal() != 0)
				{
					pl = (buffer[0][offset + decLength - 1]) & 0xff;
					// The pad byte must be smaller than the decrypted length; otherwise the
					// padding check below would read before the start of the record.
					padOk = !((decLength <= pl));

					if (padOk)
					{
						for (i = 0; i <= pl - 1; i++)
						{
							// Every padding byte must equal the pad length. The loop runs over all
							// pl bytes and does not stop at the first mismatch.
							padOk = padOk && ((buffer[0][offset + decLength - i - 2]) & 0xff) == pl;
						}
					}
					padLength = pl;
				}
				else
				{
					padOk = true;
				}
				// When there is no padding, padLength stays -1, so the -1 cancels and only the MAC
				// is removed.
				len = decLength - hashSize - padLength - 1;
				// Explicit-IV versions also subtract one block, because len here is measured from
				// the record offset, not from dataOffset. Example: 64 decrypted bytes, 16-byte
				// block, 20-byte MAC and a pad byte of 10 give 64-20-10-1-16 = 17 bytes of
				// content.
				if (FVersion == 8 || FVersion == 16)
				{
					len -= blockSize;
				}

				if (len < 0)
					len = 0;

			}
			else if (FUseDTLS)
			{
				dtlsUpdatePacketWindow(seqNum, (FTLS1ClientEpoch - 1) == epoch);
			}

			// MAC, padding and decryption failures all produce one bad_record_mac alert, so the
			// three cases cannot be told apart. Under DTLS the record is dropped silently and the
			// connection stays up.
			if (!decryptOk || !macOk || !padOk)
			{
				if (!FUseDTLS)
				{
					tls1SendServerAlert(2, 20);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
					doCloseConnection(TSBCloseReason.crError);
					FError = true;
				}
				return;
			}

			if (FCompressionAlgorithm != 1)
			{
				data = buffer[0];
			}
			else
			{
				FDecompressionResult = new byte[0];
				// FDecompressionResult is cleared first, so a result left over from the previous
				// record is never passed on.
				if (!tls1Decompress(buffer[0], dataOffset, len))
				{
					tls1SendServerAlert(2, 30);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adDecompressionFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
					FError = true;
					return;
				}
				data = FDecompressionResult;
				dataOffset = 0;
				if (FDecompressionResult != null)
					len = FDecompressionResult.length;
				else
					len = 0;

			}
			offset = dataOffset;
		}
		else if (FUseDTLS)
		{
			dtlsUpdatePacketWindow(seqNum, (FTLS1ClientEpoch - 1) == epoch);
		}
		// The content type is rebased so that ChangeCipherSpec (20) becomes case 0, and so on up
		// to heartbeat (24). Any other type is ignored without an error.
		switch ((FRecordContentType & 0xff) - 20 & 0xff)
		{
			case 0:
				if (!FUseDTLS)
				{
					tls1ParseOnChangeCipherSpecLayer();
				}
				else
				{
					// A DTLS ChangeCipherSpec is only acted on when it arrives in the client's
					// current epoch.
					if (FTLS1ClientEpoch == epoch)
					{
						dtlsParseOnChangeCipherSpecLayer(data, offset, len);
					}
				}
				break;
			case 1:
				tls1ParseOnAlertLayer(data, offset, len);
				break;
			case 2:
				if (!FUseDTLS)
				{
					tls1ParseOnHandshakeLayer(data, offset, len);
				}
				else
				{
					dtlsParseOnHandshakeLayer(data, offset, len);
				}
				break;
			case 3:
				if (FUseDTLS)
				{
					dtlsStopRetransmissionTimer();
				}
				tls1ParseOnApplicationDataLayer(data, offset, len);
				break;
			case 4:
				if (!FUseDTLS)
				{
					tls1ParseOnHeartbeatLayer(data, offset, len);
				}
				else
				{
					dtlsParseOnHeartbeatLayer(data, offset, len);
				}
				break;
		}
		// The sequence number goes up once per record, including records that failed. Version 32
		// does not take part in this counter.
		if (FVersion != 32)
		{
			FClientSeqNum++;
		}
	}

	protected final void tls13ParseOnRecordLayer(byte[][] buffer, int offset, int len)
	{
		TSBInteger decLength = new TSBInteger();
		TSBInteger decType = new TSBInteger();
		TSBEncryptAlgorithm decAlgorithm = TSBEncryptAlgorithm.eaNULL;
		boolean isEarly;

		if (SBDumper.Dumper != null)
		{
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS13ParseOnRecordLayer", "Buffer: ");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS13ParseOnRecordLayer", buffer[0], 0, len);
			}
		}
		// ChangeCipherSpec records (type 20) are skipped without any action.
		if ((FRecordContentType & 0xff) != 20)
		{
			isEarly = false;
			// In state 0 nothing is protected yet, so the record's own type and length are used
			// directly.
			if (FServerState.fpcOrdinal() == 0)
			{
				TSBInteger.assign(len).fpcDeepCopy(decLength);
				TSBInteger.assign((FRecordContentType & 0xff)).fpcDeepCopy(decType);
			}
			else
			{
				if ((FRecordContentType & 0xff) != 23)
				{
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
					doCloseConnection(TSBCloseReason.crError);
					return;
				}

				if (FExtensions.getEarlyData() && FServerState.fpcOrdinal() == 2)
				{
					isEarly = true;
				}
				TSBInteger.assign((FRecordContentType & 0xff)).fpcDeepCopy(decType);

				byte[][] buffer1 = new byte[1][];
				system.fpc_initialize_array_dynarr(buffer1, 0);
				buffer1[0] = buffer[0];
				boolean decryptOk = tls13DecryptRecord(buffer1, offset, len, decType, decLength);
				buffer[0] = buffer1[0];
				// early data the server did not accept is skipped, keeping the consequent read keys unchanged
				if (!decryptOk)
				{
					// A decryption failure while the server is in the early-data state, after the
					// client offered early data the server declined, discards the record and keeps
					// the connection open.
					if ((FServerState.fpcOrdinal() == 2) && FPeerExtensions.getEarlyData() && (!FExtensions.getEarlyData()))
					{
						return;
					}
				}

				// while accepted early data is being received, only application data and a non-empty EndOfEarlyData message may arrive
				if (isEarly)
				{
					if (!TSBInteger.equal(decType, 23))
					{
						// Byte 5 is the EndOfEarlyData message type; a handshake record that is
						// empty is rejected as well.
						if (!TSBInteger.equal(decType, 22) || !TSBInteger.greater(decLength, 0) || ((buffer[0][offset]) & 0xff) != 5)
						{
							sslSendAlertAndClose((int)2, 20, true, false, true);
							return;
						}
					}
				}

				if (!decryptOk)
				{
					sslSendAlertAndClose((int)2, 20, true, false, true);
					return;
				}
			}

			switch (decType.value - 20)
			{
				case 1:
					tls1ParseOnAlertLayer(buffer[0], offset, TSBInteger.assign(decLength));
					break;
				case 2:
					tls13ParseOnHandshakeLayer(buffer[0], offset, TSBInteger.assign(decLength));
					break;
				case 3:
					if (!isEarly)
					{
						doData(buffer[0], offset, TSBInteger.assign(decLength));
					}
					else
					{
						doEarlyData(buffer[0], offset, TSBInteger.assign(decLength));
					}
					break;
				case 4:
					tls1ParseOnHeartbeatLayer(buffer[0], offset, TSBInteger.assign(decLength));
					break;

				default:
					tls1SendServerAlert(2, 10);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
					doCloseConnection(TSBCloseReason.crError);
					FError = true;
					break;
			}
		}
	}

	protected final void tls13RegisterNewSession()
	{
		TSBBoolean sessionCacheable;
		byte[] ticketKey;
		int ticketID;
		byte[] ticketNonce;
		int digestAlgorithm;
		byte[] resumptionSecret;
		String sname;
		TObject somo;
		byte[] emptyArray;

		emptyArray = new byte[0];
		sessionCacheable = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(sessionCacheable);
		somo = null;

		digestAlgorithm = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1SecureParams.CipherSuite.DigestAlgorithm);
		// The digest size is converted from bits to bytes and used as the length of the derived
		// resumption secret.
		int sl = (TElHashFunction.getDigestSizeBits(TElHashFunction.class, digestAlgorithm,null)) >>> 3;
		ticketKey = (byte[])system.fpc_setlength_dynarr_generic(emptyArray, new byte[32], false, true);
		SBRandom.sbRndGenerate(ticketKey, 0, ticketKey != null ? ticketKey.length : 0);

		ticketNonce = (byte[])system.fpc_setlength_dynarr_generic(emptyArray, new byte[32], false, true);

		SBRandom.sbRndGenerate(ticketNonce, 0, ticketNonce != null ? ticketNonce.length : 0);
		resumptionSecret = hkdfExpandLabel(digestAlgorithm, FTLS13ResMasterSecret, SBStrUtils.strToUTF8("resumption"), ticketKey, sl);
		sname = "";
		if (FPeerExtensions.getServerName().getCount() > 0)
		{
			sname = FPeerExtensions.getServerName().getName(0).getName();
		}
		// The random ticket nonce also becomes the session ID that the session-created handler
		// receives.
		FTLS1SecureParams.SessionID = SBBufferUtils.cloneArray(ticketNonce);

		if (FOnSessionCreated.method.code != null)
		{
			TObject[] somoptr = new TObject[] {somo};
			FOnSessionCreated.invoke(this, ticketNonce, somoptr, sessionCacheable);
			somo = somoptr[0];
			// If the handler asks for the session to be cached but no pool exists, an exception is
			// raised. Without a pool, no ticket is sent at all.
			if (TSBBoolean.and(sessionCacheable, FSessionPool == null))
				throw new EElSecureServerError("Session pool is not available, can't store session information");

		}
		if (FSessionPool != null)
		{
			ticketID = SBRandom.sbRndGenerate(0);
			FSessionPool.addTLS13Session(this, FSessionTicketLifetime, ticketID, ticketKey, ticketNonce, resumptionSecret, digestAlgorithm, FTLS1SecureParams.CipherSuite.Index, sname, somo, sessionCacheable);
			tls13SendNewSessionTicket(FSessionTicketLifetime, ticketID, ticketKey, ticketNonce);
		}
	}

	protected final void tls13ParseOnHandshakeLayer(byte[] data, int offset, int len)
	{
		int bodyLength;
		int hashType, hashHsSz;
		boolean stop, cCorrect;
		byte[] nspool;

		if (SBDumper.Dumper != null)
		{
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS13ParseOnHandshakeLayer", "Start");

		}
		stop = false;
		nspool = FHandshakeSpool;
		int spoolSize = FHandshakeSpool != null ? FHandshakeSpool.length : 0;
		nspool = (byte[])system.fpc_setlength_dynarr_generic(nspool, new byte[spoolSize + len], false, true);
		FHandshakeSpool = nspool;
		SBBufferUtils.sbMove(data, (offset), nspool, spoolSize, (len));
		do
		{
			if (FHandshakeSpool == null || (FHandshakeSpool.length < 4))
			{
				return;
			}
			cCorrect = true;
			spoolSize = FHandshakeSpool != null ? FHandshakeSpool.length : 0;
			// 24-bit big-endian body length after the one-byte message type
			bodyLength = (((FHandshakeSpool[3]) & 0xff)) | (((((FHandshakeSpool[1]) & 0xff)) << 16) & 0xff0000) | (((((FHandshakeSpool[2]) & 0xff)) << 8) & 0xff00);
			hashHsSz = 4 + bodyLength;
			
			// Nothing is removed from the spool until this loop sees a whole message: fewer than 4
			// header bytes, or a body longer than what has arrived, returns and leaves the bytes
			// for the next record.
			if (hashHsSz > spoolSize)
			{
				return;
			}
			hashType = (FHandshakeSpool[0] & 0xff);
			// Finished (20) and CertificateVerify (15) are added to the transcript only after they
			// have been verified below. That way each is checked against the transcript as it
			// stood before that message.
			if (hashType != 20 && hashType != 15)
			{
				hashType = (FHandshakeSpool[0] & 0xff);
				// Client Certificate (11) and EndOfEarlyData (5) are added with the flag set to
				// false, the same value used for verified CertificateVerify and Finished messages.
				addToHandshakeBuffer(FHandshakeSpool, 0, hashHsSz, (boolean)(hashType != 11 && hashType != 5));
			}

			switch (FHandshakeSpool[0] & 0xff)
			{
				case 1:
					tls1ParseClientHello(FHandshakeSpool, 4, bodyLength);
					break;
				case 5:
					// EndOfEarlyData is only valid with an empty body, after early data was
					// accepted and while in state 2. It switches the read keys to the handshake
					// level.
					if (FExtensions.getEarlyData() && (FServerState.fpcOrdinal() == 2) && (bodyLength == 0))
					{
						tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slHandshake, true, false);
						FServerState = TSBServerState.ssClientEOEDReceived;
					}
					else
					{
						cCorrect = false;
						stop = true;
					}

					break;
				case 11:
					tls13ParseClientCertificate(FHandshakeSpool, 4, bodyLength);
					break;
				case 15:
					if (!tls13ParseCertificateVerify(FHandshakeSpool, 4, bodyLength))
					{
						cCorrect = false;
						stop = true;
					}
					else
					{
						addToHandshakeBuffer(FHandshakeSpool, 0, hashHsSz, false);
					}
					break;
				case 20:

					// If a certificate request was sent, Finished is only accepted when that
					// request ended with result 1 or 3.
					cCorrect = !FCertReqSent || (FCertReqResult.fpcOrdinal() == 1) || (FCertReqResult.fpcOrdinal() == 3);

					if (cCorrect && tls13ParseClientFinished(FHandshakeSpool, 4, bodyLength))
					{

						addToHandshakeBuffer(FHandshakeSpool, 0, hashHsSz, false);
						tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slMaster, true, false);
						// A ticket is only issued when the client advertised a PSK mode and there
						// is a handler or a pool to record the session.
						if (FPeerExtensions.getPSKExchangeModes().getEnabled() && (FPeerExtensions.getPSKExchangeModes().getPSKOnly() || FPeerExtensions.getPSKExchangeModes().getPSKWithDHE()))
						{
							if (FOnSessionCreated.method.code != null || FSessionPool != null)
								tls13RegisterNewSession();

						}
						FServerState = TSBServerState.ssApplicationDataTransfer;
						FActive = true;
						((TElServerSSLConnectionInfo)FConnectionInfo).initialize3((short) 32,
						SBSSLServer.TLS1Suites[FTLS1SecureParams.CipherSuite.Index & 0xffff], FLastChain, FClientCerts, getSessionID(),
						FTLS13SessionReused, FTLS1SecureParams.CipherSuite.KeyExchangeGroup,
						FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm,
						FTLS1SecureParams.CipherSuite.KeyExchangeBits,
						FTLS1SecureParams.CipherSuite.SignatureAlgorithm,
						FTLS1SecureParams.CipherSuite.PublicKeyBits);
						
						doOpenConnection();
					}
					else
					{
						cCorrect = false;
						stop = true;
					}

					break;
				case 21:
					// A handshake message of type 21 is consumed without being processed.
					break;
				case 24:
					tls13ParseKeyUpdateRequest(FHandshakeSpool, 4, bodyLength);
					break;

				default:
					cCorrect = false;
					stop = true;
					break;
			}

			if (cCorrect)
			{
				nspool = FHandshakeSpool;
				// The processed message is moved out of the spool, and the loop continues with any
				// bytes that follow it.
				int newBufLen = spoolSize - bodyLength - 4;
				SBBufferUtils.sbMove(nspool, hashHsSz, nspool, 0, newBufLen);


				nspool = (byte[])system.fpc_setlength_dynarr_generic(nspool, new byte[newBufLen], false, true);
				FHandshakeSpool = nspool;
			}
		}
		while (!(stop));

		// Any rejected message stops the loop with the message still in the spool, and the peer
		// receives a handshake_failure alert.
		if (!cCorrect)
			sslSendAlertAndClose((int)2, 40, true, false, true);
	}

}
