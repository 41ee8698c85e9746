/*
 * Owns a list of CORS rule objects and converts the whole collection to and from a JSON array by
 * calling each rule's own loadFromJSON and saveToJSON. Each way of dropping rules frees the rule
 * objects it drops: remove, clear, loadFromJSON and Destroy. loadFromJSON and Destroy do this
 * through clear. A rule obtained through getItems stops being usable after any of these calls.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElBackBlazeCorsRules extends TSBBaseObject
{
    protected ArrayList FList;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElBackBlazeCorsRules()
    {
        FList = new ArrayList();
    }

    @Override
    public void Destroy()
    {
        // clear frees each rule before the list itself is released, and the finally block runs the
        // inherited Destroy even if that cleanup throws.
        try {
            clear();
            Object[] os = {FList};
            SBUtils.freeAndNil(os);
            FList = (ArrayList)os[0];
        } finally {
            super.Destroy();
        }
    }

    public final void loadFromJSON(TElJsonArray o)
    {
        clear();
        if (o != null)
        {
            int lastIndex = o.getLength() - 1;
            if (lastIndex >= 0)
            {
                int i = -1;
                do
                {
                    ++i;
                    // Array items that are not JSON objects are skipped without error.
                    if (o.getItem(i) instanceof TElJsonObject)
                    {
                        TElBackBlazeCorsRule v = null;
                        try
                        {
                            v = new TElBackBlazeCorsRule();
                            v.loadFromJSON((TElJsonObject)o.getItem(i));
                            FList.add_2(v);
                        }
                        catch (Throwable e)
                        {
                            // a rule that fails to load is released and skipped
                            Object[] os = {v};
                            SBUtils.freeAndNil(os);
                            v = (TElBackBlazeCorsRule)os[0];
                        }
                    }
                }
                while (!(lastIndex <= i));
            }
        }
    }

    public final TElJsonArray saveToJSON()
    {
        TElJsonArray o = new TElJsonArray();
        int lastIndex = FList.getCount() - 1;
        if (lastIndex >= 0)
        {
            int i = -1;
            do
            {
                ++i;
                TElJsonObject ruleObject = getItem(i).saveToJSON();
                if (ruleObject != null)
                    o.append(ruleObject);
            }
            while (!(lastIndex <= i));
        }

        // An array with no entries is passed to freeAndNil, and o takes back the value left in the
        // slot, so callers get that instead of an empty array; loadFromJSON treats a null array as
        // having no rules.
        if (o.getLength() == 0)
        {
            Object[] os = {o};
            SBUtils.freeAndNil(os);
            o = (TElJsonArray)os[0];
        }

        return o;
    }

    /**
     * Appends a cleared rule and returns the index add_2 gives it, which getItems accepts for
     * filling the rule in.
     */
    public final int add()
    {
        return FList.add_2(new TElBackBlazeCorsRule());
    }

    /**
     * The rule is freed before it is taken out of the list.
     */
    public final void remove(int index)
    {
        ((TElBackBlazeCorsRule)FList.getItem(index)).Free();
        FList.removeAt(index);
    }

    public final void clear()
    {
        int lastIndex = FList.getCount() - 1;
        if (lastIndex >= 0)
        {
            int i = -1;
            do
            {
                ++i;
                ((TElBackBlazeCorsRule)FList.getItem(i)).Free();
            }
            while (!(lastIndex <= i));
        }
        FList.clear();
    }

    protected final TElBackBlazeCorsRule getItem(int vIndex)
    {
        return (TElBackBlazeCorsRule)FList.getItem(vIndex);
    }

    public final int getCount() {
        return FList.getCount();
    }

    public static void fpc_init_typed_consts_helper() {}

    public final TElBackBlazeCorsRule getItems(int index) { return this.getItem(index); }
}
