/*
 * Turns a set of fixed text strings into byte-array constants that other code can read through the
 * public SB_OID_DC_* fields. Each package-private string ending in _STR is paired with a public
 * TByteArrayConst field of the same name without that suffix. When the JVM initializes the class,
 * the static block calls internalInitialize, which converts each string to bytes. It then copies
 * the result into the matching field. internalFinalize runs the same per-field steps with a null
 * array instead of string bytes. The fields share no state with each other, and each conversion
 * touches only its own field, so the order of the steps among them carries no dependency.
 */
package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;

/**
 * Every member shown is static, so the class is reached through its name. Being final, it cannot
 * be subclassed to change how the fields are filled.
 */
final public class SBDCPKIConstants 
{
   /**
    * These strings are compile-time constants, because they are static final String fields with
    * literal initializers. javac copies their values into any class in the package that reads
    * them, so a changed value only reaches those classes when they are recompiled. Each string is
    * the only source of the bytes for the field with the same name minus _STR; editing a literal
    * here changes what that field holds after initialization.
    */
   static final String SB_OID_DC_CERTIFICATE_STR = "certificate@obnorix.com";
   static final String SB_OID_DC_SIGNING_CERTIFICATE_STR = "signing-certificate@obnorix.com";
   static final String SB_OID_DC_SIGNING_CERT_INFO_STR = "signing-cert-info@obnorix.com";
   static final String SB_OID_DC_REQUESTED_CERTIFICATES_STR = "requested-certificates@obnorix.com";
   /**
    * The strings from here down to the custom-op entry feed the fields whose names carry P7, and
    * each is converted into its own field in internalInitialize.
    */
   static final String SB_OID_DC_P7_SIGNING_TIME_STR = "dcp7signingtime@obnorix.com";
   static final String SB_OID_DC_P7_CONTENT_TYPE_STR = "dcp7contenttype@obnorix.com";
   static final String SB_OID_DC_P7_INCLUDE_CERTIFICATES_STR = "dcp7includecerts@obnorix.com";
   static final String SB_OID_DC_P7_INCLUDE_CHAIN_STR = "dcp7includechain@obnorix.com";
   static final String SB_OID_DC_P7_TIMESTAMP_STR = "dcp7timestamp@obnorix.com";
   static final String SB_OID_DC_P7_USE_GENERALIZED_TIME_FORMAT_STR = "dcp7usegentimeformat@obnorix.com";
   static final String SB_OID_DC_P7_USE_UNDEF_SIZE_STR = "dcp7useundefsize@obnorix.com";
   static final String SB_OID_DC_P7_USE_PSS_STR = "dcp7usepss@obnorix.com";
   static final String SB_OID_DC_P7_SIGNED_ATTRIBUTES_STR = "dcp7signedattrs@obnorix.com";
   static final String SB_OID_DC_P7_UNSIGNED_ATTRIBUTES_STR = "dcp7unsignedattrs@obnorix.com";
   static final String SB_OID_DC_P7_INSERT_MESSAGE_DIGESTS_STR = "dcp7insertmd@obnorix.com";
   static final String SB_OID_DC_P7_IGNORE_TIMESTAMP_FAILURE_STR = "dcp7ignoretsfailure@obnorix.com";
   static final String SB_OID_DC_P7_NO_OUTER_CONTENT_INFO_STR = "dcp7noouterci@obnorix.com";
   static final String SB_OID_DC_P7_INSERT_SIGNING_TIME_STR = "dcp7insertsigningtime@obnorix.com";
   static final String SB_OID_DC_P7_INSERT_CONTENT_TYPE_STR = "dcp7insertct@obnorix.com";
   static final String SB_OID_DC_P7_INSERT_SIGNINGCERT_ATTR_STR = "dcp7insertsigningcert@obnorix.com";
   static final String SB_OID_DC_P7_FORCE_SIGNINGCERT_V2_STR = "dcp7forcesigningcertv2@obnorix.com";
   static final String SB_OID_DC_P7_INCLUDE_CRLS_STR = "dcp7includecrls@obnorix.com";
   static final String SB_OID_DC_P7_INCLUDE_REVINFO_TO_ATTRS_STR = "dcp7includerevinfotoattrs@obnorix.com";
   static final String SB_OID_DC_P7_USE_IMPLICIT_CONTENT_STR = "dcp7useimplcontent@obnorix.com";
   static final String SB_OID_DC_P7_TIMESTAMP_SERVICE_ID_STR = "dcp7tssid@obnorix.com";
   static final String SB_OID_DC_P7_SGNDATA_VERSION_STR = "dcp7sgndataversion@obnorix.com";
   static final String SB_OID_DC_P7_TIMESTAMP_HASH_ALGORITHM_STR = "dcp7tshashalg@obnorix.com";
   /**
    * Unlike the other strings, this one ends in a hyphen. That character is part of the literal,
    * so the bytes copied into SB_OID_DC_P7_CUSTOMOP_PFX end with it too. Anything that compares
    * against or extends those bytes must allow for it.
    */
   static final String SB_OID_DC_P7_CUSTOMOP_PFX_STR = "dcp7customop@obnorix.com-";
   /**
    * The five strings with X509 in their names feed the five X509 fields. They are converted after
    * all the P7 entries in internalInitialize.
    */
   static final String SB_OID_DC_X509_USE_PSS_STR = "dcx509usepss@obnorix.com";
   static final String SB_OID_DC_X509_FIXED_PSS_PARAMS_STR = "dcx509fixedpssparams@obnorix.com";
   static final String SB_OID_DC_X509_PSS_SALT_SIZE_STR = "dcx509psssaltsize@obnorix.com";
   static final String SB_OID_DC_X509_PSS_TRAILER_FIELD_STR = "dcx509psstrailerfield@obnorix.com";
   static final String SB_OID_DC_X509_PSS_MGF_ALGORITHM_STR = "dcx509pssmgfalgorithm@obnorix.com";
   /**
    * This is the last string of the set. It is paired with SB_OID_DC_REQ_DATA, which is also the
    * last field declared and the last one filled in both internalInitialize and internalFinalize.
    */
   static final String SB_OID_DC_REQ_DATA_STR = "dcrd@obnorix.com";
   /**
    * Each public field starts as a fresh TByteArrayConst built by its declaration. The code here
    * never reassigns these references, so every field keeps this same object for the life of the
    * class. Only what fpcDeepCopy writes into it changes. Callers that keep a reference to one of
    * these objects see whatever internalInitialize or internalFinalize last copied into it.
    */
   public static TByteArrayConst SB_OID_DC_CERTIFICATE = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_SIGNING_CERTIFICATE = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_SIGNING_CERT_INFO = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_REQUESTED_CERTIFICATES = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_SIGNING_TIME = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_CONTENT_TYPE = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_INCLUDE_CERTIFICATES = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_INCLUDE_CHAIN = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_TIMESTAMP = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_USE_GENERALIZED_TIME_FORMAT = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_USE_UNDEF_SIZE = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_USE_PSS = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_SIGNED_ATTRIBUTES = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_UNSIGNED_ATTRIBUTES = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_INSERT_MESSAGE_DIGESTS = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_INSERT_CONTENT_TYPE = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_INSERT_SIGNINGCERT_ATTR = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_FORCE_SIGNINGCERT_V2 = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_INCLUDE_CRLS = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_INCLUDE_REVINFO_TO_ATTRS = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_IGNORE_TIMESTAMP_FAILURE = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_NO_OUTER_CONTENT_INFO = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_INSERT_SIGNING_TIME = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_USE_IMPLICIT_CONTENT = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_TIMESTAMP_SERVICE_ID = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_TIMESTAMP_HASH_ALGORITHM = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_SGNDATA_VERSION = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_P7_CUSTOMOP_PFX = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_X509_USE_PSS = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_X509_FIXED_PSS_PARAMS = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_X509_PSS_SALT_SIZE = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_X509_PSS_TRAILER_FIELD = new TByteArrayConst();
   public static TByteArrayConst SB_OID_DC_X509_PSS_MGF_ALGORITHM = new TByteArrayConst();
   /**
    * This field initializer runs before the static block below because Java runs static
    * initializers in textual order. Each field therefore already holds an object when
    * internalInitialize copies into it.
    */
   public static TByteArrayConst SB_OID_DC_REQ_DATA = new TByteArrayConst();
   
   /**
    * The JVM runs this block once, when the class is first initialized, after all the field
    * initializers above have run.
    */
   static 
   {
      // If this block were moved above the field declarations, internalInitialize would run while
      // every SB_OID_DC_* field was still null. The copies would then have no target object. The
      // field initializers that followed would also replace any result with a new empty
      // TByteArrayConst.
      internalInitialize();
   }
   /**
    * For each string and field pair, the method takes the same four steps.
    * AnsistringClass.CreateFromLiteralStringBytes turns the string literal into bytes, passing a
    * zero short as its second argument. SBUtils.createByteArrayConst wraps those bytes, and
    * TByteArrayConst.assign takes the wrapped value. fpcDeepCopy then writes it into the target
    * field's existing object. Each statement reads one string constant and writes one field, so a
    * failure in one call cannot leave another field half-written. The fields that come before it
    * in the sequence are already filled, though.
    */
   static final void internalInitialize()
   {
      // As an example, SB_OID_DC_CERTIFICATE_STR is converted to bytes, wrapped, and passed to
      // assign. fpcDeepCopy then places the result into the object already held by
      // SB_OID_DC_CERTIFICATE. The field reference itself is left as it is.
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_CERTIFICATE_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_CERTIFICATE);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_SIGNING_CERT_INFO_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_SIGNING_CERT_INFO);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_REQUESTED_CERTIFICATES_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_REQUESTED_CERTIFICATES);
      // From here the statements handle the P7 fields. The sequence does not follow the
      // declaration order exactly: for example, IGNORE_TIMESTAMP_FAILURE is filled before
      // INSERT_CONTENT_TYPE. No statement reads another field, so the order among them has no
      // effect on the results.
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_SIGNING_TIME_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_SIGNING_TIME);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_CONTENT_TYPE_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_CONTENT_TYPE);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CERTIFICATES_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CERTIFICATES);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CHAIN_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CHAIN);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_USE_GENERALIZED_TIME_FORMAT_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_USE_GENERALIZED_TIME_FORMAT);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_USE_UNDEF_SIZE_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_USE_UNDEF_SIZE);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_USE_PSS_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_USE_PSS);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_SIGNED_ATTRIBUTES_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_SIGNED_ATTRIBUTES);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_UNSIGNED_ATTRIBUTES_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_UNSIGNED_ATTRIBUTES);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_UNSIGNED_ATTRIBUTES_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_UNSIGNED_ATTRIBUTES);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_INSERT_MESSAGE_DIGESTS_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_INSERT_MESSAGE_DIGESTS);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_IGNORE_TIMESTAMP_FAILURE_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_IGNORE_TIMESTAMP_FAILURE);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_NO_OUTER_CONTENT_INFO_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_NO_OUTER_CONTENT_INFO);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_INSERT_SIGNING_TIME_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_INSERT_SIGNING_TIME);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_INSERT_CONTENT_TYPE_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_INSERT_CONTENT_TYPE);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_INSERT_SIGNINGCERT_ATTR_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_INSERT_SIGNINGCERT_ATTR);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_FORCE_SIGNINGCERT_V2_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_FORCE_SIGNINGCERT_V2);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CRLS_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CRLS);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_REVINFO_TO_ATTRS_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_REVINFO_TO_ATTRS);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_USE_IMPLICIT_CONTENT_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_USE_IMPLICIT_CONTENT);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP_SERVICE_ID_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP_SERVICE_ID);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_SGNDATA_VERSION_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_SGNDATA_VERSION);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP_HASH_ALGORITHM_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP_HASH_ALGORITHM);
      // The hyphen at the end of the custom-op string passes through the conversion unchanged, so
      // this field's bytes differ from the others in their final character.
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_P7_CUSTOMOP_PFX_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_CUSTOMOP_PFX);
      // These five statements fill the X509 fields from their _STR strings in declaration order,
      // using the same four-step conversion as above.
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_X509_USE_PSS_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_X509_USE_PSS);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_X509_FIXED_PSS_PARAMS_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_X509_FIXED_PSS_PARAMS);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_X509_PSS_SALT_SIZE_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_X509_PSS_SALT_SIZE);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_X509_PSS_TRAILER_FIELD_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_X509_PSS_TRAILER_FIELD);
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_X509_PSS_MGF_ALGORITHM_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_X509_PSS_MGF_ALGORITHM);
      // After this last statement, every one of the public SB_OID_DC_* fields has received the
      // bytes of its matching string.
      TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SBDCPKIConstants.SB_OID_DC_REQ_DATA_STR, (short)(0))))
         .fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_REQ_DATA);
   }
   
   
   
   /**
    * The method walks every public field, as internalInitialize does, but passes a null byte array
    * to assign instead of converted string bytes. fpcDeepCopy then writes that result into each
    * field's existing object. Nothing in this class calls this method; the static block invokes
    * only internalInitialize.
    */
   static final void internalFinalize()
   {
      // The cast gives null the static type byte[], which determines the assign signature javac
      // binds to. The field reference is again left in place, and only its contents are
      // overwritten.
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_CERTIFICATE);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_SIGNING_CERT_INFO);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_REQUESTED_CERTIFICATES);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_SIGNING_TIME);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_CONTENT_TYPE);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CERTIFICATES);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CHAIN);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_USE_GENERALIZED_TIME_FORMAT);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_USE_UNDEF_SIZE);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_USE_PSS);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_SIGNED_ATTRIBUTES);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_UNSIGNED_ATTRIBUTES);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_UNSIGNED_ATTRIBUTES);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_INSERT_MESSAGE_DIGESTS);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_IGNORE_TIMESTAMP_FAILURE);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_NO_OUTER_CONTENT_INFO);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_INSERT_SIGNING_TIME);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_INSERT_CONTENT_TYPE);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_INSERT_SIGNINGCERT_ATTR);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_FORCE_SIGNINGCERT_V2);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CRLS);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_REVINFO_TO_ATTRS);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_USE_IMPLICIT_CONTENT);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP_SERVICE_ID);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_SGNDATA_VERSION);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP_HASH_ALGORITHM);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_P7_CUSTOMOP_PFX);
      // The X509 fields are handled with the same null-based copy, in the same order as they are
      // filled in internalInitialize.
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_X509_USE_PSS);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_X509_FIXED_PSS_PARAMS);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_X509_PSS_SALT_SIZE);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_X509_PSS_TRAILER_FIELD);
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_X509_PSS_MGF_ALGORITHM);
      // After this last statement, no field holds the bytes of its string any longer. Code that
      // reads a field after this method has run gets the null-based value rather than the bytes
      // written by internalInitialize.
      TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBDCPKIConstants.SB_OID_DC_REQ_DATA);
   }
   private static final void SBDCPKICONSTANTS_$$_finalize_implicit()
   {
   }
   
}
