/*
 * A stream that stores nothing and only tracks a position and a size, so bytes read or written
 * through it are counted but never kept or filled in. read and writeEx both move the position
 * forward by count and grow the size to match, so after writing, the length equals the furthest
 * position reached.
 */
package obnorix.MIME;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TSBSeekOrigin;

public class TNullMIMEStream extends TElCustomMIMEStream
{
  protected long fPosition;
  protected long fSize;
  public void setSize(long value)
  {
    this.fSize = value;
    // Shrinking the size below the position pulls the position back to the new end: size 10 with
    // position 15 leaves position 10.
    if (value < fPosition)
      fPosition = value;
  }
  public TNullMIMEStream(long size) 
  {
    super();
    fPosition = 0;
    // A zero or negative size gives an empty stream; a size of -5 becomes 0.
    if (size > 0)
      this.fSize =  size;
    else
      this.fSize = 0;
  }

  public TNullMIMEStream()
  {
  }
  
  public long getLength()
  {
    return this.fSize;
  }

  public void setLength(long value)
  {
  }

  public int read(byte[] buffer, int offset, int count)
  {
    // The buffer is never touched; reading 4 bytes at position 8 of a 10-byte stream returns 4 and
    // moves both position and size to 12.
    fPosition += count;
    if (fSize < fPosition)
       this.fSize = fPosition;
    return count;
  }

  public int writeEx(byte[] buffer, int offset, int count)
  {
    fPosition += count;
    if (fSize < fPosition)
       this.fSize = fPosition;
    return count;
  }

  public void setPosition(long value)
  {
    // Goes through seek with the from-beginning origin, so value becomes the position as given.
    seek(value, TSBSeekOrigin.soFromBeginning);
  }

  public long seek(long offset, TSeekOrigin origin)
  {
    switch (origin.fpcOrdinal()) {
      case 0 : 
      {
        fPosition = offset;
        break;
      }
      case 1 : 
      case 2 : 
      {
        fPosition += offset;
        break;
      }
    }
    return fPosition;
  }

  public long getPosition()
  {
    return fPosition;
  }

  // Dispatches to the class's virtual constructor, resolved by method name.
  public static TNullMIMEStream create(Class<? extends TElCustomMIMEStream> cls)
  {
    CreateProc proc = new CreateProc();
    new CreateProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(proc);
    return proc.invoke();
  }

  public static TNullMIMEStream create__fpcvirtualclassmethod__(Class<? extends TElCustomMIMEStream> cls)
  {
    // Built with size 0, so the stream starts empty at position 0.
    return new TNullMIMEStream(0L);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }
  
  private static final class CreateProc extends FpcBaseProcVarType
  {
    public CreateProc() {
    }

    public CreateProc(Object instance, String methodName, Class[] params) {
      super(instance, methodName, params);
    }

    public CreateProc(TMethod method) {
      super(method);
    }

    public final TNullMIMEStream invoke() {
      Object result = invokeObjectFunc(new Object[] {});
      return (TNullMIMEStream)result;
    }
  }
}
