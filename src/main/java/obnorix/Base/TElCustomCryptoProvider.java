/*
 * Abstract base for cryptographic providers: each instance gets its own options object and a
 * random 16-byte identity, and one-shot encrypt, decrypt, sign, verify and hash calls are built on
 * the init, update and final steps that subclasses implement. Each one-shot method gets a context
 * from the matching init method, then drives update and final, passing buffers and sizes in and
 * out through one-element arrays. In every case the context goes to releaseCryptoContext in a
 * finally block. Keys, containers and objects are tied to a provider by matching their owner ID
 * against FUniqueID. Static create and setAsDefault look up a class method by name on the given
 * class and call it through small procedure-variable wrappers, while createOptions, init and
 * deinit let subclasses hook construction and teardown.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Concrete providers supply the abstract primitives below. Until a subclass overrides them, the
 * property, algorithm-property and instance methods throw EElCryptoProviderError and the support
 * queries answer false.
 */
public abstract class TElCustomCryptoProvider extends TSBBaseObject {
   /**
    * Null until setCryptoProviderManager is called; neither constructor sets it.
    */
   protected TElCustomCryptoProviderManager FCryptoProviderManager;
   protected TSBMathProgressFunc FOnProgress = new TSBMathProgressFunc();
   /**
    * The event holders are created empty with the instance. doCreateObject and doDestroyObject can
    * therefore read method.code without a null check, and the setters copy into these objects
    * instead of replacing them.
    */
   protected TSBCryptoProviderObjectEvent FOnCreateObject = new TSBCryptoProviderObjectEvent();
   protected TSBCryptoProviderObjectEvent FOnDestroyObject = new TSBCryptoProviderObjectEvent();
   /**
    * Created by createOptions in both constructors and released in Destroy.
    */
   protected TElCustomCryptoProviderOptions FOptions;
   protected boolean FEnabled;
   /**
    * Sixteen random bytes drawn at construction. ownsObject compares the FOwnerUniqueID of keys,
    * containers and objects against this value, so ownership follows the ID rather than object
    * identity.
    */
   protected byte[] FUniqueID;

   static {
      // Runs the empty typed-constant helper once, when the class loads.
      fpc_init_typed_consts_helper();
   }

   public TElCustomCryptoProvider() {
      super();
      // createOptions is overridable and runs from the base constructor, before any subclass
      // constructor body, so an override must not depend on fields the subclass sets in its own
      // constructor.
      this.FOptions = this.createOptions();
      this.FEnabled = true;
      // The ID array is sized to 16 bytes and then filled with random bytes; the length guard
      // passes 0 rather than dereferencing a null array.
      this.FUniqueID = (byte[])system.fpc_setlength_dynarr_generic(this.FUniqueID, new byte[16], false, true);
      byte[] uniqueID = this.FUniqueID;
      SBRandom.sbRndGenerate(uniqueID, 0, uniqueID != null ? uniqueID.length : 0);
      // init is called last, so an override already sees the options, the enabled flag and the
      // unique ID in place.
      this.init();
   }

   /**
    * Same setup as the no-argument constructor, except that the supplied options are passed to
    * assign on a freshly created options object, so FOptions here is the provider's own instance
    * and not the caller's.
    */
   public TElCustomCryptoProvider(TElCustomCryptoProviderOptions options) {
      super();
      this.FOptions = this.createOptions();
      this.FOptions.assign(options);
      this.FEnabled = true;
      this.FUniqueID = (byte[])system.fpc_setlength_dynarr_generic(this.FUniqueID, new byte[16], false, true);
      byte[] uniqueID = this.FUniqueID;
      SBRandom.sbRndGenerate(uniqueID, 0, uniqueID != null ? uniqueID.length : 0);
      this.init();
   }

   @Override
   public void Destroy() {
      // deinit runs before the options are freed, so an override may still read FOptions.
      this.deinit();
      // freeAndNil works on a one-element array; the slot is read back so the field holds whatever
      // freeAndNil left there.
      Object[] options = new Object[]{this.FOptions};
      SBUtils.freeAndNil(options);
      this.FOptions = (TElCustomCryptoProviderOptions)options[0];
      super.Destroy();
   }

   /**
    * Default for providers without algorithm properties: every query fails with error 88081,
    * naming the numeric algorithm in the message.
    */
   public byte[] getAlgorithmProperty(int algorithm, int mode, byte[] propID) {
      throw new EElCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
   }

   /**
    * OID variant of the same default; the OID is rendered through oidToStr for the message.
    */
   public byte[] getAlgorithmProperty(byte[] algOID, byte[] algParams, int mode, byte[] propID) {
      throw new EElCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algOID));
   }

   /**
    * Both provider-property accessors fail with error 88082 until overridden, quoting the property
    * ID as text via binaryToString.
    */
   public byte[] getProviderProp(byte[] propID, byte[] defaultValue) {
      throw new EElCryptoProviderError(88082, "Unsupported property (%s)", SBBufferUtils.binaryToString(propID));
   }

   public void setProviderProp(byte[] propID, byte[] value) {
      throw new EElCryptoProviderError(88082, "Unsupported property (%s)", SBBufferUtils.binaryToString(propID));
   }

   /**
    * One-shot encryption built on encryptInit, encryptUpdate and encryptFinal. outBuffer[0] and
    * outSize[0] are in/out: a null or zero-length buffer only returns the estimated size,
    * otherwise outSize[0] is the capacity from outIndex on and comes back as the total number of
    * bytes written.
    */
   public void encrypt(int algorithm, int mode, TElCustomCryptoKey key, byte[] inBuffer, int inIndex, int inSize, byte[][] outBuffer, int outIndex, int[] outSize, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData) {
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      TSBProgressFunc initProgress = new TSBProgressFunc();
      TElCustomCryptoContext context = this.encryptInit(algorithm, mode, key, params, initProgress, (TObject)null);

      try {
         byte[] output = outBuffer[0];
         // A null array and a zero-length array both take the size-query branch; the estimate is
         // narrowed to int there.
         if (output != null ? output.length == 0 : true) {
            // no output buffer given: only report the expected output size
            outSize[0] = (int)context.estimateOutputSize(inSize);
         } else {
            // Update gets the full capacity in updateSize and reports in the same slot how many
            // bytes it wrote.
            int[] updateSize = new int[]{outSize[0]};
            byte[][] updateBuffer = new byte[1][];
            system.fpc_initialize_array_dynarr(updateBuffer, 0);
            updateBuffer[0] = outBuffer[0];
            TSBProgressFunc updateProgress = new TSBProgressFunc();
            this.encryptUpdate(context, inBuffer, inIndex, inSize, updateBuffer, outIndex, updateSize, params, updateProgress, (TObject)null);
            // The callee may hand back a different array, so the caller's slot is refreshed after
            // each step.
            outBuffer[0] = updateBuffer[0];
            int written = updateSize[0];
            // outSize now holds the capacity left for final. Example: capacity 64 and 48 bytes
            // from update leave 16, final writes at outIndex + 48, and if it writes 16 the
            // returned total is 16 + 48 = 64.
            outSize[0] -= written;
            byte[][] finalBuffer = new byte[1][];
            system.fpc_initialize_array_dynarr(finalBuffer, 0);
            finalBuffer[0] = outBuffer[0];
            int[] finalSize = new int[]{outSize[0]};
            TSBProgressFunc finalProgress = new TSBProgressFunc();
            // Final output must follow update's output, hence the offset outIndex + written.
            this.encryptFinal(context, finalBuffer, outIndex + written, finalSize, params, finalProgress, (TObject)null);
            outBuffer[0] = finalBuffer[0];
            outSize[0] = finalSize[0];
            outSize[0] += written;
         }
      } finally {
         // releaseCryptoContext takes a one-element array so it can change the reference it was
         // given; the local is updated from the slot afterwards.
         TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[]{context};
         this.releaseCryptoContext(contexts);
         context = contexts[0];
      }

   }

   /**
    * Same flow and size bookkeeping as the numeric-algorithm encrypt, with the algorithm given to
    * encryptInit as an OID plus parameters.
    */
   public void encrypt(byte[] algOID, byte[] algParams, int mode, TElCustomCryptoKey key, byte[] inBuffer, int inIndex, int inSize, byte[][] outBuffer, int outIndex, int[] outSize, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData) {
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      TSBProgressFunc initProgress = new TSBProgressFunc();
      TElCustomCryptoContext context = this.encryptInit(algOID, algParams, mode, key, params, initProgress, (TObject)null);

      try {
         byte[] output = outBuffer[0];
         if (output != null ? output.length == 0 : true) {
            // no output buffer given: only report the expected output size
            outSize[0] = (int)context.estimateOutputSize(inSize);
         } else {
            int[] updateSize = new int[]{outSize[0]};
            byte[][] updateBuffer = new byte[1][];
            system.fpc_initialize_array_dynarr(updateBuffer, 0);
            updateBuffer[0] = outBuffer[0];
            TSBProgressFunc updateProgress = new TSBProgressFunc();
            this.encryptUpdate(context, inBuffer, inIndex, inSize, updateBuffer, outIndex, updateSize, params, updateProgress, (TObject)null);
            outBuffer[0] = updateBuffer[0];
            int written = updateSize[0];
            outSize[0] -= written;
            byte[][] finalBuffer = new byte[1][];
            system.fpc_initialize_array_dynarr(finalBuffer, 0);
            finalBuffer[0] = outBuffer[0];
            int[] finalSize = new int[]{outSize[0]};
            TSBProgressFunc finalProgress = new TSBProgressFunc();
            this.encryptFinal(context, finalBuffer, outIndex + written, finalSize, params, finalProgress, (TObject)null);
            outBuffer[0] = finalBuffer[0];
            outSize[0] = finalSize[0];
            outSize[0] += written;
         }
      } finally {
         TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[]{context};
         this.releaseCryptoContext(contexts);
         context = contexts[0];
      }

   }

   /**
    * Decryption counterpart of encrypt, with the same size-query branch and capacity arithmetic,
    * running on decryptInit, decryptUpdate and decryptFinal.
    */
   public void decrypt(int algorithm, int mode, TElCustomCryptoKey key, byte[] inBuffer, int inIndex, int inSize, byte[][] outBuffer, int outIndex, int[] outSize, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData) {
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      TSBProgressFunc initProgress = new TSBProgressFunc();
      TElCustomCryptoContext context = this.decryptInit(algorithm, mode, key, params, initProgress, (TObject)null);

      try {
         byte[] output = outBuffer[0];
         if (output != null ? output.length == 0 : true) {
            // no output buffer given: only report the expected output size
            outSize[0] = (int)context.estimateOutputSize(inSize);
         } else {
            int[] updateSize = new int[]{outSize[0]};
            byte[][] updateBuffer = new byte[1][];
            system.fpc_initialize_array_dynarr(updateBuffer, 0);
            updateBuffer[0] = outBuffer[0];
            TSBProgressFunc updateProgress = new TSBProgressFunc();
            this.decryptUpdate(context, inBuffer, inIndex, inSize, updateBuffer, outIndex, updateSize, params, updateProgress, (TObject)null);
            outBuffer[0] = updateBuffer[0];
            int written = updateSize[0];
            // Capacity left after update; decryptFinal receives it as its size and reports the
            // bytes it wrote back in the same slot.
            outSize[0] -= written;
            byte[][] finalBuffer = new byte[1][];
            system.fpc_initialize_array_dynarr(finalBuffer, 0);
            finalBuffer[0] = outBuffer[0];
            int[] finalSize = new int[]{outSize[0]};
            TSBProgressFunc finalProgress = new TSBProgressFunc();
            // decryptFinal writes directly after update's output in the same array.
            this.decryptFinal(context, finalBuffer, outIndex + written, finalSize, params, finalProgress, (TObject)null);
            outBuffer[0] = finalBuffer[0];
            outSize[0] = finalSize[0];
            outSize[0] += written;
         }
      } finally {
         TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[]{context};
         this.releaseCryptoContext(contexts);
         context = contexts[0];
      }

   }

   /**
    * OID form of decrypt, otherwise identical to the numeric-algorithm version.
    */
   public void decrypt(byte[] algOID, byte[] algParams, int mode, TElCustomCryptoKey key, byte[] inBuffer, int inIndex, int inSize, byte[][] outBuffer, int outIndex, int[] outSize, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData) {
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      TSBProgressFunc initProgress = new TSBProgressFunc();
      TElCustomCryptoContext context = this.decryptInit(algOID, algParams, mode, key, params, initProgress, (TObject)null);

      try {
         byte[] output = outBuffer[0];
         if (output != null ? output.length == 0 : true) {
            // no output buffer given: only report the expected output size
            outSize[0] = (int)context.estimateOutputSize(inSize);
         } else {
            int[] updateSize = new int[]{outSize[0]};
            byte[][] updateBuffer = new byte[1][];
            system.fpc_initialize_array_dynarr(updateBuffer, 0);
            updateBuffer[0] = outBuffer[0];
            TSBProgressFunc updateProgress = new TSBProgressFunc();
            this.decryptUpdate(context, inBuffer, inIndex, inSize, updateBuffer, outIndex, updateSize, params, updateProgress, (TObject)null);
            outBuffer[0] = updateBuffer[0];
            int written = updateSize[0];
            outSize[0] -= written;
            byte[][] finalBuffer = new byte[1][];
            system.fpc_initialize_array_dynarr(finalBuffer, 0);
            finalBuffer[0] = outBuffer[0];
            int[] finalSize = new int[]{outSize[0]};
            TSBProgressFunc finalProgress = new TSBProgressFunc();
            this.decryptFinal(context, finalBuffer, outIndex + written, finalSize, params, finalProgress, (TObject)null);
            outBuffer[0] = finalBuffer[0];
            outSize[0] = finalSize[0];
            outSize[0] += written;
         }
      } finally {
         TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[]{context};
         this.releaseCryptoContext(contexts);
         context = contexts[0];
      }

   }

   /**
    * One-shot signing. detached is passed to signInit unchanged, and the output follows the same
    * size-query and capacity rules as encrypt, so the returned outSize counts bytes from both
    * signUpdate and signFinal.
    */
   public void sign(int algorithm, TElCustomCryptoKey key, boolean detached, byte[] inBuffer, int inIndex, int inSize, byte[][] outBuffer, int outIndex, int[] outSize, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData) {
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      TSBProgressFunc initProgress = new TSBProgressFunc();
      TElCustomCryptoContext context = this.signInit(algorithm, key, detached, params, initProgress, (TObject)null);

      try {
         byte[] output = outBuffer[0];
         if (output != null ? output.length == 0 : true) {
            // no output buffer given: only report the expected output size
            outSize[0] = (int)context.estimateOutputSize(inSize);
         } else {
            int[] updateSize = new int[]{outSize[0]};
            byte[][] updateBuffer = new byte[1][];
            system.fpc_initialize_array_dynarr(updateBuffer, 0);
            updateBuffer[0] = outBuffer[0];
            TSBProgressFunc updateProgress = new TSBProgressFunc();
            this.signUpdate(context, inBuffer, inIndex, inSize, updateBuffer, outIndex, updateSize, params, updateProgress, (TObject)null);
            outBuffer[0] = updateBuffer[0];
            int written = updateSize[0];
            // Whatever signUpdate reports as written is subtracted from the capacity before
            // signFinal runs.
            outSize[0] -= written;
            byte[][] finalBuffer = new byte[1][];
            system.fpc_initialize_array_dynarr(finalBuffer, 0);
            finalBuffer[0] = outBuffer[0];
            int[] finalSize = new int[]{outSize[0]};
            TSBProgressFunc finalProgress = new TSBProgressFunc();
            this.signFinal(context, finalBuffer, outIndex + written, finalSize, params, finalProgress, (TObject)null);
            outBuffer[0] = finalBuffer[0];
            outSize[0] = finalSize[0];
            outSize[0] += written;
         }
      } finally {
         TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[]{context};
         this.releaseCryptoContext(contexts);
         context = contexts[0];
      }

   }

   /**
    * OID form of sign, otherwise identical to the numeric-algorithm version.
    */
   public void sign(byte[] algOID, byte[] algParams, TElCustomCryptoKey key, boolean detached, byte[] inBuffer, int inIndex, int inSize, byte[][] outBuffer, int outIndex, int[] outSize, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData) {
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      TSBProgressFunc initProgress = new TSBProgressFunc();
      TElCustomCryptoContext context = this.signInit(algOID, algParams, key, detached, params, initProgress, (TObject)null);

      try {
         byte[] output = outBuffer[0];
         if (output != null ? output.length == 0 : true) {
            // no output buffer given: only report the expected output size
            outSize[0] = (int)context.estimateOutputSize(inSize);
         } else {
            int[] updateSize = new int[]{outSize[0]};
            byte[][] updateBuffer = new byte[1][];
            system.fpc_initialize_array_dynarr(updateBuffer, 0);
            updateBuffer[0] = outBuffer[0];
            TSBProgressFunc updateProgress = new TSBProgressFunc();
            this.signUpdate(context, inBuffer, inIndex, inSize, updateBuffer, outIndex, updateSize, params, updateProgress, (TObject)null);
            outBuffer[0] = updateBuffer[0];
            int written = updateSize[0];
            outSize[0] -= written;
            byte[][] finalBuffer = new byte[1][];
            system.fpc_initialize_array_dynarr(finalBuffer, 0);
            finalBuffer[0] = outBuffer[0];
            int[] finalSize = new int[]{outSize[0]};
            TSBProgressFunc finalProgress = new TSBProgressFunc();
            this.signFinal(context, finalBuffer, outIndex + written, finalSize, params, finalProgress, (TObject)null);
            outBuffer[0] = finalBuffer[0];
            outSize[0] = finalSize[0];
            outSize[0] += written;
         }
      } finally {
         TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[]{context};
         this.releaseCryptoContext(contexts);
         context = contexts[0];
      }

   }

   /**
    * One-shot verification where verifyInit gets no separate signature (null, 0, 0). The return
    * value is verifyFinal's result code, except in the size-query branch, which returns the fixed
    * code 3.
    */
   public int verify(int algorithm, TElCustomCryptoKey key, byte[] inBuffer, int inIndex, int inSize, byte[][] outBuffer, int outIndex, int[] outSize, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData) {
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      TSBProgressFunc initProgress = new TSBProgressFunc();
      TElCustomCryptoContext context = this.verifyInit(algorithm, key, (byte[])null, 0, 0, params, initProgress, (TObject)null);

      int result;
      try {
         byte[] output = outBuffer[0];
         if (output != null ? output.length == 0 : true) {
            // no output buffer given: only report the expected output size
            outSize[0] = (int)context.estimateOutputSize(inSize);
            // Only the size is reported here; neither verifyUpdate nor verifyFinal runs.
            result = 3;
         } else {
            int[] updateSize = new int[]{outSize[0]};
            byte[][] updateBuffer = new byte[1][];
            system.fpc_initialize_array_dynarr(updateBuffer, 0);
            updateBuffer[0] = outBuffer[0];
            TSBProgressFunc updateProgress = new TSBProgressFunc();
            this.verifyUpdate(context, inBuffer, inIndex, inSize, updateBuffer, outIndex, updateSize, params, updateProgress, (TObject)null);
            outBuffer[0] = updateBuffer[0];
            int written = updateSize[0];
            outSize[0] -= written;
            byte[][] finalBuffer = new byte[1][];
            system.fpc_initialize_array_dynarr(finalBuffer, 0);
            finalBuffer[0] = outBuffer[0];
            int[] finalSize = new int[]{outSize[0]};
            TSBProgressFunc finalProgress = new TSBProgressFunc();
            // The verification result comes from verifyFinal; any output it produces follows
            // update's output at outIndex + written.
            result = this.verifyFinal(context, finalBuffer, outIndex + written, finalSize, params, finalProgress, (TObject)null);
            outBuffer[0] = finalBuffer[0];
            outSize[0] = finalSize[0];
            outSize[0] += written;
         }
      } finally {
         TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[]{context};
         this.releaseCryptoContext(contexts);
         context = contexts[0];
      }

      return result;
   }

   /**
    * OID form of verify, with the same return rules: 3 in the size-query branch, otherwise
    * verifyFinal's result.
    */
   public int verify(byte[] algOID, byte[] algParams, TElCustomCryptoKey key, byte[] inBuffer, int inIndex, int inSize, byte[][] outBuffer, int outIndex, int[] outSize, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData) {
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      TSBProgressFunc initProgress = new TSBProgressFunc();
      TElCustomCryptoContext context = this.verifyInit(algOID, algParams, key, (byte[])null, 0, 0, params, initProgress, (TObject)null);

      int result;
      try {
         byte[] output = outBuffer[0];
         if (output != null ? output.length == 0 : true) {
            // no output buffer given: only report the expected output size
            outSize[0] = (int)context.estimateOutputSize(inSize);
            result = 3;
         } else {
            int[] updateSize = new int[]{outSize[0]};
            byte[][] updateBuffer = new byte[1][];
            system.fpc_initialize_array_dynarr(updateBuffer, 0);
            updateBuffer[0] = outBuffer[0];
            TSBProgressFunc updateProgress = new TSBProgressFunc();
            this.verifyUpdate(context, inBuffer, inIndex, inSize, updateBuffer, outIndex, updateSize, params, updateProgress, (TObject)null);
            outBuffer[0] = updateBuffer[0];
            int written = updateSize[0];
            outSize[0] -= written;
            byte[][] finalBuffer = new byte[1][];
            system.fpc_initialize_array_dynarr(finalBuffer, 0);
            finalBuffer[0] = outBuffer[0];
            int[] finalSize = new int[]{outSize[0]};
            TSBProgressFunc finalProgress = new TSBProgressFunc();
            result = this.verifyFinal(context, finalBuffer, outIndex + written, finalSize, params, finalProgress, (TObject)null);
            outBuffer[0] = finalBuffer[0];
            outSize[0] = finalSize[0];
            outSize[0] += written;
         }
      } finally {
         TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[]{context};
         this.releaseCryptoContext(contexts);
         context = contexts[0];
      }

      return result;
   }

   /**
    * Verifies inBuffer against a separate signature that is handed to verifyInit. All buffers are
    * local, so the caller gets only verifyFinal's result code and no output data.
    */
   public int verifyDetached(int algorithm, TElCustomCryptoKey key, byte[] inBuffer, int inIndex, int inSize, byte[] sigBuffer, int sigIndex, int sigSize, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData) {
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      byte[] emptyBuffer = new byte[0];
      TSBProgressFunc initProgress = new TSBProgressFunc();
      TElCustomCryptoContext context = this.verifyInit(algorithm, key, sigBuffer, sigIndex, sigSize, params, initProgress, (TObject)null);

      int result;
      try {
         // each step is called first with an empty buffer to learn the needed size, then with a buffer of that size
         byte[][] sizeBuffer = new byte[1][];
         system.fpc_initialize_array_dynarr(sizeBuffer, 0);
         sizeBuffer[0] = emptyBuffer;
         int[] updateSize = new int[]{0};
         int[] finalSize = new int[]{0};
         TSBProgressFunc sizeProgress = new TSBProgressFunc();
         // Size query: an empty buffer and a zero size slot go in, and the required update size
         // comes back in updateSize[0].
         this.verifyUpdate(context, inBuffer, inIndex, inSize, sizeBuffer, 0, updateSize, params, sizeProgress, (TObject)null);
         byte[] sizedBuffer = sizeBuffer[0];
         int requiredSize = updateSize[0];
         // The second call gets a buffer of exactly the reported size, and the same number goes in
         // as its capacity.
         byte[] newBuffer = new byte[requiredSize];
         updateSize[0] = requiredSize;
         // fpc_setlength_dynarr_generic produces the requiredSize-byte array used for the second
         // update call.
         byte[] resizedBuffer = (byte[])system.fpc_setlength_dynarr_generic(sizedBuffer, newBuffer, false, true);
         byte[][] updateBuffer = new byte[1][];
         system.fpc_initialize_array_dynarr(updateBuffer, 0);
         updateBuffer[0] = resizedBuffer;
         TSBProgressFunc updateProgress = new TSBProgressFunc();
         this.verifyUpdate(context, inBuffer, inIndex, inSize, updateBuffer, 0, updateSize, params, updateProgress, (TObject)null);
         byte[] updateOutput = updateBuffer[0];
         byte[][] finalSizeBuffer = new byte[1][];
         system.fpc_initialize_array_dynarr(finalSizeBuffer, 0);
         // The final size query starts from whatever array the second update call left, with a
         // zero size slot.
         finalSizeBuffer[0] = updateOutput;
         TSBProgressFunc finalSizeProgress = new TSBProgressFunc();
         this.verifyFinal(context, finalSizeBuffer, 0, finalSize, params, finalSizeProgress, (TObject)null);
         byte[] finalSizedBuffer = finalSizeBuffer[0];
         int requiredFinalSize = finalSize[0];
         // As with update, verifyFinal's reported size decides the length of the array for its
         // second call.
         byte[] newFinalBuffer = new byte[requiredFinalSize];
         finalSize[0] = requiredFinalSize;
         byte[] resizedFinalBuffer = (byte[])system.fpc_setlength_dynarr_generic(finalSizedBuffer, newFinalBuffer, false, true);
         byte[][] finalBuffer = new byte[1][];
         system.fpc_initialize_array_dynarr(finalBuffer, 0);
         finalBuffer[0] = resizedFinalBuffer;
         TSBProgressFunc finalProgress = new TSBProgressFunc();
         // Only this second verifyFinal result is returned; the first call's return value is not
         // kept.
         result = this.verifyFinal(context, finalBuffer, 0, finalSize, params, finalProgress, (TObject)null);
      } finally {
         TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[]{context};
         this.releaseCryptoContext(contexts);
         context = contexts[0];
      }

      return result;
   }

   /**
    * Unlike the numeric variant, each step runs only once. Update gets an empty buffer and zero
    * size, final gets update's buffer with offset 0 and size 0, and the result is verifyFinal's
    * code.
    */
   public int verifyDetached(byte[] algOID, byte[] algParams, TElCustomCryptoKey key, byte[] inBuffer, int inIndex, int inSize, byte[] sigBuffer, int sigIndex, int sigSize, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData) {
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      byte[] emptyBuffer = new byte[0];
      TSBProgressFunc initProgress = new TSBProgressFunc();
      TElCustomCryptoContext context = this.verifyInit(algOID, algParams, key, sigBuffer, sigIndex, sigSize, params, initProgress, (TObject)null);

      int result;
      try {
         byte[][] updateBuffer = new byte[1][];
         system.fpc_initialize_array_dynarr(updateBuffer, 0);
         updateBuffer[0] = emptyBuffer;
         int[] updateSize = new int[]{0};
         TSBProgressFunc updateProgress = new TSBProgressFunc();
         this.verifyUpdate(context, inBuffer, inIndex, inSize, updateBuffer, 0, updateSize, params, updateProgress, (TObject)null);
         byte[] updateOutput = updateBuffer[0];
         byte[][] finalBuffer = new byte[1][];
         system.fpc_initialize_array_dynarr(finalBuffer, 0);
         // verifyFinal receives the array update left in the slot, not a freshly sized one.
         finalBuffer[0] = updateOutput;
         int[] finalSize = new int[]{0};
         TSBProgressFunc finalProgress = new TSBProgressFunc();
         result = this.verifyFinal(context, finalBuffer, 0, finalSize, params, finalProgress, (TObject)null);
      } finally {
         TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[]{context};
         this.releaseCryptoContext(contexts);
         context = contexts[0];
      }

      return result;
   }

   /**
    * Single-pass digest: init, one update over inSize bytes from inIndex, then final. There is no
    * output buffer or size query, and the digest is returned directly.
    */
   public byte[] hash(int algorithm, TElCustomCryptoKey key, byte[] inBuffer, int inIndex, int inSize, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData) {
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      TSBProgressFunc initProgress = new TSBProgressFunc();
      TElCustomCryptoContext context = this.hashInit(algorithm, key, params, initProgress, (TObject)null);

      byte[] result;
      try {
         TSBProgressFunc updateProgress = new TSBProgressFunc();
         this.hashUpdate(context, inBuffer, inIndex, inSize, params, updateProgress, (TObject)null);
         TSBProgressFunc finalProgress = new TSBProgressFunc();
         // The digest from hashFinal goes through cloneArray before the finally block releases the
         // context.
         result = SBBufferUtils.cloneArray(this.hashFinal(context, params, finalProgress, (TObject)null));
      } finally {
         TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[]{context};
         this.releaseCryptoContext(contexts);
         context = contexts[0];
      }

      return result;
   }

   /**
    * OID form of hash, otherwise identical to the numeric-algorithm version.
    */
   public byte[] hash(byte[] algOID, byte[] algParams, TElCustomCryptoKey key, byte[] inBuffer, int inIndex, int inSize, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData) {
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      TSBProgressFunc initProgress = new TSBProgressFunc();
      TElCustomCryptoContext context = this.hashInit(algOID, algParams, key, params, initProgress, (TObject)null);

      byte[] result;
      try {
         TSBProgressFunc updateProgress = new TSBProgressFunc();
         this.hashUpdate(context, inBuffer, inIndex, inSize, params, updateProgress, (TObject)null);
         TSBProgressFunc finalProgress = new TSBProgressFunc();
         result = SBBufferUtils.cloneArray(this.hashFinal(context, params, finalProgress, (TObject)null));
      } finally {
         TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[]{context};
         this.releaseCryptoContext(contexts);
         context = contexts[0];
      }

      return result;
   }

   /**
    * Fires OnCreateObject with this provider as sender, but only when a handler is assigned, that
    * is, when its method code is non-null.
    */
   protected final void doCreateObject(TObject object) {
      FpcBaseProcVarType handler = this.FOnCreateObject;
      if(handler.method.code != null) {
         this.FOnCreateObject.invoke(this, object);
      }

   }

   /**
    * Same check as doCreateObject, applied to the destroy event.
    */
   protected final void doDestroyObject(TObject object) {
      FpcBaseProcVarType handler = this.FOnDestroyObject;
      if(handler.method.code != null) {
         this.FOnDestroyObject.invoke(this, object);
      }

   }

   /**
    * Factory for the options object used by both constructors; a subclass can override it to
    * supply a different options instance, keeping in mind that it runs during base construction.
    */
   protected TElCustomCryptoProviderOptions createOptions() {
      return new TElCustomCryptoProviderOptions();
   }

   /**
    * Class-method body reached through setAsDefault; this base version registers
    * TElCustomCryptoProvider.class.
    */
   public static void setAsDefault__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> providerClass) {
      doSetAsDefault(providerClass, TElCustomCryptoProvider.class);
   }

   /**
    * The type handed to SBCryptoProvDefault.setDefaultCryptoProviderType is defaultClass.
    */
   protected static void doSetAsDefault(Class<? extends TElCustomCryptoProvider> providerClass, Class<? extends TElCustomCryptoProvider> defaultClass) {
      SBCryptoProvDefault.setDefaultCryptoProviderType(defaultClass);
   }

   /**
    * Fails with error 88086 until overridden; clone_2 below behaves the same way.
    */
   public TElCustomCryptoProvider getDefaultInstance() {
      throw new EElCryptoProviderError(88086, "Failed to instantiate the type");
   }

   public TElCustomCryptoProvider clone_2() {
      throw new EElCryptoProviderError(88086, "Failed to instantiate the type");
   }

   /**
    * True when the object is a key, a key container or a crypto object whose FOwnerUniqueID equals
    * FUniqueID under compareArrays. Null or any other type gives false, because instanceof is
    * false for them.
    */
   public boolean ownsObject(TObject object) {
      return object instanceof TElCustomCryptoKey
            && SBBufferUtils.compareArrays(((TElCustomCryptoKey)object).FOwnerUniqueID, this.FUniqueID) == 0
            || object instanceof TElCustomCryptoKeyContainer
            && SBBufferUtils.compareArrays(((TElCustomCryptoKeyContainer)object).FOwnerUniqueID, this.FUniqueID) == 0
            || object instanceof TElCustomCryptoObject
            && SBBufferUtils.compareArrays(((TElCustomCryptoObject)object).FOwnerUniqueID, this.FUniqueID) == 0;
   }

   /**
    * Binds create__fpcvirtualclassmethod__ on providerClass by name and parameter types, copies
    * that binding into procVar and invokes it. When the base-class body is the one reached, the
    * result is null.
    */
   public static TElCustomCryptoProvider create(Class<? extends TElCustomCryptoProvider> providerClass) {
      CreateProcVar procVar = new CreateProcVar();
      FpcBaseProcVarType lookup = new CreateProcVar(providerClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
      lookup.fpcDeepCopy(procVar);
      return procVar.invoke();
   }

   /**
    * Same lookup as the no-options create, but against the two-parameter class method; the options
    * are passed as the invocation argument.
    */
   public static TElCustomCryptoProvider create(Class<? extends TElCustomCryptoProvider> providerClass, TElCustomCryptoProviderOptions options) {
      CreateWithOptionsProcVar procVar = new CreateWithOptionsProcVar();
      FpcBaseProcVarType lookup = new CreateWithOptionsProcVar(providerClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderOptions.class});
      lookup.fpcDeepCopy(procVar);
      return procVar.invoke(options);
   }

   /**
    * Both base class-method bodies return null.
    */
   public static TElCustomCryptoProvider create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> providerClass) {
      return null;
   }

   public static TElCustomCryptoProvider create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> providerClass, TElCustomCryptoProviderOptions options) {
      return null;
   }

   /**
    * Empty; run from the static initializer.
    */
   public static void fpc_init_typed_consts_helper() {
   }

   /**
    * Same by-name binding pattern as create, here for setAsDefault__fpcvirtualclassmethod__ on
    * providerClass; nothing is returned.
    */
   public static void setAsDefault(Class<? extends TElCustomCryptoProvider> providerClass) {
      SetAsDefaultProcVar procVar = new SetAsDefaultProcVar();
      FpcBaseProcVarType lookup = new SetAsDefaultProcVar(providerClass, "setAsDefault__fpcvirtualclassmethod__", new Class[]{Class.class});
      lookup.fpcDeepCopy(procVar);
      procVar.invoke();
   }

   public boolean getEnabled() {
      return this.FEnabled;
   }

   public TElCustomCryptoProviderOptions getOptions() {
      return this.FOptions;
   }

   /**
    * Returns a separate holder filled by fpcDeepCopy, so the caller receives the handler without
    * getting the field object itself.
    */
   public TSBCryptoProviderObjectEvent getOnCreateObject() {
      TSBCryptoProviderObjectEvent event = new TSBCryptoProviderObjectEvent();
      this.FOnCreateObject.fpcDeepCopy(event);
      return event;
   }

   /**
    * Copies the supplied handler into the existing FOnCreateObject holder; the field object itself
    * is never replaced.
    */
   public void setOnCreateObject(TSBCryptoProviderObjectEvent event) {
      event.fpcDeepCopy(this.FOnCreateObject);
   }

   /**
    * Same copy-out pattern as getOnCreateObject, for the destroy event.
    */
   public TSBCryptoProviderObjectEvent getOnDestroyObject() {
      TSBCryptoProviderObjectEvent event = new TSBCryptoProviderObjectEvent();
      this.FOnDestroyObject.fpcDeepCopy(event);
      return event;
   }

   /**
    * Same copy-in pattern as setOnCreateObject, for the destroy event.
    */
   public void setOnDestroyObject(TSBCryptoProviderObjectEvent event) {
      event.fpcDeepCopy(this.FOnDestroyObject);
   }

   public TElCustomCryptoProviderManager getCryptoProviderManager() {
      return this.FCryptoProviderManager;
   }

   /**
    * Random-generator primitives each provider supplies; the buffer overload of randomGenerate
    * takes a one-element array so an implementation can hand back a different array.
    */
   public abstract void randomInit(byte[] seed, int index, int size, TElCPParameters params);

   public abstract int randomGenerate(int maxValue);

   public abstract void randomGenerate(byte[][] buffer, int index, int size);

   public abstract void randomSeed(byte[] data, int index, int size);

   /**
    * Algorithm classification, either by numeric ID or by OID with parameters.
    */
   public abstract int getAlgorithmClass(int algorithm);

   public abstract int getAlgorithmClass(byte[] algOID, byte[] algParams);

   /**
    * Builds a key from an encrypted key blob using decryptionKey and the given algorithm OIDs and
    * parameters.
    */
   public abstract TElCustomCryptoKey decryptKey(byte[] encKey, int encKeyIndex, int encKeySize, byte[] algOID, byte[] algParams, TElCustomCryptoKey decryptionKey, byte[] keyAlgOID, byte[] keyAlgParams, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   /**
    * Key lifecycle. deleteKey and releaseKey below take one-element arrays so an implementation
    * can reset the caller's reference.
    */
   public abstract TElCustomCryptoKey createKey(int algorithm, int mode, TElCPParameters params);

   public abstract TElCustomCryptoKey createKey(byte[] algOID, byte[] algParams, TElCPParameters params);

   public abstract TElCustomCryptoKey cloneKey(TElCustomCryptoKey key);

   public abstract void deleteKey(TElCustomCryptoKey[] key);

   public abstract void releaseKey(TElCustomCryptoKey[] key);

   /**
    * Key containers are created, listed, opened, deleted and released here; the delete and release
    * methods again take one-element arrays.
    */
   public abstract TElCustomCryptoKeyContainer createKeyContainer(boolean persistent, String name, TSBKeyContainerAccessMode accessMode, TElCPParameters params);

   public abstract void deleteKeyContainer(TElCustomCryptoKeyContainer[] container);

   public abstract int listKeyContainers(TElStringList list, TElCPParameters params);

   public abstract int listKeyContainers(TElStringList list, int filter, int options, TElCPParameters params);

   public abstract TElCustomCryptoKeyContainer openKeyContainer(String name, TSBKeyContainerAccessMode accessMode, boolean createIfNeeded, TElCPParameters params);

   public abstract void releaseKeyContainer(TElCustomCryptoKeyContainer[] container);

   /**
    * Generic crypto objects follow the same create, clone, delete and release shape as keys.
    */
   public abstract TElCustomCryptoObject createObject(TElCPParameters params);

   public abstract TElCustomCryptoObject cloneObject(TElCustomCryptoObject object);

   public abstract void deleteObject(TElCustomCryptoObject[] object);

   public abstract void releaseObject(TElCustomCryptoObject[] object);

   /**
    * Contract relied on by encrypt: init returns a context that is later passed to
    * releaseCryptoContext. Update and final take the size slot as capacity, report bytes written
    * in it, and may replace the array in the buffer slot.
    */
   public abstract TElCustomCryptoContext encryptInit(int algorithm, int mode, TElCustomCryptoKey key, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   public abstract TElCustomCryptoContext encryptInit(byte[] algOID, byte[] algParams, int mode, TElCustomCryptoKey key, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   public abstract void encryptUpdate(TElCustomCryptoContext context, byte[] inBuffer, int inIndex, int inSize, byte[][] outBuffer, int outIndex, int[] outSize, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   public abstract void encryptFinal(TElCustomCryptoContext context, byte[][] buffer, int index, int[] size, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   /**
    * Decryption primitives with the same context and buffer contract as the encryption ones.
    */
   public abstract TElCustomCryptoContext decryptInit(int algorithm, int mode, TElCustomCryptoKey key, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   public abstract TElCustomCryptoContext decryptInit(byte[] algOID, byte[] algParams, int mode, TElCustomCryptoKey key, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   public abstract void decryptUpdate(TElCustomCryptoContext context, byte[] inBuffer, int inIndex, int inSize, byte[][] outBuffer, int outIndex, int[] outSize, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   public abstract void decryptFinal(TElCustomCryptoContext context, byte[][] buffer, int index, int[] size, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   /**
    * Hashing primitives: update produces no output, and hashFinal returns the digest that hash
    * passes back.
    */
   public abstract TElCustomCryptoContext hashInit(int algorithm, TElCustomCryptoKey key, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   public abstract TElCustomCryptoContext hashInit(byte[] algOID, byte[] algParams, TElCustomCryptoKey key, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   public abstract void hashUpdate(TElCustomCryptoContext context, byte[] inBuffer, int inIndex, int inSize, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   public abstract byte[] hashFinal(TElCustomCryptoContext context, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   /**
    * Signing primitives with the same context and buffer contract; detached comes from the sign
    * caller.
    */
   public abstract TElCustomCryptoContext signInit(int algorithm, TElCustomCryptoKey key, boolean detached, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   public abstract TElCustomCryptoContext signInit(byte[] algOID, byte[] algParams, TElCustomCryptoKey key, boolean detached, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   public abstract void signUpdate(TElCustomCryptoContext context, byte[] inBuffer, int inIndex, int inSize, byte[][] outBuffer, int outIndex, int[] outSize, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   public abstract void signFinal(TElCustomCryptoContext context, byte[][] buffer, int index, int[] size, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   /**
    * verifyInit receives the signature for detached verification, while verify passes null, 0, 0
    * when the signature is carried in the input.
    */
   public abstract TElCustomCryptoContext verifyInit(int algorithm, TElCustomCryptoKey key, byte[] sigBuffer, int sigIndex, int sigSize, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   public abstract TElCustomCryptoContext verifyInit(byte[] algOID, byte[] algParams, TElCustomCryptoKey key, byte[] sigBuffer, int sigIndex, int sigSize, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   public abstract void verifyUpdate(TElCustomCryptoContext context, byte[] inBuffer, int inIndex, int inSize, byte[][] outBuffer, int outIndex, int[] outSize, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   /**
    * Returns the result code that verify and verifyDetached pass back to their callers.
    */
   public abstract int verifyFinal(TElCustomCryptoContext context, byte[][] buffer, int index, int[] size, TElCPParameters params, TSBProgressFunc progressFunc, TObject progressData);

   /**
    * Every one-shot method calls this from a finally block with a one-element array holding its
    * context.
    */
   public abstract void releaseCryptoContext(TElCustomCryptoContext[] context);

   /**
    * Hooks with empty base bodies: init runs last in both constructors, and deinit runs first in
    * Destroy.
    */
   public void init() {
   }

   public void deinit() {
   }

   /**
    * Support queries answer false in the base class; a provider overrides them for the algorithms
    * and operations it handles.
    */
   public boolean isAlgorithmSupported(int algorithm, int mode) {
      return false;
   }

   public boolean isAlgorithmSupported(byte[] algOID, byte[] algParams, int mode) {
      return false;
   }

   public boolean isOperationSupported(int operation, int algorithm, int mode, TElCustomCryptoKey key, TElCPParameters params) {
      return false;
   }

   public boolean isOperationSupported(int operation, byte[] algOID, byte[] algParams, int mode, TElCustomCryptoKey key, TElCPParameters params) {
      return false;
   }

   /**
    * Only stored and returned by this class; both constructors start it as true.
    */
   public void setEnabled(boolean enabled) {
      this.FEnabled = enabled;
   }

   /**
    * Plain setter; the field stays null until this is called.
    */
   public void setCryptoProviderManager(TElCustomCryptoProviderManager manager) {
      this.FCryptoProviderManager = manager;
   }

   /**
    * Procedure-variable wrapper for the no-options create class method; invoke passes an empty
    * argument list and casts the result to a provider.
    */
   private static final class CreateProcVar extends FpcBaseProcVarType {
      public CreateProcVar() {
      }

      public CreateProcVar(Object target, String methodName, Class[] paramTypes) {
         super(target, methodName, paramTypes);
      }

      public CreateProcVar(TMethod method) {
         super(method);
      }

      public final TElCustomCryptoProvider invoke() {
         return (TElCustomCryptoProvider)this.invokeObjectFunc(new Object[0]);
      }
   }

   /**
    * Wrapper for the create class method that takes options; invoke passes the options as the only
    * argument and casts the result.
    */
   private static final class CreateWithOptionsProcVar extends FpcBaseProcVarType {
      public CreateWithOptionsProcVar() {
      }

      public CreateWithOptionsProcVar(Object target, String methodName, Class[] paramTypes) {
         super(target, methodName, paramTypes);
      }

      public CreateWithOptionsProcVar(TMethod method) {
         super(method);
      }

      public final TElCustomCryptoProvider invoke(TElCustomCryptoProviderOptions options) {
         return (TElCustomCryptoProvider)this.invokeObjectFunc(new Object[]{options});
      }
   }

   /**
    * Wrapper for the setAsDefault class method; invoke passes no arguments and ignores any return
    * value.
    */
   private static final class SetAsDefaultProcVar extends FpcBaseProcVarType {
      public SetAsDefaultProcVar() {
      }

      public SetAsDefaultProcVar(Object target, String methodName, Class[] paramTypes) {
         super(target, methodName, paramTypes);
      }

      public SetAsDefaultProcVar(TMethod method) {
         super(method);
      }

      public final void invoke() {
         this.invokeObjectFunc(new Object[0]);
      }
   }
}
