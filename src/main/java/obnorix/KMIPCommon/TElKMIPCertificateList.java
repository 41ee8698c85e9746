/*
 * Keeps an ordered list that owns its certificate objects. add creates an empty certificate and
 * returns its index for the caller to fill, and remove, clear and Destroy free certificates before
 * dropping them. assign rebuilds the list from deep copies of another list's certificates.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPCertificateList extends TSBBaseObject 
{
    static 
    {
        fpc_init_typed_consts_helper();
    }
    /**
     * Each entry is created by add and freed by remove, clear or Destroy.
     */
    protected ArrayList FCertificates = new ArrayList();

    public void Destroy() 
    {
        if (this.FCertificates.getCount() > 0) 
        {
            this.clear();
        }
        // freeAndNil receives the list through a one-element array so it can release it and hand
        // back the cleared reference.
        Object[] homeObj =  new Object[]{this.FCertificates};
        SBUtils.freeAndNil(homeObj);
        this.FCertificates = (ArrayList)homeObj[0];
        super.Destroy();
    }

    public final void assign(TElKMIPCertificateList list) 
    {
        // Existing certificates are freed first. Passing null leaves the list empty.
        this.clear();
        if (list != null) 
        {
            int i = -1;
            int last = list.getCount() - 1;
            if (last >= 0) 
            {
                do 
                {
                    ++i;
                    // Each source certificate is copied into a freshly added item, so both lists
                    // hold separate objects.
                    this.getItems(this.add()).assign(list.tElKMIPCertificateList$Items$public$getter$825(i));
                } while (last > i);
            }
        }

    }

    protected final TElKMIPCertificateObject getItems(int index) 
    {
        // An index at or past the count yields null. For example, index 2 on a two-item list
        // returns null.
        TElKMIPCertificateObject result = this.FCertificates.getCount() <= index
                ? null
                : ((TElKMIPCertificateObject)this.FCertificates.getItem(index));
        return result;
    }

    public final TElKMIPCertificateObject getItem(int index) 
    {
        TElKMIPCertificateObject result = this.getItems(index);
        return result;
    }

    public final int getCount() 
    {
        int result = this.FCertificates.getCount();
        return result;
    }

    public final void remove(int index) 
    {
        ((TElKMIPCertificateObject)this.FCertificates.getItem(index)).Free();
        // The certificate is freed first, then its slot is removed, which shifts later items down
        // by one.
        this.FCertificates.removeAt(index);
    }

    public final int add() 
    {
        int result = this.FCertificates.add_2(new TElKMIPCertificateObject());
        return result;
    }

    public final void clear() 
    {
        int i = -1;
        int last = this.FCertificates.getCount() - 1;
        if (last >= 0) 
        {
            do 
            {
                ++i;
                ((TObject)this.FCertificates.getItem(i)).Free();
            } while (last > i);
        }

        // Every certificate is freed in index order before the list is emptied.
        this.FCertificates.clear();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }

    public final TElKMIPCertificateObject tElKMIPCertificateList$Items$public$getter$825(int index) 
    {
        TElKMIPCertificateObject result = this.getItems(index);
        return result;
    }
}
