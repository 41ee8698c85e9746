package obnorix.SFTPClient;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.SBSftpCommon;
import obnorix.SFTPCommon.TElSftpCheckFileReply;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpSpaceAvailableReply;
import obnorix.SFTPCommon.TElSftpStatVFSReply;
import obnorix.SFTPCommon.TElSftpTransferManager;
import obnorix.SFTPCommon.TSBSftpAvailableSpaceEvent;
import obnorix.SFTPCommon.TSBSftpDataEvent;
import obnorix.SFTPCommon.TSBSftpFileHashEvent;
import obnorix.SFTPCommon.TSBSftpRequestInfo;
import obnorix.SFTPCommon.TSBSftpStatvfsEvent;
import obnorix.SSHCommon.SBSSHUtils;
import obnorix.SSHCommon.TElSSHTunnelConnection;

/**
 * The class representing an SFTP client.
 */
public class TElSftpClient extends TSBBaseObject
{
  protected int FSFTPVersion;
  protected TElSftpOperation FSyncRequestComplete;
  protected TElSSHTunnelConnection FTunnelConnection;
  protected TSBSftpAvailableSpaceEvent FOnAvailableSpace = new TSBSftpAvailableSpaceEvent();
  protected TSBSftpStatvfsEvent FOnStatVFS = new TSBSftpStatvfsEvent();
  protected TSBSftpDataEvent FOnExtendedReply = new TSBSftpDataEvent();
  protected TSBSftpFileHashEvent FOnFileHash = new TSBSftpFileHashEvent();
  protected byte[] FOutBuffer;
  protected int FCurrentID;
  protected short FVersions;
  protected ArrayList FTransfers;
  protected TElSharedResource FTransferCS;
  protected TElSftpOperation FSyncRequest;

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
   requestID = SBSSHUtils.readLength(pData, 0, pDataLen);
  }
  catch (Exception e)
  {
   // The default handler decides whether the exception is raised again. Otherwise a short packet
   // closes the connection.
   if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
 doError(101, "Invalid Packet");
 doCloseConnection();
 FTunnelConnection.close(false);
    return result;
  }
  TSBSftpRequestInfo[] requestPointer = new TSBSftpRequestInfo[1];
  popRequest(requestID, requestPointer);
  ri = requestPointer[0];
  // A reply to an id that is not pending is a protocol error and raises an exception instead of
  // being ignored.
  if (ri == null)
 throw new EElSFTPError(5, "Invalid request id", (byte) 0);
request = ri.ExtType;
// The first 4 bytes are the request id, so the payload is what follows it. If pDataLen is under 4,
// readLength has already failed.
buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[pDataLen - 4], false, true);
  SBBufferUtils.sbMove(pData, 4, buf, 0, pDataLen - 4);
// handled starts as true and is cleared once a typed handler takes the reply. The generic handler
// then runs only for replies that no typed handler took, including a typed reply with no listener.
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
  // A reply that cannot be parsed ends the session. The parsed object is still freed in the
  // finally block.
  if (!checkFileReply.loadFromBuffer())
  {
 doError(101, "Invalid Packet");
 doCloseConnection();
 FTunnelConnection.close(false);
  }
  else
  {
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
// For STATVFS there is no break, but handled is false after the typed handler runs, so the generic
// handler is skipped in the same way.
if (TSBBoolean.and(handled, FOnExtendedReply.method.code != null))
  FOnExtendedReply.invoke(this, buf);
// This marks any pending synchronous request as complete, whatever the type of the extended reply.
FSyncRequestComplete = FSyncRequest;
  }
  finally
  {
    String[] requestStringPointer = new String[]{request};
    SBUtils.releaseString(requestStringPointer);
    byte[][] bufPointer = new byte[][]{buf};
    SBUtils.releaseArray(bufPointer);
  }
    return result;

  }

protected final int parseFileAttributes(byte[] pData, int pOffset, TElSftpFileAttributes attributes)
{
  int result;
  result = attributes.loadFromBuffer(pData, pOffset, FSFTPVersion);
  return result;
}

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
  // Bytes 0 to 3 are the request id and bytes 4 to 7 the data length, so the data must fit in the
  // dataSize - 8 bytes that follow. The check against pData.length keeps a too-large dataSize from
  // reading past the array.
  if (dataLen < 0 || dataSize < 8 || dataLen > dataSize - 8 || dataSize > pData.length)
  {
 doError(101, "Invalid Packet");
 doCloseConnection();
 FTunnelConnection.close(false);
    return;
  }
  TSBSftpRequestInfo[] requestPointer = new TSBSftpRequestInfo[1];
  popRequest(requestID, requestPointer);
  // Only the pending-request entry is dropped here; the data itself goes to the transfer manager
  // that owns the request id.
  Object[] instancePointer = new Object[]{requestPointer[0]};
  SBUtils.freeAndNil(instancePointer);
  TSBSftpRequestInfo ri = (TSBSftpRequestInfo)(instancePointer[0]);
// The write lock keeps FTransfers from changing while it is scanned.
FTransferCS.waitToWrite();
try
{
int i, cnt;
boolean processed;
processed = false;
// The managers are tried in order until one of them accepts the id. If none does, the data is
// dropped without an error.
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

  protected final void sendOnTransportLayer(int dataSize,byte sptType)
{
  int packetType = sptType & 0xFF;
if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendOnTransportLayer1", "Sending packet: " + SBStrUtils.intToStr(packetType));
// The length prefix counts the type byte but not itself, so a 4-byte body gives a prefix of 5 and
// 9 bytes on the wire.
dataSize = dataSize + 1;
FOutBuffer[0] = (byte)((dataSize >> 24) & 0xFF);
FOutBuffer[1] = (byte)((dataSize >> 16) & 0xFF);
FOutBuffer[2] = (byte)((dataSize >> 8) & 0xFF);
FOutBuffer[3] = (byte)(dataSize & 0xFF);
FOutBuffer[4] = (byte)packetType;
TSBSftpRequestInfo pri = new TSBSftpRequestInfo();
pri.Id = FCurrentID;
pri.Request = packetType;
// The request is recorded under the current id before sending, so a fast reply can still be
// matched; the id only advances after the send returns.
pushRequest(pri);
doSend(FOutBuffer, 0, dataSize + 4);
FCurrentID = FCurrentID + 1;
}

protected final void sendOnTransportLayer(int dataSize, byte[] data, int offset, int payloadSize, byte sptType)
{
  int packetType = sptType & 0xFF;
if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendOnTransportLayer2", "Sending packet: " + SBStrUtils.intToStr(packetType));
// Here dataSize counts the body already in FOutBuffer after the type byte, and the payload is
// added to it, e.g. 13 + 100 + 1 = 114.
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
if (!SBSftp.G_DisablePacketFragmentation)
{
  // The header is the 4-byte length, the type byte and the dataSize body bytes, which come to
  // dataSize - payloadSize + 4 once dataSize has been grown; the payload is sent from the caller's
  // array without a copy.
  doSend(FOutBuffer, 0, dataSize - payloadSize + 4);
  doSend(data, offset, payloadSize);
}
else
  doSend(FOutBuffer, 0, dataSize - payloadSize + 4, data, offset, payloadSize);
FCurrentID = FCurrentID + 1;
}

protected final void sendFxpInit()
{
if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendFxpInit", "");
// Bytes 5 to 8 hold the 32-bit big-endian version that follows the type byte; with the data size
// of 4 the length prefix comes to 5.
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

}
