package obnorix.SFTPClient;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SFTPCommon.SBSftpCommon;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TSBSftpRealpathControl;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpClient extends TSBBaseObject
{

	protected int FSFTPVersion;
	protected byte[] FOutBuffer;
	protected int FCurrentID;

    /**
     * Body layout: request id (uint32 BE), path string, then the attributes block.
     */
    protected final void sendSetStat(byte[] path, TElSftpFileAttributes attributes)
    {
		byte[] data, buf;
		byte[] lp0, lp1;
		lp0 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		lp1 = SBSSHUtils.writeString(path, false);
		// The attribute layout depends on the negotiated SFTP version, so FSFTPVersion must be set
		// before any set-stat request is built.
		buf = attributes.saveToBuffer(FSFTPVersion);
		data = SBBufferUtils.sbConcatArrays(lp0, lp1, buf);
		buf = null;
		lp0 = null;
		lp1 = null;
		// Logging only runs when a dumper exists and its level ordinal is non-zero.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendSetStat", "" + "Path: " + SBStrUtils.utf8ToStr(path));
		SBBufferUtils.sbMove(data, 0, FOutBuffer, 5, data == null ? 0 : data.length);
		// SSH_FXP_SETSTAT
		sendOnTransportLayer(data != null ? data.length : 0, (byte) 9);
	}

    /**
     * Same layout as sendSetStat, but it carries an open handle instead of a path.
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
     * Argument order is link path then target path, and that order is kept on the wire.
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
     * The trailing boolean says whether the server creates a symbolic or a hard link.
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
     * The control and composePath arguments only affect the request for version 6 and later; for
     * older versions just the id and path are sent.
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
			// When compose-path entries are present the control byte is always written, even if
			// its value is zero, because the entries must follow it.
			if ((composePath != null) && (composePath.getCount() > 0))
			{
				buf = SBBufferUtils.sbConcatArrays(data, (byte) (SBSftpCommon.realPathControlToByte(control) & 0xFF));
				data = null;
				// Each entry is encoded with encodeString and then length-prefixed, and appended
				// in list order.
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
				// With no compose-path entries a zero-ordinal control is left off entirely, so the
				// request stays in its shortest form.
				if (control.fpcOrdinal() != 0)
				{
					buf = SBBufferUtils.sbConcatArrays(data, (byte) (SBSftpCommon.realPathControlToByte(control) & 0xFF));
					data = null;
					data = buf;
					buf = null;
				}
			}
		}
		// Offset 5 leaves room at the start of FOutBuffer for a header the transport layer fills
		// in; the same offset is used by every send method here.
		SBBufferUtils.sbMove(data, 0, FOutBuffer, 5, data == null ? 0 : data.length);
		// SSH_FXP_REALPATH
		sendOnTransportLayer(data != null ? data.length : 0, (byte) 16);
	}

    protected final void sendWrite(byte[] handle, long offset, byte[] data, int offset2, int length, int[] packetid)
    {
		byte[] lp0, lp1, lp2;
		// The caller gets back the id this request is sent with, so it can match the response.
		packetid[0] = FCurrentID;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendWrite", "" + "Offset: " + SBStrUtils.intToStr(offset) + ", length: " + SBStrUtils.intToStr(length));
		lp0 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		lp1 = SBSSHUtils.writeString(handle, false);
		lp2 = SBBufferUtils.getByteArrayFromInt64BE(offset);
		// Only the fixed part of the request is copied into FOutBuffer; the payload bytes are
		// passed to the transport call separately as data[offset2 .. offset2+length), so no
		// payload copy is made here.
		lp0 = SBBufferUtils.sbConcatArrays(lp0, lp1, lp2, SBBufferUtils.getByteArrayFromDWordBE(length));
		lp1 = null;
		lp2 = null;
		SBBufferUtils.sbMove(lp0, 0, FOutBuffer, 5, lp0 == null ? 0 : lp0.length);
		// SSH_FXP_WRITE
		sendOnTransportLayer(lp0 != null ? lp0.length : 0, data, offset2, length, (byte) 6);
	}

    /**
     * Only the handle, offset and length go on the wire; the start offset and packet count are
     * ignored.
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
		// Request body layout: request id (uint32 BE), handle string, offset (uint64 BE), length
		// (uint32 BE).
		data = SBBufferUtils.sbConcatArrays(lp0, lp1, lp2, SBBufferUtils.getByteArrayFromDWordBE(length));
		lp0 = null;
		lp1 = null;
		lp2 = null;
		SBBufferUtils.sbMove(data, 0, FOutBuffer, 5, data == null ? 0 : data.length);
		// SSH_FXP_READ
		sendOnTransportLayer(data != null ? data.length : 0, (byte) 5);
	}
}
