package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Holds the encoded tag bytes for each KMIP enumeration, plus the lookup that turns an enumeration
 * value into readable text. The tag fields are public and non-final, so getEnumAsText matches
 * whatever content they hold when it is called.
 */
public final class SBKMIPEncodingCommon {
  /**
   * Each tag starts as an empty TByteArrayConst. The content must be filled in before
   * getEnumAsText can tell the enumerations apart, because the lookup compares contents in order
   * and the first match wins.
   */
  public static TByteArrayConst SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION = new TByteArrayConst();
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
   * Maps a KMIP enumeration value to display text, choosing the string table by comparing the tag
   * bytes in EnumName against the SB_KMIP_TAG_* constants. Most tables are 1-based, so Value 1
   * reads index 0. Link Type is offset by 257 and Result Status is 0-based. An unmatched tag fails
   * with "Unknown Enumeration". A value outside its table, including 0 or a negative value on a
   * 1-based table, fails with "Unknown Enumeration Value". The text found is passed through
   * camelCase before it is returned.
   */
  public static final String getEnumAsText(byte[] EnumName, int Value) {
    String Result = "";
    try {
      if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_CREDENTIAL_TYPE)) {
        // Credential Type values start at 1, so Value 3 reads index 2. Value 0 gives index -1, and
        // the out-of-range access is reported as an unknown value.
        Result = SBKMIPConstants.SB_KMIP_CREDENTIAL_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_KEY_COMPRESSION_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_KEY_COMPRESSION_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_KEY_FORMAT_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_KEY_FORMAT_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_WRAPPING_METHOD)) {
        Result = SBKMIPConstants.SB_KMIP_WRAPPING_METHOD_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_RECOMMENDED_CURVE)) {
        Result = SBKMIPConstants.SB_KMIP_RECOMMENDED_CURVE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_CERTIFICATE_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_CERTIFICATE_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM)) {
        Result = SBKMIPConstants.SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_SPLIT_KEY_METHOD)) {
        Result = SBKMIPConstants.SB_KMIP_SPLIT_KEY_METHOD_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_SECRET_DATA_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_SECRET_DATA_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_NAME_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_NAME_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_OBJECT_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_OBJECT_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM)) {
        Result = SBKMIPConstants.SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_BLOCK_CIPHER_MODE)) {
        Result = SBKMIPConstants.SB_KMIP_BLOCK_CIPHER_MODE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_PADDING_METHOD)) {
        Result = SBKMIPConstants.SB_KMIP_PADDING_METHOD_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_HASHING_ALGORITHM)) {
        Result = SBKMIPConstants.SB_KMIP_HASHING_ALGORITHM_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_KEY_ROLE_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_KEY_ROLE_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_STATE)) {
        Result = SBKMIPConstants.SB_KMIP_STATE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_REVOCATION_REASON_CODE)) {
        Result = SBKMIPConstants.SB_KMIP_REVOCATION_REASON_CODE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_LINK_TYPE)) {
        // link type values start at 257
        Result = SBKMIPConstants.SB_KMIP_LINK_TYPE_STRS[Value - 257];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_DERIVATION_METHOD)) {
        Result = SBKMIPConstants.SB_KMIP_DERIVATION_METHOD_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_CERTIFICATE_REQUEST_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_VALIDITY_INDICATOR)) {
        Result = SBKMIPConstants.SB_KMIP_VALIDITY_INDICATOR_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_QUERY_FUNCTION)) {
        Result = SBKMIPConstants.SB_KMIP_QUERY_FUNCTION_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_CANCELLATION_RESULT)) {
        Result = SBKMIPConstants.SB_KMIP_CANCELLATION_RESULT_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_PUT_FUNCTION)) {
        Result = SBKMIPConstants.SB_KMIP_PUT_FUNCTION_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_OPERATION)) {
        // Operation values index the table 1-based, the same as most other enumerations. Value 1
        // reads index 0.
        Result = SBKMIPConstants.SB_KMIP_OPERATION_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_RESULT_STATUS)) {
        // result status values start at 0
        Result = SBKMIPConstants.SB_KMIP_RESULT_STATUS_STRS[Value];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_RESULT_REASON)) {
        // Result Reason takes 1-based values from the table, but 256 maps directly to "General
        // Failure" and is never used as an index, so it needs no slot in the table.
        Result = (Value != 256) ? SBKMIPConstants.SB_KMIP_RESULT_REASON_STRS[Value - 1] : "General Failure";
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION)) {
        Result = SBKMIPConstants.SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_USAGE_LIMITS_UNIT)) {
        Result = SBKMIPConstants.SB_KMIP_USAGE_LIMITS_UNIT_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_ENCODING_OPTION)) {
        Result = SBKMIPConstants.SB_KMIP_ENCODING_OPTION_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_OBJECT_GROUP_MEMBER)) {
        Result = SBKMIPConstants.SB_KMIP_OBJECT_GROUP_MEMBER_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_ALTERNATIVE_NAME_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_KEY_VALUE_LOCATION_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_ATTESTATION_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_ATTESTATION_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_RNG_ALGORITHM)) {
        Result = SBKMIPConstants.SB_KMIP_RNG_ALGORITHM_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_DRBG_ALGORITHM)) {
        Result = SBKMIPConstants.SB_KMIP_DRBG_ALGORITHM_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_FIPS186_VARIATION)) {
        Result = SBKMIPConstants.SB_KMIP_FIPS186_VARIATION_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_VALIDATION_AUTHORITY_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_VALIDATION_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_VALIDATION_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_PROFILE_NAME)) {
        Result = SBKMIPConstants.SB_KMIP_PROFILE_NAME_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_UNWRAP_MODE)) {
        Result = SBKMIPConstants.SB_KMIP_UNWRAP_MODE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_DESTROY_ACTION)) {
        Result = SBKMIPConstants.SB_KMIP_DESTROY_ACTION_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_SHREDDING_ALGORITHM)) {
        Result = SBKMIPConstants.SB_KMIP_SHREDDING_ALGORITHM_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_RNG_MODE)) {
        Result = SBKMIPConstants.SB_KMIP_RNG_MODE_STRS[Value - 1];
      }
      else {
        // Client Registration Method is the last tag tested. Any tag that matches none of the
        // branches ends up here and throws, and the catch below keeps this message.
        if (!SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD)) {
          throw new EElKMIPError("Unknown Enumeration");
        }
        // A new enumeration needs its own branch above this final else. Otherwise it is reported
        // as an unknown tag.
        Result = SBKMIPConstants.SB_KMIP_CLIENT_REGISTRATION_METHOD_STRS[Value - 1];
      }
    }
    catch (Exception E) {
      // Diagnostics are written only when a dumper is installed and its level ordinal is nonzero.
      // EnumName may be null here, because the length passed to writeBinary falls back to 0.
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, "", "KMIPCommon", "SBKMIPEncodingCommon", "", "GetEnumAsText", E.getMessage());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, "", "KMIPCommon", "SBKMIPEncodingCommon", "", "GetEnumAsText", "EnumName:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlError, "", "KMIPCommon", "SBKMIPEncodingCommon", "", "GetEnumAsText", EnumName, 0, (EnumName != null) ? EnumName.length : 0);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, "", "KMIPCommon", "SBKMIPEncodingCommon", "", "GetEnumAsText", "Value: " + SBStrUtils.intToStr(Value));
      }
      // an unknown tag keeps its error; any other failure (e.g. index out of range) means an unknown value
      if (!SBStrUtils.stringEquals(E.getMessage(), "Unknown Enumeration")) {
        throw new EElKMIPError("Unknown Enumeration Value");
      }
      throw new EElKMIPError("Unknown Enumeration");
    }
    // Only the text found in a table reaches camelCase. Every failure has already left through the
    // catch as an EElKMIPError, so the empty initial Result is never returned for an unknown tag
    // or value.
    return SBKMIPEncodingCommon.camelCase(Result);
  }
}
