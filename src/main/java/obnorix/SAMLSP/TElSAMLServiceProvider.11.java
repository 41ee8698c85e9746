package obnorix.SAMLSP;

import org.freepascal.rtl.system;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLRequestAbstractType;
import obnorix.SAMLCommon.TElSAMLSOAPBinding;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestReceivedEvent;
import obnorix.XML.TElXMLDOMDocument;

public class TElSAMLServiceProvider extends TElTransportControlBase {
protected TElSAMLSPSession FCurrentSession;

protected TElX509Certificate FIDPSigningCertificate;
protected TSBSAMLRequestReceivedEvent FOnRequestReceived = new TSBSAMLRequestReceivedEvent();
protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
protected TElMemoryStream FData = new TElMemoryStream();
protected int FMaxIssueInstantTimeDiff;

/**
 * Loads an incoming SAML request from the received data, checks its version,
 * issue instant and destination, and raises the request-received event.
 * Returns null when the request is missing or rejected; StatusCode[0] gets 400
 * when no request could be read.
 */
protected final TElSAMLRequestAbstractType loadRequest(String[] Destinations, int[] StatusCode) {
    try {
        TSBBoolean Accept = new TSBBoolean();
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", "Destinations:");
                for (int i = 0, stop = (Destinations != null ? Destinations.length : 0) - 1; i <= stop; i++) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", Destinations[i]);
                }
            }
        }
        // The status code stays 0 for every outcome except an unreadable request or a non-SOAP
        // binding, both of which set 400; denials are reported through createResponse instead.
        StatusCode[0] = 0;
        // only requests sent over the SOAP binding are handled here
        if (detectRequestBindingType() == 2) {
            TElSAMLBinding Binding = new TElSAMLSOAPBinding();
            String Res;
            try {
                Binding.setOnXMLReceived(FOnBindingXMLReceived);
                // The hook runs after the XML-received handler is attached and before the request
                // is read, so it can still adjust the binding for this incoming request.
                if (FOnBeforeBindingUse.method.code != null) {
                    FOnBeforeBindingUse.invoke(this, Binding, TSBSAMLBindingMode.sbmIncomingRequest);
                }
                String s = SBXMLSAMLCore.streamToStr(FData);
                Res = Binding.loadRequest(s);
                String[] s$local = {s};
                SBUtils.releaseString(s$local);
            } finally {
                Object[] Binding$local = {Binding};
                SBUtils.freeAndNil(Binding$local);
                Binding = (TElSAMLBinding) Binding$local[0];
            }
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                    String[] Line = {""};
                    system.fpc_unicodestr_concat(Line, "Res: ", Res);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", Line[0]);
                }
            }
            TElXMLDOMDocument xdoc = new TElXMLDOMDocument();
            try {
                TElMemoryStream ms = new TElMemoryStream();
                try {
                    byte[] b = SBUtils.bytesOfString(Res);
                    ms.write(b, 0, b != null ? b.length : 0);
                    // The stream is rewound before parsing because the write left its position at
                    // the end.
                    ms.setPosition(0L);
                    byte[][] b$local = {b};
                    SBUtils.releaseArray(b$local);
                    xdoc.loadFromStream(ms);
                } finally {
                    Object[] ms$local = {ms};
                    SBUtils.freeAndNil(ms$local);
                    ms = (TElMemoryStream) ms$local[0];
                }
                TElSAMLRequestAbstractType sr = TElSAMLRequestAbstractType.getInstance(xdoc);
                // A null from getInstance means the XML is not a recognised request type; 400 is
                // reported and nothing was attached to the session.
                if (sr == null) {
                    StatusCode[0] = 400;
                    {
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                            String[] Line = {""};
                            system.fpc_unicodestr_concat(Line, "StatusCode: ", SBStrUtils.intToStr(StatusCode[0]));
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", Line[0]);
                        }
                    }
                    return sr;
                }
                // The parsed document is kept as the request's tag, which lets it live as long as
                // the request; xdoc is freed here only on failure.
                sr.setTag(xdoc);
                // The session receives the request before signature checks and validation, so it
                // refers to the request even when it is later rejected and released.
                FCurrentSession.setRequest(sr);
                boolean FreeResult;
                try {
                    // Signatures are checked against the identity provider's signing certificate
                    // with reference validation on; loadFromXML runs after the handler is set so
                    // the check applies during loading.
                    sr.setHandler(new TElSAMLSignatureHandler());
                    ((TElSAMLSignatureHandler) sr.getHandler()).setCertificate(FIDPSigningCertificate);
                    ((TElSAMLSignatureHandler) sr.getHandler()).setValidateReferences(true);
                    sr.loadFromXML(xdoc.getDocumentElement());
                    {
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                            String[] Line = {""};
                            system.fpc_unicodestr_concat(Line, "Result Version: ", sr.getVersion());
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", Line[0]);
                            String[] Line2 = {""};
                            system.fpc_unicodestr_concat(Line2, "Result IssueInstant: ", SBDateUtils.dateTimeToString(sr.getIssueInstant()));
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", Line2[0]);
                            String[] Line3 = {""};
                            system.fpc_unicodestr_concat(Line3, "Result Destination: ", sr.getDestination());
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", Line3[0]);
                        }
                    }
                    // Only SAML 2.0 requests are processed; any other version gets a
                    // VersionMismatch response and no further checks run.
                    if (!SBStrUtils.stringEquals(sr.getVersion(), "2.0")) {
                        createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:VersionMismatch");
                        FreeResult = true;
                    } else {
                        long ut1 = SBDateUtils.dateTimeToUnixTime(SBXMLSAMLCore.currentDateTime());
                        long ut2 = SBDateUtils.dateTimeToUnixTime(sr.getIssueInstant());
                        // Both timestamps are reduced to whole Unix seconds before subtracting, so
                        // sub-second differences never count toward the limit.
                        long ut = ut1 - ut2;
                        if (ut < 0) {
                            ut = -ut;
                        }
                        // The issue instant may lie on either side of the current time; the
                        // absolute difference in seconds is compared, so with a limit of 300 a
                        // request stamped 200 seconds in the future passes and one 301 seconds in
                        // the past is denied.
                        if (ut > FMaxIssueInstantTimeDiff) {
                            createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                            FreeResult = true;
                        } else {
                            // an empty destination is always accepted
                            String Destination = sr.getDestination();
                            boolean allowed = (Destination == null ? 0 : Destination.length()) == 0;
                            if (!allowed) {
                                // A non-empty destination must match one of the allowed
                                // destinations exactly; a null or empty Destinations array
                                // therefore denies every request that names a destination.
                                for (int i = 0, stop = (Destinations != null ? Destinations.length : 0) - 1; i <= stop; i++) {
                                    if (SBStrUtils.stringEquals(sr.getDestination(), Destinations[i])) {
                                        allowed = true;
                                        break;
                                    }
                                }
                            }
                            if (!allowed) {
                                createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                                FreeResult = true;
                            } else {
                                TSBBoolean.assign(true).fpcDeepCopy(Accept);
                                if (FOnRequestReceived.method.code != null) {
                                    FOnRequestReceived.invoke(this, sr, Accept);
                                }
                                // The request is kept only when the handler leaves Accept true;
                                // Accept starts true, so with no handler attached every request
                                // that passed the earlier checks is accepted.
                                if (!TSBBoolean.not(Accept)) {
                                    FreeResult = false;
                                } else {
                                    createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                                    FreeResult = true;
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    {
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                            String[] Line = {""};
                            system.fpc_unicodestr_concat(Line, "FreeResult: ", SBUtils.sbBoolToStr(true));
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", Line[0]);
                        }
                    }
                    Object[] sr$local = {sr};
                    SBUtils.freeAndNil(sr$local);
                    throw e;
                }
                {
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                        String[] Line = {""};
                        system.fpc_unicodestr_concat(Line, "FreeResult: ", SBUtils.sbBoolToStr(FreeResult));
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", Line[0]);
                    }
                }
                // Every rejection path sets FreeResult, so a rejected request object is released
                // here and the caller receives null, while the response built by createResponse
                // stays available for sending back.
                if (FreeResult) {
                    Object[] sr$local = {sr};
                    SBUtils.freeAndNil(sr$local);
                    sr = (TElSAMLRequestAbstractType) sr$local[0];
                }
                return sr;
            } catch (Throwable e) {
                Object[] xdoc$local = {xdoc};
                SBUtils.freeAndNil(xdoc$local);
                throw e;
            }
        }
        // Reached only when the request did not arrive over SOAP.
        StatusCode[0] = 400;
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                String[] Line = {""};
                system.fpc_unicodestr_concat(Line, "StatusCode: ", SBStrUtils.intToStr(StatusCode[0]));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", Line[0]);
            }
        }
        return null;
    } catch (Throwable undeclared$) {
        throw rethrow$(undeclared$);
    }
}
}
