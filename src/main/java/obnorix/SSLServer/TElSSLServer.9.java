package obnorix.SSLServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;

/**
 * A server-side TLS/SSL component.
 *  TElSSLServer implements TLS and SSL secure server.
 */
public class TElSSLServer extends TElSSLClass
{

	// Private and protected members.
	protected boolean FClientAuthentication;
	protected long FClientSeqNum;
	protected boolean FRenegotiating;
	protected boolean FSecureHandshake;
	protected long FServerSeqNum;
	protected TSBServerState FServerState;
	protected TElSessionPool FSessionPool;
	protected TSSL3SecureParams FSSL3SecureParams = new TSSL3SecureParams();
	protected TSBServerSessionReusedEvent FOnSessionReused = new TSBServerSessionReusedEvent();
	protected boolean FError = false;
	
	protected TElHashFunction FHandshakeMD5;
	protected TElHashFunction FHandshakeSHA1;
	protected TSBAuthenticationLevel FAuthenticationLevel;
	protected boolean FClientCertReceived;
	protected final void ssl3ParseOnHandshakeLayer(byte[] buffer, int offset, int len)
	{
		boolean updateBuffer;
		int Index, Length, bodyLength, msgType;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", 
			"SBSSLServer", "TElSSLServer", "SSL3ParseOnHandshakeLayer", "Start");
		// A handshake message received in server state 9 starts a renegotiation
		if (FServerState.fpcOrdinal() == 9)
		{
			if (doRenegotiationStart(false))
			{
				// On renegotiation the hashes and the handshake buffer start empty, so the new
				// handshake's transcript does not include the earlier one.
				FSecureHandshake = true;
				FHandshakeSHA1.reset();
				FHandshakeMD5.reset();
				initHandshakeBuffer();
				FServerState = TSBServerState.ssBeforeNegotiation;				
			}
			else
			{
				// This sends a warning-level no_renegotiation alert and stops processing this
				// record.
				ssl3SendServerAlert(1, 100);
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoRenegotiation), false, false);
				return;
			}
		}			
		Index = 0;
		Length = len;
		// Retrieving the handshake messages one by one
		while (Length > 0)
		{
			// Fewer than 4 remaining bytes cannot hold a message header, so this is treated as a
			// corrupt record.
			if (Length < 4)
			{
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
				doCloseConnection(TSBCloseReason.crError);
				FError = true;
				return;
			}            
			// 24-bit length of the message body
			bodyLength = ((buffer[offset + Index + 1] & 0xFF) << 16) | ((buffer[offset + Index + 2] & 0xFF) << 8) | (buffer[offset + Index + 3] & 0xFF);
			// This rejects a message whose declared body runs past the received data, so the
			// parsers below never read beyond len.
			if (4 + bodyLength > Length)
			{
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
				doCloseConnection(TSBCloseReason.crError);
				FError = true;
				return;
			}
			msgType = buffer[offset + Index] & 0xFF;
			// Message types 15 and 20 are not added to the handshake hashes here
			updateBuffer = (msgType != 15) && (msgType != 20);
			// Only the messages that pass this test are fed to the MD5/SHA1 hashes and the
			// handshake buffer here. Types 15 and 20 go to their parsers unhashed.
			if (updateBuffer)
			{
				FHandshakeMD5.update(buffer, Index + offset, 4 + bodyLength);
				FHandshakeSHA1.update(buffer, Index + offset, 4 + bodyLength);
				addToHandshakeBuffer(buffer, Index + offset, 4 + bodyLength, true);
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				  SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", 
					"SBSSLServer", "TElSSLServer", "SSL3ParseOnHandshakeLayer", buffer, Index + offset, 4 + bodyLength);
			}
			switch (msgType)
			{
				// Each parser gets the body only: its offset skips the 4-byte header and its
				// length excludes it.
				case 1: ssl3ParseClientHello(buffer, Index + offset + 4, bodyLength); break;
				case 11: ssl3ParseClientCertificate(buffer, Index + offset + 4, bodyLength); break;
				case 15: ssl3ParseCertificateVerify(buffer, Index + offset + 4, bodyLength); break;
				case 16: ssl3ParseClientKeyExchange(buffer, Index + offset + 4, bodyLength); break;
				case 20: ssl3ParseClientFinished(buffer, Index + offset + 4, bodyLength); break;
				default :
					// This sends a fatal handshake_failure alert for any message type the server
					// does not expect from a client.
					ssl3SendServerAlert(2, 40);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
					FError = true;
					break;
			}
			Length = Length - (4 + bodyLength);
			Index = Index + 4 + bodyLength;
		}
	}
	
	protected final void ssl3ParseOnChangeCipherSpecLayer()
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", 
			"SBSSLServer", "TElSSLServer", "SSL3ParseOnChangeCipherSpecLayer", "Start");
		if (FSecureHandshake)
		{
			// Saying to client that we calculating symmetrical keys
			ssl3SendServerChangeCipherSpec();
			// Calculating symmetrical keys
			ssl3CalculateKeys();
		}
		if (!FRenegotiating)
		{
			// Keys are derived again if either write key is still empty. Otherwise the existing
			// keys are only initialized.
			if ((FSSL3SecureParams.ClientWriteKey != null ? FSSL3SecureParams.ClientWriteKey.length : 0) == 0)
			{
				ssl3CalculateKeys();
			}
			else
			{
				if ((FSSL3SecureParams.ServerWriteKey != null ? FSSL3SecureParams.ServerWriteKey.length : 0) == 0)
				{
					ssl3CalculateKeys();
				}
			}
			ssl3InitializeKeys();
		}
		// Turn on encrypted transmission
		FClientSeqNum = -1;
		// Both sequence numbers are reset on every ChangeCipherSpec. Records after it are counted
		// from the new starting values.
		FServerSeqNum = 0;
		FServerState = TSBServerState.ssClientChangeCipherSpecReceived;
	}
	
	protected final void ssl3ParseOnAlertLayer(byte[] buffer, int offset, int len)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", 
			"SBSSLServer", "TElSSLServer", "SSL3ParseOnAlertLayer", "Buffer: ");
		  SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", 
			"SBSSLServer", "TElSSLServer", "SSL3ParseOnAlertLayer", buffer, offset, len);
		}
		// An alert shorter than two bytes is an error
		if (len < 2)
		{
			doCloseConnection(TSBCloseReason.crError);
			FError = true;
			return;
		}
		// Warning level
		if ((buffer[offset] & 0xFF) == 1)
		{
			// ...if it is "close notify"
			if ((buffer[offset + 1] & 0xFF) != 0)
			{
				// "no certificate" while the client certificate is required
				if ((buffer[offset + 1] & 0xFF) == 41)
				{
					// A no_certificate warning is fatal only at this authentication level. At
					// other levels it is ignored and the handshake continues.
					if (FAuthenticationLevel.fpcOrdinal() == 1)
					{
						ssl3SendServerAlert(2, 40);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate), true, false);
						doCloseConnection(TSBCloseReason.crError);
						FError = true;
					}
				}
			}
			else
				doCloseConnection(TSBCloseReason.crClose);
		}
		else
		{
			// Any non-warning alert ends the connection, and its description byte is mapped to an
			// error code.
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(SBSSLCommon.convertSSLError((byte)(buffer[offset + 1] & 0xFF))), true, true);
			doCloseConnection(TSBCloseReason.crError);
			FError = true;
		}
	}
	
	protected final void ssl3ParseOnApplicationDataLayer(byte[] buffer, int offset, int len)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", 
			"SBSSLServer", "TElSSLServer", "SSL3ParseOnAppDataLayer", "Start");
		doData(buffer, offset, len);
	}
	
	/**
	 * The inner implementation of parsing ClientHello request.
	 */
	protected final void ssl3ParseClientHello(byte[] buffer, int ofs, int len)
	{
		TSSLCipherSuite[] Suites = new TSSLCipherSuite[0];
		system.fpc_initialize_array_record(Suites, 0, new TSSLCipherSuite());
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", 
			"SBSSLServer", "TElSSLServer", "SSL3ParseClientHello", "Start");
		// 35 bytes is the fixed prefix: 2 version bytes, 32 random bytes and 1 session-ID length
		// byte.
		if (len < 35)
		{
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
			doCloseConnection(TSBCloseReason.crError);
			FError = true;
		}
		else
		{
			// At least one of the SSL 3.0 / TLS versions must be enabled
			if ((FVersions & 0x1E) != 0)
			{
				// So far so good. Lets rearrange.
				FClientMaxVersion.Major = (byte)(buffer[ofs] & 0xFF);
				FClientMaxVersion.Minor = (byte)(buffer[ofs + 1] & 0xFF);
				// A 3.1–3.3 version offered while any TLS bit is enabled is handed to the TLS
				// parser. Everything below this point handles SSL 3.0 only.
				if (((buffer[ofs] & 0xFF) == 3) && ((buffer[ofs + 1] & 0xFF) >= 1) && ((buffer[ofs + 1] & 0xFF) <= 3))
				{
					if (((FVersions & 4) == 4) || ((FVersions & 8) == 8) || ((FVersions & 0x10) == 0x10))
					{
						FSSLVersion.Major = (byte)0x03;
						FSSLVersion.Minor = (byte)(buffer[ofs + 1] & 0xFF);
						tls1ParseClientHello(buffer, ofs, len);
						return;
					}
				}
				// Reaching here without major version 3 and the SSL 3.0 bit means no common
				// version exists.
				if (((buffer[ofs] & 0xFF) != 0x03) || ((FVersions & 2) != 2))
				{
					// No suitable protocol version is enabled, so fail the handshake.
					ssl3SendServerAlert(2, 40);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
					FError = true;
					return;
				}
			}
			else
			{
				FError = true;
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
				doCloseConnection(TSBCloseReason.crError);
				return;
			}
			// Ok, the protocol version is SSL3.0 - lets continue.
			// Retrieving client random seed
			SBBufferUtils.sbMove(buffer, 2 + ofs, FSSL3SecureParams.ClientRandom, 0, 32);
			int sessionIdLength = buffer[ofs + 34] & 0xFF;
			// Retrieving the session ID
			if (37 + sessionIdLength <= len)
			{
				FSSL3SecureParams.SessionID = (byte[])system.fpc_setlength_dynarr_generic(FSSL3SecureParams.SessionID, (new byte[sessionIdLength]), 
					false, true);
				SBBufferUtils.sbMove(buffer, 35 + ofs, FSSL3SecureParams.SessionID, 0, sessionIdLength);
				// Retrieving cipher suites
				int suitesLength = ((buffer[ofs + 35 + sessionIdLength] & 0xFF) << 8) | (buffer[ofs + 36 + sessionIdLength] & 0xFF);
				if (37 + sessionIdLength + suitesLength <= len)
				{
					// Each suite is two bytes, so an odd length is malformed.
					if (suitesLength % 2 == 0)
					{
						if (FSecureHandshake)
							FSSL3SecureParams.CipherSuite.fpcDeepCopy(FSSL3SecureParams.PrevCipherSuite);
						int i, j, actualCount, lastIndex;
						TSSLCipherSuite[] tmp1 = new TSSLCipherSuite[1];
						system.fpc_initialize_array_record(tmp1, 0, new TSSLCipherSuite());
						// Suites always holds one spare slot at index actualCount. Each candidate
						// is written there and kept only by growing the array.
						Suites = (TSSLCipherSuite[])system.fpc_setlength_dynarr_jrecord(Suites, tmp1, false);
						actualCount = 0;
						// For example, suitesLength 6 means 3 suites, so lastIndex is 2.
						lastIndex = (suitesLength >>> 1) - 1;
						for (i = 0; i <= lastIndex; i++)
						{
							int first = buffer[37 + sessionIdLength + (i << 1) + ofs] & 0xFF;
							int second = buffer[38 + sessionIdLength + (i << 1) + ofs] & 0xFF;
							ssl3GetCipherSuite(first, second).fpcDeepCopy(Suites[actualCount]);
							// Keeping only known and enabled suites for which a certificate is present
							if ((first == (Suites[actualCount].first & 0xFF)) && (second == (Suites[actualCount].second & 0xFF))
								&& FCipherSuites[SBSSLServer.SSL3Suites[Suites[actualCount].Index & 0xFFFF]]
								&& checkForCertificatePresense(SBSSLServer.SSL3SuitesExchanges[Suites[actualCount].Index & 0xFFFF], SBSSLServer.SSL3SuitesSignatures[Suites[actualCount].Index & 0xFFFF], null))
							{
								actualCount++;
								tmp1 = new TSSLCipherSuite[actualCount + 1];
								system.fpc_initialize_array_record(tmp1, 0, new TSSLCipherSuite());
								Suites = (TSSLCipherSuite[])system.fpc_setlength_dynarr_jrecord(Suites, tmp1, false);
							}
							// Checking for TLS_FALLBACK_SCSV cipher suite
							if (!FSecureHandshake)
								if ((first == 0x56) && (second == 0))
								{
									// The client signals a fallback while offering less than our highest supported version.
									// This is an indication of a protocol downgrade attack.
									if (!isHighestSupportedVersion((byte)(FClientMaxVersion.Major & 0xFF), (byte)(FClientMaxVersion.Minor & 0xFF)))
									{
										ssl3SendServerAlert(2, 86);
										doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adInappropriateFallback), true, false);
										doCloseConnection(TSBCloseReason.crError);
										FError = true;
										return;
									}
								}
						}
						// This trims the spare slot, leaving exactly the accepted suites, possibly
						// none.
						tmp1 = new TSSLCipherSuite[actualCount];
						system.fpc_initialize_array_record(tmp1, 0, new TSSLCipherSuite());
						Suites = (TSSLCipherSuite[])system.fpc_setlength_dynarr_jrecord(Suites, tmp1, false);
						// Choosing the accepted suite with the highest priority
						i = (Suites != null ? Suites.length : 0) - 1;
						boolean tmpValidCipherSuiteGot = false;
						if (i >= 0)
						{
							int maxPriorityIndex = -1;
							j = -1;
							do
							{
								j++;
								// The comparison is strict, so among equal priorities the suite
								// listed first by the client wins.
								if (getCipherSuitePriority(SBSSLServer.SSL3Suites[Suites[j].Index & 0xFFFF]) > maxPriorityIndex)
								{
									Suites[j].fpcDeepCopy(FSSL3SecureParams.CipherSuite);
									maxPriorityIndex = getCipherSuitePriority(SBSSLServer.SSL3Suites[Suites[j].Index & 0xFFFF]);
									tmpValidCipherSuiteGot = true;
								}
							}
							while (!(i <= j));
						}
						// This branch runs when the client offered no suite the server accepts.
						if (!tmpValidCipherSuiteGot)
						{
							ssl3SendServerAlert(2, 47);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
							doCloseConnection(TSBCloseReason.crError);
							FError = true;
							return;
						}
						// The check is repeated for the chosen suite. A failure here sets FError,
						// which the next line checks.
						checkForCertificatePresense(SBSSLServer.SSL3SuitesExchanges[FSSL3SecureParams.CipherSuite.Index & 0xFFFF],
							SBSSLServer.SSL3SuitesSignatures[FSSL3SecureParams.CipherSuite.Index & 0xFFFF], null);
						if (FError)
							return;
					}
					else
					{
						ssl3SendServerAlert(2, 47);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
						doCloseConnection(TSBCloseReason.crError);
						FError = true;
						return;
					}
				}
				else
				{
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
					FError = true;
					return;
				}
			}
			else
			{
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
				doCloseConnection(TSBCloseReason.crError);
				FError = true;
				return;
			}
			TSBSessionContext TempContext;
			boolean AuthDone;
			// Here we must process the different session reusage scenarios that are possible here:
			// Maybe the client is trying to reuse a session?
			// Maybe we have this session in our session cache?
			// In any case, the session cache should be assigned
			if ((sessionIdLength > 0) && (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0) && (FSessionPool != null)
				&& ((TempContext = (TSBSessionContext)FSessionPool.getContext(FSSL3SecureParams.SessionID)) != null))
			{
				// Yes, we have this session in our session cache.
				// Informing the application about this session
				if (FOnSessionReused.method.code != null)
					FOnSessionReused.invoke(this, FSSL3SecureParams.SessionID, TempContext.SessionInfo);
				// On this path FRenegotiating marks an abbreviated handshake, so certificate and
				// key-exchange messages are skipped below and no new keys are negotiated.
				FRenegotiating = true;
				// The stored ID is copied so that later changes to the session parameters do not
				// alter the pooled context.
				FSSL3SecureParams.SessionID = SBBufferUtils.cloneArray(TempContext.SessionID);
				AuthDone = TempContext.AuthDone;
			}
			else
			{
				AuthDone = false;
			}
			// Sending Server Hello message
			ssl3SendServerHello();
			if (!FError)
			{
				if (!FRenegotiating)
				{
					// If the key exchange of the Cipher Suite
					// requires server to send its certificate then send it
					if ((FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0) && (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 4))
					{
						// Sending Server Certificate message
						ssl3SendServerCertificate();
					}
					if (!FError)
					{
						if ((FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 3) || (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 4))
						{
							// Sending Server Key Exchange message if needed
							ssl3SendServerKeyExchange();
						}
						if (!FError)
						{
							if (FClientAuthentication)
							{
								// Sending Certificate Request message
								if ((FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0) && (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 4))
								{
									ssl3SendServerCertificateRequest();
								}
							}
							if (!FError)
								// Finally, sending Server Hello Done message
								ssl3SendServerHelloDone();
						}
					}
				}
				else
				{
					// On resumption, client authentication is taken from the cached session
					// instead of from a new Certificate message.
					FClientCertReceived = AuthDone;
					// On resumption the server sends ChangeCipherSpec and Finished right after
					// ServerHello. Sequence numbers restart at 0, and keys come from the resumed
					// session's parameters.
					ssl3SendServerChangeCipherSpec();
					FServerSeqNum = 0;
					FClientSeqNum = 0;
					ssl3CalculateKeys();
					ssl3InitializeKeys();
					ssl3SendServerFinished();
				}
			}
		}
	}
}
