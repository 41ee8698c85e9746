package obnorix.SAMLIDP;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.EElSAMLError;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLArtifactResolveElement;
import obnorix.SAMLCommon.TElSAMLAssertionElement;
import obnorix.SAMLCommon.TElSAMLAttributeElement;
import obnorix.SAMLCommon.TElSAMLAttributeQueryElement;
import obnorix.SAMLCommon.TElSAMLAttributeStatementElement;
import obnorix.SAMLCommon.TElSAMLAttributeType;
import obnorix.SAMLCommon.TElSAMLAudienceRestrictionElement;
import obnorix.SAMLCommon.TElSAMLAuthnContextElement;
import obnorix.SAMLCommon.TElSAMLAuthnRequestElement;
import obnorix.SAMLCommon.TElSAMLAuthnStatementElement;
import obnorix.SAMLCommon.TElSAMLConditionsElement;
import obnorix.SAMLCommon.TElSAMLEncryptedAssertionElement;
import obnorix.SAMLCommon.TElSAMLEncryptionHandler;
import obnorix.SAMLCommon.TElSAMLIssuerElement;
import obnorix.SAMLCommon.TElSAMLLogoutRequestElement;
import obnorix.SAMLCommon.TElSAMLNameIDElement;
import obnorix.SAMLCommon.TElSAMLOneTimeUseElement;
import obnorix.SAMLCommon.TElSAMLRequestAbstractType;
import obnorix.SAMLCommon.TElSAMLResponseElement;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSAMLSubjectConfirmationDataElement;
import obnorix.SAMLCommon.TElSAMLSubjectConfirmationElement;
import obnorix.SAMLCommon.TElSAMLSubjectElement;
import obnorix.SAMLCommon.TSBSAMLAuthnContextChoice;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;
import obnorix.XMLSecurity.TElXMLKeyInfo;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;

public class TElSAMLIdentityProvider extends TElTransportControlBase
{
  protected Date FAuthenticationTime;
  protected int FAssertionsTTL;
  protected boolean FSignAssertions;
  protected boolean FEncryptAssertions;
  protected int FSAMLSessionTTL;
  protected int FNotBeforeTimeout;
  protected boolean FAssertionsOneTimeUse;
  protected String FSubjectConfirmationMethod;
  protected ArrayList FAttrList;
  protected TElSAMLIDPCustomAuthSource FAuthSource;
  protected TElX509Certificate FConfirmationCertificate;
  protected TElX509Certificate FSigningCertificate;
  protected TElSAMLIDPSession FCurrentSession;
  protected TSBSAMLChooseNameIDPolicyFormatEvent FOnChooseNameIDPolicyFormat = new TSBSAMLChooseNameIDPolicyFormatEvent();
  protected TSBSAMLSessionEvent FOnSessionChanged = new TSBSAMLSessionEvent();
  protected TElHTTPServerResponseParams FCurrentResponse;
  protected TElMemoryStream FResponse = new TElMemoryStream();

  protected final void supplyResource()
  {
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SupplyResource", "Supply Resource");
    setResponseStatus(200);
  }

  protected final void supplyMetadata()
  {
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SupplyMetadata", "Supply Metadata");
    // A failed metadata write yields 404; the XML content type is set only on success.
    if (!saveMetadata(FResponse))
      setResponseStatus(404);
    else
    {
      FCurrentResponse.setContentType("application/xml");
      setResponseStatus(200);
    }
  }

  protected final boolean correctRequestType(TElSAMLRequestAbstractType request)
  {
    boolean result;
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && (request != null))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CorrectRequestType", "RequestType ID: " + request.getID());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CorrectRequestType", "RequestType ElementName: " + request.getElementName());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CorrectRequestType", "RequestType Destination: " + request.getDestination());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CorrectRequestType", "RequestType Consent: " + request.getConsent());
    }

    result = false;
    // Only AuthnRequest, LogoutRequest and ArtifactResolve are accepted here; attribute queries
    // and null give false.
    if ((request instanceof TElSAMLAuthnRequestElement) || request instanceof TElSAMLLogoutRequestElement || request instanceof TElSAMLArtifactResolveElement)
      result = true;

    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CorrectRequestType", "Result: " + SBUtils.sbBoolToStr(result));
    return result;
  }

  protected final void generateAssertions(TElSAMLResponseElement response)
  {
    TElSAMLAssertionElement assertion;
    TElSAMLAuthnRequestElement authnrq;
    String code;
    TSBString strHolder = new TSBString();
    TElSAMLAttributeElement attr;
    TElSAMLAttributeStatementElement statement;
    int i;
    TElSAMLSignatureHandler hdl;

    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "GenerateAssertions", "Generating Assertions");
    // Both windows start FNotBeforeTimeout ms from now and last FAssertionsTTL ms; e.g. 0 and
    // 300000 give a five-minute window starting at issue time.
    Date ts = SBDateUtils.dateTimeAddMillis((SBXMLSAMLCore.currentDateTime()), FNotBeforeTimeout);
    Date end = SBDateUtils.dateTimeAddMillis(ts, FAssertionsTTL);
    // Encryption applies only when enabled and the last SP has an encryption certificate;
    // otherwise the assertion goes out in plain form without error.
    if (!FEncryptAssertions || FCurrentSession.getLastSP().getEncryptionCertificate() == null)
      assertion = new TElSAMLAssertionElement();
    else
    {
      TElSAMLEncryptionHandler encHdl = new TElSAMLEncryptionHandler();
      encHdl.setCertificate(FCurrentSession.getLastSP().getEncryptionCertificate());
      TElSAMLEncryptedAssertionElement encAssertion = new TElSAMLEncryptedAssertionElement();
      encAssertion.setHandler(encHdl);
      assertion = encAssertion;
    }

    assertion.setVersion("2.0");
    assertion.setID(SBXMLSAMLCore.generateID());
    assertion.setIssueInstant(SBXMLSAMLCore.currentDateTime());
    assertion.setIssuer(new TElSAMLIssuerElement());
    assertion.getIssuer().setValue(getServerURL());
    assertion.getIssuer().setFormat(SBStrUtils.EmptyString);
    assertion.setSubject(new TElSAMLSubjectElement());
    assertion.getSubject().setID(new TElSAMLNameIDElement());
    // The && binds tighter than ||, so this branch runs for an AuthnRequest or for any
    // IdP-initiated session, whatever the request is.
    if ((FCurrentSession.getRequest() != null) && (FCurrentSession.getRequest() instanceof TElSAMLAuthnRequestElement) || FCurrentSession.getIdPSSO())
    {
      if (!FCurrentSession.getIdPSSO())
        authnrq = ((TElSAMLAuthnRequestElement)(FCurrentSession.getRequest()));
      else
        authnrq = null;

      if ((FCurrentSession.getNameIDPolicyFormat() == null ? 0 : FCurrentSession.getNameIDPolicyFormat().length()) != 0)
      {
        // The unspecified format is served as transient only for an SP-initiated request whose
        // NameIDPolicy sets AllowCreate; authnrq is read only after the IdPSSO check, so it is
        // never dereferenced when null.
        if (SBStrUtils.stringEquals(FCurrentSession.getNameIDPolicyFormat(), "urn:oasis:names:tc:SAML:2.0:nameid-format:transient")
            || (SBStrUtils.stringEquals(FCurrentSession.getNameIDPolicyFormat(), "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified") && !FCurrentSession.getIdPSSO() && authnrq.getNameIDPolicy() != null && authnrq.getNameIDPolicy().getAllowCreate()))
        {
          code = FAuthSource.getIdentifier(FCurrentSession.getLogin(), "urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
          // A stored transient identifier is reused for this login; a new 20-character random one
          // is made and stored only when none exists yet.
          if ((code == null ? 0 : code.length()) == 0)
          {
            code = SBXMLSAMLCore.randomString(20);
            FAuthSource.setIdentifier(FCurrentSession.getLogin(), "urn:oasis:names:tc:SAML:2.0:nameid-format:transient", code);
          }
        }
        else
          code = "";
      }
      else
      {
        // With no requested format, transient is chosen and a fresh identifier is stored every
        // time, so each such assertion carries a new NameID.
        FCurrentSession.setNameIDPolicyFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
        code = SBXMLSAMLCore.randomString(20);
        FAuthSource.setIdentifier(FCurrentSession.getLogin(), "urn:oasis:names:tc:SAML:2.0:nameid-format:transient", code);
      }

      if (getOnChooseNameIDPolicyFormat().method.code != null)
      {
        // The handler gets a copy of the current format and may replace it; the session then takes
        // whatever it leaves.
        TSBString.assign(FCurrentSession.getNameIDPolicyFormat()).fpcDeepCopy(strHolder);
        FOnChooseNameIDPolicyFormat.invoke(this, FCurrentSession, strHolder);
        FCurrentSession.setNameIDPolicyFormat(TSBString.assign(strHolder));
      }

      // When the format stays non-transient, the identifier must come from the auth source under
      // the final format; an empty result aborts the whole response.
      if ((code == null ? 0 : code.length()) == 0)
      {
        code = FAuthSource.getIdentifier(FCurrentSession.getLogin(), FCurrentSession.getNameIDPolicyFormat());
        if ((code == null ? 0 : code.length()) == 0)
          throw new EElSAMLError( "Internal error");
      }

      ((TElSAMLNameIDElement)(assertion.getSubject().getID())).setFormat(FCurrentSession.getNameIDPolicyFormat());
      ((TElSAMLNameIDElement)(assertion.getSubject().getID())).setValue(code);
    }
    else
    {
      // For an attribute query the subject is copied from the query itself; for any other request
      // the NameID is left empty.
      if (FCurrentSession.getRequest() instanceof TElSAMLAttributeQueryElement)
        ((TElSAMLNameIDElement)(assertion.getSubject().getID())).assign(((TElSAMLAttributeQueryElement)(FCurrentSession.getRequest())).getSubject().getID());
    }

    // The session keeps its own copy of the NameID, not a reference to the assertion's element.
    FCurrentSession.setNameID(new TElSAMLNameIDElement());
    FCurrentSession.getNameID().assign(assertion.getSubject().getID());

    int k = assertion.getSubject().addSubjectConfirmation();
    TElSAMLSubjectConfirmationElement cnf = assertion.getSubject().getSubjectConfirmation(k);
    cnf.set_Method(FSubjectConfirmationMethod);
    // Bearer confirmation is bound to the response location and validity window; InResponseTo is
    // set only when a request exists, which IdP-initiated SSO lacks.
    if (SBStrUtils.stringEquals(FSubjectConfirmationMethod, "urn:oasis:names:tc:SAML:2.0:cm:bearer"))
    {
      cnf.setSubjectConfirmationData(new TElSAMLSubjectConfirmationDataElement());
      cnf.getSubjectConfirmationData().setRecipient(FCurrentSession.getResponseLocation());
      cnf.getSubjectConfirmationData().setNotBefore(ts);
      cnf.getSubjectConfirmationData().setNotOnOrAfter(end);
      if (!FCurrentSession.getIdPSSO())
        cnf.getSubjectConfirmationData().setInResponseTo(FCurrentSession.getRequest().getID());

    }
    else
    {
      // Holder-of-key places the configured certificate in KeyInfo without its key value.
      if (SBStrUtils.stringEquals(FSubjectConfirmationMethod, "urn:oasis:names:tc:SAML:2.0:cm:holder-of-key"))
      {
        TElXMLKeyInfo keyinfo = new TElXMLKeyInfo();
        TElXMLKeyInfoX509Data keydata = new TElXMLKeyInfoX509Data(false);
        keydata.setCertificate(FConfirmationCertificate);
        keydata.setIncludeKeyValue(false);
        keydata.setIncludeDataParams((short) 8);
        keyinfo.setKeyData(keydata);
        cnf.getSubjectConfirmationData().addArbitraryElement(keyinfo);
      }
      else
      {
        if (SBStrUtils.stringEquals(FSubjectConfirmationMethod, "urn:oasis:names:tc:SAML:2.0:cm:sender-vouches"))
        {
          // sender-vouches needs no confirmation data
        }
      }
    }

    assertion.setConditions(new TElSAMLConditionsElement());
    assertion.getConditions().setNotBefore(ts);
    assertion.getConditions().setNotOnOrAfter(end);
    // Same precedence as above: the audience restriction is added for AuthnRequests and
    // IdP-initiated SSO, and only when the SP entity ID is non-empty.
    if (FCurrentSession.getRequest() != null && FCurrentSession.getRequest() instanceof TElSAMLAuthnRequestElement || FCurrentSession.getIdPSSO())
    {
      code = FCurrentSession.getLastSP().getEntityID();
      if ((code == null ? 0 : code.length()) > 0)
      {
        TElSAMLAudienceRestrictionElement elem = new TElSAMLAudienceRestrictionElement();
        elem.getAudience(elem.addAudience()).setValue(FCurrentSession.getLastSP().getEntityID());
        assertion.getConditions().addCondition(elem);
      }
    }

    if (FAssertionsOneTimeUse)
    {
      assertion.getConditions().addCondition(new TElSAMLOneTimeUseElement());
    }

    TElSAMLAuthnStatementElement authnstat = new TElSAMLAuthnStatementElement();
    authnstat.setAuthnInstant(FAuthenticationTime);
    // Session expiry counts from now, not from the assertion window start, so it ignores
    // FNotBeforeTimeout.
    authnstat.setSessionNotOnOrAfter(SBDateUtils.dateTimeAddMillis((SBXMLSAMLCore.currentDateTime()), FSAMLSessionTTL));
    authnstat.setSessionIndex(FCurrentSession.getSessionIndex());
    authnstat.setAuthnContext(new TElSAMLAuthnContextElement());
    authnstat.getAuthnContext().setAuthnContextClassRef(FCurrentSession.getAuthnContextClassRef());
    authnstat.getAuthnContext().setChoice(TSBSAMLAuthnContextChoice.sacV1);
    assertion.addStatement(authnstat);

    // In MS-compatible mode an IDPEmail attribute is tried from the auth source first, then built
    // from the stored email identifier; if neither exists no attribute statement is added.
    if (isMSCompatible())
    {
      TElSAMLAttributeElement attrQuery = new TElSAMLAttributeElement();
      try
      {
        attrQuery.setName("IDPEmail");
        attr = FAuthSource.getAttribute(FCurrentSession.getLogin(), "urn:oasis:names:tc:SAML:2.0:nameid-format:email", attrQuery);
      }
      finally
      {
        // The query template is released even if getAttribute throws; only the returned attribute
        // is used afterwards.
        Object[] tempVar = new Object[] {attrQuery};
        SBUtils.freeAndNil(tempVar);
        attrQuery = (TElSAMLAttributeElement)(tempVar[0]);
      }

      if (attr == null)
      {
        code = FAuthSource.getIdentifier(FCurrentSession.getLogin(), "urn:oasis:names:tc:SAML:2.0:nameid-format:email");
        if ((code != null? code.length() : 0) > 0)
        {
          attr = new TElSAMLAttributeElement();
          attr.setName("IDPEmail");
          attr.getValue(attr.addValue()).setValue(code);
        }
      }

      if (attr != null)
      {
        statement = new TElSAMLAttributeStatementElement();
        statement.addAttribute(attr);
        assertion.addStatement(statement);
      }
    }

    // Every attribute in FAttrList goes into one statement; an empty list still adds an empty
    // statement.
    if (FCurrentSession.getRequest() instanceof TElSAMLAttributeQueryElement)
    {
      statement = new TElSAMLAttributeStatementElement();
      assertion.addStatement(statement);
      int last = FAttrList.getCount() - 1;
      for (i = 0; i <= last; i++)
        statement.addAttribute(((TElSAMLAttributeType)(FAttrList.getItem(i))));
    }

    // MS-compatible mode forces signing, but nothing is signed without a signing certificate.
    if ((FSignAssertions || isMSCompatible()) && (FSigningCertificate != null))
    {
      hdl = new TElSAMLSignatureHandler();
      assertion.setSigned(true);
      assertion.setHandler(hdl);
      ((TElSAMLSignatureHandler)(assertion.getHandler())).setCertificate(FSigningCertificate);
    }

    response.addAssertion(assertion);
    // Listeners are told only after the assertion is attached to the response, so the session
    // already holds the new NameID.
    if (FOnSessionChanged.method.code != null)
      FOnSessionChanged.invoke(this, FCurrentSession);
  }

  protected final void createResponse( String statusCode) throws Exception
  {
    createResponse(statusCode, SBStrUtils.EmptyString);
  }

}
