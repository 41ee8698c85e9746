/*
 * Record holding a data reference, a lock count and an unlock time, with field-by-field copying
 * into another record.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.TObject;

public final class THashItem extends FpcBaseRecordType {
	public TObject fDataRef;
	public int fLockCount;
	public Date fUnLockedTime;
	
	public THashItem() {
		super();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * dst must be a THashItem; fDataRef and fUnLockedTime are copied as references, so both
	 * records share those objects.
	 */
	@Override
	public final void fpcDeepCopy(FpcBaseRecordType dst) {
		((THashItem)dst).fDataRef = fDataRef;
		((THashItem)dst).fLockCount = fLockCount;
		((THashItem)dst).fUnLockedTime = fUnLockedTime;
	}
	
	
	// Initialization
	static {
		fpc_init_typed_consts_helper();
	}
}
