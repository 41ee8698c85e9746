/*
 * Callback contract that Soapquicksigner delivers events to. The class holds one listener and
 * calls each of these seven methods from its matching fire method.
 */
package obnorix;

import java.util.EventListener;

public interface SoapquicksignerEventListener extends EventListener {
  public void error(SoapquicksignerErrorEvent e);
  public void externalSign(SoapquicksignerExternalSignEvent e);
  public void formatElement(SoapquicksignerFormatElementEvent e);
  public void formatText(SoapquicksignerFormatTextEvent e);
  public void notification(SoapquicksignerNotificationEvent e);
  public void resolveReference(SoapquicksignerResolveReferenceEvent e);
  public void supercoreIntercept(SoapquicksignerSupercoreInterceptEvent e);
}
