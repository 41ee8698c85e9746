package obnorix.SFTPCommon;

/**
 Occurs when the server needs to resolve an SFTP server path, such as ".." or "."
 Params:
 Sender - the object fired the event.
 InputPath - Path to be resolved.
 OutputPath - the resolved path.
 Control - request control.
 ComposePathToID - list used to compose the path.
 ErrorCode - error code to be used if the operation fails.
 ErrorMessage - error message to be used if the operation fails.
 **/
public final class TElSFTPServerRequestAbsolutePathEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * OutputPath, ComposePathToID, ErrorCode and ErrorMessage are objects the handler fills or
     * changes; InputPath is a plain String and cannot be changed.
     */
    public interface Callback {
		void tElSFTPServerRequestAbsolutePathEventCallback(org.freepascal.rtl.TObject Sender, String InputPath, obnorix.Base.TSBString OutputPath, obnorix.SFTPCommon.TSBSftpRealpathControl Control, obnorix.Base.TElStringList ComposePathToID, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage);
    }

    public TElSFTPServerRequestAbsolutePathEvent() {
    	super();
    }

    public TElSFTPServerRequestAbsolutePathEvent(Object callbackImplementor, String callbackName, Class [] args) {
		super(callbackImplementor, callbackName, args);
    }

    public TElSFTPServerRequestAbsolutePathEvent(org.freepascal.rtl.TMethod m) {
		super(m);
    }

    /**
     * The class array must list the seven Callback parameter types in order, so that TSBString for
     * OutputPath comes before Control.
     */
    public TElSFTPServerRequestAbsolutePathEvent(Callback m) {
    	super(m, "tElSFTPServerRequestAbsolutePathEventCallback", new Class [] { org.freepascal.rtl.TObject.class, String.class, obnorix.Base.TSBString.class, obnorix.SFTPCommon.TSBSftpRealpathControl.class, obnorix.Base.TElStringList.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
    }

    /**
     * Control and ComposePathToID are passed as is, so changes the handler makes to them are
     * visible to the caller.
     */
    public final void invoke(org.freepascal.rtl.TObject Sender, String InputPath, obnorix.Base.TSBString OutputPath, obnorix.SFTPCommon.TSBSftpRealpathControl Control, obnorix.Base.TElStringList ComposePathToID, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) {
    	Object [] args = new Object[] { Sender, InputPath, OutputPath, Control, ComposePathToID, ErrorCode, ErrorMessage };
    	invokeObjectFunc(args);
    }
}
