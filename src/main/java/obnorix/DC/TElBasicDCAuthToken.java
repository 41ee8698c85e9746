/*
 * Holds a basic DC auth token as three byte arrays (the to-be-signed data, a hash algorithm OID
 * and a signature) and converts it to and from a three-field ASN.1 structure. compose fills the
 * fields from caller data, saveToTag writes them in a fixed order and loadFromTag reads that same
 * order back after checking the shape. The field order in saveToTag and loadFromTag must stay in
 * step, or saved tokens stop loading.
 */
package obnorix.DC;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBInteger;

public class TElBasicDCAuthToken extends TElDCAuthToken {
	protected byte[] FTBS = new byte[0];

	protected byte[] FHashAlgorithm = new byte[0];

	protected byte[] FSignature = new byte[0];

	static public void fpc_init_typed_consts_helper() {
	}

	static protected byte[] getAuthTokenOID(Class<? extends TElDCAuthToken> _class) {
		return TElDCAuthToken.getAuthTokenOID(_class);
	}

	@Override
	public void clear() {
		FTBS = new byte[0];
		FHashAlgorithm = new byte[0];
		FSignature = new byte[0];
	}

	static protected byte[] getAuthTokenOID__fpcvirtualclassmethod__(Class<? extends TElDCAuthToken> _class) {
		return SBUtils.bytesOfString("TODO: Replace with valid OID");
	}

	protected final void compose(byte[] tbs, int hashAlgorithm, byte[] signature) {
		FTBS = SBBufferUtils.cloneArray(tbs);
		// The numeric hash algorithm is stored as OID bytes, which is the form saveToTag writes.
		FHashAlgorithm = SBConstants.getOIDByHashAlgorithm(hashAlgorithm);
		FSignature = SBBufferUtils.cloneArray(signature);
	}

	@Override
	protected void saveToTag(TElASN1ConstrainedTag tag) {
		TElASN1ConstrainedTag hdrTag;
		TElASN1SimpleTag subTag;
		int tmpi;
		// addField(false) yields a simple tag and addField(true) a constrained one, as the casts
		// that follow rely on.
		tmpi = tag.addField(false);
		subTag = (TElASN1SimpleTag)tag.getField(tmpi);
		subTag.setTagId((byte)48);
		// The TBS bytes become the raw content of a tag with id 48 (SEQUENCE), so they go out as
		// they are, not as nested fields.
		subTag.setContent(SBBufferUtils.cloneArray(FTBS));
		tmpi = tag.addField(true);
		hdrTag = (TElASN1ConstrainedTag)tag.getField(tmpi);
		hdrTag.setTagId((byte)48);
		// Writes an AlgorithmIdentifier holding the stored OID and empty parameters.
		SBPKCS7Utils.saveAlgorithmIdentifier(hdrTag, FHashAlgorithm, SBUtils.emptyArray(), (byte)0, true);
		tmpi = tag.addField(false);
		subTag = (TElASN1SimpleTag)tag.getField(tmpi);
		subTag.setTagId((byte)4);
		subTag.setContent(SBBufferUtils.cloneArray(FSignature));
	}

	@Override
	protected void loadFromTag(TElASN1ConstrainedTag tag) {
		TSBInteger size = new TSBInteger();
		byte[] tbs = new byte[0];
		byte[] signature = new byte[0];
		// Any count other than three, or any field with an unexpected tag id, raises error 4358.
		if ((tag.getCount() == 3) && tag.getField(0).checkType((byte)48, true) && tag.getField(1).checkType((byte)48, true) && tag.getField(2).checkType((byte)4, false)) {
			;
		}
		else {
			throw new EElDCAuthTokenError(4358, "Invalid auth token") ;
		}
		// the first call only reports the needed size, the second one fills the buffer
		TSBInteger.assign(0).fpcDeepCopy(size);
		tag.getField(0).saveToBuffer(tbs, size);
		tbs = (byte[])system.fpc_setlength_dynarr_generic(tbs, new byte[TSBInteger.assign(size)], false, true);
		tag.getField(0).saveToBuffer(tbs, size);
		// The second resize trims the buffer to the size that the filling call reported.
		tbs = (byte[])system.fpc_setlength_dynarr_generic(tbs, new byte[TSBInteger.assign(size)], false, true);
		FTBS = SBBufferUtils.cloneArray(tbs);
		signature = SBUtils.emptyArray();
		byte[][] hashAlgorithmRef = new byte[][] { FHashAlgorithm };
		byte[][] paramsRef = new byte[][] { signature };
		// The algorithm parameters land in the signature variable; that buffer is reset to size
		// zero and refilled below.
		int res = SBPKCS7Utils.processAlgorithmIdentifier(tag.getField(1), hashAlgorithmRef, paramsRef, false);
		FHashAlgorithm = hashAlgorithmRef[0];
		signature = paramsRef[0];
		// A nonzero result means the AlgorithmIdentifier could not be parsed.
		if (res != 0) {
			throw new EElDCAuthTokenError(4358, "Invalid auth token") ;
		}
		TSBInteger.assign(0).fpcDeepCopy(size);
		tag.getField(2).saveToBuffer(signature, size);
		signature = (byte[])system.fpc_setlength_dynarr_generic(signature, new byte[TSBInteger.assign(size)], false, true);
		tag.getField(2).saveToBuffer(signature, size);
		signature = (byte[])system.fpc_setlength_dynarr_generic(signature, new byte[TSBInteger.assign(size)], false, true);
		FSignature = SBBufferUtils.cloneArray(signature);
		byte[][] signatureRef = new byte[][] { signature };
		// The local buffer is released only after its bytes are cloned into FSignature.
		SBUtils.releaseArray(signatureRef);
		signature = signatureRef[0];
	}

	@Override
	public TSBAuthResult validate() {
		TSBAuthResult result = TSBAuthResult.arSuccess;
		return TSBAuthResult.arFailure;
	}

	@Override
	public void Destroy() {
		super.Destroy();
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
