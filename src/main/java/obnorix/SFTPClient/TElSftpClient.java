package obnorix.SFTPClient;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBConstants;
import obnorix.Base.SBRandom;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.TElSftpExtendedProperties;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpRemovalManager;
import obnorix.SFTPCommon.TSBSftpAbsolutePathEvent;
import obnorix.SFTPCommon.TSBSftpAvailableSpaceEvent;
import obnorix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTPCommon.TSBSftpDataEvent;
import obnorix.SFTPCommon.TSBSftpDirectoryListingEvent;
import obnorix.SFTPCommon.TSBSftpErrorEvent;
import obnorix.SFTPCommon.TSBSftpExtendedAttribute;
import obnorix.SFTPCommon.TSBSftpFileAttributesEvent;
import obnorix.SFTPCommon.TSBSftpFileHashEvent;
import obnorix.SFTPCommon.TSBSftpFileOpenEvent;
import obnorix.SFTPCommon.TSBSftpMessageLoopEvent;
import obnorix.SFTPCommon.TSBSftpNameEvent;
import obnorix.SFTPCommon.TSBSftpStatvfsEvent;
import obnorix.SFTPCommon.TSBSftpSuccessEvent;
import obnorix.SFTPCommon.TSBSftpTransferCompletedEvent;
import obnorix.SFTPCommon.TSBSftpVersionSelectEvent;
import obnorix.SSHCommon.SBSSHCommon;
import obnorix.SSHCommon.TElCustomSSHTunnel;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElSftpClient extends TSBBaseObject
{
	protected byte[] FDataSpool;
	protected int FInBufferIndex;
	protected String FLastSyncComment;
	protected int FLastSyncError;
	protected byte[] FLastSyncHandle;
	protected String FLastSyncText;
	protected long FReceivedSize;
	protected int FSFTPVersion;
	protected TElSftpOperation FSyncRequestComplete;
	protected boolean FSynchronousMode;
	protected TElCustomSSHTunnel FTunnel;
	protected TElSSHTunnelConnection FTunnelConnection;
	protected short FVersion;
	protected TNotifyEvent FOnOpenConnection = new TNotifyEvent();
	protected TSBSftpFileOpenEvent FOnOpenFile = new TSBSftpFileOpenEvent();
	protected TSBSftpErrorEvent FOnError = new TSBSftpErrorEvent();
	protected TSBSftpSuccessEvent FOnSuccess = new TSBSftpSuccessEvent();
	protected TSBSftpDirectoryListingEvent FOnDirectoryListing = new TSBSftpDirectoryListingEvent();
	protected TSBSftpFileAttributesEvent FOnFileAttributes = new TSBSftpFileAttributesEvent();
	protected TSBSftpDataEvent FOnData = new TSBSftpDataEvent();
	protected TSBSftpAbsolutePathEvent FOnAbsolutePath = new TSBSftpAbsolutePathEvent();
	protected TNotifyEvent FOnCloseConnection = new TNotifyEvent();
	protected TSBSftpMessageLoopEvent FMessageLoop = new TSBSftpMessageLoopEvent();
	protected TSBSftpVersionSelectEvent FOnVersionSelect = new TSBSftpVersionSelectEvent();
	protected TSBSftpAvailableSpaceEvent FOnAvailableSpace = new TSBSftpAvailableSpaceEvent();
	protected TSBSftpNameEvent FOnName = new TSBSftpNameEvent();
	protected TSBSftpTransferCompletedEvent FOnTransferCompleted = new TSBSftpTransferCompletedEvent();
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
	protected TSBSftpStatvfsEvent FOnStatVFS = new TSBSftpStatvfsEvent();
	protected TSBSftpDataEvent FOnExtendedReply = new TSBSftpDataEvent();
	protected TSBSftpFileHashEvent FOnFileHash = new TSBSftpFileHashEvent();
	protected int FSftpBufferSize = 1024 * 128;
	protected byte[] FOutBuffer;
	protected byte[] FInBuffer;
	protected ArrayList FRequests;
	protected ArrayList FOpenRequests;
	protected ArrayList FTextHandles;
	protected int FCurrentID;
	protected ArrayList FSFTPExt;
	protected short FVersions;
	protected boolean FActive;
	protected boolean FUseUTF8;
	protected boolean FUseUTF8OnV3;
	protected String FRemoteCharset;
	protected TElSftpExtendedProperties FExtendedProperties;
	protected short FSelectedVersion;
	protected ArrayList FTransfers;
	protected int FUploadBlockSize;
	protected int FDownloadBlockSize;
	protected int FPipelineLength;
	protected boolean FAutoAdjustTransferBlock;
	protected boolean FOpenSSHServer;
	protected boolean FFSecureServer;
	protected boolean FWSFTPServer5OrHigher;
	protected boolean FSSHDServer;
	protected boolean FWinSSHDServer;
	protected boolean FSshlibGlobalscapeServer;
	protected boolean FPlainSshlibServer;
	protected boolean FTitanMFTServer;
	protected boolean FModSftpServer;
	protected boolean FChaseHPServer;
	protected boolean FMaverickServer;
	protected boolean FCrushFTPSSHDServer;
	protected boolean FGoAnywhere6Server;
	protected TElSharedResource FTransferCS;
	protected boolean FSBB3Compatible;
	protected TElSftpRemovalManager FRemovalManager;
	protected byte[] FLocalNewLineConvention;
	protected byte[] FNewLineConvention;
	protected TSBOperationErrorHandling FOperationErrorHandling;
	protected int FLastReadCount;
	protected TPlConverter FRemoteEncodingToLocal;
	protected TPlConverter FRemoteEncodingFromLocal;
	protected TElSftpOperation FSyncRequest;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElSftpClient()
	{
		super();
		
		// The output buffer has a fixed size of 1024 * 128 bytes, while the input buffer follows
		// FSftpBufferSize; changing that field before construction affects only the input side.
		this.FOutBuffer = (byte[])system.fpc_setlength_dynarr_generic(this.FOutBuffer, new byte[1024 * 128], false, true);
		this.FInBuffer = (byte[])system.fpc_setlength_dynarr_generic(this.FInBuffer, new byte[this.FSftpBufferSize], false, true);
		this.FRequests = new ArrayList();
		this.FOpenRequests = new ArrayList();
		this.FTextHandles = new ArrayList();
		this.FCurrentID = 0;
		// bind the default message loop handler to intMessageLoop
		new TSBSftpMessageLoopEvent(this, "intMessageLoop", new Class[0]).fpcDeepCopy(this.FMessageLoop);
		this.FSFTPExt = new ArrayList();
		this.FVersions = 124;
		this.FActive = false;
		this.FUseUTF8 = false;
		this.FUseUTF8OnV3 = false;
		this.FRemoteCharset = "";
		this.FExtendedProperties = new TElSftpExtendedProperties();
		// Selected version starts at 1 until the server's version reply is handled.
		this.FSelectedVersion = (short)1;
		this.FTransfers = new ArrayList();
		// Default transfer sizes: 32256 bytes per upload block, 65536 per download block, with up
		// to 32 requests in flight.
		this.FUploadBlockSize = 32256;
		this.FDownloadBlockSize = 65536;
		this.FPipelineLength = 32;
		this.FAutoAdjustTransferBlock = true;
		this.FOpenSSHServer = false;
		this.FFSecureServer = false;
		this.FWSFTPServer5OrHigher = false;
		this.FSSHDServer = false;
		this.FWinSSHDServer = false;
		this.FSshlibGlobalscapeServer = false;
		this.FPlainSshlibServer = false;
		this.FTitanMFTServer = false;
		this.FModSftpServer = false;
		this.FChaseHPServer = false;
		this.FMaverickServer = false;
		this.FCrushFTPSSHDServer = false;
		this.FGoAnywhere6Server = false;
		this.FTransferCS = new TElSharedResource();
		// The transfer lock starts disabled, so guarded sections do not block until it is enabled.
		this.FTransferCS.setEnabled(false);
		this.FSBB3Compatible = true;
		// Created only when needed; Destroy frees it only if it is set.
		this.FRemovalManager = null;
		this.FLocalNewLineConvention = TByteArrayConst.assign(SBConstants.CRLFByteArray);
		this.FNewLineConvention = TByteArrayConst.assign(SBConstants.CRLFByteArray);
		this.FOperationErrorHandling = TSBOperationErrorHandling.oehTryAllItems;
		this.FLastReadCount = 0;
		// Converters stay null until a non-empty remote charset is set; encodeString and
		// decodeString then pass null to the SSH string helpers.
		this.FRemoteEncodingToLocal = null;
		this.FRemoteEncodingFromLocal = null;
		this.FSyncRequest = TElSftpOperation.soNone;
	}
	
	@Override
	public void Destroy()
	{
		Object[] tempObject = new Object[1];
		this.FRequests.clear();
		tempObject[0] = this.FRequests;
		SBUtils.freeAndNil(tempObject);
		this.FRequests = (ArrayList)tempObject[0];
		this.FOpenRequests.clear();
		tempObject[0] = this.FOpenRequests;
		SBUtils.freeAndNil(tempObject);
		this.FOpenRequests = (ArrayList)tempObject[0];
		tempObject[0] = this.FTextHandles;
		SBUtils.freeAndNil(tempObject);
		this.FTextHandles = (ArrayList)tempObject[0];
		// Transfers are cleared before their list is freed so that list entries are released
		// first.
		clearTransfers();
		tempObject[0] = this.FTransfers;
		SBUtils.freeAndNil(tempObject);
		this.FTransfers = (ArrayList)tempObject[0];
		tempObject[0] = this.FTransferCS;
		SBUtils.freeAndNil(tempObject);
		this.FTransferCS = (TElSharedResource)tempObject[0];
		if (this.FRemovalManager != null)
		{
			tempObject[0] = this.FRemovalManager;
			SBUtils.freeAndNil(tempObject);
			this.FRemovalManager = (TElSftpRemovalManager)tempObject[0];
		}
		// Each extended attribute is freed by hand because freeing the list does not free the
		// items; on an empty list the loop body never runs.
		int i = this.FSFTPExt.getCount() - 1;
		if (i >= 0)
		{
			int j = -1;
			do
			{
				j++;
				((TSBSftpExtendedAttribute)this.FSFTPExt.getItem(j)).Free();
			}
			while (i > j);
		}
		tempObject[0] = this.FSFTPExt;
		SBUtils.freeAndNil(tempObject);
		this.FSFTPExt = (ArrayList)tempObject[0];
		tempObject[0] = this.FExtendedProperties;
		SBUtils.freeAndNil(tempObject);
		this.FExtendedProperties = (TElSftpExtendedProperties)tempObject[0];
		// The two converters are always created and freed together, so checking one covers both.
		if (this.FRemoteEncodingToLocal != null)
		{
			tempObject[0] = this.FRemoteEncodingToLocal;
			SBUtils.freeAndNil(tempObject);
			this.FRemoteEncodingToLocal = (TPlConverter)tempObject[0];
			tempObject[0] = this.FRemoteEncodingFromLocal;
			SBUtils.freeAndNil(tempObject);
			this.FRemoteEncodingFromLocal = (TPlConverter)tempObject[0];
		}
		byte[][] tempArray = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = this.FOutBuffer;
		SBUtils.releaseArray(tempArray);
		this.FOutBuffer = tempArray[0];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = this.FInBuffer;
		SBUtils.releaseArray(tempArray);
		this.FInBuffer = tempArray[0];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = this.FNewLineConvention;
		SBUtils.releaseArray(tempArray);
		this.FNewLineConvention = tempArray[0];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = this.FLocalNewLineConvention;
		SBUtils.releaseArray(tempArray);
		this.FLocalNewLineConvention = tempArray[0];
		super.Destroy();
	}
	
	final byte[] encodeString(String s)
	{
		return SBSSHCommon.sshEncodeString(s, this.FUseUTF8, this.FRemoteEncodingFromLocal);
	}
	
	
	final String decodeString(byte[] b)
	{
		return SBSSHCommon.sshDecodeString(b, this.FUseUTF8, this.FRemoteEncodingToLocal);
	}
	
	
	/**
	 * A non-empty charset creates both converters once and then only renames the remote side; the
	 * local side stays "unicode".
	 */
	public final void setRemoteCharset(String value)
	{
		if ((value == null ? 0 : value.length()) != 0)
		{
			if (this.FRemoteEncodingToLocal == null)
			{
				this.FRemoteEncodingToLocal = new TPlConverter();
				this.FRemoteEncodingFromLocal = new TPlConverter();
				// Remote-to-local converts into "unicode" and local-to-remote converts from it, so
				// only the remote charset changes between calls.
				this.FRemoteEncodingToLocal.setDstCharsetName("unicode");
				this.FRemoteEncodingFromLocal.setSrcCharsetName("unicode");
			}
			this.FRemoteCharset = value;
			this.FRemoteEncodingToLocal.setSrcCharsetName(value);
			this.FRemoteEncodingFromLocal.setDstCharsetName(value);
		}
		else
		{
			// A null or empty value frees both converters and clears the name, returning string
			// handling to the FUseUTF8 setting alone.
			if (this.FRemoteEncodingToLocal != null)
			{
				Object[] tempObject = new Object[1];
				tempObject[0] = this.FRemoteEncodingToLocal;
				SBUtils.freeAndNil(tempObject);
				this.FRemoteEncodingToLocal = (TPlConverter)tempObject[0];
				tempObject[0] = this.FRemoteEncodingFromLocal;
				SBUtils.freeAndNil(tempObject);
				this.FRemoteEncodingFromLocal = (TPlConverter)tempObject[0];
			}
			this.FRemoteCharset = "";
		}
	}
	
	/**
	 * The stream keeps a reference to this client, so the client must outlive it.
	 */
	public final TElSftpStream openStream(String FileName, int Access)
	{
		return new TElSftpStream(this, FileName, Access);
	}
	
	
	/**
	 * Order matters: state is reset and the random generator seeded before the init packet goes
	 * out, and the newline convention is restored to CRLF so a value from an earlier session
	 * cannot carry over.
	 */
	protected final void openInternal()
	{
		reset();
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		this.FNewLineConvention = TByteArrayConst.assign(SBConstants.CRLFByteArray);
		sendFxpInit();
	}
	
	public final boolean open()
	{
		SBUtils.checkLicenseKey();
		// Only checked when a license key has been set; without one this check is skipped.
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(15))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		// open() has only a blocking form, so asynchronous mode is refused with an error instead
		// of sending the init packet.
		if (!getSynchronousMode())
		{
			doError(-1, "SFTP Client is not in synchronous mode");
			return false;
		}
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
			return false;
		}
		openInternal();
		this.FSyncRequest = TElSftpOperation.soVersion;
		// Blocks until the handler sets FSyncRequestComplete to the value set above; if the
		// message loop handler returns false the wait ends early and the result rests on whatever
		// FLastSyncError holds at that point.
		while (this.FSyncRequest.fpcOrdinal() != this.FSyncRequestComplete.fpcOrdinal())
		{
			TSBSftpMessageLoopEvent tempVar = getMessageLoop();
			if (!tempVar.invoke())
			{
				break;
			}
			SBThreading.sleep(0);
		}
		;
		// Both markers are reset to soNone so the next synchronous call starts its wait from a
		// clean state, whether the loop finished or was broken off.
		this.FSyncRequest = TElSftpOperation.soNone;
		this.FSyncRequestComplete = TElSftpOperation.soNone;
		// A last sync error of 0 or 1 both count as success here, unlike createFile and openFile,
		// which accept only 0.
		if ((this.FLastSyncError == 0) || (this.FLastSyncError == 1))
			return true;
		else
			return false;
	}
	
	
	public final void openSync()
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte)0);
		}
		// Cleared before the call so that an early return from open() cannot report an error left
		// over from an earlier request.
		this.FLastSyncError = 0;
		if (!open())
		{
			// The exception carries the code and comment recorded for the failed request, so
			// nothing beyond what open() recorded is reported.
			throw new EElSFTPError(this.FLastSyncError, this.FLastSyncComment, (byte)0);
		}
	}
	
	
	/**
	 * Returns false without sending anything when not connected; the error goes through doError
	 * instead of an exception.
	 */
	public final boolean readDirectory(byte[] Handle)
	{
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
			return false;
		}
		else
		{
			// The request is sent before the mode check, so in asynchronous mode this returns true
			// right away and the result arrives through the event handlers.
			sendReadDir(Handle);
			if (getSynchronousMode())
			{
				this.FSyncRequest = TElSftpOperation.soReadDirectory;
				while (this.FSyncRequest.fpcOrdinal() != this.FSyncRequestComplete.fpcOrdinal())
				{
					TSBSftpMessageLoopEvent tempVar = getMessageLoop();
					if (!tempVar.invoke())
					{
						break;
					}
					SBThreading.sleep(0);
				}
				;
				this.FSyncRequest = TElSftpOperation.soNone;
				this.FSyncRequestComplete = TElSftpOperation.soNone;
				if ((this.FLastSyncError == 0) || (this.FLastSyncError == 1))
					return true;
				else
					return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Throws on failure and on asynchronous mode; the boolean result only separates error code 0
	 * from the other accepted code.
	 */
	public final boolean readDirectorySync(byte[] Handle)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte)0);
		}
		this.FLastSyncError = 0;
		if (!readDirectory(Handle))
		{
			throw new EElSFTPError(this.FLastSyncError, this.FLastSyncComment, (byte)0);
		}
		// readDirectory also returns true when FLastSyncError is 1; this call then returns false
		// without throwing, so callers can tell the two success codes apart.
		return this.FLastSyncError == 0;
	}
	
	
	public final boolean createFile(String FileName)
	{
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
			return false;
		}
		else
		{
			// Unlike openFile, no attributes are sent; the open flags are fixed by this call.
			sendOpenFile(encodeString(FileName), 26, null, 0);
			if (getSynchronousMode())
			{
				this.FSyncRequest = TElSftpOperation.soCreateFile;
				while (this.FSyncRequest.fpcOrdinal() != this.FSyncRequestComplete.fpcOrdinal())
				{
					TSBSftpMessageLoopEvent tempVar = getMessageLoop();
					if (!tempVar.invoke())
					{
						break;
					}
					SBThreading.sleep(0);
				}
				;
				this.FSyncRequest = TElSftpOperation.soNone;
				this.FSyncRequestComplete = TElSftpOperation.soNone;
				if (this.FLastSyncError == 0)
					return true;
				else
					return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Returns the new file's handle; the handle is what later requests on this file need.
	 */
	public final byte[] createFileSync(String FileName)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte)0);
		}
		this.FLastSyncError = 0;
		if (!createFile(FileName))
		{
			throw new EElSFTPError(this.FLastSyncError, this.FLastSyncComment, (byte)0);
		}
		// FLastSyncHandle is expected to have been stored by the reply handler during the wait; if
		// the loop was broken off it may still hold an earlier handle.
		return this.FLastSyncHandle;
	}
	
	
	/**
	 * In synchronous mode only error code 0 counts as success, and the handle is left in
	 * FLastSyncHandle.
	 */
	public final boolean openFile(String FileName, int OpenFlags, TElSftpFileAttributes Attributes)
	{
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
			return false;
		}
		else
		{
			sendOpenFile(encodeString(FileName), OpenFlags, Attributes, 0);
			if (getSynchronousMode())
			{
				this.FSyncRequest = TElSftpOperation.soOpenFile;
				while (this.FSyncRequest.fpcOrdinal() != this.FSyncRequestComplete.fpcOrdinal())
				{
					TSBSftpMessageLoopEvent tempVar = getMessageLoop();
					if (!tempVar.invoke())
					{
						break;
					}
					SBThreading.sleep(0);
				}
				;
				this.FSyncRequest = TElSftpOperation.soNone;
				this.FSyncRequestComplete = TElSftpOperation.soNone;
				if (this.FLastSyncError == 0)
					return true;
				else
					return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Throws instead of returning false, so a returned handle always comes from a request that
	 * ended with code 0 or a wait that was broken off.
	 */
	public final byte[] openFileSync(String FileName, int OpenFlags, TElSftpFileAttributes Attributes)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte)0);
		}
		this.FLastSyncError = 0;
		if (!openFile(FileName, OpenFlags, Attributes))
		{
			throw new EElSFTPError(this.FLastSyncError, this.FLastSyncComment, (byte)0);
		}
		return this.FLastSyncHandle;
	}
	
	

}
