/*
 * Carries the custom parameter string that Dcauth hands to its listener's customParametersReceived
 * handler.
 */
package obnorix;

import java.util.EventObject;

public class DcauthCustomParametersReceivedEvent extends EventObject {

/* PROPERTIES */



public String value = null;

/* CONSTRUCTOR */

DcauthCustomParametersReceivedEvent(Object source) {
 super(source);
}

}
