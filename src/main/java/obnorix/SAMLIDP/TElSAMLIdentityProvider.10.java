package obnorix.SAMLIDP;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.EElSAMLError;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElCustomSessionManager;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TElSAMLSession;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;

// This file shows one part of the TElSAMLIdentityProvider class. This part handles the
// identity provider's single sign-on processing, the sign-in request, and session teardown.
// Members used here but declared elsewhere in the class:
//   protected final void changeSessionStage(TSBSAMLIDPStage stage)
//   protected final void createResponse(String s) throws Exception
//   protected final void createResponse(String s, String s1) throws Exception
//   protected final void createLoginForm()
//   protected final void setResponseStatus(int i)
public class TElSAMLIdentityProvider extends TElTransportControlBase {
  protected TElSAMLIDPCustomAuthSource FAuthSource;
  protected boolean FBlockedClientIP;
  protected TElX509Certificate FClientCertificate;
  protected TElHTTPServerResponseParams FCurrentResponse;
  protected TElSAMLServiceProviderInfo FCurrentSP;
  protected TElSAMLIDPSession FCurrentSession;
  protected TElCustomSessionManager FSessionMgr;
  protected TSBSAMLSessionEvent FOnSessionDestroy = 
      new TSBSAMLSessionEvent();
  protected TSBSAMLSessionEvent FOnSessionChanged = 
      new TSBSAMLSessionEvent();
  protected TSBSAMLChooseAuthnContext FOnChooseAuthnContext = 
      new TSBSAMLChooseAuthnContext();
  protected String FIDPSSOPage;
  protected String FURL;
  protected String FSessionCookieName;
  protected short FPreferredSingleSignOnResponseBinding;
  protected ArrayList FSPList;
  protected ArrayList FIdPSSOLinks;
  protected String FDefaultNameIDPolicyFormat;
  /**
   * Answers an IdP-initiated SSO link. It binds the current session to the link's service provider
   * and endpoint, gives the session a fresh 32-character session index, and creates a Success
   * response.
   */
  protected final void processIdPSSOURL(int SPIndex) throws Exception {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "SAMLIDP", "SBSAMLIdentityProvider", 
          "TElSAMLIdentityProvider", "ProcessIdPSSOURL", 
          "SPIndex: " + SBStrUtils.intToStr(SPIndex));
    }
    if (SPIndex < 0) {
      throw new EElSAMLIDPError("Internal error");
    }
    // SPIndex selects an entry of FIdPSSOLinks, not of FSPList. The link itself carries the index
    // into FSPList, and that index is range-checked before use.
    TElSAMLIdPSSOLink Item = (TElSAMLIdPSSOLink)(FIdPSSOLinks.getItem(SPIndex));
    if (Item == null || Item.getSPIndex() < 0 || 
        FSPList.getCount() <= Item.getSPIndex()) {
      throw new EElSAMLIDPError("Internal error");
    }
    FCurrentSP = 
        (TElSAMLServiceProviderInfo)(FSPList.getItem(Item.getSPIndex()));
    FCurrentSession.setLastSP(FCurrentSP);
    // The endpoint is chosen in this order: the SP's default assertion consumer service, then one
    // matching the preferred response binding, then the first listed. Only an SP with no endpoints
    // at all throws.
    TElSAMLEndpoint EP = FCurrentSP.findDefaultAssertionConsumerServiceEP();
    if (EP == null) {
      EP = FCurrentSP.findAssertionConsumerServiceEP(FPreferredSingleSignOnResponseBinding);
      if (EP == null) {
        if (FCurrentSP.getAssertionConsumerServiceCount() > 0) {
          EP = FCurrentSP.getAssertionConsumerServices(0);
        } 
        else {
          throw new EElSAMLError("Can't find endpoint to send response to");
        }
      }
    }
    FCurrentSession.setBinding(EP.getBinding());
    FCurrentSession.setResponseLocation(EP.getLocation());
    FCurrentSession.setRelayState(Item.getRelayState());
    // A new session index is generated on every call, so each response issued through a link
    // starts a new index.
    FCurrentSession.setSessionIndex(SBXMLSAMLCore.generateID(32));
    if (FOnSessionChanged.method.code != null) {
      FOnSessionChanged.invoke(this, FCurrentSession);
    }
    createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
  }

  /**
   * Handles an IdP-initiated sign-on request. It picks the NameID format and authentication
   * context, then either shows the login form, redirects, or sets an error status. Throws if no
   * auth source is assigned.
   */
  protected final void processIdPSSORequest(TElHTTPSServer sender) {
    boolean FoundFormat = false;
    TSBString Proxy = new TSBString();
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "SAMLIDP", "SBSAMLIdentityProvider", 
          "TElSAMLIdentityProvider", "ProcessIdPSSORequest", 
          "FCurrentSession LoggedIn: " + SBUtils.sbBoolToStr(
          FCurrentSession.getLoggedIn()));
    }
    if (FAuthSource == null) {
      throw new EElSAMLError("AuthSource property is not assigned");
    }
    FCurrentSession.setIdPSSO(true);
    // A session that is already logged in skips authentication and is redirected straight to the
    // SSO page.
    if (!FCurrentSession.getLoggedIn()) {
      changeSessionStage(TSBSAMLIDPStage.idpsIdPSSORecv);
      FoundFormat = false;
      String FormatStr = FDefaultNameIDPolicyFormat;
      String[] Fmt = FAuthSource.getSupportedIdentifierTypes();
      // A null list from the auth source gives zero iterations, so FoundFormat stays false and the
      // request ends with 500.
      for (int i = 0; i <= 
          ((Fmt == null) ? 0 : Fmt.length)  - 1; i++) {
        if (SBStrUtils.stringEquals(Fmt[i], FormatStr)) {
          FCurrentSession.setNameIDPolicyFormat(Fmt[i]);
          FoundFormat = true;
          break;
        }
      }
      if (!FoundFormat) {
        setResponseStatus(500);
      } 
      else {
        // Plain HTTP defaults to Password and HTTPS to PasswordProtectedTransport.
        // PasswordProtectedTransport is refused below when SSL is off, so the handler cannot force
        // it over plain HTTP.
        if (!sender.getSSLMode()) {
          FCurrentSession.setAuthnContextClassRef(
              "urn:oasis:names:tc:SAML:2.0:ac:classes:Password");
        } 
        else {
          FCurrentSession.setAuthnContextClassRef(
              "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport");
        }
        if (FOnChooseAuthnContext.method.code != null) {
          // The handler receives the default class ref in Proxy and may replace it; whatever it
          // leaves in Proxy becomes the session's class ref.
          TSBString.assign(FCurrentSession.getAuthnContextClassRef()).fpcDeepCopy(Proxy);
          FOnChooseAuthnContext.invoke(this, null, Proxy);
          FCurrentSession.setAuthnContextClassRef(TSBString.assign(Proxy));
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
              "SAMLIDP", "SBSAMLIdentityProvider", 
              "TElSAMLIdentityProvider", "ProcessIdPSSORequest", 
              "FCurrentSession AuthnContextClassRef: " + FCurrentSession.getAuthnContextClassRef());
        }
        // An empty or null class ref, including one set that way by the OnChooseAuthnContext
        // handler, ends the request with 500 and skips OnSessionChanged. A class ref matching none
        // of the branches below leaves the response untouched but still fires OnSessionChanged.
        if (FCurrentSession.getAuthnContextClassRef() == null || 
            (FCurrentSession.getAuthnContextClassRef() != null ? 
            FCurrentSession.getAuthnContextClassRef().length() : 0) == 0) {
          setResponseStatus(500);
          return ;
        } 
        else if (SBStrUtils.stringEquals(
            FCurrentSession.getAuthnContextClassRef(), 
            "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol")) {
          // no credentials asked: redirect right away unless the client IP is blocked
          if (FBlockedClientIP) {
            setResponseStatus(403);
          } 
          else {
            FCurrentResponse.setStatusCode(302);
            FCurrentResponse.setLocation(FURL + FIDPSSOPage);
          }
        } 
        else if (SBStrUtils.stringEquals(
            FCurrentSession.getAuthnContextClassRef(), 
            "urn:oasis:names:tc:SAML:2.0:ac:classes:Password")) {
          createLoginForm();
        } 
        else if (SBStrUtils.stringEquals(
            FCurrentSession.getAuthnContextClassRef(), 
            "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport")) {
          if (!sender.getSSLMode()) {
            setResponseStatus(500);
          } 
          else {
            createLoginForm();
          }
        } 
        else if (SBStrUtils.stringEquals(
            FCurrentSession.getAuthnContextClassRef(), 
            "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocolPassword")) {
          if (FBlockedClientIP) {
            // we cannot show the login page
            setResponseStatus(403);
          } 
          else {
            createLoginForm();
          }
        } 
        else if (SBStrUtils.stringEquals(
            FCurrentSession.getAuthnContextClassRef(), 
            "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient")) {
          if (FClientCertificate == null) {
            setResponseStatus(403);
          } 
          else {
            FCurrentSession.setLogin(
                FClientCertificate.getSubjectRDN().saveToDNString());
            FCurrentSession.setCertificate(FClientCertificate);
            // Clearing the field means the certificate is used for exactly one sign-in; a later
            // IdP-initiated request without a new client certificate gets 403.
            FClientCertificate = null;
            FCurrentResponse.setStatusCode(302);
            FCurrentResponse.setLocation(FURL + FIDPSSOPage);
          }
        }
        if (FOnSessionChanged.method.code != null) {
          FOnSessionChanged.invoke(this, FCurrentSession);
        }
      }
    } 
    else {
      FCurrentResponse.setStatusCode(302);
      FCurrentResponse.setLocation(FURL + FIDPSSOPage);
    }
  }

  /**
   * Removes the session from the manager, expires its cookie in the current response, moves the
   * stage to finish and notifies OnSessionDestroy. Returns true only if the manager held the
   * session.
   */
  protected final boolean destroySession(TElSAMLSession session) {
    boolean result = false;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "SAMLIDP", "SBSAMLIdentityProvider", 
          "TElSAMLIdentityProvider", "DestroySession", 
          "S URL: " + session.getURL());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "SAMLIDP", "SBSAMLIdentityProvider", 
          "TElSAMLIdentityProvider", "DestroySession", 
          "S Session: " + session.getSession());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "SAMLIDP", "SBSAMLIdentityProvider", 
          "TElSAMLIdentityProvider", "DestroySession", 
          "S Expires: " + SBDateUtils.dateTimeToString(session.getExpires()));
    }
    // The session is looked up by its session ID, not by object identity, and removal is what
    // decides the result. An unknown or already removed ID returns false and sends no cookie or
    // event.
    TElSAMLSession S = 
        FSessionMgr.remove(session.getSession());
    if (S != null) {
      result = true;
      // destroy cookie
      String cookie = FSessionCookieName + "=" + 
          S.getSession() + "; Path=/; " + "Expires=" + 
          TElHTTPUtils.dateTimeToHTTPTime(SBDateUtils.unixTimeToDateTime(0L));
      FCurrentResponse.getCookies().add(cookie);
      SBUtils.releaseString(new String[] {cookie});
      changeSessionStage(TSBSAMLIDPStage.idpsFinish);
      // The destroy handler runs before the session object is freed, so handlers must not keep a
      // reference to it. The cast assumes the manager only holds TElSAMLIDPSession objects.
      if (FOnSessionDestroy.method.code != null) {
        FOnSessionDestroy.invoke(this, (TElSAMLIDPSession)(S));
      }
      SBUtils.freeAndNil(new Object[] {S});
    }
    return result;
  }

  protected final boolean destroySession() {
    boolean result = false;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "SAMLIDP", "SBSAMLIdentityProvider", 
          "TElSAMLIdentityProvider", "DestroySession", 
          "Destroing Session");
    }
    // FCurrentSession is cleared even when the manager had no such session, so later code must not
    // assume a current session exists.
    result = destroySession(FCurrentSession);
    FCurrentSession = null;
    return result;
  }

}
