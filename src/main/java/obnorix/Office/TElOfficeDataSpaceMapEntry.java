/*
 * One data-space map entry: a list of reference components plus a data-space name. Its binary form
 * is a 32-bit byte length measured from the start of that length field, a 32-bit component count,
 * each component, then the name as a Unicode string. loadFromStream checks that length against
 * where reading ends, while saveToStream writes a placeholder length and seeks back to patch it
 * once the size is known. Components are owned: clear and delete Free them, and Destroy clears and
 * frees the list and releases the name.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeDataSpaceMapEntry extends TElOfficeBinaryObject {

	ArrayList FReferenceComponents;
	String FDataSpaceName;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElOfficeDataSpaceMapEntry() {
		super();
		FReferenceComponents = new ArrayList();
		FDataSpaceName = "";
	}

	public final int add(TElOfficeDataSpaceReferenceComponent AReferenceComponent) {
		final int result;

		// Null components are refused with -1 and never stored.
		result = (null != AReferenceComponent) ? FReferenceComponents.add_2(AReferenceComponent): -1;
		return result;
	}

	public final void clear() {
		int i;

		for (i = 0; i <= FReferenceComponents.getCount() - 1; i++) {
			((TElOfficeDataSpaceReferenceComponent) FReferenceComponents.getItem(i)).Free();
			FReferenceComponents.setItem(i, null);
		}
		FReferenceComponents.clear();
	}

	public final void delete(int AIndex) {
		if ((AIndex < 0) || (this.getCount() <= AIndex)) {
			throw new EElOfficeError(733187, "Index out of bounds (%d)", AIndex);
		}
		((TElOfficeDataSpaceReferenceComponent) FReferenceComponents.getItem(AIndex)).Free();
		FReferenceComponents.removeAt(AIndex);
	}

	@Override
	public void Destroy() {
		clear();
		Object[] objs = {FReferenceComponents};
		SBUtils.freeAndNil(objs);
		FReferenceComponents = (ArrayList) objs[0];
		String[] s = new String[1];
		system.fpc_initialize_array_unicodestring(s, 0);
		s[0] = FDataSpaceName;
		SBUtils.releaseString(s);
		FDataSpaceName = s[0];
		super.Destroy();
	}

	public final int getCount() {
		return FReferenceComponents.getCount();
	}

	public final TElOfficeDataSpaceReferenceComponent getReferenceComponent(int AIndex) {
		TElOfficeDataSpaceReferenceComponent result;
		if ((AIndex < 0) || (this.getCount() <= AIndex)) {
			throw new EElOfficeError(733187, "Index out of bounds (%d)", AIndex);
		}
		result = (TElOfficeDataSpaceReferenceComponent) FReferenceComponents.getItem(AIndex);
		return result;
	}

	public final void insert(int AIndex, TElOfficeDataSpaceReferenceComponent AReferenceComponent) {
		if (null != AReferenceComponent) {
			FReferenceComponents.insert(AIndex, AReferenceComponent);
		}
	}

	public void loadFromStream(TElStream AStream) {
		int L;
		long i;
		long p;
		TElOfficeDataSpaceReferenceComponent rc;

		if (null == AStream) throw new EElOfficeReadError(733956, "No Stream Available");
		// the stored length counts from the start of the length field itself
		p = AStream.getPosition();
		L = readUInt32(AStream);
		// p becomes the expected end position; starting at 100 with a stored length of 40, reading
		// must finish at exactly 140.
		p = p + (0xFFFFFFFFL & L);
		L = readUInt32(AStream);
		// the count is an unsigned 32-bit value
		for (i = 1; i <= (0xFFFFFFFFL & L); i++) {
			rc = new TElOfficeDataSpaceReferenceComponent();
			try {
				rc.loadFromStream(AStream);
				add(rc);
			} catch (Throwable x) {
				Object[] objs = {rc};
				SBUtils.freeAndNil(objs);
				rc = (TElOfficeDataSpaceReferenceComponent) objs[0];
				throw x;
			}
		}
		// The name comes after all components, matching the order saveToStream writes.
		FDataSpaceName = readUnicodeString(AStream);
		// A mismatch in either direction throws code 733961, and components already added stay in
		// the entry.
		if (AStream.getPosition() != p) throw new EElOfficeReadError(733961, "Invalid DataSpacesMapEntry length");
	}

	public void saveToStream(TElStream AStream) {
		int i;
		long p;
		long p0;

		if (null == AStream) throw new EElOfficeWriteError(733956, "No Stream Available");
		p0 = AStream.getPosition();
		// A zero placeholder holds the length's place until the total size is known.
		getBytes32(AStream, 0);
		getBytes32(AStream, FReferenceComponents.getCount());
		for (i = 0; i <= FReferenceComponents.getCount() - 1; i++) {
			((TElOfficeDataSpaceReferenceComponent) FReferenceComponents.getItem(i)).saveToStream(AStream);
		}
		writeUnicodeString(AStream, FDataSpaceName);
		p = AStream.getPosition();
		// Starting at 200 and ending at 260 gives 60, which includes the 4-byte length field
		// itself, as loadFromStream expects.
		i = (int) (p - p0);
		AStream.setPosition(p0);
		getBytes32(AStream, i);
		// Leaves the stream just after the entry, at p0 plus the length, so the next write follows
		// it.
		AStream.setPosition(p0 + (0xFFFFFFFFL & i));
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public String getDataSpaceName() {
		return FDataSpaceName;
	}

	public void setDataSpaceName(String AValue) {
		FDataSpaceName = AValue;
	}
}
