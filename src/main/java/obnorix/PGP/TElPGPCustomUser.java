/*
 * Base PGP user record holding its own list of signature copies and a trust packet. addSignature
 * either merges a signature into an existing entry that compares equal or stores a copy, and
 * update routes another user's signatures through it. Each stored signature belongs to the list
 * and is freed by removeSignature, clearSignatures and Destroy. getRevoked looks for a
 * user-revocation signature. The base compare returns false and the base isValidSignature accepts
 * every signature.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElPGPCustomUser extends TObject {
    /**
     * Holds TElPGPSignature objects that this user owns and frees.
     */
    protected ArrayList FSignatures = new ArrayList();
    protected TElPGPTrust FTrust = new TElPGPTrust();
    /**
     * Copied by assign.
     */
    protected boolean FReadOnly = false;

    @Override
    public void Destroy() {
        // Signatures are freed before the list itself, because once the list is gone their
        // references are lost.
        clearLists();
        Object[] Temp = {FSignatures};
        SBUtils.freeAndNil(Temp);
        FSignatures = (ArrayList) Temp[0];

        Temp = new Object[]{FTrust};
        SBUtils.freeAndNil(Temp);
        FTrust = (TElPGPTrust) Temp[0];

        super.Destroy();
    }

    protected void update(TElPGPCustomUser User) {
        int i;
        int i_max;
        // With an empty source list, i_max is -1 and the loop is skipped.
        i_max = User.FSignatures.getCount() - 1;
        i = -1;
        if (i_max >= 0) {
            do {
                i++;
                // Going through addSignature means duplicates are merged instead of stored twice.
                addSignature(User.getSignature(i));
            }
            while (!(i_max <= i));
        }

        //also we'll update embedded trust component
        if ((User.FTrust.FTrust.getFlags() & 0xFF) != 0) {
            // Trust is copied only when the source's flags are non-zero, so an empty trust never
            // overwrites an existing one.
            FTrust.assign(User.FTrust);
        }
    }

    //To work with signatures
    public final int addSignature(TElPGPSignature Signature) {
        TElPGPSignature addedSignature;
        int i;
        int i_max;
        int result;
        result = -1;
        // A rejected signature leaves the list unchanged and returns -1.
        if (isValidSignature(Signature)) {
            i_max = FSignatures.getCount() - 1;
            i = -1;
            if (i_max >= 0) {
                do {
                    i++;
                    // The first stored signature that compares equal absorbs the new one, and its
                    // index is returned.
                    if (Signature.compare(getSignature(i))) {
                        getSignature(i).update(Signature);
                        return i;
                    }
                }
                while (!(i_max <= i));
            }

            // Stores a copy, so the caller keeps ownership of the argument; with three stored
            // signatures and no match, the result is 3.
            addedSignature = new TElPGPSignature();
            addedSignature.assign(Signature);
            result = FSignatures.add_2(addedSignature);
        }

        return result;
    }

    public final boolean removeSignature(int Index) {
        boolean result = false;

        // Fails for any index outside the list, including -1.
        result = (0 <= Index) && (FSignatures.getCount() > Index);
        if (result) {
            // The signature is freed before its slot is removed.
            if (FSignatures.getItem(Index) != null)
                ((TElPGPSignature) FSignatures.getItem(Index)).Free();
            FSignatures.removeAt(Index);
        }

        return result;
    }

    public final boolean removeSignature(TElPGPSignature Signature) {
        int index;
        // indexOf gives -1 when the signature is not stored, and removeSignature then returns
        // false.
        index = FSignatures.indexOf(Signature);
        return removeSignature(index);
    }

    public final TElPGPSignature getSignature(int Index) {
        // Returns null instead of throwing for an out-of-range index.
        if ((Index < 0) || (FSignatures.getCount() <= Index)) {
            return null;
        } else {
            return (TElPGPSignature) FSignatures.getItem(Index);
        }
    }

    public final int getSignatureCount() {
        return FSignatures.getCount();
    }

    //To work with user's lists

    protected final void clearLists() {
        clearSignatures();
    }

    public void assign(TElPGPCustomUser Source) {
        int i;
        int i_max;
        TElPGPSignature signature;

        // The parameter is already typed TElPGPCustomUser, so this check fails only for null.
        if (!(Source instanceof TElPGPCustomUser)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }

        i_max = Source.FSignatures.getCount() - 1;
        i = -1;
        if (i_max >= 0) {
            do {
                i++;
                signature = new TElPGPSignature();
                // Each signature is deep-copied, so the two users never share signature objects.
                signature.assign((TElPGPSignature) Source.FSignatures.getItem(i));
                FSignatures.add_2(signature);
            }
            while (!(i_max <= i));
        }

        // Unlike update, trust is copied whatever its flags.
        FTrust.assign(Source.FTrust);

        FReadOnly = Source.FReadOnly;
    }

    public void assignTo(TElPGPCustomUser Target) {
        if (!(Target instanceof TElPGPCustomUser)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }

        Target.assign(this);
    }

    public final boolean getRevoked() {
        boolean result;
        int i;
        result = false;
        // Stops at the first user revocation; a user with no signatures is not revoked.
        for (i = 0; i < getSignatureCount(); i++) {
            if (getSignature(i).isUserRevocation()) {
                result = true;
                break;
            }
        }

        return result;
    }

    public final void clearSignatures() {
        int i;
        for (i = 0; i < FSignatures.getCount(); i++) {
            ((TElPGPSignature) FSignatures.getItem(i)).Free();
        }

        // Clears the list only after each entry has been freed.
        FSignatures.clear();
    }

    public static TElPGPCustomUser create(Class<? extends TElPGPCustomUser> _theClass) {
        // Calls the class method create__fpcvirtualclassmethod__ by name on the given class and
        // casts its result.
        return (new CreateProcVar(_theClass,
                "create__fpcvirtualclassmethod__", new Class[]{Class.class}).invoke());
    }

    public static TElPGPCustomUser create__fpcvirtualclassmethod__(Class<? extends TElPGPCustomUser> _theClass) {
        return new TElPGPCustomUser();
    }

    protected boolean compare(TElPGPCustomUser user) {
        // The base version matches no other user.
        return false;
    }

    /**
     * The base version accepts every signature, so addSignature never returns -1 here.
     */
    protected boolean isValidSignature(TElPGPSignature Signature) {
        boolean result;
        result = true;
        return result;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    private final static class CreateProcVar extends FpcBaseProcVarType {
        public CreateProcVar() {
            super();
        }

        public CreateProcVar(Object AObj, String AName, Class[] AParams) {
            super(AObj, AName, AParams);
        }

        public CreateProcVar(TMethod m) {
            super(m);
        }

        public final TElPGPCustomUser invoke() {
            return (TElPGPCustomUser) (invokeObjectFunc(new Object[0]));
        }
    }
}
