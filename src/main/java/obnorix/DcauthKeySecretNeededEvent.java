package obnorix;

import java.util.EventObject;

/**
 * Handler fills keySecret; it is copied back after the call.
 */
public class DcauthKeySecretNeededEvent extends EventObject {

/* PROPERTIES */



// Identifies the key to obtain the secret for

public String keyId = null;

// The key secret.

public String keySecret = null;

/* CONSTRUCTOR */

DcauthKeySecretNeededEvent(Object source) {
 super(source);
}

}
