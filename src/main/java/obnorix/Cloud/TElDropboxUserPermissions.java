/*
 * Owns a list of user permission entries built from a JSON array. Unlike the shared-folder
 * variant, the constructor does not call reset, which is harmless because the list starts empty.
 * loadFromJSON frees the current entries, then adds one entry for each JSON-object element.
 * Destroy frees the entries and the list. Returned entries stay owned here.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElDropboxUserPermissions extends TSBBaseObject {

	protected ArrayList FList;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElDropboxUserPermissions()
	{
		super();
		FList = new ArrayList();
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
				((TElDropboxUserPermission) FList.getItem(i)).Free();
				i++;
			} 
			while (i <= last);
		FList.clear();
	}

	public final void loadFromJSON(TElJsonArray root) {
		TElDropboxUserPermission obj = null;
		reset();
		if (root != null) {
			int last = root.getLength() - 1;
			int i = 0;
			if (last >= 0)
				do {
					// Non-object elements are skipped, so getCount can be smaller than the array
					// length.
					if (root.getItem(i) instanceof TElJsonObject)
						try {
							obj = new TElDropboxUserPermission();
							obj.loadFromJSON((TElJsonObject) (root.getItem(i)));
							FList.add_2(obj);
						}
						catch (java.lang.Throwable ex) {
							Object[] tempVar = {obj};
							SBUtils.freeAndNil(tempVar);
							obj = (TElDropboxUserPermission) tempVar[0];
						}
					i++;
				} 
				while (i <= last);
		}
	}

	protected final TElDropboxUserPermission getPermission(int Index) {
		return (TElDropboxUserPermission) (FList.getItem(Index));
	}

	public final int getCount() {
		return FList.getCount();
	}

	public final TElDropboxUserPermission getPermissions(int Index) {
		return getPermission(Index);
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
