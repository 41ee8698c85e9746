/*
 * Holds a list of TElACTargets entries. loadFromTag fills the list from a SEQUENCE, and saveToTag
 * writes it back into one, with each entry in its own constructed child. Destroy frees each entry
 * still in the list before freeing the list itself. The index-based accessors return null for, or
 * ignore, indexes out of range.
 */
package obnorix.Base;

public class TElACProxyInfo extends TSBBaseObject {
    protected ArrayList FTargets = new ArrayList();

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy() {
        int i;
        {
            // Inclusive loop from 0 to count minus 1; when the list is empty, stop is -1 and the
            // body never runs.
            i = 0;
            int stop = FTargets.getCount() - 1;
            if (i <= stop) {
                do {
                    ((TElACTargets)(FTargets.getItem(i))).Free();
                } while (i++ < stop);
            }
        }
        Object[] os = {FTargets};
        SBUtils.freeAndNil(os);
        FTargets = (ArrayList) os[0];
        super.Destroy();
    }

    final public void loadFromTag(TElASN1ConstrainedTag tag) {
        int i = 0;
        TElACTargets t;

        // load targets.
        if (!tag.checkType((byte) 48, true)) {
            // The outer tag must be a constructed SEQUENCE (0x30), otherwise format error 37377 is
            // raised.
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        }

        // load targets sequence.
        {
            i = 0;
            int stop = tag.getCount() - 1;
            if (i <= stop) {
                do {
                    // Each field becomes a new entry that is added only after it loads. On failure
                    // the entry is freed and the exception rethrown, so entries loaded earlier
                    // stay in the list.
                    t = new TElACTargets();
                    try {
                        t.loadFromTag((TElASN1ConstrainedTag)(tag.getField(i)));
                        FTargets.add(t);
                    }  catch (Throwable e) {
                        Object[] os = {t};
                        SBUtils.freeAndNil(os);
                        t = (TElACTargets) os[0];
                        throw e;
                    }
                } while (i++ < stop);
            }
        }
    }

    final public void saveToTag(TElASN1ConstrainedTag tag) {
        int i = 0;
        TElASN1ConstrainedTag t;

        tag.setTagId((byte) 48);

        // save TL.
        {
            i = 0;
            int stop = FTargets.getCount() - 1;
            if (i <= stop) {
                do {
                    // One constructed child is added per entry, in list order; an empty list
                    // leaves an empty SEQUENCE.
                    t = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));
                    ((TElACTargets)(FTargets.getItem(i))).saveToTag(t);
                } while (i++ < stop);
            }
        }
    }

    final public TElACTargets getTarget(int index) {
        TElACTargets result = null;
        // A negative or too-large index yields null instead of an exception.
        if ((index < 0) || (FTargets.getCount() <= index)) {
            result = null;
        }
        else {
            result = (TElACTargets)(FTargets.getItem(index));
        }
        return result;
    }

    final public int getTargetsCount() {
        int result = 0;
        result = FTargets.getCount();
        return result;
    }

    final public int addTargets(TElACTargets targets) {
        int result = 0;
        result = FTargets.add_2(targets);
        return result;
    }

    final public void removeTargets(int index) {
        // An out-of-range index is ignored without error.
        if ((index >= 0) && (FTargets.getCount() > index)) {
            FTargets.removeAt(index);
        }
    }

    static public void fpc_init_typed_consts_helper() {
    }

}
