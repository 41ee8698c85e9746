/*
 * Reports the OAuthClient's sent byte total through getHandle, as registered on authOptions by
 * OAuthClient's constructor.
 */
package app.signing;

final class OAuthSentBytesCounter implements HandleProvider {
  private final OAuthClient client;

  public OAuthSentBytesCounter(OAuthClient client) {
    this.client = client;
  }

  @Override
  public final long getHandle(Object sender) {
    return client.getBytesSent(sender);
  }
}
