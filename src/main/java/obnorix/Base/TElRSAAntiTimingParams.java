/*
 * Keeps a pair of big integers, FVF and FVI, derived from a stored modulus and exponent; each call
 * hands out the current pair and then advances it. init must be called first to store the modulus
 * and exponent. getNextBlindingPair then builds the first pair lazily with prepareBlindingPair,
 * copies the current pair to the caller, and squares both values modulo the modulus with
 * updateBlindingPair. That prepare, copy and update sequence runs under FSharedResource's write
 * lock, and reset clears everything, so init is needed again afterwards.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElRSAAntiTimingParams extends TSBBaseObject {
    /**
     * The current pair; both integers are created in the constructor and released in Destroy.
     */
    protected TLInt FVI;
    protected TLInt FVF;
    protected byte[] FRSAE; //exponent
    protected byte[] FRSAM; //modulus
    /**
     * Set by init and cleared by reset; getNextBlindingPair refuses to run while it is false.
     */
    protected boolean FInitialized;
    /**
     * Records that FVF and FVI hold a pair built by prepareBlindingPair; cleared only by reset.
     */
    protected boolean FPrepared;
    /**
     * Write lock that serialises getNextBlindingPair, which both reads and advances the pair.
     */
    protected TElSharedResource FSharedResource;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElRSAAntiTimingParams() {
        TLInt[] viRef = new TLInt[1];
        SBMath.lCreate(viRef);
        FVI = viRef[0];
        TLInt[] vfRef = new TLInt[1];
        SBMath.lCreate(vfRef);
        FVF = vfRef[0];
        FRSAE = new byte[0];
        FRSAM = new byte[0];
        FInitialized = false;
        FPrepared = false;
        FSharedResource = new TElSharedResource();
    }

    @Override
    public void Destroy() {
        TLInt[] viRef = new TLInt[1];
        viRef[0] = FVI;
        SBMath.lDestroy(viRef);
        FVI = viRef[0];
        TLInt[] vfRef = new TLInt[1];
        vfRef[0] = FVF;
        SBMath.lDestroy(vfRef);
        FVF = vfRef[0];
        Object[] resourceRef = new Object[1];
        resourceRef[0] = FSharedResource;
        SBUtils.freeAndNil(resourceRef);
        FSharedResource = (TElSharedResource) resourceRef[0];
        byte[][] rsaERef = new byte[1][];
        system.fpc_initialize_array_dynarr(rsaERef, 0);
        rsaERef[0] = FRSAE;
        byte[][] rsaMRef = new byte[1][];
        system.fpc_initialize_array_dynarr(rsaMRef, 0);
        rsaMRef[0] = FRSAM;
        SBUtils.releaseArrays(rsaERef, rsaMRef);
        FRSAE = rsaERef[0];
        FRSAM = rsaMRef[0];
        super.Destroy();
    }

    public boolean getInitialized() {
        return FInitialized;
    }

    public final void init(byte[] rsaM, byte[] rsaE) {
        // Stores the modulus and exponent as returned by cloneArray and marks the object
        // initialised; FPrepared is not touched here, so the pair is built on first use.
        FRSAM = SBBufferUtils.cloneArray(rsaM);
        FRSAE = SBBufferUtils.cloneArray(rsaE);
        FInitialized = true;
    }


    public final void reset() {
        // Clearing both flags makes getNextBlindingPair throw until init runs again; the pair is
        // zeroed and the stored arrays emptied.
        FPrepared = false;
        FInitialized = false;
        TLInt[] viRef = new TLInt[1];
        viRef[0] = FVI;
        SBMath.lZero(viRef);
        FVI = viRef[0];
        TLInt[] vfRef = new TLInt[1];
        vfRef[0] = FVF;
        SBMath.lZero(vfRef);
        FVF = vfRef[0];
        FRSAE = new byte[0];
        FRSAM = new byte[0];
    }

    public final void getNextBlindingPair(TLInt vi, TLInt vf) {
        TLInt[] ref;

        // Error 514 is raised before the lock is taken.
        if (!FInitialized)
            throw new EObnoRixError(514, "Anti timing attack parameters are not initialized");
        // The finally block releases the lock even when preparation or copying throws.
        FSharedResource.waitToWrite();
        try {
            if (!FPrepared)
                prepareBlindingPair();

            ref = new TLInt[1];
            ref[0] = vi;
            // The pair is copied out before updateBlindingPair, so the caller gets the current
            // values and the next call sees their squares.
            SBMath.lCopy(ref, FVI);
            vi = ref[0];
            ref = new TLInt[1];
            ref[0] = vf;
            SBMath.lCopy(ref, FVF);
            vf = ref[0];
            updateBlindingPair();
        } finally {
            FSharedResource.done();
        }
    }

    protected final void prepareBlindingPair() {
        boolean zeroGcd;
        TLInt[] ref;
        TLInt m;
        TLInt[] createRef = new TLInt[1];
        SBMath.lCreate(createRef);
        m = createRef[0];

        TLInt e;
        createRef = new TLInt[1];
        SBMath.lCreate(createRef);
        e = createRef[0];

        TLInt d;
        createRef = new TLInt[1];
        SBMath.lCreate(createRef);
        d = createRef[0];

        TLInt t;
        createRef = new TLInt[1];
        SBMath.lCreate(createRef);
        t = createRef[0];

        TLInt zero;
        createRef = new TLInt[1];
        SBMath.lCreate(createRef);
        zero = createRef[0];

        try {
            ref = new TLInt[1];
            ref[0] = m;
            SBMath.pointerToLInt(ref, FRSAM);
            m = ref[0];
            ref = new TLInt[1];
            ref[0] = e;
            SBMath.pointerToLInt(ref, FRSAE);
            e = ref[0];
            // Draws a random FVF whose length is one less than lLength(m) and runs lgcd on it and
            // m, repeating until lgcd's third output d equals the freshly created integer in zero;
            // t, its fourth output, feeds the next step.
            do {

                ref = new TLInt[1];
                ref[0] = FVF;
                SBMath.lGenerate(ref, SBMath.lLength(m) - 1);
                FVF = ref[0];
                ref = new TLInt[1];
                ref[0] = d;
                TLInt[] tRef = new TLInt[1];
                tRef[0] = t;
                SBMath.lgcd(FVF, m, ref, tRef);
                d = ref[0];
                t = tRef[0];
                zeroGcd = SBMath.lEqual(d, zero);
            } while (!(zeroGcd));

            ref = new TLInt[1];
            ref[0] = FVI;
            TSBMathProgressFunc progressFuncRef = new TSBMathProgressFunc();
            TSBMathProgressFunc f = progressFuncRef;
            // FVI becomes t raised to e modulo m; a new progress callback object is passed, and
            // the last two arguments are null and false.
            SBMath.lmModPower(t, e, m, ref, f, null, false);
            FVI = ref[0];
        } finally {
            // All five temporaries are destroyed even on failure, and FPrepared is set only after
            // the whole sequence succeeds, so a failed attempt is retried on the next call.
            TLInt[] destroyRef = new TLInt[1];
            destroyRef[0] = m;
            SBMath.lDestroy(destroyRef);
            m = destroyRef[0];
            destroyRef = new TLInt[1];
            destroyRef[0] = e;
            SBMath.lDestroy(destroyRef);
            e = destroyRef[0];
            destroyRef = new TLInt[1];
            destroyRef[0] = d;
            SBMath.lDestroy(destroyRef);
            d = destroyRef[0];
            destroyRef = new TLInt[1];
            destroyRef[0] = t;
            SBMath.lDestroy(destroyRef);
            t = destroyRef[0];
            destroyRef = new TLInt[1];
            destroyRef[0] = zero;
            SBMath.lDestroy(destroyRef);
            zero = destroyRef[0];
        }

        FPrepared = true;
    }

    protected final void updateBlindingPair() {
        TLInt m;
        TLInt[] ref = new TLInt[1];
        SBMath.lCreate(ref);
        m = ref[0];

        TLInt bufInt;
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        bufInt = ref[0];

        try {
            ref = new TLInt[1];
            ref[0] = m;
            // The modulus is rebuilt from FRSAM on every update, because only its byte form is
            // kept between calls.
            SBMath.pointerToLInt(ref, FRSAM);
            m = ref[0];

            // square both blinding values modulo m
            ref = new TLInt[1];
            ref[0] = bufInt;
            // bufInt holds the full product before reduction; for example, with m = 33 and FVI =
            // 5, FVI becomes 25, then on the next update 625 mod 33 = 31.
            SBMath.lMult(FVI, FVI, ref);
            bufInt = ref[0];
            ref = new TLInt[1];
            ref[0] = FVI;
            SBMath.lModEx(bufInt, m, ref);
            FVI = ref[0];

            ref = new TLInt[1];
            ref[0] = bufInt;
            SBMath.lMult(FVF, FVF, ref);
            bufInt = ref[0];
            TLInt[] vfRef = new TLInt[1];
            vfRef[0] = FVF;
            SBMath.lModEx(bufInt, m, vfRef);
            FVF = vfRef[0];
        } finally {
            ref = new TLInt[1];
            ref[0] = m;
            SBMath.lDestroy(ref);
            m = ref[0];
            ref = new TLInt[1];
            ref[0] = bufInt;
            SBMath.lDestroy(ref);
            bufInt = ref[0];
        }
    }

    public static void fpc_init_typed_consts_helper() {}
}
