package obnorix.SFTPCommon;

/**
 Use this event to provide the SFTP client with the amount of space available on the 
      volume on which the given path resides.
 Params:
 Sender - the object fired the event.
 Path - file or directory path in the volume.
 Reply - the reply structure.
 ErrorCode - SBSFTPCommon.SSH_FX_OK if the operation succeeds. Otherwise, SBSFTPCommon.SSH_FX_* error code.
 ErrorMessage - Error message for an error.
 **/
public final class TElSFTPServerRequestAvailableSpaceEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * Reply is an object the handler fills with space figures for the volume that holds Path.
     */
    public interface Callback {
		void tElSFTPServerRequestAvailableSpaceEventCallback(org.freepascal.rtl.TObject Sender, String Path, obnorix.SFTPCommon.TElSftpSpaceAvailableReply Reply, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage);
    }

    public TElSFTPServerRequestAvailableSpaceEvent() {
    	super();
    }

    public TElSFTPServerRequestAvailableSpaceEvent(Object callbackImplementor, String callbackName, Class [] args) {
		super(callbackImplementor, callbackName, args);
    }

    public TElSFTPServerRequestAvailableSpaceEvent(org.freepascal.rtl.TMethod m) {
		super(m);
    }

    /**
     * The class array must list TElSftpSpaceAvailableReply in third place, matching the Callback
     * parameter order.
     */
    public TElSFTPServerRequestAvailableSpaceEvent(Callback m) {
    	super(m, "tElSFTPServerRequestAvailableSpaceEventCallback", new Class [] { org.freepascal.rtl.TObject.class, String.class, obnorix.SFTPCommon.TElSftpSpaceAvailableReply.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
    }

    /**
     * Reply is passed as is, so the handler's changes to it reach the caller.
     */
    public final void invoke(org.freepascal.rtl.TObject Sender, String Path, obnorix.SFTPCommon.TElSftpSpaceAvailableReply Reply, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) {
    	Object [] args = new Object[] { Sender, Path, Reply, ErrorCode, ErrorMessage };
    	invokeObjectFunc(args);
    }
}
