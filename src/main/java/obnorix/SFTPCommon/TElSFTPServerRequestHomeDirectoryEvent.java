/*
 * Turns a handler for a username, home-directory holder and error code and message holders into a
 * proc-var event object. Constructing from a Callback binds it by name and parameter types. invoke
 * then passes its five arguments, in declaration order, to the bound method via invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerRequestHomeDirectoryEvent extends FpcBaseProcVarType {
	public interface Callback { void tElSFTPServerRequestHomeDirectoryEventCallback(TObject Sender, java.lang.String Username, obnorix.Base.TSBString HomeDir, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage); }	
	
	public TElSFTPServerRequestHomeDirectoryEvent() { super(); }
	public TElSFTPServerRequestHomeDirectoryEvent(Object _obj, String _methodAddr, Class[] _args) { super(_obj, _methodAddr, _args); }
	/**
	 * Wraps an existing TMethod instead of binding a Java Callback.
	 */
	public TElSFTPServerRequestHomeDirectoryEvent(TMethod _native) { super(_native); }
	
	public TElSFTPServerRequestHomeDirectoryEvent(final Callback CB)
	{
		// Bind the callback through a temporary proc-var wrapper
		FpcBaseProcVarType tmp = new FpcBaseProcVarType(CB, "tElSFTPServerRequestHomeDirectoryEventCallback", new Class[] { TObject.class, java.lang.String.class, obnorix.Base.TSBString.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
		
		// The Class array lists java.lang.String for Username and TSBString for HomeDir, matching
		// the interface. Both must change together with the Callback signature.
		tmp.method.fpcDeepCopy(this.method);
	}

    public final void invoke(TObject Sender, java.lang.String Username, obnorix.Base.TSBString HomeDir, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) 
    { 
        // Arguments are packed positionally, so their order here must match the bound method's
        // parameters.
        invokeObjectFunc(new Object[]{Sender, Username, HomeDir, ErrorCode, ErrorMessage});
    }
}
