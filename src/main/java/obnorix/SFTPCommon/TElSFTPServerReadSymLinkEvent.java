package obnorix.SFTPCommon;

/**
 Called when the server receives a request to get a symbolic link information.
 Params:
 Sender - the object fired the event.
 Path - the symbolic link path.
 Info - the symbolic link information
 ErrorCode - SBSFTPCommon.SSH_FX_OK if the operation succeeds. Otherwise, SBSFTPCommon.SSH_FX_* error code.
 ErrorMessage - Error message for an error.
 **/
public final class TElSFTPServerReadSymLinkEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * Info is supplied by the caller and the handler fills it; ErrorCode and ErrorMessage return
     * the result.
     */
    public interface Callback {
		void tElSFTPServerReadSymLinkEventCallback(org.freepascal.rtl.TObject Sender, String Path, obnorix.SFTPCommon.TElSftpFileInfo Info, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage);
    }

    public TElSFTPServerReadSymLinkEvent() {
    	super();
    }

    public TElSFTPServerReadSymLinkEvent(Object callbackImplementor, String callbackName, Class [] args) {
		super(callbackImplementor, callbackName, args);
    }

    public TElSFTPServerReadSymLinkEvent(org.freepascal.rtl.TMethod m) {
		super(m);
    }

    /**
     * The string must equal the Callback method name, and the classes must follow its parameter
     * order.
     */
    public TElSFTPServerReadSymLinkEvent(Callback m) {
    	super(m, "tElSFTPServerReadSymLinkEventCallback", new Class [] { org.freepascal.rtl.TObject.class, String.class, obnorix.SFTPCommon.TElSftpFileInfo.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
    }

    /**
     * Info is passed to the handler as is, with no copy made.
     */
    public final void invoke(org.freepascal.rtl.TObject Sender, String Path, obnorix.SFTPCommon.TElSftpFileInfo Info, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) {
    	Object [] args = new Object[] { Sender, Path, Info, ErrorCode, ErrorMessage };
    	invokeObjectFunc(args);
    }
}
