/*
 * Binds a handler taking a sender, a vendor-ID extension and a supported-flag holder, and replays
 * calls to it. The Callback constructor registers the method by name and its three parameter
 * types. invoke passes the three arguments to invokeObjectFunc in that same order.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerSendVendorIDEvent extends FpcBaseProcVarType {
	public interface Callback { void tElSFTPServerSendVendorIDEventCallback(TObject Sender, obnorix.SFTPCommon.TElSftpVendorIDExtension Extension, obnorix.Base.TSBBoolean Supported); }	
	
	public TElSFTPServerSendVendorIDEvent() { super(); }
	public TElSFTPServerSendVendorIDEvent(Object _obj, String _methodAddr, Class[] _args) { super(_obj, _methodAddr, _args); }
	public TElSFTPServerSendVendorIDEvent(TMethod _native) { super(_native); }
	
	public TElSFTPServerSendVendorIDEvent(final Callback CB)
	{
		// Bind the callback through a temporary proc-var wrapper
		FpcBaseProcVarType tmp = new FpcBaseProcVarType(CB, "tElSFTPServerSendVendorIDEventCallback", new Class[] { TObject.class, obnorix.SFTPCommon.TElSftpVendorIDExtension.class, obnorix.Base.TSBBoolean.class });
		
		// The three Class entries above correspond one-to-one to the Callback parameters. A change
		// to the interface must be mirrored there.
		tmp.method.fpcDeepCopy(this.method);
	}

    public final void invoke(TObject Sender, obnorix.SFTPCommon.TElSftpVendorIDExtension Extension, obnorix.Base.TSBBoolean Supported) 
    { 
        // This handler receives no error code or message holders, unlike most other events here.
        invokeObjectFunc(new Object[]{Sender, Extension, Supported});
    }
}
