/*
 * Wraps a bound method that takes a TResourceGarbageCollector and calls it through invoke. It can
 * be bound by target object and method name, copied from a TMethod, or built from a Callback
 * implementation.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TOnResourceGarbageCollector extends FpcBaseProcVarType
{
public TOnResourceGarbageCollector()
{
}

public TOnResourceGarbageCollector( Object bindObj, String bindMethName, java.lang.Class<?> [] methParams )
{
	super( bindObj, bindMethName, methParams );
}

public TOnResourceGarbageCollector( TMethod methVal )
{
	super( methVal );
}

public TOnResourceGarbageCollector( Callback cb )
{
	// bind the callback, then take over its method binding
	FpcBaseProcVarType bound = new FpcBaseProcVarType( cb, "tOnResourceGarbageCollectorCallback", new java.lang.Class<?> []{ TResourceGarbageCollector.class } );
	bound.method.fpcDeepCopy( method );
}

public interface Callback
{
	public void tOnResourceGarbageCollectorCallback(TResourceGarbageCollector rgc);
}

public final void invoke(TResourceGarbageCollector rgc)
{
	 invokeObjectFunc(new Object[]{ rgc });
}
}
