/*
 * Decrypts, de-armors, decompresses and verifies PGP data read from a stream or a file, and also
 * checks detached signatures over separate data. decryptAndVerify feeds the input in blocks of up
 * to 64 KiB to a chain of processing units through synchronize. Whenever a unit finds a nested
 * layer, processingUnitNewStream hooks that layer's events back into this reader and, unless the
 * layer ends the chain, appends a further unit. Signatures and hash contexts collected during the
 * run are checked only after the input loop, and literal data named as a .tar archive can be
 * buffered and split into entries afterwards. Event handlers decide where output goes, supply
 * passphrases and receive key IDs, signature results and progress.
 */
package obnorix.PGP;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElFileTarHeaderLow;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTarReaderLow;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBString;

/**
 * Per-run state such as the unit chain, collected signatures, hashing pools, destination stream
 * and byte counters lives in fields that each decryptAndVerify call resets, so one instance
 * processes one message at a time.
 */
public class TElPGPReader extends TSBBaseObject
{
    /**
     * Opens srcFile through the current file-system adapter and runs decryptAndVerify on it with
     * size 0, so the remaining length of the opened stream is used unless UndefInputLength is set.
     */
    public final void decryptAndVerifyFile(final String srcFile)
    {
        Object[] tempObject;
        // A custom adapter set through setFileSystemAdapter takes precedence over the default disk
        // adapter created in the constructor.
        TElCustomFileSystemAdapter adapter = currentFSAdapter();

        TElVFSOutputFileStream streamHolder =
            new TElVFSOutputFileStream();

        streamHolder.Stream = null;

        int result = adapter.getFileStream(srcFile, 1,
            TSBFileShareMode.ssmDenyWrite, streamHolder);

        // A nonzero adapter result is reported through raiseVFSAdapterError together with the file
        // name before any reader state is changed.
        if (result != 0)
        {
            SBCustomFSAdapter.raiseVFSAdapterError(result, srcFile);
        }
        FSourceStream = streamHolder.Stream;
        // FFileInput switches output handling to the OnRequestOutputFile path for the whole run,
        // so literal data goes to files named by FOutputFile or the handler instead of to streams
        // supplied through OnCreateOutputStream.
        FFileInput = true;
        FOutputFileOpened = false; // No output file is opened yet

        // The source stream is freed and FFileInput is cleared in the finally block even when
        // decryption fails, so a failed call leaves neither the file open nor the reader in file
        // mode.
        try
        {
            decryptAndVerify(FSourceStream, 0);
        }
        finally
        {
            // The holder wrapper is freed separately from the stream it handed over; the stream
            // itself is freed through FSourceStream just after.
            tempObject = new Object[] {streamHolder};
            SBUtils.freeAndNil(tempObject);
            streamHolder = (TElVFSOutputFileStream) tempObject[0];

            tempObject = new Object[] {FSourceStream};
            SBUtils.freeAndNil(tempObject);
            FSourceStream = (TElStream) tempObject[0];

            FFileInput = false;
        }
    }

    /**
     * Opens the data file and the signature file through the current adapter and checks the
     * detached signatures with verifyDetached; both sizes are passed as 0, so each stream's
     * remaining length is used unless UndefInputLength is set.
     */
    public final void verifyDetachedFile(final String dataFile, final String sigFile)
    {
        Object[] tempObject;
        TElCustomFileSystemAdapter adapter = currentFSAdapter();

        TElVFSOutputFileStream streamHolder =
            new TElVFSOutputFileStream();

        streamHolder.Stream = null;

        int result = adapter.getFileStream(dataFile, 1,
            TSBFileShareMode.ssmDenyWrite, streamHolder);

        if (result != 0)
        {
            SBCustomFSAdapter.raiseVFSAdapterError(result, dataFile);
        }

        FSourceStream = streamHolder.Stream;

        // The holder is cleared and reused for the second open, so its Stream field only ever
        // holds the stream just opened.
        streamHolder.Stream = null;

        result = adapter.getFileStream(sigFile, 1,
            TSBFileShareMode.ssmDenyWrite, streamHolder);

        // When the signature file cannot be opened, the already opened data stream is freed before
        // the error is raised, so it is not left open.
        if (result != 0)
        {
            tempObject = new Object[] {FSourceStream};
            SBUtils.freeAndNil(tempObject);
            FSourceStream = (TElStream) tempObject[0];

            SBCustomFSAdapter.raiseVFSAdapterError(result, sigFile);
        }
        // The signature stream is held in a local from here on; streamHolder is reused, not owned
        // by either stream.
        TElStream sigStream = streamHolder.Stream;
        FFileInput = true;

        try
        {
            verifyDetached(FSourceStream, sigStream, 0, 0);
        }
        finally
        {
            // All three objects are freed in the finally block whatever verifyDetached does, and
            // FFileInput is reset so later stream-based calls use the stream events again.
            tempObject = new Object[] {streamHolder};
            SBUtils.freeAndNil(tempObject);
            streamHolder = (TElVFSOutputFileStream) tempObject[0];

            tempObject = new Object[] {FSourceStream};
            SBUtils.freeAndNil(tempObject);
            FSourceStream = (TElStream) tempObject[0];

            tempObject = new Object[] {sigStream};
            SBUtils.freeAndNil(tempObject);
            sigStream = (TElStream) tempObject[0];

            FFileInput = false;
        }
    }

    /**
     * Reports progress to OnProgress; processed and total are byte counts, with total -1 when the
     * input length is undefined.
     */
    final void doProgress(final long processed, final long total,
        TSBBoolean cancel)
    {
        // cancel is reset to false on every call, so the loop stops only when a handler sets it
        // during this very call; with no handler set it always stays false.
        TSBBoolean.assign(false).fpcDeepCopy(cancel);

        if (FOnProgress.method.code != null)
        {
            FOnProgress.invoke(this, processed, total, cancel);
        }
    }

    /**
     * Runs a full read of one PGP message from src. It resets all per-run state, builds the first
     * processing unit, calls synchronize until the last unit reports it is finished or a progress
     * handler cancels, then verifies the collected signatures against the hashing pools and, for a
     * .tar literal, extracts each entry to its own output. size limits how many bytes are read; 0
     * means the rest of the stream, or an open-ended read when UndefInputLength is set.
     */
    public final void decryptAndVerify(TElStream src, long size)
    {
        TSBBoolean cancel = new TSBBoolean();
        TElFileTarHeaderLow header = new TElFileTarHeaderLow();
        TSBBoolean damagedHeader = new TSBBoolean();
        TElPGPSignature[] signatures = new TElPGPSignature[0];
        TSBPGPSignatureValidity[] sigValidities = new TSBPGPSignatureValidity[0];
        byte[][] ids = new byte[0][];
        TSBString fileName = new TSBString();
        String name = "";

        // The license check runs before any field is changed, so a license error leaves the reader
        // state from the previous run untouched.
        SBUtils.checkLicenseKey();

        if (SBUtils.swSLicenseKeySet())
        {
            if (!SBUtils.swSPackageIncluded(((byte)(2))))
            {
                throw new EElLicenseError("Your ObnoRix license key doesn\'t enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
            }
        }

        if (SBUtils.getTimeLen() != Long.valueOf("1").longValue())
        {
            SBPGPUtils.tickCounter();
        }

        SBRandom.sbRndSeed(SBUtils.emptyArray());

        // Destination, tar flag and source are reset first because the stream callbacks fired
        // during the loop fill FDestStream and FIsTarArchive afresh for this message.
        FIsTarArchive = false;
        FDestStream = null;
        FSourceStream = src;

        // FBytesLeft is the byte budget synchronize reads against; for example with size 0, a
        // stream of 1000 bytes positioned at 200 gives 800, and -1 marks an open-ended read that
        // stops only when a read returns 0.
        if (size != 0)
        {
            FBytesLeft = size;
        }
        else
        {
            if (!FUndefInputLength)
            {
                FBytesLeft = SBStreams.streamSize(FSourceStream) - SBStreams.streamPosition(src);
            }
            else
            {
                FBytesLeft = -1;
            }
        }

        // Units and signatures from a previous run are freed, and algorithm and protection values
        // go back to their "nothing seen" defaults, so getEncryptionAlgorithm and related getters
        // only report what this message contains.
        clearProcessingUnits();
        clearSignatures();
        FEncryptionAlgorithm = -1;
        FCompressionAlgorithm = 0;
        FProtection = TSBPGPProtectionType.ptNone;
        // The three hashing pools are emptied here and refilled by processingUnitHashAlgorithm as
        // the message announces its hash algorithms, and the unenveloping stream later hashes
        // literal data into these same pool objects.
        FHashingPool.clear();
        FTextHashingPool.clear();
        FBuggyTextHashingPool.clear();
        FTotalRead = 0;

        // Only the first unit is created here; every later unit is appended by
        // processingUnitNewStream as nested layers are found.
        FProcessingUnits.add_2(createProcessingUnit());

        TElTarReaderLow tr = null;

        try
        {
            try
            {
                boolean cont;
                do
                {
                    // Each synchronize call reads at most 64 KiB and pushes everything it can
                    // through the chain, so one loop round equals one input block.
                    synchronize();

                    // Because the OR on the next lines includes the last unit's flag, the loop in
                    // effect ends once the last unit in the list is finished; with an empty list
                    // cont stays true and the loop ends at once.
                    cont = true;
                    int end = FProcessingUnits.getCount() - 1;
                    for (int i = 0; i <= end; i++)
                    {
                        cont = cont && ((TElPGPProcessingUnit) FProcessingUnits.getItem(i)).getFinished();
                    }

                    if (FProcessingUnits.getCount() > 0)
                    {
                        cont = cont ||
                            ((TElPGPProcessingUnit) FProcessingUnits.getItem(FProcessingUnits.getCount() - 1)).getFinished();
                        if (cont)
                        {
                            // FProcessedLength is only set on the round where the loop ends, as
                            // the first unit's processed plus skipped byte counts.
                            FProcessedLength = ((TElPGPProcessingUnit) FProcessingUnits.getItem(0)).getProcessedLength() + ((TElPGPProcessingUnit) FProcessingUnits.getItem(0)).getSkippedLength();
                        }
                    }

                    // With an open-ended input the total is reported as -1 and processed is the
                    // running FTotalRead.
                    if (FUndefInputLength)
                    {
                        doProgress(FTotalRead, Long.valueOf("-1").longValue(), cancel);
                    }
                    else
                    {
                        // With a known length, total stays fixed at the starting end of the data,
                        // because synchronize advances the position by exactly what it subtracts
                        // from FBytesLeft; for example 150000 bytes from position 0 report 65536
                        // of 150000 after the first round.
                        doProgress(SBStreams.streamPosition(FSourceStream),
                            SBStreams.streamPosition(FSourceStream) + FBytesLeft, cancel);
                    }
                }
                while (!TSBBoolean.or(cont, cancel));

                // For a single literal the finish event uses the name and timestamp recorded by
                // unenvelopingStreamInfo; for a tar archive the per-entry events are fired during
                // extraction further down instead.
                if (!FIsTarArchive)
                {
                    if (FOnFileExtractionFinish.method.code != null)
                    {
                        FOnFileExtractionFinish.invoke(this, FLastExtractedFilename, FLastExtractedTimestamp);
                    }
                }
            }
            finally
            {
                // The units are freed even when synchronize throws, so no unit outlives the call
                // that created it.
                clearProcessingUnits();
            }

            // Signatures found while reading, whether one-pass, inline or cleartext, are checked
            // here, after all data has passed through the hashing pools and those pools have been
            // finalized by the unenveloping stream.
            if (FSignatures.getCount() > 0)
            {
                // ids gets one 8-byte slot per collected signature, filled with each signer key ID
                // in list order before OnSigned is fired with stNormal.
                ids = (byte[][])system.fpc_setlength_dynarr_multidim(ids,
                    new byte[FSignatures.getCount()][8], false, 2, (char) 66);

                int end = FSignatures.getCount() - 1;
                for (int i = 0; i <= end; i++)
                {
                    system.fpc_copy_shallow_array(((TElPGPSignature) FSignatures.getItem(i)).signerKeyID(), ids[i], -1, -1);
                }

                if (FOnSigned.method.code != null)
                {
                    FOnSigned.invoke(this, ids, TSBPGPSignatureType.stNormal);
                }

                // signatures and sigValidities run in parallel: entry i of each describes
                // FSignatures item i, and every entry is filled by one of the three branches
                // below.
                signatures = (TElPGPSignature[])system.fpc_setlength_dynarr_generic(signatures, new TElPGPSignature[FSignatures.getCount()], false, true);
                sigValidities = new TSBPGPSignatureValidity[FSignatures.getCount()];
                system.fpc_initialize_array_object(sigValidities, 0, TSBPGPSignatureValidity.svValid);

                end = FSignatures.getCount() - 1;
                for (int i = 0; i <= end; i++)
                {
                    // A signature that is not a document signature gets svCorrupted without any
                    // key lookup.
                    if (!((TElPGPSignature) FSignatures.getItem(i)).isDocumentSignature())
                    {
                        signatures[i] = (TElPGPSignature) FSignatures.getItem(i);
                        sigValidities[i] =
                            TSBPGPSignatureValidity.svCorrupted;
                    }
                    else if (!((TElPGPSignature) FSignatures.getItem(i)).getIsTextSignature())
                    {
                        // Binary signatures are checked against the pool context for their hash
                        // algorithm; if the pool has no context for it, svUnknownAlgorithm is
                        // reported instead of calling verifySignature.
                        int j = FHashingPool.getContextByAlgorithm(((TElPGPSignature) FSignatures.getItem(i)).getHashAlgorithm());

                        TSBPGPSignatureValidity sigValidity =
                            (j < 0) ?
                                TSBPGPSignatureValidity.svUnknownAlgorithm :
                                    verifySignature(((TElPGPSignature) FSignatures.getItem(i)),
                                        FHashingPool.getHashFunctions(j));

                        signatures[i] = (TElPGPSignature) FSignatures.getItem(i);
                        sigValidities[i] = sigValidity;
                    }
                    else
                    {
                        // Text signatures first use the text pool, whose compatibility mode is
                        // off, and may then be checked again against the compatibility pool below.
                        int j = FTextHashingPool.getContextByAlgorithm(((TElPGPSignature) FSignatures.getItem(i)).getHashAlgorithm());

                        TSBPGPSignatureValidity sigValidity =
                            (j < 0) ?
                                TSBPGPSignatureValidity.svUnknownAlgorithm :
                                    verifySignature(((TElPGPSignature) FSignatures.getItem(i)),
                                        FTextHashingPool.getHashFunctions(j));

                        // retry with the compatibility text hashing if the signature is not valid
                        if (sigValidity.fpcOrdinal() != 0)
                        {
                            // Unlike verifyDetached, the second check runs for any nonzero ordinal
                            // and its result replaces the first, even becoming svUnknownAlgorithm
                            // when the compatibility pool has no context for the algorithm.
                            j = FBuggyTextHashingPool.getContextByAlgorithm(((TElPGPSignature) FSignatures.getItem(i)).getHashAlgorithm());
                            sigValidity = (j < 0) ?
                                TSBPGPSignatureValidity.svUnknownAlgorithm :
                                    verifySignature(((TElPGPSignature)FSignatures.getItem(i)),
                                        FBuggyTextHashingPool.getHashFunctions(j));
                        }
                        signatures[i] = (TElPGPSignature) FSignatures.getItem(i);
                        sigValidities[i] = sigValidity;
                    }
                }

                if (FOnSignatures.method.code != null)
                {
                    FOnSignatures.invoke(this, signatures, sigValidities);
                }
            }

            // For an accepted .tar literal the whole archive was written to FDestStream during the
            // loop, so it is rewound and read again as a tar archive here.
            if (FIsTarArchive)
            {
                SBStreams.setStreamPosition(FDestStream, 0);
                tr = new TElTarReaderLow(FDestStream);

                try
                {
                    // Entries are extracted in archive order; a header that cannot be read stops
                    // extraction of it and of all later entries, unless the default exception
                    // handler asks for the exception to be thrown.
                    for (int i = 0, stop = tr.getFilesCount() - 1; i <= stop; i++)
                    {
                        try
                        {
                            tr.getFiles(i).fpcDeepCopy(header);
                        }
                        catch (Exception e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                            {
                                throw e;
                            }

                            break;
                        }
                        name = header.Name;

                        Date timestamp = header.MTime;
                        // damagedHeader is used here as the "free the output stream after
                        // extraction" flag for the current entry, defaulting to true before the
                        // handlers get a say.
                        TSBBoolean.assign(true).fpcDeepCopy(damagedHeader);

                        TElStream outputStream = null;

                        // In stream mode OnCreateOutputStream supplies the entry's stream and its
                        // FreeOnFinish value decides whether that stream is freed after
                        // extraction; with no handler the entry gets no stream.
                        if (!FFileInput)
                        {
                            if (FOnCreateOutputStream.method.code != null)
                            {
                                TElPGPCreateStreamEventParams params =
                                    new TElPGPCreateStreamEventParams();
                                try
                                {
                                    params.Stream = null;
                                    params.FreeOnFinish = false;

                                    FOnCreateOutputStream.invoke(this, name, timestamp, params);
                                    outputStream = params.Stream;

                                    // The params wrapper is freed right after this, but the stream
                                    // it returned stays in outputStream and is freed later only if
                                    // FreeOnFinish was set.
                                    TSBBoolean.assign(params.FreeOnFinish).fpcDeepCopy(damagedHeader);
                                }
                                finally
                                {
                                    Object[] tempObject = {params};
                                    SBUtils.freeAndNil(tempObject);
                                    params = (TElPGPCreateStreamEventParams) tempObject[0];
                                }
                            }
                        }
                        else
                        {
                            // In file mode fileName starts empty for every entry, so an entry the
                            // handler leaves unnamed is skipped rather than written to the
                            // previous entry's file.
                            TSBString.assign("").fpcDeepCopy(fileName);
                            if (FOnRequestOutputFile.method.code != null)
                            {
                                FOnRequestOutputFile.invoke(this, name, timestamp, fileName);
                            }

                            // A file opened by the reader for an entry is always freed after
                            // extraction because the flag is forced to true.
                            if (SBStrUtils.sbLength(fileName) > 0)
                            {
                                outputStream = new TElFileStream(TSBString.assign(fileName),
                                    "rw", false);
                                TSBBoolean.assign(true).fpcDeepCopy(damagedHeader);
                            }
                        }

                        // Entries without an output stream are skipped silently, with no start or
                        // finish events.
                        if (outputStream != null)
                        {
                            if (FOnFileExtractionStart.method.code != null)
                            {
                                FOnFileExtractionStart.invoke(this, name, timestamp);
                            }

                            tr.extractToStream(i, outputStream);

                            if (FOnFileExtractionFinish.method.code != null)
                            {
                                FOnFileExtractionFinish.invoke(this, name, timestamp);
                            }

                            // Streams supplied with FreeOnFinish false stay open and remain owned
                            // by the handler's code.
                            if (TSBBoolean.assign(damagedHeader))
                            {
                                Object[] tempObject = {outputStream};
                                SBUtils.freeAndNil(tempObject);
                                outputStream = (TElStream) tempObject[0];
                            }
                        }
                    }
                }
                finally
                {
                    // The tar reader is freed even when extraction throws; FDestStream itself is
                    // handled by the outer finally.
                    Object[] tempObject = {tr};
                    SBUtils.freeAndNil(tempObject);
                    tr = (TElTarReaderLow) tempObject[0];
                }
            }
        }
        finally
        {
            SBUtils.releaseString(fileName);
            // FFreeOnExit is set by whichever callback chose FDestStream; a stream the reader or a
            // handler asked it to own is freed here, while a caller's OutputStream is only
            // dropped.
            if (TSBBoolean.assign(FFreeOnExit))
            {
                Object[] tempObject = {FDestStream};
                SBUtils.freeAndNil(tempObject);
                FDestStream = (TElStream) tempObject[0];
            }
            // FDestStream is cleared in every case so the next run never writes into a stream from
            // this one.
            FDestStream = null;
            FIsTarArchive = false;
        }
    }

    /**
     * Checks detached signatures: the whole signature data in sigSrc is parsed first, then src is
     * hashed in 64 KiB blocks, and each signature is verified against the matching pool. A size of
     * 0 means the rest of the stream, or an open-ended read when UndefInputLength is set; unlike
     * decryptAndVerify, no processing units are used and OnProgress is never fired.
     */
    public final void verifyDetached(TElStream src, TElStream sigSrc,
        long size, long sigSize)
    {
        byte[] tempBuf = new byte[0];
        byte[] tempData = new byte[0];
        TElPGPSignature[] signatures = new TElPGPSignature[0];
        TSBPGPSignatureValidity[] sigValidities = new TSBPGPSignatureValidity[0];
        byte[][] ids = new byte[0][];

        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet())
        {
            if (!SBUtils.swSPackageIncluded(((byte)(2))))
            {
                throw new EElLicenseError("Your ObnoRix license key doesn\'t enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
            }
        }
        if (SBUtils.getTimeLen() != Long.valueOf("1").longValue())
        {
            SBPGPUtils.tickCounter();
        }

        // For example a data stream of 5000 bytes positioned at 1000 gives size 4000; with
        // UndefInputLength set both sizes become -1.
        if (size == 0)
        {
            if (!FUndefInputLength)
            {
                size = SBStreams.streamSize(src) - SBStreams.streamPosition(src);
            }
            else
            {
                size = -1;
            }
        }

        if (sigSize == 0)
        {
            if (!FUndefInputLength)
            {
                sigSize = SBStreams.streamSize(sigSrc) - SBStreams.streamPosition(sigSrc);
            }
            else
            {
                sigSize = -1;
            }
        }

        // Signatures from an earlier run are freed here; the algorithm fields are reset because no
        // encryption or compression applies to detached data.
        FEncryptionAlgorithm = -1;
        FCompressionAlgorithm = 0;
        FProtection = TSBPGPProtectionType.ptNone;
        clearSignatures();

        TElMemoryStream memTr = new TElMemoryStream();

        int read = 0;

        // The signature is taken with a single read call, so only what that call returns is
        // parsed: up to sigSize bytes, or up to 65536 when the length is undefined.
        tempData = (byte[])system.fpc_setlength_dynarr_generic(tempData,
            new byte[(int) (sigSize >= 0 ? sigSize : 65536)], false, true);

        // Only the bytes actually read are copied into memTr, so a short read leaves the rest of
        // tempData out of the parsed data.
        read = sigSrc.read(tempData, 0, tempData != null ? tempData.length : 0);
        memTr.write(tempData, 0, read);

        // a first byte without the high bit set means armored signature data
        if ((tempData != null ? tempData.length : 0) > 0 && ((tempData[0] & 128) == 0))
        {
            // The raw data is rewound and dearmored into memDeArm, which then replaces memTr as
            // the stream the packets are parsed from.
            TElMemoryStream memDeArm = new TElMemoryStream();
            memTr.setPosition(0);
            try
            {
                try
                {
                    // sigSize, possibly -1 for an undefined length, is passed as the size for
                    // dearmoring.
                    dearmorSignatures(memTr, memDeArm, (int)sigSize);
                }
                finally
                {
                    // The raw buffer and its memory stream are freed whether dearmoring succeeds
                    // or not; on failure the catch block below frees memDeArm as well before the
                    // exception is passed on.
                    Object[] tempObject = {memTr};
                    SBUtils.freeAndNil(tempObject);
                    memTr = (TElMemoryStream) tempObject[0];

                    byte[][] tempArray = {tempData};
                    SBUtils.releaseArray(tempArray);
                }
            }
            catch (Throwable t)
            {
                Object[] tempObject = {memDeArm};
                SBUtils.freeAndNil(tempObject);
                memDeArm = (TElMemoryStream) tempObject[0];
                throw t;
            }
            memTr = memDeArm;
        }

        memTr.setPosition(0);

        // One entity object is reused for every packet; each loadFromStream call reads the next
        // signature packet from the current position.
        TElPGPSignatureEntity entity =
            new TElPGPSignatureEntity();

        try
        {
            // Packets are read until the stream position reaches its length, so an empty signature
            // stream produces no signatures and an empty ids array.
            while (memTr.getLength() > memTr.getPosition())
            {
                entity.loadFromStream(memTr);
                FSignatures.add_2(new TElPGPSignature(entity));
                // ids grows by one 8-byte slot per packet and the new last slot takes the entity's
                // key ID, keeping ids in the same order as FSignatures.
                ids = (byte [][])system.fpc_setlength_dynarr_multidim(
                    ids, new byte[(ids != null ? ids.length : 0) + 1][8], false, 2, (char) 66);
                system.fpc_copy_shallow_array(entity.getKeyID(), ids[(ids != null ? ids.length : 0) - 1], -1, -1);
            }
        }
        finally
        {
            Object[] tempObject = {memTr};
            SBUtils.freeAndNil(tempObject);
            memTr = (TElMemoryStream) tempObject[0];

            tempObject = new Object[] {entity};
            SBUtils.freeAndNil(tempObject);
            entity = (TElPGPSignatureEntity) tempObject[0];
        }

        // Because verifySignature reads FVerifyingKeys only later, a keyring assigned through
        // setVerifyingKeys from this handler is the one used for verification.
        if (FOnSigned.method.code != null)
        {
            FOnSigned.invoke(this, ids, TSBPGPSignatureType.stDetached);
        }

        // The pools are rebuilt from the parsed signatures alone: binary data is hashed as is, and
        // text is hashed twice, once with compatibility mode off and once with it on.
        FHashingPool.clear();
        FTextHashingPool.clear();
        FBuggyTextHashingPool.clear();
        FHashingPool.setDataIsText(false);
        FTextHashingPool.setDataIsText(true);
        FTextHashingPool.setCompMode(false);
        FBuggyTextHashingPool.setDataIsText(true);
        FBuggyTextHashingPool.setCompMode(true);

        // These flags keep pools that no signature uses from being updated or finalized; with no
        // signatures at all, the data loop below still reads but hashes nothing.
        boolean textSignature = false;
        boolean binarySignature = false;
        int end = FSignatures.getCount() - 1;
        for (int i = 0; i <= end; i++)
        {
            if (!((TElPGPSignature) FSignatures.getItem(i)).getIsTextSignature())
            {
                FHashingPool.add(((TElPGPSignature) FSignatures.getItem(i)).getHashAlgorithm(), true);
                binarySignature = true;
            }
            else
            {
                FTextHashingPool.add(((TElPGPSignature) FSignatures.getItem(i)).getHashAlgorithm(), true);
                FBuggyTextHashingPool.add(((TElPGPSignature) FSignatures.getItem(i)).getHashAlgorithm(), true);
                textSignature = true;
            }
        }

        // One 64 KiB buffer is reused for every block of data.
        tempBuf = (byte[])system.fpc_setlength_dynarr_generic(tempBuf,
            new byte[65536], false, true);

        do
        {
            // With an undefined length the loop ends only when a read returns 0 bytes.
            if (FUndefInputLength)
            {
                read = src.read(tempBuf, 0, 65536);
            }
            else
            {
                // With a known length each read asks for at most the bytes still owed; for example
                // size 150000 reads 65536, 65536 and then 18928 bytes.
                read = src.read(tempBuf, 0,
                    (int) SBPGPUtils.min64(65536, size));
            }

            // A zero-byte read ends hashing even when a known size has not been reached; no error
            // is raised for the shortfall.
            if (read == 0)
            {
                break;
            }
            if (binarySignature)
            {
                FHashingPool.update(tempBuf, 0, read);
            }

            if (textSignature)
            {
                FTextHashingPool.update(tempBuf, 0, read);
                FBuggyTextHashingPool.update(tempBuf, 0, read);
            }

            // The mask turns the int count into its unsigned long value before subtracting; once
            // size reaches 0 or less the loop stops without a further read.
            if (!FUndefInputLength)
            {
                size -= read & 4294967295L;
                if (size > 0)
                {
                    continue;
                }
                break;
            }
        }
        while (true);

        byte[][] tempArray = {tempBuf};
        SBUtils.releaseArray(tempArray);

        // Only pools that received data are finalized, matching the flags set while sorting the
        // signatures.
        if (binarySignature)
        {
            FHashingPool.nFinalize();
        }

        if (textSignature)
        {
            FTextHashingPool.nFinalize();
            FBuggyTextHashingPool.nFinalize();
        }
        // Results are built in parallel arrays, entry i of each for FSignatures item i.
        signatures = (TElPGPSignature[])system.fpc_setlength_dynarr_generic(signatures,
            new TElPGPSignature[FSignatures.getCount()], false, true);
        sigValidities = new TSBPGPSignatureValidity[FSignatures.getCount()];
        system.fpc_initialize_array_object(sigValidities, 0, TSBPGPSignatureValidity.svValid);

        end = FSignatures.getCount() - 1;
        for (int i = 0; i <= end; i++)
        {
            if (!((TElPGPSignature) FSignatures.getItem(i)).getIsTextSignature())
            {
                int j = FHashingPool.getContextByAlgorithm(((TElPGPSignature) FSignatures.getItem(i)).getHashAlgorithm());

                TSBPGPSignatureValidity sigValidity;

                // A binary signature whose algorithm has no context in the pool is reported as
                // svUnknownAlgorithm without a key lookup.
                if (j >= 0)
                {
                    sigValidity = verifySignature((TElPGPSignature) FSignatures.getItem(i),
                        FHashingPool.getHashFunctions(j));
                }
                else
                {
                    sigValidity = TSBPGPSignatureValidity.svUnknownAlgorithm;
                }
                signatures[i] = (TElPGPSignature) FSignatures.getItem(i);
                sigValidities[i] = sigValidity;
            }
            else
            {
                // Text signatures are first checked against the non-compatibility text pool.
                int j = FTextHashingPool.getContextByAlgorithm(((TElPGPSignature) FSignatures.getItem(i)).getHashAlgorithm());

                TSBPGPSignatureValidity sigValidity;

                if (j >= 0)
                {
                    sigValidity = verifySignature((TElPGPSignature) FSignatures.getItem(i),
                        FTextHashingPool.getHashFunctions(j));

                    // Only ordinal 1 triggers the second check with the compatibility pool, and
                    // the first result is kept when that pool has no context for the algorithm.
                    if (sigValidity.fpcOrdinal() == 1)
                    {
                        j = FBuggyTextHashingPool.getContextByAlgorithm(((TElPGPSignature) FSignatures.getItem(i)).getHashAlgorithm());
                        if (j >= 0)
                        {
                            sigValidity = verifySignature((TElPGPSignature) FSignatures.getItem(i),
                                FBuggyTextHashingPool.getHashFunctions(j));
                        }
                    }
                }
                else
                {
                    sigValidity = TSBPGPSignatureValidity.svUnknownAlgorithm;
                }
                signatures[i] = (TElPGPSignature) FSignatures.getItem(i);
                sigValidities[i] = sigValidity;
            }
        }

        // OnSignatures receives every parsed signature with its validity, in packet order.
        if (FOnSignatures.method.code != null)
        {
            FOnSignatures.invoke(this, signatures, sigValidities);
        }
    }

    /**
     * Each unit is freed before the list is cleared, so the list never holds freed units
     * afterwards.
     */
    protected final void clearProcessingUnits()
    {
        int end = FProcessingUnits.getCount() - 1;
        for (int i = 0; i <= end; i++)
        {
            ((TElPGPProcessingUnit) FProcessingUnits.getItem(i)).Free();
        }

        FProcessingUnits.clear();
    }

    /**
     * Builds a unit whose events call back into this reader: new nested streams, the end of its
     * output, found signatures and announced hash algorithms.
     */
    protected final TElPGPProcessingUnit createProcessingUnit()
    {
        TElPGPProcessingUnit pu = new TElPGPProcessingUnit();

        // Each event names one of this class's methods together with a Class array that matches
        // that method's declared parameters, here processingUnitNewStream(TObject, TElPGPStream,
        // TSBBoolean); renaming those methods or changing their parameters needs the matching
        // string and array changed too.
        Class [] signature1 = new Class[]
                                       {TObject.class, TElPGPStream.class, TSBBoolean.class};

        TSBPGPNewStreamEvent e1 = new TSBPGPNewStreamEvent(this,
                "processingUnitNewStream", signature1);

        pu.setOnNewStream(e1);

        Class [] signature2 = new Class[]
                                        {TObject.class};

        TNotifyEvent e2 = new TNotifyEvent(this,
                "processingUnitFinish", signature2);

        pu.setOnFinish(e2);

        Class [] signature3 = new Class[]
                                        {TObject.class, TElPGPSignatureEntity.class, };

        TSBPGPSignatureEntityEvent e3 =
            new TSBPGPSignatureEntityEvent(this,
                "processingUnitSignature", signature3);

        pu.setOnSignature(e3);

        Class [] signature4 = new Class[]
                            {TObject.class, int.class, int.class};

        TSBPGPHashAlgorithmEvent e4 = new TSBPGPHashAlgorithmEvent(this,
                "processingUnitHashAlgorithm", signature4);

        pu.setOnHashAlgorithm(e4);

        // The memory strategy and packet-length setting are copied when the unit is created, so
        // changing them mid-run only affects units created afterwards.
        pu.FMemoryConsumptionStrategy = FMemoryConsumptionStrategy;
        pu.FIgnoreDataPacketLengths = FIgnoreDataPacketLengths;

        return pu;
    }

    /**
     * Performs one round of the pump: reads up to 64 KiB of input into the first unit, finalizes
     * that unit when the input is used up, drains every unit into the next, and writes what the
     * last atomic unit produces to FDestStream. With an empty unit list it does nothing.
     */
    protected final void synchronize()
    {
        byte[] buf = new byte[0];

        if (FProcessingUnits.getCount() != 0)
        {
            // A negative FBytesLeft marks an open-ended input, as set by decryptAndVerify.
            boolean undefLength = FBytesLeft < 0;
            boolean failed;
            boolean dataRead;

            buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[65536], false, true);
            try
            {
                // For example FBytesLeft 18928 asks for 18928 bytes, while an open-ended input
                // always asks for 65536.
                long toRead = undefLength ? 65536 : SBPGPUtils.min64(65536, FBytesLeft);
                int read = FSourceStream.read(buf, 0, (int) toRead);
                if (!undefLength)
                {
                    // FBytesLeft only counts down for a known length; FTotalRead counts every byte
                    // read, which decryptAndVerify uses for progress when the length is
                    // open-ended.
                    FBytesLeft -= (long) read;
                }
                FTotalRead += read;
                ((TElPGPProcessingUnit) FProcessingUnits.getItem(0)).write(buf, 0, read);

                try
                {
                    // With a known length, the end is detected from the remaining byte budget or
                    // the stream's size and position, not from a short read. This lets the first
                    // unit be finalized in the same round that delivers the last bytes.
                    boolean endOfInput = undefLength
                        ? read == 0
                        : FBytesLeft <= 0 || SBStreams.streamSize(FSourceStream) <= SBStreams.streamPosition(FSourceStream);
                    if (endOfInput)
                    {
                        ((TElPGPProcessingUnit) FProcessingUnits.getItem(0)).nFinalize();
                    }
                    failed = false;
                }
                catch (Exception e)
                {
                    // An exception from finalizing the first unit is rethrown when the default
                    // handler says so; otherwise it is recorded as failed and turned into the
                    // end-of-data exception after the buffers are released.
                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                    {
                        throw e;
                    }
                    failed = true;
                }

                // A round that only finalized without reading still counts as having moved data if
                // any unit produces output below.
                dataRead = read != 0;

                // pass the data along the chain of processing units
                int end = FProcessingUnits.getCount() - 2;
                // The bound is taken before the loop runs, so units appended while this round runs
                // get their input on a later round.
                for (int i = 0; i <= end; i++)
                {
                    int length;
                    do
                    {
                        TElPGPProcessingUnit unit = (TElPGPProcessingUnit) FProcessingUnits.getItem(i);
                        byte[][] bufHolder = {buf};
                        // read receives the buffer through a one-slot holder and may hand back a
                        // different array, so buf is refreshed from the holder before the bytes
                        // are passed on.
                        length = unit.read(bufHolder, 65536);
                        buf = bufHolder[0];
                        ((TElPGPProcessingUnit) FProcessingUnits.getItem(i + 1)).write(buf, 0, length);
                        // Each unit is drained completely, until a read returns 0, before the next
                        // unit is drained.
                        if (length > 0)
                        {
                            dataRead = true;
                        }
                    }
                    while (length != 0);
                }

                // the last atomic unit delivers its output to the destination stream
                if (((TElPGPProcessingUnit) FProcessingUnits.getItem(FProcessingUnits.getCount() - 1)).getAtomic())
                {
                    // Only an atomic last unit is drained here; a non-atomic last unit keeps its
                    // data until processing continues.
                    int length;
                    do
                    {
                        TElPGPProcessingUnit unit =
                            (TElPGPProcessingUnit) FProcessingUnits.getItem(FProcessingUnits.getCount() - 1);
                        byte[][] bufHolder = {buf};
                        length = unit.read(bufHolder, 65536);
                        buf = bufHolder[0];
                        if (length > 0)
                        {
                            dataRead = true;
                        }
                        // With no destination chosen, for example when no output handler is
                        // assigned, the data is still drained but discarded.
                        TElStream dest = FDestStream;
                        if (dest != null)
                        {
                            dest.write(buf, 0, length);
                        }
                    }
                    while (length != 0);
                }
            }
            finally
            {
                // The buffer is released even when a unit throws.
                byte[][] bufHolder = {buf};
                SBUtils.releaseArray(bufHolder);
            }

            // With a known length, a round that neither read nor produced any data means the input
            // ended before the message did; an open-ended read never fails this way, and a
            // suppressed finalizing failure always does.
            if ((!dataRead && !undefLength) || failed)
            {
                throw new EElPGPReaderException("Unexpected end of data");
            }
        }
    }

    /**
     * Hooks each newly found layer into this reader. cont reports whether the layer ends the
     * chain: unenveloping (literal data) and cleartext-verifying streams do, every other stream
     * type gets a further processing unit appended after it.
     */
    final void processingUnitNewStream(TObject sender,
        TElPGPStream stream,
        TSBBoolean cont) throws ClassNotFoundException
    {
        TSBString outputFileName = new TSBString();

        TSBBoolean.assign(stream instanceof TElPGPUnenvelopingStream ||
            stream instanceof TElPGPClearTextVerifyingStream).fpcDeepCopy(cont);

        // Decryption layers get the current decrypting keyring and report passphrase requests,
        // recipient key IDs and the start of decryption back to this reader.
        if (stream instanceof TElPGPDecryptingStream)
        {
            TElPGPDecryptingStream stream1 =
                (TElPGPDecryptingStream) stream;

            stream1.setKeyring(FDecryptingKeys);

            Class [] signature1 = new Class[]
                    {TObject.class, TSBString.class, TSBBoolean.class};

            TSBPGPPassphraseEvent e1 = new TSBPGPPassphraseEvent(this,
                    "streamPassphrase", signature1);

            stream1.setOnPassphrase(e1);

            Class [] signature2 = new Class[]
                                          {TObject.class,
                                          TElPGPCustomSecretKey.class,
                                          TSBString.class,
                                          TSBBoolean.class,
                                          };

            TSBPGPKeyPassphraseEvent e2 = new TSBPGPKeyPassphraseEvent(this,
                    "streamKeyPassphrase", signature2);

            stream1.setOnKeyPassphrase(e2);

            Class [] signature3 = new Class[]
                                          {TObject.class,
                                          byte [] [].class
                                          };

            TSBPGPKeyIDsEvent e3 = new TSBPGPKeyIDsEvent(this,
                    "streamKeyIDs", signature3);

            stream1.setOnKeyIDs(e3);

            Class [] signature4 = new Class[]
                                          {TObject.class};

            TNotifyEvent e4 = new TNotifyEvent(this,
                    "streamProcessingStart", signature4);

            stream1.setOnDecryptionStart(e4);
        }
        else if (stream instanceof TElPGPUnenvelopingStream)
        {
            TElPGPUnenvelopingStream stream1 =
                (TElPGPUnenvelopingStream) stream;

            // Sharing the reader's own pool objects is what lets decryptAndVerify check signatures
            // against the hashes of the literal data after the loop.
            stream1.setHashingPool(FHashingPool);
            stream1.setTextHashingPool(FTextHashingPool);
            stream1.setBuggyTextHashingPool(FBuggyTextHashingPool);

            Class [] signature5 = new Class[]
                    {TObject.class};

            TNotifyEvent e5 = new TNotifyEvent(this,
                    "unenvelopingStreamInfo", signature5);

            stream1.setOnInfo(e5);
        }
        else if (stream instanceof TElPGPDearmoringStream)
        {
            // De-armoring layers only report their armor boundary and headers, which streamInfo
            // passes on to OnArmored.
            TElPGPDearmoringStream stream1 =
                (TElPGPDearmoringStream)stream;
            Class [] signature6 = new Class[]
                    {TObject.class};

            TNotifyEvent e6 = new TNotifyEvent(this,
                    "streamInfo", signature6);

            stream1.setOnInfo(e6);
        }
        else if (stream instanceof TElPGPClearTextVerifyingStream)
        {
            // A cleartext-signed message has no file name, so its output destination is chosen
            // here instead of in unenvelopingStreamInfo.
            TElPGPClearTextVerifyingStream stream1 =
                (TElPGPClearTextVerifyingStream)stream;

            Class [] signature7 = new Class[]
                                      {TObject.class,
                                          byte [] [].class
                                          };

            TSBPGPKeyIDsEvent e7 = new TSBPGPKeyIDsEvent(this,
                    "streamKeyIDs", signature7);

            stream1.setOnKeyIDs(e7);

            Class [] signature8 = new Class[]
                                  {TObject.class,
                                   TElPGPSignature[].class,
                                   TSBPGPSignatureValidity[].class
                                  };

            TSBPGPSignaturesEvent e8 = new TSBPGPSignaturesEvent(this,
                    "streamSignatures", signature8);

            stream1.setOnSignatures(e8);

            // The keyring is read at this moment; setVerifyingKeys also updates cleartext streams
            // that already exist.
            stream1.setKeyring(FVerifyingKeys);

            if (!FFileInput)
            {
                // Without an OutputStream, OnCreateOutputStream is asked with an empty name and a
                // zero date; with no handler FDestStream stays null and the output is discarded.
                if (FOutputStream == null)
                {
                    if (FOnCreateOutputStream.method.code != null)
                    {
                        TElPGPCreateStreamEventParams params = new TElPGPCreateStreamEventParams();

                        try
                        {
                            params.Stream = null;
                            params.FreeOnFinish = false;

                            FOnCreateOutputStream.invoke(this,
                                    "", new Date(0), params);
                            // FFreeOnExit tells decryptAndVerify whether to free this
                            // handler-supplied stream when the run ends.
                            FDestStream = params.Stream;

                            TSBBoolean.assign(params.FreeOnFinish).fpcDeepCopy(FFreeOnExit);
                        }
                        finally
                        {
                            Object[] tempObject = {params};
                            SBUtils.freeAndNil(tempObject);
                            params = (TElPGPCreateStreamEventParams) tempObject[0];
                        }
                    }
                }
                else
                {
                    // A caller-supplied OutputStream is never freed by the reader, hence
                    // FFreeOnExit false.
                    FDestStream = FOutputStream;
                    TSBBoolean.assign(false).fpcDeepCopy(FFreeOnExit);
                }
                // The last name and timestamp are cleared so the finish event after the loop
                // reports an empty name for cleartext output.
                FLastExtractedFilename = SBStrUtils.EmptyString;
                FLastExtractedTimestamp = SBDateUtils.emptyDateTime();
                if (FOnFileExtractionStart.method.code != null)
                {
                    FOnFileExtractionStart.invoke(this, "",
                            SBDateUtils.dateTimeFromOADate(0));
                }
            }
            else
            {
                // In file mode the OutputFile property wins; OnRequestOutputFile is asked only
                // when it is empty.
                TSBString.assign(FOutputFile).fpcDeepCopy(outputFileName);

                if (SBStrUtils.sbLength(outputFileName) == 0)
                {
                    if (FOnRequestOutputFile.method.code != null)
                    {
                        FOnRequestOutputFile.invoke(this, "", SBDateUtils.dateTimeFromOADate(0), outputFileName);
                    }
                }

                // The file is created only when some name was given; the reader opens it and so
                // frees it at the end of the run.
                if (SBStrUtils.sbLength(outputFileName) > 0)
                {
                    FDestStream = new TElFileStream(TSBString.assign(outputFileName),
                            "rw", false);
                    TSBBoolean.assign(true).fpcDeepCopy(FFreeOnExit);
                }

                FLastExtractedFilename = SBStrUtils.EmptyString;
                FLastExtractedTimestamp = SBDateUtils.emptyDateTime();

                if (FOnFileExtractionStart.method.code != null)
                {
                    FOnFileExtractionStart.invoke(this, "",
                            new Date(0));
                }
            }
        }
        else if (stream instanceof TElPGPDecompressingStream)
        {
            TElPGPDecompressingStream stream1 =
                (TElPGPDecompressingStream) stream;
            Class [] signature9 = new Class[]
                                    {TObject.class};

            TNotifyEvent e9 = new TNotifyEvent(this,
                    "streamProcessingStart", signature9);

            stream1.setOnDecompressionStart(e9);

            // The algorithm is recorded before OnCompressed fires, so getCompressionAlgorithm
            // already reports it inside that handler.
            FCompressionAlgorithm = stream1.getAlgorithm();

            if (FOnCompressed.method.code != null)
            {
                FOnCompressed.invoke(this);
            }
        }

        // streams that do not end the chain need a following processing unit
        if (TSBBoolean.not(cont))
        {
            FProcessingUnits.add_2(createProcessingUnit());
        }
    }

    /**
     * Runs when a unit reports it has finished: its remaining output is moved into the next unit,
     * which is then finalized. Nothing happens for a sender that is not in the list or is the last
     * unit.
     */
    final void processingUnitFinish(TObject sender)
    {
        byte[] buf = new byte[0];
        int length = 0;
        int index = FProcessingUnits.indexOf(sender);

        // For example with three units, unit 1 finishing drains into unit 2 and finalizes it,
        // while unit 2 finishing is ignored because it has no successor.
        if (index >= 0 && (FProcessingUnits.getCount() - 1) > index)
        {
            buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[65536], false, true);
            int curIndex = index + 1;
            try
            {
                // The drain continues until read returns 0 so the next unit has received
                // everything before nFinalize is called on it.
                do
                {
                    byte[][] bufHolder = {buf};
                    length = ((TElPGPProcessingUnit)FProcessingUnits.getItem(index)).
                        read(bufHolder, 65536);
                    buf = bufHolder[0];
                    ((TElPGPProcessingUnit)FProcessingUnits.getItem(curIndex)).
                        write(buf, 0, length);
                }
                while (length != 0);
            }
            finally
            {
                byte[][] bufHolder = {buf};
                SBUtils.releaseArray(bufHolder);
            }

            ((TElPGPProcessingUnit)FProcessingUnits.getItem(curIndex)).nFinalize();
        }
    }

    /**
     * Signatures found by any unit are appended in the order they are reported; decryptAndVerify
     * frees them through clearSignatures at the start of the next run.
     */
    final void processingUnitSignature(TObject sender,
        TElPGPSignatureEntity entity)
    {
        FSignatures.add_2(new TElPGPSignature(entity));
    }

    /**
     * Registers a hash algorithm announced by the message so its data is hashed with it: mode 0
     * for binary signatures, mode 1 for text signatures, any other mode is ignored.
     */
    final void processingUnitHashAlgorithm(TObject sender,
            int algorithm, int mode)
    {
        switch (mode)
        {
        case 0:
            FHashingPool.add(algorithm, true);
            break;
        // A text algorithm goes into both text pools, one with compatibility mode off and one with
        // it on, so decryptAndVerify can retry a failed text signature against the second.
        case 1:
            FTextHashingPool.add(algorithm, true);
            FTextHashingPool.setDataIsText(true);
            FTextHashingPool.setCompMode(false);
            FBuggyTextHashingPool.add(algorithm, true);
            FBuggyTextHashingPool.setDataIsText(true);
            FBuggyTextHashingPool.setCompMode(true);
            break;
        default:
            break;
        }
    }

    /**
     * Stores the keyring and also passes it to every decryption stream already in the chain, so a
     * change during processing reaches layers that already exist.
     */
    public final void setDecryptingKeys(TElPGPKeyring value)
    {
        FDecryptingKeys = value;

        int end = FProcessingUnits.getCount() - 1;
        for (int i = 0; i <= end; i++)
        {
            if (((TElPGPProcessingUnit) FProcessingUnits.getItem(i)).getStream() instanceof
                TElPGPDecryptingStream)
            {
                ((TElPGPDecryptingStream) ((TElPGPProcessingUnit) FProcessingUnits.getItem(i)).getStream()).setKeyring(value);
            }
        }
    }

    /**
     * Stores the keyring and passes it to any cleartext-verifying stream already in the chain;
     * binary and detached checks read FVerifyingKeys when each signature is verified.
     */
    public final void setVerifyingKeys(TElPGPKeyring value)
    {
        FVerifyingKeys = value;

        int end = FProcessingUnits.getCount() - 1;
        for (int i = 0; i <= end; i++)
        {
            if (((TElPGPProcessingUnit) FProcessingUnits.getItem(i)).getStream() instanceof
                TElPGPClearTextVerifyingStream)
            {
                ((TElPGPClearTextVerifyingStream) ((TElPGPProcessingUnit) FProcessingUnits.getItem(i)).getStream()).setKeyring(value);
            }
        }
    }

    /**
     * Answers a decryption stream's passphrase request: a non-empty Passphrase property is used
     * directly, otherwise OnPassphrase is asked.
     */
    final void streamPassphrase(TObject sender,
        TSBString passphrase, TSBBoolean cont)
    {
        if ((FPassphrase != null ? FPassphrase.length() : 0) <= 0)
        {
            if (FOnPassphrase.method.code != null)
            {
                FOnPassphrase.invoke(this, passphrase, cont);
            }
            else
            {
                // With neither a stored passphrase nor a handler, cont is set to true and the
                // passphrase is left as the stream passed it.
                TSBBoolean.assign(true).fpcDeepCopy(cont);
            }
        }
        else
        {
            // The stored passphrase is handed over on every request, so each request gets the same
            // value.
            TSBString.assign(FPassphrase).fpcDeepCopy(passphrase);
            TSBBoolean.assign(true).fpcDeepCopy(cont);
        }
    }

    /**
     * Same rule as streamPassphrase, but for the passphrase of a specific secret key, using the
     * KeyPassphrase property and OnKeyPassphrase.
     */
    final void streamKeyPassphrase(TObject sender,
        TElPGPCustomSecretKey key, TSBString passphrase, TSBBoolean cont)
    {
        if (SBStrUtils.sbLength(FKeyPassphrase) <= 0)
        {
            if (FOnKeyPassphrase.method.code != null)
            {
                FOnKeyPassphrase.invoke(this, key, passphrase, cont);
            }
            else
            {
                TSBBoolean.assign(true).fpcDeepCopy(cont);
            }
        }
        else
        {
            // The stored value is copied into the caller's object rather than replacing it.
            FKeyPassphrase.fpcDeepCopy(passphrase);
            TSBBoolean.assign(true).fpcDeepCopy(cont);
        }
    }

    /**
     * Only de-armoring streams produce this call, and OnArmored receives their boundary and header
     * values.
     */
    final void streamInfo(TObject sender)
    {
        if (sender instanceof TElPGPDearmoringStream)
        {
            if (FOnArmored.method.code != null)
            {
                FOnArmored.invoke(this, ((TElPGPDearmoringStream)sender).getBoundary(), ((TElPGPDearmoringStream)sender).getHeaders());
            }
        }
    }

    /**
     * Chooses where a literal data packet goes once its name and timestamp are known. In stream
     * mode the destination comes from OutputStream or OnCreateOutputStream, in file mode from
     * OutputFile or OnRequestOutputFile, and a name ending in .tar can instead send the data to a
     * temporary stream that decryptAndVerify splits into entries later.
     */
    final void unenvelopingStreamInfo(TObject sender)
    {
        TSBBoolean cont = new TSBBoolean();
        boolean performNormalOutput;
        TSBString tempFile = new TSBString();
        TSBString fileName = new TSBString();

        // The tar flag is cleared on each call, so only the current literal decides whether tar
        // extraction runs.
        FIsTarArchive = false;
        performNormalOutput = true;
        TSBBoolean.assign(true).fpcDeepCopy(cont);
        if (!FFileInput)
        {
            // With OutputStream unset, the literal's name decides: a non-zero comparison result
            // (the lower-cased extension is not .tar) takes the single-output path, so
            // "Backup.TAR" still counts as an archive.
            if (FOutputStream == null)
            {
                TElStream dst = null;

                if (system.fpc_unicodestr_compare_equal(
                    SBStrUtils.lowerCase(SBStrUtils.sbExtractFileExt((((TElPGPUnenvelopingStream)sender).getFilename()))),
                        ".tar") != 0)
                {
                    // With no OnCreateOutputStream handler the destination stays null and the
                    // literal data is discarded.
                    if (FOnCreateOutputStream.method.code != null)
                    {
                        TElPGPCreateStreamEventParams params =
                            new TElPGPCreateStreamEventParams();

                        try
                        {
                            params.Stream = null;
                            params.FreeOnFinish = false;

                            FOnCreateOutputStream.invoke(this,
                                ((TElPGPUnenvelopingStream)sender).getFilename(),
                                ((TElPGPUnenvelopingStream)sender).getTimestamp(), params);
                            dst = params.Stream;
                            FDestStream = dst;
                            TSBBoolean.assign(params.FreeOnFinish).fpcDeepCopy(FFreeOnExit);
                        }
                        finally
                        {
                            Object[] tempObject = {params};
                            SBUtils.freeAndNil(tempObject);
                            params = (TElPGPCreateStreamEventParams) tempObject[0];
                        }
                    }
                }
                else
                {
                    // cont defaults to true, so an archive is split into entries unless
                    // OnMultipleFilesFound sets it to false.
                    TSBBoolean.assign(true).fpcDeepCopy(cont);
                    if (FOnMultipleFilesFound.method.code != null)
                    {
                        FOnMultipleFilesFound.invoke(this, ((TElPGPUnenvelopingStream)sender).getFilename(), cont);
                    }

                    if (TSBBoolean.assign(cont))
                    {
                        // The archive is first collected whole: FDestStream becomes a temporary
                        // stream and decryptAndVerify rewinds and extracts it after the loop.
                        FIsTarArchive = true;
                        FDestStream = null;

                        if (FOnTemporaryStream.method.code != null)
                        {
                            TElPGPCreateStreamEventParams params =
                                new TElPGPCreateStreamEventParams();

                            try
                            {
                                params.Stream = null;
                                params.FreeOnFinish = false;

                                FOnTemporaryStream.invoke(this, params);

                                FDestStream = params.Stream;
                                TSBBoolean.assign(params.FreeOnFinish).fpcDeepCopy(FFreeOnExit);
                            }
                            finally
                            {
                                Object[] tempObject = {params};
                                SBUtils.freeAndNil(tempObject);
                                params = (TElPGPCreateStreamEventParams) tempObject[0];
                            }
                        }

                        // Without a handler-supplied temporary stream, the archive is buffered in
                        // memory in a stream the reader frees at the end.
                        if (FDestStream == null)
                        {
                            FDestStream = new TElMemoryStream();
                            TSBBoolean.assign(true).fpcDeepCopy(FFreeOnExit);
                        }
                        // No start event is fired for the archive itself; start and finish events
                        // come per entry during extraction.
                        performNormalOutput = false;
                    }
                    else
                    {
                        // When the handler declines splitting, the archive is treated as one
                        // ordinary output named after the literal.
                        if (FOnCreateOutputStream.method.code != null)
                        {
                            TElPGPCreateStreamEventParams params =
                                new TElPGPCreateStreamEventParams();

                            try
                            {
                                params.Stream = null;
                                params.FreeOnFinish = false;

                                FOnCreateOutputStream.invoke(this,
                                    ((TElPGPUnenvelopingStream)sender).getFilename(),
                                    ((TElPGPUnenvelopingStream)sender).getTimestamp(), params);
                                FDestStream = params.Stream;
                                TSBBoolean.assign(params.FreeOnFinish).fpcDeepCopy(FFreeOnExit);
                            }
                            finally
                            {
                                Object[] tempObject = {params};
                                SBUtils.freeAndNil(tempObject);
                                params = (TElPGPCreateStreamEventParams) tempObject[0];
                            }
                        }
                        performNormalOutput = true;
                    }
                }
            }
            else
            {
                // A set OutputStream takes all literal data as is, .tar names included, and is
                // never freed by the reader.
                FDestStream = FOutputStream;
                TSBBoolean.assign(false).fpcDeepCopy(FFreeOnExit);
                TSBBoolean.assign(true).fpcDeepCopy(cont);
            }

            // The name and a clone of the timestamp are kept for the finish event that
            // decryptAndVerify fires after the loop.
            FLastExtractedFilename = ((TElPGPUnenvelopingStream)sender).getFilename();
            FLastExtractedTimestamp =
                SBDateUtils.dateTimeClone(((TElPGPUnenvelopingStream)sender).getTimestamp());

            if (performNormalOutput)
            {
                if (FOnFileExtractionStart.method.code != null)
                {
                    FOnFileExtractionStart.invoke(this,
                        ((TElPGPUnenvelopingStream)sender).getFilename(),
                        ((TElPGPUnenvelopingStream)sender).getTimestamp());
                }
            }
        }
        else
        {
            // In file mode a set OutputFile takes the data as one file even for a .tar name; the
            // archive check below only runs when OutputFile is empty.
            TSBString.assign(FOutputFile).fpcDeepCopy(tempFile);

            performNormalOutput = true;

            if (SBStrUtils.sbLength(tempFile) == 0 &&
                system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(SBStrUtils.sbExtractFileExt(((TElPGPUnenvelopingStream)sender).getFilename())), ".tar") == 0)
            {
                TSBBoolean.assign(true).fpcDeepCopy(cont);
                if (FOnMultipleFilesFound.method.code != null)
                {
                    FOnMultipleFilesFound.invoke(this, ((TElPGPUnenvelopingStream)sender).getFilename(), cont);
                }

                // Accepting the split buffers the archive exactly as in stream mode, either in a
                // handler-supplied temporary stream or in memory.
                if (TSBBoolean.assign(cont))
                {
                    performNormalOutput = false;
                    FIsTarArchive = true;
                    FDestStream = null;
                    if (FOnTemporaryStream.method.code != null)
                    {
                        TElPGPCreateStreamEventParams params =
                            new TElPGPCreateStreamEventParams();
                        try
                        {
                            params.Stream = null;
                            params.FreeOnFinish = false;
                            FOnTemporaryStream.invoke(this, params);

                            FDestStream = params.Stream;
                            TSBBoolean.assign(params.FreeOnFinish).fpcDeepCopy(FFreeOnExit);
                        }
                        finally
                        {
                            Object[] tempObject = {params};
                            SBUtils.freeAndNil(tempObject);
                            params = (TElPGPCreateStreamEventParams) tempObject[0];
                        }
                    }
                    if (FDestStream == null)
                    {
                        FDestStream = new TElMemoryStream();
                        TSBBoolean.assign(true).fpcDeepCopy(FFreeOnExit);
                    }
                }
            }

            // For single-file output, OnRequestOutputFile may name the file when OutputFile is
            // empty; an empty name leaves FDestStream unset so the data is not written.
            if (performNormalOutput)
            {
                TSBString.assign(FOutputFile).fpcDeepCopy(fileName);

                if (SBStrUtils.sbLength(fileName) == 0)
                {
                    if (FOnRequestOutputFile.method.code != null)
                    {
                        FOnRequestOutputFile.invoke(this,
                            ((TElPGPUnenvelopingStream)sender).getFilename(), ((TElPGPUnenvelopingStream)sender).getTimestamp(), fileName);
                    }
                }

                // A file created here is always freed by the reader at the end of the run.
                if (SBStrUtils.sbLength(fileName) > 0)
                {
                    FDestStream = new TElFileStream(TSBString.assign(fileName),
                        "rw", false);
                    TSBBoolean.assign(true).fpcDeepCopy(FFreeOnExit);
                }
                FLastExtractedFilename = ((TElPGPUnenvelopingStream)sender).getFilename();
                FLastExtractedTimestamp =
                    SBDateUtils.dateTimeClone(((TElPGPUnenvelopingStream)sender).getTimestamp());
                if (FOnFileExtractionStart.method.code != null)
                {
                    FOnFileExtractionStart.invoke(this,
                        ((TElPGPUnenvelopingStream)sender).getFilename(),
                        ((TElPGPUnenvelopingStream)sender).getTimestamp());
                }
            }
        }
    }

    /**
     * Key IDs from a decryption layer are reported as recipients through OnEncrypted, together
     * with the layer's integrity-protection and symmetric-encryption flags; key IDs from a
     * cleartext layer are reported as signers with stCleartext.
     */
    final void streamKeyIDs(TObject sender,
        byte[][] ids)
    {
        if (sender instanceof TElPGPDecryptingStream)
        {
            if (FOnEncrypted.method.code != null)
            {
                FOnEncrypted.invoke(this, ids, ((TElPGPDecryptingStream)sender).getIntegrityProtected(), ((TElPGPDecryptingStream)sender).getSymmetricallyEncrypted());
            }
        }
        else if (sender instanceof TElPGPClearTextVerifyingStream)
        {
            if (FOnSigned.method.code != null)
            {
                FOnSigned.invoke(this, ids, TSBPGPSignatureType.stCleartext);
            }
        }
    }

    /**
     * Passes a cleartext layer's signature results to OnSignatures in new arrays of the same
     * length, so the handler does not receive the stream's own array objects.
     */
    final void streamSignatures(TObject sender,
        TElPGPSignature[] signatures, TSBPGPSignatureValidity[] sigValidities)
    {
        TSBPGPSignatureValidity[] a_sigValidities;
        TElPGPSignature[] a_signatures;

        a_signatures = new TElPGPSignature[signatures != null ?
                signatures.length : 0];

        system.fpc_copy_shallow_array(signatures, a_signatures, -1, -1);

        a_sigValidities = new TSBPGPSignatureValidity[sigValidities != null ?
                                         sigValidities.length : 0];

        // Slots are set to svValid before the copy, so every slot holds a validity value even
        // before the copy fills it.
        system.fpc_initialize_array_object(a_sigValidities, 0, TSBPGPSignatureValidity.svValid);

        system.fpc_copy_shallow_array(sigValidities, a_sigValidities, -1, -1);

        if (FOnSignatures.method.code != null)
        {
            FOnSignatures.invoke(this, a_signatures, a_sigValidities);
        }
    }

    /**
     * Records algorithm and protection when decryption or decompression starts, which is what
     * getEncryptionAlgorithm, getProtection and getCompressionAlgorithm report after a run.
     */
    final void streamProcessingStart(TObject sender)
    {
        if (sender instanceof TElPGPDecryptingStream)
        {
            TElPGPDecryptingStream stream =
                (TElPGPDecryptingStream)sender;
            FEncryptionAlgorithm = stream.getAlgorithm();
            FProtection = stream.getProtection();
        }
        else if (sender instanceof TElPGPDecompressingStream)
        {
            FCompressionAlgorithm = ((TElPGPDecompressingStream)sender).getAlgorithm();
        }
    }

    /**
     * Frees every collected signature and empties the list; called at the start of each run and
     * from Destroy.
     */
    final void clearSignatures()
    {
        int end = FSignatures.getCount() - 1;
        for (int i = 0; i <= end; i++)
        {
            ((TElPGPSignature) FSignatures.getItem(i)).Free();
        }
        FSignatures.clear();
    }

    /**
     * Verifies one signature against a finished hash context: svNoKey when no verifying keyring is
     * set or the signer key ID matches no key, svCorrupted when the key rejects the signature,
     * svValid otherwise.
     */
    protected final TSBPGPSignatureValidity verifySignature(TElPGPSignature signature,
        TElHashFunction hashFunction)
    {
        byte[] keyID = new byte[8];
        TSBPGPSignatureValidity result = TSBPGPSignatureValidity.svValid;
        TElFindPublicKeyByIDResult itemResult = new TElFindPublicKeyByIDResult();

        result = TSBPGPSignatureValidity.svValid;

        if (FVerifyingKeys != null)
        {
            // The signer ID is copied into an 8-byte buffer before the keyring lookup.
            system.fpc_copy_shallow_array(signature.signerKeyID(), keyID, -1, -1);
            FVerifyingKeys.findPublicKeyByID(keyID, 0).fpcDeepCopy(itemResult);
            TElPGPCustomPublicKey key = itemResult.Key;

            // Only the key returned in the result is tried, even when the lookup reports more than
            // one match.
            if (itemResult.Total <= 0)
            {
                result = TSBPGPSignatureValidity.svNoKey;
            }
            else
            {
                // A clone of the context is passed rather than the pool's own object, so each
                // signature sharing an algorithm gets its own copy of the hashed state.
                if (!key.verify((TElHashFunction)hashFunction.clone(), signature))
                {
                    result = TSBPGPSignatureValidity.svCorrupted;
                }
            }
        }
        else
        {
            result = TSBPGPSignatureValidity.svNoKey;
        }

        return result;
    }

    /**
     * Decodes armored data from src into dst through a temporary de-armoring stream, which is
     * freed whether or not decoding succeeds.
     */
    public static final void dearmorSignatures(TElStream src, TElStream dst, int size)
    {
        TElPGPDearmoringStream sm =
            new TElPGPDearmoringStream();

        try
        {
            sm.processStream(src, dst, size);
        }
        finally
        {
            Object[] tempObject = {sm};
            SBUtils.freeAndNil(tempObject);
            sm = (TElPGPDearmoringStream) tempObject[0];
        }
    }

    /**
     * Takes effect for processing units created after the change, since createProcessingUnit
     * copies the value into each new unit.
     */
    public void setMemoryConsumptionStrategy(TSBPGPMemoryConsumptionStrategy value)
    {
        FMemoryConsumptionStrategy = value;
    }

    /**
     * Set through setFileSystemAdapter; when present, currentFSAdapter uses it instead of the
     * default, and Destroy frees it.
     */
    TElCustomFileSystemAdapter FFileSystemAdapter;
    /**
     * Disk adapter created by the constructor and freed by Destroy; used whenever no custom
     * adapter is set.
     */
    TElCustomFileSystemAdapter FDefaultFSAdapter;

    public int getCompressionAlgorithm()
    {
        return FCompressionAlgorithm;
    }

    public TElPGPKeyring getDecryptingKeys()
    {
        return FDecryptingKeys;
    }

    public int getEncryptionAlgorithm()
    {
        return FEncryptionAlgorithm;
    }

    public TElCustomFileSystemAdapter getFileSystemAdapter()
    {
        return FFileSystemAdapter;
    }

    public final void setFileSystemAdapter(TElCustomFileSystemAdapter value)
    {
        FFileSystemAdapter = value;
    }

    public boolean getIgnoreDataPacketLengths()
    {
        return FIgnoreDataPacketLengths;
    }

    /**
     * Like the memory strategy, this is copied into each unit when it is created, so it only
     * affects units created later.
     */
    public void setIgnoreDataPacketLengths(boolean value)
    {
        FIgnoreDataPacketLengths = value;
    }

    /**
     * Returns a copy, so changing the returned object does not change the stored key passphrase.
     */
    public TSBString getKeyPassphrase()
    {
        TSBString result = new TSBString();
        FKeyPassphrase.fpcDeepCopy(result);
        return result;
    }

    /**
     * Copies into the stored object instead of keeping the argument; a non-empty value makes
     * streamKeyPassphrase skip OnKeyPassphrase.
     */
    public void setKeyPassphrase(TSBString value)
    {
        value.fpcDeepCopy(FKeyPassphrase);
    }

    public TSBPGPMemoryConsumptionStrategy getMemoryConsumptionStrategy()
    {
        return FMemoryConsumptionStrategy;
    }

    public TSBPGPArmoredEvent getOnArmored()
    {
        TSBPGPArmoredEvent result = new TSBPGPArmoredEvent();
        FOnArmored.fpcDeepCopy(result);
        return result;
    }

    /**
     * Event setters copy the handler into the event object created in the constructor, and the
     * getters hand out copies of it, so the held objects are never replaced.
     */
    public void setOnArmored(TSBPGPArmoredEvent value)
    {
        value.fpcDeepCopy(FOnArmored);
    }

    public TNotifyEvent getOnCompressed()
    {
        TNotifyEvent result = new TNotifyEvent();
        FOnCompressed.fpcDeepCopy(result);
        return result;
    }

    public void setOnCompressed(TNotifyEvent value)
    {
        value.fpcDeepCopy(FOnCompressed);
    }

    public TSBPGPCreateOutputStreamEvent getOnCreateOutputStream()
    {
        TSBPGPCreateOutputStreamEvent result =
            new TSBPGPCreateOutputStreamEvent();
        FOnCreateOutputStream.fpcDeepCopy(result);
        return result;
    }

    public void setOnCreateOutputStream(TSBPGPCreateOutputStreamEvent value)
    {
        value.fpcDeepCopy(FOnCreateOutputStream);
    }

    public TSBPGPEncryptedEvent getOnEncrypted()
    {
        TSBPGPEncryptedEvent result =
            new TSBPGPEncryptedEvent();
        FOnEncrypted.fpcDeepCopy(result);
        return result;
    }

    public void setOnEncrypted(TSBPGPEncryptedEvent value)
    {
        value.fpcDeepCopy(FOnEncrypted);
    }

    public TSBPGPFileExtractionFinishEvent getOnFileExtractionFinish()
    {
        TSBPGPFileExtractionFinishEvent result =
            new TSBPGPFileExtractionFinishEvent();
        FOnFileExtractionFinish.fpcDeepCopy(result);
        return result;
    }

    public void setOnFileExtractionFinish(TSBPGPFileExtractionFinishEvent value)
    {
        value.fpcDeepCopy(FOnFileExtractionFinish);
    }

    public TSBPGPFileExtractionStartEvent getOnFileExtractionStart()
    {
        TSBPGPFileExtractionStartEvent result =
            new TSBPGPFileExtractionStartEvent();
        FOnFileExtractionStart.fpcDeepCopy(result);
        return result;
    }

    public void setOnFileExtractionStart(TSBPGPFileExtractionStartEvent value)
    {
        value.fpcDeepCopy(FOnFileExtractionStart);
    }

    public TSBPGPKeyPassphraseEvent getOnKeyPassphrase()
    {
        TSBPGPKeyPassphraseEvent result =
            new TSBPGPKeyPassphraseEvent();
        FOnKeyPassphrase.fpcDeepCopy(result);
        return result;
    }

    public void setOnKeyPassphrase(TSBPGPKeyPassphraseEvent value)
    {
        value.fpcDeepCopy(FOnKeyPassphrase);
    }

    public TSBPGPMultipleFilesFoundEvent getOnMultipleFilesFound()
    {
        TSBPGPMultipleFilesFoundEvent result =
            new TSBPGPMultipleFilesFoundEvent();
        FOnMultipleFilesFound.fpcDeepCopy(result);
        return result;
    }

    public void setOnMultipleFilesFound(TSBPGPMultipleFilesFoundEvent value)
    {
        value.fpcDeepCopy(FOnMultipleFilesFound);
    }

    public TSBPGPPassphraseEvent getOnPassphrase()
    {
        TSBPGPPassphraseEvent result =
            new TSBPGPPassphraseEvent();
        FOnPassphrase.fpcDeepCopy(result);
        return result;
    }

    public void setOnPassphrase(TSBPGPPassphraseEvent value)
    {
        value.fpcDeepCopy(FOnPassphrase);
    }

    public TSBPGPProgressEvent getOnProgress()
    {
        TSBPGPProgressEvent result =
            new TSBPGPProgressEvent();
        FOnProgress.fpcDeepCopy(result);
        return result;
    }

    public void setOnProgress(TSBPGPProgressEvent value)
    {
        value.fpcDeepCopy(FOnProgress);
    }

    public TSBPGPRequestOutputFileEvent getOnRequestOutputFile()
    {
        TSBPGPRequestOutputFileEvent result =
            new TSBPGPRequestOutputFileEvent();
        FOnRequestOutputFile.fpcDeepCopy(result);
        return result;
    }

    public void setOnRequestOutputFile(TSBPGPRequestOutputFileEvent value)
    {
        value.fpcDeepCopy(FOnRequestOutputFile);
    }

    public TSBPGPSignaturesEvent getOnSignatures()
    {
        TSBPGPSignaturesEvent result =
            new TSBPGPSignaturesEvent();
        FOnSignatures.fpcDeepCopy(result);
        return result;
    }

    public void setOnSignatures(TSBPGPSignaturesEvent value)
    {
        value.fpcDeepCopy(FOnSignatures);
    }

    public TSBPGPSignedEvent getOnSigned()
    {
        TSBPGPSignedEvent result =
            new TSBPGPSignedEvent();
        FOnSigned.fpcDeepCopy(result);
        return result;
    }

    public void setOnSigned(TSBPGPSignedEvent value)
    {
        value.fpcDeepCopy(FOnSigned);
    }

    public TSBPGPTemporaryStreamEvent getOnTemporaryStream()
    {
        TSBPGPTemporaryStreamEvent result =
            new TSBPGPTemporaryStreamEvent();
        FOnTemporaryStream.fpcDeepCopy(result);
        return result;
    }

    public void setOnTemporaryStream(TSBPGPTemporaryStreamEvent value)
    {
        value.fpcDeepCopy(FOnTemporaryStream);
    }

    public String getOutputFile()
    {
        return FOutputFile;
    }

    /**
     * A non-empty value is used as the output file for literal and cleartext data in file mode,
     * and stops .tar literals from being split.
     */
    public void setOutputFile(String value)
    {
        FOutputFile = value;
    }

    public TElStream getOutputStream()
    {
        return FOutputStream;
    }

    /**
     * A stream set here receives all decrypted output in stream mode and is never freed by the
     * reader.
     */
    public void setOutputStream(TElStream value)
    {
        FOutputStream = value;
    }

    public String getPassphrase()
    {
        return FPassphrase;
    }

    /**
     * A non-empty value answers every passphrase request without calling OnPassphrase.
     */
    public void setPassphrase(String value)
    {
        FPassphrase = value;
    }

    /**
     * Holds the first unit's processed plus skipped byte count from the round in which the last
     * run's loop ended; it is not cleared at the start of a run.
     */
    public long getProcessedLength()
    {
        return FProcessedLength;
    }

    public TSBPGPProtectionType getProtection()
    {
        return FProtection;
    }

    public boolean getUndefInputLength()
    {
        return FUndefInputLength;
    }

    /**
     * Makes a size of 0 mean an open-ended read that ends at the first 0-byte read, and makes
     * progress report -1 as its total.
     */
    public void setUndefInputLength(boolean value)
    {
        FUndefInputLength = value;
    }

    public TElPGPKeyring getVerifyingKeys()
    {
        return FVerifyingKeys;
    }

    long FProcessedLength;
    TSBString FKeyPassphrase;
    TSBPGPMemoryConsumptionStrategy FMemoryConsumptionStrategy;
    boolean FIgnoreDataPacketLengths;
    /**
     * Bytes still to read in the current run, or -1 for an open-ended read; decremented by
     * synchronize after each read.
     */
    protected long FBytesLeft;
    boolean FUndefInputLength;
    /**
     * True while literal data is being collected as a tar archive for extraction after the loop.
     */
    protected boolean FIsTarArchive;
    protected String FLastExtractedFilename;
    protected Date FLastExtractedTimestamp;
    /**
     * Running count of bytes read in the current run, used as progress when the length is
     * open-ended.
     */
    long FTotalRead;
    /**
     * Destination of the last atomic unit's output for the current run; null means the output is
     * discarded.
     */
    protected TElStream FDestStream;
    protected TElStream FSourceStream;

    int FEncryptionAlgorithm;
    int FCompressionAlgorithm;
    TSBPGPProtectionType FProtection;
    String FPassphrase;
    String FOutputFile;
    TElStream FOutputStream;
    /**
     * True only while decryptAndVerifyFile or verifyDetachedFile runs; it selects the file-name
     * callbacks instead of the stream callbacks for output.
     */
    boolean FFileInput;
    TElPGPKeyring FVerifyingKeys;
    TElPGPKeyring FDecryptingKeys;

    /**
     * Ordered chain of processing units; unit 0 receives the raw input and each later unit
     * receives the output of the one before it.
     */
    ArrayList FProcessingUnits;
    ArrayList FSignatures;
    /**
     * Hash contexts for binary data, filled by the unenveloping stream or verifyDetached and read
     * when signatures are checked.
     */
    TElPGPHashingPool FHashingPool;
    /**
     * Text hash contexts with compatibility mode on, used for the second check of text signatures.
     */
    TElPGPHashingPool FBuggyTextHashingPool;
    boolean FOutputFileOpened;
    TElPGPHashingPool FTextHashingPool;

    /**
     * A custom adapter, when set, takes precedence over the default disk adapter.
     */
    protected final TElCustomFileSystemAdapter currentFSAdapter()
    {
        if (FFileSystemAdapter != null)
        {
            return FFileSystemAdapter;
        }
        else
        {
            return FDefaultFSAdapter;
        }
    }

    TSBPGPArmoredEvent FOnArmored;
    TNotifyEvent FOnCompressed;
    TSBPGPEncryptedEvent FOnEncrypted;
    TSBPGPCreateOutputStreamEvent FOnCreateOutputStream;
    TSBPGPRequestOutputFileEvent FOnRequestOutputFile;
    TSBPGPSignedEvent FOnSigned;
    TSBPGPProgressEvent FOnProgress;
    TSBPGPPassphraseEvent FOnPassphrase;
    TSBPGPKeyPassphraseEvent FOnKeyPassphrase;
    TSBPGPSignaturesEvent FOnSignatures;
    TSBPGPFileExtractionStartEvent FOnFileExtractionStart;
    TSBPGPFileExtractionFinishEvent FOnFileExtractionFinish;
    TSBPGPMultipleFilesFoundEvent FOnMultipleFilesFound;
    TSBPGPTemporaryStreamEvent FOnTemporaryStream;

    /**
     * Set by whichever callback chose FDestStream; true makes decryptAndVerify free that stream
     * when the run ends.
     */
    protected TSBBoolean FFreeOnExit;

    /**
     * Creates every event holder up front so handler checks can read method.code without null
     * tests, and sets the defaults the getters report before any run.
     */
    public TElPGPReader(TObject owner)
    {
        super();
        FOnArmored = new TSBPGPArmoredEvent();
        FOnCompressed = new TNotifyEvent();
        FOnEncrypted = new TSBPGPEncryptedEvent();
        FOnCreateOutputStream = new TSBPGPCreateOutputStreamEvent();
        FOnRequestOutputFile = new TSBPGPRequestOutputFileEvent();
        FOnSigned = new TSBPGPSignedEvent();
        FOnProgress = new TSBPGPProgressEvent();
        FOnPassphrase = new TSBPGPPassphraseEvent();
        FOnKeyPassphrase = new TSBPGPKeyPassphraseEvent();
        FOnSignatures = new TSBPGPSignaturesEvent();
        FOnFileExtractionStart = new TSBPGPFileExtractionStartEvent();
        FOnFileExtractionFinish = new TSBPGPFileExtractionFinishEvent();
        FOnMultipleFilesFound = new TSBPGPMultipleFilesFoundEvent();
        FOnTemporaryStream = new TSBPGPTemporaryStreamEvent();

        FKeyPassphrase = new TSBString();
        FFreeOnExit = new TSBBoolean();

        FProcessingUnits = new ArrayList();
        FSignatures = new ArrayList();
        FHashingPool = new TElPGPHashingPool();
        FTextHashingPool = new TElPGPHashingPool();
        FBuggyTextHashingPool = new TElPGPHashingPool();
        FFileSystemAdapter = null;
        // The default adapter reads from disk and is owned by the reader.
        FDefaultFSAdapter = new TElDiskFileSystemAdapter();
        FFileInput = false;
        FOutputFileOpened = false;
        FEncryptionAlgorithm = -1;
        FCompressionAlgorithm = 0;
        FProcessedLength = 0;
        FProtection = TSBPGPProtectionType.ptNone;
        // Units take the memory strategy and packet-length setting from these defaults until they
        // are changed.
        FMemoryConsumptionStrategy = TSBPGPMemoryConsumptionStrategy.mcsGreedy;
        FIgnoreDataPacketLengths = false;
        FUndefInputLength = false;
        FLastExtractedFilename = SBStrUtils.EmptyString;
        FLastExtractedTimestamp = SBDateUtils.emptyDateTime();
    }

    public TElPGPReader()
    {
        this(null);
    }

    /**
     * Frees units and signatures before their lists, then the pools and adapters, and releases
     * stored passphrases and the output file name; keyrings and OutputStream are only set to null,
     * not freed.
     */
    @Override
    public void Destroy()
    {
        Object[] tempObject;
        String[] tempString;

        // Units and signatures are freed individually first, because freeing the lists alone would
        // leave their items unfreed.
        clearProcessingUnits();
        tempObject = new Object[] {FProcessingUnits};
        SBUtils.freeAndNil(tempObject);
        FProcessingUnits = (ArrayList) tempObject[0];

        clearSignatures();
        tempObject = new Object[] {FSignatures};
        SBUtils.freeAndNil(tempObject);
        FSignatures = (ArrayList) tempObject[0];

        tempObject = new Object[] {FHashingPool};
        SBUtils.freeAndNil(tempObject);
        FHashingPool = (TElPGPHashingPool) tempObject[0];

        tempObject = new Object[] {FTextHashingPool};
        SBUtils.freeAndNil(tempObject);
        FTextHashingPool = (TElPGPHashingPool) tempObject[0];

        tempObject = new Object[] {FBuggyTextHashingPool};
        SBUtils.freeAndNil(tempObject);
        FBuggyTextHashingPool = (TElPGPHashingPool) tempObject[0];

        tempObject = new Object[] {FDefaultFSAdapter};
        SBUtils.freeAndNil(tempObject);
        FDefaultFSAdapter = (TElCustomFileSystemAdapter) tempObject[0];

        tempString = new String[] {FOutputFile};
        SBUtils.releaseString(tempString);
        FOutputFile = tempString[0];
        FDecryptingKeys = null;
        FVerifyingKeys = null;
        FOutputStream = null;
        tempString = new String[] {FPassphrase};
        SBUtils.releaseString(tempString, true);
        FPassphrase = tempString[0];
        tempString = new String[] {FKeyPassphrase.value};
        SBUtils.releaseString(tempString, true);
        FKeyPassphrase.value = tempString[0];

        // The custom adapter set through setFileSystemAdapter is freed here along with the reader.
        tempObject = new Object[] {FFileSystemAdapter};
        SBUtils.freeAndNil(tempObject);
        FFileSystemAdapter = (TElCustomFileSystemAdapter) tempObject[0];

        super.Destroy();
    }

}
