/*
 * Record type holding one TElVCard reference.
 */
package obnorix.DAVClient;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.DAVCommon.TElVCard;

public final class TSBVCardReference extends FpcBaseRecordType
{

	public TElVCard Value;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}

	/**
	 * Copies the reference only, so both records then share the same vCard object.
	 */
	@Override
	public final void fpcDeepCopy(FpcBaseRecordType _t) {
		((TSBVCardReference)_t).Value= this.Value;
	}

	}
