package obnorix.SAMLIDP;

import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.EElSAMLError;
import obnorix.SAMLCommon.TElSAMLAuthnRequestElement;
import obnorix.SAMLCommon.TElSAMLRequestedAuthnContextElement;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;

public class TElSAMLIdentityProvider extends TElTransportControlBase
{
  protected TElSAMLIDPCustomAuthSource FAuthSource;
  protected boolean FBlockedClientIP;
  protected TElX509Certificate FClientCertificate;
  protected TElHTTPServerRequestParams FCurrentRequest;
  protected TElHTTPServerResponseParams FCurrentResponse;
  protected TElSAMLIDPSession FCurrentSession;
  protected TSBSAMLPageContentEvent FOnPageContentEvent = new TSBSAMLPageContentEvent();
  protected TSBSAMLSessionEvent FOnSessionChanged = new TSBSAMLSessionEvent();
  protected TSBSAMLChooseAuthnContext FOnChooseAuthnContext = new TSBSAMLChooseAuthnContext();
  protected TElMemoryStream FResponse = new TElMemoryStream();
  protected String FSSO;
  protected String FAuthFormTemplate;
  protected TElStringList FSupportedAuthnContextClasses;
  protected String FDefaultPassiveAuthnContextClassRef;
  protected String FDefaultNameIDPolicyFormat;

  /**
   * Writes the login template to the response, with each %URL% replaced by FSSO followed by
   * "/login". Sets status 200, counts one more login attempt and moves the session to
   * idpsChallengeSent. FCurrentSession must be assigned.
   */
  protected final void createLoginForm()
  {
    String s;
    byte[] b = null;

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] tmps = new String[1];
      system.fpc_initialize_array_unicodestring(tmps, 0);
      tmps[0] = "";
      system.fpc_unicodestr_concat(tmps, "FAuthFormTemplate: ", FAuthFormTemplate);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateLoginForm", tmps[0]);
    }
    String[] tmps = new String[1];
    system.fpc_initialize_array_unicodestring(tmps, 0);
    tmps[0] = "";
    system.fpc_unicodestr_concat(tmps, FSSO, "/login");
    s = SBStrUtils.stringReplace(FAuthFormTemplate, "%URL%", tmps[0]);
    b = SBStrUtils.strToUTF8(s);
    FResponse.write(b, 0, (b != null ? b.length : 0));
    byte[][] barr = new byte[1][];
    system.fpc_initialize_array_dynarr(barr, 0);
    barr[0] = b;
    // The UTF-8 copy of the page is released once written to FResponse.
    SBUtils.releaseArray(barr);
    String[] sarr = new String[1];
    system.fpc_initialize_array_unicodestring(sarr, 0);
    sarr[0] = s;
    SBUtils.releaseString(sarr);
    setResponseStatus(200);
    FCurrentSession.setLoginAttempts(FCurrentSession.getLoginAttempts() + 1);
    changeSessionStage(TSBSAMLIDPStage.idpsChallengeSent);
    if (FOnSessionChanged.method.code != null)
      FOnSessionChanged.invoke(this, FCurrentSession);
  }

  protected final void processAuthnRequest(TElHTTPSServer AServer, TElSAMLAuthnRequestElement AReq) throws Exception
  {
    int i;
    int j;
    boolean found;
    String newf = null;
    TSBString defCtxCl = new TSBString();
    boolean bv;
    TElSAMLRequestedAuthnContextElement tmpAuthnContext;

    String[] tmps = new String[0];
    system.fpc_initialize_array_unicodestring(tmps,0);
    // Checked before the stage change, so a missing auth source leaves the session stage
    // untouched.
    if (FAuthSource == null)
      throw new EElSAMLError("AuthSource property is not assigned");
    changeSessionStage(TSBSAMLIDPStage.idpsAuthnRequestRecv);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] msg = new String[1];
      system.fpc_initialize_array_unicodestring(msg, 0);
      msg[0] = "";
      system.fpc_unicodestr_concat(msg, "Request ForceAuthn: ", SBUtils.sbBoolToStr(AReq.getForceAuthn()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessAuthnRequest", msg[0]);
      String[] msg1 = new String[1];
      system.fpc_initialize_array_unicodestring(msg1, 0);
      msg1[0] = "";
      system.fpc_unicodestr_concat(msg1, "Request IsPassive: ", SBUtils.sbBoolToStr(AReq.getIsPassive()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessAuthnRequest", msg1[0]);
    }
    // An already logged-in session succeeds at once unless ForceAuthn is set; NameIDPolicy and
    // context checks are then skipped.
    if ((FCurrentSession.getLoggedIn()) && (!AReq.getForceAuthn()))
      createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
    else
    {
      // check name id policy format value
      if ((AReq.getNameIDPolicy() != null) && ((AReq.getNameIDPolicy().getFormat() != null ? AReq.getNameIDPolicy().getFormat().length() : 0) > 0))
      {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
          String[] msg = new String[1];
          system.fpc_initialize_array_unicodestring(msg, 0);
          msg[0] = "";
          system.fpc_unicodestr_concat(msg, "Request NameIDPolicy.Format: ", AReq.getNameIDPolicy().getFormat());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessAuthnRequest", msg[0]);
        }
        // The unspecified format is replaced by FDefaultNameIDPolicyFormat. The result must appear
        // exactly in the auth source's identifier types, or the request fails with
        // InvalidNameIDPolicy before any context is chosen.
        newf = (!SBStrUtils.stringEquals(AReq.getNameIDPolicy().getFormat(), "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified")) ? AReq.getNameIDPolicy().getFormat() : FDefaultNameIDPolicyFormat;
        found = false;
        tmps = FAuthSource.getSupportedIdentifierTypes();
        for (i = 0; i < (tmps != null ? tmps.length : 0); i++)
        {
          if (SBStrUtils.stringEquals(tmps[i], newf))
          {
            FCurrentSession.setNameIDPolicyFormat(tmps[i]);
            found = true;
            break;
          }
        }
        if (!found)
        {
          createResponse("urn:oasis:names:tc:SAML:2.0:status:Requester", "urn:oasis:names:tc:SAML:2.0:status:InvalidNameIDPolicy");
          return;
        }
      }
      // process selection of the requested context class by library, if user didn't choose it
      if (AReq.getRequestedAuthnContext() == null)
      {
        // With no requested context, the library picks the class itself. Active requests get
        // Password over plain HTTP and PasswordProtectedTransport under SSL. Passive requests get
        // FDefaultPassiveAuthnContextClassRef.
        if (!AReq.getIsPassive())
        {
          if (!AServer.getSSLMode())
            FCurrentSession.setAuthnContextClassRef("urn:oasis:names:tc:SAML:2.0:ac:classes:Password");
          else
            FCurrentSession.setAuthnContextClassRef("urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport");
        }
        else
          FCurrentSession.setAuthnContextClassRef(FDefaultPassiveAuthnContextClassRef);
      }
      else
      {
        tmpAuthnContext = AReq.getRequestedAuthnContext();
        // Only one combination of ref type and comparison is matched against the supported list.
        // The first requested class found there wins, following the requester's order. For any
        // other combination the session keeps its current class ref.
        if ((tmpAuthnContext.getRefType() == 1) && (tmpAuthnContext.getComparison() == 1))
        {
          bv = false;
          for (i = 0; i < tmpAuthnContext.getList().getCount(); i++)
          {
            for (j = 0; j < FSupportedAuthnContextClasses.getCount(); j++)
              if (SBStrUtils.stringEquals(tmpAuthnContext.getList().getString(i), FSupportedAuthnContextClasses.getString(j)))
              {
                FCurrentSession.setAuthnContextClassRef(tmpAuthnContext.getList().getString(i));
                bv = true;
                break;
              }
            if (bv)
              break;
          }
        }
      }
      if (FOnChooseAuthnContext.method.code != null)
      {
        // The handler gets a copy of the current class ref and may overwrite it; whatever it
        // leaves, even empty, replaces the session value and is then checked below.
        TSBString.assign(FCurrentSession.getAuthnContextClassRef()).fpcDeepCopy(defCtxCl);
        FOnChooseAuthnContext.invoke(this, AReq, defCtxCl);
        FCurrentSession.setAuthnContextClassRef(TSBString.assign(defCtxCl));
      }
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        String[] msg = new String[1];
        system.fpc_initialize_array_unicodestring(msg, 0);
        msg[0] = "";
        system.fpc_unicodestr_concat(msg, "FCurrentSession AuthnContextClassRef: ", FCurrentSession.getAuthnContextClassRef());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessAuthnRequest", msg[0]);
      }
      // An empty class ref here means nothing matched, including an exact-match request that
      // shares no class with FSupportedAuthnContextClasses. That case is answered with
      // NoAuthnContext.
      if ((FCurrentSession.getAuthnContextClassRef() != null ? FCurrentSession.getAuthnContextClassRef().length() : 0) != 0)
      {
        // A passive request must not show a login form, so a class ref that is not passive ends
        // the exchange with NoAuthnContext.
        if (AReq.getIsPassive() && (!isAuthnContextClassRefPassive(FCurrentSession.getAuthnContextClassRef())))
          createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:NoAuthnContext");
        else
        {
          if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(), "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol"))
          {
            if (!FBlockedClientIP)
              createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
            else
              createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
          }
          else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(), "urn:oasis:names:tc:SAML:2.0:ac:classes:Password"))
            createLoginForm();
          else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(), "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport"))
          {
            // PasswordProtectedTransport is refused unless the server runs in SSL mode, even if
            // the class was chosen by the requester or the handler.
            if (!AServer.getSSLMode())
              createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:NoAuthnContext");
            else
              createLoginForm();
          }
          else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(), "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocolPassword"))
          {
            if (!FBlockedClientIP)
              createLoginForm();
            else
              createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
          }
          else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(), "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient"))
          {
            if (FClientCertificate == null)
              createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
            else
            {
              // The login is the certificate subject's distinguished name, so TLSClient needs no
              // login form.
              FCurrentSession.setLogin(FClientCertificate.getSubjectRDN().saveToDNString());
              FCurrentSession.setCertificate(FClientCertificate);
              // The certificate is handed to the session and the field is cleared, so a later
              // request must supply its own client certificate before TLSClient can succeed again.
              FClientCertificate = null;
              createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
            }
          }
          // Fires after every branch that answers the request. A class ref that matches none of
          // the branches gets no response here, but the event is still raised.
          if (FOnSessionChanged.method.code != null)
            FOnSessionChanged.invoke(this, FCurrentSession);
        }
      }
      else
        createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:NoAuthnContext");
    }
  }

  protected final void sendCustomPage()
  {
    TSBInteger dataSz = new TSBInteger();
    byte[] buf = null;

    // With no page-content handler the request ends with status 404 and an empty body.
    if (FOnPageContentEvent.method.code == null)
      setResponseStatus(404);
    else
    {
      TSBInteger.assign(0).fpcDeepCopy(dataSz);
      // Size starts at 0 and the buffer empty so the handler's first call can only report the
      // needed size in dataSz.
      buf = new byte[0];
      // first call reports the content size, second call fills the buffer
      FOnPageContentEvent.invoke(this, FCurrentRequest, FCurrentResponse, buf, dataSz);
      // Resizes buf to the size reported by the first call. If the handler reports 0, the second
      // call gets an empty buffer and nothing is written.
      buf = (byte[]) (system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(dataSz)], false, true));
      FOnPageContentEvent.invoke(this, FCurrentRequest, FCurrentResponse, buf, dataSz);
      // Writes dataSz bytes rather than buf.length, so a handler that lowers dataSz on the second
      // call shortens the output.
      FResponse.write(buf, 0, TSBInteger.assign(dataSz));
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendCustomPage", "Content:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendCustomPage", buf, 0, (buf != null ? buf.length : 0));
      }
      byte[][] barr = new byte[1][];
      system.fpc_initialize_array_dynarr(barr, 0);
      barr[0] = buf;
      SBUtils.releaseArray(barr);

      setResponseStatus(200);
    }
  }
}
