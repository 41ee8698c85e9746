package obnorix.SFTPCommon;

/**
 Called when SFTP client opens or creates a file.
 Params:
 Sender - the object fired the event.
 Path - full file path.
 FileName - the name of the file.
 OpenMode - desired file open mode
 OpenFlags - values that control various aspects of file access
 FileAttrBits - file attributes bitmap
 FileAttributes - contains file attributes.
 ID - file identifier. A copy of it is passed to the handler.
 ErrorCode - SBSFTPCommon.SSH_FX_OK if file is successfully open. Otherwise, SBSFTPCommon.SSH_FX_* error code.
 ErrorMessage - Error message for an error.
 **/
public final class TElSFTPServerOpenFileResultEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * Implementations report the outcome through ErrorCode and ErrorMessage, which are mutable
     * holders, not return values.
     */
    public interface Callback {
		void tElSFTPServerOpenFileResultEventCallback(org.freepascal.rtl.TObject Sender, String Path, String FileName, int OpenMode, int OpenFlags, int FileAttrBits, obnorix.SFTPCommon.TElSftpFileAttributes FileAttributes, obnorix.Base.TSBObject ID, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage);
    }

    public TElSFTPServerOpenFileResultEvent() {
    	super();
    }

    public TElSFTPServerOpenFileResultEvent(Object callbackImplementor, String callbackName, Class [] args) {
		super(callbackImplementor, callbackName, args);
    }

    public TElSFTPServerOpenFileResultEvent(org.freepascal.rtl.TMethod m) {
		super(m);
    }

    /**
     * The name string and class array must match the Callback method's name and parameter types in
     * order; renaming or reordering either side breaks the binding.
     */
    public TElSFTPServerOpenFileResultEvent(Callback m) {
    	super(m, "tElSFTPServerOpenFileResultEventCallback", new Class [] { org.freepascal.rtl.TObject.class, String.class, String.class, int.class, int.class, int.class, obnorix.SFTPCommon.TElSftpFileAttributes.class, obnorix.Base.TSBObject.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
    }

    public final void invoke(org.freepascal.rtl.TObject Sender, String Path, String FileName, int OpenMode, int OpenFlags, int FileAttrBits, obnorix.SFTPCommon.TElSftpFileAttributes FileAttributes, obnorix.Base.TSBObject ID, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) {
    	// The handler gets a fresh deep copy of ID, so anything it does to that object never
    	// reaches the caller's ID.
    	obnorix.Base.TSBObject idCopy = new obnorix.Base.TSBObject();
        ID.fpcDeepCopy(idCopy);
    	// Argument order must follow the class array given to the constructor; int values are
    	// boxed here.
    	Object [] args = new Object[] { Sender, Path, FileName, OpenMode, OpenFlags, FileAttrBits, FileAttributes, idCopy, ErrorCode, ErrorMessage };
    	invokeObjectFunc(args);
    }
}
