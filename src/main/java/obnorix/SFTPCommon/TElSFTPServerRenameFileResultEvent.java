package obnorix.SFTPCommon;

/**
 Called when SFTP client requests to rename a file or a directory.
 Params:
 Sender - the object fired the event.
 Path - old full path.
 NewPath - full path to the location of renamed file or directory.
 Flags - rename options.
 ErrorCode - SBSFTPCommon.SSH_FX_OK if the file is successfully renamed. Otherwise, SBSFTPCommon.SSH_FX_* error code.
 ErrorMessage - Error message for an error.
 **/
public final class TElSFTPServerRenameFileResultEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * The signature is the same as the rename event; only the method name string tells the two
     * bindings apart.
     */
    public interface Callback {
		void tElSFTPServerRenameFileResultEventCallback(org.freepascal.rtl.TObject Sender, String Path, String NewPath, int Flags, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage);
    }

    public TElSFTPServerRenameFileResultEvent() {
    	super();
    }

    public TElSFTPServerRenameFileResultEvent(Object callbackImplementor, String callbackName, Class [] args) {
		super(callbackImplementor, callbackName, args);
    }

    public TElSFTPServerRenameFileResultEvent(org.freepascal.rtl.TMethod m) {
		super(m);
    }

    /**
     * The method name string must be the Result variant; the two String.class entries are Path
     * then NewPath.
     */
    public TElSFTPServerRenameFileResultEvent(Callback m) {
    	super(m, "tElSFTPServerRenameFileResultEventCallback", new Class [] { org.freepascal.rtl.TObject.class, String.class, String.class, int.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
    }

    /**
     * Array order follows the constructor's class array, so that Path comes before NewPath.
     */
    public final void invoke(org.freepascal.rtl.TObject Sender, String Path, String NewPath, int Flags, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) {
    	Object [] args = new Object[] { Sender, Path, NewPath, Flags, ErrorCode, ErrorMessage };
    	invokeObjectFunc(args);
    }
}
