package obnorix.SFTPClient;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SFTPCommon.SBSftpCommon;
import obnorix.SFTPCommon.TElSftpExtendedProperties;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TSBSftpFileType;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpClient extends TSBBaseObject {
    protected int FSFTPVersion;
    protected short FVersion;
    protected byte[] FOutBuffer;
    protected int FCurrentID;
    protected TElSftpExtendedProperties FExtendedProperties;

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
        // Unsigned compare, so a field value with the top bit set counts as a very high version
        // and takes the version 5+ layout.
        if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0) {
            // protocol version 5 and later: desired-access mask plus separate open flags
            if (FExtendedProperties.getAutoAdjustDesiredAccess()) {
                // Auto-adjust keeps only access bits 1, 2 and 4. All other Access bits are ignored
                // for the desired-access mask.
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
            // Options bits 1, 2 and 4 map to 0x40, 0x80 and 0x100 in the flags word, which is sent
            // only for version 5+.
            if ((Options & 1) == 1) {
                defAttrs = defAttrs | 0x40;
            }
            if ((Options & 2) == 2) {
                defAttrs = defAttrs | 0x80;
            }
            if ((Options & 4) == 4) {
                defAttrs = defAttrs | 0x100;
            }
            // Bit 4 sets both the desired-access mask and flag 8 here, so it appears in two fields
            // on the wire.
            if ((Access & 4) == 4) {
                defAttrs = defAttrs | 8;
            }
            if ((Access & 0x100) == 0x100) {
                defAttrs = defAttrs | 0x10;
            }
            // Bits 0x200, 0x400 and 0x800 are only added for versions above 5. Version 5 servers
            // never receive them.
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
            // Pre-v5 pflags. Bits 0x10 and 0x20 are copied only when bit 8 is set. Bit 0x80 also
            // forces 8, so Access=0x90 yields 0x08 with no 0x10.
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
            // Bit 0x40 is passed in the old layout only when FVersion is 16. For any other
            // FVersion it is dropped.
            if ((FVersion == 16) && ((Access & 0x40) == 0x40)) {
                iFlags = iFlags | 0x40;
            }
            // Before version 5 there is no separate flags word. defAttrs is set only to satisfy
            // definite assignment and is never sent.
            defAttrs = 0;
        }
        // When no attributes are given, a default object is created here and freed after
        // serialising. A caller-supplied object is never freed here.
        if (Attributes == null) {
            TElSftpFileAttributes[] attrsRef = {Attributes};
            SBSftpCommon.writeDefaultAttributes(attrsRef);
            AAttributes = attrsRef[0];
        } else {
            AAttributes = Attributes;
        }
        // This changes the caller's Attributes object as well, because AAttributes may be the same
        // instance.
        AAttributes.setFileType(TSBSftpFileType.ftFile);
        // This runs before the request id is serialised from FCurrentID. The pending open must be
        // recorded for the id that goes out in this packet.
        pushOpenRequest(Access);
        reqid = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
        nameStr = SBSSHUtils.writeString(Name, false);
        flags = SBBufferUtils.getByteArrayFromDWordBE(iFlags);
        // Common prefix: uint32 request id, string filename, uint32 (desired-access for v5+,
        // pflags otherwise).
        outStr = SBBufferUtils.sbConcatArrays(reqid, nameStr, flags);
        // Temporary buffers are released as soon as they are concatenated. They must not be used
        // after this point.
        SBUtils.releaseArray(new byte[][] {reqid});
        SBUtils.releaseArray(new byte[][] {nameStr});
        SBUtils.releaseArray(new byte[][] {flags});
        // Only v5+ carries the extra uint32 flags word between the access mask and the attributes.
        if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0) {
            openFlags = SBBufferUtils.getByteArrayFromDWordBE(defAttrs);
            byte[] withFlags = SBBufferUtils.sbConcatArrays(outStr, openFlags);
            SBUtils.releaseArray(new byte[][] {outStr});
            SBUtils.releaseArray(new byte[][] {openFlags});
            outStr = withFlags;
        }
        // The attribute encoding depends on the negotiated version, so it must use FSFTPVersion
        // and not FVersion.
        attrBuf = AAttributes.saveToBuffer(FSFTPVersion);
        packet = SBBufferUtils.sbConcatArrays(outStr, attrBuf);
        SBUtils.releaseArray(new byte[][] {outStr});
        SBUtils.releaseArray(new byte[][] {attrBuf});
        // Frees only the default object created above.
        if (Attributes == null) {
            SBUtils.freeAndNil(new Object[] {AAttributes});
        }
        // The payload is copied at offset 5 in FOutBuffer, leaving room for the SFTP packet
        // header: a 4-byte length and a 1-byte type.
        SBBufferUtils.sbMove(packet, 0, FOutBuffer, 5, (packet) != null ? (packet).length : 0);
        // A null packet gives length 0, so only the header is sent.
        outLen = (packet) != null ? (packet).length : 0;
        SBUtils.releaseArray(new byte[][] {packet});
        // SSH_FXP_OPEN
        sendOnTransportLayer(outLen, (byte) 3);
    }

    /**
     * Builds SSH_FXP_OPENDIR as uint32 request id followed by the path string.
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
     * Builds SSH_FXP_BLOCK as request id, handle string, uint64 offset, uint64 length, then a
     * uint32 lock mask converted from Access.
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
        // Access is converted by the common helper, not by the bit mapping used for opening files.
        iFlags = SBSftpCommon.fileOpenAccessToUInt32(Access);
        reqid = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
        handleStr = SBSSHUtils.writeString(Handle, false);
        // Offset and Length are written as 64-bit big-endian values. Negative longs go out with
        // their two's-complement bit pattern.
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
     * Builds SSH_FXP_UNBLOCK. It uses the same layout as the block request but without the lock
     * mask.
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
     * Builds SSH_FXP_READDIR from a handle returned by opendir.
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
        // Logging happens after the buffer is built and reads only Handle. It does not change the
        // packet.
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
     * Builds SSH_FXP_CLOSE. It is used for both file and directory handles.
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
}
