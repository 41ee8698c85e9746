package obnorix;

import java.util.EventObject;

/**
 * Carries the name and value of one received parameter.
 */
public class DcauthParameterReceivedEvent extends EventObject {

/* PROPERTIES */


// name of the received parameter.

public String name = null;

// value of the received parameter.

public String value = null;

/* CONSTRUCTOR */

DcauthParameterReceivedEvent(Object source) {
 super(source);
}

}
