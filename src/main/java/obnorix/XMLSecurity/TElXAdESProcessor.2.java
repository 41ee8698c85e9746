package obnorix.XMLSecurity;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public abstract class TElXAdESProcessor extends TSBBaseObject {
    protected int FXAdESOptions = 0;
    protected short FXAdESVersion = 1;
    protected short FXAdESForm = 1;
    protected TElXMLQualifyingProperties FQualifyingProperties = null;

    /**
     * Adds references to the given certificates to the CompleteCertificateRefs
     * (CompleteCertificateRefsV2 for extended XAdES forms) unsigned signature property.
     * Does nothing when the storage is null or empty.
     *
     * @param storage certificates to add references to.
     * @param digestAlgorithm digest algorithm used to calculate the certificate hash for the reference.
     * @param formatter formatter used when writing the property.
     */
    public final void addCompleteCertificateRefs(TElCustomCertStorage storage, short digestAlgorithm, TElXMLCustomFormatter formatter) {
        TElXMLCertIDListV2 useCertRefsV2;
        if (storage == null || storage.getCount() == 0) {
            return;
        }

        // Forms 8 and 16 are always rejected. Both form checks run before
        // ensureUnsignedSignatureProperties, so a rejected call leaves the XML and the property
        // objects untouched.
        if (FXAdESForm == 8 ||
            FXAdESForm == 16) {
            throw new EElXMLAdESError(726291,
                    "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }

        // A form above 5 is rejected only when a SigAndRefs or RefsOnly timestamp, in either
        // version, already exists. FQualifyingProperties and its unsigned properties are
        // dereferenced without a null check, so they must already be set when the form is above 5.
        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5) &&
            ((FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() > 0)
            )) {
            throw new EElXMLAdESError(726291,
                    "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }

        // This must run before the refs container is read below, because the getter chain assumes
        // the unsigned signature properties exist.
        ensureUnsignedSignatureProperties(formatter);

        TElXMLCompleteCertificateRefs useCertRefs = null;
        // The form decides whether the V1 or the V2 container is filled. The same test is repeated
        // in the loop and when writing, so FXAdESForm must not change during the call, or the null
        // container would be used.
        if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm)) {
            useCertRefs = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs();
            useCertRefsV2 = null;
        } else {
            useCertRefsV2 = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefsV2();
        }

        String uri = "";
        // storage.getCount() is read once, so stop holds the count minus one for the whole loop.
        for (int i = 0, stop = storage.getCount() - 1; i <= stop; i++) {
            final String[] stringRef = new String[1];
            stringRef[0] = "";
            TElX509Certificate cert = storage.getCertificate(i);
            // The one-element array lets doStoreCertificate supply a URI for this certificate. It
            // starts empty, so if the callback leaves it alone the reference gets an empty URI.
            doStoreCertificate(cert, stringRef);
            uri = stringRef[0];

            if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm)) {
                // The certificate is fetched from storage again here rather than reusing cert.
                // Both calls must return the same item for the stored URI to match the reference.
                // Bit 1 of FXAdESOptions is passed as the flag.
                int certRefIdx = useCertRefs.getCertRefs().addCertificate(storage.getCertificate(i), digestAlgorithm, (FXAdESOptions & 1) == 1, FXAdESVersion);
                // The URI is recorded only when FXAdESVersion is not 1; for version 1 the value
                // from doStoreCertificate is ignored.
                if (FXAdESVersion != 1) {
                    useCertRefs.getCertRefs().getCertID(certRefIdx).setURI(uri);
                }
            } else {
                int certRefIdx = useCertRefsV2.addCertificate(storage.getCertificate(i), digestAlgorithm, FXAdESVersion);
                if (FXAdESVersion != 1) {
                    useCertRefsV2.getCertID(certRefIdx).setURI(uri);
                }
            }
        }

        {
          // After the loops uri holds only the last item's value. It is released here and not used
          // again.
          final String[] stringRef = new String[1];
          stringRef[0] = uri;
          SBUtils.releaseString(stringRef);
          uri = stringRef[0];
        }
        TElXMLDOMNode beforeElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
        TElXMLDOMElement insertBeforeElement = null;

        // the new property goes before the first element child not listed here
        if (beforeElement != null) {
            TElXMLDOMNode child = beforeElement.getFirstChild();
            while (child != null) {
                if (child.getNodeType() == 1) {
                    final String localName = child.getLocalName();
                    if ((system.fpc_unicodestr_compare_equal(localName, "CounterSignature") != 0) &&
                        (system.fpc_unicodestr_compare_equal(localName, "SignaturePolicyStore") != 0) &&
                        (system.fpc_unicodestr_compare_equal(localName, "TimeStampValidationData") != 0) &&
                        (system.fpc_unicodestr_compare_equal(localName, "SignatureTimeStamp") != 0)
                    ) {
                        insertBeforeElement = (TElXMLDOMElement) child;
                        break;
                    }
                }

                child = child.getNextSibling();
            }
        }

        if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm)) {
            // An existing element is replaced in place and keeps its position; only a newly
            // created element is positioned using insertBeforeElement.
            if (useCertRefs.getXMLElement() == null)
                if (insertBeforeElement == null)
                    appendUnsignedSignatureProperty(useCertRefs, formatter);
                else
                    insertBeforeUnsignedSignatureProperty(useCertRefs, insertBeforeElement, formatter);
            else
                replaceUnsignedSignatureProperty(useCertRefs, formatter);
        } else {
            // Same placement rule for the V2 container: an existing element is replaced in place,
            // and a new one is inserted or appended.
            if (useCertRefsV2.getXMLElement() == null)
                if (insertBeforeElement == null)
                    appendUnsignedSignatureProperty(useCertRefsV2, formatter);
                else
                    insertBeforeUnsignedSignatureProperty(useCertRefsV2, insertBeforeElement, formatter);
            else
                replaceUnsignedSignatureProperty(useCertRefsV2, formatter);
        }

        // Reloading keeps the property objects in step with the XML that was just appended,
        // inserted or replaced.
        reloadUnsignedSignatureProperties();
    }

    /**
     * Adds Attribute Revocation Refs to the unsigned signature properties.
     *
     * @param storage specifies the list of CRLs to add references to.
     * @param responses specifies the list of OCSP responses to add references to.
     */
    public final void addAttributeRevocationRefs(TElCustomCRLStorage storage, ArrayList responses) {
        // Defaults: digest algorithm 1, derEncode true and a null formatter.
        addAttributeRevocationRefs(storage, responses, (short) 1, true, null);
    }

    /**
     * Adds Attribute Revocation Refs to the unsigned signature properties.
     * Does nothing when there are neither CRLs nor OCSP responses.
     *
     * @param storage specifies the list of CRLs to add references to.
     * @param responses specifies the list of OCSP responses to add references to.
     * @param digestAlgorithm specifies the digest algorithm used to calculate the hash for the
     *                reference.
     * @param derEncode flag passed on when adding each OCSP reference.
     * @param formatter formatter used when writing the property.
     */
    public final void addAttributeRevocationRefs(TElCustomCRLStorage storage, ArrayList responses, short digestAlgorithm, boolean derEncode, TElXMLCustomFormatter formatter) {
        TElXMLCompleteRevocationRefs useRevRefs;
        // Either list may be null or empty as long as the other has items. Each loop below checks
        // for null on its own, and a non-null empty list simply loops zero times.
        if ((storage == null || storage.getCount() == 0) &&
            (responses == null || responses.getCount() == 0)) {
            return;
        }

        if (FXAdESForm == 8 ||
            FXAdESForm == 16) {
            throw new EElXMLAdESError(726291,
                    "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }

        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5) &&
            ((FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() > 0)
            )) {
            throw new EElXMLAdESError(726291,
                    "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }

        ensureUnsignedSignatureProperties(formatter);
        // Attribute revocation refs use the same TElXMLCompleteRevocationRefs type as complete
        // revocation refs, so the CRL and OCSP filling below is shared in shape.
        useRevRefs = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs();

        int idx;

        String uri = "";
        if (storage != null) {
            int stop = storage.getCount() - 1;
            for (idx = 0; idx <= stop; idx++) {
                final String[] stringRef = new String[1];
                stringRef[0] = "";
                TElAbstractCRL crl = storage.getCRL(idx);
                // doStoreCRL may fill the one-element array with a URI; if it does not, the
                // reference gets an empty URI.
                doStoreCRL(crl, stringRef);
                uri = stringRef[0];
                // CRL references are always added before OCSP references. The index returned by
                // addCRL is used to attach the URI to the reference just created, not to the last
                // one in the list.
                int crlRefIdx = useRevRefs.getCRLRefs().addCRL(storage.getCRL(idx), digestAlgorithm, FXAdESVersion);
                useRevRefs.getCRLRefs().getCRLRef(crlRefIdx).getCRLIdentifier().setURI(uri);
            }
        }

        if (responses != null) {
            int stop = responses.getCount() - 1;
            for (idx = 0; idx <= stop; idx++) {
                final String[] stringRef = new String[1];
                stringRef[0] = "";
                // Every item in responses must be a TElOCSPResponse; any other item makes the cast
                // throw a ClassCastException. CRL references already added by then remain in the
                // object, though the XML is not yet written.
                TElOCSPResponse resp = (TElOCSPResponse) responses.getItem(idx);
                // doStoreOCSPResponse may fill the one-element array with a URI; if it does not,
                // the reference gets an empty URI.
                doStoreOCSPResponse(resp, stringRef);
                uri = stringRef[0];
                int ocspRefIdx = useRevRefs.getOCSPRefs().addOCSP(resp, derEncode, digestAlgorithm, FXAdESVersion);
                useRevRefs.getOCSPRefs().getOCSPRef(ocspRefIdx).getOCSPIdentifier().setURI(uri);
            }
        }

        {
          final String[] stringRef = new String[1];
          stringRef[0] = uri;
          SBUtils.releaseString(stringRef);
          uri = stringRef[0];
        }
        // An insertion position is computed only when the property has no element yet; an existing
        // one is replaced where it stands.
        if (useRevRefs.getXMLElement() == null) {
            TElXMLDOMNode beforeElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
            TElXMLDOMElement insertBeforeElement = null;

            // the new property goes before the first element child not listed here
            if (beforeElement != null) {
                TElXMLDOMNode child = beforeElement.getFirstChild();
                while (child != null) {
                    if (child.getNodeType() == 1) {
                        final String localName = child.getLocalName();
                        // In addition to the names the certificate refs skip, this list skips the
                        // certificate refs, CompleteRevocationRefs and the attribute certificate
                        // refs. As a result the attribute revocation refs are placed after all of
                        // them.
                        if ((system.fpc_unicodestr_compare_equal(localName, "CounterSignature") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "SignaturePolicyStore") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "TimeStampValidationData") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "SignatureTimeStamp") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "CompleteCertificateRefs") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "CompleteCertificateRefsV2") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "CompleteRevocationRefs") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "AttributeCertificateRefs") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "AttributeCertificateRefsV2") != 0)
                        ) {
                            insertBeforeElement = (TElXMLDOMElement) child;
                            break;
                        }
                    }

                    child = child.getNextSibling();
                }
            }

            if (insertBeforeElement == null)
                appendUnsignedSignatureProperty(useRevRefs, formatter);
            else
                insertBeforeUnsignedSignatureProperty(useRevRefs, insertBeforeElement, formatter);
        } else {
            replaceUnsignedSignatureProperty(useRevRefs, formatter);
        }

        reloadUnsignedSignatureProperties();
    }

    /**
     * Adds Complete Revocation Refs to the unsigned signature properties.
     *
     * @param storage specifies the list of CRLs to add references to.
     * @param responses specifies the list of OCSP responses to add references to.
     */
    public final void addCompleteRevocationRefs(TElCustomCRLStorage storage, ArrayList responses) {
        // Defaults: digest algorithm 1, derEncode true and a null formatter.
        addCompleteRevocationRefs(storage, responses, (short) 1, true, null);
    }

    /**
     * Adds Complete Revocation Refs to the unsigned signature properties.
     * Does nothing when there are neither CRLs nor OCSP responses.
     *
     * @param storage specifies the list of CRLs to add references to.
     * @param responses specifies the list of OCSP responses to add references to.
     * @param digestAlgorithm specifies the digest algorithm used to calculate the hash for the
     *                reference.
     * @param derEncode flag passed on when adding each OCSP reference.
     * @param formatter formatter used when writing the property.
     */
    public final void addCompleteRevocationRefs(TElCustomCRLStorage storage, ArrayList responses, short digestAlgorithm, boolean derEncode, TElXMLCustomFormatter formatter) {
        TElXMLCompleteRevocationRefs useRevRefs;
        if ((storage == null || storage.getCount() == 0) &&
            (responses == null || responses.getCount() == 0)) {
            return;
        }

        if (FXAdESForm == 8 ||
            FXAdESForm == 16) {
            throw new EElXMLAdESError(726291,
                    "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }

        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5) &&
            ((FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() > 0)
            )) {
            throw new EElXMLAdESError(726291,
                    "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }

        ensureUnsignedSignatureProperties(formatter);
        useRevRefs = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs();

        int idx;

        String uri = "";
        if (storage != null) {
            int stop = storage.getCount() - 1;
            for (idx = 0; idx <= stop; idx++) {
                final String[] stringRef = new String[1];
                stringRef[0] = "";
                TElAbstractCRL crl = storage.getCRL(idx);
                doStoreCRL(crl, stringRef);
                uri = stringRef[0];
                // The index returned by addCRL identifies the reference just created, and that
                // reference receives the URI from doStoreCRL.
                int crlRefIdx = useRevRefs.getCRLRefs().addCRL(storage.getCRL(idx), digestAlgorithm, FXAdESVersion);
                useRevRefs.getCRLRefs().getCRLRef(crlRefIdx).getCRLIdentifier().setURI(uri);
            }
        }

        if (responses != null) {
            int stop = responses.getCount() - 1;
            for (idx = 0; idx <= stop; idx++) {
                final String[] stringRef = new String[1];
                stringRef[0] = "";
                TElOCSPResponse resp = (TElOCSPResponse) responses.getItem(idx);
                doStoreOCSPResponse(resp, stringRef);
                uri = stringRef[0];
                int ocspRefIdx = useRevRefs.getOCSPRefs().addOCSP(resp, derEncode, digestAlgorithm, FXAdESVersion);
                useRevRefs.getOCSPRefs().getOCSPRef(ocspRefIdx).getOCSPIdentifier().setURI(uri);
            }
        }

        {
          final String[] stringRef = new String[1];
          stringRef[0] = uri;
          SBUtils.releaseString(stringRef);
          uri = stringRef[0];
        }
        if (useRevRefs.getXMLElement() == null) {
            TElXMLDOMNode beforeElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
            TElXMLDOMElement insertBeforeElement = null;

            // the new property goes before the first element child not listed here
            if (beforeElement != null) {
                TElXMLDOMNode child = beforeElement.getFirstChild();
                while (child != null) {
                    if (child.getNodeType() == 1) {
                        final String localName = child.getLocalName();
                        // CompleteCertificateRefs and CompleteCertificateRefsV2 are skipped as
                        // well, so the revocation refs are placed after any certificate refs. Keep
                        // this list in step with the one in the overload that takes a
                        // TElOCSPResponseStorage.
                        if ((system.fpc_unicodestr_compare_equal(localName, "CounterSignature") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "SignaturePolicyStore") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "TimeStampValidationData") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "SignatureTimeStamp") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "CompleteCertificateRefs") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "CompleteCertificateRefsV2") != 0)
                        ) {
                            insertBeforeElement = (TElXMLDOMElement) child;
                            break;
                        }
                    }

                    child = child.getNextSibling();
                }
            }

            if (insertBeforeElement == null)
                appendUnsignedSignatureProperty(useRevRefs, formatter);
            else
                insertBeforeUnsignedSignatureProperty(useRevRefs, insertBeforeElement, formatter);
        } else {
            replaceUnsignedSignatureProperty(useRevRefs, formatter);
        }

        reloadUnsignedSignatureProperties();
    }

    /**
     * Adds Complete Revocation Refs to the unsigned signature properties.
     * Does nothing when there are neither CRLs nor OCSP responses.
     *
     * @param storage specifies the list of CRLs to add references to.
     * @param responses specifies the OCSP responses to add references to.
     * @param digestAlgorithm specifies the digest algorithm used to calculate the hash for the
     *                reference.
     * @param derEncode flag passed on when adding each OCSP reference.
     * @param formatter formatter used when writing the property.
     */
    public final void addCompleteRevocationRefs(TElCustomCRLStorage storage, TElOCSPResponseStorage responses, short digestAlgorithm, boolean derEncode, TElXMLCustomFormatter formatter) {
        TElXMLCompleteRevocationRefs useRevRefs;
        if ((storage == null || storage.getCount() == 0) &&
            (responses == null || responses.getCount() == 0)) {
            return;
        }

        if (FXAdESForm == 8 ||
            FXAdESForm == 16) {
            throw new EElXMLAdESError(726291,
                    "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }

        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5) &&
            ((FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() > 0)
            )) {
            throw new EElXMLAdESError(726291,
                    "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }

        ensureUnsignedSignatureProperties(formatter);
        useRevRefs = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs();

        int idx;

        String uri = "";
        if (storage != null) {
            int stop = storage.getCount() - 1;
            for (idx = 0; idx <= stop; idx++) {
                final String[] stringRef = new String[1];
                stringRef[0] = "";
                TElAbstractCRL crl = storage.getCRL(idx);
                doStoreCRL(crl, stringRef);
                uri = stringRef[0];
                int crlRefIdx = useRevRefs.getCRLRefs().addCRL(storage.getCRL(idx), digestAlgorithm, FXAdESVersion);
                useRevRefs.getCRLRefs().getCRLRef(crlRefIdx).getCRLIdentifier().setURI(uri);
            }
        }

        if (responses != null) {
            int stop = responses.getCount() - 1;
            for (idx = 0; idx <= stop; idx++) {
                final String[] stringRef = new String[1];
                stringRef[0] = "";
                // The typed storage returns responses directly, so unlike the ArrayList overload
                // no cast can fail here.
                TElOCSPResponse resp = responses.getResponse(idx);
                doStoreOCSPResponse(resp, stringRef);
                uri = stringRef[0];
                int ocspRefIdx = useRevRefs.getOCSPRefs().addOCSP(resp, derEncode, digestAlgorithm, FXAdESVersion);
                useRevRefs.getOCSPRefs().getOCSPRef(ocspRefIdx).getOCSPIdentifier().setURI(uri);
            }
        }

        {
          final String[] stringRef = new String[1];
          stringRef[0] = uri;
          SBUtils.releaseString(stringRef);
          uri = stringRef[0];
        }
        if (useRevRefs.getXMLElement() == null) {
            TElXMLDOMNode beforeElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
            TElXMLDOMElement insertBeforeElement = null;

            // the new property goes before the first element child not listed here
            if (beforeElement != null) {
                TElXMLDOMNode child = beforeElement.getFirstChild();
                while (child != null) {
                    if (child.getNodeType() == 1) {
                        final String localName = child.getLocalName();
                        // This name list must match the one in the ArrayList overload so both
                        // overloads place the property in the same position.
                        if ((system.fpc_unicodestr_compare_equal(localName, "CounterSignature") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "SignaturePolicyStore") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "TimeStampValidationData") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "SignatureTimeStamp") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "CompleteCertificateRefs") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "CompleteCertificateRefsV2") != 0)
                        ) {
                            insertBeforeElement = (TElXMLDOMElement) child;
                            break;
                        }
                    }

                    child = child.getNextSibling();
                }
            }

            if (insertBeforeElement == null)
                appendUnsignedSignatureProperty(useRevRefs, formatter);
            else
                insertBeforeUnsignedSignatureProperty(useRevRefs, insertBeforeElement, formatter);
        } else {
            replaceUnsignedSignatureProperty(useRevRefs, formatter);
        }

        reloadUnsignedSignatureProperties();
    }
}
