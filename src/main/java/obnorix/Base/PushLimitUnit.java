/*
 * Pushes the constant 256 onto the value stack pc and returns 59. It neither reads nor changes the
 * license record.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class PushLimitUnit extends TElSwSBaseProcessingUnit
{
public PushLimitUnit()
{
}

@SuppressWarnings("unused")
public static PushLimitUnit create(Class<? extends TElSwSBaseProcessingUnit> cls)
{
	// Resolves create__fpcvirtualclassmethod__ on the given class and invokes it
	ClassMethodProcVar procVar = new ClassMethodProcVar();
	// The proc var bound to create__fpcvirtualclassmethod__ on cls is copied into procVar, and
	// invoke returns the new instance.
	new ClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(procVar);
	return procVar.invoke();
}
public static PushLimitUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> cls)
{
	return new PushLimitUnit();
}

@Override
public int process(ArrayList pc)
{
	// The value is pushed as a long, so a later integer pop on the same stack can read it.
	SBUtils.swSPushInteger(pc, 256L);
    
    return 59;
}

static
{
// Runs the typed-constant helper at class load. The helper has no body.
PushLimitUnit.fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() {
}

/**
 * invoke calls the referenced method with no arguments and casts its result to PushLimitUnit.
 */
private static final class ClassMethodProcVar extends FpcBaseProcVarType
{
	public ClassMethodProcVar() {
		super();
	}
	public ClassMethodProcVar(Object self, String procName, Class[] types) {		super(self, procName, types);	}
	public ClassMethodProcVar(TMethod m) {		super(m);	}
	public final PushLimitUnit invoke() {
		return (PushLimitUnit)invokeObjectFunc(new Object[0]);
	}
}

/**
 * Same shape as ClassMethodProcVar, with the same cast on invoke.
 */
@SuppressWarnings("unused")	private static final class UnusedClassMethodProcVar extends FpcBaseProcVarType
{
	public UnusedClassMethodProcVar() {
		super();
	}
	public UnusedClassMethodProcVar(Object self, String procName, Class[] types) {		super(self, procName, types);	}
	public UnusedClassMethodProcVar(TMethod m) {		super(m);	}
	public final PushLimitUnit invoke() {
		return (PushLimitUnit)invokeObjectFunc(new Object[0]);
	}
}
}
