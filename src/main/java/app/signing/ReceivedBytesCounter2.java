package app.signing;

/**
 * Reports the bytes received by the HTTPS client of the OAuthClient it holds.
 */
final class ReceivedBytesCounter2 implements HandleProvider {
  private final OAuthClient client;

  public ReceivedBytesCounter2(OAuthClient client) {
    this.client = client;
  }

  @Override
  public final long getHandle(Object sender) {
    return client.getBytesReceived(sender);
  }
}
