/*
 * Owns a list of data-space map entries and reads or writes it as a 32-bit header length of 8, a
 * 32-bit entry count, then each entry's own serialized form. The map frees its entries: clear and
 * delete call Free on them, and Destroy clears the list and then frees it. Null entries are never
 * stored, because add returns -1 and insert does nothing for null.
 */
package obnorix.Office;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeDataSpaceMap extends TElOfficeBinaryObject {

	ArrayList FMapEntries;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElOfficeDataSpaceMap() {
		super();
		FMapEntries = new ArrayList();
	}

	public final int add(TElOfficeDataSpaceMapEntry AMapEntry) {
		final int result;
		// Example: passing null returns -1 and leaves the list unchanged; otherwise the result is
		// the new entry's index.
		result = (null != AMapEntry) ? FMapEntries.add_2(AMapEntry) : -1;
		return result;
	}

	public final void clear() {
		int i;

		for (i = 0; i <= FMapEntries.getCount() - 1; i++) {
			((TElOfficeDataSpaceMapEntry) FMapEntries.getItem(i)).Free();
			// The slot is nulled right after Free, so the list never holds a freed entry before it
			// is cleared.
			FMapEntries.setItem(i, null);
		}
		FMapEntries.clear();
	}

	public final void delete(int AIndex) {
		// Valid indexes run from 0 to getCount()-1; with 3 entries, index 3 or -1 throws code
		// 733187.
		if ((AIndex < 0) || (this.getCount() <= AIndex)) {
			throw new EElOfficeError(733187, "Index out of bounds (%d)", AIndex);
		}
		((TElOfficeDataSpaceMapEntry) FMapEntries.getItem(AIndex)).Free();
		FMapEntries.removeAt(AIndex);
	}

	@Override
	public void Destroy() {
		clear();
		Object[] objs = {FMapEntries};
		SBUtils.freeAndNil(objs);
		FMapEntries = (ArrayList) objs[0];
		super.Destroy();
	}

	public final int getCount() {
		return FMapEntries.getCount();
	}

	public final TElOfficeDataSpaceMapEntry getMapEntry(int AIndex) {
		TElOfficeDataSpaceMapEntry result;
		if ((AIndex < 0) || (this.getCount() <= AIndex)) {
			throw new EElOfficeError(733187, "Index out of bounds (%d)", AIndex);
		}
		result = (TElOfficeDataSpaceMapEntry) FMapEntries.getItem(AIndex);
		return result;
	}

	public final void insert(int AIndex, TElOfficeDataSpaceMapEntry AMapEntry) {
		if (null != AMapEntry) {
			FMapEntries.insert(AIndex, AMapEntry);
		}
	}

	public void loadFromStream(TElStream AStream) {
		int L;
		long i;
		TElOfficeDataSpaceMapEntry me;

		if (null == AStream) throw new EElOfficeReadError(733956, "No Stream Available");
		L = readUInt32(AStream);
		if (L != 8) throw new EElOfficeReadError(733960, "Invalid DataSpacesMap header length");
		L = readUInt32(AStream);
		// the count is an unsigned 32-bit value
		for (i = 1; i <= (0xFFFFFFFFL & L); i++) {
			me = new TElOfficeDataSpaceMapEntry();
			// If reading or adding fails, the half-built entry is freed and the failure rethrown;
			// entries loaded before it stay in the map.
			try {
				me.loadFromStream(AStream);
				add(me);
			} catch (Throwable x) {
				Object[] objs = {me};
				SBUtils.freeAndNil(objs);
				me = (TElOfficeDataSpaceMapEntry) objs[0];
				throw x;
			}
		}
	}

	public void saveToStream(TElStream AStream) {
		int i;
		TElOfficeDataSpaceMapEntry me;

		if (null == AStream) throw new EElOfficeWriteError(733956, "No Stream Available");
		getBytes32(AStream, 8);
		// The count written is the current list size, matching the number of entries the loop then
		// writes.
		getBytes32(AStream, FMapEntries.getCount());
		for (i = 0; i <= FMapEntries.getCount() - 1; i++) {
			me = (TElOfficeDataSpaceMapEntry) FMapEntries.getItem(i);
			me.saveToStream(AStream);
		}
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
