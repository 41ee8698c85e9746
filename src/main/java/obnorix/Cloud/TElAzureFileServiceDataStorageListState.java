/*
 * Holds the position of a paged folder listing: the share, directory, prefix and signature it
 * started with, plus a marker and a flag that together tell when the listing is finished.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

public class TElAzureFileServiceDataStorageListState extends TSBBaseObject {
	protected String FShareName;
	protected String FDirPath;
	protected String FPrefix;
	protected String FSharedAccessSignature;
	protected String FMarker;
	protected boolean FExecuted;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElAzureFileServiceDataStorageListState(String shareName, String dirPath, String prefix, String sharedAccessSignature) {
		FShareName = shareName;
		FDirPath = dirPath;
		FPrefix = prefix;
		FSharedAccessSignature = sharedAccessSignature;
		FMarker = SBStrUtils.EmptyString;
		FExecuted = false;
	}


	public void Destroy() {
		super.Destroy();
	}


	/**
	 * True only once FExecuted is set and the marker is empty; a fresh state has an empty marker
	 * but is not complete, because FExecuted starts false.
	 */
	public final boolean completed() {
		return FExecuted && SBStrUtils.stringIsEmpty(FMarker);
	}


	public TElAzureFileServiceDataStorageListState() {
	}


	public static void fpc_init_typed_consts_helper() {
	}
}
