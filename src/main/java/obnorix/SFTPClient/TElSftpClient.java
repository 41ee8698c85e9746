/*
 * Implements the client side of SFTP over an SSH tunnel connection. Operations write request
 * bodies into FOutBuffer, and sendOnTransportLayer frames each one, tags it with FCurrentID and
 * records it in FRequests. analizeBuffer cuts incoming tunnel data into packets, and
 * parseOnTransportLayer hands them to parsers that match requests by ID and fire events. In
 * synchronous mode a call stores its kind in FSyncRequest and spins the message loop until a
 * handler copies it into FSyncRequestComplete, leaving results in the FLastSync fields. Reads and
 * writes run as pipelined transfer-manager jobs, and text handles keep caches for line-ending
 * conversion.
 */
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
import obnorix.Base.SBBufferUtils;
import obnorix.Base.TElStringList;
import obnorix.SFTPCommon.TSBSftpTextHandleInfo;
import obnorix.Base.SBStrUtils;
import obnorix.SFTPCommon.SBSftpCommon;
import obnorix.SFTPCommon.TElSftpCheckFileExtension;
import obnorix.SFTPCommon.TElSftpCopyDataExtension;
import obnorix.SFTPCommon.TElSftpCopyFileExtension;
import obnorix.SFTPCommon.TElSftpHomeDirectoryExtension;
import obnorix.SFTPCommon.TElSftpSpaceAvailableExtension;
import obnorix.SFTPCommon.TElSftpStatvfsExtension;
import obnorix.SFTPCommon.TSBSftpRealpathControl;
import org.freepascal.rtl.TObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.SFTPCommon.TElSftpTransferManager;
import obnorix.SFTPCommon.TSBSftpReadRequestEvent;
import obnorix.SFTPCommon.TSBSftpRemovalRequestEvent;
import obnorix.SFTPCommon.TSBSftpTransferDirection;
import obnorix.SFTPCommon.TSBSftpWriteRequestEvent;
import java.util.Arrays;
import obnorix.Base.SBDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SFTPCommon.TElSftpVendorIDExtension;
import obnorix.SFTPCommon.TElSftpVersionSelectExtension;
import obnorix.SSHCommon.SBSSHUtils;
import org.freepascal.rtl.FpcBaseProcVarType;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.TElDumper;
import obnorix.SFTPCommon.TElSftpFilenameCharsetExtension;
import obnorix.SFTPCommon.TElSftpFilenameTranslationExtension;
import obnorix.SFTPCommon.TElSftpNewlineExtension;
import obnorix.SFTPCommon.TElSftpSupportedExtension;
import obnorix.SFTPCommon.TElSftpVersionsExtension;
import obnorix.SSHClient.TElSSHClient;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TSBSftpRequestInfo;
import obnorix.SFTPCommon.TElSftpCheckFileReply;
import obnorix.SFTPCommon.TElSftpSpaceAvailableReply;
import obnorix.SFTPCommon.TElSftpStatVFSReply;
import obnorix.SFTPCommon.TSBSftpFileType;
import obnorix.SSHClient.TElSSHClientTunnelConnection;
import obnorix.SSHCommon.TSSHChannelCloseEvent;
import obnorix.SSHCommon.TSSHCloseType;
import obnorix.SSHCommon.TSSHDataEvent;
import obnorix.SSHCommon.TSSHErrorEvent;
import obnorix.SFTPCommon.TSBSftpOpenRequestInfo;
import obnorix.SSHCommon.TElSubsystemSSHTunnel;
import obnorix.SSHCommon.TTunnelErrorEvent;
import obnorix.SSHCommon.TTunnelEvent;

/**
 * Holds all connection, request-queue and transfer state for one SFTP session. Only read() and
 * parseData take the FTransferCS write lock, and the constructor creates that lock disabled. All
 * other fields are used without any locking.
 */
public class TElSftpClient extends TSBBaseObject
{
	/**
	 * Spools received data before it is passed to the OnData event handler.
	 *
	 */
	protected byte[] FDataSpool;
	/**
	 * FInBuffer buffer's index.
	 *
	 */
	protected int FInBufferIndex;
	/**
	 * Used internally.
	 */
	protected String FLastSyncComment;
	/**
	 * Used internally.
	 */
	protected int FLastSyncError;
	/**
	 * Used internally.
	 */
	protected byte[] FLastSyncHandle;
	/**
	 * Path text from the last REALPATH name reply. requestAbsolutePathSync and
	 * requestAbsolutePathExSync return it, and no other reply type updates it.
	 */
	protected String FLastSyncText;
	/**
	 * Byte count of the last finished transfer, copied from the manager in
	 * handleTransferManagerFinish. For text handles read() then trims it to the caller's count.
	 */
	protected long FReceivedSize;
	/**
	 * Protocol version number the server reported, or the one adopted through version-select. Many
	 * methods compare it unsigned to choose packet layouts and features.
	 */
	protected int FSFTPVersion;
	/**
	 * Reply handlers set this equal to FSyncRequest to end a synchronous wait. Each wait loop
	 * compares the two fields and resets both to soNone afterwards.
	 */
	protected TElSftpOperation FSyncRequestComplete;
	/**
	 * Chooses between blocking calls that wait in the message loop and calls that return at once
	 * and report only through events.
	 */
	protected boolean FSynchronousMode;
	/**
	 * Tunnel whose open, close and error events setTunnel binds to this client's handlers.
	 */
	protected TElCustomSSHTunnel FTunnel;
	/**
	 * SSH tunnel connection that carries the SFTP traffic.
	 *
	 */
	protected TElSSHTunnelConnection FTunnelConnection;
	/**
	 * Bit value of the negotiated version in the same layout as FVersions, for example 8 for
	 * version 3 and 16 for version 4. parseVersion sets it, and sendOpenFile checks it for the
	 * value 16.
	 */
	protected short FVersion;
	/**
	 * Occurs if the SSH tunnel that the connection is passing through is established successfully.
	 *
	 */
	protected TNotifyEvent FOnOpenConnection = new TNotifyEvent();
	/**
	 * Fired by doOpenFile with each handle returned in a HANDLE reply.
	 */
	protected TSBSftpFileOpenEvent FOnOpenFile = new TSBSftpFileOpenEvent();
	/**
	 * Fired by doError, and by handleRemovalManagerFinish in asynchronous mode when files could
	 * not be removed.
	 */
	protected TSBSftpErrorEvent FOnError = new TSBSftpErrorEvent();
	/**
	 * Fired by doSuccess with the status message, or with the last sync comment after uploads and
	 * removals.
	 */
	protected TSBSftpSuccessEvent FOnSuccess = new TSBSftpSuccessEvent();
	/**
	 * Fired by parseName for READDIR and READLINK replies and for extended-request name replies
	 * with more than one entry.
	 */
	protected TSBSftpDirectoryListingEvent FOnDirectoryListing = new TSBSftpDirectoryListingEvent();
	/**
	 * Fired by parseAttrs. The attributes object is freed right after the handler returns, so
	 * handlers must copy any values they keep.
	 */
	protected TSBSftpFileAttributesEvent FOnFileAttributes = new TSBSftpFileAttributesEvent();
	/**
	 * Occurs when a data packet is received.
	 *
	 */
	protected TSBSftpDataEvent FOnData = new TSBSftpDataEvent();
	/**
	 * Fired by parseName with the first entry's name when a REALPATH request is answered.
	 */
	protected TSBSftpAbsolutePathEvent FOnAbsolutePath = new TSBSftpAbsolutePathEvent();
	/**
	 * Fired by doCloseConnection, before running transfers are dropped.
	 */
	protected TNotifyEvent FOnCloseConnection = new TNotifyEvent();
	/**
	 * Called repeatedly while a synchronous call waits; a false result ends the wait early. The
	 * constructor and setMessageLoop fall back to intMessageLoop when no handler is given.
	 */
	protected TSBSftpMessageLoopEvent FMessageLoop = new TSBSftpMessageLoopEvent();
	/**
	 * Lets the application pick a protocol version from the server's versions extension during
	 * parseVersion. A choice with no bit in common with FVersions is discarded.
	 */
	protected TSBSftpVersionSelectEvent FOnVersionSelect = new TSBSftpVersionSelectEvent();
	/**
	 * Fired with the parsed reply to a space-available extension request, when a handler is set.
	 */
	protected TSBSftpAvailableSpaceEvent FOnAvailableSpace = new TSBSftpAvailableSpaceEvent();
	/**
	 * Fired by parseName when an extended request is answered with exactly one name entry.
	 */
	protected TSBSftpNameEvent FOnName = new TSBSftpNameEvent();
	/**
	 * Occurs when a read or write operation is finished.
	 *
	 */
	protected TSBSftpTransferCompletedEvent FOnTransferCompleted = new TSBSftpTransferCompletedEvent();
	/**
	 * Occurs when a file transfer proceeds.
	 *
	 */
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    //events
	protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
	/**
	 * Fired with the parsed reply to a statvfs extension request, when a handler is set.
	 */
	protected TSBSftpStatvfsEvent FOnStatVFS = new TSBSftpStatvfsEvent();
	/**
	 * Receives the raw payload, after the request ID, of extended replies that no specific event
	 * consumed.
	 */
	protected TSBSftpDataEvent FOnExtendedReply = new TSBSftpDataEvent();
	/**
	 * Fired with parsed check-file replies. The handler gets a handled flag and can set it to true
	 * so OnExtendedReply also sees the raw reply.
	 */
	protected TSBSftpFileHashEvent FOnFileHash = new TSBSftpFileHashEvent();
	/**
	 * Size of FInBuffer and FOutBuffer. setSftpBufferSize only accepts values above 65535 while
	 * the client is inactive.
	 */
	protected int FSftpBufferSize = 1024 * 128;
	/**
	 * Outgoing packet buffer. Bytes 0 to 3 hold the length and byte 4 the packet type, and every
	 * send method writes its body from offset 5.
	 */
	protected byte[] FOutBuffer;
	/**
	 * Stores incoming packets until they can be processed.
	 *
	 */
	protected byte[] FInBuffer;
	/**
	 * Request infos of packets sent and not yet answered, keyed by ID. Each reply parser removes
	 * its entry with popRequest.
	 */
	protected ArrayList FRequests;
	/**
	 * Access modes of OPEN requests in send order. Replies pop from the front, so modes are
	 * matched to replies by order, not by ID.
	 */
	protected ArrayList FOpenRequests;
	/**
	 * Per-handle records for files opened in text mode. Each holds the held-back cache, the
	 * decoded cache and the tracked remote offset.
	 */
	protected ArrayList FTextHandles;
	/**
	 * Current packet ID counter.
	 *
	 */
	protected int FCurrentID;
	/**
	 * Extension objects accepted from the version packet. The client owns them and frees them in
	 * reset and Destroy.
	 */
	protected ArrayList FSFTPExt;
	/**
	 * Bit mask of enabled protocol versions. The default 124 sets bits 2 to 6, so versions 2 to 6
	 * are accepted and versions 0 and 1 are refused.
	 */
	protected short FVersions;
	/**
	 * If this is TRUE, we have already connected.
	 *
	 */
	protected boolean FActive;
	/**
	 * Passed to the string encoders and decoders. parseVersion clears it for version 3 and below
	 * unless FUseUTF8OnV3 is set.
	 */
	protected boolean FUseUTF8;
	/**
	 * Keeps FUseUTF8 in force when the server speaks version 3 or lower.
	 */
	protected boolean FUseUTF8OnV3;
	/**
	 * Name of the remote file-name charset. While it is non-empty, encodeString and decodeString
	 * convert through the two converter fields.
	 */
	protected String FRemoteCharset;
	protected TElSftpExtendedProperties FExtendedProperties;
	/**
	 * Version chosen through OnVersionSelect, as a bit value. Any value other than 1 makes
	 * parseOnTransportLayer ask the server to switch after the version packet.
	 */
	protected short FSelectedVersion;
	/**
	 * Contains information about running file transfers.
	 *
	 */
	protected ArrayList FTransfers;
	/**
	 * Upload block size, used only while FAutoAdjustTransferBlock is false.
	 */
	protected int FUploadBlockSize;
    // These fields control the transfer settings.
	protected int FDownloadBlockSize;
	/**
	 * Number of requests kept in flight per transfer when blocks are not auto-adjusted. In that
	 * mode prepareRemoval also uses it as the removal pipeline length.
	 */
	protected int FPipelineLength;
	/**
	 * When true, getEffectiveBlockSize and prepareRemoval take sizes from the detected server type
	 * instead of the configured values.
	 */
	protected boolean FAutoAdjustTransferBlock;
	/**
	 * Server-type flags. parseVersion sets each one from a substring or exact match of the
	 * software name reported by the SSH client, and getEffectiveBlockSize and prepareRemoval
	 * consult them.
	 */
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
	/**
	 * Write lock held around running a transfer in read() and around dispatching DATA replies in
	 * parseData.
	 */
	protected TElSharedResource FTransferCS;
	/**
	 * Indicates that this client works in legacy mode, and provides
	 * all data to the OnData event handler.
	 *
	 */
	protected boolean FSBB3Compatible;
	/**
	 * Used internally.
	 */
	protected TElSftpRemovalManager FRemovalManager;
	/**
	 * Local line ending convention (used for text transfer mode only).
	 *
	 */
	protected byte[] FLocalNewLineConvention;
	/**
	 * Line ending convention of the remote system
	 * (used for text transfer mode only).
	 *
	 */
	protected byte[] FNewLineConvention;
	/**
	 * Chooses how removal errors are handled. Ordinal 0 reports them after all files, ordinal 1
	 * stops at the first failure, and under ordinal 2 removeFilesSync does not throw.
	 */
	protected TSBOperationErrorHandling FOperationErrorHandling;
	/**
	 * Raw byte count of the last synchronous read(), before text-mode trimming.
	 */
	protected int FLastReadCount;
	/**
	 * Converter from the remote charset to Unicode, null unless a remote charset is set. It is
	 * always created and freed together with FRemoteEncodingFromLocal.
	 */
	protected TPlConverter FRemoteEncodingToLocal;
	protected TPlConverter FRemoteEncodingFromLocal;
	/**
	 * Kind of the synchronous operation now being waited for, or soNone when no wait is pending.
	 */
	protected TElSftpOperation FSyncRequest;
	
	/**
	 * Runs the typed-constant initialiser, whose body is empty.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Allocates the packet buffers, empty queues and extension properties, and sets the defaults.
	 * These are CRLF newlines on both sides, 32256-byte upload and 65536-byte download blocks, 32
	 * requests in flight, auto-adjusted blocks and legacy data spooling (FSBB3Compatible true).
	 */
	public TElSftpClient()
	{
		super();
		
		// Both buffers start at 128 KiB, which is FSftpBufferSize's initial value. reset
		// reallocates them to FSftpBufferSize before each session.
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
		// A selected version of 1 means no version switch was chosen.
		this.FSelectedVersion = (short)1;
		this.FTransfers = new ArrayList();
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
		this.FTransferCS.setEnabled(false);
		this.FSBB3Compatible = true;
		this.FRemovalManager = null;
		this.FLocalNewLineConvention = TByteArrayConst.assign(SBConstants.CRLFByteArray);
		this.FNewLineConvention = TByteArrayConst.assign(SBConstants.CRLFByteArray);
		this.FOperationErrorHandling = TSBOperationErrorHandling.oehTryAllItems;
		this.FLastReadCount = 0;
		this.FRemoteEncodingToLocal = null;
		this.FRemoteEncodingFromLocal = null;
		this.FSyncRequest = TElSftpOperation.soNone;
	}
	
	/**
	 * Frees owned objects in turn: request queues, text handles, running transfers (terminated
	 * first), the removal manager, every extension object, the extended properties and the charset
	 * converters. It then releases the byte buffers.
	 */
	@Override
	public void Destroy()
	{
		Object[] tempObject = new Object[1];
		// Each freeAndNil call goes through a one-element holder so the helper can hand back the
		// cleared reference, which is stored in the field again.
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
		// Running transfers are terminated and freed before the list that holds them.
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
		// Each extension object is freed, with j counting from 0 to the last index, before the
		// list itself is freed.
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
	
	/**
	 * Turns a local string into the bytes sent on the wire. It passes the UTF-8 flag and the
	 * from-local converter, which is null without a remote charset, to the shared SSH encoder.
	 */
	final byte[] encodeString(String s)
	{
		return SBSSHCommon.sshEncodeString(s, this.FUseUTF8, this.FRemoteEncodingFromLocal);
	}
	
	
	/**
	 * Reverse of encodeString for names and messages received from the server, using the to-local
	 * converter.
	 */
	final String decodeString(byte[] b)
	{
		return SBSSHCommon.sshDecodeString(b, this.FUseUTF8, this.FRemoteEncodingToLocal);
	}
	
	
	/**
	 * A non-empty name creates both converters on first use, with Unicode as the local side, and
	 * points their remote side at the name. An empty or null name frees them, so the encoders get
	 * null converters.
	 */
	public final void setRemoteCharset(String value)
	{
		if ((value == null ? 0 : value.length()) != 0)
		{
			if (this.FRemoteEncodingToLocal == null)
			{
				this.FRemoteEncodingToLocal = new TPlConverter();
				this.FRemoteEncodingFromLocal = new TPlConverter();
				this.FRemoteEncodingToLocal.setDstCharsetName("unicode");
				this.FRemoteEncodingFromLocal.setSrcCharsetName("unicode");
			}
			this.FRemoteCharset = value;
			this.FRemoteEncodingToLocal.setSrcCharsetName(value);
			this.FRemoteEncodingFromLocal.setDstCharsetName(value);
		}
		else
		{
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
	 * Creates a TElSftpStream bound to this client for the given file name and access value.
	 */
	public final TElSftpStream openStream(String FileName, int Access)
	{
		return new TElSftpStream(this, FileName, Access);
	}
	
	
	/**
	 * Clears all session state, reseeds the random generator and restores CRLF as the remote
	 * newline until the version packet says otherwise. It then sends INIT, whose reply drives
	 * parseVersion.
	 */
	protected final void openInternal()
	{
		reset();
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		this.FNewLineConvention = TByteArrayConst.assign(SBConstants.CRLFByteArray);
		sendFxpInit();
	}
	
	/**
	 * Starts the SFTP handshake over an already open tunnel and waits for the version exchange. It
	 * needs synchronous mode and an active connection. A licence key that is set but lacks package
	 * 15 raises EElLicenseError.
	 */
	public final boolean open()
	{
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(15))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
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
		// The wait ends when doOpenConnection, doError or doCloseConnection copies this value into
		// FSyncRequestComplete.
		this.FSyncRequest = TElSftpOperation.soVersion;
		// Waits until a reply handler marks the request complete. A false result from the message
		// loop ends the wait early and leaves FLastSyncError as it was.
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
		// Both markers go back to soNone so the next synchronous call starts with no pending
		// request.
		this.FSyncRequest = TElSftpOperation.soNone;
		this.FSyncRequestComplete = TElSftpOperation.soNone;
		// An error value of 1 counts as success here, as it does for readDirectory and
		// extensionCmd.
		if ((this.FLastSyncError == 0) || (this.FLastSyncError == 1))
			return true;
		else
			return false;
	}
	
	
	/**
	 * Blocking form of open. It clears FLastSyncError and turns a false result into EElSFTPError
	 * carrying the last error code and comment.
	 */
	public final void openSync()
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte)0);
		}
		this.FLastSyncError = 0;
		if (!open())
		{
			throw new EElSFTPError(this.FLastSyncError, this.FLastSyncComment, (byte)0);
		}
	}
	
	
	/**
	 * Sends READDIR for an open directory handle, and the entries arrive through
	 * OnDirectoryListing. An empty NAME reply sets FLastSyncError to 1, which still counts as
	 * success here, so callers can spot the end of the listing by that value.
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
	 * Returns false without throwing when FLastSyncError is 1, the empty-listing value set by
	 * parseName. A caller can therefore loop until it gets false.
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
		return this.FLastSyncError == 0;
	}
	
	
	/**
	 * Opens the named file with the fixed access value 26 and default attributes; only an error
	 * value of 0 counts as success. Traced through sendOpenFile, 26 (bits 2, 8 and 16) stays 26 as
	 * pflags below version 5. From version 5 on, with auto-adjusted desired access, it becomes
	 * access mask 2 and disposition 1.
	 */
	public final boolean createFile(String FileName)
	{
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
			return false;
		}
		else
		{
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
	 * Returns FLastSyncHandle, the copy doOpenFile took of the new handle.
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
		return this.FLastSyncHandle;
	}
	
	
	/**
	 * Sends OPEN with the caller's access bits and no extra options. When access bit 0x40 is set,
	 * parseHandle registers the returned handle as a text handle.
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
	 * Blocking form that returns the handle doOpenFile stored. A failed open throws with the
	 * server's status code and message.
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

	/**
	 * An SFTP client.
	 */
	/**
	 * Sends a request to open a file. In synchronous mode, waits until the
	 * request completes.
	 * 
	 * @param path Path of the file to be opened.
	 * @param desiredAccess Access rights to the file.
	 * @param openFlags Open flags.
	 * @param attributes File attributes.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean openFile(String path, int desiredAccess, int openFlags, TElSftpFileAttributes attributes) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			// desiredAccess goes in as sendOpenFile's Access and openFlags as its Options. The
			// options reach the packet only for version 5 and above.
			sendOpenFile(encodeString(path), desiredAccess, attributes, openFlags);
			if (getSynchronousMode()) {
				FSyncRequest = TElSftpOperation.soOpenFile;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Opens a file in synchronous mode, throwing an EElSFTPError if the client
	 * is not in synchronous mode or the request fails.
	 * 
	 * @param fileName File name.
	 * @param access Access rights to the file.
	 * @param openFlags Open flags.
	 * @param attributes File attributes.
	 * @return The handle of the opened file.
	 */
	public final byte[] openFileSync(String fileName, int access, int openFlags, TElSftpFileAttributes attributes) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!openFile(fileName, access, openFlags, attributes)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		return FLastSyncHandle;
	}

	/**
	 * Sends a request to open a directory. In synchronous mode, waits until the
	 * request completes.
	 * 
	 * @param path Path of the directory.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean openDirectory(String path) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			// The handle arrives through parseHandle and doOpenFile, and openDirectorySync returns
			// it from FLastSyncHandle.
			sendOpenDir(encodeString(path));
			if (getSynchronousMode()) {
				FSyncRequest = TElSftpOperation.soOpenDirectory;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Opens a directory in synchronous mode, throwing an EElSFTPError if the
	 * client is not in synchronous mode or the request fails.
	 * 
	 * @param path Path of the directory.
	 * @return The handle of the opened directory.
	 */
	public final byte[] openDirectorySync(String path) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!openDirectory(path)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		return FLastSyncHandle;
	}

	/**
	 * Sends a request to remove a file. In synchronous mode, waits until the
	 * request completes.
	 * 
	 * @param path Path to a file to be deleted.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean removeFile(String path) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			byte[] tmpPath = encodeString(path);
			int[] recordNumber = new int[]{0};
			// sendRemoveFile reports the request ID it used through the one-element array.
			sendRemoveFile(tmpPath, recordNumber);
			int num = recordNumber[0];
			if (getSynchronousMode()) {
				FSyncRequest = TElSftpOperation.soRemoveFile;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Removes a file in synchronous mode, throwing an EElSFTPError if the
	 * client is not in synchronous mode or the request fails.
	 * 
	 * @param fileName A file to be removed.
	 */
	public final void removeFileSync(String fileName) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!removeFile(fileName)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Starts removing the specified files with a removal manager. Throws an
	 * EElSFTPError if a removal is already in progress. In synchronous mode,
	 * waits until the removal completes.
	 * 
	 * @param files A list of files.
	 * @return False if the component is not connected or the synchronous
	 * removal failed, true otherwise.
	 */
	public final boolean removeFiles(TElStringList files) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else if (FRemovalManager != null) {
			throw new EElSFTPError("Removal is already in progress");
		}
		else {
			// FRemovalManager doubles as the in-progress marker. handleRemovalManagerFinish frees
			// it, or parseStatus does when a failure stops the run.
			FRemovalManager = prepareRemoval(files);
			if (getSynchronousMode()) {
				// FSyncRequest is set before run() so any completion signalled from inside run()
				// already sees the pending kind.
				FSyncRequest = TElSftpOperation.soRemoveFile;
			}

			FRemovalManager.run();
			if (getSynchronousMode()) {
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Removes a series of files in synchronous mode. A failure throws an
	 * EElSFTPError unless the operation error handling mode is the one with
	 * ordinal 2.
	 * 
	 * @param files A list of files to be removed.
	 */
	public final void removeFilesSync(TElStringList files) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!removeFiles(files) && FOperationErrorHandling.fpcOrdinal() != 2) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Sends a request to rename a file. In synchronous mode, waits until the
	 * request completes.
	 * 
	 * @param oldName An old file name.
	 * @param newName A new file name.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean renameFile(String oldName, String newName) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			// Both names are encoded with the current charset settings. For version 5 and above,
			// sendRenameFile also appends the rename flags from the extended properties.
			sendRenameFile(encodeString(oldName), encodeString(newName));
			if (getSynchronousMode()) {
				FSyncRequest = TElSftpOperation.soRenameFile;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Renames a file in synchronous mode, throwing an EElSFTPError if the
	 * client is not in synchronous mode or the request fails.
	 * 
	 * @param oldName An old file name.
	 * @param newName A new file name.
	 */
	public final void renameFileSync(String oldName, String newName) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!renameFile(oldName, newName)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Sends a request to create a directory. In synchronous mode, waits until
	 * the request completes.
	 * 
	 * @param directory Directory to be created.
	 * @param attributes Attributes.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean makeDirectory(String directory, TElSftpFileAttributes attributes) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			// With null attributes sendMkDir builds default ones, and from version 4 on it sets
			// their type byte to 2.
			sendMkDir(encodeString(directory), attributes);
			if (getSynchronousMode()) {
				FSyncRequest = TElSftpOperation.soMakeDirectory;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Creates a directory in synchronous mode, throwing an EElSFTPError if the
	 * client is not in synchronous mode or the request fails.
	 * 
	 * @param directory A path of the directory to be created.
	 * @param attributes Attributes.
	 */
	public final void makeDirectorySync(String directory, TElSftpFileAttributes attributes) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!makeDirectory(directory, attributes)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Sends a request to remove a directory. In synchronous mode, waits until
	 * the request completes.
	 * 
	 * @param path Directory to be removed.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean removeDirectory(String path) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			sendRmDir(encodeString(path));
			if (getSynchronousMode()) {
				FSyncRequest = TElSftpOperation.soRemoveDirectory;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Removes a directory in synchronous mode, throwing an EElSFTPError if the
	 * client is not in synchronous mode or the request fails.
	 * 
	 * @param path A path of the directory to be removed.
	 */
	public final void removeDirectorySync(String path) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!removeDirectory(path)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Frees the text handle info matching the given handle and drops it from
	 * the client's text handle list.
	 */
	public static final void removeTextHandleFromList(SBSftpNestedVars24 ctx, byte[] handle) {
		int pp = -1;
		TSBSftpTextHandleInfo h = null;
		{
			int pos = 0;
			// Stops at the first match. pp stays -1 when the handle is not a text handle, and then
			// nothing is freed or removed.
			for (; (pos < ctx.client.FTextHandles.getCount()); pos++) {
				if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo) (ctx.client.FTextHandles.getItem(pos))).Handle)) {
					pp = pos;
					h = ((TSBSftpTextHandleInfo) (ctx.client.FTextHandles.getItem(pp)));
					break;
				}

			}

		}

		if (pp >= 0) {
			Object[] holder = new Object[1];
			holder[0] = h;
			SBUtils.freeAndNil(holder);
			h = ((TSBSftpTextHandleInfo) (holder[0]));
			ctx.client.FTextHandles.removeAt(pp);
		}

	}

	/**
	 * Sends a request to close a handle, first dropping it from the text
	 * handle list if it is a text handle. In synchronous mode, waits until the
	 * request completes.
	 * 
	 * @param handle A handle to close.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean closeHandle(byte[] handle) {
		SBSftpNestedVars24 context = new SBSftpNestedVars24();
		context.client = this;
		boolean result = false;
		if (!context.client.getActive()) {
			context.client.doError(6, "SFTP component not connected");
		}
		else {
			// The text entry is dropped before CLOSE is sent, so it is gone even if the server
			// rejects the close.
			if (context.client.isTextHandle(handle)) {
				removeTextHandleFromList(context, handle);
			}

			context.client.sendClose(handle);
			if (context.client.getSynchronousMode()) {
				context.client.FSyncRequest = TElSftpOperation.soCloseHandle;
				while (context.client.FSyncRequest.fpcOrdinal() != context.client.FSyncRequestComplete.fpcOrdinal()) {
					if (!context.client.getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				context.client.FSyncRequest = TElSftpOperation.soNone;
				context.client.FSyncRequestComplete = TElSftpOperation.soNone;
				if (context.client.FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Closes a handle in synchronous mode, throwing an EElSFTPError if the
	 * client is not in synchronous mode or the request fails.
	 * 
	 * @param handle A handle to close.
	 */
	public final void closeHandleSync(byte[] handle) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!closeHandle(handle)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Requests the attributes of the file with the given path. In synchronous
	 * mode, waits until the request completes.
	 * 
	 * @param path Path to a file.
	 * @param followLinks True to send a STAT request, false to send an LSTAT
	 * request.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean requestAttributes(String path, boolean followLinks) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			if (!followLinks) {
				sendLStat(encodeString(path));
			}
			else {
				sendStat(encodeString(path));
			}

			if (getSynchronousMode()) {
				FSyncRequest = TElSftpOperation.soRequestAttributes;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Requests the attributes of a file in synchronous mode, throwing an
	 * EElSFTPError if the client is not in synchronous mode or the request
	 * fails.
	 * 
	 * @param path Path to a file.
	 * @param followLinks True to send a STAT request, false to send an LSTAT
	 * request.
	 */
	public final void requestAttributesSync(String path, boolean followLinks) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!requestAttributes(path, followLinks)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Requests the attributes of the file associated with a handle. In
	 * synchronous mode, waits until the request completes.
	 * 
	 * @param handle A handle of a file.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean requestAttributes(byte[] handle) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			sendFStat(handle);
			if (getSynchronousMode()) {
				FSyncRequest = TElSftpOperation.soRequestAttributes;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Requests the attributes of an opened file in synchronous mode, throwing
	 * an EElSFTPError if the client is not in synchronous mode or the request
	 * fails.
	 * 
	 * @param handle A handle of a file.
	 */
	public final void requestAttributesSync(byte[] handle) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!requestAttributes(handle)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Sends a request to change the attributes of the file with the given
	 * path. In synchronous mode, waits until the request completes.
	 * 
	 * @param filePath A file to change the attributes of.
	 * @param attributes Attributes.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean setAttributes(String filePath, TElSftpFileAttributes attributes) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			// sendSetStat calls saveToBuffer on the attributes to serialise them for the current
			// protocol version, so they must not be null.
			sendSetStat(encodeString(filePath), attributes);
			if (getSynchronousMode()) {
				FSyncRequest = TElSftpOperation.soSetAttributes;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Changes the attributes of a file in synchronous mode, throwing an
	 * EElSFTPError if the client is not in synchronous mode or the request
	 * fails.
	 * 
	 * @param filePath A file to change the attributes of.
	 * @param attributes Attributes.
	 */
	public final void setAttributesSync(String filePath, TElSftpFileAttributes attributes) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!setAttributes(filePath, attributes)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Sends a request to change the attributes of the file associated with a
	 * handle. In synchronous mode, waits until the request completes.
	 * 
	 * @param handle A handle of a file.
	 * @param attributes Attributes.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean setAttributesByHandle(byte[] handle, TElSftpFileAttributes attributes) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			// As with setAttributes, the attributes object is serialised in sendFSetStat and must
			// be non-null.
			sendFSetStat(handle, attributes);
			if (getSynchronousMode()) {
				FSyncRequest = TElSftpOperation.soSetAttributes;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Changes the attributes of the file associated with a handle in
	 * synchronous mode, throwing an EElSFTPError if the client is not in
	 * synchronous mode or the request fails.
	 * 
	 * @param handle A handle of a file.
	 * @param attributes Attributes.
	 */
	public final void setAttributesByHandleSync(byte[] handle, TElSftpFileAttributes attributes) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!setAttributesByHandle(handle, attributes)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Sends a request to read the target of a symbolic link. In synchronous
	 * mode, waits until the request completes.
	 * 
	 * @param filePath Path of the link.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean readSymLink(String filePath) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			// The target arrives in a NAME reply. For READLINK requests parseName passes it to
			// OnDirectoryListing, not to FLastSyncText.
			sendReadlink(encodeString(filePath));
			if (getSynchronousMode()) {
				FSyncRequest = TElSftpOperation.soReadSymLink;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

    /**
     * Blocking form of readSymLink. Nothing is returned here, so the target is delivered only
     * through OnDirectoryListing.
     */
    public final void readSymLinkSync(String Path) {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0); 
  
        FLastSyncError = 0;
        if (!readSymLink(Path))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0); 
        
    }

    /**
     * Uses SYMLINK up to version 5 and LINK with the symbolic flag from version 6 on. The wait and
     * result rules match the other requests.
     */
    public final boolean createSymLink(String DestPath, String TargetPath) {
        boolean result = false;
        if (!getActive()) {
            doError(6, "SFTP component not connected");
        } else {
            // unsigned comparison: protocol version <= 5
            if ((FSFTPVersion ^ 0x80000000) <= -2147483643) {
                sendSymlink(encodeString(DestPath), encodeString(TargetPath));
            } else {
                sendLink(encodeString(DestPath), encodeString(TargetPath), true);
            }
            if (getSynchronousMode()) {
                FSyncRequest = TElSftpOperation.soCreateSymLink;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
                    if (!getMessageLoop().invoke()) {
                        break;
                    }
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                if (FLastSyncError != 0) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Blocking form of createSymLink; a failed status throws with the server's code and message.
     */
    public final void createSymLinkSync(String DestPath, String TargetPath) {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0); 
  
        FLastSyncError = 0;
        if (!createSymLink(DestPath, TargetPath))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0); 
        
    }

    /**
     * Sends LINK with the symbolic flag false. Below version 5 no request is sent, and the method
     * returns false without raising OnError or touching FLastSyncError.
     */
    public final boolean createHardLink(String DestPath, String TargetPath) {
        boolean result = false;
        if (!getActive()) {
            doError(6, "SFTP component not connected");
        } else {
            // unsigned comparison: protocol version >= 5
            if ((FSFTPVersion ^ 0x80000000) >= -2147483643) {
                sendLink(encodeString(DestPath), encodeString(TargetPath), 
                    false
                );
                if (getSynchronousMode()) {
                    FSyncRequest = TElSftpOperation.soCreateHardLink;
                    while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
                        if (!getMessageLoop().invoke()) {
                            break;
                        }
                        SBThreading.sleep(0);
                    }
                    FSyncRequest = TElSftpOperation.soNone;
                    FSyncRequestComplete = TElSftpOperation.soNone;
                    if (FLastSyncError != 0) {
                        return result;
                    }
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Below version 5 this throws EElSFTPError with code 0, because createHardLink fails without
     * recording an error.
     */
    public final void createHardLinkSync(String DestPath, String TargetPath) {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0); 
  
        FLastSyncError = 0;
        if (!createHardLink(DestPath, TargetPath))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0); 
        
    }

    /**
     * Sends REALPATH without a control byte or compose paths. parseName handles the reply, firing
     * OnAbsolutePath and storing the path in FLastSyncText.
     */
    public final boolean requestAbsolutePath(String Path) {
        boolean result = false;
        if (!getActive()) {
            doError(6, "SFTP component not connected");
        } else {
            sendRealPath(encodeString(Path), TSBSftpRealpathControl.rcNoCheck, 
                null
            );
            if (getSynchronousMode()) {
                FSyncRequest = TElSftpOperation.soRequestAbsolutePath;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
                    if (!getMessageLoop().invoke()) {
                        break;
                    }
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                if (FLastSyncError != 0) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Returns FLastSyncText, which only a REALPATH reply updates.
     */
    public final String requestAbsolutePathSync(String Path) {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0); 
  
        FLastSyncError = 0;
        if (!requestAbsolutePath(Path))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0); 
        
        return FLastSyncText;
    }

    /**
     * The control value and compose paths reach the packet only for version 6 and above; older
     * servers get a plain REALPATH.
     */
    public final boolean requestAbsolutePathEx(String Path, TSBSftpRealpathControl RealpathControl, TElStringList ComposePath) {
        boolean result = false;
        if (!getActive()) {
            doError(6, "SFTP component not connected");
        } else {
            sendRealPath(encodeString(Path), RealpathControl, ComposePath);
            if (getSynchronousMode()) {
                FSyncRequest = TElSftpOperation.soRequestAbsolutePath;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
                    if (!getMessageLoop().invoke()) {
                        break;
                    }
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                if (FLastSyncError != 0) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    public final String requestAbsolutePathExSync(String Path, TSBSftpRealpathControl RealpathControl, TElStringList ComposePath) {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0); 
  
        FLastSyncError = 0;
        if (!requestAbsolutePathEx(Path, RealpathControl, ComposePath))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0); 
        
        return FLastSyncText;
    }

    /**
     * Byte-range lock, available from version 6 on. Older servers get no request and the method
     * returns false with no error event. BlockSize is passed to sendBlock as its access value and
     * converted there.
     */
    public final boolean block(byte[] Handle, long Offset, long Length, int BlockSize) {
        boolean result = false;
        if (!getActive()) {
            doError(6, "SFTP component not connected");
        } else {
            // unsigned comparison: protocol version >= 6
            if ((FSFTPVersion ^ 0x80000000) >= -2147483642) {
                sendBlock(Handle, Offset, Length, BlockSize);
                if (getSynchronousMode()) {
                    FSyncRequest = TElSftpOperation.soBlock;
                    while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
                        if (!getMessageLoop().invoke()) {
                            break;
                        }
                        SBThreading.sleep(0);
                    }
                    FSyncRequest = TElSftpOperation.soNone;
                    FSyncRequestComplete = TElSftpOperation.soNone;
                    if (FLastSyncError != 0) {
                        return result;
                    }
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Below version 6 this throws with code 0, since block fails without recording an error.
     */
    public final void blockSync(byte[] Handle, long Offset, long Length, int BlockSize) {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0); 
  
        FLastSyncError = 0;
        if (!block(Handle, Offset, Length, BlockSize))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0); 
        
    }

    /**
     * Releases a byte range from version 6 on. Older servers get false and no error event.
     */
    public final boolean unblock(byte[] Handle, long Offset, long Length) {
        boolean result = false;
        if (!getActive()) {
            doError(6, "SFTP component not connected");
        } else {
            // unsigned comparison: protocol version >= 6
            if ((FSFTPVersion ^ 0x80000000) >= -2147483642) {
                sendUnblock(Handle, Offset, Length);
                if (getSynchronousMode()) {
                    FSyncRequest = TElSftpOperation.soUnblock;
                    while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
                        if (!getMessageLoop().invoke()) {
                            break;
                        }
                        SBThreading.sleep(0);
                    }
                    FSyncRequest = TElSftpOperation.soNone;
                    FSyncRequestComplete = TElSftpOperation.soNone;
                    if (FLastSyncError != 0) {
                        return result;
                    }
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Below version 6 this throws with code 0, like blockSync.
     */
    public final void unblockSync(byte[] Handle, long Offset, long Length) {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0); 
  
        FLastSyncError = 0;
        if (!unblock(Handle, Offset, Length))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0); 
        
    }

    /**
     * Overload with an empty algorithm list, which leaves the extension's algorithm setting
     * untouched.
     */
    public final boolean requestFileHash(String FileName, long StartOffset, long Length, int BlockSize) {
        return requestFileHash(FileName, StartOffset, Length, BlockSize, "");
    }

    public final void requestFileHashSync(String FileName, long StartOffset, long Length, int BlockSize) {
        requestFileHashSync(FileName, StartOffset, Length, BlockSize, "");
    }

    /**
     * Builds the check-file-by-name extension, serialises it and frees it before sending, so only
     * the byte payload outlives it. The reply reaches OnFileHash, or OnExtendedReply when no hash
     * handler is set. The payload is released after the send even if extensionCmd throws.
     */
    public final boolean requestFileHash(String FileName, long StartOffset, long Length, int BlockSize, String Algorithms) {
        TElSftpCheckFileExtension Extension;
        byte[] ExtData;
        String ExtName;
        boolean result;

        result = false;

        Extension = new TElSftpCheckFileExtension();
        Extension.setUseUTF8(FUseUTF8);
        Extension.setRemoteCharset(FRemoteCharset);
        Extension.setName(FileName);
        Extension.setStartOffset(StartOffset);
        Extension.setDataLength(Length);
        Extension.setBlockSize(BlockSize);
        // An empty algorithm string leaves the extension's algorithm list unset.
        if (!SBStrUtils.stringIsEmpty(Algorithms))
            Extension.setHashAlgorithms(Algorithms);
       
        
        Extension.saveToBuffer();

        ExtData = Extension.getExtData();
        Object[] ExtensionRef = {Extension};
        SBUtils.freeAndNil(ExtensionRef);
        try {
            ExtName = SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_CHECK_FILE_NAME);
            
            result = extensionCmd(ExtName, ExtData);
        } finally {
            byte[][] ExtDataRef = new byte[1][];
            ExtDataRef[0] = ExtData;
            SBUtils.releaseArray(ExtDataRef);
        }

        return result;
    }

    public final void requestFileHashSync(String FileName, long StartOffset, long Length, int BlockSize, String Algorithms) {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0); 
        }

        FLastSyncError = 0;
        if (!requestFileHash(FileName, StartOffset, Length, BlockSize, 
            Algorithms)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0); 
        }
    }

    /**
     * Overload with an empty algorithm list.
     */
    public final boolean requestFileHashByHandle(byte[] Handle, long StartOffset, long Length, int BlockSize) {
        return requestFileHashByHandle(Handle, StartOffset, Length, BlockSize, "");
    }

    public final void requestFileHashByHandleSync(byte[] Handle, long StartOffset, long Length, int BlockSize) {
        requestFileHashByHandleSync(Handle, StartOffset, Length, BlockSize, "");
    }

    /**
     * Same as requestFileHash but addressed by an open handle, so no charset settings are applied.
     */
    public final boolean requestFileHashByHandle(byte[] Handle, long StartOffset, long Length, int BlockSize, String Algorithms) {
        TElSftpCheckFileExtension Extension;
        byte[] ExtData;
        String ExtName;
        boolean result;

        result = false;

        Extension = new TElSftpCheckFileExtension();
        Extension.setHandle(Handle);
        Extension.setStartOffset(StartOffset);
        Extension.setDataLength(Length);
        Extension.setBlockSize(BlockSize);
        if (!SBStrUtils.stringIsEmpty(Algorithms))
            Extension.setHashAlgorithms(Algorithms);
       
        
        Extension.saveToBuffer();

        ExtData = Extension.getExtData();
        Object[] ExtensionRef = {Extension};
        SBUtils.freeAndNil(ExtensionRef);
        try {
            ExtName = SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE);
            
            result = extensionCmd(ExtName, ExtData);
        } finally {
            byte[][] ExtDataRef = new byte[1][];
            ExtDataRef[0] = ExtData;
            SBUtils.releaseArray(ExtDataRef);
        }

        return result;
    }

    public final void requestFileHashByHandleSync(byte[] Handle, long StartOffset, long Length, int BlockSize, String Algorithms) {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0); 
        }

        FLastSyncError = 0;
        if (!requestFileHashByHandle(Handle, StartOffset, Length, BlockSize, 
            Algorithms)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0); 
        }
    }

    /**
     * Sends the space-available extension for a path. OnAvailableSpace gets the parsed reply when
     * a handler is set; otherwise the raw reply goes to OnExtendedReply.
     */
    public final boolean queryAvailableSpace(String Path) {
        TElSftpSpaceAvailableExtension Extension;
        byte[] ExtData;
        String ExtName;
        boolean result;

        result = false;

        Extension = new TElSftpSpaceAvailableExtension();
        Extension.setUseUTF8(FUseUTF8);
        Extension.setRemoteCharset(FRemoteCharset);
        Extension.setPath(Path);

        Extension.saveToBuffer();

        ExtData = Extension.getExtData();
        Object[] ExtensionRef = {Extension};
        SBUtils.freeAndNil(ExtensionRef);
        try {
            ExtName = SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_SPACE_AVAILABLE);
            
            result = extensionCmd(ExtName, ExtData);
        } finally {
            byte[][] ExtDataRef = new byte[1][];
            ExtDataRef[0] = ExtData;
            SBUtils.releaseArray(ExtDataRef);
        }

        return result;
    }

    public final void queryAvailableSpaceSync(String Path) {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0); 
         }

        FLastSyncError = 0;
        if (!queryAvailableSpace(Path)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0); 
         }
    }

    /**
     * Sends the home-directory extension for a user name. If the server answers with a NAME
     * packet, parseName sees request type 200 and fires OnName for one entry or OnDirectoryListing
     * for several.
     */
    public final boolean queryHomeDirectory(String Username) {
        TElSftpHomeDirectoryExtension Extension;
        byte[] ExtData;
        String ExtName;
        boolean result;

        result = false;

        Extension = new TElSftpHomeDirectoryExtension();
        Extension.setUseUTF8(FUseUTF8);
        Extension.setRemoteCharset(FRemoteCharset);
        Extension.setUsername(Username);

        Extension.saveToBuffer();

        ExtData = Extension.getExtData();
        Object[] ExtensionRef = {Extension};
        SBUtils.freeAndNil(ExtensionRef);
        try {
            ExtName = SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_HOME_DIRECTORY);
            
            result = extensionCmd(ExtName, ExtData);
        } finally {
            byte[][] ExtDataRef = new byte[1][];
            ExtDataRef[0] = ExtData;
            SBUtils.releaseArray(ExtDataRef);
        }

        return result;
    }

    public final void queryHomeDirectorySync(String Username) {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0); 
        }

        FLastSyncError = 0;
        if (!queryHomeDirectory(Username)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0); 
        }
    }

    /**
     * Unlike the other extension senders, this one frees the extension in a finally block, so it
     * is released even if serialising throws.
     */
    public final boolean queryStatVFS(String Path) {
        TElSftpStatvfsExtension Extension;
        byte[] ExtData;
        String ExtName;
        boolean result;

        result = false;

        Extension = new TElSftpStatvfsExtension();
        try {
            Extension.setUseUTF8(FUseUTF8);
            Extension.setRemoteCharset(FRemoteCharset);
            Extension.setPath(Path);

            Extension.saveToBuffer();

            ExtData = Extension.getExtData();
        } finally {
            Object[] ExtensionRef = {Extension};
            SBUtils.freeAndNil(ExtensionRef);
        }
        try {
            ExtName = SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_STATVFS);
            
            result = extensionCmd(ExtName, ExtData);
        } finally {
            byte[][] ExtDataRef = new byte[1][];
            ExtDataRef[0] = ExtData;
            SBUtils.releaseArray(ExtDataRef);
        }

        return result;
    }

    public final void queryStatVFSSync(String Path) {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0); 
         }

        FLastSyncError = 0;
        if (!queryStatVFS(Path)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0); 
         }
    }

    /**
     * Server-side copy through the copy-file extension. Overwrite travels in the payload, and no
     * file data passes through the client.
     */
    public final boolean copyRemoteFile(String Source, String Destination, boolean Overwrite) {
        TElSftpCopyFileExtension Extension;
        byte[] ExtData;
        String ExtName;
        boolean result;

        result = false;

        Extension = new TElSftpCopyFileExtension();
        Extension.setUseUTF8(FUseUTF8);
        Extension.setRemoteCharset(FRemoteCharset);
        Extension.setSource(Source);
        Extension.setDestination(Destination);
        Extension.setOverwrite(Overwrite);

        Extension.saveToBuffer();

        ExtData = Extension.getExtData();
        Object[] ExtensionRef = {Extension};
        SBUtils.freeAndNil(ExtensionRef);
        try {
            ExtName = SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_COPY_FILE);
            
            result = extensionCmd(ExtName, ExtData);
        } finally {
            byte[][] ExtDataRef = new byte[1][];
            ExtDataRef[0] = ExtData;
            SBUtils.releaseArray(ExtDataRef);
        }

        return result;
    }

    public final void copyRemoteFileSync(String Source, String Destination, boolean Overwrite) {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
   
        FLastSyncError = 0;
        if (!copyRemoteFile(Source, Destination, Overwrite))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
   
    }

    /**
     * Server-side copy of Length bytes between two open handles at the given offsets, through the
     * copy-data extension.
     */
    public final boolean copyRemoteData(byte[] ReadHandle, long ReadOffset, byte[] WriteHandle, long WriteOffset, long Length) {
        TElSftpCopyDataExtension Extension;
        byte[] ExtData;
        String ExtName;
        boolean result;

        result = false;

        Extension = new TElSftpCopyDataExtension();
        Extension.setReadHandle(ReadHandle);
        Extension.setReadOffset(ReadOffset);
        Extension.setWriteHandle(WriteHandle);
        Extension.setWriteOffset(WriteOffset);
        Extension.setDataLength(Length);

        Extension.saveToBuffer();

        ExtData = Extension.getExtData();
        Object[] ExtensionRef = {Extension};
        SBUtils.freeAndNil(ExtensionRef);
        try {
            ExtName = SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_COPY_DATA);
            
            result = extensionCmd(ExtName, ExtData);
        } finally {
            byte[][] ExtDataRef = new byte[1][];
            ExtDataRef[0] = ExtData;
            SBUtils.releaseArray(ExtDataRef);
        }

        return result;
    }

    public final void copyRemoteDataSync(byte[]  srcHandle, long srcOffset, byte[]  dstHandle, long dstOffset, long size) {
        if (!getSynchronousMode()) {
            throw new EElSFTPError( -1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        FLastSyncError = 0;
        if (!copyRemoteData(srcHandle, srcOffset, dstHandle, dstOffset, size)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }

    }

    /**
     * Sends the get-temp-folder extension with an empty payload. The answer comes back through
     * parseName or parseExtendedReply, depending on the reply type.
     */
    public final boolean requestTempFolder() {
        return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_GET_TEMP_FOLDER), SBUtils.emptyArray());
    }

    public final void requestTempFolderSync() {
        if (!getSynchronousMode()) {
            throw new EElSFTPError( -1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        FLastSyncError = 0;
        if (!requestTempFolder()) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }

    }

    /**
     * Sends the make-temp-folder extension with an empty payload; the result is reported like
     * requestTempFolder.
     */
    public final boolean makeTempFolder() {
        return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_MAKE_TEMP_FOLDER), SBUtils.emptyArray());
    }

    public final void makeTempFolderSync() {
        if (!getSynchronousMode()) {
            throw new EElSFTPError( -1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        FLastSyncError = 0;
        if (!makeTempFolder()) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }

    }

    /**
     * Picks the block size and number of requests in flight for a new transfer. With auto-adjust
     * off it uses the configured values; otherwise it uses fixed sizes chosen by the server-type
     * flags. Text mode or a length below 1 then forces one request, and a zero block size falls
     * back to 8192 for downloads or 32256 for uploads.
     */
    public final void getEffectiveBlockSize(TSBSftpTransferDirection  direction, boolean  textMode, TSBInteger  blockSize, TSBInteger  transferLength) {
        switch (direction.fpcOrdinal()) {
            case 0: // download
                if (!FAutoAdjustTransferBlock) {
                    TSBInteger.assign(FDownloadBlockSize).fpcDeepCopy(blockSize);
                    TSBInteger.assign(FPipelineLength).fpcDeepCopy(transferLength);
                } else if (FWinSSHDServer) {
                    // For this flagged server type a download keeps 4 blocks of 16384 bytes in
                    // flight, 64 KiB outstanding in total.
                    TSBInteger.assign(16384).fpcDeepCopy(blockSize);
                    TSBInteger.assign(4).fpcDeepCopy(transferLength);
                } else if (FWSFTPServer5OrHigher || FSSHDServer || FModSftpServer || FTitanMFTServer || FChaseHPServer || FGoAnywhere6Server) {
                    TSBInteger.assign(16384).fpcDeepCopy(blockSize);
                    TSBInteger.assign(1).fpcDeepCopy(transferLength);
                } else {
                    // Download default for unflagged servers: 8192-byte blocks with 32 in flight,
                    // 256 KiB outstanding.
                    TSBInteger.assign(8192).fpcDeepCopy(blockSize);
                    TSBInteger.assign(32).fpcDeepCopy(transferLength);
                }

                // Text transfers always use a single request at a time
                if (textMode || TSBInteger.lower(transferLength, 1)) {
                    TSBInteger.assign(1).fpcDeepCopy(transferLength);
                }
                if (TSBInteger.equal(blockSize, 0)) {
                    TSBInteger.assign(8192).fpcDeepCopy(blockSize);
                }
                break;
            case 1: // upload
                if (!FAutoAdjustTransferBlock) {
                    TSBInteger.assign(FUploadBlockSize).fpcDeepCopy(blockSize);
                    TSBInteger.assign(FPipelineLength).fpcDeepCopy(transferLength);
                } else if (FOpenSSHServer || FWinSSHDServer || FSshlibGlobalscapeServer || FPlainSshlibServer) {
                    // Inside this group one flag takes precedence with 16 KiB blocks. Two others
                    // get 32 KiB, the rest the library's default outbound size, and all send one
                    // request at a time.
                    if (FChaseHPServer) {
                        TSBInteger.assign(16384).fpcDeepCopy(blockSize);
                    } else if (FSshlibGlobalscapeServer || FPlainSshlibServer) {
                        TSBInteger.assign(32768).fpcDeepCopy(blockSize);
                    } else {
                        TSBInteger.assign(SBSftp.G_DefOutboundBlockSize).fpcDeepCopy(blockSize);
                    }

                    TSBInteger.assign(1).fpcDeepCopy(transferLength);
                } else if (FFSecureServer || FSSHDServer || FTitanMFTServer || FGoAnywhere6Server) {
                    TSBInteger.assign(32768).fpcDeepCopy(blockSize);
                    TSBInteger.assign(1).fpcDeepCopy(transferLength);
                } else if (FChaseHPServer) {
                    TSBInteger.assign(16384).fpcDeepCopy(blockSize);
                    TSBInteger.assign(1).fpcDeepCopy(transferLength);
                } else if (FModSftpServer) {
                    TSBInteger.assign(6144).fpcDeepCopy(blockSize);
                    TSBInteger.assign(1).fpcDeepCopy(transferLength);
                } else if (FMaverickServer) {
                    TSBInteger.assign(32768).fpcDeepCopy(blockSize);
                    TSBInteger.assign(1).fpcDeepCopy(transferLength);
                } else {
                    if (FCrushFTPSSHDServer) {
                        TSBInteger.assign(65536).fpcDeepCopy(blockSize);
                        TSBInteger.assign(2).fpcDeepCopy(transferLength);
                    } else {
                        // Upload default for unflagged servers: the library's default outbound
                        // block size with 4 requests in flight.
                        TSBInteger.assign(SBSftp.G_DefOutboundBlockSize).fpcDeepCopy(blockSize);
                        TSBInteger.assign(4).fpcDeepCopy(transferLength);
                    }

                }

                // Auto-adjusted text uploads use 16K blocks
                if (FAutoAdjustTransferBlock && textMode) {
                    TSBInteger.assign(16384).fpcDeepCopy(blockSize);
                }

                if (textMode || TSBInteger.lower(transferLength, 1)) {
                    TSBInteger.assign(1).fpcDeepCopy(transferLength);
                }
                if (TSBInteger.equal(blockSize, 0)) {
                    TSBInteger.assign(32256).fpcDeepCopy(blockSize);
                }
                break;
            default:
                // Any direction other than download or upload gets 32256-byte blocks and a single
                // request.
                TSBInteger.assign(32256).fpcDeepCopy(blockSize);
                TSBInteger.assign(1).fpcDeepCopy(transferLength);
        }
    }

    /**
     * Prepares a transfer job and adds it to the list of transfers.
     *
     * @param handle          File handle.
     * @param streamSize      Position in the remote file where the transfer starts.
     * @param stream          Holder of the buffer for the transferred data.
     * @param streamOffset    Offset in the provided buffer.
     * @param streamMaxSize   Maximal count of bytes to transfer.
     * @param direction       Transfer direction.
     * @return the prepared transfer manager.
     */
    final TElSftpTransferManager prepareTransfer( byte[]  handle,  long streamSize, byte[] [] stream, int streamOffset, int streamMaxSize,  TSBSftpTransferDirection  direction)  {
        TElSftpTransferManager  result;
        TSBInteger blockSize = new TSBInteger();
        TSBInteger transferLength = new TSBInteger() ;
        boolean textMode;
        // Text mode is decided by whether the handle was registered in FTextHandles when it was
        // opened.
        textMode = isTextHandle(handle);
        // The spool is emptied so that legacy-mode OnData at the end carries only this transfer's
        // bytes.
        FDataSpool =  new byte[0];
        // Start values 0 and 1. Every branch of getEffectiveBlockSize overwrites them.
        TSBInteger.assign(0).fpcDeepCopy(blockSize);
        TSBInteger.assign(1).fpcDeepCopy(transferLength);
        getEffectiveBlockSize(direction, textMode, blockSize, transferLength);
        // The handler may override both values, so the text-mode and minimum-length clamp is
        // applied again after it returns.
        if (FOnBlockTransferPrepared.method.code != null) {
            FOnBlockTransferPrepared.invoke(this, streamSize, streamMaxSize, direction, textMode, blockSize, transferLength);
            if (textMode || TSBInteger.lower(transferLength, 1))
                TSBInteger.assign(1).fpcDeepCopy(transferLength);
        }

        // The caller's buffer travels through a one-element holder; whatever array the manager
        // leaves there is copied back to stream[0].
        byte[] [] stream1 = new byte [1] [];
        system.fpc_initialize_array_dynarr(stream1, 0);
        stream1[0] = stream[0];
        result = new TElSftpTransferManager(handle, streamSize, stream1, streamOffset, streamMaxSize, TSBInteger.assign(blockSize), TSBInteger.assign(transferLength), direction, textMode);
        stream[0] = stream1[0];
        // Handlers are named by string and parameter types, so these strings must match the names
        // and signatures of the handler methods below.
        result.setOnData(new TSBSftpDataEvent (this, "handleTransferManagerData", new Class[] {TObject.class, byte[].class}));
        result.setOnReadRequest(new TSBSftpReadRequestEvent(this, "handleTransferManagerReadRequest", new Class[] {TObject.class, byte[].class, long.class, int.class}));
        result.setOnWriteRequest(new TSBSftpWriteRequestEvent(this, "handleTransferManagerWriteRequest", new Class[] {TObject.class, byte[].class, byte[].class, int.class, long.class, int.class, boolean.class}));
        result.setOnFinish(new TNotifyEvent(this, "handleTransferManagerFinish", new Class[] {TObject.class}));
        result.setOnProgress(new TSBProgressEvent(this, "handleTransferManagerProgress", new Class[] {TObject.class, long.class, long.class, TSBBoolean.class}));
        // Only text-mode transfers get the ASCII callback, which fills the handle's cache instead
        // of raising OnData.
        if (textMode) {
            result.setOnASCIIData(new TSBSftpDataEvent(this, "handleTransferManagerASCIIData", new Class[] {TObject.class, byte[].class}));
        }

        // The manager stays in FTransfers until handleTransferManagerFinish removes and frees it.
        // parseData and parseStatus search this list to route replies.
        FTransfers.add_2(result);


        return result;
    }

    /**
     * Creates the removal manager with a pipeline length pc. It is FPipelineLength when blocks are
     * not auto-adjusted, otherwise 8 or 1 depending on the server-type flags. The manager's
     * callbacks send REMOVE requests and report progress and completion.
     */
    final TElSftpRemovalManager prepareRemoval(TElStringList path) {
        TElSftpRemovalManager  result;
        int pc;

        if (!FAutoAdjustTransferBlock) {
            pc = FPipelineLength;
        } else if (FOpenSSHServer && !FChaseHPServer || !FFSecureServer && !FChaseHPServer && !FGoAnywhere6Server) {
            pc = 8;
        } else {
            pc = 1;
        }

        // Under ordinal 1 parseStatus terminates the run at the first failed status, so only one
        // removal is kept in flight.
        if (FOperationErrorHandling.fpcOrdinal() == 1)
            pc = 1;

        result = new TElSftpRemovalManager(path, pc);
        result.setOnRemovalRequest(new TSBSftpRemovalRequestEvent (this, "handleRemovalManagerRemovalRequest", new Class[] {TObject.class, String.class}));
        result.setOnFinish(new TNotifyEvent (this, "handleRemovalManagerFinish", new Class[] {TObject.class}));
        result.setOnProgress(new TSBProgressEvent (this, "handleRemovalManagerProgress", new Class[] {TObject.class, long.class, long.class, TSBBoolean.class}));

        return result;
    }

    /**
     * Returns a copy of the decoded cache of the given text handle, or an empty array
     * if the handle is not registered as a text handle.
     */
    public static final byte[] readDecodedCache(SBSftpNestedVars26 state, byte[] handle) {
        byte[] result = SBUtils.emptyArray();
        int last = state.owner.FTextHandles.getCount() - 1;
        for (int index = 0; index <= last; index++) {
            TSBSftpTextHandleInfo info = (TSBSftpTextHandleInfo) state.owner.FTextHandles.getItem(index);
            if (SBBufferUtils.compareContent(handle, info.Handle)) {
                // Returns a clone, so changes must be written back with
                // setDecodedCacheForTextHandle.
                return SBBufferUtils.cloneArray(info.DecodedCache);
            }
        }
        return result;
    }

    /**
     * Reads a block of data from a remote file.
     *
     * @param handle Handle of the remote file to read the data from.
     * @param offset Offset in the remote file, where data should be read.
     * @param buffer Buffer to read data to.
     * @param bufferOffset Offset in the buffer, where the data should be read.
     * @param count Count of bytes to read from the file.
     * @returns Count of bytes actually read from the file, or -1 in case of an error.
     */
    public final int read( byte[]  handle,  long offset,  byte[]  buffer, int bufferOffset, int count) {
        int result;

        SBSftpNestedVars26 state = new SBSftpNestedVars26();
        byte[]  Data =  new byte[0];

        //localvar
        TElSftpTransferManager xfr=null;


        state.owner = this;

        try {
            // Both counters are reset first, so a failed or asynchronous call does not report the
            // previous read's size.
            state.owner.FReceivedSize = 0;
            state.owner.FLastReadCount = 0;

            // Let's also check the general state of the component
            if (!state.owner.getActive()) {
                state.owner.doError(6, "SFTP component not connected");
                result = -1;
                return result;
            }

            byte[][] bufferHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(bufferHolder, 0);
            bufferHolder[0] = buffer;
            xfr = state.owner.prepareTransfer(handle, offset, bufferHolder, bufferOffset, count, TSBSftpTransferDirection.tdDownload) ;
            // target is the array the transfer manager left in the holder; text-mode data is
            // copied into it below.
            byte[] target = bufferHolder[0];
            if (state.owner.getSynchronousMode())
                state.owner.FSyncRequest= TElSftpOperation.soRead;

            // Running the manager sends the first pipelined READ requests. parseData takes the
            // same lock before dispatching DATA replies.
            state.owner.FTransferCS.waitToWrite();
            try{
                xfr.run();
            } finally {
                state.owner.FTransferCS.done();
            }

            // In asynchronous mode, this method normally ends here.
            if (state.owner.getSynchronousMode()) {
                while (state.owner.FSyncRequest != state.owner.FSyncRequestComplete) {
                    if (!state.owner.getMessageLoop().invoke()) {
                        break;
                    }

                    SBThreading.sleep(0);
                }
                state.owner.FSyncRequest = TElSftpOperation.soNone;
                state.owner.FSyncRequestComplete = TElSftpOperation.soNone;
                // FLastReadCount keeps the raw received count before text-mode trimming.
                state.owner.FLastReadCount =  (int) (state.owner.FReceivedSize);
                if (!state.owner.isTextHandle(handle)) {
                    result = (int) (state.owner.FReceivedSize);
                } else {
                    // In text mode converted data waits in the handle's decoded cache, and this
                    // call takes at most count bytes from it.
                    Data = readDecodedCache(state, handle);

                    // Example: with 100 decoded bytes and count 40, 40 bytes are copied to the
                    // caller and the other 60 stay cached for the next read.
                    state.owner.FReceivedSize = SBUtils.min((long) count, (long) (Data != null ? Data.length : 0));

                    result = (int) (state.owner.FReceivedSize);
                    // With no caller buffer (the three-argument overload passes null) the decoded
                    // data is dropped instead of being kept.
                    if ((target != null ? target.length : 0) == 0) {
                        state.owner.setDecodedCacheForTextHandle(handle, SBUtils.emptyArray());
                    } else {
                        // Copy the decoded data into the caller's buffer
                        SBBufferUtils.sbMove(Data, 0, target, bufferOffset, (int) (state.owner.FReceivedSize));

                        // Move the rest of the decoded data to the beginning
                        SBBufferUtils.sbMove(Data, (int) (state.owner.FReceivedSize), Data, 0, (int) ((Data != null ? Data.length : 0) - state.owner.FReceivedSize));
                        Data = (byte[]) system.fpc_setlength_dynarr_generic(Data, new byte[(int) ((Data != null ? Data.length : 0) - state.owner.FReceivedSize)], false, true);

                        // Keep the remaining data for the next read
                        state.owner.setDecodedCacheForTextHandle(handle, Data);
                    }
                }


                // An empty read is an error when the last error code, taken as unsigned, is 2 or above
                if ((result == 0) && (Integer.compareUnsigned(state.owner.FLastSyncError, 2) >= 0)) {
                    result = -1;
                }
                return result;
            } else {
                // In asynchronous mode the transfer is still running and reports through OnData
                // and OnTransferCompleted.
                result = 0;
            }



            return result;
        } finally {
            { byte[][] _F_tmp_1 = new byte [1][]; _F_tmp_1[0] = Data; SBUtils.releaseArray( _F_tmp_1);Data=_F_tmp_1[0]; }
            
        }
    }

    /**
     * Reads a block of data from a remote file.
     *
     * @param handle Handle of the remote file to read the data from.
     * @param offset Offset in the remote file, where data should be read.
     * @param count Count of bytes to read from the file.
     * @returns True if no critical error occured; false otherwise.
     */
    public final boolean read( byte[]  handle,  long offset, int count)
    {
        // Passes a null buffer, so in text mode the decoded data is discarded once it has been
        // delivered through events.
        return read(handle, offset,  null, 0, count) >= 0;
    }

    /**
     * Reads a block of data from a remote file.
     *
     * This method synchronously performs the operation equivalent to Read().
     *
     * @param handle Handle of the remote file to read the data from.
     * @param offset Offset in the remote file, where data should be read.
     * @param buffer Buffer to read data to.
     * @param bufferOffset Offset in the buffer, where the data should be read.
     * @param count Count of bytes to read from the file.
     * @returns Count of bytes actually read from the file, or -1 in case of an error.
     */
    public final int readSync( byte[]  handle,  long offset,  byte[]  buffer, int bufferOffset, int count)
    {
        int result;
        if (!getSynchronousMode()) {
            throw new EElSFTPError( -1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        FLastSyncError = 0;
        result = read(handle, offset, buffer, bufferOffset, count);
        // Only a negative result throws. A zero-byte read returns 0 when the last error is 0 or 1.
        if (result < 0) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }

        return result;
    }

    /**
     * Reads a block of data from a remote file.
     *
     * This method synchronously performs the operation equivalent to Read().
     *
     * @param handle Handle of the remote file to read the data from.
     * @param offset Offset in the remote file, where data should be read.
     * @param count Count of bytes to read from the file.
     * @returns Count of bytes actually read from the file, or -1 in case of an error.
     */
    public final int readSync( byte[]  handle,  long offset, int count)
    {
        int result;
        if (!getSynchronousMode()) {
            throw new EElSFTPError( -1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        FLastSyncError = 0;
        result = read(handle, offset,  null, 0, count);
        if (result < 0) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }

        return result;
    }

    /**
     * SFTP client working over an SSH tunnel connection.
     */
    /**
     * Writes the specified info to the specified handle.
     * @param handle The handle.
     * @param offset The offset from the start of the file.
     * @param request The client request.
     */
    public final boolean write(byte[] handle, long offset, byte[] request)
    
    {
        boolean Result = false;
        byte[] buf = new byte[0];
        if (!getActive())
        {
            doError(6, "SFTP component not connected");
            return Result;
        }
        try
        {
            
            int data_len = (request != null) ? request.length : 0;
            // The data is cloned so the transfer manager works on its own copy; the clone is
            // released in the finally block.
            buf = obnorix.Base.SBBufferUtils.cloneArray(request);
            byte[][] data = new byte [][]{ buf };
            // prepareTransfer picks the upload block size and may swap the holder's array; buf
            // follows that array for the release below.
            TElSftpTransferManager writer = prepareTransfer(handle, offset, data, 0, data_len, TSBSftpTransferDirection.tdUpload);
            buf = data[0];
            
            if (getSynchronousMode())
            {
                
                FSyncRequest = TElSftpOperation.soWrite;
            }
            
            writer.run();
            if (getSynchronousMode())
            {
                
                // Unlike the other waits, this loop does not sleep between message-loop calls.
                while (FSyncRequest != FSyncRequestComplete)
                {
                    
                    if (!getMessageLoop().invoke())
                    {
                        
                        break;
                    }
                    
                }
                
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                if (FLastSyncError != 0)
                {
                    
                    Result = false;
                }
                else
                {
                    
                    Result = true;
                }
            }
            else
            {
                
                Result = true;
            }
        }
        finally
        {
            SBUtils.releaseArray(new byte [][]{ buf });
        }
        
        return Result;
    }

    /**
     * Writes the specified info to the specified handle synchronously.
     * @param handle The handle.
     * @param offset The offset from the start of the file.
     * @param request The client request.
     */
    public final void writeSync(byte[] handle, long offset, byte[] request)
    
    {
        if (!getSynchronousMode())
        {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        
        FLastSyncError = 0;
        if (!write(handle, offset, request))
        {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
        
    }

    /**
     * Sends the data cached for a text mode handle.
     * @param handle A handle opened in the text mode.
     */
    public final boolean finalizeTextWrite(byte[] handle)
    
    {
        boolean Result = false;
        byte[] flush_buf = new byte[0];
        try
        {
            flush_buf = obnorix.Base.SBUtils.emptyArray();
            if (!getActive())
            {
                doError(6, "SFTP component not connected");
                return Result;
            }
            if (!isTextHandle(handle))
            {
                doError(105, "The supplied handle is not a text file handle");
                return Result;
            }
            // The cache holds local bytes held back during text writes because they might begin a
            // split line ending, for example a lone CR when the local convention is CRLF.
            flush_buf = getCacheForTextHandle(handle);
            if (((flush_buf != null) ? flush_buf.length : 0) != 0)
            {
                
                if (getSynchronousMode())
                {
                    
                    FSyncRequest = TElSftpOperation.soWrite;
                }
                
                // The cache is cleared before sending, so the same bytes are not flushed twice.
                setCacheForTextHandle(handle, obnorix.Base.SBUtils.emptyArray());
                
                // The bytes go out unconverted at the offset tracked for this handle, because
                // text-mode offsets differ from the caller's.
                long handle_offset = getRealOffsetForTextHandle(handle);
                int[] write_id_ref = {0};
                // Sent as a single WRITE directly, not through a transfer manager.
                sendWrite(handle, handle_offset, flush_buf, 0, ((flush_buf != null) ? flush_buf.length : 0), write_id_ref);
                int write_identifier = write_id_ref[0];
                
                if (getSynchronousMode())
                {
                    
                    while (FSyncRequest != FSyncRequestComplete)
                    {
                        
                        if (!getMessageLoop().invoke())
                        {
                            
                            break;
                        }
                        
                        SBThreading.sleep(0);
                    }
                    
                    FSyncRequest = TElSftpOperation.soNone;
                    FSyncRequestComplete = TElSftpOperation.soNone;
                    if (FLastSyncError != 0)
                    {
                        
                        return Result;
                    }
                }
            }
            
            Result = true;
        }
        finally
        {
            SBUtils.releaseArray(new byte [][]{ flush_buf });
        }
        
        return Result;
    }

    /**
     * Sends the data cached for a text mode handle synchronously.
     * @param handle A handle opened in the text mode.
     */
    public final void finalizeTextWriteSync(byte[] handle)
    
    {
        if (!getSynchronousMode())
        {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        
        FLastSyncError = 0;
        if (!finalizeTextWrite(handle))
        {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
    }

    /**
     * Writes the specified number of bytes from the specified position in the I/O buffer to the file.
     * @param handle The handle.
     * @param offset The offset from the start of the file.
     * @param request The client request.
     * @param start Starting position
     * @param size The size of the request.
     */
    public final boolean write(byte[] handle, long offset, byte[] request, int start, int size)
    
    {
        boolean Result = false;
        byte[] data = new byte[0];
        try
        {
            // Copies size bytes from start into a fresh array. The three-argument write then
            // clones it again for the transfer.
            data = new byte[size];
            SBBufferUtils.sbMove(request, start, data, 0, size);
            Result = write(handle, offset, data);
        }
        finally
        {
            SBUtils.releaseArray(new byte [][]{ data });
        }
        
        return Result;
    }

    /**
     * Writes the specified number of bytes from the specified position in the I/O buffer to the file synchronously.
     * @param handle The handle.
     * @param offset The offset from the start of the file.
     * @param request The client request.
     * @param start Starting position
     * @param size The size of the request.
     */
    public final void writeSync(byte[] handle, long offset, byte[] request, int start, int size)
    
    {
        byte[] data = new byte[0];
        try
        {
            // Same copy as the boolean form; errors surface as EElSFTPError from writeSync.
            data = new byte[size];
            SBBufferUtils.sbMove(request, start, data, 0, size);
            writeSync(handle, offset, data);
        }
        finally
        {
            SBUtils.releaseArray(new byte [][]{ data });
        }
        
    }

    /**
     * Sends the specified extension request.
     * @param ext_type The type of extention.
     * @param ext_data The extention data.
     */
    public final boolean extensionCmd(String ext_type, byte[] ext_data)
    
    {
        // The name is converted to bytes here and back to a string in the byte overload, where
        // encodeString applies the charset settings.
        return extensionCmd(obnorix.Base.SBUtils.bytesOfString(ext_type), ext_data);
    }

    /**
     * Extension with an empty payload.
     */
    public final boolean extensionCmd(byte[] ext_type)
    
    {
        return extensionCmd(ext_type, obnorix.Base.SBUtils.emptyArray());
    }

    /**
     * Sends the specified extension request.
     * @param ext_type The type of extention.
     * @param ext_data The extention data.
     */
    public final boolean extensionCmd(byte[] ext_type, byte[] ext_data)
    
    {
        boolean Result = false;
        if (!getActive())
        {
            doError(6, "SFTP component not connected");
            return Result;
        }
        // Below version 3 this throws instead of reporting through OnError, even in asynchronous
        // mode.
        if (Integer.compareUnsigned(FSFTPVersion, 3) < 0)
        {
            throw new EElSFTPError(8, "Unsupported operation", (byte) 0);
        }
        
        // The type name becomes a string again so encodeString can apply UTF-8 or the remote
        // charset.
        byte[] encoded_type = encodeString(obnorix.Base.SBUtils.stringOfBytes(ext_type));
        
        // sendExtended tags the request info with the type name so parseExtendedReply can pick the
        // right reply parser.
        sendExtended(encoded_type, ext_data);
        SBUtils.releaseArray(new byte [][]{ encoded_type });
        if (getSynchronousMode())
        {
            
            FSyncRequest = TElSftpOperation.soExtension;
            // Cleared so that only the reply to this request decides the result. As with open, 1
            // is accepted as success.
            FLastSyncError = 0;
            while (FSyncRequest != FSyncRequestComplete)
            {
                
                if (!getMessageLoop().invoke())
                {
                    
                    break;
                }
                
                SBThreading.sleep(0);
            }
            
            FSyncRequest = TElSftpOperation.soNone;
            FSyncRequestComplete = TElSftpOperation.soNone;
            if ((FLastSyncError == 0) || (FLastSyncError == 1))
            {
                
                Result = true;
            }
        }
        else
        {
            
            Result = true;
        }
        
        return Result;
    }

    public final boolean extensionCmd(String ext_type)
    
    {
        return extensionCmd(ext_type, obnorix.Base.SBUtils.emptyArray());
    }

    /**
     * Sends the specified request synchronously.
     * @param ext_type The type of extention.
     * @param ext_data The extention data.
     */
    public final void extensionCmdSync(String ext_type, byte[] ext_data)
    
    {
        if (!getSynchronousMode())
        {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        
        FLastSyncError = 0;
        if (!extensionCmd(ext_type, ext_data))
        {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
    }

    /**
     * Sends the specified request synchronously.
     * @param ext_type The type of extention.
     */
    public final void extensionCmdSync(String ext_type)
    
    {
        if (!getSynchronousMode())
        {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        
        FLastSyncError = 0;
        if (!extensionCmd(ext_type))
        {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
    }

    /**
     * Sends text-seek request (if supported), to move in the file opened in text mode to a particular line synchronously.
     * @param handle A handle opened in the text mode.
     * @param linenum The destination line number.
     */
    public final void textSeekSync(byte[] handle, long linenum)
    
    {
        if (!getSynchronousMode())
        {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        
        FLastSyncError = 0;
        if (!textSeek(handle, linenum))
        {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
    }

    /**
     * Sends text-seek request (if supported), to move in the file opened in text mode to a particular line.
     * @param handle A handle opened in the text mode.
     * @param linenum The destination line number.
     */
    public final boolean textSeek(byte[] handle, long linenum)
    
    {
        boolean Result = false;
        if (!getActive())
        {
            doError(6, "SFTP component not connected");
            return Result;
        }
        // Below version 4 the request is refused through doError with code 104, and textSeekSync
        // then throws.
        if (Integer.compareUnsigned(FSFTPVersion, 4) < 0)
        {
            
            doError(104, "Unsupported operation");
            return Result;
        }
        
        // Payload: the handle as a length-prefixed string, then the 64-bit big-endian line number.
        // A 4-byte handle gives 4 + 4 + 8 = 16 bytes.
        byte[] handle_enc = SBSSHUtils.writeString(handle, false);
        byte[] line_enc = SBBufferUtils.getByteArrayFromInt64BE(linenum);
        byte[] ext_data = SBBufferUtils.sbConcatArrays(handle_enc, line_enc);
        
        SBUtils.releaseArray(new byte [][]{ handle_enc });
        SBUtils.releaseArray(new byte [][]{ line_enc });
        
        
        try
        {
            
            Result = extensionCmd("text-seek", ext_data);
        }
        finally
        {
            SBUtils.releaseArray(new byte [][]{ ext_data });
        }
        
        return Result;
    }

    /**
     * Sends VendorID.
     * @param ext The extension,containing VendorID
     */
    public final boolean sendVendorID(TElSftpVendorIDExtension ext)
    
    {
        // Serialises the caller's extension in place before sending its type and data; the caller
        // keeps ownership of the object.
        ext.saveToBuffer();
        return extensionCmd(obnorix.Base.SBUtils.stringOfBytes(ext.getExtType()), ext.getExtData());
    }

    /**
     * Sends VendorID synchronously.
     * @param ext The extension,containing VendorID
     */
    public final void sendVendorIDSync(TElSftpVendorIDExtension ext)
    
    {
        if (!getSynchronousMode())
        {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        
        FLastSyncError = 0;
        if (!sendVendorID(ext))
        {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
    }

    /**
     * Takes complete packets off the front of FInBuffer, each preceded by a 4-byte big-endian
     * length. Example: with 30 bytes buffered and a length of 20, bytes 4 to 23 form the packet,
     * the remaining 6 bytes move to offset 0 and FInBufferIndex becomes 6. A partial packet stays
     * in the buffer for the next call.
     */
    protected final void analizeBuffer()
    {
        byte[] Packet = new byte[0];
        try
        {
            // Fewer than 4 buffered bytes cannot hold the length field, so the loop waits for more
            // data.
            while (FInBufferIndex >= 4)
            {
                
                // The four shifted terms assemble FInBuffer[0..3] as a big-endian value; the order
                // of the OR operands does not change the result.
                int PacketLen = 
                        (
                            (
                                (
                                    (
                                        FInBuffer[1] & 0xff) << 16) | (((FInBuffer[0] & 0xff)) << 24)) | (((FInBuffer[2] & 0xff)) << 8)) | FInBuffer[3] & 0xff;
                if (((((FInBuffer != null) ? FInBuffer.length : 0)) < (PacketLen)) || (PacketLen <= 0))
                {
                    // A non-positive length, or one of 8388352 or more, ends the session with
                    // error 101 instead of growing the buffer.
                    if ((PacketLen <= 0) || (PacketLen >= 8388352))
                    {
                        
                        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                        {
                            
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "AnalyzeBuffer", "Invalid SFTP packet received");
                        }
                        
                        doError(101, "Invalid Packet");
                        doCloseConnection();
                        FTunnelConnection.close(false);
                        return;
                    }
                    if (((FInBuffer != null) ? FInBuffer.length : 0) < PacketLen)
                    {
                        
                        // Otherwise the buffer grows to the announced length so the packet can
                        // still be collected.
                        FInBuffer = Arrays.copyOf(FInBuffer, PacketLen);
                    }
                }
                
                // FInBufferIndex counts buffered bytes including the 4-byte length field.
                if (FInBufferIndex - 4 < (PacketLen))
                {
                    break;
                }
                
                Packet = new byte[PacketLen];
                
                SBBufferUtils.sbMove(FInBuffer, 4, Packet, 0, PacketLen);
                
                // The packet is copied out first, because the shift below overwrites the front of
                // FInBuffer.
                parseOnTransportLayer(Packet, PacketLen);
                SBBufferUtils.sbMove(FInBuffer, (4 + PacketLen), FInBuffer, 0, ((FInBufferIndex - PacketLen) - 4));
                
                FInBufferIndex -= (4 + PacketLen);
                
            }
        }
        finally
        {
            SBUtils.releaseArray(new byte [][]{ Packet });
        }
        
    }

    /**
     * Splits a packet into its type byte and body and calls the parser for that type; unknown
     * types are ignored. After a version packet it also asks the server to switch to
     * FSelectedVersion when one was chosen.
     */
    protected final void parseOnTransportLayer(byte[] packet, int pcktLen)
    {
        byte[] buf = new byte[0];
        try
        {
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            {
                
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseOnTransportLayer", "Received packet: " + SBStrUtils.intToStr(packet[0] & 0xff) + " of " + SBStrUtils.intToStr(pcktLen) + " bytes");
            }
            
            
            // buf holds the body without the type byte, so each parser gets pcktLen - 1 bytes.
            buf = new byte[(pcktLen - 1)];
            SBBufferUtils.sbMove(packet, 1, buf, 0, (pcktLen - 1));
            int packetType = packet[0] & 0xff;
            // Types 0 and 1 are dropped without any notice.
            if (packetType < 2)
            {
                
                return;
            }
            // packet types: 2 version, 101 status, 102 handle, 103 data, 104 name, 105 attrs, 201 extended reply
            switch (packetType & 0xff)
            {
                case 2 :
                    parseVersion(buf, pcktLen - 1);
                    if (FSelectedVersion != 1)
                    {
                        
                        // ask the server to switch to the selected protocol version
                        TElSftpVersionSelectExtension ext = new TElSftpVersionSelectExtension();
                        try
                        {
                            
                            ext.setVersion(FSelectedVersion);
                            ext.saveToBuffer();
                            // Only when the version-select request succeeds does the client adopt
                            // the version the extension carries.
                            if (extensionCmd(obnorix.Base.SBUtils.stringOfBytes(ext.getExtType()), ext.getExtData()))
                            {
                                
                                FVersion = ext.getVersion();
                                FSFTPVersion = ext.getVersionInt();
                            }
                            
                        }
                        finally
                        {
                            SBUtils.freeAndNil(new Object[]{ ext });
                        }
                        
                    }
                    
                    break;
                case 101 :
                    parseStatus(buf, pcktLen - 1);
                    break;
                case 102 :
                    parseHandle(buf, pcktLen - 1);
                    break;
                case 103 :
                    parseData(buf, pcktLen - 1);
                    break;
                case 104 :
                    parseName(buf, pcktLen - 1);
                    break;
                case 105 :
                    parseAttrs(buf, pcktLen - 1);
                    break;
                case 201 :
                    parseExtendedReply(buf, pcktLen - 1);
                    break;
            }; // switch
        }
        finally
        {
            SBUtils.releaseArray(new byte [][]{ buf });
        }
        
        
    }

    // Servers speaking protocol version 3 or lower use LF as the newline
    public static final void parseVersionAdjustServerNewLineConvention(SBSftpNestedVars51 frame)
    {
        if (Integer.compareUnsigned(frame.$self.FSFTPVersion, 3) <= 0)
        {
            byte[] newLine = SBBufferUtils.getByteArrayFromByte((byte) 10);
            frame.$self.FNewLineConvention = newLine;
        }
    }

    /**
     * Reports an unsupported version as error 100, then closes the client state and the tunnel
     * connection.
     */
    public static final void parseVersionSshVerError(SBSftpNestedVars51 frame)
    {
        frame.$self.doError(100, "Unsupported Protocol Version");
        frame.$self.doCloseConnection();
        frame.$self.FTunnelConnection.close(false);
    }

    /**
     * Client side of the SFTP version handshake. FVersions is a bit mask of enabled protocol versions,
     * with bit n (value 1 << n) standing for version n, so 8 enables v3 and 64 enables v6.
     */
    // Parses the server's version packet: checks the protocol version, reads the
    // extension pairs that follow it and detects the server software.
    protected final void parseVersion(byte[] packet, int length) {
        try {
            // The labelled blocks stand in for try/except/finally. 'parsing' catches parse errors,
            // 'failed' carries other throwables to be rethrown after cleanup, and 'done' is the
            // normal exit that releases extType and extData.
            SBSftpNestedVars51 state = new SBSftpNestedVars51();
            byte[] extType = new byte[0];
            byte[] extData = new byte[0];
            state.$self = this;
            done: {
            Throwable failure;
            failed: {
            Exception parseError;
            parsing: {
                int offset;
            try {
              // Debug output only: it lists the versions enabled in FVersions.
              if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, state.$self.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseVersion", "");
                String versionNames;
                if ((short) (state.$self.FVersions & 1) != 1) {
                  versionNames = "";
                }
                else {
                  String[] text = new String[1];
                  system.fpc_initialize_array_unicodestring(text, 0);
                  text[0] = "";
                  system.fpc_unicodestr_concat(text, "", "v0 ");
                  versionNames = text[0];
                }
                if ((short) (state.$self.FVersions & 2) == 2) {
                  String[] text = new String[1];
                  system.fpc_initialize_array_unicodestring(text, 0);
                  text[0] = versionNames;
                  system.fpc_unicodestr_concat(text, versionNames, "v1 ");
                  versionNames = text[0];
                }
                if ((short) (state.$self.FVersions & 4) == 4) {
                  String[] text = new String[1];
                  system.fpc_initialize_array_unicodestring(text, 0);
                  text[0] = versionNames;
                  system.fpc_unicodestr_concat(text, versionNames, "v2 ");
                  versionNames = text[0];
                }
                if ((short) (state.$self.FVersions & 8) == 8) {
                  String[] text = new String[1];
                  system.fpc_initialize_array_unicodestring(text, 0);
                  text[0] = versionNames;
                  system.fpc_unicodestr_concat(text, versionNames, "v3 ");
                  versionNames = text[0];
                }
                if ((short) (state.$self.FVersions & 16) == 16) {
                  String[] text = new String[1];
                  system.fpc_initialize_array_unicodestring(text, 0);
                  text[0] = versionNames;
                  system.fpc_unicodestr_concat(text, versionNames, "v4 ");
                  versionNames = text[0];
                }
                if ((short) (state.$self.FVersions & 32) == 32) {
                  String[] text = new String[1];
                  system.fpc_initialize_array_unicodestring(text, 0);
                  text[0] = versionNames;
                  system.fpc_unicodestr_concat(text, versionNames, "v5 ");
                  versionNames = text[0];
                }
                if ((short) (state.$self.FVersions & 64) == 64) {
                  String[] text = new String[1];
                  system.fpc_initialize_array_unicodestring(text, 0);
                  text[0] = versionNames;
                  system.fpc_unicodestr_concat(text, versionNames, "v6 ");
                  versionNames = text[0];
                }
                {
                  TElDumper dumper = SBDumper.Dumper;
                  TSBDumperDetailLevel debugLevel = TSBDumperDetailLevel.ddlDebug;
                  String objectId = state.$self.getInternalObjectID();
                  String[] text = new String[1];
                  system.fpc_initialize_array_unicodestring(text, 0);
                  text[0] = "";
                  system.fpc_unicodestr_concat(text, "We are configured to support the following versions: ", versionNames);
                  dumper.writeString(debugLevel, objectId, "SFTP", "SBSftp", "TElSFTPClient", "ParseVersion", text[0]);
                }
              }
              try {
                // The first 4 bytes of the body are the server's version number.
                int readLength = SBSSHUtils.readLength(packet, 0, length);
                state.$self.FSFTPVersion = readLength;
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                  {
                    TElDumper dumper = SBDumper.Dumper;
                    TSBDumperDetailLevel debugLevel = TSBDumperDetailLevel.ddlDebug;
                    String objectId = state.$self.getInternalObjectID();
                    String[] text = new String[1];
                    system.fpc_initialize_array_unicodestring(text, 0);
                    text[0] = "";
                    system.fpc_unicodestr_concat(text, "Version ID provided by the server: ", SBStrUtils.intToStr(state.$self.FSFTPVersion & 0xffffffffL));
                    dumper.writeString(debugLevel, objectId, "SFTP", "SBSftp", "TElSFTPClient", "ParseVersion", text[0]);
                  }
                }
    versionCheck: do {
                    // Each version needs its bit in FVersions, and versions 0 and 1 share the
                    // version-1 bit (value 2). FVersion takes the bit value, except that versions
                    // 0 to 2 all get 4.
                    int version = state.$self.FSFTPVersion;
                    if (version == 0) {
                      if ((short) (state.$self.FVersions & 2) != 2) {
                        parseVersionSshVerError(state);
                        break done;
                      }
                      state.$self.FVersion = 4;
                      break versionCheck;
                    }
                    if (version == 1) {
                      if ((short) (state.$self.FVersions & 2) != 2) {
                        parseVersionSshVerError(state);
                        break done;
                      }
                      state.$self.FVersion = 4;
                      break versionCheck;
                    }
                    if (version == 2) {
                      if ((short) (state.$self.FVersions & 4) != 4) {
                        parseVersionSshVerError(state);
                        break done;
                      }
                      state.$self.FVersion = 4;
                      break versionCheck;
                    }
                    if (version == 3) {
                      if ((short) (state.$self.FVersions & 8) != 8) {
                        parseVersionSshVerError(state);
                        break done;
                      }
                      state.$self.FVersion = 8;
                      break versionCheck;
                    }
                    if (version == 4) {
                      if ((short) (state.$self.FVersions & 16) != 16) {
                        parseVersionSshVerError(state);
                        break done;
                      }
                      state.$self.FVersion = 16;
                      break versionCheck;
                    }
                    if (version == 5) {
                      if ((short) (state.$self.FVersions & 32) != 32) {
                        parseVersionSshVerError(state);
                        break done;
                      }
                      state.$self.FVersion = 32;
                      break versionCheck;
                    }
                    if (version == 6) {
                      if ((short) (state.$self.FVersions & 64) != 64) {
                        parseVersionSshVerError(state);
                        break done;
                      }
                      state.$self.FVersion = 64;
                      break versionCheck;
                    }
                    // Versions above 6 are rejected the same way.
                    state.$self.doError(100, "Unsupported Protocol Version");
                    state.$self.doCloseConnection();
                    state.$self.FTunnelConnection.close(false);
                    break done;
    } while (false);
                // Unsigned compares: up to version 3 UTF-8 is used only when allowed for v3,
                // from version 4 on filenames are UTF-8 by default.
                if ((state.$self.FSFTPVersion ^ 0x80000000) <= -2147483645 && !state.$self.FUseUTF8OnV3) {
                  state.$self.FUseUTF8 = false;
                }
                if ((state.$self.FSFTPVersion ^ 0x80000000) > -2147483645) {
                  state.$self.FExtendedProperties.setFilenameCharset("utf8");
                }
                // Extension pairs start right after the 4-byte version.
                offset = 4;
              }
              catch (Exception e) {
                parseError = e;
                break parsing;
              }
            }
            catch (Throwable e) {
              failure = e;
              break failed;
            }
                    while (true) {
                      try {
                        // Each pair is two length-prefixed strings, and more than 4 bytes left
                        // means another pair follows. Example: a 10-byte type and 2-byte data move
                        // offset by 14 and then by 6.
                        if (length - offset > 4) {
                          extType = SBSSHUtils.readBuffer(packet, offset, length);
                          offset += 4 + ((extType != null) ? extType.length : 0);
                          extData = SBSSHUtils.readBuffer(packet, offset, length);
                          offset += 4 + ((extData != null) ? extData.length : 0);
                          // A newline extension replaces FNewLineConvention with the server's
                          // sequence. The object is kept in FSFTPExt and the extended properties,
                          // or freed if it fails to load.
                          if (SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_NEWLINE) || SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_NEWLINE_VANDYKE)) {
                            TElSftpNewlineExtension newlineExtension = new TElSftpNewlineExtension();
                            newlineExtension.setExtType(extType);
                            newlineExtension.setExtData(extData);
                            try {
                              if (newlineExtension.loadFromBuffer()) {
                                state.$self.FExtendedProperties.setNewlineExtension(newlineExtension);
                                state.$self.FExtendedProperties.setNewlineAvailable(true);
                                byte[] newline = newlineExtension.getNewline();
                                state.$self.FNewLineConvention = newline;
                                state.$self.FSFTPExt.add_2(newlineExtension);
                              }
                              else {
                                Object[] freeArgs = {newlineExtension};
                                SBUtils.freeAndNil(freeArgs);
                                newlineExtension = (TElSftpNewlineExtension) freeArgs[0];
                              }
                            } catch (Exception exception) {
                              // defaultExceptionHandler decides whether the exception propagates;
                              // otherwise the extension is freed and parsing goes on.
                              if (SBBaseClasses.defaultExceptionHandler(exception, state.$self.getInternalObjectID())) {
                                throw exception;
                              }
                              Object[] freeArgs = {newlineExtension};
                              SBUtils.freeAndNil(freeArgs);
                              newlineExtension = (TElSftpNewlineExtension) freeArgs[0];
                            }
                          }
                          else if (SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_SUPPORTED2) || SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_SUPPORTED)) {
                            // The supported-features extension is stored the same way and has no
                            // other effect here.
                            TElSftpSupportedExtension supportedExtension = new TElSftpSupportedExtension();
                            supportedExtension.setExtType(extType);
                            supportedExtension.setExtData(extData);
                            try {
                              if (supportedExtension.loadFromBuffer()) {
                                state.$self.FExtendedProperties.setSupportedExtension(supportedExtension);
                                state.$self.FExtendedProperties.setSupportedAvailable(true);
                                state.$self.FSFTPExt.add_2(supportedExtension);
                              }
                              else {
                                Object[] freeArgs = {supportedExtension};
                                SBUtils.freeAndNil(freeArgs);
                                supportedExtension = (TElSftpSupportedExtension) freeArgs[0];
                              }
                            } catch (Exception exception) {
                              if (SBBaseClasses.defaultExceptionHandler(exception, state.$self.getInternalObjectID())) {
                                throw exception;
                              }
                              Object[] freeArgs = {supportedExtension};
                              SBUtils.freeAndNil(freeArgs);
                              supportedExtension = (TElSftpSupportedExtension) freeArgs[0];
                            }
                          }
                          else if (SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_VERSIONS)) {
                            // The versions extension lists the versions the server offers, for
                            // OnVersionSelect below.
                            TElSftpVersionsExtension versionsExtension = new TElSftpVersionsExtension();
                            versionsExtension.setExtType(extType);
                            versionsExtension.setExtData(extData);
                            try {
                              if (versionsExtension.loadFromBuffer()) {
                                state.$self.FExtendedProperties.setVersionsExtension(versionsExtension);
                                state.$self.FExtendedProperties.setVersionsAvailable(true);
                                state.$self.FSFTPExt.add_2(versionsExtension);
                              }
                              else {
                                Object[] freeArgs = {versionsExtension};
                                SBUtils.freeAndNil(freeArgs);
                                versionsExtension = (TElSftpVersionsExtension) freeArgs[0];
                              }
                            } catch (Exception exception) {
                              if (SBBaseClasses.defaultExceptionHandler(exception, state.$self.getInternalObjectID())) {
                                throw exception;
                              }
                              Object[] freeArgs = {versionsExtension};
                              SBUtils.freeAndNil(freeArgs);
                              versionsExtension = (TElSftpVersionsExtension) freeArgs[0];
                            }
                            // With a versions extension and an OnVersionSelect handler, the
                            // handler's choice is kept only if it shares a bit with FVersions.
                            // Otherwise 1, meaning no switch, is restored.
                            if (state.$self.FExtendedProperties.getVersionsAvailable()) {
                              FpcBaseProcVarType procType = state.$self.FOnVersionSelect;
                              if (procType.method.code != null) {
                                state.$self.FSelectedVersion = 1;
                                TSBSftpVersionSelectEvent selectEvent = state.$self.FOnVersionSelect;
                                // the handler picks a version from the server's list
                                state.$self.FSelectedVersion = selectEvent.invoke(state.$self, versionsExtension.getVersions(), state.$self.FSelectedVersion);
                                if ((short) (state.$self.FVersions & state.$self.FSelectedVersion) == 0) {
                                  state.$self.FSelectedVersion = 1;
                                }
                              }
                            }
                          }
                          else if (SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_FILENAME_CHARSET)) {
                            // The charset extension object is always freed, and it changes
                            // settings only for version 6 and above.
                            TElSftpFilenameCharsetExtension charsetExtension = new TElSftpFilenameCharsetExtension();
                            try {
                              charsetExtension.setExtType(extType);
                              charsetExtension.setExtData(extData);
                              // the charset is only taken from version 6 on (unsigned compare)
                              if (charsetExtension.loadFromBuffer() && (state.$self.FSFTPVersion ^ 0x80000000) > -2147483643) {
                                // With UTF-8 on, the server's charset is not adopted. The
                                // translation extension is sent with DoTranslate equal to
                                // FUseUTF8.
                                if (!state.$self.FUseUTF8) {
                                  state.$self.FExtendedProperties.setFilenameCharset(charsetExtension.getCharset());
                                }
                                TElSftpFilenameTranslationExtension translationExtension = new TElSftpFilenameTranslationExtension();
                                translationExtension.setDoTranslate(state.$self.FUseUTF8);
                                translationExtension.saveToBuffer();
                                try {
                                  // Sent from inside packet parsing, so in synchronous mode
                                  // extensionCmd waits here for its own reply.
                                  state.$self.extensionCmd(SBUtils.stringOfBytes(translationExtension.getExtType()), translationExtension.getExtData());
                                }
                                finally {
                                  Object[] freeArgs = {translationExtension};
                                  SBUtils.freeAndNil(freeArgs);
                                  translationExtension = (TElSftpFilenameTranslationExtension) freeArgs[0];
                                }
                              }
                            }
                            finally {
                              Object[] freeArgs = {charsetExtension};
                              SBUtils.freeAndNil(freeArgs);
                              charsetExtension = (TElSftpFilenameCharsetExtension) freeArgs[0];
                            }
                          }
                          else if (SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_VENDOR_ID)) {
                            // The vendor-ID extension is decoded with the current charset settings
                            // and kept in the extended properties.
                            TElSftpVendorIDExtension vendorIdExtension = new TElSftpVendorIDExtension();
                            vendorIdExtension.setUseUTF8(state.$self.FUseUTF8);
                            vendorIdExtension.setRemoteCharset(state.$self.FRemoteCharset);
                            vendorIdExtension.setExtType(extType);
                            vendorIdExtension.setExtData(extData);
                            try {
                              if (vendorIdExtension.loadFromBuffer()) {
                                state.$self.FExtendedProperties.setVendorIDExtension(vendorIdExtension);
                                state.$self.FExtendedProperties.setVendorIDAvailable(true);
                                state.$self.FSFTPExt.add_2(vendorIdExtension);
                              }
                              else {
                                Object[] freeArgs = {vendorIdExtension};
                                SBUtils.freeAndNil(freeArgs);
                                vendorIdExtension = (TElSftpVendorIDExtension) freeArgs[0];
                              }
                            } catch (Exception exception) {
                              if (SBBaseClasses.defaultExceptionHandler(exception, state.$self.getInternalObjectID())) {
                                throw exception;
                              }
                              Object[] freeArgs = {vendorIdExtension};
                              SBUtils.freeAndNil(freeArgs);
                              vendorIdExtension = (TElSftpVendorIDExtension) freeArgs[0];
                            }
                          }
                        }
                        else {
                        // No pairs are left, so the newline default, server detection and final
                        // version check run once.
                        parseVersionAdjustServerNewLineConvention(state);
                        // Server detection needs the SSH client behind the tunnel. With any other
                        // SSH class the flags keep their previous values.
                        if (state.$self.FTunnelConnection.getTunnel().getTunnelList().getSSHClass() instanceof TElSSHClient) {
                          String serverSoftwareName = ((TElSSHClient) state.$self.FTunnelConnection.getTunnel().getTunnelList().getSSHClass()).getServerSoftwareName();
                          // A position below 1 from stringIndexOf is taken as not found.
                          if (SBStrUtils.stringIndexOf(serverSoftwareName, "OpenSSH") < 1) {
                            state.$self.FOpenSSHServer = false;
                          }
                          else {
                            state.$self.FOpenSSHServer = true;
                          }
                          if (SBStrUtils.stringIndexOf(serverSoftwareName, "F-Secure") < 1) {
                            state.$self.FFSecureServer = false;
                          }
                          else {
                            state.$self.FFSecureServer = true;
                          }

                          // Any of three version substrings in the software name sets this flag.
                          if ((SBStrUtils.stringIndexOf(serverSoftwareName, "WS_FTP-SSH_1.0") < 1) && (SBStrUtils.stringIndexOf(serverSoftwareName, "WS_FTP-SSH_6") < 1)) {
                            state.$self.FWSFTPServer5OrHigher = (SBStrUtils.stringIndexOf(serverSoftwareName, "WS_FTP-SSH_7") < 1) ? false : true;
                          }
                          else {
                            state.$self.FWSFTPServer5OrHigher = true;
                          }
                          // These two flags need the whole software name to match exactly, not
                          // just a substring.
                          if (SBStrUtils.compareStr("SSHD", serverSoftwareName) != 0) {
                            state.$self.FSSHDServer = false;
                          }
                          else {
                            state.$self.FSSHDServer = true;
                          }
                          if (SBStrUtils.compareStr("WinSSHD", serverSoftwareName) != 0) {
                            state.$self.FWinSSHDServer = false;
                          }
                          else {
                            state.$self.FWinSSHDServer = true;
                          }
                          if ((SBStrUtils.stringIndexOf(serverSoftwareName, "sshlib Globalscape") < 1) && (SBStrUtils.stringIndexOf(serverSoftwareName, "sshlib GlobalSCAPE") < 1)) {
                            state.$self.FSshlibGlobalscapeServer = false;
                          }
                          else {
                            state.$self.FSshlibGlobalscapeServer = true;
                          }
                          if (SBStrUtils.stringIndexOf(serverSoftwareName, " sshlib") < 1) {
                            state.$self.FPlainSshlibServer = false;
                          }
                          else {
                            state.$self.FPlainSshlibServer = true;
                          }
                          if (SBStrUtils.stringIndexOf(serverSoftwareName, "sshlibSrSshServer") < 1) {
                            state.$self.FTitanMFTServer = false;
                          }
                          else {
                            state.$self.FTitanMFTServer = true;
                          }
                          if (SBStrUtils.stringIndexOf(serverSoftwareName, "mod_sftp/0.9") < 1) {
                            state.$self.FModSftpServer = false;
                          }
                          else {
                            state.$self.FModSftpServer = true;
                          }
                          if (SBStrUtils.stringIndexOf(serverSoftwareName, "OpenSSH_6.2p2+sftpfilecontrol-v1.3") < 1) {
                            state.$self.FChaseHPServer = false;
                          }
                          else {
                            state.$self.FChaseHPServer = true;
                          }
                          if (SBStrUtils.stringIndexOf(serverSoftwareName, "Maverick_SSHD") < 1) {
                            state.$self.FMaverickServer = false;
                          }
                          else {
                            state.$self.FMaverickServer = true;
                          }
                          if (SBStrUtils.stringIndexOf(serverSoftwareName, "CrushFTPSSHD") < 1) {
                            state.$self.FCrushFTPSSHDServer = false;
                          }
                          else {
                            state.$self.FCrushFTPSSHDServer = true;
                          }
                          if (SBStrUtils.stringIndexOf(serverSoftwareName, "GoAnywhere6.") < 1) {
                            state.$self.FGoAnywhere6Server = false;
                          }
                          else {
                            state.$self.FGoAnywhere6Server = true;
                          }
                        }
                        // unsigned compare: only versions 1 to 6 open the connection
                        int biasedVersion = state.$self.FSFTPVersion ^ 0x80000000;
                        if (biasedVersion <= Integer.MIN_VALUE || biasedVersion >= -2147483641) {
                          state.$self.doError(100, "Unsupported Protocol Version");
                          state.$self.doCloseConnection();
                          break done;
                        }
                        // doOpenConnection marks the client active and, in synchronous mode, ends
                        // open()'s wait.
                        state.$self.doOpenConnection();
                        break done;
                        }
                        {
                          // After each pair, an empty file-name charset becomes utf8 when UTF-8 is
                          // on.
                          String str = state.$self.FExtendedProperties.getFilenameCharset();
                          int lenStr = (str == null) ? 0 : str.length();
                          if ((lenStr == 0) && (state.$self.FUseUTF8)) {
                            state.$self.FExtendedProperties.setFilenameCharset("utf8");
                          }
                        }
                      }
                      catch (Exception e) {
                        parseError = e;
                        break parsing;
                      }
                      catch (Throwable e) {
                        failure = e;
                        break failed;
                      }
                    }
            }

            try {
              // Parse errors that the default handler does not rethrow end the session with error
              // 101.
              if (SBBaseClasses.defaultExceptionHandler(parseError, state.$self.getInternalObjectID())) {
                throw parseError;
              }
              state.$self.doError(101, "Invalid Packet");
              state.$self.doCloseConnection();
              state.$self.FTunnelConnection.close(false);
              break done;
            }
            catch (Throwable e) {
              failure = e;
            }
            }

            {
              byte[][] typeHolder = new byte[1][];
              system.fpc_initialize_array_dynarr(typeHolder, 0);
              typeHolder[0] = extType;
              SBUtils.releaseArray(typeHolder);
              extType = typeHolder[0];
              byte[][] dataHolder = new byte[1][];
              system.fpc_initialize_array_dynarr(dataHolder, 0);
              dataHolder[0] = extData;
              SBUtils.releaseArray(dataHolder);
              extData = dataHolder[0];
            }
            // Other throwables are rethrown only after the two buffers are released.
            throw failure;
            }

            {
              byte[][] typeHolder = new byte[1][];
              system.fpc_initialize_array_dynarr(typeHolder, 0);
              typeHolder[0] = extType;
              SBUtils.releaseArray(typeHolder);
              extType = typeHolder[0];
              byte[][] dataHolder = new byte[1][];
              system.fpc_initialize_array_dynarr(dataHolder, 0);
              dataHolder[0] = extData;
              SBUtils.releaseArray(dataHolder);
              extData = dataHolder[0];
            }
        }
catch (Throwable t) {
  // rethrow$ lets checked exceptions pass through without a throws clause.
  throw rethrow$(t);
}
    }

	// Context shared between parseHandle and its nested helper
	static final class ParseHandleContext {
		/**
		 * The client whose FTextHandles the static helper updates.
		 */
		TElSftpClient self;
	}

	/**
	 * Handles a STATUS reply. It reads the request ID, the status code and, when present, the
	 * message, then finds and frees the matching request info. Removal statuses go to the removal
	 * manager, READ and WRITE statuses to the transfer managers, and other statuses become
	 * doSuccess or doError. A status with an unknown ID is ignored.
	 */
	protected final void parseStatus(byte[] data, int length) {
		byte[] text;
		int code;
		int id;
		TSBSftpRequestInfo info;
		int i;
		text = new byte[0];
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP", "SBSftp",
					"TElSFTPClient", "ParseStatus", "");
		}
		try {
			id = SBSSHUtils.readLength(data, 0, length);
			code = SBSSHUtils.readLength(data, 4, length);
			// The message string is optional; with only 8 bytes, text stays empty.
			if (length > 8) {
				text = SBSSHUtils.readBuffer(data, 8, length);
			}
		} catch (final Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) {
				throw e;
			}
			this.doError(101, "Invalid Packet");
			this.doCloseConnection();
			this.FTunnelConnection.close(false);
			return;
		}

		final TSBSftpRequestInfo[] pInfo = new TSBSftpRequestInfo[1];
		this.popRequest(id, pInfo);
		info = pInfo[0];

		if (info != null) {

			TSBSftpRequestInfo ai;
			int i1;
			int ecode;
			byte[] buf;
			String stext;

			// Only the request type is kept, and the info object is freed at once since popRequest
			// already took it out of FRequests.
			i1 = info.Request;
			ai = info;
			final Object[] pAi = {ai};
			SBUtils.freeAndNil(pAi);
			ai = (TSBSftpRequestInfo) pAi[0];
			info = ai;
			stext = this.decodeString(text);
			ecode = code;
			final byte[][] result = new byte[1][];
			system.fpc_initialize_array_dynarr(result, 0);
			result[0] = text;
			SBUtils.releaseArray(result);
			buf = result[0];

			// Type 13 is REMOVE, as sent by sendRemoveFile.
			if ((i1 == 13) && (this.FRemovalManager != null)) {
				// A success, or any failure when error handling is not ordinal 1, is recorded in
				// the manager. Under ordinal 1 a failure terminates and frees the manager at once.
				if ((ecode == 0) || (this.FOperationErrorHandling.fpcOrdinal() != 1)) {
					{
						this.FRemovalManager.processStatus(id, ecode, stext);
					}
				} else {
					this.FRemovalManager.terminate();
					final Object[] pManager = {this.FRemovalManager};
					SBUtils.freeAndNil(pManager);
					this.FRemovalManager = (TElSftpRemovalManager) pManager[0];
				}
			} else {
				// Type 5 is READ. A transfer that claims the status turns it into success, as long
				// as the last sync error is 0 or 1.
				if (i1 == 5) {
					for (i = 0; i <= (this.FTransfers.getCount() - 1); i++) {
						if (((TElSftpTransferManager) this.FTransfers.getItem(i)).processStatus(id, ecode, stext)) {
							if ((this.FLastSyncError == 0) || (this.FLastSyncError == 1)) {
								ecode = 0;
							}
							break;
						}
					}
				}
				// In legacy mode READ and WRITE statuses raise no OnSuccess or OnError here and
				// are left to the transfer managers.
				if (((i1 != 5) && (i1 != 6)) || !this.FSBB3Compatible) {
					if (ecode == 0) {
						this.doSuccess(stext);
					} else {
						this.doError(ecode, stext);
					}
				}
				// Type 6 is WRITE; the first transfer that accepts the ID consumes the status.
				if (i1 == 6) {
					for (i = 0; i <= (this.FTransfers.getCount() - 1); i++) {
						if (((TElSftpTransferManager) this.FTransfers.getItem(i)).processStatus(id, ecode, stext)) {
							break;
						}
					}
				}
				// Type 3 is OPEN. An OPEN answered by STATUS gets no HANDLE reply, so its queued
				// modes are popped here to keep FOpenRequests in step with later HANDLE replies.
				if (i1 == 3) {
					final int[] pLastOpenRequest = new int[1];
					this.popOpenRequest(pLastOpenRequest);
					i = pLastOpenRequest[0];
				}
			}
		}
	}

	/**
	 * Registers a text-mode handle with an empty cache and offset 0. The handle bytes are cloned,
	 * so the caller may release its own copy.
	 */
	public static final void addTextHandleToList(ParseHandleContext context, byte[] handle) {
		TSBSftpTextHandleInfo info = new TSBSftpTextHandleInfo();
		info.Handle = SBBufferUtils.cloneArray(handle);
		info.Cache = SBUtils.emptyArray();
		info.RealOffset = 0L;
		context.self.FTextHandles.add_2(info);
	}

	/**
	 * Handles a HANDLE reply. It frees the request info, pops the oldest open modes and registers
	 * the handle for text mode when bit 0x40 is set, then reports the handle through doOpenFile.
	 */
	protected final void parseHandle(byte[] data, int length) {
		final ParseHandleContext context = new ParseHandleContext();

		byte[] buf;
		int id;

		buf = new byte[0];

		context.self = this;
		try {
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.self.getInternalObjectID(), "SFTP",
						"SBSftp", "TElSFTPClient", "ParseHandle", "");
			}
			try {
				id = SBSSHUtils.readLength(data, 0, length);
				buf = SBSSHUtils.readBuffer(data, 4, length);
			} catch (final Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e, context.self.getInternalObjectID())) {
					throw e;
				}
				context.self.doError(101, "Invalid Packet");
				context.self.doCloseConnection();
				context.self.FTunnelConnection.close(false);
				return;
			}

			final TElSftpClient client = context.self;
			TSBSftpRequestInfo ai;
			int flags;

			final TSBSftpRequestInfo[] pInfo = new TSBSftpRequestInfo[1];
			client.popRequest(id, pInfo);
			final Object[] pAi = {pInfo[0]};
			SBUtils.freeAndNil(pAi);
			ai = (TSBSftpRequestInfo) pAi[0];

			final TElSftpClient client1 = context.self;
			final int[] pFlags = new int[1];
			// Open modes are matched by order: the oldest pushed entry belongs to this reply.
			client1.popOpenRequest(pFlags);
			flags = pFlags[0];
			// files opened with flag 0x40 get a text handle entry
			if ((flags & 0x40) == 0x40) {
				TElSftpClient.addTextHandleToList(context, buf);
			}

			context.self.doOpenFile(buf);
		} finally {
			final byte[][] result = new byte[1][];
			system.fpc_initialize_array_dynarr(result, 0);
			result[0] = buf;
			SBUtils.releaseArray(result);
			buf = result[0];
		}
	}

	/**
	 * Handles a NAME reply. It decodes count entries, each a name, a long name for version 3 and
	 * below, and attributes, then routes them by the type of request they answer.
	 */
	protected final void parseName(byte[] data, int length) {
		TElSftpFileInfo[] fis;
		byte[] buf, attrbuf;
		buf = new byte[0];
		attrbuf = new byte[0];
		fis = new TElSftpFileInfo[0];
		try {
			int i;
			int offset;
			int cnt;
			TSBSftpRequestInfo ai;
			int bLength;
			int id;

			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP",
						"SBSftp", "TElSFTPClient", "ParseName", "");
			}
			cnt = 0;
			try {
				id = SBSSHUtils.readLength(data, 0, length);
				cnt = SBSSHUtils.readLength(data, 4, length);
				// every entry carries at least a 4-byte name length
				if ((cnt < 0) || (cnt > ((length - 8) / 4))) {
					cnt = 0;
					this.doError(101, "Invalid Packet");
					this.doCloseConnection();
					this.FTunnelConnection.close(false);
					return;
				}
				fis = (TElSftpFileInfo[]) system.fpc_setlength_dynarr_generic(fis, new TElSftpFileInfo[cnt], false,
						true);
				for (i = 0; i <= (cnt - 1); i++) {
					fis[i] = new TElSftpFileInfo();
				}
				offset = 8;
				for (i = 0; i <= (cnt - 1); i++) {
					buf = SBSSHUtils.readBuffer(data, offset, length);
					bLength = (buf != null) ? buf.length : 0;
					fis[i].setName(this.decodeString(buf));
					offset += bLength + 4;
					// a long name is only sent by protocol versions up to 3
					if ((this.FSFTPVersion >= 0) && (this.FSFTPVersion <= 3)) {
						buf = SBSSHUtils.readBuffer(data, offset, length);
						bLength = (buf != null) ? buf.length : 0;
						fis[i].setLongName(this.decodeString(buf));
						offset += bLength + 4;
					}
					// The attribute parser gets the rest of the packet copied to offset 0 and
					// returns how many bytes it used, which moves offset to the next entry.
					bLength = length - offset;
					attrbuf = (byte[]) system.fpc_setlength_dynarr_generic(attrbuf, new byte[bLength], false, true);
					SBBufferUtils.sbMove(data, offset, attrbuf, 0, bLength);
					offset += this.parseFileAttributes(attrbuf, length, fis[i].getAttributes());
				}
			} catch (final Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) {
					throw e;
				}
				this.doError(101, "Invalid Packet");
				this.doCloseConnection();
				this.FTunnelConnection.close(false);
				for (i = 0; i <= (cnt - 1); i++) {
					fis[i].Free();
				}
				return;
			}

			final TSBSftpRequestInfo[] pInfo = new TSBSftpRequestInfo[1];
			this.popRequest(id, pInfo);
			ai = pInfo[0];
			// An empty READDIR reply sets error 1. readDirectory treats that as success, and
			// readDirectorySync returns it as false.
			if ((ai.Request == 12) && (cnt == 0)) {
				this.FLastSyncError = 1;
			}

			if ((ai.Request == 12) && (this.FOnDirectoryListing.method.code != null)) {
				this.FOnDirectoryListing.invoke(this, fis);
			} else {
				// Type 200 is EXTENDED: one entry goes to OnName and several go to
				// OnDirectoryListing.
				if (ai.Request == 200) {
					if ((this.FOnDirectoryListing.method.code != null) && (fis.length > 1)) {
						this.FOnDirectoryListing.invoke(this, fis);
					} else if ((this.FOnName.method.code != null) && (fis.length == 1)) {
						this.FOnName.invoke(this, fis[0]);
					}

				} else if (ai.Request == 19) {
					if (this.FOnDirectoryListing.method.code != null) {
						this.FOnDirectoryListing.invoke(this, fis);
					}
				} else if (ai.Request == 16) {
					// Type 16 is REALPATH, and the first entry's name is the resolved path.
					if (this.FOnAbsolutePath.method.code != null) {
						this.FOnAbsolutePath.invoke(this, fis[0].getName());
					}
					this.FLastSyncText = fis[0].getName();
				}
			}

			if (ai != null) {
				final Object[] pAi = {ai};
				SBUtils.freeAndNil(pAi);
				ai = (TSBSftpRequestInfo) pAi[0];
			}

			for (i = 0; i <= (cnt - 1); i++) {
				fis[i].Free();
			}

			// Marks the pending synchronous request complete, whatever type this reply answered.
			this.FSyncRequestComplete = this.FSyncRequest;
		} finally {
			byte[][] result = new byte[1][];
			system.fpc_initialize_array_dynarr(result, 0);
			result[0] = buf;
			SBUtils.releaseArray(result);
			buf = result[0];
			result = new byte[1][];
			system.fpc_initialize_array_dynarr(result, 0);
			result[0] = attrbuf;
			SBUtils.releaseArray(result);
			attrbuf = result[0];
		}
	}

	/**
	 * Handles an ATTRS reply. It parses the attributes after the 4-byte ID, frees the request info
	 * and fires OnFileAttributes with a temporary object that is freed afterwards, then ends the
	 * synchronous wait.
	 */
	protected final void parseAttrs(byte[] data, int length) {
		byte[] attrbuf;
		attrbuf = new byte[0];
		try {
			int bLength;
			TSBSftpRequestInfo ai;
			TElSftpFileAttributes atr;
			int id;
			int offset;
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP",
						"SBSftp", "TElSFTPClient", "ParseAttrs", "");
			}
			offset = 4;
			atr = new TElSftpFileAttributes();
			try {
				try {
					id = SBSSHUtils.readLength(data, 0, length);
					attrbuf = (byte[]) system.fpc_setlength_dynarr_generic(attrbuf, new byte[length], false, true);
					bLength = length - offset;
					SBBufferUtils.sbMove(data, offset, attrbuf, 0, bLength);
					this.parseFileAttributes(attrbuf, bLength, atr);
				} catch (final Exception e) {
					if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) {
						throw e;
					}
					this.doError(101, "Invalid Packet");
					this.doCloseConnection();
					this.FTunnelConnection.close(false);
					return;
				}

				final TSBSftpRequestInfo[] pInfo = new TSBSftpRequestInfo[1];
				this.popRequest(id, pInfo);
				final Object[] pAi = {pInfo[0]};
				SBUtils.freeAndNil(pAi);
				ai = (TSBSftpRequestInfo) pAi[0];
				// Handlers must copy what they need, because atr is freed in the finally block
				// below.
				if (this.FOnFileAttributes.method.code != null) {
					this.FOnFileAttributes.invoke(this, atr);
				}
			} finally {
				final Object[] pAtr = {atr};
				SBUtils.freeAndNil(pAtr);
				atr = (TElSftpFileAttributes) pAtr[0];
			}
			this.FSyncRequestComplete = this.FSyncRequest;
		} finally {
			final byte[][] result = new byte[1][];
			system.fpc_initialize_array_dynarr(result, 0);
			result[0] = attrbuf;
			SBUtils.releaseArray(result);
			attrbuf = result[0];
		}
	}

  /**
   * The class representing an SFTP client.
   */
  // parses the Extended Reply packet
  protected final int parseExtendedReply(byte[] pData, int pDataLen)
  {
    int result = 0;
    int requestID;
    String request = "";
    byte[] buf = new byte[0];
    TSBBoolean handled = new TSBBoolean();
    TSBSftpRequestInfo ri;
  try
  {
  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseExtendedReply", "");
  try
  {
   // The 4-byte request ID comes first, and a short packet ends the session with error 101.
   requestID = SBSSHUtils.readLength(pData, 0, pDataLen);
  }
  catch (Exception e)
  {
   if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
 doError(101, "Invalid Packet");
 doCloseConnection();
 FTunnelConnection.close(false);
    return result;
  }
  TSBSftpRequestInfo[] requestPointer = new TSBSftpRequestInfo[1];
  popRequest(requestID, requestPointer);
  ri = requestPointer[0];
  // Unlike STATUS replies, an unknown ID here raises EElSFTPError 5.
  if (ri == null)
 throw new EElSFTPError(5, "Invalid request id", (byte) 0);
// ExtType was stored on the request info by sendExtended, and it selects the reply parser.
request = ri.ExtType;
buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[pDataLen - 4], false, true);
  SBBufferUtils.sbMove(pData, 4, buf, 0, pDataLen - 4);
// handled starts true and is cleared before a specific event fires. The generic OnExtendedReply
// runs only if it is still true afterwards.
TSBBoolean.assign(true).fpcDeepCopy(handled);
byte[] requestBytes = SBUtils.bytesOfString(request);
// a handled reply breaks out so that only the generic extended reply handler follows
replyHandling:
{
if (SBBufferUtils.compareContent(requestBytes, SBSftpCommon.SSH_EXT_CHECK_FILE_NAME) || SBBufferUtils.compareContent(requestBytes, SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE))
{
if ((FOnFileHash.method.code != null))
{
  TElSftpCheckFileReply checkFileReply = new TElSftpCheckFileReply();
  try
  {
  checkFileReply.setReplyData(buf);
  if (!checkFileReply.loadFromBuffer())
  {
 doError(101, "Invalid Packet");
 doCloseConnection();
 FTunnelConnection.close(false);
  }
  else
  {
  // The file-hash handler receives handled and can set it back to true so OnExtendedReply also
  // gets the raw reply.
  TSBBoolean.assign(false).fpcDeepCopy(handled);
  FOnFileHash.invoke(this, checkFileReply, handled);
  }
  }
  finally
  {
    Object[] instancePointer = new Object[]{checkFileReply};
    SBUtils.freeAndNil(instancePointer);
    checkFileReply = (TElSftpCheckFileReply)(instancePointer[0]);
  }
  break replyHandling;
}
}
// Space-available replies are parsed and passed to OnAvailableSpace; a reply that fails to parse
// ends the session with error 101.
if (SBBufferUtils.compareContent(requestBytes, SBSftpCommon.SSH_EXT_SPACE_AVAILABLE))
{
if ((FOnAvailableSpace.method.code != null))
{
  TElSftpSpaceAvailableReply spaceAvailableReply = new TElSftpSpaceAvailableReply();
  try
  {
  spaceAvailableReply.setReplyData(buf);
  if (!spaceAvailableReply.loadFromBuffer())
  {
 doError(101, "Invalid Packet");
 doCloseConnection();
 FTunnelConnection.close(false);
  }
  else
  {
  TSBBoolean.assign(false).fpcDeepCopy(handled);
  FOnAvailableSpace.invoke(this, spaceAvailableReply);
  }
  }
  finally
  {
    Object[] instancePointer = new Object[]{spaceAvailableReply};
    SBUtils.freeAndNil(instancePointer);
    spaceAvailableReply = (TElSftpSpaceAvailableReply)(instancePointer[0]);
  }
  break replyHandling;
}
}
// Statvfs replies are handled the same way through OnStatVFS.
if (SBBufferUtils.compareContent(requestBytes, SBSftpCommon.SSH_EXT_STATVFS))
{
if ((FOnStatVFS.method.code != null))
{
  TElSftpStatVFSReply statVFSReply = new TElSftpStatVFSReply();
  try
  {
  statVFSReply.setReplyData(buf);
  if (!statVFSReply.loadFromBuffer())
  {
 doError(101, "Invalid Packet");
 doCloseConnection();
 FTunnelConnection.close(false);
  }
  else
  {
  TSBBoolean.assign(false).fpcDeepCopy(handled);
  FOnStatVFS.invoke(this, statVFSReply);
  }
  }
  finally
  {
    Object[] instancePointer = new Object[]{statVFSReply};
    SBUtils.freeAndNil(instancePointer);
    statVFSReply = (TElSftpStatVFSReply)(instancePointer[0]);
  }
}
}
}
// Also reached for replies with no specific handler; their raw payload after the ID goes to
// OnExtendedReply.
if (TSBBoolean.and(handled, FOnExtendedReply.method.code != null))
  FOnExtendedReply.invoke(this, buf);
FSyncRequestComplete = FSyncRequest;
  }
  finally
  {
    String[] requestStringPointer = new String[]{request};
    SBUtils.releaseString(requestStringPointer);
    byte[][] bufPointer = new byte[][]{buf};
    SBUtils.releaseArray(bufPointer);
  }
    // Always 0 when the method returns.
    return result;

  }

/**
 * Parses attributes for the negotiated version and returns the byte count the attribute parser
 * reports.
 */
protected final int parseFileAttributes(byte[] pData, int pOffset, TElSftpFileAttributes attributes)
{
  int result;
  result = attributes.loadFromBuffer(pData, pOffset, FSFTPVersion);
  return result;
}

/**
 * Handles a DATA reply. It checks the declared length against the packet, frees the request info,
 * then offers the bytes at offset 8 to each running transfer under the transfer lock until one
 * accepts the request ID.
 */
protected final void parseData(byte[] pData, int dataSize)
{
  int requestID;
  int dataLen;
if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseData", "Length: " + SBStrUtils.intToStr(dataSize));
  try
  {
  requestID = SBSSHUtils.readLength(pData, 0, dataSize);
  dataLen = SBSSHUtils.readLength(pData, 4, dataSize);
  }
  catch (Exception e)
  {
   if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
 doError(101, "Invalid Packet");
 doCloseConnection();
 FTunnelConnection.close(false);
    return;
  }
  // Example: a 20-byte body holds at most 12 data bytes, so a declared length of 13 ends the
  // session with error 101.
  if (dataLen < 0 || dataSize < 8 || dataLen > dataSize - 8 || dataSize > pData.length)
  {
 doError(101, "Invalid Packet");
 doCloseConnection();
 FTunnelConnection.close(false);
    return;
  }
  TSBSftpRequestInfo[] requestPointer = new TSBSftpRequestInfo[1];
  popRequest(requestID, requestPointer);
  Object[] instancePointer = new Object[]{requestPointer[0]};
  SBUtils.freeAndNil(instancePointer);
  TSBSftpRequestInfo ri = (TSBSftpRequestInfo)(instancePointer[0]);
FTransferCS.waitToWrite();
try
{
int i, cnt;
boolean processed;
processed = false;
// cnt is the last index, and the loop stops at the first transfer whose processData returns true.
cnt = FTransfers.getCount() - 1;
i = -1;
if (cnt >= 0)
do
  {
  i++;
  processed = ((TElSftpTransferManager)(FTransfers.getItem(i))).processData(requestID, pData, 8, dataLen);
  }
while (!(processed || (cnt <= i)));
}
finally
{
  FTransferCS.done();
}
}

  /**
   * Frames and sends a packet whose body of dataSize bytes is already at FOutBuffer[5]. The length
   * field counts the type byte plus the body. The request is recorded under FCurrentID, so the
   * body must already carry that ID, and the counter then advances. Example: INIT with a 4-byte
   * body gets length 5 and 9 bytes are sent.
   */
  protected final void sendOnTransportLayer(int dataSize,byte sptType)
{
  int packetType = sptType & 0xFF;
if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendOnTransportLayer1", "Sending packet: " + SBStrUtils.intToStr(packetType));
dataSize = dataSize + 1;
FOutBuffer[0] = (byte)((dataSize >> 24) & 0xFF);
FOutBuffer[1] = (byte)((dataSize >> 16) & 0xFF);
FOutBuffer[2] = (byte)((dataSize >> 8) & 0xFF);
FOutBuffer[3] = (byte)(dataSize & 0xFF);
FOutBuffer[4] = (byte)packetType;
TSBSftpRequestInfo pri = new TSBSftpRequestInfo();
pri.Id = FCurrentID;
pri.Request = packetType;
pushRequest(pri);
doSend(FOutBuffer, 0, dataSize + 4);
FCurrentID = FCurrentID + 1;
}

/**
 * Variant used for WRITE: FOutBuffer holds only dataSize header bytes, and the payload stays in
 * the caller's array. Example: 29 header bytes and 1000 payload bytes give length 1030; 34 bytes
 * are sent from FOutBuffer, then the 1000 payload bytes.
 */
protected final void sendOnTransportLayer(int dataSize, byte[] data, int offset, int payloadSize, byte sptType)
{
  int packetType = sptType & 0xFF;
if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendOnTransportLayer2", "Sending packet: " + SBStrUtils.intToStr(packetType));
dataSize = dataSize + payloadSize + 1;
FOutBuffer[0] = (byte)((dataSize >> 24) & 0xFF);
FOutBuffer[1] = (byte)((dataSize >> 16) & 0xFF);
FOutBuffer[2] = (byte)((dataSize >> 8) & 0xFF);
FOutBuffer[3] = (byte)(dataSize & 0xFF);
FOutBuffer[4] = (byte)packetType;
TSBSftpRequestInfo pri = new TSBSftpRequestInfo();
pri.Id = FCurrentID;
pri.Request = packetType;
pushRequest(pri);
// Unless fragmentation is disabled globally, header and payload go out in two sends; otherwise
// they go out in one combined send.
if (!SBSftp.G_DisablePacketFragmentation)
{
  doSend(FOutBuffer, 0, dataSize - payloadSize + 4);
  doSend(data, offset, payloadSize);
}
else
  doSend(FOutBuffer, 0, dataSize - payloadSize + 4, data, offset, payloadSize);
FCurrentID = FCurrentID + 1;
}

/**
 * Builds the INIT body, a 32-bit version number, at FOutBuffer[5..8], with only the low byte
 * non-zero. With the default FVersions of 124 it offers 6. Without bits 4 to 6 it offers 3, even
 * when bit 3 is clear.
 */
protected final void sendFxpInit()
{
if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendFxpInit", "");
FOutBuffer[5] = 0;
FOutBuffer[6] = 0;
FOutBuffer[7] = 0;
// the highest version enabled in FVersions is offered
if ((FVersions & (1 << 6)) != (1 << 6))
{
  if ((FVersions & (1 << 5)) != (1 << 5))
  {
    if ((FVersions & (1 << 4)) != (1 << 4))
      FOutBuffer[8] = 3;
    else
      FOutBuffer[8] = 4;
  }
  else
    FOutBuffer[8] = 5;
}
else
  FOutBuffer[8] = 6;
sendOnTransportLayer(4, (byte) 1);
}

    /**
     * Builds and sends an OPEN request. From version 5, Access becomes a desired-access mask plus
     * a separate word of creation disposition and option bits; below 5 it becomes a single pflags
     * word. The access value is queued in FOpenRequests so parseHandle can recognise text opens.
     */
    protected final void sendOpenFile(byte[] Name, int Access, TElSftpFileAttributes Attributes, int Options) {
        byte[] outStr;
        byte[] nameStr;
        byte[] reqid;
        byte[] attrBuf;
        byte[] flags;
        byte[] openFlags;
        byte[] packet;
        String[] astr;
        int iFlags;
        int defAttrs;
        int outLen;
        TElSftpFileAttributes AAttributes;
        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
            SBSftp.tickCounter();
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            astr = new String[] {""};
            system.fpc_unicodestr_concat(astr, "File: ", SBStrUtils.utf8ToStr(Name));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendOpenFile", astr[0]);
        }
        if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0) {
            // protocol version 5 and later: desired-access mask plus separate open flags
            if (FExtendedProperties.getAutoAdjustDesiredAccess()) {
                iFlags = 0;
                if ((Access & 1) == 1) {
                    iFlags = iFlags | 1;
                }
                if ((Access & 2) == 2) {
                    iFlags = iFlags | 2;
                }
                if ((Access & 4) == 4) {
                    iFlags = iFlags | 4;
                }
            } else {
                iFlags = FExtendedProperties.getDesiredAccess();
            }
            // creation disposition
            if ((Access & 0x80) == 0x80) {
                // Disposition table: 0x80 with 0x10 gives 1, 0x80 alone 3, 8 with 0x10 gives 1, 8
                // alone 0, 0x10 alone 4, and none of them 2.
                if ((Access & 0x10) == 0x10) {
                    defAttrs = 1;
                } else {
                    defAttrs = 3;
                }
            } else if ((Access & 8) == 8) {
                if ((Access & 0x10) == 0x10) {
                    defAttrs = 1;
                } else {
                    defAttrs = 0;
                }
            } else {
                if ((Access & 0x10) == 0x10) {
                    defAttrs = 4;
                } else {
                    defAttrs = 2;
                }
            }
            // Options bits 1, 2 and 4 map to flag bits 0x40, 0x80 and 0x100.
            if ((Options & 1) == 1) {
                defAttrs = defAttrs | 0x40;
            }
            if ((Options & 2) == 2) {
                defAttrs = defAttrs | 0x80;
            }
            if ((Options & 4) == 4) {
                defAttrs = defAttrs | 0x100;
            }
            // Some access bits also set flag bits: 4 adds 0x8, 0x100 adds 0x10 and, below, 0x40
            // adds 0x20.
            if ((Access & 4) == 4) {
                defAttrs = defAttrs | 8;
            }
            if ((Access & 0x100) == 0x100) {
                defAttrs = defAttrs | 0x10;
            }
            // Version 6 and later accept three more flag bits: option 8 and access bits 0x200 and
            // 0x400.
            if (Integer.compareUnsigned(FSFTPVersion, 5) > 0) {
                if ((Options & 8) == 8) {
                    defAttrs = defAttrs | 0x200;
                }
                if ((Access & 0x200) == 0x200) {
                    defAttrs = defAttrs | 0x400;
                }
                if ((Access & 0x400) == 0x400) {
                    defAttrs = defAttrs | 0x800;
                }
            }
            if ((Access & 0x40) == 0x40) {
                defAttrs = defAttrs | 0x20;
            }
        } else {
            // Below version 5 the low access bits pass through as pflags. 0x10 and 0x20 count only
            // together with 8, and 0x80 also sets 8.
            iFlags = 0;
            if ((Access & 1) == 1) {
                iFlags = iFlags | 1;
            }
            if ((Access & 2) == 2) {
                iFlags = iFlags | 2;
            }
            if ((Access & 4) == 4) {
                iFlags = iFlags | 4;
            }
            if ((Access & 8) == 8) {
                iFlags = iFlags | 8;
                if ((Access & 0x10) == 0x10) {
                    iFlags = iFlags | 0x10;
                }
                if ((Access & 0x20) == 0x20) {
                    iFlags = iFlags | 0x20;
                }
            }
            if ((Access & 0x80) == 0x80) {
                iFlags = iFlags | 8;
            }
            // Bit 0x40 is passed only when FVersion is 16, the version-4 value.
            if ((FVersion == 16) && ((Access & 0x40) == 0x40)) {
                iFlags = iFlags | 0x40;
            }
            defAttrs = 0;
        }
        // Without caller attributes, default ones are created here and freed after serialising.
        if (Attributes == null) {
            TElSftpFileAttributes[] attrsRef = {Attributes};
            SBSftpCommon.writeDefaultAttributes(attrsRef);
            AAttributes = attrsRef[0];
        } else {
            AAttributes = Attributes;
        }
        // The file type is forced to regular file, also on attributes the caller supplied.
        AAttributes.setFileType(TSBSftpFileType.ftFile);
        // Queued before the send, in the same order in which requests go out.
        pushOpenRequest(Access);
        // The body starts with FCurrentID, which sendOnTransportLayer then records as this
        // request's ID.
        reqid = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
        nameStr = SBSSHUtils.writeString(Name, false);
        flags = SBBufferUtils.getByteArrayFromDWordBE(iFlags);
        outStr = SBBufferUtils.sbConcatArrays(reqid, nameStr, flags);
        SBUtils.releaseArray(new byte[][] {reqid});
        SBUtils.releaseArray(new byte[][] {nameStr});
        SBUtils.releaseArray(new byte[][] {flags});
        if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0) {
            openFlags = SBBufferUtils.getByteArrayFromDWordBE(defAttrs);
            byte[] withFlags = SBBufferUtils.sbConcatArrays(outStr, openFlags);
            SBUtils.releaseArray(new byte[][] {outStr});
            SBUtils.releaseArray(new byte[][] {openFlags});
            outStr = withFlags;
        }
        attrBuf = AAttributes.saveToBuffer(FSFTPVersion);
        packet = SBBufferUtils.sbConcatArrays(outStr, attrBuf);
        SBUtils.releaseArray(new byte[][] {outStr});
        SBUtils.releaseArray(new byte[][] {attrBuf});
        if (Attributes == null) {
            SBUtils.freeAndNil(new Object[] {AAttributes});
        }
        SBBufferUtils.sbMove(packet, 0, FOutBuffer, 5, (packet) != null ? (packet).length : 0);
        outLen = (packet) != null ? (packet).length : 0;
        SBUtils.releaseArray(new byte[][] {packet});
        // SSH_FXP_OPEN
        sendOnTransportLayer(outLen, (byte) 3);
    }

    /**
     * OPENDIR body: request ID and the path as a length-prefixed string. No open modes are queued.
     */
    protected final void sendOpenDir(byte[] Path) {
        byte[] outStr;
        byte[] pathStr;
        byte[] reqid;
        String[] astr;
        int outLen;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            astr = new String[] {""};
            system.fpc_unicodestr_concat(astr, "Path: ", SBStrUtils.utf8ToStr(Path));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendOpenDir", astr[0]);
        }
        reqid = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
        pathStr = SBSSHUtils.writeString(Path, false);
        outStr = SBBufferUtils.sbConcatArrays(reqid, pathStr);
        SBUtils.releaseArray(new byte[][] {reqid});
        SBUtils.releaseArray(new byte[][] {pathStr});
        SBBufferUtils.sbMove(outStr, 0, FOutBuffer, 5, (outStr) != null ? (outStr).length : 0);
        outLen = (outStr) != null ? (outStr).length : 0;
        SBUtils.releaseArray(new byte[][] {outStr});
        // SSH_FXP_OPENDIR
        sendOnTransportLayer(outLen, (byte) 11);
    }

    /**
     * BLOCK body: ID, handle string, 64-bit offset, 64-bit length and the lock mask converted from
     * Access.
     */
    protected final void sendBlock(byte[] Handle, long Offset, long Length, int Access) {
        byte[] outStr;
        byte[] handleStr;
        byte[] reqid;
        byte[] offs;
        byte[] len;
        byte[] flags;
        int iFlags;
        int outLen;
        iFlags = SBSftpCommon.fileOpenAccessToUInt32(Access);
        reqid = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
        handleStr = SBSSHUtils.writeString(Handle, false);
        offs = SBBufferUtils.getByteArrayFromInt64BE(Offset);
        len = SBBufferUtils.getByteArrayFromInt64BE(Length);
        flags = SBBufferUtils.getByteArrayFromDWordBE(iFlags);
        outStr = SBBufferUtils.sbConcatArrays(reqid, handleStr, offs, len, flags);
        SBUtils.releaseArray(new byte[][] {reqid});
        SBUtils.releaseArray(new byte[][] {handleStr});
        SBUtils.releaseArray(new byte[][] {offs});
        SBUtils.releaseArray(new byte[][] {len});
        SBUtils.releaseArray(new byte[][] {flags});
        SBBufferUtils.sbMove(outStr, 0, FOutBuffer, 5, (outStr) != null ? (outStr).length : 0);
        outLen = (outStr) != null ? (outStr).length : 0;
        SBUtils.releaseArray(new byte[][] {outStr});
        // SSH_FXP_BLOCK
        sendOnTransportLayer(outLen, (byte) 22);
    }

    /**
     * UNBLOCK body: ID, handle string, 64-bit offset and 64-bit length.
     */
    protected final void sendUnblock(byte[] Handle, long Offset, long Length) {
        byte[] outStr;
        byte[] handleStr;
        byte[] reqid;
        byte[] offs;
        byte[] len;
        int outLen;
        reqid = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
        handleStr = SBSSHUtils.writeString(Handle, false);
        offs = SBBufferUtils.getByteArrayFromInt64BE(Offset);
        len = SBBufferUtils.getByteArrayFromInt64BE(Length);
        outStr = SBBufferUtils.sbConcatArrays(reqid, handleStr, offs, len);
        SBUtils.releaseArray(new byte[][] {reqid});
        SBUtils.releaseArray(new byte[][] {handleStr});
        SBUtils.releaseArray(new byte[][] {offs});
        SBUtils.releaseArray(new byte[][] {len});
        SBBufferUtils.sbMove(outStr, 0, FOutBuffer, 5, (outStr) != null ? (outStr).length : 0);
        outLen = (outStr) != null ? (outStr).length : 0;
        SBUtils.releaseArray(new byte[][] {outStr});
        // SSH_FXP_UNBLOCK
        sendOnTransportLayer(outLen, (byte) 23);
    }

    /**
     * READDIR body: ID and the handle as a length-prefixed string.
     */
    protected final void sendReadDir(byte[] Handle) {
        byte[] outStr;
        byte[] handleStr;
        byte[] reqid;
        String[] astr;
        int outLen;
        reqid = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
        handleStr = SBSSHUtils.writeString(Handle, false);
        outStr = SBBufferUtils.sbConcatArrays(reqid, handleStr);
        SBUtils.releaseArray(new byte[][] {reqid});
        SBUtils.releaseArray(new byte[][] {handleStr});
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            astr = new String[] {""};
            system.fpc_unicodestr_concat(astr, "Handle: ", SBBufferUtils.binaryToString(Handle));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendReadDir", astr[0]);
        }
        SBBufferUtils.sbMove(outStr, 0, FOutBuffer, 5, (outStr) != null ? (outStr).length : 0);
        outLen = (outStr) != null ? (outStr).length : 0;
        SBUtils.releaseArray(new byte[][] {outStr});
        // SSH_FXP_READDIR
        sendOnTransportLayer(outLen, (byte) 12);
    }

    /**
     * CLOSE body: ID and the handle string. Text-handle bookkeeping is done by closeHandle before
     * this call.
     */
    protected final void sendClose(byte[] Handle) {
        byte[] outStr;
        byte[] handleStr;
        byte[] reqid;
        String[] astr;
        int outLen;
        reqid = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
        handleStr = SBSSHUtils.writeString(Handle, false);
        outStr = SBBufferUtils.sbConcatArrays(reqid, handleStr);
        SBUtils.releaseArray(new byte[][] {reqid});
        SBUtils.releaseArray(new byte[][] {handleStr});
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            astr = new String[] {""};
            system.fpc_unicodestr_concat(astr, "Handle: ", SBBufferUtils.binaryToString(Handle));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendClose", astr[0]);
        }
        SBBufferUtils.sbMove(outStr, 0, FOutBuffer, 5, (outStr) != null ? (outStr).length : 0);
        outLen = (outStr) != null ? (outStr).length : 0;
        SBUtils.releaseArray(new byte[][] {outStr});
        // SSH_FXP_CLOSE
        sendOnTransportLayer(outLen, (byte) 4);
    }

/**
 * REMOVE body: ID and path. pktID receives the ID so the removal manager can match the STATUS
 * reply to its file.
 */
protected final void sendRemoveFile(byte[] apath, int[] pktID)
{
  byte[] id;
  byte[] str;
  byte[] buffer;
  pktID[0] = FCurrentID;
  id = SBBufferUtils.getByteArrayFromDWordBE(pktID[0]);
  str = SBSSHUtils.writeString(apath, false);
  buffer = SBBufferUtils.sbConcatArrays(id, str);

  byte[][] idHolder = new byte[1][];
  idHolder[0] = id;
  id = idHolder[0];
  SBUtils.releaseArray(idHolder);

  byte[][] strHolder = new byte[1][];
  strHolder[0] = str;
  str = strHolder[0];
  SBUtils.releaseArray(strHolder);

  if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ((TSBBaseObject) this).getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendRemoveFile", "File: " + SBStrUtils.utf8ToStr(apath));
  }

  SBBufferUtils.sbMove(buffer, 0, FOutBuffer, 5, (buffer != null) ? buffer.length : 0);
  int len_buffer;
  len_buffer = (buffer != null) ? buffer.length : 0;
  byte[][] bufferHolder = new byte[1][];
  bufferHolder[0] = buffer;
  buffer = bufferHolder[0];
  SBUtils.releaseArray(bufferHolder);
  sendOnTransportLayer(len_buffer, (byte) 13 /*SSH_FXP_REMOVE*/);
}

/**
 * RENAME body: ID, old path, new path and, from version 5, the rename flags word from the extended
 * properties.
 */
protected final void sendRenameFile(byte[] aold, byte[] anew)
{
  byte[] id;
  byte[] old;
  byte[] nnew;
  byte[] buffer;

  if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ((TSBBaseObject) this).getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendRenameFile", "Old path: " + SBStrUtils.utf8ToStr(aold) + ", " + "new path: " + SBStrUtils.utf8ToStr(anew));
  }

  id = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
  old = SBSSHUtils.writeString(aold, false);
  nnew = SBSSHUtils.writeString(anew, false);
  buffer = SBBufferUtils.sbConcatArrays(id, old, nnew);

  byte[][] idHolder = new byte[1][];
  idHolder[0] = id;
  id = idHolder[0];
  SBUtils.releaseArray(idHolder);

  byte[][] oldHolder = new byte[1][];
  oldHolder[0] = old;
  old = oldHolder[0];
  SBUtils.releaseArray(oldHolder);

  byte[][] newHolder = new byte[1][];
  newHolder[0] = nnew;
  nnew = newHolder[0];
  SBUtils.releaseArray(newHolder);

  // rename flags are sent from protocol version 5 on (unsigned comparison)
  if (Integer.compareUnsigned(FSFTPVersion, 4) > 0) {
    byte[] renameFlags;
    renameFlags = SBBufferUtils.getByteArrayFromDWordBE(FExtendedProperties.getRenameFlagsUInt32());
    byte[] oldBuffer = buffer;
    buffer = SBBufferUtils.sbConcatArrays(buffer, renameFlags);

    byte[][] oldBufferHolder = new byte[1][];
    oldBufferHolder[0] = oldBuffer;
    oldBuffer = oldBufferHolder[0];
    SBUtils.releaseArray(oldBufferHolder);

    byte[][] flagsHolder = new byte[1][];
    flagsHolder[0] = renameFlags;
    renameFlags = flagsHolder[0];
    SBUtils.releaseArray(flagsHolder);
  }

  SBBufferUtils.sbMove(buffer, 0, FOutBuffer, 5, (buffer != null) ? buffer.length : 0);
  int len_buffer;
  len_buffer = (buffer != null) ? buffer.length : 0;
  byte[][] bufferHolder = new byte[1][];
  bufferHolder[0] = buffer;
  buffer = bufferHolder[0];
  SBUtils.releaseArray(bufferHolder);
  sendOnTransportLayer(len_buffer, (byte) 18 /*SSH_FXP_RENAME*/);
}

/**
 * MKDIR body: ID, path and attributes. Default attributes created here are freed before the packet
 * is sent.
 */
protected final void sendMkDir(byte[] apath, TElSftpFileAttributes attr)
{
  byte[] id;
  byte[] str;
  byte[] attributes;
  byte[] buffer;
  boolean ownsAttr = false;

  if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ((TSBBaseObject) this).getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendMkDir", "Path: " + SBStrUtils.utf8ToStr(apath));
  }

  if (attr == null) {
    ownsAttr = true;
    TElSftpFileAttributes[] attrHolder = new TElSftpFileAttributes[1];
    attrHolder[0] = attr;
    SBSftpCommon.writeDefaultAttributes(attrHolder);
    attr = attrHolder[0];
  }

  // file type is part of the attributes from protocol version 4 on (unsigned comparison)
  if (Integer.compareUnsigned(FSFTPVersion, 3) > 0) {
    // From version 4 the attributes carry a type byte, set to 2 here, before serialising.
    attr.setFileTypeByte((byte) 2);
  }

  id = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
  str = SBSSHUtils.writeString(apath, false);
  attributes = attr.saveToBuffer(FSFTPVersion);

  buffer = SBBufferUtils.sbConcatArrays(id, str, attributes);

  byte[][] idHolder = new byte[1][];
  idHolder[0] = id;
  id = idHolder[0];
  SBUtils.releaseArray(idHolder);

  byte[][] strHolder = new byte[1][];
  strHolder[0] = str;
  str = strHolder[0];
  SBUtils.releaseArray(strHolder);

  byte[][] attributesHolder = new byte[1][];
  attributesHolder[0] = attributes;
  attributes = attributesHolder[0];
  SBUtils.releaseArray(attributesHolder);

  SBBufferUtils.sbMove(buffer, 0, FOutBuffer, 5, (buffer != null) ? buffer.length : 0);

  if (ownsAttr) {
    Object[] attrRef = new Object[] {attr};
    SBUtils.freeAndNil(attrRef);
    attr = (TElSftpFileAttributes) attrRef[0];
  }

  int len_buffer;
  len_buffer = (buffer != null) ? buffer.length : 0;
  byte[][] bufferHolder = new byte[1][];
  bufferHolder[0] = buffer;
  buffer = bufferHolder[0];
  SBUtils.releaseArray(bufferHolder);
  sendOnTransportLayer(len_buffer, (byte) 14 /*SSH_FXP_MKDIR*/);
}

protected final void sendRmDir(byte[] apath)
{
  byte[] id;
  byte[] buffer;
  byte[] str;

  id = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
  str = SBSSHUtils.writeString(apath, false);
  buffer = SBBufferUtils.sbConcatArrays(id, str);

  byte[][] idHolder = new byte[1][];
  idHolder[0] = id;
  id = idHolder[0];
  SBUtils.releaseArray(idHolder);

  byte[][] strHolder = new byte[1][];
  strHolder[0] = str;
  str = strHolder[0];
  SBUtils.releaseArray(strHolder);

  if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ((TSBBaseObject) this).getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendRmDir", "Path: " + SBStrUtils.utf8ToStr(apath));
  }

  SBBufferUtils.sbMove(buffer, 0, FOutBuffer, 5, (buffer != null) ? buffer.length : 0);
  int len_buffer;
  len_buffer = (buffer != null) ? buffer.length : 0;
  byte[][] bufferHolder = new byte[1][];
  bufferHolder[0] = buffer;
  buffer = bufferHolder[0];
  SBUtils.releaseArray(bufferHolder);
  sendOnTransportLayer(len_buffer, (byte) 15 /*SSH_FXP_RMDIR*/);
}

/**
 * STAT body: ID and path, plus, from version 4, the attribute flags requested through the extended
 * properties.
 */
protected final void sendStat(byte[] apath)
{
  byte[] id;
  byte[] str;
  byte[] buffer;
  byte[] flags;

  id = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
  str = SBSSHUtils.writeString(apath, false);

  // up to protocol version 3 no attribute flags are sent (unsigned comparison)
  if (Integer.compareUnsigned(FSFTPVersion, 3) <= 0)
    buffer = SBBufferUtils.sbConcatArrays(id, str);
  else {
    flags = SBBufferUtils.getByteArrayFromDWordBE(FExtendedProperties.requestAttributesByVersion(FSFTPVersion));
    buffer = SBBufferUtils.sbConcatArrays(id, str, flags);
    byte[][] flagsHolder = new byte[1][];
    flagsHolder[0] = flags;
    flags = flagsHolder[0];
    SBUtils.releaseArray(flagsHolder);
  }

  byte[][] idHolder = new byte[1][];
  idHolder[0] = id;
  id = idHolder[0];
  SBUtils.releaseArray(idHolder);

  byte[][] strHolder = new byte[1][];
  strHolder[0] = str;
  str = strHolder[0];
  SBUtils.releaseArray(strHolder);

  if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ((TSBBaseObject) this).getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendStat", "Path: " + SBStrUtils.utf8ToStr(apath));
  }

  SBBufferUtils.sbMove(buffer, 0, FOutBuffer, 5, (buffer != null) ? buffer.length : 0);
  int len_buffer;
  len_buffer = (buffer != null) ? buffer.length : 0;
  byte[][] bufferHolder = new byte[1][];
  bufferHolder[0] = buffer;
  buffer = bufferHolder[0];
  SBUtils.releaseArray(bufferHolder);
  sendOnTransportLayer(len_buffer, (byte) 17 /*SSH_FXP_STAT*/);
}

/**
 * LSTAT body, laid out like STAT; the server does not follow a final symbolic link.
 */
protected final void sendLStat(byte[] apath)
{
  byte[] id;
  byte[] str;
  byte[] buffer;
  byte[] flags;

  id = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
  str = SBSSHUtils.writeString(apath, false);

  // up to protocol version 3 no attribute flags are sent (unsigned comparison)
  if (Integer.compareUnsigned(FSFTPVersion, 3) <= 0)
    buffer = SBBufferUtils.sbConcatArrays(id, str);
  else {
    flags = SBBufferUtils.getByteArrayFromDWordBE(FExtendedProperties.requestAttributesByVersion(FSFTPVersion));
    buffer = SBBufferUtils.sbConcatArrays(id, str, flags);
    byte[][] flagsHolder = new byte[1][];
    flagsHolder[0] = flags;
    flags = flagsHolder[0];
    SBUtils.releaseArray(flagsHolder);
  }

  byte[][] idHolder = new byte[1][];
  idHolder[0] = id;
  id = idHolder[0];
  SBUtils.releaseArray(idHolder);

  byte[][] strHolder = new byte[1][];
  strHolder[0] = str;
  str = strHolder[0];
  SBUtils.releaseArray(strHolder);

  if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ((TSBBaseObject) this).getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendLStat", "Path: " + SBStrUtils.utf8ToStr(apath));
  }

  SBBufferUtils.sbMove(buffer, 0, FOutBuffer, 5, (buffer != null) ? buffer.length : 0);
  int len_buffer;
  len_buffer = (buffer != null) ? buffer.length : 0;
  byte[][] bufferHolder = new byte[1][];
  bufferHolder[0] = buffer;
  buffer = bufferHolder[0];
  SBUtils.releaseArray(bufferHolder);
  sendOnTransportLayer(len_buffer, (byte) 7 /*SSH_FXP_LSTAT*/);
}

/**
 * FSTAT body: ID and handle string, with the same version-dependent attribute flags as STAT.
 */
protected final void sendFStat(byte[] handle)
{
  byte[] id;
  byte[] str;
  byte[] buffer;
  byte[] flags;

  id = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
  str = SBSSHUtils.writeString(handle, false);

  // up to protocol version 3 no attribute flags are sent (unsigned comparison)
  if (Integer.compareUnsigned(FSFTPVersion, 3) <= 0)
    buffer = SBBufferUtils.sbConcatArrays(id, str);
  else {
    flags = SBBufferUtils.getByteArrayFromDWordBE(FExtendedProperties.requestAttributesByVersion(FSFTPVersion));
    buffer = SBBufferUtils.sbConcatArrays(id, str, flags);
    byte[][] flagsHolder = new byte[1][];
    flagsHolder[0] = flags;
    flags = flagsHolder[0];
    SBUtils.releaseArray(flagsHolder);
  }

  byte[][] idHolder = new byte[1][];
  idHolder[0] = id;
  id = idHolder[0];
  SBUtils.releaseArray(idHolder);

  byte[][] strHolder = new byte[1][];
  strHolder[0] = str;
  str = strHolder[0];
  SBUtils.releaseArray(strHolder);

  if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ((TSBBaseObject) this).getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendFStat", "Handle: " + SBBufferUtils.binaryToString(handle));
  }

  SBBufferUtils.sbMove(buffer, 0, FOutBuffer, 5, (buffer != null) ? buffer.length : 0);
  int len_buffer;
  len_buffer = (buffer != null) ? buffer.length : 0;
  byte[][] bufferHolder = new byte[1][];
  bufferHolder[0] = buffer;
  buffer = bufferHolder[0];
  SBUtils.releaseArray(bufferHolder);
  sendOnTransportLayer(len_buffer, (byte) 8 /*SSH_FXP_FSTAT*/);
}

    /**
     * SETSTAT body: ID, path and the attributes serialised for the current version.
     */
    protected final void sendSetStat(byte[] path, TElSftpFileAttributes attributes)
    {
		byte[] data, buf;
		byte[] lp0, lp1;
		lp0 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		lp1 = SBSSHUtils.writeString(path, false);
		buf = attributes.saveToBuffer(FSFTPVersion);
		data = SBBufferUtils.sbConcatArrays(lp0, lp1, buf);
		buf = null;
		lp0 = null;
		lp1 = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendSetStat", "" + "Path: " + SBStrUtils.utf8ToStr(path));
		SBBufferUtils.sbMove(data, 0, FOutBuffer, 5, data == null ? 0 : data.length);
		// SSH_FXP_SETSTAT
		sendOnTransportLayer(data != null ? data.length : 0, (byte) 9);
	}

    /**
     * FSETSTAT body: ID, handle and the attributes serialised for the current version.
     */
    protected final void sendFSetStat(byte[] handle, TElSftpFileAttributes attributes)
    {
		byte[] data, attrs;
		byte[] lp0, lp1;
		lp0 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		lp1 = SBSSHUtils.writeString(handle, false);
		attrs = attributes.saveToBuffer(FSFTPVersion);
		data = SBBufferUtils.sbConcatArrays(lp0, lp1, attrs);
		attrs = null;
		lp0 = null;
		lp1 = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendFSetStat", "" + "Handle: " + SBBufferUtils.binaryToString(handle));
		SBBufferUtils.sbMove(data, 0, FOutBuffer, 5, data == null ? 0 : data.length);
		// SSH_FXP_FSETSTAT
		sendOnTransportLayer(data != null ? data.length : 0, (byte) 10);
	}

    /**
     * READLINK body: ID and the link path string.
     */
    protected final void sendReadlink(byte[] path)
    {
		byte[] data;
		byte[] per0, per1;
		per0 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		per1 = SBSSHUtils.writeString(path, false);
		data = SBBufferUtils.sbConcatArrays(per0, per1);
		per0 = null;
		per1 = null;
		SBBufferUtils.sbMove(data, 0, FOutBuffer, 5, data == null ? 0 : data.length);
		// SSH_FXP_READLINK
		sendOnTransportLayer(data != null ? data.length : 0, (byte) 19);
	}

    /**
     * SYMLINK body: ID, link path and target path, in the order createSymLink passes them.
     */
    protected final void sendSymlink(byte[] linkpath, byte[] targetpath)
    {
		byte[] data;
		byte[] per0, per1, per2;
		per0 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		per1 = SBSSHUtils.writeString(linkpath, false);
		per2 = SBSSHUtils.writeString(targetpath, false);
		data = SBBufferUtils.sbConcatArrays(per0, per1, per2);
		per0 = null;
		per1 = null;
		per2 = null;
		SBBufferUtils.sbMove(data, 0, FOutBuffer, 5, data == null ? 0 : data.length);
		// SSH_FXP_SYMLINK
		sendOnTransportLayer(data != null ? data.length : 0, (byte) 20);
	}

    /**
     * LINK body: ID, both paths and a boolean that asks for a symbolic link when true.
     */
    protected final void sendLink(byte[] oldpath, byte[] newpath, boolean symlink)
    {
		byte[] data;
		byte[] per0, per1, per2, per3;
		per0 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		per1 = SBSSHUtils.writeString(oldpath, false);
		per2 = SBSSHUtils.writeString(newpath, false);
		per3 = SBSSHUtils.writeBoolean(symlink);
		data = SBBufferUtils.sbConcatArrays(per0, per1, per2, per3);
		per0 = null;
		per1 = null;
		per2 = null;
		per3 = null;
		SBBufferUtils.sbMove(data, 0, FOutBuffer, 5, data == null ? 0 : data.length);
		// SSH_FXP_LINK
		sendOnTransportLayer(data != null ? data.length : 0, (byte) 21);
	}

    /**
     * REALPATH body: ID and path. From version 6 a control byte follows when compose paths are
     * given or the control's ordinal is non-zero, and then each compose path as an encoded string.
     */
    protected final void sendRealPath(byte[] path, TSBSftpRealpathControl control, TElStringList composePath)
    {
		byte[] data, buf;
		byte[] per0, per1;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendRealPath", "" + "Path: " + SBStrUtils.utf8ToStr(path));

		per0 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		per1 = SBSSHUtils.writeString(path, false);
		data = SBBufferUtils.sbConcatArrays(per0, per1);
		per0 = null;
		per1 = null;
		// control byte and compose-path entries are sent for protocol version 6 and later (unsigned compare)
		if (Integer.compareUnsigned(FSFTPVersion, 6) >= 0)
		{
			// Example: two compose paths add one control byte and two length-prefixed strings.
			if ((composePath != null) && (composePath.getCount() > 0))
			{
				buf = SBBufferUtils.sbConcatArrays(data, (byte) (SBSftpCommon.realPathControlToByte(control) & 0xFF));
				data = null;
				for (int i = 0; i <= composePath.getCount() - 1; i++)
				{
					per0 = encodeString(composePath.getString(i));
					per1 = SBSSHUtils.writeString(per0, false);
					data = SBBufferUtils.sbConcatArrays(buf, per1);
					buf = data;
					data = null;
					per0 = null;
					per1 = null;
				}
				data = buf;
				buf = null;
			}
			else
			{
				if (control.fpcOrdinal() != 0)
				{
					buf = SBBufferUtils.sbConcatArrays(data, (byte) (SBSftpCommon.realPathControlToByte(control) & 0xFF));
					data = null;
					data = buf;
					buf = null;
				}
			}
		}
		SBBufferUtils.sbMove(data, 0, FOutBuffer, 5, data == null ? 0 : data.length);
		// SSH_FXP_REALPATH
		sendOnTransportLayer(data != null ? data.length : 0, (byte) 16);
	}

    /**
     * WRITE header: ID, handle, 64-bit offset and the 32-bit payload length. The payload is sent
     * from the caller's array at offset2 without copying, and packetid receives the ID for the
     * transfer manager.
     */
    protected final void sendWrite(byte[] handle, long offset, byte[] data, int offset2, int length, int[] packetid)
    {
		byte[] lp0, lp1, lp2;
		packetid[0] = FCurrentID;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendWrite", "" + "Offset: " + SBStrUtils.intToStr(offset) + ", length: " + SBStrUtils.intToStr(length));
		lp0 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		lp1 = SBSSHUtils.writeString(handle, false);
		lp2 = SBBufferUtils.getByteArrayFromInt64BE(offset);
		lp0 = SBBufferUtils.sbConcatArrays(lp0, lp1, lp2, SBBufferUtils.getByteArrayFromDWordBE(length));
		lp1 = null;
		lp2 = null;
		SBBufferUtils.sbMove(lp0, 0, FOutBuffer, 5, lp0 == null ? 0 : lp0.length);
		// SSH_FXP_WRITE
		sendOnTransportLayer(lp0 != null ? lp0.length : 0, data, offset2, length, (byte) 6);
	}

    /**
     * READ body: ID, handle string, 64-bit offset and the 32-bit length to read.
     */
    protected final void sendRead(byte[] handle, long offset, long unused_startOffset, int length, int unused_packetsCount)
    {
		byte[] data;
		byte[] lp0, lp1, lp2;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendRead", "" + "Offset: " + SBStrUtils.intToStr(offset) + ", length: " + SBStrUtils.intToStr(length));

		lp0 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		lp1 = SBSSHUtils.writeString(handle, false);
		lp2 = SBBufferUtils.getByteArrayFromInt64BE(offset);
		data = SBBufferUtils.sbConcatArrays(lp0, lp1, lp2, SBBufferUtils.getByteArrayFromDWordBE(length));
		lp0 = null;
		lp1 = null;
		lp2 = null;
		SBBufferUtils.sbMove(data, 0, FOutBuffer, 5, data == null ? 0 : data.length);
		// SSH_FXP_READ
		sendOnTransportLayer(data != null ? data.length : 0, (byte) 5);
	}

	/**
	 * EXTENDED body: ID and the type name as a string, with the extension data appended raw. After
	 * sending, the new request info is looked up by its ID and tagged with the type name for
	 * parseExtendedReply.
	 */
	protected final void sendExtended(byte[] extType, byte[] extData)
	{
		int prevID;
		byte[][]realData = new byte[1][];
		system.fpc_initialize_array_dynarr(realData, 0);
				realData[0] = SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromDWordBE(FCurrentID), SBSSHUtils.writeString(extType, false));
		SBBufferUtils.sbMove(realData[0], 0, FOutBuffer, 5, realData[0]!=null?realData[0].length:0);
		int realLen;
				if ((extData!=null?extData.length:0) > 0)
		{
			SBBufferUtils.sbMove(extData, 0, FOutBuffer, 5 + (realData[0]!=null?realData[0].length:0), extData!=null?extData.length:0);
			realLen = (realData[0]!=null?realData[0].length:0) + (extData!=null?extData.length:0);
		}
		else
		{
						realLen = realData[0]!=null?realData[0].length:0;
		}
				SBUtils.releaseArray(realData);
		// The ID is saved first because sendOnTransportLayer advances FCurrentID.
		prevID = FCurrentID;
				sendOnTransportLayer(realLen, (byte)200 /*SSH_FXP_EXTENDED*/);
		TSBSftpRequestInfo si;
		TSBSftpRequestInfo[]si1;
		si1 = new TSBSftpRequestInfo[1];
		popRequest(prevID, si1);
		si = si1[0];
										// The reply to this ID will be routed by this string in
										// parseExtendedReply.
										si.ExtType = SBUtils.stringOfBytes(extType);
		pushRequest(si);
	}
	/**
	 * Returns true while the pending synchronous request has not completed.
	 *
	 */
	protected final boolean intMessageLoop()
	{
		// The wait loops check this same condition first, so the default handler returns true and
		// keeps waiting until a reply handler marks completion.
		return FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal();
	}
	/**
	 * Runs when the tunnel opens. It takes the connection, routes its data, close and error events
	 * here, then sends INIT at once in asynchronous mode. In synchronous mode it only marks the
	 * client active and fires OnOpenConnection, leaving INIT to open().
	 */
	protected final void handleTunnelOpen(TObject Sender, TElSSHTunnelConnection TunnelConnection) throws ClassNotFoundException
	{
		FTunnelConnection = (TElSSHClientTunnelConnection)TunnelConnection;
                FTunnelConnection.setOnData(new TSSHDataEvent(this, "handleTunnelConnectionData", new Class[] {TObject.class,byte[].class}));
                FTunnelConnection.setOnExtendedData(new TSSHDataEvent(this, "handleTunnelConnectionExtendedData", new Class[] {TObject.class,byte[].class}));
                FTunnelConnection.setOnError(new TSSHErrorEvent(this, "handleTunnelConnectionError", new Class[] {TObject.class,int.class}));
                FTunnelConnection.setOnClose(new TSSHChannelCloseEvent(this, "handleTunnelConnectionClose", new Class[] {TObject.class,TSSHCloseType.class}));
		if (!getSynchronousMode())
		{
			openInternal();
		}
		else
		{
			FActive = true;
			if(FOnOpenConnection.method.code != null)FOnOpenConnection.invoke(this);
		}
	}
	/**
	 * A tunnel close ends the session without an error event.
	 */
	protected final void handleTunnelClose(TObject Sender, TElSSHTunnelConnection TunnelConnection)
	{
		doCloseConnection();
	}
	/**
	 * Any tunnel error becomes error 102, followed by closing the session.
	 */
	protected final void handleTunnelError(TObject Sender, int ErrorCode, TObject ErrorData)
	{
		doError(102, "Tunnel Error");
		doCloseConnection();
	}
	/**
	 * Appends incoming bytes at FInBufferIndex, growing FInBuffer to the exact size needed when
	 * space is short, then extracts complete packets. Example: 100 bytes buffered in a 131072-byte
	 * buffer leave room for 130972 more before it grows.
	 */
	protected final void handleTunnelConnectionData(TObject Sender, byte[]Data)
	{
			int count = Data!=null?Data.length:0;
		int len = 0;
		len = FInBuffer!=null?FInBuffer.length:0;
		if (len - FInBufferIndex < count)
		{
			FInBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInBuffer, new byte[FInBufferIndex +  count], false, true);
		}
				SBBufferUtils.sbMove(Data, 0, FInBuffer, FInBufferIndex, count);
		FInBufferIndex += count;
				analizeBuffer();
	}
	/**
	 * Extended data is not stored; this call only retries packet extraction on what is already
	 * buffered.
	 */
	protected final void handleTunnelConnectionExtendedData(TObject Sender, byte[]Data)
	{
				analizeBuffer();
	}
	/**
	 * A lower-level close is reported as error 103 before the session is closed.
	 */
	protected final void handleTunnelConnectionClose(TObject Sender, TSSHCloseType CloseType)
	{
		doError(103, "Connection closed by lower level protocol");
		doCloseConnection();
	}
	protected final void handleTunnelConnectionError(TObject Sender, int ErrorCode)
	{
		doError(102, "Tunnel Error");
		doCloseConnection();
	}
	/**
	 * Receives downloaded binary data. Outside legacy mode it goes straight to OnData; in legacy
	 * mode it is appended to FDataSpool and delivered in one OnData call when the transfer
	 * finishes.
	 */
	final void handleTransferManagerData(TObject TransferManager, byte[]Data)
	{
		int len;
       if (!FSBB3Compatible)
	       {
               if(FOnData.method.code != null)FOnData.invoke(this, Data);
	       }
       else
	       {
	           len = FDataSpool!=null?FDataSpool.length:0;
	           SBBufferUtils.sbMove(Data, 0, FDataSpool = (byte[])system.fpc_setlength_dynarr_generic(FDataSpool,
                       new byte[len + (Data!=null?Data.length:0)], false, true), len, (Data!=null?Data.length:0));
	       }
	}
	/**
	 * Appends a part of the buffer to the cache of the text handle that
	 * matches the given handle.
	 *
	 */
		public static final void appendToTextHandleCache(SBSftpNestedVars95 nestedVars, byte[]Handle, byte[]Buffer, int Source, int Count)
	{
		{
			int lastIndex = 0;
			int handleIndex;
			int handleCount;
						handleCount = nestedVars.self.FTextHandles.getCount();
			
			lastIndex = handleCount - 1;
			// Stops at the first matching handle; nothing is appended when the handle is not
			// registered.
			if (lastIndex >= 0)
			{
				handleIndex = -1;
				for (;;)
				{
					handleIndex++;
					if (SBBufferUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).Handle))
					{
						int len = 0;
						len = ((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).Cache!=null?((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).Cache.length:0;
						((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).Cache = (byte[])system.fpc_setlength_dynarr_generic(((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).Cache,
                            new byte[len + Count], false, true);
						SBBufferUtils.sbMove(Buffer, Source, ((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).Cache, len, Count);
						break;
					}
						if (lastIndex <= handleIndex)
					{
						break;
					}
				}
			}
		}
	}
	/**
	 * Handles incoming data in the ASCII mode.
	 *
	 */
	final void handleTransferManagerASCIIData(TObject transferManager, byte[]buffer)
	{
		// Downloaded text-mode bytes are kept unconverted in the handle's cache;
		// handleTransferManagerFinish converts them.
		SBSftpNestedVars95 nestedVars = new SBSftpNestedVars95();
		nestedVars.self = this;
        appendToTextHandleCache(nestedVars, ((TElSftpTransferManager)transferManager).getHandle(), buffer, 0, buffer!=null?buffer.length:0);
	}
	/**
	 * Sends a read request and returns its request ID.
	 *
	 */
		final int handleTransferManagerReadRequest(TObject transferManager, byte[]handle, long offset, int length)
	{
		// The ID is read before sendRead because sending advances FCurrentID; the returned value
		// is the ID the READ carried.
		int retVal = 0;
		int lastId;
{
		lastId = FCurrentID;
        sendRead(handle, offset, 0, length, 0);
		retVal = lastId;
}
				return retVal;
	}
	/**
	 * Sends a write request, converting line endings in text mode, and
	 * returns its request ID.
	 *
	 */
		final int handleTransferManagerWriteRequest(TObject transferManager, byte[]handle, byte[]buffer, int index, long offset, int count, boolean flush)
	{
		int retVal = 0;
		byte[]buf = new byte[0];
		byte[]naviCache = new byte[0];
{
		try
		{
		  long realOfs;
		  int[] cnt;
		  // Binary handles, or matching newline conventions, send the caller's bytes unchanged at
		  // the given offset.
		  if (!((TElSftpTransferManager)transferManager).getTextMode() || SBBufferUtils.compareContent(FNewLineConvention, FLocalNewLineConvention))
		  {
			cnt = new int[] {0};
                  sendWrite(handle, offset, buffer, index, count, cnt);
			retVal = cnt[0];
		  }
		  else
		  {
			  byte[][]buf1;
			  byte[][]naviCache1;
			  buf1 = new byte[1][];
			  system.fpc_initialize_array_dynarr(buf1, 0);
						buf1[0] = buf;
			  naviCache1 = new byte[1][];
			  system.fpc_initialize_array_dynarr(naviCache1, 0);
						naviCache1[0] = naviCache;
              // In text mode local line endings become remote ones, starting with bytes held back
              // from the previous chunk. Example: with local CRLF and remote LF, input "a CR LF b
              // CR" gives "a LF b" and a held-back CR.
              convertNewLine(FLocalNewLineConvention, FNewLineConvention, getCacheForTextHandle(handle), buffer, index, count, buf1, naviCache1);
						buf = buf1[0];
						naviCache = naviCache1[0];
			setCacheForTextHandle(handle, naviCache);
			// Text writes ignore the offset argument and use the tracked offset, because
			// conversion changes the byte count.
			realOfs = getRealOffsetForTextHandle(handle);
			cnt = new int[] {0};
                  sendWrite(handle, realOfs, buf, 0, buf!=null?buf.length:0, cnt);
			retVal = cnt[0];
			// The tracked offset is kept as a 64-bit value, so text-mode writes stay correct beyond 2 GB.
			setRealOffsetForTextHandle(handle, realOfs + (buf!=null?buf.length:0));
		  }
		}
		finally
		{
			byte[][]buf2 = new byte[1][];
			system.fpc_initialize_array_dynarr(buf2, 0);
			buf2[0] = buf;
			SBUtils.releaseArray(buf2);
			byte[][]naviCache2 = new byte[1][];
			system.fpc_initialize_array_dynarr(naviCache2, 0);
			naviCache2[0] = naviCache;
			SBUtils.releaseArray(naviCache2);
		}
}
				return retVal;
	}
	/**
	 * Appends a part of the buffer to the decoded cache of the text handle
	 * that matches the given handle.
	 *
	 */
		public static final void appendToTextHandleDecodedCache(SBSftpNestedVars144 nestedVars, byte[]Handle, byte[]Buffer, int Source, int Count)
	{
		{
			int lastIndex = 0;
			int handleIndex;
			int handleCount;
						handleCount = nestedVars.self.FTextHandles.getCount();
			
			lastIndex = handleCount - 1;
			// Stops at the first matching handle; the decoded data is dropped when the handle is
			// not registered.
			if (lastIndex >= 0)
			{
				handleIndex = -1;
				for (;;)
				{
					handleIndex++;
					if (SBBufferUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).Handle))
					{
						int len = 0;
						len = ((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).DecodedCache!=null?((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).DecodedCache.length:0;
						((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).DecodedCache = (byte[])system.fpc_setlength_dynarr_generic(((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).DecodedCache,
                            new byte[len + Count], false, true);
						SBBufferUtils.sbMove(Buffer, Source, ((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).DecodedCache, len, Count);
						break;
					}
						if (lastIndex <= handleIndex)
					{
						break;
					}
				}
			}
		}
	}
	/**
	 * Runs when a transfer ends. It captures the results, removes and frees the manager, delivers
	 * pending data and ends the synchronous wait. Outside legacy mode a text download's cache is
	 * converted, added to the decoded cache and passed to OnData. In legacy mode OnData gets the
	 * spool or converted cache, and uploads report doSuccess.
	 */
	final void handleTransferManagerFinish(TObject transferManager)
	{
		SBSftpNestedVars144 nestedVars = new SBSftpNestedVars144();
		byte[]buf = new byte[0];
		byte[]naviCache = new byte[0];
		String errStr = "";
				TSBSftpTransferDirection dir = TSBSftpTransferDirection.tdDownload;
		boolean txtMode;
		int errorCode = 0;
		byte[]handle;
{
		try
		{
		  nestedVars.self = this;
// All results are copied out before the manager is freed.
nestedVars.self.FReceivedSize = ((TElSftpTransferManager)transferManager).getReceived();
		  dir = ((TElSftpTransferManager)transferManager).getDirection();
		  txtMode = ((TElSftpTransferManager)transferManager).getTextMode();
		  handle = ((TElSftpTransferManager)transferManager).getHandle();
		  errorCode = ((TElSftpTransferManager)transferManager).getLastError();
			errStr = ((TElSftpTransferManager)transferManager).getLastComment();
		  // Removing the manager stops parseData and parseStatus from routing further replies to
		  // it.
		  FTransfers.remove(transferManager);
		  Object[] managerRef = {transferManager};
		  SBUtils.freeAndNil(managerRef);
		  transferManager = (TObject)managerRef[0];
		  if (!nestedVars.self.FSBB3Compatible)
		  {
			if (txtMode && dir.fpcOrdinal() == 0)
			{
				byte[][]buf1 = new byte[1][];
				system.fpc_initialize_array_dynarr(buf1, 0);
				buf1[0] = buf;
				byte[][]naviCache1 = new byte[1][];
				system.fpc_initialize_array_dynarr(naviCache1, 0);
				naviCache1[0] = naviCache;
				// Null input with length 0 converts only the cached bytes. The remote newline is
				// the old line here because data flows from remote to local.
				nestedVars.self.convertNewLine(nestedVars.self.FNewLineConvention, nestedVars.self.FLocalNewLineConvention, nestedVars.self.getCacheForTextHandle(handle), null, 0, 0, buf1, naviCache1);
				buf = buf1[0];
				naviCache = naviCache1[0];
				nestedVars.self.setCacheForTextHandle(handle, naviCache);
				appendToTextHandleDecodedCache(nestedVars, handle, buf, 0, buf!=null?buf.length:0);
                       if(FOnData.method.code != null)FOnData.invoke(this, buf);
			}
			// A zero error code leaves FLastSyncError as the last status set it.
			if (errorCode != 0)
			{
				nestedVars.self.FLastSyncError = errorCode;
				nestedVars.self.FLastSyncComment = errStr;
			}
			if (!FSynchronousMode)
			{
                       // The received size is narrowed to int for the event.
                       if(FOnTransferCompleted.method.code != null)FOnTransferCompleted.invoke(this, (int)nestedVars.self.FReceivedSize);
			}
			else
			{
				nestedVars.self.FSyncRequestComplete = nestedVars.self.FSyncRequest;
			}
		  }
		  else
		  {
			dataDelivery:
			{
				if (dir.fpcOrdinal() == 0)
				{
					if(FOnData.method.code != null)
					{
				            if (!txtMode)
				{
					// Binary download: the whole spool from handleTransferManagerData goes out in
					// one call.
					FOnData.invoke(this, FDataSpool);
					break dataDelivery;
				}
				byte[][]buf1 = new byte[1][];
				system.fpc_initialize_array_dynarr(buf1, 0);
				buf1[0] = buf;
				byte[][]naviCache1 = new byte[1][];
				system.fpc_initialize_array_dynarr(naviCache1, 0);
				naviCache1[0] = naviCache;
				nestedVars.self.convertNewLine(nestedVars.self.FNewLineConvention, nestedVars.self.FLocalNewLineConvention, nestedVars.self.getCacheForTextHandle(handle), null, 0, 0, buf1, naviCache1);
				buf = buf1[0];
				naviCache = naviCache1[0];
				nestedVars.self.setCacheForTextHandle(handle, naviCache);
				if (FOnData.method.code != null)
				{
                               FOnData.invoke(this, buf);
				}
					}
				}
				else
				{
					if (dir.fpcOrdinal() == 1)
					{
                               // Legacy upload: success is reported with the comment of the last
                               // status.
                               doSuccess(FLastSyncComment);
					}
				}
			}
			if (nestedVars.self.FSynchronousMode)
			{
				nestedVars.self.FSyncRequestComplete = nestedVars.self.FSyncRequest;
			}
		  }
		}
		finally
		{
			byte[][]naviCache2 = new byte[1][];
			system.fpc_initialize_array_dynarr(naviCache2, 0);
			naviCache2[0] = naviCache;
			SBUtils.releaseArray(naviCache2);
			byte[][]buf2 = new byte[1][];
			system.fpc_initialize_array_dynarr(buf2, 0);
			buf2[0] = buf;
			SBUtils.releaseArray(buf2);
			String[]errStr1 = new String[1];
			system.fpc_initialize_array_unicodestring(errStr1, 0);
			errStr1[0] = errStr;
			SBUtils.releaseString(errStr1);
		}
}
	}
	/**
	 * Forwards progress. Without a handler, cancel is set to false so the transfer continues.
	 */
	final void handleTransferManagerProgress(TObject transferManager, long processed, long total, TSBBoolean cancel/*out*/)
	{
		if(FOnProgress.method.code == null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
		}
		else
		{
                FOnProgress.invoke(this, processed, total, cancel);
		}
	}
	/**
	 * Terminates and frees every running transfer, then empties the list; reset, doCloseConnection
	 * and Destroy call it.
	 */
	final void clearTransfers()
	{
		{
			int lastIndex = 0;
			int i;
						lastIndex = FTransfers.getCount() - 1;
			if (lastIndex >= 0)
			{
				i = -1;
				for (;;)
				{
					i++;
					((TElSftpTransferManager)FTransfers.getItem(i)).terminate();
					((TElSftpTransferManager)FTransfers.getItem(i)).Free();
						if (lastIndex <= i)
					{
						break;
					}
				}
			}
		}
		FTransfers.clear();
	}

    /**
     * This class is a high-level component implementing SFTP protocol (file transfer protocol over SSH 2).
     */
    final int handleRemovalManagerRemovalRequest(TObject sender, String fileName) {
        // Sends REMOVE for one file and returns its ID so the manager can pair the STATUS reply
        // with that file.
        byte[] ansifileName = encodeString(fileName);
        int[] reqId = new int[] {0};
        sendRemoveFile(ansifileName, reqId);
        return reqId[0];
    }

    /**
     * Ends a removal run. It marks the synchronous request complete, copies the error list and
     * file names, frees the manager, then builds a combined error or reports success.
     */
    final void handleRemovalManagerFinish(TObject sender) {
        if (FSynchronousMode) {
            FSyncRequestComplete = FSyncRequest;
        }

        TElStringList errList = new TElStringList();
        try {
            TElStringList list = new TElStringList();
            try {
                errList.assignDeep(FRemovalManager.getErrorList());
                list.assign(FRemovalManager.getErrorFilenames());
                Object[] managerRef = {FRemovalManager};
                SBUtils.freeAndNil(managerRef);
                FRemovalManager = (TElSftpRemovalManager) managerRef[0];
                // Only ordinal 0 gathers errors at the end. The message has a header line, then
                // one line per file with its code and message, joined by CRLF.
                if ((errList.getCount() > 0) && (FOperationErrorHandling.fpcOrdinal() == 0)) {
                    String err = "Failed to remove files:\r\n";
                    // the reported error code is the one of the last failed file
                    int code = 0;
                    for(int i = 0; i < errList.getCount(); i++) {
                        code = (int) errList.getObject(i);
                        String msg = errList.getString(i);
                        if (SBStrUtils.stringIsEmpty(msg)) {
                            msg = "no message";
                        }
                        err = err + list.getString(i)
                                    + " (error " + SBStrUtils.intToStr(code) + ", " + msg + ")";
                        if (errList.getCount() - 1 != i) {
                            err = err + "\r\n";
                        }
                    }

                    // The last failed file's code becomes FLastSyncError.
                    FLastSyncError = code;
                    FLastSyncComment = err;
                    FSyncRequestComplete = FSyncRequest;

                    if (!getSynchronousMode()) {
                        if (FOnError.method.code != null) {
                            FOnError.invoke(this, code, err);
                        }
                    }
                } else {
                    // With no errors, or under another error mode, doSuccess reuses
                    // FLastSyncComment.
                    doSuccess(FLastSyncComment);
                }
            } finally {
                Object[] listRef = {list};
                SBUtils.freeAndNil(listRef);
                list = (TElStringList) listRef[0];
            }
        } finally {
            Object[] errListRef = {errList};
            SBUtils.freeAndNil(errListRef);
            errList = (TElStringList) errListRef[0];
        }
    }

    /**
     * Forwards removal progress. Without a handler, cancel is left as the manager passed it.
     */
    final void handleRemovalManagerProgress(TObject sender, long position, long total, TSBBoolean cancel) {
        if (FOnProgress.method.code != null) {
            FOnProgress.invoke(this, position, total, cancel);
        }
    }

    /**
     * Detaches this client's handlers from a previous tunnel by giving it empty events, then
     * attaches them to the new one.
     */
    public final void setTunnel(TElCustomSSHTunnel value) {
        if ((FTunnel != value) && (FTunnel != null)) {
            FTunnel.setOnOpen(new TTunnelEvent());
            FTunnel.setOnClose(new TTunnelEvent());
            FTunnel.setOnError(new TTunnelErrorEvent());
        }

        FTunnel = value;

        if (FTunnel != null) {
            FTunnel.setOnOpen(new TTunnelEvent(this, "handleTunnelOpen",
                new Class[]{TObject.class, TElSSHTunnelConnection.class}));
            FTunnel.setOnClose(new TTunnelEvent(this, "handleTunnelClose",
                new Class[]{TObject.class, TElSSHTunnelConnection.class}));
            FTunnel.setOnError(new TTunnelErrorEvent(this, "handleTunnelError",
                new Class[]{TObject.class, int.class, TObject.class}));

            // Subsystem tunnels are pointed at the sftp subsystem.
            if (FTunnel instanceof TElSubsystemSSHTunnel) {
                ((TElSubsystemSSHTunnel) FTunnel).setSubsystem("sftp");
            }
        }
    }

    public final int getSFTPExtCount() {
        int result = 0;

        result = FSFTPExt.getCount();
        return result;
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public final TSBSftpExtendedAttribute getSFTPExt(int idx) {
        TSBSftpExtendedAttribute result = null;

        if ( (idx < 0) || (FSFTPExt.getCount() <= idx) ) {
            result = null;
            return result;
        }

        result = (TSBSftpExtendedAttribute) FSFTPExt.getItem(idx);
        return result;
    }

    /**
     * Stores a copy of the handler; an empty one restores intMessageLoop.
     */
    public final void setMessageLoop(TSBSftpMessageLoopEvent value) {
        TSBSftpMessageLoopEvent handler = new TSBSftpMessageLoopEvent();
        value.fpcDeepCopy(handler);
        if (handler.method.code != null) {
            handler.fpcDeepCopy(FMessageLoop);
        } else {
            // fall back to the built-in message loop when no handler is given
            new TSBSftpMessageLoopEvent(this, "intMessageLoop", new Class[0]).fpcDeepCopy(FMessageLoop);
        }
    }

    /**
     * All packet output goes through the tunnel connection, which getActive requires to be set.
     */
    protected final void doSend(byte[] buffer, int offset, int len) {
        FTunnelConnection.sendData(buffer, offset, len);
    }

    protected final void doSend(byte[] header, int headerOffset, int headerLen, byte[] buffer, int dataOffset, int dataLen) {
        FTunnelConnection.sendData(header, headerOffset, headerLen, buffer, dataOffset, dataLen);
    }

    /**
     * Marks the session active after an accepted version exchange. OnOpenConnection fires here
     * only in asynchronous mode, because handleTunnelOpen already fired it in synchronous mode.
     */
    protected final void doOpenConnection() {
        FActive = true;
        if ((FOnOpenConnection.method.code != null) && !FSynchronousMode) {
            FOnOpenConnection.invoke(this);
        }

        if (getSynchronousMode()) {
            FLastSyncError = 0;
            FLastSyncComment = "";
            FSyncRequestComplete = FSyncRequest;
        }
    }

    /**
     * Reports a new handle and, in synchronous mode, stores a copy in FLastSyncHandle for the
     * *Sync methods.
     */
    protected final void doOpenFile(byte[] handle) {
        if (FOnOpenFile.method.code != null) {
            FOnOpenFile.invoke(this, handle);
        }

        if (getSynchronousMode()) {
            FLastSyncError = 0;
            FLastSyncComment = "";
            FSyncRequestComplete = FSyncRequest;
            FLastSyncHandle = SBStrUtils.sbCopy(handle);
        }
    }

    /**
     * Always fires OnError. In synchronous mode it also records the error and ends the wait,
     * except while the pending operation's ordinal is 6 or 15, or 10 with a removal manager
     * running.
     */
    protected final void doError(int code, String message) {
        if (FOnError.method.code != null) {
            FOnError.invoke(this, code, message);
        }

        if (getSynchronousMode() && (FSyncRequest.fpcOrdinal() != 6) && (FSyncRequest.fpcOrdinal() != 15) && (!((FSyncRequest.fpcOrdinal() == 10) && (FRemovalManager != null)))) {
            FLastSyncError = code;
            FLastSyncComment = message;
            FSyncRequestComplete = FSyncRequest;
        }
    }

    /**
     * Same rule as doError, recording error 0 with the message as the comment.
     */
    protected final void doSuccess(String message) {
        if (FOnSuccess.method.code != null) {
            FOnSuccess.invoke(this, message);
        }

        if (getSynchronousMode() && (FSyncRequest.fpcOrdinal() != 6) && (FSyncRequest.fpcOrdinal() != 15) && (!((FSyncRequest.fpcOrdinal() == 10) && (FRemovalManager != null)))) {
            FLastSyncError = 0;
            FLastSyncComment = message;
            FSyncRequestComplete = FSyncRequest;
        }
    }

    /**
     * Ends the session: clears the active flag, fires OnCloseConnection and drops running
     * transfers. A still-pending synchronous wait ends with error 0, while one already ended by
     * doError keeps that error. So after handleTunnelConnectionClose a waiting call normally sees
     * 103.
     */
    protected final void doCloseConnection() {
        FActive = false;
        if (FOnCloseConnection.method.code != null) {
            FOnCloseConnection.invoke(this);
        }

        clearTransfers();
        if (getSynchronousMode()) {
            if (FSyncRequestComplete != FSyncRequest) {
                FLastSyncError = 0;
                FLastSyncComment = "";
            }
            FSyncRequestComplete = FSyncRequest;
        }
    }

    final void pushRequest(TSBSftpRequestInfo reqInfo) {
        FRequests.add_2(reqInfo);
    }

    /**
     * Scans FRequests for the ID and removes and returns the match; retVal stays null when none
     * matches.
     */
    final void popRequest(int id, TSBSftpRequestInfo[] retVal) {
        retVal[0] = null;

        retVal[0] = null;

        for(int i = 0; FRequests.getCount() > i; i++) {
            if (((TSBSftpRequestInfo) FRequests.getItem(i)).Id == id) {
                retVal[0] = (TSBSftpRequestInfo) FRequests.getItem(i);
                FRequests.remove((TSBSftpRequestInfo) FRequests.getItem(i));
            }
        }
    }

    final void intPushOpenRequest(TSBSftpOpenRequestInfo oreqInfo) {
        FOpenRequests.add_2(oreqInfo);
    }

    /**
     * The open queue is first in, first out: entries leave from index 0.
     */
    final void intPopOpenRequest(TSBSftpOpenRequestInfo[] retVal) {
        retVal[0] = null;

        if (FOpenRequests.getCount() <= 0) {
            retVal[0] = null;
        } else {
            retVal[0] = (TSBSftpOpenRequestInfo) FOpenRequests.getItem(0);
            FOpenRequests.removeAt(0);
        }
    }

    final void pushOpenRequest(int modes) {
        TSBSftpOpenRequestInfo info = new TSBSftpOpenRequestInfo();

        info.Modes = modes;
        intPushOpenRequest(info);
    }

    /**
     * Returns the oldest queued modes and frees the info. The result is 0 when the queue is empty,
     * which parseHandle treats as a binary open.
     */
    final void popOpenRequest(int[] modes) {
        TSBSftpOpenRequestInfo[] intermediate = new TSBSftpOpenRequestInfo[] {null};

        intPopOpenRequest(intermediate);
        if (intermediate[0] == null) {
            modes[0] = 0;
        } else {
            modes[0] = intermediate[0].Modes;
            Object[] infoRef = {intermediate[0]};
            SBUtils.freeAndNil(infoRef);
            intermediate[0] = (TSBSftpOpenRequestInfo) infoRef[0];
        }
    }

    /**
     * Handles are compared by content, so an equal copy of a handle matches.
     */
    final boolean isTextHandle(byte[] handle) {
        boolean result = false;

        result = false;
        for(int i = 0; FTextHandles.getCount() > i; i++) {
            if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Handle)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns a clone; changes must be stored back with setCacheForTextHandle, which clones again.
     */
    final byte[] getCacheForTextHandle(byte[] handle) {
        byte[] result = new byte[0];

        result = obnorix.Base.SBUtils.emptyArray();
        for(int i = 0; FTextHandles.getCount() > i; i++) {
            if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Handle)) {
                result = SBBufferUtils.cloneArray(((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Cache);
                return result;
            }
        }

        return result;
    }

    /**
     * Nothing is stored when the handle is not registered.
     */
    final void setCacheForTextHandle(byte[] handle, byte[] cache) {
        for(int i = 0; FTextHandles.getCount() > i; i++) {
            if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Handle)) {
                ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Cache = SBBufferUtils.cloneArray(cache);
                break;
            }
        }

    }

    final void setDecodedCacheForTextHandle(byte[] handle, byte[] cache) {
        for(int i = 0; FTextHandles.getCount() > i; i++) {
            if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Handle)) {
                ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).DecodedCache = SBBufferUtils.cloneArray(cache);
                break;
            }
        }

    }

    /**
     * Returns 0 for handles that are not registered.
     */
    final long getRealOffsetForTextHandle(byte[] handle) {
        long result = 0L;

        for(int i = 0; FTextHandles.getCount() > i; i++) {
            if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Handle)) {
                result = ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).RealOffset;
                break;
            }
        }

        return result;
    }

    final void setRealOffsetForTextHandle(byte[] handle, long offset) {
        for(int i = 0; FTextHandles.getCount() > i; i++) {
            if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Handle)) {
                ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).RealOffset = offset;
                break;
            }
        }

    }

    public final void setExtendedProperties(obnorix.SFTPCommon.TElSftpExtendedProperties value) {
        FExtendedProperties.assign(value);
    }

    /**
     * Ignored while connected, for values of 65535 or less, or when unchanged; otherwise both
     * buffers are reallocated to the new size.
     */
    public final void setSftpBufferSize(int value) {
        if ( (FSftpBufferSize != value) && !getActive() && (value > 65535) ) {
            FSftpBufferSize = value;
            FInBuffer =
                (byte[]) system.fpc_setlength_dynarr_generic(FInBuffer, new byte[value], false, true);
            FOutBuffer =
                (byte[]) system.fpc_setlength_dynarr_generic(FOutBuffer, new byte[FSftpBufferSize], false,
                true);
        }
    }

    // Replaces oldLine with newLine in pending + input; a trailing partial match of oldLine is kept in remainder.
    final void convertNewLine(byte[] oldLine, byte[] newLine, byte[] pending, byte[] input, int inputOffset, int inputLength, byte[][] output, byte[][] remainder) {
        byte[] oldLineBytes = oldLine;
        byte[] newLineBytes = newLine;
        byte[] buffer = new byte[0];

        try {
            int oldLength;
            if (oldLine != null) {
                oldLength = oldLine.length;
            } else {
                oldLength = 0;
            }

            int newLength;
            if (newLine != null) {
                newLength = newLine.length;
            } else {
                newLength = 0;
            }

            // An empty convention on either side falls back to CRLF.
            if (oldLength == 0) {
                oldLineBytes = TByteArrayConst.assign(SBConstants.CRLFByteArray);
                oldLength = 2;
            }

            if (newLength == 0) {
                newLineBytes = TByteArrayConst.assign(SBConstants.CRLFByteArray);
                newLength = 2;
            }

            // The work buffer is the held-back bytes followed by the new input.
            buffer = SBBufferUtils.cloneArray(pending);
            int pendingLength;
            if (buffer != null) {
                pendingLength = buffer.length;
            } else {
                pendingLength = 0;
            }

            int totalLength = pendingLength + inputLength;
            buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[totalLength], false, true);
            SBBufferUtils.sbMove(input, inputOffset, buffer, pendingLength, inputLength);
            // Output capacity allows the line ending to grow: total * newLength / oldLength, never
            // below total. Example: 10 bytes converted from LF to CRLF get room for 20.
            output[0] = (byte[]) system.fpc_setlength_dynarr_generic(output[0], new byte[(int) SBUtils.max((long) totalLength, (long) (totalLength * newLength / oldLength))], false, true);

            int readPos = 0;
            int writePos = 0;

            // The main loop only looks where a full old line could still fit; the last oldLength -
            // 1 bytes are handled below.
            while (totalLength - oldLength + 1 > readPos) {
                if (!SBBufferUtils.compareMem(buffer, readPos, oldLineBytes, 0, oldLength)) {
                    output[0][writePos] = (byte) (buffer[readPos] & 0xff);
                    writePos++;
                    readPos++;
                } else {
                    SBBufferUtils.sbMove(newLineBytes, 0, output[0], writePos, newLength);
                    writePos += newLength;
                    readPos += oldLength;
                }
            }

            // Tail: the first position from which the rest is a prefix of the old line starts the
            // remainder, and bytes before it are copied out. With CRLF as the old line, a trailing
            // CR is kept.
            int tailLength = totalLength - readPos;
            remainder[0] = new byte[0];

            if (tailLength > 0) {
                int last = tailLength - 1;
                if (last >= 0) {
                    int k = -1;
                    do {
                        k++;
                        int pos = readPos + k;
                        int rest = tailLength - k;
                        if (SBBufferUtils.compareMem(buffer, pos, oldLineBytes, 0, rest)) {
                            byte[] tail = (byte[]) system.fpc_setlength_dynarr_generic(remainder[0], new byte[rest], false, true);
                            remainder[0] = tail;
                            SBBufferUtils.sbMove(buffer, pos, tail, 0, tail != null ? tail.length : 0);
                            break;
                        }

                        output[0][writePos] = (byte) (buffer[pos] & 0xff);
                        writePos++;
                    } while (last > k);
                }
            }

            // The output array is trimmed to the bytes actually written.
            output[0] = (byte[]) system.fpc_setlength_dynarr_generic(output[0], new byte[writePos], false, true);
        } finally {
            byte[][] holder = new byte[1][];
            system.fpc_initialize_array_dynarr(holder, 0);
            holder[0] = buffer;
            SBUtils.releaseArray(holder);
            byte[] released = holder[0];
        }
    }

    /**
     * Clears per-session state before a new INIT. It reallocates the buffers, frees queued request
     * infos, extension objects and any removal manager, and empties the queues and text handles.
     * It also restarts IDs at 0, resets the selected version and several server flags, and drops
     * transfers and sync errors.
     */
    protected final void reset() {
        this.FOutBuffer = (byte[]) system.fpc_setlength_dynarr_generic(this.FOutBuffer, new byte[this.FSftpBufferSize], false, true);
        this.FInBuffer = (byte[]) system.fpc_setlength_dynarr_generic(this.FInBuffer, new byte[this.FSftpBufferSize], false, true);

        int lastRequest = this.FRequests.getCount() - 1;
        int extPos = -1;
        if (lastRequest >= 0) {
            int requestPos = -1;
            do {
                requestPos++;
                Object[] holder = new Object[]{(TSBSftpRequestInfo) this.FRequests.getItem(requestPos)};
                SBUtils.freeAndNil(holder);
                TSBSftpRequestInfo info = (TSBSftpRequestInfo) holder[0];
            } while (lastRequest > requestPos);
        }

        this.FRequests.clear();
        int lastExt = this.FSFTPExt.getCount() - 1;
        if (lastExt >= 0) {
            do {
                extPos++;
                ((TSBSftpExtendedAttribute) this.FSFTPExt.getItem(extPos)).Free();
            } while (lastExt > extPos);
        }

        this.FSFTPExt.clear();
        TElSftpRemovalManager manager = this.FRemovalManager;
        if (manager != null) {
            Object[] holder = new Object[]{manager};
            SBUtils.freeAndNil(holder);
            this.FRemovalManager = (TElSftpRemovalManager) holder[0];
        }

        this.FOpenRequests.clear();
        this.FTextHandles.clear();
        this.FCurrentID = 0;
        this.FSelectedVersion = 1;
        this.FOpenSSHServer = false;
        this.FFSecureServer = false;
        this.FWSFTPServer5OrHigher = false;
        this.FSSHDServer = false;
        this.FChaseHPServer = false;
        this.FGoAnywhere6Server = false;
        this.FLastReadCount = 0;
        this.FInBufferIndex = 0;
        this.FDataSpool = new byte[0];
        this.clearTransfers();
        this.FLastSyncError = 0;
        this.FLastSyncComment = "";
        this.FSyncRequestComplete = this.FSyncRequest;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * True only when the active flag is set and a tunnel connection exists; every operation checks
     * this first.
     */
    public final boolean getActive() {
        return this.FActive && this.FTunnelConnection != null;
    }

    public boolean getAutoAdjustTransferBlock() {
        return this.FAutoAdjustTransferBlock;
    }

    public int getDownloadBlockSize() {
        return this.FDownloadBlockSize;
    }

    public TElSftpExtendedProperties getExtendedProperties() {
        return this.FExtendedProperties;
    }

    public int getLastReadCount() {
        return this.FLastReadCount;
    }

    public String getLastSyncComment() {
        return this.FLastSyncComment;
    }

    public int getLastSyncError() {
        return this.FLastSyncError;
    }

    public byte[] getLocalNewLineConvention() {
        return this.FLocalNewLineConvention;
    }

    /**
     * Returns a copy of the handler, so changing it requires setMessageLoop.
     */
    public TSBSftpMessageLoopEvent getMessageLoop() {
        TSBSftpMessageLoopEvent event = new TSBSftpMessageLoopEvent();
        this.FMessageLoop.fpcDeepCopy(event);
        return event;
    }

    public byte[] getNewLineConvention() {
        return this.FNewLineConvention;
    }

    public TSBSftpAbsolutePathEvent getOnAbsolutePath() {
        TSBSftpAbsolutePathEvent event = new TSBSftpAbsolutePathEvent();
        this.FOnAbsolutePath.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpAvailableSpaceEvent getOnAvailableSpace() {
        TSBSftpAvailableSpaceEvent event = new TSBSftpAvailableSpaceEvent();
        this.FOnAvailableSpace.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpBlockTransferPreparedEvent getOnBlockTransferPrepared() {
        TSBSftpBlockTransferPreparedEvent event = new TSBSftpBlockTransferPreparedEvent();
        this.FOnBlockTransferPrepared.fpcDeepCopy(event);
        return event;
    }

    public TNotifyEvent getOnCloseConnection() {
        TNotifyEvent event = new TNotifyEvent();
        this.FOnCloseConnection.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpDataEvent getOnData() {
        TSBSftpDataEvent event = new TSBSftpDataEvent();
        this.FOnData.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpDirectoryListingEvent getOnDirectoryListing() {
        TSBSftpDirectoryListingEvent event = new TSBSftpDirectoryListingEvent();
        this.FOnDirectoryListing.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpErrorEvent getOnError() {
        TSBSftpErrorEvent event = new TSBSftpErrorEvent();
        this.FOnError.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpDataEvent getOnExtendedReply() {
        TSBSftpDataEvent event = new TSBSftpDataEvent();
        this.FOnExtendedReply.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpFileAttributesEvent getOnFileAttributes() {
        TSBSftpFileAttributesEvent event = new TSBSftpFileAttributesEvent();
        this.FOnFileAttributes.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpFileHashEvent getOnFileHash() {
        TSBSftpFileHashEvent event = new TSBSftpFileHashEvent();
        this.FOnFileHash.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpNameEvent getOnName() {
        TSBSftpNameEvent event = new TSBSftpNameEvent();
        this.FOnName.fpcDeepCopy(event);
        return event;
    }

    public TNotifyEvent getOnOpenConnection() {
        TNotifyEvent event = new TNotifyEvent();
        this.FOnOpenConnection.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpFileOpenEvent getOnOpenFile() {
        TSBSftpFileOpenEvent event = new TSBSftpFileOpenEvent();
        this.FOnOpenFile.fpcDeepCopy(event);
        return event;
    }

    public TSBProgressEvent getOnProgress() {
        TSBProgressEvent event = new TSBProgressEvent();
        this.FOnProgress.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpStatvfsEvent getOnStatVFS() {
        TSBSftpStatvfsEvent event = new TSBSftpStatvfsEvent();
        this.FOnStatVFS.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpSuccessEvent getOnSuccess() {
        TSBSftpSuccessEvent event = new TSBSftpSuccessEvent();
        this.FOnSuccess.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpTransferCompletedEvent getOnTransferCompleted() {
        TSBSftpTransferCompletedEvent event = new TSBSftpTransferCompletedEvent();
        this.FOnTransferCompleted.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpVersionSelectEvent getOnVersionSelect() {
        TSBSftpVersionSelectEvent event = new TSBSftpVersionSelectEvent();
        this.FOnVersionSelect.fpcDeepCopy(event);
        return event;
    }

    public TSBOperationErrorHandling getOperationErrorHandling() {
        TSBOperationErrorHandling oehTryAllItems = TSBOperationErrorHandling.oehTryAllItems;
        return this.FOperationErrorHandling;
    }

    public int getPipelineLength() {
        return this.FPipelineLength;
    }

    public String getRemoteCharset() {
        return this.FRemoteCharset;
    }

    public boolean getSBB3Compatible() {
        return this.FSBB3Compatible;
    }

    public int getSftpBufferSize() {
        return this.FSftpBufferSize;
    }

    public boolean getSynchronousMode() {
        return this.FSynchronousMode;
    }

    public final TElCustomSSHTunnel getTunnel() {
        return this.FTunnel;
    }

    public int getUploadBlockSize() {
        return this.FUploadBlockSize;
    }

    public boolean getUseUTF8() {
        return this.FUseUTF8;
    }

    public boolean getUseUTF8OnV3() {
        return this.FUseUTF8OnV3;
    }

    public short getVersion() {
        return this.FVersion;
    }

    public short getVersions() {
        return this.FVersions;
    }

    public void setAutoAdjustTransferBlock(boolean value) {
        this.FAutoAdjustTransferBlock = value;
    }

    public void setDownloadBlockSize(int value) {
        this.FDownloadBlockSize = value;
    }

    /**
     * The array is kept by reference, so later changes by the caller affect conversions.
     */
    public void setLocalNewLineConvention(byte[] value) {
        this.FLocalNewLineConvention = value;
    }

    public final void setNewLineConvention(byte[] value) {
        // unsigned comparison: only applied while the SFTP version is at most 3
        if ((this.FSFTPVersion ^ Integer.MIN_VALUE) <= -2147483645) {
            this.FNewLineConvention = value;
        }
    }

    public void setOnAbsolutePath(TSBSftpAbsolutePathEvent event) {
        event.fpcDeepCopy(this.FOnAbsolutePath);
    }

    public void setOnAvailableSpace(TSBSftpAvailableSpaceEvent event) {
        event.fpcDeepCopy(this.FOnAvailableSpace);
    }

    public void setOnBlockTransferPrepared(TSBSftpBlockTransferPreparedEvent event) {
        event.fpcDeepCopy(this.FOnBlockTransferPrepared);
    }

    public void setOnCloseConnection(TNotifyEvent event) {
        event.fpcDeepCopy(this.FOnCloseConnection);
    }

    public void setOnData(TSBSftpDataEvent event) {
        event.fpcDeepCopy(this.FOnData);
    }

    public void setOnDirectoryListing(TSBSftpDirectoryListingEvent event) {
        event.fpcDeepCopy(this.FOnDirectoryListing);
    }

    public void setOnError(TSBSftpErrorEvent event) {
        event.fpcDeepCopy(this.FOnError);
    }

    public void setOnExtendedReply(TSBSftpDataEvent event) {
        event.fpcDeepCopy(this.FOnExtendedReply);
    }

    public void setOnFileAttributes(TSBSftpFileAttributesEvent event) {
        event.fpcDeepCopy(this.FOnFileAttributes);
    }

    public void setOnFileHash(TSBSftpFileHashEvent event) {
        event.fpcDeepCopy(this.FOnFileHash);
    }

    public void setOnName(TSBSftpNameEvent event) {
        event.fpcDeepCopy(this.FOnName);
    }

    public void setOnOpenConnection(TNotifyEvent event) {
        event.fpcDeepCopy(this.FOnOpenConnection);
    }

    public void setOnOpenFile(TSBSftpFileOpenEvent event) {
        event.fpcDeepCopy(this.FOnOpenFile);
    }

    public void setOnProgress(TSBProgressEvent event) {
        event.fpcDeepCopy(this.FOnProgress);
    }

    public void setOnStatVFS(TSBSftpStatvfsEvent event) {
        event.fpcDeepCopy(this.FOnStatVFS);
    }

    public void setOnSuccess(TSBSftpSuccessEvent event) {
        event.fpcDeepCopy(this.FOnSuccess);
    }

    public void setOnTransferCompleted(TSBSftpTransferCompletedEvent event) {
        event.fpcDeepCopy(this.FOnTransferCompleted);
    }

    public void setOnVersionSelect(TSBSftpVersionSelectEvent event) {
        event.fpcDeepCopy(this.FOnVersionSelect);
    }

    public void setOperationErrorHandling(TSBOperationErrorHandling value) {
        this.FOperationErrorHandling = value;
    }

    public void setPipelineLength(int value) {
        this.FPipelineLength = value;
    }

    public void setSBB3Compatible(boolean value) {
        this.FSBB3Compatible = value;
    }

    public final void setSynchronousMode(boolean value) {
        this.FSynchronousMode = value;
    }

    public void setUploadBlockSize(int value) {
        this.FUploadBlockSize = value;
    }

    public void setUseUTF8(boolean value) {
        this.FUseUTF8 = value;
    }

    public void setUseUTF8OnV3(boolean value) {
        this.FUseUTF8OnV3 = value;
    }

    /**
     * Takes effect at the next INIT: sendFxpInit offers the highest enabled of versions 4 to 6,
     * otherwise 3.
     */
    public void setVersions(short value) {
        this.FVersions = value;
    }
	
	

	/**
	 * Throws any Throwable, checked or not, without declaring it; parseVersion uses it to rethrow.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
