/*
 * Event with no fields beyond its source, created only by package code.
 */
package obnorix;

import java.util.EventObject;

public class ImapclientBeforeAuthEvent extends EventObject {
  ImapclientBeforeAuthEvent(Object source) {
    super(source);
  }
}
