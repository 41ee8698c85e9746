package obnorix.SFTPCommon;

/**
 Occurs when the server receives a request for its file hash.
 Params:
 Sender - the object fired the event.
 ID - file identifier.
 Extension - input extension request.
 Reply - the reply to be sent to the client.
 ErrorCode - SBSFTPCommon.SSH_FX_OK for successful hash generation. Otherwise, SBSFTPCommon.SSH_FX_* error code.
 ErrorMessage - Error message for an error.
 **/
public final class TElSFTPServerRequestFileHashByHandleEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * The file is found by ID; Extension carries the request, and Reply is the object the handler
     * fills.
     */
    public interface Callback {
		void tElSFTPServerRequestFileHashByHandleEventCallback(org.freepascal.rtl.TObject Sender, org.freepascal.rtl.TObject ID, obnorix.SFTPCommon.TElSftpCheckFileExtension Extension, obnorix.SFTPCommon.TElSftpCheckFileReply Reply, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage);
    }

    public TElSFTPServerRequestFileHashByHandleEvent() {
    	super();
    }

    public TElSFTPServerRequestFileHashByHandleEvent(Object callbackImplementor, String callbackName, Class [] args) {
		super(callbackImplementor, callbackName, args);
    }

    public TElSFTPServerRequestFileHashByHandleEvent(org.freepascal.rtl.TMethod m) {
		super(m);
    }

    /**
     * Extension and Reply are separate class entries in a fixed order; swapping them breaks the
     * binding.
     */
    public TElSFTPServerRequestFileHashByHandleEvent(Callback m) {
    	super(m, "tElSFTPServerRequestFileHashByHandleEventCallback", new Class [] { org.freepascal.rtl.TObject.class, org.freepascal.rtl.TObject.class, obnorix.SFTPCommon.TElSftpCheckFileExtension.class, obnorix.SFTPCommon.TElSftpCheckFileReply.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
    }

    /**
     * ID, Extension and Reply are passed as is, so the handler's changes to Reply reach the
     * caller.
     */
    public final void invoke(org.freepascal.rtl.TObject Sender, org.freepascal.rtl.TObject ID, obnorix.SFTPCommon.TElSftpCheckFileExtension Extension, obnorix.SFTPCommon.TElSftpCheckFileReply Reply, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) {
    	Object [] args = new Object[] { Sender, ID, Extension, Reply, ErrorCode, ErrorMessage };
    	invokeObjectFunc(args);
    }
}
