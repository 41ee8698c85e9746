package obnorix.FTPSServer;

import org.freepascal.rtl.TObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElSocket;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * Session thread that routes FTPS server callbacks to its own events and falls back to the file
 * system adapter. Before-events use 1 as the default, 2 for handler-performed actions and 3 for
 * refusal.
 */
public class TElSimpleFTPSServerSessionThread extends obnorix.Base.TElThread
{
    protected obnorix.FTPSServer.TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new obnorix.FTPSServer.TSBFTPSServerBeforeSendReplyEvent();
    protected obnorix.FTPSServer.TSBFTPSServerSiteCommandEvent FOnSiteCommand = new obnorix.FTPSServer.TSBFTPSServerSiteCommandEvent();
    protected obnorix.FTPSServer.TSBFTPSServerBeforeRemoveFileEvent FOnBeforeRemoveFile = new obnorix.FTPSServer.TSBFTPSServerBeforeRemoveFileEvent();
    protected obnorix.FTPSServer.TSBFTPSServerBeforeFileRenameEvent FOnBeforeFileRename = new obnorix.FTPSServer.TSBFTPSServerBeforeFileRenameEvent();
    protected obnorix.FTPSServer.TSBFTPSServerRemoveFileEvent FOnRemoveFile = new obnorix.FTPSServer.TSBFTPSServerRemoveFileEvent();
    protected obnorix.FTPSServer.TSBFTPSServerFileRenameEvent FOnFileRename = new obnorix.FTPSServer.TSBFTPSServerFileRenameEvent();
    protected obnorix.FTPSServer.TSBFTPSServerRemoveFileResultEvent FOnRemoveFileResult = new obnorix.FTPSServer.TSBFTPSServerRemoveFileResultEvent();
    protected obnorix.FTPSServer.TSBFTPSServerFileRenameResultEvent FOnFileRenameResult = new obnorix.FTPSServer.TSBFTPSServerFileRenameResultEvent();
    protected obnorix.FTPSServer.TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new obnorix.FTPSServer.TSBFTPSServerCertificateValidateEvent();
    protected obnorix.SSLCommon.TSBSSLRemoteSignEvent FOnRemoteSign = new obnorix.SSLCommon.TSBSSLRemoteSignEvent();
    protected obnorix.SSLCommon.TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new obnorix.SSLCommon.TSBSSLRemoteDecryptEvent();
    
    protected TElSocket FDataSocket;
    
    protected long FRestartAt;
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    
    protected TElMemoryCertStorage FClientChain;
    
    protected final void handleFTPSServerFileRemoveRequest(TObject sender, String path, TSBInteger resultCode)
    {
        TSBInteger beforeResult = new TSBInteger();

        // Logging runs only when a dumper exists and its level ordinal is nonzero. Ordinal 0
        // disables it.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRemoveRequest", "Path: " + path);

        TSBInteger.assign(1).fpcDeepCopy(beforeResult);
        if (FOnBeforeRemoveFile.method.code != null)
        {
            // The handler may set 3 to refuse. That returns 104449 at once, skipping the result
            // event and the closing log, and leaves FRestartAt untouched.
            FOnBeforeRemoveFile.invoke(this, (String) path, (TSBInteger) beforeResult);
            if (TSBInteger.equal(beforeResult, 3))
            {
                TSBInteger.assign(104449).fpcDeepCopy(resultCode);
                return;
            }
        }

        // Every request handled here clears the pending restart offset once it gets past the
        // before-event, so a restart offset never carries over to a later command.
        FRestartAt = 0;

        // When checkReadOnly returns true, no file is touched. The result event still fires with
        // whatever resultCode then holds.
        if (!(checkReadOnly(resultCode)))
        {
            // This preset is the starting value FOnRemoveFile sees. The adapter branch always
            // overwrites it.
            TSBInteger.assign(104448).fpcDeepCopy(resultCode);

            // A before-handler result of 2 hands the removal to FOnRemoveFile. Any other value,
            // including the default 1, removes through the file system adapter.
            if (!(TSBInteger.equal(beforeResult, 2)))
            {
                String localPath = localPathForPath(appendToCurrentDirectory(path));
                // A missing file gives 103426 without calling fileDelete.
                if(!(FFileSystemAdapter.fileExists(localPath)))
                {
                    TSBInteger.assign(103426).fpcDeepCopy(resultCode);
                }
                else
                {
                    TSBInteger.assign(FFileSystemAdapter.fileDelete(localPath)).fpcDeepCopy(resultCode);
                }

            }
            else
            {
                // Result 2 with no FOnRemoveFile handler gives 103474 instead of silently
                // succeeding.
                if (FOnRemoveFile.method.code == null)
                {
                    TSBInteger.assign(103474).fpcDeepCopy(resultCode);
                }
                else
                {
                    FOnRemoveFile.invoke(this, (String) path, (TSBInteger) resultCode);
                }

            }

        }

        if (FOnRemoveFileResult.method.code != null)
            FOnRemoveFileResult.invoke(this, (String) path, (TSBInteger) resultCode);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRemoveRequest", "ErrorCode: " + SBStrUtils.intToStr(resultCode.value));
    }
    
    protected final void handleFTPSServerFileRenameRequest(TObject sender, String oldName, String newName, TSBInteger resultCode)
    {
        TSBInteger beforeResult = new TSBInteger();

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRenameRequest", "OldName: " + oldName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRenameRequest", "NewName: " + newName);
        }

        TSBInteger.assign(1).fpcDeepCopy(beforeResult);
        if (FOnBeforeFileRename.method.code != null)
        {
            FOnBeforeFileRename.invoke(this, (String) oldName, (String) newName, (TSBInteger) beforeResult);
            // Same refusal rule as removal: 3 returns 104449 and skips the result event, the final
            // log and the FRestartAt reset.
            if (TSBInteger.equal(beforeResult, 3))
            {
                TSBInteger.assign(104449).fpcDeepCopy(resultCode);
                return;
            }
        }

        FRestartAt = 0;

        if (!(checkReadOnly(resultCode)))
        {
            if (!(TSBInteger.equal(beforeResult, 2)))
            {
                // Both names are resolved against the current directory before mapping to local
                // paths, so relative and absolute names are treated alike.
                String localOldPath = localPathForPath(appendToCurrentDirectory(oldName));
                String localNewPath = localPathForPath(appendToCurrentDirectory(newName));

                TSBInteger.assign(FFileSystemAdapter.fileMove(localOldPath, localNewPath)).fpcDeepCopy(resultCode);
            }
            else
            {
                // Unlike removal, FOnFileRename starts from 0. A handler that leaves the value
                // alone therefore reports 0.
                TSBInteger.assign(0).fpcDeepCopy(resultCode);

                if (FOnFileRename.method.code == null)
                {
                    TSBInteger.assign(103474).fpcDeepCopy(resultCode);
                }
                else
                {
                    FOnFileRename.invoke(this, (String) oldName, (String) newName, (TSBInteger) resultCode);
                }

            }

        }

        if (FOnFileRenameResult.method.code != null)
            FOnFileRenameResult.invoke(this, (String) oldName, (String) newName, (TSBInteger) resultCode);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRenameRequest", "ErrorCode: " + SBStrUtils.intToStr(resultCode.value));
    }
    
    protected final void handleFTPSServerStatusRequest(TObject sender, TSBString status)
    {
        FRestartAt = 0;
        // Status always reports OK and also clears the restart offset.
        TSBString.assign("OK").fpcDeepCopy(status);
    }
    
    protected final void handleFTPSServerSiteCommand(TObject sender, String parameters, TSBInteger resultCode, TSBString response)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerSiteCommand", "Parameters: " + parameters);

        FRestartAt = 0;

        // With no handler, resultCode and response go back exactly as the caller passed them in.
        if (FOnSiteCommand.method.code != null)
            FOnSiteCommand.invoke(this, (String) parameters, (TSBInteger) resultCode, (TSBString) response);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerSiteCommand", "ErrorCode: " + SBStrUtils.intToStr(resultCode.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerSiteCommand", "Response: " + response.value);
        }
    }
    
    protected final void handleFTPSServerBeforeSendReply(TObject sender, TSBInteger code, TSBString reply, String command)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerBeforeSendReply", "Command: " + command);

        // The handler may change code and reply. The log below records the values after the
        // handler ran.
        if (FOnBeforeSendReply.method.code != null)
            FOnBeforeSendReply.invoke(this, (TSBInteger) code, (TSBString) reply, (String) command);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerBeforeSendReply", "Code: " + SBStrUtils.intToStr(code.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerBeforeSendReply", "Reply: " + reply.value);
        }   
    }
    
    protected final void handleFTPSServerCertificateValidate(TObject sender, TElX509Certificate certificate, boolean validate, TElX509CertificateValidateResult result)
    {
        // The defaults reject the certificate, so with no FOnCertificateValidate handler the
        // client certificate is invalid.
        result.Validity = TSBCertificateValidity.cvInvalid;
        result.Reason = 0;

        // FClientChain only ever holds the certificate from the latest validation call.
        FClientChain.clear();
        FClientChain.add(certificate, false);
        if (FOnCertificateValidate.method.code != null)
            FOnCertificateValidate.invoke(this, (TElX509Certificate) certificate, validate, (TElX509CertificateValidateResult) result);
    }
    
    protected final byte[] handleFTPSServerRemoteSign(TObject sender, TElPublicKeyMaterial keyMaterial, TElPublicKeyCrypto crypto, byte[] hash)
    {
        byte[] result;
        // With no FOnRemoteSign handler, an empty signature is returned.
        result = new byte[0];
        if (FOnRemoteSign.method.code != null)
            result = FOnRemoteSign.invoke(this, (TElPublicKeyMaterial) keyMaterial, (TElPublicKeyCrypto) crypto, (byte[]) hash);

        return result;
    }
    
    protected final byte[] handleFTPSServerRemoteDecrypt(TObject sender, TElPublicKeyMaterial keyMaterial, TElPublicKeyCrypto crypto, byte[] premasterSecret)
    {
        byte[] result;
        // With no FOnRemoteDecrypt handler, an empty result is returned.
        result = new byte[0];
        if (FOnRemoteDecrypt.method.code != null)
            result = FOnRemoteDecrypt.invoke(this, (TElPublicKeyMaterial) keyMaterial, (TElPublicKeyCrypto) crypto, (byte[]) premasterSecret);

        return result;
    }
    
    /**
     * Returns false when no data socket exists.
     */
    public final boolean getDataConnectionOpened()
    {
        // socket state 4 means connected
        return (FDataSocket != null) && (FDataSocket.getState() == 4);
    }
}
