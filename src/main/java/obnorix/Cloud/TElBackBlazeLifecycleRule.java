/*
 * Models one lifecycle rule: a file name prefix with day counts for hiding after upload and for
 * deleting after hiding. loadFromJSON resets and then reads all three, with missing keys giving
 * empty or zero. saveToJSON emits only what is set.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElBackBlazeLifecycleRule extends TSBBaseObject {
	protected String FFileNamePrefix;
	protected int FDaysFromUploadingToHiding;
	protected int FDaysFromHidingToDeleting;
	public final void clear() {
		FFileNamePrefix = SBStrUtils.EmptyString;
		FDaysFromUploadingToHiding = 0;
		FDaysFromHidingToDeleting = 0;
	}
	
	public final void loadFromJSON(TElJsonObject AObj) {
		clear();
		FFileNamePrefix = AObj.getStringValue("fileNamePrefix", SBStrUtils.EmptyString);
		FDaysFromUploadingToHiding = (int)AObj.getIntegerValue("daysFromUploadingToHiding", 0L);
		FDaysFromHidingToDeleting = (int)AObj.getIntegerValue("daysFromHidingToDeleting", 0L);
	}
	
	/**
	 * Returns null for an empty prefix, or for a prefix such as logs/ with both counts 0.
	 * Otherwise the prefix is always written and each nonzero count is added.
	 */
	public final TElJsonObject saveToJSON() {
		TElJsonObject result;
		TElJsonObject obj;
		result = null;
		// a rule without prefix or without any day count is not serialized
		if (SBStrUtils.stringIsEmpty(FFileNamePrefix) || 
			FDaysFromUploadingToHiding == 0 && FDaysFromHidingToDeleting == 0) {
			return result;
		}
		result = new TElJsonObject();
		obj = result;
		obj.setStringValue("fileNamePrefix", FFileNamePrefix);
		if (FDaysFromUploadingToHiding != 0) {
			// Masking with 0xFFFFFFFFL widens the int as unsigned: 30 stays 30, while -1 would be
			// written as 4294967295.
			obj.setIntegerValue("daysFromUploadingToHiding", FDaysFromUploadingToHiding & 0xFFFFFFFFl);
		}
		if (FDaysFromHidingToDeleting != 0) {
			obj.setIntegerValue("daysFromHidingToDeleting", FDaysFromHidingToDeleting & 0xFFFFFFFFl);
		}
		return result;
	}
	
	/**
	 * Because of clear, a fresh rule serializes to null until a prefix and a day count are set.
	 */
	public TElBackBlazeLifecycleRule() {
		super();
		clear();
	}
	
	@Override
	public void Destroy() {
		super.Destroy();
	}
	
	public int getDaysFromHidingToDeleting() {
		return FDaysFromHidingToDeleting;
	}
	
	public int getDaysFromUploadingToHiding() {
		return FDaysFromUploadingToHiding;
	}
	
	public String getFileNamePrefix() {
		return FFileNamePrefix;
	}
	
	public void setDaysFromHidingToDeleting(int Value) {
		FDaysFromHidingToDeleting = Value;
	}
	
	public void setDaysFromUploadingToHiding(int Value) {
		FDaysFromUploadingToHiding = Value;
	}
	
	public void setFileNamePrefix(String Value) {
		FFileNamePrefix = Value;
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
}
