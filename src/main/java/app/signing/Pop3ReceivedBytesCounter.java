/*
 * Reports the wrapped Pop3Client's received byte total as the handle, zero while no client exists.
 */
package app.signing;

final class Pop3ReceivedBytesCounter implements HandleProvider {
   private final Pop3Client client;

   public Pop3ReceivedBytesCounter(Pop3Client client) {
      this.client = client;
   }

   @Override
   public final long getHandle(Object target) {
      return this.client.receivedBytes(target);
   }
}
