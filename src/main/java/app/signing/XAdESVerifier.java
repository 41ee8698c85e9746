/*
 * Verifies or removes the signatures of a loaded SOAP message. verifyAll loads the document on
 * first use, then checks each signature handler in index order while updateDepth is raised around
 * the loop. removeSignature deletes one signature or all of them between ensureLoaded and
 * endUpdate.
 */
package app.signing;

public class XAdESVerifier extends SoapVerifier {

  /**
   * Sets eventPrefix to "SOAPVerifier" and turns autoValidate on; an owner that implements
   * ReportEvents also becomes the signature listener.
   */
  public XAdESVerifier(Object owner, Object eventSink) {
    super(owner, eventSink);
    if (owner instanceof ReportEvents)
      this.signatureListener = (ReportEvents) (owner);
    this.eventPrefix = "SOAPVerifier";
    autoValidate = true;
  }

  public void close(boolean value) {
    endUpdate(value);
  }

  /**
   * An index of -1 removes every signature, and any other index must lie in 0..count-1. Removal of
   * all signatures starts at the last one, so each call names an index that still exists: with
   * three signatures, indexes 2, 1 and 0 go in turn. endUpdate receives false whenever anything in
   * the inner block fails.
   */
  public void removeSignature(int signatureIndex) {
    Throwable t;
    responseData = CoreUtils.emptyBytes();
    t = null;
    try {
      ensureLoaded();
      boolean updateOk = false;
      try {
        if ((signatureIndex < -1) || (signatureIndex >= soapMessage.getSignatureHandlerCount())) {
          CoreUtils.throwError("Failed to load signature data");
        }
        updateOk = true;
        if (signatureIndex >= 0)
          soapMessage.removeSignature(signatureIndex);
        else {
          while (soapMessage.getSignatureHandlerCount() > 0) {
            soapMessage.removeSignature(soapMessage.getSignatureHandlerCount() - 1);
          }
        }
        if (updateDepth > 1)
          reloadSignatures();
      } catch (Throwable localThrowable) {
        t = localThrowable;
        updateOk = false;
      }
      endUpdate(updateOk);
      if (t != null) {
        throw rethrow(t);
      }
    } catch (XmlSecurityException e) {
      throw rethrow(e);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }
  }

  public void open() {
    ensureLoaded();
  }

  /**
   * The document is loaded only when no update is open. validating becomes true only when at least
   * one signature handler exists, and it stays true if a verifySignature call fails. The first
   * failure ends the loop.
   */
  public void verifyAll() {
    validating = false;
    Throwable t = null;
    if (updateDepth == 0) {
      loadDocument();
      try {
        reloadSignatures();
        onMessageLoaded();
      } catch (XmlSecurityException e) {
        t = e;
      } catch (Exception e) {
        // Exceptions other than XmlSecurityException during loading go to throwWithMessage with
        // "Failed to load the file".
        StreamUtils.throwWithMessage(e, "Failed to load the file");
      }
      if (t != null) {
        throw rethrow(t);
      }
    }
    updateDepth++;
    t = null;
    try {
      validating = soapMessage.getSignatureHandlerCount() > 0;
      int i = 0;
      for (int stop = soapMessage.getSignatureHandlerCount() - 1; i <= stop; i++){
        verifySignature(i);
      }
    } catch (Throwable e) {
      t = e;
    }
    // Depth is lowered and the settings item restored before any held error is rethrown, so a failed
    // verification leaves the depth balanced.
    updateDepth--;
    validatorSettingsItem = signatureItem;
    if (t != null)
      throw rethrow(t);
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
