package obnorix;

import java.util.EventObject;

/**
 * The constructor assigns nothing, so opId is 0 and id and obj are null until the firing code sets
 * them.
 */
public class SshkeymanagerSupercoreInterceptEvent extends EventObject {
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

  SshkeymanagerSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
