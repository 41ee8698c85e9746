package obnorix;

import java.util.EventObject;

/**
 * Intercept event. Unlike the other events, the constructor assigns nothing, so the fields keep
 * Java defaults: 0 and null.
 */
public class SshclientSupercoreInterceptEvent extends EventObject {
  /**
    Carries the ID of the sensitive method being invoked.
  */
  public int opId;
  /**
    Carries the name of the invoked method.
  */
  public String id;
  /**
    Carries additional data for the invoked method
  */
  public Object obj;

  SshclientSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
