package obnorix.SFTPCommon;

/**
 Called when SFTP client requests the deletion of a regular file.
 Params:
 Sender - the object fired the event.
 Path - full file path to delete.
 ErrorCode - SBSFTPCommon.SSH_FX_OK if the request succeeds. Otherwise, SBSFTPCommon.SSH_FX_* error code.
 ErrorMessage - Error message for an error.
 **/
public final class TElSFTPServerRemoveEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * No ID or handle is involved; the handler works from Path alone and reports through ErrorCode
     * and ErrorMessage.
     */
    public interface Callback {
		void tElSFTPServerRemoveEventCallback(org.freepascal.rtl.TObject Sender, String Path, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage);
    }

    public TElSFTPServerRemoveEvent() {
    	super();
    }

    public TElSFTPServerRemoveEvent(Object callbackImplementor, String callbackName, Class [] args) {
		super(callbackImplementor, callbackName, args);
    }

    public TElSFTPServerRemoveEvent(org.freepascal.rtl.TMethod m) {
		super(m);
    }

    /**
     * The name and class array must match the Callback signature exactly, or the handler cannot be
     * bound.
     */
    public TElSFTPServerRemoveEvent(Callback m) {
    	super(m, "tElSFTPServerRemoveEventCallback", new Class [] { org.freepascal.rtl.TObject.class, String.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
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
