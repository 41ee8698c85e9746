package obnorix.XMLSecurity;
import org.freepascal.rtl.system;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNodeSet;

public abstract class TElXAdESProcessor extends TSBBaseObject {
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
    protected short FTimestampCanonicalizationMethod = 1;
    protected short FXAdESVersion = 1;
    protected short FXAdESForm = 1;
    protected TElXMLQualifyingProperties FQualifyingProperties = null;
    protected TElXMLReferenceList FReferences = null;

    protected final int addUnsignedPropertiesTimestamp(TElCustomTSPClient client, int type,
            TElXMLCustomFormatter formatter) {
        TElXMLNodeSet objectsForTimestamping;
        TElXMLDOMElement addAfterElement;
        String uspName;
        int result = 0;
        if ((type == 1) &&
                ((FXAdESForm == 8) ||
                 (FXAdESForm == 16) ||
                 (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5) &&
                  ((FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0) ||
                   (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0))))) {
            // Once the signature is at form 8 or 16, or a SigAndRefs timestamp of either version
            // already exists at a form above 5, a new signature timestamp would sit below data
            // that already covers it, so it is refused.
            throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }
        // Refs-only and sig-and-refs timestamps, in both the plain and V2 variants, are refused
        // only at forms 8 and 16; at other forms they may still be added.
        if ((type == 2) || (type == 64) || (type == 3) || (type == 65)) {
            if ((FXAdESForm == 8) || (FXAdESForm == 16)) {
                throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
            }
        }
        // The unsigned signature properties container must exist before its XML element is
        // searched for an insertion point and before its content is collected for timestamping.
        ensureUnsignedSignatureProperties(formatter);
        // Archive timestamps are promoted to the V2 variant, type 39, when the signature already
        // uses version 4 or an extended form. Plain type 7 stays only for older, non-extended
        // signatures.
        if ((type == 7) && ((FXAdESVersion == 4) || SBXMLAdES.isExtendedXAdESForm(FXAdESForm))) {
            type = 39;
        }
        // Extended forms always use the V2 refs-only and sig-and-refs elements, so types 2 and 3
        // are remapped to 64 and 65 before the element name and insertion point are chosen.
        if (SBXMLAdES.isExtendedXAdESForm(FXAdESForm) && (type == 2)) {
            type = 64;
        }
        if (SBXMLAdES.isExtendedXAdESForm(FXAdESForm) && (type == 3)) {
            type = 65;
        }
        // Every V2 timestamp type forces the version to 4. The version switch below therefore
        // takes the generic timestamp branch for these types.
        if ((type == 39) || (type == 64) || (type == 65)) {
            FXAdESVersion = 4;
        }
        // Collected after the type is remapped, because the set of covered elements depends on the
        // final type.
        objectsForTimestamping = getUnsignedObjectsForTimestamping(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties(), null, type);
        // determine the name of the timestamp element name
        if (type == 1) {
            uspName = "SignatureTimeStamp";
        }
        else if (type == 2) {
            uspName = "RefsOnlyTimeStamp";
        }
        else if (type == 3) {
            uspName = "SigAndRefsTimeStamp";
        }
        else if (type == 7) {
            uspName = "ArchiveTimeStamp";
        }
        else if (type == 39) {
            uspName = "ArchiveTimeStamp";
        }
        else if (type == 64) {
            uspName = "RefsOnlyTimeStampV2";
        }
        else if (type == 65) {
            uspName = "SigAndRefsTimeStampV2";
        }
        else {
            // An unknown type gets an empty element name. It is still timestamped and added under
            // that name.
            uspName = "";
        }
        // try to determine the element we must insert the timestamp element before;
        // archive timestamps are always appended
        addAfterElement = null;
        // The loop stops at the first element that is not one of the names listed. The new
        // timestamp is inserted before that element, which keeps it after counter-signatures, the
        // policy store, existing signature timestamps and their validation data. If no such
        // element is found, the new timestamp is appended.
        if (type == 1) {
            // SignatureTimestamp
            TElXMLDOMNode uspElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
            if (uspElement != null) {
                for (TElXMLDOMNode child = uspElement.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == 1) {
                        String localName = child.getLocalName();
                        if (system.fpc_unicodestr_compare_equal(localName, "CounterSignature") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "SignaturePolicyStore") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "SignatureTimeStamp") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "TimeStampValidationData") != 0) {
                            addAfterElement = (TElXMLDOMElement) child;
                            break;
                        }
                    }
                }
            }
        }
        else if ((type == 2) || (type == 3)) {
            // RefsOnlyTimestamp, SigAndRefsTimestamp
            TElXMLDOMNode uspElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
            if (uspElement != null) {
                for (TElXMLDOMNode child = uspElement.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == 1) {
                        String localName = child.getLocalName();
                        if (system.fpc_unicodestr_compare_equal(localName, "CounterSignature") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "SignaturePolicyStore") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "TimeStampValidationData") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "SignatureTimeStamp") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "RefsOnlyTimeStamp") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "SigAndRefsTimeStamp") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "CompleteCertificateRefs") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "CompleteRevocationRefs") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "AttributeCertificateRefs") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "AttributeRevocationRefs") != 0) {
                            addAfterElement = (TElXMLDOMElement) child;
                            break;
                        }
                    }
                }
            }
        }
        else if ((type == 64) || (type == 65)) {
            // RefsOnlyTimestampV2, SigAndRefsTimestampV2
            TElXMLDOMNode uspElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
            if (uspElement != null) {
                for (TElXMLDOMNode child = uspElement.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == 1) {
                        String localName = child.getLocalName();
                        if (system.fpc_unicodestr_compare_equal(localName, "CounterSignature") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "SignaturePolicyStore") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "TimeStampValidationData") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "SignatureTimeStamp") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "RefsOnlyTimeStamp") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "SigAndRefsTimeStamp") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "RefsOnlyTimeStampV2") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "SigAndRefsTimeStampV2") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "CompleteCertificateRefs") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "CompleteCertificateRefsV2") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "CompleteRevocationRefs") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "AttributeCertificateRefs") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "AttributeCertificateRefsV2") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "AttributeRevocationRefs") != 0) {
                            addAfterElement = (TElXMLDOMElement) child;
                            break;
                        }
                    }
                }
            }
        }
        // add the timestamp
        try {
            short version = FXAdESVersion;
            if (version == 1) {
                // With hashinfos
                TElXMLTimestamp timestamp = new TElXMLTimestamp(FXAdESVersion, uspName);
                try {
                    // Archive timestamps also cover every signed reference. Each reference
                    // contributes a hash info carrying a clone of its transform chain, so the
                    // signature's own transforms are not shared with the timestamp. The default
                    // chain is freed first because setTransformChain replaces it.
                    if (type == 7) {
                        int tempInt = FReferences.getCount() - 1;
                        if (tempInt >= 0) {
                            int i = -1;
                            do {
                                i++;
                                TElXMLHashDataInfo hdi = new TElXMLHashDataInfo(FXAdESVersion);
                                hdi.getTransformChain().Free();
                                hdi.setTransformChain(FReferences.getReference(i).getTransformChain()
                                        .cloneTransforms(SBXMLAdES.getXAdESNamespaceURI(FXAdESVersion)));
                                hdi.setURI(FReferences.getReference(i).getURI());
                                hdi.setURIData(FReferences.getReference(i).getURIData());
                                hdi.setURINode(FReferences.getReference(i).getURINode());
                                timestamp.getHashDataInfos().add(hdi);
                            } while (tempInt > i);
                        }
                    }
                    // The count is checked before the do-while loop, so an empty list adds
                    // nothing. Otherwise indices run from 0 to count-1.
                    int tempInt = objectsForTimestamping.getCount() - 1;
                    if (tempInt >= 0) {
                        int i = -1;
                        do {
                            i++;
                            // we enumerate through list of all elements that need to be timestamped
                            TElXMLHashDataInfo hdi = new TElXMLHashDataInfo(FXAdESVersion);
                            TElXMLDOMElement node = (TElXMLDOMElement) objectsForTimestamping.getNode(i);
                            String attrValue = node.getAttribStrings("Id");
                            // Each covered element needs an Id so that it can be referenced as
                            // "#Id". An element with a missing or empty Id gets a random
                            // non-negative decimal Id, which changes the document in place.
                            if ((attrValue == null ? 0 : attrValue.length()) == 0) {
                                node.setAttribStrings("Id", SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xffffffffL));
                            }
                            String[] uri = new String[] {""};
                            system.fpc_unicodestr_concat(uri, "#", node.getAttribStrings("Id"));
                            hdi.setURI(uri[0]);
                            hdi.setURINode(node);
                            // add the newly created hashinfo to the list
                            timestamp.getHashDataInfos().add(hdi);
                        } while (tempInt > i);
                    }
                    // The timestamp element is attached to the document only on success, when the
                    // result is 0. A nonzero result is returned to the caller and leaves the
                    // properties unchanged.
                    result = timestamp.timestamp(client, FCryptoProviderManager, null);
                    if (result == 0) {
                        if (addAfterElement == null) {
                            // append
                            appendUnsignedSignatureProperty(timestamp, formatter);
                        } else {
                            // insert before
                            insertBeforeUnsignedSignatureProperty(timestamp, addAfterElement, formatter);
                        }
                    }
                } finally {
                    // The timestamp object is released even if timestamping or insertion throws.
                    SBUtils.freeAndNil(new Object[] {timestamp});
                }
            }
            else if (version == 2) {
                // With includes
                TElXMLTimestamp_v1_2_2 timestamp = new TElXMLTimestamp_v1_2_2(FXAdESVersion, uspName);
                try {
                    timestamp.setCanonicalizationMethod(FTimestampCanonicalizationMethod);
                    // Version 2 references signed data through includes that point at "#" plus
                    // each reference's ID. The include is flagged as referenced data and also
                    // keeps the reference object itself.
                    if (type == 7) {
                        int tempInt = FReferences.getCount() - 1;
                        if (tempInt >= 0) {
                            int i = -1;
                            do {
                                i++;
                                TElXMLInclude include = new TElXMLInclude(FXAdESVersion);
                                include.setReferencedData(true);
                                String[] uri = new String[] {""};
                                system.fpc_unicodestr_concat(uri, "#", FReferences.getReference(i).getID());
                                include.setURI(uri[0]);
                                include.setURIReference(FReferences.getReference(i));
                                timestamp.getIncludes().add(include);
                            } while (tempInt > i);
                        }
                    }
                    int tempInt = objectsForTimestamping.getCount() - 1;
                    if (tempInt >= 0) {
                        int i = -1;
                        do {
                            i++;
                            TElXMLInclude include = new TElXMLInclude(FXAdESVersion);
                            TElXMLDOMElement node = (TElXMLDOMElement) objectsForTimestamping.getNode(i);
                            String attrValue = node.getAttribStrings("Id");
                            if ((attrValue == null ? 0 : attrValue.length()) == 0) {
                                node.setAttribStrings("Id", SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xffffffffL));
                            }
                            String[] uri = new String[] {""};
                            system.fpc_unicodestr_concat(uri, "#", node.getAttribStrings("Id"));
                            include.setURI(uri[0]);
                            include.setURINode(node);
                            timestamp.getIncludes().add(include);
                        } while (tempInt > i);
                    }
                    result = timestamp.timestamp(client, FCryptoProviderManager, null);
                    if (result == 0) {
                        if (addAfterElement == null) {
                            // append
                            appendUnsignedSignatureProperty(timestamp, formatter);
                        } else {
                            // insert before
                            insertBeforeUnsignedSignatureProperty(timestamp, addAfterElement, formatter);
                        }
                    }
                } finally {
                    SBUtils.freeAndNil(new Object[] {timestamp});
                }
            }
            else if ((version == 3) || (version == 4)) {
                TElXMLGenericTimestamp timestamp;
                // The generic timestamp is built with the extra constructor flag only for version
                // 4 together with an archive-style type or V2 refs type. (type & 7) == 7 matches
                // both 7 and 39, because 39 = 32 + 7.
                if ((version != 4) || (((type & 7) != 7) && (type != 64) && (type != 65))) {
                    timestamp = new TElXMLGenericTimestamp(FXAdESVersion, uspName);
                } else {
                    timestamp = new TElXMLGenericTimestamp((short) 4, uspName, true);
                }
                try {
                    timestamp.setCryptoProviderManager(FCryptoProviderManager);
                    timestamp.getTSPClients().add(client);
                    timestamp.setCanonicalizationMethod(FTimestampCanonicalizationMethod);
                    // The same mask means both archive variants cover all signed references, in
                    // addition to the collected unsigned objects.
                    if ((type & 7) == 7) {
                        int tempInt = FReferences.getCount() - 1;
                        if (tempInt >= 0) {
                            int i = -1;
                            do {
                                i++;
                                timestamp.addTimestampData(FReferences.getReference(i));
                            } while (tempInt > i);
                        }
                    }
                    int tempInt = objectsForTimestamping.getCount() - 1;
                    if (tempInt >= 0) {
                        int i = -1;
                        do {
                            i++;
                            timestamp.addTimestampData(objectsForTimestamping.getNode(i));
                        } while (tempInt > i);
                    }
                    result = timestamp.timestamp();
                    if (result == 0) {
                        if (addAfterElement == null) {
                            // append
                            appendUnsignedSignatureProperty(timestamp, formatter);
                        } else {
                            // insert before
                            insertBeforeUnsignedSignatureProperty(timestamp, addAfterElement, formatter);
                        }
                    }
                } finally {
                    SBUtils.freeAndNil(new Object[] {timestamp});
                }
            }
            else {
                // Any other version skips timestamping and reports 0, so the reload below still
                // runs.
                result = 0;
            }
        } finally {
            // The collected node set is freed on every path, including exceptions.
            SBUtils.freeAndNil(new Object[] {objectsForTimestamping});
        }
        // The in-memory property lists are refreshed from the updated XML. This happens only on
        // success, so counts such as the SigAndRefs checks above see the new timestamp.
        if (result == 0) {
            reloadUnsignedSignatureProperties();
        }
        return result;
    }

    /**
     * All six reference flags default to true, the V2 archive placement defaults to 1, and the
     * chain is rebuilt, with no signing certificate or formatter.
     */
    public final TSBXAdESValidity addValidationDataRefs() {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        result = this.addValidationDataRefs(null, true, true, true, true, true, true,
            (short) 1, true, null);
        return result;
    }

    public final TSBXAdESValidity addValidationDataRefs(
            TElX509Certificate signingCertificate,
            short archiveV2Placement,
            boolean rebuildChain,
            TElXMLCustomFormatter formatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // Enables all six reference flags while passing placement and chain rebuilding through.
        result = this.addValidationDataRefs(signingCertificate, true, true, true, true, true, true,
                archiveV2Placement, rebuildChain, formatter);
        return result;
    }

    public final TSBXAdESValidity addValidationDataRefs(
            TElX509Certificate signingCertificate,
            boolean sigAndRefsCertRefs,
            boolean refsOnlyCertRefs,
            short archiveV2Placement,
            boolean rebuildChain,
            TElXMLCustomFormatter formatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // The two booleans each drive two parameters. The first and fourth flags are always true.
        result = this.addValidationDataRefs(signingCertificate, true, sigAndRefsCertRefs, refsOnlyCertRefs,
                true, sigAndRefsCertRefs, refsOnlyCertRefs, archiveV2Placement, rebuildChain, formatter);
        return result;
    }

    public final TSBXAdESValidity addValidationDataRefs(
            TElX509Certificate signingCertificate,
            short options,
            short archiveV2Placement,
            TElXMLCustomFormatter formatter) {
        // Options map as follows: 0x01 to 0x20 set the six flags in order, and the chain is
        // rebuilt unless 0x40 is set. For example, options 0x43 enables only the first two flags
        // and skips rebuilding.
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // each option bit enables one of the flags; bit 0x40 disables chain rebuilding
        result = this.addValidationDataRefs(signingCertificate, (options & 0x01) > 0,
                (options & 0x02) > 0,
                (options & 0x04) > 0,
                (options & 0x08) > 0,
                (options & 0x10) > 0,
                (options & 0x20) > 0,
                archiveV2Placement,
                ((options & 0x40) == 0),
                formatter);
        return result;
    }
}
