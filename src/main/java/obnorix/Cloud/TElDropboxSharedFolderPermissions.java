/*
 * Owns a list of shared-folder permission entries built from a JSON array. loadFromJSON first
 * frees the current entries through reset, then creates one entry for each array element that is a
 * JSON object. Destroy frees the entries and then the list itself. Entries returned by
 * getPermissions stay owned by this list and are freed on the next load or reset, so callers must
 * not keep them past that point.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElDropboxSharedFolderPermissions extends TSBBaseObject {

	protected ArrayList FList;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElDropboxSharedFolderPermissions()
	{
		super();
		FList = new ArrayList();
		reset();
	}

	@Override
	public void Destroy() {

		try {

			reset();

			Object[] tempVar = {FList};
			SBUtils.freeAndNil(tempVar);
			FList = (ArrayList) tempVar[0];
		}
		finally {
super.Destroy();
		}
	}

	public final void reset() {
		int last = FList.getCount() - 1;
		int i = 0;
		if (last >= 0)
			do {
				((TElDropboxSharedFolderPermission) FList.getItem(i)).Free();
				i++;
			} 
			while (i <= last);
		FList.clear();
	}

	public final void loadFromJSON(TElJsonArray root) {
		TElDropboxSharedFolderPermission obj = null;
		reset();
		if (root != null) {
			int last = root.getLength() - 1;
			int i = 0;
			if (last >= 0)
				do {
					// Elements that are not JSON objects are skipped, so getCount can be below the
					// array length. For example, an array of two objects and one string gives two
					// entries.
					if (root.getItem(i) instanceof TElJsonObject)
						try {
							obj = new TElDropboxSharedFolderPermission();
							obj.loadFromJSON((TElJsonObject) (root.getItem(i)));
							FList.add_2(obj);
						}
						catch (java.lang.Throwable ex) {
							Object[] tempVar = {obj};
							SBUtils.freeAndNil(tempVar);
							obj = (TElDropboxSharedFolderPermission) tempVar[0];
						}
					i++;
				} 
				while (i <= last);
		}
	}

	protected final TElDropboxSharedFolderPermission getPermission(int Index) {
		return (TElDropboxSharedFolderPermission) (FList.getItem(Index));
	}

	public final int getCount() {
		return FList.getCount();
	}

	public final TElDropboxSharedFolderPermission getPermissions(int Index) {
		return getPermission(Index);
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
