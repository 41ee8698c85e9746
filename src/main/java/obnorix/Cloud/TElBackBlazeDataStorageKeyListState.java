/*
 * Tracks progress of a paged key listing: completed is true only once FExecuted is set and no next
 * application key id remains, with null and empty both counting as none.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

public class TElBackBlazeDataStorageKeyListState extends TSBBaseObject {
	protected String FNextApplicationKeyId;
	protected boolean FExecuted;
	public final boolean completed() {
		boolean result;
		result = FExecuted && 
			(FNextApplicationKeyId == null || FNextApplicationKeyId.length() == 0);
		return result;
	}
	
	public TElBackBlazeDataStorageKeyListState() {
		super();
		FNextApplicationKeyId = SBStrUtils.EmptyString;
		FExecuted = false;
	}
	
	@Override
	public void Destroy() {
		super.Destroy();
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
}
