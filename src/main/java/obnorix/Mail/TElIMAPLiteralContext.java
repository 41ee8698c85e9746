/*
 * Holds a single line of text together with a flag for whether it is a literal. Both values are
 * plain fields with getters and setters. The one-argument constructor sets only the line, so the
 * flag starts false.
 */
package obnorix.Mail;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

public class TElIMAPLiteralContext extends TObject
{
    public boolean getIsLiteral()
    {
        return FIsLiteral;
    }

    public String getLine()
    {
        return FLine;
    }

    public void setIsLiteral(boolean value)
    {
        FIsLiteral = value;
    }

    public void setLine(String value)
    {
        FLine = value;
    }

    protected String FLine;
    protected boolean FIsLiteral;

    public TElIMAPLiteralContext(String line)
    {
        super();
        FLine = line;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElIMAPLiteralContext()
    {
    }

    /**
     * Releases the line through SBUtils.releaseString before the base class Destroy runs.
     */
    public void Destroy()
    {
        java.lang.String[] _compoundTmp0 = new java.lang.String[1];
        system.fpc_initialize_array_unicodestring(_compoundTmp0,0);
        _compoundTmp0[0] = FLine;
        SBUtils.releaseString(_compoundTmp0);
        FLine = _compoundTmp0[0];
        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
