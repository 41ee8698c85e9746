package obnorix.SFTPCommon;

/**
 Called when SFTP client accesses the file's content.
 Params:
 Sender - the object fired the event.
 ID - file identifier.
 Offset - start reading location.
 Buffer - data buffer.
 BufOffset - read buffer location to start from.
 Size - maximum number of bytes to read.
 BytesRead - number of bytes actually read.
 ErrorCode - SBSFTPCommon.SSH_FX_OK for successful read. Otherwise, SBSFTPCommon.SSH_FX_* error code.
 ErrorMessage - Error message for an error.
 **/
public final class TElSFTPServerReadEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * BytesRead, ErrorCode and ErrorMessage are out holders that the handler fills; Size is an
     * upper bound, not a promise.
     */
    public interface Callback {
		void tElSFTPServerReadEventCallback(org.freepascal.rtl.TObject Sender, org.freepascal.rtl.TObject ID, long Offset, byte [] Buffer, int BufOffset, int Size, obnorix.Base.TSBInteger BytesRead, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage);
    }

    public TElSFTPServerReadEvent() {
    	super();
    }

    public TElSFTPServerReadEvent(Object callbackImplementor, String callbackName, Class [] args) {
		super(callbackImplementor, callbackName, args);
    }

    public TElSFTPServerReadEvent(org.freepascal.rtl.TMethod m) {
		super(m);
    }

    /**
     * Class.forName("[B") resolves to byte[].class, which is why this constructor declares
     * ClassNotFoundException.
     */
    public TElSFTPServerReadEvent(Callback m) throws  java.lang.ClassNotFoundException {
    	super(m, "tElSFTPServerReadEventCallback", new Class [] { org.freepascal.rtl.TObject.class, org.freepascal.rtl.TObject.class, long.class, Class.forName("[B"), int.class, int.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
    }

    /**
     * Buffer is passed as is, not copied, so bytes the handler writes from BufOffset onward land
     * in the caller's array.
     */
    public final void invoke(org.freepascal.rtl.TObject Sender, org.freepascal.rtl.TObject ID, long Offset, byte [] Buffer, int BufOffset, int Size, obnorix.Base.TSBInteger BytesRead, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) {
    	Object [] args = new Object[] { Sender, ID, Offset, Buffer, BufOffset, Size, BytesRead, ErrorCode, ErrorMessage };
    	invokeObjectFunc(args);
    }
}
