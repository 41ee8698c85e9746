/*
 * Keeps an ordered list of entries, each pairing a certificate with a trusted flag. The list owns
 * the entries: remove, clear and Destroy free them. add can search for an entry that already holds
 * the same certificate and return its index instead of appending a duplicate.
 */
package obnorix.Base;

public class TElX509CACertificateList extends TSBBaseObject
{
    
    protected ArrayList FEntries = new ArrayList();

    
    protected final TElX509CACertificateListEntry  getEntry(int index)
    {
        return (TElX509CACertificateListEntry) FEntries.getItem(index);
    }

    
    public void Destroy()
    {
        clear();
        Object[] buf;
        buf = new Object[1];
        buf[0] = FEntries;
        SBUtils.freeAndNil(buf);
        FEntries = (ArrayList) buf[0];
        super.Destroy();
    }

    
    public final void remove(int index)
    {
        ((TElX509CACertificateListEntry) FEntries.getItem(index)).Free();
        // The entry is freed before its slot is removed, and later indices shift down by one.
        FEntries.removeAt(index);
    }

    
    public final void clear()
    {
        int last;
        int i;
        
        last = FEntries.getCount() - 1;
        if (last >= 0)
        {
            i = -1;
            do
            {
                i++;
                ((TElX509CACertificateListEntry) FEntries.getItem(i)).Free();
            }
            while (! (last <= i));
        }
        FEntries.clear();
    }

    
    public final int add(TElX509Certificate cert, boolean blFoundCertTrusted, boolean check)
    {
        int result;
        int last;
        int i;
        boolean v;
        TElX509CACertificateListEntry e;
        boolean found;
        int foundIdx;
        i = -1;
        foundIdx = -1;
        found = false;
        // With check false no search is made, so the same certificate can be listed more than
        // once.
        if (check)
        {
            last = getCount() - 1;
            if (last >= 0)
            {
                i = -1;
                do
                {
                    i++;
                    if (getEntries(i).getCertificate().sameCertificate(cert))
                    {
                        found = true;
                        v = blFoundCertTrusted;
                        // A match can only raise the trusted flag to true, never clear it, so
                        // adding a trusted copy of a known untrusted certificate upgrades the
                        // existing entry.
                        if (v)
                            getEntries(i).FTrusted = true;
                        foundIdx = i;
                        break;
                    }
                }
                while (! (last <= i));
            }
        }
        if (! found)
        {
            e = new TElX509CACertificateListEntry(cert, blFoundCertTrusted);
            result = FEntries.add_2(e);
        }
        else
        {
            // The existing index is returned and the passed certificate is not stored.
            result = foundIdx;
        }
        return result;
    }

    
    public final int getCount()
    {
        int result;
        result = FEntries.getCount();
        return result;
    }

    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }

    public final TElX509CACertificateListEntry getEntries(int index)
    {
        return getEntry(index);
    }
}
