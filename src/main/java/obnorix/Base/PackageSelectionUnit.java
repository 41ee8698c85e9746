/*
 * Reads package lists from the value stack pc into the shared license record: first the included
 * packages, then the excluded ones, each list introduced by a count popped ahead of its values. A
 * bad marker sets bit 1 of FValidationFailures and makes process return 55. Otherwise it returns
 * 35.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class PackageSelectionUnit extends TElSwSBaseProcessingUnit
{
public PackageSelectionUnit()
{
}

@SuppressWarnings("unused")
public static PackageSelectionUnit create(Class<? extends TElSwSBaseProcessingUnit> cls)
{
	// Resolves create__fpcvirtualclassmethod__ on the given class and invokes it
	ClassMethodProcVar procVar = new ClassMethodProcVar();
	// The bound proc var is deep-copied into procVar before invoke calls it.
	new ClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(procVar);
	return procVar.invoke();
}
public static PackageSelectionUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> cls)
{
	return new PackageSelectionUnit();
}

@Override
public int process(ArrayList pc)
{
	int result;
	TElSwSLicenseInformation license = SBUtils.swSGetLicense();
	// A positive count i is followed by i-1 package numbers, so a count of 4 pops three values. A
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
  			for (int k = 0; k <= license.FIncludedPackages.getCount() - 1; k++) {
  				if (license.FIncludedPackages.getItems(k) == e) {
  					found = true;
  					break;
  				}
  			}
  			if (!found)
  				license.FIncludedPackages.add((int)e);
  		}
  		result = 35;
    } else {
    	// If the marker is not 5, failure bit 1 is set. If it is 5, a single 0 package is stored.
    	if (SBUtils.swSPopInteger(pc) != 5) {
    		license.FValidationFailures |= 1;
	    	result = 55;
    	}
    	else {
    		license.FIncludedPackages.add(0);
	    	result = 35;
    	}
    }
  	// The excluded list uses the same layout. Its successful branches keep the result from above,
  	// so only a bad marker here changes it to 55.
  	i = SBUtils.swSPopInteger(pc);
    if (i > 0) {
  		for (j = 0; j < i - 1; j++) {
  			long e = SBUtils.swSPopInteger(pc);
  			found = false;
  			for (int k = 0; k <= license.FExcludedPackages.getCount() - 1; k++) {
  				if (license.FExcludedPackages.getItems(k) == e) {
  					found = true;
  					break;
  				}
  			}
  			if (!found)
  				license.FExcludedPackages.add((int)e);
  		}
    }
    else {
    	if (SBUtils.swSPopInteger(pc) != 5) {
    		license.FValidationFailures |= 1;
	    	result = 55;
    	}
    	else {
    		license.FExcludedPackages.add(0);
    	}
    }
    
    return result;
}

static
{
PackageSelectionUnit.fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() {
}

/**
 * invoke casts the callee's result to PackageSelectionUnit.
 */
private static final class ClassMethodProcVar extends FpcBaseProcVarType
{
	public ClassMethodProcVar() {
		super();
	}
	public ClassMethodProcVar(Object self, String procName, Class[] types) {		super(self, procName, types);	}
	public ClassMethodProcVar(TMethod m) {		super(m);	}
	public final PackageSelectionUnit invoke() {
		return (PackageSelectionUnit)invokeObjectFunc(new Object[0]);
	}
}

@SuppressWarnings("unused")	private static final class UnusedClassMethodProcVar extends FpcBaseProcVarType
{
	public UnusedClassMethodProcVar() {
		super();
	}
	public UnusedClassMethodProcVar(Object self, String procName, Class[] types) {		super(self, procName, types);	}
	public UnusedClassMethodProcVar(TMethod m) {		super(m);	}
	public final PackageSelectionUnit invoke() {
		return (PackageSelectionUnit)invokeObjectFunc(new Object[0]);
	}
}
}
