package obnorix.FTPSClient;

import java.io.File;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElFileOperationEventParams;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBFileCopyMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBSentTextDataEvent;
import obnorix.Base.TSBReceivedTextDataEvent;
import obnorix.SSLClient.TElCommandSSLClient;
import obnorix.SSLClient.TElSSLClient;
import obnorix.SSLClient.TElSimpleSSLClient;
import obnorix.SSLCommon.TElSSLConnectionInfo;
import obnorix.SSLCommon.TSBSSLMode;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;

/**
 * FTP client (RFC 959) with FTP over TLS (RFC 4217): the control channel is the inherited command
 * client, the data channel is a TElSimpleSSLClient opened for each transfer (PASV/EPSV) or a
 * listening TElSocket (PORT, plain data only).
 */
public class TElSimpleFTPSClient extends TElCommandSSLClient
{
	protected String FUsername = "";
	protected String FPassword = "";
	protected String FAccountInfo = "";
	protected boolean FUseSSL;
	protected TSBSSLMode FSSLMode = TSBSSLMode.smExplicit;
	protected short FAuthCmd = SBSimpleFTPS.acAuto;
	protected boolean FPassiveMode = true;
	protected boolean FEncryptDataChannel;
	protected boolean FAdjustPasvAddress;
	protected boolean FModeZ;
	protected boolean FModeZActive;
	protected short FTransferType = SBSimpleFTPS.ttBinary;
	protected int FOptions;
	protected byte[] FLocalNewLineConvention = new byte[] {13, 10};
	protected int FFTPBufferSize = 65536;
	protected int FFTPTextBufferSize = 1024;
	protected int FListenTimeout = 60000;
	protected int FTransferTimeout = 60000;
	protected int FTransferKeepAliveInterval;
	protected int FConcurrentConnections = 1;
	protected long FMinSizeForConcurrentDownload = 1048576;
	protected boolean FForceSingleConnection;
	protected boolean FUseProxySettingsForDataChannel;
	protected boolean FUseSIZECmd = true;
	protected boolean FExtMLSTSupported;
	protected boolean FExtMDTMSupported;
	protected boolean FExtMFMTSupported;
	protected boolean FExtSIZESupported;
	protected boolean FExtRESTSupported;
	protected boolean FExtXCRCSupported;
	protected boolean FExtXMD5Supported;
	protected boolean FExtXSHA1Supported;
	protected boolean FExtOPTSUTF8Supported;
	protected boolean FExtHOSTSupported;
	protected boolean FExtEPSVSupported;
	protected boolean FDataProtected;
	protected boolean FEvtOriginatesFromDataChannel;
	protected long FTotalDataBytesSent;
	protected long FTotalDataBytesReceived;
	protected TElClientSocketBinding FDataSocketBinding = new TElClientSocketBinding();
	protected TElSimpleSSLClient FDataClient;
	protected TElSocket FDataListener;
	protected TSBFTPSTextDataEvent FOnControlSend = new TSBFTPSTextDataEvent();
	protected TSBFTPSTextDataEvent FOnControlReceive = new TSBFTPSTextDataEvent();
	protected TSBFTPSTextDataAsStringEvent FOnControlSendAsString = new TSBFTPSTextDataAsStringEvent();
	protected TSBFTPSTextDataAsStringEvent FOnControlReceiveAsString = new TSBFTPSTextDataAsStringEvent();
	protected TSBFTPSTextDataAsStringEvent FOnTextDataLineAsString = new TSBFTPSTextDataAsStringEvent();
	protected TSBFTPFileOperationEvent FOnFileOperation = new TSBFTPFileOperationEvent();
	protected TSBFTPFileOperationResultEvent FOnFileOperationResult = new TSBFTPFileOperationResultEvent();
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected TSBProgressEvent FOnProgressInternal = new TSBProgressEvent();
	protected TSBFTPSRemoteSignEvent FOnFTPSRemoteSign = new TSBFTPSRemoteSignEvent();
	protected TSBFTPSInnerClientEvent FOnInnerClientCreated = new TSBFTPSInnerClientEvent();
	protected TSBFTPSInnerClientEvent FOnInnerClientDestroyed = new TSBFTPSInnerClientEvent();
	protected TSBFTPSInnerClientEvent FOnInnerClientLoggedIn = new TSBFTPSInnerClientEvent();

	public TElSimpleFTPSClient()
	{
		super();
		setPort(21);
		FOnSent = new TSBSentTextDataEvent(this, "handleControlSent", new Class[] {TObject.class, byte[].class});
		FOnReceived = new TSBReceivedTextDataEvent(this, "handleControlReceived", new Class[] {TObject.class, byte[].class});
	}

	@Override
	public void Destroy()
	{
		closeDataChannel();
		super.Destroy();
	}

	protected final void handleControlSent(TObject sender, byte[] data)
	{
		if (FOnControlSend.method.code != null)
			FOnControlSend.invoke(this, data);
		if (FOnControlSendAsString.method.code != null)
			FOnControlSendAsString.invoke(this, SBUtils.stringOfBytes(data));
	}

	protected final void handleControlReceived(TObject sender, byte[] data)
	{
		if (FOnControlReceive.method.code != null)
			FOnControlReceive.invoke(this, data);
		if (FOnControlReceiveAsString.method.code != null)
			FOnControlReceiveAsString.invoke(this, SBUtils.stringOfBytes(data));
	}

	protected final byte[] handleRemoteSign(TObject sender, TElPublicKeyMaterial material, TElPublicKeyCrypto crypto, byte[] inBuffer)
	{
		return FOnFTPSRemoteSign.invoke(this, sender == getClient(), material, crypto, inBuffer);
	}

	/**
	 * Copies the connection settings of source: address, credentials, TLS and transfer settings.
	 */
	public final void assign(TElSimpleFTPSClient source)
	{
		super.assign(source);
		setAddress(source.getAddress());
		setPort(source.getPort());
		FUsername = source.FUsername;
		FPassword = source.FPassword;
		FAccountInfo = source.FAccountInfo;
		FUseSSL = source.FUseSSL;
		FSSLMode = source.FSSLMode;
		FAuthCmd = source.FAuthCmd;
		FPassiveMode = source.FPassiveMode;
		FEncryptDataChannel = source.FEncryptDataChannel;
		FAdjustPasvAddress = source.FAdjustPasvAddress;
		FModeZ = source.FModeZ;
		FTransferType = source.FTransferType;
		FOptions = source.FOptions;
		FLocalNewLineConvention = source.FLocalNewLineConvention;
		FFTPBufferSize = source.FFTPBufferSize;
		FFTPTextBufferSize = source.FFTPTextBufferSize;
		FListenTimeout = source.FListenTimeout;
		FTransferTimeout = source.FTransferTimeout;
		FTransferKeepAliveInterval = source.FTransferKeepAliveInterval;
		FUseProxySettingsForDataChannel = source.FUseProxySettingsForDataChannel;
		FUseSIZECmd = source.FUseSIZECmd;
		setSocketTimeout(source.getSocketTimeout());
		setCertStorage(source.getCertStorage());
		setClientCertStorage(source.getClientCertStorage());
		setVersions(source.getVersions());
		setUseSSLSessionResumption(source.getUseSSLSessionResumption());
	}

	/* ---------------- connection ---------------- */

	/**
	 * Connects and reads the greeting; with explicit TLS it then sends AUTH and starts TLS on the
	 * control channel.
	 */
	@Override
	public void open()
	{
		if (getActive())
			throw new EElFTPSError(SBSimpleFTPS.ERROR_FACILITY_FTPS + 3, SBSimpleFTPS.SConnAlreadyEstablished);
		FInBuffer = null;
		FDataProtected = false;
		FModeZActive = false;
		setEnabled(FUseSSL && FSSLMode == TSBSSLMode.smImplicit);
		super.open();
		short code = getReply();
		if (code != 220)
			throw new EElFTPSUnacceptedReplyError(SBSimpleFTPS.SB_FTPS_ERROR_UNACCEPTED_REPLY_CODE, code, SBSimpleFTPS.SUnacceptedReply, code);
		if (FUseSSL && FSSLMode != TSBSSLMode.smImplicit)
		{
			boolean accepted = false;
			if (FAuthCmd == SBSimpleFTPS.acAuto)
			{
				for (int i = 0; i < 2 && !accepted; i++)
					accepted = sendCmd("AUTH " + SBSimpleFTPS.AuthCmdParams[i], new short[0]) == 234;
			}
			else
			{
				short reply = sendCmd("AUTH " + SBSimpleFTPS.AuthCmdParams[FAuthCmd - 1], new short[0]);
				accepted = checkReply(reply, SBSimpleFTPS.AuthAccCodes);
			}
			if (!accepted)
				throw new EElFTPSError(SBSimpleFTPS.ERROR_FACILITY_FTPS + 4, SBSimpleFTPS.SErrorSSLNegotiation);
			startTLS();
		}
	}

	/**
	 * Sends USER/PASS (and ACCT when asked for), then protects the data channel, reads the FEAT
	 * list and sets the transfer type.
	 */
	public final void login()
	{
		short code = cmd("USER " + FUsername, new short[] {230, 331, 332});
		if (code == 331)
			code = cmd("PASS " + FPassword, new short[] {230, 202, 332});
		if (code == 332)
			cmd("ACCT " + FAccountInfo, SBSimpleFTPS.AcctAccCodes);
		if (FUseSSL)
		{
			cmd("PBSZ 0", SBSimpleFTPS.PbszAccCodes);
			if (FEncryptDataChannel)
			{
				if (sendCmd("PROT P", new short[0]) != 200)
					throw new EElFTPSError(SBSimpleFTPS.ERROR_FACILITY_FTPS + 5, SBSimpleFTPS.SServerDoesNotSupportRequestedDCProtMode);
				FDataProtected = true;
			}
			else
			{
				cmd("PROT C", SBSimpleFTPS.OKAccCodes);
				FDataProtected = false;
			}
		}
		readFeatures();
		if (FExtOPTSUTF8Supported)
			sendCmd("OPTS UTF8 ON", new short[0]);
		setTransferType(FTransferType);
		if (FModeZ)
			FModeZActive = cmd("MODE Z", SBSimpleFTPS.ModeZAccCodes) == 200;
	}

	protected final void readFeatures()
	{
		FExtMLSTSupported = false;
		FExtMDTMSupported = false;
		FExtMFMTSupported = false;
		FExtSIZESupported = false;
		FExtRESTSupported = false;
		FExtXCRCSupported = false;
		FExtXMD5Supported = false;
		FExtXSHA1Supported = false;
		FExtOPTSUTF8Supported = false;
		FExtHOSTSupported = false;
		FExtEPSVSupported = false;
		if (cmd("FEAT", SBSimpleFTPS.FeatAccCodes) != 211)
			return;
		String[] lines = getLastReply().split("\r?\n");
		for (int i = 1; i < lines.length - 1; i++)
		{
			String feat = lines[i].trim().toUpperCase();
			if (feat.startsWith("MLST") || feat.startsWith("MLSD"))
				FExtMLSTSupported = true;
			else if (feat.startsWith("MDTM"))
				FExtMDTMSupported = true;
			else if (feat.startsWith("MFMT"))
				FExtMFMTSupported = true;
			else if (feat.startsWith("SIZE"))
				FExtSIZESupported = true;
			else if (feat.startsWith("REST STREAM"))
				FExtRESTSupported = true;
			else if (feat.startsWith("XCRC"))
				FExtXCRCSupported = true;
			else if (feat.startsWith("XMD5"))
				FExtXMD5Supported = true;
			else if (feat.startsWith("XSHA1"))
				FExtXSHA1Supported = true;
			else if (feat.startsWith("UTF8"))
				FExtOPTSUTF8Supported = true;
			else if (feat.startsWith("HOST"))
				FExtHOSTSupported = true;
			else if (feat.startsWith("EPSV"))
				FExtEPSVSupported = true;
		}
	}

	/**
	 * Sends QUIT and closes the connection; with silent set, errors of QUIT are not reported.
	 */
	@Override
	public void close(boolean silent)
	{
		closeDataChannel();
		try
		{
			if (getActive())
				sendCmd("QUIT", new short[0]);
		}
		catch (RuntimeException e)
		{
			if (!silent)
				throw e;
		}
		finally
		{
			super.close(true);
			FInBuffer = null;
		}
	}

	/**
	 * Sends CCC and drops TLS from the control channel; closeControlChannel asks for a full TLS
	 * shutdown (close_notify exchange) rather than a non-blocking one.
	 */
	public final void clearCommandChannel(boolean closeControlChannel)
	{
		cmd("CCC", SBSimpleFTPS.CccAccCodes);
		stopTLS(!closeControlChannel);
	}

	public final void noop()
	{
		cmd("NOOP", SBSimpleFTPS.OKAccCodes);
	}

	public final void abort()
	{
		closeDataChannel();
		finishAbort(false);
	}

	/**
	 * Sends ABOR and reads its replies: a 426/450/451 for the broken transfer comes first, and
	 * when the transfer had already completed (transferDone) its 226 comes before the ABOR reply.
	 */
	protected final void finishAbort(boolean transferDone)
	{
		short code = sendCmd("ABOR", new short[0]);
		if (code == 426 || code == 450 || code == 451 || (transferDone && code == 226 && (((FInBuffer != null) && FInBuffer.length > 0) || canReceive(1000))))
			code = getReply();
		if (!checkReply(code, SBSimpleFTPS.AborAccCodes))
			throw new EElFTPSUnacceptedReplyError(SBSimpleFTPS.SB_FTPS_ERROR_UNACCEPTED_REPLY_CODE, code, SBSimpleFTPS.SUnacceptedReplyCodeCmd, code, "ABOR");
	}

	public final void acct(String accountInfo)
	{
		cmd("ACCT " + accountInfo, SBSimpleFTPS.AcctAccCodes);
	}

	/* ---------------- directories and files ---------------- */

	public final void cwd(String path)
	{
		cmd("CWD " + quoteParams(path), SBSimpleFTPS.CwdAccCodes);
	}

	public final String getCurrentDir()
	{
		cmd("PWD", SBSimpleFTPS.PwdAccCodes);
		return extractQuotedPath(getLastReply());
	}

	public final void makeDir(String path)
	{
		fileOperation(TSBFtpFileOperation.ffoMakeDir, path, "");
		try
		{
			cmd("MKD " + quoteParams(path), SBSimpleFTPS.MKDAccCodes);
		}
		catch (RuntimeException e)
		{
			fileOperationResult(TSBFtpFileOperation.ffoMakeDir, path, "", e);
			throw e;
		}
		fileOperationResult(TSBFtpFileOperation.ffoMakeDir, path, "", null);
	}

	public final void removeDir(String path)
	{
		cmd("RMD " + quoteParams(path), SBSimpleFTPS.RMDAccCodes);
	}

	public final void delete(String path)
	{
		if (!fileOperation(TSBFtpFileOperation.ffoDeleteFile, path, ""))
			return;
		try
		{
			cmd("DELE " + quoteParams(path), SBSimpleFTPS.DeleAccCodes);
		}
		catch (RuntimeException e)
		{
			fileOperationResult(TSBFtpFileOperation.ffoDeleteFile, path, "", e);
			throw e;
		}
		fileOperationResult(TSBFtpFileOperation.ffoDeleteFile, path, "", null);
	}

	public final void rename(String oldName, String newName)
	{
		cmd("RNFR " + quoteParams(oldName), SBSimpleFTPS.RNFRAccCodes);
		cmd("RNTO " + quoteParams(newName), SBSimpleFTPS.RNTOAccCodes);
	}

	/**
	 * Tries to change into path and back: a 250 reply means the directory exists.
	 */
	public final boolean directoryExists(String path)
	{
		String current = getCurrentDir();
		if (cmd("CWD " + quoteParams(path), SBSimpleFTPS.DirExistsAccCodes) != 250)
			return false;
		cwd(current);
		return true;
	}

	public final boolean fileExists(String path)
	{
		if (FExtMLSTSupported)
		{
			TElFTPFileInfo info = new TElFTPFileInfo();
			return mlst(path, info) && info.getFileType() == SBSimpleFTPS.fetFile;
		}
		return getFileSize(path) >= 0;
	}

	/**
	 * Returns the size given by SIZE, or -1 when the server refuses it for that path.
	 */
	public final long getFileSize(String path)
	{
		if (cmd("SIZE " + quoteParams(path), SBSimpleFTPS.SizeAccCodes) != 213)
			return -1;
		return SBStrUtils.strToInt64Def(getLastReply().substring(4).trim(), -1);
	}

	/**
	 * Sends MLST (RFC 3659) and fills info from the fact line; false when the server refuses.
	 */
	public final boolean mlst(String path, TElFTPFileInfo info)
	{
		if (cmd("MLST " + quoteParams(path), SBSimpleFTPS.MLSTAccCodes) != 250)
			return false;
		String[] lines = getLastReply().split("\r?\n");
		for (int i = 1; i < lines.length; i++)
		{
			if (lines[i].startsWith(" "))
			{
				TSBFTPFileInfo rec = new TSBFTPFileInfo();
				if (parseMLSDEntry(lines[i].substring(1), rec))
				{
					info.assign(rec);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reads a listing of path (MLSD where the server has it, else LIST; NLST when longList is
	 * off) and adds a TElFTPFileInfo for each entry whose name matches mask.
	 */
	public final void listDirectory(String path, ArrayList list, String mask, boolean caseSensitive, boolean longList, boolean fullPath)
	{
		String cmd;
		if (!longList)
			cmd = "NLST";
		else if (FExtMLSTSupported)
			cmd = "MLSD";
		else
			cmd = "LIST";
		if (!SBStrUtils.stringIsEmpty(path))
			cmd = cmd + " " + quoteParams(path);
		TElMemoryStream buf = new TElMemoryStream();
		try
		{
			short saved = FTransferType;
			if (saved != SBSimpleFTPS.ttASCII)
				setTransferType(SBSimpleFTPS.ttASCII);
			try
			{
				transferIn(cmd, buf, 0, -1, SBSimpleFTPS.ListAccCodes, false);
			}
			finally
			{
				if (saved != SBSimpleFTPS.ttASCII)
					setTransferType(saved);
			}
			byte[] data = new byte[(int)buf.getSize()];
			buf.setPosition(0);
			buf.read(data, 0, data.length);
			String[] lines = new String(data, FExtOPTSUTF8Supported ? java.nio.charset.StandardCharsets.UTF_8 : java.nio.charset.StandardCharsets.ISO_8859_1).split("\r?\n");
			for (String line : lines)
			{
				if (line.length() == 0)
					continue;
				if (FOnTextDataLineAsString.method.code != null)
					FOnTextDataLineAsString.invoke(this, line);
				TSBFTPFileInfo rec = new TSBFTPFileInfo();
				boolean parsed;
				if (!longList)
				{
					rec.FileName = line;
					rec.FileType = SBSimpleFTPS.fetUnknown;
					rec.FileDate = SBDateUtils.emptyDateTime();
					rec.EntryFormat = SBSimpleFTPS.fefUnknown;
					rec.RawData = line;
					parsed = true;
				}
				else if (cmd.startsWith("MLSD"))
					parsed = parseMLSDEntry(line, rec);
				else
					parsed = SBSimpleFTPS.parseUnixFileListEntry(line, rec) || SBSimpleFTPS.parseWindowsFileListEntry(line, rec);
				if (!parsed)
					continue;
				if (rec.FileType == SBSimpleFTPS.fetCurrentDirectory || rec.FileType == SBSimpleFTPS.fetParentDirectory)
					continue;
				String name = rec.FileName;
				int slash = name.lastIndexOf('/');
				if (!longList && slash >= 0)
					name = rec.FileName = name.substring(slash + 1);
				if (!matchesMask(name, mask, caseSensitive))
					continue;
				TElFTPFileInfo info = new TElFTPFileInfo();
				info.assign(rec);
				if (fullPath)
					info.setPath(SBStrUtils.stringIsEmpty(path) ? name : (path.endsWith("/") ? path + name : path + "/" + name));
				else
					info.setPath(path);
				list.add_2(info);
			}
		}
		finally
		{
			buf.Destroy();
		}
	}

	/* ---------------- transfers ---------------- */

	/**
	 * Downloads remoteName into stream; with ftmResume (or a positive offset) the transfer starts
	 * at offset (or at the end of stream when offset is negative).
	 */
	public final void downloadStream(String remoteName, TElStream stream, TSBFileTransferMode mode, long offset)
	{
		long start = 0;
		if (mode == TSBFileTransferMode.ftmAppendToEnd || mode == TSBFileTransferMode.ftmResume)
		{
			start = offset >= 0 ? offset : stream.getSize();
			stream.setPosition(start);
		}
		else if (offset > 0)
			start = offset;
		if (FConcurrentConnections >= 2 && !FForceSingleConnection)
		{
			TElFTPSTransferManager manager = new TElFTPSTransferManager(this, remoteName, getCurrentDir(), stream, start, -1);
			try
			{
				manager.execute();
			}
			finally
			{
				manager.Destroy();
			}
		}
		else
			receive(remoteName, stream, start, -1);
	}

	public final void downloadStream(String remoteName, TElMemoryStream stream, TSBFileTransferMode mode, long offset)
	{
		downloadStream(remoteName, (TElStream)stream, mode, offset);
	}

	/**
	 * Reads remoteName from startPos up to endPos (exclusive; -1 for the end of the file) into
	 * stream at its current position.
	 */
	public final void receive(String remoteName, TElStream stream, long startPos, long endPos)
	{
		transferIn("RETR " + quoteParams(remoteName), stream, startPos, endPos, SBSimpleFTPS.RetrAccCodes, FTransferType == SBSimpleFTPS.ttASCII);
	}

	public final void downloadFile(String remoteName, String localName, TSBFileTransferMode mode, long offset)
	{
		File local = new File(localName);
		if (local.exists() && !local.isFile())
			throw new EElFTPSError(SBSimpleFTPS.SB_FTPS_ERROR_LOCAL_TARGET_NOT_FILE, SBSimpleFTPS.SLocalTargetNotFile, localName);
		FLastFileSkipped = true;
		if (local.exists() && mode == TSBFileTransferMode.ftmSkip)
			return;
		if (!fileOperation(TSBFtpFileOperation.ffoDownloadFile, remoteName, localName))
			return;
		FLastFileSkipped = false;
		boolean append = local.exists() && (mode == TSBFileTransferMode.ftmAppendToEnd || mode == TSBFileTransferMode.ftmResume);
		TElFileStream stream = new TElFileStream(localName, append ? 4 : 1);
		try
		{
			if (append)
				stream.setPosition(stream.getSize());
			downloadStream(remoteName, stream, append ? mode : TSBFileTransferMode.ftmOverwrite, append ? offset : (offset > 0 ? offset : 0));
		}
		catch (RuntimeException e)
		{
			fileOperationResult(TSBFtpFileOperation.ffoDownloadFile, remoteName, localName, e);
			throw e;
		}
		finally
		{
			stream.Destroy();
		}
		fileOperationResult(TSBFtpFileOperation.ffoDownloadFile, remoteName, localName, null);
	}

	/**
	 * Uploads stream to remoteName: APPE from the stream's position for ftmAppendToEnd, else STOR,
	 * preceded by REST when resuming (at offset, or at the remote size when offset is negative)
	 * or when offset is positive, the stream then starting at that offset.
	 */
	public final void uploadStream(TElStream stream, String remoteName, TSBFileTransferMode mode, long offset)
	{
		long restart = 0;
		String cmd = "STOR ";
		if (mode == TSBFileTransferMode.ftmAppendToEnd)
			cmd = "APPE ";
		else if (mode == TSBFileTransferMode.ftmResume)
		{
			restart = offset >= 0 ? offset : getFileSize(remoteName);
			if (restart < 0)
				restart = 0;
			if (restart > stream.getSize())
				throw new EElFTPSError(SBSimpleFTPS.SB_FTPS_ERROR_RESUME_OFFSET_TOO_LARGE, SBSimpleFTPS.SResumeOffsetTooLarge, (int)restart);
		}
		else if (mode == TSBFileTransferMode.ftmSkip && getFileSize(remoteName) >= 0)
		{
			FLastFileSkipped = true;
			return;
		}
		else if (offset > 0)
			restart = offset;
		if (restart > 0)
			stream.setPosition(restart);
		transferOut(cmd + quoteParams(remoteName), stream, restart);
	}

	public final void uploadFile(String localName, String remoteName, TSBFileTransferMode mode, long offset)
	{
		File local = new File(localName);
		if (!local.isFile())
			throw new EElFTPSError(SBSimpleFTPS.SB_FTPS_ERROR_LOCAL_SOURCE_NOT_FILE, SBSimpleFTPS.SLocalSourceNotFile);
		FLastFileSkipped = true;
		if (!fileOperation(TSBFtpFileOperation.ffoUploadFile, localName, remoteName))
			return;
		FLastFileSkipped = false;
		TElFileStream stream = new TElFileStream(localName, SBStreamsOpenRead);
		try
		{
			uploadStream(stream, remoteName, mode, offset);
		}
		catch (RuntimeException e)
		{
			fileOperationResult(TSBFtpFileOperation.ffoUploadFile, localName, remoteName, e);
			throw e;
		}
		finally
		{
			stream.Destroy();
		}
		fileOperationResult(TSBFtpFileOperation.ffoUploadFile, localName, remoteName, null);
	}

	private static final int SBStreamsOpenRead = 0;

	private boolean FLastFileSkipped;

	/**
	 * Downloads every remote file in remotePath matching remoteMask into localPath; recursive
	 * descends into subdirectories, and the copy modes that delete the source delete the remote
	 * files after (or right after) each transfer.
	 */
	public final void downloadFiles(String remotePath, String remoteMask, String localPath, TSBFileTransferMode mode, TSBFileCopyMode copyMode, boolean caseSensitive, TSBCaseConversion caseConversion, boolean recursive)
	{
		ArrayList toDelete = new ArrayList();
		downloadDir(remotePath, remoteMask, localPath, mode, copyMode, caseSensitive, caseConversion, recursive, toDelete);
		for (int i = 0; i < toDelete.getCount(); i++)
			delete((String)toDelete.get(i));
	}

	protected final void downloadDir(String remotePath, String remoteMask, String localPath, TSBFileTransferMode mode, TSBFileCopyMode copyMode, boolean caseSensitive, TSBCaseConversion caseConversion, boolean recursive, ArrayList toDelete)
	{
		ArrayList entries = new ArrayList();
		listDirectory(remotePath, entries, "*", caseSensitive, true, true);
		new File(localPath).mkdirs();
		for (int i = 0; i < entries.getCount(); i++)
		{
			TElFTPFileInfo info = (TElFTPFileInfo)entries.get(i);
			String entryName = info.getName();
			if (entryName.equals(".") || entryName.equals("..") || entryName.indexOf('/') >= 0 || entryName.indexOf(File.separatorChar) >= 0)
				continue;
			String localName = new File(localPath, convertCase(info.getName(), caseConversion)).getPath();
			if (info.getFileType() == SBSimpleFTPS.fetDirectory)
			{
				if (recursive)
					downloadDir(info.getPath(), remoteMask, localName, mode, copyMode, caseSensitive, caseConversion, true, toDelete);
				continue;
			}
			if (!matchesMask(info.getName(), remoteMask, caseSensitive))
				continue;
			downloadFile(info.getPath(), localName, mode, -1);
			if (FLastFileSkipped)
				continue;
			if (copyMode == TSBFileCopyMode.fcmCopyAndDeleteImmediate)
				delete(info.getPath());
			else if (copyMode == TSBFileCopyMode.fcmCopyAndDeleteOnCompletion)
				toDelete.add_2(info.getPath());
		}
	}

	/**
	 * Uploads every local file in localPath matching localMask into remotePath (created as
	 * needed); the copy modes that delete the source delete the local files.
	 */
	public final void uploadFiles(String localPath, String localMask, String remotePath, TSBFileTransferMode mode, TSBFileCopyMode copyMode, boolean caseSensitive, TSBCaseConversion caseConversion, boolean recursive)
	{
		ArrayList toDelete = new ArrayList();
		uploadDir(localPath, localMask, remotePath, mode, copyMode, caseSensitive, caseConversion, recursive, toDelete);
		for (int i = 0; i < toDelete.getCount(); i++)
			SBUtils.deleteFile((String)toDelete.get(i));
	}

	protected final void uploadDir(String localPath, String localMask, String remotePath, TSBFileTransferMode mode, TSBFileCopyMode copyMode, boolean caseSensitive, TSBCaseConversion caseConversion, boolean recursive, ArrayList toDelete)
	{
		File[] files = new File(localPath).listFiles();
		if (files == null)
			return;
		if (!SBStrUtils.stringIsEmpty(remotePath) && !directoryExists(remotePath))
			makeDir(remotePath);
		String prefix = SBStrUtils.stringIsEmpty(remotePath) ? "" : (remotePath.endsWith("/") ? remotePath : remotePath + "/");
		for (File f : files)
		{
			String remoteName = prefix + convertCase(f.getName(), caseConversion);
			if (f.isDirectory())
			{
				if (recursive)
					uploadDir(f.getPath(), localMask, remoteName, mode, copyMode, caseSensitive, caseConversion, true, toDelete);
				continue;
			}
			if (!matchesMask(f.getName(), localMask, caseSensitive))
				continue;
			uploadFile(f.getPath(), remoteName, mode, -1);
			if (FLastFileSkipped)
				continue;
			if (copyMode == TSBFileCopyMode.fcmCopyAndDeleteImmediate)
				SBUtils.deleteFile(f.getPath());
			else if (copyMode == TSBFileCopyMode.fcmCopyAndDeleteOnCompletion)
				toDelete.add_2(f.getPath());
		}
	}

	/* ---------------- data channel ---------------- */

	/**
	 * Opens the data channel, sends REST (when startPos > 0) and cmd, copies the incoming data to
	 * stream (stopping at endPos when that is not -1) and reads the final reply.
	 */
	protected final void transferIn(String cmd, TElStream stream, long startPos, long endPos, short[] accCodes, boolean ascii)
	{
		prepareDataChannel();
		try
		{
			if (startPos > 0)
				cmd("REST " + startPos, SBSimpleFTPS.RestAccCodes);
			cmd(cmd, accCodes);
			connectDataChannel();
			Inflater inflater = FModeZActive ? new Inflater() : null;
			byte[] buf = new byte[ascii ? FFTPTextBufferSize : FFTPBufferSize];
			byte[] out = new byte[FFTPBufferSize];
			long done = 0;
			long total = endPos >= 0 ? endPos - startPos : -1;
			boolean pendingCR = false;
			boolean stoppedEarly = false;
			int lastKeepAlive = (int)SBDateUtils.getTickCount();
			for (;;)
			{
				int n = readData(buf);
				if (n < 0)
					break;
				if (n == 0)
					continue;
				byte[] chunk = buf;
				int len = n;
				if (inflater != null)
				{
					inflater.setInput(buf, 0, n);
					java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
					try
					{
						int k;
						while ((k = inflater.inflate(out)) > 0)
							bo.write(out, 0, k);
					}
					catch (DataFormatException e)
					{
						throw new EElFTPSError(SBSimpleFTPS.ERROR_FACILITY_FTPS + 6, SBSimpleFTPS.SModeZError);
					}
					chunk = bo.toByteArray();
					len = chunk.length;
				}
				if (ascii)
				{
					java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
					for (int i = 0; i < len; i++)
					{
						byte b = chunk[i];
						if (pendingCR)
						{
							pendingCR = false;
							if (b == 10)
							{
								bo.write(FLocalNewLineConvention, 0, FLocalNewLineConvention.length);
								continue;
							}
							bo.write(13);
						}
						if (b == 13)
							pendingCR = true;
						else
							bo.write(b);
					}
					chunk = bo.toByteArray();
					len = chunk.length;
				}
				if (total >= 0 && done + len >= total)
				{
					len = (int)(total - done);
					stoppedEarly = true;
				}
				stream.write(chunk, 0, len);
				done += len;
				if (doProgress(done, total))
				{
					stoppedEarly = true;
					FLastFileSkipped = true;
					break;
				}
				if (stoppedEarly)
					break;
				lastKeepAlive = keepAlive(lastKeepAlive);
			}
			if (pendingCR)
				stream.writeByte((byte)13);
			closeDataChannel();
			if (stoppedEarly)
				finishAbort(total >= 0 && done >= total);
			else
			{
				short code = getReply();
				if (!checkReply(code, SBSimpleFTPS.TransAccCodes))
					throw new EElFTPSUnacceptedReplyError(SBSimpleFTPS.SB_FTPS_ERROR_UNACCEPTED_REPLY_CODE, code, SBSimpleFTPS.SUnacceptedReplyCodeCmd, code, cmd);
			}
		}
		finally
		{
			closeDataChannel();
		}
	}

	protected final void transferOut(String cmd, TElStream stream, long restart)
	{
		prepareDataChannel();
		try
		{
			if (restart > 0)
				cmd("REST " + restart, SBSimpleFTPS.RestAccCodes);
			cmd(cmd, SBSimpleFTPS.RetrAccCodes);
			connectDataChannel();
			boolean ascii = FTransferType == SBSimpleFTPS.ttASCII;
			Deflater deflater = FModeZActive ? new Deflater() : null;
			byte[] buf = new byte[ascii ? FFTPTextBufferSize : FFTPBufferSize];
			byte[] out = new byte[FFTPBufferSize];
			long total = stream.getSize() - stream.getPosition();
			long done = 0;
			boolean cancelled = false;
			int lastKeepAlive = (int)SBDateUtils.getTickCount();
			for (;;)
			{
				int n = stream.read(buf, 0, buf.length);
				boolean last = n <= 0;
				byte[] chunk = buf;
				int len = last ? 0 : n;
				if (ascii && len > 0)
				{
					chunk = toNetworkNewLines(buf, len);
					len = chunk.length;
				}
				if (deflater != null)
				{
					deflater.setInput(chunk, 0, len);
					if (last)
						deflater.finish();
					int k;
					while ((k = deflater.deflate(out, 0, out.length, last ? Deflater.NO_FLUSH : Deflater.SYNC_FLUSH)) > 0)
						writeData(out, k);
				}
				else if (len > 0)
					writeData(chunk, len);
				if (last)
					break;
				done += n;
				if (doProgress(done, total))
				{
					cancelled = true;
					FLastFileSkipped = true;
					break;
				}
				lastKeepAlive = keepAlive(lastKeepAlive);
			}
			closeDataChannel();
			if (cancelled)
			{
				finishAbort(true);
				return;
			}
			short code = getReply();
			if (!checkReply(code, SBSimpleFTPS.TransAccCodes))
				throw new EElFTPSUnacceptedReplyError(SBSimpleFTPS.SB_FTPS_ERROR_UNACCEPTED_REPLY_CODE, code, SBSimpleFTPS.SUnacceptedReplyCodeCmd, code, cmd);
		}
		finally
		{
			closeDataChannel();
		}
	}

	/**
	 * Local new lines become CRLF: a lone LF or CR (whichever the local convention uses) is sent
	 * as CRLF; CRLF passes unchanged.
	 */
	protected final byte[] toNetworkNewLines(byte[] data, int len)
	{
		java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < len; i++)
		{
			byte b = data[i];
			if (b == 10 && (i == 0 || data[i - 1] != 13))
			{
				bo.write(13);
				bo.write(10);
			}
			else if (b == 13 && (i + 1 >= len || data[i + 1] != 10) && FLocalNewLineConvention.length == 1 && FLocalNewLineConvention[0] == 13)
			{
				bo.write(13);
				bo.write(10);
			}
			else
				bo.write(b);
		}
		return bo.toByteArray();
	}

	protected final int keepAlive(int lastTick)
	{
		if (FTransferKeepAliveInterval > 0 && (FOptions & SBSimpleFTPS.foTLSLayerKeepAlives) != 0 && getEnabled()
				&& Integer.compareUnsigned(SBDateUtils.tickDiff(lastTick, (int)SBDateUtils.getTickCount()), FTransferKeepAliveInterval * 1000) >= 0)
		{
			sendKeepAlive();
			return (int)SBDateUtils.getTickCount();
		}
		return lastTick;
	}

	/**
	 * Passive mode: sends EPSV (or PASV) and keeps the server's address for connectDataChannel.
	 * Active mode: opens a listening socket and announces it with PORT.
	 */
	protected final void prepareDataChannel()
	{
		closeDataChannel();
		boolean secure = FDataProtected;
		if (FPassiveMode)
		{
			String host = getRemoteIP();
			int port;
			if (FExtEPSVSupported && sendCmd("EPSV", new short[0]) == 229)
			{
				String r = getLastReply();
				int a = r.indexOf('(');
				int b = r.indexOf(')', a + 1);
				if (a < 0 || b < 0 || b - a < 6)
					throw new EElFTPSError(SBSimpleFTPS.SB_FTPS_ERROR_INVALID_REPLY, SBSimpleFTPS.SInvalidExtendedPassiveAddr);
				String inner = r.substring(a + 1, b);
				char d = inner.charAt(0);
				String[] parts = inner.split(java.util.regex.Pattern.quote(String.valueOf(d)), -1);
				port = SBStrUtils.strToIntDef(parts.length >= 4 ? parts[3] : "", -1);
				if (port <= 0)
					throw new EElFTPSError(SBSimpleFTPS.SB_FTPS_ERROR_INVALID_REPLY, SBSimpleFTPS.SInvalidExtendedPassiveAddr);
			}
			else
			{
				cmd("PASV", SBSimpleFTPS.PasvAccCodes);
				String r = getLastReply();
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)").matcher(r);
				if (!m.find())
					throw new EElFTPSError(SBSimpleFTPS.SB_FTPS_ERROR_INVALID_REPLY, SBSimpleFTPS.SInvalidReply);
				if (!FAdjustPasvAddress)
					host = m.group(1) + "." + m.group(2) + "." + m.group(3) + "." + m.group(4);
				port = Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6));
			}
			FDataClient = new TElSimpleSSLClient();
			FDataClient.setAddress(host);
			FDataClient.setPort(port);
			FDataClient.setSocketTimeout(FTransferTimeout);
			FDataClient.setSocketBinding(FDataSocketBinding);
			FDataClient.setEnabled(secure);
			if (secure)
			{
				FDataClient.setCertStorage(getCertStorage());
				FDataClient.setClientCertStorage(getClientCertStorage());
				FDataClient.setVersions(getVersions());
				FDataClient.setOnCertificateValidate(getOnCertificateValidate());
				FDataClient.setOnCertificateNeededEx(getOnCertificateNeededEx());
				FDataClient.setOnKeyNeeded(getOnKeyNeeded());
				FDataClient.setOnCertValidatorPrepared(getOnCertValidatorPrepared());
				FDataClient.setOnCertValidatorFinished(getOnCertValidatorFinished());
				FDataClient.setOnTLSPrepare(getOnTLSPrepare());
				FDataClient.setOnTLSEstablished(getOnTLSEstablished());
				FDataClient.setOnTLSShutdown(getOnTLSShutdown());
				FDataClient.setOnCiphersNegotiated(getOnCiphersNegotiated());
				FDataClient.setOnError(getOnError());
				FDataClient.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleRemoteSign", new Class[] {TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
				// the data channel resumes the control channel's TLS session (RFC 4217, 10.2)
				FDataClient.setUseSSLSessionResumption(true);
				FDataClient.setForceResumeIfDestinationChanges(true);
				FDataClient.getClient().join(getClient());
			}
			if (FUseProxySettingsForDataChannel)
			{
				FDataClient.setUseSocks(getUseSocks());
				FDataClient.setSocksServer(getSocksServer());
				FDataClient.setSocksPort(getSocksPort());
				FDataClient.setSocksVersion(getSocksVersion());
				FDataClient.setSocksAuthentication(getSocksAuthentication());
				FDataClient.setSocksUserCode(getSocksUserCode());
				FDataClient.setSocksPassword(getSocksPassword());
				FDataClient.setSocksResolveAddress(getSocksResolveAddress());
				FDataClient.setUseWebTunneling(getUseWebTunneling());
				FDataClient.setWebTunnelAddress(getWebTunnelAddress());
				FDataClient.setWebTunnelPort(getWebTunnelPort());
				FDataClient.setWebTunnelAuthentication(getWebTunnelAuthentication());
				FDataClient.setWebTunnelUserId(getWebTunnelUserId());
				FDataClient.setWebTunnelPassword(getWebTunnelPassword());
			}
		}
		else
		{
			if (secure)
				throw new EElFTPSError(SBSimpleFTPS.ERROR_FACILITY_FTPS + 5, SBSimpleFTPS.SServerDoesNotSupportRequestedDCProtMode);
			FDataListener = new TElSocket();
			FDataListener.setAddress(FSocket.getBoundAddress());
			FDataListener.setPort(0);
			FDataListener.bind(true, false);
			FDataListener.listen();
			int port = FDataListener.getBoundPort();
			String ip = FSocket.getBoundAddress().replace('.', ',');
			cmd("PORT " + ip + "," + (port >> 8) + "," + (port & 255), SBSimpleFTPS.OKAccCodes);
		}
	}

	/**
	 * Called after the transfer command was accepted: connects (passive) or accepts (active) the
	 * data connection, with TLS when the data channel is protected.
	 */
	protected final void connectDataChannel()
	{
		if (FDataClient != null)
		{
			FEvtOriginatesFromDataChannel = true;
			try
			{
				FDataClient.open();
			}
			finally
			{
				FEvtOriginatesFromDataChannel = false;
			}
		}
		else if (FDataListener != null)
		{
			if (FDataListener.accept(FListenTimeout) != 0)
				throw new EElFTPSError(SBSimpleFTPS.ERROR_FACILITY_FTPS + 7, SBSimpleFTPS.STimeout);
		}
	}

	/**
	 * Reads what the data channel has; -1 once the server has closed it.
	 */
	protected final int readData(byte[] buf)
	{
		int n;
		if (FDataClient != null)
		{
			// data still buffered after the server closed the connection is read first
			try
			{
				n = FDataClient.receiveData(buf, 0, buf.length, false);
			}
			catch (RuntimeException e)
			{
				if (!FDataClient.getActive())
					return -1;
				throw e;
			}
			if (n == 0 && !FDataClient.getActive())
				return -1;
		}
		else
		{
			if (!FDataListener.canReceive(FTransferTimeout))
				throw new EElFTPSError(SBSimpleFTPS.ERROR_FACILITY_FTPS + 7, SBSimpleFTPS.STimeout);
			byte[][] holder = new byte[][] {buf};
			int[] size = new int[1];
			int err = FDataListener.receive(holder, buf.length, size);
			if (err != 0)
				throw new EElFTPSError(SBSimpleFTPS.ERROR_FACILITY_FTPS + 8, SBSimpleFTPS.SDataError, err);
			n = size[0];
			if (n == 0)
				return -1;
		}
		FTotalDataBytesReceived += n;
		return n;
	}

	protected final void writeData(byte[] buf, int len)
	{
		if (FDataClient != null)
			FDataClient.sendData(buf, 0, len);
		else
		{
			int off = 0;
			while (off < len)
			{
				int[] size = new int[1];
				int err = FDataListener.send(buf, off, len - off, size);
				if (err != 0)
					throw new EElFTPSError(SBSimpleFTPS.ERROR_FACILITY_FTPS + 8, SBSimpleFTPS.SDataError, err);
				off += size[0];
			}
		}
		FTotalDataBytesSent += len;
	}

	protected final void closeDataChannel()
	{
		if (FDataClient != null)
		{
			TElSimpleSSLClient dc = FDataClient;
			FDataClient = null;
			try
			{
				dc.close(true);
			}
			finally
			{
				dc.Destroy();
			}
		}
		if (FDataListener != null)
		{
			TElSocket ls = FDataListener;
			FDataListener = null;
			try
			{
				ls.close(true);
			}
			finally
			{
				ls.Destroy();
			}
		}
	}

	/* ---------------- helpers ---------------- */

	/**
	 * RFC 2640: a CR inside a path name travels as CR NUL.
	 */
	public final String quoteParams(String params)
	{
		if (params == null)
			return "";
		return params.replace("\r", "\r\u0000");
	}

	/**
	 * Sends a command and checks its reply against accepted; an unaccepted reply raises
	 * EElFTPSUnacceptedReplyError carrying the reply code.
	 */
	protected final short cmd(String command, short[] accepted)
	{
		short code = sendCmd(command, new short[0]);
		if (!checkReply(code, accepted))
			throw new EElFTPSUnacceptedReplyError(SBSimpleFTPS.SB_FTPS_ERROR_UNACCEPTED_REPLY_CODE, code, SBSimpleFTPS.SUnacceptedReplyCodeCmd, code, command);
		return code;
	}

	protected final short getReplyCode()
	{
		String r = getLastReply();
		if (r == null || r.length() < 3)
			return -1;
		return (short)SBStrUtils.strToIntDef(r.substring(0, 3), -1);
	}

	/**
	 * RFC 959 PWD reply: 257 "path" with doubled quotes inside the name.
	 */
	protected static String extractQuotedPath(String reply)
	{
		int a = reply.indexOf('"');
		if (a < 0)
			return reply.length() > 4 ? reply.substring(4).trim() : "";
		StringBuilder sb = new StringBuilder();
		int i = a + 1;
		while (i < reply.length())
		{
			char c = reply.charAt(i);
			if (c == '"')
			{
				if (i + 1 < reply.length() && reply.charAt(i + 1) == '"')
				{
					sb.append('"');
					i += 2;
					continue;
				}
				break;
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/**
	 * RFC 3659 fact line: "fact=value;fact=value; name".
	 */
	protected static boolean parseMLSDEntry(String entry, TSBFTPFileInfo info)
	{
		int sp = entry.indexOf(' ');
		if (sp < 0)
			return false;
		info.FileName = entry.substring(sp + 1);
		info.FileSize = 0;
		info.FileType = SBSimpleFTPS.fetUnknown;
		info.FileDate = SBDateUtils.emptyDateTime();
		info.EntryFormat = SBSimpleFTPS.fefMLSD;
		info.RawData = entry;
		for (String fact : entry.substring(0, sp).split(";"))
		{
			int eq = fact.indexOf('=');
			if (eq < 0)
				continue;
			String name = fact.substring(0, eq).toLowerCase();
			String value = fact.substring(eq + 1);
			if (name.equals("type"))
			{
				String v = value.toLowerCase();
				if (v.equals("file"))
					info.FileType = SBSimpleFTPS.fetFile;
				else if (v.equals("dir"))
					info.FileType = SBSimpleFTPS.fetDirectory;
				else if (v.equals("cdir"))
					info.FileType = SBSimpleFTPS.fetCurrentDirectory;
				else if (v.equals("pdir"))
					info.FileType = SBSimpleFTPS.fetParentDirectory;
				else if (v.startsWith("os.unix=symlink") || v.startsWith("os.unix=slink"))
					info.FileType = SBSimpleFTPS.fetSymlink;
				else
					info.FileType = SBSimpleFTPS.fetSpecial;
			}
			else if (name.equals("size") || name.equals("sizd"))
				info.FileSize = SBStrUtils.strToInt64Def(value, 0);
			else if (name.equals("modify") && value.length() >= 14)
			{
				java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
				c.clear();
				c.set(SBStrUtils.strToIntDef(value.substring(0, 4), 1970), SBStrUtils.strToIntDef(value.substring(4, 6), 1) - 1, SBStrUtils.strToIntDef(value.substring(6, 8), 1),
						SBStrUtils.strToIntDef(value.substring(8, 10), 0), SBStrUtils.strToIntDef(value.substring(10, 12), 0), SBStrUtils.strToIntDef(value.substring(12, 14), 0));
				info.FileDate = c.getTime();
			}
		}
		return true;
	}

	protected static boolean matchesMask(String name, String mask, boolean caseSensitive)
	{
		if (SBStrUtils.stringIsEmpty(mask) || mask.equals("*") || mask.equals("*.*"))
			return true;
		StringBuilder re = new StringBuilder();
		for (char c : mask.toCharArray())
		{
			if (c == '*')
				re.append(".*");
			else if (c == '?')
				re.append('.');
			else
				re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		return java.util.regex.Pattern.compile(re.toString(), caseSensitive ? 0 : java.util.regex.Pattern.CASE_INSENSITIVE).matcher(name).matches();
	}

	protected static String convertCase(String name, TSBCaseConversion conversion)
	{
		if (conversion == TSBCaseConversion.sccLower)
			return name.toLowerCase();
		if (conversion == TSBCaseConversion.sccUpper)
			return name.toUpperCase();
		return name;
	}

	/**
	 * Fires OnFileOperation; false when the handler asks to skip the operation. A cancel request
	 * stops the whole multi-file operation.
	 */
	protected final boolean fileOperation(TSBFtpFileOperation op, String path, String newPath)
	{
		if (FOnFileOperation.method.code == null)
			return true;
		TElFileOperationEventParams params = new TElFileOperationEventParams();
		FOnFileOperation.invoke(this, op, path, newPath, params);
		if (params.Cancel)
			throw new EElFTPInternalMultipleFileOperationCancellationException(SBSimpleFTPS.ERROR_FACILITY_FTPS, SBSimpleFTPS.SMultiElementOperationCancelledIntl);
		return !params.Skip;
	}

	protected final void fileOperationResult(TSBFtpFileOperation op, String path, String newPath, RuntimeException error)
	{
		if (FOnFileOperationResult.method.code == null)
			return;
		int code = 0;
		String text = "";
		if (error != null)
		{
			text = error.getMessage();
			if (error instanceof obnorix.Base.EObnoRixError)
				code = ((obnorix.Base.EObnoRixError)error).getErrorCode();
		}
		TSBBoolean success = new TSBBoolean();
		TSBBoolean.assign(error == null).fpcDeepCopy(success);
		FOnFileOperationResult.invoke(this, op, path, newPath, code, text, success);
	}

	/**
	 * Fires the progress events; true when a handler cancelled.
	 */
	protected final boolean doProgress(long processed, long total)
	{
		TSBBoolean canceled = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(canceled);
		doProgress(processed, total, canceled);
		return canceled.value;
	}

	public final void doProgress(long processed, long total, TSBBoolean canceled)
	{
		if (FOnProgressInternal.method.code != null)
			FOnProgressInternal.invoke(this, processed, total, canceled);
		if (FOnProgress.method.code != null)
			FOnProgress.invoke(this, processed, total, canceled);
	}

	public final void doInnerClientCreated(TElSimpleFTPSClient client)
	{
		if (FOnInnerClientCreated.method.code != null)
			FOnInnerClientCreated.invoke(this, client);
	}

	public final void doInnerClientDestroyed(TElSimpleFTPSClient client)
	{
		if (FOnInnerClientDestroyed.method.code != null)
			FOnInnerClientDestroyed.invoke(this, client);
	}

	public final void doInnerClientLoggedIn(TElSimpleFTPSClient client)
	{
		if (FOnInnerClientLoggedIn.method.code != null)
			FOnInnerClientLoggedIn.invoke(this, client);
	}

	/* ---------------- properties ---------------- */

	public final void setTransferType(short value)
	{
		if (getActive())
			cmd(value == SBSimpleFTPS.ttASCII ? "TYPE A" : "TYPE I", SBSimpleFTPS.OKAccCodes);
		FTransferType = value;
	}

	public final short getTransferType()
	{
		return FTransferType;
	}

	public final TElSSLClient getSSLClient()
	{
		return getClient();
	}

	public final TElSSLConnectionInfo getControlConnectionInfo()
	{
		return getConnectionInfo();
	}

	public final TElSimpleSSLClient getDataSSLClient()
	{
		return (FDataClient != null && FDataClient.getEnabled()) ? FDataClient : null;
	}

	public final TElClientSocketBinding getDataSocketBinding()
	{
		return FDataSocketBinding;
	}

	public final TElSocket getSocket()
	{
		return FSocket;
	}

	public final short getVersion()
	{
		return getCurrentVersion();
	}

	public final long getTotalDataBytesSent()
	{
		return FTotalDataBytesSent;
	}

	public final long getTotalDataBytesReceived()
	{
		return FTotalDataBytesReceived;
	}

	public final boolean getEvtOriginatesFromDataChannel()
	{
		return FEvtOriginatesFromDataChannel;
	}

	public final String getUsername() { return FUsername; }
	public final void setUsername(String value) { FUsername = value; }
	public final String getPassword() { return FPassword; }
	public final void setPassword(String value) { FPassword = value; }
	public final String getAccountInfo() { return FAccountInfo; }
	public final void setAccountInfo(String value) { FAccountInfo = value; }
	public final boolean getUseSSL() { return FUseSSL; }
	public final void setUseSSL(boolean value) { FUseSSL = value; }
	public final TSBSSLMode getSSLMode() { return FSSLMode; }
	public final void setSSLMode(TSBSSLMode value) { FSSLMode = value; }
	public final short getAuthCmd() { return FAuthCmd; }
	public final void setAuthCmd(short value) { FAuthCmd = value; }
	public final boolean getPassiveMode() { return FPassiveMode; }
	public final void setPassiveMode(boolean value) { FPassiveMode = value; }
	public final boolean getEncryptDataChannel() { return FEncryptDataChannel; }
	public final void setEncryptDataChannel(boolean value) { FEncryptDataChannel = value; }
	public final boolean getAdjustPasvAddress() { return FAdjustPasvAddress; }
	public final void setAdjustPasvAddress(boolean value) { FAdjustPasvAddress = value; }
	public final boolean getModeZ() { return FModeZ; }
	public final void setModeZ(boolean value) { FModeZ = value; }
	public final int getOptions() { return FOptions; }
	public final void setOptions(int value) { FOptions = value; }
	public final byte[] getLocalNewLineConvention() { return FLocalNewLineConvention; }
	public final void setLocalNewLineConvention(byte[] value) { FLocalNewLineConvention = value; }
	public final int getFTPBufferSize() { return FFTPBufferSize; }
	public final void setFTPBufferSize(int value) { FFTPBufferSize = value; }
	public final int getFTPTextBufferSize() { return FFTPTextBufferSize; }
	public final void setFTPTextBufferSize(int value) { FFTPTextBufferSize = value; }
	public final int getListenTimeout() { return FListenTimeout; }
	public final void setListenTimeout(int value) { FListenTimeout = value; }
	public final int getTransferTimeout() { return FTransferTimeout; }
	public final void setTransferTimeout(int value) { FTransferTimeout = value; }
	public final int getTransferKeepAliveInterval() { return FTransferKeepAliveInterval; }
	public final void setTransferKeepAliveInterval(int value) { FTransferKeepAliveInterval = value; }
	public final int getConcurrentConnections() { return FConcurrentConnections; }
	public final void setConcurrentConnections(int value) { FConcurrentConnections = value; }
	public final long getMinSizeForConcurrentDownload() { return FMinSizeForConcurrentDownload; }
	public final void setMinSizeForConcurrentDownload(long value) { FMinSizeForConcurrentDownload = value; }
	public final boolean getUseProxySettingsForDataChannel() { return FUseProxySettingsForDataChannel; }
	public final void setUseProxySettingsForDataChannel(boolean value) { FUseProxySettingsForDataChannel = value; }
	public final boolean getExtMLSTSupported() { return FExtMLSTSupported; }
	public final boolean getExtMDTMSupported() { return FExtMDTMSupported; }
	public final boolean getExtMFMTSupported() { return FExtMFMTSupported; }
	public final boolean getExtSIZESupported() { return FExtSIZESupported; }
	public final boolean getExtRESTSupported() { return FExtRESTSupported; }
	public final boolean getExtXCRCSupported() { return FExtXCRCSupported; }
	public final boolean getExtXMD5Supported() { return FExtXMD5Supported; }
	public final boolean getExtXSHA1Supported() { return FExtXSHA1Supported; }
	public final boolean getExtOPTSUTF8Supported() { return FExtOPTSUTF8Supported; }
	public final boolean getExtHOSTSupported() { return FExtHOSTSupported; }

	public final TSBErrorEvent getOnSSLError() { return getOnError(); }
	public final void setOnSSLError(TSBErrorEvent value) { setOnError(value); }
	public final TSBFTPSTextDataEvent getOnControlSend() { TSBFTPSTextDataEvent r = new TSBFTPSTextDataEvent(); FOnControlSend.fpcDeepCopy(r); return r; }
	public final void setOnControlSend(TSBFTPSTextDataEvent value) { value.fpcDeepCopy(FOnControlSend); }
	public final TSBFTPSTextDataEvent getOnControlReceive() { TSBFTPSTextDataEvent r = new TSBFTPSTextDataEvent(); FOnControlReceive.fpcDeepCopy(r); return r; }
	public final void setOnControlReceive(TSBFTPSTextDataEvent value) { value.fpcDeepCopy(FOnControlReceive); }
	public final void setOnControlSendAsString(TSBFTPSTextDataAsStringEvent value) { value.fpcDeepCopy(FOnControlSendAsString); }
	public final void setOnControlReceiveAsString(TSBFTPSTextDataAsStringEvent value) { value.fpcDeepCopy(FOnControlReceiveAsString); }
	public final void setOnTextDataLineAsString(TSBFTPSTextDataAsStringEvent value) { value.fpcDeepCopy(FOnTextDataLineAsString); }
	public final void setOnFileOperation(TSBFTPFileOperationEvent value) { value.fpcDeepCopy(FOnFileOperation); }
	public final void setOnFileOperationResult(TSBFTPFileOperationResultEvent value) { value.fpcDeepCopy(FOnFileOperationResult); }
	public final void setOnProgress(TSBProgressEvent value) { value.fpcDeepCopy(FOnProgress); }
	public final void setOnProgressInternal(TSBProgressEvent value) { value.fpcDeepCopy(FOnProgressInternal); }

	public final void setOnRemoteSign(TSBFTPSRemoteSignEvent value)
	{
		value.fpcDeepCopy(FOnFTPSRemoteSign);
		setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleRemoteSign", new Class[] {TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
