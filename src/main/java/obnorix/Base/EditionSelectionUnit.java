/*
 * Reads edition lists from the value stack pc into the shared license record from
 * SBUtils.swSGetLicense: first the included editions, then the excluded ones, each list introduced
 * by a count popped ahead of its values. A bad marker sets bit 2 of FValidationFailures, which
 * later checks of that record can see, and makes process return 55. Otherwise it returns 25.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class EditionSelectionUnit extends TElSwSBaseProcessingUnit
{
public EditionSelectionUnit()
{
}

@SuppressWarnings("unused")
public static EditionSelectionUnit create(Class<? extends TElSwSBaseProcessingUnit> cls)
{
	// Resolves create__fpcvirtualclassmethod__ on the given class and invokes it
	ClassMethodProcVar procVar = new ClassMethodProcVar();
	// The bound proc var is deep-copied into procVar, whose invoke calls the resolved method with
	// no arguments and casts its result.
	new ClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(procVar);
	return procVar.invoke();
}
public static EditionSelectionUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> cls)
{
	return new EditionSelectionUnit();
}

@Override
public int process(ArrayList pc)
{
	int result;
	TElSwSLicenseInformation license = SBUtils.swSGetLicense();
	// A positive count i is followed by i-1 edition numbers, so a count of 3 pops two values. A
	// count of zero or less is followed instead by one marker that must equal 5.
	long i = SBUtils.swSPopInteger(pc);
	long j = 0;
	boolean found = false;
    if (i > 0) {
  		for (j = 0; j < i - 1; j++) {
  			long e = SBUtils.swSPopInteger(pc);
  			// A value is added only if a linear scan finds it absent, so duplicates are stored
  			// once.
  			found = false;
  			for (int k = 0; k <= license.FIncludedEditions.getCount() - 1; k++) {
  				if (license.FIncludedEditions.getItems(k) == e) {
  					found = true;
  					break;
  				}
  			}
  			if (!found)
  				license.FIncludedEditions.add((int)e);
  		}
  		result = 25;
    } else {
    	// If the marker is not 5, failure bit 2 is set. If it is 5, a single 0 edition is stored.
    	if (SBUtils.swSPopInteger(pc) != 5) {
    		license.FValidationFailures |= 2;
	    	result = 55;
    	}
    	else {
    		license.FIncludedEditions.add(0);
	    	result = 25;
    	}
    }
  	// The excluded list uses the same layout. Its successful branches keep the result from above,
  	// so only a bad marker here changes it to 55.
  	i = SBUtils.swSPopInteger(pc);
    if (i > 0) {
  		for (j = 0; j < i - 1; j++) {
  			long e = SBUtils.swSPopInteger(pc);
  			found = false;
  			for (int k = 0; k <= license.FExcludedEditions.getCount() - 1; k++) {
  				if (license.FExcludedEditions.getItems(k) == e) {
  					found = true;
  					break;
  				}
  			}
  			if (!found)
  				license.FExcludedEditions.add((int)e);
  		}
    }
    else {
    	if (SBUtils.swSPopInteger(pc) != 5) {
    		license.FValidationFailures |= 2;
	    	result = 55;
    	}
    	else {
    		license.FExcludedEditions.add(0);
    	}
    }
    
    return result;
}

static
{
EditionSelectionUnit.fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() {
}

/**
 * invoke casts the callee's result to EditionSelectionUnit, so a target returning another type
 * throws ClassCastException.
 */
private static final class ClassMethodProcVar extends FpcBaseProcVarType
{
	public ClassMethodProcVar() {
		super();
	}
	public ClassMethodProcVar(Object self, String procName, Class[] types) {		super(self, procName, types);	}
	public ClassMethodProcVar(TMethod m) {		super(m);	}
	public final EditionSelectionUnit invoke() {
		return (EditionSelectionUnit)invokeObjectFunc(new Object[0]);
	}
}

@SuppressWarnings("unused")	private static final class UnusedClassMethodProcVar extends FpcBaseProcVarType
{
	public UnusedClassMethodProcVar() {
		super();
	}
	public UnusedClassMethodProcVar(Object self, String procName, Class[] types) {		super(self, procName, types);	}
	public UnusedClassMethodProcVar(TMethod m) {		super(m);	}
	public final EditionSelectionUnit invoke() {
		return (EditionSelectionUnit)invokeObjectFunc(new Object[0]);
	}
}
}
