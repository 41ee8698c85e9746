/*
 * Keeps an ordered list of credentials in an untyped ArrayList. add builds each item through
 * TElKMIPCredentialFactory from a type code. remove, clear and Destroy call Free on the items they
 * drop, so items read from the list stay owned by it.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElKMIPCredentialList extends TSBBaseObject
{
    public static void fpc_init_typed_consts_helper()
    {
    }

    static 
    {
        fpc_init_typed_consts_helper();
    }

    protected ArrayList FItems;

    @Override
    public void Destroy()
    {
        if (FItems.getCount() > 0)
        {
            this.clear();
        }
        Object[] lvItemsRef = {this.FItems};
        SBUtils.freeAndNil(lvItemsRef);
        this.FItems = (ArrayList)lvItemsRef[0];
        super.Destroy();
    }

    public final void assign(TElKMIPCredentialList ASource)
    {
        // The list is emptied first, so a null source leaves it empty; each source item is then
        // rebuilt as a new object of the same type and filled by that object's own assign.
        this.clear();
        if (ASource != null)
        {
            int lvIndex = 0;
            int lvHighBound = ASource.getCount() - 1;
            if (lvHighBound >= 0)
            {
                for (int i = 0; i <= lvHighBound; i++)
                {
                    lvIndex = this.add(ASource.getItemAt(i).getCredentialType());
                    this.getItems(lvIndex).assign(ASource.getItemAt(i));
                }
            }
        }
    }

    protected final TElKMIPCredential getItems(int i)
    {
        TElKMIPCredential result = null;
        // An index at or past the count yields null instead of an exception; getItem and getItemAt
        // share this behaviour.
        if (this.FItems.getCount() <= i)
        {
            result = null;
        }
        else
        {
            result = (TElKMIPCredential)FItems.getItem(i);
        }
        return result;
    }

    public final TElKMIPCredential getItem(int i)
    {
        return this.getItems(i);
    }

    public final int getCount()
    {
        return this.FItems.getCount();
    }

    public final void remove(int index)
    {
        TElKMIPCredential obj = (TElKMIPCredential)(FItems.getItem(index));
        obj.Free();
        FItems.removeAt(index);
    }

    public final int add(int ACredentialType)
    {
        int result = 0;
        // A factory is created for each call and freed in the finally block, whether creation
        // succeeds or throws.
        TElKMIPCredentialFactory lvCredentialFactory = new TElKMIPCredentialFactory();
        try
        {
            result = FItems.add_2(lvCredentialFactory.createInstance(ACredentialType));
        }
        catch (Exception e)
        {
            // A failure is written to the global dumper only when one is installed and its level
            // is not the first ordinal; the original exception is then rethrown to the caller.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, this.getInternalObjectID(), "KMIPCommon", "SBKMIPCommon", "TElKMIPCredentialList", "Add", e.getMessage());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, this.getInternalObjectID(), "KMIPCommon", "SBKMIPCommon", "TElKMIPCredentialList", "Add", "CredentialType: " +SBStrUtils.intToStr(ACredentialType));
            }
            throw e;
        }
        finally
        {
            Object[] lvCredentialFactoryRef = {lvCredentialFactory};
            SBUtils.freeAndNil(lvCredentialFactoryRef);
        }
        return result;
    }

    public final void clear()
    {
        // Each item is freed first, and FItems.clear then drops the references.
        int lvHighBound = FItems.getCount() - 1;
        if (lvHighBound >= 0)
        {
            for (int i = 0; i <= lvHighBound; i++)
            {
                ((TObject)FItems.getItem(i)).Free();
            }
        }
        FItems.clear();
    }

    public final TElKMIPCredential getItemAt(int i)
    {
        return this.getItems(i);
    }

    public TElKMIPCredentialList()
    {
        super();
        FItems = new ArrayList();
    }

}
