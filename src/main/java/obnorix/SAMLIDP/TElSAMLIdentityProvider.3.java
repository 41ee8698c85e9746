package obnorix.SAMLIDP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TSBHTTPRequestBodyEvent;
import obnorix.HTTPServer.TSBHTTPRequestHeadersEvent;
import obnorix.SAMLCommon.TElSAMLArtifactResolutionServiceElement;
import obnorix.SAMLCommon.TElSAMLAttributeAuthorityDescriptorElement;
import obnorix.SAMLCommon.TElSAMLAttributeServiceElement;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLEndpointType;
import obnorix.SAMLCommon.TElSAMLEntityDescriptorElement;
import obnorix.SAMLCommon.TElSAMLIDPSSODescriptorElement;
import obnorix.SAMLCommon.TElSAMLKeyDescriptorElement;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSAMLSingleLogoutServiceElement;
import obnorix.SAMLCommon.TElSAMLSingleSignOnServiceElement;
import obnorix.SAMLCommon.TSBSAMLKeyUse;
import obnorix.SAMLCommon.TSBSAMLMetadataPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TSBAuthenticationLevel;

public class TElSAMLIdentityProvider extends TElTransportControlBase
{
	protected TElSAMLIDPCustomAuthSource FAuthSource;
	protected TElSAMLIDPSession FCurrentSession;
	protected TElX509Certificate FEncryptionCertificate;
	protected byte[] FInBuffer;
	protected int FInOffset;
	protected TElX509Certificate FMetaSigningCertificate;
	protected byte[] FOutBuffer;
	protected int FOutOffset;
	protected TElX509Certificate FSigningCertificate;
	protected byte[] FSourceID;
	protected boolean FWantAuthnRequestsSigned;
	protected int FlocalErrorCode;
	protected TSBSAMLSessionEvent FOnSessionChanged = new TSBSAMLSessionEvent();
	protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared =  new TSBSAMLMetadataPreparedEvent();
	protected TSBSAMLChangeIDPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeIDPSessionStageEvent();
	protected TElHTTPSServer FHTTPSServer;
	protected String FSSO;
	protected String FSLS;
	protected String FARS;
	protected String FAQS;
	protected String FURL;
	protected boolean FSignMetadata;
	protected String FMetadataURL;
	protected short FSLSBindings;
	protected short FSSOBindings;

	protected final void doLocalSend(TObject sender, byte[] data)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoLocalSend", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoLocalSend", data, 0, (((Object)data ==(Object)null)) ? (0) : (data.length));
			
		}
		
		// The output buffer only grows: each send appends after FOutOffset, so a response written
		// in several chunks is kept whole and in order. For example, 10 bytes then 6 bytes give a
		// 16-byte buffer with FOutOffset at 16.
		FOutBuffer = (byte[])system.fpc_setlength_dynarr_generic(FOutBuffer, new byte[(((FOutBuffer == null)) ? (0) : (FOutBuffer.length)) + (((data == null)) ? (0) : (data.length))], false, true);
		SBBufferUtils.sbMove(data, 0, FOutBuffer, FOutOffset, (((Object)data == (Object)null)) ? (0) : (data.length));
		FOutOffset += ((data == null)) ? (0) : (data.length);
	}

	@Override
	public boolean getActive()
	{
		return FHTTPSServer.getActive();
	}

	public final byte[] getSourceID()
	{
		byte[] result = null;
		String[] U8S = new String[1];
		byte[] UTU = null;
		int len = 0;
		byte[] h = null;
		// When no source ID was set, it is derived on each call from the hash of the UTF-8 form of
		// FURL followed by FMetadataURL, so it changes whenever either of them changes; an
		// explicit value always wins.
		if ((((FSourceID == null)) ? (0) : (FSourceID.length)) == 0)
		{
			U8S[0] = "";
			system.fpc_unicodestr_concat(U8S, FURL, FMetadataURL);
			UTU = (byte[])(SBStrUtils.strToUTF8(U8S[0]));
			len = ((UTU == null)) ? (0) : (UTU.length);
			// 28929 is the hash algorithm identifier
			h = (byte[])(TElHashFunction.hash(TElHashFunction.class, 28929, UTU, 0, len));
			byte[][] A_UTU = new byte[1][];
			A_UTU[0] = UTU;
			// The temporary UTF-8 bytes are released once hashed; only the hash is returned.
			SBUtils.releaseArray(A_UTU);
			result = h;
		}
		else
		{
			result = FSourceID;
		}
		return result;
	}
	
	public final void setSourceID(byte[] value)
	{
		// A copy is stored so later changes to the caller's array do not alter the source ID.
		FSourceID = (byte[])(SBStrUtils.sbCopy(value));
	}
	
	
	/**
	 * Builds the metadata document from the current settings and writes it to the stream only if
	 * no handler of the metadata-prepared event cancels it; returns false when cancelled and
	 * writes nothing then.
	 */
	public final boolean saveMetadata(TElStream stream)
	{
		boolean result = false;
		TSBBoolean Cancel = new TSBBoolean();
		TElSAMLAttributeAuthorityDescriptorElement atr = null;
		String[] U8S = new String[1];
		TElSAMLEndpointType ept = null;
		TElSAMLIDPSSODescriptorElement idp = null;
		TElSAMLKeyDescriptorElement kel = null;
		TElSAMLMetadata mc = null;
		FpcBaseProcVarType handler = null;
		mc = new TElSAMLMetadata(true);
		try
		{
			idp = new TElSAMLIDPSSODescriptorElement();
			// The WantAuthnRequestsSigned attribute is emitted only when true; a false value
			// leaves it out of the metadata.
			if (FWantAuthnRequestsSigned)
			{
				idp.setWantAuthnRequestsSigned(FWantAuthnRequestsSigned);
				idp.setUseWantAuthnRequestsSigned(true);
			}
			
			if (FSigningCertificate != null)
			{
				kel = new TElSAMLKeyDescriptorElement();
				kel.setUse(TSBSAMLKeyUse.skuSigning);
				kel.init(FSigningCertificate);
				idp.getKeyDescriptors().add_2(kel);
			}
			
			if (FEncryptionCertificate != null)
			{
				kel = new TElSAMLKeyDescriptorElement();
				kel.setUse(TSBSAMLKeyUse.skuEncryption);
				kel.init(FEncryptionCertificate);
				idp.getKeyDescriptors().add_2(kel);
			}
			
			// FSLSBindings and FSSOBindings are bit sets; each set bit 8, 16 or 32 adds one
			// endpoint with that binding, all at the same location, so a value of 24 yields two
			// endpoints.
			if ((short)(FSLSBindings & 8) > 0)
			{
				ept = new TElSAMLSingleLogoutServiceElement();
				U8S[0] = "";
				system.fpc_unicodestr_concat(U8S, FURL, FSLS);
				ept.setLocation(U8S[0]);
				ept.setBinding(TElSAMLBinding.bindingToStr((short)8));
				idp.getSingleLogoutServices().add_2(ept);
			}
			
			if ((short)(FSLSBindings & 16) > 0)
			{
				ept = new TElSAMLSingleLogoutServiceElement();
				U8S[0] = "";
				system.fpc_unicodestr_concat(U8S, FURL, FSLS);
				ept.setLocation(U8S[0]);
				ept.setBinding(TElSAMLBinding.bindingToStr((short)16));
				idp.getSingleLogoutServices().add_2(ept);
			}
			
			if ((short)(FSLSBindings & 32) > 0)
			{
				ept = new TElSAMLSingleLogoutServiceElement();
				U8S[0] = "";
				system.fpc_unicodestr_concat(U8S, FURL, FSLS);
				ept.setLocation(U8S[0]);
				ept.setBinding(TElSAMLBinding.bindingToStr((short)32));
				idp.getSingleLogoutServices().add_2(ept);
			}
			
			if ((short)(FSSOBindings & 8) > 0)
			{
				ept = new TElSAMLSingleSignOnServiceElement();
				U8S[0] = "";
				system.fpc_unicodestr_concat(U8S, FURL, FSSO);
				ept.setLocation(U8S[0]);
				ept.setBinding(TElSAMLBinding.bindingToStr((short)8));
				idp.getSingleSignOnServices().add_2(ept);
			}
			
			if ((short)(FSSOBindings & 16) > 0)
			{
				ept = new TElSAMLSingleSignOnServiceElement();
				U8S[0] = "";
				system.fpc_unicodestr_concat(U8S, FURL, FSSO);
				ept.setLocation(U8S[0]);
				ept.setBinding(TElSAMLBinding.bindingToStr((short)16));
				idp.getSingleSignOnServices().add_2(ept);
			}
			
			if ((short)(FSSOBindings & 32) > 0)
			{
				ept = new TElSAMLSingleSignOnServiceElement();
				U8S[0] = "";
				system.fpc_unicodestr_concat(U8S, FURL, FSSO);
				ept.setLocation(U8S[0]);
				ept.setBinding(TElSAMLBinding.bindingToStr((short)32));
				idp.getSingleSignOnServices().add_2(ept);
			}
			
			// An empty or null artifact resolution path adds no service; otherwise its location is
			// FURL followed by FARS.
			if ((((FARS == null)) ? (0) : (FARS.length())) > 0)
			{
				ept = new TElSAMLArtifactResolutionServiceElement();
				U8S[0] = "";
				system.fpc_unicodestr_concat(U8S, FURL, FARS);
				ept.setLocation(U8S[0]);
				ept.setBinding(TElSAMLBinding.bindingToStr((short)2));
				idp.getArtifactResolutionServices().add_2(ept);
			}
			
			if (FAuthSource != null)
			{
				String[] types = FAuthSource.getSupportedIdentifierTypes();
				// A null or empty list from the auth source gives last = -1 and no formats are
				// added.
				int last = ((types == null) ? (0) : (types.length)) - 1;
				if (last >= 0)
				{
					int I = -1;
					do
					{
						I += 1;
						idp.getNameIDFormats().add(types[I]);
					}
					while (last > I);
				}
			}
			
			// The entity ID is FURL followed by FMetadataURL, the same string that the derived
			// source ID is hashed from.
			mc.setRootElement(new TElSAMLEntityDescriptorElement());
			U8S[0] = "";
			system.fpc_unicodestr_concat(U8S, FURL, FMetadataURL);
			((TElSAMLEntityDescriptorElement)mc.getRootElement()).setEntityID(U8S[0]);
			(((TElSAMLEntityDescriptorElement)mc.getRootElement()).getDescriptors()).add_2(idp);
			// The attribute authority descriptor is added only when an attribute query path is
			// set, and after the IdP descriptor, so it appears second in the output.
			if ((((FAQS == null)) ? (0) : (FAQS.length())) > 0)
			{
				ept = new TElSAMLAttributeServiceElement();
				U8S[0] = "";
				system.fpc_unicodestr_concat(U8S, FURL, FAQS);
				ept.setLocation(U8S[0]);
				ept.setBinding(TElSAMLBinding.bindingToStr((short)2));
				atr = new TElSAMLAttributeAuthorityDescriptorElement();
				atr.getAttributeServices().add_2(ept);
				if (FAuthSource != null)
				{
					String[] types = FAuthSource.getSupportedIdentifierTypes();
					int last = ((types == null) ? (0) : (types.length)) - 1;
					if (last >= 0)
					{
						int I = -1;
						do
						{
							I += 1;
							atr.getNameIDFormats().add(types[I]);
						}
						while (last > I);
					}
				}
				
				(((TElSAMLEntityDescriptorElement)mc.getRootElement()).getDescriptors()).add_2(atr);
			}
			
			// Signing needs both the flag and a certificate; with the flag set but no certificate
			// the metadata is written unsigned.
			if ((FSignMetadata) && (FMetaSigningCertificate != null))
			{
				mc.setHandler(new TElSAMLSignatureHandler());
				((TElSAMLSignatureHandler)mc.getHandler()).setCertificate(FMetaSigningCertificate);
				((TElSAMLEntityDescriptorElement)mc.getRootElement()).setSigned(true);
			}
			
			// Cancel starts as false so that with no handler attached the metadata is always
			// saved.
			TSBBoolean.assign(false).fpcDeepCopy(Cancel);
			if (FOnMetadataPrepared.method.code != null)
			{
				{
					FpcBaseProcVarType event = FOnMetadataPrepared;
					handler = event;
					((TSBSAMLMetadataPreparedEvent)handler).invoke(this, mc, Cancel);
				}
			}
			
			result = TSBBoolean.not(Cancel);
			if (result)
			{
				mc.saveToStream(stream);
			}
			
		}
		
		finally
		{
			Object[] A_mc = new Object[1];
			A_mc[0] = mc;
			// The metadata object is freed even when saving or the event handler throws.
			SBUtils.freeAndNil(A_mc);
			mc = ((TElSAMLMetadata)A_mc[0]);
		}
		return result;
	}
	
	
	public final void processGenericRequest(byte[] RequestBody, byte[][] ResponseBody) throws ClassNotFoundException
	{
		TElHTTPSServer srv = new TElHTTPSServer();
		try
		{
			srv.setSendForbiddenAuto(false);
			srv.setSSLMode(false);
			((TElSSLServer)srv.getControl()).setAuthenticationLevel(TSBAuthenticationLevel.alRequestCert);
			srv.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[] {TObject.class,TElHTTPServerRequestParams.class,TSBBoolean.class}));
			srv.setOnData(new TSBDataEvent(this, "doData", new Class[] {TObject.class,Class.forName("[B")}));
			srv.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[] {TObject.class,TElHTTPServerRequestParams.class}));
			srv.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doClientCertificateValidate", new Class[] {TObject.class,TElX509Certificate.class,TElX509CertificateValidateResult.class}));
			srv.setOnSend(new TSBSendEvent(this, "doLocalSend", new Class[] {TObject.class,Class.forName("[B")}));
			srv.setOnReceive(new TSBReceiveEvent(this, "doLocalReceive", new Class[] {TObject.class,Class.forName("[B"),int.class,TSBInteger.class}));
			srv.setOnSSLError(new TSBErrorEvent(this, "doLocalSSLError", new Class[] {TObject.class,int.class,boolean.class,boolean.class}));
			// The request body is cloned and both buffers and the error code are reset before the
			// server opens, so a call never sees input, output or an error left from an earlier
			// request.
			FInBuffer = (byte[])(SBBufferUtils.cloneArray(RequestBody));
			FInOffset = 0;
			FOutBuffer = SBUtils.emptyArray();
			FOutOffset = 0;
			FlocalErrorCode = 0;
			srv.open();
			try
			{
				while (true)
				{
					// The pump loop stops as soon as the server has consumed every input byte or
					// an error code has been set; each dataAvailable call is expected to draw from
					// FInBuffer and advance FInOffset, otherwise this loop never ends.
					if (!(((((FInBuffer == null)) ? (0) : (FInBuffer.length)) > FInOffset))||(FlocalErrorCode != 0))
					{
						break;
					}
					srv.dataAvailable();
				}
				
				// On error, ResponseBody[0] is left untouched, so the caller receives whatever it
				// passed in rather than a partial response.
				if (FlocalErrorCode != 0)
				{
					return;
				}
				
				// A copy is handed out so the caller's array is not tied to FOutBuffer, which the
				// next request replaces.
				ResponseBody[0] = SBBufferUtils.cloneArray(FOutBuffer);
			}
			
			finally
			{
				// The server is closed even when the pump loop or the error return leaves early;
				// the outer finally then frees it.
				srv.close(true);
			}
		}
		
		finally
		{
			Object[] A_srv = new Object[1];
			A_srv[0] = srv;
			SBUtils.freeAndNil(A_srv);
			srv = ((TElHTTPSServer)A_srv[0]);
		}
	}
	
	/**
	 * Sets the stage on the current session, then raises the stage event before the general
	 * session-changed event, so handlers see the new stage already stored.
	 */
	protected final void changeSessionStage(TSBSAMLIDPStage newStage)
	{
		FpcBaseProcVarType handler = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ChangeSessionStage", "Stage: " + SBStrUtils.intToStr(newStage.fpcOrdinal()));
			
		}
		
		FCurrentSession.setStage(newStage);
		if (FOnChangeSessionStage.method.code != null)
		{
			{
				FpcBaseProcVarType stageEvent = FOnChangeSessionStage;
				handler = stageEvent;
				((TSBSAMLChangeIDPSessionStageEvent)handler).invoke(this, FCurrentSession, newStage);
			}
		}
		
		if (FOnSessionChanged.method.code != null)
		{
			{
				FpcBaseProcVarType sessionEvent = FOnSessionChanged;
				handler = sessionEvent;
				((TSBSAMLSessionEvent)handler).invoke(this, FCurrentSession);
			}
		}
	}
}
