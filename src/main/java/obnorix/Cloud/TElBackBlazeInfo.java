/*
 * Stores file info as two parallel string lists, names and values, kept in step: add, remove,
 * clear and assign touch both at the same index, and getCount reads only FNames. loadFromJSON
 * copies each member of a JSON object in order, along with its string value. saveToJSON writes the
 * pairs back out as string members.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElBackBlazeInfo extends TSBBaseObject {
	protected TElStringList FNames;
	protected TElStringList FValues;
	public final void clear() {
		FNames.clear();
		FValues.clear();
	}
	
	public final void assign(TElBackBlazeInfo AValue) {
		int i;
		clear();
		// A null source leaves this info empty, because clear has already run.
		if (AValue == null) {
			return;
		}
		i = 0;
		while (i < AValue.getCount()) {
			FNames.add(AValue.getNames(i));
			FValues.add(AValue.getValues(i));
			i++;
		}
	}
	
	protected final String getNames(int Index) {
		String result;
		result = FNames.getString(Index);
		return result;
	}
	
	protected final String getValues(int Index) {
		String result;
		result = FValues.getString(Index);
		return result;
	}
	
	public final int getCount() {
		int result;
		result = FNames.getCount();
		return result;
	}
	
	public final void loadFromJSON(TElJsonObject AObj) {
		int i;
		clear();
		if (AObj == null) {
			return;
		}
		i = 0;
		while (i < AObj.getCount()) {
			FNames.add(AObj.nameAtIndex(i));
			FValues.add(AObj.getStringValue(AObj.nameAtIndex(i)));
			i++;
		}
	}
	
	public final TElJsonObject saveToJSON() {
		TElJsonObject result;
		int i;
		result = new TElJsonObject();
		i = 0;
		while (i < FNames.getCount()) {
			result.setStringValue(FNames.getString(i), FValues.getString(i));
			i++;
		}
		return result;
	}
	
	public final void remove(int Index) {
		FNames.removeAt(Index);
		FValues.removeAt(Index);
	}
	
	/**
	 * Returns the index that FNames.add reports, which is also the value's index in FValues.
	 */
	public final int add(String AName, String AValue) {
		int result;
		result = FNames.add(AName);
		FValues.add(AValue);
		return result;
	}
	
	/**
	 * Returns the value of the first name that stringEquals matches with its flag set to true, or
	 * the empty string when none matches.
	 */
	public final String valueByName(String AName) {
		String result;
		int i;
		result = SBStrUtils.EmptyString;
		i = 0;
		while (i < FNames.getCount()) {
			if (SBStrUtils.stringEquals(FNames.getString(i), AName, true))
			{
				return FValues.getString(i);
			}
			i++;
		}
		return result;
	}
	
	public final String getName(int Index) {
		String result;
		result = getNames(Index);
		return result;
	}
	
	public final String getValue(int Index) {
		String result;
		result = getValues(Index);
		return result;
	}
	
	public TElBackBlazeInfo() {
		super();
		FNames = new TElStringList();
		FValues = new TElStringList();
	}
	
	@Override
	public void Destroy() {
		// Both lists are freed through a one-slot holder, which is refilled with FValues after
		// FNames.
		Object[] holder = {FNames};
		SBUtils.freeAndNil(holder);
		FNames = (TElStringList)holder[0];
		holder = new Object[1];
		holder[0] = FValues;
		SBUtils.freeAndNil(holder);
		FValues = (TElStringList)holder[0];
		super.Destroy();
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
}
