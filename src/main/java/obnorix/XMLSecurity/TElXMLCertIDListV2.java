/*
 * Holds an ordered list of certificate identifier entries (TElXMLCertIDV2) and reads and writes
 * them as an XML element, named SigningCertificateV2 unless another name is given. Entries arrive
 * through add and insert, through addCertificate, which builds an entry from a certificate's
 * digest, or through loadFromXML, which turns each child element named Cert into an entry.
 * saveToXML writes the base element and then appends the entries in index order. The list frees
 * its entries on delete, clear and Destroy, so callers must not free an entry that is still in the
 * list. hasCertificate scans the entries in order.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLCertIDListV2 extends TElXMLAdESElement
{
    /**
     * The list owns these TElXMLCertIDV2 entries. Index order is the order that saveToXML writes
     * them and hasCertificate searches them; every constructor except the no-argument one creates
     * this list.
     */
    protected ArrayList FCertIDs;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Appends certID itself, not a copy, and the list takes it over. Returns the new index, or -1
     * with nothing added when certID is null; for example, on a list of 2 entries the result is 2.
     */
    public final int add(TElXMLCertIDV2 certID)
    {
        int Result;
        if (certID == null)
            Result = -1;
        else
            Result = FCertIDs.add_2(certID);
        return Result;
    }

    /**
     * The digest method here is always SHA-1, whatever version is, and the value is the
     * certificate's SHA-1 hash in binary form. Returns the new index, or -1 for a null
     * certificate.
     */
    public final int addCertificate(TElX509Certificate certificate, short version)
    {
        int Result;
        TElXMLCertIDV2 certid;
        if (certificate != null)
        {
            certid = new TElXMLCertIDV2(version);
            certid.getCertDigest().setDigestMethod("http://www.w3.org/2000/09/xmldsig#sha1");
            certid.getCertDigest().setDigestValue(SBBufferUtils.digestToBinary160(certificate.getHashSHA1()));
            Result = FCertIDs.add_2(certid);
        }
        else
            Result = -1;
        return Result;
    }

    /**
     * hashAlgorithm picks both the digest method URI and how the value is computed. Only the two
     * cases in the switch use the certificate's own hash getters.
     */
    public final int addCertificate(TElX509Certificate certificate, short hashAlgorithm, short version)
    {
        int Result;
        byte[] hash;
        TElXMLCertIDV2 certid;
        TElHashFunction hashfunction;
        if (certificate != null)
        {
            certid = new TElXMLCertIDV2(version);
            try
            {
                certid.getCertDigest().setDigestMethod(SBXMLSec.digestMethodToURI(hashAlgorithm));
                // 1 selects SHA-1, 0 selects MD5; any other algorithm hashes the certificate binary
                switch (hashAlgorithm)
                {
                    case 1:
                        certid.getCertDigest().setDigestValue(SBBufferUtils.digestToBinary160(certificate.getHashSHA1()));
                        break;
                    case 0:
                        certid.getCertDigest().setDigestValue(SBBufferUtils.digestToBinary128(certificate.getHashMD5()));
                        break;
                    default:
                    {
                        hashfunction = new TElHashFunction(SBXMLSec.digestMethodToHashAlgorithm(hashAlgorithm), (TElCustomCryptoProvider)(null));
                        try
                        {
                            // Hashes getCertificateSize bytes from offset 0 of the certificate
                            // binary, so the digest covers exactly the encoded certificate.
                            hashfunction.update(certificate.getCertificateBinary(), 0, certificate.getCertificateSize());
                            hash = hashfunction.finish();
                            certid.getCertDigest().setDigestValue(hash);
                        }
                        finally
                        {
                            // Frees the hash function in finally, so it is released even when
                            // update or finish throws.
                            SBUtils.freeAndNil(new Object[]{hashfunction});
                        }
                    }
                }
            }
            catch (Throwable e)
            {
                // If setting the method or value fails, the half-built entry is freed and the
                // error is rethrown, so nothing is added to the list.
                SBUtils.freeAndNil(new Object[]{certid});
                throw e;
            }
            // Reached only after the digest has been set without error; the entry is appended and
            // its index returned.
            Result = FCertIDs.add_2(certid);
        }
        else
            Result = -1;
        return Result;
    }

    @Override public void assign(TElXMLAdESElement source)
    {
        // assign always throws, so a list cannot be copied through assign.
        throw new EElXMLAdESError("Not implemented");
    }

    /**
     * Each entry is freed before the list is emptied, because the list owns them. The null check
     * covers an instance made by the no-argument constructor.
     */
    @Override public void clear()
    {
        int i;
        super.clear();
        if (FCertIDs != null)
        {
            for (i = 0; i <= FCertIDs.getCount() - 1; i++)
            {
                ((TElXMLCertIDV2)(FCertIDs.getItem(i))).Free();
                FCertIDs.setItem(i, null);
            }
            FCertIDs.clear();
        }
    }

    public TElXMLCertIDListV2(short version)
    {
        // The default element name is SigningCertificateV2, with no prototype.
        super(version, "SigningCertificateV2", false);
        FCertIDs = new ArrayList();
    }

    public TElXMLCertIDListV2(short version, String name)
    {
        super(version, name, false);
        FCertIDs = new ArrayList();
    }

    public TElXMLCertIDListV2(short version, String name, boolean usePrototype)
    {
        super(version, name, usePrototype);
        FCertIDs = new ArrayList();
    }

    /**
     * Accepts only indexes from 0 to getCount()-1 and raises error 724995 otherwise. The entry is
     * freed before removal, so a caller must not keep using it after delete.
     */
    public final void delete(int index)
    {
        if ((index < 0) || (getCount() <= index))
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
        ((TElXMLCertIDV2)(FCertIDs.getItem(index))).Free();
        FCertIDs.removeAt(index);
    }

    @Override protected TElXMLAdESElement createInstance(short version)
    {
        // Returns an empty list with the default name, not this list's name or contents.
        return new TElXMLCertIDListV2(version);
    }

    @Override public void Destroy()
    {
        // clear frees the entries before the list itself is freed. freeAndNil takes a one-element
        // array, so the field is then set to whatever value it left there.
        clear();
        Object[] certIDsRef = {FCertIDs};
        SBUtils.freeAndNil(certIDsRef);
        FCertIDs = (ArrayList)(certIDsRef[0]);
        super.Destroy();
    }

    /**
     * Uses the same bounds check as delete and returns the owned entry itself, not a copy.
     */
    public final TElXMLCertIDV2 getCertID(int index)
    {
        if ((index < 0) || (getCount() <= index))
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
        return (TElXMLCertIDV2)(FCertIDs.getItem(index));
    }

    public final int getCount()
    {
        return FCertIDs.getCount();
    }

    /**
     * Returns the index of the first entry whose isMatch accepts the certificate, or -1 when none
     * does or the certificate is null. For example, with matches at indexes 1 and 3 the result is
     * 1.
     */
    public final int hasCertificate(TElX509Certificate certificate)
    {
        int i;
        int Result;
        Result = -1;
        if (certificate != null)
        {
            for (i = 0; i <= FCertIDs.getCount() - 1; i++)
                if (((TElXMLCertIDV2)(FCertIDs.getItem(i))).isMatch(certificate))
                {
                    Result = i;
                    break;
                }
        }
        return Result;
    }

    public final void insert(int index, TElXMLCertIDV2 certID)
    {
        // Unlike add, this does no null check; the index rules are those of ArrayList.insert.
        FCertIDs.insert(index, certID);
    }

    @Override public boolean isEmpty()
    {
        // A null list counts as empty, the same as a list with zero entries.
        return (FCertIDs == null) ? true : FCertIDs.getCount() == 0;
    }

    @Override public void loadFromXML(TElXMLDOMElement elem)
    {
        TElXMLDOMNode child;
        TElXMLCertIDV2 certID;
        super.loadFromXML(elem);
        // Only direct children that are elements named Cert become entries; each is created with
        // this list's FVersion, and other children are skipped.
        for (child = elem.getFirstChild(); child != null; child = child.getNextSibling())
        {
            // only element nodes
            if (child.getNodeType() != 1)
                continue;
            // The compare returns 0 on equality, so any other result means the local name is not
            // Cert.
            if (system.fpc_unicodestr_compare_equal(child.getLocalName(), "Cert") != 0)
                continue;
            certID = new TElXMLCertIDV2(FVersion);
            try
            {
                certID.loadFromXML((TElXMLDOMElement)(child));
                add(certID);
            }
            catch (Throwable e)
            {
                // When one child fails to parse, only that entry is freed and the error is
                // rethrown; entries added from earlier children stay in the list.
                SBUtils.freeAndNil(new Object[]{certID});
                throw e;
            }
        }
    }

    @Override public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement Result;
        int i;
        Result = super.saveToXML(doc, formatter);
        for (i = 0; i <= FCertIDs.getCount() - 1; i++)
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, Result, getCertID(i), doc);
        return Result;
    }

    /**
     * Leaves FCertIDs null. clear and isEmpty allow for that, but the other list methods need the
     * list to exist.
     */
    public TElXMLCertIDListV2()
    {
    }

    /**
     * Looks up create__fpcvirtualclassmethod__ on controlType, copies that binding into proc and
     * calls it, so the instance built follows controlType's version of that static method.
     */
    public static TElXMLCertIDListV2 create(Class<? extends TElXMLAdESElement> controlType, short version, String name, boolean usePrototype)
    {
        VirtualCreateProc proc = new VirtualCreateProc();
        FpcBaseProcVarType lookup = new VirtualCreateProc(controlType, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, short.class, String.class, boolean.class});
        lookup.fpcDeepCopy(proc);
        return proc.invoke(version, name, usePrototype);
    }

    public static TElXMLCertIDListV2 create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> controlType, short version, String name, boolean usePrototype)
    {
        return new TElXMLCertIDListV2(version, name, usePrototype);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Wraps the looked-up method so it can be called with version, name and usePrototype, and
     * casts its result to the list type.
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

        public final TElXMLCertIDListV2 invoke(short version, String name, boolean usePrototype)
        {
            return (TElXMLCertIDListV2)(invokeObjectFunc(new Object[]{version, name, usePrototype}));
        }
    }

}
