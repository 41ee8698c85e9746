/*
 * Presents content made of one or more data sources as a single continuous byte range, together
 * with a list of known hashes and an optional raw multipart buffer. The constructors copy parts
 * out of signed or signed-and-enveloped data, and the init methods replace everything with a
 * single stream or buffer region. read and getSize walk the sources in list order, so each
 * source's absolute start is the sum of the sizes of the sources before it. This object owns every
 * source and hash it holds and frees them in clear, removeKnownHash and Destroy.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1DataSource;
import obnorix.Base.TElPKCS7SignedAndEnvelopedData;
import obnorix.Base.TElPKCS7SignedData;
import obnorix.Base.TElStream;
import obnorix.Base.TSBInteger;

public class TElCMSContent extends TObject {
    protected ArrayList FSources;
    protected boolean FContentIsHash;
    protected byte[] FRawContent;
    protected ArrayList FKnownHashes;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElCMSContent(TElPKCS7SignedData asn1Data) {
        FSources = new ArrayList();
        // cnt is the last index, so the do-while runs only when there is at least one part and
        // visits indices 0 to cnt. Each part is cloned into a fresh source, so this object holds
        // its own copies.
        int cnt = asn1Data.getContentPartCount() - 1;
        if (cnt >= 0) {
            int i = -1;
            do {
                i++;
                TElASN1DataSource source = new TElASN1DataSource();
                asn1Data.getContentPart(i).clone(source);
                FSources.add_2(source);
            } while (cnt > i);
        }
        FContentIsHash = false;
        // The raw multipart buffer is copied only when it is non-empty; otherwise FRawContent
        // keeps its default null here, whereas the no-argument constructor sets an empty array.
        int lhs = asn1Data.getRawMultipartContent() != null ? asn1Data.getRawMultipartContent().length : 0;
        if (lhs > 0) {
            FRawContent = SBBufferUtils.cloneArray(asn1Data.getRawMultipartContent());
        }
        FKnownHashes = new ArrayList();
    }

    public TElCMSContent(TElPKCS7SignedAndEnvelopedData asn1Data) {
        FSources = new ArrayList();
        // Only the encrypted content parts are taken, and this constructor does not set
        // FRawContent.
        int cnt = asn1Data.getEncryptedContent().getEncryptedContentPartCount() - 1;
        if (cnt >= 0) {
            int i = -1;
            do {
                i++;
                TElASN1DataSource source = new TElASN1DataSource();
                asn1Data.getEncryptedContent().getEncryptedContentPart(i).clone(source);
                FSources.add_2(source);
            } while (cnt > i);
        }
        FContentIsHash = false;
        FKnownHashes = new ArrayList();
    }

    public TElCMSContent() {
        FSources = new ArrayList();
        FContentIsHash = false;
        FRawContent = new byte[0];
        FKnownHashes = new ArrayList();
    }

    public void Destroy() {
        // clear must run first so that the sources and hashes inside the lists are freed before
        // the lists themselves are released.
        clear();
        Object[] o = new Object[]{FSources};
        SBUtils.freeAndNil(o);
        FSources = (ArrayList) o[0];
        o = new Object[]{FKnownHashes};
        SBUtils.freeAndNil(o);
        FKnownHashes = (ArrayList) o[0];
        super.Destroy();
    }

    public final void clear() {
        // Frees each source and then empties the list, so after clear getSize returns 0 and read
        // returns 0.
        int cnt = FSources.getCount() - 1;
        if (cnt >= 0) {
            int i = -1;
            do {
                i++;
                ((TElASN1DataSource) FSources.getItem(i)).Free();
            } while (cnt > i);
        }
        byte[][] ref = new byte[1][];
        system.fpc_initialize_array_dynarr(ref, 0);
        ref[0] = FRawContent;
        // releaseArray receives the raw buffer through a one-element array so it can hand back the
        // replacement that is stored in FRawContent.
        SBUtils.releaseArray(ref);
        FRawContent = ref[0];
        FSources.clear();
        clearKnownHashes();
    }

    public final int addKnownHash() {
        TElCMSHash newHash = new TElCMSHash();
        // Returns the index of the new hash; its fields are left at their defaults for the caller
        // to fill.
        return FKnownHashes.add_2(newHash);
    }

    public final int addKnownHash(int hashAlgorithm, byte[] hashAlgorithmParams, byte[] hashValue) {
        TElCMSHash newHash = new TElCMSHash();
        // The params and value are cloned, so later changes to the caller's arrays do not reach
        // the stored hash.
        int tempIndex = FKnownHashes.add_2(newHash);
        ((TElCMSHash) FKnownHashes.getItem(tempIndex)).FHashAlgorithm = hashAlgorithm;
        ((TElCMSHash) FKnownHashes.getItem(tempIndex)).FHashAlgorithmParams = SBBufferUtils.cloneArray(hashAlgorithmParams);
        ((TElCMSHash) FKnownHashes.getItem(tempIndex)).FHashValue = SBBufferUtils.cloneArray(hashValue);
        return tempIndex;
    }

    public final void removeKnownHash(int index) {
        ((TElCMSHash) FKnownHashes.getItem(index)).Free();


        // The hash is freed before it is removed, and every later hash's index shifts down by one.
        FKnownHashes.removeAt(index);
    }

    public final void clearKnownHashes() {
        int cnt = FKnownHashes.getCount() - 1;
        if (cnt >= 0) {
            int i = -1;
            do {
                i++;
                ((obnorix.PKI.TElCMSHash) FKnownHashes.getItem(i)).Free();
            } while (cnt > i);
        }
        FKnownHashes.clear();
    }

    protected final TElCMSHash getKnownHash(int index) {
        return ((obnorix.PKI.TElCMSHash) (FKnownHashes.getItem(index)));
    }

    public final int getKnownHashCount() {
        return FKnownHashes.getCount();
    }

    public final void init(TElStream mcontentData, long dataOffset, long dataSize) {
        // clear drops all previous sources, raw content and known hashes, which leaves the given
        // region as the only source.
        clear();

        TElASN1DataSource source = new TElASN1DataSource();
        source.init(mcontentData, dataOffset, dataSize);
        FSources.add_2(source);
    }

    public final void init(byte[] mcontentData, int pos, int size) {
        clear();
        TElASN1DataSource source = new TElASN1DataSource();
        source.init(mcontentData, pos, size);
        FSources.add_2(source);
    }

    public final int read(byte[] dest, int pos, int size, long offset) {
        int result = 0;

        // Walks the sources in order while sourceStart tracks the absolute offset of the current
        // one. A source is read only if its end lies past offset; each read writes into dest at
        // pos and then advances pos, offset and the remaining size. Example: with sources of size
        // 10 and 20, offset 8 and size 6, if the first source yields 2 bytes, offset becomes 10
        // and size 4, and the second source is then read from its local offset 0.
        int cnt = FSources.getCount() - 1;
        if (cnt >= 0) {
            long sourceStart = 0L;
            int i = -1;
            do {
                i++;
                // Stops early once the requested size has been filled.
                if (size == 0) {
                    return result;
                }

                //get source
                TElASN1DataSource source = ((TElASN1DataSource) FSources.getItem(i));
                //check if this source contains offset
                if (source.getSize() + sourceStart > offset) {
                    // offset - sourceStart converts the absolute offset into a position inside
                    // this source.
                    int read = TSBInteger.assign(source.read(dest, pos, size, offset - sourceStart));
                    pos += read;
                    //advance the absolute offset past the data read
                    offset += read;
                    result += read;
                    size -= read;
                }
                // Advances by the whole source size, whether or not anything was read from it.
                sourceStart += source.getSize();
            } while (cnt > i);
        }
        return result;
    }

    public final long getSize() {
        long result = 0L;
        int cnt = FSources.getCount() - 1;
        if (cnt >= 0) {
            int i = -1;
            do {
                i++;
                // The total is the sum of all source sizes, and 0 when there are no sources.
                result += ((TElASN1DataSource) FSources.getItem(i)).getSize();
            } while (cnt > i);
        }
        return result;
    }

    protected final TElASN1DataSource getSource(int index) {
        return (TElASN1DataSource) FSources.getItem(index);
    }

    protected final int getSourceCount() {
        return FSources.getCount();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public boolean getContentIsHash() {
        return FContentIsHash;
    }

    public final TElCMSHash getKnownHashes(int index) {
        return getKnownHash(index);
    }

    public byte[] getRawContent() {
        return FRawContent;
    }

    public void setContentIsHash(boolean value) {
        FContentIsHash = value;
    }
}
