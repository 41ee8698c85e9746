/*
 * Describes a file object in a data storage, adding size, name, ETag and modification time to the
 * base storage object. assign copies these fields from another file object, cloning the ETag array
 * and the Date so the two objects do not share them. clone_2 creates a new instance and assigns
 * this one into it. Destroy frees the security handler and releases the name and ETag before the
 * base destructor runs.
 */
package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

public class TElFileDataStorageObject extends TElCustomDataStorageObject {

	protected byte[] FETag;

	protected Date FModificationTime;

	protected long FSize;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElFileDataStorageObject()
	{
		super();
		FHandler = null;
		FSize = 0;
		FName = "";
		FSecured = false;
	}

	@Override
	public void Destroy() {

		Object[] tempVar = {FHandler};
		SBUtils.freeAndNil(tempVar);
		FHandler = (TElCustomDataStorageSecurityHandler) tempVar[0];
		String[] tempVar1 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar1, 0);
		tempVar1[0] = FName;
		SBUtils.releaseString(tempVar1);
		FName = tempVar1[0];
		byte[][] tempVar2 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempVar2, 0);
		tempVar2[0] = FETag;
		SBUtils.releaseArray(tempVar2);
		FETag = tempVar2[0];
		super.Destroy();
	}

	@Override
	public void assign(TElCustomDataStorageObject Value) {
		TElFileDataStorageObject file_obj = null;
		// Only another file object can be assigned. Any other type, or null, raises error 129030
		// before any field changes.
		if (!(Value instanceof TElFileDataStorageObject))
			throw new EElFileDataStorageError(129030, "Bad parameters");
		// The base fields are copied first, then the file-specific ones.
		super.assign(Value);
		file_obj = (TElFileDataStorageObject) Value;
		FSize = file_obj.FSize;
		// Size, name, ETag and modification time are copied from Value.
		FName = file_obj.FName;
		FETag = file_obj.FETag == null ? null : file_obj.FETag.clone();
		FModificationTime = file_obj.FModificationTime == null ? null : (Date) file_obj.FModificationTime.clone();
	}

	@Override
	public TElCustomDataStorageObject clone_2() {
		TElCustomDataStorageObject result = null;
		result = new TElFileDataStorageObject();
		// assign requires a file object, and this one passes that check because result is a new
		// TElFileDataStorageObject.
		result.assign(this);
		return result;
	}

	public byte[] getETag() {
		return FETag;
	}

	public Date getModificationTime() {
		return FModificationTime;
	}

	public long getSize() {
		return FSize;
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
