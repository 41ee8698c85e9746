package obnorix.SFTPClient;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SFTPCommon.SBSftpCommon;
import obnorix.SFTPCommon.TElSftpExtendedProperties;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpClient extends TSBBaseObject {
protected int FSFTPVersion;
protected byte[] FOutBuffer;
protected int FCurrentID;
protected TElSftpExtendedProperties FExtendedProperties;

/**
 * Builds an SSH_FXP_REMOVE payload in FOutBuffer as the id, then the path as an SSH string, and
 * sends it.
 */
protected final void sendRemoveFile(byte[] apath, int[] pktID)
{
  byte[] id;
  byte[] str;
  byte[] buffer;
  // The request id is taken from FCurrentID and returned through pktID[0] so the caller can match
  // the reply. This method never advances FCurrentID.
  pktID[0] = FCurrentID;
  id = SBBufferUtils.getByteArrayFromDWordBE(pktID[0]);
  str = SBSSHUtils.writeString(apath, false);
  buffer = SBBufferUtils.sbConcatArrays(id, str);

  // Each holder array wraps a local so releaseArray can clear it; the local keeps its reference,
  // so buffer stays valid until it is copied.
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

  // The payload is copied from offset 5 of FOutBuffer, which leaves the first five bytes free for
  // the 4-byte length and 1-byte type that sendOnTransportLayer writes; the copy assumes
  // FOutBuffer can hold 5 plus the payload length.
  SBBufferUtils.sbMove(buffer, 0, FOutBuffer, 5, (buffer != null) ? buffer.length : 0);
  int len_buffer;
  len_buffer = (buffer != null) ? buffer.length : 0;
  byte[][] bufferHolder = new byte[1][];
  bufferHolder[0] = buffer;
  buffer = bufferHolder[0];
  SBUtils.releaseArray(bufferHolder);
  // Only the payload length is passed, and the type byte here is SSH_FXP_REMOVE. For a 3-byte path
  // the payload is 4 (id) + 4 (length) + 3 = 11 bytes.
  sendOnTransportLayer(len_buffer, (byte) 13 /*SSH_FXP_REMOVE*/);
}

/**
 * Builds an SSH_FXP_RENAME payload as the id, the old path and the new path, plus the rename flags
 * on newer protocol versions. Both paths are logged before anything is built.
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
    // The pre-concatenation buffer is kept so it can be released once the flags are appended.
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
 * Builds an SSH_FXP_MKDIR payload as the id, the path and the attributes serialized for the
 * negotiated version. If attr is null, defaults are created here and freed again before sending.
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

  // writeDefaultAttributes fills the holder, and ownsAttr records that this method must free the
  // result.
  if (attr == null) {
    ownsAttr = true;
    TElSftpFileAttributes[] attrHolder = new TElSftpFileAttributes[1];
    attrHolder[0] = attr;
    SBSftpCommon.writeDefaultAttributes(attrHolder);
    attr = attrHolder[0];
  }

  // file type is part of the attributes from protocol version 4 on (unsigned comparison)
  if (Integer.compareUnsigned(FSFTPVersion, 3) > 0) {
    // A file type byte of 2 marks the attributes as a directory; it is set only from version 4 on,
    // and a caller-supplied attr is changed in place.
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

  // The attributes are freed only after saveToBuffer has serialized them into buffer. A
  // caller-supplied attr is left to the caller.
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

/**
 * Builds an SSH_FXP_RMDIR payload as the id followed by the path string.
 */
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
 * Builds an SSH_FXP_STAT payload. From version 4 on, a 32-bit attribute-request mask is added
 * after the path.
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
    // The mask depends on the negotiated version, so FSFTPVersion must be set before any stat
    // request is sent.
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
 * Builds an SSH_FXP_LSTAT payload with the same layout as stat, so a symbolic link is reported
 * itself rather than its target.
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
 * Builds an SSH_FXP_FSTAT payload from an open handle rather than a path; the handle is written as
 * an SSH string and logged in binary-to-string form.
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
}
