/*
 * Holds one application key record: key id, key secret, name, capability set, expiration, bucket
 * id and name prefix. loadFromJSON fills the record from a JSON object. assign copies every record
 * field from another key. clone_2 builds a new instance bound to the same storage and then calls
 * assign. The storage reference is set only by the constructor and is never copied by assign.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBitSet;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElSet;
import obnorix.Base.TSBBaseObject;

public class TElBackBlazeDataStorageKey extends TSBBaseObject {
	protected TElBackBlazeDataStorage FStorage;
	protected String FApplicationKeyId;
	protected String FApplicationKey;
	protected String FKeyName;
	/**
	 * Created at field initialization, so even the no-argument constructor, which skips clear, has
	 * a set; the string fields stay null there.
	 */
	protected TElSet FCapabilities = new TElSet();
	protected int FExpirationTimestamp;
	protected String FBucketId;
	protected String FNamePrefix;
	/**
	 * Throws error 129043 instead of returning null when the key was built without a storage.
	 */
	protected final TElBackBlazeDataStorage getStorage() {
		TElBackBlazeDataStorage result;
		if (FStorage == null) {
			throw new EElBackBlazeDataStorageError(129043, "BackBlaze B2 data storage component not found");
		}
		result = FStorage;
		return result;
	}
	
	protected final void clear() {
		FApplicationKeyId = SBStrUtils.EmptyString;
		FApplicationKey = SBStrUtils.EmptyString;
		FKeyName = SBStrUtils.EmptyString;
		// Empties the capabilities by deep-copying a set built from a fresh, empty FpcBitSet into
		// FCapabilities, keeping the same set instance in the field.
		TElSet.assign(new FpcBitSet()).fpcDeepCopy(FCapabilities);
		FExpirationTimestamp = 0;
		FBucketId = SBStrUtils.EmptyString;
		FNamePrefix = SBStrUtils.EmptyString;
	}
	
	protected final void loadFromJSON(TElJsonObject AObj) {
		// Resetting first means any key absent from the JSON leaves its field empty or zero rather
		// than holding a value from an earlier load.
		clear();
		FApplicationKeyId = AObj.getStringValue("applicationKeyId", SBStrUtils.EmptyString);
		FApplicationKey = AObj.getStringValue("applicationKey", SBStrUtils.EmptyString);
		FKeyName = AObj.getStringValue("keyName", SBStrUtils.EmptyString);
		SBBackBlazeDataStorage.capabilitiesFromJsonArray(AObj.getArrayIfExists("capabilities")).fpcDeepCopy(FCapabilities);
		// getIntegerValue yields a long; the cast keeps only its low 32 bits, and a missing field
		// gives 0.
		FExpirationTimestamp = (int)AObj.getIntegerValue("expirationTimestamp", 0L);
		FBucketId = AObj.getStringValue("bucketId", SBStrUtils.EmptyString);
		FNamePrefix = AObj.getStringValue("namePrefix", SBStrUtils.EmptyString);
	}
	
	/**
	 * Copies all record fields from AValue through its getters; capabilities arrive as a separate
	 * TElSet from getCapabilities, while FStorage stays unchanged.
	 */
	public final void assign(TElBackBlazeDataStorageKey AValue) {
		FApplicationKeyId = AValue.getApplicationKeyId();
		FApplicationKey = AValue.getApplicationKey();
		FKeyName = AValue.getKeyName();
		AValue.getCapabilities().fpcDeepCopy(FCapabilities);
		FExpirationTimestamp = AValue.getExpirationTimestamp();
		FBucketId = AValue.getBucketId();
		FNamePrefix = AValue.getNamePrefix();
	}
	
	public final TElBackBlazeDataStorageKey clone_2() {
		TElBackBlazeDataStorageKey result;
		result = new TElBackBlazeDataStorageKey(FStorage);
		result.assign(this);
		return result;
	}
	
	public TElBackBlazeDataStorageKey(TElBackBlazeDataStorage AStorage) {
		super();
		FStorage = AStorage;
		clear();
	}
	
	@Override
	public void Destroy() {
		super.Destroy();
	}
	
	public String getApplicationKey() {
		return FApplicationKey;
	}
	
	public String getApplicationKeyId() {
		return FApplicationKeyId;
	}
	
	public String getBucketId() {
		return FBucketId;
	}
	
	/**
	 * The caller gets its own new TElSet filled from FCapabilities, never the field itself.
	 */
	public TElSet getCapabilities() {
		TElSet result = new TElSet();
		FCapabilities.fpcDeepCopy(result);
		return result;
	}
	
	public int getExpirationTimestamp() {
		return FExpirationTimestamp;
	}
	
	public String getKeyName() {
		return FKeyName;
	}
	
	public String getNamePrefix() {
		return FNamePrefix;
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	public TElBackBlazeDataStorageKey() {
		super();
	}
	
}
