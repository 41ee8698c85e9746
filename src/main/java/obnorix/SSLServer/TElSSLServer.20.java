package obnorix.SSLServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;

/*
 * Handles incoming TLS records by layer: heartbeat, handshake, change cipher spec,
 * alert and application data.
 */
public class TElSSLServer extends TElSSLClass {
	protected boolean FRenegotiating;
	protected boolean FStatelessRenegotiating;
	protected boolean FSecureHandshake;
	protected TSBServerState FServerState;
	protected TElHashFunction FHandshakeMD5;
	protected TElHashFunction FHandshakeSHA1;
	protected byte[] FHandshakeSpool;
	protected byte[] FDTLSHandshakeCache;
	protected int FTLS1ClientEpoch;
	protected int FTLS1ServerEpoch;

	protected boolean FError = false;
	protected long FServerSeqNum;
	protected long FClientSeqNum;
	
    protected final void tls1ParseOnHeartbeatLayer(byte[] data, int offset, int length) {
	    byte[] payload ={};
	    // 19 bytes is the smallest heartbeat message: 1 type byte, 2 length bytes and 16 bytes of
	    // padding. Shorter records are rejected as a decode error.
	    if (length >= 19) {
		    int hbType = (int) (data[offset] & 0xFF);
		    if (hbType == 1 || hbType == 2) {
			    /* Heartbeat request from the peer: answer it */
			    if (FHeartbeatAllowResponse && ((byte) (data[offset] & 0xFF)) == (byte) 1) {
				    // Big-endian 16-bit payload length from bytes 1 and 2, e.g. 0x01 0x00 gives
				    // 256; it is always in 0..65535.
				    int payloadLength = (int) (((int) ((((int) (data[offset + 1] & 0xFF) << 8) | (int) (data[offset + 2] & 0xFF)) & 0xFFFF)));
				    // The declared payload must fit in the bytes after the 3-byte header, and must
				    // not exceed 16365. A failed check drops the message silently, with no alert.
				    if (payloadLength > 16365 || length - 3 < (int) payloadLength) {
					    /* Payload too long or not contained in the record */
					    return;
				    }
			  
				    payload = (byte[]) system.fpc_setlength_dynarr_generic(payload,
						    new byte[payloadLength], false, true);

				    SBBufferUtils.sbMove(data, offset + 3, payload, 0, (int) payloadLength);
				    byte[] payload1 ={};
				    payload1 = createHeartbeatResponse((byte[]) payload);
				    /* 24 is the heartbeat content type */
				    tls1SendEncrypted((byte) 24,
						    payload1, 0,
						    (payload1 != null) ? payload1.length : 0,
						    (int) FTLS1ClientEpoch);

				    // Temporary buffers are released through a one-element array, and the result
				    // is written back to the local.
				    byte[][] TempObjects = {payload};
				    SBUtils.releaseArray(TempObjects);
				    payload = TempObjects[0];
				    byte[][] TempObjects1 = {payload1};
				    SBUtils.releaseArray(TempObjects1);
				    payload1 = TempObjects1[0];
			    } else if (FHeartbeatAllowRequest && ((byte) (data[offset] & 0xFF)) == (byte) 2) {
				    int responsePayloadLength = ((int) ((((int) (data[offset + 1] & 0xFF) << 8) | (int) (data[offset + 2] & 0xFF)) & 0xFFFF));
				    // A response counts only if its length and bytes both equal the last request
				    // payload; anything else is ignored.
				    if ((FHeartbeatPayload != null? FHeartbeatPayload.length : 0) == (int) responsePayloadLength && SBBufferUtils.compareMem(data, offset + 3, FHeartbeatPayload, 0, (int) responsePayloadLength)) {
					    if (FOnKeepAliveResponse.method.code != null) {
						    FOnKeepAliveResponse.invoke(this);
					    }
				    }
			    }
		    } else {
			    /* Unknown heartbeat message */
			    tls1SendServerAlert(2, 50);
			    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adDecodeError), true, false);
			    doCloseConnection(TSBCloseReason.crError);
			    FError = true;
		    }
	    } else {
		    tls1SendServerAlert(2, 50);
		    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adDecodeError), true, false);
		    doCloseConnection(TSBCloseReason.crError);
		    FError = true;
	    }
    }

    protected final void dtlsParseOnHeartbeatLayer(byte[] data, int offset, int length) {
	    tls1ParseOnHeartbeatLayer(data, offset, length);
    }

    /**
     * The result only reports whether requests are allowed, not whether the send succeeded. The
     * send runs under the critical section.
     */
    public final boolean sendKeepAlive() {
	    boolean  result = false;
	    result = FHeartbeatAllowRequest;
	    if (FHeartbeatAllowRequest) {
		    enterCS();
		    try {
			    byte[] payload = {};
			    payload = createHeartbeatRequest();
			    // Requests go out under the server epoch, while responses to the peer use the
			    // client epoch.
			    tls1SendEncrypted((byte) 24, payload, 0, (payload != null) ? payload.length : 0, FTLS1ServerEpoch);

			    byte[][] TempObjects = {payload};
			    SBUtils.releaseArray(TempObjects);
			    payload = TempObjects[0];
		    }
		    finally {
			    leaveCS();
		    }
	    }
	    return result;
    }
	
	protected final void tls1ParseOnHandshakeLayer(byte[] data, int offset, int length) {
		int recordLen = 0;
		int headerLen = 0;
		int spoolLen = 0;
		int remaining = 0;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1ParseOnHandshakeLayer", "Start");
		}

		if (!FUseDTLS) {
			headerLen = 4;
		} else {
			headerLen = 12;
		}

		/* Put received data to spool */
		
		FHandshakeSpool = (byte[]) system.fpc_setlength_dynarr_generic(FHandshakeSpool,
				new byte[((FHandshakeSpool != null? FHandshakeSpool.length : 0) + length)], false, true);

        // The spool was just grown by length, so the new bytes go into its last length positions,
        // after any partial message left from earlier calls.
        SBBufferUtils.sbMove(data, offset, FHandshakeSpool, (int) ((FHandshakeSpool!= null? FHandshakeSpool.length : 0) - length), (int) length);

		/* Initialize message digest if needed */
		if (FServerState.fpcOrdinal() == 9) {
			FSecureHandshake = true;
			FHandshakeMD5.reset();
			FHandshakeSHA1.reset();
			
			initHandshakeBuffer();
			
			FServerState = TSBServerState.ssBeforeNegotiation;
		}

		// A message may arrive split over several records, so each full message is consumed from
		// the front of the spool. A partial tail stays for the next call.
		while ((FHandshakeSpool != null? FHandshakeSpool.length : 0) >= (int) headerLen) {
			spoolLen = FHandshakeSpool != null? FHandshakeSpool.length : 0;

			/* Obtain expected and received length */
			recordLen = headerLen + ((int) ((int) (((int) (FHandshakeSpool[2] & 0xFF) << 8) | (int) (FHandshakeSpool[1] & 0xFF) << 16) | (int) (FHandshakeSpool[3] & 0xFF)));

			if (recordLen > spoolLen) {
				return;
			}
			
			// Finished and CertificateVerify carry values computed over the earlier messages, so
			// they are left out of the digests until they have been checked.
			if (!FUseDTLS) {
				/* Finished (20) and CertificateVerify (15) messages are not hashed here */
				if ((FHandshakeSpool[0] & 0xFF) != 20 && 
					(FHandshakeSpool[0] & 0xFF) != 15) {
					FHandshakeMD5.update(FHandshakeSpool, 0, recordLen);
					FHandshakeSHA1.update(FHandshakeSpool, 0, recordLen);

					addToHandshakeBuffer(FHandshakeSpool, 0, recordLen, true);
				}
			} else {
				if ((FHandshakeSpool[0] & 0xFF) == 20 ||
					(FHandshakeSpool[0] & 0xFF) == 15) {
					// In DTLS these two messages are kept whole in a separate cache instead of
					// being hashed here.
					FDTLSHandshakeCache = (byte[]) system.fpc_setlength_dynarr_generic(FDTLSHandshakeCache,
							new byte[recordLen], false, true);

					SBBufferUtils.sbMove(FHandshakeSpool, 0, FDTLSHandshakeCache, 0, FDTLSHandshakeCache != null? FDTLSHandshakeCache.length : 0);
				} else if ((getOptions() & 2) != 2) {
					FHandshakeMD5.update(FHandshakeSpool, 0, recordLen);
					FHandshakeSHA1.update(FHandshakeSpool, 0, recordLen);

					addToHandshakeBuffer(FHandshakeSpool, 0, recordLen, true);
				} else {
					FHandshakeMD5.update(FHandshakeSpool, (int) headerLen, recordLen - headerLen);
					FHandshakeSHA1.update(FHandshakeSpool, (int) headerLen, recordLen - headerLen);

					addToHandshakeBuffer(FHandshakeSpool, (int) headerLen, recordLen - headerLen, true);
				}
			}

			/* Process handshake layer message */
			switch (FHandshakeSpool[0] & 0xFF) {
				case 1:
					/* Client Hello */
					tls1ParseClientHello(FHandshakeSpool, (int)headerLen, recordLen - headerLen);
					break;
				case 11:
					/* Client Certificate */
					tls1ParseClientCertificate(FHandshakeSpool, (int)headerLen, recordLen - headerLen);
					break;
				case 15:
					/* Certificate Verify */
					tls1ParseCertificateVerify(FHandshakeSpool, (int)headerLen, recordLen - headerLen);
					break;
				case 16:
					/* Client Key Exchange */
					tls1ParseClientKeyExchange(FHandshakeSpool, (int)headerLen, recordLen - headerLen);
					break;
				case 20:
					/* Client Finished */
					tls1ParseClientFinished(FHandshakeSpool, (int)headerLen, recordLen - headerLen);
					break;
				case 21:
					/* Client certificate URL */
					tls1ParseClientCertificateURL(FHandshakeSpool, (int)headerLen, recordLen - headerLen);
					break;
				// An unexpected handshake type is fatal: a handshake_failure alert is sent and the
				// connection is closed.
				default:
					tls1SendServerAlert(2, 40);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
					FError = true;
					break;
			}

			/* Delete processed record */
			remaining = spoolLen - recordLen;

			// The processed message is shifted out, leaving only unread bytes at the front of the
			// spool.
			SBBufferUtils.sbMove(FHandshakeSpool, (int) recordLen, FHandshakeSpool, 0, (int) remaining);

			FHandshakeSpool = (byte[]) system.fpc_setlength_dynarr_generic(FHandshakeSpool,
					new byte[remaining], false, true);
		}
	}
	
	protected final void tls1ParseOnChangeCipherSpecLayer() {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1ParseOnChangeCipherSpecLayer", "Start");
		}

		if (FUseDTLS) {
			dtlsSavePacketWindow();
			dtlsResetPacketWindow();

			// In DTLS the client epoch advances on ChangeCipherSpec, after the replay window for
			// the old epoch is saved and reset.
			FTLS1ClientEpoch += 1;
		}

		if (FSecureHandshake) {
			tls1SendServerChangeCipherSpec();
			tls1CalculateKeys();
		}
		// Keys and sequence numbers are reset only outside renegotiation. In DTLS the server
		// sequence number is left alone.
		if (!FRenegotiating && !FStatelessRenegotiating) {
			tls1InitializeKeys();
			FClientSeqNum = -1;
			if (!FUseDTLS) {
				FServerSeqNum = 0;
			}
		}

		FServerState = TSBServerState.ssClientChangeCipherSpecReceived;
	}

	protected final void tls1ParseOnAlertLayer(byte[] data, int offset, int length) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1ParseOnAlertLayer", "Buffer: ");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1ParseOnAlertLayer", data, offset, length);
		}

		if (length >= 2) {
			/* Check the alert level: 2 is fatal, anything else is a warning */
			if ((data[(offset + 0)] & 0xFF) != 2) {
				/* Warning - close notify shuts the connection down, other alerts are reported */
				if ((data[(offset + 1)] & 0xFF) != 0) {
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(SBSSLCommon.convertSSLError((byte) (data[(offset + 1)] & 0xFF))), false, true);
				} else {
					doCloseConnection(TSBCloseReason.crClose);
				}
			} else {
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(SBSSLCommon.convertSSLError((byte) (data[(offset + 1)] & 0xFF))), true, true);
				doCloseConnection(TSBCloseReason.crError);

				FError = true;
			}
		} else {
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
			doCloseConnection(TSBCloseReason.crError);
			FError = true;
		}
	}

	protected final void tls1ParseOnApplicationDataLayer(byte[] data, int offset, int length) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1ParseOnAppDataLayer", "Start");
		}

		/* Pass data to user */
		doData(data, offset, length);
	}

}
