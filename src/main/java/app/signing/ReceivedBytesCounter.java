/*
 * Reports the owning DTLS client's total received byte count through the handle-provider interface
 * on each query.
 */
package app.signing;

final class ReceivedBytesCounter implements HandleProvider
{
   private final DtlsSocketClient client;


   public ReceivedBytesCounter(DtlsSocketClient client)
   {
      this.client = client;
   }

   @Override
   public final long getHandle(Object sender)
   {
      return client.receivedCount(sender);
   }
}
