package obnorix.SFTPCommon;

/**
 Called when SFTP client requests file attributes.
 Params:
 Sender - the object fired the event.
 ID - file identifier.
 FileAttributes - SFTP file attributes.
 ErrorCode - SBSFTPCommon.SSH_FX_OK for successful attributes requesting. Otherwise, SBSFTPCommon.SSH_FX_* error code.
 ErrorMessage - Error message for an error.
 **/
public final class TElSFTPServerRequestAttributes2Event extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * Attributes are looked up by the ID object rather than by path, and the handler fills
     * FileAttributes.
     */
    public interface Callback {
		void tElSFTPServerRequestAttributes2EventCallback(org.freepascal.rtl.TObject Sender, org.freepascal.rtl.TObject ID, obnorix.SFTPCommon.TElSftpFileAttributes FileAttributes, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage);
    }

    public TElSFTPServerRequestAttributes2Event() {
    	super();
    }

    public TElSFTPServerRequestAttributes2Event(Object callbackImplementor, String callbackName, Class [] args) {
		super(callbackImplementor, callbackName, args);
    }

    public TElSFTPServerRequestAttributes2Event(org.freepascal.rtl.TMethod m) {
		super(m);
    }

    /**
     * The name must be the "2" variant's method; the class array has ID as TObject, not String.
     */
    public TElSFTPServerRequestAttributes2Event(Callback m) {
    	super(m, "tElSFTPServerRequestAttributes2EventCallback", new Class [] { org.freepascal.rtl.TObject.class, org.freepascal.rtl.TObject.class, obnorix.SFTPCommon.TElSftpFileAttributes.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
    }

    /**
     * ID is passed as is, with no deep copy as in the open-file result event.
     */
    public final void invoke(org.freepascal.rtl.TObject Sender, org.freepascal.rtl.TObject ID, obnorix.SFTPCommon.TElSftpFileAttributes FileAttributes, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) {
    	Object [] args = new Object[] { Sender, ID, FileAttributes, ErrorCode, ErrorMessage };
    	invokeObjectFunc(args);
    }
}
