/*
 * Package-private pair of a Google Drive object ID and a fields string. The two-argument
 * constructor sets both and the getters read them; the no-argument constructor leaves both null.
 */
package obnorix.Cloud;

import obnorix.Base.TSBBaseObject;

class TElGoogleDriveAcquireParams extends TSBBaseObject {

	protected String FFields;

	protected String FID;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElGoogleDriveAcquireParams(String id, String fields)
	{
		super();
		FFields = fields;
		FID = id;
	}

	public TElGoogleDriveAcquireParams()
	{
		super();
	}

	public String getFields() {
		return FFields;
	}

	public String getID() {
		return FID;
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
