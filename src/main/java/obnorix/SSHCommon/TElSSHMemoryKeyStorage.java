/*
 * Keeps SSH keys in an in-memory list guarded by the inherited shared resource: add, remove and
 * clear take the write lock, and getCount and getKey take the read lock. The storage owns its
 * keys, storing its own copy on add and freeing keys as they leave the list. loadPublic reads a
 * whole buffer, splits it into lines at CR and LF bytes and parses each line as a public key,
 * adding those that parse. savePublic writes each stored key back in OpenSSH format with CRLF line
 * ends, and indexOf finds a key by matching both its MD5 and SHA-1 fingerprints.
 */
package obnorix.SSHCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBEOLMarker;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;

public class TElSSHMemoryKeyStorage extends TElSSHCustomKeyStorage {
    /**
     * Owned keys in insertion order; the indexes taken by remove, getKey and indexOf are positions
     * in this list.
     */
    ArrayList FList = new ArrayList();

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public  void Destroy() {
        // Keys are freed through clear while the list still exists, because clear walks FList to
        // reach them; freeing the list first would leave the keys unreachable.
        clear();
        if (true) {
            Object[] os = {FList};
            SBUtils.freeAndNil(os);
            FList = (ArrayList) os[0];
        }
        super.Destroy();
    }

    @Override
    public void add(TElSSHKey key) {
        TSBObject o = new TSBObject();
        TElSSHKey fKey = null;

        if (key != null) {
            FSharedResource.waitToWrite();
            try {
                fKey = key.createObjectInstance();
                fKey.setCryptoProviderManager(FCryptoProviderManager);
                // The holder o is handed to copy so that copy can fill or replace the target;
                // whatever o holds afterwards is the object that goes into the list.
                TSBObject.assign((Object) fKey).fpcDeepCopy(o);
                key.copy(o);
                fKey = (TElSSHKey) o.value;
                FList.add_2(fKey);
            } finally {
                FSharedResource.done();
            }
        }
    }

    @Override
    public void remove(int index) {
        TElSSHKey key = null;
        FSharedResource.waitToWrite();
        try {
            if (FList.getCount() > index) {
                key = (TElSSHKey) FList.getItem(index);
                FList.removeAt(index);
                if (key != null) {
                    if (true) {
                        Object[] os = {key};
                        SBUtils.freeAndNil(os);
                        key = (TElSSHKey) os[0];
                    }
                }
            }
        } finally {
            FSharedResource.done();
        }
    }

    @Override
    public void clear() {
        TElSSHKey key = null;
        FSharedResource.waitToWrite();
        try {
            // Takes keys from the front until the list is empty, freeing each one; on an empty
            // list the loop body never runs.
            while (FList.getCount() > 0) {
                key = (TElSSHKey) FList.getItem(0);
                FList.removeAt(0);
                if (key != null) {
                    if (true) {
                        Object[] os = {key};
                        SBUtils.freeAndNil(os);
                        key = (TElSSHKey) os[0];
                    }
                }
            }
        } finally {
            FSharedResource.done();
        }
    }

    @Override
    public int loadPublic(InputStream data, int size) {
        TElMemoryStream ms = new TElMemoryStream(data);
        try {
            return loadPublic(ms, 0);
        } finally {
            if (true) {
                Object[] os = {ms};
                SBUtils.freeAndNil(os);
                ms = (TElMemoryStream) os[0];
            }
        }
    }

    /**
     * Reads one line from buf starting at pos, looking at no more than count bytes. Leading CR and
     * LF bytes are skipped, then bytes up to the next CR or LF are copied out, and the terminator
     * is left for the next call to skip. For the bytes a, b, CR, LF, c, d at pos 0 the result is
     * ab with nread 2; the next call at pos 2 skips two bytes and returns cd with nread 4. With
     * count above zero at least one byte is consumed.
     */
    public static final byte[] loadPublicReadLine(final $SBSSHKeyStorage$$_fpc_nestedvars$262 nestedVars, byte[] buf, int pos, int
            count, int[] nread) {
        byte[] Result = null;
        int i = 0;
        int ls = 0;

        nread[0] = 0;
        i = pos;
        while (count > 0) {
            int arrayIdx = i;
            if (((buf[arrayIdx] & 0xff) != 10) && ((buf[arrayIdx] & 0xff) != 13)) {
                break;
            }
            i += 1;
            count -= 1;
            nread[0] += 1;
        }

        // the line starts after the skipped line breaks
        pos = i;
        ls = 0;
        while (count > 0) {
            int arrayIdx = i;
            if (((buf[arrayIdx] & 0xff) == 10) || ((buf[arrayIdx] & 0xff) == 13)) {
                break;
            }
            ls += 1;
            i += 1;
            count -= 1;
            nread[0] += 1;
        }

        // Only the line bytes are returned; when everything left was line breaks, ls is 0 and the
        // result is empty.
        Result = SBBufferUtils.cloneArrayPtr(buf, pos, ls);

        return Result;
    }

    @Override
    public int loadPublic(TElStream stream, int bufSize) {
        int result = 0;
        byte[] buffer = new byte[0];
        byte[] line = new byte[0];
        int nread = 0;
        int pos = 0;
        int l = 0;
        TElSSHKey key = null;
        final $SBSSHKeyStorage$$_fpc_nestedvars$262 nestedVars = new $SBSSHKeyStorage$$_fpc_nestedvars$262();

        result = 0;

        if (bufSize == 0) {
            bufSize = (int) SBStreams.streamBytesRemaining(stream);
        }
        buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[bufSize], false, true);
        stream.read(buffer, 0, buffer != null ? buffer.length : 0);

        pos = 0;
        nread = 0;

        while ((buffer != null ? buffer.length : 0) > pos) {
            int[] pcopy_nread = {nread};
            line = loadPublicReadLine(nestedVars, buffer, pos, (buffer != null ? buffer.length : 0) - pos, pcopy_nread);
            nread = pcopy_nread[0];

            // An empty line only comes back when the rest of the buffer is line breaks, so this
            // skips trailing breaks.
            if ((line != null ? line.length : 0) > 0) {
                try {
                    key = new TElSSHKey();
                    try {
                        key.setCryptoProviderManager(FCryptoProviderManager);
                        // A temporary key parses the line and add stores its own copy, so the
                        // temporary is freed in finally whether or not parsing succeeded.
                        l = key.loadPublicKey(line, line != null ? line.length : 0);
                        if (l == 0) {
                            add(key);
                        } else {
                            result = l;
                        }
                    } finally {
                        if (true) {
                            Object[] os = {key};
                            SBUtils.freeAndNil(os);
                            key = (TElSSHKey) os[0];
                        }
                    }
                } catch (Exception e) {
                    // An exception from parsing goes to the default handler; if the handler
                    // returns false, that line is dropped and scanning goes on.
                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
                }
            }

            // nread includes the skipped line breaks, so pos moves past every byte read and each
            // byte is scanned once.
            pos = pos + nread;
            nread = 0;
        }

        byte[][] buffer2 = new byte[1][];
        system.fpc_initialize_array_dynarr(buffer2, 0);
        buffer2[0] = buffer;
        SBUtils.releaseArray(buffer2);
        buffer = buffer2[0];
        byte[][] line2 = new byte[1][];
        system.fpc_initialize_array_dynarr(line2, 0);
        line2[0] = line;
        SBUtils.releaseArray(line2);
        line = line2[0];

        return result;
    }

    @Override
    public int loadPublic(String filename) {
        int result = 0;
        TElFileStream fs = null;
        try {
            fs = new TElFileStream(filename, "r", true);
            try {
                result = loadPublic(fs, 0);
            } finally {
                if (true) {
                    Object[] os = {fs};
                    SBUtils.freeAndNil(os);
                    fs = (TElFileStream) os[0];
                }
            }
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
            result = 3331;
        }

        return result;
    }

    @Override
    public int savePublic(TElStream stream) {
        int result = 0;
        TSBInteger size = new TSBInteger();
        byte[] buffer = new byte[0];
        int i = 0;
        TElSSHKey key = null;

        result = 0;

        i = 0;
        // The count is read once and each getKey takes its own read lock, so no lock is held
        // across the whole loop.
        int count = getCount();
        while (i < count) {
            key = getKey(i).clone_2();
            try {
                key.setKeyFormat(TSBSSHKeyFormat.kfOpenSSH);
                TSBInteger.assign(0).fpcDeepCopy(size);

                // This first call, with size set to 0, is used to learn the needed length in size;
                // the buffer is then resized and the second call writes into it.
                key.savePublicKey(buffer, size, TSBEOLMarker.emCRLF);
                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(size)], false, true);
                // A key whose second save returns nonzero is skipped without affecting the result.
                if (key.savePublicKey(buffer, size, TSBEOLMarker.emCRLF) == 0) {
                    stream.write(buffer, 0, TSBInteger.assign(size));
                }
            } finally {
                if (true) {
                    Object[] os = {key};
                    SBUtils.freeAndNil(os);
                    key = (TElSSHKey) os[0];
                }
            }

            i += 1;
        }

        byte[][] buffer2 = new byte[1][];
        system.fpc_initialize_array_dynarr(buffer2, 0);
        buffer2[0] = buffer;
        SBUtils.releaseArray(buffer2);
        buffer = buffer2[0];

        result = 0;
        return result;
    }

    @Override
    public int savePublic(OutputStream data) throws IOException {
        TElMemoryStream ms = new TElMemoryStream();
        try {
            int result = savePublic(ms);
            ms.setPosition(0);
            data.write(SBUtils.byteArrayToJByteArray(ms.getBuffer()), 0, (int) ms.getSize());
            return result;
        } finally {
            if (true) {
                Object[] os = {ms};
                SBUtils.freeAndNil(os);
                ms = (TElMemoryStream) os[0];
            }
        }
    }

    @Override
    public int savePublic(String filename) {
        int result = 0;
        TElFileStream fs = null;

        try {
            fs = new TElFileStream(filename, "rw", false);
            try {
                result = savePublic(fs);
            } finally {
                if (true) {
                    Object[] os = {fs};
                    SBUtils.freeAndNil(os);
                    fs = (TElFileStream) os[0];
                }
            }
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
            result = 3331;
        }

        return result;
    }

    @Override
    public int getCount() {
        int Result = 0;
        FSharedResource.waitToRead();
        try {
            Result = FList.getCount();
        } finally {
            FSharedResource.done();
        }

        return Result;
    }

    @Override
    public TElSSHKey getKey(int index) {
        TElSSHKey Result = null;
        FSharedResource.waitToRead();
        try {
            if (FList.getCount() <= (index)) {
                Result = null;
            } else {
                Result = (TElSSHKey) FList.getItem(index);
            }
        } finally {
            FSharedResource.done();
        }

        return Result;
    }

    @Override
    public int indexOf(TElSSHKey key) {
        int Result = 0;
        int i = 0;
        byte[] md5key = new byte[0];
        byte[] sha1key = new byte[0];
        byte[] md5this = new byte[0];
        byte[] sha1this = new byte[0];

        md5key = SBBufferUtils.digestToBinary128(key.getFingerprintMD5());
        sha1key = SBBufferUtils.digestToBinary160(key.getFingerprintSHA1());

        Result = -1;
        i = 0;
        int count = getCount();
        while (i < count) {
            md5this = SBBufferUtils.digestToBinary128(getKey(i).getFingerprintMD5());
            sha1this = SBBufferUtils.digestToBinary160(getKey(i).getFingerprintSHA1());

            if (SBBufferUtils.compareContent(md5key, md5this) && SBBufferUtils.compareContent(sha1key, sha1this)) {
                Result = i;
                break;
            }
            i += 1;
        }

        // Each local digest buffer is passed to SBUtils.releaseArray before returning.
        byte[][] md5key2 = new byte[1][];
        system.fpc_initialize_array_dynarr(md5key2, 0);
        md5key2[0] = md5key;
        SBUtils.releaseArray(md5key2);
        md5key = md5key2[0];
        byte[][] sha1key2 = new byte[1][];
        system.fpc_initialize_array_dynarr(sha1key2, 0);
        sha1key2[0] = sha1key;
        SBUtils.releaseArray(sha1key2);
        sha1key = sha1key2[0];
        byte[][] md5this2 = new byte[1][];
        system.fpc_initialize_array_dynarr(md5this2, 0);
        md5this2[0] = md5this;
        SBUtils.releaseArray(md5this2);
        md5this = md5this2[0];
        byte[][] sha1this2 = new byte[1][];
        system.fpc_initialize_array_dynarr(sha1this2, 0);
        sha1this2[0] = sha1this;
        SBUtils.releaseArray(sha1this2);
        sha1this = sha1this2[0];
        return Result;
    }

    public static void fpc_init_typed_consts_helper() {
    }


}
