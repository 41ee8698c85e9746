/*
 * One reference component: a 32-bit type value followed by a Unicode string, read and written in
 * that order with no check on the type. Getters and setters expose both fields, and Destroy
 * releases the string.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeDataSpaceReferenceComponent extends TElOfficeBinaryObject {

	String FReferenceComponent;
	int FReferenceComponentType;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElOfficeDataSpaceReferenceComponent() {
		super();
		FReferenceComponent = "";
		FReferenceComponentType = 0;
	}

	@Override
	public void Destroy() {
		String[] s = new String[1];
		system.fpc_initialize_array_unicodestring(s, 0);
		s[0] = FReferenceComponent;
		SBUtils.releaseString(s);
		FReferenceComponent = s[0];
		super.Destroy();
	}

	public String getReferenceComponent() {
		return FReferenceComponent;
	}

	public int getReferenceComponentType() {
		return FReferenceComponentType;
	}

	public void loadFromStream(TElStream AStream) {
		int L;

		if (null == AStream) throw new EElOfficeReadError(733956, "No Stream Available");
		L = readUInt32(AStream);
		// Stored as read, so an unsigned value above Integer.MAX_VALUE shows up as a negative int.
		FReferenceComponentType = L;
		FReferenceComponent = readUnicodeString(AStream);
	}

	public void saveToStream(TElStream AStream) {
		if (null == AStream) throw new EElOfficeWriteError(733956, "No Stream Available");
		// The type goes out through the same 32-bit writer that the other records use for their
		// headers.
		getBytes32(AStream, FReferenceComponentType);
		writeUnicodeString(AStream, FReferenceComponent);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public void setReferenceComponent(String AValue) {
		FReferenceComponent = AValue;
	}

	public void setReferenceComponentType(int AValue) {
		FReferenceComponentType = AValue;
	}

}
