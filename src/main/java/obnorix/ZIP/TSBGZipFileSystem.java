package obnorix.ZIP;

public enum TSBGZipFileSystem {
	fsFAT,
	fsAmiga,
	fsVMS,
	fsUnix,
	fmVMCMS,
	fsAtariTOS,
	fsHPFS,
	fsMacintosh,
	fdZSystem,
	fsCPM,
	fsTOPS20,
	fsNTFS,
	fsQDOS,
	fsAcornRISCOS,
	fsUnknown;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Ordinals follow declaration order; inserting a constant shifts every later value.
	 */
	public static TSBGZipFileSystem fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
