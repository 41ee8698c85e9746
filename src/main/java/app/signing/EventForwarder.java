/*
 * Adapts the client to the file-progress listener interface by passing each progress event,
 * unchanged, to the client's transfer-statistics report.
 */
package app.signing;

import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;

final class EventForwarder implements FileProgressListener {

  private final SshClientWrapper client;

  public EventForwarder(SshClientWrapper client) {
    this.client = client;
  }

  @Override
  public final void fireProgress(Object source, TSBLong total, TSBLong current, TSBString status) {
    client.reportTransferStats(source, total, current, status);
  }
}
