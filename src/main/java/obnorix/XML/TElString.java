/*
 * Holds an XPath string value together with a NaN flag that starts true, so a new instance reports
 * isNaN until the flag is cleared; Destroy releases the held string before the base destructor
 * runs.
 */
package obnorix.XML;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

public class TElString extends TObject
{
    boolean m_bIsNaN = true;
    String m_sValue = SBXMLDefs.EmptyXMLString;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy()
    {
        String[] ss = new String[1];
        system.fpc_initialize_array_unicodestring(ss, 0);
        ss[0] = m_sValue;
        SBUtils.releaseString(ss);
        m_sValue = ss[0];
        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper() {}

    public final String getValue()
    {
        return m_sValue;
    }

    public final boolean isNaN()
    {
        return m_bIsNaN;
    }
}
