/*
 * Downloads one remote file into a stream, using several connections when the file is large
 * enough. execute first settles the byte range, asking the server with SIZE when the end is
 * unknown. If splitting applies, it carves the range into chunks: the first is received on the
 * owner's connection and the rest run on their own threads. It then polls until every chunk is
 * done, re-receiving failed chunks on the owner's connection and reporting progress. FChunksCS
 * guards the chunk list that execute, terminateActiveChunks, clearChunks and getProgress all walk,
 * and FProgressDone counts bytes already finished by the owner's connection.
 */
package obnorix.FTPSClient;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;

public class TElFTPSTransferManager extends TSBBaseObject
{
  protected String FFilename;
  protected String FDir;
  protected TElStream FStream;
  protected long FStartPos;
  protected long FEndPos;
  protected TElSimpleFTPSClient FOwner;
  protected int FConcurrentConnections;
  protected ArrayList FChunks;
  protected TElSharedResource FChunksCS;
  /**
   * Bytes received on the owner's own connection; getProgress adds the running chunks' current
   * counts on top.
   */
  protected long FProgressDone;

  public TElFTPSTransferManager(TElSimpleFTPSClient owner, String filename, String dir, TElStream stream, long startPos, long endPos)
  {
    this.FFilename = filename;
    this.FDir = dir;
    this.FStream = stream;
    this.FStartPos = startPos;
    this.FEndPos = endPos;
    this.FOwner = owner;
    this.FConcurrentConnections = this.FOwner.FConcurrentConnections;
    this.FChunks = new ArrayList();
    this.FChunksCS = new TElSharedResource();
    this.FProgressDone = 0;
  }

  @Override
  public void Destroy() 
  {
    this.clearChunks();
    {Object[] chunksRef = {this.FChunks}; SBUtils.freeAndNil(chunksRef);this.FChunks = (ArrayList)chunksRef[0];}
    {Object[] chunksCSRef = {this.FChunksCS}; SBUtils.freeAndNil(chunksCSRef);this.FChunksCS = (TElSharedResource)chunksCSRef[0];}
    super.Destroy();
  }

  /**
   * Adds a chunk under the write lock so that getProgress and the polling loop never see the list
   * mid-change.
   */
  public static final void addChunk(SimpleFTPSNestedVars908 vars, long startPos, long endPos, TElSimpleFTPSClient owner, boolean createClient, TElMultipartStreamAccess streamAccess)
  {
    vars.self.FChunksCS.waitToWrite();
    try
    {
      vars.self.FChunks.add_2(new TElFTPSTransferChunk(vars.self.FFilename, vars.self.FDir, startPos, endPos, owner, createClient, streamAccess));
    }
    finally
    {
      vars.self.FChunksCS.done();
    }
  }

  public final void execute()
  {
    try
    {
      SimpleFTPSNestedVars908 vars = new SimpleFTPSNestedVars908();
      TSBBoolean canceled = new TSBBoolean();
      vars.self = this;
      // A negative start is treated as the file beginning.
      long startPos = (vars.self.FStartPos <= 0) ? 0 : vars.self.FStartPos;
      long endPos = vars.self.FEndPos, size = -1;
      // An end below 1 or before the start means the end is unknown, so the size must come from
      // the server or stay -1.
      if (vars.self.FEndPos < 1 || vars.self.FEndPos < startPos)
      {
        endPos = 0;
        if (vars.self.FOwner.FExtSIZESupported && vars.self.FOwner.FUseSIZECmd)
        {
          String resp;
          if (vars.self.FOwner.sendCmd("SIZE " + vars.self.FOwner.quoteParams(vars.self.FFilename), SBSimpleFTPS.SizeAccCodes) == 213)
          {
            resp = vars.self.FOwner.getLastReply();
            // the size follows the reply code
            endPos = SBStrUtils.strToInt64Def(SBStrUtils.stringSubstring(resp, 4 + 1, (vars.self.FOwner.getLastReply() == null ? 0 : vars.self.FOwner.getLastReply().length()) - 3 - 3), 0);
          }
        }
        // A zero here means SIZE was not used, did not return 213, or did not parse; size then
        // stays -1, which forces the single-connection path. For example, with start 0 and a reply
        // giving 1000, endPos is 1000 and size is 1000.
        if (endPos != 0)
        {
          size = endPos - startPos;
        }
        else
        {
          endPos = vars.self.FEndPos;
        }
      }
      else
      {
        size = vars.self.FEndPos - startPos;
        endPos = vars.self.FEndPos;
      }
      // Splitting requires a known size of at least the owner's minimum, two or more connections,
      // and a transfer type other than 0; otherwise the whole range goes over one connection.
      if (size != -1 && size >= vars.self.FOwner.FMinSizeForConcurrentDownload && vars.self.FConcurrentConnections >= 2 && vars.self.FOwner.FTransferType != 0)
      {
        TElFTPSTransferChunk chunk = null;
        TElMultipartStreamAccess stream = new TElMultipartStreamAccess(vars.self.FStream, size);
        try
        {
          // Integer division leaves a remainder, e.g. size 1000 over 3 connections gives 333-byte
          // parts: 0-333, 333-666 and 666-999, the last stretched to 1000.
          long currChunkSize = size / vars.self.FConcurrentConnections;
          long currEnd = 0;
          long currStart = vars.self.FStartPos;
          int lastPart = vars.self.FConcurrentConnections - 1, i = -1;
          if (lastPart >= 0)
          while (true)
          {
            i++;
            currEnd = currStart + currChunkSize;
            // Each part's end is capped at endPos so no part reads past the range.
            currEnd = endPos < currEnd ? endPos : currEnd;
            if (vars.self.FConcurrentConnections - 1 == i && endPos > currEnd)
            {
              currEnd = endPos;
            }
            if (i != 0)
            {
              // Parts after the first get a private client and thread and go into the list so they
              // can be run, polled and freed.
              addChunk(vars, currStart, currEnd, vars.self.FOwner, true, stream);
            }
            else
            {
              // the first part is received on the owner's own connection
              chunk = new TElFTPSTransferChunk(vars.self.FFilename, vars.self.FDir, currStart, currEnd, vars.self.FOwner, false, stream);
            }
            if (!(lastPart > i))
              break;
            currStart = currEnd;
          }
          vars.self.FChunksCS.waitToRead();
          try
          {
            // Starts the threads of all listed parts before the owner begins its own part, so the
            // downloads overlap.
            int lastRun = vars.self.FChunks.getCount() - 1, j = -1;
            if (lastRun >= 0)
            while (true)
            {
              j++;
              ((TElFTPSTransferChunk)vars.self.FChunks.getItem(j)).run();
              if (!(lastRun > j))
                break;
            }
          }
          finally
          {
            vars.self.FChunksCS.done();
          }
          boolean freeChunk = true;
          try
          {
            // The flag is raised only for the owner's own receive and lowered in finally, even
            // when receive throws.
            vars.self.FOwner.FForceSingleConnection = true;
            try
            {
              try
              {
                vars.self.FOwner.receive(vars.self.FFilename, chunk.FStream, chunk.FStartPos, chunk.FEndPos);
                freeChunk = true;
              }
              catch (java.lang.Throwable e)
              {
                // a failed first part is handed to the chunk list, which now owns it
                freeChunk = false;
                vars.self.FChunksCS.waitToWrite();
                try
                {
                  vars.self.FChunks.add_2(chunk);
                }
                finally
                {
                  vars.self.FChunksCS.done();
                }
              }
            }
            finally
            {
              vars.self.FOwner.FForceSingleConnection = false;
            }
            // The owner's part is counted as finished bytes once its receive call returns or its
            // failure has been caught.
            vars.self.FProgressDone = chunk.FEndPos - chunk.FStartPos;
          }
          finally
          {
            if (freeChunk)
            {
              {Object[] chunkRef = {chunk}; SBUtils.freeAndNil(chunkRef);chunk = (TElFTPSTransferChunk)chunkRef[0];}
            }
          }
          // Marks the last time a part finished, so progress is reported only after more than 1000
          // ticks pass without one.
          int lastGotProgressTickCount = (int)SBDateUtils.getTickCount();
          while (true)
          {
            boolean allchunksdone = true;
            vars.self.FChunksCS.waitToWrite();
            try
            {
              int lastChunk = vars.self.FChunks.getCount() - 1, k = -1;
              if (lastChunk >= 0)
              while (true)
              {
                k++;
                // Chunks in state ordinal 3 are received again on the owner's connection,
                // rewinding their stream part to position 0 first.
                if (((TElFTPSTransferChunk)vars.self.FChunks.getItem(k)).FState.fpcOrdinal() == 3)
                {
                  try
                  {
                    vars.self.FOwner.FForceSingleConnection = true;
                    try
                    {
                      try
                      {
                        ((TElFTPSTransferChunk)vars.self.FChunks.getItem(k)).FStream.setPosition(0);
                        vars.self.FOwner.receive(vars.self.FFilename, ((TElFTPSTransferChunk)vars.self.FChunks.getItem(k)).FStream, ((TElFTPSTransferChunk)vars.self.FChunks.getItem(k)).FStartPos, ((TElFTPSTransferChunk)vars.self.FChunks.getItem(k)).FEndPos);
                        ((TElFTPSTransferChunk)vars.self.FChunks.getItem(k)).FState = TSBFTPSTransferChunkState.tcsSucceeded;
                        vars.self.FProgressDone += ((TElFTPSTransferChunk)vars.self.FChunks.getItem(k)).FEndPos - ((TElFTPSTransferChunk)vars.self.FChunks.getItem(k)).FStartPos;
                        lastGotProgressTickCount = (int)SBDateUtils.getTickCount();
                      }
                      catch (java.lang.Throwable e)
                      {
                        // Only a failure while the owner's socket is in state 4 is absorbed: the
                        // chunk stays pending and is retried on a later pass. Any other failure
                        // propagates.
                        if (vars.self.FOwner.getSocket().getState() != 4)
                        {
                          throw e;
                        }
                        allchunksdone = false;
                      }
                    }
                    finally
                    {
                      vars.self.FOwner.FForceSingleConnection = false;
                    }
                  }
                  catch (java.lang.Exception e)
                  {
                    // Both branches rethrow; when the handler returns false, running chunks are
                    // stopped first.
                    if (!SBBaseClasses.defaultExceptionHandler(e, vars.self.getInternalObjectID()))
                    {
                      vars.self.terminateActiveChunks();
                      throw e;
                    }
                    else
                    {
                      throw e;
                    }
                  }
                }
                else
                  if (((TElFTPSTransferChunk)vars.self.FChunks.getItem(k)).FState.fpcOrdinal() != 2)
                  {
                    allchunksdone = false;
                  }
                if (!(lastChunk > k))
                  break;
              }
            }
            finally
            {
              vars.self.FChunksCS.done();
            }
            if (allchunksdone)
            {
              break;
            }
            // tick differences are compared unsigned
            if (Integer.compareUnsigned(SBDateUtils.tickDiff(lastGotProgressTickCount, (int)SBDateUtils.getTickCount()), 1000) > 0)
            {
              // canceled is reset before each report; doProgress receives FProgressDone with a
              // total of 0.
              TSBBoolean.assign(false).fpcDeepCopy(canceled);
              vars.self.FOwner.doProgress(vars.self.FProgressDone, 0, canceled);
            }
            // Yields the processor between passes instead of blocking, so the loop keeps polling.
            Thread.sleep(0);
          }
        }
        finally
        {
          // Stops any running threads before the chunks and the shared stream access are freed,
          // whether the loop ended or threw.
          vars.self.terminateActiveChunks();
          vars.self.clearChunks();
          {Object[] streamRef = {stream}; SBUtils.freeAndNil(streamRef);stream = (TElMultipartStreamAccess)streamRef[0];}
        }
      }
      else
      {
        vars.self.FOwner.FForceSingleConnection = true;
        try
        {
          // Single-connection path, which receives the requested range as given.
          vars.self.FOwner.receive(vars.self.FFilename, vars.self.FStream, vars.self.FStartPos, vars.self.FEndPos);
        }
        finally
        {
          vars.self.FOwner.FForceSingleConnection = false;
        }
      }
    }
    catch (java.lang.Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }

  protected final void terminateActiveChunks()
  {
    try
    {
      int lastIndex, i;
      this.FChunksCS.waitToWrite();
      try
      {
        lastIndex = this.FChunks.getCount() - 1;
        i = -1;
        if (lastIndex >= 0)
        while (true)
        {
          i++;
          // Only chunks in state ordinal 1 are signalled; FTerminate reaches the client on its
          // next progress callback.
          if (((TElFTPSTransferChunk)this.FChunks.getItem(i)).FState.fpcOrdinal() == 1)
          {
            try
            {
              ((TElFTPSTransferChunk)this.FChunks.getItem(i)).FTerminate = true;
              // Polls every 20 ms until handleThreadTerminate moves the chunk out of that state.
              // handleThreadTerminate takes no FChunksCS lock, so holding the write lock here does
              // not block it.
              while (((TElFTPSTransferChunk)this.FChunks.getItem(i)).FState.fpcOrdinal() == 1)
              {
                Thread.sleep(20);
              }
            }
            catch (java.lang.Exception e)
            {
              // A caught exception, such as an interrupted sleep, propagates only when the handler
              // returns true.
              if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
              {
                throw e;
              }
            }
          }
          if (!(lastIndex > i))
            break;
        }
      }
      finally
      {
        this.FChunksCS.done();
      }
    }
    catch (java.lang.Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }

  protected final void clearChunks()
  {
    int lastIndex, i;
    // Threads are stopped first so no chunk is freed while its thread still runs.
    this.terminateActiveChunks();
    this.FChunksCS.waitToWrite();
    try
    {
      lastIndex = this.FChunks.getCount() - 1;
      i = -1;
      if (lastIndex >= 0)
      while (true)
      {
        i++;
        ((TElFTPSTransferChunk)this.FChunks.getItem(i)).Free();
        if (!(lastIndex > i))
          break;
      }
      this.FChunks.clear();
    }
    finally
    {
      this.FChunksCS.done();
    }
  }

  protected final void getProgress(long[] done, long[] total)
  {
    int lastIndex, i;
    // done starts from the owner's finished bytes and gains each listed chunk's current count;
    // total sums the chunks' totals.
    done[0] = this.FProgressDone;
    total[0] = 0;
    this.FChunksCS.waitToWrite();
    try
    {
      lastIndex = this.FChunks.getCount() - 1;
      i = -1;
      if (lastIndex >= 0)
      while (true)
      {
        i++;
        TElFTPSTransferChunk chunk = (TElFTPSTransferChunk)this.FChunks.getItem(i);
        // The lock order is FChunksCS first, then each chunk's FProgressCS, matching
        // handleProgressInternal, which takes only the latter.
        chunk.FProgressCS.waitToRead();
        try
        {
          total[0] += chunk.FTotal;
          // Chunks in state ordinal 3 add to total but not to done, because they will be received
          // again from the start.
          if (chunk.FState.fpcOrdinal() != 3)
          {
            done[0] += chunk.FCurrent;
          }
        }
        finally
        {
          chunk.FProgressCS.done();
        }
        if (!(lastIndex > i))
          break;
      }
    }
    finally
    {
      this.FChunksCS.done();
    }
  }

  public TElFTPSTransferManager()
  {
  }

  // lets checked exceptions pass through methods that do not declare them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast is erased at run time, so the original throwable, checked or not, propagates
    // unchanged; the RuntimeException return type lets callers write throw rethrow(thrown).
    throw (T)thrown;
  }

}
