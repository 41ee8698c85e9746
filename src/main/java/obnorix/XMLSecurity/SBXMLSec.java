/*
 * Converts the integer codes used by the XML signature and encryption code (digest, signature, MAC
 * and mask-generation methods) to and from their algorithm URIs and to the numeric hash-algorithm
 * identifiers that TElHashFunction takes, and computes digests with those identifiers. A typical
 * verification path reads a SignatureMethod URI with uriToSignatureMethod, derives its digest code
 * with getDigestMethodFromSignatureMethod, turns that into a hash identifier with
 * digestMethodToHashAlgorithm, and hashes with calculateDigest. Further helpers trim leading zero
 * bytes from big-endian integers, parse OID URNs, hex-code byte arrays, and build key objects from
 * a ds:KeyValue element. Shared state is one lazily created RDN descriptor map, guarded by the
 * global lock, and a static tick counter.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElStream;
import obnorix.XML.EElXMLError;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

//*  Unit : SBXMLSec  *//

public final class SBXMLSec
{

    /**
     * Message texts passed to EElXMLError and EElXMLSecurityError by the methods below. The
     * unsupported-mask-generation text has a %s slot, which is filled with the rejected URI.
     */
    static final String SXMLInternalError = "Internal error";
    static final String SXMLInvalidPublicKey = "Invalid public key";
    static final String SXMLNoSigningCertificate = "Signing Certificate not present in the Certificate Storage";
    public static final String SXMLNotSupportedAlgorithm = "Unsupported algorithm";

    public static final String SXMLReferenceNoContext = "Reference requires a context";
    static final String SXMLTranformChainNoData = "Transform chain returned no data";
    static final String SXMLUnsupportedCertificatePublicKeyAlg = "Unsupported certificate public key algorithm";
    public static final String SXMLUnsupportedECFieldType = "Unsupported EC field type";

    static final String SXMLUnsupportedHMACMethod = "HMAC method not supported.";
    static final String SXMLUnsupportedHashAlgorithm = "Hash algorithm not supported";
    static final String SXMLUnsupportedMaskGenerationFunction = "Mask generation function is unknown or unsupported: %s";
    static final String SXMLUnsupportedPrimeNumberType = "Unsupported prime number type";
    static final String SXMLUnsupportedSignatureAlgorithm = "Signature algorithm not supported";
    static final String SXMLWrongRdnValue = "Wrong RDN value format";
    /**
     * Value 3 is xdmSHA256, so the default digest code is SHA-256.
     */
    static short DefaultDigestMethod = 3;
    /**
     * 513 is the only value that maskGenerationFunctionToURI and uriToMaskGenerationFunction map
     * to and from the MGF1 URI.
     */
    static int DefaultMaskGenerationFunction = 513;
    static int DefaultTrailerField = 1;
    static int DefaultSaltLength = 32;
    /**
     * Raised by one on each tickCounter call and never reset in this class.
     */
    static long G_TickCounter;
    static int tickCounterMaxCount = 32;
    
    public static final short xetKeyTransport = 0;
    public static final short xetKeyWrap = 1;
    
    public static final short xekfRFC4050 = 0;
    public static final short xekfDSIG11 = 1;
    
    public static final short xeptInteger = 0;
    public static final short xeptHex = 1;
    
    /**
     * Digest method codes. Value 7 is not assigned, and every switch below that handles digest
     * codes treats 7 like any other unknown code.
     */
    public static final short xdmMD5 = 0;
    public static final short xdmSHA1 = 1;
    public static final short xdmSHA224 = 2;
    public static final short xdmSHA256 = 3;
    public static final short xdmSHA384 = 4;
    public static final short xdmSHA512 = 5;
    public static final short xdmRIPEMD160 = 6;
    public static final short xdmGOST = 8;
    public static final short xdmWhirlpool = 9;
    public static final short xdmSHA3_224 = 10;
    public static final short xdmSHA3_256 = 11;
    public static final short xdmSHA3_384 = 12;
    public static final short xdmSHA3_512 = 13;
    
    public static final short xmmHMAC_MD5 = 0;
    public static final short xmmHMAC_SHA1 = 1;
    public static final short xmmHMAC_SHA224 = 2;
    public static final short xmmHMAC_SHA256 = 3;
    public static final short xmmHMAC_SHA384 = 4;
    public static final short xmmHMAC_SHA512 = 5;
    public static final short xmmHMAC_RIPEMD160 = 6;
    
    /**
     * Signature method codes 0 to 27. The isXxxSignatureMethod helpers at the end of the class
     * test membership in these numeric ranges, so changing a value or inserting a code also
     * changes those range checks.
     */
    public static final short xsmDSS = 0;
    public static final short xsmRSA_MD5 = 1;
    public static final short xsmRSA_SHA1 = 2;
    public static final short xsmRSA_SHA256 = 3;
    public static final short xsmRSA_SHA384 = 4;
    public static final short xsmRSA_SHA512 = 5;
    public static final short xsmRSA_RIPEMD160 = 6;
    public static final short xsmECDSA_SHA1 = 7;
    public static final short xsmGOST1994 = 8;
    public static final short xsmGOST2001 = 9;
    public static final short xsmRSA_SHA224 = 10;
    public static final short xsmRSA_Whirlpool = 11;
    public static final short xsmDSA_SHA256 = 12;
    public static final short xsmECDSA_SHA224 = 13;
    public static final short xsmECDSA_SHA256 = 14;
    public static final short xsmECDSA_SHA384 = 15;
    public static final short xsmECDSA_SHA512 = 16;
    public static final short xsmECDSA_RIPEMD160 = 17;
    public static final short xsmECDSA_Whirlpool = 18;
    public static final short xsmRSA_PSS = 19;
    public static final short xsmRSA_PSS_MD5_MGF1 = 20;
    public static final short xsmRSA_PSS_SHA1_MGF1 = 21;
    public static final short xsmRSA_PSS_SHA224_MGF1 = 22;
    public static final short xsmRSA_PSS_SHA256_MGF1 = 23;
    public static final short xsmRSA_PSS_SHA384_MGF1 = 24;
    public static final short xsmRSA_PSS_SHA512_MGF1 = 25;
    public static final short xsmRSA_PSS_RIPEMD160_MGF1 = 26;
    public static final short xsmRSA_PSS_Whirlpool_MGF1 = 27;

    public static final short xmtSig = 0;
    public static final short xmtMAC = 1;
    
    public static final short xem3DES = 0;
    public static final short xemAES = 1;
    public static final short xemCamellia = 2;
    public static final short xemDES = 3;
    public static final short xemRC4 = 4;
    public static final short xemSEED = 5;
    public static final short xemAES_GCM = 6;
    
    public static final short xwm3DES = 0;
    public static final short xwmAES128 = 1;
    public static final short xwmAES192 = 2;
    public static final short xwmAES256 = 3;
    public static final short xwmCamellia128 = 4;
    public static final short xwmCamellia192 = 5;
    public static final short xwmCamellia256 = 6;
    public static final short xwmSEED = 7;
    
    public static final short xktRSA15 = 0;
    public static final short xktRSAOAEP = 1;
    
    public static final short xedtElement = 0;
    public static final short xedtContent = 1;
    public static final short xedtExternal = 2;
    
    /**
     * Signature type values are distinct powers of two: 1, 2 and 4.
     */
    public static final short xstDetached = 1;
    public static final short xstEnveloping = 2;
    public static final short xstEnveloped = 4;
    
    public static final short xkidPGPKeyID = 0;
    public static final short xkidPGPKeyPacket = 1;
    /**
     * The X509 key identifier values are the distinct powers of two 1, 2, 4, 8 and 16.
     */
    public static final short xkidX509IssuerSerial = 1;
    public static final short xkidX509SKI = 2;
    public static final short xkidX509SubjectName = 4;
    public static final short xkidX509Certificate = 8;
    public static final short xkidX509CRL = 16;
    
    public static final short xscDSIG = 0;
    public static final short xscEBICS = 1;
    public static final short xscEBICS_H3 = 2;
    public static final short xscEBICS_H4 = 3;
    public static final short xscEBICS_H5 = 4;

    
    /**
     * Looks up the child in the XML Encryption namespace with the xenc prefix, and leaves the
     * actual search to SBXMLUtils.findChildElement.
     */
    public static final TElXMLDOMElement findChildElementEnc(TElXMLDOMElement parent, String localName)
    {
        TElXMLDOMElement result;
        result = SBXMLUtils.findChildElement(parent, localName, "http://www.w3.org/2001/04/xmlenc#", "xenc");
        return result;
    }
    
    
    /**
     * Same lookup as findChildElementEnc, but in the XML Signature namespace with the ds prefix.
     */
    public static final TElXMLDOMElement findChildElementSig(TElXMLDOMElement parent, String localName)
    {
        TElXMLDOMElement result;
        result = SBXMLUtils.findChildElement(parent, localName, "http://www.w3.org/2000/09/xmldsig#", "ds");
        return result;
    }
    
    
    /**
     * The namespace comes from the caller and the prefix is empty, so one helper serves any
     * namespace version.
     */
    public static final TElXMLDOMElement findChildElementXAdES(TElXMLDOMElement parent, String localName, String ns)
    {
        TElXMLDOMElement result;
        result = SBXMLUtils.findChildElement(parent, localName, ns, "");
        return result;
    }
    
    /**
     * Keeps one zero byte in front of the value when leading zeros are stripped.
     */
    public static final byte[] toCryptoBinary(byte[] value)
    {
        byte[] result;
        result = toCryptoBinary(value, true);
        return result;
    }
    
    /**
     * Strips leading zero bytes from a big-endian integer. When trailingBit is true, one zero byte
     * is kept. Traced: {0,0,5} with true gives {0,5}, and with false gives {5}. {0,5} with true is
     * returned unchanged, and with false becomes {5}. An all-zero {0,0} becomes {0} with true and
     * an empty array with false. Null or empty input is returned as is.
     */
    public static final byte[] toCryptoBinary(byte[] value, boolean trailingBit ) 
    {
        byte[] result = new byte[0];
        int pos;
        int len;
        // A null value is handled as a zero-length array, so the loop does not run and the first
        // branch returns the null back.
        len = (value != null ? value.length : 0);
        pos = 0;
        while ((pos < len) && (value[pos] == 0))
            pos++;
        // Nothing has to be removed in two cases: there are no leading zeros at all, or
        // trailingBit keeps exactly the one zero byte that is present. In both cases the caller's
        // own array is returned, not a copy.
        if ((pos <= 1) && (trailingBit || (pos <= 0)))
            result = value;
        else
        {
            int pos_g = pos;
            // Steps back one position so that a single zero byte stays in front of the first
            // non-zero byte.
            if (trailingBit)
                pos_g--;
            result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[len - pos_g], false, true);
            // For an all-zero input with trailingBit false, pos_g equals len, so the result stays
            // an empty array and the copy is skipped.
            if (len - pos_g > 0)
                SBBufferUtils.sbMove(value, pos_g, result, 0, len - pos_g);
        }
        return result;
    }
    
    
    /**
     * Uses no crypto provider manager and no provider, so TElHashFunction picks its own provider
     * for the algorithm.
     */
    public static final byte[] calculateDigest(byte[] value, short method)
    {
        byte[] result;
        result = calculateDigest(value, method, (TElCustomCryptoProviderManager)null, (TElCustomCryptoProvider)null);
        return result;
    }
    
    
    /**
     * Hashes a whole byte array with the algorithm chosen by digestMethodToHashAlgorithm, so an
     * unknown digest code throws before any hashing happens. A null or empty value still gives the
     * digest of empty input, because only update is skipped and finish still runs.
     */
    public static final byte[] calculateDigest(byte[] value, short method, TElCustomCryptoProviderManager cpManager, TElCustomCryptoProvider cryptoProvider)
    {
        byte[] result;
        TElHashFunction  hash;
        int len;
        len = (value != null ? value.length : 0);
        hash = new TElHashFunction(SBXMLSec.digestMethodToHashAlgorithm(method), (TElCPParameters)null, cpManager, cryptoProvider);
        try
        {
            // update is only called when there are bytes to hash, so a null value never reaches
            // it.
            if (len > 0)
                hash.update(value, 0, len);
            result = hash.finish();
        }
        finally
        {
            // freeAndNil takes a one-element holder array in place of a by-reference argument. The
            // slot is read back afterwards because freeAndNil sets it to null.
            Object[] hashHolder = new Object[]{ hash };
            SBUtils.freeAndNil(hashHolder);
            hash = (TElHashFunction) hashHolder[0];
        }
        return result;
    }
    
    
    /**
     * Same as the provider overload, but passes crypto provider parameters taken from parameters,
     * or null when parameters is null, into the hash function.
     */
    public static final byte[] calculateDigest(byte[] value, short method, TElXMLAlgorithmParameters parameters, TElCustomCryptoProviderManager cpManager, TElCustomCryptoProvider cryptoProvider)
    {
        byte[] result;
        TElHashFunction  hash;
        int len;
        TElCPParameters cpParams;
        len = (value != null ? value.length : 0);
        cpParams = (parameters == null) ? (TElCPParameters)null : parameters.getCryptoProviderParameters();
        hash = new TElHashFunction(SBXMLSec.digestMethodToHashAlgorithm(method), cpParams, cpManager, cryptoProvider);
        try
        {
            if (len > 0)
                hash.update(value, 0, len);
            result = hash.finish();
        }
        finally
        {
            Object[] hashHolder = new Object[]{ hash };
            SBUtils.freeAndNil(hashHolder);
            hash = (TElHashFunction) hashHolder[0];
            // The provider parameters obtained from parameters are freed together with the hash in
            // the finally block, so they are released after this call whether hashing succeeds or
            // throws.
            Object[] paramsHolder = new Object[]{ cpParams };
            SBUtils.freeAndNil(paramsHolder);
            cpParams = (TElCPParameters) paramsHolder[0];
        }
        return result;
    }
    
    
    /**
     * Hashes the content of a stream in place of a byte array. Reading from the stream, and the
     * limit set by maxSize, are handled by TElHashFunction.updateStream. The hash object is freed
     * even when reading fails.
     */
    public static final byte[] calculateDigestStream(TElStream value, long maxSize, short method, TElCustomCryptoProviderManager cpManager, TElCustomCryptoProvider cryptoProvider)
    {
        byte[] result;
        TElHashFunction  hash;
        hash = new TElHashFunction(SBXMLSec.digestMethodToHashAlgorithm(method), (TElCPParameters)null, cpManager, cryptoProvider);
        try
        {
            hash.updateStream(value, maxSize);
            result = hash.finish();
        }
        finally
        {
            Object[] hashHolder = new Object[]{ hash };
            SBUtils.freeAndNil(hashHolder);
            hash = (TElHashFunction) hashHolder[0];
        }
        return result;
    }
    
    
    /**
     * Maps a digest code to the integer algorithm identifier that TElHashFunction takes.
     * hashAlgorithmToDigestMethod maps every result back to the same code, so edits must keep the
     * two switches in step. Codes below zero, code 7 and codes above 13 throw the unsupported-hash
     * error.
     */
    public static final int digestMethodToHashAlgorithm(short digestMethod)
    {
        int result;
        // Negative codes are turned away before the switch, with the same error the default branch
        // raises.
        if (digestMethod < 0)
            {
                throw new EElXMLSecurityError (725763, SXMLUnsupportedHashAlgorithm);
            }
        switch (digestMethod)
        {
            case 0: 
            {
                result = 28930;
                break;
            }
            
            case 1: 
            {
                result = 28929;
                break;
            }
            
            case 2: 
            {
                result = 28935;
                break;
            }
            
            case 3: 
            {
                result = 28932;
                break;
            }
            
            case 4: 
            {
                result = 28933;
                break;
            }
            
            case 5: 
            {
                result = 28934;
                break;
            }
            
            case 6: 
            {
                result = 28937;
                break;
            }
            
            case 8: 
            {
                result = 28940;
                break;
            }
            
            case 9: 
            {
                result = 28941;
                break;
            }
            
            case 10: 
            {
                result = 28943;
                break;
            }
            
            case 11: 
            {
                result = 28946;
                break;
            }
            
            case 12: 
            {
                result = 28944;
                break;
            }
            
            case 13: 
            {
                result = 28945;
                break;
            }
            
            default: 
        {
            throw new EElXMLSecurityError (725763, SXMLUnsupportedHashAlgorithm);
        }
        
        } // switch
        return result;
    }
    
    
    /**
     * Inverse of digestMethodToHashAlgorithm. For example, 28932 gives xdmSHA256, and
     * digestMethodToHashAlgorithm(xdmSHA256) gives 28932 again. Any identifier not listed throws,
     * as opposed to returning a default.
     */
    public static final short hashAlgorithmToDigestMethod(int algorithm)
    {
        short result;
        switch (algorithm)
        {
            case 28930: 
            {
                result = xdmMD5;
                break;
            }
            
            case 28929: 
            {
                result = xdmSHA1;
                break;
            }
            
            case 28932: 
            {
                result = xdmSHA256;
                break;
            }
            
            case 28933: 
            {
                result = xdmSHA384;
                break;
            }
            
            case 28934: 
            {
                result = xdmSHA512;
                break;
            }
            
            case 28935: 
            {
                result = xdmSHA224;
                break;
            }
            
            case 28937: 
            {
                result = xdmRIPEMD160;
                break;
            }
            
            case 28940: 
            {
                result = xdmGOST;
                break;
            }
            
            case 28941: 
            {
                result = xdmWhirlpool;
                break;
            }
            
            case 28943: 
            {
                result = xdmSHA3_224;
                break;
            }
            
            case 28944: 
            {
                result = xdmSHA3_384;
                break;
            }
            
            case 28945: 
            {
                result = xdmSHA3_512;
                break;
            }
            
            case 28946: 
            {
                result = xdmSHA3_256;
                break;
            }
            
            default: 
        {
            throw new EElXMLSecurityError (725763, SXMLUnsupportedHashAlgorithm);
        }
        
        } // switch
        return result;
    }
    
    
    /**
     * Returns the URI to write for a digest code. Unlike the other mappings, an unknown code does
     * not throw: it returns SBXMLDefs.EmptyXMLString, so callers must check for that value.
     */
    public static final String digestMethodToURI(short digestMethod)
    {
        String result;
        result = SBXMLDefs.EmptyXMLString;
        switch (digestMethod)
        {
            case 0: 
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#md5";
                break;
            }
            
            case 1: 
            {
                result = "http://www.w3.org/2000/09/xmldsig#sha1";
                break;
            }
            
            case 2: 
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#sha224";
                break;
            }
            
            case 3: 
            {
                // SHA-256 is always written with this xmlenc namespace form, although
                // uriToDigestMethod also accepts a second form.
                result = "http://www.w3.org/2001/04/xmlenc#sha256";
                break;
            }
            
            case 4: 
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#sha384";
                break;
            }
            
            case 5: 
            {
                result = "http://www.w3.org/2001/04/xmlenc#sha512";
                break;
            }
            
            case 6: 
            {
                result = "http://www.w3.org/2001/04/xmlenc#ripemd160";
                break;
            }
            
            case 8: 
            {
                // The GOST URI comes from a descriptor that can hold several versions, and the
                // default version is the one written.
                result = SBXMLDefs.xmlDigestMethodGOSTR3411.getDefaultVersion();
                break;
            }
            
            case 9: 
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#whirlpool";
                break;
            }
            
            case 10: 
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#sha3-224";
                break;
            }
            
            case 11: 
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#sha3-256";
                break;
            }
            
            case 12: 
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#sha3-384";
                break;
            }
            
            case 13: 
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#sha3-512";
                break;
            }
        
        } // switch
        return result;
    }
    
    
    /**
     * Inverse of digestMethodToURI, using exact string comparisons, so letter case and surrounding
     * whitespace must match. Two SHA-256 URIs are accepted. Unknown URIs raise EElXMLError, not
     * the EElXMLSecurityError used by the code-based mappings.
     */
    public static final short uriToDigestMethod(String digestMethod)
    {
        short result;
        if (system.fpc_unicodestr_compare_equal(digestMethod, "http://www.w3.org/2001/04/xmldsig-more#md5") == 0)
            result = xdmMD5;
        else
        if (system.fpc_unicodestr_compare_equal(digestMethod, "http://www.w3.org/2000/09/xmldsig#sha1") == 0)
            result = xdmSHA1;
        else
        if (system.fpc_unicodestr_compare_equal(digestMethod, "http://www.w3.org/2001/04/xmldsig-more#sha224") == 0)
            result = xdmSHA224;
        else
        if (system.fpc_unicodestr_compare_equal(digestMethod, "http://www.w3.org/2001/04/xmlenc#sha256") == 0 || system.fpc_unicodestr_compare_equal(digestMethod, "http://www.w3.org/2000/09/xmldsig#sha256") == 0)
            result = xdmSHA256;
        else
        if (system.fpc_unicodestr_compare_equal(digestMethod, "http://www.w3.org/2001/04/xmldsig-more#sha384") == 0)
            result = xdmSHA384;
        else
        if (system.fpc_unicodestr_compare_equal(digestMethod, "http://www.w3.org/2001/04/xmlenc#sha512") == 0)
            result = xdmSHA512;
        else
        if (system.fpc_unicodestr_compare_equal(digestMethod, "http://www.w3.org/2001/04/xmlenc#ripemd160") == 0)
            result = xdmRIPEMD160;
        else
        if (SBXMLDefs.xmlDigestMethodGOSTR3411.isEqual(digestMethod))
            result = xdmGOST;
        else
        if (system.fpc_unicodestr_compare_equal(digestMethod, "http://www.w3.org/2007/05/xmldsig-more#whirlpool") == 0)
            result = xdmWhirlpool;
        else
        if (system.fpc_unicodestr_compare_equal(digestMethod, "http://www.w3.org/2007/05/xmldsig-more#sha3-224") == 0)
            result = xdmSHA3_224;
        else
        if (system.fpc_unicodestr_compare_equal(digestMethod, "http://www.w3.org/2007/05/xmldsig-more#sha3-256") == 0)
            result = xdmSHA3_256;
        else
        if (system.fpc_unicodestr_compare_equal(digestMethod, "http://www.w3.org/2007/05/xmldsig-more#sha3-384") == 0)
            result = xdmSHA3_384;
        else
        if (system.fpc_unicodestr_compare_equal(digestMethod, "http://www.w3.org/2007/05/xmldsig-more#sha3-512") == 0)
            result = xdmSHA3_512;
        else
        {
            // The base EElXMLError type is thrown here, so a handler that only catches
            // EElXMLSecurityError will not see this failure.
            throw new EElXMLError (725763, SXMLUnsupportedHashAlgorithm);
        }
        return result;
    }
    
    
    /**
     * Returns the digest code a signature method uses. For example, xsmECDSA_SHA384 (15) gives
     * xdmSHA384 (4). xsmDSS gives SHA-1, and plain xsmRSA_PSS (19) gives SHA-256 (3). Both GOST
     * signature codes give xdmGOST. Codes outside 0 to 27 throw the unsupported-hash error, not
     * the signature error.
     */
    public static final short getDigestMethodFromSignatureMethod(short signatureMethod)
    {
        short result;
        if (signatureMethod < 0)
            {
                throw new EElXMLSecurityError (725763, SXMLUnsupportedHashAlgorithm);
            }
        switch (signatureMethod)
        {
            case 0: 
            {
                result = 1;
                break;
            }
            
            case 12: 
            {
                result = 3;
                break;
            }
            
            case 1: 
            {
                result = 0;
                break;
            }
            
            case 2: 
            {
                result = 1;
                break;
            }
            
            case 3: 
            {
                result = 3;
                break;
            }
            
            case 4: 
            {
                result = 4;
                break;
            }
            
            case 5: 
            {
                result = 5;
                break;
            }
            
            case 6: 
            {
                result = 6;
                break;
            }
            
            case 7: 
            {
                result = 1;
                break;
            }
            
            case 8: 
            {
                result = 8;
                break;
            }
            
            case 9: 
            {
                result = 8;
                break;
            }
            
            case 10: 
            {
                result = 2;
                break;
            }
            
            case 11: 
            {
                result = 9;
                break;
            }
            
            case 13: 
            {
                result = 2;
                break;
            }
            
            case 14: 
            {
                result = 3;
                break;
            }
            
            case 15: 
            {
                result = 4;
                break;
            }
            
            case 16: 
            {
                result = 5;
                break;
            }
            
            case 18: 
            {
                result = 9;
                break;
            }
            
            case 17: 
            {
                result = 6;
                break;
            }
            
            case 19: 
            {
                result = 3;
                break;
            }
            
            case 20: 
            {
                result = 0;
                break;
            }
            
            case 27: 
            {
                result = 9;
                break;
            }
            
            case 26: 
            {
                result = 6;
                break;
            }
            
            case 23: 
            {
                result = 3;
                break;
            }
            
            case 22: 
            {
                result = 2;
                break;
            }
            
            case 24: 
            {
                result = 4;
                break;
            }
            
            case 25: 
            {
                result = 5;
                break;
            }
            
            case 21: 
            {
                result = 1;
                break;
            }
            
            default: 
        {
            throw new EElXMLSecurityError (725763, SXMLUnsupportedHashAlgorithm);
        }
        
        } // switch
        return result;
    }
    
    
    /**
     * Returns the URI for a signature code. All codes 0 to 27 have a case, and anything else
     * throws the unsupported-signature error. The two GOST codes take the default version of their
     * URI descriptors.
     */
    public static final String signatureMethodToURI(short signatureMethod)
    {
        String result;
        if (signatureMethod < 0)
            {
                throw new EElXMLSecurityError (725779, SXMLUnsupportedSignatureAlgorithm);
            }
        switch (signatureMethod)
        {
            case 0: 
            {
                result = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
                break;
            }
            
            case 12: 
            {
                result = "http://www.w3.org/2009/xmldsig11#dsa-sha256";
                break;
            }
            
            case 1: 
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#rsa-md5";
                break;
            }
            
            case 2: 
            {
                result = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
                break;
            }
            
            case 3: 
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
                break;
            }
            
            case 4: 
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384";
                break;
            }
            
            case 5: 
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
                break;
            }
            
            case 6: 
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160";
                break;
            }
            
            case 7: 
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1";
                break;
            }
            
            case 8: 
            {
                result = SBXMLDefs.xmlSignatureAlgorithmGOSTR341094_GOSTR3411.getDefaultVersion();
                break;
            }
            
            case 9: 
            {
                result = SBXMLDefs.xmlSignatureAlgorithmGOSTR34102001_GOSTR3411.getDefaultVersion();
                break;
            }
            
            case 10: 
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#rsa-sha224";
                break;
            }
            
            case 11: 
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool";
                break;
            }
            
            case 13: 
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224";
                break;
            }
            
            case 14: 
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256";
                break;
            }
            
            case 15: 
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384";
                break;
            }
            
            case 16: 
            {
                result = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512";
                break;
            }
            
            case 18: 
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#ecdsa-whirlpool";
                break;
            }
            
            case 17: 
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#ecdsa-ripemd160";
                break;
            }
            
            case 19: 
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#rsa-pss";
                break;
            }
            
            case 20: 
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#md5-rsa-MGF1";
                break;
            }
            
            case 27: 
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#whirlpool-rsa-MGF1";
                break;
            }
            
            case 26: 
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#ripemd160-rsa-MGF1";
                break;
            }
            
            case 23: 
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#sha256-rsa-MGF1";
                break;
            }
            
            case 22: 
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#sha224-rsa-MGF1";
                break;
            }
            
            case 24: 
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#sha384-rsa-MGF1";
                break;
            }
            
            case 25: 
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#sha512-rsa-MGF1";
                break;
            }
            
            case 21: 
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#sha1-rsa-MGF1";
                break;
            }
        
            default: 
        {
            throw new EElXMLSecurityError (725779, SXMLUnsupportedSignatureAlgorithm);
        }
        
        } // switch
        return result;
    }
    
    
    /**
     * Inverse of signatureMethodToURI, using exact string comparisons. For the GOST methods, only
     * the default-version URI string is compared. An unrecognised URI raises EElXMLError.
     */
    public static final short uriToSignatureMethod(String signatureMethod)
    {
        short result;
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2000/09/xmldsig#dsa-sha1") == 0)
            result = xsmDSS;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2000/09/xmldsig#rsa-sha1") == 0)
            result = xsmRSA_SHA1;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2001/04/xmldsig-more#rsa-md5") == 0)
            result = xsmRSA_MD5;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256") == 0)
            result = xsmRSA_SHA256;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384") == 0)
            result = xsmRSA_SHA384;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512") == 0)
            result = xsmRSA_SHA512;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160") == 0)
            result = xsmRSA_RIPEMD160;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, SBXMLDefs.xmlSignatureAlgorithmGOSTR341094_GOSTR3411.getDefaultVersion()) == 0)
            result = xsmGOST1994;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, SBXMLDefs.xmlSignatureAlgorithmGOSTR34102001_GOSTR3411.getDefaultVersion()) == 0)
            result = xsmGOST2001;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2007/05/xmldsig-more#rsa-sha224") == 0)
            result = xsmRSA_SHA224;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool") == 0)
            result = xsmRSA_Whirlpool;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2009/xmldsig11#dsa-sha256") == 0)
            result = xsmDSA_SHA256;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1") == 0)
            result = xsmECDSA_SHA1;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224") == 0)
            result = xsmECDSA_SHA224;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256") == 0)
            result = xsmECDSA_SHA256;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384") == 0)
            result = xsmECDSA_SHA384;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512") == 0)
            result = xsmECDSA_SHA512;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2007/05/xmldsig-more#ecdsa-ripemd160") == 0)
            result = xsmECDSA_RIPEMD160;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2007/05/xmldsig-more#ecdsa-whirlpool") == 0)
            result = xsmECDSA_Whirlpool;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2007/05/xmldsig-more#rsa-pss") == 0)
            result = xsmRSA_PSS;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2007/05/xmldsig-more#md5-rsa-MGF1") == 0)
            result = xsmRSA_PSS_MD5_MGF1;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2007/05/xmldsig-more#sha1-rsa-MGF1") == 0)
            result = xsmRSA_PSS_SHA1_MGF1;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2007/05/xmldsig-more#sha224-rsa-MGF1") == 0)
            result = xsmRSA_PSS_SHA224_MGF1;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2007/05/xmldsig-more#sha256-rsa-MGF1") == 0)
            result = xsmRSA_PSS_SHA256_MGF1;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2007/05/xmldsig-more#sha384-rsa-MGF1") == 0)
            result = xsmRSA_PSS_SHA384_MGF1;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2007/05/xmldsig-more#sha512-rsa-MGF1") == 0)
            result = xsmRSA_PSS_SHA512_MGF1;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2007/05/xmldsig-more#ripemd160-rsa-MGF1") == 0)
            result = xsmRSA_PSS_RIPEMD160_MGF1;
        else
        if (system.fpc_unicodestr_compare_equal(signatureMethod, "http://www.w3.org/2007/05/xmldsig-more#whirlpool-rsa-MGF1") == 0)
            result = xsmRSA_PSS_Whirlpool_MGF1;
        else
        {
            throw new EElXMLError (725779, SXMLUnsupportedSignatureAlgorithm);
        }
        return result;
    }
    
    
    /**
     * Picks a signature code from a certificate public-key algorithm identifier and a digest code.
     * Identifiers 0, 11 and 12 give RSA codes, 4 and 5 give DSA codes, 21 gives ECDSA codes, 23
     * and 25 give 8, and 24 and 26 give 9. Any other identifier, including a negative one, throws
     * the unsupported-key-algorithm error.
     */
    public static final short chooseSignatureMethodByCertificateAlgorithm(int algorithm, short digestMethod, boolean usePSS)
    {
        short result;
        if (algorithm < 0)
            {
                throw new EElXMLSecurityError (725791, SXMLUnsupportedCertificatePublicKeyAlg);
            }
        switch (algorithm)
        {
            case 0: 
            case 11: 
            case 12: 
            {
                // With usePSS set, the RSA-PSS MGF1 variant for the digest is returned. For
                // example, digest 3 gives 23. A negative digest, or one with no variant (SHA3,
                // GOST), falls back to plain xsmRSA_PSS (19).
                if (usePSS)
                    if (digestMethod < 0)
                        result = 19;
                    else
                    switch (digestMethod)
                    {
                        case 0: 
                        {
                            result = 20;
                            break;
                        }
                        
                        case 1: 
                        {
                            result = 21;
                            break;
                        }
                        
                        case 2: 
                        {
                            result = 22;
                            break;
                        }
                        
                        case 3: 
                        {
                            result = 23;
                            break;
                        }
                        
                        case 4: 
                        {
                            result = 24;
                            break;
                        }
                        
                        case 5: 
                        {
                            result = 25;
                            break;
                        }
                        
                        case 6: 
                        {
                            result = 26;
                            break;
                        }
                        
                        case 9: 
                        {
                            result = 27;
                            break;
                        }
                        
                        default: 
                        {
                            result = 19;
                            break;
                        }
                    
                    } // switch
                else
                if (digestMethod < 0)
                    result = 2;
                else
                switch (digestMethod)
                {
                    case 0: 
                    {
                        result = 1;
                        break;
                    }
                    
                    case 2: 
                    {
                        result = 10;
                        break;
                    }
                    
                    case 3: 
                    {
                        result = 3;
                        break;
                    }
                    
                    case 4: 
                    {
                        result = 4;
                        break;
                    }
                    
                    case 5: 
                    {
                        result = 5;
                        break;
                    }
                    
                    case 6: 
                    {
                        result = 6;
                        break;
                    }
                    
                    case 9: 
                    {
                        result = 11;
                        break;
                    }
                    
                    default: 
                    {
                        result = 2;
                        break;
                    }
                
                } // switch
                break;
            }
            
            case 4: 
            case 5: 
            {
                // Only a SHA-256 digest selects xsmDSA_SHA256 (12). Every other digest falls back
                // to xsmDSS (0).
                if (digestMethod == 3)
                    result = 12;
                else
                    result = 0;
                break;
            }
            
            case 21: 
            {
                // There is no separate check for negative digests here. They reach the default
                // branch and give xsmECDSA_SHA1 (7), as SHA-1 does.
                switch (digestMethod)
                {
                    case 2: 
                    {
                        result = 13;
                        break;
                    }
                    
                    case 3: 
                    {
                        result = 14;
                        break;
                    }
                    
                    case 4: 
                    {
                        result = 15;
                        break;
                    }
                    
                    case 5: 
                    {
                        result = 16;
                        break;
                    }
                    
                    case 6: 
                    {
                        result = 17;
                        break;
                    }
                    
                    case 9: 
                    {
                        result = 18;
                        break;
                    }
                    
                    default: 
                    {
                        result = 7;
                        break;
                    }
                
                } // switch
                break;
            }
            
            // The result does not depend on digestMethod for these identifiers.
            case 23: 
            case 25: 
            {
                result = 8;
                break;
            }
            
            case 24: 
            case 26: 
            {
                result = 9;
                break;
            }
            
            default: 
        {
            throw new EElXMLSecurityError (725791, SXMLUnsupportedCertificatePublicKeyAlg);
        }
        
        } // switch
        return result;
    }
    
    
    /**
     * MAC codes share the numbering of digest codes 0 to 6, so the result equals the input. Any
     * other digest, including the SHA3, GOST and Whirlpool codes, throws the unsupported-HMAC
     * error.
     */
    public static final short getMACMethodFromDigestMethod(short digestMethod)
    {
        short result;
        if (digestMethod < 0)
            {
                throw new EElXMLSecurityError (725778, SXMLUnsupportedHMACMethod);
            }
        switch (digestMethod)
        {
            case 0: 
            {
                result = 0;
                break;
            }
            
            case 1: 
            {
                result = 1;
                break;
            }
            
            case 2: 
            {
                result = 2;
                break;
            }
            
            case 3: 
            {
                result = 3;
                break;
            }
            
            case 4: 
            {
                result = 4;
                break;
            }
            
            case 5: 
            {
                result = 5;
                break;
            }
            
            case 6: 
            {
                result = 6;
                break;
            }
            
            default: 
        {
            throw new EElXMLSecurityError (725778, SXMLUnsupportedHMACMethod);
        }
        
        } // switch
        return result;
    }
    
    
    /**
     * Inverse of getMACMethodFromDigestMethod, also the identity over 0 to 6. Other codes throw
     * the unsupported-HMAC error.
     */
    public static final short getDigestMethodFromMACMethod(short macMethod)
    {
        short result;
        if (macMethod < 0)
            {
                throw new EElXMLSecurityError (725778, SXMLUnsupportedHMACMethod);
            }
        switch (macMethod)
        {
            case 0: 
            {
                result = 0;
                break;
            }
            
            case 1: 
            {
                result = 1;
                break;
            }
            
            case 2: 
            {
                result = 2;
                break;
            }
            
            case 3: 
            {
                result = 3;
                break;
            }
            
            case 4: 
            {
                result = 4;
                break;
            }
            
            case 5: 
            {
                result = 5;
                break;
            }
            
            case 6: 
            {
                result = 6;
                break;
            }
            
            default: 
        {
            throw new EElXMLSecurityError (725778, SXMLUnsupportedHMACMethod);
        }
        
        } // switch
        return result;
    }
    
    
    // Converts a URN such as urn:oid:1.2.3.4.5 to a binary OID
    static final byte[] urnStrToOID(String data)
    {
        byte[] result;
        String s = "";
        try
        {
            // Trimming and lower-casing come first, so "URN:OID:" prefixes and surrounding spaces
            // are accepted. The prefix checks then run in order. For example, " urn:oid:1.2.3 "
            // becomes "1.2.3" before the conversion with strToOID.
            s = SBStrUtils.stringToLowerInvariant(SBStrUtils.stringTrim(data));
            if (SBStrUtils.stringStartsWith(s, "urn:"))
                s = SBStrUtils.stringRemove(s, 1, 4);
            // "oid:" or "oid." is stripped whether or not "urn:" was present, so a bare "oid.1.2"
            // is also accepted.
            if (SBStrUtils.stringStartsWith(s, "oid:") || SBStrUtils.stringStartsWith(s, "oid."))
                s = SBStrUtils.stringRemove(s, 1, 4);
            result = SBStrUtils.strToOID(s);
        }
        finally
        {
            // The working string is passed to releaseString through a one-element holder, the
            // string counterpart of freeAndNil, and this runs even when strToOID throws.
            String[] strHolder = new String[1];
            system.fpc_initialize_array_unicodestring(strHolder, 0);
            strHolder[0] = s;
            SBUtils.releaseString(strHolder);
            s = strHolder[0];
        }
        return result;
    }
    
    
    /**
     * Only 513 has a URI. Any other value returns SBXMLDefs.EmptyXMLString and does not throw.
     */
    static final String maskGenerationFunctionToURI(int mgf)
    {
        String result;
        result = SBXMLDefs.EmptyXMLString;
        switch (mgf)
        {
            case 513: 
            {
                result = "http://www.w3.org/2007/05/xmldsig-more#MGF1";
                break;
            }
        
        } // switch
        return result;
    }
    
    
    /**
     * The comparison with stringEquals must match exactly. Any other URI throws, and the URI is
     * placed in the message's %s slot.
     */
    static final int uriToMaskGenerationFunction(String uri)
    {
        int result;
        result = 0;
        if (SBStrUtils.stringEquals(uri, "http://www.w3.org/2007/05/xmldsig-more#MGF1"))
            result = 513;
        else
        {
            throw new EElXMLSecurityError (725765, SXMLUnsupportedMaskGenerationFunction, uri);
        }
        return result;
    }
    
    
    /**
     * Both RDN helpers go through the shared descriptor map, so the attribute names written by
     * formatRDN are the ones extractRDN reads back.
     */
    public static final String formatRDN(TElRelativeDistinguishedName rdn)
    {
        String result;
        result = SBXMLSec.rdnDescriptorMap().saveToDNString(rdn);
        return result;
    }
    
    
    /**
     * Fills the caller's rdn object from the DN string. The string format is defined by the
     * descriptor map.
     */
    public static final void extractRDN(String rdnStr, TElRelativeDistinguishedName rdn)
    {
        SBXMLSec.rdnDescriptorMap().loadFromDNString(rdn, rdnStr);
    }
    
    
    /**
     * Builds a key object from the first child element of a ds:KeyValue with a known local name:
     * RSA, DSA, GOST, EC (under either name) or DH. Child namespaces are not checked. Returns null
     * when no child matches, and throws when keyValue is null or is not ds:KeyValue in the
     * signature namespace.
     */
    public static final TElXMLKeyInfoData loadKeyValueFromXML(TElXMLDOMElement keyValue)
    {
        TElXMLKeyInfoData result;
        TElXMLDOMNode  child;
        TElXMLKeyInfoAsymmetricData asym;
        // A null keyValue fails the instanceof test, so null input gets the invalid-element error
        // rather than a NullPointerException.
        if (!(keyValue instanceof TElXMLDOMElement) || (system.fpc_unicodestr_compare_equal(keyValue.getLocalName(), "KeyValue") != 0) || (system.fpc_unicodestr_compare_equal(keyValue.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") != 0))
        {
            throw new EElXMLError (725009, "Invalid XML element: expected %s:%s element", "ds", "KeyValue");
        }
        result = null;
        child = keyValue.getFirstChild();
        asym = null;
        while (child != null)
        {
            // Node type 1 is the DOM element type, so text, comment and other nodes between
            // children are skipped.
            if (child.getNodeType() == 1)
            {
                if ((system.fpc_unicodestr_compare_equal(child.getLocalName(), "RSAKeyValue") == 0))
                    asym = new TElXMLKeyInfoRSAData(true, (TElCustomCryptoProviderManager)null, (TElCustomCryptoProvider)null);
                else
                if ((system.fpc_unicodestr_compare_equal(child.getLocalName(), "DSAKeyValue") == 0))
                    asym = new TElXMLKeyInfoDSAData(true, (TElCustomCryptoProviderManager)null, (TElCustomCryptoProvider)null);
                else
                if ((system.fpc_unicodestr_compare_equal(child.getLocalName(), "GOSTKeyValue") == 0))
                    asym = new TElXMLKeyInfoGOST2001Data(true, (TElCustomCryptoProviderManager)null, (TElCustomCryptoProvider)null);
                else
                if ((system.fpc_unicodestr_compare_equal(child.getLocalName(), "ECKeyValue") == 0) || (system.fpc_unicodestr_compare_equal(child.getLocalName(), "ECDSAKeyValue") == 0))
                    asym = new TElXMLKeyInfoECData(true, (TElCustomCryptoProviderManager)null, (TElCustomCryptoProvider)null);
                else
                if ((system.fpc_unicodestr_compare_equal(child.getLocalName(), "DHKeyValue") == 0))
                    asym = new TElXMLKeyInfoDHData(true, (TElCustomCryptoProviderManager)null, (TElCustomCryptoProvider)null);
                if (asym != null)
                    {
                        try
                        {
                            // When loadFromXML fails, the half-built key object is freed before
                            // the exception is rethrown, so the caller only gets back objects that
                            // loaded fully and then owns them.
                            asym.loadFromXML(child);
                            result = asym;
                        }
                        catch (Throwable e)
                        {
                            Object[] dataHolder = new Object[]{ asym };
                            SBUtils.freeAndNil(dataHolder);
                            asym = (TElXMLKeyInfoAsymmetricData) dataHolder[0];
                            throw e;
                        }
                        // Returns at the first recognised element, so any later key value children
                        // are ignored.
                        return result;
                    }
            }
            child = child.getNextSibling();
        }
        return result;
    }
    
    
    /**
     * A null item is rejected with the internal-error message. Otherwise the item writes itself
     * into ownerDocument through the given formatter and returns the node it created.
     */
    public static final TElXMLDOMNode saveKeyItemToXML(TElXMLKeyInfoItem keyInfoItem, TElXMLDOMDocument ownerDocument, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMNode result;
        result = null;
        if (keyInfoItem == null)
        {
            throw new EElXMLError (724996, SXMLInternalError);
        }
        result = keyInfoItem.saveToXML(ownerDocument, formatter);
        return result;
    }
    
    
    /**
     * Inverse of arrayToHex. Non-empty decoded bytes must start with a zero byte, and that byte is
     * removed from the result. For example, hex "0001FF" yields {1, 0xFF}.
     */
    static final byte[] hexToArray(String data)
    {
        byte[] result;
        byte[] tmp = new byte[0];
        int[] len = new int[]{ 0 };
        // first call only reports the required buffer size
        SBBufferUtils.stringToBinary(data, tmp, len);
        // Resizes to the size the first call reported, then the second call fills the buffer.
        tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[len[0]], false, true);
        SBBufferUtils.stringToBinary(data, tmp, len);
        // Trimmed again to the byte count the second call wrote, which may be fewer than the first
        // call reported.
        tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[len[0]], false, true);
        // Empty input gives an empty array without the leading-byte check.
        if (tmp.length == 0)
            return tmp;
        if (tmp[0] != (byte)0)
        {
            throw new EElXMLError (725009, "Invalid XML element.");
        }
        // Copies from index 1 for length minus one, so only the prefix byte that arrayToHex adds
        // is dropped.
        result = SBStrUtils.sbCopy(tmp, 1, (tmp != null ? tmp.length : 0) - 1);
        return result;
    }
    
    
    /**
     * Prefixes the text from binaryToString with "00", the extra zero byte that hexToArray checks
     * for and strips. Null or empty input gives "" without the prefix, and hexToArray turns that
     * back into an empty array.
     */
    static final String arrayToHex(byte[] value)
    {
        String result;
        result = "";
        if ((value != null ? value.length : 0) > 0)
            result = String.format("%s%s", new Object[]{ "00", SBBufferUtils.binaryToString(value) });
        return result;
    }
    
    
    /**
     * Shared map behind rdnDescriptorMap. It is created on first use and registered as a global
     * object.
     */
    static TElXMLDescriptorMap G_RDNDescriptorMap;
    
    /**
     * Double-checked lazy creation. The outer test skips the lock once the map exists, and the
     * inner test under the global lock keeps two threads from each creating a map.
     */
    public static final TElXMLDescriptorMap rdnDescriptorMap()
    {
        TElXMLDescriptorMap result;
        if (G_RDNDescriptorMap == null)
        {
            SBUtils.acquireGlobalLock();
            try
            {
                if (G_RDNDescriptorMap == null)
                    SBUtils.registerGlobalObject(G_RDNDescriptorMap = new TElXMLDescriptorMap());
            }
            finally
            {
                SBUtils.releaseGlobalLock();
            }
        }
        result = G_RDNDescriptorMap;
        return result;
    }

    /**
     * True only for xsmDSS (0) and xsmDSA_SHA256 (12).
     */
    public static final boolean isDSASignatureMethod(short signatureMethod) {
        return ((signatureMethod >= 0) && ((signatureMethod == 0) || (signatureMethod == 12)));
    }

    /**
     * True for xsmECDSA_SHA1 (7) and for codes 13 to 18. The offset v is 6 to 11 for those codes.
     * For example, 15 gives v = 8, which passes both range tests, while 12 gives v = 5 and returns
     * false.
     */
    public static final boolean isECDSASignatureMethod(short signatureMethod) {
        if (signatureMethod >= xsmECDSA_SHA1) {
            short v = (short)(signatureMethod - xsmECDSA_SHA1);
            return ((signatureMethod == xsmECDSA_SHA1) || ((v >= 6) && ((short)(v - 6) <= 5)));
        } else {
            return false;
        }
    }

    /**
     * True only for xsmGOST1994 (8) and xsmGOST2001 (9), whose offsets from 8 are 0 and 1.
     */
    public static final boolean isGOSTSignatureMethod(short signatureMethod) {
        if (signatureMethod >= xsmGOST1994) {
            short v = (short)(signatureMethod - xsmGOST1994);
            return v <= 1;
        } else {
            return false;
        }
    }

    /**
     * True for codes 19 to 27, that is, plain RSA-PSS and its eight MGF1 variants.
     */
    public static final boolean isRSAPSSSignatureMethod(short signatureMethod) {
        return ((signatureMethod >= xsmRSA_PSS) && ((short)(signatureMethod - xsmRSA_PSS) <= 8));
    }


    /**
     * True for codes 1 to 6 (offset v of 0 to 5) and for 10 and 11 (v of 9 and 10). Traced: 10
     * gives v = 9, v - 5 = 4 is at least 4, and 4 - 4 = 0 is at most 1, so the result is true. 7
     * gives v = 6, and v - 5 = 1 fails the first test. The RSA-PSS codes 19 to 27 return false
     * here.
     */
    public static final boolean isRSASignatureMethod(short signatureMethod) {
        if (signatureMethod >= 1) {
            short v = (short)(signatureMethod - 1);
            if (v <= 5) return true;
            return (((short)(v - 5) >= 4) && ((short)((short)(v - 5) - 4) <= 1));
        } else {
            return false;
        }
    }

    public static final void tickCounter() {
        G_TickCounter++;
    }


}
