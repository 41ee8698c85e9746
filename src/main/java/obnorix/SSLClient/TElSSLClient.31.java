package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSBEncryptAlgorithm;
import obnorix.SSLCommon.TSSL3ContentType;

public class TElSSLClient extends TElSSLClass
{
	protected byte[] FByteHandshakeBuffer;
	protected int FByteHandshakeBufferIndex;
	protected byte[] FDTLSHandshakeCache;
	protected byte[] FHandshakeSpool;
	protected boolean FNegotiationFailed;
	protected boolean FSecureHandshake;
	protected byte[] FTLS13FinishedHandshakeHash;
	protected int FTLS1ServerEpoch;
	protected long FTLS1ServerSeqNum;
	protected TSSL3State FTLS1State;
	protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();
	protected TSSL3CipherSuite FTLS1PrevCipherSuite = new TSSL3CipherSuite();

	/**
	 * Handles one TLS 1.2-or-older or DTLS record: decrypts, checks MAC and padding, decompresses,
	 * then dispatches by content type. Buffer is a one-element holder because decryption may
	 * replace the array.
	 */
	protected final void tls1ParseOnRecordLayer(byte[][] Buffer, int offset, int length, TSSL3ContentType contentType, int epoch, long SeqNum)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseOnRecordLayer", SBStrUtils.intToStr(length));
		}

		// Records of content type 5, or any record after negotiation has failed, close the
		// connection without dispatch.
		if (!FNegotiationFailed && contentType.fpcOrdinal() != 5)
		{
			byte[] Data;
			// The record is taken as plaintext unless the state is 10 or 12 or FSecureHandshake is
			// set. DTLS epoch 0 is always plaintext.
			if ((FTLS1State.fpcOrdinal() != 12 && FTLS1State.fpcOrdinal() != 10 && !FSecureHandshake) || (FUseDTLS && epoch == 0))
			{
				// record is not protected
				if (FUseDTLS)
				{
					dtlsUpdatePacketWindow(SeqNum, FTLS1ServerEpoch - 1 == epoch);
				}
				Data = Buffer[0];
			}
			else
			{
				TSBEncryptAlgorithm encAlg;
				int IVSize;
				int HashSize;
				boolean isAEAD;
				// While FSecureHandshake is set, records are opened with the previous cipher
				// suite, not the current one.
				if (!FSecureHandshake)
				{
					encAlg = FTLS1CurrentCipherSuite.EncryptAlgorithm;
					IVSize = FTLS1CurrentCipherSuite.IVSize & 0xff;
					HashSize = FTLS1CurrentCipherSuite.HashSize & 0xff;
					isAEAD = FTLS1CurrentCipherSuite.AEADCipher;
				}
				else
				{	
					encAlg = FTLS1PrevCipherSuite.EncryptAlgorithm;
					IVSize = FTLS1PrevCipherSuite.IVSize & 0xff;
					HashSize = FTLS1PrevCipherSuite.HashSize & 0xff;
					isAEAD = FTLS1PrevCipherSuite.AEADCipher;
				}

				boolean fine;
				if (encAlg.fpcOrdinal() == 0)
				{
					fine = true;
				}
				else
				{
					byte[] encrypted = Buffer[0];
					// Single-element arrays act as out-parameters, since tls1DecryptRecord may
					// return a new buffer and a shorter length.
					byte[][] decrypted = { Buffer[0] };
					int[] lengthRef = { length };
					fine = tls1DecryptRecord(contentType, encrypted, offset, decrypted, offset, lengthRef);
					Buffer[0] = decrypted[0];
					length = lengthRef[0];
				}

				boolean padok;
				boolean macok;
				int src_offs;
				int V;
				// For versions 8 and 16 a non-AEAD record starts with an explicit IV of IVSize
				// bytes. Any other version apart from 4 leaves no payload and fails the MAC and
				// padding checks.
				if (FVersion != 4)
				{
					if (FVersion != 8 && FVersion != 16)
					{
						padok = false;
						macok = false;
						src_offs = 0;
						V = 0;
					}
					else if (!isAEAD && length >= IVSize)
					{
						// skip the explicit IV
						src_offs = offset + IVSize;
						V = length - IVSize;
						macok = false;
						padok = false;
					}
					else if (isAEAD)
					{
						src_offs = offset;
						V = length;
						macok = true;
						padok = true;
					}
					else
					{
						src_offs = 0;
						V = 0;
						macok = false;
						padok = false;
					}
				}
				else
				{
					src_offs = offset;
					V = length;
					padok = isAEAD;
					macok = padok;
				}
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseOnRecordLayer", "decrypted data:");
				}

				if (!isAEAD)
				{
					macok = tls1VerifyMAC(Buffer[0], src_offs, V, contentType, epoch, SeqNum);
					// For non-AEAD suites the DTLS replay window moves only after the MAC
					// verifies.
					if (FUseDTLS && macok)
					{
						dtlsUpdatePacketWindow(SeqNum, FTLS1ServerEpoch - 1 == epoch);
					}
					// Now peeling off the padding and hashing itself (if any)
					int V1 = -1;
					if ((IVSize <= 0) || (length <= 0))
					{
						padok = true;
					}
					else
					{
						int end = offset + length;
						// The last byte gives the padding length, and each of the padValue bytes
						// before it must repeat that value. A padValue of at least length fails.
						int padValue = Buffer[0][end - 1] & 0xff;
						if (length <= padValue)
						{
							padok = false;
						}
						else
						{
							padok = true;
							for (int I = 0; I < padValue; I++)
							{
								if ((Buffer[0][end - I - 2] & 0xff) != padValue)
								{
									padok = false;
								}
							}
						}
						V1 = padValue;
					}
					// Example: length 48, HashSize 20, padValue 3 gives 24. With a 16-byte
					// explicit IV (versions 8 and 16) that leaves 8. Negative results are clamped
					// to 0.
					V = length - HashSize - V1 - 1;
					if (FVersion != 4)
					{
						if (FVersion != 8 && FVersion != 16)
						{
							V = 0;
						}
						else
						{
							V -= IVSize;
						}
					}
					if (V < 0)
					{
						V = 0;
					}
				}
				else if (FUseDTLS)
				{
					dtlsUpdatePacketWindow(SeqNum, FTLS1ServerEpoch - 1 == epoch);
				}
				length = V;

				// Over TLS a bad record is fatal. Over DTLS it is dropped silently and the
				// sequence number is not advanced.
				if (!fine || !macok || !padok)
				{
					if (!FUseDTLS)
					{
						tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adBadRecordMac);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
						doCloseConnection(TSBCloseReason.crError);
					}
					return;
				}

				// perform decompression (if required)
				if (FCompressionAlgorithm != 1)
				{
					Data = Buffer[0];
				}
				else
				{
					// Decompressed output replaces Data, so the offset resets to 0 and the length
					// comes from the result.
					FDecompressionResult = new byte[0];
					if (!tls1Decompress(Buffer[0], src_offs, length))
					{
						tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adDecompressionFailure);
						FNegotiationFailed = true;
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adDecompressionFailure), true, false);
						doCloseConnection(TSBCloseReason.crError);
						return;
					}
					Data = FDecompressionResult;
					length = (FDecompressionResult != null) ? FDecompressionResult.length : 0;
					src_offs = 0;
				}
				offset = src_offs;
			}
	
			// Data handling, by content type ordinal
			switch (contentType.fpcOrdinal())
			{
				case 0:
				{
					// change cipher spec
					if (!FUseDTLS)
					{
						tls1ParseOnChangeCipherSpecLayer();
					}
					else
					{
						// Over DTLS, change cipher spec counts only when it arrives in the current
						// server epoch.
						if (FTLS1ServerEpoch == epoch)
						{
							dtlsParseOnChangeCipherSpecLayer(Data, offset, length);
						}
					}
					break;
				}
				case 1:
				{
					tls1ParseOnAlertLayer(Data, offset, length);
					break;
				}
				case 2:
				{
					if (!FUseDTLS)
					{
						tls1ParseOnHandshakeLayer(Data, offset, length);
					}
					else
					{
						dtlsParseOnHandshakeLayer(Data, offset, length);
					}
					break;
				}
				case 3:
				{
					if (FUseDTLS)
					{
						dtlsStopRetransmissionTimer();
					}
	
					doData(Data, offset, length);
					break;
				}
				case 4:
				{
					if (!FUseDTLS)
					{
						tls1ParseOnHeartbeatLayer(Data, offset, length);
					}
					else
					{
						dtlsParseOnHeartbeatLayer(Data, offset, length);
					}
					break;
				}
				case 5:
				{
					tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adUnexpectedMessage);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
					doCloseConnection(TSBCloseReason.crError);
					break;
				}
			}
			
			// Advances only for records that reached dispatch, not on the early returns above.
			FTLS1ServerSeqNum++;
		}
		else
		{
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
			doCloseConnection(TSBCloseReason.crError);
		}
	}

	/**
	 * TLS 1.3 record handling. Tag carries the plaintext length that is passed to the handlers.
	 */
	protected final void tls13ParseOnRecordLayer(byte[][] Buffer, int offset, int length, TSSL3ContentType contentType, int epoch, long SeqNum)
	{
		TSBInteger Tag = new TSBInteger();
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS13ParseOnRecordLayer", SBStrUtils.intToStr(length));
		}
	
		boolean fine = true;
	
		if (FNegotiationFailed || (contentType.fpcOrdinal() == 5))
		{
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
			doCloseConnection(TSBCloseReason.crError);
			return;
		}
	
		// change cipher spec records are ignored
		if (contentType.fpcOrdinal() != 0)
		{
			// In state 1 records are not decrypted, so the record length is used as is.
			if (FTLS1State.fpcOrdinal() == 1)
			{
				TSBInteger.assign(length).fpcDeepCopy(Tag);
			}
			else
			{
				// After state 1 only protected application-data records are accepted. Decryption
				// swaps in the inner content type.
				if (contentType.fpcOrdinal() == 3)
				{
					byte[][] decrypted = { Buffer[0] };
					TSSL3ContentType[] typeRef = { contentType };
					fine = tls13DecryptRecord(decrypted, offset, length, typeRef, Tag);
					Buffer[0] = decrypted[0];
					contentType = typeRef[0];
				}
				else
				{
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
					doCloseConnection(TSBCloseReason.crError);
					return;
				}
			}
	
			if (fine)
			{	
				// Data handling, by content type ordinal
				switch (contentType.fpcOrdinal())
				{
					case 1:
					{
						tls1ParseOnAlertLayer(Buffer[0], offset, TSBInteger.assign(Tag));
						break;
					}
					case 2:
					{
						tls13ParseOnHandshakeLayer(Buffer[0], offset, TSBInteger.assign(Tag));
						break;
					}
					case 3:
					{
						doData(Buffer[0], offset, TSBInteger.assign(Tag));
						break;
					}
					case 4:
					{
						tls1ParseOnHeartbeatLayer(Buffer[0], offset, TSBInteger.assign(Tag));
						break;
					}
					case 5:
					{
						tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adUnexpectedMessage);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
						doCloseConnection(TSBCloseReason.crError);
						break;
					}
				}
			}
			else
			{
				tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adBadRecordMac);
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
				doCloseConnection(TSBCloseReason.crError);
			}
		}
	}

	/**
	 * Type 1 (request) is echoed back only if FHeartbeatAllowResponse is set. Type 2 (response) is
	 * matched only if FHeartbeatAllowRequest is set. Types 1 and 2 are otherwise ignored. Any
	 * other type, or a record shorter than 19 bytes, is a fatal decode error.
	 */
	protected final void tls1ParseOnHeartbeatLayer(byte[] Data, int offset, int length)
	{
		byte[] payload = new byte[0];
		byte[] response = SBUtils.emptyArray();
		try
		{
			if (length >= 19)
			{
				int msgType = Data[offset] & 0xff;
				if (msgType == 1 || msgType == 2)
				{
					if (!FHeartbeatAllowResponse || (Data[offset] & 0xff) != 1)
					{
						if (!FHeartbeatAllowRequest || (Data[offset] & 0xff) != 2)
						{
							return;
						}
						// heartbeat response: compare with the payload we sent
						int payloadLen = ((Data[offset + 1] & 0xff) << 8 | Data[offset + 2] & 0xff) & 0xffff;
						byte[] sent = FHeartbeatPayload;
						// The keep-alive event fires only when both the length and the bytes equal
						// the stored FHeartbeatPayload.
						if ((sent != null ? sent.length : 0) == payloadLen
								&& SBBufferUtils.compareMem(Data, offset + 3, FHeartbeatPayload, 0, payloadLen))
						{
							TNotifyEvent handler = FOnKeepAliveResponse;
							if (handler.method.code == null)
							{
								return;
							}
							handler.invoke(this);
						}
						return;
					}
					// heartbeat request: echo the payload back
					int payloadLen = ((Data[offset + 1] & 0xff) << 8 | Data[offset + 2] & 0xff) & 0xffff;
					// A request is answered only if its declared payload is at most 16365 bytes
					// and fits in the record after the 3-byte header. Otherwise it is dropped
					// without an alert.
					if (payloadLen <= 16365 && length - 3 >= payloadLen)
					{
						payload = (byte[]) system.fpc_setlength_dynarr_generic(payload, new byte[payloadLen], false, true);
						SBBufferUtils.sbMove(Data, offset + 3, payload, 0, payloadLen);
						response = createHeartbeatResponse(payload);
						tls1SendEncrypted(TSSL3ContentType.ctHeartbeat, response, 0, response != null ? response.length : 0,
								FTLS1ServerEpoch);
					}
					return;
				}
			}
			sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adDecodeError);
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adDecodeError), true, false);
			doCloseConnection(TSBCloseReason.crError);
		}
		finally
		{
			// Both scratch arrays are released on every exit path, including the early returns.
			byte[][] payloadRef = { payload };
			SBUtils.releaseArray(payloadRef);
			byte[][] responseRef = { response };
			SBUtils.releaseArray(responseRef);
		}
	}

	protected final void dtlsParseOnHeartbeatLayer(byte[] Data, int offset, int length)
	{
		tls1ParseOnHeartbeatLayer(Data, offset, length);
	}

	/**
	 * Handshake bytes are buffered in FHandshakeSpool, so messages split across records are parsed
	 * once complete. A partial tail stays for the next call.
	 */
	protected final void tls1ParseOnHandshakeLayer(byte[] Data, int offset, int length)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseOnHandshakeLayer", SBStrUtils.intToStr(length));
		}
		int headerSize;
		if (!FUseDTLS)
		{
			headerSize = 4;
		}
		else
		{
			headerSize = 12;
		}
		byte[] oldSpool = FHandshakeSpool;
		int oldLength;
		if (oldSpool != null)
		{
			oldLength = oldSpool.length;
		}
		else
		{
			oldLength = 0;
		}
		int total = oldLength + length;
		FHandshakeSpool = (byte[]) system.fpc_setlength_dynarr_generic(oldSpool, new byte[total], false, true);
		SBBufferUtils.sbMove(Data, offset, FHandshakeSpool, oldLength, length);
		while (headerSize <= total)
		{
			byte[] spool = FHandshakeSpool;
			// Body length is the 24-bit big-endian value in bytes 1..3. For example, 00 01 02
			// means 258, giving a message of 262 bytes over TLS.
			int bodyLength = spool[3] & 0xff | (spool[2] & 0xff) << 8 | (spool[1] & 0xff) << 16;
			int messageLength = bodyLength + headerSize;
			if (messageLength > total)
			{
				// message is not complete yet
				break;
			}
			if (!FUseDTLS)
			{
				// Over TLS, Finished (type 20) is not added to the transcript hash here.
				if ((FHandshakeSpool[0] & 0xff) != 20)
				{
					tls1AddToHash(FHandshakeSpool, 0, messageLength);
				}
			}
			else
			{
				int hashStart;
				if ((getOptions() & 2) != 2)
				{
					hashStart = 0;
				}
				else
				{
					// When option bit 2 is set, the 12-byte DTLS header is excluded from the hash.
					hashStart = headerSize;
				}
				int firstByte = FHandshakeSpool[0] & 0xff;
				if (firstByte == 20 || firstByte == 3 && (getOptions() & 2) != 2)
				{
					// Finished, and HelloVerifyRequest unless option bit 2 is set, are kept in
					// FDTLSHandshakeCache instead of being hashed. Each one overwrites the
					// previous cached message.
					FDTLSHandshakeCache = (byte[]) system.fpc_setlength_dynarr_generic(FDTLSHandshakeCache, new byte[messageLength], false, true);
					SBBufferUtils.sbMove(FHandshakeSpool, 0, FDTLSHandshakeCache, 0, FDTLSHandshakeCache != null ? FDTLSHandshakeCache.length : 0);
				}
				else
				{
					tls1AddToHash(FHandshakeSpool, hashStart, messageLength - hashStart);
				}
			}
			byte[] message = FHandshakeSpool;
			int messageType = message[0] & 0xff;
			switch (messageType)
			{
				case 0:
				{
					tls1ParseServerHelloRequest();
					break;
				}
				case 2:
				{
					tls1ParseServerHello(message, headerSize, bodyLength);
					break;
				}
				case 3:
				{
					dtlsParseHelloVerifyRequest(message, headerSize, bodyLength);
					break;
				}
				case 4:
				{
					tls1ParseNewSessionTicket(message, headerSize, bodyLength);
					break;
				}
				case 11:
				{
					tls1ParseCertificate(message, headerSize, bodyLength);
					break;
				}
				case 12:
				{
					tls1ParseServerKeyExchange(message, headerSize, bodyLength);
					break;
				}
				case 13:
				{
					tls1ParseCertificateRequest(message, headerSize, bodyLength);
					break;
				}
				case 14:
				{
					tls1ParseServerHelloDone();
					break;
				}
				case 20:
				{
					tls1ParseServerFinished(message, headerSize, bodyLength);
					break;
				}
				case 22:
				{
					tls1ParseCertificateStatus(message, headerSize, bodyLength);
					break;
				}
				default:
				{
					tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adUnexpectedMessage);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
					doCloseConnection(TSBCloseReason.crError);
					return;
				}
			}
			// drop the handled message from the spool
			byte[] rest = FHandshakeSpool;
			// Moves the bytes after the handled message to the front. The count equals total -
			// messageLength.
			SBBufferUtils.sbMove(rest, messageLength, rest, 0, total - bodyLength - headerSize);
			total -= messageLength;
			if (FNegotiationFailed)
			{
				return;
			}
			// Parsing stops after Finished. Any bytes after it stay in the spool.
			if (messageType == 20)
			{
				break;
			}
		}
		// Shrinks the spool to the unparsed remainder. This is skipped on the early returns above.
		FHandshakeSpool = (byte[]) system.fpc_setlength_dynarr_generic(FHandshakeSpool, new byte[total], false, true);
	}

	/**
	 * Hashes the first FByteHandshakeBufferIndex bytes with the current suite's digest.
	 */
	protected final void tls13UpdateFinishedHash()
	{
		FTLS13FinishedHandshakeHash = TElHashFunction.hash(TElHashFunction.class, SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm), FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex);
	}
}
