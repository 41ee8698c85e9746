/*
 * Holds the public and secret key shared by signer implementations and declares the sign, verify
 * and key-generation operations they provide. Keys are set from TLInt values through lCopy or from
 * strings through lInit, and Destroy releases both.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public abstract class TElGOSTSignerBase extends TObject
{



    /**
     * Neither key is created in this class, so both start as null until a setter, an assign method
     * or generate_Keys fills them.
     */
    protected TLInt fPublicKey;
    protected TLInt fSecretKey;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy()
    {
        TLInt[] tmpVarfSecretKey = {this.fSecretKey}; SBMath.lDestroy(tmpVarfSecretKey); this.fSecretKey = tmpVarfSecretKey[0];
        TLInt[] tmpVarfPublicKey = {this.fPublicKey}; SBMath.lDestroy(tmpVarfPublicKey); this.fPublicKey = tmpVarfPublicKey[0];
        super.Destroy();
    }

    public final void setSecretKey(TLInt Value)
    {
        TLInt[] tmpVarfSecretKey = {this.fSecretKey}; SBMath.lCopy(tmpVarfSecretKey, Value); this.fSecretKey = tmpVarfSecretKey[0];
    }

    public final void setPublicKey(TLInt Value)
    {
        TLInt[] tmpVarfPublicKey = {this.fPublicKey}; SBMath.lCopy(tmpVarfPublicKey, Value); this.fPublicKey = tmpVarfPublicKey[0];
    }

    public final void assignSecretKey(String Value)
    {
        TLInt[] tmpVarfSecretKey = {this.fSecretKey}; SBMath.lInit(tmpVarfSecretKey, Value); this.fSecretKey = tmpVarfSecretKey[0];
    }

    public final void assignPublicKey(String Value)
    {
        TLInt[] tmpVarfPublicKey = {this.fPublicKey}; SBMath.lInit(tmpVarfPublicKey, Value); this.fPublicKey = tmpVarfPublicKey[0];
    }

    public static void fpc_init_typed_consts_helper()
    {
    }


    public abstract boolean verify(byte[] dgst, byte[] signature);

    public abstract byte [] sign(byte[] dgst);

    public abstract void generate_Keys();





    /**
     * Returns the stored key object itself, so changes made through it alter this signer's key;
     * getSecretKey behaves the same way.
     */
    public TLInt getPublicKey() {
		return fPublicKey;
	}


	public TLInt getSecretKey() {
		return fSecretKey;
	}


}
