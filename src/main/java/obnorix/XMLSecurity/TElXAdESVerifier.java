/*
 * Checks the XAdES qualifying properties attached to an XML signature and the timestamps they
 * carry. load(TElXMLProcessor) takes the signature parts from a TElXMLVerifier, derives the XAdES
 * version and form, gathers the signing certificates and fills six lists of TElClientTSPInfo
 * objects, one per kind of timestamp. validate then runs internalValidateTimestamps, which walks
 * those lists in a fixed order through validateTimestamps. Each timestamp goes to checkTimestamp,
 * which maps the info back to its timestamp element, binds the covered data and runs the check.
 * After that validate checks the signer certificate chain. The lists, the certified signing time
 * and the last archival time are shared state that load, clearTSPInfos and validation read and
 * rewrite, so load must run before validate or any timestamp getter. Qualifying properties that
 * are fetched by reference through an event are loaded into nested verifiers, and the extract
 * methods merge their certificates, CRLs and OCSP responses.
 */
package obnorix.XMLSecurity;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCertificateValidity;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNodeSet;

/**
 * Adds a verification-side state on top of the processor. The add* methods first require loaded or
 * calculated qualifying properties and then reuse the inherited timestamp-writing code.
 */
public class TElXAdESVerifier extends TElXAdESProcessor
{
    /**
     * Version 2 certificate ID list, taken from the signed signature properties in load. It stays
     * null until then, and getCertIDV2Count reports 0 in that case.
     */
    protected TElXMLCertIDListV2 FCertIDV2s;
    /**
     * Certificate ID list taken from the signed signature properties in load. Signing certificates
     * are matched against it, and getCertID reads it with a bounds check.
     */
    protected TElXMLCertIDList FCertIDs;
    /**
     * Optional external certificate source set through setCertStorage. load searches it first for
     * certificates that match either ID list. Destroy only frees storages it created, and this one
     * is not among them.
     */
    protected TElCustomCertStorage FCertStorage;
    // Time-stamps
    protected TElClientTSPInfo FTSPInfo;
    
    /**
     * Processor given to load(TElXMLProcessor). validate requires it to be a TElXMLVerifier and
     * compares its signer certificate with the XAdES signer certificate. loadPKICache adds that
     * certificate to the cache.
     */
    protected TElXMLProcessor FVerifier;
    
    /**
     * Handler asked for the document and element behind each qualifying-properties reference. With
     * no handler set, method.code is null and the references are ignored.
     */
    protected TSBXAdESRetrieveQualifyingPropertiesEvent FOnRetrieveQualifyingProperties =
        new TSBXAdESRetrieveQualifyingPropertiesEvent();
    /**
     * Handler called before each timestamp is validated. It can turn off the signature check or
     * the chain check for that single timestamp.
     */
    protected TSBXAdESTimestampValidationStartEvent FOnTimestampValidationStart =
        new TSBXAdESTimestampValidationStartEvent();
    /**
     * Handler told the outcome of each timestamp: whether it passed, plus the last certificate
     * validity and reason.
     */
    protected TSBXAdESTimestampValidationResultEvent FOnTimestampValidationResult =
        new TSBXAdESTimestampValidationResultEvent();

    /**
     * Infos for the individual data-object timestamps from the signed properties. This list and
     * the five below are created in the constructor, so they are never null while the object
     * lives. Their TElClientTSPInfo items are freed by clearTSPInfos.
     */
    protected ArrayList FIndividualDataObjectsTSPInfos;
    /**
     * Infos for the all-data-objects timestamps from the signed properties.
     */
    protected ArrayList FAllDataObjectsTSPInfos;
    /**
     * Infos for signature timestamps. FTSPInfo points at one of these entries, so clearing this
     * list must also drop FTSPInfo.
     */
    protected ArrayList FSignatureTSPInfos;
    /**
     * Infos for the older refs-only timestamp list followed by those of the V2 list.
     * checkTimestamp depends on this older-then-V2 order when it maps a position back to an
     * element.
     */
    protected ArrayList FRefsOnlyTSPInfos;
    /**
     * Infos for sig-and-refs timestamps, with the older list first and then the V2 list, the same
     * layout as the refs-only list.
     */
    protected ArrayList FSigAndRefsTSPInfos;
    /**
     * Infos for archive timestamps, with the older list first and then the V141 list.
     */
    protected ArrayList FArchiveTSPInfos;
    
    /**
     * Earliest time among valid signature, sig-and-refs and archive timestamps, kept across
     * validations. It holds the empty date sentinel until clearTSPInfos or validation sets it.
     */
    protected Date FCertifiedSigningTime;
    /**
     * Latest time among valid archive timestamps, updated by internalValidateTimestamps and reset
     * to the empty sentinel by clearTSPInfos.
     */
    protected Date FLastArchivalTime;
    
    /**
     * Owns the objects made while following qualifying-properties references: documents the
     * handler handed over, the parsed properties and the nested verifiers. They are freed only
     * through clearQualifyingPropertiesReferenceObjects.
     */
    protected ArrayList FQualPropRefObjects;
    
	/**
	 * Refuses with error 726285 unless qualifying properties with an XML element are present. That
	 * holds after load of a signed document or after the signature is calculated.
	 */
	@Override
	public void addCounterSignature(TElXMLProcessor AProcessor, TElXMLCustomFormatter AFormatter) {
		if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null) {
            throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
        }
        super.addCounterSignature(AProcessor, AFormatter);
	}
    
    @Override
    public int addSignatureTimestamp(TElCustomTSPClient AClient, TElXMLCustomFormatter AFormatter) {
        if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null) {
            throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
        }
        // The number is a timestamp type code that checkTimestamp also uses: 1 signature, 2
        // refs-only, 3 sig-and-refs, 7 archive, 64 and 65 the V2 refs-only and sig-and-refs forms.
        return addUnsignedPropertiesTimestamp(AClient, 1, AFormatter);
    }
    
    @Override
    public int addRefsOnlyTimestamp(TElCustomTSPClient AClient, TElXMLCustomFormatter AFormatter) {
        if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null) {
            throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
        }
        return addUnsignedPropertiesTimestamp(AClient, 2, AFormatter);
    }
    
    /**
     * Same as the two-argument overload with a null formatter.
     */
    public final int addRefsOnlyTimestampV2(TElCustomTSPClient AClient) {
        return addRefsOnlyTimestampV2(AClient, null);
    }
    
    public final int addRefsOnlyTimestampV2(TElCustomTSPClient AClient, TElXMLCustomFormatter AFormatter) {
        // Runs before the presence check, so any version other than 3 or 4 raises 726273 even when
        // no properties are loaded. Version 3 is switched to 4 for good.
        upgradeToXAdESv141();
        if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null) {
            throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
        }
        // Code 64 selects the V2 refs-only timestamp. It is the value checkTimestamp gives to code
        // 2 when the info falls in the V2 list.
        return addUnsignedPropertiesTimestamp(AClient, 64, AFormatter);
    }
    
    @Override
    public int addSigAndRefsTimestamp(TElCustomTSPClient AClient, TElXMLCustomFormatter AFormatter) {
        if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null) {
            throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
        }
        return addUnsignedPropertiesTimestamp(AClient, 3, AFormatter);
    }
    
    /**
     * Same as the two-argument overload with a null formatter.
     */
    public final int addSigAndRefsTimestampV2(TElCustomTSPClient AClient) {
        return addSigAndRefsTimestampV2(AClient, null);
    }
    
    public final int addSigAndRefsTimestampV2(TElCustomTSPClient AClient, TElXMLCustomFormatter AFormatter) {
        // As in the refs-only V2 variant, the version upgrade happens first and can throw before
        // the presence check.
        upgradeToXAdESv141();
        if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null) {
            throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
        }
        // Code 65 is the V2 counterpart of code 3.
        return addUnsignedPropertiesTimestamp(AClient, 65, AFormatter);
    }
    
    @Override
    public int addArchiveTimestamp(TElCustomTSPClient AClient, TElXMLCustomFormatter AFormatter) {
        if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null) {
            throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
        }
        return addUnsignedPropertiesTimestamp(AClient, 7, AFormatter);
    }
    
    /**
     * Same as the two-argument overload with a null formatter.
     */
    public final int addArchiveTimestampV141(TElCustomTSPClient AClient) {
        return addArchiveTimestampV141(AClient, null);
    }
    
    /**
     * Differs from addArchiveTimestamp only by the upgrade to version 4 beforehand. Both pass the
     * same type code 7 to the writer.
     */
    public final int addArchiveTimestampV141(TElCustomTSPClient AClient, TElXMLCustomFormatter AFormatter) {
        upgradeToXAdESv141();
        if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null) {
            throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
        }
        return addUnsignedPropertiesTimestamp(AClient, 7, AFormatter);
    }
    
    /**
     * Appends every item of ATimestampList to v.TSPInfos in list order, keeping the same object
     * references. Duplicates are not filtered, and an empty list adds nothing.
     */
    public static final void addToTSPInfos(addTimestampVars v, ArrayList ATSPInfos) {
    	int i = 0;
    	for (i = 0; i <= ATSPInfos.getCount() - 1; i++) {
    		v.TSPInfos.add_2(ATSPInfos.getItem(i));
    	}
    }
    /**
     * Joins the six info lists into one temporary list and hands it to the list-taking overload.
     * The order is individual, all-data, signature, refs-only, sig-and-refs, archive. The last
     * certificate validity is reset first, so a run that validates nothing leaves it unvalidated.
     */
    @Override
    public TSBXAdESValidity addTimestampValidationData(boolean AValidateAllValues, boolean AValidateChain, boolean AValidateReferences,
        			boolean ACheckValidity, boolean ACheckTrustAnchor, boolean ATrustedCertificatesOnly, TElXMLCustomFormatter AFormatter) {
    	addTimestampVars v = new addTimestampVars();
    	TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
    	v.hiddenTSPInfos = null;
    	// The caller gets xsvIncomplete when none of the three validate flags is set, because the
    	// block below is then skipped.
    	result = TSBXAdESValidity.xsvIncomplete;
    	FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
    	FLastCertificateValidityReason = 0;
    	if (AValidateAllValues || AValidateChain || AValidateReferences) {
    		v.TSPInfos = new ArrayList();
    		try {
    			addToTSPInfos(v, FIndividualDataObjectsTSPInfos);
    			addToTSPInfos(v, FAllDataObjectsTSPInfos);
    			addToTSPInfos(v, FSignatureTSPInfos);
    			addToTSPInfos(v, FRefsOnlyTSPInfos);
    			addToTSPInfos(v, FSigAndRefsTSPInfos);
    			addToTSPInfos(v, FArchiveTSPInfos);
    			// Whatever the overload returns becomes the result. An exception from it still
    			// passes through the finally block below.
    			result = addTimestampValidationData(v.TSPInfos, "", AValidateAllValues, AValidateChain, AValidateReferences, ACheckValidity, ACheckTrustAnchor, ATrustedCertificatesOnly, AFormatter);
    		} finally {
    			Object[] o;
    	    	o = new Object[1];
    	    	o[0] = v.TSPInfos;
    	    	SBUtils.freeAndNil(o);
    	    	v.TSPInfos = (ArrayList) o[0];
    	    }
    	}
    	return result;
    }
    
    /**
     * Returns true only when ATimestampInfo belongs to one of the six lists and its timestamp
     * element can be found and checks out. The info is matched by reference, and its position is
     * then converted to an element. The element's covered data is bound to nodes or signature
     * references before the per-version check runs. If the info is not found, has no element, or
     * the document has no root element, the result is false.
     */
    public final boolean checkTimestamp(TElClientTSPInfo ATimestampInfo) {
    	boolean result = false;
    	int i = 0;
    	int InfoIndex = 0;
    	int InfoType = 0;
    	TElXMLCustomTimestamp Timestamp = null;
    	TElXMLDOMElement RootElement;
    	String URI = "";
    	boolean IdFound;
    	TElXMLNodeSet TimestampedObjects;
    	TElXMLCustomTimestampList LTimestamps, LTimestamps_v2;
    	String[] ss;
    	Object[] o;
    	
    	// -1 marks "not found yet". Each later list is searched only while the value is still
    	// negative.
    	InfoIndex = -1;
    	InfoType = 0;
    	LTimestamps = null;
    	LTimestamps_v2 = null;
    	TimestampedObjects = null;
    	// Lists are searched in a fixed order and the first match wins. The comparison is object
    	// identity, so an equal but different info object is not found.
    	for (i = 0; i <= FIndividualDataObjectsTSPInfos.getCount() - 1; i++) {
    		if ((TElClientTSPInfo) FIndividualDataObjectsTSPInfos.getItem(i) == ATimestampInfo) {
    			InfoIndex = i;
    			// Codes 16 and 8 mark the two signed data-object lists. Later these codes skip the
    			// unsigned-object collection.
    			InfoType =16;
    			LTimestamps = FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getIndividualDataObjectsTimestamps();
    			break;
    		}
    	}
    	if (InfoIndex < 0) {
    		for (i = 0; i <= FAllDataObjectsTSPInfos.getCount() - 1; i++) {
    			if ((TElClientTSPInfo) FAllDataObjectsTSPInfos.getItem(i) == ATimestampInfo) {
    				InfoIndex = i;
    				InfoType = 8;
    				LTimestamps = FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getAllDataObjectsTimestamps();
    				break;
    			}
    		}
    	}
    	if (InfoIndex < 0) {
    		for (i = 0; i <= FSignatureTSPInfos.getCount() - 1; i++) {
    			if ((TElClientTSPInfo) FSignatureTSPInfos.getItem(i) == ATimestampInfo) {
    				InfoIndex = i;
    				InfoType = 1;
    				// Signature timestamps have no second list, so LTimestamps_v2 stays null for
    				// this type.
    				LTimestamps = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimestamps();
    				break;
    			}
    		}
    	}
    	if (InfoIndex < 0) {
    		for (i = 0; i <= FRefsOnlyTSPInfos.getCount() - 1; i++) {
    			if ((TElClientTSPInfo) FRefsOnlyTSPInfos.getItem(i) == ATimestampInfo) {
    				InfoIndex = i;
    				InfoType = 2;
    				LTimestamps = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps();
    				// Both the older and the V2 element lists are kept, because the info list
    				// holds the older infos first and then the V2 ones.
    				LTimestamps_v2 = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2();
    				break;
    			}
    		}
    	}
    	if (InfoIndex < 0) {
    		for (i = 0; i <= FSigAndRefsTSPInfos.getCount() - 1; i++) {
    			if ((TElClientTSPInfo) FSigAndRefsTSPInfos.getItem(i) == ATimestampInfo) {
    				InfoIndex = i;
    				InfoType = 3;
    				LTimestamps = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps();
    				// Same pairing for sig-and-refs timestamps: older list first, then V2.
    				LTimestamps_v2 = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2();
    				break;
    			}
    		}
    	}
    	if (InfoIndex < 0) {
    		for (i = 0; i <= FArchiveTSPInfos.getCount() - 1; i++) {
    			if ((TElClientTSPInfo) FArchiveTSPInfos.getItem(i) == ATimestampInfo) {
    				InfoIndex = i;
    				InfoType = 7;
    				LTimestamps = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimestamps();
    				// Archive infos pair the older archive list with the V141 list.
    				LTimestamps_v2 = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimestampsV141();
    				break;
    			}
    		}
    	}
    	// Every exit below that cannot find an element or a root returns the initial false.
    	if (InfoIndex >= 0) {
    		// A generic timestamp element can hold several infos, so the position is reduced by
    		// each element's info count until it fits inside one element. Example: counts 2, 1, 3
    		// and position 4 give 4-2=2, then 2-1=1, and element 2 (count 3 > 1) is selected.
    		if (LTimestamps instanceof TElXMLGenericTimestampList) {
    			for (i = 0; i <= ((TElXMLGenericTimestampList) LTimestamps).getCount() - 1 && ((TElXMLGenericTimestampList) LTimestamps).getTimestamp_2(i).getTimestampInfoCount() <= InfoIndex; i++) {
    				InfoIndex = InfoIndex - ((TElXMLGenericTimestampList) LTimestamps).getTimestamp_2(i).getTimestampInfoCount();
    			}
    			// The loop ran off the end of the older list, so the leftover position is looked
    			// up in the second list. Example: older counts 1, 1 with position 3 leave position
    			// 1 for the second list.
    			if (i < ((TElXMLGenericTimestampList) LTimestamps).getCount()) {
    				Timestamp = ((TElXMLGenericTimestampList) LTimestamps).getTimestamp_2(i);
    			} else {
    				for (i = 0; i <= ((TElXMLGenericTimestampList) LTimestamps_v2).getCount() - 1 && ((TElXMLGenericTimestampList) LTimestamps_v2).getTimestamp_2(i).getTimestampInfoCount() <= InfoIndex; i++) {
        				InfoIndex = InfoIndex - ((TElXMLGenericTimestampList) LTimestamps_v2).getTimestamp_2(i).getTimestampInfoCount();
        			}
    				if (i < ((TElXMLGenericTimestampList) LTimestamps_v2).getCount()) {
    					Timestamp = ((TElXMLGenericTimestampList) LTimestamps_v2).getTimestamp_2(i);
    					// Infos taken from the second list are retagged: 2 becomes 64, 3 becomes
    					// 65 and 7 becomes 39. Code 39 still has 7 in its low three bits, so the
    					// reference-adding branch below still applies to it.
    					switch (InfoType) {
    						case 2: InfoType =64; break;
    						case 3: InfoType =65; break;
    						case 7: InfoType =39; break;
    					}
    				}
    			}
    		} else {
    			// Lists that are not generic use the position directly as the element index. A
    			// position past the end leaves Timestamp null and the method returns false.
    			if (LTimestamps.getCount() > InfoIndex) {
    				Timestamp = LTimestamps.getTimestamp(InfoIndex);
    			}
    		}
    		if (Timestamp != null) {
    			// The root of the document that owns the qualifying properties. Every Id lookup
    			// below searches under this element.
    			RootElement = FQualifyingProperties.getXMLElement().getOwnerDocument().getDocumentElement();
    			if (RootElement == null) {
    				return result;
    			}
    		} else {
    			return result;
    		}
    	} else {
    		return result;
    	}
    	// The version chooses the element class. Version 1 expects TElXMLTimestamp, version 2
    	// TElXMLTimestamp_v1_2_2, and versions 3 and 4 TElXMLGenericTimestamp. A mismatched class
    	// or any other version gives false.
    	if (FXAdESVersion >= 1) {
    		if (FXAdESVersion == 1) {
    			if (!(Timestamp instanceof TElXMLTimestamp)) {
    				return result;
    			}
    			// A HashDataInfo with an empty URI is bound to the whole root element. Otherwise
    			// it is bound to the element whose Id extractIdFromLocalURI yields. When no Id
    			// comes out, the node is left as it was.
    			for (i = 0; i <= ((TElXMLTimestamp) Timestamp).getHashDataInfos().getCount() - 1; i++) {
    				if (((TElXMLTimestamp) Timestamp).getHashDataInfos().getHashDataInfo(i).getURI() == null || ((TElXMLTimestamp) Timestamp).getHashDataInfos().getHashDataInfo(i).getURI().length() == 0) {
    					((TElXMLTimestamp) Timestamp).getHashDataInfos().getHashDataInfo(i).setURINode(RootElement);
    				} else {
    					URI = ((TElXMLTimestamp) Timestamp).getHashDataInfos().getHashDataInfo(i).getURI();
    					ss = new String[1];
    					ss[0] = "";
    					IdFound = SBXMLUtils.extractIdFromLocalURI(URI, ss);
    					URI = ss[0];
    					if (IdFound && URI != null && URI.length() > 0) {
    						((TElXMLTimestamp) Timestamp).getHashDataInfos().getHashDataInfo(i).setURINode(SBXMLUtils.findElementById(RootElement, URI));
    					}
    				}
    			}

    			// The crypto provider manager is passed along, and the timestamp does the actual
    			// comparison with the info.
    			result = ((TElXMLTimestamp) Timestamp).checkTimestamp(ATimestampInfo, FCryptoProviderManager, null);
    		} else {
    			if (FXAdESVersion == 2) {
    				if (!(Timestamp instanceof TElXMLTimestamp_v1_2_2)) {
    					return result;
    				}
    				// Same binding rule as version 1, applied to the Include entries.
    				for (i = 0; i <= ((TElXMLTimestamp_v1_2_2) Timestamp).getIncludes().getCount() - 1; i++) {
    					if (((TElXMLTimestamp_v1_2_2) Timestamp).getIncludes().getInclude(i).getURI() == null || ((TElXMLTimestamp_v1_2_2) Timestamp).getIncludes().getInclude(i).getURI().length() == 0) {
    						((TElXMLTimestamp_v1_2_2) Timestamp).getIncludes().getInclude(i).setURINode(RootElement);
    					} else {
    						URI = ((TElXMLTimestamp_v1_2_2) Timestamp).getIncludes().getInclude(i).getURI();
    						ss = new String[1];
    						ss[0] = "";
    						IdFound = SBXMLUtils.extractIdFromLocalURI(URI, ss);
    						URI = ss[0];

    						if (IdFound && URI != null && URI.length() > 0) {
    							((TElXMLTimestamp_v1_2_2) Timestamp).getIncludes().getInclude(i).setURINode(SBXMLUtils.findElementById(RootElement, URI));
    						}
    					}
    				}
    				// Version 2 timestamps check themselves once their Includes are bound.
    				result = ((TElXMLTimestamp_v1_2_2) Timestamp).checkTimestamp(ATimestampInfo, FCryptoProviderManager, null);
    			} else {
    				if (FXAdESVersion == 3 || FXAdESVersion == 4) {
    					if (!(Timestamp instanceof TElXMLGenericTimestamp)) {
    						return result;
    					}

    					// Generic Includes have no empty-URI rule. An Include whose URI yields no
    					// Id is left unbound.
    					for (i = 0; i <= ((TElXMLGenericTimestamp) Timestamp).getIncludes().getCount() - 1; i++) {
    						URI = ((TElXMLGenericTimestamp) Timestamp).getIncludes().getInclude(i).getURI();
    						ss = new String[1];
    						ss[0] = "";
    						IdFound = SBXMLUtils.extractIdFromLocalURI(URI, ss);
    						URI = ss[0];

    						if (IdFound && URI != null && URI.length() > 0) {
    							// An Include flagged as referenced data is first matched against
    							// the signature references by ID. A zero result from the compare
    							// counts as a match, and the first matching reference is used.
    							if (((TElXMLGenericTimestamp) Timestamp).getIncludes().getInclude(i).getReferencedData()) {
    								for (int j = 0; j <= FReferences.getCount() - 1; j++) {
    									if (system.fpc_unicodestr_compare_equal(FReferences.getReference(j).getID(), URI) == 0) {
    										((TElXMLGenericTimestamp) Timestamp).getIncludes().getInclude(i).setURIReference(FReferences.getReference(j));
    										break;
    									}
    								}
    							}

    							// When the Include is not referenced data, or no reference
    							// matched, it falls back to the element with that Id under the
    							// root.
    							if (!((TElXMLGenericTimestamp) Timestamp).getIncludes().getInclude(i).getReferencedData() || ((TElXMLGenericTimestamp) Timestamp).getIncludes().getInclude(i).getURIReference() == null) {
    								((TElXMLGenericTimestamp) Timestamp).getIncludes().getInclude(i).setURINode(SBXMLUtils.findElementById(RootElement, URI));
    							}
    						}
    					}

    					// With explicit Includes the timestamp checks itself. Without them, this
    					// method rebuilds the covered data: signature references first (only for
    					// some codes), then unsigned objects.
    					if (((TElXMLGenericTimestamp) Timestamp).getIncludes().getCount() > 0) {
    						result = ((TElXMLGenericTimestamp) Timestamp).checkTimestamp(ATimestampInfo, FCryptoProviderManager, null);
    					} else {
    						((TElXMLGenericTimestamp) Timestamp).setCryptoProviderManager(FCryptoProviderManager);
    						
    						// Stays null for codes 16 and 8. The finally block then hands
    						// freeAndNil a null.
    						TimestampedObjects = null;
    						try {
    							// Data-object timestamps cover no unsigned signature properties,
    							// so no node set is built for them.
    							if (InfoType != 16 && InfoType != 8) {
    								// Collects the unsigned signature property nodes that this
    								// type code covers. The node set is owned here and freed in
    								// the finally block.
    								TimestampedObjects = getUnsignedObjectsForTimestamping(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties(), (TElXMLGenericTimestamp) Timestamp, InfoType);
    							}
    							((TElXMLGenericTimestamp) Timestamp).startTimestampCheck(ATimestampInfo);

    							// Add the signature references as the timestamped objects
    							if ((InfoType & 0x07) == 0x07 || InfoType == 8) {
    								// References are added only for code 8, or for codes whose low
    								// three bits are 7, which among the codes used here means 7
    								// and 39. For code 7 every reference is added. For code 8 the
    								// reference to SignedProperties is left out.
    								for (i = 0; i <= FReferences.getCount() - 1; i++) {
    									if (InfoType == 8) {
    										// A reference whose resolved node is the
    										// SignedProperties element is skipped by the else
    										// branch below.
    										if (FQualifyingProperties.getSignedProperties().getXMLElement() != FReferences.getReference(i).getURINode()) {
    											// An unresolved reference is skipped when the Id in
    											// its URI names the SignedProperties element.
    											if (!FReferences.getReference(i).isURIResolved()) {
    												URI = FReferences.getReference(i).getURI();
    												ss = new String[1];
    												ss[0] = "";
    												IdFound = SBXMLUtils.extractIdFromLocalURI(URI, ss);
    												URI = ss[0];

    												if (IdFound && URI != null && URI.length() > 0) {
    													if (FQualifyingProperties.getSignedProperties().getXMLElement() == SBXMLUtils.findElementById(RootElement, URI)) {
    														continue;
    													}
    												}
    											}
    										} else {
    											// Skips the reference that points at
    											// SignedProperties.
    											continue;
    										}
    									}

    									((TElXMLGenericTimestamp) Timestamp).addTimestampData(FReferences.getReference(i));
    								}
    							}

    							// Now add the unsigned signature objects
    							if (InfoType != 16 && InfoType != 8) {
    								// Unsigned objects are appended after the references, so the
    								// data reaches the timestamp check in that order.
    								for (i = 0; i <= TimestampedObjects.getCount() - 1; i++) {
    									((TElXMLGenericTimestamp) Timestamp).addTimestampData(TimestampedObjects.getNode(i));
    								}
    							}
    							// finishTimestampCheck produces the final verdict after all data
    							// has been fed in.
    							result = ((TElXMLGenericTimestamp) Timestamp).finishTimestampCheck();
    						} finally {	
    					    	// The node set is released even if adding data or finishing the
    					    	// check throws.
    					    	o = new Object[1];
    					    	o[0] = TimestampedObjects;
    					    	SBUtils.freeAndNil(o);
    					    	TimestampedObjects = (TElXMLNodeSet) o[0];
    					    }
    					}
    				} else {
    					// Versions above 4 are not checked and count as failures.
    					result = false;
    				}
    			}
    		}
    	} else {
    		// A version below 1, meaning no usable qualifying properties, also gives false.
    		result = false;
    	}

    	// The scratch URI string is passed through releaseString via a one-element holder before
    	// returning.
    	ss = new String[1];
    	ss[0] = URI;
    	SBUtils.releaseString(ss);
    	URI = ss[0];
    	return result;
    }
    
    /**
     * Frees every object in FQualPropRefObjects and empties the list. Each slot is set to null
     * before its object is freed, so the list never holds a freed object. load,
     * loadQualifyingPropertiesReferences and Destroy all call this.
     */
    protected final void clearQualifyingPropertiesReferenceObjects() {
        int i = 0;
        Object[] o;
        
        for (i = 0; i <= FQualPropRefObjects.getCount() - 1; i++) {
            // The one-element array carries the reference into freeAndNil, since Java cannot pass
            // the variable itself.
            o = new Object[1];
            o[0] = FQualPropRefObjects.getItem(i);
            FQualPropRefObjects.setItem(i, null);
            SBUtils.freeAndNil(o);
        }
        
        // clear runs after the loop, because the loop indexes the list.
        FQualPropRefObjects.clear();
    }
    
    /**
     * Frees every TElClientTSPInfo in the six lists, empties them and resets both validation dates
     * to the empty sentinel. The next load or validation then starts without leftovers.
     */
    protected final void clearTSPInfos() {
        int i = 0;
        
        // FTSPInfo points into FSignatureTSPInfos, so it is dropped before that list's items are
        // freed.
        FTSPInfo = null;
        for (i = 0; i <= FIndividualDataObjectsTSPInfos.getCount() - 1; i++) {
            ((TElClientTSPInfo) FIndividualDataObjectsTSPInfos.getItem(i)).Free();
            FIndividualDataObjectsTSPInfos.setItem(i, null);
        }
        FIndividualDataObjectsTSPInfos.clear();
        for (i = 0; i <= FAllDataObjectsTSPInfos.getCount() - 1; i++) {
            ((TElClientTSPInfo) FAllDataObjectsTSPInfos.getItem(i)).Free();
            FAllDataObjectsTSPInfos.setItem(i, null);
        }
        FAllDataObjectsTSPInfos.clear();
        for (i = 0; i <= FSignatureTSPInfos.getCount() - 1; i++) {
            ((TElClientTSPInfo) FSignatureTSPInfos.getItem(i)).Free();
            FSignatureTSPInfos.setItem(i, null);
        }
        FSignatureTSPInfos.clear();
        for (i = 0; i <= FRefsOnlyTSPInfos.getCount() - 1; i++) {
            ((TElClientTSPInfo) FRefsOnlyTSPInfos.getItem(i)).Free();
            FRefsOnlyTSPInfos.setItem(i, null);
        }
        FRefsOnlyTSPInfos.clear();
        for (i = 0; i <= FSigAndRefsTSPInfos.getCount() - 1; i++) {
            ((TElClientTSPInfo) FSigAndRefsTSPInfos.getItem(i)).Free();
            FSigAndRefsTSPInfos.setItem(i, null);
        }
        FSigAndRefsTSPInfos.clear();
        for (i = 0; i <= FArchiveTSPInfos.getCount() - 1; i++) {
            ((TElClientTSPInfo) FArchiveTSPInfos.getItem(i)).Free();
            FArchiveTSPInfos.setItem(i, null);
        }
        FArchiveTSPInfos.clear();
        
        // Resetting the dates matters because internalValidateTimestamps only lowers
        // FCertifiedSigningTime and raises FLastArchivalTime starting from their current values.
        FCertifiedSigningTime = SBDateUtils.emptyDateTime();
        FLastArchivalTime = SBDateUtils.emptyDateTime();
    }
    
    /**
     * Creates the signing-certificate storage, which this object owns (FOwnSigningCertificates
     * true), and the seven lists. The rest of the class treats these as non-null. Both dates start
     * at the empty sentinel.
     */
    public TElXAdESVerifier(TObject AOwner) {
    	FSigningCertificates = new TElMemoryCertStorage(null);
    	FOwnSigningCertificates = true;
    	FIndividualDataObjectsTSPInfos = new ArrayList();
        FAllDataObjectsTSPInfos = new ArrayList();
        FSignatureTSPInfos = new ArrayList();
        FRefsOnlyTSPInfos = new ArrayList();
        FSigAndRefsTSPInfos = new ArrayList();
        FArchiveTSPInfos = new ArrayList();
        FCertifiedSigningTime = SBDateUtils.emptyDateTime();
        FLastArchivalTime = SBDateUtils.emptyDateTime();
        FQualPropRefObjects = new ArrayList();
    }
    
    /**
     * Same as passing a null owner.
     */
    public TElXAdESVerifier() {
    	this(null);
    }
    
    /**
     * Fields taken from the loaded qualifying properties (cert IDs, policy, places, roles) are
     * only set to null here, not freed. Owned objects are freed in an order where each list is
     * emptied before the list itself goes. super.Destroy runs last.
     */
    @Override
    public void Destroy() {
        Object[] o;
        
        FCertIDs = null;
        FCertIDV2s = null;
        FPolicyId = null;
        FProductionPlace = null;
        FProductionPlaceV2 = null;
        FSignerRole = null;
        FSignerRoleV2 = null;
        // Must run before FQualPropRefObjects is freed, because it walks that list.
        clearQualifyingPropertiesReferenceObjects();
        o = new Object[1];
        o[0] = FQualPropRefObjects;
        SBUtils.freeAndNil(o);
        FQualPropRefObjects = (ArrayList) o[0];
        // The reference list came from the signature in load, so it is only dropped.
        FQualifyingPropertiesReferences = null;
        o = new Object[1];
        o[0] = FSigningCertificates;
        SBUtils.freeAndNil(o);
        FSigningCertificates = (TElCustomCertStorage) o[0];
        // Must come before the six lists are freed, because clearTSPInfos walks them and frees
        // their items.
        clearTSPInfos();
        o = new Object[1];
        o[0] = FIndividualDataObjectsTSPInfos;
        SBUtils.freeAndNil(o);
        FIndividualDataObjectsTSPInfos = (ArrayList) o[0];
        o = new Object[1];
        o[0] = FAllDataObjectsTSPInfos;
        SBUtils.freeAndNil(o);
        FAllDataObjectsTSPInfos = (ArrayList) o[0];
        o = new Object[1];
        o[0] = FSignatureTSPInfos;
        SBUtils.freeAndNil(o);
        FSignatureTSPInfos = (ArrayList) o[0];
        o = new Object[1];
        o[0] = FRefsOnlyTSPInfos;
        SBUtils.freeAndNil(o);
        FRefsOnlyTSPInfos = (ArrayList) o[0];
        o = new Object[1];
        o[0] = FSigAndRefsTSPInfos;
        SBUtils.freeAndNil(o);
        FSigAndRefsTSPInfos = (ArrayList) o[0];
        o = new Object[1];
        o[0] = FArchiveTSPInfos;
        SBUtils.freeAndNil(o);
        FArchiveTSPInfos = (ArrayList) o[0];
        super.Destroy();
    }
    
    /**
     * Throws 724995 with the index when no list is loaded or the index is outside 0..count-1.
     * Public access is through getCertIDs.
     */
    protected final TElXMLCertID getCertID(int Index) {
        TElXMLCertID result = null;
        if (FCertIDs == null || Index < 0 || FCertIDs.getCount() <= Index) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        }
        result = FCertIDs.getCertID(Index);
        return result;
    }
    
    /**
     * Reports 0 before load, or when the signed properties gave no list.
     */
    public final int getCertIDCount() {
        int result = 0;
        if (FCertIDs == null) {
            result = 0;
        } else {
            result = FCertIDs.getCount();
        }
        return result;
    }
    
    /**
     * Same bounds rule as getCertID, applied to the V2 list.
     */
    protected final TElXMLCertIDV2 getCertIDV2(int Index) {
        TElXMLCertIDV2 result = null;
        if (FCertIDV2s == null || Index < 0 || FCertIDV2s.getCount() <= Index) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        }
        result = FCertIDV2s.getCertID(Index);
        return result;
    }
    
    /**
     * Reports 0 when the V2 list is absent.
     */
    public final int getCertIDV2Count() {
        int result = 0;
        if (FCertIDV2s == null) {
            result = 0;
        } else {
            result = FCertIDV2s.getCount();
        }
        return result;
    }
    
    /**
     * Counts infos, not timestamp elements. One element can contribute several infos.
     */
    public final int getIndividualDataObjectsTimestampCount() {
        return FIndividualDataObjectsTSPInfos.getCount();
    }
    
    /**
     * Throws 724995 for an index outside the list. The five getters below follow the same pattern
     * for their lists.
     */
    protected final TElClientTSPInfo getIndividualDataObjectsTimestamp(int Index) {
        TElClientTSPInfo result = null;
        if (Index < 0 || FIndividualDataObjectsTSPInfos.getCount() <= Index) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        }
        result = (TElClientTSPInfo) FIndividualDataObjectsTSPInfos.getItem(Index);
        return result;
    }
    
    /**
     * True only after load when the qualifying properties exist and are not empty.
     */
    public final boolean getIsEnabled() {
        return FQualifyingProperties != null && !FQualifyingProperties.isEmpty();
    }
    
    /**
     * Count of infos from all-data-objects timestamps.
     */
    public final int getAllDataObjectsTimestampCount() {
        return FAllDataObjectsTSPInfos.getCount();
    }
    
    protected final TElClientTSPInfo getAllDataObjectsTimestamp(int Index) {
        TElClientTSPInfo result = null;
        if (Index < 0 || FAllDataObjectsTSPInfos.getCount() <= Index) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        }
        result = (TElClientTSPInfo) FAllDataObjectsTSPInfos.getItem(Index);
        return result;
    }
    
    /**
     * Count of signature timestamp infos.
     */
    public final int getSignatureTimestampCount() {
        return FSignatureTSPInfos.getCount();
    }
    
    protected final TElClientTSPInfo getSignatureTimestamp(int Index) {
        TElClientTSPInfo result = null;
        if (Index < 0 || FSignatureTSPInfos.getCount() <= Index) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        }
        result = (TElClientTSPInfo) FSignatureTSPInfos.getItem(Index);
        return result;
    }
    
    /**
     * Counts infos from both the older and the V2 refs-only lists.
     */
    public final int getRefsOnlyTimestampCount() {
        return FRefsOnlyTSPInfos.getCount();
    }
    
    protected final TElClientTSPInfo getRefsOnlyTimestamp(int Index) {
        TElClientTSPInfo result = null;
        if (Index < 0 || FRefsOnlyTSPInfos.getCount() <= Index) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        }
        result = (TElClientTSPInfo) FRefsOnlyTSPInfos.getItem(Index);
        return result;
    }
    
    /**
     * Counts infos from both sig-and-refs lists.
     */
    public final int getSigAndRefsTimestampCount() {
        return FSigAndRefsTSPInfos.getCount();
    }
    
    protected final TElClientTSPInfo getSigAndRefsTimestamp(int Index) {
        TElClientTSPInfo result = null;
        if (Index < 0 || FSigAndRefsTSPInfos.getCount() <= Index) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        }
        result = (TElClientTSPInfo) FSigAndRefsTSPInfos.getItem(Index);
        return result;
    }
    
    /**
     * Counts infos from both archive lists.
     */
    public final int getArchiveTimestampCount() {
        return FArchiveTSPInfos.getCount();
    }
    
    protected final TElClientTSPInfo getArchiveTimestamp(int Index) {
        TElClientTSPInfo result = null;
        if (Index < 0 || FArchiveTSPInfos.getCount() <= Index) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        }
        result = (TElClientTSPInfo) FArchiveTSPInfos.getItem(Index);
        return result;
    }
    
    /**
     * Accepts only a TElXMLVerifier and otherwise throws 726295. The processor is kept in
     * FVerifier so validate and loadPKICache can reach its signer certificate later.
     */
    public final void load(TElXMLProcessor AProcessor) {
        if (!(AProcessor instanceof TElXMLVerifier)) {
            throw new EElXMLAdESError(726295, "Verifier processor expected");
        }
        FVerifier = AProcessor;
        TElXMLVerifier verifier = (TElXMLVerifier)AProcessor;
        TElXMLSignature signature = verifier.getSignature();
        // Passes the signature's qualifying properties, references to external properties,
        // SignedInfo and SignatureValue elements, key info, verifier references and objects to the
        // detailed load.
        load(signature.getQualifyingProperties(), signature.getQualifyingPropertiesReferences(), signature.getSignedInfo().getXMLElement(), signature.getSignatureValue().getXMLElement(), signature.getKeyInfo(), verifier.getReferences(), signature.getObjects());
    }
    
    /**
     * Resets all state from any earlier load, then adopts the given parts without taking ownership
     * of the qualifying properties. When the properties are present and not empty, it derives the
     * version, form, included-properties flags, policy and signing time. It then loads referenced
     * properties, gathers signing certificates and fills the timestamp lists, in that order.
     */
    protected final void load(TElXMLQualifyingProperties AQualifyingProperties, TElXMLQualifyingPropertiesReferenceList AQualifyingPropertiesReferences, 
    						  TElXMLDOMElement ASignedInfoElement, TElXMLDOMElement ASignatureValueElement, TElXMLKeyInfo AKeyInfo, 
    						  TElXMLReferenceList AReferences, Object AObjects) {
    	clearTSPInfos();
        clearQualifyingPropertiesReferenceObjects();
        clearPKICache();
        FQualifyingProperties = AQualifyingProperties;
        FOwnQualifyingProperties = false;
        FQualifyingPropertiesReferences = AQualifyingPropertiesReferences;
        FSignedInfoElement = ASignedInfoElement;
        FSignatureValueElement = ASignatureValueElement;
        FKeyInfo = AKeyInfo;
        FReferences = AReferences;
        FObjects = AObjects;
        // Signing certificates are rebuilt from scratch on every load.
        FSigningCertificates.clear();
        FSigningCertificates.setCryptoProviderManager(FCryptoProviderManager);
        // With null or empty properties, everything below is skipped. The timestamp lists stay
        // empty, and the version and form keep their earlier values.
        if (FQualifyingProperties != null && !FQualifyingProperties.isEmpty()) {
            FXAdESVersion = FQualifyingProperties.getXAdESVersion();
            TElXMLUnsignedSignatureProperties usp = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
            // Version 3 is raised to 4 when any of four lists is non-empty: timestamp validation
            // data, V2 refs-only, V2 sig-and-refs or V141 archive. A null list counts as empty.
            if (FXAdESVersion == 3 && (usp.getTimeStampValidationDataList() != null && usp.getTimeStampValidationDataList().getCount() > 0 || usp.getRefsOnlyTimestampsV2() != null && usp.getRefsOnlyTimestampsV2().getCount() > 0 || usp.getSigAndRefsTimestampsV2() != null && usp.getSigAndRefsTimestampsV2().getCount() > 0 || usp.getArchiveTimestampsV141() != null && usp.getArchiveTimestampsV141().getCount() > 0)) {
                FXAdESVersion = 4;
            }
            TElXMLSignedSignatureProperties ssp = FQualifyingProperties.getSignedProperties().getSignedSignatureProperties();
            FProductionPlace = ssp.getSignatureProductionPlace();
            FProductionPlaceV2 = ssp.getSignatureProductionPlaceV2();
            FSignerRole = ssp.getSignerRole();
            FSignerRoleV2 = ssp.getSignerRoleV2();
            // With no unsigned signature properties, the form comes from the properties' own
            // version: 1 gives form 1 and any other version gives 3. The upgrade to 4 above does
            // not affect this choice.
            if (FQualifyingProperties.getUnsignedProperties().isEmpty() || FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().isEmpty()) {
                if (FQualifyingProperties.getXAdESVersion() != 1) {
                    FXAdESForm = 3;
                } else {
                    FXAdESForm = 1;
                }
            } else {
                FXAdESForm = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXAdESForm();
            }
            // Any V2 signing certificate, production place or signer role moves the form to its
            // extended value. An extended form of 15 then drops to 14 when both V2 sig-and-refs
            // and V2 refs-only lists are empty.
            if (!ssp.isEmpty() && (!ssp.getSigningCertificateV2().isEmpty() || !FProductionPlaceV2.isEmpty() || !FSignerRoleV2.isEmpty())) {
                FXAdESForm = SBXMLAdES.xAdESFormToExtendedForm(FXAdESForm);
                if (FXAdESForm == 15 && FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() == 0 && FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() == 0) {
                    FXAdESForm = 14;
                }
            }
            // Form 3 becomes 2, and form 10 becomes 9, when no signature policy identifier is
            // present.
            if (FXAdESForm == 3 && ssp.getSignaturePolicyIdentifier().isEmpty()) {
                FXAdESForm = 2;
            }
            if (FXAdESForm == 10 && ssp.getSignaturePolicyIdentifier().isEmpty()) {
                FXAdESForm = 9;
            }
            // Bit flags: 1 signer role, 2 production place, 4 signer role V2, 8 production place
            // V2. For example, a role and a V2 place give 1+8=9.
            FIncluded = 0;
            if (!FSignerRole.isEmpty()) {
                FIncluded = FIncluded + 1;
            }
            if (!FSignerRoleV2.isEmpty()) {
                FIncluded = FIncluded + 4;
            }
            if (!FProductionPlace.isEmpty()) {
                FIncluded = FIncluded + 2;
            }
            if (!FProductionPlaceV2.isEmpty()) {
                FIncluded = FIncluded + 8;
            }
            // An implied policy leaves FPolicyId null, so callers see no explicit policy.
            if (!ssp.getSignaturePolicyIdentifier().getSignaturePolicyImplied()) {
                FPolicyId = ssp.getSignaturePolicyIdentifier().getSignaturePolicyId();
            } else {
                FPolicyId = null;
            }
            
            // If reading the signing time throws, defaultExceptionHandler decides. When it returns
            // true the exception is rethrown; otherwise the time becomes the empty sentinel and
            // loading continues.
            try {
                FSigningTime = ssp.getSignedTimeUTC();
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                    throw e;
                }
                FSigningTime = SBDateUtils.emptyDateTime();
            }
            // Runs after the version is known, because nested properties are parsed with
            // FXAdESVersion. It also runs before the certificate search, because
            // extractAllCertificates includes nested verifiers.
            loadQualifyingPropertiesReferences();
            FCertIDs = ssp.getSigningCertificate();
            FCertIDV2s = ssp.getSigningCertificateV2();
            // The external storage is searched first. A certificate matching either ID list is
            // added once, because the isPresent check blocks a second add when it matches both.
            if (FCertStorage != null) {
                int i = 0;
                for (i = 0; i <= FCertStorage.getCount() - 1; i++) {
                    if (FCertIDs.hasCertificate(FCertStorage.getCertificate(i)) >= 0 && !FSigningCertificates.isPresent(FCertStorage.getCertificate(i))) {
                        FSigningCertificates.add(FCertStorage.getCertificate(i), true);
                    }
                    if (FCertIDV2s.hasCertificate(FCertStorage.getCertificate(i)) >= 0 && !FSigningCertificates.isPresent(FCertStorage.getCertificate(i))) {
                        FSigningCertificates.add(FCertStorage.getCertificate(i), true);
                    }
                }
            }
            // Falls back to every certificate the verifier can extract, but only while fewer
            // certificates were found than there are IDs. For example, 2 IDs and 1 found
            // certificate trigger the fallback. The timestamp lists are still empty at this point,
            // because they are filled later.
            if (FSigningCertificates.getCount() < FCertIDs.getCount()) {
                TElCustomCertStorage allCerts = new TElMemoryCertStorage(null);
                Object[] o;
            	try {
                	extractAllCertificates(allCerts);
                	for (int i = 0; i <= allCerts.getCount() - 1; i++) {
                        if (FCertIDs.hasCertificate(allCerts.getCertificate(i)) >= 0 && !FSigningCertificates.isPresent(allCerts.getCertificate(i))) {
                            FSigningCertificates.add(allCerts.getCertificate(i), true);
                        }
                    }
            	} finally {
            		// The temporary storage is freed even if extraction throws.
            		o = new Object[1];
            		o[0] = allCerts;
            		SBUtils.freeAndNil(o);
            		allCerts = (TElMemoryCertStorage) o[0];
            	}
            }
            // The same fallback, applied to the V2 ID list.
            if (FSigningCertificates.getCount() < FCertIDV2s.getCount()) {
                TElCustomCertStorage allCerts = new TElMemoryCertStorage(null);
                Object[] o;
            	try {
                	extractAllCertificates(allCerts);
                	for (int i = 0; i <= allCerts.getCount() - 1; i++) {
                        if (FCertIDV2s.hasCertificate(allCerts.getCertificate(i)) >= 0 && !FSigningCertificates.isPresent(allCerts.getCertificate(i))) {
                            FSigningCertificates.add(allCerts.getCertificate(i), true);
                        }
                    }
            	} finally {
            		o = new Object[1];
            		o[0] = allCerts;
            		SBUtils.freeAndNil(o);
            		allCerts = (TElMemoryCertStorage) o[0];
            	}
            }
            // Fills the six timestamp lists and picks FTSPInfo. This comes after the certificate
            // search.
            loadUnsignedSignatureProperties();
            // A cache loaded during the steps above would hold data from before the lists were
            // filled, so it is cleared and rebuilt on the next validate.
            if (FCacheLoaded) {
                clearPKICache();
            }
        }
    }
    
    /**
     * Loads the cache once until clearPKICache resets FCacheLoaded. The XML verifier's signer
     * certificate is added unless the cache already contains it.
     */
    @Override
    protected void loadPKICache() {
        if (!FCacheLoaded) {
            super.loadPKICache();
            // The certificate found by the XML verifier belongs to the cache as well
            if (FVerifier != null && FVerifier instanceof TElXMLVerifier
                    && ((TElXMLVerifier) FVerifier).getSignerCertificate() != null
                    && !FCachedCertificates.contains(((TElXMLVerifier) FVerifier).getSignerCertificate())) {
                FCachedCertificates.add(((TElXMLVerifier) FVerifier).getSignerCertificate(), true);
            }
        }
    }
    
    /**
     * For each qualifying-properties reference, asks the handler for a document and an element.
     * With no handler or no reference list, nothing happens. Each returned element is parsed, and
     * a nested verifier is loaded from it. Every object created is kept in FQualPropRefObjects so
     * it lives as long as this verifier.
     */
    protected final void loadQualifyingPropertiesReferences() {
    	int i = 0;
        TElXAdESRetrieveQualifyingPropertiesEventParams Params;
        TElXMLDOMDocument Document;
        TElXMLDOMElement PropElement;
        boolean ReleaseObj;
        Object[] o;
        
        clearQualifyingPropertiesReferenceObjects();
        if (FQualifyingPropertiesReferences != null) {
            if (FOnRetrieveQualifyingProperties.method.code != null) {
                for (i = 0; i <= FQualifyingPropertiesReferences.getCount() - 1; i++) {
                    Params = new TElXAdESRetrieveQualifyingPropertiesEventParams();
                	try {
	                    // The handler starts from null outputs and no ownership transfer, so a
	                    // handler that sets nothing leads to skipping the reference.
	                    Params.Document = null;
	                    Params.PropElement = null;
	                    Params.ReleaseObj = false;
	                    FOnRetrieveQualifyingProperties.invoke(this,
	                                                         FQualifyingPropertiesReferences.getQualifyingPropertiesReference(i).
	                                                         getURI(), Params);
	                    Document = Params.Document;
	                    PropElement = Params.PropElement;
	                    ReleaseObj = Params.ReleaseObj;
                	} finally {
                		o = new Object[1];
                		o[0] = Params;
                		SBUtils.freeAndNil(o);
                		Params = (TElXAdESRetrieveQualifyingPropertiesEventParams) o[0];
                	}
                    // A null document skips the reference even when an element was returned.
                    if (Document != null) {
                        // With ReleaseObj set, this verifier takes over the document and frees it
                        // in clearQualifyingPropertiesReferenceObjects.
                        if (ReleaseObj) {
                            FQualPropRefObjects.add_2(Document);
                        }
                        if (PropElement != null) {
                            // Parsed with the outer version, so referenced properties are read in
                            // the same XAdES version as the signature.
                            TElXMLQualifyingProperties qp = new TElXMLQualifyingProperties(FXAdESVersion);
                            try {
                                qp.loadFromXML(PropElement);
                                FQualPropRefObjects.add_2(qp);
                            } catch (Throwable ee) {
                                o = new Object[1];
                                o[0] = qp;
                                SBUtils.freeAndNil(o);
                                qp = (TElXMLQualifyingProperties) o[0];
                                continue;
                            }

                            // The properties object is already in the list, so it stays owned even
                            // if the nested verifier below fails.
                            TElXAdESVerifier verifier = new TElXAdESVerifier(null);
                            try {
                                // fpcDeepCopy copies this verifier's certificate, CRL and OCSP
                                // handlers into the nested one. The qualifying-properties handler
                                // is not passed on.
                                FOnRetrieveCertificate.fpcDeepCopy(verifier.FOnRetrieveCertificate);
                                FOnRetrieveCertificateV2.fpcDeepCopy(verifier.FOnRetrieveCertificateV2);
                                FOnRetrieveCRL.fpcDeepCopy(verifier.FOnRetrieveCRL);
                                FOnRetrieveOCSPResponse.fpcDeepCopy(verifier.FOnRetrieveOCSPResponse);
                                // The nested load gets no reference list, key info or objects. It
                                // therefore follows no further references, and it shares this
                                // signature's SignedInfo, SignatureValue and references.
                                verifier.load(qp, null, FSignedInfoElement, FSignatureValueElement, null, FReferences, null);
                                FQualPropRefObjects.add_2(verifier);
                            } catch (Throwable ee) {
                                o = new Object[1];
                                o[0] = verifier;
                                SBUtils.freeAndNil(o);
                                verifier = (TElXAdESVerifier) o[0];
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Fills the six info lists from the loaded qualifying properties and picks FTSPInfo, the
     * signature timestamp that covers the SignatureValue element. Requires FQualifyingProperties
     * with unsigned properties.
     */
    protected final void loadUnsignedSignatureProperties() {
        String SigValId = "";
        String TimestampId = "";
        String LocalURI = "";
        int TimestampIndex = 0;
        int j = 0;
        int i = 0;
        TElXMLCustomTimestampList TSList_v2;
        TElXMLUnsignedSignatureProperties USSP;
        String[] ss;
    	
        if (FSignatureValueElement == null) {
            SigValId = "";
        } else {
            // The Id attribute of SignatureValue. Version 1 and 2 timestamps are matched against
            // it.
            SigValId = FSignatureValueElement.getAttribStrings("Id");
        }
        USSP = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();

        // Fill the timestamps lists
        loadTimestampInfos(FIndividualDataObjectsTSPInfos, FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getIndividualDataObjectsTimestamps());
        // In each pair of calls, the older list is loaded before the V2 or V141 list into the same
        // info list. checkTimestamp depends on this order.
        loadTimestampInfos(FAllDataObjectsTSPInfos, FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getAllDataObjectsTimestamps());
        loadTimestampInfos(FSignatureTSPInfos, USSP.getSignatureTimestamps());
        loadTimestampInfos(FRefsOnlyTSPInfos, USSP.getRefsOnlyTimestamps());
        loadTimestampInfos(FRefsOnlyTSPInfos, USSP.getRefsOnlyTimestampsV2());
        loadTimestampInfos(FSigAndRefsTSPInfos, USSP.getSigAndRefsTimestamps());
        loadTimestampInfos(FSigAndRefsTSPInfos, USSP.getSigAndRefsTimestampsV2());
        loadTimestampInfos(FArchiveTSPInfos, USSP.getArchiveTimestamps());
        loadTimestampInfos(FArchiveTSPInfos, USSP.getArchiveTimestampsV141());
        // -1 means no covering signature timestamp was found, and FTSPInfo then stays null.
        TimestampIndex = -1;
        // Despite the name, this holds the signature timestamps for every version.
        TSList_v2 = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimestamps();
        if (FXAdESVersion >= 1) {
            // The first signature timestamp with a HashDataInfo whose URI Id equals SigValId is
            // chosen. The inner break leaves the entry loop and the check below leaves the outer
            // loop.
            if (FXAdESVersion == 1) {
                for (i = 0; i <= TSList_v2.getCount() - 1; i++) {
                    for (j = 0; j <= ((TElXMLTimestamp) TSList_v2.getTimestamp(i)).getHashDataInfos().getCount() - 1; j++) {
                        LocalURI = ((TElXMLTimestamp) TSList_v2.getTimestamp(i)).getHashDataInfos().getHashDataInfo(j).getURI();
                        ss = new String[1];
                        ss[0] = "";
                        if (SBXMLUtils.extractIdFromLocalURI(LocalURI, ss)) {
                        	TimestampId = ss[0];
                        	if (system.fpc_unicodestr_compare_equal(TimestampId, SigValId) == 0) {
                                TimestampIndex = i;
                                break;
                            }
                        } else {
                        	TimestampId = ss[0];
                        }
                        
                    }
                    // Stops the outer loop once the inner loop has found a match.
                    if (TimestampIndex >= 0) {
                        break;
                    }
                }
            } else {
                // The same search for version 2, over Include URIs.
                if (FXAdESVersion == 2) {
                    for (i = 0; i <= TSList_v2.getCount() - 1; i++) {
                        for (j = 0; j <= ((TElXMLTimestamp_v1_2_2) TSList_v2.getTimestamp(i)).getIncludes().getCount() - 1; j++) {
                            LocalURI = ((TElXMLTimestamp_v1_2_2) TSList_v2.getTimestamp(i)).getIncludes().getInclude(j).getURI();
                            ss = new String[1];
                            ss[0] = "";
                            if (SBXMLUtils.extractIdFromLocalURI(LocalURI, ss)) {
                                TimestampId = ss[0];
                                if (system.fpc_unicodestr_compare_equal(TimestampId, SigValId) == 0) {
                                    TimestampIndex = i;
                                    break;
                                }
                            } else {
                            	TimestampId = ss[0];
                            }

                        }
                        // Stops the outer loop once the inner loop has found a match.
                        if (TimestampIndex >= 0) {
                            break;
                        }
                    }
                } else {
                    // Version 3/4 timestamps with no Includes implicitly cover the signature
                    // value, so the first such timestamp is chosen.
                    if (FXAdESVersion == 3 || FXAdESVersion == 4) {
                        for (i = 0; i <= TSList_v2.getCount() - 1; i++) {
                            if (((TElXMLGenericTimestamp) TSList_v2.getTimestamp(i)).getIncludes().getCount() == 0) {
                                TimestampIndex = i;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // The index of the chosen element is used directly as the position in FSignatureTSPInfos.
        // The count check keeps the lookup in range.
        if (TimestampIndex >= 0 && FSignatureTSPInfos.getCount() > TimestampIndex) {
            FTSPInfo = (TElClientTSPInfo) FSignatureTSPInfos.getItem(TimestampIndex);
        }
        
        // Both scratch strings are passed through releaseString before returning.
        ss = new String[1];
        ss[0] = SigValId;
        SBUtils.releaseString(ss);
        SigValId = ss[0];
        ss = new String[1];
        ss[0] = TimestampId;
        SBUtils.releaseString(ss);
        TimestampId = ss[0];
    }
    
    /**
     * After the base class reloads the unsigned properties, the cache and info lists are
     * discarded. The lists are then rebuilt from empty so they match the new elements.
     */
    @Override
    protected void reloadUnsignedSignatureProperties() {
        super.reloadUnsignedSignatureProperties();
        clearPKICache();
        clearTSPInfos();
        loadUnsignedSignatureProperties();
    }
    
    /**
     * No-op for version 4. Version 3 becomes 4. Any other version throws 726273. For example,
     * version 2 fails.
     */
    public final void upgradeToXAdESv141() {
        if (FXAdESVersion == 4) {
            return;
        }
        if (FXAdESVersion == 3) {
            FXAdESVersion = 4;
        } else {
            throw new EElXMLAdESError(726273, "Invalid XAdES version");
        }
    }
    
    /**
     * Adds the certificates of every info whose last validation result is 0, skipping null
     * entries. The indexOf check keeps a certificate shared by several timestamps from being added
     * twice.
     */
    public static final void extractTimestampCertificates(ExtractCertsState AClosure, ArrayList ATimestampList) {
    	int i = 0;
    	int j = 0;
    	TElClientTSPInfo info = null;
    	for (i = 0; i <= ATimestampList.getCount() - 1; i++) {
    		info = (TElClientTSPInfo) (TObject) ATimestampList.getItem(i);
    		if (info == null || info.getLastValidationResult() != 0) {
    			continue;
    		}
    		for (j = 0; j <= info.getCertificates().getCount() - 1; j++) {
    			if (AClosure.Certs.indexOf(info.getCertificates().getCertificate(j)) < 0) {
    				AClosure.Certs.add(info.getCertificates().getCertificate(j), true);
    			}
    		}
    	}
    }
    /**
     * Fills AStorage with the base-class certificates, then the certificates of the six timestamp
     * lists, then, recursively, those of every nested verifier in FQualPropRefObjects.
     */
    @Override
    public void extractAllCertificates(TElCustomCertStorage AStorage) {
    	// Holds the target storage so the static helper can add to it.
    	ExtractCertsState v = new ExtractCertsState();
    	v.Certs = AStorage;
        super.extractAllCertificates(v.Certs);
        extractTimestampCertificates(v, FIndividualDataObjectsTSPInfos);
        extractTimestampCertificates(v, FAllDataObjectsTSPInfos);
        extractTimestampCertificates(v, FSignatureTSPInfos);
        extractTimestampCertificates(v, FRefsOnlyTSPInfos);
        extractTimestampCertificates(v, FSigAndRefsTSPInfos);
        extractTimestampCertificates(v, FArchiveTSPInfos);
        for (int i = 0; i <= FQualPropRefObjects.getCount() - 1; i++) {
            if (FQualPropRefObjects.getItem(i) instanceof TElXAdESVerifier) {
                ((TElXAdESVerifier) FQualPropRefObjects.getItem(i)).extractAllCertificates(v.Certs);
            }
        }
    }
    /**
     * Base-class CRLs first, then those of each nested verifier, all into the same storage.
     */
    @Override
    public void extractAllCRLs(TElCustomCRLStorage AStorage) {
        super.extractAllCRLs(AStorage);
        for (int i = 0; i <= FQualPropRefObjects.getCount() - 1; i++) {
            if (FQualPropRefObjects.getItem(i) instanceof TElXAdESVerifier) {
                ((TElXAdESVerifier) FQualPropRefObjects.getItem(i)).extractAllCRLs(AStorage);
            }
        }
    }
    /**
     * Collects OCSP responses from this verifier and every nested one into one list.
     */
    @Override
    public void extractAllOCSPResponses(ArrayList AOCSPResponses) {
    	super.extractAllOCSPResponses(AOCSPResponses);
        for (int i = 0; i <= FQualPropRefObjects.getCount() - 1; i++) {
            if (FQualPropRefObjects.getItem(i) instanceof TElXAdESVerifier) {
                ((TElXAdESVerifier) FQualPropRefObjects.getItem(i)).extractAllOCSPResponses(AOCSPResponses);
            }
        }
    }
    /**
     * Same as the list overload, but fills an OCSP response storage.
     */
    @Override
    public void extractAllOCSPResponses(TElOCSPResponseStorage AStorage) {
    	super.extractAllOCSPResponses(AStorage);
        for (int i = 0; i <= FQualPropRefObjects.getCount() - 1; i++) {
            if (FQualPropRefObjects.getItem(i) instanceof TElXAdESVerifier) {
                ((TElXAdESVerifier) FQualPropRefObjects.getItem(i)).extractAllOCSPResponses(AStorage);
            }
        }
    }
    
    /**
     * Validates every info in one list and merges the outcome into the shared holders. Validity
     * only ever gets worse: invalid wins, and incomplete only replaces valid. Reason bits are ORed
     * into AClosure.Reasons. For valid timestamps, ArchivalValidationTime keeps the earliest time
     * and TimestampsHistoryValidationTime keeps the latest. Each one-element array lets the caller
     * read the merged value back.
     */
    public static final void validateTimestamps(ValidateTimestampsState AClosure ,ArrayList ATimestampList, int ATimestampType,
    				TSBXAdESValidity[] TimestampsValidity, Date[] ArchivalValidationTime, Date[] TimestampsHistoryValidationTime,
    				int AReasonInvalid, int AReasonIncomplete) {
    	int i = 0;
    	TElXAdESTimestampValidationStartEventParams StartParams;
    	TElClientTSPInfo info = null;
    	boolean ValidateSignature = false;
    	boolean ValidateChain = false;
    	TSBXAdESValidity v = null;
	
    	for (i = 0; i <= ATimestampList.getCount() - 1; i++) {
    		info = (TElClientTSPInfo) (TObject) ATimestampList.getItem(i);
    		// Both checks default to on and can only be turned off by the start handler.
    		ValidateSignature = true;
    		ValidateChain = true;
    		if (AClosure.owner.FOnTimestampValidationStart.method.code != null) {
    			StartParams = new TElXAdESTimestampValidationStartEventParams();
    			try {
	    			StartParams.ValidateSignature = true;
	    			StartParams.ValidateChain = true;
	    			AClosure.owner.FOnTimestampValidationStart.invoke(AClosure.owner, info, ATimestampType, StartParams);
	    			ValidateSignature = StartParams.ValidateSignature;
	    			ValidateChain = StartParams.ValidateChain;
    			} finally {
    				// The start params are freed after the two flags have been copied out.
    				Object[] o = new Object[1];
    				o[0] = StartParams;
    				SBUtils.freeAndNil(o);
    				StartParams = (TElXAdESTimestampValidationStartEventParams) o[0];
    			}
    		}
    		
    		// A timestamp whose signature check is turned off is reported as failed with an
    		// unvalidated chain. It adds no reason bits and does not change the validity.
    		if (!ValidateSignature) {
    			if (AClosure.owner.FOnTimestampValidationResult.method.code != null) {
    				AClosure.owner.FOnTimestampValidationResult.invoke(AClosure.owner, info, ATimestampType, false, TSBCertificateValidity.cvChainUnvalidated, 0);
    			}
    		} else {
    			// A null entry counts as invalid and is reported with a null info.
    			if (info == null) {
    				AClosure.Reasons[0] = AClosure.Reasons[0] | AReasonInvalid;
    				TimestampsValidity[0] = TSBXAdESValidity.xsvInvalid;
    				if (AClosure.owner.FOnTimestampValidationResult.method.code != null) {
        				AClosure.owner.FOnTimestampValidationResult.invoke(AClosure.owner, info, ATimestampType, false, TSBCertificateValidity.cvChainUnvalidated, 0);
        			}
    				continue;
    			}
    			// Timestamps made after the validation moment are skipped
    			if (SBDateUtils.dateTimeCompare(info.getTime(), AClosure.VM) > 0) {
    				continue;
    			}
    			
    			// A non-zero earlier validation result fails the timestamp before checkTimestamp
    			// runs, so the element check is skipped.
    			if (info.getLastValidationResult() != 0 || !AClosure.owner.checkTimestamp(info)) {
    				AClosure.Reasons[0] = AClosure.Reasons[0] | AReasonInvalid;
    				TimestampsValidity[0] = TSBXAdESValidity.xsvInvalid;
    				if (AClosure.owner.FOnTimestampValidationResult.method.code != null) {
        				AClosure.owner.FOnTimestampValidationResult.invoke(AClosure.owner, info, ATimestampType, false, TSBCertificateValidity.cvChainUnvalidated, 0);
        			}
    				continue;
    			}
    			// With the chain check turned off, the last certificate validity is reset, so the
    			// result event reports it as unvalidated.
    			if (!ValidateChain) {
    				AClosure.owner.FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
    				AClosure.owner.FLastCertificateValidityReason = 0;
    				v = TSBXAdESValidity.xsvValid;
    			} else {
    				// The result event below reports whatever FLastCertificateValidity and its
    				// reason hold after this call.
    				v = AClosure.owner.validateCertificate(info.getSignerCertificate());
    			}
    			if (AClosure.owner.FOnTimestampValidationResult.method.code != null) {
    				AClosure.owner.FOnTimestampValidationResult.invoke(AClosure.owner, info, ATimestampType, true, AClosure.owner.FLastCertificateValidity, AClosure.owner.FLastCertificateValidityReason);
    			}
    			// Merges the verdict. For example, valid timestamps at 10:00 and 09:00, starting
    			// from empty times, leave the archival time at 09:00 and the history time at
    			// 10:00.
    			switch (v) {
    				case xsvIncomplete: AClosure.Reasons[0] = AClosure.Reasons[0] | AReasonIncomplete; if (TimestampsValidity[0] == TSBXAdESValidity.xsvValid) {
    					TimestampsValidity[0] = TSBXAdESValidity.xsvIncomplete; }; break;
    				case xsvInvalid: AClosure.Reasons[0] = AClosure.Reasons[0] | AReasonInvalid; TimestampsValidity[0] = TSBXAdESValidity.xsvInvalid; break;
    				// The archival time takes this timestamp's time when the archival time is
    				// empty or later.
    				default: if (SBDateUtils.dateTimeEquals(ArchivalValidationTime[0], SBDateUtils.emptyDateTime()) || SBDateUtils.dateTimeCompare(ArchivalValidationTime[0], info.getTime()) > 0) {
    					ArchivalValidationTime[0] = info.getTime(); }
    					// The history time takes this timestamp's time when the history time is
    					// empty or earlier.
    					if (SBDateUtils.dateTimeEquals(TimestampsHistoryValidationTime[0], SBDateUtils.emptyDateTime()) || SBDateUtils.dateTimeCompare(TimestampsHistoryValidationTime[0], info.getTime()) < 0) {
        					TimestampsHistoryValidationTime[0] = info.getTime();
        				}
    					break;
    				
    			}
    		}
    	}
    }
    
    
    /**
     * Runs validateTimestamps over the six lists in order with type codes 1 to 6. Each list has
     * its own invalid and incomplete reason bits, from 65536 up to 134217728. Validity is threaded
     * from group to group, starting at valid. The history time links the first four groups. The
     * signature, sig-and-refs and archive groups lower FCertifiedSigningTime, and the archive
     * group raises FLastArchivalTime.
     */
    protected final TSBXAdESValidity internalValidateTimestamps(int[] AReasons) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        ValidateTimestampsState v = new ValidateTimestampsState();
        v.hiddenVM = null;
        v.Reasons = AReasons;
        v.owner = this;
        result = TSBXAdESValidity.xsvValid;

        // The validation moment is FValidationMoment when it is set, otherwise the current UTC
        // time. Timestamps later than it are skipped.
        if (!SBDateUtils.dateTimeEquals(v.owner.FValidationMoment, SBDateUtils.emptyDateTime())) {
            v.VM = v.owner.FValidationMoment;
        } else {
            v.VM = SBDateUtils.utcNow();
        }

        Date HistoryTime = SBDateUtils.emptyDateTime();
        Date[] ArchivalValidationTime = new Date[1];
        Date[] TimestampsHistoryValidationTime = new Date[1];
        TSBXAdESValidity[] TimestampsValidity = new TSBXAdESValidity[1];

        // Validate individual timestamps
        TimestampsValidity[0] = result;
        ArchivalValidationTime[0] = HistoryTime;
        TimestampsHistoryValidationTime[0] = HistoryTime;
        // Individual data-object timestamps use type 1 and bits 65536 (invalid) and 131072
        // (incomplete).
        validateTimestamps(v, v.owner.FIndividualDataObjectsTSPInfos, 1, TimestampsValidity, ArchivalValidationTime, TimestampsHistoryValidationTime, 65536, 131072);

        result = TimestampsValidity[0];
        // The latest valid time so far seeds the history time of the next group.
        HistoryTime = TimestampsHistoryValidationTime[0];

        // Validate all-timestamps
        TimestampsValidity[0] = result;
        ArchivalValidationTime[0] = HistoryTime;
        TimestampsHistoryValidationTime[0] = HistoryTime;
        // All-data-objects timestamps use type 2 and bits 262144 and 524288.
        validateTimestamps(v, v.owner.FAllDataObjectsTSPInfos, 2, TimestampsValidity, ArchivalValidationTime, TimestampsHistoryValidationTime, 262144, 524288);

        result = TimestampsValidity[0];
        HistoryTime = TimestampsHistoryValidationTime[0];

        // Validate signature timestamps
        TimestampsValidity[0] = result;
        // The signature group seeds its archival time from FCertifiedSigningTime, so the earliest
        // valid time is kept across groups and calls.
        ArchivalValidationTime[0] = v.owner.FCertifiedSigningTime;
        TimestampsHistoryValidationTime[0] = HistoryTime;
        // Signature timestamps use type 3 and bits 1048576 and 2097152.
        validateTimestamps(v, v.owner.FSignatureTSPInfos, 3, TimestampsValidity, ArchivalValidationTime, TimestampsHistoryValidationTime, 1048576, 2097152);

        result = TimestampsValidity[0];
        v.owner.FCertifiedSigningTime = ArchivalValidationTime[0];
        HistoryTime = TimestampsHistoryValidationTime[0];

        // Validate refs-only timestamps
        TimestampsValidity[0] = result;
        // The refs-only group's archival result is not stored. Only its history time is carried
        // on.
        ArchivalValidationTime[0] = HistoryTime;
        TimestampsHistoryValidationTime[0] = HistoryTime;
        // Refs-only timestamps use type 4 and bits 4194304 and 8388608.
        validateTimestamps(v, v.owner.FRefsOnlyTSPInfos, 4, TimestampsValidity, ArchivalValidationTime, TimestampsHistoryValidationTime, 4194304, 8388608);

        result = TimestampsValidity[0];
        HistoryTime = TimestampsHistoryValidationTime[0];

        // Validate sig-and-refs timestamps
        TimestampsValidity[0] = result;
        ArchivalValidationTime[0] = v.owner.FCertifiedSigningTime;
        TimestampsHistoryValidationTime[0] = HistoryTime;
        // Sig-and-refs timestamps use type 5 and bits 16777216 and 33554432. Their history time is
        // not carried on.
        validateTimestamps(v, v.owner.FSigAndRefsTSPInfos, 5, TimestampsValidity, ArchivalValidationTime, TimestampsHistoryValidationTime, 16777216, 33554432);

        result = TimestampsValidity[0];
        v.owner.FCertifiedSigningTime = ArchivalValidationTime[0];

        // Validate archive timestamps
        TimestampsValidity[0] = result;
        ArchivalValidationTime[0] = v.owner.FCertifiedSigningTime;
        // The archive group seeds its history time from FLastArchivalTime instead of the chained
        // HistoryTime.
        TimestampsHistoryValidationTime[0] = v.owner.FLastArchivalTime;
        // Archive timestamps use type 6 and bits 67108864 and 134217728.
        validateTimestamps(v, v.owner.FArchiveTSPInfos, 6, TimestampsValidity, ArchivalValidationTime, TimestampsHistoryValidationTime, 67108864, 134217728);
        result = TimestampsValidity[0];
        v.owner.FCertifiedSigningTime = ArchivalValidationTime[0];
        v.owner.FLastArchivalTime = TimestampsHistoryValidationTime[0];

        return result;
    }

    
    /**
     * Uses the signer certificate found by the processor and checks both certificates and
     * timestamps.
     */
    public final TElXAdESVerifierResult validate() {
    	return validate(null, true, true);
    }
    public final TElXAdESVerifierResult validate(TElX509Certificate ACertificate) {
    	return validate(ACertificate, true, true);
    }
    /**
     * Returns Validity plus Reasons bits: 2 when nothing is loaded or the processor is not a
     * TElXMLVerifier, 4 when no signer certificate is found, 64 when it differs from the XML
     * verifier's certificate, and 1 when an exception is absorbed. Otherwise timestamp bits are
     * combined with 0x20 (chain invalid) or 0x10 (chain incomplete).
     */
    public final TElXAdESVerifierResult validate(TElX509Certificate ACertificate, boolean ACheckCertificates, boolean ACheckTimestamps) {
        TSBXAdESValidity v;
        TElX509Certificate Cert = null;
        TElX509Certificate VerifierCert = null;
        
        FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
        FLastCertificateValidityReason = 0;
        TElXAdESVerifierResult result = new TElXAdESVerifierResult();
        if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null || !(FVerifier instanceof TElXMLVerifier)) {
            result.Reasons = 2;
            result.Validity = TSBXAdESValidity.xsvInvalid;
            return result;
        }
        try {
            // The cache is loaded before the signer certificate lookup and the checks that use it.
            loadPKICache();

            // A caller-supplied certificate replaces the one the processor would find.
            if (ACertificate == null) {
                Cert = getSignerCertificate();
                if (Cert == null) {
                    result.Reasons = 4;
                    result.Validity = TSBXAdESValidity.xsvInvalid;
                    return result;
                }
            } else {
            	Cert = ACertificate;
            }

            VerifierCert = ((TElXMLVerifier) FVerifier).getSignerCertificate();
            // When the XML verifier found no certificate, no comparison is made and validation
            // goes ahead.
            if (VerifierCert == null || Cert.equals(VerifierCert)) {
                result.Reasons = 0;
                if (!ACheckTimestamps) {
                    result.Validity = TSBXAdESValidity.xsvValid;
                } else {
                    // The holder array lets internalValidateTimestamps OR its bits into Reasons.
                    int[] ReasonsHolder = new int[1];
                    ReasonsHolder[0] = result.Reasons;
                    v = internalValidateTimestamps(ReasonsHolder);
                    result.Reasons = ReasonsHolder[0];
                    result.Validity = v;
                }
                // The certificate check runs after the timestamps, so its bits add to theirs.
                // Invalid overrides any validity, incomplete only downgrades valid, and valid
                // changes nothing.
                if (ACheckCertificates) {
                    v = validateCertificate(Cert);
                    switch (v) {
                        case xsvInvalid:
                            result.Reasons = result.Reasons | 0x20;
                            result.Validity = TSBXAdESValidity.xsvInvalid;
                            break;
                        case xsvIncomplete:
                            result.Reasons = result.Reasons | 0x10;
                            if (result.Validity == TSBXAdESValidity.xsvValid) {
                                result.Validity = TSBXAdESValidity.xsvIncomplete;
                            }
                            break;
                    }
                }
            } else {
                // signer certificate does not match
                result.Reasons = 64;
                result.Validity = TSBXAdESValidity.xsvInvalid;
            }
        } catch (Exception e) {
        	// defaultExceptionHandler decides: true rethrows, false turns the failure into Reasons
        	// 1 and xsvInvalid.
        	if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
        		throw e;
        	};
            result.Reasons = 1;
            result.Validity = TSBXAdESValidity.xsvInvalid;
        }
        return result;
    }
    static {
		// Runs the typed-constant helper once when the class is loaded.
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}
	/**
	 * The public indexed accessors here delegate to the protected getters and throw the same
	 * 724995 error for bad indexes.
	 */
	public final TElClientTSPInfo getAllDataObjectsTimestamps(int index) { return getAllDataObjectsTimestamp(index); }
	public final TElClientTSPInfo getArchiveTimestamps(int index) { return getArchiveTimestamp(index); }
	public final TElXMLCertIDV2 getCertIDV2s(int index) { return getCertIDV2(index); }
	public final TElXMLCertID getCertIDs(int index) { return getCertID(index); }
	/**
	 * Returns the storage set through setCertStorage, or null.
	 */
	public TElCustomCertStorage getCertStorage() { return FCertStorage; }
	/**
	 * Reflects the last validation, or the empty sentinel after load.
	 */
	public Date getCertifiedSigningTime() { return FCertifiedSigningTime; }
	/**
	 * The FIncluded bit flags computed in load.
	 */
	public int getIncluded() { return FIncluded; }
	public final TElClientTSPInfo getIndividualDataObjectsTimestamps(int index) { return getIndividualDataObjectsTimestamp(index); }
	public Date getLastArchivalTime() { return FLastArchivalTime; }
	/**
	 * Fills a new event object from the stored one through fpcDeepCopy. The setters copy the other
	 * way into the stored field, so the field object itself is never replaced.
	 */
	public TSBXAdESRetrieveCRLEvent getOnRetrieveCRL() { TSBXAdESRetrieveCRLEvent event = new TSBXAdESRetrieveCRLEvent();FOnRetrieveCRL.fpcDeepCopy(event);return event; }
	public TSBXAdESRetrieveCertificateEvent getOnRetrieveCertificate() { TSBXAdESRetrieveCertificateEvent event = new TSBXAdESRetrieveCertificateEvent();FOnRetrieveCertificate.fpcDeepCopy(event);return event; }
	public TSBXAdESRetrieveCertificateV2Event getOnRetrieveCertificateV2() { TSBXAdESRetrieveCertificateV2Event event = new TSBXAdESRetrieveCertificateV2Event();FOnRetrieveCertificateV2.fpcDeepCopy(event);return event; }
	public TSBXAdESRetrieveOCSPResponseEvent getOnRetrieveOCSPResponse() { TSBXAdESRetrieveOCSPResponseEvent event = new TSBXAdESRetrieveOCSPResponseEvent();FOnRetrieveOCSPResponse.fpcDeepCopy(event);return event; }
	public TSBXAdESRetrieveQualifyingPropertiesEvent getOnRetrieveQualifyingProperties() { TSBXAdESRetrieveQualifyingPropertiesEvent event = new TSBXAdESRetrieveQualifyingPropertiesEvent();FOnRetrieveQualifyingProperties.fpcDeepCopy(event);return event; }
	public TSBXAdESTimestampValidationResultEvent getOnTimestampValidationResult() { TSBXAdESTimestampValidationResultEvent event = new TSBXAdESTimestampValidationResultEvent();FOnTimestampValidationResult.fpcDeepCopy(event);return event; }
	public TSBXAdESTimestampValidationStartEvent getOnTimestampValidationStart() { TSBXAdESTimestampValidationStartEvent event = new TSBXAdESTimestampValidationStartEvent();FOnTimestampValidationStart.fpcDeepCopy(event);return event; }
	public TElXMLSignaturePolicyId getPolicyId() { return FPolicyId; }
	public TElXMLSignatureProductionPlace getProductionPlace() { return FProductionPlace; }
	public TElXMLSignatureProductionPlaceV2 getProductionPlaceV2() { return FProductionPlaceV2; }
	public TElXMLQualifyingProperties getQualifyingProperties() { return FQualifyingProperties; }
	public TElXMLQualifyingPropertiesReferenceList getQualifyingPropertiesReferences() { return FQualifyingPropertiesReferences; }
	public final TElClientTSPInfo getRefsOnlyTimestamps(int index) { return getRefsOnlyTimestamp(index); }
	public final TElClientTSPInfo getSigAndRefsTimestamps(int index) { return getSigAndRefsTimestamp(index); }
	public final TElClientTSPInfo getSignatureTimestamps(int index) { return getSignatureTimestamp(index); }
	public TElXMLSignerRole getSignerRole() { return FSignerRole; }
	public TElXMLSignerRoleV2 getSignerRoleV2() { return FSignerRoleV2; }
	public TElCustomCertStorage getSigningCertificates() { return FSigningCertificates; }
	public Date getSigningTime() { return FSigningTime; }
	@Override
	public TElXMLTimeStampValidationDataList getTimeStampValidationDataList() { return super.getTimeStampValidationDataList(); }
	/**
	 * The signature timestamp info that covers the SignatureValue element, or null if none was
	 * found.
	 */
	public TElClientTSPInfo getTimestamp() { return FTSPInfo; }
	public short getXAdESForm() { return FXAdESForm; }
	public short getXAdESVersion() { return FXAdESVersion; }
	/**
	 * Keeps only the reference. The storage is read on the next load and is not freed by this
	 * object.
	 */
	public final void setCertStorage(TElCustomCertStorage value) { if (FCertStorage == value) return; FCertStorage = value; }
	/**
	 * Copies the given handler into the stored event. A null value would fail on the call.
	 */
	public void setOnRetrieveCRL(TSBXAdESRetrieveCRLEvent value) { value.fpcDeepCopy(FOnRetrieveCRL); }
	public void setOnRetrieveCertificate(TSBXAdESRetrieveCertificateEvent value) { value.fpcDeepCopy(FOnRetrieveCertificate); }
	public void setOnRetrieveCertificateV2(TSBXAdESRetrieveCertificateV2Event value) { value.fpcDeepCopy(FOnRetrieveCertificateV2); }
	public void setOnRetrieveOCSPResponse(TSBXAdESRetrieveOCSPResponseEvent value) { value.fpcDeepCopy(FOnRetrieveOCSPResponse); }
	public void setOnRetrieveQualifyingProperties(TSBXAdESRetrieveQualifyingPropertiesEvent value) { value.fpcDeepCopy(FOnRetrieveQualifyingProperties); }
	public void setOnTimestampValidationResult(TSBXAdESTimestampValidationResultEvent value) { value.fpcDeepCopy(FOnTimestampValidationResult); }
	public void setOnTimestampValidationStart(TSBXAdESTimestampValidationStartEvent value) { value.fpcDeepCopy(FOnTimestampValidationStart); }
}
