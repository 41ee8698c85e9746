/*
 * Holds the X.509 identification data of an XML-signature KeyInfo and reads it from, or writes it
 * to, an X509Data element. loadFromXML fills the issuer-serial, subject-name and SKI lists, the
 * CRL bytes and the certificate or certificate storage from child elements, and records in
 * FIncludeDataParams which kinds it found. saveToXML writes one group of children for each set
 * bit, always in the order issuer serials, SKIs, subject names, certificates, CRL. update rebuilds
 * the three identifier lists from the current certificate or storage, so after setCertificate or
 * setCertStorage the lists match the new certificates only once update has run. Destroy frees the
 * certificate and storage only when ownResources is set, and loading may switch that flag on.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.EElXMLError;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoX509Data extends TElXMLKeyInfoAsymmetricData
{
    /**
     * Bit mask of the data kinds to write: 0x01 issuer serials, 0x02 SKIs, 0x04 subject names,
     * 0x08 certificates, 0x10 CRL; loadFromXML rebuilds it from what it actually finds.
     */
    protected short FIncludeDataParams;
    protected boolean FIncludeKeyValue;
    /**
     * Holds TElXMLIssuerSerial objects that this instance creates and frees through
     * clearIssuerSerials.
     */
    protected ArrayList FIssuerSerials;
    /**
     * Holds TElRelativeDistinguishedName objects, one per subject name, freed through
     * clearSubjectRDNs.
     */
    protected ArrayList FSubjectRDNs;
    /**
     * Raw subject key identifiers, written base64-encoded as X509SKI children.
     */
    protected TElByteArrayList FSKIs;
    /**
     * Decoded CRL bytes; an empty array means no CRL, and saveToXML then writes no X509CRL child
     * even when bit 0x10 is set.
     */
    protected byte[] FCRLData;
    /**
     * Copied into every issuer serial just before it is written, so changing it affects the next
     * save without reloading.
     */
    protected boolean FHexSerialNumber;
    /**
     * When a storage is also present, saveToXML writes the storage's certificates and ignores this
     * one.
     */
    protected TElX509Certificate FCertificate;
    protected TElCustomCertStorage FCertStorage;
    protected TElXMLKeyInfoData FGeneratedKeyValue;
    
    /**
     * Resets the loaded or derived data but leaves the certificate, storage and FIncludeDataParams
     * alone; update also calls it, so update drops any CRL read earlier.
     */
    protected final void clear()
    {
        // The two object lists go through their own helpers because their items must be freed,
        // while the SKI byte arrays only need the list emptied.
        clearIssuerSerials();
        clearSubjectRDNs();
        FSKIs.clear();
        FCRLData = new byte[0];
        // The reference is only dropped here, not freed.
        FGeneratedKeyValue = null;
    }
    
    /**
     * Frees each issuer serial and nulls its slot before emptying the list, so no slot is left
     * pointing at a freed object.
     */
    protected final void clearIssuerSerials()
    {
        int i = 0;
        i = 0;
        while (i < FIssuerSerials.getCount())
        {
            ( (TElXMLIssuerSerial) FIssuerSerials.getItem(i)).Free();
            FIssuerSerials.setItem(i, null);
            i++;            
        }
        
        // The count is read on each pass, but it does not change until this call empties the list.
        FIssuerSerials.clear();
    }
    
    /**
     * Same pattern as clearIssuerSerials, applied to the subject-name list.
     */
    protected final void clearSubjectRDNs()
    {
        int i = 0;
        i = 0;
        while (i < FSubjectRDNs.getCount())
        { 
            ( (TElRelativeDistinguishedName) FSubjectRDNs.getItem(i)).Free();
            FSubjectRDNs.setItem(i, null);
            i++;            
        }
        FSubjectRDNs.clear();
    }
    
    /**
     * Starts with mask 0x0D = 0x01 | 0x04 | 0x08, so by default issuer serials, subject names and
     * certificates are written, but SKIs and the CRL are not.
     */
    public TElXMLKeyInfoX509Data(boolean ownResources)
    {
        super(ownResources);
        FIncludeDataParams = 0x0D;
        FIncludeKeyValue = true;
        FIssuerSerials = new ArrayList();
        FSubjectRDNs = new ArrayList();
        FSKIs = new TElByteArrayList();
        FCRLData = new byte[0];
        FHexSerialNumber = false;
        FCertificate = null;
        FCertStorage = null;
        FGeneratedKeyValue = null;
    }
    
    /**
     * Sets the same defaults as the single-argument constructor; the crypto provider manager given
     * here is later passed to every certificate and memory storage created during loading.
     */
    public TElXMLKeyInfoX509Data(boolean ownResources, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider)
    {
        super(ownResources, cryptoProviderManager, cryptoProvider);
        FIncludeDataParams = 0x0D;
        FIncludeKeyValue = true;
        FIssuerSerials = new ArrayList();
        FSubjectRDNs = new ArrayList();
        FSKIs = new TElByteArrayList();
        FCRLData = new byte[0];
        FHexSerialNumber = false;
        FCertificate = null;
        FCertStorage = null;
        FGeneratedKeyValue = null;
    }
    
    /**
     * Tears down in a set order: certificate and storage first, per ownership, then each list's
     * items, then the lists themselves, and the base class last.
     */
    @Override
    public void Destroy() 
    {
        // Without ownership the references are only dropped, so a certificate or storage supplied
        // by the caller stays usable.
        if (!getOwnResources())
        {
            FCertificate = null;
            FCertStorage = null;
        }
        else
        {
            // The one-element array lets freeAndNil hand back the reference, which is then copied
            // into the field.
            Object[] tempObject0 = {FCertificate};
            SBUtils.freeAndNil(tempObject0);
            FCertificate = (TElX509Certificate) tempObject0[0];
            
            Object[] tempObject1 = {FCertStorage};
            SBUtils.freeAndNil(tempObject1);
            FCertStorage = (TElCustomCertStorage) tempObject1[0];
        }    
        
        // The items must be freed before the list, because once the list is released there is no
        // way to reach them.
        clearIssuerSerials();
        Object[] tempObject2 = {FIssuerSerials};
        SBUtils.freeAndNil(tempObject2);
        FIssuerSerials = (ArrayList) tempObject2[0];

        clearSubjectRDNs();
        Object[] tempObject3 = {FSubjectRDNs};
        SBUtils.freeAndNil(tempObject3);
        FSubjectRDNs = (ArrayList) tempObject3[0];

        Object[] tempObject4 = {FSKIs};
        SBUtils.freeAndNil(tempObject4);
        FSKIs = (TElByteArrayList) tempObject4[0];
        
        // The CRL bytes go through the same array write-back pattern, via releaseArray.
        byte[][] tempArray = new byte[1][];
        tempArray[0] = FCRLData;
        SBUtils.releaseArray(tempArray);

        FCRLData = tempArray[0];
    
        FGeneratedKeyValue = null;
        
        super.Destroy();
    }
    
    public final int getIssuerSerialCount()
    {
        return FIssuerSerials.getCount();
    }
    
    public final int getSKICount()
    {
        return FSKIs.getCount();
    }
    
    public final int getSubjectRDNCount()
    {
        return FSubjectRDNs.getCount();
    }
    
    /**
     * Valid indexes run from 0 to getIssuerSerialCount() - 1; with two entries, index 2 or -1
     * raises EElXMLError.
     */
    public final TElRelativeDistinguishedName getIssuerRDN(int index)
    {
        if ((index < 0) || (getIssuerSerialCount() <= index))
        {
            throw new EElXMLError(724995, "Index out of bounds (%d).", index);
        }
        return ((TElXMLIssuerSerial) FIssuerSerials.getItem(index)).getIssuerRDN();
    }
    
    /**
     * Uses the same bounds rule as getIssuerRDN and returns the array held by the issuer-serial
     * entry.
     */
    public final byte[] getSerialNumber(int index)
    {
        if ((index < 0) || (getIssuerSerialCount() <= index))
        {
            throw new EElXMLError(724995, "Index out of bounds (%d).", index);
        }
        return ((TElXMLIssuerSerial)FIssuerSerials.getItem(index)).getSerialNumber();
    }
    
    /**
     * Checked against the SKI list's own count, which can differ from the issuer-serial count when
     * some certificates have no SKI.
     */
    public final byte[] getSKI(int index)
    {
        if ((index < 0) || (getSKICount() <= index))
        {
            throw new EElXMLError(724995, "Index out of bounds (%d).", index);
        }
        return FSKIs.getItem(index);
    }
    
    /**
     * Checked against the subject-name count, which loading fills independently of the issuer
     * serials.
     */
    public final TElRelativeDistinguishedName getSubjectRDN(int index)
    {
        if ((index < 0) || (getSubjectRDNCount() <= index))
        {
            throw new EElXMLError(724995, "Index out of bounds (%d).", index);
        }
        return (TElRelativeDistinguishedName) FSubjectRDNs.getItem(index);
    }
    
    /**
     * Replaces all identifier data with the contents of the given X509Data element; on any
     * exception the lists keep whatever was added before the failure.
     */
    @Override
    protected void loadFromXML(TElXMLDOMNode element)
    {
        TElXMLIssuerSerial issuerSerial;
        TElXMLDOMNode curChild;
        byte[] decCert = new byte[0];
        TElX509Certificate cert;
        
        TElRelativeDistinguishedName RDN;
        TElRelativeDistinguishedName tempVar;
        // Clearing happens before the checks, so a rejected element still leaves the lists empty.
        clear();
        if (element == null)
        {
            throw new EElXMLError(725003, "No XML element available.");
        }
        // The element is accepted when its local name is X509Data and either its namespace is the
        // XML-DSig URI or its prefix is ds; non-element nodes are rejected.
        if (!(element instanceof TElXMLDOMElement) || (system.fpc_unicodestr_compare_equal(element.getLocalName(), "X509Data") != 0) || ((system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") != 0) && (system.fpc_unicodestr_compare_equal(element.getPrefix(), "ds") != 0)))
        {
            throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", "X509Data");
        }
        // The mask is rebuilt from scratch: each child kind that is actually stored sets its bit,
        // so a load with only one certificate ends with mask 0x08.
        FIncludeDataParams = 0;
        try
        {
            curChild = element.getFirstChild();
            while (curChild != null)
            {
                // Only element nodes (type 1) in the DSig namespace, or with the ds prefix, are
                // looked at; text, comments and foreign elements are passed over.
                if ((curChild.getNodeType() == 0x00000001) && ((system.fpc_unicodestr_compare_equal(curChild.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0) || (system.fpc_unicodestr_compare_equal(curChild.getPrefix(), "ds") == 0)))
                {
                    // Child elements with unknown names are skipped rather than rejected.
                    if (system.fpc_unicodestr_compare_equal(curChild.getLocalName(), "X509IssuerSerial") != 0)
                    {
                        if (system.fpc_unicodestr_compare_equal(curChild.getLocalName(), "X509SubjectName") != 0)
                        {
                            if (system.fpc_unicodestr_compare_equal(curChild.getLocalName(), "X509SKI") != 0)
                            {
                                if (system.fpc_unicodestr_compare_equal(curChild.getLocalName(), "X509Certificate") != 0)
                                {
                                    if (system.fpc_unicodestr_compare_equal(curChild.getLocalName(), "X509CRL") == 0)
                                    {
                                        // The CRL is replaced rather than appended, so with
                                        // several X509CRL children only the last one is kept.
                                        FCRLData = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement) curChild));
                                        FIncludeDataParams |= 0x10;
                                    }
                                }
                                else
                                {
                                    // The shared buffer decCert is reused for each certificate and
                                    // SKI, and the finally block releases it.
                                    decCert = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement) curChild));
                                    // An empty or undecodable body creates no certificate and sets
                                    // no bit.
                                    if ((decCert != null ? decCert.length : 0) > 0) 
                                    {
                                        // The certificate gets no owner object, only the provider
                                        // manager, so it can use the same crypto back end as this
                                        // instance.
                                        cert = new TElX509Certificate(null);
                                        cert.setCryptoProviderManager(FCryptoProviderManager);
                                        try
                                        {
                                            cert.loadFromBuffer(decCert, 0, decCert != null ? decCert.length : 0);
                                            // The bit is set only after parsing succeeds, so a
                                            // failing certificate never marks certificate data as
                                            // present.
                                            FIncludeDataParams |= 0x08;
                                        }
                                        catch (Throwable e)
                                        {
                                            // On a parse error the new certificate is freed before
                                            // the exception is rethrown, so it does not leak.
                                            Object[] tempObject = {cert};
                                            SBUtils.freeAndNil(tempObject);
                                            cert = (TElX509Certificate) tempObject[0];
                                            throw e;
                                        }
                                        // Parsed certificates are created here, so when the caller
                                        // supplied no certificate or storage this instance becomes
                                        // their owner; Destroy then frees the certificate and
                                        // storage.
                                        if ((FCertificate == null) && (FCertStorage == null))
                                        {
                                            FOwnResources = true;
                                        }
                                        // Example with three certificates and nothing supplied:
                                        // the first becomes FCertificate, the second creates a
                                        // memory storage holding both, and the third goes straight
                                        // into that storage.
                                        if (FCertificate == null)
                                        {
                                            if (FCertStorage != null)
                                            {
                                                // The new object is freed right after add, so the
                                                // storage keeps its own instance.
                                                FCertStorage.add(cert, true);
                                                Object[] tempObject0 = {cert};
                                                SBUtils.freeAndNil(tempObject0);
                                                cert = (TElX509Certificate) tempObject0[0];
                                            }
                                            else
                                            {
                                                FCertificate = cert;
                                            }
                                        }
                                        else 
                                        {
                                            if (FCertStorage == null)
                                            { 
                                                FCertStorage = new TElMemoryCertStorage(null);
                                                FCertStorage.setCryptoProviderManager(FCryptoProviderManager);
                                            }                                            
                                            // FCertificate is copied into the storage and then
                                            // dropped (freed only when owned; a caller's stays
                                            // the caller's); saveToXML prefers the storage.
                                            FCertStorage.add(FCertificate, true);
                                            if (FOwnResources)
                                            {
                                                // The write-back array is thrown away, which is why
                                                // the next line clears the field by hand.
                                                SBUtils.freeAndNil(new Object[] {FCertificate});
                                            }
                                            FCertificate = null;
                                            
                                            FCertStorage.add(cert, true);
                                            Object[] tempObject1 = {cert};
                                            SBUtils.freeAndNil(tempObject1);
                                            cert = (TElX509Certificate) tempObject1[0];
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // SKI bodies use the same base64 decoding; an empty result is
                                // skipped instead of being stored as a zero-length identifier.
                                decCert = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement) curChild));
                                if ((decCert != null ? decCert.length : 0) > 0) 
                                {
                                    // Each stored SKI sets bit 2; the decCert reference moves into
                                    // the list, and the next child gets a fresh array from
                                    // convertFromBase64String.
                                    FSKIs.add(decCert);
                                    FIncludeDataParams |= 2;
                                }
                            }
                        }
                        else
                        {
                            
                            // The subject name is trimmed before parsing; if extractRDN yields no
                            // attributes, the RDN is freed and bit 4 stays clear.
                            tempVar = new TElRelativeDistinguishedName();
                            RDN = tempVar;
                            SBXMLSec.extractRDN(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement) curChild)), RDN);
                            if (RDN.getCount() > 0)
                            {
                                FSubjectRDNs.add_2(RDN);
                                FIncludeDataParams |= 4;
                            }
                            else 
                            {
                                Object[] tempObject1 = {RDN};
                                SBUtils.freeAndNil(tempObject1);
                                RDN = (TElRelativeDistinguishedName) tempObject1[0];
                            }
                            
                        }
                    }
                    else
                    {
                        // An issuer serial is kept only when it has an issuer name or a serial
                        // number; an entry with neither is freed at once.
                        issuerSerial = new TElXMLIssuerSerial();
                        issuerSerial.loadFromXML((TElXMLDOMElement) curChild);
                        if ((issuerSerial.getIssuerRDN().getCount() > 0) || ((issuerSerial.getSerialNumber() != null ? issuerSerial.getSerialNumber().length : 0) > 0))
                        {
                            FIssuerSerials.add_2(issuerSerial);
                            FIncludeDataParams |= 1;
                        }
                        else 
                        {
                            Object[] tempObject1 = {issuerSerial};
                            SBUtils.freeAndNil(tempObject1);
                            issuerSerial = (TElXMLIssuerSerial) tempObject1[0];
                        }
                        
                    }
                }
                // The next sibling is read after the current child is handled, and no child is
                // removed, so the walk visits each child once.
                curChild = curChild.getNextSibling();
            }
        }
        finally
        {
            // Runs on both normal exit and exceptions, releasing the last decoded buffer.
            byte[][] tempArray = new byte[1][];
            tempArray[0] = decCert;
            SBUtils.releaseArray(tempArray);

            decCert = tempArray[0];
        }
    }
    
    /**
     * Builds a new X509Data element in the DSig namespace, or returns null when FIncludeDataParams
     * is 0; the caller attaches the result.
     */
    @Override
    protected TElXMLDOMNode saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
    {
        byte[] rawData = new byte[0];
        int i = 0;
        TElXMLDOMElement Result;
        TElXMLDOMElement subElement;
        String text = "";
        if (document == null)
        {
            throw new EElXMLError(725002, "No XML document available.");
        }
        // The bits, not the list contents, decide whether an element is produced, so with the
        // default mask and nothing loaded the result is an X509Data with no children.
        if (FIncludeDataParams != 0)
        {
            Result = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "X509Data");
            try
            {
                // Each group is written through the getter, so a subclass overriding
                // getIncludeDataParams changes what is written.
                if (((short)(getIncludeDataParams() & 0x01)) > 0)
                {
                    for (i = 0; i < FIssuerSerials.getCount(); i++)
                    {
                        ((TElXMLIssuerSerial)FIssuerSerials.getItem(i)).setHexSerialNumber(getHexSerialNumber());
    			        // The formatter places each issuer-serial subtree, so indentation follows
    			        // whatever formatter was passed in.
    			        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter,Result, (TElXMLIssuerSerial) FIssuerSerials.getItem(i), document);
                    }
                }
                if (((short)(getIncludeDataParams() & 0x02)) > 0)
                {
                    for (i = 0; i < FSKIs.getCount(); i++)
                    {
                        subElement = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "X509SKI");
                        // SKIs are written base64-encoded and come back through the matching
                        // decode in loadFromXML.
                        text = SBXMLUtils.convertToBase64String(FSKIs.getItem(i));
                        TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter,Result, subElement, text, (short) 1);
                    }
                }
                if (((short)(getIncludeDataParams() & 0x04)) > 0)
                {
                        for (i = 0; i < FSubjectRDNs.getCount(); i++)
                        {
                            subElement = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "X509SubjectName");
                            // Subject names are turned into text by formatRDN, the counterpart of
                            // extractRDN in loadFromXML.
                            text = SBXMLSec.formatRDN((TElRelativeDistinguishedName) FSubjectRDNs.getItem(i));
                            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter,Result, subElement, text, (short) 0);
                        }
                }
                if (((short)(getIncludeDataParams() & 0x08)) > 0)
                {
                    // The storage takes precedence: when both are set, only the storage's
                    // certificates are written.
                    if (FCertStorage != null)
                    {
                        for (i = 0; i < FCertStorage.getCount(); i++)
                        {
                            subElement = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "X509Certificate");
                            // rawData is resized to the certificate's exact size before the copy,
                            // so no leftover bytes from a larger earlier certificate are encoded.
                            rawData = (byte[]) system.fpc_setlength_dynarr_generic(rawData, new byte[FCertStorage.getCertificate(i).getCertificateSize()], false, true);
                            SBBufferUtils.sbMove(FCertStorage.getCertificate(i).getCertificateBinary(), 0, rawData, 0, FCertStorage.getCertificate(i).getCertificateSize());
                            text = SBXMLUtils.convertToBase64String(rawData);
                            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter,Result, subElement, text, (short) 1);
                        }
                    }
                    else if (FCertificate != null)
                    {
                        subElement = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "X509Certificate");
			    	    // With no storage, the single certificate is encoded the same way, by size
			    	    // and binary copy.
			    	    rawData = (byte[]) system.fpc_setlength_dynarr_generic(rawData, new byte[getCertificate().getCertificateSize()], false, true); 
                        SBBufferUtils.sbMove(getCertificate().getCertificateBinary(), 0, rawData, 0, getCertificate().getCertificateSize());
    	                text = SBXMLUtils.convertToBase64String(rawData);
                        TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter,Result, subElement, text, (short) 1);
                    }
                }
                if (((short)(getIncludeDataParams() & 0x10)) > 0)
                {
                    // An empty CRL array writes nothing even when bit 0x10 is set, matching how
                    // loadFromXML treats empty data.
                    if ((getCRLData() != null ? getCRLData().length : 0) > 0)
                    {
                        subElement = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "X509CRL");
                        text = SBXMLUtils.convertToBase64String(FCRLData);
                        TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, Result, subElement, text, (short) 1);
                    }
                }
            }
            finally
            {
                // Releases the scratch byte buffer and the last text string whether the build
                // succeeded or threw.
                byte[][] tempArray = new byte[1][];
                tempArray[0] = rawData;
                SBUtils.releaseArray(tempArray);

                rawData = tempArray[0];
                
                String[] tempStrArray = new String[1];
                tempStrArray[0] = text;
                SBUtils.releaseString(tempStrArray);

                text = tempStrArray[0];
            }
        }
        else
        {
            // A zero mask means there is nothing to write, so the caller gets null instead of an
            // empty element.
            Result = null;
        }
        return Result;    
    }
    
    /**
     * Regenerates the issuer-serial, subject-name and SKI lists from the current certificates;
     * FIncludeDataParams is not changed, so it still decides which of them are written.
     */
    public final void update()
    {
        TElX509Certificate cert;
        TElXMLIssuerSerial issuerSerial;
        TElRelativeDistinguishedName RDN;
        TElRelativeDistinguishedName tempVar;
        int i = 0;
        
        // Starts from empty lists, so calling update twice does not duplicate entries.
        clear();
        if (FCertStorage == null)
        {
            // With neither certificate nor storage, the lists stay empty after clear.
            if (FCertificate != null)
            {
                issuerSerial = new TElXMLIssuerSerial();
                // The issuer name is copied with assign and the serial is cloned, so later changes
                // to the certificate do not change these entries.
                issuerSerial.getIssuerRDN().assign(getCertificate().getIssuerRDN());
                issuerSerial.setSerialNumber(SBBufferUtils.cloneArray(getCertificate().getSerialNumber()));
                FIssuerSerials.add_2(issuerSerial);
            
                
                tempVar = new TElRelativeDistinguishedName();
                RDN = tempVar;
                RDN.assign(getCertificate().getSubjectRDN());
                FSubjectRDNs.add_2(RDN);
            
                
                // The SKI is added only when bit 0x02 of the certificate's included-extensions
                // mask is set; otherwise that certificate adds nothing to the SKI list.
                if ((getCertificate().getExtensions().getIncluded() & 0x02) > 0)
                {
                    FSKIs.add(getCertificate().getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
                }
            }
        }
        else if ((FCertificate != null) && (FCertStorage.indexOf(FCertificate) < 0))
        {
            // A certificate set alongside a storage must be one of the storage's entries; a
            // certificate that is not in it is rejected instead of being silently left out.
            throw new EElXMLSecurityError(725762, "Signing Certificate not present in the Certificate Storage");
        }
        else
        {
            // When the storage is used, the lists come from every storage entry in storage order,
            // including the signing certificate, so each list index matches a storage index.
            for (i = 0; i < FCertStorage.getCount(); i++)
            {
                cert = FCertStorage.getCertificate(i);
        
                issuerSerial = new TElXMLIssuerSerial();
                issuerSerial.getIssuerRDN().assign(cert.getIssuerRDN());
                issuerSerial.setSerialNumber(SBBufferUtils.cloneArray(cert.getSerialNumber()));
                
                FIssuerSerials.add_2(issuerSerial);
            
                
                tempVar = new TElRelativeDistinguishedName();
                RDN = tempVar;
                RDN.assign(cert.getSubjectRDN());
                FSubjectRDNs.add_2(RDN);
            
                
                if ((cert.getExtensions().getIncluded() & 0x02) > 0)
                {
                    FSKIs.add(cert.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
                }
            }        
        }
    }

    /**
     * Binds the method named create__fpcvirtualclassmethod__ with these parameter types on cls
     * through FpcBaseProcVarType, copies the binding into local and calls it.
     */
    public static TElXMLKeyInfoX509Data create(Class<? extends TElXMLKeyInfoData> cls, boolean ownResources) 
    {
        final CreateProcVarOne local = new CreateProcVarOne();
        FpcBaseProcVarType tmp = new CreateProcVarOne(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class});
        ((CreateProcVarOne)tmp).fpcDeepCopy(local);
        return (local).invoke(ownResources);
    }

    /**
     * Same binding pattern as the one-flag create, with the four-parameter signature so that the
     * crypto provider manager and provider are passed along.
     */
    public static TElXMLKeyInfoX509Data create(Class<? extends TElXMLKeyInfoData> cls, boolean ownResources, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) 
    {
        final CreateProcVarTwo local = new CreateProcVarTwo();
        FpcBaseProcVarType tmp = new CreateProcVarTwo(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
        ((CreateProcVarTwo)tmp).fpcDeepCopy(local);
        return (local).invoke(ownResources, cryptoProviderManager, cryptoProvider);
    }

    /**
     * Ends the create chain for this class by calling the matching constructor directly.
     */
    public static TElXMLKeyInfoX509Data create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData> cls, boolean ownResources) 
    {
        return new TElXMLKeyInfoX509Data(ownResources);
    }

    /**
     * Gives a typed invoke over the generic procedure-variable base for the one-flag create.
     */
    private static final class CreateProcVarOne extends FpcBaseProcVarType  { 
        public CreateProcVarOne() {}
        
        public CreateProcVarOne(Object target, String name, Class<?>[] paramTypes) 
        {
            super(target, name, paramTypes);
        }
        
        public CreateProcVarOne(TMethod rec) 
        {
            super(rec);
        }

        public final TElXMLKeyInfoX509Data invoke(boolean ownResources) 
        {
            // The result of invokeObjectFunc is cast to this class, so the bound method must
            // return a TElXMLKeyInfoX509Data.
            return (TElXMLKeyInfoX509Data) invokeObjectFunc(new Object[] {ownResources});
        }
    }

    public static TElXMLKeyInfoX509Data create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData> cls, boolean ownResources, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) 
    {
        return new TElXMLKeyInfoX509Data(ownResources, cryptoProviderManager, cryptoProvider);
    }

    /**
     * Typed wrapper like CreateProcVarOne, for the create variant that takes provider arguments.
     */
    private static final class CreateProcVarTwo extends FpcBaseProcVarType  { 
        public CreateProcVarTwo() {}
        
        public CreateProcVarTwo(Object target, String name, Class<?>[] paramTypes) 
        {
            super(target, name, paramTypes);
        }
        
        public CreateProcVarTwo(TMethod rec) 
        {
            super(rec);
        }

        public final TElXMLKeyInfoX509Data invoke(boolean ownResources, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) 
        {
            return (TElXMLKeyInfoX509Data) invokeObjectFunc(new Object[] {ownResources, cryptoProviderManager, cryptoProvider});
        }
    }

    /**
     * Leaves every field at its Java default; unlike the other two constructors, the list fields
     * stay null and the mask stays 0.
     */
    public TElXMLKeyInfoX509Data() {}

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public byte[] getCRLData() {
        return FCRLData;
    }

    public TElCustomCertStorage getCertStorage() {
        return FCertStorage;
    }

    public TElX509Certificate getCertificate() {
        return FCertificate;
    }

    public TElXMLKeyInfoData getGeneratedKeyValue() {
        return FGeneratedKeyValue;
    }

    public boolean getHexSerialNumber() {
        return FHexSerialNumber;
    }

    /**
     * The mask getter is what saveToXML reads for each group.
     */
    public short getIncludeDataParams() {
        return FIncludeDataParams;
    }

    public boolean getIncludeKeyValue() {
        return FIncludeKeyValue;
    }

    /**
     * Only the reference is stored, so ownership follows ownResources, and the lists are not
     * rebuilt until update runs.
     */
    public void setCertStorage(TElCustomCertStorage Value) {
        FCertStorage = Value;
    }

    /**
     * Like setCertStorage, this takes the reference as given; if a storage is also set, update
     * requires this certificate to be one of its entries.
     */
    public void setCertificate(TElX509Certificate Value) {
        FCertificate = Value;
    }

    public void setHexSerialNumber(boolean Value) {
        FHexSerialNumber = Value;
    }

    /**
     * Takes any combination of bits 0x01 to 0x10, and bits outside those have no effect on
     * saveToXML; a later loadFromXML overwrites the value.
     */
    public void setIncludeDataParams(short Value) {
        FIncludeDataParams = Value;
    }

    public void setIncludeKeyValue(boolean Value) {
        FIncludeKeyValue = Value;
    }

}
