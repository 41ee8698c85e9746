/*
 * Event that carries only its source and has no other fields.
 */
package obnorix;

import java.util.EventObject;

public class RestclientDocumentBeginEvent extends EventObject {
  RestclientDocumentBeginEvent(Object source) {
    super(source);
  }
}
