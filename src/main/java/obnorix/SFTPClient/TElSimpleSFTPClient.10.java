package obnorix.SFTPClient;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SFTPCommon.TElSftpCheckFileReply;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpSpaceAvailableReply;
import obnorix.SFTPCommon.TElSftpStatVFSReply;
import obnorix.SSHClient.TElSSHBaseClient;
import obnorix.SSHCommon.TElCommandSSHTunnel;

/**
 * SFTP client that runs blocking SFTP calls over an SSH connection; each call takes FSR for
 * writing, records FLastOpTick and FCurOp, then waits for the synchronous reply.
 */
public class TElSimpleSFTPClient extends TElSSHBaseClient {
	protected TElSftpOperation FCurOp;
	protected boolean FForceIndirectOpen;
	protected Object FOpParams;
	protected boolean FOpened;
	protected String FSecChannelExitMessage;
	protected String FSecChannelExitSignal;
	protected int FSecChannelExitStatus;
	protected TElCommandSSHTunnel FCmdTunnel;
	protected TElSftpClient FSFTPClient;
	protected TElSharedResource FSR;
	protected TElStringList FSFTPServerExecutableLocations;

	public final void requestFileHashByHandle(byte[] handle, /* out */ TElSftpCheckFileReply reply){
		// Defaults cover the whole file (offset 0, length 0, block size 0) and ask for every
		// listed algorithm; the server picks which one it uses.
		requestFileHashByHandle(handle, 0L, 0L, 0, "md5,sha1,sha256,sha512,crc32,sha224,sha384", reply);
	}

	public final void requestFileHashByHandle(byte[] handle, int choiceOfOption, /* out */ TElSftpCheckFileReply reply){
		requestFileHashByHandle(handle, 0L, 0L, 0, getFileHashAlgorithmString(choiceOfOption), reply);
	}

	public final void requestFileHashByHandle(byte[] handle, long startOffset, long length, int blockSize, String algorithms, /* out */ TElSftpCheckFileReply reply){
		FSR.waitToWrite();
        try {
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			// The reply object is stored in FOpParams so the response handler can fill it during
			// the synchronous call.
			FOpParams = reply;
			FSFTPClient.requestFileHashByHandleSync(handle, startOffset, length, blockSize, algorithms);
		} finally {
			FSR.done();
		}
	}

	public final void queryAvailableSpace(String path, /* out */ TElSftpSpaceAvailableReply reply){
		FSR.waitToWrite();
        try {
			FOpParams = reply;
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.queryAvailableSpaceSync(path);
		} finally {
			FSR.done();
		}
	}

	public final void queryHomeDirectory(String path, /* out */ TElSftpFileInfo reply){
		FSR.waitToWrite();
        try {
			FOpParams = reply;
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.queryHomeDirectorySync(path);
		} finally {
			FSR.done();
		}
	}

	public final void queryStatVFS(String path, /* out */ TElSftpStatVFSReply reply){
		FSR.waitToWrite();
        try {
			FOpParams = reply;
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.queryStatVFSSync(path);
		} finally {
			FSR.done();
		}
	}

	public final void copyRemoteFile(String source, String target, boolean overwrite){
		FSR.waitToWrite();
        try {
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.copyRemoteFileSync(source, target, overwrite);
		} finally {
			FSR.done();
		}
	}

	public final void copyRemoteData(byte[] readHandle, long readOffset, byte[] writeHandle, long writeOffset, long count){
		FSR.waitToWrite();
        try {
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.copyRemoteDataSync(readHandle, readOffset, writeHandle, writeOffset, count);
		} finally {
			FSR.done();
		}
	}

	/**
	 * Requests path to temporary folder on the SFTP server
	 */
	public final void requestTempFolder(/* out */ TElSftpFileInfo reply){
		FSR.waitToWrite();
        try {
			FOpParams = reply;
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.requestTempFolderSync();
		} finally {
			FSR.done();
		}
	}

	/**
	 * Makes temporary folder on the SFTP server and returns path to it
	 */
	public final void makeTempFolder(/* out */ TElSftpFileInfo reply){
		FSR.waitToWrite();
        try {
			FOpParams = reply;
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.makeTempFolderSync();
		} finally {
			FSR.done();
		}
	}

	/**
	 * Creates a directory with the specified attributes on the remote server.
	 * @param path Full path to the directory to create.
	 * @param attributes Attributes of the directory to create.
	 */
	public final void makeDirectory(String path, TElSftpFileAttributes attributes){
		FSR.waitToWrite();
        try {
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			// Unlike the other calls this leaves FCurOp unchanged.
			FSFTPClient.makeDirectorySync(path, attributes);
		} finally {
			FSR.done();
		}
	}

	@Override
	public void open(){
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(0x0000000F))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. "+
                                  "Please check if you have a license for the components that you are trying to use.");

		// Clears the command tunnel first so it stays inactive unless the indirect fallback
		// attaches it later.
		FCmdTunnel.setTunnelList(null);
		
		// With indirect opening forced, the subsystem tunnel gets no tunnel list and is detached
		// from the SFTP client, so only the command tunnel can carry the session.
		if (!FForceIndirectOpen){
			FTunnel.setTunnelList(FTunnelList);
			FSFTPClient.setTunnel(FTunnel);
		}
		else{
			FTunnel.setTunnelList(null);
			FSFTPClient.setTunnel(null);
		}

		openSocket();
		FErrorCode = 0;
		// Captures FDoUseInternalSocket right after openSocket; the value is not read again in
		// this method.
		final boolean delayedSocketConnection = FDoUseInternalSocket;

		// Resets exit status, signal and message so values from an earlier session do not leak
		// into this one; -1 means no exit status has been received yet.
		FSecChannelExitStatus = -1;
		FSecChannelExitSignal = "";
		FSecChannelExitMessage = "";
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSimpleSFTP", "TElSimpleSFTPClient", "Open", "Socket connection established");
        FClient.open();

		// Pumps messages until SSH is negotiated or an error code is set; a false result from
		// doMessageLoop means the user closed the connection.
		while (!FClient.getActive()) {
			if (FErrorCode != 0)
				break;
			if (!doMessageLoop(false)) 
				throw new EElSimpleSFTPClientError(94209, "Connection closed by user");				
		}

		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSimpleSFTP", "TElSimpleSFTPClient", "Open", "SSH connection negotiated");

		if (FClient.getActive())
		{
			if (!FForceIndirectOpen){
				// Waits for the SFTP subsystem channel to open; FOpened and FErrorCode are set by
				// event handlers run inside doMessageLoop.
				while (!FOpened){
					if (FErrorCode != 0)
						break;
					if (!doMessageLoop(false))
						throw new EElSimpleSFTPClientError(FErrorCode, "Connection failed due to error %d", FErrorCode);
					if (FOpened || (FErrorCode!=0))
						break;
				}
			}

			if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSimpleSFTP", "TElSimpleSFTPClient", "Open", "SFTP channel opened");


			// Falls back to running an SFTP server binary through a command channel, either when
			// forced or when the subsystem request failed with error 0x66 and doTunnelOpenFailed
			// lets the caller continue.
			if (!FOpened || FForceIndirectOpen)
			{
				if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSimpleSFTP", "TElSimpleSFTPClient", "Open", "Could not open SFTP channel, falling back to the indirect approach (running SFTP binary as a command)");
                if (FClient.getActive() && (FForceIndirectOpen || ((FErrorCode == 0x00000066) && doTunnelOpenFailed(FTunnel))))
				{
					tryOpenSFTPConnectionIndirectly();
				}
			}
			else {
				// The SFTP handshake runs under the write lock so it cannot interleave with other
				// operations on FSFTPClient.
				FSR.waitToWrite();
                try {
					FSFTPClient.open();
				} finally {
					FSR.done();
				}
			}

			// Whichever path was taken, open only succeeds if the SFTP session itself became
			// active.
			if (!FSFTPClient.getActive())
				throw new EElSimpleSFTPClientError(FErrorCode, "Connection failed due to error %d", FErrorCode);
		}

		if (!FClient.getActive())
			throw new EElSimpleSFTPClientError(FErrorCode, "Connection error %d", FErrorCode);
	}

	/**
	 * Tries each configured server executable in order and stops at the first one that yields an
	 * active SFTP session; with an empty list it does nothing and open then fails.
	 */
	protected final void tryOpenSFTPConnectionIndirectly(){
		int i = 0;

		if (FSFTPServerExecutableLocations.getCount() > 0){
			FCmdTunnel.setRequestTerminal(false);
			FCmdTunnel.setTunnelList(FTunnelList);
			FSFTPClient.setTunnel(FCmdTunnel);
			for (i = 0; i <= FSFTPServerExecutableLocations.getCount() - 1; i++){
				if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSimpleSFTP", "TElSimpleSFTPClient", "TryOpenSFTPConnectionIndirectly", "Trying executable: " + FSFTPServerExecutableLocations.getString(i));
				// Per-attempt reset so an error or open flag from the previous executable does not
				// end this attempt's wait early.
				FErrorCode = 0;
				FOpened = false;
				FCmdTunnel.setCommand(FSFTPServerExecutableLocations.getString(i));
				FCmdTunnel.open(null);
				while (!FOpened) {
					if (FErrorCode != 0)
						break;
					if (!doMessageLoop(false))
						throw new EElSimpleSFTPClientError(FErrorCode, "Connection failed due to error %d", FErrorCode);
					if (FOpened || (FErrorCode!=0))
						break;
				}
				if (FOpened && (FErrorCode == 0)){
					FSR.waitToWrite();
                    try {
						FSFTPClient.open();
					} finally {
						FSR.done();
					}
				}

				if (FSFTPClient.getActive())
					return;
				// Returns early when doTunnelOpenFailed declines to continue, leaving later
				// executables untried.
				if (!doTunnelOpenFailed(FCmdTunnel))
					return;
			}
		}
	}

	public final byte[] openDirectory(String path){
		FSR.waitToWrite();
        try {
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			return FSFTPClient.openDirectorySync(path);
		} finally{
			FSR.done();
		}
	}

	public final byte[] openFile(String filename, int accessMode, TElSftpFileAttributes attributes){
		FSR.waitToWrite();
        try {
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			return FSFTPClient.openFileSync(filename, accessMode, attributes);
		} finally{
			FSR.done();
		}
	}

	public final byte[] openFile(String filename, int accessMode, int creationMode, TElSftpFileAttributes attributes){
		FSR.waitToWrite();
        try {
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			return FSFTPClient.openFileSync(filename, accessMode, creationMode, attributes);
		} finally{
			FSR.done();
		}
	}

	/**
	 * Takes no lock and does not update FLastOpTick.
	 */
	public final TElSftpStream openStream(String filename, int accessMode){
		return FSFTPClient.openStream(filename, accessMode);
	}

	public final void readDirectory(byte[] handle, /* out */ ArrayList files){
		FSR.waitToWrite();
        try {
			FCurOp = TElSftpOperation.soReadDirectory;
			FOpParams = files;
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			// reads until the server reports no more entries
			while (FSFTPClient.readDirectorySync(handle))
				;
		} finally {
			FSR.done();
		}
	}

	/**
	 * Recursion-free listing; the directory handle is closed even if reading fails.
	 */
	public final void listDirectory(String path, /* out */ ArrayList listing)  throws Exception {
		if (listing == null)
			throw new Exception("Listing argument shouldn't be equal to null");

		byte[] fh = openDirectory(path);
		try {
			readDirectory(fh, listing);
		} finally {
			closeHandle(fh);
		}
	}

	public final void listDirectory(String path, /* out */ ArrayList listing, boolean listSubfolders)  throws Exception {
		if (listing == null)
			throw new Exception("Listing argument shouldn't be equal to null");

		// Starts as an empty handle so the finally block has a non-null value to pass to
		// closeHandle if openDirectory throws.
		byte[] fh = new byte[]{};
		try {
			fh = openDirectory(path);
			if (!listSubfolders) {
				readDirectory(fh, listing);
			}
			else {
				ArrayList foundDirs = new ArrayList();

				try {
					String subdp = "";

					readDirectory(fh, foundDirs);

					// Entries are collected into a temporary list first, so the recursive calls
					// below reuse the same listing but never the directory handle being walked.
					for (int i = 0; i <= foundDirs.getCount()-1; i++) {
						TElSftpFileInfo ffi = (TElSftpFileInfo)foundDirs.getItem(i);

						// Skips "." and ".." so the walk does not loop on the current or parent
						// directory.
						if (!((".".equals(ffi.getName())) || ("..".equals(ffi.getName()))) ) {
							if (!ffi.getAttributes().getDirectory()) {
								ffi.setPath(path);
								// The root path already ends in "/", so a second separator is not
								// added; for example "/" plus "etc" gives "/etc", while "/home"
								// plus "a" gives "/home/a".
								if (!"/".equals(path))
									ffi.setPath(ffi.getPath() + "/");
								listing.add_2(ffi);
							}
							else {
								ffi.setPath(path);
								if (!"/".equals(path))
									ffi.setPath(ffi.getPath() + "/");

								listing.add_2(ffi);

								if (!"/".equals(path))
									subdp = path + "/" + ffi.getName();
								else
									subdp = path + ffi.getName();
								// Each subdirectory is listed recursively into the same output
								// list, after its own entry, so a parent always comes before its
								// children.
								listDirectory(subdp, listing, true);
							}
						}
					}
				}
				finally {
					SBUtils.freeAndNil(new Object[]{foundDirs});
				}
			}
		} finally {
			closeHandle(fh);
		}
	}

	public final void readDirectory(byte[] handle, /* out */ ArrayList listing, String path, boolean option1, boolean option2, boolean option3){
		readDirectory(handle, listing, path, path, option1, option2, option3);
	}
}
