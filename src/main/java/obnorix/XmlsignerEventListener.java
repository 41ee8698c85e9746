/*
 * Callback interface the signer invokes from its fire* methods, one method per event; error also
 * receives failures thrown by the other handlers.
 */
package obnorix;

import java.util.EventListener;

public interface XmlsignerEventListener extends EventListener {
  void error(XmlsignerErrorEvent e);
  void externalSign(XmlsignerExternalSignEvent e);
  void formatElement(XmlsignerFormatElementEvent e);
  void formatText(XmlsignerFormatTextEvent e);
  void notification(XmlsignerNotificationEvent e);
  void resolveReference(XmlsignerResolveReferenceEvent e);
  void supercoreIntercept(XmlsignerSupercoreInterceptEvent e);
}
