package obnorix.SAMLSP;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SAMLCommon.SBXMLSAMLCommon;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLArtifactResolveElement;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TElSAMLIssuerElement;
import obnorix.SAMLCommon.TElSAMLNameIDPolicyElement;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;

// Identity provider service lists and certificates, NameID format selection,
// and artifact resolve requests.
public class TElSAMLServiceProvider extends TElTransportControlBase
{

	protected TElCustomCertStorage FCertStorage;
	protected TElSAMLSPSession FCurrentSession;

	protected TElX509Certificate  FEncryptionCertificate,
								  
								  FIDPEncryptionCertificate,
								  
								  
								  
								  FIDPMetaSigningCertificate,
								  
								  
								  FIDPSigningCertificate,
								  
								  FMetaSigningCertificate,
								  
								  
								  FSigningCertificate;
								  

	protected String FIDPEntityID;
	
	protected TSBSAMLChooseNameIDPolicyEvent FOnChooseNameIDPolicy = new TSBSAMLChooseNameIDPolicyEvent();
	

	protected ArrayList FIDPSingleSignOnServices,
						FIDPSingleLogoutServices,
						FIDPArtifactResolutionServices,
						FIDPAttributeQueryServices;

	protected String FMetadataURL;
	protected byte[] FIDPSourceID, FSourceID;
	protected boolean FAutoIDPSourceID;

	protected String FURL;

	protected TElStringList FIDPNameIDFormats;
	protected int FIDPNameIDFormatIndex;
	protected boolean FSignArtifactResolveRequests;

	public final byte[] getSourceID()
	{
		byte[] Result = null;
		Result = FSourceID;
		if ((Result != null ? Result.length : 0) == 0)
			Result = SBXMLSAMLCommon.calculateSourceID(((String)(FURL + FMetadataURL)));
		return Result;
	}

	public final void setSourceID(byte[] Value)
	{
		FSourceID = SBStrUtils.sbCopy(Value);
	}


	protected final void calculateIDPSourceID()
	{
		if (FAutoIDPSourceID)
		{
			if ((FIDPSourceID != null ? FIDPSourceID.length : 0) == 0)
				FIDPSourceID = SBXMLSAMLCommon.calculateSourceID(FIDPEntityID);
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CalculateIDPSourceID", "FIDPSourceID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CalculateIDPSourceID", FIDPSourceID, 0, (FIDPSourceID != null ? FIDPSourceID.length : 0));
		}
	}

	public final int addIDPSingleSignOnService(TElSAMLEndpoint Service)
	{
		return FIDPSingleSignOnServices.add_2(Service);
	}

	public final int addIDPSingleLogoutService(TElSAMLEndpoint Service)
	{
		return FIDPSingleLogoutServices.add_2(Service);
	}

	public final int addIDPArtifactResolutionService(TElSAMLEndpoint Service)
	{
		return FIDPArtifactResolutionServices.add_2(Service);
	}

	public final int addIDPAttributeQueryService(TElSAMLEndpoint Service)
	{
		return FIDPAttributeQueryServices.add_2(Service);
	}

	public final void removeIDPSingleSignOnService(int Index)
	{
		if ((Index >= 0) && (FIDPSingleSignOnServices.getCount() > Index))
			FIDPSingleSignOnServices.removeAt(Index);
	}

	public final void removeIDPSingleLogoutService(int Index)
	{
		if ((Index >= 0) && (FIDPSingleLogoutServices.getCount() > Index))
			FIDPSingleLogoutServices.removeAt(Index);
	}

	public final void removeIDPArtifactResolutionService(int Index)
	{
		if ((Index >= 0) && (FIDPArtifactResolutionServices.getCount() > Index))
			FIDPArtifactResolutionServices.removeAt(Index);
	}

	public final void removeIDPAttributeQueryService(int Index)
	{
		if ((Index >= 0) && (FIDPAttributeQueryServices.getCount() > Index))
			FIDPAttributeQueryServices.removeAt(Index);
	}

	protected final TElSAMLEndpoint getIDPSSO(short Binding)
	{
		TElSAMLEndpoint Result = null;
		int i;
		Result = null;
		if (FIDPSingleSignOnServices.getCount() - 1 >= 0)
		{
			i = -1;
			do
			{
				i ++;
				if (((TElSAMLEndpoint)(FIDPSingleSignOnServices.getItem(i))).getBinding() == Binding)
				{
					Result = (TElSAMLEndpoint)(FIDPSingleSignOnServices.getItem(i));
					return Result;
				}
			}
			while (!(FIDPSingleSignOnServices.getCount() - 1 <= i));
		}
		return Result;
	}

	protected final TElSAMLEndpoint getIDPSLO(short Binding)
	{
		TElSAMLEndpoint Result = null;
		int i;
		Result = null;
		if (FIDPSingleLogoutServices.getCount() - 1 >= 0)
		{
			i = -1;
			do
			{
				i ++;
				if (((TElSAMLEndpoint)(FIDPSingleLogoutServices.getItem(i))).getBinding() == Binding)
				{
					Result = (TElSAMLEndpoint)(FIDPSingleLogoutServices.getItem(i));
					return Result;
				}
			}
			while (!(FIDPSingleLogoutServices.getCount() - 1 <= i));
		}
		return Result;
	}

	protected final TElSAMLEndpoint getIDPARS(short Binding)
	{
		TElSAMLEndpoint Result = null;
		int i;
		Result = null;
		if (FIDPArtifactResolutionServices.getCount() - 1 >= 0)
		{
			i = -1;
			do
			{
				i ++;
				if (((TElSAMLEndpoint)(FIDPArtifactResolutionServices.getItem(i))).getBinding() == Binding)
				{
					Result = (TElSAMLEndpoint)(FIDPArtifactResolutionServices.getItem(i));
					return Result;
				}
			}
			while (!(FIDPArtifactResolutionServices.getCount() - 1 <= i));
		}
		return Result;
	}

	protected final TElSAMLEndpoint getIDPAQS(short Binding)
	{
		TElSAMLEndpoint Result = null;
		int i;
		Result = null;
		if (FIDPAttributeQueryServices.getCount() - 1 >= 0)
		{
			i = -1;
			do
			{
				i ++;
				if (((TElSAMLEndpoint)(FIDPAttributeQueryServices.getItem(i))).getBinding() == Binding)
				{
					Result = (TElSAMLEndpoint)(FIDPAttributeQueryServices.getItem(i));
					return Result;
				}
			}
			while (!(FIDPAttributeQueryServices.getCount() - 1 <= i));
		}
		return Result;
	}

	protected final TElSAMLEndpoint getIDPSingleSignOnService(int Index)
	{
		TElSAMLEndpoint Result = null;
		if ((Index < 0) || (FIDPSingleSignOnServices.getCount() <= Index))
		{
			Result = null;
			return Result;
		}
		Result = (TElSAMLEndpoint)(FIDPSingleSignOnServices.getItem(Index));
		return Result;
	}

	protected final TElSAMLEndpoint getIDPSingleLogoutService(int Index)
	{
		TElSAMLEndpoint Result = null;
		if ((Index < 0) || (FIDPSingleLogoutServices.getCount() <= Index))
		{
			Result = null;
			return Result;
		}
		Result = (TElSAMLEndpoint)(FIDPSingleLogoutServices.getItem(Index));
		return Result;
	}

	protected final TElSAMLEndpoint getIDPArtifactResolutionService(int Index)
	{
		TElSAMLEndpoint Result = null;
		if ((Index < 0) || (FIDPArtifactResolutionServices.getCount() <= Index))
		{
			Result = null;
			return Result;
		}
		Result = (TElSAMLEndpoint)(FIDPArtifactResolutionServices.getItem(Index));
		return Result;
	}

	protected final TElSAMLEndpoint getIDPAttributeQueryService(int Index)
	{
		TElSAMLEndpoint Result = null;
		if ((Index < 0) || (FIDPAttributeQueryServices.getCount() <= Index))
		{
			Result = null;
			return Result;
		}
		Result = (TElSAMLEndpoint)(FIDPAttributeQueryServices.getItem(Index));
		return Result;
	}

	public final int getIDPSingleLogoutServiceCount()
	{
		return FIDPSingleLogoutServices.getCount();
	}


	public final int getIDPSingleSignOnServiceCount()
	{
		return FIDPSingleSignOnServices.getCount();
	}


	public final int getIDPArtifactResolutionServiceCount()
	{
		return FIDPArtifactResolutionServices.getCount();
	}


	public final int getIDPAttributeQueryServiceCount()
	{
		return FIDPAttributeQueryServices.getCount();
	}

	public final void setIDPSigningCertificate(TElX509Certificate Value)
	{
		TElX509Certificate[] I = new TElX509Certificate[1];
		I[0] = FIDPSigningCertificate;
		SBXMLSAMLCommon.setCertificate(I, Value);
		FIDPSigningCertificate = I[0];
	}

	public final void setIDPEncryptionCertificate(TElX509Certificate Value)
	{
		TElX509Certificate[] I = new TElX509Certificate[1];
		I[0] = FIDPEncryptionCertificate;
		SBXMLSAMLCommon.setCertificate(I, Value);
		FIDPEncryptionCertificate = I[0];
	}

	public final void setIDPMetaSigningCertificate(TElX509Certificate Value)
	{
		TElX509Certificate[] I = new TElX509Certificate[1];
		I[0] = FIDPMetaSigningCertificate;
		SBXMLSAMLCommon.setCertificate(I, Value);
		FIDPMetaSigningCertificate = I[0];
	}

	public final void setSigningCertificate(TElX509Certificate Value)
	{
		TElX509Certificate[] I = new TElX509Certificate[1];
		I[0] = FSigningCertificate;
		SBXMLSAMLCommon.setCertificate(I, Value);
		FSigningCertificate = I[0];
	}

	public final void setEncryptionCertificate(TElX509Certificate Value)
	{
		TElX509Certificate[] I = new TElX509Certificate[1];
		I[0] = FEncryptionCertificate;
		SBXMLSAMLCommon.setCertificate(I, Value);
		FEncryptionCertificate = I[0];
	}

	public final void setMetaSigningCertificate(TElX509Certificate Value)
	{
		TElX509Certificate[] I = new TElX509Certificate[1];
		I[0] = FMetaSigningCertificate;
		SBXMLSAMLCommon.setCertificate(I, Value);
		FMetaSigningCertificate = I[0];
	}


	protected final void chooseNameIDFormat(TElSAMLNameIDPolicyElement NameIDPolicyElement)
	{
		if ((FIDPNameIDFormats.getCount() > 0) && (FIDPNameIDFormatIndex >= 0))
			NameIDPolicyElement.setFormat(FIDPNameIDFormats.getString(FIDPNameIDFormatIndex));
		else
			NameIDPolicyElement.setFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
		if (FOnChooseNameIDPolicy.method.code != null)
			FOnChooseNameIDPolicy.invoke(this, FCurrentSession, NameIDPolicyElement);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat", (String)("NameIDPolicy Format: " + NameIDPolicyElement.getFormat()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat", (String)("NameIDPolicy SPNameQualifier: " + NameIDPolicyElement.getSPNameQualifier()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat", (String)("NameIDPolicy AllowCreate: " + SBUtils.sbBoolToStr(NameIDPolicyElement.getAllowCreate())));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat", (String)("NameIDPolicy UseAllowCreate: " + SBUtils.sbBoolToStr(NameIDPolicyElement.getUseAllowCreate())));
		}
	}

	protected final void doCertificateValidate(TObject Sender, 
											   TElX509Certificate Certificate, 
											   TElX509CertificateValidateResult Result)
	{
		Result.Validity = TSBCertificateValidity.cvOk;
	}

	protected final TElSAMLArtifactResolveElement createArtifactResolveRequest(String Artifact, 
																			   String Location)
	{
		TElSAMLArtifactResolveElement Result = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CreateArtifactResolveRequest", (String)("Artifact: " + Artifact));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CreateArtifactResolveRequest", (String)("Location: " + Location));
		}
		Result = new TElSAMLArtifactResolveElement();
		Result.setVersion("2.0");
		Result.setID(SBXMLSAMLCore.generateID());
		Result.setIssueInstant(SBXMLSAMLCore.currentDateTime());
		Result.setDestination(Location);
		Result.setIssuer(new TElSAMLIssuerElement());
		Result.getIssuer().setValue((String)(FURL + FMetadataURL));
		Result.setArtifact(Artifact);
		if (FSignArtifactResolveRequests)
		{
			TElSAMLSignatureHandler Handler = new TElSAMLSignatureHandler();
			Handler.setCertificate(FSigningCertificate);
			Handler.setCertStorage(FCertStorage);
			Handler.setCanonicalizationMethod((short)(3));
			Result.setHandler(Handler);
			Result.setSigned(true);
		}
		return Result;
	}

}
