/*
 * Constants for the built-in KMIP server: codes for object kind, object state filter and search
 * parameter data type, default cryptographic lengths, and package-private error texts. The one
 * static routine writes a search parameter's contents to the shared dumper. It always writes the
 * name, count and multiple flag, then uses the parameter's data type code to pick which value
 * fields follow. All output goes through SBDumper.Dumper, so nothing is written when that dumper
 * is absent.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;

public final class SBKMIPBuiltInServer
{
    public static final String SB_KMIP_ATTRIBUTE_LIST_NAME = "Attribute List";
    /**
     * The EC key and public key defaults are 521 and 2048, which do not fit in a byte, so those
     * two are shorts while the certificate default of 32 is a byte.
     */
    public static final byte SB_KMIP_DEFAULT_CERT_CRYPTO_LENGTH = 32;
    public static final short SB_KMIP_DEFAULT_ECKEY_CRYPTO_LENGTH = 521;
    public static final short SB_KMIP_DEFAULT_PUBLICKEY_CRYPTO_LENGTH = 2048;
    /**
     * Object kind codes run 0 to 2; okOther is the code for objects that are neither certificates
     * nor keys.
     */
    public static final short okCertificate = 0;
    public static final short okKey = 1;
    public static final short okOther = 2;
    /**
     * State filter codes: osAll (0) selects everything, while osOnline (1) and osArhived (2)
     * select one state each.
     */
    public static final short osAll = 0;
    public static final short osOnline = 1;
    public static final short osArhived = 2;
    /**
     * Data type codes that dumperKMIPSearchParam switches on; they are declared out of order, so
     * sdtBool is 3 and sdtString is 0, and the full range is 0 to 4.
     */
    public static final short sdtBool = 3;
    public static final short sdtString = 0;
    public static final short sdtInteger = 1;
    public static final short sdtDateTime = 2;
    public static final short sdtByteArray = 4;
    /**
     * Error texts kept package-private for this server; SBKMIPServer holds the public set.
     */
    static final String SErrorSavingData = "Error saving data";
    static final String SUnsupportedCertType = "Unsupported certificate type";
    static final String SIllegalObjectType = "Illegal object type";
    static final String SIllegalHashAlgorithm = "Illegal hash algorithm";
    static final String SIllegalHMACAlgorithm = "Illegal HMAC algorithm";
    static final String SIllegalPrivateKeyAlgorithm = "Illegal algorithm for private key";
    static final String SIllegalPublicKeyAlgorithm = "Illegal algorithm for public key";
    static final String SIllegalCertificateAlgorithm = "Illegal algorithm for certificate";
    static final String SIllegalSymmetricKeyAlgorithm = "Illegal algorithm for symmetric key";
    static final String SMultiPartPrivateKeyDecryptNotSupport = "Multi-part decryption with private key not supported";
    static final String SIllegalCryptoAlgorithm = "Illegal crypto algorithm";
    static final String SMismatchedCryptoAlgorithm = "Mismatched crypto algorithm";
    static final String SMultiPartSignatureVerifyNotSupport = "Multi-part signature verify not supported";
    static final String SMultiPartCCMEncryptNotSupport = "Multi-part encryption in CCM mode not supported";
    static final String SMultiPartCCMDecryptNotSupport = "Multi-part decryption in CCM mode not supported";
    static final String SMultiPartPublicKeyEncryptNotSupport = "Multi-part encryption with public key not supported";
    static final String SIncorrectAttributes = "Incorrect attributes for search";


    /**
     * Writes every line with the same seven routing arguments, from level through value, and only
     * the final text changes. The parameter's getters are called without a null check on
     * SearchParam.
     */
    static final void dumperKMIPSearchParam(TSBDumperDetailLevel level, String key, String Section, String subSection, String tag, String value, TElKMIPSearchParam SearchParam)
    {
		// No dumper, or a dumper whose level ordinal is 0, means nothing is written at all, not
		// even the name line.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(level, key, Section, subSection, tag, value, "Name: " + SearchParam.getName());
			SBDumper.Dumper.writeString(level, key, Section, subSection, tag, value, "Count: " + SBStrUtils.intToStr(SearchParam.getCount()));
			SBDumper.Dumper.writeString(level, key, Section, subSection, tag, value, "Multiple: " + SBUtils.sbBoolToStr(SearchParam.getMultiple()));
			// A data type code outside 0 to 4 matches no case, so only the name, count and
			// multiple lines are written.
			switch (SearchParam.getDataType())
			{
				case sdtString:
					SBDumper.Dumper.writeString(level, key, Section, subSection, tag, value, "Type: String");
					SBDumper.Dumper.writeString(level, key, Section, subSection, tag, value, "Value: " + SearchParam.getStringValue());
					break;
				case sdtInteger:
					SBDumper.Dumper.writeString(level, key, Section, subSection, tag, value, "Type: Integer");
					// Integer and date-time parameters carry a range, so both bounds are written;
					// string and boolean parameters carry a single value.
					SBDumper.Dumper.writeString(level, key, Section, subSection, tag, value, "Min value: " + SBStrUtils.intToStr(SearchParam.getMinIntValue()));
					SBDumper.Dumper.writeString(level, key, Section, subSection, tag, value, "Max value: " + SBStrUtils.intToStr(SearchParam.getMaxIntValue()));
					break;
				case sdtBool:
					SBDumper.Dumper.writeString(level, key, Section, subSection, tag, value, "Type: Boolean");
					SBDumper.Dumper.writeString(level, key, Section, subSection, tag, value, "Value: " + SBUtils.sbBoolToStr(SearchParam.getBoolValue()));
					break;
				case sdtDateTime:
					SBDumper.Dumper.writeString(level, key, Section, subSection, tag, value, "Type: DateTime");
					SBDumper.Dumper.writeString(level, key, Section, subSection, tag, value, "Min value: " + SBDateUtils.dateTimeToString(SearchParam.getMinDateTimeValue()));
					SBDumper.Dumper.writeString(level, key, Section, subSection, tag, value, "Max value: " + SBDateUtils.dateTimeToString(SearchParam.getMaxDateTimeValue()));
					break;
				case sdtByteArray:
					SBDumper.Dumper.writeString(level, key, Section, subSection, tag, value, "Type: ByteArray");
					SBDumper.Dumper.writeString(level, key, Section, subSection, tag, value, "Value:");
					// Raw bytes go through writeBinary from offset 0 for the array's full length;
					// a null array gives length 0.
					TElDumper dumper = SBDumper.Dumper;
					byte[] byteValue = SearchParam.getByteValue();
					byte[] byteValueForLength = SearchParam.getByteValue();
					dumper.writeBinary(level, key, Section, subSection, tag, value, byteValue, 0, (byteValueForLength != null) ? byteValueForLength.length : 0);
					break;
			}
		}
    }


    public SBKMIPBuiltInServer()
    {
        super();
    }
}
