/*
 * Describes a hash to be signed externally; the handler sets signedData, which Websocketclient
 * copies back afterwards.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketclientExternalSignEvent extends EventObject {
   public String operationId = null;
   public String hashAlgorithm = null;
   public String pars = null;
   public String data = null;
   public String signedData = null;

   WebsocketclientExternalSignEvent(Object source) {
       super(source);
   }
}
