package obnorix.XMLSecurity;
import org.freepascal.rtl.system;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBObject;
import obnorix.DC.TElDCParameters;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

// XAdES processor: adds counter signatures and the timestamps that go with an XML signature.
public abstract class TElXAdESProcessor extends TSBBaseObject {

	protected short FXAdESVersion = 1;

	protected short FXAdESForm = 1;

	protected TElXMLQualifyingProperties FQualifyingProperties = null;

	protected TElXMLDOMElement FSignatureValueElement = null;

	protected final TElDCAsyncState internalAddCounterSignature(
		TElXMLProcessor CS, TElXMLCustomFormatter formatter, boolean Async, 
		TElDCParameters Params, byte[] State) {
		TElDCAsyncState result;
		String URI;
		String ID;
		TElXMLDOMElement UndSigProp;
		TElXMLDOMNode UndSigPropChild;
		TElXMLDOMElement SigElement;
		TElXMLSigner CounterSigner;
		TElXMLCounterSignature CS2;
		TElXMLDOMElement NewElement;
		TSBObject obj = new TSBObject();
		
		result = null;
		
		if (!(CS instanceof TElXMLSigner)) {
			throw new EElXMLAdESError(726287,                
				"Signer processor expected");
		}
		
		// Counter signatures can be added only up to form 7; a signature already in a higher form
		// is rejected before anything is changed.
		if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) {
			throw new EElXMLAdESError(726291, 
                "Failed to add unsigned signature property from a lower XAdES form to existent" + 
                " signature with a higher XAdES form.");
		}
		
        // This runs before the search below, so the unsigned signature properties element exists
        // to insert into.
        ensureUnsignedSignatureProperties(formatter);
        
        CounterSigner = (TElXMLSigner)CS;
		// A processor cannot counter-sign its own signature; the counter signer must use a
		// different XAdES processor.
		if (CounterSigner.getXAdESProcessor() == this) {
			throw new EElXMLAdESError(724996, "Invalid signer processor argument");
		}

		ID = "";
        for (int i = 0; i <= CounterSigner.getReferences().getCount() - 1; i++) {
			TElXMLReference Ref = CounterSigner.getReferences().getReference(i);
			byte[] digestValue = Ref.getDigestValue();
			// Only references that are still unresolved and carry no digest are retargeted; a
			// reference whose digest is already set is left as it is.
			if ((!Ref.isURIResolved()) && ((digestValue != null ? digestValue.length : 0) == 0)) {
				URI = Ref.getURI();
				String[] idOut = new String[1];
				system.fpc_initialize_array_unicodestring(idOut, 0);
				boolean idExtracted = SBXMLUtils.extractIdFromLocalURI(URI, idOut);
				ID = idOut[0];
				// The ID must come from a local URI and be non-empty, and the search runs only
				// inside the parent of the signature value element; if no element matches, the
				// reference stays unresolved.
				if (idExtracted && ((ID == null ? 0 : ID.length()) > 0) 
                    && FSignatureValueElement != null
                    && FSignatureValueElement.getParentNode() instanceof TElXMLDOMElement) {
                    	SigElement = SBXMLUtils.findElementById(
                    			(TElXMLDOMElement)FSignatureValueElement.getParentNode(), ID);
					
                    if (SigElement != null) {
						Ref.setURINode(SigElement);
						Ref.updateDigestValue();
					}
				}
			}
			// The ID is released on every pass, matched or not, so each reference starts its check
			// with a cleared value.
			String[] released = {ID};
			SBUtils.releaseString(released);
			ID = released[0];
		}

		UndSigProp = null;
		UndSigPropChild = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
		
		// the counter signature goes before the first element that is not a
		// CounterSignature, SignaturePolicyStore or TimeStampValidationData
		if (UndSigPropChild != null) {
			UndSigPropChild = UndSigPropChild.getFirstChild();
			while (UndSigPropChild != null) {
				if ((UndSigPropChild.getNodeType() == 1) && 
					((system.fpc_unicodestr_compare_equal(UndSigPropChild.getLocalName(), "CounterSignature") != 0)
					&& (system.fpc_unicodestr_compare_equal(UndSigPropChild.getLocalName(), 
					"SignaturePolicyStore") != 0) && (system.fpc_unicodestr_compare_equal(
					UndSigPropChild.getLocalName(), "TimeStampValidationData") != 0))) {
					UndSigProp = (TElXMLDOMElement) UndSigPropChild;
					break;
				}
				UndSigPropChild = UndSigPropChild.getNextSibling();
			}
		}

		CS2 = new TElXMLCounterSignature(FXAdESVersion);
		try {
			// If no element qualifies, the counter signature is appended at the end; otherwise it
			// goes just before the first one found.
			if (UndSigProp == null) {
				appendUnsignedSignatureProperty(CS2, formatter);
			} else {
				insertBeforeUnsignedSignatureProperty(CS2, UndSigProp, formatter);
			}
			NewElement = CS2.getXMLElement();
			try {
				CounterSigner.setSignatureType((short) 4);
				String cm = CounterSigner.getSignature().getSignedInfo().getCanonicalizationMethod();
                // The counter signature is generated here only when no canonicalization method is
                // set yet; otherwise the existing signature data is reused.
                if ((cm == null ? 0 : cm.length()) == 0) {
					if (!Async) {
						CounterSigner.generateSignature();
					} else {
						CounterSigner.generateSignatureAsync();
					}
				}
                
				if (!Async) {
					// The counter signature is written into a deep copy of the new container
					// element held in obj, not into NewElement directly.
					TSBObject.assign((Object) NewElement).fpcDeepCopy(obj);
					CounterSigner.save(obj);
				} else {
					TSBObject.assign((Object) NewElement).fpcDeepCopy(obj);
					result = CounterSigner.initiateAsyncSign(Params, obj, State);
				}
			} catch (Throwable e) {
				FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
                    .getXMLElement().removeChild(NewElement);
				throw e;
			}
		} finally {
			// CS2 is always freed, even on failure; only its XML element stays in the document.
			Object[] toFree = {CS2};
			SBUtils.freeAndNil(toFree);
		}
		// This runs only when the signature was saved or async signing was started, so the
		// in-memory properties match the updated XML.
		reloadUnsignedSignatureProperties();
		return result;
	}

	public final void addCounterSignature(TElXMLProcessor CS) {
        addCounterSignature(CS, null);
	}

    public void addCounterSignature(TElXMLProcessor CS, TElXMLCustomFormatter formatter) {
        internalAddCounterSignature(CS, formatter, false, null, SBUtils.emptyArray());
    }

	public final TElDCAsyncState addCounterSignatureAsync(TElXMLProcessor CS, TElDCParameters Params, byte[] State) {
		return addCounterSignatureAsync(CS, null, Params, State);
	}

	public final TElDCAsyncState addCounterSignatureAsync(TElXMLProcessor CS, 
			TElXMLCustomFormatter formatter, TElDCParameters Params, byte[] State) {
		if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null) {
			throw new EElXMLAdESError(726285, 
                "QualifyingProperties object not found (or signature is not calculated).");
		}
		return internalAddCounterSignature(CS, formatter, true, Params, State);
	}

	/**
	 * This finishes a signature started by addCounterSignatureAsync on the document that owns
	 * QualifyingProperties; CS must be the same signer that was used there.
	 */
	public final void counterSignatureCompleteAsyncSign(
		    TElXMLProcessor CS, TElDCAsyncState State) {
		if (!(CS instanceof TElXMLSigner)) {
			throw new EElXMLAdESError(726287,                
				"Signer processor expected");
		}
		if ((FQualifyingProperties == null) || (FQualifyingProperties.getXMLElement() == null)) {
			throw new EElXMLAdESError(726285, 
                "QualifyingProperties object not found (or signature is not calculated).");
		}
		((TElXMLSigner)CS).completeAsyncSign(FQualifyingProperties.getXMLElement().getOwnerDocument(), State);
    }

    /**
     * This adds an empty CounterSignature element at the same position used by addCounterSignature
     * and returns it, so the caller can fill it in. The returned element outlives the wrapper
     * object, which is freed here.
     */
    public final TElXMLDOMElement addCounterSignatureContainer(TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result;
		TElXMLDOMElement UndSigProp;
		TElXMLDOMNode UndSigPropChild;
		TElXMLCounterSignature CS;

        result = null;

		if ((FQualifyingProperties == null) || (FQualifyingProperties.getXMLElement() == null)) {
			throw new EElXMLAdESError(726285, 
                "QualifyingProperties object not found (or signature is not calculated).");
		}

		if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) {
			throw new EElXMLAdESError(726291, 
                "Failed to add unsigned signature property from a lower XAdES form to existent" + 
                " signature with a higher XAdES form.");
		}

        ensureUnsignedSignatureProperties(formatter);

		UndSigProp = null;
		UndSigPropChild = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
		
        // The same ordering rule applies as for addCounterSignature.
        if (UndSigPropChild != null) {
			UndSigPropChild = UndSigPropChild.getFirstChild();
			while (UndSigPropChild != null) {
				if ((UndSigPropChild.getNodeType() == 1) && 
					((system.fpc_unicodestr_compare_equal(UndSigPropChild.getLocalName(), "CounterSignature") != 0)
						&& (system.fpc_unicodestr_compare_equal(UndSigPropChild.getLocalName(),                           
						"SignaturePolicyStore") != 0) && (system.fpc_unicodestr_compare_equal(
						UndSigPropChild.getLocalName(), "TimeStampValidationData") != 0))) {
					UndSigProp = (TElXMLDOMElement) UndSigPropChild;
					break;
				}
				UndSigPropChild = UndSigPropChild.getNextSibling();
			}
		}

		CS = new TElXMLCounterSignature(FXAdESVersion);
		try {
			if (UndSigProp == null) {
				appendUnsignedSignatureProperty(CS, formatter);
			} else {
				insertBeforeUnsignedSignatureProperty(CS, UndSigProp, formatter);
			}

			result = CS.getXMLElement();
		} finally {
			Object[] toFree = {CS};
			SBUtils.freeAndNil(toFree);
		}

		reloadUnsignedSignatureProperties();  
        return result;
    }

    public final int addSignatureTimestamp(TElCustomTSPClient TSPClient) {
        return addSignatureTimestamp(TSPClient, null);
    }

    public final int addRefsOnlyTimestamp(TElCustomTSPClient TSPClient) {
        return addRefsOnlyTimestamp(TSPClient, null);
    }

    public final int addSigAndRefsTimestamp(TElCustomTSPClient TSPClient) {
        return addSigAndRefsTimestamp(TSPClient, null);
    }

    public final int addArchiveTimestamp(TElCustomTSPClient TSPClient) {
        return addArchiveTimestamp(TSPClient, null);
    }
}
