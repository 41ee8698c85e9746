/*
 * Provides a TElStream whose content lives in a temporary disk file, opened through
 * RandomAccessFile. A constructor creates the file, optionally fills it from an input stream and
 * rewinds it. After that, read, write, seek and setLength act on the file, each after checkClosed.
 * On close, doClose copies the whole file to the output stream given at construction, if there is
 * one, and then closes the file. clear truncates the file and drops that output stream.
 */
package obnorix.Base;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TElTempFileStream extends obnorix.Base.TElStream
{
    /**
     * Directory for the temporary file; null or empty means the system default temporary
     * directory.
     */
    protected String FTempPath;
    protected String FFileName;
    /**
     * Stays null with the no-argument constructor and is set to null by doClose.
     */
    protected java.io.RandomAccessFile FFile;
    /**
     * Receives a full copy of the file on close; null means nothing is copied.
     */
    protected java.io.OutputStream FOutStream;
    
    protected void doClose()
    {
        try
        {
            // The copy out happens before the file is closed; if it throws, the file stays open
            // and FFile keeps its value.
            saveOnClose();
            FFile.close();
            FFile = (java.io.RandomAccessFile)null;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    public TElTempFileStream(String TempPath, java.io.InputStream Stream)
    {
        super();
        byte[] buf = (byte[])null;
        
        int bytesRead = 0;
        try
        {
            FTempPath = TempPath;
            java.io.File tmpFile = (null);
            if ((TempPath == null ? 0 : TempPath.length()) <= 0)
            {
                // The file name gets the prefix "sbb" and the suffix "strm".
                tmpFile = java.io.File.createTempFile("sbb","strm");
            }
            else
            {
                tmpFile = File.createTempFile("sbb","strm",new File(FTempPath));
            }
            FFileName = tmpFile.getAbsolutePath();
            // The file is removed only when the JVM exits normally, not when this stream closes.
            tmpFile.deleteOnExit();
            FFile = (java.io.RandomAccessFile)null;
            {
                FFile = new RandomAccessFile(tmpFile, "rw");
                if (Stream != null)
                {
                    buf = new byte[65536];
                    try
                    {
                        while (true)
                        {
                            // Copies until read returns -1, and a read of 0 bytes simply repeats;
                            // the outer loop runs once.
                            do
                            {
                                bytesRead = Stream.read(buf, 0, (buf != null ? buf.length : 0));
                                if (bytesRead > 0)
                                {
                                    FFile.write(buf, 0, bytesRead);
                                }
                                if (bytesRead == -1)
                                {
                                    break;
                                }
                            }
                            while (true);
                            break;
                        }
                    }
                    catch (Exception e)
                    {
                        // A failed copy is rethrown only if defaultExceptionHandler returns true;
                        // otherwise construction goes on with the part already copied.
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                        {
                            throw e;
                        }
                    }
                    // Rewinds so the first read returns the copied data from its beginning.
                    FFile.seek((long)(0));
                }
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    public TElTempFileStream()
    {
        super();
    }
    
    public TElTempFileStream(String TempPath, java.io.OutputStream OutStream)
    {
        // Creates an empty temporary file; its content goes to OutStream on close.
        this(TempPath, (java.io.InputStream)null);
        FOutStream = OutStream;
    }
    
    public void Destroy()
    {
        super.Destroy();
    }
    
    public TElTempFileStream(String TempPath, java.io.InputStream Stream, java.io.OutputStream OutStream)
    {
        this(TempPath, Stream);
        FOutStream = OutStream;
    }
    
    public final void clear() throws IOException
    {
        checkClosed();
        // RandomAccessFile.setLength(0) also moves the file pointer back to 0.
        FFile.setLength((long)(0));
        // Once the output stream is dropped, closing copies nothing out.
        FOutStream = (java.io.OutputStream)null;
    }
    
    @Override
    public long getLength()
    {
        try
        {
            checkClosed();
            return FFile.length();
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    public String getFileName()
    {
        return FFileName;
    }
    
    public int read(byte[] Buffer, int Offset, int Count)
    {
        try
        {
            int result = 0;
            checkClosed();
            result = FFile.read(Buffer, Offset, Count);
            // RandomAccessFile returns -1 at end of file; callers get 0 instead.
            if (result < 0)
            {
                return 0;
            }
            return result;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    protected final void saveOnClose() throws IOException
    {
        byte[] buf = (byte[])null;
        int bytesRead = 0;
        
        if (FOutStream != null)
        {
            // Copies from offset 0 whatever the current position, so the whole content is written;
            // exceptions follow the same handler rule as in the constructor.
            FFile.seek((long)(0));
            buf = new byte[65536];
            try
            {
                while (true)
                {
                    do
                    {
                        bytesRead = FFile.read(buf, 0, (buf != null ? buf.length : 0));
                        if (bytesRead > 0)
                        {
                            FOutStream.write(buf, 0, bytesRead);
                        }
                        if (bytesRead == -1)
                        {
                            break;
                        }
                    }
                    while (true);
                    break;
                }
            }
            catch (Exception e)
            {
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                {
                    throw e;
                }
            }
        }
    }
    
    public long seek(long Offset, obnorix.Base.TSBSeekOrigin Origin)
    {
        try
        {
            checkClosed();
            // Ordinal 0 seeks from the start, 1 from the current position and 2 from the end; with
            // a 100-byte file, seek(-10, origin 2) returns 90. Any other ordinal leaves the
            // position as it is and returns it.
            switch(Origin.fpcOrdinal())
            {
                
                case 0:
                    FFile.seek(Offset);
                    break;
                case 1:
                    FFile.seek((Offset + FFile.getFilePointer()));
                    break;
                case 2:
                    FFile.seek((Offset + FFile.length()));
                    break;
            }
            return FFile.getFilePointer();
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    @Override
    public void setLength(long Value)
    {
        try
        {
            checkClosed();
            // Shrinking below the file pointer moves the pointer to the new end; growing leaves it
            // where it is.
            FFile.setLength(Value);
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    public void write(byte[] Buffer, int Offset, int Count)
    {
        try
        {
            checkClosed();
            FFile.write(Buffer, Offset, Count);
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    // rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
}
