/*
 * Callbacks raised during decryption; handlers may write into event fields such as
 * cancelDecryption or data, which the caller copies back afterwards.
 */
package obnorix;

/**
 * XmldecryptorEventListener class.
 */
public interface XmldecryptorEventListener extends java.util.EventListener {
  public void supercoreIntercept(XmldecryptorSupercoreInterceptEvent e);


  public void decryptionInfoNeeded(XmldecryptorDecryptionInfoNeededEvent e);


  /**
   * Also receives failures thrown from the other handlers, wrapped with their message.
   */
  public void error(XmldecryptorErrorEvent e);


  public void externalDecrypt(XmldecryptorExternalDecryptEvent e);


  public void notification(XmldecryptorNotificationEvent e);


  public void saveExternalData(XmldecryptorSaveExternalDataEvent e);

}
