package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSLServer.TElSSLServer;

public class TElFTPSServer extends TSBBaseObject
{
    protected boolean FTransferAborted;
    protected boolean FTransferDataFinished;
    protected boolean FTransferFinished;
    protected TSBReceiveEvent FOnDataReceive = new TSBReceiveEvent();
    protected TSBSendEvent FOnDataSend = new TSBSendEvent();
    protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();
    protected byte[] FDataInSpool;
    protected int FDataInSpoolLen;
    protected byte[] FDataOutSpool;
    protected int FDataOutSpoolLen;
    protected byte[] FDataInSSLSpool;
    protected int FDataInSSLSpoolLen;
    protected byte[] FDataOutSSLSpool;
    protected int FDataOutSSLSpoolLen;
    protected byte[] FTmpBuffer;
    protected String FLastCommand;
    protected boolean FDownloadInProgress;
    protected boolean FUploadInProgress;
    protected int FTransferBlockSize;
    protected boolean FDataChannelEncrypted;
    protected TSBFTPSInternalConnectionStatus FDataChannelStatus;
    protected TElSSLServer FDataSSLServer;

    /**
     * Pulls one block from the data connection into the plain or SSL input spool, depending on
     * whether the data channel is encrypted.
     */
    protected final void receiveData()
    {
        TSBInteger count = new TSBInteger();

        boolean encrypted = FDataChannelEncrypted;
        // Only read more data while the spool holds less than eight transfer blocks
        if (!encrypted && FTransferBlockSize << 3 > FDataInSpoolLen)
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReceiveData", "DataInSpool:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReceiveData", FDataInSpool, 0, FDataInSpoolLen);
            }

            int oldLen = FDataInSpoolLen;

            int tmpLen = FTmpBuffer != null ? FTmpBuffer.length : 0;
            int blockSize = FTransferBlockSize;
            // The temp buffer must hold a whole transfer block before the receive handler is
            // called; it grows to the larger of the block size and its current length plus 16384,
            // so with a 4096-byte block an empty buffer becomes 16384 bytes.
            if (tmpLen < blockSize)
            {
                long blockSizeLong = blockSize;
                int newSize = FTmpBuffer != null ? FTmpBuffer.length : 0;
                newSize += 16384;
                FTmpBuffer = (byte[])system.fpc_setlength_dynarr_generic(FTmpBuffer, new byte[(int)SBUtils.max(blockSizeLong, newSize)], false, true);
            }

            // The handler fills up to FTransferBlockSize bytes of FTmpBuffer and reports the byte
            // count in count; zero or less leaves the spool unchanged.
            FOnDataReceive.invoke(this, FTmpBuffer, FTransferBlockSize, count);

            if (TSBInteger.greater(count, 0))
            {
                byte[] inSpool = FDataInSpool;
                // The spool's capacity is its array length, while FDataInSpoolLen is the count of
                // valid bytes; it grows only when the new bytes would pass the capacity, to the
                // larger of the needed length and the current capacity plus 16384.
                if (TSBInteger.lower(TSBInteger.assign(inSpool != null ? inSpool.length : 0), TSBInteger.plus(oldLen, count)))
                {
                    byte[] spoolCopy = FDataInSpool; long requiredLong = TSBInteger.assign_2(TSBInteger.plus(oldLen, count)); byte[] spoolForLen = FDataInSpool; int newSize = spoolForLen != null ? spoolForLen.length : 0; newSize += 16384; FDataInSpool = (byte[])system.fpc_setlength_dynarr_generic(spoolCopy, new byte[(int)SBUtils.max(requiredLong, newSize)], false, true);
                }

                // The new bytes are appended after the old valid bytes, so oldLen must be read
                // before the handler runs.
                SBBufferUtils.sbMove(FTmpBuffer, 0, FDataInSpool, oldLen, TSBInteger.assign(count));
                FDataInSpoolLen = TSBInteger.assign(TSBInteger.plus(oldLen, count));
            }
        }
        else
            if (encrypted && FTransferBlockSize << 3 > FDataInSSLSpoolLen)
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReceiveData", "DataInSSLSpool:");
                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReceiveData", FDataInSSLSpool, 0, FDataInSSLSpoolLen);
                }

                int oldLen = FDataInSSLSpoolLen;

                int tmpLen = FTmpBuffer != null ? FTmpBuffer.length : 0;
                int blockSize = FTransferBlockSize;
                if (tmpLen < blockSize)
                {
                    long blockSizeLong = blockSize;
                    int newSize = FTmpBuffer != null ? FTmpBuffer.length : 0;
                    newSize += 16384;
                    FTmpBuffer = (byte[])system.fpc_setlength_dynarr_generic(FTmpBuffer, new byte[(int)SBUtils.max(blockSizeLong, newSize)], false, true);
                }

                FOnDataReceive.invoke(this, FTmpBuffer, FTransferBlockSize, count);

                if (TSBInteger.greater(count, 0))
                {
                    byte[] inSslSpool = FDataInSSLSpool;
                    if (TSBInteger.lower(TSBInteger.assign(inSslSpool != null ? inSslSpool.length : 0), TSBInteger.plus(oldLen, count)))
                    {
                        byte[] spoolCopy1 = FDataInSSLSpool; long requiredLong1 = TSBInteger.assign_2(TSBInteger.plus(oldLen, count)); byte[] spoolForLen1 = FDataInSSLSpool; int newSize1 = spoolForLen1 != null ? spoolForLen1.length : 0; newSize1 += 16384; FDataInSSLSpool = (byte[])system.fpc_setlength_dynarr_generic(spoolCopy1, new byte[(int)SBUtils.max(requiredLong1, newSize1)], false, true);
                    }

                    SBBufferUtils.sbMove(FTmpBuffer, 0, FDataInSSLSpool, oldLen, TSBInteger.assign(count));
                    FDataInSSLSpoolLen = TSBInteger.assign(TSBInteger.plus(oldLen, count));
                }
            }
    }

    /**
     * Flushes pending output to the data connection; each spool length is reset to zero only after
     * its contents have been handed on.
     */
    protected final void sendData()
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendData", "DataOutSpool:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendData", FDataOutSpool, 0, FDataOutSpoolLen);
        }

        if (!FDataChannelEncrypted)
        {
            if (FDataOutSpoolLen > 0)
            {
                // The handler receives a copy holding exactly the valid bytes, not the whole spool
                // array.
                FOnDataSend.invoke(this, SBBufferUtils.cloneArray(FDataOutSpool, 0, FDataOutSpoolLen));
                FDataOutSpoolLen = 0;
            }
        }
        else
        {
            // Plain data goes through the SSL layer, which fills the SSL output spool
            if (FDataOutSpoolLen > 0)
            {
                FDataSSLServer.sendData(FDataOutSpool, 0, FDataOutSpoolLen);
                FDataOutSpoolLen = 0;
            }
            // This flushes whatever the SSL layer has produced, including records it made without
            // new plain data.
            if (FDataOutSSLSpoolLen > 0)
            {
                FOnDataSend.invoke(this, SBBufferUtils.cloneArray(FDataOutSSLSpool, 0, FDataOutSSLSpoolLen));
                FDataOutSSLSpoolLen = 0;
            }
        }
    }

    /**
     * Advances one step of the current data transfer: it finishes connecting, moves upload or
     * download data, and handles completion, SSL shutdown and abort.
     */
    protected final void performTransfer()
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", "DataChannelStatus: " + SBStrUtils.intToStr(FDataChannelStatus.fpcOrdinal()));
        }

        try
        {
            // While the channel is in one of the first three states, it is still being set up; no
            // data moves until checkDataConnection brings it to state 3.
            if (FDataChannelStatus.fpcOrdinal() == 0 || FDataChannelStatus.fpcOrdinal() == 1 || FDataChannelStatus.fpcOrdinal() == 2)
            {
                checkDataConnection();
                if (FDataChannelStatus.fpcOrdinal() != 3)
                {
                    return;
                }
            }

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", "TransferFinished: " + SBUtils.sbBoolToStr(FTransferFinished));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", "DownloadInProgress: " + SBUtils.sbBoolToStr(FDownloadInProgress));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", "TransferDataFinished: " + SBUtils.sbBoolToStr(FTransferDataFinished));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", "UploadInProgress: " + SBUtils.sbBoolToStr(FUploadInProgress));
            }

            if (!FTransferFinished)
            {
                if (!FDownloadInProgress)
                {
                    if (FUploadInProgress)
                    {
                        if (FDataChannelEncrypted)
                        {
                            receiveData();
                            // Every received SSL record is processed before replying, since the
                            // SSL layer drains FDataInSSLSpool; the loop ends only when that spool
                            // is empty.
                            while (FDataInSSLSpoolLen > 0)
                            {
                                FDataSSLServer.dataAvailable();
                            }
                            sendData();
                        }
                        else
                        {
                            receiveData();
                        }
                        if (!FTransferDataFinished)
                        {
                            transferDataAvailable();
                        }
                        // This is checked again after transferDataAvailable because that call may
                        // be the one that sets FTransferDataFinished.
                        if (FTransferDataFinished)
                        {
                            FTransferFinished = true;
                        }
                    }
                }
                else
                {
                    if (!FTransferDataFinished)
                    {
                        transferDataNeeded();
                    }
                    if (FDataChannelEncrypted)
                    {
                        while (FDataInSSLSpoolLen > 0)
                        {
                            FDataSSLServer.dataAvailable();
                        }
                        // On download the client's SSL records, such as alerts, are still read
                        // after sending.
                        sendData();
                        receiveData();
                    }
                    else
                    {
                        sendData();
                    }

                    // A download counts as finished only when the producer is done and the plain
                    // output spool is empty, so no queued data is lost.
                    if (FTransferDataFinished && FDataOutSpoolLen == 0)
                    {
                        FTransferFinished = true;
                        if (!FDataChannelEncrypted)
                        {
                            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisDisconnected;
                        }
                        else
                        {
                            // An encrypted channel is not dropped at once; the SSL close is
                            // started and the state moves to shutting down, which the branch for
                            // state 4 completes on later calls.
                            FDataSSLServer.close(false);
                            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisShuttingDownSSL;
                        }
                    }
                }
            }

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", "DataChannelStatus: " + SBStrUtils.intToStr(FDataChannelStatus.fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", "TransferAborted: " + SBUtils.sbBoolToStr(FTransferAborted));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", "TransferFinished: " + SBUtils.sbBoolToStr(FTransferFinished));
            }
            if (FDataChannelStatus.fpcOrdinal() != 4)
            {
                if (!FTransferAborted)
                {
                    // Completion is reported only once the transfer is finished and the channel
                    // has reached state 5.
                    if (FTransferFinished && FDataChannelStatus.fpcOrdinal() == 5)
                    {
                        transferCompleted();
                        dataConnectionClosed(true);
                    }
                }
                else
                {
                    abortTransfer();
                    dataConnectionClosed(true);
                    // An aborted transfer ends with reply code 426 to the last command.
                    sendCommandReply(FLastCommand, "", 426);
                }
            }
            else
            {
                // SSL shutdown in progress: keep pumping until the SSL session is closed and flushed
                receiveData();
                if (FDataSSLServer.getActive())
                {
                    FDataSSLServer.dataAvailable();
                }

                sendData();

                // The data connection is reported closed only after the SSL session is inactive
                // and its final records have been sent.
                if (!FDataSSLServer.getActive() && FDataOutSSLSpoolLen == 0)
                {
                    transferCompleted();
                    dataConnectionClosed(true);
                }
            }
        }
        catch (Exception __e)
        {
            // Exceptions the default handler chooses to pass on are rethrown; any other failure is
            // treated like an abort and answered with 426.
            if (SBBaseClasses.defaultExceptionHandler(__e, getInternalObjectID()))
                throw __e;
            abortTransfer();
            dataConnectionClosed(true);
            sendCommandReply(FLastCommand, "", 426);
        }
    }

    /**
     * Asks the file-info handler about fileName; result is preset so it keeps that value when no
     * handler is assigned or the handler leaves it alone.
     */
    protected final void doFileInfoNeeded(String fileName, TElFTPSServerFileInfo info, TSBInteger result)
    {
        TSBInteger.assign(104448).fpcDeepCopy(result);

        FpcBaseProcVarType handlerCopy = FOnFileInfoNeeded;
        // The event is invoked only when a handler method is set.
        if (handlerCopy.method.code != null)
        {
            FOnFileInfoNeeded.invoke(this, fileName, info, result);
        }
    }
}
