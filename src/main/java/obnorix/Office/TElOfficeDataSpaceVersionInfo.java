/*
 * Version record of the data-spaces container: a feature identifier string followed by three
 * versions. Loading requires the identifier to equal Microsoft.Container.DataSpaces and the first
 * version to be exactly 1.0, while the other two are read into the same variable and discarded.
 * Saving writes the stored identifier and 1.0 for all three versions.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeDataSpaceVersionInfo extends TElOfficeBinaryObject {

	String FFeatureIdentifier;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElOfficeDataSpaceVersionInfo() {
		super();
		FFeatureIdentifier = "Microsoft.Container.DataSpaces";
	}

	@Override
	public void Destroy() {
		String[] s = new String[1];
		system.fpc_initialize_array_unicodestring(s, 0);
		s[0] = FFeatureIdentifier;
		SBUtils.releaseString(s);
		FFeatureIdentifier = s[0];
		super.Destroy();
	}

	public void loadFromStream(TElStream AStream) {
		final TSBOfficeVersion V = new TSBOfficeVersion();

		if (null == AStream) throw new EElOfficeReadError(733956, "No Stream Available");
		FFeatureIdentifier = readUnicodeString(AStream);
		// A nonzero comparison result means the strings differ, which ends loading with code
		// 733958.
		if (system.fpc_unicodestr_compare_equal(FFeatureIdentifier, "Microsoft.Container.DataSpaces") != 0) throw new EElOfficeReadError(733958, "Invalid DataSpaces feature identifier");
		readVersion(AStream).fpcDeepCopy(V);
		// Masking with 0xFFFF reads each part as unsigned 16-bit, and only major 1 with minor 0
		// passes.
		if (((V.Major & 0xFFFF) != 1) || ((V.Minor & 0xFFFF) != 0)) throw new EElOfficeReadError(733959, "Invalid DataSpaces reader version");
		// These two reads only advance the stream, because their values overwrite V and are never
		// checked.
		readVersion(AStream).fpcDeepCopy(V);
		readVersion(AStream).fpcDeepCopy(V);
	}

	public void saveToStream(TElStream AStream) {
		final TSBOfficeVersion V = new TSBOfficeVersion();

		if (null == AStream) throw new EElOfficeWriteError(733956, "No Stream Available");
		// An identifier changed through the setter is written unchecked, so a value other than the
		// expected one produces data this class's loadFromStream rejects.
		writeUnicodeString(AStream, FFeatureIdentifier);
		V.Major = 1;
		V.Minor = 0;
		writeVersion(AStream, V);
		writeVersion(AStream, V);
		writeVersion(AStream, V);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public String getFeatureIdentifier() {
		return FFeatureIdentifier;
	}

	public void setFeatureIdentifier(String AValue) {
		FFeatureIdentifier = AValue;
	}

}
