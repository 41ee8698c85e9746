package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBDCPKIConstants;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCOperationResponseMessage;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.XMLSecurity.SBXMLSec;

public final class SBOfficeSecurity
{
  // MS recommended algorithms
  public static final short MS_ALGORITHM_RC4 = 0x6801;
  public static final short MS_ALGORITHM_AES128 = 0x660E;
  public static final short MS_ALGORITHM_AES192 = 0x660F;
  public static final short MS_ALGORITHM_AES256 = 0x6610;
  public static final short MS_ALGORITHM_DGST_MD5 = (short) 0x8003;
  public static final short MS_ALGORITHM_DGST_SHA1 = (short) 0x8004;
  public static final String MS_BASE_PROV = "Microsoft Base Cryptographic Provider v1.0";
  public static final String MS_STRONG_PROV = "Microsoft Strong Cryptographic Provider";
  public static final String MS_ENH_PROV = "Microsoft Enhanced Cryptographic Provider v1.0";
  public static final String MS_ENH_RSA_AES_PROV = "Microsoft Enhanced RSA and AES Cryptographic Provider";
  public static final String MS_ENH_RSA_AES_PROV_XP = "Microsoft Enhanced RSA and AES Cryptographic Provider (Prototype)";

  public static final byte MS_PROVIDER_TYPE_1 = 0x01;
  public static final byte MS_PROVIDER_TYPE_AES  = 0x18;
  static final short OPEN_OFFICE_BLOCK_SIZE = 16384;
  static final short AGILE_ENCRYPTION_BLOCK_SIZE = 4096;

  // Constants used in ECMA-376 Agile Encryption

  static byte[] AGILE_ENCRYPTED_VERIFIER_HASH_INPUT_BLOCK_KEY;

  static byte[] AGILE_ENCRYPTED_VERIFIER_HASH_VALUE_BLOCK_KEY;

  static byte[] AGILE_ENCRYPTED_KEY_VALUE_BLOCK_KEY;

  static byte[] AGILE_ENCRYPTED_HMAC_KEY_BLOCK_KEY;

  static byte[] AGILE_ENCRYPTED_HMAC_VALUE_BLOCK_KEY;

  // Excluded storage and stream entries for digital signatures (e.g. metadata)

  static String[] EXCLUDE_CRYPTOAPI_SIG_STORAGE_ENTRIES;

  static String[] EXCLUDE_CRYPTOAPI_SIG_STREAM_ENTRIES;

  static String[] EXCLUDE_XML_DSIG_STORAGE_ENTRIES;

  static String[] EXCLUDE_XML_DSIG_STREAM_ENTRIES;

  // Max signed part size
  static final int DIGITAL_SIGNATURE_PART_MAX_SIZE = 65536;

  // Max certificate part size
  static final int DIGITAL_SIGNATURE_CERTIFICATE_PART_MAX_SIZE = 65536;

  static boolean Initialized;

  public SBOfficeSecurity()
  {

  }

  static final String agileEncryptionCipherAlgorithmToString(int algorithm)
  {
    String result = "";

    switch (algorithm)
    {
      case 28673 :
        result = "RC4"; 
        break;

      case 28674 :
        result = "DES"; 
        break;

      case 28675 :
        result = "3DES"; 
        break;

      case 28676 :
        result = "RC2"; 
        break;

      case 28677 : case 28678 : case 28679 :
        result = "AES"; 
        break;

      default:
      throw new EElOfficeSecurityError(733441, "Unsupported algorithm (%d)", algorithm);

    }

    return result;
  }

  static final int agileEncryptionStringToCipherAlgorithm(String algorithm)
  {
    int result = 0;

    if (system.fpc_unicodestr_compare_equal(algorithm, "AES") == 0)
      result = 28677;
    else 
      if (system.fpc_unicodestr_compare_equal(algorithm, "RC2") == 0)
        result = 28676;
      else 
        if (system.fpc_unicodestr_compare_equal(algorithm, "RC4") == 0)
          result = 28673;
        else 
          if (system.fpc_unicodestr_compare_equal(algorithm, "DES") == 0)
            result = 28674;
          else 
            if (system.fpc_unicodestr_compare_equal(algorithm, "3DES") == 0)
              result = 28675;
            else 
              throw new EElOfficeSecurityError(733441, "Unsupported algorithm (%s)", algorithm);

    return result;
  }

  static final String agileEncryptionCipherChainingToString(TSBSymmetricCryptoMode chaining)
  {
    String result = "";

    if (chaining == TSBSymmetricCryptoMode.cmCBC)
      result = "ChainingModeCBC";
    else 
      if (chaining == TSBSymmetricCryptoMode.cmCFB8)
        result = "ChainingModeCFB";
      else 
        throw new EElOfficeSecurityError(733443, "Invalid cipher mode");

    return result;
  }

  static final TSBSymmetricCryptoMode agileEncryptionStringToCipherChaining(String chaining)
  {
    TSBSymmetricCryptoMode result;
     result = TSBSymmetricCryptoMode.cmDefault;

    if (system.fpc_unicodestr_compare_equal(chaining, "ChainingModeCBC") != 0)
    {
      if (system.fpc_unicodestr_compare_equal(chaining, "ChainingModeCFB") != 0)
        throw new EElOfficeSecurityError(733443, "Invalid cipher mode");
      else 
        result = TSBSymmetricCryptoMode.cmCFB8;
    }
    else 
      result = TSBSymmetricCryptoMode.cmCBC;
    return result;
  }

  static final String agileEncryptionHashAlgorithmToString(int algorithm)
  {
    String result = "";

    switch (algorithm)
    {
      case 28929 :
        result = "SHA1"; 
        break;

      case 28930 :
        result = "MD5"; 
        break;

      case 28932 :
        result = "SHA256"; 
        break;

      case 28933 :
        result = "SHA384"; 
        break;

      case 28934 :
        result = "SHA512"; 
        break;

      case 28936 :
        result = "MD4"; 
        break;

      case 28937 :
        result = "RIPEMD160"; 
        break;

      case 28944 :
        result = "SHA3-384"; 
        break;

      case 28945 :
        result = "SHA3-512"; 
        break;

      case 28946 :
        result = "SHA3-256"; 
        break;

      case 28947 :
        result = "BLAKE2S-128"; 
        break;

      case 28948 :
        result = "BLAKE2S-160"; 
        break;

      case 28949 :
        result = "BLAKE2S-224"; 
        break;

      case 28950 :
        result = "BLAKE2S-256"; 
        break;

      case 28951 :
        result = "BLAKE2B-160"; 
        break;

      case 28952 :
        result = "BLAKE2B-256"; 
        break;

      case 28953 :
        result = "BLAKE2B-384"; 
        break;

      case 28954 :
        result = "BLAKE2B-512"; 
        break;

      default:
      throw new EElOfficeSecurityError(733442, "Unsupported hash algorithm (%d)", algorithm);

    }

    return result;
  }

  static final int agileEncryptionStringToHashAlgorithm(String algorithm)
  {
    int result = 0;

    if (system.fpc_unicodestr_compare_equal(algorithm, "SHA1") == 0)
      result = 28929;
    else 
      if (system.fpc_unicodestr_compare_equal(algorithm, "MD5") == 0)
        result = 28930;
      else 
        if (system.fpc_unicodestr_compare_equal(algorithm, "SHA256") == 0)
          result = 28932;
        else 
          if (system.fpc_unicodestr_compare_equal(algorithm, "SHA384") == 0)
            result = 28933;
          else 
            if (system.fpc_unicodestr_compare_equal(algorithm, "SHA512") == 0)
              result = 28934;
            else 
              if (system.fpc_unicodestr_compare_equal(algorithm, "SHA3-256") == 0)
                result = 28946;
              else 
                if (system.fpc_unicodestr_compare_equal(algorithm, "SHA3-384") == 0)
                  result = 28944;
                else 
                  if (system.fpc_unicodestr_compare_equal(algorithm, "SHA3-512") == 0)
                    result = 28945;
                  else 
                    if (system.fpc_unicodestr_compare_equal(algorithm, "BLAKE2S-128") == 0)
                      result = 28947;
                    else 
                      if (system.fpc_unicodestr_compare_equal(algorithm, "BLAKE2S-160") == 0)
                        result = 28948;
                      else 
                        if (system.fpc_unicodestr_compare_equal(algorithm, "BLAKE2S-224") == 0)
                          result = 28949;
                        else 
                          if (system.fpc_unicodestr_compare_equal(algorithm, "BLAKE2S-256") == 0)
                            result = 28950;
                          else 
                            if (system.fpc_unicodestr_compare_equal(algorithm, "BLAKE2B-160") == 0)
                              result = 28951;
                            else 
                              if (system.fpc_unicodestr_compare_equal(algorithm, "BLAKE2B-256") == 0)
                                result = 28952;
                              else 
                                if (system.fpc_unicodestr_compare_equal(algorithm, "BLAKE2B-384") == 0)
                                  result = 28953;
                                else 
                                  if (system.fpc_unicodestr_compare_equal(algorithm, "BLAKE2B-512") == 0)
                                    result = 28954;
                                  else 
                                    if (system.fpc_unicodestr_compare_equal(algorithm, "MD4") == 0)
                                      result = 28936;
                                    else 
                                      if (system.fpc_unicodestr_compare_equal(algorithm, "RIPEMD160") == 0)
                                        result = 28937;
                                      else 
                                        throw new EElOfficeSecurityError(733442, "Unsupported hash algorithm (%s)", algorithm);

    return result;
  }

  static final String openOfficeEncryptionAlgorithmToString(int algorithm)
  {
    String result = "";

    switch (algorithm)
    {
      case 28673 :
        result = "http://www.w3.org/2001/04/xmldsig-more#arcfour"; 
        break;

      case 28674 :
        result = "http://www.w3.org/2001/04/xmlenc#des-cbc"; 
        break;

      case 28675 :
        result = "http://www.w3.org/2001/04/xmlenc#tripledes-cbc"; 
        break;

      case 28677 :
        result = "http://www.w3.org/2001/04/xmlenc#aes128-cbc"; 
        break;

      case 28678 :
        result = "http://www.w3.org/2001/04/xmlenc#aes192-cbc"; 
        break;

      case 28679 :
        result = "http://www.w3.org/2001/04/xmlenc#aes256-cbc"; 
        break;

      case 28688 :
        result = "Blowfish CFB"; 
        break;

      case 28697 :
        result = "http://www.w3.org/2001/04/xmldsig-more#camellia128-cbc"; 
        break;

      case 28698 :
        result = "http://www.w3.org/2001/04/xmldsig-more#camellia192-cbc"; 
        break;

      case 28699 :
        result = "http://www.w3.org/2001/04/xmldsig-more#camellia256-cbc"; 
        break;

      default:
      throw new EElOfficeSecurityError(733441, "Unsupported algorithm (%d)", algorithm);

    }

    return result;
  }

  static final int openOfficeEncryptionStringToAlgorithm(String algorithm)
  {
    int result = 0;

    if ((system.fpc_unicodestr_compare_equal(algorithm, "Blowfish CFB") == 0)
        || (system.fpc_unicodestr_compare_equal(algorithm, "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#blowfish") == 0))
      result = 28688;
    else 
      if (system.fpc_unicodestr_compare_equal(algorithm, "http://www.w3.org/2001/04/xmlenc#aes128-cbc") == 0)
        result = 28677;
      else 
        if (system.fpc_unicodestr_compare_equal(algorithm, "http://www.w3.org/2001/04/xmlenc#aes192-cbc") == 0)
          result = 28678;
        else 
          if (system.fpc_unicodestr_compare_equal(algorithm, "http://www.w3.org/2001/04/xmlenc#aes256-cbc") == 0)
            result = 28679;
          else 
            if (system.fpc_unicodestr_compare_equal(algorithm, "http://www.w3.org/2001/04/xmlenc#tripledes-cbc") == 0)
              result = 28675;
            else 
              throw new EElOfficeSecurityError(733441, "Unsupported algorithm (%s)", algorithm);

    return result;
  }

  static final int openOfficeChecksumStringToAlgorithm(String algorithm)
  {
    int result = 0;

    if ((system.fpc_unicodestr_compare_equal(algorithm, "SHA1") != 0) && (system.fpc_unicodestr_compare_equal(algorithm, "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha1") != 0) && (system.fpc_unicodestr_compare_equal(algorithm, "SHA1/1K") != 0) && (system.fpc_unicodestr_compare_equal(algorithm, "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha1-1k") != 0))
    {
      if (system.fpc_unicodestr_compare_equal(algorithm, "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha256-1k") != 0)
        result = SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(algorithm));
      else 
        result = 28932;
    }
    else 
      result = 28929;

    return result;
  }

  static final boolean openOfficeChecksumStringIs1K(String algorithm)
  {
    boolean result = false;

    result = (system.fpc_unicodestr_compare_equal(algorithm, "SHA1/1K") == 0)
        || (system.fpc_unicodestr_compare_equal(algorithm, "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha1-1k") == 0)
        || (system.fpc_unicodestr_compare_equal(algorithm, "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha256-1k") == 0);

    return result;
  }

  static final int openOfficeDigestStringToAlgorithm(String algorithm)
  {
    int result = 0;

    if (system.fpc_unicodestr_compare_equal(algorithm, "SHA1") != 0)
    {
      if (system.fpc_unicodestr_compare_equal(algorithm, "http://www.w3.org/2000/09/xmldsig#sha256") != 0)
        result = SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(algorithm));
      else 
        result = 28932;
    }
    else 
      result = 28929;

    return result;
  }

  static final String openOfficeChecksumAlgorithmToString(int algorithm, boolean is1k)
  {
    String result = "";

    switch (algorithm)
    {
      case 28929:
                if (!is1k)
                  result = "SHA1";
                else 
                  result = "SHA1/1K";
                break;

      case 28932:
                if (!is1k)
                  result = "SHA256";
                else 
                  result = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha256-1k";
                break;

      default:
                result = SBXMLSec.digestMethodToURI(SBXMLSec.hashAlgorithmToDigestMethod(algorithm));
                break;

    }
    return result;
  }

  static final String openOfficeDigestAlgorithmToString(int algorithm)
  {
    String result = "";

    switch (algorithm)
    {
      case 28929:
                result = "SHA1";
                break;

      case 28932:
                result = "http://www.w3.org/2000/09/xmldsig#sha256";
                break;

      default:
                result = SBXMLSec.digestMethodToURI(SBXMLSec.hashAlgorithmToDigestMethod(algorithm));
                break;

    }
    return result;
  }

  static final void updateDigestForWorkbookStream(TElStream stream, TElHashFunction digest)
  {
    int startPos = 0;
    long endPos = 0;
    long basePos = 0;
    TElOfficeWorkbookRecordInfo rec;
    rec = new TElOfficeWorkbookRecordInfo();
    try
    {

      basePos = stream.getPosition();
      startPos = 0;
      endPos = 0;

      // Only streams starting with record 0x0809 are scanned
      
      rec.loadFromStream(stream);
      if ((rec.getRecordType() & 0xFFFF) == 0x0809)
      {
        stream.setPosition(stream.getPosition() + (rec.getRecordSize() & 0xFFFF));

        // Look for record 0x005C, stopping at the EOF record (0x000A)
        while (SBStreams.streamSize(stream) - 4  >= stream.getPosition())
        {
          rec.loadFromStream(stream);
          if ((rec.getRecordType() & 0xFFFF) == 0x000A)
            break;
          else 
            if ((rec.getRecordType() & 0xFFFF) == 0x005C)
            {
              endPos = stream.getPosition();
              startPos = rec.getRecordSize() & 0xFFFF;
              break;
            }
            else 
              stream.setPosition(stream.getPosition() + (rec.getRecordSize() & 0xFFFF));
        }
      }
    }
    finally
    {
      SBUtils.freeAndNil(new Object[] { rec });
    }
    stream.setPosition(basePos);
    if (startPos != 0)
    {
      // Hash everything except the body of record 0x005C
      digest.updateStream(stream, endPos - stream.getPosition());
      stream.setPosition(stream.getPosition() + startPos);
      digest.updateStream(stream, SBStreams.streamBytesRemaining(stream));
    }
    else 
      digest.updateStream(stream, 0);
  }

  static final byte[] calculateDigestForWorkbookStream(TElStream stream, short digestMethod, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider crtprov)
  {
    byte[] result;
     result = new byte[0];
    TElHashFunction digest;
     digest = null;
    try
    {

      digest = new TElHashFunction(SBXMLSec.digestMethodToHashAlgorithm(digestMethod), (TElCPParameters) null, cryptoProviderManager, crtprov);

      updateDigestForWorkbookStream(stream, digest);
      result =  digest.finish();

    }
    finally
    {
      SBUtils.freeAndNil(new Object[] { digest });
    }
    return result;
  }

  static final byte[] calculateDigestForPowerPointCurrentUserStream(TElStream stream, short digestMethod, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider crtprov)
  {
    byte[] result;
     result = new byte[0];
    TElHashFunction digest;
     digest = null;
    try
    {

      digest = new TElHashFunction(SBXMLSec.digestMethodToHashAlgorithm(digestMethod), (TElCPParameters) null, cryptoProviderManager, crtprov);

      // The stream contents are not included in the digest

      result =  digest.finish();

    }
    finally
    {
      SBUtils.freeAndNil(new Object[] { digest });
    }
    return result;
  }

  static final String getPrintableName(String name)
  {
    String result = "";

    for (Integer _for_ind = 1 , _stop = ( name == null ? 0 : name.length() ); _for_ind <= _stop; _for_ind++)
    {

      if (name.charAt(_for_ind - 1) >= (char) 32)
        result += Character.toString(name.charAt(_for_ind - 1));
    }
    return result;
  }

  static final TElX509Certificate extractCertificateFromAsyncState(TElDCAsyncState asyncState)
  {
    TElX509Certificate result;
     result = null;

    byte[] buf;
     buf = new byte[0];
    if (asyncState != null)
    {

      TElDCOperationResponseMessage msg;
      msg = (TElDCOperationResponseMessage) asyncState.findMessageByType(TElDCOperationResponseMessage.class);
      if (msg != null)
      {
        try
        {

          buf = msg.getKeysRDN().getFirstValueByOID(TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE));
          if (((buf != null) ? buf.length : 0) != 0)
          {
            result = new TElX509Certificate(null);
            try
            {

              int ls = result.loadFromBufferAuto(buf, 0, ((buf != null) ? buf.length : 0), "");
              if (ls != 0)
                throw new EElOfficeSecurityError(733511, ls, "Failed to load certificate from async state: %d", ls);

            }
            catch (Throwable _ex)
            {
              SBUtils.freeAndNil(new Object[] { result });
              throw _ex;
            }
          }
        }
        finally
        {
          buf= null;
        }
      }
    }
    return result;
  }

  static final void internalInitialize()
  {
    SBOffice.registerSecurityHandler(TElOfficeOpenXMLStandardEncryptionHandler.class);
    SBOffice.registerSecurityHandler(TElOfficeOpenXMLAgileEncryptionHandler.class);
    SBOffice.registerSecurityHandler(TElOpenOfficeEncryptionHandler.class);

    SBOffice.registerSecurityHandler(TElOfficeBinaryRC4EncryptionHandler.class);
    SBOffice.registerSecurityHandler(TElOfficeBinaryRC4CryptoAPIEncryptionHandler.class);
    SBOffice.registerSecurityHandler(TElOfficeBinaryCryptoAPISignatureHandler.class);
    SBOffice.registerSecurityHandler(TElOfficeBinaryXMLSignatureHandler.class);

    SBOffice.registerSecurityHandler(TElOfficeOpenXMLSignatureHandler.class);
    SBOffice.registerSecurityHandler(TElOfficeOpenXPSSignatureHandler.class);
    SBOffice.registerSecurityHandler(TElOpenOfficeSignatureHandler.class);

    SBOfficeXMLCore.initialize();
  }

  static final void internalFinalize()
  {
    SBOffice.unregisterSecurityHandler(TElOpenOfficeSignatureHandler.class);
    SBOffice.unregisterSecurityHandler(TElOfficeOpenXPSSignatureHandler.class);
    SBOffice.unregisterSecurityHandler(TElOfficeOpenXMLSignatureHandler.class);

    SBOffice.unregisterSecurityHandler(TElOfficeBinaryXMLSignatureHandler.class);
    SBOffice.unregisterSecurityHandler(TElOfficeBinaryCryptoAPISignatureHandler.class);
    SBOffice.unregisterSecurityHandler(TElOfficeBinaryRC4CryptoAPIEncryptionHandler.class);
    SBOffice.unregisterSecurityHandler(TElOfficeBinaryRC4EncryptionHandler.class);

    SBOffice.unregisterSecurityHandler(TElOpenOfficeEncryptionHandler.class);
    SBOffice.unregisterSecurityHandler(TElOfficeOpenXMLAgileEncryptionHandler.class);
    SBOffice.unregisterSecurityHandler(TElOfficeOpenXMLStandardEncryptionHandler.class);
  }

  public static final void initialize()
  {
    if (!Initialized)
    {
      Initialized = true;
      internalInitialize();
    }
  }

	private static final void SBOFFICESECURITY_$$_finalize()
	{
		internalFinalize();
	}


  static
  {
    AGILE_ENCRYPTED_VERIFIER_HASH_INPUT_BLOCK_KEY = new byte[8];
						        AGILE_ENCRYPTED_VERIFIER_HASH_VALUE_BLOCK_KEY = new byte[8];
						        AGILE_ENCRYPTED_KEY_VALUE_BLOCK_KEY = new byte[8];
						        AGILE_ENCRYPTED_HMAC_KEY_BLOCK_KEY = new byte[8];
						        AGILE_ENCRYPTED_HMAC_VALUE_BLOCK_KEY = new byte[8];
						        EXCLUDE_CRYPTOAPI_SIG_STORAGE_ENTRIES = new String[2];
						        EXCLUDE_CRYPTOAPI_SIG_STREAM_ENTRIES = new String[2];
						        EXCLUDE_XML_DSIG_STORAGE_ENTRIES = new String[4];
						        EXCLUDE_XML_DSIG_STREAM_ENTRIES = new String[4];
            system.fpc_tcon_byte_array_from_string("\uFEA7\uD276\u3B4B\u9E79", AGILE_ENCRYPTED_VERIFIER_HASH_INPUT_BLOCK_KEY, 0, 8);
						        system.fpc_tcon_byte_array_from_string("\uD7AA\u0F6D\u3061\u344E", AGILE_ENCRYPTED_VERIFIER_HASH_VALUE_BLOCK_KEY, 0, 8);
						        system.fpc_tcon_byte_array_from_string("\u146E\u0BE7\uABAC\uD0D6", AGILE_ENCRYPTED_KEY_VALUE_BLOCK_KEY, 0, 8);
						        system.fpc_tcon_byte_array_from_string("\u5FB2\uAD01\u0CB9\uE1F6", AGILE_ENCRYPTED_HMAC_KEY_BLOCK_KEY, 0, 8);
						        system.fpc_tcon_byte_array_from_string("\uA067\u7F02\uB22C\u8433", AGILE_ENCRYPTED_HMAC_VALUE_BLOCK_KEY, 0, 8);
						        EXCLUDE_CRYPTOAPI_SIG_STORAGE_ENTRIES[0] = "\u0005Bagaaqy23kudbhchAaq5u2chNd";
						        EXCLUDE_CRYPTOAPI_SIG_STORAGE_ENTRIES[1] = "\u0006DataSpaces";
						        EXCLUDE_CRYPTOAPI_SIG_STREAM_ENTRIES[0] = "\tDRMContent";
						        EXCLUDE_CRYPTOAPI_SIG_STREAM_ENTRIES[1] = "_signatures";
						        EXCLUDE_XML_DSIG_STORAGE_ENTRIES[0] = "\u0005Bagaaqy23kudbhchAaq5u2chNd";
						        EXCLUDE_XML_DSIG_STORAGE_ENTRIES[1] = "\u0006DataSpaces";
						        EXCLUDE_XML_DSIG_STORAGE_ENTRIES[2] = "_xmlsignatures";
						        EXCLUDE_XML_DSIG_STORAGE_ENTRIES[3] = "MsoDataStore";
						        EXCLUDE_XML_DSIG_STREAM_ENTRIES[0] = "\tDRMContent";
						        EXCLUDE_XML_DSIG_STREAM_ENTRIES[1] = "_signatures";
						        EXCLUDE_XML_DSIG_STREAM_ENTRIES[2] = "\u0005SummaryInformation";
						        EXCLUDE_XML_DSIG_STREAM_ENTRIES[3] = "\u0005DocumentSummaryInformation";
						        Initialized = false;
            initialize();
  }
}
