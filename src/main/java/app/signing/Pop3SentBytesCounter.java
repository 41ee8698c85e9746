/*
 * Reports the wrapped Pop3Client's sent byte total as the handle, zero while no client exists.
 */
package app.signing;

final class Pop3SentBytesCounter implements HandleProvider {
   private final Pop3Client client;

   public Pop3SentBytesCounter(Pop3Client client) {
      this.client = client;
   }

   @Override
   public final long getHandle(Object target) {
      return this.client.sentBytes(target);
   }
}
