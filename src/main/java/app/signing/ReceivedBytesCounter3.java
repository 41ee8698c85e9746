package app.signing;

/**
 * Reports bytes received through the owning client, and zero while no connection exists.
 */
final class ReceivedBytesCounter3 implements HandleProvider {
   private final Pop3Client client;

   public ReceivedBytesCounter3(Pop3Client client) {
      this.client = client;
   }

   @Override
   public final long getHandle(Object target) {
      return this.client.receivedBytes(target);
   }
}
