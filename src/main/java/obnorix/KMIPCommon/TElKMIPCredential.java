/*
 * Abstract base for KMIP credentials: it keeps only the numeric credential type, while subclasses
 * supply clearing, the isSet check and saving and loading of nodes.
 */
package obnorix.KMIPCommon;

import obnorix.Base.TSBBaseObject;

public abstract class TElKMIPCredential extends TSBBaseObject
{
    public static void fpc_init_typed_consts_helper()
    {
    }

    static 
    {
        fpc_init_typed_consts_helper();
    }

    protected abstract void clear();

    public abstract boolean isSet();

    public abstract void saveToNode(obnorix.KMIPCommon.TElKMIPNode AAttribute);

    public abstract void loadFromNode(obnorix.KMIPCommon.TElKMIPNode AAttribute);

    protected int FCredentialType;

    /**
     * Copies only the type code; subclass fields are left untouched here.
     */
    public void assign(TElKMIPCredential ASource)
    {
        this.FCredentialType = ASource.getCredentialType();
    }

    public int getCredentialType()
    {
        return FCredentialType;
    }


    public TElKMIPCredential()
    {
      super();
    }

    public TElKMIPCredential(int ACredentialType)
    {
      super();
      FCredentialType = ACredentialType;
    }
}
