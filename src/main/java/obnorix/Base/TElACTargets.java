/*
 * Holds an ordered list of attribute-certificate targets and converts it to and from an ASN.1
 * SEQUENCE tag (id 0x30). loadFromTag appends one target per child of the sequence, and saveToTag
 * writes one primitive child per stored entry in list order. Destroy frees every stored item and
 * then the list itself. The index-based accessors check the index against the list bounds.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElACTargets extends TSBBaseObject
{
    protected ArrayList FList = new ArrayList();

    static
    {
        fpc_init_typed_consts_helper();
    }

    public final int addTarget(TElACSecurityCategory category)
    {
        return FList.add_2(category);
    }

    public final void removeTarget(int index)
    {
        // Out-of-range indices, including negative ones, are ignored silently instead of raising
        // an error.
        if ((index >= 0) && (FList.getCount() > index))
            FList.removeAt(index);
    }

    public final TElACTarget getTarget(int index)
    {
        TElACTarget result = null;
        // Indices outside 0..count-1 return null instead of throwing, so callers must check the
        // result.
        if ((index < 0) || (FList.getCount() <= index))
            result = null;
        else
            result = (TElACTarget)(FList.getItem(index));
        return result;
    }

    public final int getTargetCount()
    {
        int result = 0;
        result = FList.getCount();
        return result;
    }

    public final void loadFromTag(TElASN1ConstrainedTag tag)
    {
        // The outer tag must be a constructed SEQUENCE (0x30); anything else aborts before any
        // target is appended.
        if (!tag.checkType((byte)0x30,true))
            throw new EElAttrCertificateError(37377,"Wrong attribute certificate format");
        int I = 0;
        TElACTarget trg = null;
        // The upper bound is count-1; with no children it is -1 and the loop body never runs.
        int tmpForVar0 = tag.getCount() - 1;
        if (I <= tmpForVar0)
        {
            do
            {
                try
                {
                    trg = new TElACTarget();
                    // Each child is cast to a simple tag; if the cast or the parse fails, control
                    // goes to the catch below.
                    trg.loadFromTag((TElASN1SimpleTag)(tag.getField(I)));
                    FList.add_2(trg);
                }
                catch (Throwable e)
                {
                    // The target being built is freed before the exception is rethrown; targets
                    // appended in earlier iterations stay in the list.
                    Object tmpRefParam1[] = new Object[]{trg};
                    SBUtils.freeAndNil(tmpRefParam1);
                    trg = (TElACTarget)tmpRefParam1[0];
                    throw e;
                }
            }
            while (!(I++ == tmpForVar0));
        }
    }

    public final void saveToTag(TElASN1ConstrainedTag tag)
    {
        TElASN1SimpleTag sctag = null;
        tag.setTagId((byte)0x30);
        int I = 0;
        int tmpForVar0 = FList.getCount() - 1;
        if (I <= tmpForVar0)
        {
            do
            {
                // addField(false) appends a primitive child and returns its index, which getField
                // turns into the tag to fill.
                sctag = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
                ((TElACTarget)FList.getItem(I)).saveToTag(sctag);
            }
            while (!(I++ == tmpForVar0));
        }
    }

    @Override
    public void Destroy()
    {
        Object tmpRefParam0[];
        int I = 0;
        int tmpForVar0 = FList.getCount() - 1;
        if (I <= tmpForVar0)
        {
            do
            {
                // Items are freed first; only then is the list released, its field reassigned from
                // the ref-array, and the base destructor run.
                tmpRefParam0 = new Object[]{(TObject)FList.getItem(I)};
                SBUtils.freeAndNil(tmpRefParam0);
            }
            while (!(I++ == tmpForVar0));
        }
        tmpRefParam0 = new Object[]{FList};
        SBUtils.freeAndNil(tmpRefParam0);
        FList = (ArrayList)tmpRefParam0[0];
        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
