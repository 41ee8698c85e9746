/*
 * Holds one byte-array identifier for ZLIB encoding info. internalInitialize fills it in place
 * when the class loads, and internalFinalize clears it to null.
 */
package obnorix.Cloud;

import org.freepascal.rtl.AnsistringClass;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/** @exclude */
public final class SBDataStorageEncodings {

	static TByteArrayConst SB_OID_ELDOS_ENCINFO_ZLIB = new TByteArrayConst();
	
	static final void internalInitialize() {
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(SB_OID_ELDOS_ENCINFO_ZLIB);
	}
	
	static final void internalFinalize() {
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_ENCINFO_ZLIB);
	}

	static {
		internalInitialize();
	}
	
}
