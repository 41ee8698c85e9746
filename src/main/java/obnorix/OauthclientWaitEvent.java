/*
 * Holds the time left and a stop flag for a wait event; they start at zero and false.
 */
package obnorix;

import java.util.EventObject;

public class OauthclientWaitEvent extends EventObject {

public int timeLeft;
public boolean stop;    

    OauthclientWaitEvent(Object source) {
        super(source);
        timeLeft = 0;
        stop = false;
    }
  }
