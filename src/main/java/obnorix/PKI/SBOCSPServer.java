/*
 * Produces DER-encoded pieces of an OCSP server reply with the SBASN1 writers, and signs data with
 * a certificate's key. writeResponse wraps a status and an optional basic response. The other
 * helpers build its parts: a nonce extension list, an encoded responder name, an algorithm
 * identifier, SHA-1 hashes of a certificate's public key, and a signature from calculateSignature.
 * The methods are static and keep no state between calls. Most of them release their intermediate
 * arrays or free their helper objects before returning.
 */
package obnorix.PKI;

import obnorix.Base.SBASN1;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBOCSPCommon;
import obnorix.Base.SBSHA;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDHPublicKeyCrypto;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElElGamalKeyMaterial;
import obnorix.Base.TElElGamalPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElSRPPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TMessageDigest160;

public final class SBOCSPServer
{
    
public static int osoIncludeVersion = 1;

/**
 * Builds a SEQUENCE holding a single extension, which is an inner SEQUENCE of the nonce OID
 * followed by the nonce bytes in an OCTET STRING. The nonce length is not checked, so the bytes go
 * in as given.
 */
static final byte[] writeNonce(byte[] nonce)
{
    byte [] Result = {};
    byte [][] parts = new byte[0][];
    parts = (byte[][])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(parts, new byte[2][], false, true));
    parts[0] = SBASN1.writeOID(TByteArrayConst.assign(SBOCSPCommon.SB_OCSP_OID_NONCE));
    parts[1] = SBASN1.writeOctetString(nonce);
    // ext is the one extension, and it becomes the only element of the outer SEQUENCE.
    byte[] ext = SBASN1.writeArraySequence(parts);
    byte[][] exts = new byte[0][];
    exts = (byte[][])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(parts, new byte[1][], false, true));
    exts[0] = ext;
    Result = SBASN1.writeArraySequence(exts);
    return Result;
}

/**
 * Serializes a distinguished name by saving it into a temporary ASN.1 tag, then writing that tag
 * out with a two-pass buffer call.
 */
static final byte[] writeName(TElRelativeDistinguishedName name)
{
    byte [] Result = {};
    TElASN1ConstrainedTag tempName;
    tempName = TElASN1ConstrainedTag.createInstance();
    try
    {
        name.saveToTag(tempName);
        int sz = 0;
        byte [] tempRes = {};
        byte [][] temp_ref0 = new byte[1][];
        org.freepascal.rtl.system.fpc_initialize_array_dynarr(temp_ref0, 0);
        temp_ref0[0] = tempRes;
        int [] temp_ref1 = new int[1];
        // The first saveToBuffer call gets an empty buffer and size 0, and the tag reports the
        // size it needs through temp_ref2.
        int [] temp_ref2 = { sz };
        tempName.saveToBuffer(temp_ref0, temp_ref2);
        sz = temp_ref2[0];
        tempRes = temp_ref0[0];
        // Allocate exactly the reported size, for example 57 bytes, then call again so the tag
        // fills the buffer and writes the length it used into temp_ref1.
        tempRes = (byte[])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(tempRes, new byte[sz], false, true));
        temp_ref1[0] = sz;
        byte [][] temp_ref4 = new byte[1][];
        org.freepascal.rtl.system.fpc_initialize_array_dynarr(temp_ref4, 0);
        temp_ref4[0] = tempRes;
        int [] temp_ref5 = temp_ref1;
        tempName.saveToBuffer(temp_ref4, temp_ref5);
        tempRes = temp_ref4[0];
        // Trim the result to the length the second call reported, so no unused tail is returned.
        Result = (byte[])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(tempRes, new byte[temp_ref1[0]], false, true));
    }
    finally
    {
        // The temporary tag is freed even when saving throws.
        Object[] temp_ref6 = { tempName };
        SBUtils.freeAndNil(temp_ref6);
        tempName = (TElASN1ConstrainedTag)(temp_ref6[0]);
    }
    return Result;
}

/**
 * Builds the outer response as a SEQUENCE. Its first element is the status as an ASN.1 ENUMERATED,
 * and its optional second element is an explicit-tagged SEQUENCE of the basic-response OID and
 * basicResp wrapped in an OCTET STRING.
 */
static final byte[] writeResponse(int responseStatus, byte[] basicResp)
{
    byte [] Result = {};
    byte [][] parts = new byte[0][];
    parts = (byte[][])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(parts, new byte[2][], false, true));
    byte [] st = {};
    byte [] cont = {};
    try
    {
        // Hand-encode the ENUMERATED as tag 0x0A, length 1, then the status value.
        st = (byte[])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(st, new byte[3], false, true));
        st[0] = 0x0a;
        st[1] = 0x01;
        // Only the low byte of responseStatus is kept, so 3 encodes as 03 and 259 also encodes as
        // 03.
        st[2] = (byte)(responseStatus & 0xFF);
        // A null or empty basicResp gives a response whose only element is the status.
        int basicRespLen = (basicResp != null ? basicResp.length : 0);
        if (basicRespLen > 0)
        {
            parts[0] = SBASN1.writeOID(TByteArrayConst.assign(SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE));
            parts[1] = SBASN1.writeOctetString(basicResp);
            cont = SBASN1.writeExplicit(SBASN1.writeArraySequence(parts));
            byte [][] temp_ref0 = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(temp_ref0, 0);
            temp_ref0[0] = parts[0];
            byte [][] temp_ref1 = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(temp_ref1, 0);
            temp_ref1[0] = parts[1];
            // The inner parts can be released here because cont already holds their encoded form.
            SBUtils.releaseArrays(temp_ref0, temp_ref1);
            parts[0] = temp_ref0[0];
            parts[1] = temp_ref1[0];
            parts = new byte[0][];
            // release parts
        }
        byte [][] routerRespParts = new byte[0][];
        routerRespParts = (byte[][])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(parts, new byte[1][], false, true));
        routerRespParts[0] = st;
        // Grow to two elements only when cont was built; SetLength keeps element 0, which already
        // holds st.
        if (basicRespLen > 0)
        {
            routerRespParts = (byte[][])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(routerRespParts, new byte[2][], false, true));
            routerRespParts[1] = cont;
        }
        Result = SBASN1.writeArraySequence(routerRespParts);
        byte [][] temp_ref2 = new byte[1][];
        org.freepascal.rtl.system.fpc_initialize_array_dynarr(temp_ref2, 0);
        temp_ref2[0] = routerRespParts[0];
        // After encoding, the element arrays are released, and the second one only when the list
        // was grown to two.
        SBUtils.releaseArray(temp_ref2);
        routerRespParts[0] = temp_ref2[0];
        if (null != routerRespParts && 2 == routerRespParts.length)
        {
            byte [][] temp_ref3 = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(temp_ref3, 0);
            temp_ref3[0] = routerRespParts[1];
            SBUtils.releaseArray(temp_ref3);
            routerRespParts[1] = temp_ref3[0];
        }
    }
    finally
    {
        // The finally block releases st and cont whether or not encoding succeeded.
        parts = new byte[0][];
        // release parts
        byte [][] temp_ref4 = new byte[1][];
        org.freepascal.rtl.system.fpc_initialize_array_dynarr(temp_ref4, 0);
        temp_ref4[0] = st;
        byte [][] temp_ref5 = new byte[1][];
        org.freepascal.rtl.system.fpc_initialize_array_dynarr(temp_ref5, 0);
        temp_ref5[0] = cont;
        SBUtils.releaseArrays(temp_ref4, temp_ref5);
        st = temp_ref4[0];
        cont = temp_ref5[0];
    }
    return Result;
}

/**
 * Hashes buf with SHA-1 and converts the 160-bit digest record into a 20-byte array.
 */
static final byte[] sha1Digest(byte[] buf)
{
    byte [] Result = {};
    TMessageDigest160 dgst = new TMessageDigest160();
    SBSHA.hashSHA1(buf).fpcDeepCopy(dgst);
    Result = SBBufferUtils.digestToBinary160(dgst);
    return Result;
}

/**
 * Builds an AlgorithmIdentifier SEQUENCE of the OID and its parameters, chosen from the key and
 * the algorithm code. A DSA key gives a SEQUENCE of its P, Q and G integers. For any other key,
 * code 11 gives RSA PSS parameters and code 12 gives RSA OAEP parameters, both read from the key,
 * and every other code gives an ASN.1 NULL.
 */
static final byte[] writeHashAlgorithm(byte[] alg, TElPublicKeyMaterial key)
{
    byte [] Result = {};
    byte [][] algorithm = new byte[0][];
    algorithm = (byte[][])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(algorithm, new byte[2][], false, true));
    algorithm[0] = SBASN1.writeOID(alg);
    byte [][] parts = new byte[0][];
    // The PSS and OAEP branches cast key to TElRSAKeyMaterial, so callers must pass RSA key
    // material whenever alg maps to code 11 or 12.
    if (!(((key) instanceof TElDSAKeyMaterial)))
    {
        if (11 == SBConstants.getSigAlgorithmByOID(alg))
        {
            Object temp_ref0;
            temp_ref0 = ((TElRSAKeyMaterial)(key)).getClass();
            algorithm[1] = TElRSAKeyMaterial.writePSSParams((Class)temp_ref0, ((TElRSAKeyMaterial)(key)).getHashAlgorithm(), ((TElRSAKeyMaterial)(key)).getSaltSize(), ((TElRSAKeyMaterial)(key)).getMGFAlgorithm(), ((TElRSAKeyMaterial)(key)).getTrailerField());
        }
        else if (12 == SBConstants.getSigAlgorithmByOID(alg))
        {
            Object temp_ref1;
            temp_ref1 = ((TElRSAKeyMaterial)(key)).getClass();
            algorithm[1] = TElRSAKeyMaterial.writeOAEPParams((Class)temp_ref1, ((TElRSAKeyMaterial)(key)).getHashAlgorithm(), ((TElRSAKeyMaterial)(key)).getMGFAlgorithm(), ((TElRSAKeyMaterial)(key)).getStrLabel());
        }
        else
        {
            algorithm[1] = SBASN1.writeNULL();
        }
    }
    else
    {
        parts = new byte[0][];
        parts = (byte[][])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(parts, new byte[3][], false, true));
        parts[0] = SBASN1.writeInteger(((TElDSAKeyMaterial)(key)).getP(), (byte) 2);
        parts[1] = SBASN1.writeInteger(((TElDSAKeyMaterial)(key)).getQ(), (byte) 2);
        parts[2] = SBASN1.writeInteger(((TElDSAKeyMaterial)(key)).getG(), (byte) 2);
        algorithm[1] = SBASN1.writeArraySequence(parts);
    }
    // Encode first, because the component arrays are needed only until the outer SEQUENCE is
    // written.
    Result = SBASN1.writeArraySequence(algorithm);
    byte [][] temp_ref2 = new byte[1][];
    org.freepascal.rtl.system.fpc_initialize_array_dynarr(temp_ref2, 0);
    temp_ref2[0] = algorithm[0];
    byte [][] temp_ref3 = new byte[1][];
    org.freepascal.rtl.system.fpc_initialize_array_dynarr(temp_ref3, 0);
    temp_ref3[0] = algorithm[1];
    SBUtils.releaseArrays(temp_ref2, temp_ref3);
    algorithm[0] = temp_ref2[0];
    algorithm[1] = temp_ref3[0];
    algorithm = new byte[0][];
    // release algorithm
    if (null != parts && 3 == parts.length)
    {
        byte [][] temp_ref4 = new byte[1][];
        org.freepascal.rtl.system.fpc_initialize_array_dynarr(temp_ref4, 0);
        temp_ref4[0] = parts[0];
        byte [][] temp_ref5 = new byte[1][];
        org.freepascal.rtl.system.fpc_initialize_array_dynarr(temp_ref5, 0);
        temp_ref5[0] = parts[1];
        byte [][] temp_ref6 = new byte[1][];
        org.freepascal.rtl.system.fpc_initialize_array_dynarr(temp_ref6, 0);
        temp_ref6[0] = parts[2];
        SBUtils.releaseArrays(temp_ref4, temp_ref5, temp_ref6);
        parts[0] = temp_ref4[0];
        parts[1] = temp_ref5[0];
        parts[2] = temp_ref6[0];
    }
    parts = new byte[0][];
    // release parts
    return Result;
}

/**
 * Returns the 20-byte SHA-1 of the certificate's public key blob, then releases the blob buffer.
 */
static final byte[] publicKeyHash(TElX509Certificate cert)
{
    byte [] Result = {};
    byte [] buf = {};
    byte [][] temp_ref0 = new byte[1][];
    org.freepascal.rtl.system.fpc_initialize_array_dynarr(temp_ref0, 0);
    temp_ref0[0] = buf;
    cert.getPublicKeyBlob(temp_ref0);
    buf = temp_ref0[0];
    Result = sha1Digest(buf);
    byte [][] temp_ref1 = new byte[1][];
    org.freepascal.rtl.system.fpc_initialize_array_dynarr(temp_ref1, 0);
    temp_ref1[0] = buf;
    SBUtils.releaseArray(temp_ref1);
    buf = temp_ref1[0];
    return Result;
}

/**
 * Signs blob with cert's key material, using the crypto class the factory creates for
 * signAlgorithm. If the factory returns null, the result is an empty array.
 */
static final byte[] calculateSignature(byte[] blob, int signAlgorithm, TElX509Certificate cert)
{
    byte [] signature = {};
    int signLen = 0;
    TElPublicKeyCryptoFactory factory = new TElPublicKeyCryptoFactory(null);
    TElPublicKeyCrypto publicKeyCrypto;
    try
    {
        // The factory is needed only to create the instance, and it is freed in the finally block.
        publicKeyCrypto = factory.createInstance(signAlgorithm);
    }
    finally
    {
        Object[] temp_ref0 = { factory };
        SBUtils.freeAndNil(temp_ref0);
        factory = (TElPublicKeyCryptoFactory)(temp_ref0[0]);
    }
    if (null != publicKeyCrypto)
    {
        try
        {
            // The whole blob is passed to signDetached rather than a precomputed hash.
            publicKeyCrypto.setInputIsHash(false);
            // Key material is set through the concrete class's setter and cast to the matching
            // material type, so cert's key type must match the crypto class chosen for
            // signAlgorithm. RSA also turns on the algorithm prefix.
            if (((publicKeyCrypto) instanceof TElRSAPublicKeyCrypto))
            {
                ((TElRSAPublicKeyCrypto)(publicKeyCrypto)).setKeyMaterial((TElRSAKeyMaterial)(cert.getKeyMaterial()));
                ((TElRSAPublicKeyCrypto)(publicKeyCrypto)).setUseAlgorithmPrefix(true);
            }
            else if (((publicKeyCrypto) instanceof TElDSAPublicKeyCrypto))
            {
                ((TElDSAPublicKeyCrypto)(publicKeyCrypto)).setKeyMaterial((TElDSAKeyMaterial)(cert.getKeyMaterial()));
            }
            else if (((publicKeyCrypto) instanceof TElDHPublicKeyCrypto))
            {
                ((TElDHPublicKeyCrypto)(publicKeyCrypto)).setKeyMaterial((TElDHKeyMaterial)(cert.getKeyMaterial()));
            }
            else if (((publicKeyCrypto) instanceof TElECDSAPublicKeyCrypto))
            {
                ((TElECDSAPublicKeyCrypto)(publicKeyCrypto)).setKeyMaterial((TElECKeyMaterial)(cert.getKeyMaterial()));
            }
            else if (((publicKeyCrypto) instanceof TElSRPPublicKeyCrypto))
            {
                ((TElSRPPublicKeyCrypto)(publicKeyCrypto)).setKeyMaterial((TElSRPKeyMaterial)(cert.getKeyMaterial()));
            }
            else if (((publicKeyCrypto) instanceof TElElGamalPublicKeyCrypto))
            {
                ((TElElGamalPublicKeyCrypto)(publicKeyCrypto)).setKeyMaterial((TElElGamalKeyMaterial)(cert.getKeyMaterial()));
            }
            else
            {
                // Any other crypto class takes the key material through the base setter, without a
                // cast.
                publicKeyCrypto.setKeyMaterial(cert.getKeyMaterial());
            }
            // first call obtains the required size, second call produces the signature
            signLen = publicKeyCrypto.signDetached(blob, 0, (blob != null ? blob.length : 0), signature, 0, 0);
            // Allocate the size from the first pass, for example 256 bytes, and pass it as the
            // output capacity for the second pass.
            signature = (byte[])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(signature, new byte[signLen], false, true));
            signLen = publicKeyCrypto.signDetached(blob, 0, (blob != null ? blob.length : 0), signature, 0, signLen);
            // Resize to the length the second pass reported, so the result holds exactly the bytes
            // it wrote.
            signature = (byte[])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(signature, new byte[signLen], false, true));
        }
        finally
        {
            // The crypto object is freed even if signing throws.
            Object[] temp_ref3 = { publicKeyCrypto };
            SBUtils.freeAndNil(temp_ref3);
            publicKeyCrypto = (TElPublicKeyCrypto)(temp_ref3[0]);
        }
    }
    return signature;
}

}
