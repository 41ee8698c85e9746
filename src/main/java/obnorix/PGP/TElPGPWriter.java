/*
 * Turns plain input into OpenPGP output by building a chain of processing stages and pumping data
 * through it. The public encrypt, sign, encryptAndSign and clearTextSign methods set FBytesLeft
 * and a flag word. createStreamSequence then builds the chain in FStreams, and
 * processStreamSequence wires streamRead, streamWrite and streamFinish to its ends and loops until
 * the last stage finishes. Signing first hashes the whole input in calculateHash, and
 * calculateSignatures makes one signature per enabled signing key or subkey for the envelope stage
 * to embed; the input is then replayed from a temporary copy or rewound. File and multi-file
 * variants open streams through a file-system adapter, and the multi-file ones pack their inputs
 * into a tar stream first. Every operation uses mutable fields such as FBytesLeft, FStreams and
 * FSignatures, so calls on one instance must not overlap.
 */
package obnorix.PGP;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElReadCachingStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTarWriterLow;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TElWriteCachingStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBString;

public class TElPGPWriter extends TSBBaseObject {
   protected boolean FArmor;
   protected String FArmorBoundary;
   /**
    * Bytes still to feed into the chain. The value -1 marks an input of unknown length; otherwise
    * streamRead decrements it as data is consumed and reports end of input when it reaches zero.
    */
   protected long FBytesLeft;
   protected boolean FCompress;
   protected TElPGPKeyring FEncryptingKeys;
   protected String FFilename;
   /**
    * Set by streamFinish when the last stage finishes; processStreamSequence keeps pumping until
    * it becomes true.
    */
   protected boolean FFinished;
   protected TElStream FInputStream;
   protected TElStream FOutputStream;
   protected boolean FPreserveFilePaths;
   protected TElPGPKeyring FSigningKeys;
   /**
    * Running total of bytes handed to the chain, used for progress reports when the input length
    * is unknown.
    */
   protected long FTotalRead;
   protected TSBPGPKeyPassphraseEvent FOnKeyPassphrase = new TSBPGPKeyPassphraseEvent();
   protected TSBPGPProgressEvent FOnProgress = new TSBPGPProgressEvent();
   protected TSBPGPTemporaryStreamEvent FOnTemporaryStream = new TSBPGPTemporaryStreamEvent();
   /**
    * Tells the finally blocks of sign and encryptAndSign whether FTempStream is owned and must be
    * freed (true), or belongs to the temporary-stream handler and is only truncated and rewound
    * (false).
    */
   protected TSBBoolean FDestroyTempStream = new TSBBoolean();
   /**
    * Chain stages in processing order: index 0 pulls input through streamRead, and the last index
    * emits output and signals finish.
    */
   protected ArrayList FStreams = new ArrayList();
   protected TElStringList FArmorHeaders = new TElStringList();
   protected TElStringList FPassphrases = new TElStringList();
   protected TSBPGPProtectionType FProtection = TSBPGPProtectionType.ptNormal;
   /**
    * Zero lets selectSignatureHashAlgorithm choose a hash per key; clear-text signing maps zero to
    * 2 instead.
    */
   protected int FHashAlgorithm = 0;
   /**
    * A zero value makes createStreamSequence leave out the encryption stage even when encryption
    * is requested.
    */
   protected int FSymmetricKeyAlgorithm = 3;
   protected TSBPGPSignBufferingMethod FSignBufferingMethod = TSBPGPSignBufferingMethod.sbmRewind;
   protected TElPGPHashingPool FHashingPool = new TElPGPHashingPool();
   /**
    * Scratch stream from createTemporaryStream, or the detached-signature buffer, kept here so the
    * operation's finally block can release or reset it.
    */
   protected TElStream FTempStream = null;
   protected TSBPGPEncryptionType FEncryptionType = TSBPGPEncryptionType.etPublicKey;
   /**
    * Signatures produced by calculateSignatures and owned by this list; the envelope stage
    * receives them, and clearSignatures frees them after each signing operation.
    */
   protected ArrayList FSignatures = new ArrayList();
   protected boolean FUseNewFeatures = true;
   boolean FUseOldPackets = false;
   protected boolean FInputIsText;
   protected boolean FTextCompatibilityMode;
   protected boolean FUndefInputLength;
   int FCompressionLevel;
   protected int FCompressionAlgorithm;
   /**
    * Optional caller adapter; when null, currentFSAdapter falls back to FDefaultFSAdapter.
    */
   protected TElCustomFileSystemAdapter FFileSystemAdapter;
   protected TElCustomFileSystemAdapter FDefaultFSAdapter;
   /**
    * Bound to the caller's input only while processStreamSequence runs; streamRead reads through
    * it.
    */
   TElReadCachingStream FReadCache;
   /**
    * Bound to the caller's output only while the chain runs; streamWrite fills it and streamFinish
    * flushes it.
    */
   TElWriteCachingStream FWriteCache;
   protected Date FTimestamp;

   static {
      fpc_init_typed_consts_helper();
   }

   /**
    * Sets the defaults that the field initialisers do not: compression level 9 with algorithm 1,
    * text compatibility on, and no custom adapter, so the owned disk adapter is used. It also
    * creates fresh read and write caches and sets the timestamp to the moment of construction.
    */
   public TElPGPWriter(TObject owner) {
      this.FInputIsText = false;
      this.FTextCompatibilityMode = true;
      this.FUndefInputLength = false;
      this.FCompressionLevel = 9;
      this.FCompressionAlgorithm = 1;
      this.FFileSystemAdapter = null;
      this.FDefaultFSAdapter = new TElDiskFileSystemAdapter();
      this.FReadCache = new TElReadCachingStream();
      this.FWriteCache = new TElWriteCachingStream();
      this.FTimestamp = new Date();
   }

   public TElPGPWriter() {
      this((TObject)null);
   }

   /**
    * Frees the stages and signatures first, so none of them outlives its list, then frees the
    * lists, hashing pool, default adapter and caches. The caller-supplied input and output
    * streams, the temp stream and the custom adapter are only dropped, not freed.
    */
   @Override
   public void Destroy() {
      this.clearStreams();
      this.clearSignatures();
      Object[] refs = new Object[]{this.FSignatures};
      SBUtils.freeAndNil(refs);
      this.FSignatures = (ArrayList)refs[0];
      refs = new Object[]{this.FHashingPool};
      SBUtils.freeAndNil(refs);
      this.FHashingPool = (TElPGPHashingPool)refs[0];
      refs = new Object[]{this.FStreams};
      SBUtils.freeAndNil(refs);
      this.FStreams = (ArrayList)refs[0];
      refs = new Object[]{this.FArmorHeaders};
      SBUtils.freeAndNil(refs);
      this.FArmorHeaders = (TElStringList)refs[0];
      refs = new Object[]{this.FPassphrases};
      SBUtils.freeAndNil(refs);
      this.FPassphrases = (TElStringList)refs[0];
      refs = new Object[]{this.FDefaultFSAdapter};
      SBUtils.freeAndNil(refs);
      this.FDefaultFSAdapter = (TElCustomFileSystemAdapter)refs[0];
      refs = new Object[]{this.FReadCache};
      SBUtils.freeAndNil(refs);
      this.FReadCache = (TElReadCachingStream)refs[0];
      refs = new Object[]{this.FWriteCache};
      SBUtils.freeAndNil(refs);
      this.FWriteCache = (TElWriteCachingStream)refs[0];
      String[] strs = new String[1];
      system.fpc_initialize_array_unicodestring(strs, 0);
      strs[0] = this.FArmorBoundary;
      SBUtils.releaseString(strs);
      this.FArmorBoundary = strs[0];
      strs = new String[1];
      system.fpc_initialize_array_unicodestring(strs, 0);
      strs[0] = this.FFilename;
      SBUtils.releaseString(strs);
      this.FFilename = strs[0];
      this.FInputStream = null;
      this.FOutputStream = null;
      this.FTempStream = null;
      this.FFileSystemAdapter = null;
      super.Destroy();
   }

   /**
    * Opens the source with ssmDenyWrite and the destination with ssmExclusive through the current
    * adapter, then encrypts the whole remainder of the source (count 0). Both streams and the
    * holder are freed afterwards, even if encryption throws. One holder serves both opens, which
    * is why its Stream field is cleared before the second open.
    */
   public final void encryptFile(String sourceFile, String destFile) {
      TElCustomFileSystemAdapter adapter = this.currentFSAdapter();
      TElVFSOutputFileStream fileHolder = new TElVFSOutputFileStream();
      fileHolder.Stream = null;
      int errorCode = adapter.getFileStream(sourceFile, 1, TSBFileShareMode.ssmDenyWrite, fileHolder);
      // A non-zero code means the open failed; the adapter error is raised with the offending
      // path.
      if (errorCode != 0) {
         SBCustomFSAdapter.raiseVFSAdapterError(errorCode, sourceFile);
      }

      TElStream input = fileHolder.Stream;
      fileHolder.Stream = null;
      errorCode = adapter.getFileStream(destFile, 4, TSBFileShareMode.ssmExclusive, fileHolder);
      // The source is already open at this point, so it is freed before the destination error is
      // raised.
      if (errorCode != 0) {
         Object[] refs = new Object[]{input};
         SBUtils.freeAndNil(refs);
         input = (TElStream)refs[0];
         SBCustomFSAdapter.raiseVFSAdapterError(errorCode, destFile);
      }

      TElStream output = fileHolder.Stream;

      try {
         this.encrypt(input, output, 0L);
      } finally {
         Object[] refs = new Object[]{input};
         SBUtils.freeAndNil(refs);
         input = (TElStream)refs[0];
         refs = new Object[]{output};
         SBUtils.freeAndNil(refs);
         output = (TElStream)refs[0];
         refs = new Object[]{fileHolder};
         SBUtils.freeAndNil(refs);
         fileHolder = (TElVFSOutputFileStream)refs[0];
      }

   }

   /**
    * Same open, run and free pattern as encryptFile, but signs the file. With detached set, the
    * destination receives only the signature packets and no copy of the data.
    */
   public final void signFile(String sourceFile, String destFile, boolean detached) {
      TElCustomFileSystemAdapter adapter = this.currentFSAdapter();
      TElVFSOutputFileStream fileHolder = new TElVFSOutputFileStream();
      fileHolder.Stream = null;
      int errorCode = adapter.getFileStream(sourceFile, 1, TSBFileShareMode.ssmDenyWrite, fileHolder);
      if (errorCode != 0) {
         SBCustomFSAdapter.raiseVFSAdapterError(errorCode, sourceFile);
      }

      TElStream input = fileHolder.Stream;
      fileHolder.Stream = null;
      errorCode = adapter.getFileStream(destFile, 4, TSBFileShareMode.ssmExclusive, fileHolder);
      if (errorCode != 0) {
         Object[] refs = new Object[]{input};
         SBUtils.freeAndNil(refs);
         input = (TElStream)refs[0];
         SBCustomFSAdapter.raiseVFSAdapterError(errorCode, destFile);
      }

      TElStream output = fileHolder.Stream;

      try {
         this.sign(input, output, detached, 0L);
      } finally {
         Object[] refs = new Object[]{input};
         SBUtils.freeAndNil(refs);
         input = (TElStream)refs[0];
         refs = new Object[]{output};
         SBUtils.freeAndNil(refs);
         output = (TElStream)refs[0];
         refs = new Object[]{fileHolder};
         SBUtils.freeAndNil(refs);
         fileHolder = (TElVFSOutputFileStream)refs[0];
      }

   }

   /**
    * Same open, run and free pattern as encryptFile, but produces data that is both signed and
    * encrypted.
    */
   public final void encryptAndSignFile(String sourceFile, String destFile) {
      TElCustomFileSystemAdapter adapter = this.currentFSAdapter();
      TElVFSOutputFileStream fileHolder = new TElVFSOutputFileStream();
      fileHolder.Stream = null;
      int errorCode = adapter.getFileStream(sourceFile, 1, TSBFileShareMode.ssmDenyWrite, fileHolder);
      if (errorCode != 0) {
         SBCustomFSAdapter.raiseVFSAdapterError(errorCode, sourceFile);
      }

      TElStream input = fileHolder.Stream;
      fileHolder.Stream = null;
      errorCode = adapter.getFileStream(destFile, 4, TSBFileShareMode.ssmExclusive, fileHolder);
      if (errorCode != 0) {
         Object[] refs = new Object[]{input};
         SBUtils.freeAndNil(refs);
         input = (TElStream)refs[0];
         SBCustomFSAdapter.raiseVFSAdapterError(errorCode, destFile);
      }

      TElStream output = fileHolder.Stream;

      try {
         this.encryptAndSign(input, output, 0L);
      } finally {
         Object[] refs = new Object[]{input};
         SBUtils.freeAndNil(refs);
         input = (TElStream)refs[0];
         refs = new Object[]{output};
         SBUtils.freeAndNil(refs);
         output = (TElStream)refs[0];
         refs = new Object[]{fileHolder};
         SBUtils.freeAndNil(refs);
         fileHolder = (TElVFSOutputFileStream)refs[0];
      }

   }

   /**
    * Same open, run and free pattern as encryptFile, but produces clear-text signed output.
    */
   public final void clearTextSignFile(String sourceFile, String destFile) {
      TElCustomFileSystemAdapter adapter = this.currentFSAdapter();
      TElVFSOutputFileStream fileHolder = new TElVFSOutputFileStream();
      fileHolder.Stream = null;
      int errorCode = adapter.getFileStream(sourceFile, 1, TSBFileShareMode.ssmDenyWrite, fileHolder);
      if (errorCode != 0) {
         SBCustomFSAdapter.raiseVFSAdapterError(errorCode, sourceFile);
      }

      TElStream input = fileHolder.Stream;
      fileHolder.Stream = null;
      errorCode = adapter.getFileStream(destFile, 4, TSBFileShareMode.ssmExclusive, fileHolder);
      if (errorCode != 0) {
         Object[] refs = new Object[]{input};
         SBUtils.freeAndNil(refs);
         input = (TElStream)refs[0];
         SBCustomFSAdapter.raiseVFSAdapterError(errorCode, destFile);
      }

      TElStream output = fileHolder.Stream;

      try {
         this.clearTextSign(input, output, 0L);
      } finally {
         Object[] refs = new Object[]{input};
         SBUtils.freeAndNil(refs);
         input = (TElStream)refs[0];
         refs = new Object[]{output};
         SBUtils.freeAndNil(refs);
         output = (TElStream)refs[0];
         refs = new Object[]{fileHolder};
         SBUtils.freeAndNil(refs);
         fileHolder = (TElVFSOutputFileStream)refs[0];
      }

   }

   /**
    * Throws EElLicenseError when a license key is set that lacks the required package, then builds
    * an envelope-plus-encrypt chain. Using the bit table of createStreamSequence: 5 is envelope
    * and encryption, 7 adds compression, 1024 adds integrity protection and 16 adds armor. For
    * example, compression, new features and armor give 7|1024|16 = 1047.
    */
   public final void encrypt(TElStream input, TElStream output, long count) {
      SBUtils.checkLicenseKey();
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2)) {
         throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      } else {
         if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
            SBPGPUtils.tickCounter();
         }

         int flags;
         if (!this.FCompress) {
            flags = 5;
         } else {
            flags = 7;
         }

         if (this.FUseNewFeatures) {
            flags |= 1024;
         }

         if (this.FArmor) {
            flags |= 16;
            // A null, empty or whitespace-only boundary is replaced by the message label, and that
            // value is stored back into FArmorBoundary, so it persists for later calls.
            String boundary = SBStrUtils.stringTrim(this.FArmorBoundary);
            if ((boundary == null ? 0 : boundary.length()) == 0) {
               this.FArmorBoundary = "PGP MESSAGE";
            }
         }

         // An explicit count wins. Otherwise the rest of the input from its current position is
         // used, for example size 1000 at position 200 gives 800, or -1 when the input length is
         // declared unknown.
         if (count != 0L) {
            this.FBytesLeft = count;
         } else if (!this.FUndefInputLength) {
            long position = SBStreams.streamPosition(input);
            this.FBytesLeft = SBStreams.streamSize(input) - position;
         } else {
            this.FBytesLeft = -1L;
         }

         this.createStreamSequence(flags);
         this.processStreamSequence(input, output);
      }
   }

   /**
    * Every signature is computed over the whole input before any output is written, because the
    * envelope stage needs them up front. Non-detached output then replays the input, either from a
    * temporary copy or by rewinding; detached output holds only the signatures. Whatever happens,
    * the finally block releases or resets FTempStream and frees the signatures.
    */
   public final void sign(TElStream input, TElStream output, boolean detached, long count) {
      SBUtils.checkLicenseKey();
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2)) {
         throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      } else if (this.FSigningKeys == null) {
         throw new EElPGPWriterException("Keyring property is not assigned");
      } else {
         if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
            SBPGPUtils.tickCounter();
         }

         TElStream buffer = null;

         try {
            if (!detached) {
               long startPosition;
               // Buffering-method ordinal 0 copies the input into a temporary stream while it is
               // hashed; ordinal 1 instead records the input position so the input itself can be
               // rewound.
               if (this.FSignBufferingMethod.fpcOrdinal() != 0) {
                  startPosition = SBStreams.streamPosition(input);
               } else {
                  buffer = this.createTemporaryStream();
                  startPosition = SBStreams.streamPosition(buffer);
               }

               this.calculateHash(input, buffer, count);
               this.calculateSignatures();
               // Unless the method is ordinal 1, the replay source becomes the buffered copy, and
               // it is rewound to where hashing started.
               if (this.FSignBufferingMethod.fpcOrdinal() != 1) {
                  input = buffer;
               }

               SBStreams.setStreamPosition(input, startPosition);
               // Without an explicit count, the length is measured on the rewound replay source,
               // so a fresh temporary copy yields exactly the bytes that were hashed.
               if (count != 0L) {
                  this.FBytesLeft = count;
               } else if (!this.FUndefInputLength) {
                  long position = SBStreams.streamPosition(input);
                  this.FBytesLeft = SBStreams.streamSize(input) - position;
               } else {
                  this.FBytesLeft = -1L;
               }

               // 9 is envelope plus attached signatures with no encryption; 11 also compresses.
               int flags;
               if (!this.FCompress) {
                  flags = 9;
               } else {
                  flags = 11;
               }

               if (this.FArmor) {
                  flags |= 16;
                  String boundary = SBStrUtils.stringTrim(this.FArmorBoundary);
                  if ((boundary == null ? 0 : boundary.length()) == 0) {
                     this.FArmorBoundary = "PGP MESSAGE";
                  }
               }

               this.createStreamSequence(flags);
               this.processStreamSequence(input, output);
            } else {
               this.calculateHash(input, (TElStream)null, count);
               this.calculateSignatures();
               // A detached result with no signatures would be empty, so at least one enabled
               // signing key must have signed.
               if (this.FSignatures.getCount() == 0) {
                  throw new EElPGPWriterException("No secret keys");
               }

               // Without armor, the signature packets are written straight to the output one after
               // another.
               if (!this.FArmor) {
                  int last = this.FSignatures.getCount() - 1;
                  int index = -1;
                  if (last >= 0) {
                     do {
                        ++index;
                        ((TElPGPSignature)this.FSignatures.getItem(index)).saveToStream(output);
                     } while (last > index);
                  }
               } else {
                  // Detached armored output falls back to the signature label rather than the
                  // message label, and the chosen label is stored in FArmorBoundary.
                  String boundary = SBStrUtils.stringTrim(this.FArmorBoundary);
                  if ((boundary == null ? 0 : boundary.length()) == 0) {
                     this.FArmorBoundary = "PGP SIGNATURE";
                  }

                  // Armor-only chain. The signatures are first serialized into an owned memory
                  // stream, so the chain can read them like any other input, with FBytesLeft set
                  // to that stream's full size.
                  this.createStreamSequence(16);
                  this.FTempStream = new TElMemoryStream();
                  TSBBoolean.assign(true).fpcDeepCopy(this.FDestroyTempStream);
                  int last = this.FSignatures.getCount() - 1;
                  int index = -1;
                  if (last >= 0) {
                     do {
                        ++index;
                        ((TElPGPSignature)this.FSignatures.getItem(index)).saveToStream(this.FTempStream);
                     } while (last > index);
                  }

                  SBStreams.setStreamPosition(this.FTempStream, 0L);
                  this.FBytesLeft = SBStreams.streamSize(this.FTempStream);
                  this.processStreamSequence(this.FTempStream, output);
               }
            }
         } finally {
            // A handler-supplied temp stream is emptied and rewound for reuse; an owned one is
            // freed.
            if (this.FTempStream != null) {
               if (!TSBBoolean.assign(this.FDestroyTempStream)) {
                  this.FTempStream.setLength(0L);
                  this.FTempStream.setPosition(0L);
               } else {
                  Object[] refs = new Object[]{this.FTempStream};
                  SBUtils.freeAndNil(refs);
                  this.FTempStream = (TElStream)refs[0];
               }
            }

            this.clearSignatures();
         }

      }
   }

   /**
    * FBytesLeft is fixed before hashing and also passed to calculateHash, so the same number of
    * bytes is hashed and then encrypted; -1 makes both run to the end of the input. After signing,
    * the data is replayed through an envelope, encryption and optional compression chain, and the
    * finally block releases the temp stream and signatures as sign does.
    */
   public final void encryptAndSign(TElStream input, TElStream output, long count) {
      SBUtils.checkLicenseKey();
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2)) {
         throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      } else if (this.FSigningKeys == null) {
         throw new EElPGPWriterException("Keyring property is not assigned");
      } else {
         if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
            SBPGPUtils.tickCounter();
         }

         if (count != 0L) {
            this.FBytesLeft = count;
         } else if (!this.FUndefInputLength) {
            long position = SBStreams.streamPosition(input);
            this.FBytesLeft = SBStreams.streamSize(input) - position;
         } else {
            this.FBytesLeft = -1L;
         }

         try {
            TElStream buffer = null;
            long startPosition;
            // Ordinal 0 buffers the data into a temporary stream during hashing; ordinal 1 rewinds
            // the original input afterwards.
            if (this.FSignBufferingMethod.fpcOrdinal() != 0) {
               startPosition = SBStreams.streamPosition(input);
            } else {
               buffer = this.createTemporaryStream();
               startPosition = buffer.getPosition();
            }

            this.calculateHash(input, buffer, this.FBytesLeft);
            this.calculateSignatures();
            if (this.FSignBufferingMethod.fpcOrdinal() != 1) {
               input = buffer;
            }

            SBStreams.setStreamPosition(input, startPosition);
            int flags;
            // 13 is envelope, encryption and attached signatures; 1037 is the same plus integrity
            // protection (1024).
            if (!this.FUseNewFeatures) {
               flags = 13;
            } else {
               flags = 1037;
            }

            if (this.FCompress) {
               flags |= 2;
            }

            if (this.FArmor) {
               flags |= 16;
               String boundary = SBStrUtils.stringTrim(this.FArmorBoundary);
               if ((boundary == null ? 0 : boundary.length()) == 0) {
                  this.FArmorBoundary = "PGP MESSAGE";
               }
            }

            this.createStreamSequence(flags);
            this.processStreamSequence(input, output);
         } finally {
            if (this.FTempStream != null) {
               if (!TSBBoolean.assign(this.FDestroyTempStream)) {
                  this.FTempStream.setLength(0L);
                  this.FTempStream.setPosition(0L);
               } else {
                  Object[] refs = new Object[]{this.FTempStream};
                  SBUtils.freeAndNil(refs);
                  this.FTempStream = (TElStream)refs[0];
               }
            }

            this.clearSignatures();
         }

      }
   }

   /**
    * Flag 32 alone builds a chain with a single signing stage, which hashes and signs while it
    * copies. So unlike sign, this method neither calls calculateHash nor prepares signatures in
    * advance.
    */
   public final void clearTextSign(TElStream input, TElStream output, long count) {
      SBUtils.checkLicenseKey();
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2)) {
         throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      } else {
         if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
            SBPGPUtils.tickCounter();
         }

         if (count != 0L) {
            this.FBytesLeft = count;
         } else if (!this.FUndefInputLength) {
            long position = SBStreams.streamPosition(input);
            this.FBytesLeft = SBStreams.streamSize(input) - position;
         } else {
            this.FBytesLeft = -1L;
         }

         this.createStreamSequence(32);
         this.processStreamSequence(input, output);
      }
   }

   /**
    * Packs the named files or given streams into a tar stream, then encrypts it while FFilename is
    * set to outputName with its extension replaced by tar, so the embedded literal name refers to
    * the archive. A null output means outputName is opened as a file through the current adapter,
    * cut to its file-name part, and freed afterwards. Otherwise outputName only supplies the
    * archive name.
    */
   public final void encryptFiles(TElStringList names, ArrayList streams, String outputName, TElStream output) {
      try {
         TSBBoolean freeTar = new TSBBoolean();
         TElCustomFileSystemAdapter adapter = this.currentFSAdapter();
         TElVFSOutputFileStream fileHolder = new TElVFSOutputFileStream();
         // The name is required even when an output stream is supplied, because it becomes the
         // archive's embedded name.
         if (SBStrUtils.stringIsEmpty(outputName)) {
            throw new EElPGPWriterException("The output stream must have some name");
         }

         TElStream tarStream = this.packFilesToTar(names, streams, freeTar);

         try {
            TElStream target;
            if (output == null) {
               int errorCode = adapter.getFileStream(outputName, 4, TSBFileShareMode.ssmDenyWrite, fileHolder);
               if (errorCode != 0) {
                  SBCustomFSAdapter.raiseVFSAdapterError(errorCode, outputName);
               }

               target = fileHolder.Stream;
               outputName = SBStrUtils.sbExtractFileName(outputName);
            } else {
               target = output;
            }

            String savedFilename = "";

            try {
               savedFilename = this.FFilename;
               this.FFilename = SBStrUtils.replaceExt(outputName, "tar");
               this.encrypt(tarStream, target, 0L);
               this.FFilename = savedFilename;
            } finally {
               String[] strs = new String[]{savedFilename};
               SBUtils.releaseString(strs);
               strs = new String[]{outputName};
               SBUtils.releaseString(strs);
               if (output == null) {
                  Object[] refs = new Object[]{target};
                  SBUtils.freeAndNil(refs);
               }
            }
         } finally {
            // The tar stream is freed only when packFilesToTar reported that the caller owns it.
            if (TSBBoolean.assign(freeTar)) {
               Object[] refs = new Object[]{tarStream};
               SBUtils.freeAndNil(refs);
            }
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * Like encryptFiles, but produces attached signatures. A null output opens outputName directly
    * as a TElFileStream in rw mode instead of going through the adapter.
    */
   public final void signFiles(TElStringList names, ArrayList streams, String outputName, TElStream output) {
      try {
         TSBBoolean freeTar = new TSBBoolean();
         if (SBStrUtils.stringIsEmpty(outputName)) {
            throw new EElPGPWriterException("The output stream must have some name");
         }

         TElStream tarStream = this.packFilesToTar(names, streams, freeTar);

         try {
            TElStream target;
            if (output == null) {
               TElFileStream fileStream = new TElFileStream(outputName, "rw", false);
               outputName = SBStrUtils.sbExtractFileName(outputName);
               target = fileStream;
            } else {
               target = output;
            }

            String savedFilename = "";

            try {
               savedFilename = this.FFilename;
               this.FFilename = SBStrUtils.replaceExt(outputName, "tar");
               this.sign(tarStream, target, false, 0L);
               this.FFilename = savedFilename;
            } finally {
               String[] strs = new String[]{savedFilename};
               SBUtils.releaseString(strs);
               strs = new String[]{outputName};
               SBUtils.releaseString(strs);
               if (output == null) {
                  Object[] refs = new Object[]{target};
                  SBUtils.freeAndNil(refs);
               }
            }
         } finally {
            if (TSBBoolean.assign(freeTar)) {
               Object[] refs = new Object[]{tarStream};
               SBUtils.freeAndNil(refs);
            }
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * Like encryptFiles, but signs and encrypts. A null output opens outputName directly as a
    * TElFileStream in rw mode rather than through the adapter.
    */
   public final void encryptAndSignFiles(TElStringList names, ArrayList streams, String outputName, TElStream output) {
      try {
         TSBBoolean freeTar = new TSBBoolean();
         if (SBStrUtils.stringIsEmpty(outputName)) {
            throw new EElPGPWriterException("The output stream must have some name");
         }

         TElStream tarStream = this.packFilesToTar(names, streams, freeTar);

         try {
            TElStream target;
            if (output == null) {
               target = new TElFileStream(outputName, "rw", false);
               outputName = SBStrUtils.sbExtractFileName(outputName);
            } else {
               target = output;
            }

            String savedFilename = "";

            try {
               savedFilename = this.FFilename;
               this.FFilename = SBStrUtils.replaceExt(outputName, "tar");
               this.encryptAndSign(tarStream, target, 0L);
               this.FFilename = savedFilename;
            } finally {
               String[] strs = new String[]{outputName};
               SBUtils.releaseString(strs);
               strs = new String[]{savedFilename};
               SBUtils.releaseString(strs);
               if (output == null) {
                  Object[] refs = new Object[]{target};
                  SBUtils.freeAndNil(refs);
               }
            }
         } finally {
            if (TSBBoolean.assign(freeTar)) {
               Object[] refs = new Object[]{tarStream};
               SBUtils.freeAndNil(refs);
            }
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * Builds a tar archive of the inputs in a handler-supplied or in-memory stream and returns it
    * rewound to 0. Entry i comes from streams item i when that item is present, otherwise from
    * opening names item i through the adapter. freeOnFinish tells the caller whether it must free
    * the result: it is the handler's FreeOnFinish value, or true for the fallback memory stream.
    */
   protected final TElStream packFilesToTar(TElStringList names, ArrayList streams, TSBBoolean freeOnFinish) {
      TElCustomFileSystemAdapter adapter = this.currentFSAdapter();
      // names is required, and streams, when given, may not have more entries than names; a null
      // streams list means every entry is opened by name.
      if (names != null && (streams == null || names.getCount() >= streams.getCount())) {
         TSBBoolean.assign(false).fpcDeepCopy(freeOnFinish);
         FpcBaseProcVarType handler = this.FOnTemporaryStream;
         TElStream tarStream;
         if (handler.method.code == null) {
            tarStream = null;
         } else {
            TElPGPCreateStreamEventParams params = new TElPGPCreateStreamEventParams();

            try {
               params.Stream = null;
               params.FreeOnFinish = false;
               this.FOnTemporaryStream.invoke(this, params);
               tarStream = params.Stream;
               TSBBoolean.assign(params.FreeOnFinish).fpcDeepCopy(freeOnFinish);
            } finally {
               Object[] refs = new Object[]{params};
               SBUtils.freeAndNil(refs);
               params = (TElPGPCreateStreamEventParams)refs[0];
            }
         }

         // No handler, or a handler that returned no stream, falls back to an owned memory stream.
         if (tarStream == null) {
            tarStream = new TElMemoryStream();
            TSBBoolean.assign(true).fpcDeepCopy(freeOnFinish);
         }

         TElTarWriterLow tarWriter = new TElTarWriterLow(tarStream);

         try {
            int last = names.getCount() - 1;
            int index = -1;
            if (last >= 0) {
               do {
                  ++index;
                  // Files opened by name are stored under their base file name only, and each one
                  // is closed right after it is copied into the archive.
                  if (streams == null || streams.getItem(index) == null) {
                     try {
                        TElVFSOutputFileStream fileHolder = new TElVFSOutputFileStream();
                        fileHolder.Stream = null;
                        int errorCode = adapter.getFileStream(names.getString(index), 1, TSBFileShareMode.ssmDenyWrite, fileHolder);
                        if (errorCode != 0) {
                           SBCustomFSAdapter.raiseVFSAdapterError(errorCode, names.getString(index));
                        }

                        TElStream input = fileHolder.Stream;

                        try {
                           tarWriter.addFile(input, SBStrUtils.sbExtractFileName(names.getString(index)), SBDateUtils.utcNow(), 0);
                        } finally {
                           Object[] refs = new Object[]{fileHolder};
                           SBUtils.freeAndNil(refs);
                           fileHolder = (TElVFSOutputFileStream)refs[0];
                           refs = new Object[]{input};
                           SBUtils.freeAndNil(refs);
                           input = (TElStream)refs[0];
                        }
                     } catch (Exception e) {
                        // When the default handler declines the exception, it is replaced by a
                        // message naming the file; otherwise the original exception is rethrown.
                        if (!SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) {
                           throw new EElPGPWriterException(SBStrUtils.format("Failed to open %s", new Object[]{names.getString(index)}));
                        }
                        throw e;
                     }
                  } else {
                     // Caller streams keep their full path only when PreserveFilePaths is set, and
                     // they are not freed here.
                     String entryName = !this.getPreserveFilePaths() ? SBStrUtils.sbExtractFileName(names.getString(index)) : names.getString(index);
                     tarWriter.addFile((TElStream)streams.getItem(index), entryName, SBDateUtils.utcNow(), 0);
                  }
               } while (last > index);
            }
         } finally {
            // Flushing and freeing run even on failure, so buffered tar data reaches tarStream
            // before it is rewound and returned.
            tarWriter.flush();
            Object[] refs = new Object[]{tarWriter};
            SBUtils.freeAndNil(refs);
            tarWriter = (TElTarWriterLow)refs[0];
         }

         SBStreams.setStreamPosition(tarStream, 0L);
         return tarStream;
      } else {
         throw new EElPGPWriterException("All input streams must have corresponding names");
      }
   }

   /**
    * Frees every stage and then empties the list; it runs before each new chain is built and on
    * destroy.
    */
   protected final void clearStreams() {
      int last = this.FStreams.getCount() - 1;
      int index = -1;
      if (last >= 0) {
         do {
            ++index;
            ((TElPGPStream)this.FStreams.getItem(index)).Free();
         } while (last > index);
      }

      this.FStreams.clear();
   }

   /**
    * Frees every signature and empties the list; it runs before new signatures are computed and
    * after each signing operation.
    */
   protected final void clearSignatures() {
      int last = this.FSignatures.getCount() - 1;
      int index = -1;
      if (last >= 0) {
         do {
            ++index;
            ((TElPGPSignature)this.FSignatures.getItem(index)).Free();
         } while (last > index);
      }

      this.FSignatures.clear();
   }

   // Flag bits: 1 envelope, 2 compress, 4 encrypt, 8 attach signatures, 16 armor,
   // 32 clear-text signing (replaces all other stages), 1024 integrity protection.
   protected final void createStreamSequence(int flags) {
      // Any previous chain is freed first. Stages always come in the order envelope, compression,
      // encryption, armor, and each earlier stage hands its output to the next through setPassTo.
      // A stage that is not requested is skipped, so flags 16 alone yields an armor-only chain and
      // flags 5 yields envelope then encryption.
      this.clearStreams();
      if ((flags & 32) == 0) {
         TElPGPStream current;
         if ((flags & 1) == 0) {
            current = null;
         } else {
            TElPGPEnvelopingStream enveloping = new TElPGPEnvelopingStream();
            current = enveloping;
            current.setUseOldPackets(this.FUseOldPackets);
            // Stages that need scratch storage ask streamTempStream, which forwards the request to
            // the user's temporary-stream handler.
            TSBPGPTemporaryStreamEvent tempStreamEvent = new TSBPGPTemporaryStreamEvent(this, "streamTempStream", new Class[]{TObject.class, TElPGPCreateStreamEventParams.class});
            current.setOnTemporaryStream(tempStreamEvent);
            enveloping.setFilename(this.FFilename);
            enveloping.setTimestamp(this.FTimestamp);
            enveloping.setTextMode(this.FInputIsText);
            // The signatures must already be computed here; with new features enabled, they are
            // written as one-pass signatures.
            if ((flags & 8) != 0) {
               int last = this.FSignatures.getCount() - 1;
               int index = -1;
               if (last >= 0) {
                  do {
                     ++index;
                     enveloping.addSignature((TElPGPSignature)this.FSignatures.getItem(index));
                  } while (last > index);
               }

               enveloping.setUseOnePassSignatures(this.FUseNewFeatures);
            }

            this.FStreams.add_2(current);
         }

         if ((flags & 2) != 0) {
            TElPGPCompressingStream compressing = new TElPGPCompressingStream();
            compressing.setUseOldPackets(this.FUseOldPackets);
            TSBPGPTemporaryStreamEvent tempStreamEvent = new TSBPGPTemporaryStreamEvent(this, "streamTempStream", new Class[]{TObject.class, TElPGPCreateStreamEventParams.class});
            compressing.setOnTemporaryStream(tempStreamEvent);
            compressing.setCompressionLevel(this.FCompressionLevel);
            compressing.setAlgorithm(this.FCompressionAlgorithm);
            if (current != null) {
               current.setPassTo(compressing);
            }

            this.FStreams.add_2(compressing);
            current = compressing;
         }

         // A symmetric algorithm of 0 turns the encryption stage off even when bit 4 is set.
         if ((flags & 4) != 0 && this.FSymmetricKeyAlgorithm != 0) {
            TElPGPEncryptingStream encrypting = new TElPGPEncryptingStream();
            encrypting.setUseOldPackets(this.FUseOldPackets);
            TSBPGPTemporaryStreamEvent tempStreamEvent = new TSBPGPTemporaryStreamEvent(this, "streamTempStream", new Class[]{TObject.class, TElPGPCreateStreamEventParams.class});
            encrypting.setOnTemporaryStream(tempStreamEvent);
            // Encryption-type ordinals 0 and 2 use the encrypting keyring, and ordinals 1 and 2
            // use the passphrase list, so ordinal 2 uses both.
            int encryptionType = this.getEncryptionType().fpcOrdinal();
            if (encryptionType == 0 || encryptionType == 2) {
               encrypting.setKeyring(this.FEncryptingKeys);
            }

            int passphraseType = this.FEncryptionType.fpcOrdinal();
            if (passphraseType == 1 || passphraseType == 2) {
               encrypting.getPassphrases().assign(this.FPassphrases);
            }

            encrypting.setProtection(this.FProtection);
            encrypting.setAlgorithm(this.FSymmetricKeyAlgorithm);
            // One symmetric algorithm serves both key-based and passphrase-based encryption.
            encrypting.setPassphraseAlgorithm(this.FSymmetricKeyAlgorithm);
            encrypting.setIntegrityProtected((flags & 1024) != 0);
            if (current != null) {
               current.setPassTo(encrypting);
            }

            this.FStreams.add_2(encrypting);
            current = encrypting;
         }

         // Armor is always the final stage and never becomes current, since nothing follows it.
         if ((flags & 16) != 0) {
            TElPGPArmoringStream armoring = new TElPGPArmoringStream();
            armoring.setBoundary(this.FArmorBoundary);
            armoring.getHeaders().assign(this.FArmorHeaders);
            if (current != null) {
               current.setPassTo(armoring);
            }

            this.FStreams.add_2(armoring);
         }
      } else {
         // Clear-text mode replaces every other stage. The signing stage holds the keyring itself
         // and obtains key passphrases through streamKeyPassphrase.
         TElPGPSigningStream signing = new TElPGPSigningStream();
         signing.setUseOldPackets(this.FUseOldPackets);
         // A hash setting of 0 becomes 2 here instead of using the per-key choice of
         // selectSignatureHashAlgorithm.
         if (this.FHashAlgorithm == 0) {
            signing.setHashAlgorithm(2);
         } else {
            signing.setHashAlgorithm(this.FHashAlgorithm);
         }

         signing.setKeyring(this.FSigningKeys);
         TSBPGPKeyPassphraseEvent passphraseEvent = new TSBPGPKeyPassphraseEvent(this, "streamKeyPassphrase", new Class[]{TObject.class, TElPGPCustomSecretKey.class, TSBString.class, TSBBoolean.class});
         signing.setOnKeyPassphrase(passphraseEvent);
         signing.getHeaders().assign(this.FArmorHeaders);
         this.FStreams.add_2(signing);
      }

   }

   /**
    * Stage 0 pulls data through streamRead, and the last stage pushes results through streamWrite
    * and signals streamFinish. process(null, null) starts the chain, then dataAvailable is called
    * on stage 0 until FFinished is set. An empty chain does nothing. The caches are detached in
    * finally so they never keep the caller's streams after return.
    */
   protected final void processStreamSequence(TElStream input, TElStream output) {
      try {
         int count = this.FStreams.getCount();
         if (count != 0) {
            SBRandom.sbRndSeed(SBUtils.emptyArray());

            try {
               this.FInputStream = input;
               this.FOutputStream = output;
               this.FReadCache.setStream(input);
               this.FWriteCache.setStream(output);
               // These events bind to handler methods by name and parameter types through
               // reflection, so renaming streamRead, streamWrite or streamFinish, or changing
               // their signatures, breaks the wiring at run time.
               TSBPGPReadEvent readEvent = new TSBPGPReadEvent(this, "streamRead", new Class[]{TObject.class, TObject.class, Class.forName("[[B"), Integer.TYPE, Class.forName("[I"), TSBBoolean.class});
               ((TElPGPStream)this.FStreams.getItem(0)).setOnRead(readEvent);
               TSBPGPWriteEvent writeEvent = new TSBPGPWriteEvent(this, "streamWrite", new Class[]{TObject.class, TObject.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE});
               ((TElPGPStream)this.FStreams.getItem(count - 1)).setOnWrite(writeEvent);
               TNotifyEvent finishEvent = new TNotifyEvent(this, "streamFinish", new Class[]{TObject.class});
               ((TElPGPStream)this.FStreams.getItem(count - 1)).setOnFinish(finishEvent);
               // Both are reset so that a finished flag or byte count left over from an earlier
               // run cannot end or skew this one.
               this.FFinished = false;
               this.FTotalRead = 0L;
               ((TElPGPStream)this.FStreams.getItem(0)).process((TElStream)null, (TElStream)null);

               while (!this.FFinished) {
                  ((TElPGPStream)this.FStreams.getItem(0)).dataAvailable();
               }
            } finally {
               this.FReadCache.setStream((TElStream)null);
               this.FWriteCache.setStream((TElStream)null);
            }
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * Feeds the next chunk of input to stage 0: buffer[0] receives the data and written[0] the
    * count. With a known length it reads at most FBytesLeft and reports end of input when that
    * reaches 0 or the input returns nothing; for example, 100 bytes left with size 64 reads 64,
    * then reads 36 and sets eof. With an unknown length it reads up to size and sets eof on a
    * short read.
    */
   final void streamRead(TObject sender, TObject source, byte[][] buffer, int size, int[] written, TSBBoolean eof) {
      TSBBoolean cancel = new TSBBoolean();
      long bytesLeft = this.FBytesLeft;
      boolean undefinedLength = bytesLeft < 0L;

      long toRead;
      if (bytesLeft <= 0L) {
         toRead = (long)size;
      } else {
         toRead = SBPGPUtils.min64(bytesLeft, (long)size);
      }

      int read = this.FReadCache.read(buffer[0], 0, (int)toRead);
      written[0] = read;
      if (!undefinedLength) {
         this.FBytesLeft -= (long)read;
         TSBBoolean.assign(this.FBytesLeft <= 0L || read == 0).fpcDeepCopy(eof);
      } else {
         TSBBoolean.assign((long)read < toRead).fpcDeepCopy(eof);
      }

      this.FTotalRead += (long)written[0];
      FpcBaseProcVarType handler = this.FOnProgress;
      if (handler.method.code != null) {
         TSBBoolean.assign(false).fpcDeepCopy(cancel);
         if (!undefinedLength) {
            // With a known length, progress reports the input's real position and size; otherwise
            // it reports bytes read so far with -1 as the total.
            this.FOnProgress.invoke(this, SBStreams.streamPosition(this.FInputStream), SBStreams.streamSize(this.FInputStream), cancel);
         } else {
            this.FOnProgress.invoke(this, this.FTotalRead, -1L, cancel);
         }

         // A cancel from the progress handler is folded into eof, so cancelling simply ends the
         // input.
         TSBBoolean.assign(TSBBoolean.or(eof, cancel)).fpcDeepCopy(eof);
      }

   }

   /**
    * The last stage's output is buffered in the write cache; streamFinish flushes what is still
    * pending.
    */
   final void streamWrite(TObject sender, TObject source, byte[] buffer, int offset, int count) {
      this.FWriteCache.write(buffer, offset, count);
   }

   /**
    * Flushes pending output while the cache is still bound to the caller's stream, then detaches
    * both caches and sets FFinished to stop the pump loop.
    */
   final void streamFinish(TObject sender) {
      this.FWriteCache.flush();
      this.FReadCache.setStream((TElStream)null);
      this.FWriteCache.setStream((TElStream)null);
      this.FFinished = true;
   }

   /**
    * Without a user handler, the signing stage's request is answered with cancel set to true.
    */
   final void streamKeyPassphrase(TObject sender, TElPGPCustomSecretKey key, TSBString passphrase, TSBBoolean cancel) {
      FpcBaseProcVarType handler = this.FOnKeyPassphrase;
      if (handler.method.code == null) {
         TSBBoolean.assign(true).fpcDeepCopy(cancel);
      } else {
         this.FOnKeyPassphrase.invoke(this, key, passphrase, cancel);
      }

   }

   /**
    * Registers one hash for every signing-capable secret key and subkey, enabled or not, then
    * reads the input once and updates all of them together, copying each chunk to copyTo when it
    * is given. Count 0 means the rest of the input, and a negative count means read until a
    * zero-length read. For example, 150000 bytes are read as 65536, 65536 and 18928, stopping when
    * count reaches 0.
    */
   protected final void calculateHash(TElStream input, TElStream copyTo, long count) {
      if (count == 0L) {
         if (!this.FUndefInputLength) {
            long position = SBStreams.streamPosition(input);
            count = SBStreams.streamSize(input) - position;
         } else {
            count = -1L;
         }
      }

      // The pool is cleared so hashes left over from an earlier operation are never reused.
      this.FHashingPool.clear();
      int lastKey = this.FSigningKeys.getSecretCount() - 1;
      int keyIndex = -1;
      if (lastKey >= 0) {
         do {
            ++keyIndex;
            if (SBPGPUtils.isPublicKeySigningAlgorithm(this.FSigningKeys.getSecretKeys(keyIndex).getPublicKeyAlgorithm())) {
               this.FHashingPool.add(this.selectSignatureHashAlgorithm(this.FSigningKeys.getSecretKeys(keyIndex)), true);
            }

            int lastSubkey = this.FSigningKeys.getSecretKeys(keyIndex).getSubkeyCount() - 1;
            int subkeyIndex = -1;
            if (lastSubkey >= 0) {
               do {
                  ++subkeyIndex;
                  if (SBPGPUtils.isPublicKeySigningAlgorithm(this.FSigningKeys.getSecretKeys(keyIndex).getSubkey(subkeyIndex).getPublicKeyAlgorithm())) {
                     this.FHashingPool.add(this.selectSignatureHashAlgorithm(this.FSigningKeys.getSecretKeys(keyIndex).getSubkey(subkeyIndex)), true);
                  }
               } while (lastSubkey > subkeyIndex);
            }
         } while (lastKey > keyIndex);
      }

      boolean undefinedLength = count < 0L;

      // Text handling is configured before reset and the first update, so the whole input is
      // hashed the same way.
      this.FHashingPool.setDataIsText(this.FInputIsText);
      this.FHashingPool.setCompMode(this.FTextCompatibilityMode);
      this.FHashingPool.reset();
      byte[] buffer = new byte[65536];

      int read;
      while(true) {
         long chunk = 65536L;
         if (!undefinedLength) {
            chunk = SBPGPUtils.min64(65536L, count);
         }

         read = input.read(buffer, 0, (int)chunk);
         this.FHashingPool.update(buffer, 0, read);
         if (copyTo != null) {
            copyTo.write(buffer, 0, read);
         }

         if (!undefinedLength) {
            count -= (long)read;
            // The loop also stops on a zero-length read, so an input shorter than count ends it
            // instead of looping forever.
            if (count > 0L && read > 0) {
               continue;
            }
         } else if (read != 0) {
            continue;
         }
         break;
      }

      // The pool is finalised once here; signWithKey later clones its finished hash states instead
      // of rehashing the input.
      this.FHashingPool.nFinalize();
      byte[][] arrays = new byte[1][];
      system.fpc_initialize_array_dynarr(arrays, 0);
      arrays[0] = buffer;
      SBUtils.releaseArray(arrays);
      buffer = arrays[0];
   }

   /**
    * Asks the temporary-stream handler for a buffer and falls back to an owned memory stream.
    * FDestroyTempStream takes the handler's FreeOnFinish value, or true for the fallback. The
    * stream is also stored in FTempStream, so the calling operation's finally block knows what to
    * release.
    */
   protected final TElStream createTemporaryStream() {
      TElStream stream = null;
      TSBBoolean.assign(false).fpcDeepCopy(this.FDestroyTempStream);
      FpcBaseProcVarType handler = this.FOnTemporaryStream;
      if (handler.method.code != null) {
         TElPGPCreateStreamEventParams params = new TElPGPCreateStreamEventParams();

         try {
            params.Stream = null;
            params.FreeOnFinish = false;
            this.FOnTemporaryStream.invoke(this, params);
            stream = params.Stream;
            TSBBoolean.assign(params.FreeOnFinish).fpcDeepCopy(this.FDestroyTempStream);
         } finally {
            Object[] refs = new Object[]{params};
            SBUtils.freeAndNil(refs);
            params = (TElPGPCreateStreamEventParams)refs[0];
         }
      }

      if (stream == null) {
         stream = new TElMemoryStream();
         TSBBoolean.assign(true).fpcDeepCopy(this.FDestroyTempStream);
      }

      this.FTempStream = stream;
      return stream;
   }

   /**
    * For keys whose algorithm is not 17, an explicit FHashAlgorithm always wins. With a setting of
    * 0, old packets give 1; otherwise algorithm 19 keys use their curve's hash, algorithm 22 keys
    * get 10, and all others get 2. For example, a setting of 0 with new packets and a key of
    * algorithm 22 yields 10.
    */
   protected final int selectSignatureHashAlgorithm(TElPGPCustomSecretKey key) {
      int algorithm;
      if (key.getPublicKeyAlgorithm() != 17) {
         if (this.FHashAlgorithm == 0) {
            if (!this.FUseOldPackets) {
               if (key.getPublicKeyAlgorithm() != 19) {
                  if (key.getPublicKeyAlgorithm() != 22) {
                     algorithm = 2;
                  } else {
                     algorithm = 10;
                  }
               } else {
                  algorithm = SBPGPUtils.hashAlgorithmByPGPCurve(key.getCurve());
               }
            } else {
               algorithm = 1;
            }
         } else {
            algorithm = this.FHashAlgorithm;
         }
      } else if (this.FHashAlgorithm != 0 && SBUtils.getDigestSizeBits(SBPGPUtils.translateMDAlgorithmFromPGP(key.getKeyHashAlgorithm())) <= SBUtils.getDigestSizeBits(SBPGPUtils.translateMDAlgorithmFromPGP(this.FHashAlgorithm))) {
         algorithm = this.FHashAlgorithm;
      } else {
         algorithm = key.getKeyHashAlgorithm();
      }

      return algorithm;
   }

   /**
    * Returns true with passphrase filled in when the key already holds a valid passphrase, or when
    * the handler supplies one without cancelling. It returns false when no handler is set or the
    * user cancels, and that false result ends the retry loop in signWithKey.
    */
   public static final boolean $calculateSignatures$501$requestKeyPassphrase(PGPWriterFrame frame, TElPGPCustomSecretKey key, TSBString passphrase) {
      boolean provided = false;
      if (!key.passphraseValid()) {
         TSBBoolean cancel = new TSBBoolean();
         FpcBaseProcVarType handler = frame.$self.FOnKeyPassphrase;
         if (handler.method.code != null) {
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            frame.$self.FOnKeyPassphrase.invoke(frame.$self, key, passphrase, cancel);
            provided = TSBBoolean.not(cancel);
         }
      } else {
         TSBString.assign(key.getPassphrase()).fpcDeepCopy(passphrase);
         provided = true;
      }

      return provided;
   }

   /**
    * Resets the signature before each attempt: packet style, the hash chosen for this key, version
    * 3, and the current UTC time as creation time.
    */
   public static final void $calculateSignatures$501$prepareSignature(PGPWriterFrame frame, TElPGPSignature signature, TElPGPCustomSecretKey key) {
      signature.setUseOldPackets(frame.$self.FUseOldPackets);
      signature.setHashAlgorithm(frame.$self.selectSignatureHashAlgorithm(key));
      signature.setVersion((byte)3);
      signature.setCreationTime(SBPGPUtils.utcTime());
   }

   /**
    * Produces one signature for key from the finalised hashing pool. A protected key is retried
    * for as long as new passphrases arrive, with EElPGPUserException leading to another request;
    * an unprotected key gets one attempt. The pool's hash state is cloned for each signature, so
    * every key signs the same digest without consuming the pool. On failure the signature is freed
    * and EElPGPWriterException is thrown, so the result is never null.
    */
   public static final TElPGPSignature $calculateSignatures$501$signWithKey(PGPWriterFrame frame, TElPGPCustomSecretKey key) {
      TSBString passphrase = new TSBString();
      TElPGPSignature signature = new TElPGPSignature();
      int textMode = frame.$self.FInputIsText ? 1 : 0;
      boolean signed;

      if (key.getProtection().fpcOrdinal() != 0) {
         signed = false;

         while($calculateSignatures$501$requestKeyPassphrase(frame, key, passphrase)) {
            try {
               key.setPassphrase(TSBString.assign(passphrase));
               $calculateSignatures$501$prepareSignature(frame, signature, key);
               int context = frame.$self.FHashingPool.getContextByAlgorithm(signature.getHashAlgorithm());
               // When the pool has no hash for the chosen algorithm, the first pool hash is used
               // and written into the signature, so the signature names the hash it was actually
               // made with.
               if (context < 0) {
                  signature.setHashAlgorithm(SBPGPUtils.translateMDAlgorithmToPGP(frame.$self.FHashingPool.getHashFunctions(0).getAlgorithm()));
                  context = 0;
               }

               key.sign((TElHashFunction)frame.$self.FHashingPool.getHashFunctions(context).clone(), signature, textMode);
               signed = true;
            } catch (EElPGPUserException e) {
               if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                  SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, frame.$self.getInternalObjectID(), "PGP", "SBPGP", "TElPGPWriter", "CalculateSignatures", e);
               }

               signed = false;
            }

            if (signed) {
               break;
            }
         }

         SBUtils.releaseString(passphrase);
      } else {
         try {
            $calculateSignatures$501$prepareSignature(frame, signature, key);
            int context = frame.$self.FHashingPool.getContextByAlgorithm(signature.getHashAlgorithm());
            if (context < 0) {
               signature.setHashAlgorithm(SBPGPUtils.translateMDAlgorithmToPGP(frame.$self.FHashingPool.getHashFunctions(0).getAlgorithm()));
               context = 0;
            }

            key.sign((TElHashFunction)frame.$self.FHashingPool.getHashFunctions(context).clone(), signature, textMode);
            signed = true;
         } catch (Exception e) {
            // Exceptions that the default handler accepts are rethrown; any other exception counts
            // as a failed attempt and leads to the throw below.
            if (SBBaseClasses.defaultExceptionHandler(e, frame.$self.getInternalObjectID())) {
               throw e;
            }

            signed = false;
         }
      }

      if (!signed) {
         Object[] refs = new Object[]{signature};
         SBUtils.freeAndNil(refs);
         signature = (TElPGPSignature)refs[0];
         throw new EElPGPWriterException("Signing failed (secret key mismatch/passphrase not provided?)");
      } else {
         return signature;
      }
   }

   /**
    * Clears earlier signatures, then signs with every enabled, signing-capable secret key and
    * subkey in keyring order. calculateHash must run first, because signWithKey reads the
    * finalised pool. A null keyring leaves the list empty. The frame carries this instance into
    * the static helper methods.
    */
   protected final void calculateSignatures() {
      PGPWriterFrame frame = new PGPWriterFrame();
      frame.$self = this;
      frame.$self.clearSignatures();
      if (frame.$self.FSigningKeys != null) {
         int lastKey = frame.$self.FSigningKeys.getSecretCount() - 1;
         int keyIndex = -1;
         if (lastKey >= 0) {
            do {
               ++keyIndex;
               TElPGPSecretKey secretKey = frame.$self.FSigningKeys.getSecretKeys(keyIndex);
               if (SBPGPUtils.isPublicKeySigningAlgorithm(secretKey.getPublicKeyAlgorithm()) && secretKey.getEnabled()) {
                  TElPGPSignature signature = $calculateSignatures$501$signWithKey(frame, secretKey);
                  if (signature != null) {
                     frame.$self.FSignatures.add_2(signature);
                  }
               }

               int lastSubkey = secretKey.getSubkeyCount() - 1;
               int subkeyIndex = -1;
               if (lastSubkey >= 0) {
                  do {
                     ++subkeyIndex;
                     TElPGPCustomSecretKey subkey = secretKey.getSubkey(subkeyIndex);
                     if (SBPGPUtils.isPublicKeySigningAlgorithm(subkey.getPublicKeyAlgorithm()) && subkey.getEnabled()) {
                        TElPGPSignature signature = $calculateSignatures$501$signWithKey(frame, subkey);
                        if (signature != null) {
                           frame.$self.FSignatures.add_2(signature);
                        }
                     }
                  } while (lastSubkey > subkeyIndex);
               }
            } while (lastKey > keyIndex);
         }
      }

   }

   /**
    * Handles a stage's request for scratch storage. Stream starts out null and stays null when no
    * handler is set.
    */
   final void streamTempStream(TObject sender, TElPGPCreateStreamEventParams params) {
      params.Stream = null;
      FpcBaseProcVarType handler = this.FOnTemporaryStream;
      if (handler.method.code != null) {
         this.FOnTemporaryStream.invoke(this, params);
      }

   }

   public static void fpc_init_typed_consts_helper() {
   }

   /**
    * Returns the caller's adapter when one is set, otherwise the owned disk adapter.
    */
   protected final TElCustomFileSystemAdapter currentFSAdapter() {
      TElCustomFileSystemAdapter assigned = this.FFileSystemAdapter;
      TElCustomFileSystemAdapter adapter;
      if (this.FFileSystemAdapter == null) {
         adapter = this.FDefaultFSAdapter;
      } else {
         adapter = assigned;
      }

      return adapter;
   }

   public boolean getArmor() {
      return this.FArmor;
   }

   public String getArmorBoundary() {
      return this.FArmorBoundary;
   }

   /**
    * The live list; its contents are copied into the armor or clear-text signing stage each time a
    * chain is built.
    */
   public TElStringList getArmorHeaders() {
      return this.FArmorHeaders;
   }

   public boolean getCompress() {
      return this.FCompress;
   }

   public int getCompressionAlgorithm() {
      return this.FCompressionAlgorithm;
   }

   public int getCompressionLevel() {
      return this.FCompressionLevel;
   }

   public TElPGPKeyring getEncryptingKeys() {
      return this.FEncryptingKeys;
   }

   public TSBPGPEncryptionType getEncryptionType() {
      TSBPGPEncryptionType defaultType = TSBPGPEncryptionType.etPublicKey;
      return this.FEncryptionType;
   }

   public TElCustomFileSystemAdapter getFileSystemAdapter() {
      return this.FFileSystemAdapter;
   }

   public String getFilename() {
      return this.FFilename;
   }

   public int getHashAlgorithm() {
      return this.FHashAlgorithm;
   }

   public boolean getInputIsText() {
      return this.FInputIsText;
   }

   /**
    * Returns a new event object filled by fpcDeepCopy from the stored handler; the stored field
    * object itself is never handed out.
    */
   public TSBPGPKeyPassphraseEvent getOnKeyPassphrase() {
      TSBPGPKeyPassphraseEvent event = new TSBPGPKeyPassphraseEvent();
      this.FOnKeyPassphrase.fpcDeepCopy(event);
      return event;
   }

   public TSBPGPProgressEvent getOnProgress() {
      TSBPGPProgressEvent event = new TSBPGPProgressEvent();
      this.FOnProgress.fpcDeepCopy(event);
      return event;
   }

   public TSBPGPTemporaryStreamEvent getOnTemporaryStream() {
      TSBPGPTemporaryStreamEvent event = new TSBPGPTemporaryStreamEvent();
      this.FOnTemporaryStream.fpcDeepCopy(event);
      return event;
   }

   /**
    * The live list; its contents are copied into the encryption stage each time a chain is built
    * for a passphrase encryption type.
    */
   public TElStringList getPassphrases() {
      return this.FPassphrases;
   }

   public boolean getPreserveFilePaths() {
      return this.FPreserveFilePaths;
   }

   public TSBPGPProtectionType getProtection() {
      TSBPGPProtectionType defaultProtection = TSBPGPProtectionType.ptNone;
      return this.FProtection;
   }

   public TSBPGPSignBufferingMethod getSignBufferingMethod() {
      TSBPGPSignBufferingMethod defaultMethod = TSBPGPSignBufferingMethod.sbmTemporaryStream;
      return this.FSignBufferingMethod;
   }

   public TElPGPKeyring getSigningKeys() {
      return this.FSigningKeys;
   }

   public int getSymmetricKeyAlgorithm() {
      return this.FSymmetricKeyAlgorithm;
   }

   public boolean getTextCompatibilityMode() {
      return this.FTextCompatibilityMode;
   }

   public Date getTimestamp() {
      return this.FTimestamp;
   }

   public boolean getUndefInputLength() {
      return this.FUndefInputLength;
   }

   public boolean getUseNewFeatures() {
      return this.FUseNewFeatures;
   }

   public boolean getUseOldPackets() {
      return this.FUseOldPackets;
   }

   public void setArmor(boolean value) {
      this.FArmor = value;
   }

   /**
    * A null or blank boundary is replaced at call time by an operation-specific label, and that
    * label is stored back into this field.
    */
   public void setArmorBoundary(String value) {
      this.FArmorBoundary = value;
   }

   public void setCompress(boolean value) {
      this.FCompress = value;
   }

   public void setCompressionAlgorithm(int value) {
      this.FCompressionAlgorithm = value;
   }

   /**
    * Values outside 1..9 are ignored silently, so 0 or 12 keep the current level.
    */
   public final void setCompressionLevel(int value) {
      if (value >= 1 && value <= 9) {
         this.FCompressionLevel = value;
      }

   }

   public final void setEncryptingKeys(TElPGPKeyring value) {
      if (this.FEncryptingKeys != value) {
         this.FEncryptingKeys = value;
      }

   }

   /**
    * Decides whether encryption uses the encrypting keyring, the passphrase list, or both (ordinal
    * 2).
    */
   public void setEncryptionType(TSBPGPEncryptionType value) {
      this.FEncryptionType = value;
   }

   /**
    * Setting null makes currentFSAdapter fall back to the owned disk adapter.
    */
   public final void setFileSystemAdapter(TElCustomFileSystemAdapter value) {
      this.FFileSystemAdapter = value;
   }

   /**
    * Written into the envelope stage; the multi-file methods override it for the duration of the
    * call.
    */
   public void setFilename(String value) {
      this.FFilename = value;
   }

   /**
    * Zero means the hash is chosen per key by selectSignatureHashAlgorithm, or 2 for clear-text
    * signing.
    */
   public void setHashAlgorithm(int value) {
      this.FHashAlgorithm = value;
   }

   /**
    * Affects the envelope's text mode, the hashing pool's text handling, and the text flag passed
    * when keys sign.
    */
   public void setInputIsText(boolean value) {
      this.FInputIsText = value;
   }

   /**
    * Copies the handler into the stored field object instead of replacing that object.
    */
   public void setOnKeyPassphrase(TSBPGPKeyPassphraseEvent value) {
      value.fpcDeepCopy(this.FOnKeyPassphrase);
   }

   public void setOnProgress(TSBPGPProgressEvent value) {
      value.fpcDeepCopy(this.FOnProgress);
   }

   public void setOnTemporaryStream(TSBPGPTemporaryStreamEvent value) {
      value.fpcDeepCopy(this.FOnTemporaryStream);
   }

   /**
    * Only affects caller-supplied streams in packFilesToTar; files opened by name always use their
    * base name.
    */
   public void setPreserveFilePaths(boolean value) {
      this.FPreserveFilePaths = value;
   }

   /**
    * Passed to the encryption stage when the chain is built.
    */
   public void setProtection(TSBPGPProtectionType value) {
      this.FProtection = value;
   }

   /**
    * Ordinal 0 buffers signed data in a temporary stream; ordinal 1 rewinds the input, which
    * therefore must be seekable.
    */
   public void setSignBufferingMethod(TSBPGPSignBufferingMethod value) {
      this.FSignBufferingMethod = value;
   }

   public final void setSigningKeys(TElPGPKeyring value) {
      if (this.FSigningKeys != value) {
         this.FSigningKeys = value;
      }

   }

   /**
    * Zero removes the encryption stage from every chain.
    */
   public void setSymmetricKeyAlgorithm(int value) {
      this.FSymmetricKeyAlgorithm = value;
   }

   public void setTextCompatibilityMode(boolean value) {
      this.FTextCompatibilityMode = value;
   }

   /**
    * Stamped into the envelope stage as the literal data's time.
    */
   public void setTimestamp(Date value) {
      this.FTimestamp = value;
   }

   /**
    * When true and no count is given, FBytesLeft becomes -1 and reading and hashing run until the
    * input returns no more data.
    */
   public void setUndefInputLength(boolean value) {
      this.FUndefInputLength = value;
   }

   /**
    * Controls the integrity-protection bit for encryption and one-pass signatures in the envelope
    * stage.
    */
   public void setUseNewFeatures(boolean value) {
      this.FUseNewFeatures = value;
   }

   /**
    * Passed to every stage and signature, and with a hash setting of 0 it makes most keys sign
    * with hash 1.
    */
   public void setUseOldPackets(boolean value) {
      this.FUseOldPackets = value;
   }

   // Rethrows any throwable without wrapping it, bypassing checked-exception declarations.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
