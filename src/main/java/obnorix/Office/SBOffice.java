/*
 * Keeps a process-wide registry of Office security handlers and gives text names for the document
 * format and type enumerations. registerSecurityHandler calls initialize lazily, which builds the
 * handler list and its reader–writer lock. The get...Handler lookups take a read lock and scan the
 * list in registration order. Each creates a fresh instance of the first handler class whose
 * support check accepts the requested encryption version, or the signature type and format. The
 * two add...ToEncryptionStream helpers append a compound-file stream or storage, encrypted through
 * a binary handler, to an output stream and record where it landed in a descriptor list.
 */
package obnorix.Office;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;

public final class SBOffice {
    static int tickCounterMaxCount = 24;
    /**
     * Holds one TElOfficeCustomSecurityHandler instance per registered class, in registration
     * order, so lookups that scan from index 0 return the earliest matching registration; the
     * instances are owned here and freed on unregistration.
     */
    static ArrayList KnownSecurityHandlers;
    /**
     * Reader–writer lock for KnownSecurityHandlers; every access in this class sits between
     * waitToRead or waitToWrite and a done call in a finally block, so the lock is released even
     * when a handler call throws.
     */
    static TElSharedResource KnownSecurityHandlersSynchronizer;

    /**
     * Advanced by one on each tickCounter call.
     */
    static long G_TickCounter;
    /**
     * Volatile so the unsynchronized check in registerSecurityHandler sees the value written
     * inside initialize's synchronized block.
     */
    static volatile boolean Initialized;

    /**
     * Allows to convert document format to string.
     * 
     * @param documentFormat A document format.
     * @return String representation of document format.
     */
    public static final String documentFormatToString(TSBOfficeDocumentFormat documentFormat)
    {
        // Maps the enumeration's ordinal to a label; any ordinal outside 1 to 4, including 0,
        // falls through to "Unknown".
        switch (documentFormat.fpcOrdinal()) {
        case 1: 
        	return "Binary";
        case 2: 
        	return "Office Open XML";
        case 3: 
        	return "Office Open XPS";
        case 4: 
        	return "OpenDocument";
        default: 
        	return "Unknown";
        }
    }

    /**
     * Allows to convert binary document type to string.
     * 
     * @param documentType A binary document type.
     * @return String representation of binary document type.
     */
    public static final String binaryDocumentTypeToString(TSBOfficeBinaryDocumentType documentType)
    {
        // Ordinals 1 to 3 have labels; every other ordinal, including 0, yields "Unknown".
        switch (documentType.fpcOrdinal()) {
        case 1: 
        	return "Document";
        case 2: 
        	return "Spreadsheet";
        case 3: 
        	return "Presentation";
        default: 
        	return "Unknown";
        }
    }

    /**
     * Allows to convert XML document type to string.
     * 
     * @param documentType An XML document type.
     * @return String representation of XML document type.
     */
    public static final String openXMLDocumentTypeToString(TSBOfficeOpenXMLDocumentType documentType)
    {
        // Ordinals 1 to 10 have labels; for example ordinal 5 gives "Spreadsheet Binary", and
        // anything outside the range gives "Unknown".
        switch (documentType.fpcOrdinal()) {
        case 1: 
        	return "Document";
        case 2: 
        	return "Document Template";
        case 3: 
        	return "Spreadsheet";
        case 4: 
        	return "Spreadsheet Template";
        case 5: 
        	return "Spreadsheet Binary";
        case 6: 
        	return "Spreadsheet Add-In";
        case 7: 
        	return "Presentation";
        case 8: 
        	return "Presentation Template";
        case 9: 
        	return "Presentation Slideshow";
        case 10: 
        	return "Presentation Add-In";
        default: 
        	return "Unknown";
        }
    }

    /**
     * Allows to convert OpenDocument document type to string.
     * 
     * @param documentType An OpenDocument document type.
     * @return String representation of open document type.
     */
    public static final String openDocumentTypeToString(TSBOpenOfficeDocumentType documentType)
    {
        // Ordinals 1 to 17 have labels; for example ordinal 13 gives "Image", while 0 or 18 give
        // "Unknown".
        switch (documentType.fpcOrdinal()) {
        case 1: 
        	return "Text";
        case 2: 
        	return "Text Template";
        case 3: 
        	return "Text Master";
        case 4: 
        	return "Text Web";
        case 5: 
        	return "Spreadsheet";
        case 6: 
        	return "Spreadsheet Template";
        case 7: 
        	return "Drawing";
        case 8: 
        	return "Drawing Template";
        case 9: 
        	return "Presentation";
        case 10: 
        	return "Presentation Template";
        case 11: 
        	return "Chart";
        case 12: 
        	return "Chart Template";
        case 13: 
        	return "Image";
        case 14: 
        	return "Image Template";
        case 15: 
        	return "Formula";
        case 16: 
        	return "Formula Template";
        case 17: 
        	return "Database";
        default: 
        	return "Unknown";
        }
    }

    /**
     * Allows to define if the document is a shared workbook.
     * @param storage The Binary Document file.
     * @return The value indicating the state of document.
     */
    public static final boolean isSharedWorkbook(TElCompoundFileStorage storage)
    {
        // Both named streams must exist directly under the root storage; a file with only
        // "Workbook" reports false.
        return storage.getRootEntry().streamExists("Workbook") && storage.getRootEntry().streamExists("User Names");
    }

    static final void initializeSecurityHandlers()
    {
        // Must run before any lookup or registration, because those methods dereference both
        // fields without a null check.
        KnownSecurityHandlers = new ArrayList();
        KnownSecurityHandlersSynchronizer = new TElSharedResource();
    }

    static final void finalizeSecurityHandlers()
    {
        // Each reference is wrapped in a one-element array so freeAndNil can free the object and
        // clear the slot; the cleared value is then written back into the field.
        // unregisterSecurityHandler checks these fields for null before using them.
        Object[] os = {KnownSecurityHandlersSynchronizer};
        SBUtils.freeAndNil(os);
        KnownSecurityHandlersSynchronizer = (TElSharedResource) os[0];
        Object[] os1 = {KnownSecurityHandlers};
        SBUtils.freeAndNil(os1);
        KnownSecurityHandlers = (ArrayList) os1[0];
    }

    static final Class findSecurityHandlerClassByName(String name)
    {
        // Requires initialize to have run. A name match returns the class of the registered
        // instance, not the instance itself; the finally block still releases the read lock on
        // that early return.
        KnownSecurityHandlersSynchronizer.waitToRead();
        try 
        {
            // The count is read once under the lock; with an empty list i_ is -1 and the loop is
            // skipped, so the method returns null.
            int i_ = KnownSecurityHandlers.getCount() - 1;
            if (i_ >= 0)
            {
                // Starting at -1 and incrementing first means the do-while visits indexes 0
                // through i_ inclusive; for three handlers it checks 0, 1 and 2 and stops when i
                // reaches 2.
                int i = -1;
                do 
                {
                    i++;
                    // Names are compared for exact equality (compareStr result 0).
                    if (SBStrUtils.compareStr(name, ((TElOfficeCustomSecurityHandler) KnownSecurityHandlers.getItem(i)).getName()) == 0)
                    {

                        return ((TElOfficeCustomSecurityHandler) KnownSecurityHandlers.getItem(i)).getClass();
                    }
                }
                while (i_ > i);
            }
        }
        finally
        {
            KnownSecurityHandlersSynchronizer.done();
        }

        return null;
    }

    /**
     * Registers a security handler in the library.
     * @param securityHandlerClass A security handler class to register.
     */
    public static final void registerSecurityHandler(Class<? extends TElOfficeCustomSecurityHandler> securityHandlerClass)
    {
        if (!Initialized)
        {
          initialize();
        }
        // A throwaway instance is created only to learn the handler's name; on success that same
        // instance is stored in the registry and owned by it.
        TElOfficeCustomSecurityHandler securityHandler = TElOfficeCustomSecurityHandler.create(securityHandlerClass);
        String securityHandlerName = securityHandler.getName();
        
        // The duplicate check takes and releases its own read lock before the write lock below is
        // taken. Registering a second class that reports an existing name throws the error below
        // instead of adding it.
        if (findSecurityHandlerClassByName(securityHandlerName) != null)
        {
            throw new EElOfficeSecurityError(733198, "Security handler already registered");
        }

        KnownSecurityHandlersSynchronizer.waitToWrite();
        try 
        {
            KnownSecurityHandlers.add_2(securityHandler); 
        }
        finally
        {
            KnownSecurityHandlersSynchronizer.done();
        }
    }

    /**
     * Removes a registered security handler from the library.
     * @param securityHandlerClass A security handler class to unregister.
     */
    public static final void unregisterSecurityHandler(Class<? extends TElOfficeCustomSecurityHandler> securityHandlerClass)
    {
        // Returns quietly when the registry was never initialized or has been finalized, so no
        // lock is taken on missing fields.
        if (KnownSecurityHandlers == null || KnownSecurityHandlersSynchronizer == null)
            return;

        // A temporary instance supplies the name to search for and is freed in the finally block
        // whether or not getName throws.
        TElOfficeCustomSecurityHandler securityHandlerT = TElOfficeCustomSecurityHandler.create(securityHandlerClass);

        String securityHandlerT2 = null;
        try 
        {
            securityHandlerT2 = securityHandlerT.getName();
        }
        finally
        {
            Object[] os = {securityHandlerT};
            SBUtils.freeAndNil(os);
            securityHandlerT = (TElOfficeCustomSecurityHandler) os[0];
        }

        KnownSecurityHandlersSynchronizer.waitToWrite();
        try 
        {
            int i_ = KnownSecurityHandlers.getCount() - 1;
            if (i_ >= 0)
            {
                int i = -1;
                do 
                {
                    i++;
                    // Only the first registered handler with a matching name is removed and freed;
                    // the break stops the scan. If no name matches, the list is left unchanged.
                    if (SBStrUtils.compareStr(securityHandlerT2, ((TElOfficeCustomSecurityHandler) KnownSecurityHandlers.getItem(i)).getName()) == 0)
                    {

                        TElOfficeCustomSecurityHandler securityHandler = (TElOfficeCustomSecurityHandler) KnownSecurityHandlers.getItem(i);
                        // The entry is removed from the list before it is freed, so the list never
                        // holds a freed instance.
                        KnownSecurityHandlers.removeAt(i);
                        Object[] os = {securityHandler};
                        SBUtils.freeAndNil(os);
                        securityHandler = (TElOfficeCustomSecurityHandler) os[0];
                        break;
                    }
                }
                while (i_ > i);
            }
        }
        finally
        {
            KnownSecurityHandlersSynchronizer.done();
        }
    }

    static final TElOfficeBinaryCustomEncryptionHandler getBinaryEncryptionHandler(TSBOfficeVersion version)
    {
        TElOfficeCustomSecurityHandler securityHandlerT = null;
        KnownSecurityHandlersSynchronizer.waitToRead();
        try 
        {
            int i_ = KnownSecurityHandlers.getCount() - 1;
            if (i_ >= 0)
            {
                int i = -1;
                do 
                {
                    i++;

                    // Handlers that do not support this version for the binary format are skipped;
                    // continue jumps to the while test, so the scan still ends after index i_.
                    if (!((TElOfficeCustomSecurityHandler) KnownSecurityHandlers.getItem(i)).isEncryptionVersionSupported(version, TSBOfficeDocumentFormat.dfBinary))
                        continue;

                    // A new instance of the matching class is created for the caller, so callers
                    // never share the registry's own instance and own what is returned.
                    securityHandlerT = TElOfficeCustomSecurityHandler.create(((TElOfficeCustomSecurityHandler) KnownSecurityHandlers.getItem(i)).getClass());
                    break;

                } while (i_ > i);
            }
        }
        finally
        {
            KnownSecurityHandlersSynchronizer.done();
        }

        // If no handler matched, null is returned and nothing was created.
        if (securityHandlerT != null)
        {
            try 
            {
                // If the matched class is not a binary encryption handler, the cast throws; the
                // catch frees the new instance and rethrows, so no instance is left behind on that
                // path.
                return (TElOfficeBinaryCustomEncryptionHandler) securityHandlerT;
            }
            catch (Throwable e)
            {
                Object[] os = {securityHandlerT};
                SBUtils.freeAndNil(os);
                securityHandlerT = (TElOfficeCustomSecurityHandler) os[0];
                throw e;
            }
        }
        else
        {
            return null;
        }

    }

    static final TElOfficeOpenXMLCustomEncryptionHandler getOpenXMLEncryptionHandler(TSBOfficeVersion version)
    {
        TElOfficeCustomSecurityHandler securityHandlerT = null;
        KnownSecurityHandlersSynchronizer.waitToRead();
        try 
        {
            int i_ = KnownSecurityHandlers.getCount() - 1;
            if (i_ >= 0)
            {
                int i = -1;
                do 
                {
                    i++;

                    // Same scan and ownership rules as getBinaryEncryptionHandler, but the support
                    // check is made against the Open XML format.
                    if (!((TElOfficeCustomSecurityHandler) KnownSecurityHandlers.getItem(i)).isEncryptionVersionSupported(version, TSBOfficeDocumentFormat.dfOpenXML))
                        continue;

                    securityHandlerT = TElOfficeCustomSecurityHandler.create(((TElOfficeCustomSecurityHandler) KnownSecurityHandlers.getItem(i)).getClass());
                    break;

                } while (i_ > i);
            }
        }
        finally
        {
            KnownSecurityHandlersSynchronizer.done();
        }

        if (securityHandlerT != null)
        {
            try 
            {
                return (TElOfficeOpenXMLCustomEncryptionHandler) securityHandlerT;
            }
            catch (Throwable e)
            {
                Object[] os = {securityHandlerT};
                SBUtils.freeAndNil(os);
                securityHandlerT = (TElOfficeCustomSecurityHandler) os[0];
                throw e;
            }
        }
        else
        {
            return null;
        }

    }

    static final TElOpenOfficeCustomEncryptionHandler getOpenDocumentEncryptionHandler(TSBOfficeVersion version)
    {
        TElOfficeCustomSecurityHandler securityHandlerT = null;
        KnownSecurityHandlersSynchronizer.waitToRead();
        try 
        {
            int i_ = KnownSecurityHandlers.getCount() - 1;
            if (i_ >= 0)
            {
                int i = -1;
                do 
                {
                    i++;

                    // Same scan as the other encryption lookups, with the support check made
                    // against the OpenDocument format.
                    if (!((TElOfficeCustomSecurityHandler) KnownSecurityHandlers.getItem(i)).isEncryptionVersionSupported(version, TSBOfficeDocumentFormat.dfOpenDocument))
                        continue;

                    securityHandlerT = TElOfficeCustomSecurityHandler.create(((TElOfficeCustomSecurityHandler) KnownSecurityHandlers.getItem(i)).getClass());
                    break;

                } while (i_ > i);
            }
        }
        finally
        {
            KnownSecurityHandlersSynchronizer.done();
        }

        if (securityHandlerT != null)
        {
            try 
            {
                return (TElOpenOfficeCustomEncryptionHandler) securityHandlerT;
            }
            catch (Throwable e)
            {
                Object[] os = {securityHandlerT};
                SBUtils.freeAndNil(os);
                securityHandlerT = (TElOfficeCustomSecurityHandler) os[0];
                throw e;
            }
        }
        else
        {
            return null;
        }
    }

    static final TElOfficeBinaryCustomSignatureHandler getBinarySignatureHandler(String signatureType)
    {
        TElOfficeCustomSecurityHandler securityHandlerT = null;
        KnownSecurityHandlersSynchronizer.waitToRead();
        try 
        {
            int i_ = KnownSecurityHandlers.getCount() - 1;
            if (i_ >= 0)
            {
                int i = -1;
                do 
                {
                    i++;

                    // Signature lookups test the signature type instead of an encryption version;
                    // the first handler that supports it for the binary format wins.
                    if (!((TElOfficeCustomSecurityHandler) KnownSecurityHandlers.getItem(i)).isSignatureTypeSupported(signatureType, TSBOfficeDocumentFormat.dfBinary))
                        continue;

                    securityHandlerT = TElOfficeCustomSecurityHandler.create(((TElOfficeCustomSecurityHandler) KnownSecurityHandlers.getItem(i)).getClass());
                    break;

                } while (i_ > i);
            }
        }
        finally
        {
            KnownSecurityHandlersSynchronizer.done();
        }

        if (securityHandlerT != null)
        {
            try 
            {
                return (TElOfficeBinaryCustomSignatureHandler) securityHandlerT;
            }
            catch (Throwable e)
            {
                Object[] os = {securityHandlerT};
                SBUtils.freeAndNil(os);
                securityHandlerT = (TElOfficeCustomSecurityHandler) os[0];
                throw e;
            }
        }
        else
        {
            return null;
        }

    }

    static final TElOfficeOpenXMLCustomSignatureHandler getOpenXMLSignatureHandler(String signatureType, TSBOfficeDocumentFormat documentFormat)
    {
        TElOfficeCustomSecurityHandler securityHandlerT = null;
        KnownSecurityHandlersSynchronizer.waitToRead();
        try 
        {
            int i_ = KnownSecurityHandlers.getCount() - 1;
            if (i_ >= 0)
            {
                int i = -1;
                do 
                {
                    i++;

                    // Unlike the other lookups, the format comes from the caller rather than being
                    // fixed, and it is passed straight to the support check.
                    if (!((TElOfficeCustomSecurityHandler) KnownSecurityHandlers.getItem(i)).isSignatureTypeSupported(signatureType, documentFormat))
                        continue;

                    securityHandlerT = TElOfficeCustomSecurityHandler.create(((TElOfficeCustomSecurityHandler) KnownSecurityHandlers.getItem(i)).getClass());
                    break;

                } while (i_ > i);
            }
        }
        finally
        {
            KnownSecurityHandlersSynchronizer.done();
        }

        if (securityHandlerT != null)
        {
            try 
            {
                return (TElOfficeOpenXMLCustomSignatureHandler) securityHandlerT;
            }
            catch (Throwable e)
            {
                Object[] os = {securityHandlerT};
                SBUtils.freeAndNil(os);
                securityHandlerT = (TElOfficeCustomSecurityHandler) os[0];
                throw e;
            }
        }
        else
        {
            return null;
        }

    }

    static final TElOpenOfficeCustomSignatureHandler getOpenDocumentSignatureHandler(String signatureType)
    {
        TElOfficeCustomSecurityHandler securityHandlerT = null;
        KnownSecurityHandlersSynchronizer.waitToRead();
        try 
        {
            int i_ = KnownSecurityHandlers.getCount() - 1;
            if (i_ >= 0)
            {
                int i = -1;
                do 
                {
                    i++;

                    // Checks the signature type against the OpenDocument format; the create, cast
                    // and free-on-failure steps match the other lookups.
                    if (!((TElOfficeCustomSecurityHandler) KnownSecurityHandlers.getItem(i)).isSignatureTypeSupported(signatureType, TSBOfficeDocumentFormat.dfOpenDocument))
                        continue;

                    securityHandlerT = TElOfficeCustomSecurityHandler.create(((TElOfficeCustomSecurityHandler) KnownSecurityHandlers.getItem(i)).getClass());
                    break;

                } while (i_ > i);
            }
        }
        finally
        {
            KnownSecurityHandlersSynchronizer.done();
        }

        if (securityHandlerT != null)
        {
            try 
            {
                return (TElOpenOfficeCustomSignatureHandler) securityHandlerT;
            }
            catch (Throwable e)
            {
                Object[] os = {securityHandlerT};
                SBUtils.freeAndNil(os);
                securityHandlerT = (TElOfficeCustomSecurityHandler) os[0];
                throw e;
            }
        }
        else
        {
            return null;
        }

    }

    static final void addStreamEntryToEncryptionStream(TElCompoundFileStreamEntry streamEntry,
        TElStream outputStream, ArrayList streamDescriptors,
        TSBOfficeBinaryDocumentType documentType, TElOfficeCustomEncryptionHandler encHandler)
    {
        // Each entry is appended after everything already in outputStream, so the recorded offset
        // is always the current end of the stream.
        outputStream.setPosition(SBStreams.streamSize(outputStream));
        TElOfficeEncryptedStreamDescriptor descriptor = new TElOfficeEncryptedStreamDescriptor();

        // The block number is the descriptor count before this descriptor is added, so descriptors
        // are numbered 0, 1, 2 in the order they are appended, and each one's block equals its
        // list index.
        descriptor.setBlock ((short) (streamDescriptors.getCount()));
        streamDescriptors.add_2(descriptor);

        // Flag 1 marks a plain stream entry; the storage variant below writes 0.
        descriptor.setFlags ((byte) (1));
        descriptor.setStreamName(streamEntry.getName());
        descriptor.setStreamOffset ((int) (outputStream.getPosition()));

        TElOfficeBinaryCustomEncryptionHandler encHandlerT = (TElOfficeBinaryCustomEncryptionHandler)(encHandler);
        // The handler is reset to this entry's block number before any bytes are encrypted, so
        // each entry is encrypted as its own block. The mask reads the short block as unsigned,
        // for example 0xFFFF giving 65535 rather than -1.
        encHandlerT.resetBlock(documentType, descriptor.getBlock() & 0xFFFF, false);

        TElCompoundFileVirtualStream streamEntryStream = streamEntry.getStream();
        try 
        {
            streamEntryStream.setPosition(0);
            encHandlerT.encryptBlock(streamEntryStream, outputStream, SBStreams.streamSize(streamEntryStream), false);
        }
        finally
        {
            // The entry's virtual stream is closed even when encryption throws; the descriptor has
            // already been added to the list by then.
            streamEntryStream.close();
        }

        // The int offset is masked to read it as unsigned before subtracting. For example, if the
        // output was 512 bytes long before this entry and 800 after encryption, the stored size is
        // 288.
        long streamStartOffset = descriptor.getStreamOffset() & 0xFFFFFFFFL;
        descriptor.setStreamSize ((int) (SBStreams.streamSize(outputStream) - streamStartOffset));
    }

    static final void addStorageEntryToEncryptionStream(TElCompoundFileStorageEntry storageEntry,
        TElStream outputStream, ArrayList streamDescriptors,
        TSBOfficeBinaryDocumentType documentType, TElOfficeCustomEncryptionHandler encHandler)
    {
        // Positions outputStream at its current end; the in-memory copy below writes only to its
        // own stream, so this position is still the end when the offset is recorded.
        outputStream.setPosition(SBStreams.streamSize(outputStream));

        TElStream virtualStream = new TElMemoryStream();
        try 
        {
            TElCompoundFileStorage virtualStorage = new TElCompoundFileStorage();
            try 
            {
                // The storage subtree is copied into a new compound file held in a memory stream;
                // that serialized copy, not the original entry, is what gets encrypted.
                virtualStorage.createNew(virtualStream, 3);
                SBCompoundFile.copyStorage(storageEntry, virtualStorage.getRootEntry());
            }
            finally
            {
                // virtualStorage is freed before virtualStream is rewound and encrypted, and this
                // also happens if the copy fails.
                Object[] os = {virtualStorage};
                SBUtils.freeAndNil(os);
                virtualStorage = (TElCompoundFileStorage) os[0];
            }

            TElOfficeEncryptedStreamDescriptor streamDesc = new TElOfficeEncryptedStreamDescriptor();
            // The descriptor is created and listed only after the copy succeeds; as with streams,
            // its block number equals its index in the list.
            streamDesc.setBlock ((short) (streamDescriptors.getCount()));
            streamDescriptors.add_2(streamDesc);
            // Flag 0 marks this descriptor as a storage rather than a plain stream.
            streamDesc.setFlags ((byte) (0));
            streamDesc.setStreamName(storageEntry.getName());
            streamDesc.setStreamOffset ((int) (outputStream.getPosition()));

            virtualStream.setPosition(0);
            TElOfficeBinaryCustomEncryptionHandler encHandlerT = (TElOfficeBinaryCustomEncryptionHandler)(encHandler);
            encHandlerT.resetBlock(documentType, streamDesc.getBlock() & 0xFFFF, false);
            // The whole memory stream, from position 0 to its size, is encrypted into outputStream
            // as one block.
            encHandlerT.encryptBlock(virtualStream, outputStream, SBStreams.streamSize(virtualStream), false);

            long streamStartOffset = streamDesc.getStreamOffset() & 0xFFFFFFFFL;
            // The size is the growth of outputStream since the recorded offset, which covers the
            // handler's output for this block.
            streamDesc.setStreamSize ((int) (SBStreams.streamSize(outputStream) - streamStartOffset));
        }
        finally
        {
            // The memory stream is freed in every case, including when encryption throws.
            Object[] os = {virtualStream};
            SBUtils.freeAndNil(os);
            virtualStream = (TElStream) os[0];
        }
    }
    
    /**
     * Safe to call more than once, since the flag prevents a second registry from replacing the
     * first. The check is synchronized, and the flag is set only once the registry exists.
     */
    public static final void initialize() {
        // Holding the class lock means two concurrent first calls cannot both build a registry;
        // the flag is set only after the list and lock exist.
        synchronized (SBOffice.class) {
            if (Initialized == false) {        
                initializeSecurityHandlers();
                
                Initialized = true;
            }
        }
    }
    
    static final void tickCounter() {
        // A plain increment of a static long with no lock.
        G_TickCounter++;        
    }
}
