package obnorix.SFTPCommon;

/**
 Called when SFTP client requests the deletion of a regular file.
 Params:
 Sender - the object fired the event.
 Path - full file path.
 ErrorCode - SBSFTPCommon.SSH_FX_OK if file is successfully deleted. Otherwise, SBSFTPCommon.SSH_FX_* error code.
 ErrorMessage - Error message for an error.
 **/
public final class TElSFTPServerRemoveResultEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * The signature is the same as the remove event, but the method name differs, so a handler
     * bound by name cannot serve both.
     */
    public interface Callback {
		void tElSFTPServerRemoveResultEventCallback(org.freepascal.rtl.TObject Sender, String Path, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage);
    }

    public TElSFTPServerRemoveResultEvent() {
    	super();
    }

    public TElSFTPServerRemoveResultEvent(Object callbackImplementor, String callbackName, Class [] args) {
		super(callbackImplementor, callbackName, args);
    }

    public TElSFTPServerRemoveResultEvent(org.freepascal.rtl.TMethod m) {
		super(m);
    }

    /**
     * The method name string is what tells this binding apart from TElSFTPServerRemoveEvent's
     * identical parameter list.
     */
    public TElSFTPServerRemoveResultEvent(Callback m) {
    	super(m, "tElSFTPServerRemoveResultEventCallback", new Class [] { org.freepascal.rtl.TObject.class, String.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
    }

    /**
     * Array order must follow the constructor's class array: Sender, Path, ErrorCode,
     * ErrorMessage.
     */
    public final void invoke(org.freepascal.rtl.TObject Sender, String Path, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) {
    	Object [] args = new Object[] { Sender, Path, ErrorCode, ErrorMessage };
    	invokeObjectFunc(args);
    }
}
