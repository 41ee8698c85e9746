package obnorix.FTPSServer;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * Server side of the FTP control channel; each processCommandXxx handles one verb and answers
 * through sendCommandReply/sendReply.
 */
public class TElFTPSServer extends TSBBaseObject
{
	protected boolean FAuthenticated;
	protected boolean FListInProgress;
	protected boolean FReplySent;
	protected TSBFTPSServerDirectoryRequestEvent FOnFileListRequest = new TSBFTPSServerDirectoryRequestEvent();
	protected TSBFTPSServerFileListItemRequestEvent FOnFileListItemRequest = new TSBFTPSServerFileListItemRequestEvent();
	protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();
	protected byte [] FTransferSpool;
	protected int FTransferSpoolLen;
	protected boolean FDownloadInProgress;
	protected int FMLSDFileAttributes;
	protected TElFTPSServerFileInfo FTemporaryFileInfo;
	protected TElFTPSServerMessageTable FMessageTable;

	/**
	 * LIST: checks login, a free data channel and both list handlers, asks the handler to open the
	 * listing, then starts a download-style transfer.
	 */
	protected void processCommandList(String Param)
	{
		String filename;
		TSBInteger errCode = new TSBInteger();
		TSBBoolean success = new TSBBoolean();
		TSBString filenameStr = new TSBString();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandList", "Param: " + Param);
		if (!FAuthenticated)
		{
			sendCommandReply("LIST", "", 530);
			return;
		}
		if (getTransferInProgress())
		{
			sendCommandReply("LIST", Param, 550);
			return;
		}
		// Both the directory request and the per-item handler must be assigned, since the listing
		// is built from one then the other; without either the command is refused with 550.
		if (!(FOnFileListRequest.method.code != null && FOnFileListItemRequest.method.code != null))
		{
			sendCommandReply("LIST", Param, 550);
			return;
		}
		// The error code is preset to a nonzero value, so a handler that never sets it counts as a
		// failure rather than success.
		TSBInteger.assign(104448).fpcDeepCopy(errCode);
		TSBString.assign(Param).fpcDeepCopy(filenameStr);
		FOnFileListRequest.invoke(this, filenameStr, errCode);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandList", "ErrorCode: " + SBStrUtils.intToStr(errCode.value));
		// Any nonzero code from the handler is mapped through vfsCodeToFTPCode and ends the
		// command before a data connection is requested.
		if (TSBInteger.not_equal(errCode, 0))
		{
			sendCommandReply("LIST", Param, vfsCodeToFTPCode(TSBInteger.assign(errCode)));
			return;
		}
		doDataConnectionNeeded(success);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandList", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
		// When no data connection is obtained, nothing is replied here.
		if (!TSBBoolean.assign(success))
			return;
		// Cleared before the transfer starts.
		FReplySent = false;
		TSBBoolean.assign(false).fpcDeepCopy(success);
		prepareTransfer();
		// Built from a null file info; its bytes become the first spool contents.
		filename = listLineForFile(null);
		// Preload the transfer spool with the listing line only when it fits
		byte[] for_var0 = SBUtils.bytesOfString(filename);
		if ((for_var0 != null ? for_var0.length : 0) > 0)
		{
			byte[] for_var1 = FTransferSpool;
			// The test is strictly less than, so a line exactly as long as the spool is dropped
			// and the spool starts empty.
			if ((for_var0 != null ? for_var0.length : 0) < (for_var1 != null ? for_var1.length : 0))
			{
				FTransferSpoolLen = (for_var0 != null ? for_var0.length : 0);
				SBBufferUtils.sbMove(for_var0, 0, for_var1, 0, FTransferSpoolLen);
			}
			else
				FTransferSpoolLen = 0;
		}
		else
			FTransferSpoolLen = 0;
		// Both flags are raised last, after the spool is ready, so the transfer never sees a
		// half-filled spool.
		FDownloadInProgress = true;
		FListInProgress = true;
	}

	/**
	 * NLST follows the same checks and order as LIST but leaves the spool unfilled, so the
	 * transfer starts from an empty spool.
	 */
	protected void processCommandNlst(String Param)
	{
		TSBInteger errCode = new TSBInteger();
		TSBBoolean success = new TSBBoolean();
		TSBString filenameStr = new TSBString();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNlst", "Param: " + Param);
		if (!FAuthenticated)
		{
			sendCommandReply("NLST", "", 530);
			return;
		}
		if (getTransferInProgress())
		{
			sendCommandReply("NLST", Param, 550);
			return;
		}
		if (!(FOnFileListRequest.method.code != null && FOnFileListItemRequest.method.code != null))
		{
			sendCommandReply("NLST", Param, 550);
			return;
		}
		// Reset before doDataConnectionNeeded fills it.
		TSBBoolean.assign(false).fpcDeepCopy(success);
		TSBString.assign(Param).fpcDeepCopy(filenameStr);
		// Nonzero preset, as in LIST, so an untouched code is treated as an error.
		TSBInteger.assign(104448).fpcDeepCopy(errCode);
		FOnFileListRequest.invoke(this, filenameStr, errCode);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNlst", "ErrorCode: " + SBStrUtils.intToStr(errCode.value));
		if (TSBInteger.not_equal(errCode, 0))
		{
			sendCommandReply("NLST", Param, vfsCodeToFTPCode(TSBInteger.assign(errCode)));
			return;
		}
		doDataConnectionNeeded(success);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNlst", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
		if (!TSBBoolean.assign(success))
			return;
		FReplySent = false;
		TSBBoolean.assign(false).fpcDeepCopy(success);
		prepareTransfer();
		FDownloadInProgress = true;
		FListInProgress = true;
	}

	/**
	 * MLST answers on the control channel only, with no data connection, filling
	 * FTemporaryFileInfo through the file info handler.
	 */
	protected void processCommandMlst(String Param)
	{
		TSBInteger errCode = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", "Param: " + Param);
		if (!FAuthenticated)
		{
			sendCommandReply("MLST", "", 530);
			return;
		}
		if (getTransferInProgress())
		{
			sendCommandReply("MLST", Param, 550);
			return;
		}
		if (!(FOnFileInfoNeeded.method.code != null))
		{
			sendCommandReply("MLST", Param, 550);
			return;
		}
		TSBInteger.assign(104448).fpcDeepCopy(errCode);
		// Limits the facts in the reply to the attributes chosen for machine listings.
		FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", "TemporaryFileInfo Name: " + FTemporaryFileInfo.getName());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", "TemporaryFileInfo Size: " + SBStrUtils.intToStr(FTemporaryFileInfo.getSize()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", "TemporaryFileInfo UnixPermissions: " + SBStrUtils.intToStr(FTemporaryFileInfo.getUnixPermissions()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", "TemporaryFileInfo FileType: " + SBStrUtils.intToStr(FTemporaryFileInfo.getFileType().fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", "TemporaryFileInfo CreationDate: " + SBDateUtils.dateTimeToString(FTemporaryFileInfo.getCreationDate()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", "TemporaryFileInfo ModificationDate: " + SBDateUtils.dateTimeToString(FTemporaryFileInfo.getModificationDate()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", "TemporaryFileInfo Owner: " + FTemporaryFileInfo.getOwner());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", "TemporaryFileInfo Group: " + FTemporaryFileInfo.getGroup());
		}
		doFileInfoNeeded(Param, FTemporaryFileInfo, errCode);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", "ErrorCode: " + SBStrUtils.intToStr(errCode.value));
		// A failed lookup maps to an FTP code and no fact line is sent.
		if (TSBInteger.not_equal(errCode, 0))
		{
			sendCommandReply("MLST", Param, vfsCodeToFTPCode(TSBInteger.assign(errCode)));
			return;
		}
		String tfact = mListLineForFile(FTemporaryFileInfo);
		String msg = FMessageTable.getMessage(250, "MLST");
		// The index is compared with 1, so a placeholder found at index 0 is not replaced.
		if (SBStrUtils.stringIndexOf(msg, "%path%") >= 1)
			msg = SBStrUtils.stringReplace(msg, "%path%", Param);
		// Multi-line 250 reply: header line, fact line, closing line
		String reply = SBStrUtils.intToStr(250) + "-" + msg + "\r\n";
		reply = reply + " " + tfact;
		reply = reply + SBStrUtils.intToStr(250) + " End\r\n";
		sendReply(250, reply, "MLST", true);
	}


}
