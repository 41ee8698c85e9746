/*
 * Presents a remote file, opened through a TElSftpClient owner, as a seekable stream whose reads
 * and writes go to the owner's synchronous calls at the stream's own offset. Every call into the
 * owner first forces synchronous mode and restores the saved mode in a finally block. The size is
 * cached in FSize and fetched again only while FModified is set, which is after construction and
 * after any write. doClose and Destroy both close the remote handle through cleanup.
 */
package obnorix.SFTPClient;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBSeekOrigin;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TSBSftpFileAttributesEvent;

public class TElSftpStream extends TElStream
{
  TElSftpFileAttributes FAttributes;
  TElSftpClient FOwner;
  /**
   * Offset for the next read or write; seek sets it without any range check.
   */
  long FPosition;
  long FSize;
  /**
   * True while FSize may be stale; write sets it in its finally block, so even a failed write
   * forces the next size query.
   */
  boolean FModified;
  byte FHandle[];

  static {
    fpc_init_typed_consts_helper();
  }

  protected TElSftpStream(TElSftpClient owner, String path, int mode)
  {
    super();
    try {
      this.FAttributes = new TElSftpFileAttributes();

      FOwner = owner;
      this.FPosition = 0L;
      FSize = 0L;
      FModified = true;
      boolean ASync = owner.getSynchronousMode();
      FOwner.setSynchronousMode(true);
      try {
         FHandle =  FOwner.openFileSync(path, mode, null);
      } catch  (EElSFTPError E) {
         throw new FileNotFoundException(E.getMessage());
      } catch  (Exception E1) {
         throw E1;
      } finally {
         FOwner.setSynchronousMode(ASync);
      }
    } catch (Throwable T) {
      throw rethrowUnchecked(T);
    }
  }
  final void handleAttributes(TObject Sender, TElSftpFileAttributes Attributes)
  { Attributes.copyTo(FAttributes); }

  final long  getFileSize()
  {
    try {
      long Result = 0L;
      TSBSftpFileAttributesEvent hndlr = new TSBSftpFileAttributesEvent();
      if (!FModified)
      {
        Result = FSize;
      }
      else
      {
        boolean ASync = FOwner.getSynchronousMode();
        FOwner.setSynchronousMode(true);
        // Saves the owner's current handler into hndlr so the finally block can restore it, then
        // installs handleAttributes by name and parameter types; renaming that method breaks the
        // binding.
        FOwner.getOnFileAttributes().fpcDeepCopy(hndlr);
        FOwner.setOnFileAttributes(new TSBSftpFileAttributesEvent(this, "handleAttributes", new Class[] {TObject.class, TElSftpFileAttributes.class}));
        try
        {
          FOwner.requestAttributesSync(FHandle);
        }
        catch (EElSFTPError E)
        {
          if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
          {
            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SFTPClient", "SBSftp", "TElSftpStream", "GetFileSize", E);
          }
          // Callers get an IOException with no message; the SFTP error is written only to the
          // dumper, when one is set with a nonzero level.
          throw new IOException();
        }
        catch (Exception E1)
        {
          throw E1;
        }
        finally
        {
          FOwner.setSynchronousMode(ASync);
          FOwner.setOnFileAttributes(hndlr);
        }
        // Reads the size that handleAttributes copied into FAttributes during
        // requestAttributesSync.
        Result = FAttributes.getSize();
        FSize = Result;
        FModified = false;
      }

      return Result;
    } catch (Throwable T) {
      throw rethrowUnchecked(T);
    }
  }
  /**
   * Only grows the file by appending at the end in 1 MiB writes; shrinking throws
   * UnsupportedOperationException. Example: from 100 to 2,500,000 bytes, Diff is 2,499,900, N is 2
   * and Ost is 402,748, so two full writes, then one of 402,748 bytes, leaving the position at the
   * new end.
   */
  final void setFileSize(long value)
  {
    byte buf[] = new byte[]{};

    long OldSize = getFileSize();
    if (OldSize == value) return;

    if (OldSize > value)
      throw new UnsupportedOperationException();
    buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[1024*1024], false, true);
    long Diff = value - OldSize;
    long N = Diff / (1024*1024);
    long Ost = Diff % (1024*1024);

    seek(0L, TSBSeekOrigin.soFromEnd);
    while (!(N <= 0L))
    {
      write(buf, 0, 1024*1024);
      N--;
    }
    if (Ost > 0L)
      write(buf, 0, (int)Ost);
  }

  @Override
  protected void doClose()
  {
    cleanup();
  }

  /**
   * A close error is rethrown only when defaultExceptionHandler returns true; otherwise
   * FAttributes is still released.
   */
  final void cleanup()
  {
    boolean ASync = FOwner.getSynchronousMode();
    FOwner.setSynchronousMode(true);
    try
    {
      try
      {
        FOwner.closeHandleSync(FHandle);
      }
      catch (Exception E)
      {
        if (SBBaseClasses.defaultExceptionHandler(E, ""))
          throw E;
      }

      // freeAndNil works on a one-element array so its result can be written back into the field.
      Object Attributes[] = {FAttributes};
      SBUtils.freeAndNil(Attributes);
      FAttributes = (TElSftpFileAttributes) Attributes[0];
    }
    finally
    {
      FOwner.setSynchronousMode(ASync);
    }
  }

  @Override
  public void Destroy()
  {
    cleanup();
    super.Destroy();
  }

  @Override
  public int read(byte []Buffer, int Offset, int Count)
  {
    try {
      int Result = 0;
      boolean ASync = FOwner.getSynchronousMode();
      FOwner.setSynchronousMode(true);
      try
      {
        Result = FOwner.readSync(FHandle, FPosition, Buffer, Offset, Count);
        // The offset advances by the count returned, not by Count.
        FPosition = FPosition + Result;
      }
      catch (EElSFTPError E)
      {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
          SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SFTPClient", "SBSftp", "TElSftpStream", "Read", E);
        }
        throw new IOException();
      }
      catch (Exception E1)
      {
        // Non-SFTP errors are rethrown only when defaultExceptionHandler returns true; otherwise
        // read reports 0 bytes.
        if (SBBaseClasses.defaultExceptionHandler(E1, ""))
          throw E1;
        Result = 0;
      }
      finally
      {
        FOwner.setSynchronousMode(ASync);
      }

      return Result;
    } catch (Throwable T) {
      throw rethrowUnchecked(T);
    }
  }


  @Override
  public void write(byte []Buffer, int Offset, int Count)
  {
    try {
      boolean ASync = FOwner.getSynchronousMode();
      FOwner.setSynchronousMode(true);
      try
      {
        FOwner.writeSync(FHandle, FPosition, Buffer, Offset, Count);
        FPosition = FPosition + Count;
      }
      catch (EElSFTPError E)
      {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
          SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SFTPClient", "SBSftp", "TElSftpStream", "Write", E);
        throw new IOException();
      }
      finally
      {
        FOwner.setSynchronousMode(ASync);
        FModified = true;
      }
    } catch (Throwable T) {
      throw rethrowUnchecked(T);
    }
  }


  @Override
  public long seek(long Offset, TSBSeekOrigin Origin)
  {
    // origin ordinals: 0 = from beginning, 1 = from current, 2 = from end
    switch (Origin.fpcOrdinal())
    {
      case 0:
        FPosition = Offset;
      break;
      case 1:
        FPosition = FPosition + Offset;
      break;
      case 2:
        // May query the server when the cached size is stale; with size 1000 and Offset -10 the
        // position becomes 990.
        FPosition = Offset + getFileSize();
      break;
    }
    // Any other ordinal leaves the position unchanged; negative or past-end results are kept.
    return FPosition;
  }

  @Override
  public long getLength()
  {
    return getFileSize();
  }
  @Override
  public void setLength(long value)
  {
    setFileSize(value);
  }


  /**
   * Returns the handle array itself, not a copy.
   */
  public byte[] getHandle()
  { return FHandle; }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Leaves FOwner and FHandle null, so any method reaching the owner throws NullPointerException
   * until they are set.
   */
  public TElSftpStream() {}

  // lets checked exceptions pass through methods that do not declare them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    // The cast to T is erased, so the throwable is thrown unchanged; the return type only lets
    // callers write throw before the call.
    throw (T) thrown;
  }
}
