/*
 * Thread that runs the client's pump loop and discards any throwable it raises, so the thread ends
 * quietly.
 */
package app.signing;

import obnorix.Base.TElThread;

public class SshPumpThread extends TElThread {

  protected SshClientWrapper client;

  public SshPumpThread(SshClientWrapper client) {
    super(true);
    this.client = client;
  }

  @Override
  protected void execute() {
    try {
      client.runPump();
    } catch (Throwable e) {
    }
  }
}
