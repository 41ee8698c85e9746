package obnorix.KMIPCommon;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Holds the KMIP tag constants and maps a tag's display name to its tag bytes. Each SB_KMIP_TAG_
 * field is what tagValueByName returns for the matching name.
 */
public final class SBKMIPEncodingCommon {
  /**
   * Every tag constant is declared in the same way. A new tag needs a field here and a branch in
   * tagValueByName, or its name cannot be looked up.
   */
  public static TByteArrayConst SB_KMIP_TAG_ACTIVATION_DATE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_APPLICATION_DATA = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_APPLICATION_NAMESPACE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ARCHIVE_DATE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE_INDEX = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE_VALUE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_AUTHENTICATION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_BATCH_COUNT = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_BATCH_ITEM = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_BATCH_ORDER_OPTION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_BLOCK_CIPHER_MODE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CANCELLATION_RESULT = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_IDENTIFIER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_ISSUER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_REQUEST = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SUBJECT = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_VALUE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_COMPROMISE_DATE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CONTACT_INFORMATION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL_VALUE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CRITICALITY_INDICATOR = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CRT_COEFFICIENT = new TByteArrayConst();

  /**
   * Gets tag value by its name.
   * @param tagName Name of the tag
   * @param camelCase Flag defining tag name style formatting
   * @return tag value.
   */
  public static final byte[] tagValueByName(String tagName, boolean camelCase) {
    // Starts empty on purpose. The check after the first chain treats an empty result as "no name
    // matched yet".
    byte[] tagBytes = SBUtils.emptyArray();
    // This is a first-match chain. The first name equal to tagName decides the result, so
    // reordering only matters if two entries ever format to the same string. Every comparison
    // passes the literal through camelCaseIfNeed with the same flag, so one call checks the whole
    // table in a single style.
    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Activation Date", camelCase))) {
      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Application Data", camelCase))) {
        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Application Namespace", camelCase))) {
          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Application Specific Information", camelCase))) {
            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Archive Date", camelCase))) {
              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Asynchronous Correlation Value", camelCase))) {
                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Asynchronous Indicator", camelCase))) {
                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Attribute", camelCase))) {
                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Attribute Index", camelCase))) {
                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Attribute Name", camelCase))) {
                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Attribute Value", camelCase))) {
                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Authentication", camelCase))) {
                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Batch Count", camelCase))) {
                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Batch Error Continuation Option", camelCase))) {
                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Batch Item", camelCase))) {
                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Batch Order Option", camelCase))) {
                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Block Cipher Mode", camelCase))) {
                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Cancellation Result", camelCase))) {
                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate", camelCase))) {
                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Identifier", camelCase))) {
                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Issuer", camelCase))) {
                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Issuer Alternative Name", camelCase))) {
                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Issuer Distinguished Name", camelCase))) {
                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Request", camelCase))) {
                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Request Type", camelCase))) {
                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Subject", camelCase))) {
                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Subject Alternative Name", camelCase))) {
                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Subject Distinguished Name", camelCase))) {
                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Type", camelCase))) {
                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Value", camelCase))) {
                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Common Template Attribute", camelCase))) {
                                                                  // The literal is matched as written, including its
                                                                  // spacing, so the caller's name must match it
                                                                  // exactly after camelCaseIfNeed.
                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Compromise  Date", camelCase))) {
                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Compromise Occurrence Date", camelCase))) {
                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Contact Information", camelCase))) {
                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Credential", camelCase))) {
                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Credential Type", camelCase))) {
                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Credential Value", camelCase))) {
                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Criticality Indicator", camelCase))) {
                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("CRT Coefficient", camelCase))) {
                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Cryptographic Algorithm", camelCase))) {
                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Cryptographic Domain Parameters", camelCase))) {
                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Cryptographic Length", camelCase))) {
                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Cryptographic Parameters", camelCase))) {
                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Cryptographic Usage Mask", camelCase))) {
                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Custom Attribute", camelCase))) {
                                                                                              // Single-letter names such as this one are compared
                                                                                              // like any other entry and must match tagName
                                                                                              // exactly.
                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("D", camelCase))) {
                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Deactivation Date", camelCase))) {
                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Derivation Data", camelCase))) {
                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Derivation Method", camelCase))) {
                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Derivation Parameters", camelCase))) {
                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Destroy Date", camelCase))) {
                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Digest", camelCase))) {
                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Digest Value", camelCase))) {
                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Encryption Key Information", camelCase))) {
                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("G", camelCase))) {
                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Hashing Algorithm", camelCase))) {
                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Initial Date", camelCase))) {
                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Initialization Vector", camelCase))) {
                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Issuer", camelCase))) {
                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Iteration Count", camelCase))) {
                                                                                                                            // Names with slashes are passed through
                                                                                                                            // camelCaseIfNeed unchanged apart from whatever that
                                                                                                                            // method does. The result must still equal tagName
                                                                                                                            // exactly.
                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("IV/Counter/Nonce", camelCase))) {
                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("J", camelCase))) {
                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key", camelCase))) {
                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Block", camelCase))) {
                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Compression Type", camelCase))) {
                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Format Type", camelCase))) {
                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Material", camelCase))) {
                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Part Identifier", camelCase))) {
                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Value", camelCase))) {
                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Wrapping Data", camelCase))) {
                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Wrapping Specification", camelCase))) {
                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Last Change Date", camelCase))) {
                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Lease Time", camelCase))) {
                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Link", camelCase))) {
                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Link Type", camelCase))) {
                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Linked Object Identifier", camelCase))) {
                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("MAC/Signature", camelCase))) {
                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("MAC/Signature Key Information", camelCase))) {
                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Maximum Items", camelCase))) {
                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Maximum Response Size", camelCase))) {
                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Message Extension", camelCase))) {
                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Modulus", camelCase))) {
                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Name", camelCase))) {
                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Name Type", camelCase))) {
                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Name Value", camelCase))) {
                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Object Group", camelCase))) {
                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Object Type", camelCase))) {
                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Offset", camelCase))) {
                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Opaque Data Type", camelCase))) {
                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Opaque Data Value", camelCase))) {
                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Opaque Object", camelCase))) {
                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Operation", camelCase))) {
                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Operation Policy Name", camelCase))) {
                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("P", camelCase))) {
                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Padding Method", camelCase))) {
                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Prime Exponent P", camelCase))) {
                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Prime Exponent Q", camelCase))) {
                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Prime Field Size", camelCase))) {
                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Private Exponent", camelCase))) {
                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Private Key", camelCase))) {
                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Private Key Template Attribute", camelCase))) {
                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Private Key Unique Identifier", camelCase))) {
                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Process Start Date", camelCase))) {
                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Protect Stop Date", camelCase))) {
                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Protocol Version", camelCase))) {
                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Protocol Version Major", camelCase))) {
                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Protocol Version Minor", camelCase))) {
                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Public Exponent", camelCase))) {
                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Public Key", camelCase))) {
                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Public Key Template Attribute", camelCase))) {
                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Public Key Unique Identifier", camelCase))) {
                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Put Function", camelCase))) {
                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Q", camelCase))) {
                                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Q String", camelCase))) {
                                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Qlength", camelCase))) {
                                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Query Function", camelCase))) {
                                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Recommended Curve", camelCase))) {
                                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Replaced Unique Identifier", camelCase))) {
                                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Request Header", camelCase))) {
                                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Request Message", camelCase))) {
                                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Request Payload", camelCase))) {
                                                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Response Header", camelCase))) {
                                                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Response Message", camelCase))) {
                                                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Response Payload", camelCase))) {
                                                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Result Message", camelCase))) {
                                                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Result Reason", camelCase))) {
                                                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Result Status", camelCase))) {
                                                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Revocation Message", camelCase))) {
                                                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Revocation Reason", camelCase))) {
                                                                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Revocation Reason Code", camelCase))) {
                                                                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Role Type", camelCase))) {
                                                                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Salt", camelCase))) {
                                                                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Secret Data", camelCase))) {
                                                                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Secret Data Type", camelCase))) {
                                                                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Serial Number", camelCase))) {
                                                                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Server Information", camelCase))) {
                                                                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Split Key", camelCase))) {
                                                                                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Split Key Method", camelCase))) {
                                                                                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Split Key Parts", camelCase))) {
                                                                                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Split Key Threshold", camelCase))) {
                                                                                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("State", camelCase))) {
                                                                                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Storage Status Mask", camelCase))) {
                                                                                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Symmetric Key", camelCase))) {
                                                                                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Template", camelCase))) {
                                                                                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Template Attribute", camelCase))) {
                                                                                                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Time Stamp", camelCase))) {
                                                                                                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Unique Batch Item ID", camelCase))) {
                                                                                                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Unique Identifier", camelCase))) {
                                                                                                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Usage Limits", camelCase))) {
                                                                                                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Usage Limits Count", camelCase))) {
                                                                                                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Usage Limits Total", camelCase))) {
                                                                                                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Usage Limits Unit", camelCase))) {
                                                                                                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Username", camelCase))) {
                                                                                                                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validity Date", camelCase))) {
                                                                                                                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validity Indicator", camelCase))) {
                                                                                                                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Vendor Extension", camelCase))) {
                                                                                                                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Vendor Identification", camelCase))) {
                                                                                                                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Wrapping Method", camelCase))) {
                                                                                                                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("X", camelCase))) {
                                                                                                                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Y", camelCase))) {
                                                                                                                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Password", camelCase))) {
                                                                                                                                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Device Identifier", camelCase))) {
                                                                                                                                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Encoding Option", camelCase))) {
                                                                                                                                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Extension Information", camelCase))) {
                                                                                                                                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Extension Name", camelCase))) {
                                                                                                                                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Extension Tag", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Extension Type", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Fresh", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Machine Identifier", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Media Identifier", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Network Identifier", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Object Group Member", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Length", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Digital Signature Algorithm", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Serial Number", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Device Serial Number", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Issuer Alternative Name", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Issuer Distinguished Name", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Subject Alternative Name", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Subject Distinguished Name", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("X.509 Certificate Identifier", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("X.509 Certificate Issuer", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("X.509 Certificate Subject", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Value Location", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Value Location Value", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Value Location Type", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Value Present", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Original Creation Date", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("PGP Key", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("PGP Key Version", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Alternative Name", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Alternative Name Value", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Alternative Name Type", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                                      // The innermost test is positive rather than
                                                                                                                                                                                                                                                                                                                                                                                                      // negated. When "Data" does not match either,
                                                                                                                                                                                                                                                                                                                                                                                                      // tagBytes stays empty and the second table is
                                                                                                                                                                                                                                                                                                                                                                                                      // tried.
                                                                                                                                                                                                                                                                                                                                                                                                      if (SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Data", camelCase)))
                                                                                                                                                                                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DATA);
                                                                                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE);
                                                                                                                                                                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE);
                                                                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ALTERNATIVE_NAME);
                                                                                                                                                                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PGP_KEY_VERSION);
                                                                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PGP_KEY);
                                                                                                                                                                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                                                                                                                                                                          else
                                                                                                                                                                                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ORIGINAL_CREATION_DATE);
                                                                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_VALUE_PRESENT);
                                                                                                                                                                                                                                                                                                                                                                                      }
                                                                                                                                                                                                                                                                                                                                                                                      else
                                                                                                                                                                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE);
                                                                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE);
                                                                                                                                                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_VALUE_LOCATION);
                                                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_X509_CERTIFICATE_SUBJECT);
                                                                                                                                                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_X509_CERTIFICATE_ISSUER);
                                                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_X509_CERTIFICATE_IDENTIFIER);
                                                                                                                                                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                                                                                                                                                          else
                                                                                                                                                                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME);
                                                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME);
                                                                                                                                                                                                                                                                                                                                                                      }
                                                                                                                                                                                                                                                                                                                                                                      else
                                                                                                                                                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME);
                                                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME);
                                                                                                                                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DEVICE_SERIAL_NUMBER);
                                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER);
                                                                                                                                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM);
                                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_LENGTH);
                                                                                                                                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                                                                                                                                          else
                                                                                                                                                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_OBJECT_GROUP_MEMBER);
                                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_NETWORK_IDENTIFIER);
                                                                                                                                                                                                                                                                                                                                                      }
                                                                                                                                                                                                                                                                                                                                                      else
                                                                                                                                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_MEDIA_IDENTIFIER);
                                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_MACHINE_IDENTIFIER);
                                                                                                                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_FRESH);
                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_EXTENSION_TYPE);
                                                                                                                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_EXTENSION_TAG);
                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_EXTENSION_NAME);
                                                                                                                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                                                                                                                          else
                                                                                                                                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_EXTENSION_INFORMATION);
                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ENCODING_OPTION);
                                                                                                                                                                                                                                                                                                                                      }
                                                                                                                                                                                                                                                                                                                                      else
                                                                                                                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DEVICE_IDENTIFIER);
                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PASSWORD);
                                                                                                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_Y);
                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_X);
                                                                                                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_WRAPPING_METHOD);
                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VENDOR_IDENTIFICATION);
                                                                                                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                                                                                                          else
                                                                                                                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VENDOR_EXTENSION);
                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDITY_INDICATOR);
                                                                                                                                                                                                                                                                                                                      }
                                                                                                                                                                                                                                                                                                                      else
                                                                                                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDITY_DATE);
                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_USERNAME);
                                                                                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_USAGE_LIMITS_UNIT);
                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_USAGE_LIMITS_TOTAL);
                                                                                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_USAGE_LIMITS_COUNT);
                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_USAGE_LIMITS);
                                                                                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                                                                                          else
                                                                                                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_UNIQUE_IDENTIFIER);
                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID);
                                                                                                                                                                                                                                                                                                      }
                                                                                                                                                                                                                                                                                                      else
                                                                                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_TIME_STAMP);
                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_TEMPLATE_ATTRIBUTE);
                                                                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_TEMPLATE);
                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SYMMETRIC_KEY);
                                                                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_STORAGE_STATUS_MASK);
                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_STATE);
                                                                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                                                                          else
                                                                                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SPLIT_KEY_THRESHOLD);
                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SPLIT_KEY_PARTS);
                                                                                                                                                                                                                                                                                      }
                                                                                                                                                                                                                                                                                      else
                                                                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SPLIT_KEY_METHOD);
                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SPLIT_KEY);
                                                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SERVER_INFORMATION);
                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SERIAL_NUMBER);
                                                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SECRET_DATA_TYPE);
                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SECRET_DATA);
                                                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                                                          else
                                                                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SALT);
                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_ROLE_TYPE);
                                                                                                                                                                                                                                                                      }
                                                                                                                                                                                                                                                                      else
                                                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_REVOCATION_REASON_CODE);
                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_REVOCATION_REASON);
                                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_REVOCATION_MESSAGE);
                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RESULT_STATUS);
                                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RESULT_REASON);
                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RESULT_MESSAGE);
                                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                                          else
                                                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RESPONSE_PAYLOAD);
                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RESPONSE_MESSAGE);
                                                                                                                                                                                                                                                      }
                                                                                                                                                                                                                                                      else
                                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RESPONSE_HEADER);
                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_REQUEST_PAYLOAD);
                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_REQUEST_MESSAGE);
                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_REQUEST_HEADER);
                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER);
                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RECOMMENDED_CURVE);
                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                          else
                                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_QUERY_FUNCTION);
                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_QLENGTH);
                                                                                                                                                                                                                                      }
                                                                                                                                                                                                                                      else
                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_Q_STRING);
                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_Q);
                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PUT_FUNCTION);
                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER);
                                                                                                                                                                                                                              }
                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE);
                                                                                                                                                                                                                            }
                                                                                                                                                                                                                            else
                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PUBLIC_KEY);
                                                                                                                                                                                                                          }
                                                                                                                                                                                                                          else
                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PUBLIC_EXPONENT);
                                                                                                                                                                                                                        }
                                                                                                                                                                                                                        else
                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PROTOCOL_VERSION_MINOR);
                                                                                                                                                                                                                      }
                                                                                                                                                                                                                      else
                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR);
                                                                                                                                                                                                                    }
                                                                                                                                                                                                                    else
                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PROTOCOL_VERSION);
                                                                                                                                                                                                                  }
                                                                                                                                                                                                                  else
                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PROTECT_STOP_DATE);
                                                                                                                                                                                                                }
                                                                                                                                                                                                                else
                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PROCESS_START_DATE);
                                                                                                                                                                                                              }
                                                                                                                                                                                                              else
                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER);
                                                                                                                                                                                                            }
                                                                                                                                                                                                            else
                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE);
                                                                                                                                                                                                          }
                                                                                                                                                                                                          else
                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PRIVATE_KEY);
                                                                                                                                                                                                        }
                                                                                                                                                                                                        else
                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PRIVATE_EXPONENT);
                                                                                                                                                                                                      }
                                                                                                                                                                                                      else
                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PRIME_FIELD_SIZE);
                                                                                                                                                                                                    }
                                                                                                                                                                                                    else
                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PRIME_EXPONENT_Q);
                                                                                                                                                                                                  }
                                                                                                                                                                                                  else
                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PRIME_EXPONENT_P);
                                                                                                                                                                                                }
                                                                                                                                                                                                else
                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PADDING_METHOD);
                                                                                                                                                                                              }
                                                                                                                                                                                              else
                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_P);
                                                                                                                                                                                            }
                                                                                                                                                                                            else
                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_OPERATION_POLICY_NAME);
                                                                                                                                                                                          }
                                                                                                                                                                                          else
                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_OPERATION);
                                                                                                                                                                                        }
                                                                                                                                                                                        else
                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_OPAQUE_OBJECT);
                                                                                                                                                                                      }
                                                                                                                                                                                      else
                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_OPAQUE_DATA_VALUE);
                                                                                                                                                                                    }
                                                                                                                                                                                    else
                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_OPAQUE_DATA_TYPE);
                                                                                                                                                                                  }
                                                                                                                                                                                  else
                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_OFFSET);
                                                                                                                                                                                }
                                                                                                                                                                                else
                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_OBJECT_TYPE);
                                                                                                                                                                              }
                                                                                                                                                                              else
                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_OBJECT_GROUP);
                                                                                                                                                                            }
                                                                                                                                                                            else
                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_NAME_VALUE);
                                                                                                                                                                          }
                                                                                                                                                                          else
                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_NAME_TYPE);
                                                                                                                                                                        }
                                                                                                                                                                        else
                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_NAME);
                                                                                                                                                                      }
                                                                                                                                                                      else
                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_MODULUS);
                                                                                                                                                                    }
                                                                                                                                                                    else
                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_MESSAGE_EXTENSION);
                                                                                                                                                                  }
                                                                                                                                                                  else
                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE);
                                                                                                                                                                }
                                                                                                                                                                else
                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_MAXIMUM_ITEMS);
                                                                                                                                                              }
                                                                                                                                                              else
                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION);
                                                                                                                                                            }
                                                                                                                                                            else
                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_MACSIGNATURE);
                                                                                                                                                          }
                                                                                                                                                          else
                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER);
                                                                                                                                                        }
                                                                                                                                                        else
                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_LINK_TYPE);
                                                                                                                                                      }
                                                                                                                                                      else
                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_LINK);
                                                                                                                                                    }
                                                                                                                                                    else
                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_LEASE_TIME);
                                                                                                                                                  }
                                                                                                                                                  else
                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_LAST_CHANGE_DATE);
                                                                                                                                                }
                                                                                                                                                else
                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION);
                                                                                                                                              }
                                                                                                                                              else
                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_WRAPPING_DATA);
                                                                                                                                            }
                                                                                                                                            else
                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_VALUE);
                                                                                                                                          }
                                                                                                                                          else
                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_PART_IDENTIFIER);
                                                                                                                                        }
                                                                                                                                        else
                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_MATERIAL);
                                                                                                                                      }
                                                                                                                                      else
                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_FORMAT_TYPE);
                                                                                                                                    }
                                                                                                                                    else
                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_COMPRESSION_TYPE);
                                                                                                                                  }
                                                                                                                                  else
                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_BLOCK);
                                                                                                                                }
                                                                                                                                else
                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY);
                                                                                                                              }
                                                                                                                              else
                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_J);
                                                                                                                            }
                                                                                                                            else
                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_IVCOUNTERNONCE);
                                                                                                                          }
                                                                                                                          else
                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ITERATION_COUNT);
                                                                                                                        }
                                                                                                                        else
                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ISSUER);
                                                                                                                      }
                                                                                                                      else
                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_INITIALIZATION_VECTOR);
                                                                                                                    }
                                                                                                                    else
                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_INITIAL_DATE);
                                                                                                                  }
                                                                                                                  else
                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_HASHING_ALGORITHM);
                                                                                                                }
                                                                                                                else
                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_G);
                                                                                                              }
                                                                                                              else
                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION);
                                                                                                            }
                                                                                                            else
                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DIGEST_VALUE);
                                                                                                          }
                                                                                                          else
                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DIGEST);
                                                                                                        }
                                                                                                        else
                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DESTROY_DATE);
                                                                                                      }
                                                                                                      else
                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DERIVATION_PARAMETERS);
                                                                                                    }
                                                                                                    else
                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DERIVATION_METHOD);
                                                                                                  }
                                                                                                  else
                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DERIVATION_DATA);
                                                                                                }
                                                                                                else
                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DEACTIVATION_DATE);
                                                                                              }
                                                                                              else
                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_D);
                                                                                            }
                                                                                            else
                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CUSTOM_ATTRIBUTE);
                                                                                          }
                                                                                          else
                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK);
                                                                                        }
                                                                                        else
                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS);
                                                                                      }
                                                                                      else
                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH);
                                                                                    }
                                                                                    else
                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CRYPTOGRAPHIC_DOMAIN_PARAMETERS);
                                                                                  }
                                                                                  else
                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM);
                                                                                }
                                                                                else
                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CRT_COEFFICIENT);
                                                                              }
                                                                              else
                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CRITICALITY_INDICATOR);
                                                                            }
                                                                            else
                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CREDENTIAL_VALUE);
                                                                          }
                                                                          else
                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CREDENTIAL_TYPE);
                                                                        }
                                                                        else
                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CREDENTIAL);
                                                                      }
                                                                      else
                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CONTACT_INFORMATION);
                                                                    }
                                                                    else
                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE);
                                                                  }
                                                                  else
                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_COMPROMISE_DATE);
                                                                }
                                                                else
                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE);
                                                              }
                                                              else
                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_VALUE);
                                                            }
                                                            else
                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_TYPE);
                                                          }
                                                          else
                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME);
                                                        }
                                                        else
                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME);
                                                      }
                                                      else
                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_SUBJECT);
                                                    }
                                                    else
                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE);
                                                  }
                                                  else
                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_REQUEST);
                                                }
                                                else
                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME);
                                              }
                                              else
                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME);
                                            }
                                            else
                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_ISSUER);
                                          }
                                          else
                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_IDENTIFIER);
                                        }
                                        else
                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE);
                                      }
                                      else
                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CANCELLATION_RESULT);
                                    }
                                    else
                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_BLOCK_CIPHER_MODE);
                                  }
                                  else
                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_BATCH_ORDER_OPTION);
                                }
                                else
                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_BATCH_ITEM);
                              }
                              else
                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION);
                            }
                            else
                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_BATCH_COUNT);
                          }
                          else
                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_AUTHENTICATION);
                        }
                        else
                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ATTRIBUTE_VALUE);
                      }
                      else
                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ATTRIBUTE_NAME);
                    }
                    else
                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ATTRIBUTE_INDEX);
                  }
                  else
                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ATTRIBUTE);
                }
                else
                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR);
              }
              else
                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE);
            }
            else
              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ARCHIVE_DATE);
          }
          else
            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION);
        }
        else
          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_APPLICATION_NAMESPACE);
      }
      else
        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_APPLICATION_DATA);
    }
    else
      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ACTIVATION_DATE);
    // The second table runs only while nothing has matched. An entry whose constant assigns to an
    // empty array would also fall through to here, and then end in the unknown-name error. A null
    // result is treated the same as empty.
    if ((tagBytes != null ? tagBytes.length : 0) == 0) {
      // This is a separate first-match chain for the remaining names, in the same style as the
      // first one.
      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Signature Data", camelCase))) {
        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Data Length", camelCase))) {
          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Random IV", camelCase))) {
            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("MAC Data", camelCase))) {
              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Attestation Type", camelCase))) {
                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Nonce", camelCase))) {
                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Nonce ID", camelCase))) {
                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Nonce Value", camelCase))) {
                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Attestation Measurement", camelCase))) {
                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Attestation Assertion", camelCase))) {
                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("IV Length", camelCase))) {
                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Tag Length", camelCase))) {
                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Fixed Field Length", camelCase))) {
                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Counter Length", camelCase))) {
                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Initial Counter Value", camelCase))) {
                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Invocation Field Length", camelCase))) {
                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Attestation Capable Indicator", camelCase))) {
                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Offset Items", camelCase))) {
                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Located Items", camelCase))) {
                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Correlation Value", camelCase))) {
                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Init Indicator", camelCase))) {
                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Final Indicator", camelCase))) {
                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("RNG Parameters", camelCase))) {
                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("RNG Algorithm", camelCase))) {
                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("DRBG Algorithm", camelCase))) {
                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("FIPS186 Variation", camelCase))) {
                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Prediction Resistance", camelCase))) {
                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Random Number Generator", camelCase))) {
                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Information", camelCase))) {
                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Authority Type", camelCase))) {
                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Authority Country", camelCase))) {
                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Authority URI", camelCase))) {
                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Version Major", camelCase))) {
                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Version Minor", camelCase))) {
                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Type", camelCase))) {
                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Level", camelCase))) {
                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Certificate Identifier", camelCase))) {
                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Certificate URI", camelCase))) {
                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Vendor URI", camelCase))) {
                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Profile", camelCase))) {
                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Profile Information", camelCase))) {
                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Profile Name", camelCase))) {
                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Server URI", camelCase))) {
                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Server Port", camelCase))) {
                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Streaming Capability", camelCase))) {
                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Asynchronous Capability", camelCase))) {
                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Attestation Capability", camelCase))) {
                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Unwrap Mode", camelCase))) {
                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Destroy Action", camelCase))) {
                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Shredding Algorithm", camelCase))) {
                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("RNG Mode", camelCase))) {
                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Client Registration Method", camelCase))) {
                                                                                                              // Reaching this test means no entry in either table
                                                                                                              // matched, so an unmatched name never returns an
                                                                                                              // empty array. It throws EElKMIPError instead.
                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Capability Information", camelCase)))
                                                                                                                throw new EElKMIPError("Unknown Tag Name");
                                                                                                              else
                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CAPABILITY_INFORMATION);
                                                                                                            }
                                                                                                            else
                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD);
                                                                                                          }
                                                                                                          else
                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RNG_MODE);
                                                                                                        }
                                                                                                        else
                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SHREDDING_ALGORITHM);
                                                                                                      }
                                                                                                      else
                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DESTROY_ACTION);
                                                                                                    }
                                                                                                    else
                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_UNWRAP_MODE);
                                                                                                  }
                                                                                                  else
                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ATTESTATION_CAPABILITY);
                                                                                                }
                                                                                                else
                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY);
                                                                                              }
                                                                                              else
                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_STREAMING_CAPABILITY);
                                                                                            }
                                                                                            else
                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SERVER_PORT);
                                                                                          }
                                                                                          else
                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SERVER_URI);
                                                                                        }
                                                                                        else
                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PROFILE_NAME);
                                                                                      }
                                                                                      else
                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PROFILE_INFORMATION);
                                                                                    }
                                                                                    else
                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_PROFILE);
                                                                                  }
                                                                                  else
                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_VENDOR_URI);
                                                                                }
                                                                                else
                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI);
                                                                              }
                                                                              else
                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER);
                                                                            }
                                                                            else
                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_LEVEL);
                                                                          }
                                                                          else
                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_TYPE);
                                                                        }
                                                                        else
                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_VERSION_MINOR);
                                                                      }
                                                                      else
                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_VERSION_MAJOR);
                                                                    }
                                                                    else
                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_AUTHORITY_URI);
                                                                  }
                                                                  else
                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY);
                                                                }
                                                                else
                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE);
                                                              }
                                                              else
                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_INFORMATION);
                                                            }
                                                            else
                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RANDOM_NUMBER_GENERATOR);
                                                          }
                                                          else
                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PREDICTION_RESISTANCE);
                                                        }
                                                        else
                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_FIPS186_VARIATION);
                                                      }
                                                      else
                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DRBG_ALGORITHM);
                                                    }
                                                    else
                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RNG_ALGORITHM);
                                                  }
                                                  else
                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RNG_PARAMETERS);
                                                }
                                                else
                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_FINAL_INDICATOR);
                                              }
                                              else
                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_INIT_INDICATOR);
                                            }
                                            else
                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CORRELATION_VALUE);
                                          }
                                          else
                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_LOCATED_ITEMS);
                                        }
                                        else
                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_OFFSET_ITEMS);
                                      }
                                      else
                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR);
                                    }
                                    else
                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_INVOCATION_FIELD_LENGTH);
                                  }
                                  else
                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_INITIAL_COUNTER_VALUE);
                                }
                                else
                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_COUNTER_LENGTH);
                              }
                              else
                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_FIXED_FIELD_LENGTH);
                            }
                            else
                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_TAG_LENGTH);
                          }
                          else
                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_IV_LENGTH);
                        }
                        else
                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ATTESTATION_ASSERTION);
                      }
                      else
                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ATTESTATION_MEASUREMENT);
                    }
                    else
                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_NONCE_VALUE);
                  }
                  else
                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_NONCE_ID);
                }
                else
                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_NONCE);
              }
              else
                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ATTESTATION_TYPE);
            }
            else
              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_MAC_DATA);
          }
          else
            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RANDOM_IV);
        }
        else
          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DATA_LENGTH);
      }
      else
        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SIGNATURE_DATA);
    }
    // Reaching this line means tagBytes came from TByteArrayConst.assign of the matching constant.
    return tagBytes;
  }
  
}
