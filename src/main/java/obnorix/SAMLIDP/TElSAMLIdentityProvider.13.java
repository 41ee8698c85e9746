package obnorix.SAMLIDP;

import org.freepascal.rtl.TObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TElSAMLLogoutRequestElement;
import obnorix.SAMLCommon.TElSAMLLogoutResponseElement;
import obnorix.SAMLCommon.TElSAMLSOAPBinding;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestPreparedEvent;
import obnorix.XML.TElXMLDOMDocument;

public class TElSAMLIdentityProvider extends TElTransportControlBase
{
    protected TElSAMLIDPSession FCurrentSession;
    protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
    
    protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();

    protected boolean FDestroySession;
    /**
     * Sends one SOAP logout request for SessionIndex to the provider's single logout endpoint and
     * returns true only when the reply's status code is SAML Success. Returns false when the
     * provider has no such endpoint, or when the HTTP status is outside 200..399.
     */
    protected final boolean performLogoutRequestSOAP(String SessionIndex, TElSAMLServiceProviderInfo ProviderInfo)
    {
    	boolean result = false;
		byte[] b = null;
		try
		{
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
					"SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "PerformLogoutRequestSOAP", "SessionIndex: " + SessionIndex);
			TElSAMLEndpoint Endpoint = null;

			TElXMLDOMDocument Document = null;
			TElSAMLLogoutRequestElement LogoutRequestElement = null;
			TElStream MemoryStream = null;
			TElSAMLBinding Binding = null;
			TElSAMLLogoutResponseElement LogoutResponseElement = null;
			String LogoutRequest = "";
			String LogoutResponse = "";

            // Getting logout service endpoint
            Endpoint = ProviderInfo.findSingleLogoutServiceEP((short)2);
            if (Endpoint != null)
            {
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
    					"SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "PerformLogoutRequestSOAP", "Endpoint Location: " + Endpoint.getLocation());
                // Creating logout request element
                LogoutRequestElement = createLogoutRequest(SessionIndex, Endpoint.getLocation());

				try
				{
					// Calling the OnRequestPrepared handler, if one is assigned
					if (FOnRequestPrepared.method.code != null)
					{
						FOnRequestPrepared.invoke(this, LogoutRequestElement);
					}
                    Document = new TElXMLDOMDocument();
					try
					{
						// The element is serialized into this document, so it must exist before
						// the binding wraps it. All three objects are freed before the HTTP call,
						// while the request text lives on as a string.
						Document.appendChild(LogoutRequestElement.saveToXML(Document));
                        // Preparing binding object
                        Binding = new TElSAMLSOAPBinding();
						try
						{
							// Assigning OnBindingXMLPreparedEvent handler
							Binding.setOnXMLPrepared(FOnBindingXMLPrepared);
                            LogoutRequest = Binding.saveRequest(Document);
						}
						finally
						{
							SBUtils.freeAndNil(new Object[] {Binding});
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {Document});
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {LogoutRequestElement});
				}

				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
						"SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "PerformLogoutRequestSOAP", "Req: " + LogoutRequest);

				// Preparing and sending request by SOAP
				TElHTTPSClient myHTTPS = new TElHTTPSClient();
				try
				{
					// Preparing memory stream for receiving the response
					MemoryStream = new TElMemoryStream();
					try
					{
						// Server certificate checks during the HTTPS post are routed to this
						// component's doCertificateValidate handler.
						myHTTPS.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[] {TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
						myHTTPS.setOutputStream(MemoryStream);
						myHTTPS.getRequestHeaders().add("SOAPAction: http://www.oasis-open.org/committees/security");
						myHTTPS.getRequestHeaders().add("Cache-Control: no-cache, no-store");
	                    myHTTPS.getRequestHeaders().add("Pragma: no-cache");
						myHTTPS.getRequestParameters().setContentType("application/soap+xml; charset=utf-8");
						int Status = myHTTPS.post(Endpoint.getLocation(), LogoutRequest);
						// The request text is released once it has been posted. It is only read
						// again by the dump output above, which runs earlier.
						String[] ReleasedRequest = new String[] {LogoutRequest};
						SBUtils.releaseString(ReleasedRequest);
						// Any status outside 200..399 ends the attempt
						if (Status / 200 != 1)
						{
							return result;
						}
						// Reading logout response from the SAML endpoint
                        Binding = new TElSAMLSOAPBinding();
						try
						{
							// Assigning OnBindingXMLPreparedEvent handler
							Binding.setOnXMLPrepared(FOnBindingXMLPrepared);
							// Bringing response to the position 0
							MemoryStream.setPosition(0L);
                            LogoutResponse = Binding.loadRequest(SBXMLSAMLCore.streamToStr(MemoryStream));
                        }
						finally
						{
							SBUtils.freeAndNil(new Object[] {Binding});
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {MemoryStream});
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {myHTTPS});
				}

				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
						"SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "PerformLogoutRequestSOAP", "Resp: " + LogoutResponse);

				Document = new TElXMLDOMDocument();
				try
				{
					MemoryStream = new TElMemoryStream();
					try
					{
                        b = SBUtils.bytesOfString(LogoutResponse);
						MemoryStream.write(b, 0, (b != null ? b.length : 0));
                        // Rewind after writing so the document parses from the first byte. The
                        // byte copy and response string are released before parsing because only
                        // the stream is used from here on.
                        MemoryStream.setPosition(0L);
                        byte[][] ReleasedBytes = new byte[][] {b};
                        SBUtils.releaseArray(ReleasedBytes);
                        String[] ReleasedResponse = new String[] {LogoutResponse};
                        SBUtils.releaseString(ReleasedResponse);
						Document.loadFromStream(MemoryStream);
                        // Parsing logout response from XML document
                        LogoutResponseElement = new TElSAMLLogoutResponseElement();
						try
						{
							// Assigning SAML signature handler
							if (ProviderInfo.getSigningCertificate() != null)
							{
								LogoutResponseElement.setHandler(new TElSAMLSignatureHandler());
								((TElSAMLSignatureHandler)LogoutResponseElement.getHandler()).setCertificate(ProviderInfo.getSigningCertificate());
							}
                            LogoutResponseElement.loadFromXML(Document.getDocumentElement());
                            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
									"SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "PerformLogoutRequestSOAP", "StatusCode: " + LogoutResponseElement.getStatus().getStatusCode().getValue());

                            result = SBStrUtils.stringEquals(LogoutResponseElement.getStatus().getStatusCode().getValue(), "urn:oasis:names:tc:SAML:2.0:status:Success");
                        }
						finally
						{
							SBUtils.freeAndNil(new Object[] {LogoutResponseElement});
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {MemoryStream});
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {Document});
				}
            }
        }
		catch (Throwable thrown)
        {
			// Any failure, including transport or parse errors, propagates to the caller instead
			// of returning false.
			throw rethrow$(thrown);
        }
		return result;
    }

    /**
     * Sends a SOAP logout to every other service provider in the current session, then builds a
     * Success or Responder/PartialLogout response and marks the session for destruction.
     */
    protected final void processLogoutRequest(TElSAMLLogoutRequestElement LogoutRequestElement)
			throws Exception
	{
    	int i = -1;
        int Count = 0;
		String StatusMessage= "", StatusCode= "";

	      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
				"SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessLogoutRequest", "FCurrentSession SessionIndex: " + FCurrentSession.getSessionIndex());

      // Changing session stage
      changeSessionStage(TSBSAMLIDPStage.idpsLogoutRequestRecv);
      // Calling SOAP endpoint for all participants except for current one
      Count = 0;
      i = -1;
      // An empty provider list gives -1 and skips the loop, so Count stays 0.
      int lastIndex = FCurrentSession.getServiceProviders().getCount() - 1;
	  if (lastIndex >= 0)
	  {
        i = i + 1;
        do
        {
          // Entries whose key equals the current session index are skipped. Only keys that differ
          // are passed to performLogoutRequestSOAP as the session index.
          if (SBStrUtils.stringEquals(FCurrentSession.getSessionIndex(), FCurrentSession.getServiceProviders().getStringKeys(i)) == false)
            if (performLogoutRequestSOAP(FCurrentSession.getServiceProviders().getStringKeys(i), (TElSAMLServiceProviderInfo)FCurrentSession.getServiceProviders().getValues(i)))
              Count = Count + 1;
          i = i + 1;
        }
		while (!(lastIndex < i));
      }
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
			"SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessLogoutRequest", "Succeed: " + SBStrUtils.intToStr(Count));

      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
       	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
			"SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessLogoutRequest", "FCurrentSession ServiceProviders Count: " + SBStrUtils.intToStr(FCurrentSession.getServiceProviders().getCount()));

      // Generating 'Partial Logout'
      if ((FCurrentSession.getServiceProviders().getCount()-1) != Count)
      {
		StatusCode = "urn:oasis:names:tc:SAML:2.0:status:Responder";
        StatusMessage = "urn:oasis:names:tc:SAML:2.0:status:PartialLogout";
      }
      else
      {
		StatusMessage = SBStrUtils.EmptyString;
        StatusCode = "urn:oasis:names:tc:SAML:2.0:status:Success";
      }

      // Creating logout response element
      createResponse(StatusCode, StatusMessage);
      // The response is created while still in the LogoutRequestRecv stage, and the stage moves to
      // LogoutResponseSent only after createResponse returns.
      changeSessionStage(TSBSAMLIDPStage.idpsLogoutResponseSent);
      // Destroying session on return
      FDestroySession = true;
    }
}
