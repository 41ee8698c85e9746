/*
 * Carries an intercept's operation code, id and object, filled in by Messagesigner after
 * construction.
 */
package obnorix;

import java.util.EventObject;

public class MessagesignerSupercoreInterceptEvent extends EventObject {

  public int opId;

  public String id;

  public Object obj;

  MessagesignerSupercoreInterceptEvent(Object source) {
    super(source);
  }

}
