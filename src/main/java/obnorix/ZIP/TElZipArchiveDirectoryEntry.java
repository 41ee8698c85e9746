/*
 * Models one entry of a ZIP archive, either a file or a directory, and its place in a tree of
 * entries that hang off a parent. Each entry keeps a local and a central file header; most setters
 * write the same value into both, while most getters read the central header unless only the local
 * header has been loaded. loadFromLocalFileHeader and loadFromCentralFileHeader decode a stored
 * header into the name, DOS or Unix attributes, timestamps, strong-encryption data and signatures,
 * and updateInternalFileData writes these back into both headers. Directory entries index their
 * children in two dictionaries, one keyed by exact name and one by lower-cased name, which the
 * add, rename and remove methods keep in step with the inherited entry list.
 */
package obnorix.ZIP;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDictionary;
import obnorix.Base.TElStream;

/**
 * Getters that read a header field use the central header when it is loaded, or when neither
 * header is loaded; they fall to the local header only when the local header alone has been
 * loaded. Because of this, an entry read from the local header only, as while streaming, reports
 * local values, and loading the central header afterwards switches every such getter to the
 * central copy.
 */
public class TElZipArchiveDirectoryEntry extends TElArchiveDirectoryEntry {
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Builds an entry with no owner and no owner check. Methods that dereference the owner, such
     * as updateInternalFileData, the two header loaders and the add and remove methods, need an
     * owner and cannot run on such an instance.
     */
    public TElZipArchiveDirectoryEntry() {
        super(null);
        FSignatures = new ArrayList();
        FAttributes = new TElZipDosFileAttributes();
        FUnixAttributes = new TElZipUnixFileAttributes();
        FExtractionPath = "";
        FExtractionStream = null;
        FInputPath = "";
        FInputStream = null;
        FInputData = SBUtils.emptyArray();
        FFreeInputStream = false;
        FLocalFileHeader = new TElZipLocalFileHeader();
        FCentralFileHeader = new TElZipCentralFileHeader();
        FLocalHeaderLoaded = false;
        FCentralHeaderLoaded = false;
        FStrongEncryptionInfoLoaded = false;
        FStrongEncryptionInfo = new TElZipStrongEncryptionInfo();
        FProcess = true;
        FAlreadyCompressed = false;
        FFileName = "";
        FFileNameLastComponent = "";
        FEntriesDict = new TElDictionary();
        FEntriesDictNoCase = new TElDictionary();
        // Both headers must already exist here, since these setters write into them. The
        // version-made-by value 20 has a zero high byte (20 >>> 8 is 0), so
        // getFileAttributesCompatibility returns 0 and the entry takes the DOS attribute paths
        // until that byte is changed.
        this.setVersionToExtract(10);
        this.setVersionMadeBy(20);
    }

    /**
     * super(owner) runs before the check, so the base class sees the owner even when the check
     * then throws. An owner that is not a TElZipReader is rejected with EElZipFatalError before
     * any field is created.
     */
    public TElZipArchiveDirectoryEntry(TElBaseArchive owner) {
        super(owner);
        if (!(owner instanceof TElZipReader)) {
            throw new EElZipFatalError(124929, "Invalid class owner");
        }
        FSignatures = new ArrayList();
        FAttributes = new TElZipDosFileAttributes();
        FUnixAttributes = new TElZipUnixFileAttributes();
        FExtractionPath = "";
        FExtractionStream = null;
        FInputPath = "";
        FInputStream = null;
        FFreeInputStream = false;
        FInputData = SBUtils.emptyArray();
        FLocalFileHeader = new TElZipLocalFileHeader();
        FCentralFileHeader = new TElZipCentralFileHeader();
        FLocalHeaderLoaded = false;
        FCentralHeaderLoaded = false;
        FStrongEncryptionInfoLoaded = false;
        FStrongEncryptionInfo = new TElZipStrongEncryptionInfo();
        FProcess = true;
        FAlreadyCompressed = false;
        FFileName = "";
        FFileNameLastComponent = "";
        FEntriesDict = new TElDictionary();
        FEntriesDictNoCase = new TElDictionary();
        this.setVersionToExtract(10);
        this.setVersionMadeBy(20);
    }

    /**
     * Children and signatures are released first, while the dictionaries, the signature list and
     * the owner they rely on still exist; clearEntries also reports each removed child to the
     * owner. Each owned object is then passed to freeAndNil in a one-slot array, and the field is
     * reloaded from that slot, so whatever freeAndNil leaves there becomes the field's value.
     */
    @Override
    public void Destroy() {
        this.clearEntries();
        this.clearSignatures();
        Object[] copy = new Object[]{FAttributes};
        SBUtils.freeAndNil(copy);
        FAttributes = (TElZipDosFileAttributes) copy[0];
        copy = new Object[]{FUnixAttributes};
        SBUtils.freeAndNil(copy);
        FUnixAttributes = (TElZipUnixFileAttributes) copy[0];
        copy = new Object[]{FCentralFileHeader};
        SBUtils.freeAndNil(copy);
        FCentralFileHeader = (TElZipCentralFileHeader) copy[0];
        copy = new Object[]{FLocalFileHeader};
        SBUtils.freeAndNil(copy);
        FLocalFileHeader = (TElZipLocalFileHeader) copy[0];
        copy = new Object[]{FStrongEncryptionInfo};
        SBUtils.freeAndNil(copy);
        FStrongEncryptionInfo = (TElZipStrongEncryptionInfo) copy[0];
        copy = new Object[]{FEntriesDict};
        SBUtils.freeAndNil(copy);
        FEntriesDict = (TElDictionary) copy[0];
        copy = new Object[]{FEntriesDictNoCase};
        SBUtils.freeAndNil(copy);
        FEntriesDictNoCase = (TElDictionary) copy[0];
        copy = new Object[]{FSignatures};
        SBUtils.freeAndNil(copy);
        FSignatures = (ArrayList) copy[0];
        // Strings and the input data array go through the same one-slot pattern with releaseString
        // and releaseArray. The two streams are only set to null here; this method does not free
        // them.
        String[] localCopy = new String[1];
        system.fpc_initialize_array_unicodestring(localCopy, 0);
        localCopy[0] = FExtractionPath;
        SBUtils.releaseString(localCopy);
        FExtractionPath = localCopy[0];
        localCopy = new String[1];
        system.fpc_initialize_array_unicodestring(localCopy, 0);
        localCopy[0] = FInputPath;
        SBUtils.releaseString(localCopy);
        FInputPath = localCopy[0];
        localCopy = new String[1];
        system.fpc_initialize_array_unicodestring(localCopy, 0);
        localCopy[0] = FFileName;
        SBUtils.releaseString(localCopy);
        FFileName = localCopy[0];
        localCopy = new String[1];
        system.fpc_initialize_array_unicodestring(localCopy, 0);
        localCopy[0] = FFileNameLastComponent;
        SBUtils.releaseString(localCopy);
        FFileNameLastComponent = localCopy[0];
        FExtractionStream = null;
        FInputStream = null;
        byte[][] localCopyArr = new byte[1][];
        system.fpc_initialize_array_dynarr(localCopyArr, 0);
        localCopyArr[0] = FInputData;
        SBUtils.releaseArray(localCopyArr);
        FInputData = localCopyArr[0];
        // The base class is torn down last, after every field this class owns has been released.
        super.Destroy();
    }

    /**
     * Pushes the entry's in-memory state into both headers before they are written. It copies the
     * raw DOS date and time, encodes the full path held in FFileName, writes the external
     * attributes and the Unix or NTFS time extensions chosen by the attribute-compatibility byte,
     * copies strong-encryption data when it has been loaded and finally recomputes
     * version-to-extract. Repeated calls reuse time and id extensions that already exist rather
     * than adding them again.
     */
    protected void updateInternalFileData() {
        FLocalFileHeader.setLastModFileTime(FAttributes.getRawLastModTime());
        FLocalFileHeader.setLastModFileDate(FAttributes.getRawLastModDate());
        FCentralFileHeader.setLastModFileTime(FAttributes.getRawLastModTime());
        FCentralFileHeader.setLastModFileDate(FAttributes.getRawLastModDate());
        // The UTF-8 form is used only when the owner is a TElZipWriter whose UTF-8 option is on;
        // the general-purpose flag bit is then set in each header, keeping that header's other
        // bits, so a reader knows the name bytes are UTF-8.
        if ((FOwner instanceof TElZipWriter) && ((TElZipWriter) FOwner).getUseUTF8Filenames()) {
            FLocalFileHeader.setFileName(SBStrUtils.strToUTF8(FFileName));
            FCentralFileHeader.setFileName(FLocalFileHeader.getFileName());
            FLocalFileHeader.setGeneralBitFlag(FLocalFileHeader.getGeneralBitFlag() | SBZipUtils.ZIP_GENERAL_FLAG_UTF8_FILENAMES);
            FCentralFileHeader.setGeneralBitFlag(FCentralFileHeader.getGeneralBitFlag() | SBZipUtils.ZIP_GENERAL_FLAG_UTF8_FILENAMES);
        } else {
            // Any other owner must be a TElZipReader for this cast to succeed; its own byte
            // encoding is used and the UTF-8 flag bit is cleared in both headers, so a stale bit
            // from an earlier write cannot mislabel the name.
            FLocalFileHeader.setFileName(((TElZipReader) FOwner).filenameToBytes(FFileName));
            FCentralFileHeader.setFileName(FLocalFileHeader.getFileName());
            FLocalFileHeader.setGeneralBitFlag(FLocalFileHeader.getGeneralBitFlag() & ~SBZipUtils.ZIP_GENERAL_FLAG_UTF8_FILENAMES);
            FCentralFileHeader.setGeneralBitFlag(FCentralFileHeader.getGeneralBitFlag() & ~SBZipUtils.ZIP_GENERAL_FLAG_UTF8_FILENAMES);
        }
        // Only compatibility values 0 and 3 change the external attributes here; any other value
        // leaves them as they were.
        byte fileAttributesCompatibility = this.getFileAttributesCompatibility();
        if (fileAttributesCompatibility != 0) {
            if (fileAttributesCompatibility == 3) {
                // For compatibility 3 the whole raw Unix attribute value goes into the central
                // header's external attributes.
                FCentralFileHeader.setExternalFileAttributes(FUnixAttributes.getRawAttributes());
                // The extended-timestamp extension is added to each header only when that header
                // lacks one; the lines after this block dereference getExtendedTimestamp()
                // directly and so rely on the add making it present.
                if (FUnixAttributes.getModifyTimeAvailable() || FUnixAttributes.getAccessTimeAvailable() || FUnixAttributes.getCreateTimeAvailable()) {
                    if (FLocalFileHeader.getExtensions().getExtendedTimestamp() == null) {
                        FLocalFileHeader.getExtensions().addExtension(21589);
                    }
                    if (FCentralFileHeader.getExtensions().getExtendedTimestamp() == null) {
                        FCentralFileHeader.getExtensions().addExtension(21589);
                    }
                    FLocalFileHeader.getExtensions().getExtendedTimestamp().setModifyTimeAvailable(FUnixAttributes.getModifyTimeAvailable());
                    FLocalFileHeader.getExtensions().getExtendedTimestamp().setCreateTimeavailable(FUnixAttributes.getCreateTimeAvailable());
                    FLocalFileHeader.getExtensions().getExtendedTimestamp().setAccessTimeavailable(FUnixAttributes.getAccessTimeAvailable());
                    FCentralFileHeader.getExtensions().getExtendedTimestamp().setModifyTimeAvailable(FUnixAttributes.getModifyTimeAvailable());
                    // The central copy announces the modify time alone, while the local copy also
                    // carries access and create times when they are available.
                    FCentralFileHeader.getExtensions().getExtendedTimestamp().setCreateTimeavailable(false);
                    FCentralFileHeader.getExtensions().getExtendedTimestamp().setAccessTimeavailable(false);
                    if (FUnixAttributes.getModifyTimeAvailable()) {
                        // Times are converted from local time to UTC and then to Unix seconds; the
                        // (int) cast keeps the low 32 bits of the long, which fits the 32-bit
                        // field of the extension.
                        FLocalFileHeader.getExtensions().getExtendedTimestamp().setModifyTime((int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.localTimeToUTCTime(FUnixAttributes.getModifyTime())));
                        FCentralFileHeader.getExtensions().getExtendedTimestamp().setModifyTime((int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.localTimeToUTCTime(FUnixAttributes.getModifyTime())));
                    }
                    if (FUnixAttributes.getAccessTimeAvailable()) {
                        FLocalFileHeader.getExtensions().getExtendedTimestamp().setAccessTime((int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.localTimeToUTCTime(FUnixAttributes.getAccessTime())));
                    }
                    if (FUnixAttributes.getCreateTimeAvailable()) {
                        FLocalFileHeader.getExtensions().getExtendedTimestamp().setCreateTime((int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.localTimeToUTCTime(FUnixAttributes.getCreateTime())));
                    }
                }
                // UID and GID go into both headers, using the same add-if-missing step as the
                // timestamp extension.
                if (FUnixAttributes.getUIDAndGIDAvailable()) {
                    if (FLocalFileHeader.getExtensions().getUIDAndGID() == null) {
                        FLocalFileHeader.getExtensions().addExtension(30837);
                    }
                    if (FCentralFileHeader.getExtensions().getUIDAndGID() == null) {
                        FCentralFileHeader.getExtensions().addExtension(30837);
                    }
                    FLocalFileHeader.getExtensions().getUIDAndGID().setUID(FUnixAttributes.getUID());
                    FLocalFileHeader.getExtensions().getUIDAndGID().setGID(FUnixAttributes.getGID());
                    FCentralFileHeader.getExtensions().getUIDAndGID().setUID(FUnixAttributes.getUID());
                    FCentralFileHeader.getExtensions().getUIDAndGID().setGID(FUnixAttributes.getGID());
                }
            }
        } else {
            // For compatibility 0, only the low byte of the DOS attributes is stored; for example
            // raw attributes of 272 become 16.
            FCentralFileHeader.setExternalFileAttributes(FAttributes.getRawAttributes() & 255);
            // Keeps the directory state in line with the DOS directory bit; a change here also
            // rewrites FFileName through setIsDirectory, adding or dropping the trailing slash.
            this.setIsDirectory(FAttributes.getDirectory());
        }
        byte fileAttributesCompatibility2 = this.getFileAttributesCompatibility();
        // NTFS times are written for compatibility 0 or 10, and only when at least one of the
        // three DOS-side times is available. The extension with type 10 and its tag 1 are created
        // in each header when missing, so the setters below always find tag 1.
        if (((fileAttributesCompatibility2 == 0) || (fileAttributesCompatibility2 == 10)) && (FAttributes.getModifyTimeAvailable() || FAttributes.getAccessTimeAvailable() || FAttributes.getCreateTimeAvailable())) {
            if (FLocalFileHeader.getExtensions().getNTFS() != null) {
                if (FLocalFileHeader.getExtensions().getNTFS().getTag1() == null) {
                    FLocalFileHeader.getExtensions().getNTFS().addTag(1);
                }
            } else {
                FLocalFileHeader.getExtensions().addExtension(10);
                FLocalFileHeader.getExtensions().getNTFS().addTag(1);
            }
            if (FCentralFileHeader.getExtensions().getNTFS() != null) {
                if (FCentralFileHeader.getExtensions().getNTFS().getTag1() == null) {
                    FCentralFileHeader.getExtensions().getNTFS().addTag(1);
                }
            } else {
                FCentralFileHeader.getExtensions().addExtension(10);
                FCentralFileHeader.getExtensions().getNTFS().addTag(1);
            }
            if (FAttributes.getModifyTimeAvailable()) {
                FLocalFileHeader.getExtensions().getNTFS().getTag1().setModifyTime(FAttributes.getModTime());
                FCentralFileHeader.getExtensions().getNTFS().getTag1().setModifyTime(FAttributes.getModTime());
            }
            if (FAttributes.getAccessTimeAvailable()) {
                FLocalFileHeader.getExtensions().getNTFS().getTag1().setAccessTime(FAttributes.getAccessTime());
                FCentralFileHeader.getExtensions().getNTFS().getTag1().setAccessTime(FAttributes.getAccessTime());
            }
            if (FAttributes.getCreateTimeAvailable()) {
                FLocalFileHeader.getExtensions().getNTFS().getTag1().setCreateTime(FAttributes.getCreateTime());
                FCentralFileHeader.getExtensions().getNTFS().getTag1().setCreateTime(FAttributes.getCreateTime());
            }
        }
        // Strong-encryption data is copied into both headers only after it has been loaded or
        // flagged as loaded; the extension is added first so that getStrongEncryptionHeader() has
        // a target for assign.
        if (FStrongEncryptionInfoLoaded) {
            FLocalFileHeader.getExtensions().addExtension(23);
            FLocalFileHeader.getExtensions().getStrongEncryptionHeader().assign(FStrongEncryptionInfo.FStrongEncryptionExtension);
            FCentralFileHeader.getExtensions().addExtension(23);
            FCentralFileHeader.getExtensions().getStrongEncryptionHeader().assign(FStrongEncryptionInfo.FStrongEncryptionExtension);
        }
        // Runs last because the required version depends on the compression method, on any Zip64
        // extension and on the strong-encryption settings.
        this.adjustVersionToExtract();
    }

    /**
     * Builds the path by recursing up the parent chain and joining each ancestor's last component
     * with pathConcatenate; an entry with no parent returns only its own name.
     */
    public final String getPath() {
        return (this.getParent() == null) ? this.getFileName() : (SBStrUtils.pathConcatenate(this.getParent().getPath(), this.getFileName()));
    }

    /**
     * Works out the lowest version-to-extract that covers the entry's features and stores it in
     * both headers. It starts at 10 and each rule can only raise the value. For example, method 8
     * with a Zip64 extension gives 20 and then 45. With both encrypted and strong-encryption flags
     * set and algorithm 26113, the encryption version is 50; if UseOAEP is false the result is
     * then raised to 61.
     */
    protected final void adjustVersionToExtract() {
        // versions are compared as unsigned values
        int value = 10;
        int encryptionVersion = 10;
        int compressionMethod = this.getCompressionMethod();
        if (compressionMethod == 8) {
            value = 20;
        }
        if (this.getCompressionMethod() == 9 && Integer.compareUnsigned(value, 21) < 0) {
            value = 21;
        }
        if (((FLocalFileHeader.getExtensions().getZip64Info() != null) || (FCentralFileHeader.getExtensions().getZip64Info() != null))
                && Integer.compareUnsigned(value, 45) < 0) {
            value = 45;
        }
        if (this.getCompressionMethod() == 12 && Integer.compareUnsigned(value, 46) < 0) {
            value = 46;
        }
        if (this.getCompressionMethod() == 14 && Integer.compareUnsigned(value, 63) < 0) {
            value = 63;
        }
        // The algorithm table is consulted only when both the encrypted flag and the
        // strong-encryption flag are set; an algorithm outside the listed codes leaves the
        // encryption version at 10.
        if (this.getEncrypted() && this.getStrongEncryption()) {
            if ((this.getStrongEncryptionInfo().getEncryptionAlgorithm() == 26113) ||
                    (this.getStrongEncryptionInfo().getEncryptionAlgorithm() == 26121) ||
                    (this.getStrongEncryptionInfo().getEncryptionAlgorithm() == 26115) ||
                    (this.getStrongEncryptionInfo().getEncryptionAlgorithm() == 26114) ||
                    (this.getStrongEncryptionInfo().getEncryptionAlgorithm() == 26625)) {
                encryptionVersion = 50;
            } else {
                if ((this.getStrongEncryptionInfo().getEncryptionAlgorithm() == 26126) ||
                        (this.getStrongEncryptionInfo().getEncryptionAlgorithm() == 26127) ||
                        (this.getStrongEncryptionInfo().getEncryptionAlgorithm() == 26128) ||
                        (this.getStrongEncryptionInfo().getEncryptionAlgorithm() == 26370)) {
                    encryptionVersion = 51;
                } else if ((this.getStrongEncryptionInfo().getEncryptionAlgorithm() == 26400) || (this.getStrongEncryptionInfo().getEncryptionAlgorithm() == 26401)) {
                    encryptionVersion = 63;
                }
            }
            if (Integer.compareUnsigned(encryptionVersion, value) > 0) {
                value = encryptionVersion;
            }
            if (!this.getStrongEncryptionInfo().getUseOAEP() && Integer.compareUnsigned(value, 61) < 0) {
                value = 61;
            }
        }
        this.setVersionToExtract(value);
    }

    /**
     * The compatibility byte is the high byte of version-made-by; for example 798 >>> 8 gives 3,
     * and 20 gives 0.
     */
    public final byte getFileAttributesCompatibility() {
        return (byte) (this.getVersionMadeBy() >>> 8 & 0xff);
    }

    /**
     * Replaces the high byte and keeps the low byte; with value 3 and a current version of 20 the
     * result is (3 << 8) | 20 = 788. Masking with 255 first stops a negative byte from spreading
     * sign bits into the upper bits.
     */
    public final void setFileAttributesCompatibility(byte value) {
        FCentralFileHeader.setVersionMadeBy((value & 255) << 8 | FCentralFileHeader.getVersionMadeBy() & 255);
    }

    /**
     * Reads the encrypted bit from getFlags, so it follows the same header choice as the other
     * getters; the setter clears or sets that one bit through setFlags and keeps all other bits.
     */
    public final boolean getEncrypted() {
        return ((this.getFlags() & SBZipUtils.ZIP_GENERAL_FLAG_ENCRYPTED) != 0);
    }

    public final void setEncrypted(boolean value) {
        if (!value) {
            this.setFlags(this.getFlags() & ~SBZipUtils.ZIP_GENERAL_FLAG_ENCRYPTED);
        } else {
            this.setFlags(this.getFlags() | SBZipUtils.ZIP_GENERAL_FLAG_ENCRYPTED);
        }
    }

    public final boolean getStrongEncryption() {
        return ((this.getFlags() & SBZipUtils.ZIP_GENERAL_FLAG_STRONG_ENCRYPTION) != 0);
    }

    public final void setStrongEncryption(boolean value) {
        if (!value) {
            this.setFlags(this.getFlags() & ~SBZipUtils.ZIP_GENERAL_FLAG_STRONG_ENCRYPTION);
        } else {
            this.setFlags(this.getFlags() | SBZipUtils.ZIP_GENERAL_FLAG_STRONG_ENCRYPTION);
        }
    }

    /**
     * Compares the raw method of the chosen header with 99, unlike getCompressionMethod, which
     * replaces 99 with the method stored in the AES extension.
     */
    public final boolean getWinZipEncryption() {
        return !FLocalHeaderLoaded || FCentralHeaderLoaded ? FCentralFileHeader.getCompressionMethod() == 99 : FLocalFileHeader.getCompressionMethod() == 99;
    }

    /**
     * Acts only when the state changes, so calling it twice does not add a second extension. When
     * enabling, the real method is stored in the new extension before the header method is
     * overwritten with 99. When disabling, the real method is read back from the extension before
     * that extension is removed. Reversing either order would lose the real method.
     */
    public final void setWinZipEncryption(boolean value) {
        if (this.getWinZipEncryption() != value) {
            if (!value) {
                // Disabling expects the AES extension in both headers, while the check above reads
                // only one header's method.
                FLocalFileHeader.setCompressionMethod(FLocalFileHeader.getExtensions().getWinZipAesInfo().getActualCompressionMethod());
                FLocalFileHeader.getExtensions().removeExtensionByType(39169, -1);
                FCentralFileHeader.setCompressionMethod(FCentralFileHeader.getExtensions().getWinZipAesInfo().getActualCompressionMethod());
                FCentralFileHeader.getExtensions().removeExtensionByType(39169, -1);
            } else {
                FLocalFileHeader.getExtensions().addExtension(39169);
                FLocalFileHeader.getExtensions().getWinZipAesInfo().setActualCompressionMethod(FLocalFileHeader.getCompressionMethod());
                FLocalFileHeader.setCompressionMethod(99);
                FCentralFileHeader.getExtensions().addExtension(39169);
                FCentralFileHeader.getExtensions().getWinZipAesInfo().setActualCompressionMethod(FCentralFileHeader.getCompressionMethod());
                FCentralFileHeader.setCompressionMethod(99);
            }
        }
    }

    /**
     * Translates the stored key-strength code into bits: code 1 gives 128, 2 gives 192 and 3 gives
     * 256. Any other code is returned unchanged, and the result is 0 when the entry is not
     * AES-encrypted or the chosen header has no AES extension.
     */
    public final int getWinZipAesKeySize() {
        int result = 0;
        if (this.getWinZipEncryption()) {
            if (!this.getLocalHeaderLoaded() || FCentralHeaderLoaded) {
                if (FCentralFileHeader.getExtensions().getWinZipAesInfo() != null) {
                    // Masking with 0xff reads the stored byte as unsigned, so a code above 127 is
                    // not returned as negative.
                    result = FCentralFileHeader.getExtensions().getWinZipAesInfo().getKeyStrength() & 0xff;
                }
            } else if (FLocalFileHeader.getExtensions().getWinZipAesInfo() != null) {
                result = FLocalFileHeader.getExtensions().getWinZipAesInfo().getKeyStrength() & 0xff;
            }
            switch (result) {
                case 1: {
                    result = 128;
                    break;
                }
                case 2: {
                    result = 192;
                    break;
                }
                case 3: {
                    result = 256;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Has no effect unless AES encryption is already on; only then is a size other than 128, 192
     * or 256 rejected. The code is written into both headers, so each must already carry the AES
     * extension.
     */
    public final void setWinZipAesKeySize(int value) {
        if (this.getWinZipEncryption()) {
            int keyStrengthCode = 0;
            switch (value) {
                case 128: {
                    keyStrengthCode = 1;
                    break;
                }
                case 192: {
                    keyStrengthCode = 2;
                    break;
                }
                case 256: {
                    keyStrengthCode = 3;
                    break;
                }
                default: {
                    throw new EElZipFatalError(124931, "Invalid property value");
                }
            }
            FLocalFileHeader.getExtensions().getWinZipAesInfo().setKeyStrength((byte) keyStrengthCode);
            FCentralFileHeader.getExtensions().getWinZipAesInfo().setKeyStrength((byte) keyStrengthCode);
        }
    }

    /**
     * Returns 0 when the entry is not AES-encrypted or the chosen header has no AES extension.
     */
    public final int getWinZipEncryptionVersion() {
        int result = 0;
        if (this.getWinZipEncryption()) {
            if (!this.getLocalHeaderLoaded() || FCentralHeaderLoaded) {
                if (FCentralFileHeader.getExtensions().getWinZipAesInfo() != null) {
                    result = FCentralFileHeader.getExtensions().getWinZipAesInfo().getVersion();
                }
            } else if (FLocalFileHeader.getExtensions().getWinZipAesInfo() != null) {
                result = FLocalFileHeader.getExtensions().getWinZipAesInfo().getVersion();
            }
        }
        return result;
    }

    /**
     * Accepts only versions 1 and 2 and writes them into both headers; it does nothing when AES
     * encryption is off.
     */
    public final void setWinZipEncryptionVersion(int value) {
        if (this.getWinZipEncryption()) {
            switch (value) {
                case 1:
                case 2:
                    FLocalFileHeader.getExtensions().getWinZipAesInfo().setVersion(value);
                    FCentralFileHeader.getExtensions().getWinZipAesInfo().setVersion(value);
                    break;
                default:
                    throw new EElZipFatalError(124931, "Invalid property value");
            }
        }
    }

    /**
     * Reads the local-header-mask bit. loadFromLocalFileHeader skips all decoding when this bit is
     * set in the local header.
     */
    public final boolean getLocalHeaderMasked() {
        return ((this.getFlags() & SBZipUtils.ZIP_GENERAL_FLAG_MASK_LOCAL_HEADER) != 0);
    }

    public final void setLocalHeaderMasked(boolean value) {
        if (!value) {
            this.setFlags(this.getFlags() & ~SBZipUtils.ZIP_GENERAL_FLAG_MASK_LOCAL_HEADER);
        } else {
            this.setFlags(this.getFlags() | SBZipUtils.ZIP_GENERAL_FLAG_MASK_LOCAL_HEADER);
        }
    }

    /**
     * Reads the general-purpose flags from the header chosen by the load state; the setter below
     * writes the same value into both headers, so after a set the two copies agree.
     */
    public final int getFlags() {
        return (!FLocalHeaderLoaded || FCentralHeaderLoaded) ? FCentralFileHeader.getGeneralBitFlag() : FLocalFileHeader.getGeneralBitFlag();
    }

    public final void setFlags(int value) {
        FCentralFileHeader.setGeneralBitFlag(value);
        FLocalFileHeader.setGeneralBitFlag(value);
    }

    /**
     * Returns the real compression method even for AES entries: a raw 99 is replaced by the method
     * stored in the AES extension, or by 65535 when that extension is missing.
     */
    public final int getCompressionMethod() {
        int result = 65535;
        if (!FLocalHeaderLoaded || FCentralHeaderLoaded) {
            result = FCentralFileHeader.getCompressionMethod();
            if (result == 99) {
                if (FCentralFileHeader.getExtensions().getWinZipAesInfo() != null) {
                    result = FCentralFileHeader.getExtensions().getWinZipAesInfo().getActualCompressionMethod();
                } else {
                    result = 65535;
                }
            }
        } else {
            result = FLocalFileHeader.getCompressionMethod();
            if (result == 99) {
                if (FLocalFileHeader.getExtensions().getWinZipAesInfo() != null) {
                    result = FLocalFileHeader.getExtensions().getWinZipAesInfo().getActualCompressionMethod();
                } else {
                    result = 65535;
                }
            }
        }
        return result;
    }

    /**
     * While AES encryption is on, the header method must stay 99, so the new method is stored in
     * both AES extensions instead. Version-to-extract is recomputed afterwards because it depends
     * on the method.
     */
    public final void setCompressionMethod(int value) {
        if (!this.getWinZipEncryption()) {
            FCentralFileHeader.setCompressionMethod(value);
            FLocalFileHeader.setCompressionMethod(value);
        } else {
            FCentralFileHeader.getExtensions().getWinZipAesInfo().setActualCompressionMethod(value);
            FLocalFileHeader.getExtensions().getWinZipAesInfo().setActualCompressionMethod(value);
        }
        this.adjustVersionToExtract();
    }

    /**
     * A level is reported only for methods 8 and 9, whose level lives in the deflate bits of the
     * flags; any other method gives 0. The bits map to 6 for normal, 9 for maximum and 3 for fast,
     * and any other bit pattern gives 1.
     */
    public final int getCompressionLevel() {
        int result;
        int compressionMethod = this.getCompressionMethod();
        if ((compressionMethod != 8) && (this.getCompressionMethod() != 9)) {
            result = 0;
        } else if ((this.getFlags() & SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_MASK) == SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_NORMAL) {
            result = 6;
        } else if ((this.getFlags() & SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_MASK) == SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_MAXIMUM) {
            result = 9;
        } else {
            result = ((this.getFlags() & SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_MASK) == SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_FAST) ? 3 : 1;
        }
        return result;
    }

    /**
     * Turns a level into deflate flag bits, after clearing the old bits, only for methods 8 and 9.
     * Values below 3 pick super-fast, 3 to 5 fast, 6 and 7 normal, and 8 or more maximum; because
     * the comparison is unsigned, a negative value counts as maximum. The value read back can
     * differ: setting 4 stores fast, which getCompressionLevel reports as 3.
     */
    public final void setCompressionLevel(int value) {
        int compressionMethod = this.getCompressionMethod();
        if ((compressionMethod == 8) || (this.getCompressionMethod() == 9)) {
            // the level is compared as an unsigned value
            if (Integer.compareUnsigned(value, 8) < 0) {
                if (Integer.compareUnsigned(value, 6) < 0) {
                    if (Integer.compareUnsigned(value, 3) < 0) {
                        this.setFlags(this.getFlags() & ~SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_MASK | SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_SUPER_FAST);
                    } else {
                        this.setFlags(this.getFlags() & ~SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_MASK | SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_FAST);
                    }
                } else {
                    this.setFlags(this.getFlags() & ~SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_MASK | SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_NORMAL);
                }
            } else {
                this.setFlags(this.getFlags() & ~SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_MASK | SBZipUtils.ZIP_GENERAL_FLAG_DEFLATE_MAXIMUM);
            }
        }
    }

    /**
     * CRC follows the usual header choice on read and is written into both headers.
     */
    public final int getCRC32() {
        return (!FLocalHeaderLoaded || FCentralHeaderLoaded) ? FCentralFileHeader.getCRC32() : FLocalFileHeader.getCRC32();
    }

    public final void setCRC32(int value) {
        FLocalFileHeader.setCRC32(value);
        FCentralFileHeader.setCRC32(value);
    }

    public final int getVersionToExtract() {
        return (!FLocalHeaderLoaded || FCentralHeaderLoaded) ? FCentralFileHeader.getVersionToExtract() : FLocalFileHeader.getVersionToExtract();
    }

    /**
     * Written to both headers; adjustVersionToExtract and the constructors call this.
     */
    public final void setVersionToExtract(int value) {
        FLocalFileHeader.setVersionToExtract(value);
        FCentralFileHeader.setVersionToExtract(value);
    }

    /**
     * Version-made-by and the comment exist only in the central header, so they are read and
     * written there regardless of which header has been loaded.
     */
    public final int getVersionMadeBy() {
        return FCentralFileHeader.getVersionMadeBy();
    }

    public final void setVersionMadeBy(int value) {
        FCentralFileHeader.setVersionMadeBy(value);
    }

    public final byte[] getComment() {
        return FCentralFileHeader.getComment();
    }

    public final void setComment(byte[] value) {
        FCentralFileHeader.setComment(value);
    }

    /**
     * The 32-bit stored size is read as unsigned. The value 4294967295 means the real size is in
     * the Zip64 extension, which is used when present; without that extension 4294967295 itself is
     * returned.
     */
    @Override
    public long getCompressedSize() {
        long result = 0;
        if (!FLocalHeaderLoaded || FCentralHeaderLoaded) {
            result = FCentralFileHeader.getCompressedSize() & 0xffffffffL;
            if ((result == 4294967295L) && (FCentralFileHeader.getExtensions().getZip64Info() != null)) {
                result = FCentralFileHeader.getExtensions().getZip64Info().getCompressedSize();
            }
        } else {
            result = FLocalFileHeader.getCompressedSize() & 0xffffffffL;
            if ((result == 4294967295L) && (FLocalFileHeader.getExtensions().getZip64Info() != null)) {
                result = FLocalFileHeader.getExtensions().getZip64Info().getCompressedSize();
            }
        }
        return result;
    }

    /**
     * Both this value and the current file size must be below 0xFFFFFFFF for the 32-bit fields to
     * hold it. Otherwise -1 goes into both headers and the value goes into a Zip64 extension.
     * Example: a compressed size of 1000 with a file size of 5000000000 still takes the Zip64
     * path. Because the check reads getFileSize, setFileSize should run first, and it calls this
     * setter again itself.
     */
    @Override
    public void setCompressedSize(long value) {
        // sizes that do not fit below 0xFFFFFFFF (unsigned) go into the Zip64 extension
        if (Long.compareUnsigned(value, 0xffffffffL) < 0 && Long.compareUnsigned(this.getFileSize(), 0xffffffffL) < 0) {
            FLocalFileHeader.setCompressedSize((int) value);
            FCentralFileHeader.setCompressedSize((int) value);
            // An existing Zip64 extension is kept in step with the 32-bit field, so the two never
            // report different sizes.
            if (FLocalFileHeader.getExtensions().getZip64Info() != null) {
                FLocalFileHeader.getExtensions().getZip64Info().setCompressedSize(value);
            }
            if (FCentralFileHeader.getExtensions().getZip64Info() != null) {
                FCentralFileHeader.getExtensions().getZip64Info().setCompressedSize(value);
            }
        } else {
            FLocalFileHeader.setCompressedSize(-1);
            FLocalFileHeader.getExtensions().addExtension(1);
            FLocalFileHeader.getExtensions().getZip64Info().setCompressedSize(value);
            FCentralFileHeader.setCompressedSize(-1);
            FCentralFileHeader.getExtensions().addExtension(1);
            FCentralFileHeader.getExtensions().getZip64Info().setCompressedSize(value);
        }
    }

    /**
     * When the central header is used, the unsigned 32-bit offset applies unless it is 4294967295
     * and a Zip64 extension exists. When only the local header is loaded, the position recorded
     * for that header is returned instead.
     */
    public final long getLocalHeaderOffset() {
        long result = 0;
        if (!FLocalHeaderLoaded || FCentralHeaderLoaded) {
            result = FCentralFileHeader.getLocalHeaderOffset() & 0xffffffffL;
            if ((result == 4294967295L) && (FCentralFileHeader.getExtensions().getZip64Info() != null)) {
                result = FCentralFileHeader.getExtensions().getZip64Info().getRelativeHeaderOffset();
            }
        } else {
            result = FLocalFileHeader.getPosition();
        }
        return result;
    }

    /**
     * Only the central header stores this offset. Values of 0xFFFFFFFF or more, compared unsigned,
     * put -1 in the 32-bit field and the real offset in the Zip64 extension.
     */
    public final void setLocalHeaderOffset(long value) {
        if (Long.compareUnsigned(value, 0xffffffffL) >= 0) {
            FCentralFileHeader.setLocalHeaderOffset(-1);
            FCentralFileHeader.getExtensions().addExtension(1);
            FCentralFileHeader.getExtensions().getZip64Info().setRelativeHeaderOffset(value);
        } else {
            FCentralFileHeader.setLocalHeaderOffset((int) value);
            if (FCentralFileHeader.getExtensions().getZip64Info() != null) {
                FCentralFileHeader.getExtensions().getZip64Info().setRelativeHeaderOffset(value);
            }
        }
    }

    /**
     * Returns 0 until a local header has been loaded, since the data offset comes from that
     * header.
     */
    public final long getDataOffset() {
        return !FLocalHeaderLoaded ? 0L : FLocalFileHeader.getDataOffset();
    }

    /**
     * The 16-bit disk number uses 65535 to defer to the Zip64 extension. An entry with only its
     * local header loaded reports 0, because that header has no such field.
     */
    public final int getDiskNumberStart() {
        int result = 0;
        if (!FLocalHeaderLoaded || FCentralHeaderLoaded) {
            result = FCentralFileHeader.getDiskNumberStart();
            if ((result == 65535) && (FCentralFileHeader.getExtensions().getZip64Info() != null)) {
                result = FCentralFileHeader.getExtensions().getZip64Info().getDiskStart();
            }
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * 65535 or more, compared unsigned, stores 65535 in the header and the real number in the
     * Zip64 extension; smaller values also update an existing extension.
     */
    public final void setDiskNumberStart(int value) {
        if (Integer.compareUnsigned(value, 65535) >= 0) {
            FCentralFileHeader.setDiskNumberStart(65535);
            FCentralFileHeader.getExtensions().addExtension(1);
            FCentralFileHeader.getExtensions().getZip64Info().setDiskStart(value);
        } else {
            FCentralFileHeader.setDiskNumberStart(value);
            if (FCentralFileHeader.getExtensions().getZip64Info() != null) {
                FCentralFileHeader.getExtensions().getZip64Info().setDiskStart(value);
            }
        }
    }

    /**
     * Only entries with compatibility 3 and an available Unix create time return a real date;
     * every other case returns SBDateUtils.emptyDateTime().
     */
    @Override
    public Date getFileDateCreated() {
        Date result = SBDateUtils.emptyDateTime();
        byte fileAttributesCompatibility = this.getFileAttributesCompatibility();
        if ((fileAttributesCompatibility == 3) && this.getUnixAttributes().getCreateTimeAvailable()) {
            result = this.getUnixAttributes().getCreateTime();
        }
        return result;
    }

    /**
     * Create time is stored only for compatibility 3; for other entries the value is dropped.
     */
    @Override
    public void setFileDateCreated(Date value) {
        byte fileAttributesCompatibility = this.getFileAttributesCompatibility();
        if (fileAttributesCompatibility == 3) {
            this.getUnixAttributes().setCreateTime(value);
        }
    }

    /**
     * Starts from the DOS modification time and replaces it with the Unix modify time only for
     * compatibility 3 entries where that time is available.
     */
    @Override
    public Date getFileDateModified() {
        Date result = this.getAttributes().getModTime();
        byte fileAttributesCompatibility = this.getFileAttributesCompatibility();
        if (fileAttributesCompatibility == 3) {
            if (this.getUnixAttributes().getModifyTimeAvailable()) {
                result = this.getUnixAttributes().getModifyTime();
            }
        }
        return result;
    }

    /**
     * The DOS time is always updated, and for compatibility 3 the Unix modify time too, so either
     * getter path returns the new value.
     */
    @Override
    public void setFileDateModified(Date value) {
        this.getAttributes().setModTime(value);
        byte fileAttributesCompatibility = this.getFileAttributesCompatibility();
        if (fileAttributesCompatibility == 3) {
            this.getUnixAttributes().setModifyTime(value);
        }
    }

    /**
     * Access time is kept only in the Unix attributes, so entries with another compatibility value
     * get the empty date back and their setter stores nothing.
     */
    @Override
    public Date getFileDateAccessed() {
        Date result = SBDateUtils.emptyDateTime();
        byte fileAttributesCompatibility = this.getFileAttributesCompatibility();
        if (fileAttributesCompatibility == 3) {
            if (this.getUnixAttributes().getAccessTimeAvailable()) {
                result = this.getUnixAttributes().getAccessTime();
            }
        }
        return result;
    }

    @Override
    public void setFileDateAccessed(Date value) {
        byte fileAttributesCompatibility = this.getFileAttributesCompatibility();
        if (fileAttributesCompatibility == 3) {
            this.getUnixAttributes().setAccessTime(value);
        }
    }

    /**
     * Renames the entry and re-indexes it in the parent. The name is trimmed and, if the parent
     * already has an entry under it (exact case), nothing changes at all. Otherwise the old key
     * leaves both parent dictionaries, the new name is added under its exact and lower-cased
     * forms, and FFileName is rebuilt from the parent's path passed through zipPathReverseSlashes,
     * with "/" appended for directories.
     */
    @Override
    public void setFileName(String value) {
        value = SBStrUtils.pathTrim(value);
        // An entry with no parent skips the duplicate check and keeps the bare name as its full
        // path.
        if ((this.getParent() == null) || !this.getParent().FEntriesDict.containsKey(value)) {
            if (this.getParent() != null) {
                // An empty old name was never put in the dictionaries, so there is nothing to
                // remove.
                if ((FFileNameLastComponent == null ? 0 : FFileNameLastComponent.length()) > 0) {
                    this.getParent().FEntriesDict.remove(FFileNameLastComponent);
                    this.getParent().FEntriesDictNoCase.remove(SBStrUtils.stringToLower(FFileNameLastComponent));
                }
            }
            FFileNameLastComponent = value;
            if (this.getParent() != null) {
                if ((FFileNameLastComponent == null ? 0 : FFileNameLastComponent.length()) > 0) {
                    this.getParent().FEntriesDict.setItem(FFileNameLastComponent, this);
                    this.getParent().FEntriesDictNoCase.setItem(SBStrUtils.stringToLower(FFileNameLastComponent), this);
                }
            }
            String newPath = "";
            if (this.getParent() == null) {
                newPath = FFileNameLastComponent;
            } else {
                newPath = SBStrUtils.zipPathReverseSlashes(SBStrUtils.pathConcatenate(this.getParent().getPath(), FFileNameLastComponent));
            }
            if (this.getIsDirectory()) {
                String[] concatenated = new String[1];
                system.fpc_initialize_array_unicodestring(concatenated, 0);
                concatenated[0] = newPath;
                // Appends "/" so directory paths end in a slash; FFileName keeps that slash while
                // getFileName returns the bare last component.
                system.fpc_unicodestr_concat(concatenated, newPath, "/");
                newPath = concatenated[0];
            }
            FFileName = newPath;
        }
    }

    /**
     * Same unsigned 32-bit read and Zip64 fallback as getCompressedSize, but for the uncompressed
     * size.
     */
    @Override
    public long getFileSize() {
        long result = 0;
        if (!FLocalHeaderLoaded || FCentralHeaderLoaded) {
            result = FCentralFileHeader.getOriginalSize() & 0xffffffffL;
            if ((result == 4294967295L) && (FCentralFileHeader.getExtensions().getZip64Info() != null)) {
                result = FCentralFileHeader.getExtensions().getZip64Info().getOriginalSize();
            }
        } else {
            result = FLocalFileHeader.getOriginalSize() & 0xffffffffL;
            if ((result == 4294967295L) && (FLocalFileHeader.getExtensions().getZip64Info() != null)) {
                result = FLocalFileHeader.getExtensions().getZip64Info().getOriginalSize();
            }
        }
        return result;
    }

    /**
     * A size of 0xFFFFFFFF or more goes into a Zip64 extension in both headers, with -1 in the
     * 32-bit fields. The compressed size is then stored again, because setCompressedSize moves it
     * into Zip64 whenever the file size needs Zip64. For example, after setting 5000000000, a
     * compressed size of 1000 is rewritten as -1 plus a Zip64 value. The original size must be
     * stored first so getFileSize sees the new value.
     */
    @Override
    public void setFileSize(long value) {
        if (Long.compareUnsigned(value, 0xffffffffL) >= 0) {
            FLocalFileHeader.setOriginalSize(-1);
            FLocalFileHeader.getExtensions().addExtension(1);
            FLocalFileHeader.getExtensions().getZip64Info().setOriginalSize(value);
            FCentralFileHeader.setOriginalSize(-1);
            FCentralFileHeader.getExtensions().addExtension(1);
            FCentralFileHeader.getExtensions().getZip64Info().setOriginalSize(value);
            this.setCompressedSize(this.getCompressedSize());
        } else {
            FLocalFileHeader.setOriginalSize((int) value);
            FCentralFileHeader.setOriginalSize((int) value);
            if (FLocalFileHeader.getExtensions().getZip64Info() != null) {
                FLocalFileHeader.getExtensions().getZip64Info().setOriginalSize(value);
            }
            if (FCentralFileHeader.getExtensions().getZip64Info() != null) {
                FCentralFileHeader.getExtensions().getZip64Info().setOriginalSize(value);
            }
        }
    }

    @Override
    public boolean getIsDirectory() {
        return FIsDirectory;
    }

    /**
     * Rebuilds FFileName from a new last component the same way setFileName does, but without the
     * duplicate check or any dictionary update, so it should be used only when the name key itself
     * stays the same.
     */
    public static final void refreshFileName(ZipArchiveDirectoryEntryFrame copy, String value) {
        value = SBStrUtils.pathTrim(value);
        copy.self.FFileNameLastComponent = value;
        String newPath = "";
        if (copy.self.getParent() == null) {
            newPath = copy.self.FFileNameLastComponent;
        } else {
            newPath = SBStrUtils.zipPathReverseSlashes(SBStrUtils.pathConcatenate(copy.self.getParent().getPath(), copy.self.FFileNameLastComponent));
        }
        if (copy.self.getIsDirectory()) {
            String[] concatenated = new String[1];
            system.fpc_initialize_array_unicodestring(concatenated, 0);
            concatenated[0] = newPath;
            system.fpc_unicodestr_concat(concatenated, newPath, "/");
            newPath = concatenated[0];
        }
        copy.self.FFileName = newPath;
    }

    /**
     * Acts only on a real change. The flag is switched before the name is rebuilt, because
     * refreshFileName reads getIsDirectory to decide on the trailing "/": turning a file "x" into
     * a directory makes its path end in "x/", and turning it back drops the slash. The DOS
     * directory bit is updated to match, and the parent's dictionaries keep the unchanged last
     * component as key.
     */
    @Override
    public void setIsDirectory(boolean value) {
        ZipArchiveDirectoryEntryFrame _copy = new ZipArchiveDirectoryEntryFrame();
        _copy.self = this;

        if (_copy.self.getIsDirectory() != value) {
            String cur = _copy.self.getFileName();
            _copy.self.FIsDirectory = value;
            refreshFileName(_copy, cur);
            _copy.self.FAttributes.setDirectory(value);
        }
    }

    /**
     * Frees every signature object before emptying the list, so the list owns its items; the guard
     * skips the loop for an empty list, and the do-while visits indexes 0 to lastIndex.
     */
    protected final void clearSignatures() {
        int lastIndex = FSignatures.getCount() - 1;
        int i = 0;
        if (lastIndex >= 0) {
            do {
                ((TElZipStrongEncryptionSignatureInfo) FSignatures.getItem(i)).Free();
                i = i + 1;
            }
            while (!(lastIndex == i - 1));
        }
        FSignatures.clear();
    }

    public final int getSignatureCount() {
        return FSignatures.getCount();
    }

    public final boolean getSigned() {
        return FSignatures.getCount() > 0;
    }

    /**
     * An index out of range returns null instead of throwing.
     */
    public final TElZipStrongEncryptionSignatureInfo getSignature(int index) {
        return (index < 0) || (FSignatures.getCount() <= index) ? null : (TElZipStrongEncryptionSignatureInfo) FSignatures.getItem(index);
    }

    /**
     * Copies a local header and decodes it into the entry's state. If the local header's mask bit
     * is set, nothing is decoded and only the loaded flag is set. Otherwise the name comes either
     * from the header bytes, read as UTF-8 when the UTF-8 flag is set, or according to the owner's
     * filename-origin preference, and then directory state, DOS time, Unix or NTFS times and
     * strong-encryption data are filled in.
     */
    protected final void loadFromLocalFileHeader(TElZipLocalFileHeader value) {
        FLocalFileHeader.assign(value);
        if ((FLocalFileHeader.getGeneralBitFlag() & SBZipUtils.ZIP_GENERAL_FLAG_MASK_LOCAL_HEADER) == 0) {
            if ((FLocalFileHeader.getGeneralBitFlag() & SBZipUtils.ZIP_GENERAL_FLAG_UTF8_FILENAMES) == 0) {
                // Preference ordinal 1 demands the extension with type 28789, which the code reads
                // as a UTF-8 name extension with a valid CRC, and throws without it. Ordinal 2
                // prefers that extension and falls back to the raw bytes. Ordinal 0 uses only the
                // raw bytes, and any other ordinal leaves FFileName unchanged.
                switch (((TElZipReader) FOwner).getFilenameOriginPreference().fpcOrdinal()) {
                    case 1: {
                        TElZipEntityExtension extension = FLocalFileHeader.getExtensions().extensionByType(28789, 0);
                        if ((extension == null) || !((TElZipEntityUTF8FileNameExtension) extension).getCRC32Valid()) {
                            throw new EElZipFatalError(124934, "Invalid local file header");
                        }
                        FFileName = SBStrUtils.utf8ToStr(((TElZipEntityUTF8FileNameExtension) extension).getFileName());
                        break;
                    }
                    case 2: {
                        TElZipEntityExtension extension = FLocalFileHeader.getExtensions().extensionByType(28789, 0);
                        if ((extension != null) && ((TElZipEntityUTF8FileNameExtension) extension).getCRC32Valid()) {
                            FFileName = SBStrUtils.utf8ToStr(((TElZipEntityUTF8FileNameExtension) extension).getFileName());
                        } else {
                            FFileName = ((TElZipReader) FOwner).filenameFromBytes(FLocalFileHeader.getFileName());
                        }
                        break;
                    }
                    case 0: {
                        FFileName = ((TElZipReader) FOwner).filenameFromBytes(FLocalFileHeader.getFileName());
                        break;
                    }
                }
                FFileNameLastComponent = SBStrUtils.pathLastComponent(FFileName);
            } else {
                FFileName = SBStrUtils.utf8ToStr(FLocalFileHeader.getFileName());
                FFileNameLastComponent = SBStrUtils.pathLastComponent(FFileName);
            }
            // In the local header a directory is known only from the name, by pathIsDirectory.
            FIsDirectory = SBStrUtils.pathIsDirectory(FFileName);
            FAttributes.setRawLastModTime(FLocalFileHeader.getLastModFileTime());
            FAttributes.setRawLastModDate(FLocalFileHeader.getLastModFileDate());
            byte fileAttributesCompatibility = this.getFileAttributesCompatibility();
            if (fileAttributesCompatibility != 0) {
                if (fileAttributesCompatibility == 3) {
                    // For compatibility 3 the Unix times come from the local extended-timestamp
                    // extension when present, otherwise from the Unix1 extension of the central
                    // header copy held by this entry.
                    FAttributes.setDirectory(this.getIsDirectory());
                    if (FLocalFileHeader.getExtensions().getExtendedTimestamp() == null) {
                        if (FCentralFileHeader.getExtensions().getUnix1() != null) {
                            // Stored seconds are masked to an unsigned 32-bit value before
                            // conversion, then changed from UTC to local time, which undoes the
                            // conversion made in updateInternalFileData.
                            FUnixAttributes.setModifyTime(SBDateUtils.utcTimeToLocalTime(SBDateUtils.unixTimeToDateTime(FCentralFileHeader.getExtensions().getUnix1().getModifyTime() & 0xffffffffL)));
                            FUnixAttributes.setAccessTime(SBDateUtils.utcTimeToLocalTime(SBDateUtils.unixTimeToDateTime(FCentralFileHeader.getExtensions().getUnix1().getAccessTime() & 0xffffffffL)));
                            if (FCentralFileHeader.getExtensions().getUnix1().getUIDAndGIDAvailable()) {
                                FUnixAttributes.setUID(FCentralFileHeader.getExtensions().getUnix1().getUID());
                                FUnixAttributes.setGID(FCentralFileHeader.getExtensions().getUnix1().getGID());
                            }
                        }
                    } else {
                        if (FLocalFileHeader.getExtensions().getExtendedTimestamp().getModifyTimeAvailable()) {
                            FUnixAttributes.setModifyTime(SBDateUtils.utcTimeToLocalTime(SBDateUtils.unixTimeToDateTime(FLocalFileHeader.getExtensions().getExtendedTimestamp().getModifyTime() & 0xffffffffL)));
                        }
                        if (FLocalFileHeader.getExtensions().getExtendedTimestamp().getAccessTimeAvailable()) {
                            FUnixAttributes.setAccessTime(SBDateUtils.utcTimeToLocalTime(SBDateUtils.unixTimeToDateTime(FLocalFileHeader.getExtensions().getExtendedTimestamp().getAccessTime() & 0xffffffffL)));
                        }
                        if (FLocalFileHeader.getExtensions().getExtendedTimestamp().getCreateTimeAvailable()) {
                            FUnixAttributes.setCreateTime(SBDateUtils.utcTimeToLocalTime(SBDateUtils.unixTimeToDateTime(FLocalFileHeader.getExtensions().getExtendedTimestamp().getCreateTime() & 0xffffffffL)));
                        }
                    }
                }
            } else {
                FAttributes.setDirectory(this.getIsDirectory());
            }
            byte fileAttributesCompatibility2 = this.getFileAttributesCompatibility();
            // NTFS times are taken only for compatibility 0 or 10 and only when the extension has
            // tag 1.
            if (((fileAttributesCompatibility2 == 0) || (fileAttributesCompatibility2 == 10)) && ((FLocalFileHeader.getExtensions().getNTFS() != null) && (FLocalFileHeader.getExtensions().getNTFS().getTag1() != null))) {
                FAttributes.setModTime(FLocalFileHeader.getExtensions().getNTFS().getTag1().getModifyTime());
                FAttributes.setAccessTime(FLocalFileHeader.getExtensions().getNTFS().getTag1().getAccessTime());
                FAttributes.setCreateTime(FLocalFileHeader.getExtensions().getNTFS().getTag1().getCreateTime());
            }
            if (value.getExtensions().getStrongEncryptionHeader() != null) {
                FStrongEncryptionInfo.FStrongEncryptionExtension.assign(value.getExtensions().getStrongEncryptionHeader());
                FStrongEncryptionInfoLoaded = true;
            }
        }
        // Set even when decoding was skipped, so getters switch to the local header unless the
        // central header is also loaded.
        FLocalHeaderLoaded = true;
    }

    /**
     * Copies a central header and decodes it, always, since there is no mask check here. The name
     * is chosen with the same UTF-8 flag and origin-preference rules as for the local header.
     * Attributes depend on compatibility: 3 derives Unix and DOS attributes from the external
     * attributes, 0 takes the DOS byte, and any other value only marks directory state from the
     * name. NTFS times, strong-encryption data and any signatures follow.
     */
    protected final void loadFromCentralFileHeader(TElZipCentralFileHeader value) {
        FCentralFileHeader.assign(value);
        FAttributes.setRawLastModTime(FCentralFileHeader.getLastModFileTime());
        FAttributes.setRawLastModDate(FCentralFileHeader.getLastModFileDate());
        if ((FCentralFileHeader.getGeneralBitFlag() & SBZipUtils.ZIP_GENERAL_FLAG_UTF8_FILENAMES) == 0) {
            switch (((TElZipReader) FOwner).getFilenameOriginPreference().fpcOrdinal()) {
                case 1: {
                    TElZipEntityExtension extension = FCentralFileHeader.getExtensions().extensionByType(28789, 0);
                    if ((extension == null) || !((TElZipEntityUTF8FileNameExtension) extension).getCRC32Valid()) {
                        throw new EElZipFatalError(124934, "Invalid local file header");
                    }
                    FFileName = SBStrUtils.utf8ToStr(((TElZipEntityUTF8FileNameExtension) extension).getFileName());
                    break;
                }
                case 2: {
                    TElZipEntityExtension extension = FCentralFileHeader.getExtensions().extensionByType(28789, 0);
                    if ((extension != null) && ((TElZipEntityUTF8FileNameExtension) extension).getCRC32Valid()) {
                        FFileName = SBStrUtils.utf8ToStr(((TElZipEntityUTF8FileNameExtension) extension).getFileName());
                    } else {
                        FFileName = ((TElZipReader) FOwner).filenameFromBytes(FCentralFileHeader.getFileName());
                    }
                    break;
                }
                case 0: {
                    FFileName = ((TElZipReader) FOwner).filenameFromBytes(FCentralFileHeader.getFileName());
                    break;
                }
            }
            FFileNameLastComponent = SBStrUtils.pathLastComponent(FFileName);
        } else {
            FFileName = SBStrUtils.utf8ToStr(FCentralFileHeader.getFileName());
            FFileNameLastComponent = SBStrUtils.pathLastComponent(FFileName);
        }
        byte fileAttributesCompatibility = this.getFileAttributesCompatibility();
        if (fileAttributesCompatibility != 0) {
            if (fileAttributesCompatibility != 3) {
                FIsDirectory = SBStrUtils.pathIsDirectory(FFileName);
                FAttributes.setDirectory(this.getIsDirectory());
            } else {
                // For compatibility 3 the external attributes are Unix data, and the DOS
                // attributes are derived from them rather than read directly.
                FUnixAttributes.setRawAttributes(FCentralFileHeader.getExternalFileAttributes());
                FAttributes.setRawAttributes((byte) (FUnixAttributes.getDOSAttributes() & 0xff));
                // A Unix file type with ordinal 2 marks a directory; any other type marks a file,
                // though a trailing slash in the name can still override this below.
                if (FUnixAttributes.getFileType().fpcOrdinal() != 2) {
                    FIsDirectory = false;
                } else {
                    FIsDirectory = true;
                }
                // UID and GID come from the UID/GID extension when present, otherwise from the
                // Unix2 extension; with neither, the Unix attributes keep their values.
                if (FCentralFileHeader.getExtensions().getUIDAndGID() == null) {
                    if (FCentralFileHeader.getExtensions().getUnix2() != null) {
                        FUnixAttributes.setUID(FCentralFileHeader.getExtensions().getUnix2().getUID());
                        FUnixAttributes.setGID(FCentralFileHeader.getExtensions().getUnix2().getGID());
                    }
                } else {
                    FUnixAttributes.setUID(FCentralFileHeader.getExtensions().getUIDAndGID().getUID());
                    FUnixAttributes.setGID(FCentralFileHeader.getExtensions().getUIDAndGID().getGID());
                }
                if (FCentralFileHeader.getExtensions().getExtendedTimestamp() == null) {
                    if (FCentralFileHeader.getExtensions().getUnix1() != null) {
                        FUnixAttributes.setModifyTime(SBDateUtils.utcTimeToLocalTime(SBDateUtils.unixTimeToDateTime(FCentralFileHeader.getExtensions().getUnix1().getModifyTime() & 0xffffffffL)));
                        FUnixAttributes.setAccessTime(SBDateUtils.utcTimeToLocalTime(SBDateUtils.unixTimeToDateTime(FCentralFileHeader.getExtensions().getUnix1().getAccessTime() & 0xffffffffL)));
                    }
                } else {
                    if (FCentralFileHeader.getExtensions().getExtendedTimestamp().getModifyTimeAvailable()) {
                        FUnixAttributes.setModifyTime(SBDateUtils.utcTimeToLocalTime(SBDateUtils.unixTimeToDateTime(FCentralFileHeader.getExtensions().getExtendedTimestamp().getModifyTime() & 0xffffffffL)));
                    }
                    if (FCentralFileHeader.getExtensions().getExtendedTimestamp().getAccessTimeAvailable()) {
                        FUnixAttributes.setAccessTime(SBDateUtils.utcTimeToLocalTime(SBDateUtils.unixTimeToDateTime(FCentralFileHeader.getExtensions().getExtendedTimestamp().getAccessTime() & 0xffffffffL)));
                    }
                    if (FCentralFileHeader.getExtensions().getExtendedTimestamp().getCreateTimeAvailable()) {
                        FUnixAttributes.setCreateTime(SBDateUtils.utcTimeToLocalTime(SBDateUtils.unixTimeToDateTime(FCentralFileHeader.getExtensions().getExtendedTimestamp().getCreateTime() & 0xffffffffL)));
                    }
                }
                // A name that pathIsDirectory treats as a directory forces directory state
                // whatever the mode bits say.
                if (SBStrUtils.pathIsDirectory(FFileName)) {
                    FIsDirectory = true;
                }
            }
        } else {
            // For compatibility 0 the low byte of the external attributes holds the DOS
            // attributes, and the DOS directory bit gives the first guess for directory state.
            FAttributes.setRawAttributes((byte) (FCentralFileHeader.getExternalFileAttributes() & 255));
            FIsDirectory = FAttributes.getDirectory();
            if (SBStrUtils.pathIsDirectory(FFileName)) {
                FIsDirectory = true;
            }
        }
        byte fileAttributesCompatibility2 = this.getFileAttributesCompatibility();
        if (((fileAttributesCompatibility2 == 0) || (fileAttributesCompatibility2 == 10)) && ((FCentralFileHeader.getExtensions().getNTFS() != null) && (FCentralFileHeader.getExtensions().getNTFS().getTag1() != null))) {
            FAttributes.setModTime(FCentralFileHeader.getExtensions().getNTFS().getTag1().getModifyTime());
            FAttributes.setAccessTime(FCentralFileHeader.getExtensions().getNTFS().getTag1().getAccessTime());
            FAttributes.setCreateTime(FCentralFileHeader.getExtensions().getNTFS().getTag1().getCreateTime());
        }
        if (value.getExtensions().getStrongEncryptionHeader() != null) {
            FStrongEncryptionInfo.FStrongEncryptionExtension.assign(value.getExtensions().getStrongEncryptionHeader());
            FStrongEncryptionInfoLoaded = true;
        }
        // Signatures are replaced only when the header carries some; a header without any leaves
        // an earlier list as it was. Each signature object is filled from its own copy of the
        // extension and then parsed by loadFromExtension.
        if (value.getExtensions().getSignatureCount() > 0) {
            this.clearSignatures();
            int lastIndex = value.getExtensions().getSignatureCount() - 1;
            int i = 0;
            if (lastIndex >= 0) {
                do {
                    TElZipStrongEncryptionSignatureInfo info = new TElZipStrongEncryptionSignatureInfo();
                    info.FSignatureExtension.assign(value.getExtensions().getSignatures(i));
                    info.loadFromExtension();
                    FSignatures.add_2(info);
                    i = i + 1;
                }
                while (!(lastIndex == i - 1));
            }
        }
        // From here on every dual-header getter reads the central header.
        FCentralHeaderLoaded = true;
    }

    protected final boolean localHeaderChanged() {
        return false;
    }

    protected final boolean needsRecompression() {
        return false;
    }

    /**
     * Drops signatures and child entries only; headers, attributes and name stay.
     */
    public final void clear() {
        this.clearSignatures();
        this.clearEntries();
    }

    protected final TElZipArchiveDirectoryEntry getEntries(int index) {
        return (TElZipArchiveDirectoryEntry) internalGetEntries(index);
    }

    public final TElZipArchiveDirectoryEntry getEntry(int index) {
        return this.getEntries(index);
    }

    /**
     * Single-argument lookups are case-sensitive.
     */
    public final TElZipArchiveDirectoryEntry entryWithName(String filename) {
        return this.entryWithName(filename, true);
    }

    /**
     * Looks a name up among this entry's direct children by last component only. Non-directories
     * always return null. The name is trimmed first, and case-insensitive lookup lower-cases it to
     * match the keys setFileName stores in FEntriesDictNoCase.
     */
    public final TElZipArchiveDirectoryEntry entryWithName(String filename, boolean caseSensitive) {
        TElZipArchiveDirectoryEntry result = null;
        if (!this.getIsDirectory()) {
            return result;
        }
        filename = SBStrUtils.pathTrim(filename);
        if (!caseSensitive) {
            result = (TElZipArchiveDirectoryEntry) FEntriesDictNoCase.getItem(SBStrUtils.stringToLower(filename));
        } else {
            result = (TElZipArchiveDirectoryEntry) FEntriesDict.getItem(filename);
        }
        return result;
    }

    public final TElZipArchiveDirectoryEntry entryWithPath(String path) {
        return this.entryWithPath(path, true);
    }

    /**
     * Walks a path one component at a time. When zipPathFirstComponent yields nothing, the whole
     * path is treated as one child name. When the first component names a child, the search
     * continues in that child with the rest of the path. When it names none, the whole path is
     * tried as a single child name.
     */
    public final TElZipArchiveDirectoryEntry entryWithPath(String path, boolean caseSensitive) {
        TElZipArchiveDirectoryEntry result = null;
        if (!this.getIsDirectory()) {
            return result;
        }
        String firstComponent = SBStrUtils.zipPathFirstComponent(path);
        if ((firstComponent == null ? 0 : firstComponent.length()) == 0) {
            result = this.entryWithName(path, caseSensitive);
        } else {
            TElZipArchiveDirectoryEntry subfolderEntry = this.entryWithName(firstComponent, caseSensitive);
            if (subfolderEntry != null) {
                result = subfolderEntry.entryWithPath(SBStrUtils.pathCutFirstComponent(path), caseSensitive);
            } else {
                // Any exception from this fallback lookup is swallowed and the result stays null.
                try {
                    result = this.entryWithName(path, caseSensitive);
                } catch (Throwable e) {
                }
            }
        }
        return result;
    }

    /**
     * Returns the entry at the path when it already exists. Otherwise it creates missing
     * intermediate directories one component at a time, recursing into each, and finally the leaf;
     * every new entry is reported to the owner. Returns null when called on a non-directory.
     */
    public final TElZipArchiveDirectoryEntry addEntry(String path) {
        TElZipArchiveDirectoryEntry result = null;
        if (!this.getIsDirectory()) {
            return result;
        }
        result = this.entryWithPath(path);
        if (result == null) {
            String firstComponent = SBStrUtils.zipPathFirstComponent(path);
            if ((firstComponent == null ? 0 : firstComponent.length()) != 0) {
                TElZipArchiveDirectoryEntry subfolderEntry = this.entryWithName(firstComponent);
                if (subfolderEntry == null) {
                    subfolderEntry = new TElZipArchiveDirectoryEntry(FOwner);

                    // The parent link is set before the name, because setFileName uses the parent
                    // to register the name in the parent's dictionaries and to build the full
                    // path; setIsDirectory then appends the trailing "/".
                    subfolderEntry.FParent = this;
                    subfolderEntry.setFileName(firstComponent);
                    subfolderEntry.setIsDirectory(true);
                    this.addEntry(subfolderEntry);

                    ((TElZipReader) FOwner).doEntryAdded(subfolderEntry);
                }
                // Recurses with the path minus its first component, so each level handles one
                // component.
                result = subfolderEntry.addEntry(SBStrUtils.pathCutFirstComponent(path));
            } else {
                // The path has a single component, so the leaf itself is created here; a trailing
                // directory marker in the path makes it a directory.
                result = new TElZipArchiveDirectoryEntry(FOwner);

                result.FParent = this;
                result.setFileName(path);
                if (SBStrUtils.pathIsDirectory(path)) {
                    result.setIsDirectory(true);
                }
                this.addEntry(result);

                ((TElZipReader) FOwner).doEntryAdded(result);
            }
        }
        return result;
    }

    /**
     * Unlike addEntry, the path is not split: when no entry matches it, one child is created whose
     * name is the whole path.
     */
    public final TElZipArchiveDirectoryEntry addUnparsedEntry(String path) {
        TElZipArchiveDirectoryEntry result = null;
        if (!this.getIsDirectory()) {
            return result;
        }
        result = this.entryWithPath(path);
        if (result == null) {
            result = new TElZipArchiveDirectoryEntry(FOwner);

            result.FParent = this;
            result.setFileName(path);
            if (SBStrUtils.pathIsDirectory(path)) {
                result.setIsDirectory(true);
            }
            this.addEntry(result);

            ((TElZipReader) FOwner).doEntryAdded(result);
        }
        return result;
    }

    /**
     * Like addEntry, but the leaf is created without first checking for an existing entry at that
     * path; intermediate directories that already exist are still reused.
     */
    public final TElZipArchiveDirectoryEntry addNewEntry(String path) {
        TElZipArchiveDirectoryEntry result = null;
        if (!this.getIsDirectory()) {
            return result;
        }
        String firstComponent = SBStrUtils.zipPathFirstComponent(path);
        if ((firstComponent == null ? 0 : firstComponent.length()) != 0) {
            TElZipArchiveDirectoryEntry subfolderEntry = this.entryWithName(firstComponent);
            if (subfolderEntry == null) {
                subfolderEntry = new TElZipArchiveDirectoryEntry(FOwner);

                subfolderEntry.FParent = this;
                subfolderEntry.setFileName(firstComponent);
                subfolderEntry.setIsDirectory(true);
                this.addEntry(subfolderEntry);

                ((TElZipReader) FOwner).doEntryAdded(subfolderEntry);
            }
            result = subfolderEntry.addNewEntry(SBStrUtils.pathCutFirstComponent(path));
        } else {
            result = new TElZipArchiveDirectoryEntry(FOwner);

            result.FParent = this;
            result.setFileName(path);
            if (SBStrUtils.pathIsDirectory(path)) {
                result.setIsDirectory(true);
            }
            this.addEntry(result);

            ((TElZipReader) FOwner).doEntryAdded(result);
        }
        return result;
    }

    /**
     * Removes a direct child. Its descendants are cleared first, so their removal is reported
     * before its own. Its name key is dropped from both dictionaries, and internalRemoveEntry
     * gives the result.
     */
    public final boolean removeEntry(TElZipArchiveDirectoryEntry entry) {
        entry.clearEntries();

        ((TElZipReader) FOwner).doEntryRemoved(entry);
        FEntriesDict.remove(entry.getFileName());
        FEntriesDictNoCase.remove(SBStrUtils.stringToLower(entry.getFileName()));
        return this.internalRemoveEntry(entry);
    }

    /**
     * Removes every child depth-first: each child clears its own children, is reported to the
     * owner and is then freed. For a directory "a" holding "b", removal of "b" is reported before
     * removal of "a". The list and both dictionaries are emptied only after the loop, so the loop
     * reads a stable list.
     */
    @Override
    public void clearEntries() {
        int lastIndex = FEntries.getCount() - 1;
        int i = 0;
        if (lastIndex >= 0) {
            do {

                TElZipArchiveDirectoryEntry item = (TElZipArchiveDirectoryEntry) FEntries.getItem(i);
                item.clearEntries();

                ((TElZipReader) FOwner).doEntryRemoved(item);

                Object[] copy = new Object[]{item};
                SBUtils.freeAndNil(copy);
                item = (TElZipArchiveDirectoryEntry) copy[0];
                i = i + 1;
            }
            while (!(lastIndex == i - 1));
        }
        FEntries.clear();

        FEntriesDict.clear();

        FEntriesDictNoCase.clear();

    }

    /**
     * Delegates to the case-sensitive overload.
     */
    public final boolean removeEntry(String filename) {
        boolean result = false;
        this.removeEntry(filename, true);
        result = true;
        return result;
    }

    /**
     * Resolves the path component by component like entryWithPath, removing the entry in the
     * directory that holds it. Returns false on a non-directory or when any component is missing.
     */
    public final boolean removeEntry(String filename, boolean caseSensitive) {
        boolean result = false;
        if (!this.getIsDirectory()) {
            return result;
        }
        String firstComponent = SBStrUtils.zipPathFirstComponent(filename);
        if ((firstComponent == null ? 0 : firstComponent.length()) == 0) {
            TElZipArchiveDirectoryEntry entry = this.entryWithName(filename, caseSensitive);
            result = entry != null && this.removeEntry(entry);
        } else {
            TElZipArchiveDirectoryEntry subfolderEntry = this.entryWithName(firstComponent, caseSensitive);
            if (subfolderEntry != null) {
                result = subfolderEntry.removeEntry(SBStrUtils.pathCutFirstComponent(filename), caseSensitive);
            }
        }
        return result;
    }

    public final TElZipArchiveDirectoryEntry getParent() {
        return (TElZipArchiveDirectoryEntry) FParent;
    }

    public TElZipDosFileAttributes getAttributes() {
        return FAttributes;
    }

    public boolean getCentralHeaderLoaded() {
        return FCentralHeaderLoaded;
    }

    public String getExtractionPath() {
        return FExtractionPath;
    }

    public TElStream getExtractionStream() {
        return FExtractionStream;
    }

    /**
     * Returns only the last path component; the full slash-separated path, with a trailing "/" for
     * directories, is kept in FFileName.
     */
    @Override
    public String getFileName() {
        return FFileNameLastComponent;
    }

    public boolean getFreeInputStream() {
        return FFreeInputStream;
    }

    public byte[] getInputData() {
        return FInputData;
    }

    public String getInputPath() {
        return FInputPath;
    }

    public TElStream getInputStream() {
        return FInputStream;
    }

    public boolean getLocalHeaderLoaded() {
        return FLocalHeaderLoaded;
    }

    public boolean getProcess() {
        return FProcess;
    }

    public TElZipStrongEncryptionInfo getStrongEncryptionInfo() {
        return FStrongEncryptionInfo;
    }

    public boolean getStrongEncryptionInfoLoaded() {
        return FStrongEncryptionInfoLoaded;
    }

    public TElZipUnixFileAttributes getUnixAttributes() {
        return FUnixAttributes;
    }

    public final int removeEntries(String filename) {
        return 0;
    }

    public void setExtractionPath(String value) {
        FExtractionPath = value;
    }

    public void setExtractionStream(TElStream value) {
        FExtractionStream = value;
    }

    public void setFreeInputStream(boolean value) {
        FFreeInputStream = value;
    }

    public void setInputData(byte[] value) {
        FInputData = value;
    }

    public void setInputPath(String value) {
        FInputPath = value;
    }

    public void setInputStream(TElStream value) {
        FInputStream = value;
    }

    public void setProcess(boolean value) {
        FProcess = value;
    }

    public void setStrongEncryptionInfoLoaded(boolean value) {
        FStrongEncryptionInfoLoaded = value;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Raw bytes that can serve as the entry's input; the constructors start it as an empty array.
     */
    protected byte[] FInputData;
    /**
     * Holds TElZipStrongEncryptionSignatureInfo objects owned by this entry and freed by
     * clearSignatures.
     */
    protected ArrayList FSignatures;
    protected TElZipDosFileAttributes FAttributes;
    protected TElZipUnixFileAttributes FUnixAttributes;
    protected TElZipLocalFileHeader FLocalFileHeader;
    protected TElZipCentralFileHeader FCentralFileHeader;
    protected TElZipStrongEncryptionInfo FStrongEncryptionInfo;
    /**
     * Full path built from the parent's path and the last component, with "/" appended for
     * directories, and encoded into both headers by updateInternalFileData.
     */
    protected String FFileName;
    /**
     * Bare last component; this is the key under which the parent's dictionaries index the entry.
     */
    protected String FFileNameLastComponent;
    /**
     * Maps each direct child's exact last component to the child.
     */
    protected TElDictionary FEntriesDict;
    /**
     * Maps each direct child's lower-cased last component to the child, for case-insensitive
     * lookups.
     */
    protected TElDictionary FEntriesDictNoCase;
    /**
     * Together with FCentralHeaderLoaded, decides which header the dual-header getters read.
     */
    protected boolean FLocalHeaderLoaded;
    protected boolean FCentralHeaderLoaded;
    protected TElStream FInputStream;
    protected boolean FFreeInputStream;
    protected TElStream FExtractionStream;
    protected boolean FProcess;
    /**
     * When set, updateInternalFileData copies the strong-encryption extension into both headers.
     */
    protected boolean FStrongEncryptionInfoLoaded;
    protected boolean FAlreadyCompressed;
    protected String FInputPath;
    protected String FExtractionPath;
}
