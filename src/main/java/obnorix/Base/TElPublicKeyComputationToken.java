/*
 * Holds the operands and state of one background public-key computation and links its worker
 * thread to the owning calculator. The constructor creates the thread, registers the token with
 * its owner and allocates eight big numbers that the algorithm-specific fields alias. A begin*
 * method loads inputs into the token or into the thread, and resume starts or continues the
 * thread. When the thread ends, onThreadTerminate clears FThread, which getFinished, jWait, cancel
 * and Destroy all poll. Destroy then releases the token from its owner and frees the numbers.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElPublicKeyComputationToken extends TObject
{
    TObject FData;
    TElPublicKeyAsyncCalculator FOwner;
    TElThread FThread;
    /**
     * Copied from the thread's FFinished flag when it ends, so it records whether the work
     * completed, while getFinished only reports that the thread is gone.
     */
    boolean FThreadFinished;
    byte[] FKeyBlob;
    TSBPublicKeyComputationTokenType FTokenType;

    TLInt FElgA; // alias: FPrime, FRSAM, FDSAP
    TLInt FElgP; // aliase: FRSAPrivExp, FDSAQ
    TLInt FElgT1; // aliases: FRSAPrime2, FDSAX
    TLInt FElgT2; // aliases: FRSAExp1, FDSAT1
    TLInt FElgT3; // aliases: FRSAExp2, FDSAR
    TLInt FElgKInv; // aliases: FRSACoeff, FDSAK

    TLInt FPrime; // alias: FElgA, FRSAM, FDSAP
    TLInt FRSAM; // alias: FElgA, FPrime, FDSAP
    TLInt FRSAPrivExp; // alias: FElgP, FDSAQ
    TLInt FRSAPubExp; // alias: FDSAG

    TLInt FRSAPrime1; // alias: FDSAY
    TLInt FRSAPrime2; // alias: FElgT1, FDSAX
    TLInt FRSAExp1; // alias: FElgT2, FDSAT1
    TLInt FRSAExp2; // alias: FElgT3, FDSAR
    TLInt FRSACoeff; // alias: FElgKInv, FDSAK

    TLInt FDSAP; // aliase: FElgA, FPrime, FRSAM
    TLInt FDSAQ; // aliase: FElgP, FRSAPrivExp
    TLInt FDSAG; // aliase: FRSAPubExp
    TLInt FDSAY; // aliase: FRSAPrime1
    TLInt FDSAX; // aliase: FElgT1, FRSAPrime2
    TLInt FDSAT1; // aliase: FElgT2, FRSAExp1
    TLInt FDSAR; // aliase: FElgT3, FRSAExp2
    TLInt FDSAK; // aliase: FElgKInv, FRSACoeff

    /**
     * Eight numbers owned by the token and freed in Destroy; each named field below only points at
     * one slot, e.g. slot 2 is both FRSAPubExp and FDSAG, so only one algorithm's values can live
     * here at a time.
     */
    TLInt [] FLIntArray = new TLInt [8] /* 0..7 */;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * True once onThreadTerminate, or the default constructor, has left FThread null; it says
     * nothing about success, which FThreadFinished holds.
     */
    public final boolean getFinished()
    {
        return FThread == null;
    }

    public void setData(TObject value)
    {
        FData = value;
    }

    public TObject getData()
    {
        return FData;
    }

    public TSBPublicKeyComputationTokenType getTokenType()
    {
        return FTokenType;
    }

    public TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType tokenType, TElPublicKeyAsyncCalculator owner)
    {
        super();
        FThread = new TElPublicKeyComputationThread(this);
        // The thread frees itself on termination; the token learns of it only through
        // onThreadTerminate clearing FThread.
        FThread.setFreeOnTerminate(true);
        FTokenType = tokenType;
        FOwner = owner;
        // Registration with the owner is undone in Destroy through FOwner.release.
        FOwner.addTokenToList(this);

        int i;
        {
            TLInt[] x; x = new TLInt[1]; SBMath.lCreate(x);
            FLIntArray[0] = x[0];
        }
        for (i = 1; i <= 7; i++)
        {
            TLInt[] x; x = new TLInt[1]; SBMath.lCreate(x);
            FLIntArray[i] = x[0];
        }

        FElgA = FLIntArray[0];
        FElgP = FLIntArray[1];
        FElgT1 = FLIntArray[4];
        FElgT2 = FLIntArray[5];
        FElgT3 = FLIntArray[6];
        FElgKInv = FLIntArray[7];

        // The remaining fields are bound to the same objects, not copies: RSA and DSA share slots
        // 0, 1 and 4 to 7 with ElGamal, and the DSA G and Y fields reuse the RSA slots 2 and 3.
        FPrime = FElgA;
        FRSAM = FElgA;
        FRSAPrivExp = FElgP;
        FRSAPubExp = FLIntArray[2];
        FRSAPrime1 = FLIntArray[3];
        FRSAPrime2 = FElgT1;
        FRSAExp1 = FElgT2;
        FRSAExp2 = FElgT3;
        FRSACoeff = FElgKInv;
        FDSAP = FElgA;
        FDSAQ = FElgP;
        FDSAG = FRSAPubExp;
        FDSAY = FRSAPrime1;
        FDSAX = FElgT1;
        FDSAT1 = FElgT2;
        FDSAR = FElgT3;
        FDSAK = FElgKInv;
    }

    @Override
    public void Destroy()
    {
        // A running thread still uses the numbers, so Destroy asks it to terminate and polls every
        // 100 ms until onThreadTerminate clears FThread, and only then frees anything.
        if (FThread != null)
        {
            stop();
            while (FThread != null) SBThreading.sleep(100);
        }
        FOwner.release(this);

        int i;
        for (i = 0; i <= 7; i++)
        {
            // lDestroy gets a one-element holder, and the slot takes back whatever value it leaves
            // there.
            TLInt[] x; x = new TLInt[1]; x[0] = FLIntArray[i]; SBMath.lDestroy(x);
            FLIntArray[i] = x[0];
        }
        FOwner = null;
        super.Destroy();
    }

    /**
     * The prime goes into the token's own slot, while the generator and public value go to the
     * thread; every begin* method casts FThread, so it must be called while the thread still
     * exists, before it has ended.
     */
    protected final void beginElgamalEncryption(TLInt p, TLInt g, TLInt y)
    {
        TLInt[] x;
        x = new TLInt[1]; x[0] = FElgP; SBMath.lCopy(x, p); FElgP = x[0];
        SBMath.lCopy2(((TElPublicKeyComputationThread)(FThread)).FElgG, g);
        SBMath.lCopy2(((TElPublicKeyComputationThread)(FThread)).FElgY, y);
    }

    protected final void beginElgamalSigning(TLInt p, TLInt g)
    {
        TLInt[] x;
        x = new TLInt[1]; x[0] = FElgP; SBMath.lCopy(x, p); FElgP = x[0];
        SBMath.lCopy2(((TElPublicKeyComputationThread)(FThread)).FElgG, g);
    }

    /**
     * Prime, RSA, DSA and ElGamal generation setups only pass the bit size on to the thread.
     */
    protected final void beginPrimeGeneration(int bits)
    {
        ((TElPublicKeyComputationThread)(FThread)).FBits = bits;
    }

    protected final void beginDSASigning(TLInt p, TLInt q, TLInt g)
    {
        {
            TLInt[] x; x = new TLInt[1]; x[0] = FDSAP; SBMath.lCopy(x, p); FDSAP = x[0];
        }
        {
            TLInt[] x; x = new TLInt[1]; x[0] = FDSAQ; SBMath.lCopy(x, q); FDSAQ = x[0];
        }
        SBMath.lCopy2(((TElPublicKeyComputationThread)(FThread)).FElgG, g);
    }

    protected final void beginRSAGeneration(int bits)
    {
        ((TElPublicKeyComputationThread)(FThread)).FBits = bits;
    }

    protected final void beginDSAGeneration(int bits)
    {
        ((TElPublicKeyComputationThread)(FThread)).FBits = bits;
    }

    protected final void beginElgamalGeneration(int bits)
    {
        ((TElPublicKeyComputationThread)(FThread)).FBits = bits;
    }

    protected final void resume()
    {
        // Does nothing once the thread has ended.
        if (FThread != null)
            FThread.resume();
    }

    protected final void stop()
    {
        if (FThread != null)
            FThread.terminate();
    }

    /**
     * Blocks the caller, checking every 50 ms, until the terminate callback has run; it does not
     * request termination itself.
     */
    protected final void jWait()
    {
        while (FThread != null) SBThreading.sleep(50);
    }

    /**
     * Thread termination callback: sender must be the computation thread, whose FFinished is saved
     * before the reference is dropped, and dropping it is what releases every waiting loop.
     */
    final void onThreadTerminate(TObject sender)
    {
        FThreadFinished = ((TElPublicKeyComputationThread)(sender)).FFinished;
        FThread = null;
    }

    /**
     * Requests termination and then blocks until the thread is gone; has no effect if the thread
     * has already ended.
     */
    public final void cancel() throws InterruptedException
    {
        if (FThread != null)
        {
            FThread.terminate();
            jWait();
        }
    }

    /**
     * Creates no thread, owner link or numbers, so the token reads as finished and its slots are
     * null.
     */
    public TElPublicKeyComputationToken()
    {
    }

    /**
     * Empty hook run by the static initializer.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

};
