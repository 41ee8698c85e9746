/*
 * Abstract crypto operation context bound to a provider. Subclasses report the algorithm class and
 * algorithm, expose key, block and digest sizes, mode and padding, keep byte-keyed properties,
 * clone themselves with parameters and estimate output size from input size. The provider is held
 * in the protected FProvider field, which this class never assigns, so it stays null unless a
 * subclass sets it.
 */
package obnorix.Base;

public abstract class TElCustomCryptoContext extends TSBBaseObject
{
    protected TElCustomCryptoProvider FProvider;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    public TElCustomCryptoProvider getCryptoProvider() { return FProvider; }

    public abstract TElCustomCryptoContext clone(TElCPParameters parameters);
    public abstract int getAlgorithmClass();
    public abstract int getAlgorithm();
    public abstract int getKeySize();
    public abstract void setKeySize(int value);
    public abstract int getBlockSize();
    public abstract void setBlockSize(int value);
    public abstract int getDigestSize();
    public abstract void setDigestSize(int value);
    public abstract int getMode();
    public abstract void setMode(int value);
    public abstract int getPadding();
    public abstract void setPadding(int value);
    public abstract void setContextProp(byte[] id, byte[] value);
    public abstract byte[] getContextProp(byte[] id, byte[] defValue);
    public abstract long estimateOutputSize(long inputSize);

    /**
     * Returns the same field as getCryptoProvider, so either accessor can be used.
     */
    public TElCustomCryptoProvider getProvider()
    {
    	return FProvider;
    }
} /* TElCustomCryptoContext */
