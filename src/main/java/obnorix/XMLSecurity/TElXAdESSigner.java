/*
 * Collects XAdES signing settings (signing time, production place, signer role, policy and signing
 * certificates) and turns them into a fresh qualifying-properties object in generate(). After that
 * object has an XML element, timestampDataObjects and addUnsignedObjects extend the signature with
 * data-object timestamps, counter-signatures, signature timestamps, validation references and
 * values, and archive timestamps, as the XAdES form requires. Timestamp clients and
 * counter-signatures registered while that XML element is absent are queued in lists and replayed
 * later; once it exists they go straight to the inherited processor methods. Two ownership flags
 * decide whether the qualifying properties and certificate storage are freed or only dropped when
 * replaced.
 */
package obnorix.XMLSecurity;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElStringList;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXAdESSigner extends TElXAdESProcessor
{
	/**
	 * When true, a nonzero timestamp result no longer stops timestampDataObjects or
	 * addUnsignedObjects; the remaining steps still run and those methods return 0.
	 */
	protected boolean FIgnoreTimestampFailure;
	/**
	 * Main timestamp client. Setting it through setTSPClient can raise the form.
	 * addUnsignedObjects uses it for the signature timestamp and, depending on the requested form,
	 * for the SigAndRefs, refs-only and archive timestamps.
	 */
	protected TElCustomTSPClient FTSPClient;
	/**
	 * Counter-signature processors queued by addCounterSignature while no qualifying-properties
	 * element exists; addUnsignedObjects replays them.
	 */
	protected ArrayList FCounterSignatures;
	/**
	 * Clients queued by addAllDataObjectsTimestamp; only timestampDataObjects reads this list.
	 */
	protected ArrayList FAllDataObjectsTSPClients;
	/**
	 * The four lists below hold clients queued before the XML element existed. addUnsignedObjects
	 * runs each list after the matching main-client step, whatever the form or compatibility mode.
	 */
	protected ArrayList FSignatureTSPClients;
	protected ArrayList FRefsOnlyTSPClients;
	protected ArrayList FSigAndRefsTSPClients;
	protected ArrayList FArchiveTSPClients;

	/**
	 * Digest method codes passed on when certificates and validation references are added; each
	 * defaults to 1 in the constructor and in clear().
	 */
	protected short FSigningCertificatesDigestMethod;
	protected short FSigPropReferenceDigestMethod;
	protected short FValidationDataRefsDigestMethod;
	/**
	 * Detail bitmasks passed to the validation-data steps; defaults are 63 and 63 for refs and
	 * values, and 7 for timestamp validation data. A value of 0 makes addUnsignedObjects skip that
	 * step.
	 */
	protected short FValidationDataRefsDetails;
	protected short FValidationDataValuesDetails;
	protected short FTimestampValidationDataDetails;
	protected boolean FIncludeTimestampValidationData;
	/**
	 * Picks which main-client timestamps follow the validation refs: 0 adds both SigAndRefs and
	 * refs-only, 2 only SigAndRefs, 1 only refs-only.
	 */
	protected short FReferenceTimestampType;
	/**
	 * -1 is the default set by the constructor and clear(); this class only stores and returns it.
	 */
	protected int FSigPropReferenceIndex;

	@Override
	public void addCounterSignature(TElXMLProcessor processor, 
		TElXMLCustomFormatter formatter)
	{
		// Only signer processors are accepted, whether they are queued or added at once.
		if (!(processor instanceof TElXMLSigner))
			throw new EElXMLAdESError(726287, "Signer processor expected");

		// Before generate() has produced an element, the processor is queued; addUnsignedObjects
		// later calls this method again, and by then the element exists, so the call reaches the
		// inherited method.
		if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null) // the sign element is not created.
			FCounterSignatures.add_2(processor);
		else
		{
			super.addCounterSignature(processor, formatter);
		}
	}

	/**
	 * Allowed only before the qualifying-properties element exists; otherwise it throws. Queued
	 * clients are consumed later by timestampDataObjects.
	 */
	public final void addAllDataObjectsTimestamp(TElCustomTSPClient tspClient)
	{
		if (FQualifyingProperties != null && FQualifyingProperties.getXMLElement() != null)
			throw new EElXMLAdESError(726293, "Cannot add AllDataObjectsTimeStamp to the signed xml document");
		FAllDataObjectsTSPClients.add_2(tspClient);
	}

	/**
	 * Queues the client and returns 0 while no element exists. Otherwise it adds the timestamp at
	 * once through addUnsignedPropertiesTimestamp with kind code 1 and returns that call's result.
	 * The three methods that follow use codes 2, 3 and 7.
	 */
	@Override
	public int addSignatureTimestamp(TElCustomTSPClient tspClient, TElXMLCustomFormatter
		formatter)
	{
		int result;
		if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
		{
			FSignatureTSPClients.add_2(tspClient);
			return 0;
		}
		result = addUnsignedPropertiesTimestamp(tspClient, 1, formatter);
		return result;
	}

	@Override
	public int addRefsOnlyTimestamp(TElCustomTSPClient tspClient, 
		TElXMLCustomFormatter formatter)
	{
		int result;
		if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
		{
			FRefsOnlyTSPClients.add_2(tspClient);
			return 0;
		}
		result = addUnsignedPropertiesTimestamp(tspClient, 2, formatter);
		return result;
	}

	@Override
	public int addSigAndRefsTimestamp(TElCustomTSPClient tspClient, 
		TElXMLCustomFormatter formatter)
	{
		int result;
		if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
		{
			FSigAndRefsTSPClients.add_2(tspClient);
			return 0;
		}
		result = addUnsignedPropertiesTimestamp(tspClient, 3, formatter);
		return result;
	}

	@Override
	public int addArchiveTimestamp(TElCustomTSPClient tspClient, TElXMLCustomFormatter
		formatter)
	{
		int result;
		if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
		{
			FArchiveTSPClients.add_2(tspClient);
			return 0;
		}
		result = addUnsignedPropertiesTimestamp(tspClient, 7, formatter);
		return result;
	}

	/**
	 * Starts at XAdES version 1 and form 1, with empty policy, place and role holders, no signing
	 * certificates, and the digest and detail defaults that clear() also restores.
	 */
	public TElXAdESSigner(TObject owner)
	{
		FPolicyId = new TElXMLSignaturePolicyId((short)1);
		FProductionPlace = new TElXMLSignatureProductionPlace((short)1);
		FProductionPlaceV2 = new TElXMLSignatureProductionPlaceV2((short)3);
		FSignerRole = new TElXMLSignerRole((short)1);
		FSignerRoleV2 = new TElXMLSignerRoleV2((short)3);
		FQualifyingPropertiesReferences = new TElXMLQualifyingPropertiesReferenceList();

		FXAdESVersion = 1;
		FXAdESForm = 1;

		FCounterSignatures = new ArrayList();
		FAllDataObjectsTSPClients = new ArrayList();
		FSignatureTSPClients = new ArrayList();
		FRefsOnlyTSPClients = new ArrayList();
		FSigAndRefsTSPClients = new ArrayList();
		FArchiveTSPClients = new ArrayList();

		FSigningCertificates = null;
		FOwnSigningCertificates = false;

		FSigningCertificatesDigestMethod = (short)1;
		FSigPropReferenceDigestMethod = 1;
		FValidationDataRefsDigestMethod = 1;

		FValidationDataRefsDetails = (short)63;
		FValidationDataValuesDetails = (short)63;
		FTimestampValidationDataDetails = (short)7;

		FIncludeTimestampValidationData = false;
		FReferenceTimestampType = (short)0;

		// -1 marks no signed-properties reference index chosen.
		FSigPropReferenceIndex = -1;
	}

	public TElXAdESSigner()
	{
		this(null);
	}

	/**
	 * Frees the queue lists, the policy, place and role holders, and the reference list before the
	 * inherited destructor. An object supplied through setPolicyId, setProductionPlace or a
	 * similar setter is freed here too.
	 */
	@Override
	public void Destroy()
	{
		// Each field is wrapped in a one-element array so freeAndNil can clear the slot; the field
		// is then read back from it, which leaves it null.
		Object[] counterSignaturesRef = {FCounterSignatures};
		SBUtils.freeAndNil(counterSignaturesRef);
		FCounterSignatures = (ArrayList)counterSignaturesRef[0];
		Object[] allDataObjectsClientsRef = {FAllDataObjectsTSPClients};
		SBUtils.freeAndNil(allDataObjectsClientsRef);
		FAllDataObjectsTSPClients = (ArrayList)allDataObjectsClientsRef[0];
		Object[] signatureClientsRef = {FSignatureTSPClients};
		SBUtils.freeAndNil(signatureClientsRef);
		FSignatureTSPClients = (ArrayList)signatureClientsRef[0];
		Object[] refsOnlyClientsRef = {FRefsOnlyTSPClients};
		SBUtils.freeAndNil(refsOnlyClientsRef);
		FRefsOnlyTSPClients = (ArrayList)refsOnlyClientsRef[0];
		Object[] sigAndRefsClientsRef = {FSigAndRefsTSPClients};
		SBUtils.freeAndNil(sigAndRefsClientsRef);
		FSigAndRefsTSPClients = (ArrayList)sigAndRefsClientsRef[0];
		Object[] archiveClientsRef = {FArchiveTSPClients};
		SBUtils.freeAndNil(archiveClientsRef);
		FArchiveTSPClients = (ArrayList)archiveClientsRef[0];
		Object[] policyIdRef = {FPolicyId};
		SBUtils.freeAndNil(policyIdRef);
		FPolicyId = (TElXMLSignaturePolicyId)policyIdRef[0];
		Object[] productionPlaceRef = {FProductionPlace};
		SBUtils.freeAndNil(productionPlaceRef);
		FProductionPlace = (TElXMLSignatureProductionPlace)productionPlaceRef[0];
		Object[] productionPlaceV2Ref = {FProductionPlaceV2};
		SBUtils.freeAndNil(productionPlaceV2Ref);
		FProductionPlaceV2 = (TElXMLSignatureProductionPlaceV2)productionPlaceV2Ref[0];
		Object[] signerRoleRef = {FSignerRole};
		SBUtils.freeAndNil(signerRoleRef);
		FSignerRole = (TElXMLSignerRole)signerRoleRef[0];
		Object[] signerRoleV2Ref = {FSignerRoleV2};
		SBUtils.freeAndNil(signerRoleV2Ref);
		FSignerRoleV2 = (TElXMLSignerRoleV2)signerRoleV2Ref[0];
		Object[] referencesRef = {FQualifyingPropertiesReferences};
		SBUtils.freeAndNil(referencesRef);
		FQualifyingPropertiesReferences = (TElXMLQualifyingPropertiesReferenceList)referencesRef[0];
		
		super.Destroy();
	}

	/**
	 * Restores the settings to the constructor defaults. Version, form and the queued clients and
	 * counter-signatures are left as they are.
	 */
	public final void clear()
	{
		FIncluded = (byte)0;
		FXAdESOptions = (byte)0;
	
		FSigningTime = SBDateUtils.emptyDateTime();
	
		FPolicyId.clear();
		FProductionPlace.clear();
		FProductionPlaceV2.clear();
		FSignerRole.clear();
		FSignerRoleV2.clear();
	
		// Qualifying properties this signer created are freed; ones set from outside are only
		// dropped. Either way the field ends up null and not owned.
		if (!FOwnQualifyingProperties)			
			FQualifyingProperties = null;
		else
		{
			Object[] qualifyingPropertiesRef = {FQualifyingProperties};
			SBUtils.freeAndNil(qualifyingPropertiesRef);
			FQualifyingProperties = (TElXMLQualifyingProperties)qualifyingPropertiesRef[0];
		}
		FOwnQualifyingProperties = false;
		FQualifyingPropertiesReferences.clear();
	
		// Uses the same rule as above: storage is freed only when owned, and after this step the
		// signer never owns any.
		if (!FOwnSigningCertificates)			
			FSigningCertificates = null;
		else
		{
			Object[] signingCertificatesRef = {FSigningCertificates};
			SBUtils.freeAndNil(signingCertificatesRef);
			FSigningCertificates = (TElCustomCertStorage)signingCertificatesRef[0];
		}
		FOwnSigningCertificates = false;
	
		FSigningCertificatesDigestMethod = (short)1;
		FSigPropReferenceDigestMethod = 1;
		FValidationDataRefsDigestMethod = 1;
	
		FValidationDataRefsDetails = (short)63;
		FValidationDataValuesDetails = (short)63;
		FTimestampValidationDataDetails = (short)7;
	
		FIncludeTimestampValidationData = false;
		FReferenceTimestampType = (short)0;
	
		FSigPropReferenceIndex = -1;
	}

	/**
	 * Throws away any previous qualifying properties and builds a new owned object for the current
	 * version and form. Call it after all settings are in place, because later changes to them do
	 * not reach the built object.
	 */
	public final void generate()
	{
		FQualifyingPropertiesReferences.clear();
		if (!FOwnQualifyingProperties)
			FQualifyingProperties = null;
		else
		{
			Object[] qualifyingPropertiesRef = {FQualifyingProperties};
			SBUtils.freeAndNil(qualifyingPropertiesRef);
			FQualifyingProperties = (TElXMLQualifyingProperties)qualifyingPropertiesRef[0];
		}
		FQualifyingProperties = new TElXMLQualifyingProperties(FXAdESVersion);
		FOwnQualifyingProperties = true;
		// The form in effect now is recorded in the unsigned signature properties.
		FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().setXAdESForm(FXAdESForm);

		TElXMLSignedSignatureProperties signedSignatureProperties;
		signedSignatureProperties = FQualifyingProperties.getSignedProperties().getSignedSignatureProperties();

		// add SigningTime
		if (!SBDateUtils.dateTimeEquals(FSigningTime, SBDateUtils.emptyDateTime()))
			signedSignatureProperties.setSignedTimeUTC(FSigningTime);
		else if (FXAdESVersion == 1)
			signedSignatureProperties.setSignedTimeUTC(SBDateUtils.utcNow());

		// FIncluded is a bitmask: 1 signer role, 2 production place, 4 signer role V2, 8
		// production place V2. For example, 5 copies both signer roles and clears both production
		// places.
		if ((FIncluded & 2) <= 0)
			signedSignatureProperties.getSignatureProductionPlace().clear();
		else
			signedSignatureProperties.getSignatureProductionPlace().assign(FProductionPlace);
		if ((FIncluded & 8) <= 0)
			signedSignatureProperties.getSignatureProductionPlaceV2().clear();
		else
			signedSignatureProperties.getSignatureProductionPlaceV2().assign(FProductionPlaceV2);

		if ((FIncluded & 1) <= 0)
			signedSignatureProperties.getSignerRole().clear();
		else
			signedSignatureProperties.getSignerRole().assign(FSignerRole);
		if ((FIncluded & 4) <= 0)
			signedSignatureProperties.getSignerRoleV2().clear();
		else
			signedSignatureProperties.getSignerRoleV2().assign(FSignerRoleV2);

		// A non-empty policy is written as an explicit policy id. With an empty policy, the policy
		// is marked implied for version 1 or forms 3 and 10, and is left untouched otherwise.
		if (!FPolicyId.isEmpty())
		{
			signedSignatureProperties.getSignaturePolicyIdentifier().setSignaturePolicyImplied(false);
			signedSignatureProperties.getSignaturePolicyIdentifier().getSignaturePolicyId().assign(FPolicyId);
		}
		else if (FXAdESVersion == 1 || (FXAdESForm == 3) || (FXAdESForm == 10))
			signedSignatureProperties.getSignaturePolicyIdentifier().setSignaturePolicyImplied(true);

		// The certificate list is cleared first, so a null storage leaves it empty. Non-extended
		// forms add each certificate to SigningCertificate, passing bit 1 of FXAdESOptions;
		// extended forms add to SigningCertificateV2 without that flag.
		signedSignatureProperties.getSigningCertificate().clear();
		if (FSigningCertificates != null)
		{
			if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm))
				for (int i = 0, last = FSigningCertificates.getCount() - 1; i <= last; i++)
					signedSignatureProperties.getSigningCertificate().addCertificate(FSigningCertificates.getCertificate(i), FSigningCertificatesDigestMethod, (FXAdESOptions & 1) == 1, FXAdESVersion);
			else
				for (int i = 0, last = FSigningCertificates.getCount() - 1; i <= last; i++)
					signedSignatureProperties.getSigningCertificateV2().addCertificate(FSigningCertificates.getCertificate(i), FSigningCertificatesDigestMethod, FXAdESVersion);
		}
	}

	/**
	 * Assigns the field directly, so the version checks in setXAdESForm do not run before
	 * generating.
	 */
	public final void generate(short xAdESForm)
	{
		FXAdESForm = xAdESForm;
		generate();
	}

	/**
	 * Assigning the same storage again does nothing, so owned storage is not freed by re-setting
	 * it. A new value is always treated as borrowed.
	 */
	public final void setSigningCertificates(TElCustomCertStorage value)
	{
		if (FSigningCertificates != value)
		{
			if (FOwnSigningCertificates)
			{
				Object[] signingCertificatesRef = {FSigningCertificates};
				SBUtils.freeAndNil(signingCertificatesRef);
				FSigningCertificates = (TElCustomCertStorage)signingCertificatesRef[0];
			}
			FOwnSigningCertificates = false;
			FSigningCertificates = value;
		}
	}

	/**
	 * A non-null client raises forms 1, 2 and 3 to 4, and forms 9 and 10 to 11. Clearing the
	 * client leaves the form as it is.
	 */
	public final void setTSPClient(TElCustomTSPClient value)
	{
		if (FTSPClient != value)
		{
			FTSPClient = value;
			if (FTSPClient != null)
			{
				if ((FXAdESForm == 1) || (FXAdESForm == 2) || (FXAdESForm == 3))
				{
					FXAdESForm = 4;
				}
			}
			if (FTSPClient != null)
			{
				if ((FXAdESForm == 9) || (FXAdESForm == 10))
				{
					FXAdESForm = 11;
				}
			}
		}
	}

	/**
	 * Follows the ownership rule of setSigningCertificates: the old value is freed only if owned,
	 * and the new one is borrowed.
	 */
	public final void setQualifyingProperties(TElXMLQualifyingProperties value)
	{
		if (FQualifyingProperties != value)
		{
			if (FOwnQualifyingProperties)
			{
				Object[] qualifyingPropertiesRef = {FQualifyingProperties};
				SBUtils.freeAndNil(qualifyingPropertiesRef);
				FQualifyingProperties = (TElXMLQualifyingProperties)qualifyingPropertiesRef[0];
			}
			FOwnQualifyingProperties = false;
			FQualifyingProperties = value;
		}
	}

	/**
	 * Rejects form 1 unless the version is 1, forms 2 and 3 under version 1, and extended forms
	 * under versions 1 and 2. For example, version 1 with value 2 throws, while version 1 with
	 * value 1 is stored.
	 */
	public final void setXAdESForm(short value)
	{
		if (((value == 1) && (FXAdESVersion != 1)) ||
			(((value == 2) || (value == 3)) && (FXAdESVersion == 1)))
			throw new EElXMLAdESError(726280, "XAdES form not supported by this XAdES version.");
		if (((FXAdESVersion == 1) || (FXAdESVersion == 2)) && SBXMLAdES.isExtendedXAdESForm(value))
			throw new EElXMLAdESError(726280, "XAdES form not supported by this XAdES version.");
		
		FXAdESForm = value;
	}

	/**
	 * Adjusts the stored form to fit the new version. For example, with form 1, setting version 3
	 * turns the form into 3; versions 1 and 2 also map the form to its standard equivalent, and
	 * version 1 turns forms 2 and 3 back into 1.
	 */
	public final void setXAdESVersion(short value)
	{
		FXAdESVersion = value;
		
		if (FXAdESForm == 1 && FXAdESVersion != 1)
			FXAdESForm = 3;
		
		if ((FXAdESVersion == 1) || (FXAdESVersion == 2))
			FXAdESForm = SBXMLAdES.xAdESFormToStandardForm(FXAdESForm);
		
		if (((FXAdESForm == 2) || (FXAdESForm == 3)) && (FXAdESVersion == 1))
			FXAdESForm = 1;
	}

	/**
	 * Adds one data-object timestamp over frame.self.FReferences. It returns 0 and does nothing if
	 * the qualifying-properties element is absent, and returns the client's nonzero result without
	 * touching the XML.
	 */
	public static final int addSignedPropertiesTimestamp(TimestampDataObjectsFrame frame, TElCustomTSPClient tspClient, TElStringList timeStampReferences,
			TElXMLCustomFormatter formatter)
	{
		int result = 0;
		
		if ((frame.self.FQualifyingProperties == null) || (frame.self.FQualifyingProperties.getXMLElement() == null))
			return result;
		
		String timestampName;
		// A non-null reference list selects the individual element name. timestampDataObjects
		// always passes null, so it always produces AllDataObjectsTimeStamp.
		if (timeStampReferences != null)
			timestampName = "IndividualDataObjectsTimeStamp";
		else
			timestampName = "AllDataObjectsTimeStamp";

		TElXMLDOMDocument ownerDocument = frame.self.FQualifyingProperties.getXMLElement().getOwnerDocument();

		// SignedDataObjectProperties is created in the DOM on first use; the formatter then
		// receives the signed-properties element through push.
		if (frame.self.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement() == null)
		{
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, frame.self.FQualifyingProperties.getSignedProperties().getXMLElement(), frame.self.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties(), ownerDocument);
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, frame.self.FQualifyingProperties.getSignedProperties().getXMLElement());
		} 

		// Picks the timestamp layout by version: version 1 hashes each reference with its own
		// transform chain, version 2 uses Include elements, versions 3 and 4 use the generic
		// timestamp. Any other version adds nothing and returns 0.
		switch ((frame.self.FXAdESVersion) - 1)
		{
			case 0:
			{
				TElXMLTimestamp timestamp = new TElXMLTimestamp(frame.self.FXAdESVersion, timestampName);
				for (int i = 0, last = frame.self.FReferences.getCount() - 1; i <= last; i++)
				{
					TElXMLHashDataInfo hda = new TElXMLHashDataInfo(frame.self.FXAdESVersion);
					// The default transform chain is freed before it is replaced by a clone of the
					// reference's chain in the XAdES namespace for this version.
					hda.getTransformChain().Free();
					hda.setTransformChain(frame.self.FReferences.getReference(i).getTransformChain().cloneTransforms(SBXMLAdES.getXAdESNamespaceURI(frame.self.FXAdESVersion)));
					hda.setURI(frame.self.FReferences.getReference(i).getURI());
					hda.setURIData(frame.self.FReferences.getReference(i).getURIData());
					hda.setURINode(frame.self.FReferences.getReference(i).getURINode());
					timestamp.getHashDataInfos().add(hda);
				}

				// On failure the timestamp object is freed and the error code returned before
				// anything is inserted.
				result = timestamp.timestamp(tspClient, frame.self.FCryptoProviderManager, null);
				if (result != 0)
				{
					Object[] failedTimestampRef = {timestamp};
					SBUtils.freeAndNil(failedTimestampRef);
					return result;
				}

				frame.self.doBeforeSaveUnsignedProperty(timestamp);
				
				// Node type 3 is a DOM text node. If the last child is text, such as formatting
				// whitespace, the timestamp goes before it so that text stays last; otherwise it
				// is appended.
				TElXMLDOMNode node = frame.self.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement().getLastChild();
				if (node == null || node.getNodeType() != 3)
				{
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, frame.self.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement(), timestamp, ownerDocument);
				}
				else
				{
					TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, frame.self.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement(), node, timestamp, ownerDocument);
				}

				// The helper object is freed once it has been written into the DOM.
				Object[] timestampRef = {timestamp};
				SBUtils.freeAndNil(timestampRef);
				timestamp = (TElXMLTimestamp)timestampRef[0];

				break;
			}
			case 1:
			{
				TElXMLTimestamp_v1_2_2 timestamp_v1_2 = new TElXMLTimestamp_v1_2_2(frame.self.FXAdESVersion, timestampName);
				for (int i = 0, last = frame.self.FReferences.getCount() - 1; i <= last; i++)
				{
					TElXMLInclude inc = new TElXMLInclude(frame.self.FXAdESVersion);
					inc.setReferencedData(true);
					// Each Include points at the reference's ID; for example, ID "r1" gives "#r1".
					inc.setURI("#" + frame.self.FReferences.getReference(i).getID());
					inc.setURIReference(frame.self.FReferences.getReference(i));
					timestamp_v1_2.getIncludes().add(inc);
				}
				result = timestamp_v1_2.timestamp(tspClient, frame.self.FCryptoProviderManager, null);
				if (result != 0)
				{
					Object[] failedTimestampRef = {timestamp_v1_2};
					SBUtils.freeAndNil(failedTimestampRef);
					return result;
				}

				frame.self.doBeforeSaveUnsignedProperty(timestamp_v1_2);

				TElXMLDOMNode node = frame.self.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement().getLastChild();
				if (node == null || node.getNodeType() != 3)
				{
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, frame.self.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement(), timestamp_v1_2, ownerDocument);
				}
				else
				{
					TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, frame.self.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement(), node, timestamp_v1_2, ownerDocument);
				}

				Object[] timestampRef = {timestamp_v1_2};
				SBUtils.freeAndNil(timestampRef);
				timestamp_v1_2 = (TElXMLTimestamp_v1_2_2)timestampRef[0];

				break;
			}
			case 2:
			case 3:
			{
				// Versions 3 and 4 both build the generic timestamp with version code 3. It gets
				// the crypto provider manager, the single client and every reference.
				TElXMLGenericTimestamp timestampGen = new TElXMLGenericTimestamp((short)3, timestampName);
				
				timestampGen.setCryptoProviderManager(frame.self.FCryptoProviderManager);
				timestampGen.getTSPClients().add(tspClient);
				 
				for (int i = 0, last = frame.self.FReferences.getCount() - 1; i <= last; i++)
					timestampGen.addTimestampData(frame.self.FReferences.getReference(i));

				result = timestampGen.timestamp();
				if (result != 0)
				{
					Object[] failedTimestampRef = {timestampGen};
					SBUtils.freeAndNil(failedTimestampRef);
					return result;
				}

				frame.self.doBeforeSaveUnsignedProperty(timestampGen);

				TElXMLDOMNode node = frame.self.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement().getLastChild();
				if (node == null || node.getNodeType() != 3)
				{
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, frame.self.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement(), timestampGen, ownerDocument);
				}
				else
				{
					TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, frame.self.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement(), node, timestampGen, ownerDocument);
				}

				Object[] timestampRef = {timestampGen};
				SBUtils.freeAndNil(timestampRef);
				timestampGen = (TElXMLGenericTimestamp)timestampRef[0];
				
				break;
			}
		}
			
		return result;
	}
	
	/**
	 * Stores the references in FReferences for addSignedPropertiesTimestamp, then runs one
	 * AllDataObjects timestamp for each queued client in order. It stops at the first failure
	 * unless failures are ignored; otherwise it returns 0, even when every call was skipped for
	 * lack of an element.
	 */
	public final int timestampDataObjects(TElXMLReferenceList references, TElXMLCustomFormatter formatter)
	{
		TimestampDataObjectsFrame frame = new TimestampDataObjectsFrame();
		frame.self = this;
		frame.self.FReferences = references;

		int result;
		for (int i = 0, last = frame.self.FAllDataObjectsTSPClients.getCount() - 1; i <= last; i++)
		{
			result = addSignedPropertiesTimestamp(frame, (TElCustomTSPClient)frame.self.FAllDataObjectsTSPClients.getItem(i), null, formatter);
			if (result != 0)
				if (!frame.self.FIgnoreTimestampFailure)
					return result;
		}
		return 0;
	}

	/**
	 * True when the unsigned signature properties already hold any complete refs or values.
	 * Attribute refs count only for versions other than 1, and attribute values only from version
	 * 3 on. When true, addUnsignedObjects skips the automatic validation data and the main-client
	 * refs and archive timestamps.
	 */
	public static final boolean isCompatibilityMode(AddUnsignedObjectsFrame frame)
	{
		TElXMLUnsignedSignatureProperties unsignedSignatureProperties = frame.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
		
	    return (!unsignedSignatureProperties.getCompleteCertificateRefs().isEmpty()) ||
	           (!unsignedSignatureProperties.getCompleteRevocationRefs().isEmpty()) ||
	           ((frame.self.FXAdESVersion != 1) && (!unsignedSignatureProperties.getAttributeCertificateRefs().isEmpty())) ||
	           ((frame.self.FXAdESVersion != 1) && (!unsignedSignatureProperties.getAttributeRevocationRefs().isEmpty())) ||

	           (!unsignedSignatureProperties.getCertificateValues().isEmpty()) ||
	           (!unsignedSignatureProperties.getRevocationValues().isEmpty()) ||
	           ((frame.self.FXAdESVersion >= 3) && (!unsignedSignatureProperties.getAttrAuthoritiesCertValues().isEmpty())) ||
	           ((frame.self.FXAdESVersion >= 3) && (!unsignedSignatureProperties.getAttributeRevocationValues().isEmpty()));
	}

	/**
	 * Unlike isCompatibilityMode, this checks whether the XML elements exist, including the V2
	 * certificate refs. It decides whether a refs-only timestamp with the main client is worth
	 * adding.
	 */
	public static final boolean hasRefsData(AddUnsignedObjectsFrame frame)
	{
		TElXMLUnsignedSignatureProperties unsignedSignatureProperties = frame.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
		
	    return (unsignedSignatureProperties.getCompleteCertificateRefs().getXMLElement() != null) ||
	           (unsignedSignatureProperties.getCompleteRevocationRefs().getXMLElement() != null) ||
	           ((frame.self.FXAdESVersion != 1) && (unsignedSignatureProperties.getAttributeCertificateRefs().getXMLElement() != null)) ||
	           ((frame.self.FXAdESVersion != 1) && (unsignedSignatureProperties.getAttributeRevocationRefs().getXMLElement() != null)) ||

	           (unsignedSignatureProperties.getCompleteCertificateRefsV2().getXMLElement() != null) ||
	           (unsignedSignatureProperties.getAttributeCertificateRefsV2().getXMLElement() != null);
	}
	
	/**
	 * Extends an already computed signature: counter-signatures, signature timestamps, timestamp
	 * validation data, validation refs, SigAndRefs and refs-only timestamps, validation values,
	 * and archive timestamps, in that order. The input elements are stored in fields for the
	 * inherited helpers.
	 */
	public final int addUnsignedObjects(TElXMLDOMElement signedInfoElement, TElXMLDOMElement signatureValueElement, TElXMLKeyInfo keyInfo, TElXMLReferenceList references,
		Object objects, TElXMLCustomFormatter formatter)
	{
		AddUnsignedObjectsFrame frame = new AddUnsignedObjectsFrame();
		TSBXAdESValidity validity = TSBXAdESValidity.xsvInvalid;
		frame.self = this;
		frame.self.FSignedInfoElement = signedInfoElement;
		frame.self.FSignatureValueElement = signatureValueElement;
		frame.self.FKeyInfo = keyInfo;
		frame.self.FReferences = references;
		frame.self.FObjects = objects;
		
		boolean compatibilityMode;
		
	    // currentForm keeps the requested form for every threshold check below. The stored form
	    // drops to its base (3 or 10, or 1 under version 1) and is raised again only as parts are
	    // actually added.
	    short currentForm = frame.self.FXAdESForm;
	    
	    if (frame.self.FXAdESVersion != 1)
	    	if (!SBXMLAdES.isExtendedXAdESForm(currentForm))
	    		frame.self.setXAdESForm((short)3);
	    	else
	    		frame.self.setXAdESForm((short)10);
	    else
	    	frame.self.setXAdESForm((short)1);

	    compatibilityMode = isCompatibilityMode(frame);

	    // The XML element must already exist, or the queued items below would only be queued
	    // again.
	    if ((frame.self.FQualifyingProperties == null) || (frame.self.FQualifyingProperties.getXMLElement() == null))
	      throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");

	    // adding CounterSignature
	    for (int i = 0, last = frame.self.FCounterSignatures.getCount() - 1; i <= last; i++)
	    {
	        frame.self.addCounterSignature((TElXMLSigProcessor)frame.self.FCounterSignatures.getItem(i), formatter);
	    }

		int result;

	    // timestamp signature
		if (frame.self.getTSPClient() != null)
		{
			result = addSignatureTimestamp(frame.self.getTSPClient(), formatter);	
			
	    	if ((result != 0) && !frame.self.FIgnoreTimestampFailure)
	    		return result;
		}

		for (int i = 0, last = frame.self.FSignatureTSPClients.getCount() - 1; i <= last; i++)
		{
			result = addSignatureTimestamp((TElCustomTSPClient)frame.self.FSignatureTSPClients.getItem(i), formatter);
			if ((result != 0) && !frame.self.FIgnoreTimestampFailure)
				return result;
		}

		boolean allowedGracePeriod = false;
	    // adding timestamp validation data
	    if ((frame.self.FXAdESVersion == 4) && !compatibilityMode &&
	         (SBXMLAdES.xAdESFormGreaterOrEqual(currentForm, (short)5) || (frame.self.FIncludeTimestampValidationData)) &&
	       (frame.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimestamps().getCount() > 0))
	    {
          if (frame.self.FTimestampValidationDataDetails != 0)
          {
            frame.self.allowGracePeriod();
            // Any validity ordinal other than 2 counts as incomplete and throws unless chain
            // validation errors are ignored.
            if (frame.self.addTimestampValidationData(frame.self.FTimestampValidationDataDetails, formatter).fpcOrdinal() != 2)
            	if (!frame.self.FIgnoreChainValidationErrors)
            		throw new EElXMLAdESError(726286, "Collected validation information is not complete");
            // Records that the grace period is already allowed, so the refs step below does not
            // set up the validation moment again.
            allowedGracePeriod = true;
          }
	    }

		// set when the validation moment was filled in here and has to be reset afterwards
		boolean validationMomentSet = false;
		// The finally block clears the validation moment only when this method filled it in,
		// whether the method returns early, throws or completes.
		try 
		{
			if (SBXMLAdES.xAdESFormGreaterOrEqual(currentForm, (short)5) && !compatibilityMode)
			{
				if (frame.self.FValidationDataRefsDetails != 0)
				{
					if (!allowedGracePeriod)
					{
						frame.self.allowGracePeriod();
						allowedGracePeriod = true;
						// An empty validation moment is set to the current UTC time for the
						// validation steps and reset afterwards.
						if (SBDateUtils.dateTimeEquals(frame.self.FValidationMoment, SBDateUtils.emptyDateTime()))
						{
							frame.self.FValidationMoment = SBDateUtils.utcNow();
							validationMomentSet = true;
						}
					}
					// add the relevant form
					if (!SBXMLAdES.isExtendedXAdESForm(currentForm))
						frame.self.FXAdESForm = 4;
					else
						frame.self.FXAdESForm = 11;

					validity = frame.self.addValidationDataRefs(null, frame.self.FValidationDataRefsDetails, frame.self.FValidationDataRefsDigestMethod, formatter);
					if (validity.fpcOrdinal() != 2)
						if (!frame.self.FIgnoreChainValidationErrors)
							throw new EElXMLAdESError(726286, "Collected validation information is not complete");
				}
			}
			// add validation data refs timestamp
			if ((frame.self.FReferenceTimestampType == 2) ||
				(frame.self.FReferenceTimestampType == 0))
			{
				if ((SBXMLAdES.xAdESFormGreaterOrEqual(currentForm, (short)6)) && (frame.self.getTSPClient() != null) && (!compatibilityMode))
				{
					result = addSigAndRefsTimestamp(frame.self.getTSPClient(), formatter);
					if ((result != 0) && !frame.self.FIgnoreTimestampFailure)
						return result;
				}
			}

			for (int i = 0, last = frame.self.FSigAndRefsTSPClients.getCount() - 1; i <= last; i++)
			{
				result = addSigAndRefsTimestamp((TElCustomTSPClient)frame.self.FSigAndRefsTSPClients.getItem(i), formatter);
				if ((result != 0) && !frame.self.FIgnoreTimestampFailure)
					return result;
			}

			// add validation data refs timestamp
			if ((frame.self.FReferenceTimestampType == 1) ||
				(frame.self.FReferenceTimestampType == 0))
			{
				// Refs-only needs the same conditions plus refs data present. For example, type 1
				// with form 6 and no refs elements adds nothing from the main client here.
				if ((SBXMLAdES.xAdESFormGreaterOrEqual(currentForm, (short)6)) && (frame.self.getTSPClient() != null) && (!compatibilityMode) && hasRefsData(frame))
				{
					result = addRefsOnlyTimestamp(frame.self.getTSPClient(), formatter);
					if ((result != 0) && !frame.self.FIgnoreTimestampFailure)
						return result;
				}
			}

			for (int i = 0, last = frame.self.FRefsOnlyTSPClients.getCount() - 1; i <= last; i++)
			{
				result = addRefsOnlyTimestamp((TElCustomTSPClient)frame.self.FRefsOnlyTSPClients.getItem(i), formatter);
				if ((result != 0) && !frame.self.FIgnoreTimestampFailure)
					return result;
			}

			// adding validation data values
			if ((SBXMLAdES.xAdESFormGreaterOrEqual(currentForm, (short)7)) && (!compatibilityMode))
			{
				if (frame.self.FValidationDataValuesDetails != 0)
				{
					if (!allowedGracePeriod)
					{
						frame.self.allowGracePeriod();
					}

					if (!SBXMLAdES.isExtendedXAdESForm(currentForm))
						frame.self.FXAdESForm = 6;
					else
						frame.self.FXAdESForm = 13;
					
					validity = frame.self.addValidationDataValues(null, frame.self.FValidationDataValuesDetails, formatter);
					if (validity.fpcOrdinal() != 2)
						if (!frame.self.FIgnoreChainValidationErrors)
							throw new EElXMLAdESError(726286, "Collected validation information is not complete");
				}
			}

			// The main-client archive timestamp is added only when the requested form was exactly
			// 8 or 16.
			if (((currentForm == 8) || (currentForm == 16)) && (frame.self.getTSPClient() != null) && (!compatibilityMode))
			{
				result = addArchiveTimestamp(frame.self.getTSPClient(), formatter);
				if ((result != 0) && (!frame.self.FIgnoreTimestampFailure))
					return result;
			}

			for (int i = 0, last = frame.self.FArchiveTSPClients.getCount() - 1; i <= last; i++)
			{
				result = addArchiveTimestamp((TElCustomTSPClient)frame.self.FArchiveTSPClients.getItem(i), formatter);
				if ((result != 0) && !frame.self.FIgnoreTimestampFailure)
					return result;
			}

			// Returns 0 even if failures were ignored along the way.
			return 0;
		}
		finally {
			if (validationMomentSet) 
				frame.self.FValidationMoment = SBDateUtils.emptyDateTime();
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public boolean getIgnoreTimestampFailure()
	{
		return FIgnoreTimestampFailure;
	}

	public boolean getIncludeTimestampValidationData()
	{
		return FIncludeTimestampValidationData;
	}

	public int getIncluded()
	{
		return FIncluded;
	}

	public boolean getOwnSigningCertificates()
	{
		return FOwnSigningCertificates;
	}

	public TElXMLSignaturePolicyId getPolicyId()
	{
		return FPolicyId;
	}

	public TElXMLSignatureProductionPlace getProductionPlace()
	{
		return FProductionPlace;
	}

	public TElXMLSignatureProductionPlaceV2 getProductionPlaceV2()
	{
		return FProductionPlaceV2;
	}

	public TElXMLQualifyingProperties getQualifyingProperties()
	{
		return FQualifyingProperties;
	}

	public TElXMLQualifyingPropertiesReferenceList getQualifyingPropertiesReferences()
	{
		return FQualifyingPropertiesReferences;
	}

	public short getReferenceTimestampType()
	{
		return FReferenceTimestampType;
	}

	public short getSignedPropertiesReferenceDigestMethod()
	{
		return FSigPropReferenceDigestMethod;
	}

	public int getSignedPropertiesReferenceIndex()
	{
		return FSigPropReferenceIndex;
	}

	public TElXMLSignerRole getSignerRole()
	{
		return FSignerRole;
	}

	// Signer Role V2
	public TElXMLSignerRoleV2 getSignerRoleV2()
	{
		return FSignerRoleV2;
	}

	public TElCustomCertStorage getSigningCertificates()
	{
		return FSigningCertificates;
	}

	public short getSigningCertificatesDigestMethod()
	{
		return FSigningCertificatesDigestMethod;
	}

	public Date getSigningTime()
	{
		return FSigningTime;
	}

	public TElCustomTSPClient getTSPClient()
	{
		return FTSPClient;
	}

	public short getTimestampValidationDataDetails()
	{
		return FTimestampValidationDataDetails;
	}

	public short getValidationDataRefsDetails()
	{
		return FValidationDataRefsDetails;
	}

	public short getValidationDataRefsDigestMethod()
	{
		return FValidationDataRefsDigestMethod;
	}

	public short getValidationDataValuesDetails()
	{
		return FValidationDataValuesDetails;
	}

	public short getXAdESForm()
	{
		return FXAdESForm;
	}

	public short getXAdESVersion()
	{
		return FXAdESVersion;
	}

	public void setIgnoreTimestampFailure(boolean value)
	{
		FIgnoreTimestampFailure = value;
	}

	public void setIncludeTimestampValidationData(boolean value)
	{
		FIncludeTimestampValidationData = value;
	}

	/**
	 * Uses the bitmask that generate() reads: 1 signer role, 2 production place, 4 signer role V2,
	 * 8 production place V2.
	 */
	public void setIncluded(int value)
	{
		FIncluded = value;
	}

	/**
	 * Marks whether clear() and setSigningCertificates free the current storage or only drop it.
	 */
	public void setOwnSigningCertificates(boolean value)
	{
		FOwnSigningCertificates = value;
	}

	/**
	 * Replaces the holder without freeing the previous one; Destroy and clear() then act on
	 * whichever object is held.
	 */
	public void setPolicyId(TElXMLSignaturePolicyId value)
	{
		FPolicyId = value;
	}

	public void setProductionPlace(TElXMLSignatureProductionPlace value)
	{
		FProductionPlace = value;
	}

	public void setProductionPlaceV2(TElXMLSignatureProductionPlaceV2 value)
	{
		FProductionPlaceV2 = value;
	}

	/**
	 * Accepts 0 for both reference timestamps, 1 for refs-only, or 2 for SigAndRefs.
	 */
	public void setReferenceTimestampType(short value)
	{
		FReferenceTimestampType = value;
	}

	public void setSignedPropertiesReferenceDigestMethod(short value)
	{
		FSigPropReferenceDigestMethod = value;
	}

	public void setSignedPropertiesReferenceIndex(int value)
	{
		FSigPropReferenceIndex = value;
	}

	public void setSignerRole(TElXMLSignerRole value)
	{
		FSignerRole = value;
	}

	// Signer Role V2
	public void setSignerRoleV2(TElXMLSignerRoleV2 value)
	{
		FSignerRoleV2 = value;
	}

	public void setSigningCertificatesDigestMethod(short value)
	{
		FSigningCertificatesDigestMethod = value;
	}

	/**
	 * Passing the empty date-time means no explicit time, so generate() falls back to the current
	 * time under version 1.
	 */
	public void setSigningTime(Date value)
	{
		FSigningTime = value;
	}

	public void setTimestampValidationDataDetails(short value)
	{
		FTimestampValidationDataDetails = value;
	}

	/**
	 * 0 disables the validation-refs step in addUnsignedObjects; the value is passed to the helper
	 * as its detail mask.
	 */
	public void setValidationDataRefsDetails(short value)
	{
		FValidationDataRefsDetails = value;
	}

	public void setValidationDataRefsDigestMethod(short value)
	{
		FValidationDataRefsDigestMethod = value;
	}

	public void setValidationDataValuesDetails(short value)
	{
		FValidationDataValuesDetails = value;
	}

	/**
	 * Runs the empty typed-constants helper once when the class is loaded.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

}
