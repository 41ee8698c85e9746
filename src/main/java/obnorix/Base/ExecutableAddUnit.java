/*
 * Pops a masked count from pc, then pops that many byte arrays, at most 16, and appends each to
 * the FExecutables list of the shared license record. process always returns 60.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class ExecutableAddUnit extends TElSwSBaseProcessingUnit
{
public ExecutableAddUnit()
{
}

@SuppressWarnings("unused")
public static ExecutableAddUnit create(Class<? extends TElSwSBaseProcessingUnit> cls)
{
	// Resolves create__fpcvirtualclassmethod__ on the given class and invokes it
	ClassMethodProcVar procVar = new ClassMethodProcVar();
	// The bound proc var is copied into procVar, and invoke then runs the resolved factory and
	// casts its result.
	new ClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(procVar);
	return procVar.invoke();
}
public static ExecutableAddUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> cls)
{
	return new ExecutableAddUnit();
}

@Override
public int process(ArrayList pc)
{
	long i;
	i = SBUtils.swSPopInteger(pc);
    // The popped count is XORed with 0x2E before use, so a pushed 0x2C becomes 2 and two arrays
    // are popped.
    i ^=  0x002EL;
    // Capping at 16 bounds the loop and keeps the int cast small. A value of zero or below pops
    // nothing.
    i = SBUtils.min(i, 16L);
    for (int j = ((int)i)-1; j >= 0; j--) {
    	// Arrays are appended without a duplicate check, unlike the edition and package values.
    	byte[] b = SBUtils.swSPopByteArray(pc);
        ((TElByteArrayList)SBUtils.swSGetLicense().FExecutables).add(b);
    }
    
    return 60;
}

static
{
ExecutableAddUnit.fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() {
}

private static final class ClassMethodProcVar extends FpcBaseProcVarType
{
	public ClassMethodProcVar() {
		super();
	}
	public ClassMethodProcVar(Object self, String procName, Class[] types) {		super(self, procName, types);	}
	public ClassMethodProcVar(TMethod m) {		super(m);	}
	public final ExecutableAddUnit invoke() {
		return (ExecutableAddUnit)invokeObjectFunc(new Object[0]);
	}
}

@SuppressWarnings("unused")	private static final class UnusedClassMethodProcVar extends FpcBaseProcVarType
{
	public UnusedClassMethodProcVar() {
		super();
	}
	public UnusedClassMethodProcVar(Object self, String procName, Class[] types) {		super(self, procName, types);	}
	public UnusedClassMethodProcVar(TMethod m) {		super(m);	}
	public final ExecutableAddUnit invoke() {
		return (ExecutableAddUnit)invokeObjectFunc(new Object[0]);
	}
}
}
