package obnorix.SFTPClient;
import java.util.Arrays;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpTransferManager;
import obnorix.SFTPCommon.TElSftpVendorIDExtension;
import obnorix.SFTPCommon.TElSftpVersionSelectExtension;
import obnorix.SFTPCommon.TSBSftpTransferDirection;
import obnorix.SSHCommon.SBSSHUtils;
import obnorix.SSHCommon.TElSSHTunnelConnection;

/**
 * SFTP client working over an SSH tunnel connection.
 */
public class TElSftpClient extends TSBBaseObject 
{
    protected int FInBufferIndex;
    protected byte[] FInBuffer;
    protected TElSSHTunnelConnection FTunnelConnection;
    protected TElSftpOperation FSyncRequestComplete;
    protected String FLastSyncComment;
    
    
    protected int FLastSyncError;
    
    protected TElSftpOperation FSyncRequest;
    
    protected int FSFTPVersion;
    
    protected short FVersion;
    
    protected short FSelectedVersion;
    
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
            // The request is copied into buf, and buf is released in the finally block. The
            // caller's array is not handed to the transfer.
            buf = obnorix.Base.SBBufferUtils.cloneArray(request);
            byte[][] data = new byte [][]{ buf };
            TElSftpTransferManager writer = prepareTransfer(handle, offset, data, 0, data_len, TSBSftpTransferDirection.tdUpload);
            // prepareTransfer may replace the array it is given, so the current one is read back.
            // That way the finally block releases whichever buffer ended up in use.
            buf = data[0];
            
            // The pending operation is recorded before the transfer starts. The completion path
            // compares against FSyncRequest, so setting it afterwards could miss a fast reply.
            if (getSynchronousMode())
            {
                
                FSyncRequest = TElSftpOperation.soWrite;
            }
            
            writer.run();
            if (getSynchronousMode())
            {
                
                // The client blocks until the completion handler sets FSyncRequestComplete to the
                // same operation. If the message loop reports it can no longer run, waiting stops,
                // and the result then depends only on FLastSyncError.
                while (FSyncRequest != FSyncRequestComplete)
                {
                    
                    if (!getMessageLoop().invoke())
                    {
                        
                        break;
                    }
                    
                }
                
                // Both markers are reset so the next synchronous request starts from a known
                // state. If they were left set, the next wait loop could exit at once.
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
                
                // In asynchronous mode, true only means the transfer was started. The outcome
                // arrives later through events.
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
            // The *Sync variants require synchronous mode. In asynchronous mode no result would be
            // available to check when they return.
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        
        // The error is cleared before the call, so a code left over from an earlier request is
        // never reported for this one. The same pattern is used by every *Sync wrapper.
        FLastSyncError = 0;
        if (!write(handle, offset, request))
        {
            // A false result is turned into an exception carrying the server's code and comment.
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
            flush_buf = getCacheForTextHandle(handle);
            // If nothing is cached for the handle, no request is sent and the method returns true.
            if (((flush_buf != null) ? flush_buf.length : 0) != 0)
            {
                
                if (getSynchronousMode())
                {
                    
                    FSyncRequest = TElSftpOperation.soWrite;
                }
                
                // The cache is emptied before sending, so a second call does not resend the same
                // bytes. The data to send is already held in flush_buf.
                setCacheForTextHandle(handle, obnorix.Base.SBUtils.emptyArray());
                
                // Text handles track their own file position. The cached bytes are written at that
                // real offset, not at an offset supplied by the caller.
                long handle_offset = getRealOffsetForTextHandle(handle);
                int[] write_id_ref = {0};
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
            // The method copies the slice from start to start + size into a new array and passes
            // it to the whole-array write.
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
        return extensionCmd(obnorix.Base.SBUtils.bytesOfString(ext_type), ext_data);
    }
    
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
        // Unlike the other operations, a server version below 3 raises an exception here instead
        // of reporting through doError.
        if (Integer.compareUnsigned(FSFTPVersion, 3) < 0)
        {
            throw new EElSFTPError(8, "Unsupported operation", (byte) 0);
        }
        
        // The extension name is sent as an SSH string, meaning a 4-byte length followed by the
        // bytes.
        byte[] encoded_type = encodeString(obnorix.Base.SBUtils.stringOfBytes(ext_type));
        
        sendExtended(encoded_type, ext_data);
        SBUtils.releaseArray(new byte [][]{ encoded_type });
        if (getSynchronousMode())
        {
            
            FSyncRequest = TElSftpOperation.soExtension;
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
            // Status code 1 is accepted as success along with 0. In SFTP, 1 is SSH_FX_EOF.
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
        // The text-seek extension is only requested from servers that negotiated protocol version
        // 4 or higher.
        if (Integer.compareUnsigned(FSFTPVersion, 4) < 0)
        {
            
            doError(104, "Unsupported operation");
            return Result;
        }
        
        byte[] handle_enc = SBSSHUtils.writeString(handle, false);
        byte[] line_enc = SBBufferUtils.getByteArrayFromInt64BE(linenum);
        // The extension data is the handle as an SSH string followed by the line number as a
        // 64-bit big-endian value. For example, a 4-byte handle gives 4 + 4 + 8 = 16 bytes.
        byte[] ext_data = SBBufferUtils.sbConcatArrays(handle_enc, line_enc);
        
        SBUtils.releaseArray(new byte [][]{ handle_enc });
        SBUtils.releaseArray(new byte [][]{ line_enc });
        
        
        try
        {
            
            // ext_data is released in the finally block even if extensionCmd throws, for example
            // on a server version below 3.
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
        // The extension must serialize itself first, so that getExtType and getExtData hold the
        // current values.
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
    
    protected final void analizeBuffer()
    {
        byte[] Packet = new byte[0];
        try
        {
            // Each SFTP packet on the wire is a 4-byte big-endian length followed by that many
            // bytes. The loop keeps going while a full length prefix is buffered, so several
            // packets that arrived together are all handled in one call.
            while (FInBufferIndex >= 4)
            {
                
                // The length is built from bytes 0..3 in big-endian order. For example, 00 00 01
                // 02 gives 258. A first byte of 0x80 or more makes the int negative, and the check
                // below catches that.
                int PacketLen = 
                        (
                            (
                                (
                                    (
                                        FInBuffer[1] & 0xff) << 16) | (((FInBuffer[0] & 0xff)) << 24)) | (((FInBuffer[2] & 0xff)) << 8)) | FInBuffer[3] & 0xff;
                if (((((FInBuffer != null) ? FInBuffer.length : 0)) < (PacketLen)) || (PacketLen <= 0))
                {
                    // Lengths of zero or less, and lengths of 8388352 or more, are treated as a
                    // broken stream. The client reports error 101 and tears down both the SFTP
                    // layer and the tunnel, because after a bad prefix there is no way to find the
                    // next packet boundary.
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
                    // The input buffer is grown so it can hold a whole packet of the announced
                    // length. It is never shrunk here.
                    if (((FInBuffer != null) ? FInBuffer.length : 0) < PacketLen)
                    {
                        
                        FInBuffer = Arrays.copyOf(FInBuffer, PacketLen);
                    }
                }
                
                // The payload is not complete yet. Leave the bytes in place and wait for more
                // data. FInBufferIndex counts buffered bytes, including the 4-byte prefix.
                if (FInBufferIndex - 4 < (PacketLen))
                {
                    break;
                }
                
                Packet = new byte[PacketLen];
                
                SBBufferUtils.sbMove(FInBuffer, 4, Packet, 0, PacketLen);
                
                // The packet is parsed before the buffer is compacted. Packet is a separate copy,
                // so it stays valid after the shift.
                parseOnTransportLayer(Packet, PacketLen);
                // The bytes after the consumed packet are shifted to the front of the buffer. For
                // example, with 300 bytes buffered and PacketLen 258, 262 bytes are consumed and
                // the remaining 38 move to offset 0.
                SBBufferUtils.sbMove(FInBuffer, (4 + PacketLen), FInBuffer, 0, ((FInBufferIndex - PacketLen) - 4));
                
                FInBufferIndex -= (4 + PacketLen);
                
            }
        }
        finally
        {
            SBUtils.releaseArray(new byte [][]{ Packet });
        }
        
    }
    
    protected final void parseOnTransportLayer(byte[] packet, int pcktLen)
    {
        byte[] buf = new byte[0];
        try
        {
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            {
                
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseOnTransportLayer", "Received packet: " + SBStrUtils.intToStr(packet[0] & 0xff) + " of " + SBStrUtils.intToStr(pcktLen) + " bytes");
            }
            
            
            // The first byte is the packet type. The type-specific parsers receive only the
            // remaining pcktLen - 1 bytes. pcktLen is at least 1 here, because analizeBuffer
            // rejects lengths of zero or less.
            buf = new byte[((int) pcktLen - 1)];
            SBBufferUtils.sbMove(packet, 1, buf, 0, ((int) pcktLen - 1));
            int packetType = packet[0] & 0xff;
            // Types 0 and 1 are not handled by the client and are dropped silently.
            if (packetType < 2)
            {
                
                return;
            }
            // packet types: 2 version, 101 status, 102 handle, 103 data, 104 name, 105 attrs, 201 extended reply
            switch (packetType & 0xff)
            {
                case 2 :
                    parseVersion(buf, pcktLen - 1);
                    // After the server version is parsed, a version-select extension is sent
                    // unless the selected version is 1. The negotiated values are replaced only if
                    // that extension command reports success.
                    if (FSelectedVersion != 1)
                    {
                        
                        // ask the server to switch to the selected protocol version
                        TElSftpVersionSelectExtension ext = new TElSftpVersionSelectExtension();
                        try
                        {
                            
                            ext.setVersion(FSelectedVersion);
                            ext.saveToBuffer();
                            // In synchronous mode this call waits on the message loop while packet
                            // parsing is still in progress, so replies are handled reentrantly.
                            if (extensionCmd(obnorix.Base.SBUtils.stringOfBytes(ext.getExtType()), ext.getExtData()))
                            {
                                
                                FVersion = ext.getVersion();
                                FSFTPVersion = ext.getVersionInt();
                            }
                            
                        }
                        finally
                        {
                            // The extension object is freed even if sending it throws.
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
    public static final void parseVersionAdjustServerNewLineConvention(ParseVersionFrame frame)
    {
        // For protocol version 3 or lower, the newline is fixed to LF (byte 10). Higher versions
        // keep whatever convention was set elsewhere.
        if (Integer.compareUnsigned(frame.self.FSFTPVersion, 3) <= 0)
        {
            byte[] newLine = SBBufferUtils.getByteArrayFromByte((byte) 10);
            frame.self.FNewLineConvention = newLine;
        }
    }
    
    public static final void parseVersionSshVerError(ParseVersionFrame frame)
    {
        // An unsupported protocol version is fatal. The client reports error 100 and closes both
        // the SFTP layer and the underlying tunnel.
        frame.self.doError(100, "Unsupported Protocol Version");
        frame.self.doCloseConnection();
        frame.self.FTunnelConnection.close(false);
    }
}
