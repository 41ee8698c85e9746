/*
 * Orders name-server entries so that those whose value part, the text taken from just past an '=',
 * contains a ':' come before those that do not. Entries in the same group compare equal, so a
 * stable sort such as Collections.sort keeps their original order. The do-while(false) serves as a
 * block that break can leave early.
 */
package obnorix.Base;

import java.util.Comparator;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class NameServersComparer extends TObject implements Comparator
{
    @Override
    final public int compare(Object A, Object B)
    {
        int result = 0;
        String n_a = SBStrUtils.EmptyString;
        String n_b = SBStrUtils.EmptyString;
        do
        {
            // An entry with no '=' reported at position 1 or later gets an empty value and sorts
            // with the no-colon group.
            int pos = SBStrUtils.stringIndexOf((String) A, '=');
            if (pos >= 1)
            {
                n_a = SBStrUtils.stringSubstring((String) A, pos + 1);
            }
            else
            {
                n_a = SBStrUtils.EmptyString;
            }
            pos = SBStrUtils.stringIndexOf((String) B, '=');
            if (pos >= 1)
            {
                n_b = SBStrUtils.stringSubstring((String) B, pos + 1);
            }
            else
            {
                n_b = SBStrUtils.EmptyString;
            }
            // With both values empty the result stays 0.
            if ((n_a == null ? 0 : n_a.length()) != 0 || (n_b == null ? 0 : n_b.length()) != 0)
            {
                boolean A_IP = (SBStrUtils.stringIndexOf(n_a, ':') >= 1);
                boolean B_IP = (SBStrUtils.stringIndexOf(n_b, ':') >= 1);
                // Only a mixed pair decides the order; for example a value "1:2" against "x" gives
                // -1, and the reverse gives 1.
                if (A_IP != B_IP)
                {
                    if (!A_IP)
                    {
                        result = 1;
                    }
                    else
                    {
                        result = -1;
                    }
                    break;
                }
            }
        }
        while (false);
        // Each string goes through releaseString via a one-element array, and the slot is copied
        // back into the local.
        String[] __str = new String[1];
        system.fpc_initialize_array_unicodestring(__str, 0);
        __str[0] = n_a;
        SBUtils.releaseString(__str);
        n_a = __str[0];
        __str = new String[1];
        system.fpc_initialize_array_unicodestring(__str, 0);
        __str[0] = n_b;
        SBUtils.releaseString(__str);
        n_b = __str[0];
        return result;
    }

    public NameServersComparer()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
