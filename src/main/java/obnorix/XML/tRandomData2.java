/*
 * Adds a third string field to tRandomData. Its Destroy releases that field and then calls the
 * parent Destroy, which handles s1 and s2.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

class tRandomData2 extends tRandomData {
    public String s3;

    @Override
    public void Destroy() {
        {
            final String[] __s1 = new String[1];
            system.fpc_initialize_array_unicodestring(__s1, 0);
            __s1[0] = s3;
            SBUtils.releaseString(__s1);
            s3 = __s1[0];
        }
        // The parent teardown runs last, after this class's own field is released.
        super.Destroy();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
