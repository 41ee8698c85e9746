/*
 * Runs one public-key operation (encrypt, decrypt, sign, detached sign, verify or detached verify)
 * on a thread on behalf of an owning TElPublicKeyCrypto. The caller picks the operation, the input
 * mode, the streams and the counts through the setters before the thread runs. execute then calls
 * either the owner's parameterless internal method or its stream overload for that operation. It
 * records success or an error message and any verification result, and then calls the owner's
 * onThreadTerminate. The owner reads the outcome back through the getters.
 */
package obnorix.Base;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

class TElPublicKeyCryptoWorkingThread extends TElThread
{
    /**
     * Byte count passed with the input stream to every stream-based operation; FSigCount is used
     * only by detached verification.
     */
    int FCount;
    int FSigCount;
    TSBPublicKeyOperation FOperation;
    TSBPublicKeyVerificationResult FVerificationResult;
    InputStream FInStream;
    OutputStream FOutStream;
    InputStream FSigStream;
    /**
     * Selects the stream overloads of the owner's internal methods; when false, the parameterless
     * ones run and the streams and counts are ignored.
     */
    boolean FStreamInput;
    boolean FSuccess;
    String FErrorMessage;

    TElPublicKeyCrypto FOwner;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Copies the thread's terminated flag into the cancel out-parameter, so a progress callback
     * asks the running operation to stop once termination has been requested.
     */
    final void progressHandler(long position, long total, TObject sender, TSBBoolean cancel)
    {
        TSBBoolean.assign(getTerminated()).fpcDeepCopy(cancel);
    }

    @Override
    protected void execute()
    {
        // Reset first so a rerun never reports the previous run's outcome.
        FSuccess = false;
        FErrorMessage = "";
        try {
            if (!FStreamInput) {
                // Ordinals 0 to 5 map to encrypt, decrypt, sign, detached sign, verify and
                // detached verify. Any other ordinal calls nothing but still ends with FSuccess
                // set to true.
                switch (FOperation.fpcOrdinal()) {
                    case 0: FOwner.internalEncrypt(); break;
                    case 1: FOwner.internalDecrypt(); break;
                    case 2: FOwner.internalSign(); break;
                    case 3: FOwner.internalSignDetached(); break;
                    case 4: FVerificationResult = FOwner.internalVerify(); break;
                    case 5: FVerificationResult = FOwner.internalVerifyDetached(); break;
                }
            } else {
                switch (FOperation.fpcOrdinal()) {
                    case 0: FOwner.internalEncrypt(FInStream, FOutStream, FCount); break;
                    case 1: FOwner.internalDecrypt(FInStream, FOutStream, FCount); break;
                    case 2: FOwner.internalSign(FInStream, FOutStream, FCount); break;
                    case 3: FOwner.internalSignDetached(FInStream, FOutStream, FCount); break;
                    case 4: FVerificationResult = FOwner.internalVerify(FInStream, FOutStream, FCount); break;
                    // Detached verification reads the signature from FSigStream instead of writing
                    // to FOutStream, and it needs both counts.
                    case 5: FVerificationResult = FOwner.internalVerifyDetached(FInStream, FSigStream, FCount, FSigCount); break;
                }
            }
            FSuccess = true;
        } catch (Exception E) {
            // When the default handler returns true, the exception propagates out of execute, so
            // onThreadTerminate is not reached and FErrorMessage stays empty.
            if (SBBaseClasses.defaultExceptionHandler(E, "")) {
                throw E;
            }
            FErrorMessage = E.getMessage();
        }
        // The owner is notified after a success and after a handled failure alike.
        FOwner.onThreadTerminate(this);
    }

    public TElPublicKeyCryptoWorkingThread(boolean createSuspended)
    {
        super(createSuspended);
        FOwner = null;
        FInStream = null;
        FOutStream = null;
        FSigStream = null;
        FStreamInput = false;
        FSuccess = false;
        FErrorMessage = "";
    }

    /**
     * Passes true to the base constructor as createSuspended, so the setters can configure the
     * thread before it starts.
     */
    public TElPublicKeyCryptoWorkingThread(TElPublicKeyCrypto owner)
    {
        super(true);
        FInStream = null;
        FOutStream = null;
        FSigStream = null;
        FStreamInput = false;
        FSuccess = false;
        FErrorMessage = "";
        FOwner = owner;
    }

    /**
     * Leaves every field at its Java default.
     */
    public TElPublicKeyCryptoWorkingThread()
    {
    }

    // Dispatches to the class reference's own create__fpcvirtualclassmethod__ (virtual constructor).
    public static TElPublicKeyCryptoWorkingThread create(Class<? extends TElThread> classRef, boolean createSuspended)
    {
        // Binds a procedure variable to the static method of that name on classRef, copies it into
        // procVar, and then invokes it. A class that declares its own
        // create__fpcvirtualclassmethod__ can therefore supply its own instance.
        VirtualCreateProcVar procVar = new VirtualCreateProcVar();
        new VirtualCreateProcVar(classRef, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, boolean.class}).fpcDeepCopy(procVar);
        return procVar.invoke(createSuspended);
    }

    public static TElPublicKeyCryptoWorkingThread create__fpcvirtualclassmethod__(Class<? extends TElThread> classRef,
            boolean createSuspended)
    {
        // classRef is not used here; this always builds this class.
        return new TElPublicKeyCryptoWorkingThread(createSuspended);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public int getCount() {
        return FCount;
    }

    public String getErrorMessage() {
        return FErrorMessage;
    }

    public InputStream getInStream() {
        return FInStream;
    }

    public TSBPublicKeyOperation getOperation() {
        return FOperation;
    }

    public OutputStream getOutStream() {
        return FOutStream;
    }

    public int getSigCount() {
        return FSigCount;
    }

    public InputStream getSigStream() {
        return FSigStream;
    }

    public boolean getStreamInput() {
        return FStreamInput;
    }

    public boolean getSuccess() {
        return FSuccess;
    }

    public TSBPublicKeyVerificationResult getVerificationResult() {
        return FVerificationResult;
    }

    public void setCount(int value) {
        FCount = value;
    }

    public void setInStream(InputStream value) {
        FInStream = value;
    }

    public void setOperation(TSBPublicKeyOperation value) {
        FOperation = value;
    }

    public void setOutStream(OutputStream value) {
        FOutStream = value;
    }

    public void setSigCount(int value) {
        FSigCount = value;
    }

    public void setSigStream(InputStream value) {
        FSigStream = value;
    }

    public void setStreamInput(boolean value) {
        FStreamInput = value;
    }

    private static final class VirtualCreateProcVar extends FpcBaseProcVarType
    {
        public VirtualCreateProcVar()
        {
        }

        public VirtualCreateProcVar(Object target, String methodName, Class[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public VirtualCreateProcVar(TMethod method)
        {
            super(method);
        }

        public final TElPublicKeyCryptoWorkingThread invoke(boolean createSuspended)
        {
            // The flag is boxed into the argument array, and the returned object is cast to this
            // thread type.
            return (TElPublicKeyCryptoWorkingThread) invokeObjectFunc(new Object[]{createSuspended});
        }
    }

}
