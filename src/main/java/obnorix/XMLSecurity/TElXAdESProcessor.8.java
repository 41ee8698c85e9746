package obnorix.XMLSecurity;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public abstract class TElXAdESProcessor extends TSBBaseObject
{
    protected TSBXAdESRetrieveCRLEvent FOnRetrieveCRL = new TSBXAdESRetrieveCRLEvent();
    protected TSBXAdESRetrieveOCSPResponseEvent FOnRetrieveOCSPResponse = new TSBXAdESRetrieveOCSPResponseEvent();
    protected TElMemoryCRLStorage FCachedCRLs = new TElMemoryCRLStorage();
    protected ArrayList FCachedOCSPResponses = new ArrayList();
    
    protected obnorix.XMLSecurity.TElXMLQualifyingProperties FQualifyingProperties;

    /**
     * Looks in the PKI cache first and asks the OnRetrieveCRL handler only on a miss. result[0] is
     * null when neither yields a CRL. A handler result that does not match pCRLRef throws, so a
     * wrong CRL never enters the cache.
     */
    protected final void doRetrieveCRL(String logicalName, TElXMLCRLRef pCRLRef, TElAbstractCRL[] result)
    {
        boolean freeObj = false;
        TElAbstractCRL Aresult = null;
        // Cleared up front so every early exit leaves a defined value.
        result[0] = null;
        // Lets loadPKICache fill FCachedCRLs before the lookup, so cached entries win over the
        // handler.
        loadPKICache();
        for (int i = 0; i <= (FCachedCRLs.getCount() - 1); i++)
        {
            if (pCRLRef.isMatch(FCachedCRLs.getCRL(i)))
            {
                result[0] = FCachedCRLs.getCRL(i);
                return;
            }
        }
        // the event counts as assigned once handler code is set
        if (FOnRetrieveCRL.method.code != null)
        {
            // The handler is called through a local copy of the event field.
            TSBXAdESRetrieveCRLEvent tmpOnRetrieveCRL = FOnRetrieveCRL;
            TElXAdESRetrieveCRLEventParams eventParams = new TElXAdESRetrieveCRLEventParams();
            try
            {
                // The handler starts with no CRL and ReleaseObj false. It sets CRL to supply one
                // and ReleaseObj to pass the object over for freeing here.
                eventParams.CRL = Aresult;
                eventParams.ReleaseObj = freeObj;
                tmpOnRetrieveCRL.invoke(this, logicalName, pCRLRef, eventParams);
                Aresult = eventParams.CRL;
                freeObj = eventParams.ReleaseObj;
            }
            finally
            {
                Object[] paramsHolder = {eventParams};
                SBUtils.freeAndNil(paramsHolder);
                eventParams = (TElXAdESRetrieveCRLEventParams)paramsHolder[0];
            }
            if (Aresult != null)
            {
                // Checked against the reference before caching, so the cache only ever holds CRLs
                // that matched a reference.
                if (!pCRLRef.isMatch(Aresult))
                {
                    throw new EElXMLAdESError(726289, "Retrieved CRL does not match specified CRLRef.");
                }
                // sameCRL dedupe keeps one cache entry per CRL when several references name the
                // same one.
                int idx = -1;
                for (int i = 0; i <= (FCachedCRLs.getCount() - 1); i++)
                {
                    if (FCachedCRLs.getCRL(i).sameCRL(Aresult, true))
                    {
                        idx = i;
                        break;
                    }
                }
                if (idx < 0)
                {
                    idx = FCachedCRLs.getCount();
                    FCachedCRLs.add(Aresult);
                }
                // The caller always gets the cache's instance, whether it was already there or was
                // just added.
                result[0] = FCachedCRLs.getCRL(idx);
                if (freeObj)
                {
                    Object[] crlHolder = {Aresult};
                    SBUtils.freeAndNil(crlHolder);
                    Aresult = (TElAbstractCRL)crlHolder[0];
                }
            }
        }
    }

    /**
     * Same flow as doRetrieveCRL for OCSP responses, using equalsTo for dedupe. The cache keeps
     * its own copy, not the handler's object.
     */
    protected final void doRetrieveOCSPResponse(String logicalName, TElXMLOCSPRef pOCSPRef, TElOCSPResponse[] result)
    {
        boolean freeObj = false;
        TElOCSPResponse Aresult = null;
        // Cleared up front so every early exit leaves a defined value.
        result[0] = null;
        loadPKICache();
        for (int i = 0; i <= (FCachedOCSPResponses.getCount() - 1); i++)
        {
            if (pOCSPRef.isMatch((TElOCSPResponse)FCachedOCSPResponses.getItem(i)))
            {
                result[0] = (TElOCSPResponse)FCachedOCSPResponses.getItem(i);
                return;
            }
        }
        // the event counts as assigned once handler code is set
        if (FOnRetrieveOCSPResponse.method.code != null)
        {
            TSBXAdESRetrieveOCSPResponseEvent tmpOnRetrieveOCSPResponse = FOnRetrieveOCSPResponse;
            TElXAdESRetrieveOCSPResponseEventParams eventParams = new TElXAdESRetrieveOCSPResponseEventParams();
            try
            {
                // The handler starts with no response and ReleaseObj false. It may set ReleaseObj
                // to pass its object over for freeing.
                eventParams.OCSPResponse = Aresult;
                eventParams.ReleaseObj = freeObj;
                tmpOnRetrieveOCSPResponse.invoke(this, logicalName, pOCSPRef, eventParams);
                Aresult = eventParams.OCSPResponse;
                freeObj = eventParams.ReleaseObj;
            }
            finally
            {
                Object[] paramsHolder = {eventParams};
                SBUtils.freeAndNil(paramsHolder);
                eventParams = (TElXAdESRetrieveOCSPResponseEventParams)paramsHolder[0];
            }
            if (Aresult != null)
            {
                // A response that does not match the reference throws 726290 and is not cached.
                if (!pOCSPRef.isMatch(Aresult))
                {
                    throw new EElXMLAdESError(726290, "Retrieved OCSP response does not match specified OCSPRef.");
                }
                int idx = -1;
                for (int i = 0; i <= (FCachedOCSPResponses.getCount() - 1); i++)
                {
                    if (Aresult.equalsTo((TElOCSPResponse)FCachedOCSPResponses.getItem(i)))
                    {
                        idx = i;
                        break;
                    }
                }
                if (idx >= 0)
                {
                    result[0] = (TElOCSPResponse)FCachedOCSPResponses.getItem(idx);
                }
                else
                {
                    // New entries are a fresh object filled by assign, so freeing the handler's
                    // Aresult below leaves the cached copy and result[0] intact.
                    result[0] = new TElOCSPResponse();
                    FCachedOCSPResponses.add_2(result[0]);
                    result[0].assign(Aresult);
                }
                if (freeObj)
                {
                    Object[] responseHolder = {Aresult};
                    SBUtils.freeAndNil(responseHolder);
                    Aresult = (TElOCSPResponse)responseHolder[0];
                }
            }
        }
    }


    /**
     * Pushes a node's element ancestors outermost first. It recurses before pushing, so the
     * root-most element sits lowest on the formatter stack. The climb stops at the parent of
     * FSignedInfoElement, so that node is pushed but nothing above it.
     */
    public static final void reInitFormatterBackwardPush(AdESFormatterState state, TElXMLDOMNode node)
    {
        if (node.getParentNode() != null)
        {
            if (state.self.FSignedInfoElement.getParentNode() != node)
            {
                reInitFormatterBackwardPush(state, node.getParentNode());
            }
        }
        // Only element nodes are pushed. Document and other node types are skipped.
        if (node.getNodeType() == 1 /* ntElement */)
        {
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, state.Formatter, (TElXMLDOMElement)node);
        }
    }

    /**
     * Rebuilds the formatter's element stack so that output inserted under node is indented for
     * its depth. A null formatter leaves everything untouched.
     */
    protected final void reInitFormatter(TElXMLCustomFormatter formatter, TElXMLDOMElement node)
    {
        AdESFormatterState _self = new AdESFormatterState();
        _self.self = this;

        _self.Formatter = formatter;
        if (_self.Formatter != null)
        {
            TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, _self.Formatter);
            // A null entry marks the bottom of the stack before any ancestors go on it.
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, _self.Formatter, null);
            if (node != null)
            {
                // Starts from the parent, so node itself is not pushed here.
                if ((node.getParentNode() != null) || (_self.self.FSignedInfoElement != null))
                {
                    reInitFormatterBackwardPush(_self, node.getParentNode());
                }
            }
        }
    }

    /**
     * Makes sure QualifyingProperties/UnsignedProperties/UnsignedSignatureProperties all exist in
     * the DOM. Each missing level is created in turn, parent first, because the child is attached
     * to the parent's element.
     */
    protected final void ensureUnsignedSignatureProperties(TElXMLCustomFormatter formatter)
    {
        // Throws 726285 when there are no qualifying properties or they have no XML element yet,
        // since there is nothing to attach to.
        if ((FQualifyingProperties == null) || (FQualifyingProperties.getXMLElement() == null))
        {
            throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
        }
        if (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement() == null)
        {
            TElXMLDOMDocument element_doc = FQualifyingProperties.getXMLElement().getOwnerDocument();
            if (FQualifyingProperties.getUnsignedProperties().getXMLElement() == null)
            {
                reInitFormatter(formatter, FQualifyingProperties.getXMLElement());
                TElXMLDOMNode node = FQualifyingProperties.getXMLElement().getLastChild();
                // If the last child is a whitespace-only text node, the new element is inserted
                // before it. This keeps the closing tag's indentation after the new element.
                // Otherwise it is appended.
                if (((node == null) || (node.getNodeType() != 3 /* ntText */)) || !SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(node.getNodeValue())))
                {
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, FQualifyingProperties.getXMLElement(), FQualifyingProperties.getUnsignedProperties(), element_doc);
                }
                else
                {
                    TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, FQualifyingProperties.getXMLElement(), node, FQualifyingProperties.getUnsignedProperties(), element_doc);
                }
            }
            // Checked again because creating UnsignedProperties above may already have produced
            // this element.
            if (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement() == null)
            {
                reInitFormatter(formatter, FQualifyingProperties.getUnsignedProperties().getXMLElement());
                TElXMLDOMNode node = FQualifyingProperties.getUnsignedProperties().getXMLElement().getLastChild();
                if (((node == null) || (node.getNodeType() != 3 /* ntText */)) || !SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(node.getNodeValue())))
                {
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, FQualifyingProperties.getUnsignedProperties().getXMLElement(), FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties(), element_doc);
                }
                else
                {
                    TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, FQualifyingProperties.getUnsignedProperties().getXMLElement(), node, FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties(), element_doc);
                }
            }
        }
    }

    /**
     * Resolves each CertID through doRetrieveCertificate and adds every certificate found to
     * state.Certs. An identity check via indexOf skips certificates already present.
     */
    public static final void addCertificateRefs(AdESCertificateState state, TElXMLCompleteCertificateRefs refs)
    {
        if (!refs.isEmpty())
        {
            TElX509Certificate cert = null;
            for (int i = 0; i <= (refs.getCertRefs().getCount() - 1); i++)
            {
                TElXMLCertID cID = refs.getCertRefs().getCertID(i);
                // The slot is seeded with the previous iteration's certificate, not null.
                TElX509Certificate[] certOut = new TElX509Certificate[1];
                {
                    certOut[0] = cert;
                    state.self.doRetrieveCertificate(cID.getURI(), cID, certOut);
                    cert = certOut[0];
                }
                if ((cert != null) && (state.Certs.indexOf(cert) < 0))
                {
                    state.Certs.add(cert, true);
                }
            }
        }
    }

    /**
     * The CertIDV2 counterpart of addCertificateRefs, with the same seeding and dedupe.
     */
    public static final void addCertificateRefsV2(AdESCertificateState state, TElXMLCertIDListV2 refs)
    {
        if (!refs.isEmpty())
        {
            TElX509Certificate cert = null;
            for (int i = 0; i <= (refs.getCount() - 1); i++)
            {
                TElXMLCertIDV2 cID = refs.getCertID(i);
                TElX509Certificate[] certOut = new TElX509Certificate[1];
                {
                    certOut[0] = cert;
                    state.self.doRetrieveCertificateV2(cID.getURI(), cID, certOut);
                    cert = certOut[0];
                }
                if ((cert != null) && (state.Certs.indexOf(cert) < 0))
                {
                    state.Certs.add(cert, true);
                }
            }
        }
    }

    /**
     * Adds embedded certificates directly, with no retrieval, skipping ones already in the
     * storage.
     */
    public static final void addCertificateValues(AdESCertificateState state, TElXMLCertificateValues values)
    {
        if (!values.isEmpty())
        {
            for (int i = 0; i <= (values.getEncapsulatedX509Certificates().getCount() - 1); i++)
            {
                TElX509Certificate cert = values.getEncapsulatedX509Certificates().getCertificate(i);
                if (state.Certs.indexOf(cert) < 0)
                {
                    state.Certs.add(cert, true);
                }
            }
        }
    }

    /**
     * Collects certificates from KeyInfo, the signing certificates, certified roles and then the
     * unsigned properties into the given storage. Duplicates by identity are skipped. Certificates
     * referenced but not embedded may trigger the certificate retrieval handler.
     */
    public void extractAllCertificates(TElCustomCertStorage certificates)
    {
        AdESCertificateState _self = new AdESCertificateState();
        _self.self = this;

        _self.Certs = certificates;
        if (_self.self.FKeyInfo != null)
        {
            _self.self.FKeyInfo.extractAllCertificates(_self.Certs);
        }
        if (_self.self.FSigningCertificates != null)
        {
            for (int i = 0; i <= (_self.self.FSigningCertificates.getCount() - 1); i++)
            {
                TElX509Certificate cert = _self.self.FSigningCertificates.getCertificate(i);
                if (_self.Certs.indexOf(cert) < 0)
                {
                    _self.Certs.add(cert, true);
                }
            }
        }
        if ((_self.self.FSignerRole != null) && !_self.self.FSignerRole.isEmpty())
        {
            try
            {
                for (int i = 0; i <= (_self.self.FSignerRole.getCertifiedRoles().getCount() - 1); i++)
                {
                    TElX509Certificate cert = _self.self.FSignerRole.getCertifiedRoles().getCertificate(i);
                    if (_self.Certs.indexOf(cert) < 0)
                    {
                        _self.Certs.add(cert, true);
                    }
                }
            }
            catch (Exception e)
            {
                if ((SBBaseClasses.defaultExceptionHandler(e, _self.self.getInternalObjectID())))
                {
                    throw e;
                }
            }
        }
        if (_self.self.FQualifyingProperties != null)
        {
            // Embedded certificate values are read only for forms at or above 7. References are
            // read at 5 or above.
            if (SBXMLAdES.xAdESFormGreaterOrEqual(_self.self.FXAdESForm, (short)7))
            {
                addCertificateValues(_self, _self.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues());
                if (_self.self.FXAdESVersion >= 3)
                {
                    addCertificateValues(_self, _self.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues());
                }
            }
            if (SBXMLAdES.xAdESFormGreaterOrEqual(_self.self.FXAdESForm, (short)5))
            {
                // Extended forms carry the V2 reference elements, so the matching list type is
                // read.
                if (!SBXMLAdES.isExtendedXAdESForm(_self.self.FXAdESForm))
                {
                    addCertificateRefs(_self, _self.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs());
                }
                else
                {
                    addCertificateRefsV2(_self, _self.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefsV2());
                }
                if (_self.self.FXAdESVersion != 1)
                {
                    if (!SBXMLAdES.isExtendedXAdESForm(_self.self.FXAdESForm))
                    {
                        addCertificateRefs(_self, _self.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefs());
                    }
                    else
                    {
                        addCertificateRefsV2(_self, _self.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefsV2());
                    }
                }
            }
            // Timestamp validation data is read only when FXAdESVersion is 4 or higher.
            if (_self.self.FXAdESVersion >= 4)
            {
                TElXMLTimeStampValidationDataList tsValidationDataList = _self.self.getTimeStampValidationDataList();
                for (int i = 0; i <= (tsValidationDataList.getCount() - 1); i++)
                {
                    addCertificateValues(_self, tsValidationDataList.getTimeStampValidationData(i).getCertificateValues());
                }
            }
        }
    }


    /**
     * Linear sameCRL scan. Used as the duplicate test for the storage being filled.
     */
    public static final boolean crlListContains(AdESCrlState state, TElAbstractCRL pCRL)
    {
        for (int i = 0; i <= (state.CRLs.getCount() - 1); i++)
        {
            if (state.CRLs.getCRL(i).sameCRL(pCRL, true))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Each CRL reference may go to the cache or the OnRetrieveCRL handler through doRetrieveCRL. A
     * mismatching handler result throws from there. A null result is skipped.
     */
    public static final void addRevocationRefs(AdESCrlState state, TElXMLCompleteRevocationRefs refs)
    {
        if (!refs.isEmpty())
        {
            TElAbstractCRL crl = null;
            for (int i = 0; i <= (refs.getCRLRefs().getCount() - 1); i++)
            {
                TElXMLCRLRef pCRLRef = refs.getCRLRefs().getCRLRef(i);
                TElAbstractCRL[] crlOut = new TElAbstractCRL[1];
                {
                    crlOut[0] = crl;
                    state.self.doRetrieveCRL(pCRLRef.getCRLIdentifier().getURI(), pCRLRef, crlOut);
                    crl = crlOut[0];
                }
                if ((crl != null) && !crlListContains(state, crl))
                {
                    state.CRLs.add(crl);
                }
            }
        }
    }

    public static final void addRevocationValues(AdESCrlState state, TElXMLRevocationValues vals)
    {
        if (!vals.isEmpty())
        {
            for (int i = 0; i <= (vals.getCRLValues().getCount() - 1); i++)
            {
                TElAbstractCRL crl = vals.getCRLValues().getCRL(i);
                if (!crlListContains(state, crl))
                {
                    state.CRLs.add(crl);
                }
            }
        }
    }

    /**
     * Same form and version gating as extractAllCertificates: embedded values first, then
     * references, then timestamp validation data. Duplicates are skipped via sameCRL.
     */
    public void extractAllCRLs(TElCustomCRLStorage storage)
    {
        AdESCrlState _self = new AdESCrlState();
        _self.self = this;

        _self.CRLs = storage;
        if (_self.self.FQualifyingProperties != null)
        {
            if (SBXMLAdES.xAdESFormGreaterOrEqual(_self.self.FXAdESForm, (short)7))
            {
                addRevocationValues(_self, _self.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues());
                if (_self.self.FXAdESVersion >= 3)
                {
                    addRevocationValues(_self, _self.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues());
                }
            }
            if (SBXMLAdES.xAdESFormGreaterOrEqual(_self.self.FXAdESForm, (short)5))
            {
                addRevocationRefs(_self, _self.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs());
                if (_self.self.FXAdESVersion != 1)
                {
                    addRevocationRefs(_self, _self.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs());
                }
            }
            if (_self.self.FXAdESVersion >= 4)
            {
                TElXMLTimeStampValidationDataList tsValidationDataList = _self.self.getTimeStampValidationDataList();
                for (int i = 0; i <= (tsValidationDataList.getCount() - 1); i++)
                {
                    addRevocationValues(_self, tsValidationDataList.getTimeStampValidationData(i).getRevocationValues());
                }
            }
        }
    }


    /**
     * Linear equalsTo scan over the collected OCSP responses.
     */
    public static final boolean ocspListContains(AdESOcspState state, TElOCSPResponse pOCSPResponse)
    {
        for (int i = 0; i <= (state.OCSPResponses.getCount() - 1); i++)
        {
            if (pOCSPResponse.equalsTo((TElOCSPResponse)state.OCSPResponses.getItem(i)))
            {
                return true;
            }
        }
        return false;
    }
}
