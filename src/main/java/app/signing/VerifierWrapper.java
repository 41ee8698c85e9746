/*
 * Adapts a library XML verifier component to this program's event contracts and drives document
 * loading and verification. Each reporting hook sends its event to signatureListener when set,
 * otherwise to the PdfEvents sink captured at construction, and drops the event if neither exists.
 * verify and onPrepare both run verifyDocument, which loads the document and its signatures only
 * at the outermost level tracked by updateDepth and then checks each signature. removeSignature
 * brackets its work with beginOperation and endOperation.
 */
package app.signing;

import obnorix.XMLSecurity.TElXMLVerifier;

// XML signature verifier component
public class VerifierWrapper extends XmlVerifierComponent {
  /**
   * Typed fallback target used only when signatureListener is null.
   */
  protected PdfEvents eventSink;

  /**
   * setListener keeps eventSource as the PdfEvents sink only when it implements that interface;
   * otherwise eventSink stays null, and the hooks rely on signatureListener alone.
   */
  public VerifierWrapper(Object eventSource, Object componentOwner)
  {
    super(eventSource, componentOwner);
    setListener(eventSource);
    eventPrefix = "XMLVerifier";
    // Signatures are validated when the document is loaded, until AutoValidateSignatures is cleared.
    autoValidate = true;
  }

  protected void setListener(Object eventSource)
  {
    // Keep the typed sink so notifications can use the interface methods
    if (eventSource instanceof PdfEvents)
      eventSink = (PdfEvents)eventSource;
  }

  @Override
  protected void reportError(int errorCode, String message)
  {
    // signatureListener takes priority over eventSink. If both are null, the error is dropped
    // silently.
    if (signatureListener != null)
      signatureListener.fireError(errorCode, message);
    else if (eventSink != null)
      eventSink.fireError(errorCode, message);
  }

  @Override
  protected void reportNotification(String level, String message)
  {
    if (signatureListener != null)
      signatureListener.fireNotification(level, message);
    else if (eventSink != null)
      eventSink.fireNotification(level, message);
  }

  @Override
  protected String readSetting(String text)
  {
    // Only the SignatureCompliance setting, matched ignoring case, is answered here, from the
    // current signature standard through VerifierDefaults.DEFAULT.asIs. Any other name goes to the
    // superclass.
    String method = "SignatureCompliance";
    boolean match = CoreUtils.equalsIgnoreCaseNullable(text, method);
    if (match)
      text = VerifierDefaults.DEFAULT.asIs(getSignatureStandard());
    else
      text = super.readSetting(text);
    return text;
  }

  public static class VerifierDefaults extends XmlVerifierComponent.Defaults {
    public static final VerifierDefaults DEFAULT = new VerifierDefaults();

    protected VerifierDefaults()
    {
      super();
    }
  }

  @Override
  protected void fireDocumentLoaded(boolean[] validSoFar)
  {
    // Here and in the hooks below, a non-null signatureListener must implement PdfEvents, or the
    // cast throws ClassCastException.
    if (signatureListener != null)
      ((PdfEvents)signatureListener).fireDocumentLoaded(validSoFar);
    else if (eventSink != null)
      eventSink.fireDocumentLoaded(validSoFar);
  }

  @Override
  protected void reportNotificationAt(int refIndex, String referenceId)
  {
    if (signatureListener != null)
      ((PdfEvents)signatureListener).fireResolveReference(refIndex, referenceId);
    else if (eventSink != null)
      eventSink.fireResolveReference(refIndex, referenceId);
  }

  @Override
  protected void notifyReferenceValidated(int refIndex, String referenceId, String digestValue, String computedDigest, boolean refValid)
  {
    if (signatureListener != null)
      ((PdfEvents)signatureListener).fireReferenceValidated(refIndex, referenceId, digestValue, computedDigest, refValid);
    else if (eventSink != null)
      eventSink.fireReferenceValidated(refIndex, referenceId, digestValue, computedDigest, refValid);
  }

  @Override
  protected void reportSignatureFound(int sigIndex, String signatureId, byte[] sigValue, byte[] keyInfo, boolean autoVerified, boolean[] skipVerification, boolean[] valid)
  {
    if (signatureListener != null)
      ((PdfEvents)signatureListener).fireSignatureFound(sigIndex, signatureId, sigValue, keyInfo, autoVerified, skipVerification, valid);
    else if (eventSink != null)
      eventSink.fireSignatureFound(sigIndex, signatureId, sigValue, keyInfo, autoVerified, skipVerification, valid);
  }

  @Override
  protected void reportSignatureValidated(int sigIndex, String signatureId, byte[] sigValue, byte[] keyInfo, int certValidity)
  {
    if (signatureListener != null)
      ((PdfEvents)signatureListener).fireSignatureValidated(sigIndex, signatureId, sigValue, keyInfo, certValidity);
    else if (eventSink != null)
      eventSink.fireSignatureValidated(sigIndex, signatureId, sigValue, keyInfo, certValidity);
  }

  /**
   * Only calls beginOperation. verifyWith is the public method that calls endOperation with a
   * validity flag.
   */
  public void reset()
  {
    beginOperation();
  }

  public void removeSignature(int index)
  {
    // The output is emptied before anything else, so a failed removal also leaves no output data.
    outputData = CoreUtils.emptyBytes();
    try {
      beginOperation();
      boolean valid = false;
      try {
        // Valid indexes run from -1 to count-1. For example, with 3 signatures, index 3 or -2
        // raises the load error, while -1 removes indexes 2, 1 and 0 in that order.
        if ((index < -1) || (index >= verifiers.getCount()))
          CoreUtils.throwError("Failed to load signature data");

        // Index -1 removes every signature
        if (index >= 0)
          ((TElXMLVerifier)verifiers.get(index)).removeSignature();
        else
          for (int i = verifiers.getCount() - 1; i >= 0; i--)
            ((TElXMLVerifier)verifiers.get(i)).removeSignature();

        if (updateDepth > 1)
          loadSignatures();
        valid = true;
      }
      finally {
        endOperation(valid);
      }
    }
    catch (XmlSecurityException e)
    {
      // An XmlSecurityException is rethrown unchanged, so its code and message survive. Other
      // exceptions are handed to StreamUtils.throwWithMessage with a generic text.
      throw e;
    }
    catch (Exception e)
    {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }
  }

  public void verifyWith(boolean isValid)
  {
    endOperation(isValid);
  }

  protected void verifyDocument(boolean forPrepare)
  {
    // validating stays false if loading throws. It is set only after loading, to whether any
    // signatures exist.
    validating = false;

    // Only the outermost call loads the XML document and signatures and marks them loaded. A
    // nested call, with updateDepth already raised, uses what is already loaded.
    if (updateDepth == 0)
    {
      loadXmlDocument();
      try {
        loadSignatures();
        markDocumentLoaded();
      }
      catch (XmlSecurityException e)
      {
        throw e;
      }
      catch (Exception e)
      {
        StreamUtils.throwWithMessage(e, "Failed to load the file");
      }
    }

    updateDepth++;

    try {
      validating = (verifiers.getCount() > 0);
      // The count is read once. With 2 signatures, indexes 0 and 1 are checked with the same
      // forPrepare flag.
      int count = verifiers.getCount();
      for (int i = 0; i < count; i++)
        verifySignature(i, forPrepare);
    }
    finally {
      // updateDepth is restored even when a signature check throws.
      updateDepth--;

      validatorSettingsItem = signatureItem;

      // When the input came from a file name or a stream, the in-memory input copy is emptied
      // afterwards. Input given only as bytes is kept.
      if (!CoreUtils.isNullOrEmpty(dataFileName) || (dataStream != null))
        inputData = CoreUtils.emptyBytes();

    }
  }

  /**
   *  Checks all signatures over a document for validity.
   */
  public void verify()
  {
    try {
      verifyDocument(false);
    }
    catch (XmlSecurityException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      StreamUtils.throwWithMessage(e, "Failed to verify data");
    }
  }

  /**
   *  Checks all signatures over a document for validity.
   */
  public void onPrepare()
  {
    try {
      verifyDocument(true);
    }
    catch (XmlSecurityException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      StreamUtils.throwWithMessage(e, "Failed to verify data");
    }
  }
}
