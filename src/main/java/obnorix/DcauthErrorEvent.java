/*
 * Carries the error code and description that Dcauth hands to its listener's error handler.
 */
package obnorix;

import java.util.EventObject;

public class DcauthErrorEvent extends EventObject {

/* PROPERTIES */


public int errorCode = 0;

public String description = null;

/* CONSTRUCTOR */

DcauthErrorEvent(Object source) {
 super(source);
}

}
