package obnorix.SAMLIDP;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.SBXMLSAMLBind;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLArtifactResolveElement;
import obnorix.SAMLCommon.TElSAMLEncryptedIDElement;
import obnorix.SAMLCommon.TElSAMLIssuerElement;
import obnorix.SAMLCommon.TElSAMLLogoutRequestElement;
import obnorix.SAMLCommon.TElSAMLNameIDElement;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;
import obnorix.SAMLCommon.TSBSAMLVerifyCredentialsEvent;

/*
 * SAML identity provider: handles the login challenge, builds logout and
 * artifact resolve requests, and validates client certificates.
 */
public class TElSAMLIdentityProvider extends TElTransportControlBase 
{
  protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
  protected TSBSAMLSessionEvent FOnSessionChanged = new TSBSAMLSessionEvent();
  protected TSBSAMLVerifyCredentialsEvent FOnVerifyCredentials = new TSBSAMLVerifyCredentialsEvent();
  protected TElHTTPServerResponseParams FCurrentResponse;
  protected TElMemoryStream FData = new TElMemoryStream();
  protected TElX509Certificate FClientCertificate;
  protected String FURL;
  protected String FIDPSSOPage;
  protected TElSAMLIDPCustomAuthSource FAuthSource;
  protected TElSAMLIDPSession FCurrentSession;
  protected int FLoginAttemptsLimit;
  protected java.util.Date FAuthenticationTime;
  
  protected final void processChallenge() throws Exception 
  {
    String _login = "";
    String password = "";
    String body = "";
    String[] bodyTemp = new String[] {null};
    TSBBoolean result = new TSBBoolean();
    TElStringList list;
    list = new TElStringList();
    try 
    {
      bodyTemp[0] = SBXMLSAMLCore.streamToStr(FData);
      SBXMLSAMLBind.parseHTTPParameters(bodyTemp[0], list);
      SBUtils.releaseString(bodyTemp);
      body = bodyTemp[0];
      _login = list.value("login");
      password = list.value("password");
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
      {
        String[] message = new String[] {""};
        system.fpc_unicodestr_concat(message, "Login: ", _login);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider",
            "TElSAMLIdentityProvider", "ProcessChallenge", message[0]);
        // the password is logged masked, one '*' per character
        String[] passwordMessage = new String[] {""};
        system.fpc_unicodestr_concat(passwordMessage, "Password: ",
            SBUtils.stringOfChar((char)42, password == null ? 0 : password.length()));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider",
            "TElSAMLIdentityProvider", "ProcessChallenge", passwordMessage[0]);
      }
      changeSessionStage(TSBSAMLIDPStage.idpsCredentialsRecv);
      TSBBoolean.assign(FAuthSource.check(_login, password)).fpcDeepCopy(result);
      if (FOnVerifyCredentials.method.code != null) 
      {
        FOnVerifyCredentials.invoke(this, _login, password, body, result);
      }
      if (!TSBBoolean.not(result)) 
      {
        changeSessionStage(TSBSAMLIDPStage.idpsLoggedIn);
        FAuthenticationTime = SBXMLSAMLCore.currentDateTime();
        FCurrentSession.setLogin(_login);
        if (FOnSessionChanged.method.code != null) 
        {
          FOnSessionChanged.invoke(this, FCurrentSession);
        }
        if (!FCurrentSession.getIdPSSO()) 
        {
          createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
        }
        else 
        {
          FCurrentResponse.setStatusCode(302);
          String[] location = new String[] {""};
          system.fpc_unicodestr_concat(location, FURL, FIDPSSOPage);
          FCurrentResponse.setLocation(location[0]);
        }
      }
      else 
      {
        if (FCurrentSession.getLoginAttempts() >= FLoginAttemptsLimit) 
        {
          if (!FCurrentSession.getIdPSSO()) 
          {
            createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
                "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
          }
          else 
          {
            setResponseStatus(403);
          }
        }
        else 
        {
          createLoginForm();
        }
      }
    }
    finally 
    {
      Object[] listRef = {list};
      SBUtils.freeAndNil(listRef);
    }
  }
  
  protected final void doCertificateValidate(TObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult result) 
  {
    result.Validity = TSBCertificateValidity.cvOk;
  }
  
  protected final void doClientCertificateValidate(TObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult result) 
  {
    if (FOnCertificateValidate.method.code != null) 
    {
      FOnCertificateValidate.invoke(this, certificate, result);
    }
    if (result.Validity.fpcOrdinal() == 0) 
    {
      FClientCertificate = new TElX509Certificate();
      certificate.clone(FClientCertificate, false);
    }
  }
  
  protected final TElSAMLLogoutRequestElement createLogoutRequest(String sessionIndex, String location) 
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
    {
      String[] message = new String[] {""};
      system.fpc_unicodestr_concat(message, "SessionIndex: ", sessionIndex);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider",
          "TElSAMLIdentityProvider", "CreateLogoutRequest", message[0]);
      String[] locationMessage = new String[] {""};
      system.fpc_unicodestr_concat(locationMessage, "Location: ", location);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider",
          "TElSAMLIdentityProvider", "CreateLogoutRequest", locationMessage[0]);
      String[] nameIDMessage = new String[] {""};
      system.fpc_unicodestr_concat(nameIDMessage, "FCurrentSession NameID: ", FCurrentSession.getNameID().getTextValue());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider",
          "TElSAMLIdentityProvider", "CreateLogoutRequest", nameIDMessage[0]);
    }
    TElSAMLLogoutRequestElement result;
    result = new TElSAMLLogoutRequestElement();
    try 
    {
      result.setVersion("2.0");
      result.setID(SBXMLSAMLCore.generateID());
      result.setIssueInstant(SBXMLSAMLCore.currentDateTime());
      result.setDestination(location);
      result.setIssuer(new TElSAMLIssuerElement());
      result.getIssuer().setValue(getServerURL());
      result.getSessionIndexes().add(sessionIndex);
      if (FCurrentSession.getNameID() instanceof TElSAMLNameIDElement) 
      {
        result.setNameID(new TElSAMLNameIDElement());
        result.getNameID().assign(FCurrentSession.getNameID());
      }
      else if (FCurrentSession.getNameID() instanceof TElSAMLEncryptedIDElement) 
      {
        // an encrypted ID is not copied into the request
      }
    }
    catch (Throwable exception)  
    {
      Object[] resultRef = {result};
      SBUtils.freeAndNil(resultRef);
      throw exception;
    }
    return result;
  }
  
  protected final TElSAMLArtifactResolveElement createArtifactResolveRequest(String artifact, String location) 
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
    {
      String[] message = new String[] {""};
      system.fpc_unicodestr_concat(message, "Artifact: ", artifact);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider",
          "TElSAMLIdentityProvider", "CreateArtifactResolveRequest", message[0]);
      String[] locationMessage = new String[] {""};
      system.fpc_unicodestr_concat(locationMessage, "Location: ", location);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider",
          "TElSAMLIdentityProvider", "CreateArtifactResolveRequest", locationMessage[0]);
    }
    TElSAMLArtifactResolveElement result;
    result = new TElSAMLArtifactResolveElement();
    result.setVersion("2.0");
    result.setID(SBXMLSAMLCore.generateID());
    result.setIssueInstant(SBXMLSAMLCore.currentDateTime());
    result.setDestination(location);
    result.setIssuer(new TElSAMLIssuerElement());
    result.getIssuer().setValue(getServerURL());
    result.setArtifact(artifact);
    return result;
  }
}
