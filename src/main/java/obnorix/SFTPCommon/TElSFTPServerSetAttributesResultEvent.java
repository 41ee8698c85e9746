/*
 * Has the same five-parameter shape as the path-based set-attributes event: sender, path string,
 * attributes and error code and message holders. It binds a separately named Callback method.
 * Construction from a Callback records that method by name and types. invoke then relays arguments
 * through invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerSetAttributesResultEvent extends FpcBaseProcVarType {
	public interface Callback { void tElSFTPServerSetAttributesResultEventCallback(TObject Sender, java.lang.String Path, obnorix.SFTPCommon.TElSftpFileAttributes Attributes, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage); }	
	
	public TElSFTPServerSetAttributesResultEvent() { super(); }
	public TElSFTPServerSetAttributesResultEvent(Object _obj, String _methodAddr, Class[] _args) { super(_obj, _methodAddr, _args); }
	public TElSFTPServerSetAttributesResultEvent(TMethod _native) { super(_native); }
	
	public TElSFTPServerSetAttributesResultEvent(final Callback CB)
	{
		// Bind the callback through a temporary proc-var wrapper
		FpcBaseProcVarType tmp = new FpcBaseProcVarType(CB, "tElSFTPServerSetAttributesResultEventCallback", new Class[] { TObject.class, java.lang.String.class, obnorix.SFTPCommon.TElSftpFileAttributes.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
		
		tmp.method.fpcDeepCopy(this.method);
	}

    public final void invoke(TObject Sender, java.lang.String Path, obnorix.SFTPCommon.TElSftpFileAttributes Attributes, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) 
    { 
        // Positional packing follows the invoke parameter order exactly.
        invokeObjectFunc(new Object[]{Sender, Path, Attributes, ErrorCode, ErrorMessage});
    }
}
