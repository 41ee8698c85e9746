package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElPKCS11NSSParams extends TObject
{
	protected String FConfigDir;
	protected String FCertPrefix;
	protected String FKeyPrefix;
	protected String FSecMod;
	protected String FFlags;
	protected boolean FUseNSSMode;
	protected String FRawParamsStr;
	
	{
		FConfigDir = "";
		FCertPrefix = "";
		FKeyPrefix = "";
		FSecMod = "secmod.db";
		FFlags = "";
		FUseNSSMode = false;
		FRawParamsStr = "";
	}

	@Override
	public void Destroy() 
	{
		FConfigDir = "";
		FCertPrefix = "";
		FKeyPrefix = "";
		FSecMod = "";
		FFlags = "";
		FRawParamsStr = "";
		super.Destroy();
	}

	public
		final boolean load(byte[] input) {
			boolean result = false;
			TElASN1ConstrainedTag outerTag = TElASN1ConstrainedTag.createInstance();
			try {
				if (!outerTag.loadFromBuffer(input))
					return false;
				if ((outerTag.getCount() != 1) || (!outerTag.getField(0).checkType(SBASN1Tree.SB_ASN1_SEQUENCE, true)))
					return false;
				TElASN1ConstrainedTag seqTag = (TElASN1ConstrainedTag)(outerTag.getField(0));
				if (seqTag.getCount() >= 7) {
					int i = -1;
					do {
						i++;
						if (!seqTag.getField(i).checkType(SBASN1Tree.SB_ASN1_OCTETSTRING, false))
							return false;
					} while (!(i >= 4));
					this.FConfigDir = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)(seqTag.getField(0))).getContent());
					this.FCertPrefix = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)(seqTag.getField(1))).getContent());
					this.FKeyPrefix = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)(seqTag.getField(2))).getContent());
					this.FSecMod = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)(seqTag.getField(3))).getContent());
					this.FFlags = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)(seqTag.getField(4))).getContent());
					if (!seqTag.getField(5).checkType(SBASN1Tree.SB_ASN1_BOOLEAN, false))
						return false;
					this.FUseNSSMode = ( SBASN1Tree.asn1ReadBoolean(((TElASN1SimpleTag)(seqTag.getField(5)))) );
					if (!seqTag.getField(6).checkType(SBASN1Tree.SB_ASN1_OCTETSTRING, false))
						return false;
					this.FRawParamsStr = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)(seqTag.getField(6))).getContent());
					result = true;
				}	
			}
			finally {
				Object[] tempVar = new Object[] {outerTag};
				SBUtils.freeAndNil(tempVar);
				outerTag = (TElASN1ConstrainedTag) tempVar[0];
			}
			return result;
		}

	protected
		final byte[] getParamsString() {
			byte[] result = null;
			if ((FRawParamsStr == null ? 0 : FRawParamsStr.length()) <= 0) {
				String[] tempStr = new String[1];
				system.fpc_initialize_array_unicodestring(tempStr, 0 - 0);
				tempStr[0] = "";
				String[] tempStr2 = new String[11];
				system.fpc_initialize_array_unicodestring(tempStr2, 0 - 0);
				tempStr2[0] = "configDir='";
				tempStr2[1] = FConfigDir;
				tempStr2[2] = "' certPrefix='";
				tempStr2[3] = FCertPrefix;
				tempStr2[4] = "' keyPrefix='";
				tempStr2[5] = FKeyPrefix;
				tempStr2[6] = "' secmod='";
				tempStr2[7] = FSecMod;
				tempStr2[8] = "' flags=";
				tempStr2[9] = FFlags;
				tempStr2[10] = "" + '\u0000';
				system.fpc_unicodestr_concat_multi(tempStr,tempStr2);
				result = SBStrUtils.strToUTF8(tempStr[0]);
			}	
			else
				result = SBStrUtils.strToUTF8(FRawParamsStr);
			return result;
		}

	public
		final byte[] save() {
			byte[] result = SBUtils.emptyArray();
			TElASN1ConstrainedTag outerTag = TElASN1ConstrainedTag.createInstance();
			try {
				outerTag.setTagId(SBASN1Tree.SB_ASN1_SEQUENCE);
				TElASN1SimpleTag caField = ((TElASN1SimpleTag)(outerTag.getField(outerTag.addField(false))));
				caField.setTagId(SBASN1Tree.SB_ASN1_OCTETSTRING);
				caField.setContent(SBStrUtils.strToUTF8(this.FConfigDir));
				caField = ((TElASN1SimpleTag)(outerTag.getField(outerTag.addField(false))));
				caField.setTagId(SBASN1Tree.SB_ASN1_OCTETSTRING);
				caField.setContent(SBStrUtils.strToUTF8(this.FCertPrefix));
				caField = ((TElASN1SimpleTag)(outerTag.getField(outerTag.addField(false))));
				caField.setTagId(SBASN1Tree.SB_ASN1_OCTETSTRING);
				caField.setContent(SBStrUtils.strToUTF8(this.FKeyPrefix));
				caField = ((TElASN1SimpleTag)(outerTag.getField(outerTag.addField(false))));
				caField.setTagId(SBASN1Tree.SB_ASN1_OCTETSTRING);
				caField.setContent(SBStrUtils.strToUTF8(this.FSecMod));
				caField = ((TElASN1SimpleTag)(outerTag.getField(outerTag.addField(false))));
				caField.setTagId(SBASN1Tree.SB_ASN1_OCTETSTRING);
				caField.setContent(SBStrUtils.strToUTF8(this.FFlags));
				caField = ((TElASN1SimpleTag)(outerTag.getField(outerTag.addField(false))));
				caField.setTagId(SBASN1Tree.SB_ASN1_BOOLEAN);
				SBASN1Tree.asn1WriteBoolean(caField, FUseNSSMode);
				caField = ((TElASN1SimpleTag)(outerTag.getField(outerTag.addField(false))));
				caField.setTagId(SBASN1Tree.SB_ASN1_OCTETSTRING);
				caField.setContent(SBStrUtils.strToUTF8(this.FRawParamsStr));
				int fullsz = 0;
				final byte outputref[][] = new byte[1][];
				system.fpc_initialize_array_dynarr(outputref, 0 - 0);
				outputref[0] = result;
				final int bufLenref[] = {fullsz};
				// First pass only determines the required buffer size
				outerTag.saveToBuffer(outputref,0,bufLenref);
				result = outputref[0];
				fullsz = bufLenref[0];
				byte[] tempvar = new byte[fullsz];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, tempvar,false,true);
				final byte outputref2[][] = new byte[1][];
				system.fpc_initialize_array_dynarr(outputref2, 0 - 0);
				outputref2[0] = result;
				outerTag.saveToBuffer(outputref2,0,bufLenref);
				result = outputref2[0];
				fullsz = bufLenref[0];
				tempvar = new byte[fullsz];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, tempvar,false,true);
			}	
			finally {
				Object[] tempVar = new Object[] {outerTag};
				SBUtils.freeAndNil(tempVar);
				outerTag = (TElASN1ConstrainedTag) tempVar[0];
			}
			return result;
		}
 
		

	static {
		/* unit initialization code */
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public String getCertPrefix() {
		return FCertPrefix;
	}

	public String getConfigDir() {
		return FConfigDir;
	}

	public String getFlags() {
		return FFlags;
	}

	public String getKeyPrefix() {
		return FKeyPrefix;
	}

	public String getRawParamsStr() {
		return FRawParamsStr;
	}

	public String getSecMod() {
		return FSecMod;
	}

	public boolean getUseNSSMode() {
		return FUseNSSMode;
	}

	public void setCertPrefix(String value) {
		FCertPrefix = value;
	}

	public void setConfigDir(String value) {
		FConfigDir = value;
	}

	public void setFlags(String value) {
		FFlags = value;
	}

	public void setKeyPrefix(String value) {
		FKeyPrefix = value;
	}

	public void setRawParamsStr(String value) {
		FRawParamsStr = value;
	}

	public void setSecMod(String value) {
		FSecMod = value;
	}

	public void setUseNSSMode(boolean value) {
		FUseNSSMode = value;
	}

}
