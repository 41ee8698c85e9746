package obnorix.SFTPCommon;

/**
 Called when SFTP client uploads data to the file on the server.
 Params:
 Sender - the object fired the event.
 DataBuffer - data buffer to upload.
 BytesToWrite - the number of bytes to upload from the buffer.
 BytesWritten - number of bytes actually written.
 **/
public final class TElSFTPServerReceiveEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * BytesWritten is an out holder; only the first BytesToWrite bytes of DataBuffer are meant to
     * be used.
     */
    public interface Callback {
		void tElSFTPServerReceiveEventCallback(org.freepascal.rtl.TObject Sender, byte [] DataBuffer, int BytesToWrite, obnorix.Base.TSBInteger BytesWritten);
    }

    public TElSFTPServerReceiveEvent() {
    	super();
    }

    public TElSFTPServerReceiveEvent(Object callbackImplementor, String callbackName, Class [] args) {
		super(callbackImplementor, callbackName, args);
    }

    public TElSFTPServerReceiveEvent(org.freepascal.rtl.TMethod m) {
		super(m);
    }

    /**
     * Class.forName("[B") is byte[].class; the lookup can throw ClassNotFoundException, so callers
     * must handle it.
     */
    public TElSFTPServerReceiveEvent(Callback m) throws  java.lang.ClassNotFoundException {
    	super(m, "tElSFTPServerReceiveEventCallback", new Class [] { org.freepascal.rtl.TObject.class, Class.forName("[B"), int.class, obnorix.Base.TSBInteger.class });
    }

    /**
     * DataBuffer is passed straight through, with no copy made.
     */
    public final void invoke(org.freepascal.rtl.TObject Sender, byte [] DataBuffer, int BytesToWrite, obnorix.Base.TSBInteger BytesWritten) {
    	Object [] args = new Object[] { Sender, DataBuffer, BytesToWrite, BytesWritten };
    	invokeObjectFunc(args);
    }
}
