/*
 * Represents one certificate identifier: a digest of the certificate in a CertDigest child,
 * optional issuer/serial bytes written as base64 text in IssuerSerialV2, and an optional URI
 * attribute, all on an element named Cert by default. isMatch recomputes a certificate's digest
 * with the algorithm named by the stored digest method and compares it byte by byte with the
 * stored value. saveToXML always writes CertDigest but writes URI and IssuerSerialV2 only when
 * they are non-empty. The entry owns its digest element and frees it in Destroy.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLCertIDV2 extends TElXMLAdESElement
{
    /**
     * Each constructor except the no-argument one creates this with the element name CertDigest,
     * and Destroy frees it.
     */
    protected TElXMLDigestAlgAndValue FCertDigest;
    /**
     * Raw bytes; an empty or null array means no IssuerSerialV2 element is written.
     */
    protected byte[] FIssuerSerialV2;
    /**
     * An empty or null URI means no URI attribute is written.
     */
    protected String FURI;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override public void assign(TElXMLAdESElement source)
    {
        throw new EElXMLAdESError("Not implemented");
    }

    /**
     * Restores the constructor's state but keeps the same FCertDigest object, clearing only its
     * contents.
     */
    @Override public void clear()
    {
        super.clear();
        FCertDigest.clear();
        FIssuerSerialV2 = new byte[0];
        FURI = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLCertIDV2(short version)
    {
        super(version, "Cert", false);
        FCertDigest = new TElXMLDigestAlgAndValue(version, "CertDigest");
        FIssuerSerialV2 = new byte[0];
        FURI = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLCertIDV2(short version, String name)
    {
        super(version, name, false);
        FCertDigest = new TElXMLDigestAlgAndValue(version, "CertDigest");
        FIssuerSerialV2 = new byte[0];
        FURI = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLCertIDV2(short version, String name, boolean usePrototype)
    {
        super(version, name, usePrototype);
        FCertDigest = new TElXMLDigestAlgAndValue(version, "CertDigest");
        FIssuerSerialV2 = new byte[0];
        FURI = SBXMLDefs.EmptyXMLString;
    }

    @Override protected TElXMLAdESElement createInstance(short version)
    {
        return new TElXMLCertIDV2(version);
    }

    @Override public void Destroy()
    {
        // Each field goes through a one-element array so that the release helper can replace it,
        // and the field takes back the value left there.
        byte[][] issuerSerialRef = {FIssuerSerialV2};
        SBUtils.releaseArray(issuerSerialRef);
        FIssuerSerialV2 = issuerSerialRef[0];
        Object[] certDigestRef = {FCertDigest};
        SBUtils.freeAndNil(certDigestRef);
        FCertDigest = (TElXMLDigestAlgAndValue)(certDigestRef[0]);
        String[] uriRef = {FURI};
        SBUtils.releaseString(uriRef);
        FURI = uriRef[0];
        super.Destroy();
    }

    @Override public boolean isEmpty()
    {
        // The URI is not considered, so an entry that has only a URI still counts as empty.
        return (FCertDigest.isEmpty()) && ((FIssuerSerialV2 == null ? 0 : FIssuerSerialV2.length) == 0);
    }

    /**
     * Returns false for a null certificate. The SHA-1 and MD5 method URIs use the certificate's
     * own hash getters; any other URI is mapped to a hash algorithm and the whole encoded
     * certificate is hashed.
     */
    public final boolean isMatch(TElX509Certificate certificate)
    {
        boolean Result;
        TElHashFunction hashfunction;
        byte[] hash;
        Result = false;
        if (certificate != null)
        {
            if (system.fpc_unicodestr_compare_equal(getCertDigest().getDigestMethod(), "http://www.w3.org/2000/09/xmldsig#sha1") == 0)
            {
                hash = SBBufferUtils.digestToBinary160(certificate.getHashSHA1());
                Result = SBBufferUtils.compareMem(getCertDigest().getDigestValue(), hash);
                // The temporary hash buffer is released once the comparison result is stored.
                SBUtils.releaseArray(new byte[][]{hash});
            }
            else
                if (system.fpc_unicodestr_compare_equal(getCertDigest().getDigestMethod(), "http://www.w3.org/2001/04/xmldsig-more#md5") == 0)
            {
                hash = SBBufferUtils.digestToBinary128(certificate.getHashMD5());
                Result = SBBufferUtils.compareMem(getCertDigest().getDigestValue(), hash);
                SBUtils.releaseArray(new byte[][]{hash});
            }
            else
                try
            {
                // The stored method URI goes first to a digest method and then to a hash
                // algorithm; a failure at any step lands in the catch below.
                hashfunction = new TElHashFunction(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(getCertDigest().getDigestMethod())), (TElCustomCryptoProvider)(null));
                try
                {
                    hashfunction.update(certificate.getCertificateBinary(), 0, certificate.getCertificateSize());
                    hash = hashfunction.finish();
                    Result = SBBufferUtils.compareMem(getCertDigest().getDigestValue(), hash);
                    SBUtils.releaseArray(new byte[][]{hash});
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[]{hashfunction});
                }
            }
            catch (Exception e)
            {
                // Errors from the generic branch go to defaultExceptionHandler and are rethrown
                // only when it returns true; otherwise the result stays false.
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                    throw e;
            }
        }

        return Result;
    }

    @Override public void loadFromXML(TElXMLDOMElement elem)
    {
        TElXMLDOMElement elem1;
        super.loadFromXML(elem);
        // The URI attribute is read unconditionally, so an element without it sets FURI to
        // whatever getAttribStrings returns for a missing attribute.
        FURI = elem.getAttribStrings("URI");
        // Both children are searched for in FNamespaceURI; when one is not found, this method
        // leaves the matching field unchanged.
        elem1 = SBXMLSec.findChildElementXAdES(elem, "CertDigest", FNamespaceURI);
        if (elem1 != null)
            FCertDigest.loadFromXML(elem1);
        elem1 = SBXMLSec.findChildElementXAdES(elem, "IssuerSerialV2", FNamespaceURI);
        if (elem1 != null)
            FIssuerSerialV2 = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(elem1));
    }

    @Override public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement Result;
        TElXMLDOMElement e;
        Result = super.saveToXML(doc, formatter);
        if ((FURI == null ? 0 : FURI.length()) > 0)
            Result.setAttribStrings("URI", FURI);
        // CertDigest is appended even when its contents are empty.
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, Result, FCertDigest, doc);
        if ((FIssuerSerialV2 == null ? 0 : FIssuerSerialV2.length) > 0)
        {
            e = doc.createElementNS(FNamespaceURI, "IssuerSerialV2");
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, Result, e, SBXMLUtils.convertToBase64String(FIssuerSerialV2), (short) 1);
        }
        return Result;
    }

    /**
     * Leaves FCertDigest null, so clear, isEmpty, isMatch and saveToXML need it created first.
     */
    public TElXMLCertIDV2()
    {
    }

    /**
     * Creates an instance through the create__fpcvirtualclassmethod__ found on controlType, in the
     * same way as the list class's create.
     */
    public static TElXMLCertIDV2 create(Class<? extends TElXMLAdESElement> controlType, short version, String name, boolean usePrototype)
    {
        VirtualCreateProc proc = new VirtualCreateProc();
        FpcBaseProcVarType lookup = new VirtualCreateProc(controlType, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, short.class, String.class, boolean.class});
        lookup.fpcDeepCopy(proc);
        return proc.invoke(version, name, usePrototype);
    }

    public static TElXMLCertIDV2 create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> controlType, short version, String name, boolean usePrototype)
    {
        return new TElXMLCertIDV2(version, name, usePrototype);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Returns the owned object itself, so changes made through it alter this entry.
     */
    public TElXMLDigestAlgAndValue getCertDigest()
    {
        return FCertDigest;
    }

    public byte[] getIssuerSerialV2()
    {
        return FIssuerSerialV2;
    }

    public String getURI()
    {
        return FURI;
    }

    public void setIssuerSerialV2(byte[] value)
    {
        // Stores the array as given, without copying; a null value is treated as empty by isEmpty
        // and saveToXML.
        FIssuerSerialV2 = value;
    }

    public void setURI(String value)
    {
        FURI = value;
    }

    /**
     * Wraps the looked-up method so it can be called with version, name and usePrototype, and
     * casts its result to the entry type.
     */
    private static final class VirtualCreateProc extends FpcBaseProcVarType
    {
        public VirtualCreateProc()
        {
        }

        public VirtualCreateProc(Object target, String methodName, Class[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public VirtualCreateProc(TMethod method)
        {
            super(method);
        }

        public final TElXMLCertIDV2 invoke(short version, String name, boolean usePrototype)
        {
            return (TElXMLCertIDV2)(invokeObjectFunc(new Object[]{version, name, usePrototype}));
        }
    }

}
