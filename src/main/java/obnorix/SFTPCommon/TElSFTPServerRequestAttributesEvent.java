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
public final class TElSFTPServerRequestAttributesEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * FollowLinks arrives as a primitive boolean; FileAttributes is an object the handler fills.
     */
    public interface Callback {
		void tElSFTPServerRequestAttributesEventCallback(org.freepascal.rtl.TObject Sender, String Path, boolean FollowLinks, obnorix.SFTPCommon.TElSftpFileAttributes FileAttributes, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage);
    }

    public TElSFTPServerRequestAttributesEvent() {
    	super();
    }

    public TElSFTPServerRequestAttributesEvent(Object callbackImplementor, String callbackName, Class [] args) {
		super(callbackImplementor, callbackName, args);
    }

    public TElSFTPServerRequestAttributesEvent(org.freepascal.rtl.TMethod m) {
		super(m);
    }

    /**
     * boolean.class, not Boolean.class, must be listed so that it matches the primitive parameter
     * of the Callback method.
     */
    public TElSFTPServerRequestAttributesEvent(Callback m) {
    	super(m, "tElSFTPServerRequestAttributesEventCallback", new Class [] { org.freepascal.rtl.TObject.class, String.class, boolean.class, obnorix.SFTPCommon.TElSftpFileAttributes.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
    }

    /**
     * FollowLinks is boxed into the args array; the order must match the class array above.
     */
    public final void invoke(org.freepascal.rtl.TObject Sender, String Path, boolean FollowLinks, obnorix.SFTPCommon.TElSftpFileAttributes FileAttributes, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) {
    	Object [] args = new Object[] { Sender, Path, FollowLinks, FileAttributes, ErrorCode, ErrorMessage };
    	invokeObjectFunc(args);
    }
}
