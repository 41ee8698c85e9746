package obnorix.SFTPCommon;

/**
 Called when SFTP client requests to rename a file or a directory.
 Params:
 Sender - the object fired the event.
 Path - old full path.
 NewPath - full path to the location of renamed file or directory.
 Flags - rename options.
 ErrorCode - SBSFTPCommon.SSH_FX_OK if the operation succeeds. Otherwise, SBSFTPCommon.SSH_FX_* error code.
 ErrorMessage - Error message for an error.
 **/
public final class TElSFTPServerRenameFileEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * Flags is passed as a raw int; NewPath is the destination, and Path is the current location.
     */
    public interface Callback {
		void tElSFTPServerRenameFileEventCallback(org.freepascal.rtl.TObject Sender, String Path, String NewPath, int Flags, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage);
    }

    public TElSFTPServerRenameFileEvent() {
    	super();
    }

    public TElSFTPServerRenameFileEvent(Object callbackImplementor, String callbackName, Class [] args) {
		super(callbackImplementor, callbackName, args);
    }

    public TElSFTPServerRenameFileEvent(org.freepascal.rtl.TMethod m) {
		super(m);
    }

    /**
     * The two String.class entries are Path then NewPath; swapping them in the class array or in
     * the args array mixes up source and target.
     */
    public TElSFTPServerRenameFileEvent(Callback m) {
    	super(m, "tElSFTPServerRenameFileEventCallback", new Class [] { org.freepascal.rtl.TObject.class, String.class, String.class, int.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
    }

    /**
     * The args order must mirror the class array, so that Path comes before NewPath.
     */
    public final void invoke(org.freepascal.rtl.TObject Sender, String Path, String NewPath, int Flags, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) {
    	Object [] args = new Object[] { Sender, Path, NewPath, Flags, ErrorCode, ErrorMessage };
    	invokeObjectFunc(args);
    }
}
