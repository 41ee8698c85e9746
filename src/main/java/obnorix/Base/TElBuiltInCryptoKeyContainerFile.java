/*
 * Keeps an in-memory container of keys, objects and attributes, each wrapped in a chain of
 * encapsulated protection layers, and reads or writes it as an ASN.1 structure through a stream or
 * through a file system adapter. Loading runs loadFromFile, then loadFromStream, then processFile,
 * which resets state, checks the header signature and hands each data sequence to
 * readProtectionInfo and the per-list readers; saveFile writes in the same order.
 * FDefProtectionInfo is the container-wide protection that every element receives as its inherited
 * protection. addProtection, changeProtection and removeProtection rewrap, unprotect or re-touch
 * every element chain around changes to it, and password prompts go out through three event
 * holders.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

class TElBuiltInCryptoKeyContainerFile extends TSBBaseObject
{
    /**
     * Copies the stored handler into a fresh holder with fpcDeepCopy and returns that holder
     * rather than the field itself.
     */
    public TSBCKSFProtectionPasswordNeededEvent getOnProtectionPasswordNeeded() {
        TSBCKSFProtectionPasswordNeededEvent temp = new TSBCKSFProtectionPasswordNeededEvent();
        FOnProtectionPasswordNeeded.fpcDeepCopy(temp);
        return temp;
    }

    /**
     * Copies the argument into the existing field instead of replacing the reference; because the
     * call is made on the argument, a null argument throws before anything is copied.
     */
    public void setOnProtectionPasswordNeeded(TSBCKSFProtectionPasswordNeededEvent eventHandler) {
        eventHandler.fpcDeepCopy(FOnProtectionPasswordNeeded);
    }
    /**
     * Consulted by requestProtectionPassword; a holder whose method code is null counts as no
     * handler at all.
     */
    protected TSBCKSFProtectionPasswordNeededEvent FOnProtectionPasswordNeeded = new TSBCKSFProtectionPasswordNeededEvent();
    public TSBCKSFUnprotectionPasswordNeededEvent getOnUnprotectionPasswordNeeded() {
        TSBCKSFUnprotectionPasswordNeededEvent temp = new TSBCKSFUnprotectionPasswordNeededEvent();
        FOnUnprotectionPasswordNeeded.fpcDeepCopy(temp);
        return temp;
    }

    public void setOnUnprotectionPasswordNeeded(TSBCKSFUnprotectionPasswordNeededEvent eventHandler) {
        eventHandler.fpcDeepCopy(FOnUnprotectionPasswordNeeded);
    }
    /**
     * Consulted by requestUnprotectionPassword, which also passes the protection's stored hint to
     * the handler.
     */
    protected TSBCKSFUnprotectionPasswordNeededEvent FOnUnprotectionPasswordNeeded = new TSBCKSFUnprotectionPasswordNeededEvent();
    public TSBCKSFUnprotectionPasswordInvalidEvent getOnUnprotectionPasswordInvalid() {
        TSBCKSFUnprotectionPasswordInvalidEvent temp = new TSBCKSFUnprotectionPasswordInvalidEvent();
        FOnUnprotectionPasswordInvalid.fpcDeepCopy(temp);
        return temp;
    }

    public void setOnUnprotectionPasswordInvalid(TSBCKSFUnprotectionPasswordInvalidEvent eventHandler) {
        eventHandler.fpcDeepCopy(FOnUnprotectionPasswordInvalid);
    }
    /**
     * Consulted by requestAnotherUnprotectionAttempt, where the handler must set its flag to true
     * to ask for a retry, because the flag starts false.
     */
    protected TSBCKSFUnprotectionPasswordInvalidEvent FOnUnprotectionPasswordInvalid = new TSBCKSFUnprotectionPasswordInvalidEvent();
    /**
     * Provider handed to the default protection and to every key, object and attribute info when
     * it is created.
     */
    protected TElCustomCryptoProvider FCryptoProvider;
    /**
     * Returns the live default protection object, not a copy, so changes made through it reach
     * every element that holds it as inherited protection.
     */
    public TElBuiltInCryptoKeyContainerFileProtectionInfo getDefProtectionInfo() {
        return FDefProtectionInfo;
    }
    /**
     * Container-wide protection; each element that is read or added gets it as inherited
     * protection, and its prot type decides whether addProtection may proceed.
     */
    protected TElBuiltInCryptoKeyContainerFileProtectionInfo FDefProtectionInfo;
    /**
     * The three lists own their infos: the remove methods free each info before dropping its
     * entry.
     */
    protected ArrayList FKeys;
    protected ArrayList FObjects;
    protected ArrayList FAttributes;
    /**
     * Sixteen random bytes after construction or reset, replaced by the stored identifier when a
     * file is loaded.
     */
    protected byte[] FContainerUID;
    public boolean getAutoLockProtections() {
        return FAutoLockProtections;
    }

    public void setAutoLockProtections(boolean autoLockProtections) {
        this.FAutoLockProtections = autoLockProtections;
    }
    /**
     * The provider constructor sets this flag to true, together with FAutoProtectChangedElements.
     */
    protected boolean FAutoLockProtections;
    public boolean getAutoProtectChangedElements() {
        return FAutoProtectChangedElements;
    }

    public void setAutoProtectChangedElements(boolean autoProtectChangedElements) {
        this.FAutoProtectChangedElements = autoProtectChangedElements;
    }
    protected boolean FAutoProtectChangedElements;
    /**
     * Returns the internal array itself, so a caller that edits it changes the identifier that
     * saveFile writes.
     */
    public byte[] getContainerUID() {
        return FContainerUID;
    }

    /**
     * Stores the given array by reference with no length check; saveFile writes whatever it holds.
     */
    public void setContainerUID(byte[] containerUID) {
        this.FContainerUID = containerUID;
    }

    /**
     * Returns the adapter actually in use, which is the default disk adapter while no custom one
     * is set, rather than the raw FFileSystemAdapter field.
     */
    protected final TElCustomFileSystemAdapter getFileSystemAdapter() {
        return currentFSAdapter();
    }

    /**
     * Passing null returns to the default disk adapter, because currentFSAdapter falls back
     * whenever this field is null.
     */
    protected final void setFileSystemAdapter(TElCustomFileSystemAdapter adapter) {
        FFileSystemAdapter = adapter;
    }

    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    /**
     * Created in the provider constructor and freed in Destroy; Destroy frees only this default
     * adapter, not one set through setFileSystemAdapter.
     */
    protected TElCustomFileSystemAdapter FDefaultFSAdapter;
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Builds an empty, usable container: a default protection bound to this provider and
     * container, three empty lists, a fresh random 16-byte identifier, both auto flags on, and the
     * disk adapter as the fallback.
     */
    public TElBuiltInCryptoKeyContainerFile(TElCustomCryptoProvider provider) 
    {
        super();
        FCryptoProvider = provider;
        FDefProtectionInfo = new TElBuiltInCryptoKeyContainerFileProtectionInfo(FCryptoProvider, this);
        FKeys = new ArrayList();
        FObjects = new ArrayList();
        FAttributes = new ArrayList();
        // The field is still null here; it is sized to 16 bytes and then filled with random data.
        FContainerUID = (byte[])system.fpc_setlength_dynarr_generic(FContainerUID, new byte[16], false, true);
        SBRandom.sbRndGenerate(FContainerUID, 0, FContainerUID.length);
        FAutoLockProtections = true;
        FAutoProtectChangedElements = true;
        FFileSystemAdapter = null;
        FDefaultFSAdapter = new TElDiskFileSystemAdapter();
    }

    /**
     * reset runs first, so every element is freed through the remove methods while the lists still
     * exist, and the lists are freed only after that.
     */
    @Override
    public void Destroy() 
    {
        reset();
        {
            // Each one-element holder array lets freeAndNil act on the field, and the field is
            // then read back from the holder.
            Object[] os = {FDefaultFSAdapter};
            SBUtils.freeAndNil(os);
            FDefaultFSAdapter = (TElCustomFileSystemAdapter)os[0];
        }
        {
            Object[] os = {FDefProtectionInfo};
            SBUtils.freeAndNil(os);
            FDefProtectionInfo = (TElBuiltInCryptoKeyContainerFileProtectionInfo)os[0];
        }
        {
            Object[] os = {FKeys};
            SBUtils.freeAndNil(os);
            FKeys = (ArrayList)os[0];
        }
        {
            Object[] os = {FObjects};
            SBUtils.freeAndNil(os);
            FObjects = (ArrayList)os[0];
        }
        {
            Object[] os = {FAttributes};
            SBUtils.freeAndNil(os);
            FAttributes = (ArrayList)os[0];
        }
        super.Destroy();
    }

    /**
     * Builds a fresh six-byte signature on every call, so a caller that changes the returned array
     * cannot affect later checks; processFile compares the first header field against it and
     * saveFile writes it there.
     */
    protected final byte[] getMagic()
    {
        byte[] result = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[6], false, true);
        result[0] = (byte)170;
        result[1] = (byte)218;
        result[2] = (byte)237;
        result[3] = (byte)174;
        result[4] = 1;
        result[5] = 0;
        return result;
    }

    /**
     * Expects exactly five constructed SEQUENCE fields: header, default protection, keys, objects
     * and attributes, in the order saveFile writes them. Any mismatch in count or type throws the
     * unsupported format error. reset runs first, so a failure partway through leaves the
     * container emptied or partly filled rather than in its earlier state.
     */
    protected final void processFile(TElASN1ConstrainedTag tag)
    {
        reset();
        if ((!(tag.getCount() == 5))) raiseUnsupportedFormatException();
        if ((((!tag.getField(0).checkType((byte)48, true) || !tag.getField(1).checkType((byte)48, true)) || !tag.getField(2).checkType((byte)48, true)) || (!tag.getField(3).checkType((byte)48, true) || !tag.getField(4).checkType((byte)48, true))))
            raiseUnsupportedFormatException();
        TElASN1ConstrainedTag headerTag = (TElASN1ConstrainedTag)tag.getField(0);
        if ((!(headerTag.getCount() == 2))) raiseUnsupportedFormatException();
        // The header must hold two primitive OCTET STRINGs (tag 4): the signature and the
        // container identifier.
        if ((!headerTag.getField(0).checkType((byte)4, false) || !headerTag.getField(1).checkType((byte)4, false))) raiseUnsupportedFormatException();
        if ((!SBBufferUtils.compareContent(((TElASN1SimpleTag)headerTag.getField(0)).getContent(), getMagic()))) raiseUnsupportedFormatException();
        // Replaces the random identifier that reset just generated with the stored one, whatever
        // its length.
        FContainerUID = ((TElASN1SimpleTag)headerTag.getField(1)).getContent();
        // The default protection is read before the element lists because each reader hands
        // FDefProtectionInfo to every new element as its inherited protection.
        readProtectionInfo((TElASN1ConstrainedTag)tag.getField(1), FDefProtectionInfo);
        readKeys((TElASN1ConstrainedTag)tag.getField(2));
        readObjects((TElASN1ConstrainedTag)tag.getField(3));
        readAttributes((TElASN1ConstrainedTag)tag.getField(4));
    }

    /**
     * Clears the given tag and rebuilds it as a SEQUENCE of five SEQUENCEs in the order
     * processFile reads them: header (signature, identifier), default protection, then one child
     * SEQUENCE for each key, object and attribute in list order. An empty list still produces an
     * empty SEQUENCE, which keeps the field count at the five that processFile requires.
     */
    protected final void saveFile(TElASN1ConstrainedTag tag)
    {
        tag.clear();
        tag.setTagId((byte)48);
        TElASN1ConstrainedTag headerTag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
        headerTag.setTagId((byte)48);
        TElASN1SimpleTag tmpTag = (TElASN1SimpleTag)headerTag.getField(headerTag.addField(false));
        tmpTag.setTagId((byte)4);
        tmpTag.setContent(getMagic());
        tmpTag = (TElASN1SimpleTag)headerTag.getField(headerTag.addField(false));
        tmpTag.setTagId((byte)4);
        tmpTag.setContent(FContainerUID);
        TElASN1ConstrainedTag dataTag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
        dataTag.setTagId((byte)48);
        FDefProtectionInfo.saveToTag(dataTag);
        dataTag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
        dataTag.setTagId((byte)48);
        {
            // Starting i at -1 and incrementing first makes the do-while visit indices 0 through
            // last, and the guard skips the loop for an empty list; every list loop below has the
            // same shape.
            int i = -1;
            int last = FKeys.getCount() - 1;
            if (last >= 0)
                do
                {
                    i++;
                    TElASN1ConstrainedTag keyTag = (TElASN1ConstrainedTag)dataTag.getField(dataTag.addField(true));
                    ((TElBuiltInCryptoKeyContainerFileKeyInfo)FKeys.getItem(i)).saveToTag(keyTag);
                }
                while (!(i == last));
        }
        dataTag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
        dataTag.setTagId((byte)48);
        {
            int i = -1;
            int last = FObjects.getCount() - 1;
            if (last >= 0)
                do
                {
                    i++;
                    TElASN1ConstrainedTag objectTag = (TElASN1ConstrainedTag)dataTag.getField(dataTag.addField(true));
                    ((TElBuiltInCryptoKeyContainerFileObjectInfo)FObjects.getItem(i)).saveToTag(objectTag);
                }
                while (!(i == last));
        }
        dataTag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
        dataTag.setTagId((byte)48);
        {
            int i = -1;
            int last = FAttributes.getCount() - 1;
            if (last >= 0)
                do
                {
                    i++;
                    TElASN1ConstrainedTag attributeTag = (TElASN1ConstrainedTag)dataTag.getField(dataTag.addField(true));
                    ((TElBuiltInCryptoKeyContainerFileAttributeInfo)FAttributes.getItem(i)).saveToTag(attributeTag);
                }
                while (!(i == last));
        }
    }

    /**
     * Loads the tag into protInfo with FDefProtectionInfo as the second argument; processFile
     * passes FDefProtectionInfo itself as protInfo.
     */
    protected final void readProtectionInfo(TElASN1ConstrainedTag tag, TElBuiltInCryptoKeyContainerFileProtectionInfo protInfo)
    {
        protInfo.loadFromTag(tag, FDefProtectionInfo);
    }

    /**
     * Requires a SEQUENCE (tag 48, compared on the low eight bits) and builds one key info for
     * each constructed SEQUENCE child. Children of any other type are skipped without notice. A
     * child whose loading throws is logged and freed, so one bad entry drops only itself and the
     * rest still load; a key joins FKeys only after loadFromTag succeeds.
     */
    protected final void readKeys(TElASN1ConstrainedTag tag)
    {
        if (((int)tag.getTagId() & 255) != 48) raiseUnsupportedFormatException();
        {
            int i = -1;
            int last = tag.getCount() - 1;
            if (last >= 0)
                do
                {
                    i++;
                    if (tag.getField(i).checkType((byte)48, true))
                    {
                        TElBuiltInCryptoKeyContainerFileElementInfo tmpInfo = (TElBuiltInCryptoKeyContainerFileElementInfo)new TElBuiltInCryptoKeyContainerFileKeyInfo(FCryptoProvider, this);
                        try
                        {
                            // Set before loading, so the element already carries the container
                            // default when loadFromTag runs, as addKey also arranges.
                            tmpInfo.setInheritedProtection(FDefProtectionInfo);
                            tmpInfo.loadFromTag((TElASN1ConstrainedTag)tag.getField(i));
                            FKeys.add(tmpInfo);
                        }
                        catch (Exception e)
                        {
                            // Logs only when a global dumper exists and its level ordinal is
                            // nonzero; either way the exception goes no further.
                            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBCryptoProvBuiltIn", "TElBuiltInCryptoKeyContainerFile", "ReadKeys", e);
                            // Frees the half-built info; it was never added to FKeys, so no list
                            // entry refers to it.
                            Object[] os = {tmpInfo};
                            SBUtils.freeAndNil(os);
                            tmpInfo = (TElBuiltInCryptoKeyContainerFileElementInfo)os[0];
                        }
                    }

                }
                while (!(i == last));
        }
    }

    /**
     * Same steps as readKeys, but builds object infos into FObjects: a tag that is not a SEQUENCE
     * throws, and children that are not SEQUENCEs or fail to load are skipped.
     */
    protected final void readObjects(TElASN1ConstrainedTag tag)
    {
        if (((int)tag.getTagId() & 255) != 48) raiseUnsupportedFormatException();
        {
            int i = -1;
            int last = tag.getCount() - 1;
            if (last >= 0)
                do
                {
                    i++;
                    if (tag.getField(i).checkType((byte)48, true))
                    {
                        TElBuiltInCryptoKeyContainerFileElementInfo tmpInfo = (TElBuiltInCryptoKeyContainerFileElementInfo)new TElBuiltInCryptoKeyContainerFileObjectInfo(FCryptoProvider, this);
                        try
                        {
                            tmpInfo.setInheritedProtection(FDefProtectionInfo);
                            tmpInfo.loadFromTag((TElASN1ConstrainedTag)tag.getField(i));
                            FObjects.add(tmpInfo);
                        }
                        catch (Exception e)
                        {
                            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBCryptoProvBuiltIn", "TElBuiltInCryptoKeyContainerFile", "ReadObjects", e);
                            Object[] os = {tmpInfo};
                            SBUtils.freeAndNil(os);
                            tmpInfo = (TElBuiltInCryptoKeyContainerFileElementInfo)os[0];
                        }
                    }

                }
                while (!(i == last));
        }
    }

    /**
     * Same steps as readKeys, but builds attribute infos into FAttributes, skipping children that
     * are not SEQUENCEs or that fail to load.
     */
    protected final void readAttributes(TElASN1ConstrainedTag tag)
    {
        if (((int)tag.getTagId() & 255) != 48) raiseUnsupportedFormatException();
        {
            int i = -1;
            int last = tag.getCount() - 1;
            if (last >= 0)
                do
                {
                    i++;
                    if (tag.getField(i).checkType((byte)48, true))
                    {
                        TElBuiltInCryptoKeyContainerFileElementInfo tmpInfo = (TElBuiltInCryptoKeyContainerFileElementInfo)new TElBuiltInCryptoKeyContainerFileAttributeInfo(FCryptoProvider, this);
                        try
                        {
                            tmpInfo.setInheritedProtection(FDefProtectionInfo);
                            tmpInfo.loadFromTag((TElASN1ConstrainedTag)tag.getField(i));
                            FAttributes.add(tmpInfo);
                        }
                        catch (Exception e)
                        {
                            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBCryptoProvBuiltIn", "TElBuiltInCryptoKeyContainerFile", "ReadAttributes", e);
                            Object[] os = {tmpInfo};
                            SBUtils.freeAndNil(os);
                            tmpInfo = (TElBuiltInCryptoKeyContainerFileElementInfo)os[0];
                        }
                    }

                }
                while (!(i == last));
        }
    }

    /**
     * Returns the container to an empty state with a new random 16-byte identifier and a reset
     * default protection; the clear methods free the elements one by one.
     */
    public final void reset()
    {
        FContainerUID = (byte[])system.fpc_setlength_dynarr_generic(FContainerUID, new byte[16], false, true);
        SBRandom.sbRndGenerate(FContainerUID, 0, FContainerUID.length);
        FDefProtectionInfo.reset();
        clearKeys();
        clearObjects();
        clearAttributes();
    }

    /**
     * Always throws, with error code 88125, the same code loadFromStream uses when the stream
     * holds no parsable tag.
     */
    protected final void raiseUnsupportedFormatException()
    {
        throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");
    }

    /**
     * Parses the stream into a wrapper tag whose single child must be the container SEQUENCE. A
     * parse failure throws the unsupported format error. If the wrapper has any other child count
     * or type, nothing is loaded and the container keeps its previous contents, because
     * processFile and its reset are never reached; the wrapper tag is freed in every case.
     */
    public final void loadFromStream(TElStream stream)
    {
        TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
        try
        {
            if (!tag.loadFromStream(stream, 0L))
                throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");
            if (((tag.getCount() == 1) && tag.getField(0).checkType((byte)48, true)))
            {
                processFile((TElASN1ConstrainedTag)tag.getField(0));
            }
        }
        finally
        {
            Object[] os = {tag};
            SBUtils.freeAndNil(os);
            tag = (TElASN1ConstrainedTag)os[0];
        }
    }

    /**
     * Fills a SEQUENCE through saveFile and writes it to the stream; the temporary tag is freed
     * even if writing throws.
     */
    public final void saveToStream(TElStream stream)
    {
        TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
        try
        {
            tag.setTagId((byte)48);
            saveFile(tag);
            tag.saveToStream(stream);
        }
        finally
        {
            Object[] os = {tag};
            SBUtils.freeAndNil(os);
            tag = (TElASN1ConstrainedTag)os[0];
        }
    }

    /**
     * Opens the file through the current adapter for reading, with writes by others denied, and
     * raises the adapter error for any nonzero result. After loading it frees both the opened
     * stream and its holder, even when loading throws.
     */
    public final void loadFromFile(String fileName)
    {
        TElCustomFileSystemAdapter fileSystemAdapter = currentFSAdapter();
        TElVFSOutputFileStream fs = new TElVFSOutputFileStream();
        fs.Stream = null;
        // mode 1: open for reading
        int error = fileSystemAdapter.getFileStream(fileName, 1, TSBFileShareMode.ssmDenyWrite, fs);
        if ((!(error == 0))) SBCustomFSAdapter.raiseVFSAdapterError(error, fileName);
        // fs.Stream was set to null before the call, so it holds only what the adapter placed
        // there.
        TElStream baseStream = fs.Stream;
        try
        {
            loadFromStream(baseStream);
        }
        finally
        {
            {
                Object[] os = {baseStream};
                SBUtils.freeAndNil(os);
                baseStream = (TElStream)os[0];
            }
            {
                Object[] os = {fs};
                SBUtils.freeAndNil(os);
                fs = (TElVFSOutputFileStream)os[0];
            }
        }
    }

    /**
     * Same flow as loadFromFile, but opens the file for writing with exclusive sharing and calls
     * saveToStream.
     */
    public final void saveToFile(String fileName)
    {
        TElCustomFileSystemAdapter fileSystemAdapter = currentFSAdapter();
        TElVFSOutputFileStream fs = new TElVFSOutputFileStream();
        fs.Stream = null;
        // mode 4: open for writing
        int error = fileSystemAdapter.getFileStream(fileName, 4, TSBFileShareMode.ssmExclusive, fs);
        if ((!(error == 0))) SBCustomFSAdapter.raiseVFSAdapterError(error, fileName);
        TElStream baseStream = fs.Stream;
        try
        {
            saveToStream(baseStream);
        }
        finally
        {
            {
                Object[] os = {baseStream};
                SBUtils.freeAndNil(os);
                baseStream = (TElStream)os[0];
            }
            {
                Object[] os = {fs};
                SBUtils.freeAndNil(os);
                fs = (TElVFSOutputFileStream)os[0];
            }
        }
    }

    /**
     * Casts without a check; FKeys receives only key infos, from readKeys and addKey, and the
     * object and attribute getters rely on the same pairing.
     */
    protected final TElBuiltInCryptoKeyContainerFileKeyInfo getKey(int index)
    {
        return (TElBuiltInCryptoKeyContainerFileKeyInfo)FKeys.getItem(index);
    }

    protected final TElBuiltInCryptoKeyContainerFileObjectInfo getObject(int index)
    {
        return (TElBuiltInCryptoKeyContainerFileObjectInfo)FObjects.getItem(index);
    }

    protected final TElBuiltInCryptoKeyContainerFileAttributeInfo getAttribute(int index)
    {
        return (TElBuiltInCryptoKeyContainerFileAttributeInfo)FAttributes.getItem(index);
    }

    public final int getKeyCount()
    {
        return FKeys.getCount();
    }

    public final int getObjectCount()
    {
        return FObjects.getCount();
    }

    public final int getAttributeCount()
    {
        return FAttributes.getCount();
    }

    /**
     * Appends a new key info, binds the default protection both to the info and to its
     * encapsulated element, and marks that element changed so a protect pass without force still
     * processes it. Returns the index that add_2 reports.
     */
    public final int addKey()
    {
        TElBuiltInCryptoKeyContainerFileElementInfo tmp = (TElBuiltInCryptoKeyContainerFileElementInfo)new TElBuiltInCryptoKeyContainerFileKeyInfo(FCryptoProvider, this);
        tmp.setInheritedProtection(FDefProtectionInfo);
        tmp.getEncapsulatedElement().FInheritedProtection = FDefProtectionInfo;
        tmp.getEncapsulatedElement().FChanged = true;
        return FKeys.add_2(tmp);
    }

    /**
     * Same steps as addKey for a new object info in FObjects.
     */
    public final int addObject()
    {
        TElBuiltInCryptoKeyContainerFileElementInfo tmp = (TElBuiltInCryptoKeyContainerFileElementInfo)new TElBuiltInCryptoKeyContainerFileObjectInfo(FCryptoProvider, this);
        tmp.setInheritedProtection(FDefProtectionInfo);
        tmp.getEncapsulatedElement().FInheritedProtection = FDefProtectionInfo;
        tmp.getEncapsulatedElement().FChanged = true;
        return FObjects.add_2(tmp);
    }

    /**
     * Same steps as addKey for a new attribute info in FAttributes.
     */
    public final int addAttribute()
    {
        TElBuiltInCryptoKeyContainerFileElementInfo tmp = (TElBuiltInCryptoKeyContainerFileElementInfo)new TElBuiltInCryptoKeyContainerFileAttributeInfo(FCryptoProvider, this);
        tmp.setInheritedProtection(FDefProtectionInfo);
        tmp.getEncapsulatedElement().FInheritedProtection = FDefProtectionInfo;
        tmp.getEncapsulatedElement().FChanged = true;
        return FAttributes.add_2(tmp);
    }

    /**
     * Frees the info first and drops the list entry in finally, so the entry is removed even if
     * Free throws; later entries shift down by one.
     */
    public final void removeKey(int index)
    {
        try
        {
            ((TElBuiltInCryptoKeyContainerFileKeyInfo)FKeys.getItem(index)).Free();
        }
        finally
        {
            FKeys.removeAt(index);
        }
    }

    public final void removeObject(int index)
    {
        try
        {
            ((TElBuiltInCryptoKeyContainerFileObjectInfo)FObjects.getItem(index)).Free();
        }
        finally
        {
            FObjects.removeAt(index);
        }
    }

    public final void removeAttribute(int index)
    {
        try
        {
            ((TElBuiltInCryptoKeyContainerFileAttributeInfo)FAttributes.getItem(index)).Free();
        }
        finally
        {
            FAttributes.removeAt(index);
        }
    }

    /**
     * Removes index 0 until the count reaches zero; with three keys, removeKey(0) runs three
     * times.
     */
    public final void clearKeys()
    {
        while (getKeyCount() > 0)
        {
            removeKey(0);
        }
    }

    public final void clearObjects()
    {
        while (getObjectCount() > 0)
        {
            removeObject(0);
        }
    }

    public final void clearAttributes()
    {
        while (getAttributeCount() > 0)
        {
            removeAttribute(0);
        }
    }

    /**
     * Clears both out-parameters first, so the caller never sees earlier contents. With no handler
     * assigned it returns false at once; otherwise Continue starts true and the handler's final
     * value is returned, so a handler that fills in the password and leaves Continue alone yields
     * true.
     */
    protected final boolean requestProtectionPassword(TElBuiltInCryptoKeyContainerFileEncapsulatedElement element, TElBuiltInCryptoKeyContainerFileProtectionInfo protection, TSBString password, TSBString passwordHint)
    {
        boolean result;
        {
            TSBBoolean Continue = new TSBBoolean();
            TSBString.assign("").fpcDeepCopy(password);
            TSBString.assign("").fpcDeepCopy(passwordHint);
            if ((FOnProtectionPasswordNeeded.method.code == null))
{
                result = false;
            }
            else
{
                TSBBoolean.assign(true).fpcDeepCopy(Continue);
                FOnProtectionPasswordNeeded.invoke(this, element, protection, password, passwordHint, Continue);
                result = TSBBoolean.assign(Continue);
            }
        }
        return result;
    }

    /**
     * Like requestProtectionPassword, except that only the password is cleared and the handler
     * also receives the protection's stored FPasswordHint.
     */
    protected final boolean requestUnprotectionPassword(TElBuiltInCryptoKeyContainerFileEncapsulatedElement element, TElBuiltInCryptoKeyContainerFileProtectionInfo protection, TSBString password)
    {
        boolean result;
        {
            TSBBoolean Continue = new TSBBoolean();
            TSBString.assign("").fpcDeepCopy(password);
            if ((FOnUnprotectionPasswordNeeded.method.code == null))
{
                result = false;
            }
            else
{
                TSBBoolean.assign(true).fpcDeepCopy(Continue);
                FOnUnprotectionPasswordNeeded.invoke(this, element, protection, protection.FPasswordHint, password, Continue);
                result = TSBBoolean.assign(Continue);
            }
        }
        return result;
    }

    /**
     * Unlike the two password requests, Continue starts false here, so a handler that does nothing
     * yields false and no further attempt; a missing handler also yields false.
     */
    protected final boolean requestAnotherUnprotectionAttempt(TElBuiltInCryptoKeyContainerFileEncapsulatedElement element, TElBuiltInCryptoKeyContainerFileProtectionInfo protection)
    {
        boolean result;
        {
            TSBBoolean Continue = new TSBBoolean();
            if ((FOnUnprotectionPasswordInvalid.method.code == null))
{
                result = false;
            }
            else
{
                TSBBoolean.assign(false).fpcDeepCopy(Continue);
                FOnUnprotectionPasswordInvalid.invoke(this, element, protection, Continue);
                result = TSBBoolean.assign(Continue);
            }
        }
        return result;
    }

    /**
     * Builds a standalone protection from the three algorithm identifiers, applies it through
     * addProtection and frees it afterwards; addProtection passes it to FDefProtectionInfo.assign
     * and stores no reference of its own.
     */
    public final void addPasswordProtection(int kdfAlgorithm, int cipherAlgorithm, int cipherMode)
    {
        TElBuiltInCryptoKeyContainerFileProtectionInfo tmp = new TElBuiltInCryptoKeyContainerFileProtectionInfo(FCryptoProvider, this, null);
        try
        {
            tmp.initPassword(kdfAlgorithm, cipherAlgorithm, cipherMode);
            addProtection(tmp);
        }
        finally
        {
            Object[] os = {tmp};
            SBUtils.freeAndNil(os);
            tmp = (TElBuiltInCryptoKeyContainerFileProtectionInfo)os[0];
        }
    }

    public final void addPasswordProtection()
    {
        // Supplies fixed identifiers for the three positional arguments: key derivation, cipher
        // and mode.
        addPasswordProtection(0x7252, 0x7007, 0x7104);
    }

    /**
     * Wraps the element's current outermost layer in a new layer of prot type 1 that inherits the
     * container default. The new layer points inward to the old outermost one and the old one
     * points outward to it, and only then does the info switch its outermost reference, which
     * keeps the chain linked both ways. The touch call marks the new layer for the next protect
     * pass, and AddProtection supplies the owning container.
     */
    public static final void addDefProtectionLayer(AddProtectionScope AddProtection, TElBuiltInCryptoKeyContainerFileElementInfo elementInfo)
    {
        TElBuiltInCryptoKeyContainerFileEncapsulatedElement tmp = elementInfo.getEncapsulatedElement();
        tmp = elementInfo.createEncapsulatedElement();
        tmp.FInnerElement = elementInfo.getEncapsulatedElement();
        tmp.FInheritedProtection = AddProtection.owner.FDefProtectionInfo;
        tmp.FProtection.FProtType = 1;
        tmp.touch();
        elementInfo.FEncapsulatedElement.FOuterElement = tmp;
        elementInfo.FEncapsulatedElement = tmp;
    }

    /**
     * Allowed only while the default prot type is 0; otherwise it throws 88132. The new
     * protection's type picks the action: 0 does nothing, 1 throws 88128, 2 adds a default layer
     * to every key, object and attribute and then assigns the protection into FDefProtectionInfo,
     * and any other type throws 88126. For example, with two keys and one object, type 2 adds
     * three touched layers.
     */
    public final void addProtection(TElBuiltInCryptoKeyContainerFileProtectionInfo protection)
    {
        AddProtectionScope addProtection = new AddProtectionScope();
        addProtection.owner = this;
        if ((!(addProtection.owner.FDefProtectionInfo.getProtType() == 0))) throw new EElBuiltInCryptoKeyContainerFileError(88132, "Element is already protected");
{
            int protType = protection.FProtType;
            if ((protType == 0))
{
            }
            else if ((protType == 1))
{
                throw new EElBuiltInCryptoKeyContainerFileError(88128, "Protection information is not available");
            }
            else if ((protType == 2))
{
                {
                    int i = -1;
                    int last = addProtection.owner.getKeyCount() - 1;
                    if (last >= 0)
                        do
                        {
                            i++;
                            addDefProtectionLayer(addProtection, addProtection.owner.getKeys(i));
                        }
                        while (!(i == last));
                }
                {
                    int i = -1;
                    int last = addProtection.owner.getObjectCount() - 1;
                    if (last >= 0)
                        do
                        {
                            i++;
                            addDefProtectionLayer(addProtection, addProtection.owner.getObjects(i));
                        }
                        while (!(i == last));
                }
                {
                    int i = -1;
                    int last = addProtection.owner.getAttributeCount() - 1;
                    if (last >= 0)
                        do
                        {
                            i++;
                            addDefProtectionLayer(addProtection, addProtection.owner.getAttributes(i));
                        }
                        while (!(i == last));
                }
                // Assigned after layering: the new layers already refer to FDefProtectionInfo,
                // which now takes on the new settings.
                addProtection.owner.FDefProtectionInfo.assign(protection);
            }
            else
            {
                throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
            }
        }
    }

    /**
     * Does nothing when the default prot type is already 0; otherwise it switches to a null
     * protection through changeProtection with keepElements false, which unprotects every element
     * first, and then frees the temporary protection.
     */
    public final void removeProtection()
    {
        if ((!(FDefProtectionInfo.getProtType() == 0)))
        {
            TElBuiltInCryptoKeyContainerFileProtectionInfo tmp = new TElBuiltInCryptoKeyContainerFileProtectionInfo(null, null);
            try
            {
                tmp.initNull();
                changeProtection(tmp, false);
            }
            finally
            {
                Object[] os = {tmp};
                SBUtils.freeAndNil(os);
                tmp = (TElBuiltInCryptoKeyContainerFileProtectionInfo)os[0];
            }
        }
    }

    /**
     * Unlocks the default protection first when it is locked and not yet unlocked. With
     * keepElements false, every chain is unprotected, the default is reinitialized from
     * protection, and every type-1 layer is touched so the next protect pass redoes it under the
     * new settings. With keepElements true the elements are left alone, and switching a non-null
     * default to a null one is refused with 88145.
     */
    public final void changeProtection(TElBuiltInCryptoKeyContainerFileProtectionInfo protection, boolean keepElements)
    {
        if ((FDefProtectionInfo.isLocked() && !FDefProtectionInfo.isUnlocked()))
            FDefProtectionInfo.unlock();
        if ((!keepElements))
{
            unprotectAll();
            FDefProtectionInfo.init(protection, false);
            touchAllElementsWithDefProtection();
        }
        else
{
            if ((protection.isNull() && !FDefProtectionInfo.isNull()))
{
                throw new EElBuiltInCryptoKeyContainerFileError(88145, "Protection cannot be changed");
            }
            FDefProtectionInfo.init(protection, true);
        }
    }

    /**
     * Reinitializes the default protection from itself with keepElements true, leaving every
     * element layer untouched.
     */
    public final void changeProtection()
    {
        changeProtection(FDefProtectionInfo, true);
    }

    /**
     * Collects the chain from the outermost layer inward, then walks the list backwards. Each
     * layer that changed, or every layer when force is set, is protected, and after that the next
     * outer layer is touched. Example: for the chain A, B, C with force false, C at index 2 is
     * checked first, then B, then A, and whenever C is protected, B is touched before its own
     * check.
     */
    protected final void protectElementChain(TElBuiltInCryptoKeyContainerFileEncapsulatedElement element, boolean force)
    {
        ArrayList chain = new ArrayList();
        try
        {
            // Follows getInnerElement until null; a null starting element gives an empty chain,
            // and nothing is protected.
            for (; (element != null); element = element.getInnerElement())
                chain.add(element);
            // protect from the innermost element outwards, touching the next outer one after each change
            for (int i = chain.getCount(); (i > 0);)
{
                i--;
                if ((((TElBuiltInCryptoKeyContainerFileEncapsulatedElement)chain.getItem(i)).FChanged || force))
                {
                    ((TElBuiltInCryptoKeyContainerFileEncapsulatedElement)chain.getItem(i)).protect(force);
                    if ((i > 0))
                        ((TElBuiltInCryptoKeyContainerFileEncapsulatedElement)chain.getItem(i - 1)).touch();
                }

            }
        }
        finally
        {
            Object[] os = {chain};
            SBUtils.freeAndNil(os);
            chain = (ArrayList)os[0];
        }
    }

    /**
     * Walks from the outermost layer inward, the reverse of protectElementChain, and unprotects
     * only layers that are protected and not already unprotected, so repeated calls pass over
     * layers already done.
     */
    protected final void unprotectElementChain(TElBuiltInCryptoKeyContainerFileEncapsulatedElement element)
    {
        for (; (element != null); element = element.getInnerElement())
        {
            if ((element.getIsProtected() && !element.getIsUnprotected()))
                element.unprotect();
        }

    }

    /**
     * Touches only layers whose protection has prot type 1, the type that addDefProtectionLayer
     * gives to container-default layers.
     */
    public static final void touchElementChain(TouchScope TouchAllElementsWithDefProtection, TElBuiltInCryptoKeyContainerFileEncapsulatedElement element) {
        for (; (element != null); element = element.getInnerElement())
        {
            if (element.getProtection().getProtType() == 1)
                element.touch();
        }
    }

    /**
     * Runs touchElementChain over every key, object and attribute chain, starting from each info's
     * outermost layer; changeProtection calls it after putting in the new default settings.
     */
    protected final void touchAllElementsWithDefProtection()
    {
        TouchScope touchAllElementsWithDefProtection = new TouchScope();
        {
            int i = -1;
            int last = FKeys.getCount() - 1;
            if (last >= 0)
                do
                {
                    i++;
                    touchElementChain(touchAllElementsWithDefProtection, ((TElBuiltInCryptoKeyContainerFileKeyInfo)FKeys.getItem(i)).FEncapsulatedElement);
                }
                while (!(i == last));
        }
        {
            int i = -1;
            int last = FObjects.getCount() - 1;
            if (last >= 0)
                do
                {
                    i++;
                    touchElementChain(touchAllElementsWithDefProtection, ((TElBuiltInCryptoKeyContainerFileObjectInfo)FObjects.getItem(i)).FEncapsulatedElement);
                }
                while (!(i == last));
        }
        {
            int i = -1;
            int last = FAttributes.getCount() - 1;
            if (last >= 0)
                do
                {
                    i++;
                    touchElementChain(touchAllElementsWithDefProtection, ((TElBuiltInCryptoKeyContainerFileAttributeInfo)FAttributes.getItem(i)).FEncapsulatedElement);
                }
                while (!(i == last));
        }
    }

    /**
     * Protects every element chain in key, object, attribute order; force true reprocesses every
     * layer, while false handles only changed layers.
     */
    public final void protectAll(boolean force)
    {
        {
            int i = -1;
            int last = FKeys.getCount() - 1;
            if (last >= 0)
                do
                {
                    i++;
                    protectElementChain(((TElBuiltInCryptoKeyContainerFileKeyInfo)FKeys.getItem(i)).FEncapsulatedElement, force);
                }
                while (!(i == last));
        }
        {
            int i = -1;
            int last = FObjects.getCount() - 1;
            if (last >= 0)
                do
                {
                    i++;
                    protectElementChain(((TElBuiltInCryptoKeyContainerFileObjectInfo)FObjects.getItem(i)).FEncapsulatedElement, force);
                }
                while (!(i == last));
        }
        {
            int i = -1;
            int last = FAttributes.getCount() - 1;
            if (last >= 0)
                do
                {
                    i++;
                    protectElementChain(((TElBuiltInCryptoKeyContainerFileAttributeInfo)FAttributes.getItem(i)).FEncapsulatedElement, force);
                }
                while (!(i == last));
        }
    }

    /**
     * Unprotects every element chain in the same list order; changeProtection calls this before
     * replacing the default settings.
     */
    public final void unprotectAll()
    {
        {
            int i = -1;
            int last = FKeys.getCount() - 1;
            if (last >= 0)
                do
                {
                    i++;
                    unprotectElementChain(((TElBuiltInCryptoKeyContainerFileKeyInfo)FKeys.getItem(i)).FEncapsulatedElement);
                }
                while (!(i == last));
        }
        {
            int i = -1;
            int last = FObjects.getCount() - 1;
            if (last >= 0)
                do
                {
                    i++;
                    unprotectElementChain(((TElBuiltInCryptoKeyContainerFileObjectInfo)FObjects.getItem(i)).FEncapsulatedElement);
                }
                while (!(i == last));
        }
        {
            int i = -1;
            int last = FAttributes.getCount() - 1;
            if (last >= 0)
                do
                {
                    i++;
                    unprotectElementChain(((TElBuiltInCryptoKeyContainerFileAttributeInfo)FAttributes.getItem(i)).FEncapsulatedElement);
                }
                while (!(i == last));
        }
    }

    /**
     * Leaves the provider, lists, default protection, identifier and adapters unset; only the
     * event holders created by their field initializers exist.
     */
    public TElBuiltInCryptoKeyContainerFile() 
    {
        super();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Prefers a custom adapter and falls back to the owned default disk adapter whenever
     * FFileSystemAdapter is null.
     */
    protected final TElCustomFileSystemAdapter currentFSAdapter()
    {
        TElCustomFileSystemAdapter result;
        if ((FFileSystemAdapter == null))
            result = FDefaultFSAdapter;
        else result = FFileSystemAdapter;
        return result;
    }

    /**
     * The public indexed accessors forward to the protected getters; addProtection uses them to
     * reach each element.
     */
    public final TElBuiltInCryptoKeyContainerFileAttributeInfo getAttributes(int i)
    {
        return getAttribute(i);
    }

    public final TElBuiltInCryptoKeyContainerFileKeyInfo getKeys(int i)
    {
        return getKey(i);
    }

    public final TElBuiltInCryptoKeyContainerFileObjectInfo getObjects(int i)
    {
        return getObject(i);
    }

}
