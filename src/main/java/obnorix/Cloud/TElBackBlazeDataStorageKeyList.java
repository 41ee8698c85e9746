/*
 * Keeps the keys loaded from a JSON array, each bound to the list's storage. loadFromJSON ignores
 * a null array and any non-object element, and appends one key per object in array order. getKey
 * and getCount read straight from the underlying ArrayList.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElBackBlazeDataStorageKeyList extends TSBBaseObject {
	protected ArrayList FKeys;
	protected TElBackBlazeDataStorage FStorage;
	public final TElBackBlazeDataStorageKey getKey(int AIndex) {
		TElBackBlazeDataStorageKey result;
		result = (TElBackBlazeDataStorageKey)FKeys.getItem(AIndex);
		return result;
	}
	
	public final int getCount() {
		int result;
		result = FKeys.getCount();
		return result;
	}
	
	protected final void clear() {
		FKeys.clear();
	}
	
	/**
	 * With AClearList false, new keys are appended after the existing ones, so keys from several
	 * calls accumulate.
	 */
	protected final void loadFromJSON(TElJsonArray AArr, boolean AClearList) {
		TElBackBlazeDataStorageKey lite;
		int i;
		lite = null;
		if (AClearList) {
			clear();
		}
		if (AArr == null) {
			return;
		}
		i = 0;
		while (i < AArr.getLength()) {
			if (AArr.getItem(i) instanceof TElJsonObject) {
				try {
					lite = new TElBackBlazeDataStorageKey(FStorage);
					lite.loadFromJSON((TElJsonObject)AArr.getItem(i));
					FKeys.add_2(lite);
				} catch (Throwable e) {
					// entries that fail to load are skipped
					Object[] holder = {lite};
					// freeAndNil works through a one-slot array, and lite is read back from that
					// slot afterwards.
					SBUtils.freeAndNil(holder);
					lite = (TElBackBlazeDataStorageKey)holder[0];
				}
			}
			i++;
		}
	}
	
	public TElBackBlazeDataStorageKeyList(TElBackBlazeDataStorage AStorage) {
		super();
		FKeys = new ArrayList();
		FStorage = AStorage;
	}
	
	@Override
	public void Destroy() {
		// The list is emptied before the holder frees FKeys itself, and super.Destroy runs last.
		Object[] holder = {FKeys};
		clear();
		SBUtils.freeAndNil(holder);
		FKeys = (ArrayList)holder[0];
		super.Destroy();
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	public TElBackBlazeDataStorageKeyList() {
		super();
	}
	
}
