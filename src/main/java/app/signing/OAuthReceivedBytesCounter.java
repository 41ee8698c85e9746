/*
 * Reports the OAuthClient's received byte total through getHandle, as registered on authOptions by
 * OAuthClient's constructor.
 */
package app.signing;

final class OAuthReceivedBytesCounter implements HandleProvider {
  private final OAuthClient client;

  public OAuthReceivedBytesCounter(OAuthClient client) {
    this.client = client;
  }

  @Override
  public final long getHandle(Object sender) {
    return client.getBytesReceived(sender);
  }
}
