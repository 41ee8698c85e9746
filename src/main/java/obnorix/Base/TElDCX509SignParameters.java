/*
 * Holds PSS settings for an X.509 signature and converts them to and from OID/value pairs in a
 * TElRelativeDistinguishedName. saveToRDN writes all five settings only when UsePSS is true.
 * Booleans are encoded with dcBoolToByteArray and integers as 64-bit little-endian byte arrays.
 * loadFromRDN scans every entry and updates only the field whose OID matches, leaving the other
 * fields unchanged.
 */
package obnorix.Base;

public class TElDCX509SignParameters extends TSBBaseObject  
{
	
	protected boolean FUsePSS = false;
	
	protected boolean FFixedPSSParams = false;
	
	protected int FSaltSize = 0;
	
	protected int FTrailerField = 0;
	
	protected int FMGFAlgorithm = 0;
	
	public  void  Destroy(){
		super.Destroy();
	}
	
	/**
	 * Every entry is added with the same fixed third argument of 0.
	 */
	public static final  void addParameter(final SBDCDefNestedVars96 nested, byte[] oid, byte[] value) {
nested.Rdn.add(oid, value, (byte)0);
	}
	
	public static final  void addBooleanParameter(final SBDCDefNestedVars96 nested, byte[] oid, boolean value) {
addParameter(nested, oid, SBDC.dcBoolToByteArray(value));
	}
	
	public static final  void addIntegerParameter(final SBDCDefNestedVars96 nested, byte[] oid, int value) {
// The int is widened to 64 bits for encoding, and loadFromRDN narrows it back with an int cast.
addParameter(nested, oid, SBBufferUtils.getByteArrayFromInt64LE(value));
	}
	
	public final  void saveToRDN(final TElRelativeDistinguishedName rn) {
		// The nested holder carries the target RDN into the static helper methods.
		final SBDCDefNestedVars96 nested = new SBDCDefNestedVars96();
		nested.Rdn = rn;
		// When PSS is off nothing is written, so a later loadFromRDN keeps the reader's existing
		// values instead of seeing an explicit false.
		if (FUsePSS) {
			addBooleanParameter(nested, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_X509_USE_PSS), FUsePSS);
			addBooleanParameter(nested, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_X509_FIXED_PSS_PARAMS), FFixedPSSParams);
			addIntegerParameter(nested, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_X509_PSS_SALT_SIZE), FSaltSize);
			addIntegerParameter(nested, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_X509_PSS_TRAILER_FIELD), FTrailerField);
			addIntegerParameter(nested, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_X509_PSS_MGF_ALGORITHM), FMGFAlgorithm);
		}
	}
	
	public final  void loadFromRDN(final TElRelativeDistinguishedName rn) {
		// If an OID appears twice, the later entry overwrites the earlier one. The boolean readers
		// pass the current field value to dcByteArrayToBool, and integer values are cast from long
		// to int, which keeps only the low 32 bits (for example, 4294967301 becomes 5).
		int vTmp_1 = rn.getCount() - 1;
		for (int vTmp_0 = 0; vTmp_0 <= vTmp_1;vTmp_0++) {
			if (SBBufferUtils.compareContent(rn.getOID(vTmp_0), SBDCPKIConstants.SB_OID_DC_X509_USE_PSS))
				FUsePSS = SBDC.dcByteArrayToBool(rn.getValue(vTmp_0), FUsePSS);
			else if (SBBufferUtils.compareContent(rn.getOID(vTmp_0), SBDCPKIConstants.SB_OID_DC_X509_FIXED_PSS_PARAMS))
				FFixedPSSParams = SBDC.dcByteArrayToBool(rn.getValue(vTmp_0), FFixedPSSParams);
			else if (SBBufferUtils.compareContent(rn.getOID(vTmp_0), SBDCPKIConstants.SB_OID_DC_X509_PSS_SALT_SIZE))
				FSaltSize = (int)(SBBufferUtils.getInt64FromByteArrayLE(rn.getValue(vTmp_0), 0));
			else if (SBBufferUtils.compareContent(rn.getOID(vTmp_0), SBDCPKIConstants.SB_OID_DC_X509_PSS_TRAILER_FIELD))
				FTrailerField = (int)(SBBufferUtils.getInt64FromByteArrayLE(rn.getValue(vTmp_0), 0));
			else if (SBBufferUtils.compareContent(rn.getOID(vTmp_0), SBDCPKIConstants.SB_OID_DC_X509_PSS_MGF_ALGORITHM))
				FMGFAlgorithm = (int)(SBBufferUtils.getInt64FromByteArrayLE(rn.getValue(vTmp_0), 0));
		}
	}
	
	public static   void fpc_init_typed_consts_helper() {
	}
	
	static {
		fpc_init_typed_consts_helper();
	}

	public boolean getFixedPSSParams() {
		return FFixedPSSParams;
	}
	
	public int getMGFAlgorithm() {
		return FMGFAlgorithm;
	}
	
	public int getSaltSize() {
		return FSaltSize;
	}
	
	public int getTrailerField() {
		return FTrailerField;
	}
	
	public boolean getUsePSS() {
		return FUsePSS;
	}
	
	public void setFixedPSSParams(boolean value) {
		FFixedPSSParams = value;
	}
	
	public void setMGFAlgorithm(int value) {
		FMGFAlgorithm = value;
	}
	
	public void setSaltSize(int value) {
		FSaltSize = value;
	}
	
	public void setTrailerField(int value) {
		FTrailerField = value;
	}
	
	/**
	 * This flag alone decides whether saveToRDN writes any of the settings.
	 */
	public void setUsePSS(boolean value) {
		FUsePSS = value;
	}

}
