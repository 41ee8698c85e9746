package obnorix.SAMLIDP;

import org.freepascal.rtl.TObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLArtifactResolveElement;
import obnorix.SAMLCommon.TElSAMLArtifactResponseElement;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TElSAMLSOAPBinding;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestPreparedEvent;
import obnorix.XML.TElXMLDOMDocument;

public class TElSAMLIdentityProvider extends TElTransportControlBase
{
//** TElSAMLIdentityProvider
  protected TElSAMLServiceProviderInfo FCurrentSP;
  protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
  protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
  protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
  protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
  protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();

  /**
   * Sends an ArtifactResolve for anArtifact to the current SP over SOAP and returns the resolved
   * XML, or an empty string when nothing is resolved. FCurrentSP must be set before calling.
   */
  protected final String resolveArtifact(String anArtifact) {
    try {
      String result = "";
      TElSAMLArtifactResolveElement request = null;
      TElSAMLArtifactResponseElement response = null;
      TElXMLDOMDocument doc = null;
      String reqXML = "";
      TElSAMLSOAPBinding binding = null;
      TElHTTPSClient httpClient = null;
      TElMemoryStream respStream = null;
      int respStatus = 0;
      boolean responseLoaded = false;
      String respBody = "";
      TElXMLDOMDocument respDoc = null;
      TElMemoryStream respDocStream = null;
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ResolveArtifact", "Artifact: " + anArtifact);
      }
      result = SBStrUtils.EmptyString;
      TElSAMLEndpoint endpoint = null;
      // 2 selects the SOAP binding endpoint
      endpoint = FCurrentSP.findArtifactResolutionServiceEP((short) 2);
      // If the SP has no matching endpoint, nothing is sent and the result stays an empty string.
      if (endpoint != null) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ResolveArtifact", "Endpoint Location: " + endpoint.getLocation());
        }
        // The request is freed in the finally below after its XML is captured in reqXML. Only the
        // string outlives this block.
        request = createArtifactResolveRequest(anArtifact, endpoint.getLocation());
        try {
          // Handlers may change the request before it is serialised below.
          if (FOnRequestPrepared.method.code != null) {
            FOnRequestPrepared.invoke(this, request);
          }

          // prepare XML
          doc = new TElXMLDOMDocument();
          try {
            doc.appendChild(request.saveToXML(doc));
            binding = new TElSAMLSOAPBinding();
            try {
              binding.setOnXMLPrepared(FOnBindingXMLPrepared);
              // The binding hook runs before saveRequest, and the mode tells the handler this is
              // the outgoing request.
              if (FOnBeforeBindingUse.method.code != null) {
                FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingRequest);
              }

              reqXML = binding.saveRequest(doc);
            }
            finally {
              // The binding is freed before doc, and doc before request. Each finally releases
              // only the object its own try created.
              SBUtils.freeAndNil(new Object[]{binding});
              binding = null;
            }
          }
          finally {
            SBUtils.freeAndNil(new Object[]{doc});
            doc = null;
          }
        }
        finally {
          SBUtils.freeAndNil(new Object[]{request});
          request = null;
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ResolveArtifact", "Req: " + reqXML);
        }

        // send HTTPS request
        // invoke HTTPSClient and send the message
        httpClient = new TElHTTPSClient();
        try {
          respStream = new TElMemoryStream();
          try {
            // Server certificate checks are routed to this component's doCertificateValidate
            // handler.
            httpClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate",
              new Class[]{TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
            // The response body goes to respStream, which is freed in the finally below. The
            // response must therefore be read inside this try block.
            httpClient.setOutputStream(respStream);
            httpClient.getRequestHeaders().add("SOAPAction: http://www.oasis-open.org/committees/security");
            httpClient.getRequestHeaders().add("Cache-Control: no-cache, no-store");
            httpClient.getRequestHeaders().add("Pragma: no-cache");
            httpClient.getRequestParameters().setContentType("application/soap+xml; charset=utf-8");
            // This hook runs after the default headers and content type are set, so a handler can
            // override or extend them before the post.
            if (FOnBeforeHTTPSClientUse.method.code != null) {
              FOnBeforeHTTPSClientUse.invoke(this, httpClient);
            }

            respStatus = httpClient.post(endpoint.getLocation(), reqXML);
            // The request XML is released right after posting because nothing later uses it. Only
            // the "Req:" dump above reads it, and that happens before the send.
            SBUtils.releaseString(new String[]{reqXML});

            // Integer division accepts any status from 200 to 399, e.g. 200/200 = 1 and 302/200 =
            // 1, while 199/200 = 0 and 404/200 = 2. Any other status leaves responseLoaded false,
            // so the method returns an empty string.
            if (respStatus / 200 == 1) {
              binding = new TElSAMLSOAPBinding();
              try {
                binding.setOnXMLReceived(FOnBindingXMLReceived);
                // The same hook fires here with the incoming-response mode, before loadResponse
                // uses the binding.
                if (FOnBeforeBindingUse.method.code != null) {
                  FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmIncomingResponse);
                }

                // The HTTPS client leaves respStream positioned after the written body, so it is
                // rewound before being read back as a string.
                respStream.setPosition(0L);
                respBody = binding.loadResponse(SBXMLSAMLCore.streamToStr(respStream));
              }
              finally {
                SBUtils.freeAndNil(new Object[]{binding});
                binding = null;
              }
              responseLoaded = true;
            }
            else {
              respBody = "";
            }
          }
          finally {
            SBUtils.freeAndNil(new Object[]{respStream});
            respStream = null;
          }
        }
        finally {
          SBUtils.freeAndNil(new Object[]{httpClient});
          httpClient = null;
        }

        // check response
        if (responseLoaded) {
          if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ResolveArtifact", "Resp: " + respBody);
          }
          respDoc = new TElXMLDOMDocument();
          try {
            respDocStream = new TElMemoryStream();
            try {
              byte[] respBytes = SBUtils.bytesOfString(respBody);
              respDocStream.write(respBytes, 0, respBytes != null ? respBytes.length : 0);
              // The stream is rewound after writing so that loadFromStream reads the document from
              // its first byte.
              respDocStream.setPosition(0L);
              // The response bytes and body text are released once they sit in the stream, and
              // before parsing starts. Do not read respBody after this point.
              SBUtils.releaseArray(new byte[][]{respBytes});
              SBUtils.releaseString(new String[]{respBody});
              respDoc.loadFromStream(respDocStream);

              response = new TElSAMLArtifactResponseElement();
              try {
                // A signature handler is attached only when the SP has a signing certificate, and
                // it must be in place before loadFromXML so the handler takes part in parsing.
                // With no certificate the response loads without a handler.
                if (FCurrentSP.getSigningCertificate() != null) {
                  response.setHandler(new TElSAMLSignatureHandler());
                  ((TElSAMLSignatureHandler)(response.getHandler())).setCertificate(FCurrentSP.getSigningCertificate());
                }

                response.loadFromXML(respDoc.getDocumentElement());

                // process response
                result = response.getOptional().getOuterXML();
              }
              finally {
                SBUtils.freeAndNil(new Object[]{response});
                response = null;
              }
            }
            finally {
              SBUtils.freeAndNil(new Object[]{respDocStream});
              respDocStream = null;
            }
          }
          finally {
            SBUtils.freeAndNil(new Object[]{respDoc});
            respDoc = null;
          }

          if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ResolveArtifact", "Result: " + result);
          }
        }
      }
      return result;
    } catch (Throwable undeclared$) {
      // Checked exceptions from the calls above are rethrown unchanged and are not wrapped.
      throw rethrow$(undeclared$);
    }
  }

}
