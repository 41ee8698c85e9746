/*
 * File stream that, when destroyed with an adapter set, casts that adapter to
 * TElDiskFileSystemAdapter and passes itself to its releaseHandle before the inherited teardown.
 */
package obnorix.Base;

public class TElDiskFileStream extends TElFileStream {
	protected TElCustomFileSystemAdapter FAdapter;

	static {
		fpc_init_typed_consts_helper();
	}

	public void Destroy() {
		if (FAdapter != null) {
			((TElDiskFileSystemAdapter) FAdapter).releaseHandle(this);
		}
		super.Destroy();
	}

	protected TElDiskFileStream() {
	}

	public TElDiskFileStream(String FileName, int Mode) {
		super(FileName, Mode);
	}

	public TElDiskFileStream(String FileName, String TempPath,
		boolean removeOnClose) {
		super(FileName, TempPath, removeOnClose);
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
