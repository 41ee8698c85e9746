/*
 * Callback interface with one method per event the Cryptokeymanager fires.
 */
package obnorix;

public interface CryptokeymanagerEventListener extends java.util.EventListener
{
    void error(CryptokeymanagerErrorEvent event);

    void notification(CryptokeymanagerNotificationEvent event);

    void passwordNeeded(CryptokeymanagerPasswordNeededEvent event);

    void supercoreIntercept(CryptokeymanagerSupercoreInterceptEvent event);
}
