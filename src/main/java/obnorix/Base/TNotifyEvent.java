/*
 * Wraps a bound method that takes a TObject sender so it can be stored and called later through
 * invoke. It can be bound by target object and method name, copied from a TMethod, or built from a
 * Callback implementation.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TNotifyEvent extends FpcBaseProcVarType
{
public TNotifyEvent()
{
}

public TNotifyEvent( Object bindObj, String bindMethName, java.lang.Class<?> [] methParams )
{
	super( bindObj, bindMethName, methParams );
}

public TNotifyEvent( TMethod methVal )
{
	super( methVal );
}

public TNotifyEvent( Callback cb )
{
	// bind the callback, then take over its method binding
	FpcBaseProcVarType bound = new FpcBaseProcVarType( cb, "tNotifyEventCallback", new java.lang.Class<?> []{ TObject.class } );
	bound.method.fpcDeepCopy( method );
}

public interface Callback
{
	public void tNotifyEventCallback( TObject sender);
}

public final void invoke(TObject sender)
{
	 invokeObjectFunc(new Object[]{ sender });
}
}
