/*
 * Wraps a PGP public key and an optional PGP secret key as an SSH key of format kfPGP. The import
 * methods copy the given key into an object this key owns, set the SSH algorithm from the PGP
 * algorithm, and mark the key private whenever a secret key is held. copy pushes the held PGP keys
 * into another such key.
 */
package obnorix.PGPSSH;

import obnorix.Base.TSBObject;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TSBSSHKeyFormat;

public class TElSSHPGPKey extends TElSSHKey {
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Either field may be null: clear resets both, and the import methods create them on first
     * use.
     */
    protected TElPGPPublicKey FPGPPublicKey;
    protected TElPGPSecretKey FPGPSecretKey;

    @Override
    public void clear() {
        super.clear();
        FPGPPublicKey = null;
        FPGPSecretKey = null;
    }

    @Override
    public void copy(TSBObject aObject) {
        super.copy(aObject);

        // The target is aObject.value. If this key lacks a PGP key, the target keeps its own; if
        // the target lacks one, it is created before assignTo fills it.
        if (aObject.value instanceof TElSSHPGPKey) {
            if (FPGPPublicKey != null) {
                if (((TElSSHPGPKey) aObject.value).FPGPPublicKey == null) {
                    ((TElSSHPGPKey) aObject.value).FPGPPublicKey = new TElPGPPublicKey();
                }

                FPGPPublicKey.assignTo(((TElSSHPGPKey) aObject.value).FPGPPublicKey);
            }

            if (FPGPSecretKey != null) {
                if (((TElSSHPGPKey) aObject.value).FPGPSecretKey == null) {
                    ((TElSSHPGPKey) aObject.value).FPGPSecretKey = new TElPGPSecretKey();
                }

                FPGPSecretKey.assignTo(((TElSSHPGPKey) aObject.value).FPGPSecretKey);
            }

        }
    }

    public final void importPublicKey(TElPGPPublicKey aKey) {
        if (FPGPPublicKey == null) {
            FPGPPublicKey = new TElPGPPublicKey();
        }

        aKey.assignTo(FPGPPublicKey);
        // PGP algorithm 17 (DSA) maps to DSS (1), everything else to RSA (0)
        if (!(FPGPPublicKey.getPublicKeyAlgorithm() == 17)) {
            FAlgorithm = 0;
        } else {
            FAlgorithm = 1;
        }

        FKeyFormat = TSBSSHKeyFormat.kfPGP;
        // A secret key imported earlier keeps the key private, so the import order does not clear
        // the flag.
        if (FPGPSecretKey == null) {
            FIsPrivate = false;
        } else {
            FIsPrivate = true;
        }

    }

    public final void importSecretKey(TElPGPSecretKey aKey) {
        if (FPGPSecretKey == null) {
            FPGPSecretKey = new TElPGPSecretKey();
        }

        aKey.assignTo(FPGPSecretKey);
        // PGP algorithm 17 (DSA) maps to DSS (1), everything else to RSA (0)
        if (!(FPGPSecretKey.getPublicKeyAlgorithm() == 17)) {
            FAlgorithm = 0;
        } else {
            FAlgorithm = 1;
        }

        FKeyFormat = TSBSSHKeyFormat.kfPGP;
        // FPGPSecretKey was set just above, so this always marks the key private.
        if (FPGPSecretKey == null) {
            FIsPrivate = false;
        } else {
            FIsPrivate = true;
        }

    }

    public TElPGPPublicKey getPGPPublicKey() {
        return FPGPPublicKey;
    }

    public TElPGPSecretKey getPGPSecretKey() {
        return FPGPSecretKey;
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
