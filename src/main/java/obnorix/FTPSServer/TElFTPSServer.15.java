package obnorix.FTPSServer;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;
import obnorix.SSLServer.TElSSLServer;

public class TElFTPSServer extends TSBBaseObject {
    protected TSBFTPSServerDataConnectionNeededEvent FOnDataConnectionNeeded = new TSBFTPSServerDataConnectionNeededEvent();
    protected TSBFTPSServerDataConnectionCloseEvent FOnDataConnectionClose = new TSBFTPSServerDataConnectionCloseEvent();
    protected TSBFTPSServerEstablishSecureConnectionEvent FOnEstablishSecureConnection = new TSBFTPSServerEstablishSecureConnectionEvent();
    protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();
    protected boolean FReplySent;
    protected byte[] FCommandSpool = new byte[0];
    protected byte[] FDataInSpool;
    protected int FDataInSpoolLen;
    protected int FDataInSSLSpoolLen;
    protected int FDataOutSSLSpoolLen;
    protected String FLastCommand;
    protected String FLastTransferCommand;
    protected boolean FControlChannelEncrypted;
    protected boolean FClearingControlChannel;
    protected boolean FDataChannelEncrypted;
    protected boolean FEncryptDataChannel;
    protected TSBFTPSInternalConnectionStatus FDataChannelStatus;
    protected TElSSLServer FCmdSSLServer;
    protected TElSSLServer FDataSSLServer;
    protected TElSSLServer FTplServer;

    protected final void establishCommandSSLSession() {
        try {
            FCmdSSLServer = new TElSSLServer();
            FCmdSSLServer.assignFromTemplate(FTplServer);
            FCmdSSLServer.setOnReceive(new TSBReceiveEvent(this, "handleSSLServerReceive", new Class[]{TObject.class, Class.forName("[B"), int.class, TSBInteger.class}));
            FCmdSSLServer.setOnSend(new TSBSendEvent(this, "handleSSLServerSend", new Class[]{TObject.class, Class.forName("[B")}));
            FCmdSSLServer.setOnData(new TSBDataEvent(this, "handleSSLServerData", new Class[]{TObject.class, Class.forName("[B")}));
            FCmdSSLServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "handleSSLServerOpenConnection", new Class[]{TObject.class}));
            FCmdSSLServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "handleSSLServerCloseConnection", new Class[]{TObject.class, TSBCloseReason.class}));
            FCmdSSLServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "handleSSLServerCertificateValidate", new Class[]{TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
            // Remote signing and decryption are wired only when a certificate index is set and a
            // handler exists. Otherwise the SSL server uses the template's own key material.
            if (getRemoteSigningParams().getCertificateIndex() >= 0) {
                if (FOnRemoteSign.method.code != null) {
                    FCmdSSLServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleSSLServerRemoteSign", new Class[]{TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
                    FCmdSSLServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleSSLServerRemoteDecrypt", new Class[]{TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
                }
            }

            // The handler runs before open(), so it can still adjust the session settings that the
            // handshake will use.
            if (FOnEstablishSecureConnection.method.code != null) {
                FOnEstablishSecureConnection.invoke(TElFTPSServer.this, FCmdSSLServer);
            }

            FCmdSSLServer.open();
            // The flag is set only after open() returns. If open() throws, the control channel
            // stays marked as plain.
            FControlChannelEncrypted = true;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    protected final void clearCommandSSLSession() {
        // The flag is raised before close(), so the close-connection handler can tell a requested
        // teardown of TLS on the control channel from a dropped connection.
        FClearingControlChannel = true;
        FCmdSSLServer.close(false);
    }

    protected final void doDataConnectionNeeded(TSBBoolean result) {
        try {
            TSBFTPSConnectionStatus conn;
            TSBFTPSInternalConnectionStatus old = TSBFTPSInternalConnectionStatus.fcisNotConnected;
            conn = TSBFTPSConnectionStatus.fcsDisconnected;
            // The result defaults to false, so every early return or exception path reports that
            // no data connection is available.
            TSBBoolean.assign(false).fpcDeepCopy(result);
            // With no handler assigned, the server cannot supply a data connection and replies 451
            // (local error).
            if (FOnDataConnectionNeeded.method.code == null) {
                sendCommandReply(FLastCommand, "", 451);
            } else {
                old = FDataChannelStatus;
                conn = FOnDataConnectionNeeded.invoke(this);
                // Any status beyond the first two ordinals counts as connected, so new enum values
                // fall into the connected branch.
                switch (conn.fpcOrdinal()) {
                    case 0:
                    {
                        FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
                        break;
                    }
                    case 1:
                    {
                        FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisPending;
                        break;
                    }
                    default:
                    {
                        FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisConnected;
                        break;
                    }
                }

                // The reply depends on the status before the callback: a transfer that was already
                // at ordinal 3 and has now dropped gets 226 (transfer complete), while any other
                // failure gets 425 (cannot open data connection).
                if ((FDataChannelStatus.fpcOrdinal() == 0)) {
                    if ((old.fpcOrdinal() != 3)) {
                        sendCommandReply(FLastCommand, "", 425);
                    } else {
                        sendCommandReply(FLastCommand, "", 226);
                    }
                } else {
                    TSBBoolean.assign(true).fpcDeepCopy(result);
                    // A non-zero result that is not ordinal 3 leaves the connection pending, so
                    // only the preliminary 150 reply is sent. Setup of the secure data session
                    // waits until the status reaches ordinal 3.
                    if ((FDataChannelStatus.fpcOrdinal() != 3)) {
                        if ((old.fpcOrdinal() == 0)) {
                            // The preliminary reply goes out only on the first transition out of
                            // ordinal 0. FReplySent is cleared so that a final reply can still
                            // follow when the transfer ends.
                            sendCommandReply(FLastCommand, "", 150);
                            FReplySent = false;
                        }
                    } else {
                        if ((old.fpcOrdinal() == 0)) {
                            sendCommandReply(FLastCommand, "", 125);
                            FReplySent = false;
                        }

                        // The command that started this transfer is remembered separately, because
                        // FLastCommand may be overwritten by later control-channel commands while
                        // data flows.
                        FLastTransferCommand = FLastCommand;
                        // When data protection is on, each data connection gets its own TLS
                        // session built from the same template as the control channel. The
                        // certificate check goes through a separate handler, so data-channel peers
                        // can be validated independently.
                        if (FEncryptDataChannel) {
                            FDataSSLServer = new TElSSLServer();
                            FDataSSLServer.assignFromTemplate(FTplServer);
                            FDataSSLServer.setOnReceive(new TSBReceiveEvent(this, "handleSSLServerReceive", new Class[]{TObject.class, Class.forName("[B"), int.class, TSBInteger.class}));
                            FDataSSLServer.setOnSend(new TSBSendEvent(this, "handleSSLServerSend", new Class[]{TObject.class, Class.forName("[B")}));
                            FDataSSLServer.setOnData(new TSBDataEvent(this, "handleSSLServerData", new Class[]{TObject.class, Class.forName("[B")}));
                            FDataSSLServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "handleSSLServerOpenConnection", new Class[]{TObject.class}));
                            FDataSSLServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "handleSSLServerCloseConnection", new Class[]{TObject.class, TSBCloseReason.class}));
                            FDataSSLServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "handleDataSSLServerCertificateValidate", new Class[]{TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
                            if (getRemoteSigningParams().getCertificateIndex() >= 0) {
                                if (FOnRemoteSign.method.code != null) {
                                    FDataSSLServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleSSLServerRemoteSign", new Class[]{TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
                                    FDataSSLServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleSSLServerRemoteDecrypt", new Class[]{TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
                                }
                            }

                            if (FOnEstablishSecureConnection.method.code != null) {
                                FOnEstablishSecureConnection.invoke(TElFTPSServer.this, FDataSSLServer);
                            }

                            FDataSSLServer.open();
                            // The spool counters are reset before any data flows, so bytes from a
                            // previous data session cannot leak into this one.
                            FDataInSSLSpoolLen = 0;
                            FDataOutSSLSpoolLen = 0;
                            // This status marks the handshake as in progress, so transfer data is
                            // not treated as ready until the session opens.
                            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisEstablishingSSL;
                            FDataChannelEncrypted = true;
                        }
                    }
                }
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }

    }

    protected final void dataConnectionClosed(boolean graceful) {
        TElDumper dumper = SBDumper.Dumper;
        if (((dumper != null)) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "DataConnectionClosed", "encrypted = " + SBStrUtils.intToStr(FDataChannelEncrypted ? 1 : 0));
        }

        // A plain data channel has no TLS object to release, so only the status and the event are
        // handled.
        if (!FDataChannelEncrypted) {
            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
            if (FOnDataConnectionClose.method.code != null) {
                FOnDataConnectionClose.invoke(TElFTPSServer.this);
            }

        } else {
            // A non-graceful close is passed as a forced close, so the TLS session skips its
            // orderly shutdown.
            FDataSSLServer.close(!graceful);
            FDataChannelEncrypted = false;
            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
            // freeAndNil works on an array slot, so the field is read back from the slot to pick
            // up the cleared reference.
            Object[] tmp = {FDataSSLServer};
            SBUtils.freeAndNil(tmp);
            FDataSSLServer = ((TElSSLServer) tmp[0]);
            // The close event fires only after the SSL object is released and the status is reset,
            // so the handler sees a fully closed channel.
            if (FOnDataConnectionClose.method.code != null) {
                FOnDataConnectionClose.invoke(TElFTPSServer.this);
            }

        }

    }

    protected final void handleSSLServerData(TObject sender, byte[] data) {
        int len = 0;
        // A null buffer is treated as zero bytes, so the appends below become no-ops instead of
        // failing.
        if (data != null) {
            len = data.length;
        } else {
            len = 0;
        }

        // One handler serves both sessions. The sender decides whether bytes go to the command
        // spool or the data spool.
        if (FCmdSSLServer == sender) {
            TElDumper dumper = SBDumper.Dumper;
            if (((dumper != null)) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerData", "Buffer:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerData", data, 0, data != null ? data.length : 0);
            }

            // The command spool grows to exactly its old length plus len. The new bytes are then
            // copied into the tail, so a 10-byte spool receiving 5 bytes becomes 15 with data at
            // offsets 10 to 14.
            FCommandSpool = (byte[]) system.fpc_setlength_dynarr_generic(FCommandSpool, new byte[(FCommandSpool != null ? FCommandSpool.length : 0) + len], false, true);
            SBBufferUtils.sbMove(data, 0, FCommandSpool, (FCommandSpool != null ? FCommandSpool.length : 0) - len, len);
        } else if (FDataSSLServer == sender) {
            TElDumper dumper = SBDumper.Dumper;
            if (((dumper != null)) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerData", "Buffer:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerData", data, 0, data != null ? data.length : 0);
            }

            // FDataInSpoolLen counts the valid bytes, and the array may be larger. For example,
            // with 100 bytes held in a 16384-byte array, a 200-byte chunk needs no reallocation.
            int newSize = FDataInSpoolLen + len;
            if ((FDataInSpool != null ? FDataInSpool.length : 0) < newSize) {
                int dyn = FDataInSpool != null ? FDataInSpool.length : 0;
                // grow the spool by at least 16 KB to limit reallocations
                FDataInSpool = (byte[]) system.fpc_setlength_dynarr_generic(FDataInSpool, new byte[(int) SBUtils.max((long) newSize, dyn + 16384)], false, true);
            }

            FDataInSpoolLen = newSize;
            // The chunk is written right after the bytes already held, at offset newSize - len.
            SBBufferUtils.sbMove(data, 0, FDataInSpool, newSize - len, len);
        }

    }

}
