/*
 * Callback interface for Passwordvault's single listener: one method per event kind, called from
 * its fire methods; error also receives failures thrown by the other four.
 */
package obnorix;

import java.util.EventListener;

public interface PasswordvaultEventListener extends EventListener
{
  //**********************************************************************
  //* Events interface
  //**********************************************************************
  void supercoreIntercept(PasswordvaultSupercoreInterceptEvent e);
  void entryKeyNeeded(PasswordvaultEntryKeyNeededEvent e);
  void error(PasswordvaultErrorEvent e);
  void keyNeeded(PasswordvaultKeyNeededEvent e);
  void notification(PasswordvaultNotificationEvent e);
}
