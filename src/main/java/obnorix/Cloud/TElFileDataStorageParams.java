/*
 * Package-private bundle of arguments for a file storage operation: an object name, an optional
 * second object name, an ETag, and a slot for a new ETag. Each constructor sets only the fields it
 * takes and leaves the rest null, and nothing here assigns FNewETag. The ETag array is stored by
 * reference, not copied.
 */
package obnorix.Cloud;

import org.freepascal.rtl.TObject;

class TElFileDataStorageParams extends TObject {

	protected byte[] FETag;

	protected byte[] FNewETag;

	protected String FObjName;

	protected String FOtherObjName;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElFileDataStorageParams(String ObjName)
	{
		super();
		FObjName = ObjName;
	}

	public TElFileDataStorageParams(String ObjName, String OtherObjName)
	{
		super();
		FObjName = ObjName;
		FOtherObjName = OtherObjName;
	}

	public TElFileDataStorageParams(String ObjName, String OtherObjName, byte[] ETag)
	{
		super();
		FObjName = ObjName;
		FOtherObjName = OtherObjName;
		FETag = ETag;
	}

	public TElFileDataStorageParams()
	{
		super();
	}

	public byte[] getETag() {
		return FETag;
	}

	public byte[] getNewETag() {
		return FNewETag;
	}

	public String getObjName() {
		return FObjName;
	}

	public String getOtherObjName() {
		return FOtherObjName;
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
