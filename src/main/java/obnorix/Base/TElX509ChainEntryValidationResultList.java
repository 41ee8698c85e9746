/*
 * Owns a list of chain-entry results and can skip duplicates when adding. add either returns the
 * index of an existing identical result or creates and appends a new one. remove, clear and
 * Destroy free each result they drop, so a result must not be used after it leaves the list.
 * Destroy calls clear before releasing the list so that every result held at that point is freed.
 */
package obnorix.Base;

public class TElX509ChainEntryValidationResultList
        extends TSBBaseObject {
    static {
        fpc_init_typed_consts_helper();
    }

    protected ArrayList FList;

    public TElX509ChainEntryValidationResultList() {
        super();
        FList = new ArrayList();
    }

    @Override
    public void Destroy() {
        Object[] os;
        clear();
        os = new Object[]{FList};
        SBUtils.freeAndNil(os);
        FList = (ArrayList) os[0];
        super.Destroy();
    }

    /**
     * Returns the index of the matching or newly added entry, so callers get a usable index either
     * way.
     */
    public final int add(TElX509Certificate cert, TSBCertificateValidity validity, int reason, boolean trusted, boolean doContinue, boolean checkForDups) {
        int Result;
        int i;
        Result = -1;
        // A match needs a non-null stored certificate that sameCertificate accepts, plus equal
        // validity ordinal, reason, continue flag and trust flag. Entries stored with a null
        // certificate therefore never match and are always added again.
        if (checkForDups) {
            {
                i = 0;
                int stop = getCount() - 1;
                if (i <= stop) {
                    do {
                        {
                            if (((TElX509ChainEntryValidationResult) FList.getItem(i)).getCertificate() != null && ((TElX509ChainEntryValidationResult) FList.getItem(i)).getCertificate().sameCertificate(cert) && validity.fpcOrdinal() == ((TElX509ChainEntryValidationResult) FList.getItem(i)).getValidity().fpcOrdinal() && reason == ((TElX509ChainEntryValidationResult) FList.getItem(i)).getReason() && doContinue == ((TElX509ChainEntryValidationResult) FList.getItem(i)).getDoContinue() && trusted == ((TElX509ChainEntryValidationResult) FList.getItem(i)).getTrusted()) {
                                Result = i;
                                // Stops at the first match, so among several equal entries the
                                // lowest index is returned.
                                break;
                            }
                        }
                        i++;
                    } while (!(i > stop));
                }
            }
        }
        // Still -1 when duplicate checking was off or found nothing, so a new result object is
        // built and its list position is returned.
        if (Result == -1) {
            Result = FList.add_2((Object) new TElX509ChainEntryValidationResult(cert, validity, reason, trusted, doContinue));
        }
        return Result;
    }

    public final void remove(int index) {
        ((TElX509ChainEntryValidationResult) FList.getItem(index)).Free();
        FList.removeAt(index);
    }

    public final void clear() {
        int i;
        {
            i = 0;
            int stop = FList.getCount() - 1;
            if (i <= stop) {
                do {
                    {
                        ((TElX509ChainEntryValidationResult) FList.getItem(i)).Free();
                    }
                    i++;
                } while (!(i > stop));
            }
        }
        // Runs only after every entry has been freed, so the list never holds freed objects
        // between calls.
        FList.clear();
    }

    protected final TElX509ChainEntryValidationResult getValidationResult(int index) {
        return ((TElX509ChainEntryValidationResult) FList.getItem(index));
    }

    public final int getCount() {
        return FList.getCount();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Public route to getValidationResult; the index is passed straight to the list without a
     * range check here.
     */
    public final TElX509ChainEntryValidationResult getValidationResults(int index) {
        return getValidationResult(index);
    }
}
