/*
 * Wraps a handler that is told when an identity provider session moves to a new stage, passing the
 * sender, the session and the new stage. A handler can come from a receiver and method name, a
 * TMethod or a Callback object, and invoke forwards the three arguments as an object array.
 */
package obnorix.SAMLIDP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSAMLChangeIDPSessionStageEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tsbsamlChangeIDPSessionStageEventCallback(TObject sender, TElSAMLIDPSession Sess, TSBSAMLIDPStage NewStage);
	}
	public TSBSAMLChangeIDPSessionStageEvent()
	{
		super();
	}
	public TSBSAMLChangeIDPSessionStageEvent(Object receiver, String methodName, Class[] parameterClasses)
	{
		super(receiver, methodName, parameterClasses);
	}
	public TSBSAMLChangeIDPSessionStageEvent(TMethod method)
	{
		super(method);
	}
	public TSBSAMLChangeIDPSessionStageEvent(Callback cb)
	{
		super();
		// The Callback's method is found by its name and exact parameter classes, then copied into
		// this object's own method.
		FpcBaseProcVarType procVar = new FpcBaseProcVarType(cb, "tsbsamlChangeIDPSessionStageEventCallback",
				new Class[]{TObject.class, TElSAMLIDPSession.class, TSBSAMLIDPStage.class});
		procVar.method.fpcDeepCopy(method);
	}
	public final void invoke(TObject sender, TElSAMLIDPSession Sess, TSBSAMLIDPStage NewStage)
	{
		invokeObjectFunc(new Object[]{sender, Sess, NewStage});
	}
}
