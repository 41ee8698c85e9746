/*
 * Describes one mailbox by its attribute bits, hierarchy delimiter and name. The three values are
 * set only by the three-argument constructor and then exposed read-only. With the no-argument
 * constructor, the attributes are 0 and both strings are null.
 */
package obnorix.Mail;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

public class TElIMAPMailBoxInfo extends TObject
{
    public short getAttributes()
    {
        return FAttributes;
    }

    public String getDelimiter()
    {
        return FDelimiter;
    }

    public String getName()
    {
        return FName;
    }

    protected short FAttributes = (short)0;
    protected String FDelimiter;
    protected String FName;

    public TElIMAPMailBoxInfo(short attributes, String delimiter, String name)
    {
        super();
        FAttributes = attributes;
        FDelimiter = delimiter;
        FName = name;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElIMAPMailBoxInfo()
    {
    }

    /**
     * Releases the delimiter and the name through SBUtils.releaseString and stores whatever that
     * call leaves back into each field.
     */
    public void Destroy()
    {
        java.lang.String[] _compoundTmp0 = new java.lang.String[1];
        system.fpc_initialize_array_unicodestring(_compoundTmp0,0);
        _compoundTmp0[0] = FDelimiter;
        SBUtils.releaseString(_compoundTmp0);
        FDelimiter = _compoundTmp0[0];
        java.lang.String[] _compoundTmp1 = new java.lang.String[1];
        system.fpc_initialize_array_unicodestring(_compoundTmp1,0);
        _compoundTmp1[0] = FName;
        SBUtils.releaseString(_compoundTmp1);
        FName = _compoundTmp1[0];
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
