package obnorix.SFTPClient;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.SBSftpCommon;
import obnorix.SFTPCommon.TElSftpCheckFileExtension;
import obnorix.SFTPCommon.TElSftpCopyDataExtension;
import obnorix.SFTPCommon.TElSftpCopyFileExtension;
import obnorix.SFTPCommon.TElSftpHomeDirectoryExtension;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpSpaceAvailableExtension;
import obnorix.SFTPCommon.TElSftpStatvfsExtension;
import obnorix.SFTPCommon.TSBSftpMessageLoopEvent;
import obnorix.SFTPCommon.TSBSftpRealpathControl;

public class TElSftpClient extends TSBBaseObject {

    protected String FLastSyncComment;
    protected int FLastSyncError;
    protected String FLastSyncText;
    protected int FSFTPVersion;
    protected TElSftpOperation FSyncRequestComplete;
    protected boolean FUseUTF8;
    protected String FRemoteCharset;
    protected TElSftpOperation FSyncRequest;

    public final void readSymLinkSync(String Path) {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0); 
  
        FLastSyncError = 0;
        if (!readSymLink(Path))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0); 
        
    }

    public final boolean createSymLink(String DestPath, String TargetPath) {
        boolean result = false;
        if (!getActive()) {
            doError(6, "SFTP component not connected");
        } else {
            // unsigned comparison: protocol version <= 5
            if ((FSFTPVersion ^ 0x80000000) <= -2147483643) {
                // Versions up to 5 use the symlink request. Later versions fold symlinks into the
                // link request with the symbolic flag set to true.
                sendSymlink(encodeString(DestPath), encodeString(TargetPath));
            } else {
                sendLink(encodeString(DestPath), encodeString(TargetPath), true);
            }
            // In synchronous mode the call does not return until the reply handler has set
            // FSyncRequestComplete to the same operation. The loop also stops early if the message
            // loop reports it cannot continue.
            if (getSynchronousMode()) {
                FSyncRequest = TElSftpOperation.soCreateSymLink;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
                    if (!getMessageLoop().invoke()) {
                        break;
                    }
                    // Yields between message loop passes so the wait does not monopolise the CPU.
                    SBThreading.sleep(0);
                }
                // Both markers are reset to soNone so the next synchronous request starts from a
                // clean state. Leaving a stale completion would let a later wait end at once.
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                // FLastSyncError is filled in by the reply handling. A nonzero value turns the
                // call into a false return, which the Sync wrapper then raises.
                if (FLastSyncError != 0) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    public final void createSymLinkSync(String DestPath, String TargetPath) {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0); 
  
        // The error is cleared before the call. A failure left over from an earlier request would
        // otherwise make this one throw.
        FLastSyncError = 0;
        if (!createSymLink(DestPath, TargetPath))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0); 
        
    }

    public final boolean createHardLink(String DestPath, String TargetPath) {
        boolean result = false;
        if (!getActive()) {
            doError(6, "SFTP component not connected");
        } else {
            // unsigned comparison: protocol version >= 5
            if ((FSFTPVersion ^ 0x80000000) >= -2147483643) {
                // The false flag asks for a hard link rather than a symbolic one.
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
                // When the version is below 5 nothing is sent and no error is raised. The method
                // simply returns false, so the Sync wrapper throws with the cleared error code 0.
                result = true;
            }
        }
        return result;
    }

    public final void createHardLinkSync(String DestPath, String TargetPath) {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0); 
  
        FLastSyncError = 0;
        if (!createHardLink(DestPath, TargetPath))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0); 
        
    }

    public final boolean requestAbsolutePath(String Path) {
        boolean result = false;
        if (!getActive()) {
            doError(6, "SFTP component not connected");
        } else {
            // rcNoCheck with no compose list asks the server only to canonicalise the path,
            // without checking that it exists.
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

    public final String requestAbsolutePathSync(String Path) {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0); 
  
        FLastSyncError = 0;
        if (!requestAbsolutePath(Path))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0); 
        
        // FLastSyncText holds the resolved path written by the reply handler during the wait
        // above.
        return FLastSyncText;
    }

    public final boolean requestAbsolutePathEx(String Path, TSBSftpRealpathControl RealpathControl, TElStringList ComposePath) {
        boolean result = false;
        if (!getActive()) {
            doError(6, "SFTP component not connected");
        } else {
            // ComposePath may be null, as in requestAbsolutePath.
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
        
        // FLastSyncText holds the path the server returned for this request.
        return FLastSyncText;
    }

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
                // In asynchronous mode true means only that the request was sent. The outcome
                // arrives later through the reply events.
                result = true;
            }
        }
        return result;
    }

    public final void blockSync(byte[] Handle, long Offset, long Length, int BlockSize) {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0); 
  
        FLastSyncError = 0;
        if (!block(Handle, Offset, Length, BlockSize))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0); 
        
    }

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

    public final void unblockSync(byte[] Handle, long Offset, long Length) {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0); 
  
        FLastSyncError = 0;
        if (!unblock(Handle, Offset, Length))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0); 
        
    }

    public final boolean requestFileHash(String FileName, long StartOffset, long Length, int BlockSize) {
        // An empty algorithm list means setHashAlgorithms is not called, so the extension keeps
        // its default list.
        return requestFileHash(FileName, StartOffset, Length, BlockSize, "");
    }

    public final void requestFileHashSync(String FileName, long StartOffset, long Length, int BlockSize) {
        requestFileHashSync(FileName, StartOffset, Length, BlockSize, "");
    }

    /**
     * Builds a check-file request by name and sends it as an extended command. The hash results
     * come back through the reply handling, not through the return value.
     */
    public final boolean requestFileHash(String FileName, long StartOffset, long Length, int BlockSize, String Algorithms) {
        TElSftpCheckFileExtension Extension;
        byte[] ExtData;
        String ExtName;
        boolean result;

        result = false;

        Extension = new TElSftpCheckFileExtension();
        // The file name is a string sent to the server, so the same UTF-8 and charset settings
        // used for other paths must apply here.
        Extension.setUseUTF8(FUseUTF8);
        Extension.setRemoteCharset(FRemoteCharset);
        Extension.setName(FileName);
        Extension.setStartOffset(StartOffset);
        Extension.setDataLength(Length);
        Extension.setBlockSize(BlockSize);
        if (!SBStrUtils.stringIsEmpty(Algorithms))
            Extension.setHashAlgorithms(Algorithms);
       
        
        // saveToBuffer must run before getExtData. The extension data is produced only when the
        // fields are serialised.
        Extension.saveToBuffer();

        // The serialised bytes are taken before the extension is freed. From here on only ExtData
        // is used.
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
     * An empty algorithm list keeps the extension's default algorithms.
     */
    public final boolean requestFileHashByHandle(byte[] Handle, long StartOffset, long Length, int BlockSize) {
        return requestFileHashByHandle(Handle, StartOffset, Length, BlockSize, "");
    }

    public final void requestFileHashByHandleSync(byte[] Handle, long StartOffset, long Length, int BlockSize) {
        requestFileHashByHandleSync(Handle, StartOffset, Length, BlockSize, "");
    }

    /**
     * The handle-based variant sends raw handle bytes, so no charset or UTF-8 settings are needed.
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
            // This uses the handle form of the check-file extension name. The name-based variant
            // would misread the handle bytes as a path.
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

    public final boolean queryAvailableSpace(String Path) {
        TElSftpSpaceAvailableExtension Extension;
        byte[] ExtData;
        String ExtName;
        boolean result;

        result = false;

        // Asks the server for free space at Path. The figures arrive through the reply handling.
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
     * An empty Username is passed through unchanged. How the server interprets it is up to the
     * server.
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

    public final boolean queryStatVFS(String Path) {
        TElSftpStatvfsExtension Extension;
        byte[] ExtData;
        String ExtName;
        boolean result;

        result = false;

        Extension = new TElSftpStatvfsExtension();
        // The try/finally here frees the extension even when serialisation throws. ExtData is
        // assigned only if saveToBuffer succeeds.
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
     * Overwrite travels inside the request. Whether an existing Destination is replaced is decided
     * by the server.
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
     * Copies Length bytes between two open handles entirely on the server. Both handles must come
     * from this session.
     */
    public final boolean copyRemoteData(byte[] ReadHandle, long ReadOffset, byte[] WriteHandle, long WriteOffset, long Length) {
        TElSftpCopyDataExtension Extension;
        byte[] ExtData;
        String ExtName;
        boolean result;

        result = false;

        Extension = new TElSftpCopyDataExtension();
        // The handles are binary, so no charset or UTF-8 settings are applied, unlike the
        // path-based extensions.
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
}
