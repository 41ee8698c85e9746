package app.signing;

/**
 * Reports the bytes sent by the HTTPS client of the OAuthClient it holds.
 */
final class SentBytesCounter2 implements HandleProvider {
  private final OAuthClient client;

  public SentBytesCounter2(OAuthClient client) {
    this.client = client;
  }

  @Override
  public final long getHandle(Object sender) {
    return client.getBytesSent(sender);
  }
}
