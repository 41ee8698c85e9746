/*
 * Decides from the shared license record whether validation passes. process returns 37 only when
 * the key version is 2, FMagic matches the content decoded from SBUtils.swsEmptyString, the
 * tickDiff of FT1 and FT2 is within SBUtils.swsCodeFirst, and FValidationFailures is still 0.
 * Every other case returns 55, so failure bits set by the other units block success when they run
 * first. It pops nothing from pc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class LicenseValidationUnit extends TElSwSBaseProcessingUnit
{
public LicenseValidationUnit()
{
}

@SuppressWarnings("unused")
public static LicenseValidationUnit create(Class<? extends TElSwSBaseProcessingUnit> cls)
{
	// Resolves create__fpcvirtualclassmethod__ on the given class and invokes it
	ClassMethodProcVar procVar = new ClassMethodProcVar();
	new ClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(procVar);
	return procVar.invoke();
}
public static LicenseValidationUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> cls)
{
	return new LicenseValidationUnit();
}

@Override
public int process(ArrayList pc)
{
	int result;
	TElSwSLicenseInformation license = SBUtils.swSGetLicense();
	if (license.FKeyVersion == 2 &&
    	SBBufferUtils.compareContent(license.FMagic, SBEncoding.base16DecodeString(SBUtils.swsEmptyString))) {

		// FT1 and FT2 are narrowed to int before being passed to tickDiff.
		long i = SBDateUtils.tickDiff((int)license.FT1, (int)license.FT2);
	    // Masking with 0xFFFFFFFF reads the difference as unsigned 32-bit. A result of -1 becomes
	    // 4294967295, which fails unless swsCodeFirst is at least that large.
	    if (SBUtils.swsCodeFirst >= (i & 0xFFFFFFFFL)) {
	    	// Even when the key and the time bound pass, any failure bit recorded earlier forces
	    	// 55.
	    	if (license.FValidationFailures == 0) {
		        result = 37;
	    	}
	    	else {
	    		result = 55;
	    	}
	    }
	    else {
	    	result = 55;
	    }
	}
	else {
		result = 55;
	}
    
    return result;
}

static
{
LicenseValidationUnit.fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() {
}

/**
 * invoke passes no arguments and casts the callee's result to LicenseValidationUnit.
 */
private static final class ClassMethodProcVar extends FpcBaseProcVarType
{
	public ClassMethodProcVar() {
		super();
	}
	public ClassMethodProcVar(Object self, String procName, Class[] types) {		super(self, procName, types);	}
	public ClassMethodProcVar(TMethod m) {		super(m);	}
	public final LicenseValidationUnit invoke() {
		return (LicenseValidationUnit)invokeObjectFunc(new Object[0]);
	}
}

@SuppressWarnings("unused")	private static final class UnusedClassMethodProcVar extends FpcBaseProcVarType
{
	public UnusedClassMethodProcVar() {
		super();
	}
	public UnusedClassMethodProcVar(Object self, String procName, Class[] types) {		super(self, procName, types);	}
	public UnusedClassMethodProcVar(TMethod m) {		super(m);	}
	public final LicenseValidationUnit invoke() {
		return (LicenseValidationUnit)invokeObjectFunc(new Object[0]);
	}
}
}
