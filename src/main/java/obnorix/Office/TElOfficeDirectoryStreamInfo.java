/*
 * Holds a path, a stream and a read-only flag for one directory stream. It owns the stream:
 * Destroy frees it and releases the path, so a stream handed to setStream must not also be freed
 * elsewhere.
 */
package obnorix.Office;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

class TElOfficeDirectoryStreamInfo extends TObject {

	String FPath;
	TElStream FStream;
	boolean FIsReadOnly;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElOfficeDirectoryStreamInfo() {
		super();
		FPath = SBStrUtils.EmptyString;
		FStream = null;
		FIsReadOnly = false;
	}

	@Override
	public void Destroy() {
		Object[] objs = {FStream};
		SBUtils.freeAndNil(objs);
		FStream = (TElStream) objs[0];
		String[] s = new String[1];
		system.fpc_initialize_array_unicodestring(s, 0);
		s[0] = FPath;
		SBUtils.releaseString(s);
		FPath = s[0];
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public boolean getIsReadOnly() {
		return FIsReadOnly;
	}

	public String getPath() {
		return FPath;
	}

	public TElStream getStream() {
		return FStream;
	}

	public void setIsReadOnly(boolean AValue) {
		FIsReadOnly = AValue;
	}

	public void setPath(String AValue) {
		FPath = AValue;
	}
	public void setStream(TElStream AValue) {
		// Replacing the stream does not free the previous one, which the caller then still owns.
		FStream = AValue;
	}

}
