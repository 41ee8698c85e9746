/*
 * Carries the ETag of a file write. This class only exposes the field and never sets it.
 */
package obnorix.Cloud;

import org.freepascal.rtl.TObject;

public class TElFileDataStorageWriteObjectResult extends TObject {

	protected byte[] FETag;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public byte[] getETag() {
		return FETag;
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
