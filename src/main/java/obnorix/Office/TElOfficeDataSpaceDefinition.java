/*
 * Holds an ordered list of transform reference strings and reads or writes it in a fixed binary
 * layout. The layout is a 32-bit header length that must be 8, a 32-bit count, then one Unicode
 * string per entry. add, insert, delete and clear edit the list directly, and Destroy empties and
 * frees it, so the object must not be used after Destroy.
 */
package obnorix.Office;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;

public class TElOfficeDataSpaceDefinition extends TElOfficeBinaryObject {

	TElStringList FTransformReferences;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElOfficeDataSpaceDefinition() {
		super();
		FTransformReferences = new TElStringList();
	}

	public final int add(String AValue) {
		final int result;
		result = FTransformReferences.add(AValue);
		return result;
	}

	public final void clear() {
		FTransformReferences.clear();
	}

	public final void delete(int AIndex) {
		FTransformReferences.removeAt(AIndex);
	}

	@Override
	public void Destroy() {
		clear();
		Object[] objs = {FTransformReferences};
		SBUtils.freeAndNil(objs);
		FTransformReferences = (TElStringList) objs[0];
		super.Destroy();
	}

	public final int getCount() {
		return FTransformReferences.getCount();
	}

	public final String getTransformReference(int AIndex) {
		String result;
		result = FTransformReferences.getString(AIndex);
		return result;
	}

	public final void insert(int AIndex, String AValue) {
		FTransformReferences.insert(AIndex, AValue);
	}

	public void loadFromStream(TElStream AStream) {
		int L;
		// A long counter lets the loop run past Integer.MAX_VALUE when the masked unsigned count
		// is that large.
		long i;

		if (null == AStream) throw new EElOfficeReadError(733956, "No Stream Available");
		L = readUInt32(AStream);
		// Any header length other than 8 stops loading with code 733962 before the count is read.
		if (L != 8) throw new EElOfficeReadError(733962, "Invalid DataSpacesDefinition header length");
		L = readUInt32(AStream);
		// the count is an unsigned 32-bit value
		for (i = 1; i <= (0xFFFFFFFFL & L); i++) {
			// Entries are appended to any already present, because loading does not clear the list
			// first.
			add(readUnicodeString(AStream));
		}
	}

	public void saveToStream(TElStream AStream) {
		int i;

		if (null == AStream) throw new EElOfficeWriteError(733956, "No Stream Available");
		// getBytes32 acts as the 32-bit writer here, emitting the fixed header length 8 that
		// loadFromStream demands.
		getBytes32(AStream, 8);
		getBytes32(AStream, FTransformReferences.getCount());
		for (i = 0; i <= FTransformReferences.getCount() - 1; i++) {
			writeUnicodeString(AStream, getTransformReference(i));
		}
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
