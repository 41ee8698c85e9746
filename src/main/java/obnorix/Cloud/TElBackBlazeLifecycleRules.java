/*
 * Owns a list of lifecycle rules. add appends a new empty rule and returns its index, and remove
 * and clear call Free on the rules they drop. loadFromJSON replaces the contents with one rule per
 * object element of a JSON array, ignoring other elements. saveToJSON gathers only the rules that
 * serialize.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElBackBlazeLifecycleRules extends TSBBaseObject {
	protected ArrayList FList;
	public final void loadFromJSON(TElJsonArray AArr) {
		TElBackBlazeLifecycleRule item;
		int i;
		clear();
		if (AArr == null) {
			return;
		}
		item = null;
		i = 0;
		while (i < AArr.getLength()) {
			if (AArr.getItem(i) instanceof TElJsonObject) {
				try {
					item = new TElBackBlazeLifecycleRule();
					item.loadFromJSON((TElJsonObject)AArr.getItem(i));
					FList.add_2(item);
				} catch (Throwable e) {
					// rules that fail to load are skipped
					Object[] holder = {item};
					SBUtils.freeAndNil(holder);
					item = (TElBackBlazeLifecycleRule)holder[0];
				}
			}
			i++;
		}
	}
	
	public final TElJsonArray saveToJSON() {
		TElJsonArray result;
		TElJsonObject obj;
		int i;
		result = new TElJsonArray();
		i = 0;
		while (i < FList.getCount()) {
			obj = getItem(i).saveToJSON();
			if (obj != null) {
				result.append(obj);
			}
			i++;
		}
		// When no rule produced JSON, the empty array is freed and the value left in the holder
		// slot is returned in its place, so callers must allow for that.
		if (result.getLength() == 0) {
			Object[] holder = {result};
			SBUtils.freeAndNil(holder);
			result = (TElJsonArray)holder[0];
		}
		return result;
	}
	
	public final int add() {
		int result;
		result = FList.add_2(new obnorix.Cloud.TElBackBlazeLifecycleRule());
		return result;
	}
	
	public final void remove(int Index) {
		// Free runs before removeAt, while the index still points at the rule.
		getItem(Index).Free();
		FList.removeAt(Index);
	}
	
	public final void clear() {
		int i;
		i = 0;
		while (i < FList.getCount()) {
			getItem(i).Free();
			i++;
		}
		FList.clear();
	}
	
	protected final TElBackBlazeLifecycleRule getItem(int Index) {
		TElBackBlazeLifecycleRule result;
		result = (TElBackBlazeLifecycleRule)FList.getItem(Index);
		return result;
	}
	
	public final int getCount() {
		int result;
		result = FList.getCount();
		return result;
	}
	
	public TElBackBlazeLifecycleRules() {
		super();
		FList = new ArrayList();
	}
	
	@Override
	public void Destroy() {
		// The finally block makes super.Destroy run even if clearing or freeing the list throws.
		try {
			clear();
			Object[] holder = {FList};
			SBUtils.freeAndNil(holder);
			FList = (ArrayList)holder[0];
		} finally {
			super.Destroy();
		}
	}
	
	/**
	 * Public access to the protected getItem, with the same index range.
	 */
	public final TElBackBlazeLifecycleRule getItems(int Index) {
		TElBackBlazeLifecycleRule result;
		result = getItem(Index);
		return result;
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
}
