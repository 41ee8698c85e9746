/*
 * Pops one integer from pc and compares it with SBUtils.G_SwSID XORed with 0x9B87. A match returns
 * 48. A mismatch sets bit 128 of the shared FValidationFailures and returns 55, which later makes
 * the license validation step fail.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class SwSIdCheckUnit extends TElSwSBaseProcessingUnit
{
public SwSIdCheckUnit()
{
}

@SuppressWarnings("unused")
public static SwSIdCheckUnit create(Class<? extends TElSwSBaseProcessingUnit> cls)
{
	// Resolves create__fpcvirtualclassmethod__ on the given class and invokes it
	ClassMethodProcVar procVar = new ClassMethodProcVar();
	// The bound proc var is deep-copied into procVar, whose invoke casts the result to
	// SwSIdCheckUnit.
	new ClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(procVar);
	return procVar.invoke();
}
public static SwSIdCheckUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> cls)
{
	return new SwSIdCheckUnit();
}

@Override
public int process(ArrayList pc)
{
	int result;
  	long i = SBUtils.swSPopInteger(pc);
    // The mask keeps only the low 32 bits as an unsigned value, and the popped value must equal it
    // exactly. For example, a G_SwSID of 0x9B88 gives an expected value of 15.
    if (((SBUtils.G_SwSID ^ 0x9B87) & 0xFFFFFFFFL) == i) {
    	result = 48;
    }
    else {
    	// The failure is recorded with OR, so bits set by other units are kept.
    	SBUtils.swSGetLicense().FValidationFailures |= 128;
    	result = 55;
    }
    return result;
}

static
{
SwSIdCheckUnit.fpc_init_typed_consts_helper();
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
	public final SwSIdCheckUnit invoke() {
		return (SwSIdCheckUnit)invokeObjectFunc(new Object[0]);
	}
}

@SuppressWarnings("unused")	private static final class UnusedClassMethodProcVar extends FpcBaseProcVarType
{
	public UnusedClassMethodProcVar() {
		super();
	}
	public UnusedClassMethodProcVar(Object self, String procName, Class[] types) {		super(self, procName, types);	}
	public UnusedClassMethodProcVar(TMethod m) {		super(m);	}
	public final SwSIdCheckUnit invoke() {
		return (SwSIdCheckUnit)invokeObjectFunc(new Object[0]);
	}
}
}
