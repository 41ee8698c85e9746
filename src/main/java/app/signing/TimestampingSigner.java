/*
 * Extends the SOAP signer with XAdES support: it flags its own signature item as XAdES, builds a
 * XAdES signer for signing, and offers five operations that extend an existing signature chosen by
 * index. Those operations share one flow. They clear responseData and validationDataAdded, call
 * ensureLoaded, check the index, handler type, XAdES processor and XAdES flag, apply verifier
 * options and run one step. Afterwards they call endUpdate, reset validatorSettingsItem and clear
 * lastHandler even when the step failed, and only then rethrow. All of them except addTimestamp
 * bracket their step with loadChainStorages and clearStorages.
 */
package app.signing;

import obnorix.XMLSecurity.TElXAdESSigner;
import obnorix.XMLSecurity.TElXAdESVerifier;
import obnorix.XMLSecurity.TElXMLSOAPBaseSignatureHandler;
import obnorix.XMLSecurity.TElXMLSOAPCustomSignatureHandler;
import obnorix.XMLSecurity.TElXMLSigner;

public class TimestampingSigner extends SoapSigner {
  /**
   * Sets the XAdES flag on the inherited signature item, and createXAdESProcessor checks that flag
   * before it builds a signer.
   */
  public TimestampingSigner(Object aOwner, Object aEventSink) {
    super(aOwner, aEventSink);
    ((WsSecurityToken) (this.signatureItem)).setXAdES(true);
  }

  /**
   * Fails with code 0x100002 when documentId is null or empty, before any state is touched.
   * Otherwise it runs the shared flow with requestTimestamp as its step and passes aDigestMethod
   * through to it.
   */
  public void addTimestamp(int aSignatureIndex, int aDigestMethod) {
    Throwable t;
    if (CoreUtils.isNullOrEmpty(this.documentId))
      CoreUtils.throwIntError(0x100002, "No timestamp server specified");
    // Cleared at the start, so responseData never carries a previous call's value into this one.
    this.responseData = CoreUtils.emptyBytes();
    t = null;
    try {
      // Reset before loading; the step may set it, and its final value is what endUpdate receives
      // in the cleanup.
      this.validationDataAdded = false;
      // Called outside the inner catch: if it throws, the method leaves through the outer handlers
      // and endUpdate is not called.
      ensureLoaded();
      // Every failure from here to the end of the step, Errors included, is held in t so the
      // cleanup below still runs.
      try {
        // Valid indexes run from 0 to count-1; with two signature handlers, an index of 2 or -1
        // fails here.
        if ((aSignatureIndex < 0) || (aSignatureIndex >= this.soapMessage.getSignatureHandlerCount())) {
          CoreUtils.throwError("Failed to load signature data");
        }
        // The per-signature configuration becomes the active settings item until the cleanup sets
        // it back to signatureItem.
        this.validatorSettingsItem = this.signatureList.getSignatureConfig(aSignatureIndex);
        ClaimedRoleHolder cps = (WsSecurityToken) this.validatorSettingsItem
          ;
        TElXMLSOAPCustomSignatureHandler sigHandler = this.soapMessage.getSignatureHandler(aSignatureIndex);
        boolean soapBaseHandler = (sigHandler instanceof TElXMLSOAPBaseSignatureHandler);
        // Only TElXMLSOAPBaseSignatureHandler instances can be processed; any other handler type
        // is rejected with code 33554436.
        if (!soapBaseHandler)
          CoreUtils.throwIntError(33554436, "Unsupported signature type");
        // Stored in lastHandler, the field that onSignerBeforeFinish reads; the cleanup sets it
        // back to null.
        this.lastHandler = (!(sigHandler instanceof TElXMLSOAPBaseSignatureHandler)) ? (null) : ((TElXMLSOAPBaseSignatureHandler) sigHandler)
          ;
        TElXAdESVerifier xadesVerifier = (TElXAdESVerifier) this.lastHandler.getXAdESProcessor();
        boolean xadesVerifierNotNull = (xadesVerifier != null);
        if (!xadesVerifierNotNull)
          CoreUtils.throwError("Unsupported signature type");
        // The configuration's own XAdES flag must also be set, or the call fails with code
        // 0x100003.
        if (!cps.getXAdES()) {
          CoreUtils.throwIntError(0x100003, "The signature is not a XAdES signature");
        }
        applyVerifierOptions(xadesVerifier);
        requestTimestamp(xadesVerifier, cps, aDigestMethod);
        if (this.updateDepth > 1) {
          unloadXAdESProcessor(aSignatureIndex);
        }
      } catch (Throwable localThrowable) {
        t = localThrowable;
      }
    } catch (XmlSecurityException e) {
      throw rethrow(e);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
      return;
    }
    // Cleanup runs whether or not the step failed. A held XmlSecurityException is rethrown as is,
    // other held exceptions go through throwWithMessage with "Operation failed", and a held Error
    // escapes both catch clauses unchanged. A failure from endUpdate itself takes the same route.
    try {
      endUpdate(this.validationDataAdded);
      this.validatorSettingsItem = this.signatureItem;
      this.lastHandler = null
        ;
      if (t != null)
        throw rethrow(t);
    } catch (XmlSecurityException e) {
      throw rethrow(e);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }
  }

  @Override
  protected void setListener(Object value) {
    this.listener = null;
    if (value instanceof MimeEvents) {
      this.signatureListener = (MimeEvents) value;
    }
  }

  @Override
  protected void fireTimestampRequest(String eventName, String params, String[] handled, boolean[] isHandled) {
    XmlSignatureEventListener xmlSignatureEventListener = this.signatureListener
      ;
    MimeEvents t = (!(xmlSignatureEventListener instanceof MimeEvents)) ? (null) : ((MimeEvents) xmlSignatureEventListener)
      ;
    // Forwards the event as a timestamp request; a non-null signatureListener set through setListener is
    // always a MimeEvents, so t is usable.
    if (this.signatureListener != null)
      t.fireTimestampRequest(eventName, params, handled, isHandled);
  }

  @Override
  protected void onSignerInit(TElXMLSigner signer) {
    super.onSignerInit(signer);
  }

  /**
   * Same flow as addTimestamp without the timestamp-server check, and with the work wrapped in
   * loadChainStorages and clearStorages.
   */
  public void addTimestampDetached(int aSignatureIndex, int aDigestMethod) {
    Throwable t;
    this.responseData = CoreUtils.emptyBytes();
    t = null;
    try {
      this.validationDataAdded = false;
      ensureLoaded();
      try {
        if ((aSignatureIndex < 0) || (aSignatureIndex >= this.soapMessage.getSignatureHandlerCount())) {
          CoreUtils.throwError("Failed to load signature data");
        }
        this.validatorSettingsItem = this.signatureList.getSignatureConfig(aSignatureIndex);
        ClaimedRoleHolder cps = (WsSecurityToken) this.validatorSettingsItem
          ;
        TElXMLSOAPCustomSignatureHandler sigHandler = this.soapMessage.getSignatureHandler(aSignatureIndex);
        boolean soapBaseHandler = (sigHandler instanceof TElXMLSOAPBaseSignatureHandler);
        if (!soapBaseHandler)
          CoreUtils.throwIntError(33554436, "Unsupported signature type");
        this.lastHandler = (!(sigHandler instanceof TElXMLSOAPBaseSignatureHandler)) ? (null) : ((TElXMLSOAPBaseSignatureHandler) sigHandler)
          ;
        TElXAdESVerifier xadesVerifier = (TElXAdESVerifier) this.lastHandler.getXAdESProcessor();
        boolean xadesVerifierNotNull = (xadesVerifier != null);
        if (!xadesVerifierNotNull)
          CoreUtils.throwError("Unsupported signature type");
        if (!cps.getXAdES()) {
          CoreUtils.throwIntError(0x100003, "The signature is not a XAdES signature");
        }
        applyVerifierOptions(xadesVerifier);
        loadChainStorages();
        // The error is held until clearStorages runs, so a failed timestamp still closes the
        // processing bracket it opened.
        Throwable failure = null;
        try {
          upgradeToForm(xadesVerifier, cps, aDigestMethod);
        } catch (Throwable localThrowable) {
          failure = localThrowable;
        }
        clearStorages();
        if (failure != null) {
          // Rethrown into the enclosing catch, which holds it in t until endUpdate has run.
          throw failure;
        }
        if (this.updateDepth > 1) {
          unloadXAdESProcessor(aSignatureIndex);
        }
      } catch (Throwable e) {
        t = e;
      }
    } catch (XmlSecurityException e) {
      throw rethrow(e);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
      return;
    }
    try {
      endUpdate(this.validationDataAdded);
      this.validatorSettingsItem = this.signatureItem;
      this.lastHandler = null
        ;
      if (t != null)
        throw rethrow(t);
    } catch (XmlSecurityException e) {
      throw rethrow(e);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }
  }

  @Override
  protected void onSignerPrepare(TElXMLSigner signer) {
    super.onSignerPrepare(signer);
    configureSigPropRef(signer);
  }

  /**
   * Only forwards value to endUpdate; no flag is stored on this object.
   */
  public void setTimestampEnabled(boolean value) {
    endUpdate(value);
  }

  @Override
  protected void onSignerBeforeFinish(TElXMLSigner signer) {
    super.onSignerBeforeFinish(signer);
    adjustKeyInfo(signer);
    configureSignature(signer, (TElXAdESSigner) this.lastHandler.getXAdESProcessor());
  }

  @Override
  protected void onSignerAfter(TElXMLSigner signer) {
    // prepareSigner runs only after the base hook has finished with the signer.
    super.onSignerAfter(signer);
    prepareSigner(signer);
  }

  /**
   * Same flow as addTimestampDetached, but it takes no digest method and runs addValidationRefs as
   * the step between loadChainStorages and clearStorages.
   */
  public void addTimestampChain(int aSignatureIndex) {
    Throwable t;
    this.responseData = CoreUtils.emptyBytes();
    t = null;
    try {
      this.validationDataAdded = false;
      ensureLoaded();
      try {
        if ((aSignatureIndex < 0) || (aSignatureIndex >= this.soapMessage.getSignatureHandlerCount())) {
          CoreUtils.throwError("Failed to load signature data");
        }
        this.validatorSettingsItem = this.signatureList.getSignatureConfig(aSignatureIndex);
        ClaimedRoleHolder cps = (WsSecurityToken) this.validatorSettingsItem
          ;
        TElXMLSOAPCustomSignatureHandler sigHandler = this.soapMessage.getSignatureHandler(aSignatureIndex);
        boolean soapBaseHandler = (sigHandler instanceof TElXMLSOAPBaseSignatureHandler);
        if (!soapBaseHandler)
          CoreUtils.throwIntError(33554436, "Unsupported signature type");
        this.lastHandler = (!(sigHandler instanceof TElXMLSOAPBaseSignatureHandler)) ? (null) : ((TElXMLSOAPBaseSignatureHandler) sigHandler)
          ;
        TElXAdESVerifier xadesVerifier = (TElXAdESVerifier) this.lastHandler.getXAdESProcessor();
        boolean xadesVerifierNotNull = (xadesVerifier != null);
        if (!xadesVerifierNotNull)
          CoreUtils.throwError("Unsupported signature type");
        if (!cps.getXAdES()) {
          CoreUtils.throwIntError(0x100003, "The signature is not a XAdES signature");
        }
        applyVerifierOptions(xadesVerifier);
        // Storages stay loaded only for the addValidationRefs call; clearStorages runs before any
        // failure from it is rethrown.
        loadChainStorages();
        Throwable failure = null;
        try {
          addValidationRefs(xadesVerifier, cps);
        } catch (Throwable localThrowable) {
          failure = localThrowable;
        }
        clearStorages();
        if (failure != null) {
          throw failure;
        }
        if (this.updateDepth > 1) {
          unloadXAdESProcessor(aSignatureIndex);
        }
      } catch (Throwable e) {
        t = e;
      }
    } catch (XmlSecurityException e) {
      throw rethrow(e);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
      return;
    }
    try {
      endUpdate(this.validationDataAdded);
      this.validatorSettingsItem = this.signatureItem;
      this.lastHandler = null
        ;
      if (t != null)
        throw rethrow(t);
    } catch (XmlSecurityException e) {
      throw rethrow(e);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }
  }

  /**
   * Same flow as addTimestampChain, with addValidationValues as the bracketed step.
   */
  public void addTimestampOrdered(int aSignatureIndex) {
    Throwable t;
    this.responseData = CoreUtils.emptyBytes();
    t = null;
    try {
      this.validationDataAdded = false;
      ensureLoaded();
      try {
        if ((aSignatureIndex < 0) || (aSignatureIndex >= this.soapMessage.getSignatureHandlerCount())) {
          CoreUtils.throwError("Failed to load signature data");
        }
        this.validatorSettingsItem = this.signatureList.getSignatureConfig(aSignatureIndex);
        ClaimedRoleHolder cps = (WsSecurityToken) this.validatorSettingsItem
          ;
        TElXMLSOAPCustomSignatureHandler sigHandler = this.soapMessage.getSignatureHandler(aSignatureIndex);
        boolean soapBaseHandler = (sigHandler instanceof TElXMLSOAPBaseSignatureHandler);
        if (!soapBaseHandler)
          CoreUtils.throwIntError(33554436, "Unsupported signature type");
        this.lastHandler = (!(sigHandler instanceof TElXMLSOAPBaseSignatureHandler)) ? (null) : ((TElXMLSOAPBaseSignatureHandler) sigHandler)
          ;
        TElXAdESVerifier xadesVerifier = (TElXAdESVerifier) this.lastHandler.getXAdESProcessor();
        boolean xadesVerifierNotNull = (xadesVerifier != null);
        if (!xadesVerifierNotNull)
          CoreUtils.throwError("Unsupported signature type");
        if (!cps.getXAdES()) {
          CoreUtils.throwIntError(0x100003, "The signature is not a XAdES signature");
        }
        applyVerifierOptions(xadesVerifier);
        // As in the other bracketed operations, clearStorages runs on both success and failure of
        // addValidationValues.
        loadChainStorages();
        Throwable failure = null;
        try {
          addValidationValues(xadesVerifier, cps);
        } catch (Throwable localThrowable) {
          failure = localThrowable;
        }
        clearStorages();
        if (failure != null) {
          throw failure;
        }
        if (this.updateDepth > 1) {
          unloadXAdESProcessor(aSignatureIndex);
        }
      } catch (Throwable e) {
        t = e;
      }
    } catch (XmlSecurityException e) {
      throw rethrow(e);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
      return;
    }
    try {
      endUpdate(this.validationDataAdded);
      this.validatorSettingsItem = this.signatureItem;
      this.lastHandler = null
        ;
      if (t != null)
        throw rethrow(t);
    } catch (XmlSecurityException e) {
      throw rethrow(e);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }
  }


  @Override
  protected TElXAdESSigner createXAdESProcessor() {
    TElXAdESSigner result = null;
    WsSecurityToken cps = (WsSecurityToken) this.signatureItem;
    if (!cps.getXAdES()) {
      return null
        ;
    }
    resetDocumentStore();
    loadChainStorages();
    result = new TElXAdESSigner(null);
    Throwable t = null;
    try {
      configureSigner(result, cps.getDigestAlgorithm());
    } catch (Throwable localThrowable) {
      t = localThrowable;
    }
    if (t != null) {
      CoreUtils.ignore(result);
      throw rethrow(t);
    }
    // The intercept name is eventPrefix followed by ".AfterPrepareSigner.XAdESSigner": a prefix of
    // "P" gives "P.AfterPrepareSigner.XAdESSigner", and a null prefix gives the suffix alone.
    String baseHandlerName = this.eventPrefix
      ;
    if (baseHandlerName != null) {
      baseHandlerName = (new StringBuilder()).append(baseHandlerName).append(".AfterPrepareSigner.XAdESSigner").toString();
    } else {
      baseHandlerName = ".AfterPrepareSigner.XAdESSigner";
    }

    // Fired only after configuration succeeded, with the configured signer as its argument.
    fireIntercept(0, baseHandlerName, result);
    return result;
  }

  /**
   * Same flow as addTimestampChain, with addTimestampValidation as the bracketed step.
   */
  public void addTimestampNested(int aSignatureIndex) {
    Throwable t;
    this.responseData = CoreUtils.emptyBytes();
    t = null;
    try {
      this.validationDataAdded = false;
      ensureLoaded();
      try {
        if ((aSignatureIndex < 0) || (aSignatureIndex >= this.soapMessage.getSignatureHandlerCount())) {
          CoreUtils.throwError("Failed to load signature data");
        }
        this.validatorSettingsItem = this.signatureList.getSignatureConfig(aSignatureIndex);
        ClaimedRoleHolder cps = (WsSecurityToken) this.validatorSettingsItem
          ;
        TElXMLSOAPCustomSignatureHandler sigHandler = this.soapMessage.getSignatureHandler(aSignatureIndex);
        boolean soapBaseHandler = (sigHandler instanceof TElXMLSOAPBaseSignatureHandler);
        if (!soapBaseHandler)
          CoreUtils.throwIntError(33554436, "Unsupported signature type");
        this.lastHandler = (!(sigHandler instanceof TElXMLSOAPBaseSignatureHandler)) ? (null) : ((TElXMLSOAPBaseSignatureHandler) sigHandler)
          ;
        TElXAdESVerifier xadesVerifier = (TElXAdESVerifier) this.lastHandler.getXAdESProcessor();
        boolean xadesVerifierNotNull = (xadesVerifier != null);
        if (!xadesVerifierNotNull)
          CoreUtils.throwError("Unsupported signature type");
        if (!cps.getXAdES()) {
          CoreUtils.throwIntError(0x100003, "The signature is not a XAdES signature");
        }
        applyVerifierOptions(xadesVerifier);
        loadChainStorages();
        Throwable failure = null;
        try {
          addTimestampValidation(xadesVerifier, cps);
        } catch (Throwable localThrowable) {
          failure = localThrowable;
        }
        clearStorages();
        if (failure != null) {
          throw failure;
        }
        if (this.updateDepth > 1) {
          unloadXAdESProcessor(aSignatureIndex);
        }
      } catch (Throwable e) {
        t = e;
      }
    } catch (XmlSecurityException e) {
      throw rethrow(e);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
      return;
    }
    try {
      endUpdate(this.validationDataAdded);
      this.validatorSettingsItem = this.signatureItem;
      this.lastHandler = null
        ;
      if (t != null)
        throw rethrow(t);
    } catch (XmlSecurityException e) {
      throw rethrow(e);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }
  }

  public WsSecurityToken getCurrentSignature() {
    // Returns signatureItem: the item the constructor flagged as XAdES, and the one
    // validatorSettingsItem is reset to after each add operation.
    return (WsSecurityToken) (this.signatureItem);
  }

  public void resetSigning() {
    // Only calls ensureLoaded; it does no work of its own and makes no matching endUpdate call.
    ensureLoaded();
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
