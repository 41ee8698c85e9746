/*
 * Holds option bit flags and messages for certificate storages, plus an issuer test that decides
 * whether one X.509 certificate could have issued another. The test first matches the subject's
 * issuer name against the candidate's subject name attribute by attribute, then can narrow the
 * result with key identifiers. The static initializer fills the two shared byte constants through
 * internalInitialize when the class loads, and internalFinalize clears them.
 */
package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;

public final class SBCustomCertStorage 
{
    static final public short csoIgnoreInvalidCertificates = (short)2;
    static final public short csoStrictChainBuilding = (short)1;
    static final public short dloAfter = (short)2;
    static final public short dloBefore = (short)1;
    static final public short dloBetween = (short)4;
    static final public byte fcsoSaveOnChange = (byte)4;
    static final public byte fcsoSaveOnDestroy = (byte)1;
    static final public byte fcsoSaveOnFilenameChange = (byte)2;
    static final public short kuloMatchAll = (short)1;
    /**
     * The lc flags are distinct powers of two from 1 to 4096, so several criteria can be OR-ed
     * into one mask, e.g. lcIssuer | lcSubject = 3.
     */
    static final public short lcAuthorityKeyIdentifier = (short)64;
    static final public short lcCertificateHash = (short)4096;
    static final public short lcEmail = (short)512;
    static final public short lcIssuer = (short)1;
    static final public short lcKeyUsage = (short)256;
    static final public short lcPublicKeyAlgorithm = (short)8;
    static final public short lcPublicKeyHash = (short)2048;
    static final public short lcPublicKeySize = (short)32;
    static final public short lcSerialNumber = (short)1024;
    static final public short lcSignatureAlgorithm = (short)16;
    static final public short lcSubject = (short)2;
    static final public short lcSubjectKeyIdentifier = (short)128;
    static final public short lcValidity = (short)4;
    static final public short loCompareRDNAsStrings = (short)4;
    static final public short loExactMatch = (short)1;
    static final public short loMatchAll = (short)2;
    static final String SNoSignedData = "No signed data found";
    static final String SUnableToMountStorage = "Unable to mount file storage";
    static TByteArrayConst PKCS7OID = new TByteArrayConst();
    static TByteArrayConst PKCS7Data = new TByteArrayConst();

    static
    {
        internalInitialize();
    }

    /**
     * Names are compared by OID rather than by position, so an issuer name CN=A, O=B matches a
     * candidate subject O=B, CN=A. Equal attribute counts are required first, so a name with an
     * extra attribute never matches.
     */
    static public final boolean isIssuerCertificate(TElX509Certificate ASubject, TElX509Certificate AIssuer, boolean AAllowUseAKIForCompare)
    {
        boolean result;
        TElRelativeDistinguishedName IssuerRDN = ASubject.getIssuerRDN();
        TElRelativeDistinguishedName SubjRDN = AIssuer.getSubjectRDN();
        if (SubjRDN.getCount() == IssuerRDN.getCount())
        {
            result = true;
            TElByteArrayList RDNValues = new TElByteArrayList();
            try
            {
                for (int i = 0, stop = IssuerRDN.getCount() - 1; i <= stop; i++)
                {
                    // The reusable list is refilled with the candidate's values for this OID, and
                    // one missing value ends the loop with false.
                    SubjRDN.getValuesByOID(IssuerRDN.getOID(i), RDNValues);
                    if (RDNValues.indexOf(IssuerRDN.getValue(i)) == -1)
                    {
                        result = false;
                        break;
                    }
                }
            }
            finally
            {
                // This runs even when a lookup throws, so the list is released on every path.
                Object[] listHolder = new Object[1];
                listHolder[0] = RDNValues;
                SBUtils.freeAndNil(listHolder);
                RDNValues = (TElByteArrayList)listHolder[0];
                
            }
            // 2 = subject key identifier included, 1 = authority key identifier included
            if (result && AAllowUseAKIForCompare && ((AIssuer.getExtensions().getIncluded() & 2) == 2) && ((ASubject.getExtensions().getIncluded() & 1) == 1))
            {
                // With both identifiers present, the identifier comparison replaces the name
                // result, so equal names with different key identifiers give false. If either
                // extension is absent, the name result stands.
                result = SBBufferUtils.compareContent(AIssuer.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier(), ASubject.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier());
            }
        }
        else
        {
            result = false;
        }
        return result;
    }

    static final private void SBCUSTOMCERTSTORAGE_$$_finalize_implicit()
    {
    }

    static final void internalInitialize()
    {
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short)0))).fpcDeepCopy(PKCS7OID);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short)0))).fpcDeepCopy(PKCS7Data);
    }

    /**
     * Counterpart of internalInitialize that assigns null to both constants.
     */
    static final void internalFinalize()
    {
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(PKCS7OID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(PKCS7Data);
    }

}
