/*
 * Holds one public TProgress field, Progress, which is null until assigned.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class ICompressProgress extends TObject {
	public TProgress Progress;

	static {
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper() {
	}

}
