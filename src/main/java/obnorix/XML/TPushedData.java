/*
 * Stores string data with a current position, a marker and two further saved positions. The class
 * has no logic beyond Destroy, which passes both string fields through SBUtils.releaseString and
 * then runs the inherited teardown.
 */
package obnorix.XML;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

class TPushedData extends TObject {
    public String Data;
    public int Pos;
    public String Marker;
    public int LastPos;
    public int StoredPos;

    @Override
    public void Destroy() {
        {
            // Each string goes through a one-element array so that the value releaseString leaves
            // can be copied back into the field.
            final String[] __s1 = new String[1];
            system.fpc_initialize_array_unicodestring(__s1, 0);
            __s1[0] = Data;
            SBUtils.releaseString(__s1);
            Data = __s1[0];
        }
        {
            final String[] __s1 = new String[1];
            system.fpc_initialize_array_unicodestring(__s1, 0);
            __s1[0] = Marker;
            SBUtils.releaseString(__s1);
            Marker = __s1[0];
        }
        super.Destroy();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
