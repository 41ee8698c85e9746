/*
 * Handles one byte range of a download that is split across several connections. The constructor
 * takes a window of the shared multipart stream. It then either borrows the owner client or builds
 * a private client that copies the owner's settings and event handlers and routes its progress
 * back here. The private-client case also creates a self-freeing transfer thread. run starts that
 * thread, handleThreadTerminate records the outcome when it finishes, and handleProgressInternal
 * keeps the counters that a manager reads under FProgressCS.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBProgressEvent;

public class TElFTPSTransferChunk extends TSBBaseObject
{
  protected String FFilename;
  protected String FDir;
  protected long FStartPos;
  protected long FEndPos;
  protected TElMultipartStreamAccess FStreamAccess;
  protected TElStream FStream;
  protected TElSharedResource FProgressCS;
  protected TElSimpleFTPSClient FClient;
  protected boolean FDisposeClient;
  protected TElThread FThread;
  protected TElSimpleFTPSClient FOwner;
  protected long FCurrent;
  protected long FTotal;
  /**
   * Set by the manager to stop the chunk; handleProgressInternal copies it into the client's
   * cancel flag on each progress callback.
   */
  protected boolean FTerminate;
  protected TSBFTPSTransferChunkState FState;

  public TElFTPSTransferChunk(String filename, String dir, long startPos, long endPos, TElSimpleFTPSClient owner, boolean createClient, TElMultipartStreamAccess streamAccess)
  {
    this.FFilename = filename;
    this.FDir = dir;
    this.FStartPos = startPos;
    this.FEndPos = endPos;
    this.FStreamAccess = streamAccess;
    // The window is endPos - startPos bytes long (333 to 666 gives 333 bytes) and is handed back
    // through releasePart in Destroy.
    this.FStream = this.FStreamAccess.acquirePart(startPos, endPos - startPos);
    this.FProgressCS = new TElSharedResource();
    if (!createClient)
    {
      this.FClient = owner;
      this.FDisposeClient = false;
    }
    else
    {
      this.FClient = new TElSimpleFTPSClient();
      this.FDisposeClient = true;
      this.FClient.assign(owner);
      this.FClient.setOnCertificateValidate(owner.getOnCertificateValidate());
      this.FClient.setOnCertificateNeededEx(owner.getOnCertificateNeededEx());
      this.FClient.setOnSSLError(owner.getOnSSLError());
      this.FClient.setOnKeyNeeded(owner.getOnKeyNeeded());
      this.FClient.setOnControlSend(owner.getOnControlSend());
      this.FClient.setOnControlReceive(owner.getOnControlReceive());
      // Progress from the private client lands in handleProgressInternal, which rewrites FTotal
      // and FCurrent under FProgressCS.
      this.FClient.setOnProgressInternal(new TSBProgressEvent(this, "handleProgressInternal", new Class[] {TObject.class, long.class, long.class, TSBBoolean.class}));
      // Paired with doInnerClientDestroyed in handleThreadTerminate, so the owner sees both the
      // start and the end of each private client.
      owner.doInnerClientCreated(this.FClient);
      this.FClient.FForceSingleConnection = true;
      this.FThread = new TElFTPSTransferThread(this);
      ((TElFTPSTransferThread)this.FThread).setOnFinish(new TNotifyEvent(this, "handleThreadTerminate", new Class[] {TObject.class}));
      // The thread frees itself after finishing, so Destroy never touches FThread.
      this.FThread.setFreeOnTerminate(true);
    }
    this.FOwner = owner;
    this.FCurrent = 0;
    // Clamped so a reversed range reports zero, not a negative total: start 500 and end 100 gives
    // 0.
    this.FTotal = SBUtils.max(this.FEndPos - this.FStartPos, 0);
    this.FTerminate = false;
    this.FState = TSBFTPSTransferChunkState.tcsPrepared;
  }

  @Override
  public void Destroy() 
  {
    // Only a client this chunk created is freed; a borrowed owner client is left to its owner.
    if (this.FDisposeClient)
    {
      {Object[] clientRef = {this.FClient}; SBUtils.freeAndNil(clientRef);this.FClient = (TElSimpleFTPSClient)clientRef[0];}
    }
    this.FStreamAccess.releasePart(this.FStream);
    {Object[] progressRef = {this.FProgressCS}; SBUtils.freeAndNil(progressRef);this.FProgressCS = (TElSharedResource)progressRef[0];}
    {String[] filenameRef = new String[1]; system.fpc_initialize_array_unicodestring(filenameRef, 0);filenameRef[0] = this.FFilename; SBUtils.releaseString(filenameRef);this.FFilename = filenameRef[0];}
    {String[] dirRef = new String[1]; system.fpc_initialize_array_unicodestring(dirRef, 0);dirRef[0] = this.FDir; SBUtils.releaseString(dirRef);this.FDir = dirRef[0];}
    super.Destroy();
  }

  /**
   * FThread is assigned only when the chunk was built with createClient true, so only such chunks
   * can be run.
   */
  public final void run()
  {
    this.FState = TSBFTPSTransferChunkState.tcsActive;
    this.FThread.resume();
  }

  protected final void handleThreadTerminate(TObject sender)
  {
    if (!((TElFTPSTransferThread)sender).FSucceeded)
    {
      this.FState = TSBFTPSTransferChunkState.tcsFailed;
    }
    else
    {
      this.FState = TSBFTPSTransferChunkState.tcsSucceeded;
    }
    this.FOwner.doInnerClientDestroyed(this.FClient);
  }

  protected final void handleProgressInternal(TObject sender, long total, long current, TSBBoolean canceled)
  {
    // The write lock keeps total and current consistent with each other for getProgress, which
    // reads both under the read lock.
    this.FProgressCS.waitToWrite();
    try
    {
      this.FTotal = total;
      this.FCurrent = current;
    }
    finally
    {
      this.FProgressCS.done();
    }
    TSBBoolean.assign(this.FTerminate).fpcDeepCopy(canceled);
  }

  public TElFTPSTransferChunk()
  {
  }

}
