/*
 * Stores one name and value pair from a fetch reply and turns the raw value text into typed
 * results on demand. Nothing is cached: every typed getter parses the stored raw value again on
 * each call. The public getters forward to protected getAs methods, which hold the actual
 * conversions. The name and value are set only through setData, which the two-argument constructor
 * calls.
 */
package obnorix.Mail;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElIMAPFetchResponseItem extends TObject
{
    /**
     * The raw value goes through changeTimeString with '-' and ' ' before it is parsed as an RFC
     * 822 time string.
     */
    final protected java.util.Date getAsDateTime()
    {
        java.util.Date result = null;
        String s = new String();
        // The output slot is seeded with the current time, so that is what is returned whenever
        // the parser does not write to dt[0].
        java.util.Date[] dt = new java.util.Date[]{SBDateUtils.dateTimeNow()};
        s = SBIMAPClient.changeTimeString(this.FValue,'-',' ');
        SBDateUtils.parseRFC822TimeString(s,dt);
        result = dt[0];
        return result;
    }

    final public java.util.Date getDateTime()
    {
        java.util.Date result = null;
        result = getAsDateTime();
        return result;
    }

    /**
     * The flag set is computed from the raw value each time by the client's stringToMessageFlags.
     */
    final protected short getAsFlags()
    {
        return TElIMAPClient.stringToMessageFlags(TElIMAPClient.class, this.FValue);
    }

    final public short getFlags()
    {
        return getAsFlags();
    }

    /**
     * Falls back to 0 when the raw value is not a valid 64-bit integer. For example, "42" gives 42
     * and "4x" gives 0.
     */
    final protected long getAsNumber()
    {
        return SBStrUtils.strToInt64Def(this.FValue,(long)(0));
    }

    final public long getNumber()
    {
        return getAsNumber();
    }

    /**
     * The false argument is passed on to unQuoteString unchanged; getRawValue returns the text
     * without this unquoting.
     */
    final protected String getAsString()
    {
        return SBIMAPUtils.unQuoteString(this.FValue,false);
    }

    final public String getValue()
    {
        return getAsString();
    }

    /**
     * Only the name and value are replaced; the item type, the streamed flag, the start position
     * and the length keep their current values.
     */
    final public void setData(String name, String value)
    {
        this.FName = name;
        this.FValue = value;
    }

    public TElIMAPFetchResponseItemType getItemType()
    {
        TElIMAPFetchResponseItemType result = TElIMAPFetchResponseItemType.imapFetchUunknown;
        result = FItemType;
        return result;
    }

    public String getName()
    {
        return FName;
    }

    public String getRawValue()
    {
        return FValue;
    }

    public boolean getStreamed()
    {
        return FStreamed;
    }

    protected TElIMAPFetchResponseItemType FItemType;
    protected String FName;
    protected String FValue;
    protected boolean FStreamed;
    protected int FStartPosition;
    protected int FLength;

    public TElIMAPFetchResponseItem(String name, String value)
    {
        super();
        setData(name,value);
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElIMAPFetchResponseItem()
    {
    }

    /**
     * Releases both strings through SBUtils.releaseString and stores whatever that call leaves in
     * the slot back into the field.
     */
    public void Destroy()
    {
        java.lang.String[] _compoundTmp0 = new java.lang.String[1];
        system.fpc_initialize_array_unicodestring(_compoundTmp0,0);
        _compoundTmp0[0] = FName;
        SBUtils.releaseString(_compoundTmp0);
        FName = _compoundTmp0[0];
        java.lang.String[] _compoundTmp1 = new java.lang.String[1];
        system.fpc_initialize_array_unicodestring(_compoundTmp1,0);
        _compoundTmp1[0] = FValue;
        SBUtils.releaseString(_compoundTmp1);
        FValue = _compoundTmp1[0];
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
