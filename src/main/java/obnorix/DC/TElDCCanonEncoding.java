/*
 * Serializes a tree of DC nodes into a length-prefixed binary form whose bytes do not depend on
 * the order in which params or child nodes were added, and parses that form back. Encoding
 * recurses through encodeNode, which builds each piece with encodeString and encodeArray and sorts
 * siblings; encode then writes the result to a stream in one call. Decoding runs decodeNode
 * recursively. Each call gets a byte budget and reports through a one-element array how many bytes
 * it consumed, so the parent can subtract that from its own remaining length. Every read goes
 * through readUInt32FromStream and readStringFromStream, which raise EElDCEncodingError when a
 * length exceeds the budget or the stream ends early.
 */
package obnorix.DC;

import org.freepascal.rtl.system;

import obnorix.Base.EElDCEncodingError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElDCEncoding;
import obnorix.Base.TElDCNode;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Adds no fields of its own; getName and getDescription identify the encoding, and all the work
 * happens in the protected helpers below.
 */
public class TElDCCanonEncoding extends TElDCEncoding {
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    @Override
    public String getDescription() {
        return "Canonical DC encoding";
    }

    @Override
    public String getName() {
        return "Canonical";
    }

    @Override
    public void encode(TElDCNode node, TElStream stream) {
        // The whole tree is encoded into memory first and then written in a single call, so an
        // exception during encoding leaves the stream untouched.
        SBStreams.streamWrite(stream, encodeNode(node));
    }

    // Every field is prefixed with its big-endian 32-bit length; params and child nodes are sorted before joining.
    protected final byte[] encodeNode(TElDCNode node) {
        // Tracing runs only when a dumper is installed and its level ordinal is not zero; with
        // tracing off, these blocks cost only the checks.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) &&
                (node != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeNode", "Node Name: " + node.getName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeNode", "Node Value: " + node.getValue());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeNode", "Node NodeCount: " + SBStrUtils.intToStr(node.getNodeCount()));
        }

        // One list is reused, first for params and then for children; it is cleared between the
        // two passes and released in the finally block even if encoding throws.
        TElByteArrayList list = new TElByteArrayList();
        try {
            byte[] paramsEncoded = SBUtils.emptyArray();
            for (int t = 0, tmp = node.getParams().getCount() - 1; t <= tmp; t++) {
                // Each param is encoded as a length-prefixed UTF-8 string before sorting, so the
                // sort compares the encoded bytes, prefix included, using whatever ordering the
                // list's sort applies.
                list.add(encodeString(node.getParams().getString(t)));
            }
            list.sort();
            for (int t = 0, tmp = list.getCount() - 1; t <= tmp; t++) {
                paramsEncoded = SBBufferUtils.sbConcatArrays(paramsEncoded, list.getItem(t));
            }
            // The concatenated params get one more length prefix, so an empty param list still
            // contributes four zero bytes.
            paramsEncoded = encodeArray(paramsEncoded);
            list.clear();

            byte[] nodesEncoded = SBUtils.emptyArray();
            for (int t = 0, tmp = node.getNodeCount() - 1; t <= tmp; t++) {
                // Children are fully encoded by recursion before sorting, so the order of
                // grandchildren is already fixed when siblings are compared.
                list.add(encodeNode(node.getNode(t)));
            }
            list.sort();
            for (int t = 0, tmp = list.getCount() - 1; t <= tmp; t++) {
                nodesEncoded = SBBufferUtils.sbConcatArrays(nodesEncoded, list.getItem(t));
            }
            nodesEncoded = encodeArray(nodesEncoded);

            // The layout is outer length, name, value, params block, then children block. For a
            // node named "a" with an empty value and no params or children, the name takes 5
            // bytes, the value 4, params 4 and children 4, giving 17 inner bytes, so the result is
            // 21 bytes starting with 00 00 00 11.
            byte[] ret = encodeArray(SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(encodeString(node.getName()),
                    encodeString(node.getValue()), paramsEncoded),
                    nodesEncoded));

            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeNode", "Result:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeNode", ret, 0, ret != null ? ret.length : 0);
            }
            return ret;
        } finally {
            SBUtils.freeAndNil(new Object[] {list});
        }
    }

    @Override
    public void decode(TElDCNode node, TElStream stream, int maxCount) {
        // A positive maxCount caps how far decoding may read; otherwise the budget is all
        // remaining stream bytes, narrowed to int.
        int i1 = maxCount > 0 ? maxCount : (int) SBStreams.streamBytesRemaining(stream);
        int i2 = 0;
        // The byte count written back by decodeNode is not read afterwards.
        decodeNode(node, stream, i1, new int[] {i2});
    }

    /**
     * Fills node from the stream within a budget of maxCount bytes and stores in processed[0] the
     * bytes it consumed: 4 for the outer length, plus the name, the value, the params block and
     * the children block. Params and children are appended to whatever the node already holds.
     */
    protected final void decodeNode(TElDCNode node, TElStream stream, int maxCount, int[] processed) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            if (stream != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "DecodeNode", "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "DecodeNode", stream);
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "DecodeNode", "Count: " + SBStrUtils.intToStr(maxCount));
        }

        int[] tmpProcessed = new int[1];
        // This is reset first because the caller may pass an array that still holds an earlier
        // count, as the recursion below does with tmpProcessed.
        processed [0] = 0;

        String s1;
        String s2;
        int len;

        int cnt = readUInt32FromStream(stream, maxCount);
        // The outer length is compared as unsigned, so a value with the top bit set is rejected
        // rather than read as negative. It must fit in the budget left after its own 4 bytes; for
        // example, 17 passes with a maxCount of 21.
        if ((cnt & 0xFFFFFFFFL) > (long) maxCount - 4) {
            throw (new EElDCEncodingError("Invalid format"));
        }
        processed [0] += 4;
        // From here on, cnt is the number of bytes left inside this node; each read is bounded by
        // it and then subtracts what it consumed.
        s1 = readStringFromStream(stream, cnt, tmpProcessed);
        processed [0] += tmpProcessed[0];
        node.setName(s1);
        cnt = cnt - tmpProcessed[0];
        s2 = readStringFromStream(stream, cnt, tmpProcessed);
        processed [0] = processed [0] + tmpProcessed[0];
        node.setValue(s2);
        cnt -= tmpProcessed[0];
        // cnt drops by this 4-byte prefix before the check, so the params block must fit in the
        // node bytes that follow it.
        len = readUInt32FromStream(stream, cnt);
        cnt -= 4;
        if ((len & 0xFFFFFFFFL) > cnt) {
            throw (new EElDCEncodingError("Invalid format"));
        }
        processed [0] += 4;
        // lengths are unsigned, so any non-zero value means data remains
        while ((len != 0)) {
            // Each string read is bounded by len, so len never goes below zero. A leftover of 1 to
            // 3 bytes fails in readUInt32FromStream, and every pass consumes at least 4 bytes, so
            // the loop ends.
            s1 = readStringFromStream(stream, len, tmpProcessed);
            node.getParams().add(s1);
            len = len - tmpProcessed[0];
            cnt = cnt - tmpProcessed[0];
            processed [0] += tmpProcessed[0];
        }

        len = readUInt32FromStream(stream, cnt);
        // The children block must fit in the node bytes left after its own 4-byte prefix.
        if ((len & 0xFFFFFFFFL) > (long) cnt - 4) {
            throw (new EElDCEncodingError("Invalid format"));
        }
        processed [0] = processed [0] + 4;
        while ((len != 0)) {
            TElDCNode nd = node.getNode(node.addNode());
            // The child gets len as its budget and reports its full size through tmpProcessed.
            // That size is subtracted so the loop stops when the block is used up, and a child
            // that overruns the block fails inside the recursion.
            decodeNode(nd, stream, len, tmpProcessed);
            len = len - tmpProcessed[0];
            processed [0] = processed [0] + tmpProcessed[0];
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            if (node != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "DecodeNode", "Node Name: " + node.getName());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "DecodeNode", "Node Value: " + node.getValue());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "DecodeNode", "Node NodeCount: " + SBStrUtils.intToStr(node.getNodeCount()));
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "DecodeNode", "Processed: " + SBStrUtils.intToStr(processed[0] & 0xFFFFFFFFL));
        }
    }

    /**
     * Reads one length-prefixed UTF-8 string whose prefix and bytes must fit within cnt;
     * processed[0] ends as 4 plus the string's byte length, for example 6 for "ab".
     */
    protected final String readStringFromStream(TElStream stream, int cnt, int[] processed) {
        byte[] tmpBinry = new byte[0];

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            if (stream != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "ReadStringFromStream", "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "ReadStringFromStream", stream);
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "ReadStringFromStream", "MaxCount: " + SBStrUtils.intToStr(cnt));
        }

        processed [0] = 0;
        int len = readUInt32FromStream(stream, cnt);
        processed [0] += 4;
        // A negative len means the prefix had its top bit set, and comparing against cnt - 4 keeps
        // the body within the budget left after the prefix.
        if ((len < 0) || (cnt - 4 < len)) {
            throw (new EElDCEncodingError("Invalid format"));
        }

        // The buffer is sized to exactly len bytes and the read must fill it, so a stream that
        // ends early yields fewer bytes and is rejected.
        tmpBinry = (byte[]) system.fpc_setlength_dynarr_generic(tmpBinry, new byte[len], false, true);
        byte[][] holder = {tmpBinry};
        int i1 = SBStreams.streamReadAvailable(stream, holder);
        tmpBinry = holder[0];

        if (i1 != len) {
            throw (new EElDCEncodingError("Invalid format"));
        }
        processed [0] += len;
        String ret = SBStrUtils.utf8ToStr(tmpBinry);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "ReadStringFromStream", "Read: " + SBStrUtils.intToStr(processed[0] & 0xFFFFFFFFL));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "ReadStringFromStream", "Result: " + ret);
        }
        return ret;
    }

    /**
     * Reads 4 bytes as a big-endian value and returns it as a signed int; callers mask with
     * 0xFFFFFFFFL or test for a negative value to treat it as unsigned. cnt is the caller's
     * remaining budget, which must hold at least these 4 bytes.
     */
    protected final int readUInt32FromStream(TElStream stream,int cnt ){
        byte[] tmpBinry = new byte[0];

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            if (stream != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "ReadUInt32FromStream", "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "ReadUInt32FromStream", stream);
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "ReadUInt32FromStream", "MaxCount: " + SBStrUtils.intToStr(cnt));
        }

        if (cnt < 4) {
            throw (new EElDCEncodingError("Invalid format"));
        }
        tmpBinry = (byte[]) system.fpc_setlength_dynarr_generic(tmpBinry, new byte[4], false, true);
        byte[][] holder = {tmpBinry};
        int i1 = SBStreams.streamReadAvailable(stream, holder);
        tmpBinry = holder[0];
        if (i1 != 4) {
            throw (new EElDCEncodingError("Invalid format"));
        }
        int ret = SBBufferUtils.getDWordFromByteArrayBE(tmpBinry, 0);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "ReadUInt32FromStream", "Result: " + SBStrUtils.intToStr(ret & 0xFFFFFFFFL));
        }
        return ret;

    }

    /**
     * The length prefix counts UTF-8 bytes, not characters, so the string "ab" becomes 00 00 00 02
     * 61 62.
     */
    protected final byte[] encodeString(String s) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeString", "S: " + s);
        }

        byte[] b = SBStrUtils.strToUTF8(s);
        byte[] ret = SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromDWordBE(b != null ? b.length : 0), b);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeString", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeString", ret, 0, ret != null ? ret.length : 0);
        }
        return ret;
    }

    /**
     * Uses the same framing as encodeString but for raw bytes; an empty array becomes four zero
     * bytes, which decodeNode reads as an empty params or children block.
     */
    protected final byte[] encodeArray(byte[] arr) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeArray", "Arr:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeArray", arr, 0, arr != null ? arr.length : 0);
        }
        byte[] ret = SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromDWordBE(arr != null ? arr.length : 0), arr);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeArray", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeArray", ret, 0, ret != null ? ret.length : 0);
        }
        return ret;
    }

}
