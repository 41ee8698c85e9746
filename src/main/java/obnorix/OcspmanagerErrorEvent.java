/*
 * Carries an error code and description to the listener's error callback; for a failed handler,
 * Ocspmanager fills it from the wrapping exception with code -1.
 */
package obnorix;

import java.util.EventObject;

public class OcspmanagerErrorEvent extends EventObject {

public int errorCode;
public String description;    

    OcspmanagerErrorEvent(Object source) {
        super(source);
        errorCode = 0;
        description = null;
    }
  }
