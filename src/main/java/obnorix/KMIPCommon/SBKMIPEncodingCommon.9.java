package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TByteArrayConst;

// Tag constants for KMIP enumerations and the routine that maps an enumeration name or hex
// value to its integer.
public final class SBKMIPEncodingCommon  {

  // Tags
  public static TByteArrayConst SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION = new TByteArrayConst();
  /**
   * Each tag constant holds the bytes that getEnumValue compares enum_ against. A constant left
   * empty or sharing content with another would make an earlier branch match in its place.
   */
  public static TByteArrayConst SB_KMIP_TAG_BLOCK_CIPHER_MODE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CANCELLATION_RESULT = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_DERIVATION_METHOD = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_HASHING_ALGORITHM = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_KEY_COMPRESSION_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_KEY_FORMAT_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_LINK_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_NAME_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_OBJECT_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_OPERATION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_PADDING_METHOD = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_PUT_FUNCTION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_QUERY_FUNCTION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_RECOMMENDED_CURVE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_RESULT_REASON = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_RESULT_STATUS = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_REVOCATION_REASON_CODE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_KEY_ROLE_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SECRET_DATA_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SPLIT_KEY_METHOD = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_STATE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_USAGE_LIMITS_UNIT = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_VALIDITY_INDICATOR = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_WRAPPING_METHOD = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ENCODING_OPTION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_OBJECT_GROUP_MEMBER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ATTESTATION_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_RNG_ALGORITHM = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_DRBG_ALGORITHM = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_FIPS186_VARIATION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_VALIDATION_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_PROFILE_NAME = new TByteArrayConst();

  /**
   * Converts an enumeration given as text into its integer value for the tag in enum_. A value
   * starting with "0x" is read as exactly four big-endian bytes. Otherwise it is parsed as a
   * decimal number when use_int is set, or looked up by name in the table for that tag. An
   * unmatched name gives -1 if allow_unknown is set and throws otherwise.
   */
  public static final int getEnumValue(byte[] enum_ , String val , boolean use_int , boolean allow_unknown) {
    byte[] b = new byte[0];
    int[] szb = new int[] { 0 };
    int i = 0;
    int res = 0;
    // stringIndexOf counts from 1, so a result of 1 means val starts with "0x". Any other result,
    // including "0x" later in the string, goes down the name path.
    if (SBStrUtils.stringIndexOf(val, "0x") != 1) {
      res = -1;
      if (use_int) {
        // A decimal "-1" cannot be told apart from a failed parse here, so it falls through to the
        // name lookup and normally ends as unknown.
        res = SBStrUtils.strToIntDef(val, -1);
      }
      if (res == -1) {
        // Tags are matched by byte content, so enum_ can be any array with the same bytes as the
        // constant. The first matching branch wins, so the order of branches only matters if two
        // tag constants share content.
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_CREDENTIAL_TYPE)) {
          for (i = 0; i < 3; i++) {
            // The input must equal the camelCase form of the table entry, not the spaced text
            // stored in the table. The loop bound must match the length of the table, or entries
            // are skipped or indexing fails.
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_CREDENTIAL_TYPE_STRS[i]))) {
              // Most enumerations here are numbered from 1, so table index 0 maps to value 1. For
              // example, the third credential type name gives 3.
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_KEY_COMPRESSION_TYPE)) {
          for (i = 0; i < 4; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_KEY_COMPRESSION_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_KEY_FORMAT_TYPE)) {
          for (i = 0; i < 21; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_KEY_FORMAT_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_WRAPPING_METHOD)) {
          for (i = 0; i < 5; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_WRAPPING_METHOD_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_RECOMMENDED_CURVE)) {
          // This bound and the other fixed bounds below are the entry counts of the matching
          // tables. Adding a table entry without raising the bound leaves the new name
          // unreachable.
          for (i = 0; i < 68; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_RECOMMENDED_CURVE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_CERTIFICATE_TYPE)) {
          for (i = 0; i < 2; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_CERTIFICATE_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM)) {
          for (i = 0; i < 16; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_SPLIT_KEY_METHOD)) {
          for (i = 0; i < 4; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_SPLIT_KEY_METHOD_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_SECRET_DATA_TYPE)) {
          for (i = 0; i < 2; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_SECRET_DATA_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_NAME_TYPE)) {
          for (i = 0; i < 2; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_NAME_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_OBJECT_TYPE)) {
          for (i = 0; i < 9; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_OBJECT_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM)) {
          for (i = 0; i < 27; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_BLOCK_CIPHER_MODE)) {
          for (i = 0; i < 17; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_BLOCK_CIPHER_MODE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_PADDING_METHOD)) {
          for (i = 0; i < 10; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_PADDING_METHOD_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_HASHING_ALGORITHM)) {
          for (i = 0; i < 13; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_HASHING_ALGORITHM_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_KEY_ROLE_TYPE)) {
          for (i = 0; i < 21; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_KEY_ROLE_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_STATE)) {
          for (i = 0; i < 6; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_STATE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_REVOCATION_REASON_CODE)) {
          for (i = 0; i < 7; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_REVOCATION_REASON_CODE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_LINK_TYPE)) {
          // link types are numbered from 0x101
          for (i = 256; i < 267; i++) {
            // The loop runs 256..266 and the table is indexed from zero. Each name therefore maps
            // to i + 1, which is 257..267 (0x101..0x10B). The first link type name gives 257.
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_LINK_TYPE_STRS[i - 256]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_DERIVATION_METHOD)) {
          for (i = 0; i < 7; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_DERIVATION_METHOD_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE)) {
          for (i = 0; i < 4; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_CERTIFICATE_REQUEST_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_VALIDITY_INDICATOR)) {
          for (i = 0; i < 3; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_VALIDITY_INDICATOR_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_QUERY_FUNCTION)) {
          for (i = 0; i < 12; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_QUERY_FUNCTION_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_CANCELLATION_RESULT)) {
          for (i = 0; i < 5; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_CANCELLATION_RESULT_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_PUT_FUNCTION)) {
          for (i = 0; i < 2; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_PUT_FUNCTION_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_OPERATION)) {
          for (i = 0; i < 41; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_OPERATION_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_RESULT_STATUS)) {
          // result status values start at zero
          for (i = 0; i < 4; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_RESULT_STATUS_STRS[i]))) {
              // No + 1 here, so the first result status name gives 0 and the fourth gives 3.
              res = i;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_RESULT_REASON)) {
          {
            // "General Failure" sits outside the table and is checked before the loop. Other
            // result reasons map to 1..21 by table position.
            if (! SBStrUtils.stringEquals(val, camelCase("General Failure"))) {
              for (i = 0; i < 21; i++) {
                if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_RESULT_REASON_STRS[i]))) {
                  res = i + 1;
                  break;
                }
              }
            }
            else {
              // General Failure is fixed at 256 (0x100), well apart from the 1..21 range the table
              // produces.
              res = 256;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION)) {
          for (i = 0; i < 3; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_USAGE_LIMITS_UNIT)) {
          for (i = 0; i < 2; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_USAGE_LIMITS_UNIT_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_ENCODING_OPTION)) {
          for (i = 0; i < 2; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_ENCODING_OPTION_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_OBJECT_GROUP_MEMBER)) {
          for (i = 0; i < 2; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_OBJECT_GROUP_MEMBER_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE)) {
          for (i = 0; i < 7; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_ALTERNATIVE_NAME_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE)) {
          for (i = 0; i < 2; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_KEY_VALUE_LOCATION_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_ATTESTATION_TYPE)) {
          for (i = 0; i < 3; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_ATTESTATION_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_RNG_ALGORITHM)) {
          for (i = 0; i < 6; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_RNG_ALGORITHM_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_DRBG_ALGORITHM)) {
          for (i = 0; i < 5; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_DRBG_ALGORITHM_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_FIPS186_VARIATION)) {
          for (i = 0; i < 7; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_FIPS186_VARIATION_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE)) {
          for (i = 0; i < 3; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_VALIDATION_AUTHORITY_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_VALIDATION_TYPE)) {
          for (i = 0; i < 5; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_VALIDATION_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_PROFILE_NAME)) {
          for (i = 0; i < 120; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_PROFILE_NAME_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_UNWRAP_MODE)) {
          for (i = 0; i < 3; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_UNWRAP_MODE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_DESTROY_ACTION)) {
          for (i = 0; i < 7; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_DESTROY_ACTION_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_SHREDDING_ALGORITHM)) {
          for (i = 0; i < 3; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_SHREDDING_ALGORITHM_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_RNG_MODE)) {
          for (i = 0; i < 3; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_RNG_MODE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD)) {
          for (i = 0; i < 5; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_CLIENT_REGISTRATION_METHOD_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        {
          // This is thrown for an unrecognised tag whatever allow_unknown is, so allow_unknown
          // covers unknown names only, not unknown tags.
          throw new EElKMIPError("Unknown Enumeration");
        }
      }
      // res can still be -1 after a failed decimal parse plus a failed name match. With
      // allow_unknown the caller gets -1 back and must treat it as "not found".
      if ((res == -1) && ! allow_unknown) {
        throw new EElKMIPError("Unknown Enumeration Value");
      }
    }
    else {
      // Strips the leading "0x" (positions 1 and 2, counted from 1), so only the hex digits are
      // passed to the converter.
      val = SBStrUtils.stringRemove(val, 1, 2);
      // first call only reports the required buffer size
      SBBufferUtils.stringToBinary(val, b, szb);
      // Sizes the buffer to the reported length before the real conversion.
      b = (byte[]) system.fpc_setlength_dynarr_generic(b, new byte[szb[0]], false, true);
      // The second call writes the bytes and may update szb[0] to the count actually produced.
      SBBufferUtils.stringToBinary(val, b, szb);
      // Trims the buffer to the length the second call reported, so the size check below sees the
      // real byte count.
      b = (byte[]) system.fpc_setlength_dynarr_generic(b, new byte[szb[0]], false, true);
      // Only exactly four bytes are accepted, meaning eight hex digits. "0x101" or "0x0000000101"
      // is rejected rather than padded or truncated. This path never checks enum_, so any tag
      // takes a hex value.
      if (szb[0] != 4) {
        throw new EElKMIPError("Invalid integer value");
      }
      // Assembles the bytes big-endian, with b[0] the most significant. The shifts are written out
      // of order but combined with OR, so the order does not matter. For example, "0x00000102"
      // gives bytes 00 00 01 02 and the value 258. Masking with 0xff stops sign extension of bytes
      // above 0x7F. A leading byte of 0x80 or more yields a negative int. "0xFFFFFFFF" yields -1,
      // which the caller cannot tell apart from "unknown".
      res =
        (b[0 + 1] & 0xff) << 16 |
        (b[0 + 0] & 0xff) << 24 |
        (b[0 + 2] & 0xff) << 8 |
        (b[0 + 3] & 0xff)
      ;
    }
    // Every path returns a value from a table, a decimal parse, a fixed code, a four-byte hex
    // value, or -1. Anything else has already thrown.
    return res;
  }


}
