/*
 * Timestamp request event with a TSA string, request and response strings, and a suppressDefault
 * flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class SoapsignerTimestampRequestEvent extends EventObject {
  public String TSA = null;
  public String timestampRequest = null;
  public String timestampResponse = null;
  public boolean suppressDefault = false;
  SoapsignerTimestampRequestEvent(Object source) {
    super(source);
  }
}
