/*
 * Represents a folder in an Azure file share and gives it listing operations, each of which
 * forwards to the owning storage with this folder as the target. Listing comes in two forms: a
 * single call that fills a TElDataStorageObjectList or returns names, and a paged form. In the
 * paged form, listInit creates a state object, listNext is called with that state repeatedly, and
 * listFinal hands it back to the storage.
 */
package obnorix.Cloud;

import obnorix.Base.TSBObject;

public class TElAzureFileServiceDataStorageFolder extends TElAzureFileServiceDataStorageObject {

	static {
		fpc_init_typed_consts_helper();
	}

	public TElAzureFileServiceDataStorageFolder(TElAzureFileServiceDataStorage storage, String shareName) {
		super(storage, shareName);
		FObjectType = TSBAzureFileServiceDataStorageObjectType.otFolder;
	}


	/**
	 * Creates a folder on the same storage and share, then copies state through assign; the object
	 * type comes from the constructor, because assign does not copy it.
	 */
	public TElCustomDataStorageObject clone_2() {
		TElCustomDataStorageObject obj = new TElAzureFileServiceDataStorageFolder(FStorage, FShareName);
		obj.assign(this);
		return obj;
	}


	public final void list(TElDataStorageObjectList list) {
		this.getStorage().list(this, list);
	}


	public final void list(TElDataStorageObjectList list, String prefix, int limit) {
		this.getStorage().list(this, list, prefix, limit);
	}


	public final void list(TElDataStorageObjectList list, String prefix, int limit, String alteratSharedAccessSignature) {
		this.getStorage().list(this, list, prefix, limit, alteratSharedAccessSignature);
	}


	public final String[] list() {
		return this.getStorage().list(this);
	}


	public final String[] list(String prefix, int limit) {
		return this.getStorage().list(this, prefix, limit);
	}


	public final String[] list(String prefix, int limit, String alteratSharedAccessSignature) {
		return this.getStorage().list(this, prefix, limit, alteratSharedAccessSignature);
	}


	/**
	 * The returned state carries the share, directory, prefix and signature for the later listNext
	 * calls.
	 */
	public final TElAzureFileServiceDataStorageListState listInit() {
		return this.getStorage().listInit(this);
	}


	public final TElAzureFileServiceDataStorageListState listInit(String prefix) {
		return this.getStorage().listInit(this, prefix);
	}


	public final TElAzureFileServiceDataStorageListState listInit(String prefix, String alteratSharedAccessSignature) {
		return this.getStorage().listInit(this, prefix, alteratSharedAccessSignature);
	}


	/**
	 * Pass the state returned by listInit; state.completed() can be checked between calls to see
	 * when paging has finished.
	 */
	public final void listNext(TElAzureFileServiceDataStorageListState state, TElDataStorageObjectList list) {
		this.getStorage().listNext(state, list);
	}


	public final void listNext(TElAzureFileServiceDataStorageListState state, TElDataStorageObjectList list, int limit) {
		this.getStorage().listNext(state, list, limit);
	}


	public final String[] listNext(TElAzureFileServiceDataStorageListState state) {
		return this.getStorage().listNext(state);
	}


	public final String[] listNext(TElAzureFileServiceDataStorageListState state, int limit) {
		return this.getStorage().listNext(state, limit);
	}


	/**
	 * Takes a TSBObject, so it accepts the state from listInit; the state goes to the storage's
	 * listFinal.
	 */
	public final void listFinal(TSBObject state) {
		this.getStorage().listFinal(state);
	}


	/**
	 * Storage stays null, so any listing call throws from getStorage.
	 */
	public TElAzureFileServiceDataStorageFolder() {
	}


	public static void fpc_init_typed_consts_helper() {
	}
}
