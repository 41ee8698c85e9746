/*
 * Holds what a JSON certificate-reference object says about a signing certificate: a key id, a
 * certificate URL, digest algorithm and value pairs, and any certificates embedded in it.
 * loadFromJSON reads each optional member into these fields and then sets bits in FIncluded that
 * record which kinds of data were found. Digest algorithms and values are kept in two parallel
 * collections that addDigestAlgAndValue grows together, so an index into one matches the same
 * index in the other.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElX509Certificate;

public class TElJAdESSigningCertInfo  extends TObject
{
    TElCustomCertStorage FCertificates = new TElMemoryCertStorage(null);
    TElRelativeDistinguishedName FIssuer = new TElRelativeDistinguishedName();
    byte[] FSerialNumber = SBUtils.emptyArray();
    /**
     * Grows only through addDigestAlgAndValue, which appends here and to FDigestAlgorithms in the
     * same call; getDigestCount counts this list.
     */
    TElByteArrayList FDigestValues = new TElByteArrayList();
    int[] FDigestAlgorithms = new int[0];
    String FKeyId = SBStrUtils.EmptyString;
    String FURL = SBStrUtils.EmptyString;
    /**
     * Bit set filled by loadFromJSON: 0x10 for a URL, 8 for a key id, 1 for certificates and 2 for
     * digests; it starts at 0, and each load resets it.
     */
    short FIncluded = 0;
    
    /**
     * Valid indexes are 0 to length - 1 of the algorithm array, and a null array counts as length
     * 0, so any index throws.
     */
    final int getDigestAlgorithm(int Index)
    {
        int Result;
        if ((Index < 0) || (((FDigestAlgorithms != null) ? FDigestAlgorithms.length : 0) <= Index))
            throw new EElJAdESError(738563, "Index out of bounds (%d).", Index);
        else
            Result = FDigestAlgorithms[Index];
        return Result;
    }
    
    public final int getDigestCount()
    {
        return FDigestValues.getCount();
    }
    
    /**
     * Checks against the value list's own count; when the two collections match in length, the
     * same Index reaches the algorithm that goes with this value.
     */
    final byte[] getDigestValue(int Index)
    {
        byte[] Result;
        if ((Index < 0) || (FDigestValues.getCount() <= Index))
            throw new EElJAdESError(738563, "Index out of bounds (%d).", Index);
        else
            Result = FDigestValues.getItem(Index);
        return Result;
    }
    
    /**
     * Frees the owned storage, issuer and digest list, and releases the serial number and strings
     * through one-element holders so each field ends up holding the value written back.
     */
    @Override
    public void Destroy()
    {
        
        {
        Object[] holder = {FCertificates};
        SBUtils.freeAndNil(holder);
        FCertificates =  (TElCustomCertStorage) holder[0];
        }
        
        {
        Object[] holder = {FIssuer};
        SBUtils.freeAndNil(holder);
        FIssuer =  (TElRelativeDistinguishedName) holder[0];
        }
        
        byte[][] serialHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(serialHolder, 0); serialHolder[0] = FSerialNumber;
        SBUtils.releaseArray(serialHolder);
        FSerialNumber = serialHolder[0];
        
        {
        Object[] holder = {FDigestValues};
        SBUtils.freeAndNil(holder);
        FDigestValues =  (TElByteArrayList) holder[0];
        }
        
        FDigestAlgorithms = new int[0];
        String[] keyIdHolder = new String[1];
        system.fpc_initialize_array_unicodestring(keyIdHolder, 0); keyIdHolder[0] = FKeyId;
        SBUtils.releaseString(keyIdHolder);
        FKeyId = keyIdHolder[0];
        String[] urlHolder = new String[1];
        system.fpc_initialize_array_unicodestring(urlHolder, 0); urlHolder[0] = FURL;
        SBUtils.releaseString(urlHolder);
        FURL = urlHolder[0];
        super.Destroy();
    }
    
    /**
     * Gets the target object through nestedVars.$self. For example, with two digests stored,
     * oldLen is 2, the algorithm array is resized to 3, algo goes into slot 2, and value becomes
     * the third entry in the value list.
     */
    public static void addDigestAlgAndValue(JAdESVars234 nestedVars, int algo,  byte[] value)
    {
        int oldLen;
        oldLen = ((nestedVars.$self.FDigestAlgorithms != null) ? nestedVars.$self.FDigestAlgorithms.length : 0);
        nestedVars.$self.FDigestAlgorithms = (int[]) system.fpc_setlength_dynarr_generic(nestedVars.$self.FDigestAlgorithms, new int[oldLen + 1], false, true);
        nestedVars.$self.FDigestAlgorithms[oldLen] = algo;
        nestedVars.$self.FDigestValues.add(value);
    }
    
    public final void loadFromJSON(TElJsonObject jCertInfo)
    {
        JAdESVars234 nestedVars = new JAdESVars234();
        nestedVars.$self = this;
        String value;
        byte[] bytes;
        TElJsonArray jArray;
        TElJsonObject jDigest;
        TElX509Certificate cert;
        int i;
        int count;
        
        // Only FIncluded is reset; the fields that are read below are overwritten or added to.
        nestedVars.$self.FIncluded = 0;
        if (jCertInfo == null)
            throw new EElJAdESError(738565, "No JSON object available.");
        
        // A missing "kid" or "x5u" leaves an empty string, and that later keeps the matching
        // FIncluded bit clear.
        value = SBJWCrypto.getJSONValueIfExists(jCertInfo, "kid", SBStrUtils.EmptyString);
        nestedVars.$self.FKeyId = value;
        
        value = SBJWCrypto.getJSONValueIfExists(jCertInfo, "x5u", SBStrUtils.EmptyString);
        nestedVars.$self.FURL = value;
        // SHA-1 thumbprint
        bytes = SBJWCrypto.getJSONByteArrayUrl(jCertInfo, "x5t", false);
        // A thumbprint that is missing or decodes to no bytes is skipped, so it adds no digest
        // entry.
        if (((bytes != null) ? bytes.length : 0) > 0)
            addDigestAlgAndValue(nestedVars, 28929, bytes);
        
        // SHA-256 thumbprint
        bytes = SBJWCrypto.getJSONByteArrayUrl(jCertInfo, "x5t#S256", false);
        if (((bytes != null) ? bytes.length : 0) > 0)
            addDigestAlgAndValue(nestedVars, 28932, bytes);
        
        
        // The algorithm is taken from the "digAlg" text through jAdESStringToHashAlgorithm, and an
        // empty string is passed when the name is missing; unlike the thumbprints above, the pair
        // is added without checking the length of the value.
        jDigest = jCertInfo.getObjectIfExists("x5t#o");
        if (jDigest != null)
            addDigestAlgAndValue(nestedVars, SBJAdESCore.jAdESStringToHashAlgorithm(SBJWCrypto.getJSONValueIfExists(jDigest, "digAlg", SBStrUtils.EmptyString)), SBJWCrypto.getJSONByteArrayUrl(jDigest, "digVal", false));
        
        
        // Each element of "sigX5ts" adds one pair in array order, after any pairs already added
        // from the thumbprint members above.
        jArray = jCertInfo.getArrayIfExists("sigX5ts");
        if (jArray != null)
        {
            count = jArray.getLength();
            for (i = 0; i < count; i++)
                addDigestAlgAndValue(nestedVars, SBJAdESCore.jAdESStringToHashAlgorithm(SBJWCrypto.getJSONValueIfExists(jArray.getObject(i), "digAlg", SBStrUtils.EmptyString)), SBJWCrypto.getJSONByteArrayUrl(jArray.getObject(i), "digVal", false));
        }
        
        
        jArray = jCertInfo.getArrayIfExists("x5c");
        if (jArray != null)
        {
            count = jArray.getLength();
            for (i = 0; i < count; i++)
            {
                // Each "x5c" entry is base64url-decoded, and entries that decode to nothing are
                // skipped without creating a certificate.
                bytes = SBJWCrypto.base64UrlDecodeBytes(jArray.getStringValue(i));
                if (((bytes != null) ? bytes.length : 0) > 0)
                {
                    cert = new TElX509Certificate(null);
                    try
                    {
                        cert.loadFromBuffer(bytes);
                        // The second argument is passed as false.
                        nestedVars.$self.FCertificates.add(cert, false);
                    }
                    finally
                    {
                    // Runs whether or not loading succeeds: the local certificate object is freed
                    // and the decoded bytes are released, and an error from loadFromBuffer then
                    // carries on past this method.
                    Object[] holder = {cert};
                    SBUtils.freeAndNil(holder);
                    cert =  (TElX509Certificate) holder[0];
                    byte[][] bytesHolder = new byte[1][];
                    system.fpc_initialize_array_dynarr(bytesHolder, 0); bytesHolder[0] = bytes;
                    SBUtils.releaseArray(bytesHolder);
                    bytes = bytesHolder[0];
                    }
                }
            }
        }
        
        
        // The bits are combined with OR from what was actually stored. For example, a "kid" and an
        // "x5t" thumbprint alone give 8 | 2 = 10.
        if (!SBStrUtils.stringIsEmpty(nestedVars.$self.FURL))
            nestedVars.$self.FIncluded |= 0x10;
        
        
        if (!SBStrUtils.stringIsEmpty(nestedVars.$self.FKeyId))
            nestedVars.$self.FIncluded |= 8;
        
        
        if (nestedVars.$self.FCertificates.getCount() > 0)
            nestedVars.$self.FIncluded |= 1;
        
        
        if (nestedVars.$self.FDigestValues.getCount() > 0)
            nestedVars.$self.FIncluded |= 2;
        
        
    }
    
    
    public final int getDigestAlgorithms(int Index)
    {
        return getDigestAlgorithm(Index);
    }
    
    public final byte[] getDigestValues(int Index)
    {
        return getDigestValue(Index);
    }
    
    public TElCustomCertStorage getCertificates()
    {
        return FCertificates;
    }
    
    public short getIncluded()
    {
        return FIncluded;
    }
    
    public TElRelativeDistinguishedName getIssuer()
    {
        return FIssuer;
    }
    
    public String getKeyId()
    {
        return FKeyId;
    }
    
    public byte[] getSerialNumber()
    {
        return FSerialNumber;
    }
    
    public String getURL()
    {
        return FURL;
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }

}
