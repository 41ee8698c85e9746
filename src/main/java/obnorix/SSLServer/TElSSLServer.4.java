package obnorix.SSLServer;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;

public class TElSSLServer extends TElSSLClass {
    protected long FClientSeqNum;
    protected boolean FSSL2PaddingUsed;
    protected TSBServerState FServerState;
    protected TSSL2SecureParams FSSL2SecureParams = new TSSL2SecureParams();
    protected boolean FError = false;

    protected final void ssl2ParseOnRecordLayer(byte[] data, int length) {
        byte[] plaintext = new byte[0];
        byte[] data0 = new byte[0];
        byte[] decData0 = new byte[0];
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2ParseOnRecordLayer", "Buffer: ");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2ParseOnRecordLayer", data, 0, length);
        }
        try {
            if ((FServerState.fpcOrdinal() == 10) || (FServerState.fpcOrdinal() == 9)) {
                // all records are encrypted
                decData0 = new byte[length];
                SBBufferUtils.sbMove(data, 0, decData0, 0, length);
                byte[][] decHolder = new byte[][]{decData0};
                ssl2Decrypt(decHolder);
                decData0 = decHolder[0];
                byte[] buf = decData0;

                int padSize = 1;
                if ((FSSL2SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 1) || !FSSL2PaddingUsed)
                    padSize = 0;
                if ((padSize + 16) > length) {
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    FError = true;
                    return;
                }

                if (!ssl2VerifyMAC(buf, padSize + 16, length - 16 - padSize, buf, padSize, 16)) {
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    FError = true;
                    return;
                }
                else {
                    if ((FSSL2SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 1) || !FSSL2PaddingUsed) {
                        plaintext = SBStrUtils.copy(buf, 16, length - 16);
                    }
                    else {
                        int dataLen = length - (buf[0] & 0xff) - 17;
                        if (dataLen < 0) {
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            return;
                        }
                        length = dataLen;
                        plaintext = SBStrUtils.copy(buf, 17, dataLen);
                    }
                }
            }
            else
                plaintext = SBStrUtils.copy(data, 0, length);

            FClientSeqNum ++;

            if (FServerState.fpcOrdinal() == 9)
                doData(plaintext, 0, length);
            else if (plaintext.length == 0) {
                ssl2SendServerAlert(1);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
            }
            else {
                switch (plaintext[0] & 0xff) {
                    case 0/* msg.SSL2_MT_ERROR */:
                        ssl2ParseClientAlert(plaintext);
                        break;
                    case 1/* msg.SSL2_MT_CLIENT_HELLO */:
                        ssl2ParseClientHello(plaintext);
                        break;
                    case 2/* msg.SSL2_MT_CLIENT_MASTER_KEY */:
                        ssl2ParseClientMasterKey(plaintext);
                        break;
                    case 3/* msg.SSL2_MT_CLIENT_FINISHED */:
                        ssl2ParseClientFinished(plaintext);
                        break;
                    case 8/* msg.SSL2_MT_CLIENT_CERTIFICATE */:
                        ssl2ParseClientCertificate(plaintext);
                        break;
                    default: {
                        ssl2SendServerAlert(1);
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        FError = true;
                    }
                }
            }
        }
        finally {
            SBUtils.releaseArray(new byte[][]{plaintext});
            SBUtils.releaseArray(new byte[][]{data0});
            SBUtils.releaseArray(new byte[][]{decData0});
        }
    }

}
