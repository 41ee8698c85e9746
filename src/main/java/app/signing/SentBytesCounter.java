/*
 * Reports the owning DTLS client's total sent byte count through the handle-provider interface on
 * each query.
 */
package app.signing;

final class SentBytesCounter implements HandleProvider
{
   private final DtlsSocketClient client;


   public SentBytesCounter(DtlsSocketClient client)
   {
      this.client = client;
   }

   @Override
   public final long getHandle(Object sender)
   {
      return client.sentCount(sender);
   }
}
