/*
 * Stores a PDF boolean as its literal text bytes in FData.
 */
package obnorix.PDF;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;

public class TElPDFBoolean extends TElPDFObject {
	protected final boolean rBool() {
		// Reads true only when FData matches the bytes of "true"; any other content reads as
		// false.
		return SBBufferUtils.compareMem(FData, SBUtils.bytesOfString("true"));
	}
	
	protected final void wBool(boolean value) {
		FData = SBUtils.bytesOfString(SBConstants.BooleanStrings[value ? 1 : 0]);
	}
	
	public final boolean getBool() {
		return rBool();
	}
	public final void setBool(boolean value) {
		wBool(value);
	}
	
	@Override
	public TElPDFObject createCopy() {
		TElPDFObject result;
		TElPDFBoolean copy_;
		copy_ = new TElPDFBoolean(FFile);
		copyBaseProps(copy_);
		// Copies the decoded value, so the copy's FData is rewritten from BooleanStrings rather
		// than taken from this object.
		copy_.setBool(getBool());
		result = copy_;
		return result;
	}
	
	public TElPDFBoolean() {
		super();
	}
	
	public TElPDFBoolean(TElPDFFile file) {
		super(file);
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
}
