/*
 * Wraps a source TElStream that supplies bytes for MIME encoding, optionally capped at a byte
 * count, and adds a line-split length. reInit is used by the three-argument constructor and by
 * setStream. It flushes, installs the stream, the byte budget and the split length, and clears the
 * error flag and the per-line character count. The protected readFromInnerStream helpers pull
 * bytes from the source and lower the budget, while _CopyTo drains this stream through read into
 * another stream in chunks. Class-level defaults and factories go through small FpcBaseProcVarType
 * wrappers that call a static method named by a string for a given class.
 */
package obnorix.MIME;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStream;

public class TElMimeEncodingStream extends TElCustomMIMEStream
{
    /**
     * Cleared by reInit and reported by getIsErrorOccured.
     */
    protected boolean fErrorOccured;

    protected TElStream fStream ;

    /**
     * -1 means reads from fStream are unbounded; any other value is the count still allowed,
     * lowered by each read in readFromInnerStream.
     */
    protected int fStreamLen ;

    /**
     * A zero passed to reInit is replaced by the class default from getSplitOutLenDefault.
     */
    protected int fSplitOnLen ;

    /**
     * Reset to 0 whenever reInit installs a new stream.
     */
    protected int fCharInLineCount ;

    static {
        fpc_init_typed_consts_helper();
    }

    public void  reInit(TElStream srcStream, int srcStreamLength, int splitOnLength) {
        // flush runs before any field changes, so it still sees the previous stream and counters.
        flush();
        fStream = srcStream;
        fStreamLen = srcStreamLength;
        fSplitOnLen = splitOnLength;
        if (splitOnLength == 0)
        	this.fSplitOnLen = getSplitOutLenDefault(getClass());
        fErrorOccured = false;
        fCharInLineCount = 0;
        
    }

    public void  setStream(TElStream value) {
        // Length -1 leaves reads unbounded, and split length 0 picks the class default.
        reInit(value, -1, 0);
        
    }

    protected static int getSplitOutLenDefault__fpcvirtualclassmethod__(Class<? extends TElMimeEncodingStream> elMimeEncodingStreamCls)
    {
        // The base default is the first entry of SBMIMEEnc.cSplitOutLenDefByEnc.
        return SBMIMEEnc.cSplitOutLenDefByEnc[0];
    }

    
    protected static int getSplitOutLenDefault(Class<? extends TElMimeEncodingStream> cls)
    {
    	// Builds a callable from cls, the method name and a Class parameter type, then unboxes its
    	// Integer result.
    	ProcVarSplitOutLenDefault c = 
    			new ProcVarSplitOutLenDefault(cls, 
    					"getSplitOutLenDefault__fpcvirtualclassmethod__", new Class<?> [] {Class.class}
    	);
        return c.invoke();
    }
    
    protected final int readFromInnerStream(byte [] buf, int offset, int len)
    {
        int result = 0;
        
        // In the bounded case len is clamped to the remaining budget: with fStreamLen 10 and len
        // 32 at most 10 bytes are read, and a full read leaves fStreamLen 0, so later calls ask
        // for 0 bytes.
        if (fStreamLen != -1) {
            if (fStreamLen < len)
            	len = fStreamLen;
            
            if (len >= 0)
            	result = fStream.read(buf, offset, len);
            
            fStreamLen -= result;
            
        }
        else {
            result = fStream.read(buf, offset, len);
        }
        
        return result;
    }

    protected final int readFromInnerStream(byte [] buf)
    {
        int result = 0;
        
        byte [] arr =  new byte [1];
        // With a bounded budget of 0 the inner stream is not touched and 0 is returned; buf[0] is
        // written only when exactly one byte arrived.
        if (fStreamLen != -1) {
            if (fStreamLen >= 1) {
                result = fStream.read(arr, 0, 1);
                if (result == 1)
                    buf[0] = (byte) (arr[0] & 255);
                fStreamLen -= result;
            }
        }
        else {
            result = fStream.read(arr, 0, 1);
            
            if (result == 1)
                buf[0] = (byte) (arr[0] & 255);
        }
        
        return result;
    }

    public TElMimeEncodingStream()
    {
        super();
        
    }

    public TElMimeEncodingStream(TElStream srcStream, int srcStreamLength, int splitOnLength)
    {
        super();
        reInit(srcStream, srcStreamLength, splitOnLength);
        
    }

    public long _CopyTo(TElStream dest, long length)
    {
        byte [] arr = new byte [0];
        long count;
        long toRead;
        long posDiff;
        byte [] buf;
        long kept;
        long idx;
        long storedPos;
        long totalCount = 0;
        // A negative length copies nothing and returns 0.
        if (length < 0)
        	return totalCount;
        // zero length means copying the whole stream from its start
        if (length == 0) {
            setPosition(0);
            length = Long.MAX_VALUE;
        }

        // The buffer size is fStreamLen when it lies in 1..32767, and 32768 otherwise; a budget of
        // 1000, for example, allocates 1000 bytes.
        if (fStreamLen > 0 && fStreamLen < 32768)
            count = fStreamLen;
        else
            count = 32768;

        buf = (byte []) system.fpc_setlength_dynarr_generic(arr, new byte [(int)count], false, true);
        
        totalCount = 0;
        while (length > totalCount) {
            toRead = length - totalCount;
            if (count < toRead)
            	toRead = count;

            // Reads through this object's read method rather than readFromInnerStream; a result of
            // 0 or less ends the copy.
            idx = read(buf, 0, (int)toRead);
            if (idx <= 0)
            	break;

            kept = 0;
            posDiff = 0;
            while (idx > kept) {
                // Progress is measured by how far dest's position moved, so a chunk that dest
                // accepts only in part is written again from kept; for example, of 100 bytes with
                // 60 accepted, the remaining 40 are written next.
                storedPos = dest.getPosition();
                dest.write(buf, (int)kept, (int)(idx - kept));
                posDiff = dest.getPosition() - storedPos;
                if (posDiff <= 0)
                	break;
                
                kept = kept + posDiff;
                // totalCount counts the bytes dest accepted, and this is the value returned.
                totalCount = totalCount + posDiff;
                
            }

            // A dest that stopped advancing also ends the outer loop.
            if (posDiff == 0)
            	break;
            
        }
        
        return totalCount;
    }

    public void Destroy()
    {
        // flush runs while this object's state is still intact, before super.Destroy.
        flush();
        super.Destroy();
        
    }

    /* ElMimeEncodingStream wrapper methods */
    public int getDecodedSize(int encodedBufferSize)
    {
        // Returns the size unchanged when it is positive and 0 otherwise, e.g. 100 gives 100 and
        // -5 gives 0.
        if (encodedBufferSize <= 0)
        	return 0;
        else
        	return encodedBufferSize;
    }

    public int getEncodedSize(int decodedBufferSize)
    {
        if (decodedBufferSize <= 0)
        	return 0;
        else
        	return decodedBufferSize;
    }

    /* ElMimeEncodingStream properties */
    public boolean getIsErrorOccured()
    {
        return fErrorOccured;
    }

    public int getSplitOnLen()
    {
    	return fSplitOnLen;
    }

    public void  setSplitOnLen(int value) {
    	fSplitOnLen = value;
        
    }

    public TElStream getStream()
    {
    	return fStream;
    }

    /* TElStream properties */
    public long getLength()
    {
        // Length, position and seek all report 0 here, and the two setters ignore their value.
        return 0;
    }

    public long getPosition()
    {
        return 0;
    }

    public long seek(long offset, TSeekOrigin seekOrigin)
    {
        return 0;
    }

    public void setLength(long value)
    {
        
    }

    public void setPosition(long value)
    {
        
    }

    public static TElMimeEncodingStream create(Class<? extends TElCustomMIMEStream> cls)
    {
    	// Builds a callable for create__fpcvirtualclassmethod__ from cls and a Class parameter
    	// type, then casts its result.
    	ProcVarCreate c = 
    			new ProcVarCreate(cls, 
    					"create__fpcvirtualclassmethod__", new Class<?> [] {Class.class}
    	);
    	
        return c.invoke();
    }
	
    public static TElMimeEncodingStream create(
    		Class<? extends TElMimeEncodingStream> cls, TElStream srcStream, int srcStreamLength, int splitOnLength)
    {
    	ProcVarCreateWithStream c = 
    			new ProcVarCreateWithStream(cls, 
    					"create__fpcvirtualclassmethod__", 
    					new Class<?> [] {Class.class, TElStream.class, int.class, int.class}
    	);
    	
        return c.invoke(srcStream, srcStreamLength, splitOnLength);
    }	   
	
    public static TElMimeEncodingStream create__fpcvirtualclassmethod__(Class<? extends TElCustomMIMEStream> cls) 
    {
    	// The base factory ignores cls and returns a plain TElMimeEncodingStream.
    	return new TElMimeEncodingStream();
	}

    public static TElMimeEncodingStream create__fpcvirtualclassmethod__(
    		Class<? extends TElMimeEncodingStream> cls, TElStream srcStream, int srcStreamLength, int splitOnLength) {
    	// Setup is left to the three-argument constructor, which calls reInit.
    	return new TElMimeEncodingStream(srcStream, srcStreamLength, splitOnLength);
    }

	public static void fpc_init_typed_consts_helper() {
	}	
	
    /**
     * Each of these wrappers passes its invoke arguments to invokeObjectFunc as an Object array
     * and casts the returned value to the declared type.
     */
    private static final class ProcVarSplitOutLenDefault extends FpcBaseProcVarType {
    	
        public ProcVarSplitOutLenDefault() {
			super();
		}
		public ProcVarSplitOutLenDefault(Object _obj, String _method, Class<?>[] params) {
			super(_obj, _method, params);
		}
		public ProcVarSplitOutLenDefault(TMethod method) {
			super(method);
		}

		public final int invoke() {
			return (int)(Integer) this.invokeObjectFunc(new Object[0]);
		}
    }
    
    private static final class ProcVarCreate extends FpcBaseProcVarType {
    	
        public ProcVarCreate() {
			super();
		}
		public ProcVarCreate(Object _obj, String _method, Class<?>[] params) {
			super(_obj, _method, params);
		}
		public ProcVarCreate(TMethod method) {
			super(method);
		}

		public final TElMimeEncodingStream invoke() {
			return (TElMimeEncodingStream) this.invokeObjectFunc(new Object[0]);
		}
    }
    
    private static final class ProcVarCreateWithStream extends FpcBaseProcVarType {
    	
        public ProcVarCreateWithStream() {
			super();
		}
		public ProcVarCreateWithStream(Object _obj, String _method, Class<?>[] params) {
			super(_obj, _method, params);
		}
		public ProcVarCreateWithStream(TMethod method) {
			super(method);
		}

		public final TElMimeEncodingStream invoke(TElStream srcStream, int srcStreamLength, int splitOnLength) {
			return (TElMimeEncodingStream) this.invokeObjectFunc(new Object[] {srcStream, srcStreamLength, splitOnLength});
		}
    }

    private static final class ProcVarEncodingName extends FpcBaseProcVarType {
    	
        public ProcVarEncodingName() {
			super();
		}
		public ProcVarEncodingName(Object _obj, String _method, Class<?>[] params) {
			super(_obj, _method, params);
		}
		public ProcVarEncodingName(TMethod method) {
			super(method);
		}

		public final String invoke() {
			return (String) this.invokeObjectFunc(new Object[0]);
		}
    }
    
	public static String getEncodingName(Class<? extends TElMimeEncodingStream> cls) 
	{
		ProcVarEncodingName p = new ProcVarEncodingName(cls, "getEncodingName__fpcvirtualclassmethod__", new Class<?> [] {Class.class});
		
		return p.invoke();
	}


	public static String getEncodingName__fpcvirtualclassmethod__(Class<? extends TElMimeEncodingStream> mimeEncStrClass) {
		// The base class reports an empty encoding name.
		return SBStrUtils.EmptyString;
	}
	
}

/* TElMimeEncodingStream */
