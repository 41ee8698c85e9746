package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.SSLCommon.EElSecureServerError;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;
import obnorix.SSLServer.TElSSLServer;

public class TElFTPSServer extends TSBBaseObject
{
    // month abbreviations used in directory listing lines, indexed by month
    static String[] listLineForFile$$334$Monthes;

    protected byte[] FReplySSLSpool;

    protected TSBReceiveEvent FOnCmdReceive = new TSBReceiveEvent();

    protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();

    protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();

    protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();

    protected boolean FActive = false;

    protected byte[] FReplySpool = new byte[0];

    protected byte[] FDataInSSLSpool;

    protected int FDataInSSLSpoolLen;

    protected byte[] FDataOutSSLSpool;

    protected int FDataOutSSLSpoolLen;

    protected boolean FDownloadInProgress;

    protected boolean FUploadInProgress;

    protected boolean FClearingControlChannel;

    protected boolean FControlChannelClosed;

    protected TSBFTPSInternalConnectionStatus FDataChannelStatus;

    protected TElSSLServer FCmdSSLServer;

    protected TElSSLServer FDataSSLServer;

    protected final void handleSSLServerReceive(TObject Sender, byte[] Buffer, final int Size, TSBInteger BytesRead)
    {
        int toRead;
        if( FCmdSSLServer != Sender )
        {
            // A sender that is neither the command nor the data SSL server gets 0 bytes read.
            if( FDataSSLServer != Sender )
                TSBInteger.assign(0).fpcDeepCopy(BytesRead);
            else
            {
                toRead = Size;
                // Copies only as many bytes as are spooled. toRead is the smaller of Size and
                // FDataInSSLSpoolLen, so a request larger than the spool returns a short read, and
                // an empty spool reads 0.
                if( toRead >= FDataInSSLSpoolLen )
                    toRead = FDataInSSLSpoolLen;
                SBBufferUtils.sbMove(FDataInSSLSpool, 0, Buffer, 0, toRead);
                // Shifts the unread remainder to the front so the spool always starts at offset 0.
                // For example, with 10 bytes spooled and 4 read, bytes 4..9 move to 0..5 and the
                // length becomes 6.
                if( FDataInSSLSpoolLen > toRead )
                    SBBufferUtils.sbMove(FDataInSSLSpool, toRead, FDataInSSLSpool, 0, FDataInSSLSpoolLen - toRead);

                FDataInSSLSpoolLen -= toRead;
                TSBInteger.assign(toRead).fpcDeepCopy(BytesRead);
            }
        }
        else
        {
            // Command-channel reads are delegated to the OnCmdReceive handler, which fills Buffer
            // and BytesRead itself.
            TSBReceiveEvent tmpVar = FOnCmdReceive;
            tmpVar.invoke(this, Buffer, Size, BytesRead);

            // Logging happens only when a dumper is installed and its level ordinal is non-zero.
            if( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
            {
                if( Size > 0 )
                {
                    String[] tmpVar1 = new String[1];
                    system.fpc_initialize_array_unicodestring(tmpVar1, 0);
                    tmpVar1[0] = "";
                    String[] tmpVar2 = new String[3];
                    system.fpc_initialize_array_unicodestring(tmpVar2, 0);
                    tmpVar2[0] = "Received raw (SSL) CMD data: ";
                    tmpVar2[1] = SBStrUtils.intToStr(Size);
                    tmpVar2[2] = " bytes";
                    system.fpc_unicodestr_concat_multi(tmpVar1, tmpVar2);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerReceive", tmpVar1[0]);
                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerReceive", Buffer, 0, Size);
                }
            }
        }
    }

    protected final void handleSSLServerSend(TObject Sender, byte[] Buffer)
    {
        int toSend;
        int NewLen;
        if( Buffer != null )
            toSend = Buffer.length;
        else
            toSend = 0;

        if( FCmdSSLServer != Sender )
        {
            if( FDataSSLServer == Sender )
            {
                if( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerSend", "Buffer:");
                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerSend", Buffer, 0, Buffer != null ? Buffer.length : 0);
                }

                // Appends the outgoing encrypted data after the bytes already spooled.
                // FDataOutSSLSpoolLen tracks the used length, which can be smaller than the array
                // capacity.
                NewLen = FDataOutSSLSpoolLen + toSend;
                // grow the outgoing data spool with some headroom
                if( ((FDataOutSSLSpool != null) ? FDataOutSSLSpool.length : 0) < NewLen )
                    FDataOutSSLSpool = (byte[])system.fpc_setlength_dynarr_generic(FDataOutSSLSpool, new byte[(int)SBUtils.max((long)NewLen, ((FDataOutSSLSpool != null) ? FDataOutSSLSpool.length : 0) + 16384)], false, true);
                SBBufferUtils.sbMove(Buffer, 0, FDataOutSSLSpool, NewLen - toSend, toSend);
                FDataOutSSLSpoolLen = NewLen;
            }
        }
        else
        {
            if( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerSend", "Buffer:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerSend", Buffer, 0, Buffer != null ? Buffer.length : 0);
            }

            // copy all the stuff to send into the buffer
            NewLen = ((FReplySpool != null) ? FReplySpool.length : 0) + toSend;
            // The reply spool is resized to exactly the new length, so its array length always
            // equals the number of spooled reply bytes.
            FReplySpool = (byte[])system.fpc_setlength_dynarr_generic(FReplySpool, new byte[NewLen], false, true);
            SBBufferUtils.sbMove(Buffer, 0, FReplySpool, NewLen - toSend, toSend);
        }
    }

    protected final void handleSSLServerOpenConnection(TObject Sender)
    {
        // Replies queued before the command-channel TLS handshake finished are flushed once the
        // connection opens. The spool is then reset to empty so nothing is sent twice.
        if( FCmdSSLServer == Sender && ((FReplySSLSpool != null) ? FReplySSLSpool.length : 0) > 0 )
        {
            if( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
            {
                String[] tmpVar = new String[1];
                String[] tmpVar1 = new String[2];
                tmpVar1[0] = "SSL connection for CMD established, spooled data ";
                tmpVar1[1] = SBStrUtils.intToStr(FReplySSLSpool != null ? FReplySSLSpool.length : 0);
                tmpVar[0] = tmpVar1[0] + tmpVar1[1];
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerOpenConnection", tmpVar[0]);
            }

            FCmdSSLServer.sendData(FReplySSLSpool);
            FReplySSLSpool = new byte[0];
        }
        else
        if( FDataSSLServer == Sender )
        {
            if( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerOpenConnection", "SSL connection for CMD established");
            // The data channel counts as connected only after its TLS handshake completes.
            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisConnected;
        }
    }

    protected final void handleSSLServerCloseConnection(TObject Sender, TSBCloseReason Reason)
    {
        if( FCmdSSLServer != Sender )
        {
            if( FDataSSLServer == Sender )
            {
                // The status changes to shutting-down only while encrypted output is still
                // spooled. If the spool is empty, the status is left unchanged.
                if( FDataOutSSLSpoolLen > 0 )
                {
                    if( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerCloseConnection", "SSL connection for Data closed");
                    FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisShuttingDownSSL;
                }
            }
        }
        else
        {
            if( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerCloseConnection", "SSL connection for CMD closed");
            // A close that happens while the control channel is being cleared is not recorded as a
            // client-side closure.
            if( !FClearingControlChannel )
                FControlChannelClosed = true;
        }
    }

    protected final void handleSSLServerCertificateValidate(TObject Sender, TElX509Certificate X509Certificate, TElX509CertificateValidateResult Result)
    {
        // Certificate validation requires a handler. Without one, the server throws error 73740
        // rather than accepting or rejecting the certificate silently.
        if( ((FpcBaseProcVarType)FOnCertificateValidate).method.code == null )
            throw new EElSecureServerError(73740, "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.");
        TSBFTPSServerCertificateValidateEvent tmpVar = FOnCertificateValidate;
        // The third argument tells the handler which channel it is validating: false for the
        // command channel, true for the data channel.
        tmpVar.invoke(Sender, X509Certificate, false, Result);
    }

    protected final void handleDataSSLServerCertificateValidate(TObject Sender, TElX509Certificate X509Certificate, TElX509CertificateValidateResult Result)
    {
        if( ((FpcBaseProcVarType)FOnCertificateValidate).method.code == null )
            throw new EElSecureServerError(73740, "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.");
        TSBFTPSServerCertificateValidateEvent tmpVar = FOnCertificateValidate;
        tmpVar.invoke(Sender, X509Certificate, true, Result);
    }

    protected final byte[] handleSSLServerRemoteSign(TObject Sender, TElPublicKeyMaterial Key, TElPublicKeyCrypto AlgorithmDetails, byte[] Hash)
    {
        byte[] result;
        result = new byte[0];
        // If no remote-sign handler is assigned, an empty signature is returned.
        if( ((FpcBaseProcVarType)FOnRemoteSign).method.code != null )
        {
            TSBSSLRemoteSignEvent tmpVar = FOnRemoteSign;
            result = tmpVar.invoke(this, Key, AlgorithmDetails, Hash);
        }
        return result;
    }

    protected final byte[] handleSSLServerRemoteDecrypt(TObject Sender, TElPublicKeyMaterial Key, TElPublicKeyCrypto AlgorithmDetails, byte[] Plaintext)
    {
        byte[] result;
        result = new byte[0];
        // If no remote-decrypt handler is assigned, an empty result is returned.
        if( ((FpcBaseProcVarType)FOnRemoteDecrypt).method.code != null )
        {
            TSBSSLRemoteDecryptEvent tmpVar = FOnRemoteDecrypt;
            result = tmpVar.invoke(this, Key, AlgorithmDetails, Plaintext);
        }
        return result;
    }

    /**
     * One processing pass over the connection. It throws if the server is not active.
     */
    public final void dataAvailable()
    {
        if( !FActive )
            throw new EElFTPSServerError("Server is not opened");
        // The order matters. Incoming command bytes are read first, then parsed, and the replies
        // that result are sent before any data transfer proceeds in the same pass.
        readCommandData();
        processCommandData();
        sendReplyData();

        if( FUploadInProgress || FDownloadInProgress )
            performTransfer();
    }

    protected final String listLineForFile(TElFTPSServerFileInfo fi)
    {
        String result;
        String s, r, l, p;
        if (fi != null)
        {
            // When attribute 32 is not among the included attributes, the real permissions are not
            // used. Permissions are synthesized instead: 0777 for most entries, and 01777 (sticky
            // bit set) when the file type ordinal is 1.
            if (!fi.attributeIncluded(32))
            {
                if (fi.getFileType().fpcOrdinal() != 1)
                    p = SBFTPSCommon.unixPermissionsToStringRwx(0777);
                else
                    p = SBFTPSCommon.unixPermissionsToStringRwx(01777);
            }
            else
                p = SBFTPSCommon.unixPermissionsToStringRwx(fi.getUnixPermissions());
            r = p + "    1";
            r = r + " user    ";
            r = r + " group     ";

            s = SBStrUtils.intToStr(fi.getSize());
            // The size is left-padded with spaces to at least 12 characters so the columns line
            // up. For example, 4096 becomes "        4096". Longer numbers are kept as they are
            // and are never truncated.
            while (s == null || s.length() < 12)
                s = " " + s;

            r = r + s + " ";
            // The month index comes straight from getMonth(), so the table must have an entry for
            // every value that getMonth() can return. A shorter table would throw
            // ArrayIndexOutOfBoundsException here.
            r = r + listLineForFile$$334$Monthes[fi.getModificationDate().getMonth()] + " ";
            s = SBStrUtils.intToStr(fi.getModificationDate().getDate());
            // The day is padded to width 4, so 5 becomes "   5". This gives the wide gap after the
            // month name.
            while (s == null || s.length() < 4)
                s = " " + s;
            r = r + s;
            // Entries modified more than 180 days before the current UTC time show the year in
            // place of the time of day, as in "Jan    5 2021 ". Newer entries show "HH:MM", as in
            // "Jan    5 09:07 ".
            if (SBDateUtils.dateTimeBefore(fi.getModificationDate(), SBDateUtils.dateTimeAddDays(SBDateUtils.dateTimeUtcNow(), -180)))
                r = r + " " + SBStrUtils.intToStr(1900 + fi.getModificationDate().getYear()) + " ";
            else
            {
                l = SBStrUtils.intToStr(SBDateUtils.dateTimeGetHour(fi.getModificationDate()));
                while (l == null || l.length() < 2)
                    l = "0" + l;
                r = r + " " + l;
                l = SBStrUtils.intToStr(SBDateUtils.dateTimeGetMinute(fi.getModificationDate()));
                while (l == null || l.length() < 2)
                    l = "0" + l;
                r = r + ":" + l + " ";
            }
            // Each listing line ends with CRLF, as FTP text transfers require.
            result = r + fi.getName() + "\r\n";
        }
        else
            result = "total 8\r\n";
        return result;
    }
}
