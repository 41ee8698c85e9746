/*
 * Declares a container that adds, removes and indexes TElSSHAuthHandler objects and returns a
 * TElSSHClass through getControl.
 */
package obnorix.SSHCommon;

public abstract interface IElSSHAuthHandlerContainer {
	public abstract void addAuthHandler(TElSSHAuthHandler handler);
	public abstract TElSSHAuthHandler getAuthHandler(int index);
	public abstract TElSSHClass getControl();
	public abstract void removeAuthHandler(TElSSHAuthHandler handler);
}
