/*
 * A shared flag object handed out by getInstance, which stores it in InstanceHolder. enabled is
 * set to true on construction, and nothing here clears it.
 */
package app.signing;

import obnorix.Base.SBUtils;

public class RuntimeContext {
    private boolean enabled;

    public RuntimeContext() {
        initialize();
    }

    // Lazily creates the shared instance under the library's global lock.
    public static RuntimeContext getInstance() {
        // Once the instance exists, callers return here without taking the lock.
        if (InstanceHolder.instance != null) {
            return InstanceHolder.instance;
        } else {
            SBUtils.acquireGlobalLock();
            try {
                // Checked again under the lock so that two racing callers create and register only
                // one instance.
                if (InstanceHolder.instance == null) {
                    InstanceHolder.instance = new RuntimeContext();
                    SBUtils.registerGlobalObject(InstanceHolder.instance);
                }
            } finally {
                // Released in finally so that a failing constructor or registration does not leave
                // the lock held.
                SBUtils.releaseGlobalLock();
            }
            return InstanceHolder.instance;
        }
    }

    private void initialize() {
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
