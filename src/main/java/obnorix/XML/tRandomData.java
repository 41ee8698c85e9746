/*
 * Holds two string fields and has no logic of its own. Destroy releases each field through
 * releaseString, using a one-element array so the result is stored back, and then runs the
 * inherited teardown.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class tRandomData extends TSBBaseObject {
    public String s1;
    public String s2;

    @Override
    public void Destroy() {
        {
            // The same release pattern is applied to s1 and then to s2.
            final String[] __s1 = new String[1];
            system.fpc_initialize_array_unicodestring(__s1, 0);
            __s1[0] = s1;
            SBUtils.releaseString(__s1);
            s1 = __s1[0];
        }
        {
            final String[] __s1 = new String[1];
            system.fpc_initialize_array_unicodestring(__s1, 0);
            __s1[0] = s2;
            SBUtils.releaseString(__s1);
            s2 = __s1[0];
        }
        super.Destroy();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
