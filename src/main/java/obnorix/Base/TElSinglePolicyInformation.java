/*
 * Holds a policy identifier and a list of policy qualifiers that the object owns.
 * setQualifierCount grows the list with new empty qualifiers or frees and removes them from the
 * end, and Destroy frees every remaining qualifier before the list itself, so callers must not
 * free a qualifier obtained from getPolicyQualifier.
 */
package obnorix.Base;

public class TElSinglePolicyInformation extends TSBBaseObject
{
    protected byte[] FPolicyIdentifier;
    protected ArrayList FPolicyQualifiers = new ArrayList();

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    public byte[] getPolicyIdentifier()
    {
        return FPolicyIdentifier;
    }

    /**
     * The field takes whatever SBBufferUtils.cloneArray returns for Value, while the getter hands
     * back the field itself.
     */
    public final void setPolicyIdentifier(byte[] Value)
    {
        FPolicyIdentifier = SBBufferUtils.cloneArray(Value);
    }



    public final TElSinglePolicyQualifier getPolicyQualifier(int Index)
    {
        return ((TElSinglePolicyQualifier)FPolicyQualifiers.getItem(Index));
    }



    public final int getQualifierCount()
    {
        return FPolicyQualifiers.getCount();
    }

    /**
     * Sets the list length to exactly Value: going from 3 to 5 appends two new qualifiers, and
     * going from 3 to 1 frees and removes the last item twice, always working from the end so
     * earlier indices stay valid.
     */
    public final void setQualifierCount(int Value)
    {
        if (FPolicyQualifiers.getCount() <= Value)
            while (FPolicyQualifiers.getCount() < Value)
                FPolicyQualifiers.add_2(new TElSinglePolicyQualifier());
        else
            while (FPolicyQualifiers.getCount() > Value)
            {
                // The one-element holder array lets freeAndNil receive the item by reference
                // before the slot is removed from the list.
                Object[] holder = new Object[] {((TElSinglePolicyQualifier)FPolicyQualifiers.getItem(FPolicyQualifiers.getCount() - 1))};
                SBUtils.freeAndNil(holder);
                TElSinglePolicyQualifier Obj = ((TElSinglePolicyQualifier)holder[0]);
                FPolicyQualifiers.removeAt(FPolicyQualifiers.getCount() - 1);
            }
    }

    public void Destroy()
    {
        int last = FPolicyQualifiers.getCount() - 1;
        for (int i = 0;i <= last;i ++ )
        {
            Object[] holder = new Object[] {((TElSinglePolicyQualifier)FPolicyQualifiers.getItem(i))};
            SBUtils.freeAndNil(holder);
            TElSinglePolicyQualifier Obj = ((TElSinglePolicyQualifier)holder[0]);
        }
        Object[] listHolder = new Object[] {FPolicyQualifiers};
        SBUtils.freeAndNil(listHolder);
        FPolicyQualifiers = ((ArrayList)listHolder[0]);
        super.Destroy();
    }
}
