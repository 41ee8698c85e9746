/*
 * Holds one CORS rule as a name, three string lists, a set of allowed operations and a max age,
 * and converts it to and from a JSON object. Both constructors end in the state set by clear.
 * loadFromJSON calls clear first, so any key missing from the JSON keeps that default. saveToJSON
 * writes the name and max age on every call but the lists and the operation set only when they are
 * non-empty, and loadFromJSON reads the same keys back.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBitSet;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElSet;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElBackBlazeCorsRule extends TSBBaseObject
{
    protected TElSet FAllowedOperations;
    protected TElStringList FAllowedOrigins;
    protected TElStringList FAllowedHeaders;
    protected TElStringList FExposeHeaders;
    protected String FName;
    protected int FMaxAgeSeconds;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElBackBlazeCorsRule()
    {
        FAllowedOperations = new TElSet();
        FAllowedOrigins = new TElStringList();
        FAllowedHeaders = new TElStringList();
        FExposeHeaders = new TElStringList();
        clear();
    }

    /**
     * allowedOperations must not be null because it is used without a check; a null allowedOrigins
     * leaves the origins list empty.
     */
    public TElBackBlazeCorsRule(String name, TElStringList allowedOrigins, TElSet allowedOperations, int maxAgeSeconds)
    {
        this();

        TElSet ops = new TElSet();
        allowedOperations.fpcDeepCopy(ops);

        FName = name;
        if (allowedOrigins != null)
            FAllowedOrigins.assign(allowedOrigins);
        ops.fpcDeepCopy(FAllowedOperations);
        FMaxAgeSeconds = maxAgeSeconds;
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    public final void clear()
    {
        FName = SBStrUtils.EmptyString;
        FAllowedOrigins.clear();
        // Operations are reset from a set built on a fresh FpcBitSet, and saveToJSON compares
        // against the same construct to decide whether any operation is set.
        TElSet t = TElSet.assign(new FpcBitSet());
        t.fpcDeepCopy(FAllowedOperations);
        FAllowedHeaders.clear();
        FExposeHeaders.clear();
        FMaxAgeSeconds = 0;
    }

    public final void loadFromJSON(TElJsonObject o)
    {
        TElJsonArray a;
        clear();
        FName = o.getStringValue("corsRuleName", SBStrUtils.EmptyString);
        a = o.getArrayIfExists("allowedOrigins");
        if (a != null)
        {
            // The do-while starts at -1 and stops once i reaches lastIndex, so an array of 3 items
            // reads indexes 0, 1 and 2; the lastIndex >= 0 guard keeps an empty array from reading
            // index 0.
            int lastIndex = a.getLength() - 1;
            if (lastIndex >= 0)
            {
                int i = -1;
                do
                {
                    ++i;
                    FAllowedOrigins.add(a.getStringValue(i));
                }
                while (!(lastIndex <= i));
            }
        }
        // The helper's result is written over the operations set that clear has just reset.
        SBBackBlazeDataStorage.allowedOperationsFromJsonArray(o.getArrayIfExists("allowedOperations")).fpcDeepCopy(FAllowedOperations);
        a = o.getArrayIfExists("allowedHeaders");
        if (a != null)
        {
            int lastIndex = a.getLength() - 1;
            if (lastIndex >= 0)
            {
                int i = -1;
                do
                {
                    ++i;
                    FAllowedHeaders.add(a.getStringValue(i));
                }
                while (!(lastIndex <= i));
            }
        }
        a = o.getArrayIfExists("exposeHeaders");
        if (a != null)
        {
            int lastIndex = a.getLength() - 1;
            if (lastIndex >= 0)
            {
                int i = -1;
                do
                {
                    ++i;
                    FExposeHeaders.add(a.getStringValue(i));
                }
                while (!(lastIndex <= i));

            }
        }
        // The value is read as a long and cast to int, so 4294967295 becomes -1, which reverses
        // the masking in saveToJSON; a missing key gives 0.
        FMaxAgeSeconds = (int)(o.getIntegerValue("maxAgeSeconds", 0L));
    }

    public final TElJsonObject saveToJSON()
    {
        TElJsonObject o = new TElJsonObject();
        o.setStringValue("corsRuleName", FName);
        if (FAllowedOrigins.getCount() > 0)
            o.setArray("allowedOrigins",
                new TElJsonArray(FAllowedOrigins));

        if (TElSet.not_equal(FAllowedOperations, TElSet.assign(new FpcBitSet())))
            o.setArray("allowedOperations",
                SBBackBlazeDataStorage.allowedOperationsToJsonArray(FAllowedOperations));

        if (FAllowedHeaders.getCount() > 0)
            o.setArray("allowedHeaders",
                new TElJsonArray(FAllowedHeaders));

        if (FExposeHeaders.getCount() > 0)
            o.setArray("exposeHeaders",
                new TElJsonArray(FExposeHeaders));

        // Masking with 0xFFFFFFFFL writes the field as unsigned, so -1 is saved as 4294967295, and
        // loadFromJSON casts that back to -1.
        o.setIntegerValue("maxAgeSeconds", FMaxAgeSeconds & 0xFFFFFFFFL);

        return o;
    }

    public static void fpc_init_typed_consts_helper() {}

    /**
     * The lists are returned directly, so callers edit the rule's own lists, while
     * getAllowedOperations returns a newly created set filled from the field.
     */
    public TElStringList getAllowedHeaders() { return FAllowedHeaders; }

    public TElSet getAllowedOperations() {
        TElSet t = new TElSet();
        FAllowedOperations.fpcDeepCopy(t);

        return t;
    }

    public TElStringList getAllowedOrigins() { return FAllowedOrigins; }

    public TElStringList getExposeHeaders() { return FExposeHeaders; }

    public int getMaxAgeSeconds() { return FMaxAgeSeconds; }

    public String getName() { return FName; }

    public void setAllowedOperations(TElSet vAllowedOperations) {
        vAllowedOperations.fpcDeepCopy(FAllowedOperations);
    }

    public void setMaxAgeSeconds(int vMaxAgeSeconds) { FMaxAgeSeconds = vMaxAgeSeconds; }

    public void setName(String vName) { FName = vName; }
}
