package obnorix.SFTPCommon;

/**
 Called when SFTP client requests file attributes.
 Params:
 Sender - the object fired the event.
 Path - full file or directory path.
 FollowLinks - whether or not the server should follow symbolic links.
 FileAttributes - SFTP file attributes.
 ErrorCode - SBSFTPCommon.SSH_FX_OK for successful attributes requesting. Otherwise, SBSFTPCommon.SSH_FX_* error code.
 ErrorMessage - Error message for an error.
 **/
public final class TElSFTPServerRequestAttributesResultEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * The signature is the same as the attributes event; only the method name string keeps the two
     * bindings apart.
     */
    public interface Callback {
		void tElSFTPServerRequestAttributesResultEventCallback(org.freepascal.rtl.TObject Sender, String Path, boolean FollowLinks, obnorix.SFTPCommon.TElSftpFileAttributes FileAttributes, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage);
    }

    public TElSFTPServerRequestAttributesResultEvent() {
    	super();
    }

    public TElSFTPServerRequestAttributesResultEvent(Object callbackImplementor, String callbackName, Class [] args) {
		super(callbackImplementor, callbackName, args);
    }

    public TElSFTPServerRequestAttributesResultEvent(org.freepascal.rtl.TMethod m) {
		super(m);
    }

    /**
     * boolean.class matches the primitive FollowLinks parameter; the name must be the Result
     * variant.
     */
    public TElSFTPServerRequestAttributesResultEvent(Callback m) {
    	super(m, "tElSFTPServerRequestAttributesResultEventCallback", new Class [] { org.freepascal.rtl.TObject.class, String.class, boolean.class, obnorix.SFTPCommon.TElSftpFileAttributes.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
    }

    /**
     * FollowLinks is boxed into the args array; the order must match the class array above.
     */
    public final void invoke(org.freepascal.rtl.TObject Sender, String Path, boolean FollowLinks, obnorix.SFTPCommon.TElSftpFileAttributes FileAttributes, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) {
    	Object [] args = new Object[] { Sender, Path, FollowLinks, FileAttributes, ErrorCode, ErrorMessage };
    	invokeObjectFunc(args);
    }
}
