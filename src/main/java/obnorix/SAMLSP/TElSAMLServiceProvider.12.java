package obnorix.SAMLSP;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLArtifact;
import obnorix.SAMLCommon.TElSAMLPOSTBinding;
import obnorix.SAMLCommon.TElSAMLRedirectBinding;
import obnorix.SAMLCommon.TElSAMLResponseElement;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLPOSTBindingMode;
import obnorix.SAMLCommon.TSBSAMLResponderErrorEvent;
import obnorix.XML.TElXMLDOMDocument;

public class TElSAMLServiceProvider extends TElTransportControlBase
{

protected TElHTTPServerRequestParams FCurrentRequest;

protected TElX509Certificate FIDPSigningCertificate;

protected String FRelayState;

protected TSBString FErrorRedirectLocation = new TSBString();

protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();

protected TSBSAMLResponderErrorEvent FOnResponderError = new TSBSAMLResponderErrorEvent();

protected TElMemoryStream FData = new TElMemoryStream();

protected int FMaxIssueInstantTimeDiff;

protected final TElSAMLStatusResponseType loadResponse(String requestID, String destinationURL, int[] httpStatus1)
{
    try
    {
        TSBInteger responderStatus = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] message = new String[] {""};
            system.fpc_unicodestr_concat(message, "RequestID: ", requestID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", message[0]);
            String[] message1 = new String[] {""};
            system.fpc_unicodestr_concat(message1, "Destination: ", destinationURL);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", message1[0]);
        }

        httpStatus1[0] = 0;
        // resolve the artifact if certain bindings were used
        String res = "";
        short b = detectResponseBindingType();
        switch (b)
        {
        case 32:
            {
                TElSAMLRedirectBinding binding = new TElSAMLRedirectBinding();
                byte[] art;
                try
                {
                    binding.setOnXMLReceived(FOnBindingXMLReceived);
                    if (FOnBeforeBindingUse.method.code != null)
                    {
                        FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmIncomingResponse);
                    }
                    art = binding.loadArtifact(FCurrentRequest.getURL());
                    FRelayState = binding.getRelayState();
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[] {binding});
                }
                {
                    TElSAMLArtifact artifact = new TElSAMLArtifact();
                    try
                    {
                        artifact.loadFromBuffer(art);
                        calculateIDPSourceID();
                        if (!SBBufferUtils.compareMem(artifact.getSourceID(), getIDPSourceID()))
                        {
                            // the source ID doesn't match us
                            httpStatus1[0] = 500;
                            return null;
                        }
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] {artifact});
                    }
                }
                String art_res = SBUtils.stringOfBytes(art);
                res = resolveArtifact(art_res);
                SBUtils.releaseString(new String[] {art_res});
                SBUtils.releaseArray(new byte[][] {art});
            }
            break;
        case 8:
            {
                TElSAMLRedirectBinding binding = new TElSAMLRedirectBinding();
                try
                {
                    binding.setOnXMLReceived(FOnBindingXMLReceived);
                    if (FOnBeforeBindingUse.method.code != null)
                    {
                        FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmIncomingResponse);
                    }
                    res = binding.loadResponse(FCurrentRequest.getURL());
                    FRelayState = binding.getRelayState();
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[] {binding});
                }
            }
            break;
        case 16:
            {
                TElSAMLPOSTBinding binding = new TElSAMLPOSTBinding();
                try
                {
                    binding.setOnXMLReceived(FOnBindingXMLReceived);
                    binding.setMode(TSBSAMLPOSTBindingMode.spmServer);
                    if (FOnBeforeBindingUse.method.code != null)
                    {
                        FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmIncomingResponse);
                    }

                    String buf_res;

                    // convert the binary stream data into a textual representation
                    {
                        buf_res = SBXMLSAMLCore.streamToStr(FData);
                    }

                    res = binding.loadResponse(buf_res);
                    SBUtils.releaseString(new String[] {buf_res});

                    FRelayState = binding.getRelayState();
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[] {binding});
                }
            }
            break;
        default:
            {
                httpStatus1[0] = 400;
                return null;
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] message = new String[] {""};
            system.fpc_unicodestr_concat(message, "Res: ", res);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", message[0]);
        }

        TElXMLDOMDocument xml = new TElXMLDOMDocument();
        try
        {
            TElMemoryStream ms = new TElMemoryStream();
            try
            {
                byte[] res_buf;
                {
                    res_buf = SBUtils.bytesOfString(res);
                }
                ms.write(res_buf, 0, (res_buf) != null ? (res_buf).length : 0);
                ms.setPosition(0L);
                SBUtils.releaseArray(new byte[][] {res_buf});
                xml.loadFromStream(ms);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] {ms});
            }

            TElSAMLStatusResponseType result0 = TElSAMLResponseElement.getInstance(xml);
            if (result0 == null)
            {
                httpStatus1[0] = 400;
                return null;
            }

            boolean freeResult;
            try
            {
                // the document stays alive as the response's tag
                result0.setTag(xml);

                TElSAMLSignatureHandler signatureHandler = new TElSAMLSignatureHandler();
                result0.setHandler(signatureHandler);
                ((TElSAMLSignatureHandler)result0.getHandler()).setCertificate(FIDPSigningCertificate);
                ((TElSAMLSignatureHandler)result0.getHandler()).setValidateReferences(true);

                result0.loadFromXML(xml.getDocumentElement());

                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                {
                    String[] message = new String[] {""};
                    system.fpc_unicodestr_concat(message, "Result Version: ", result0.getVersion());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", message[0]);
                    String[] message1 = new String[] {""};
                    system.fpc_unicodestr_concat(message1, "Result IssueInstant: ", SBDateUtils.dateTimeToString(result0.getIssueInstant()));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", message1[0]);
                    String[] message2 = new String[] {""};
                    system.fpc_unicodestr_concat(message2, "Result InResponseTo: ", result0.getInResponseTo());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", message2[0]);
                    String[] message3 = new String[] {""};
                    system.fpc_unicodestr_concat(message3, "Result Status: ", result0.getStatus().getStatusCode().getValue());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", message3[0]);
                }

                boolean versionMatches = SBStrUtils.stringEquals(result0.getVersion(), "2.0");
                if (!versionMatches)
                {
                    httpStatus1[0] = 400;
                    freeResult = true;
                }
                else
                {
                    long now = SBDateUtils.dateTimeToUnixTime(SBXMLSAMLCore.currentDateTime());
                    long responseDiff = SBDateUtils.dateTimeToUnixTime(result0.getIssueInstant()) - now;
                    if (responseDiff < 0)
                    {
                        responseDiff = -responseDiff;
                    }

                    if (FMaxIssueInstantTimeDiff < responseDiff)
                    {
                        httpStatus1[0] = 400;
                        freeResult = true;
                    }
                    else if (((result0.getInResponseTo()) == null ? 0 : (result0.getInResponseTo()).length()) > 0
                            && !SBStrUtils.stringEquals(result0.getInResponseTo(), requestID))
                    {
                        httpStatus1[0] = 400;
                        freeResult = true;
                    }
                    else if (((result0.getDestination()) == null ? 0 : (result0.getDestination()).length()) > 0
                            && !SBStrUtils.stringEquals(result0.getDestination(), destinationURL))
                    {
                        httpStatus1[0] = 400;
                        freeResult = true;
                    }
                    else
                    {
                        if (!SBStrUtils.stringEquals(result0.getStatus().getStatusCode().getValue(), "urn:oasis:names:tc:SAML:2.0:status:Success") && !SBStrUtils.stringEquals(result0.getStatus().getStatusCode().getValue(), "samlp:Success"))
                        {
                            if (FOnResponderError.method.code != null)
                            {
                                TSBInteger.assign(400).fpcDeepCopy(responderStatus);
                                TSBString location = new TSBString();
                                TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(location);
                                location.fpcDeepCopy(FErrorRedirectLocation);
                                FOnResponderError.invoke(this, result0.getStatus(), responderStatus, FErrorRedirectLocation);
                            }

                            httpStatus1[0] = TSBInteger.assign(responderStatus);
                        }
                        freeResult = false;
                    }
                }
            }
            catch (Throwable e)
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                {
                    String[] message = new String[] {""};
                    system.fpc_unicodestr_concat(message, "FreeResult: ", SBUtils.sbBoolToStr(true));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", message[0]);
                }
                SBUtils.freeAndNil(new Object[] {result0});
                throw e;
            }

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] message = new String[] {""};
                system.fpc_unicodestr_concat(message, "FreeResult: ", SBUtils.sbBoolToStr(freeResult));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", message[0]);
            }

            if (freeResult)
            {
                SBUtils.freeAndNil(new Object[] {result0});
                return null;
            }

            return result0;
        }
        catch (Throwable e)
        {
            SBUtils.freeAndNil(new Object[] {xml});
            throw e;
        }
    }
    catch (Throwable undeclared)
    {
        throw rethrow$(undeclared);
    }
}


}
