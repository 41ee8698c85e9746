/*
 * Adapts java.io.RandomAccessFile to the TElStream interface. A file is opened by name, either
 * with a raw RandomAccessFile mode string or with a bit-flag open mode. read, write, seek and the
 * length accessors each call checkClosed first and throw if no file is open. doClose releases any
 * valid lock and then closes the file. Checked I/O exceptions are rethrown unchanged through the
 * rethrow helper, not wrapped.
 */
package obnorix.Base;

import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.freepascal.rtl.system;

public class TElFileStream extends TElStream {
   protected RandomAccessFile FFile = null;
   protected FileLock FLock = null;
   protected String FFileName = "";

   static {
      fpc_init_typed_consts_helper();
   }

   protected TElFileStream() {
   }

   /**
    * mode is passed straight to RandomAccessFile, so it must be one of the strings that class
    * accepts, such as "r" or "rw"; an invalid mode or a missing file for "r" throws.
    */
   public TElFileStream(String fileName, String mode, boolean useLocking) {
      try {
         this.FFile = new RandomAccessFile(fileName, mode);
         this.FLock = null;
         this.FFileName = fileName;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public TElFileStream(String fileName, int openMode) {
      try {
         // Setting any of bits 1, 4 or 8 opens the file read-write; with none of them set it opens
         // read-only. For example, openMode 5 sets bits 1 and 4, so the file opens "rw" and is
         // then truncated.
         int truncateBit = 1;
         int writeBit = 4;
         boolean writable = (openMode & truncateBit) != 0 || (openMode & writeBit) != 0 || (openMode & 8) != 0;
         RandomAccessFile file = new RandomAccessFile(fileName, writable ? "rw" : "r");
         this.FFile = file;
         this.FLock = null;
         this.FFileName = fileName;
         // RandomAccessFile keeps existing content in "rw" mode, so truncation must be done
         // explicitly with setLength(0).
         if ((openMode & truncateBit) != 0) {
            file.setLength(0L);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public void Destroy() {
      this.close();
   }

   @Override
   protected void doClose() {
      try {
         // Any lock still valid is released before the file it belongs to is closed.
         if (this.FLock != null && this.FLock.isValid()) {
            this.FLock.release();
         }

         if (this.FFile != null) {
            this.FFile.close();
         }

      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public final String getFileName() {
      return this.FFileName;
   }

   @Override
   public long getLength() {
      try {
         this.checkClosed();
         if (this.FFile == null) {
            throw new Exception("TElFileStream is not initialized");
         }

         return this.FFile.length();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public void setLength(long value) {
      try {
         this.checkClosed();
         if (this.FFile == null) {
            throw new Exception("TElFileStream is not initialized");
         }

         this.FFile.setLength(value);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Reads up to count bytes into a temporary buffer, then copies the bytes actually read into buf
    * starting at ofs. It returns 0 both at end of file (RandomAccessFile.read gives -1) and when
    * count is 0. For example, with count 10 and 4 bytes left in the file, buf[ofs..ofs+3] is
    * filled and 4 is returned.
    */
   @Override
   public int read(byte[] buf, int ofs, int count) {
      try {
         int bytesRead = 0;
         byte[] buffer = new byte[0];
         this.checkClosed();
         if (this.FFile == null) {
            throw new Exception("TElFileStream is not initialized");
         }

         buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[count], false, true);
         int readCount = this.FFile.read(buffer, 0, count);
         if (readCount > 0) {
            int last = readCount - 1;
            if (last >= 0) {
               int index = -1;

               // The index starts at -1 and is pre-incremented, so the loop copies indices 0
               // through last; for readCount 3 it copies buffer[0..2] into buf[ofs..ofs+2].
               do {
                  index++;
                  buf[index + ofs] = (byte)(buffer[index] & 255);
               } while(last > index);
            }

            bytesRead = readCount;
         }

         return bytesRead;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Copies count bytes from buf at ofs into a zero-based buffer, then writes them at the current
    * file pointer, advancing it by count. With count 0 the copy loop is skipped and nothing is
    * written.
    */
   @Override
   public void write(byte[] buf, int ofs, int count) {
      try {
         byte[] buffer = new byte[0];
         this.checkClosed();
         if (this.FFile == null) {
            throw new Exception("TElFileStream is not initialized");
         }

         buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[count], false, true);
         int last = count - 1;
         if (last >= 0) {
            int index = -1;

            do {
               index++;
               buffer[index] = (byte)(buf[index + ofs] & 255);
            } while(last > index);
         }

         this.FFile.write(buffer, 0, count);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public long seek(long offset, TSBSeekOrigin origin) {
      try {
         this.checkClosed();
         if (this.FFile == null) {
            throw new Exception("TElFileStream is not initialized");
         }

         // Ordinal 0 seeks to offset as an absolute position, 1 moves it relative to the current
         // pointer and 2 moves it relative to the file length. Any other ordinal leaves the
         // position unchanged. For example, with length 100, seek(-10, ordinal 2) moves to 90. The
         // new absolute position is returned in every case.
         int originOrdinal = origin.fpcOrdinal();
         if (originOrdinal >= 0) {
            switch(originOrdinal) {
            case 0:
               this.FFile.seek(offset);
               break;
            case 1: {
               RandomAccessFile file = this.FFile;
               file.seek(offset + file.getFilePointer());
               break;
            }
            case 2: {
               RandomAccessFile file = this.FFile;
               file.seek(offset + file.length());
               break;
            }
            default:
               break;
            }
         }

         return this.FFile.getFilePointer();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public static void fpc_init_typed_consts_helper() {
   }

   /**
    * Casting to the inferred unchecked type parameter lets any Throwable, checked ones included,
    * be thrown without wrapping. The RuntimeException return type exists only so callers can write
    * throw rethrow(thrown).
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
