/*
 * Runs one public-key computation on a background thread for a TElPublicKeyComputationToken owner.
 * execute reads the owner's token type and calls at most one routine. That routine reads its
 * inputs from the owner's fields and from this thread's FElgG, FElgY and FBits, and writes its
 * results back into the owner's fields. The routines cover ElGamal encryption and signing steps, a
 * DSA signing step, prime generation, and RSA, DSA and ElGamal key generation. Long SBMath and
 * key-generation calls receive progressHandler as a callback that answers false once termination
 * is requested; each routine sets FFinished only on success, and execute then notifies the owner
 * through onThreadTerminate.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class TElPublicKeyComputationThread extends TElThread {

    /**
     * Requested key or prime size in bits, read by primeGeneration, rsaGeneration, dsaGeneration
     * and elgamalGeneration. No constructor here assigns it, so it stays 0 unless set before the
     * thread runs.
     */
    int FBits;
    /**
     * Token that supplies the operation type and inputs and receives every result. The
     * suspended-flag and no-argument constructors leave it null, while execute dereferences it on
     * every run, so it must be set before execute starts.
     */
    TElPublicKeyComputationToken FOwner = null;
    /**
     * Base for the modular powers in elgamalEncrypt, elgamalSign and dsaSign. It is allocated by
     * the two main constructors and released in Destroy; nothing in this class writes a value into
     * it, so it must be filled before the thread starts.
     */
    TLInt FElgG;
    /**
     * Second base, used only by elgamalEncrypt to compute FElgY^R mod P into the owner's FElgT1;
     * it has the same allocation and release as FElgG.
     */
    TLInt FElgY;
    /**
     * Success flag, false from construction and set true only as the last step of a routine that
     * completed. A routine that returns after a handled exception, or throws, leaves it false.
     */
    boolean FFinished;

    /**
     * Creates a thread with no owner and passes the suspended flag to TElThread; create reaches
     * this constructor.
     */
    public TElPublicKeyComputationThread(boolean suspended) {
        super(suspended);

        TLInt[] elgGRef = new TLInt[1];
        SBMath.lCreate(elgGRef);
        FElgG = elgGRef[0];

        TLInt[] elgYRef = new TLInt[1];
        SBMath.lCreate(elgYRef);
        FElgY = elgYRef[0];


        FFinished = false;
    }

    /**
     * Binds the thread to its owner and always passes true to TElThread, so the thread starts
     * suspended and FBits, FElgG and FElgY can be set before it is resumed.
     */
    public TElPublicKeyComputationThread(TElPublicKeyComputationToken Owner) {
        super(true);
        FOwner = Owner;

        TLInt[] elgGRef = new TLInt[1];
        SBMath.lCreate(elgGRef);
        FElgG = elgGRef[0];

        TLInt[] elgYRef = new TLInt[1];
        SBMath.lCreate(elgYRef);
        FElgY = elgYRef[0];


        FFinished = false;
    }

    /**
     * Releases the two TLInt values allocated by the constructors, keeping whatever lDestroy
     * leaves in each holder, and then lets TElThread do its own cleanup.
     */
    @Override
    public void Destroy() {
        TLInt[] elgGRef = new TLInt[1];
        elgGRef[0] = FElgG;
        SBMath.lDestroy(elgGRef);
        FElgG = elgGRef[0];


        TLInt[] elgYRef = new TLInt[1];
        elgYRef[0] = FElgY;
        SBMath.lDestroy(elgYRef);
        FElgY = elgYRef[0];

        super.Destroy();
    }

    /**
     * Thread body: picks the routine from the owner's token type, routes any exception through
     * defaultExceptionHandler, and then notifies the owner.
     */
    @Override
    protected void execute() {
        try {

            dispatch:
            do {
                // The ordinal is walked down one step per case; for example, ordinal 3 becomes 2,
                // 1 and then 0 after three subtractions and reaches primeGeneration. The order is
                // 0 elgamalEncrypt, 1 elgamalSign, 2 dsaSign, 3 primeGeneration, 4 dsaGeneration,
                // 5 rsaGeneration, 6 elgamalGeneration; a negative ordinal or one above 6 runs
                // nothing and falls through to the notification.
                int V = FOwner.FTokenType.fpcOrdinal();
                int v = V;
                if (v >= 0) {
                    V = v - 0;
                    if (V == 0) {
                        elgamalEncrypt();
                        break dispatch;
                    }
                    v = V - 1;
                    V = v;
                    if (V == 0) {
                        elgamalSign();
                        break dispatch;
                    }
                    v = V - 1;
                    V = v;
                    if (V == 0) {
                        dsaSign();
                        break dispatch;
                    }
                    v = V - 1;
                    V = v;
                    if (V == 0) {
                        primeGeneration();
                        break dispatch;
                    }
                    v = V - 1;
                    V = v;
                    if (V == 0) {
                        dsaGeneration();
                        break dispatch;
                    }
                    v = V - 1;
                    V = v;
                    if (V == 0) {
                        rsaGeneration();
                        break dispatch;
                    }
                    v = V - 1;
                    V = v;
                    if (V == 0) {
                        elgamalGeneration();
                        break dispatch;
                    }
                }
            } while (false);
        } catch (Exception E) {
            // The exception is rethrown only when the handler returns true, and in that case
            // onThreadTerminate below is skipped. Otherwise the exception is swallowed and the
            // owner is notified as on a normal finish.
            if (SBBaseClasses.defaultExceptionHandler(E, ""))
                throw E;
        }
        // Runs after every routine, whether it succeeded or not, unless the exception was
        // rethrown. FFinished tells the two outcomes apart.
        FOwner.onThreadTerminate(this);
    }

    /**
     * Progress callback handed to the SBMath and key-generation calls through TSBMathProgressFunc,
     * which looks it up by name with a single TObject parameter, so renaming it means changing
     * every such string. It answers false once termination has been requested on this thread and
     * true otherwise.
     */
    final boolean progressHandler(TObject Sender) {
        if (getTerminated())
            return false;
        return true;
    }

    /**
     * Picks a random odd R, not greater than the owner's P, whose lgcd test against P minus One1
     * yields one. It then writes G^R mod P into the owner's FElgA and Y^R mod P into the owner's
     * FElgT1.
     */
    final void elgamalEncrypt() {

        TLInt[] RRef = new TLInt[1];
        SBMath.lCreate(RRef);
        TLInt R = RRef[0];

        TLInt[] PSub1Ref = new TLInt[1];
        SBMath.lCreate(PSub1Ref);
        TLInt PSub1 = PSub1Ref[0];

        TLInt[] DummyCommonRef = new TLInt[1];
        SBMath.lCreate(DummyCommonRef);
        TLInt DummyCommon = DummyCommonRef[0];

        TLInt[] One1Ref = new TLInt[1];
        SBMath.lCreate(One1Ref);
        TLInt One1 = One1Ref[0];

        try {
            // Retries with a fresh R until the first lgcd output, stored in the owner's FElgT1, is
            // the single digit 1. FElgT1 is only scratch here and is overwritten by the second
            // modular power.
            do {
                TLInt[] RGenRef = new TLInt[1];
                RGenRef[0] = R;
                // R gets as many digits as P and can therefore exceed P, so the loop below halves
                // it until it is no longer greater.
                SBMath.lGenerate(RGenRef, FOwner.FElgP.Length);
                R = RGenRef[0];

                while (SBMath.lGreater(R, FOwner.FElgP)) {
                    TLInt[] RRef1 = new TLInt[1];
                    RRef1[0] = R;
                    SBMath.lShr(RRef1);
                    R = RRef1[0];
                }
                // Setting the lowest bit makes R odd; for example, a low digit of 6 becomes 7.
                R.Digits[0] = R.Digits[0] | 1;

                TLInt[] PSub1Ref1 = new TLInt[1];
                PSub1Ref1[0] = PSub1;

                // PSub1 is recomputed from P and One1 on each pass; only R changes between passes.
                SBMath.lSub(FOwner.FElgP, One1, PSub1Ref1);
                PSub1 = PSub1Ref1[0];

                TLInt[] ElgT1Ref = new TLInt[1];
                ElgT1Ref[0] = FOwner.FElgT1;

                TLInt[] DummyCommonRef1 = new TLInt[1];
                DummyCommonRef1[0] = DummyCommon;

                SBMath.lgcd(R, PSub1, ElgT1Ref, DummyCommonRef1);

                FOwner.FElgT1 = ElgT1Ref[0];
                DummyCommon = DummyCommonRef1[0];
            }
            while (!(FOwner.FElgT1.Length == 1 && FOwner.FElgT1.Digits[0] == 1));

            try {
                TLInt[] ElgARef = new TLInt[1];
                ElgARef[0] = FOwner.FElgA;

                // First result: FElgG raised to R modulo P, stored in FElgA, with progressHandler
                // as the callback.
                SBMath.lmModPower(FElgG, R, FOwner.FElgP, ElgARef, new TSBMathProgressFunc(this, "progressHandler", new Class[]{TObject.class}), null, true);

                FOwner.FElgA = ElgARef[0];

                TLInt[] ElgT1Ref1 = new TLInt[1];
                ElgT1Ref1[0] = FOwner.FElgT1;

                // The second result reuses the same R with FElgY as the base and replaces the
                // scratch value that the loop left in FElgT1.
                SBMath.lmModPower(FElgY, R, FOwner.FElgP, ElgT1Ref1, new TSBMathProgressFunc(this, "progressHandler", new Class[]{TObject.class}), null, true);

                FOwner.FElgT1 = ElgT1Ref1[0];
            } catch (Exception FatalException) {
                // If the handler returns false, the routine returns early and FFinished stays
                // false; the finally block still destroys the four locals.
                if (SBBaseClasses.defaultExceptionHandler(FatalException, ""))
                    throw FatalException;
                return;
            }
            FFinished = true;
        } finally {
            // All four local TLInt values are destroyed here whether the routine finished,
            // returned early or threw.
            TLInt[] RRef1 = new TLInt[1];
            RRef1[0] = R;
            SBMath.lDestroy(RRef1);
            R = RRef1[0];

            TLInt[] PSub1Ref11 = new TLInt[1];
            PSub1Ref11[0] = PSub1;
            SBMath.lDestroy(PSub1Ref11);
            PSub1 = PSub1Ref11[0];

            TLInt[] DummyCommonRef11 = new TLInt[1];
            DummyCommonRef11[0] = DummyCommon;
            SBMath.lDestroy(DummyCommonRef11);
            DummyCommon = DummyCommonRef11[0];

            TLInt[] One1Ref1 = new TLInt[1];
            One1Ref1[0] = One1;
            SBMath.lDestroy(One1Ref1);
            One1 = One1Ref1[0];
        }
    }

    /**
     * Chooses a random odd R, not greater than P, that passes the lgcd test against the owner's
     * FElgT2. It keeps the other lgcd output in the owner's FElgKInv and writes G^R mod P into
     * FElgA.
     */
    final void elgamalSign() {

        TLInt[] RRef = new TLInt[1];
        SBMath.lCreate(RRef);
        TLInt R = RRef[0];

        TLInt[] DummyCommonRef = new TLInt[1];
        SBMath.lCreate(DummyCommonRef);
        TLInt DummyCommon = DummyCommonRef[0];

        TLInt[] TempRef = new TLInt[1];
        SBMath.lCreate(TempRef);
        TLInt Temp = TempRef[0];

        try {
            TLInt[] ElgT2Ref1 = new TLInt[1];
            ElgT2Ref1[0] = FOwner.FElgT2;

            // FElgT2 is set from P and the freshly created Temp before the loop, and is then used
            // unchanged as the second lgcd operand for every candidate R.
            SBMath.lSub(FOwner.FElgP, Temp, ElgT2Ref1);
            FOwner.FElgT2 = ElgT2Ref1[0];

            // The loop ends when DummyCommon, the third lgcd output, is the single digit 1.
            // FElgKInv therefore holds the fourth output computed for the accepted R.
            do {
                TLInt[] RRef1 = new TLInt[1];
                RRef1[0] = R;
                SBMath.lGenerate(RRef1, FOwner.FElgP.Length);
                R = RRef1[0];

                // R is shaped as in elgamalEncrypt: halved while greater than P, then its low bit
                // is forced on.
                while (SBMath.lGreater(R, FOwner.FElgP)) {
                    TLInt[] Temp1 = new TLInt[1];
                    Temp1[0] = R;
                    SBMath.lShr(Temp1);
                    R = Temp1[0];
                }
                R.Digits[0] = R.Digits[0] | 1;

                TLInt[] DummyCommonRef1 = new TLInt[1];
                DummyCommonRef1[0] = DummyCommon;

                TLInt[] ElgKinvRef = new TLInt[1];
                ElgKinvRef[0] = FOwner.FElgKInv;

                SBMath.lgcd(R, FOwner.FElgT2, DummyCommonRef1, ElgKinvRef);

                DummyCommon = DummyCommonRef1[0];
                FOwner.FElgKInv = ElgKinvRef[0];
            }
            while (!(DummyCommon.Length == 1 && DummyCommon.Digits[0] == 1));

            try {
                TLInt[] ElgARef = new TLInt[1];
                ElgARef[0] = FOwner.FElgA;

                // Only FElgA is computed here; FFinished is set once this call returns without
                // error.
                SBMath.lmModPower(FElgG, R, FOwner.FElgP, ElgARef, new TSBMathProgressFunc(this, "progressHandler", new Class[]{TObject.class}), this, true);

                FOwner.FElgA = ElgARef[0];
            } catch (Exception FatalException) {
                if (SBBaseClasses.defaultExceptionHandler(FatalException, ""))
                    throw FatalException;

                return;
            }
            FFinished = true;
        } finally {
            TLInt[] RRef1 = new TLInt[1];
            RRef1[0] = R;
            SBMath.lDestroy(RRef1);
            R = RRef1[0];

            TLInt[] DummyCommonRef1 = new TLInt[1];
            DummyCommonRef1[0] = DummyCommon;
            SBMath.lDestroy(DummyCommonRef1);
            DummyCommon = DummyCommonRef1[0];

            TLInt[] TempRef1 = new TLInt[1];
            TempRef1[0] = Temp;
            SBMath.lDestroy(TempRef1);
            Temp = TempRef1[0];
        }
    }

    /**
     * Generates a prime into the owner's FPrime. The TLInt object itself is passed rather than a
     * one-element holder, so the result can reach the owner only through changes to that object.
     */
    final void primeGeneration() {
        try {
            // FBits >>> 5 divides the bit count by 32 with truncation; for example, 1024 gives 32
            // and 1000 gives 31.
            SBMath.lGenPrime(FOwner.FPrime, FBits >>> 5, false, new TSBMathProgressFunc(this, "progressHandler", new Class[]{TObject.class}), null, true);
        } catch (Exception FatalException) {
            if (SBBaseClasses.defaultExceptionHandler(FatalException, ""))
                throw FatalException;
            return;
        }
        FFinished = true;
    }

    /**
     * Draws a random K into the owner's FDSAK, computes T1 = FElgG^K mod FDSAP, and reduces T1
     * modulo FDSAQ into FDSAR.
     */
    final void dsaSign() {

        TLInt[] DSAKRef = new TLInt[1];
        DSAKRef[0] = FOwner.FDSAK;

        // K is generated outside the try, so a failure here goes straight to execute's handler
        // rather than the local one.
        SBRandom.sbRndGenerateLInt(DSAKRef, 18);

        FOwner.FDSAK = DSAKRef[0];

        try {
            TLInt[] DSAT1Ref = new TLInt[1];
            DSAT1Ref[0] = FOwner.FDSAT1;

            SBMath.lmModPower(FElgG, FOwner.FDSAK, FOwner.FDSAP, DSAT1Ref, new TSBMathProgressFunc(this, "progressHandler", new Class[]{TObject.class}), null, true);

            FOwner.FDSAT1 = DSAT1Ref[0];
        } catch (Exception FatalException) {
            if (SBBaseClasses.defaultExceptionHandler(FatalException, ""))
                throw FatalException;
            // Returning here skips the reduction, which leaves FDSAR unchanged and FFinished
            // false.
            return;
        }

        TLInt[] DSARRef = new TLInt[1];
        DSARRef[0] = FOwner.FDSAR;

        // Runs only after the modular power succeeded; no progress callback is given for this
        // step.
        SBMath.lModEx(FOwner.FDSAT1, FOwner.FDSAQ, DSARRef);

        FOwner.FDSAR = DSARRef[0];
        FFinished = true;
    }

    /**
     * Generates an RSA key of FBits bits through SBRSA.generate and decodes the key blob back into
     * its eight components. It then copies the blob into the owner's FKeyBlob and loads each
     * component into the matching owner TLInt.
     */
    final void rsaGeneration() {
        int BufSize;
        int HalfBufSize;
        int KeyBlobLen;

        byte[] Modulus = new byte[0];

        byte[] PrivExp = new byte[0];

        byte[] PubExp = new byte[0];

        byte[] KeyBlob = new byte[0];

        byte[] Prime1 = new byte[0];

        byte[] Prime2 = new byte[0];

        byte[] Exp1 = new byte[0];

        byte[] Exp2 = new byte[0];

        byte[] Coeff = new byte[0];
        try {

            // Buffer sizes derive from FBits: for 1024 bits, HalfBufSize is 128 and BufSize is
            // 132, so the modulus and exponent buffers get four bytes more than the key length.
            HalfBufSize = (FBits >>> 3);
            BufSize = HalfBufSize + 4;

            Modulus = (byte[]) system.fpc_setlength_dynarr_generic(Modulus, new byte[BufSize], false, true);

            PrivExp = (byte[]) system.fpc_setlength_dynarr_generic(PrivExp, new byte[BufSize], false, true);

            PubExp = (byte[]) system.fpc_setlength_dynarr_generic(PubExp, new byte[BufSize], false, true);

            // For 1024 bits this is 512 + 65 + 69 = 646 bytes.
            KeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(KeyBlob, new byte[(HalfBufSize << 2) + ((FBits >>> 4) + 1) + 69], false, true); // let's say 4*HalfBufSize + hdr + HalfBufSize/2

            {
                byte[][] ModulusRef2 = new byte[1][];
                ModulusRef2[0] = Modulus;

                int[] BufSizeRef = new int[1];
                BufSizeRef[0] = BufSize;

                byte[][] PubExpRef2 = new byte[1][];
                PubExpRef2[0] = PubExp;

                int[] BufSizeRef1 = new int[1];
                BufSizeRef1[0] = BufSize;

                byte[][] PrivExpRef2 = new byte[1][];
                PrivExpRef2[0] = PrivExp;

                int[] BufSizeRef2 = new int[1];
                BufSizeRef2[0] = BufSize;

                byte[][] KeyBlobRef2 = new byte[1][];
                KeyBlobRef2[0] = KeyBlob;

                int[] KeyBlobLenRef = new int[1];
                KeyBlobLenRef[0] = KeyBlob.length;

                // Each buffer travels in a one-element holder paired with a size holder, so
                // generate can replace the array and report a length. Afterwards only the key blob
                // length is kept; the three BufSize holders are discarded.
                boolean result = SBRSA.generate(FBits, ModulusRef2, BufSizeRef, PubExpRef2, BufSizeRef1, PrivExpRef2, BufSizeRef2, KeyBlobRef2, KeyBlobLenRef, new TSBMathProgressFunc(this, "progressHandler", new Class[]{TObject.class}), this);

                Modulus = ModulusRef2[0];
                PubExp = PubExpRef2[0];
                PrivExp = PrivExpRef2[0];
                KeyBlob = KeyBlobRef2[0];
                KeyBlobLen = KeyBlobLenRef[0];

                // The thrown error reaches execute's catch, where defaultExceptionHandler decides
                // whether it propagates. The finally block below still releases all buffers.
                if (!result)
                    throw new EElPublicKeyAsyncCalculatorError("RSA generation failed");
            }

            // The remaining five components get HalfBufSize bytes each, 128 for a 1024-bit key,
            // and these lengths serve as capacities for decodePrivateKey.
            Prime1 = (byte[]) system.fpc_setlength_dynarr_generic(Prime1, new byte[HalfBufSize], false, true);

            Prime2 = (byte[]) system.fpc_setlength_dynarr_generic(Prime2, new byte[HalfBufSize], false, true);

            Exp1 = (byte[]) system.fpc_setlength_dynarr_generic(Exp1, new byte[HalfBufSize], false, true);

            Exp2 = (byte[]) system.fpc_setlength_dynarr_generic(Exp2, new byte[HalfBufSize], false, true);

            Coeff = (byte[]) system.fpc_setlength_dynarr_generic(Coeff, new byte[HalfBufSize], false, true);

            // trim the key blob to the generated length and restore the full component buffers
            KeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(KeyBlob, new byte[KeyBlobLen], false, true);
            Modulus = (byte[]) system.fpc_setlength_dynarr_generic(Modulus, new byte[BufSize], false, true);
            PubExp = (byte[]) system.fpc_setlength_dynarr_generic(PubExp, new byte[BufSize], false, true);
            PrivExp = (byte[]) system.fpc_setlength_dynarr_generic(PrivExp, new byte[BufSize], false, true);

            // These capacities go into decodePrivateKey and come back as the actual component
            // lengths, which are the only sizes used when loading the owner's values.
            int ModulusSize = Modulus.length;
            int PubExpSize = PubExp.length;
            int PrivExpSize = PrivExp.length;
            int Prime1Size = Prime1.length;
            int Prime2Size = Prime2.length;
            int Exp1Size = Exp1.length;
            int Exp2Size = Exp2.length;
            int CoeffSize = Coeff.length;

            // now let's initialize private key object
            {
                byte[][] ModulusRef3 = new byte[1][];
                ModulusRef3[0] = Modulus;

                int[] ModulusSizeRef = new int[1];
                ModulusSizeRef[0] = ModulusSize;

                byte[][] PubExpRef3 = new byte[1][];
                PubExpRef3[0] = PubExp;

                int[] PubExpSizeRef = new int[1];
                PubExpSizeRef[0] = PubExpSize;

                byte[][] PrivExpRef3 = new byte[1][];
                PrivExpRef3[0] = PrivExp;

                int[] PrivExpSizeRef = new int[1];
                PrivExpSizeRef[0] = PrivExpSize;

                byte[][] Prime1Ref2 = new byte[1][];
                Prime1Ref2[0] = Prime1;

                int[] Prime1SizeRef = new int[1];
                Prime1SizeRef[0] = Prime1Size;

                byte[][] Prime2Ref2 = new byte[1][];
                Prime2Ref2[0] = Prime2;

                int[] Prime2SizeRef = new int[1];
                Prime2SizeRef[0] = Prime2Size;

                byte[][] Exp1Ref2 = new byte[1][];
                Exp1Ref2[0] = Exp1;

                int[] Exp1SizeRef = new int[1];
                Exp1SizeRef[0] = Exp1Size;

                byte[][] Exp2Ref2 = new byte[1][];
                Exp2Ref2[0] = Exp2;

                int[] Exp2SizeRef = new int[1];
                Exp2SizeRef[0] = Exp2Size;

                byte[][] CoeffRef2 = new byte[1][];
                CoeffRef2[0] = Coeff;

                int[] CoeffSizeRef = new int[1];
                CoeffSizeRef[0] = CoeffSize;

                // Parses the trimmed blob. A false return aborts before anything is written to the
                // owner, so the owner's RSA fields and key blob stay as they were.
                boolean decoded = SBRSA.decodePrivateKey(KeyBlob, ModulusRef3, ModulusSizeRef, PubExpRef3, PubExpSizeRef, PrivExpRef3, PrivExpSizeRef, Prime1Ref2, Prime1SizeRef, Prime2Ref2, Prime2SizeRef, Exp1Ref2, Exp1SizeRef, Exp2Ref2, Exp2SizeRef, CoeffRef2, CoeffSizeRef);

                Modulus = ModulusRef3[0];
                ModulusSize = ModulusSizeRef[0];
                PubExp = PubExpRef3[0];
                PubExpSize = PubExpSizeRef[0];
                PrivExp = PrivExpRef3[0];
                PrivExpSize = PrivExpSizeRef[0];
                Prime1 = Prime1Ref2[0];
                Prime1Size = Prime1SizeRef[0];
                Prime2 = Prime2Ref2[0];
                Prime2Size = Prime2SizeRef[0];
                Exp1 = Exp1Ref2[0];
                Exp1Size = Exp1SizeRef[0];
                Exp2 = Exp2Ref2[0];
                Exp2Size = Exp2SizeRef[0];
                Coeff = CoeffRef2[0];
                CoeffSize = CoeffSizeRef[0];

                if (!decoded)
                    throw new EElPublicKeyAsyncCalculatorError("RSA private key decoding failed");
            }

            // The owner's FKeyBlob is resized to KeyBlobLen and receives exactly that many bytes
            // from the local blob.
            FOwner.FKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(FOwner.FKeyBlob, new byte[KeyBlobLen], false, true);
            SBBufferUtils.sbMove(KeyBlob, 0, FOwner.FKeyBlob, 0, KeyBlobLen);


            TLInt[] FRSAMRef = new TLInt[1];
            FRSAMRef[0] = FOwner.FRSAM;

            // Each component is converted using the length reported by the decoder rather than the
            // buffer capacity.
            SBMath.pointerToLInt(FRSAMRef, Modulus, ModulusSize);

            FOwner.FRSAM = FRSAMRef[0];


            TLInt[] FRSAPrivExpRef = new TLInt[1];
            FRSAPrivExpRef[0] = FOwner.FRSAPrivExp;

            SBMath.pointerToLInt(FRSAPrivExpRef, PrivExp, PrivExpSize);

            FOwner.FRSAPrivExp = FRSAPrivExpRef[0];


            TLInt[] FRSAPubExpRef = new TLInt[1];
            FRSAPubExpRef[0] = FOwner.FRSAPubExp;

            SBMath.pointerToLInt(FRSAPubExpRef, PubExp, PubExpSize);

            FOwner.FRSAPubExp = FRSAPubExpRef[0];


            TLInt[] FRSAPrime1Ref = new TLInt[1];
            FRSAPrime1Ref[0] = FOwner.FRSAPrime1;

            SBMath.pointerToLInt(FRSAPrime1Ref, Prime1, Prime1Size);

            FOwner.FRSAPrime1 = FRSAPrime1Ref[0];


            TLInt[] FRSAPrime2Ref = new TLInt[1];
            FRSAPrime2Ref[0] = FOwner.FRSAPrime2;

            SBMath.pointerToLInt(FRSAPrime2Ref, Prime2, Prime2Size);

            FOwner.FRSAPrime2 = FRSAPrime2Ref[0];


            TLInt[] FRSAExp1Ref = new TLInt[1];
            FRSAExp1Ref[0] = FOwner.FRSAExp1;

            SBMath.pointerToLInt(FRSAExp1Ref, Exp1, Exp1Size);

            FOwner.FRSAExp1 = FRSAExp1Ref[0];


            TLInt[] FRSAExp2Ref = new TLInt[1];
            FRSAExp2Ref[0] = FOwner.FRSAExp2;

            SBMath.pointerToLInt(FRSAExp2Ref, Exp2, Exp2Size);

            FOwner.FRSAExp2 = FRSAExp2Ref[0];


            TLInt[] FRSACoeffRef = new TLInt[1];
            FRSACoeffRef[0] = FOwner.FRSACoeff;

            SBMath.pointerToLInt(FRSACoeffRef, Coeff, CoeffSize);

            FOwner.FRSACoeff = FRSACoeffRef[0];

            // Reached only after every owner field has been written.
            FFinished = true;
        } finally {
            // release buffers
            byte[][] ModulusRef4 = new byte[1][];
            // releaseArray runs on all nine buffers on every exit path, including a thrown
            // generation or decoding error.
            ModulusRef4[0] = Modulus;
            SBUtils.releaseArray(ModulusRef4);
            Modulus = ModulusRef4[0];

            byte[][] PrivExpRef4 = new byte[1][];
            PrivExpRef4[0] = PrivExp;
            SBUtils.releaseArray(PrivExpRef4);
            PrivExp = PrivExpRef4[0];

            byte[][] PubExpRef4 = new byte[1][];
            PubExpRef4[0] = PubExp;
            SBUtils.releaseArray(PubExpRef4);
            PubExp = PubExpRef4[0];

            byte[][] KeyBlobRef4 = new byte[1][];
            KeyBlobRef4[0] = KeyBlob;
            SBUtils.releaseArray(KeyBlobRef4);
            KeyBlob = KeyBlobRef4[0];

            byte[][] Prime1Ref4 = new byte[1][];
            Prime1Ref4[0] = Prime1;
            SBUtils.releaseArray(Prime1Ref4);
            Prime1 = Prime1Ref4[0];

            byte[][] Prime2Ref4 = new byte[1][];
            Prime2Ref4[0] = Prime2;
            SBUtils.releaseArray(Prime2Ref4);
            Prime2 = Prime2Ref4[0];

            byte[][] Exp1Ref4 = new byte[1][];
            Exp1Ref4[0] = Exp1;
            SBUtils.releaseArray(Exp1Ref4);
            Exp1 = Exp1Ref4[0];

            byte[][] Exp2Ref4 = new byte[1][];
            Exp2Ref4[0] = Exp2;
            SBUtils.releaseArray(Exp2Ref4);
            Exp2 = Exp2Ref4[0];

            byte[][] CoeffRef4 = new byte[1][];
            CoeffRef4[0] = Coeff;
            SBUtils.releaseArray(CoeffRef4);
            Coeff = CoeffRef4[0];
        }
    }

    /**
     * Generates a DSA key of FBits bits with SBDSA.generate and loads P, Q, G, X and Y into the
     * owner's TLInt fields, along with a copy of the key blob.
     */
    final void dsaGeneration() {
        int BufSize;
        int KeyBlobSize;

        byte[] Modulus = new byte[0];

        byte[] Q = new byte[0];

        byte[] G = new byte[0];

        byte[] Y = new byte[0];

        byte[] X = new byte[0];

        byte[] KeyBlob = new byte[0];
        try {

            // For 1024 bits, BufSize is 128 + 4 = 132 and KeyBlobSize is 528 + 80 + 5 = 613.
            BufSize = (FBits >>> 3) + 4;
            KeyBlobSize = (BufSize << 2) + 20 * 4 + 5;

            Modulus = (byte[]) system.fpc_setlength_dynarr_generic(Modulus, new byte[BufSize], false, true);

            // Q's buffer and its capacity holder are both fixed at 20 bytes regardless of FBits.
            Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[20], false, true);

            G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[BufSize], false, true);

            Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[BufSize], false, true);

            X = (byte[]) system.fpc_setlength_dynarr_generic(X, new byte[BufSize], false, true);

            KeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(KeyBlob, new byte[KeyBlobSize], false, true);

            {
                int ModulusLen;
                int QLen;
                int GLen;
                int YLen;
                int XLen;
                int KeyBlobLen;


                byte[][] ModulusRef2 = new byte[1][];
                ModulusRef2[0] = Modulus;

                int[] BufSizeRef = new int[1];
                BufSizeRef[0] = BufSize;

                byte[][] QRef2 = new byte[1][];
                QRef2[0] = Q;

                int[] QLenRef = new int[1];
                QLenRef[0] = 20;

                byte[][] GRef2 = new byte[1][];
                GRef2[0] = G;

                int[] BufSizeRef1 = new int[1];
                BufSizeRef1[0] = BufSize;

                byte[][] YRef2 = new byte[1][];
                YRef2[0] = Y;

                int[] BufSizeRef2 = new int[1];
                BufSizeRef2[0] = BufSize;

                byte[][] XRef2 = new byte[1][];
                XRef2[0] = X;

                int[] BufSizeRef3 = new int[1];
                BufSizeRef3[0] = BufSize;

                byte[][] KeyBlobRef2 = new byte[1][];
                KeyBlobRef2[0] = KeyBlob;

                int[] KeyBlobSizeRef = new int[1];
                KeyBlobSizeRef[0] = KeyBlobSize;

                // The lengths that generate writes back are kept for every component and used
                // directly for the conversions below.
                boolean result = SBDSA.generate(FBits, ModulusRef2, BufSizeRef, QRef2, QLenRef, GRef2, BufSizeRef1, YRef2, BufSizeRef2, XRef2, BufSizeRef3, KeyBlobRef2, KeyBlobSizeRef, new TSBMathProgressFunc(this, "progressHandler", new Class[]{TObject.class}), this);

                Modulus = ModulusRef2[0];
                ModulusLen = BufSizeRef[0];
                Q = QRef2[0];
                QLen = QLenRef[0];
                G = GRef2[0];
                GLen = BufSizeRef1[0];
                Y = YRef2[0];
                YLen = BufSizeRef2[0];
                X = XRef2[0];
                XLen = BufSizeRef3[0];
                KeyBlob = KeyBlobRef2[0];
                KeyBlobLen = KeyBlobSizeRef[0];


                // Checked before any owner field is touched, so a failed generation leaves the
                // owner's DSA fields and key blob as they were.
                if (!result)
                    throw new EElPublicKeyAsyncCalculatorError("DSA generation failed");

                TLInt[] FDSAPRef = new TLInt[1];
                FDSAPRef[0] = FOwner.FDSAP;

                SBMath.pointerToLInt(FDSAPRef, Modulus, ModulusLen);

                FOwner.FDSAP = FDSAPRef[0];


                TLInt[] FDSAQRef = new TLInt[1];
                FDSAQRef[0] = FOwner.FDSAQ;

                SBMath.pointerToLInt(FDSAQRef, Q, QLen);

                FOwner.FDSAQ = FDSAQRef[0];


                TLInt[] FDSAGRef = new TLInt[1];
                FDSAGRef[0] = FOwner.FDSAG;

                SBMath.pointerToLInt(FDSAGRef, G, GLen);

                FOwner.FDSAG = FDSAGRef[0];


                TLInt[] FDSAXRef = new TLInt[1];
                FDSAXRef[0] = FOwner.FDSAX;

                SBMath.pointerToLInt(FDSAXRef, X, XLen);

                FOwner.FDSAX = FDSAXRef[0];


                TLInt[] FDSAYRef = new TLInt[1];
                FDSAYRef[0] = FOwner.FDSAY;

                SBMath.pointerToLInt(FDSAYRef, Y, YLen);

                FOwner.FDSAY = FDSAYRef[0];

                // The blob is copied only after all five components are loaded, and FFinished is
                // set last.
                FOwner.FKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(FOwner.FKeyBlob, new byte[KeyBlobLen], false, true);
                SBBufferUtils.sbMove(KeyBlob, 0, FOwner.FKeyBlob, 0, KeyBlobLen);
                FFinished = true;
            }
        } finally {
            // release buffers
            byte[][] ModulusRef3 = new byte[1][];
            // Buffers are released on every exit path, including the generation failure thrown
            // above.
            ModulusRef3[0] = Modulus;
            SBUtils.releaseArray(ModulusRef3);
            Modulus = ModulusRef3[0];

            byte[][] QRef3 = new byte[1][];
            QRef3[0] = Q;
            SBUtils.releaseArray(QRef3);
            Q = QRef3[0];

            byte[][] GRef3 = new byte[1][];
            GRef3[0] = G;
            SBUtils.releaseArray(GRef3);
            G = GRef3[0];

            byte[][] YRef3 = new byte[1][];
            YRef3[0] = Y;
            SBUtils.releaseArray(YRef3);
            Y = YRef3[0];

            byte[][] XRef3 = new byte[1][];
            XRef3[0] = X;
            SBUtils.releaseArray(XRef3);
            X = XRef3[0];

            byte[][] KeyBlobRef3 = new byte[1][];
            KeyBlobRef3[0] = KeyBlob;
            SBUtils.releaseArray(KeyBlobRef3);
            KeyBlob = KeyBlobRef3[0];
        }
    }

    /**
     * Generates ElGamal values by passing the owner's FElgP, FElgT1, FElgT2 and FElgT3 objects
     * directly, so results reach the owner only through changes to those objects. A false return
     * becomes an exception that execute handles.
     */
    final void elgamalGeneration() {
        if (!SBElgamal.generate(FBits, FOwner.FElgP, FOwner.FElgT1, FOwner.FElgT2, FOwner.FElgT3, new TSBMathProgressFunc(this, "progressHandler", new Class[]{TObject.class}), this))
            throw new EElPublicKeyAsyncCalculatorError("Elgamal generation failed");
        FFinished = true;
    }

    /**
     * Function-reference wrapper that create uses to call a method, bound by name and parameter
     * types, that returns a TElPublicKeyComputationThread for a suspended flag.
     */
    private static final class VirtualClassMethodProcType extends FpcBaseProcVarType {

        public VirtualClassMethodProcType() {
        }

        public VirtualClassMethodProcType(Object code, String method, Class<?>[] args) {
            super(code, method, args);
        }

        public VirtualClassMethodProcType(TMethod value) {
            super(value);
        }

        /**
         * Casts whatever the bound function returns, so the target must produce a
         * TElPublicKeyComputationThread.
         */
        public final TElPublicKeyComputationThread invoke(boolean _suspended) {
            return (TElPublicKeyComputationThread) invokeObjectFunc(new Object[]{_suspended});
        }
    }

    /**
     * Binds a wrapper to create__fpcvirtualclassmethod__ on instanceClass, copies that binding
     * into proc with fpcDeepCopy, and invokes it with the suspended flag. The method is found by
     * the name in this string, so renaming the static method below means changing it here too.
     */
    public static TElPublicKeyComputationThread create(Class<? extends TElThread> instanceClass, boolean _suspended) {
        VirtualClassMethodProcType proc = new VirtualClassMethodProcType();
        (new VirtualClassMethodProcType(instanceClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, boolean.class})).fpcDeepCopy(proc);
        return proc.invoke(_suspended);
    }

    @SuppressWarnings({"UnusedParameters"})
    public static TElPublicKeyComputationThread create__fpcvirtualclassmethod__(Class<? extends TElThread> instanceClass, boolean _suspended) {
        // Ignores instanceClass and always builds this class through the suspended-flag
        // constructor, so the result has no owner.
        return new TElPublicKeyComputationThread(_suspended);
    }

    /**
     * Empty hook, called once from the static initializer when the class loads.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Leaves every field at its Java default, without calling either allocating constructor:
     * FOwner, FElgG and FElgY are null, FBits is 0 and FFinished is false.
     */
    public TElPublicKeyComputationThread() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
