/*
 * Carries an operation id, identifier and object for an intercept callback; the fields keep Java
 * defaults until set.
 */
package obnorix;

import java.util.EventObject;

public class OcspmanagerSupercoreInterceptEvent extends EventObject {

public int opId;
public String id;
public Object obj;    

    OcspmanagerSupercoreInterceptEvent(Object source) {
        super(source);
    }
  }
