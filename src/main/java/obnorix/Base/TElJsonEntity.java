/*
 * Abstract base for a JSON tree. The static read methods choose an object or array root from the
 * first non-whitespace character, then let the subclass parse from a shared 1-based position; the
 * byte-array forms first test the leading bytes for UTF-16 or UTF-32 and decode anything else as
 * UTF-8. The write overloads refuse any root that is not an object or array, render the tree
 * compact or indented, and copy the UTF-8 bytes into a caller array or stream. Subclasses supply
 * the parsing, rendering, assign and clone steps.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * The base class for all JSON elements.
 */
public abstract class TElJsonEntity extends TObject {
    /**
     * The public overloads start at level 0 and pass indentSize narrowed to a byte as the third
     * argument, so a size of 200 arrives as -56.
     */
    protected abstract String write(boolean humanReadableFormat, char pIndent, byte empty, short level);

    /**
     * pos is a one-element holder for a 1-based position that the parser advances in place; len is
     * the full text length.
     */
    protected abstract void read(String jsonText, int[] pos, int len);

	static {
		fpc_init_typed_consts_helper();
	}


    public static TElJsonEntity read(String jsonText) {
        TElJsonEntity entity = null;
        int len = jsonText == null ? 0 : jsonText.length();
        if ((len == 0))
            throw new EElJsonError("Invalid JSON text format");
        // Positions are 1-based, so the current character is always charAt(pos[0] - 1).
        int[] pos = {1};
        SBJSON.skipWhitespaces(jsonText, pos, len);
        // The text is also rejected when the whitespace skip stops at the last character, so a
        // bare "{" of length 1 fails here.
        if ((len == pos[0]))
            throw new EElJsonError("Invalid JSON text format");
        if (jsonText.charAt(pos[0] - 1) == ((char) (byte) '{'))
            entity = new TElJsonObject();
        else
            if (jsonText.charAt(pos[0] - 1) == ((char) (byte) '['))
                entity = new TElJsonArray();
            else
                throw new EElJsonError(SBStrUtils.format("Invalid character \"%s\" at position %d", new Object[]{new Character(jsonText.charAt(pos[0] - 1)), Integer.valueOf(pos[0])}));
        // On any failure the partly built entity is freed and the same exception is rethrown, so
        // callers never receive a half-parsed tree.
        try {
            int[] readPos = {pos[0]};
            entity.read(jsonText, readPos, len);
            pos[0] = readPos[0];
        } catch (Throwable e) {
            Object[] entityRef = {entity};
            SBUtils.freeAndNil(entityRef);
            throw e;
        }
        return entity;
    }

    public static TElJsonEntity read(byte[] buffer) {
        return read(buffer, 0, buffer == null ? 0 : buffer.length);
    }

    public static TElJsonEntity read(byte[] buffer, int offset, int count) {
        byte[] utf8 = new byte[0];
        // A count reaching past the end is clipped: for a 10-byte buffer, offset 4 and count 8,
        // count becomes 6.
        if (((buffer == null ? 0 : buffer.length) < offset + count))
            count = (buffer == null ? 0 : buffer.length) - offset;
        if (count < 2)
            throw new EElJsonError("Invalid JSON text format");
        // JSON begins with ASCII, so zero bytes among the first two or four bytes reveal a wider
        // encoding: 00 00 means UTF-32BE, 00 xx means UTF-16BE, and xx 00 needs bytes three and
        // four.
        int firstByte = ((0xFF) & (buffer[offset]));
        int secondByte = ((0xFF) & (buffer[offset + 1]));
        if (firstByte == 0 && secondByte == 0)
            throw new EElJsonError(SBStrUtils.format("Unsupported encoding detected %s", new Object[]{"UTF-32BE"}));
        else
            if (firstByte == 0 && secondByte != 0)
                throw new EElJsonError(SBStrUtils.format("Unsupported encoding detected %s", new Object[]{"UTF-16BE"}));
            else
                if (firstByte != 0 && secondByte == 0) {
                    // UTF32 LE or UTF 16 LE
                    if (count < 4)
                        throw new EElJsonError("Invalid JSON text format");
                    int thirdByte = ((0xFF) & (buffer[offset + 2]));
                    int fourthByte = ((0xFF) & (buffer[offset + 3]));
                    if (thirdByte == 0 && fourthByte == 0)
                        throw new EElJsonError(SBStrUtils.format("Unsupported encoding detected %s", new Object[]{"UTF-32LE"}));
                    else
                        if (thirdByte != 0 && fourthByte == 0)
                            throw new EElJsonError(SBStrUtils.format("Unsupported encoding detected %s", new Object[]{"UTF-16LE"}));
                    // Reached for xx 00 00 yy and any other xx 00 pattern that matches neither
                    // little-endian case.
                    throw new EElJsonError("Unknown encoding detected");
                }
                else {
                    // Both leading bytes are non-zero, so the input is decoded as UTF-8 and parsed
                    // as text.
                    utf8 = new byte[count];
                    SBBufferUtils.sbMove(buffer, offset, utf8, 0, count);
                    String jsonTxt = SBStrUtils.utf8ToStr(utf8);
                    byte[][] utf8Ref = {utf8};
                    SBUtils.releaseArray(utf8Ref);
                    return read(jsonTxt);
                }
    }

    public abstract void assign(TElJsonEntity source);

    public abstract TElJsonEntity clone_2();

    public final int write(byte[][] bytes, int offset) {
        int strUtf8Length = 0;
        byte[] buf = SBStrUtils.strToUTF8(write());
        strUtf8Length = (buf == null ? 0 : buf.length);
        // The caller's array is replaced with a larger one, of length offset plus the encoded
        // length, only when the space after offset is too short.
        if ((bytes[0] == null ? 0 : bytes[0].length) - offset < strUtf8Length)
            bytes[0] = (byte[]) system.fpc_setlength_dynarr_generic(bytes[0], new byte[offset + strUtf8Length], false, true);
        SBBufferUtils.sbMove(buf, 0, bytes[0], offset, strUtf8Length);
        byte[][] bufRef = {buf};
        SBUtils.releaseArray(bufRef);
        // Returns the number of UTF-8 bytes written, not the new array length.
        return strUtf8Length;
    }

    /**
     * Only an object or array may be the root; every other entity type throws.
     */
    public final String write(char pIndent, int indentSize) {
        if ((this instanceof TElJsonObject) || (this instanceof TElJsonArray))
            return write(true, pIndent, (byte) indentSize, (short) 0);
        throw new EElJsonError(SBStrUtils.format("Invalid class of JSON root element (%s)", new Object[]{this.getClass().getCanonicalName()}));
    }

    public final String write() {
        if ((this instanceof TElJsonObject) || (this instanceof TElJsonArray))
            return write(false, (char) 0, (byte) 0, (short) 0);
        throw new EElJsonError(SBStrUtils.format("Invalid class of JSON root element (%s)", new Object[]{this.getClass().getCanonicalName()}));
    }

    public final int write(char pIndent, int indentSize, TElStream stream) {
        byte[] buf = SBStrUtils.strToUTF8(write(pIndent, indentSize));
        int result = (buf == null ? 0 : buf.length);
        stream.write(buf, 0, result);
        byte[][] bufRef = {buf};
        SBUtils.releaseArray(bufRef);
        return result;
    }

    public final int write(TElStream stream) {
        byte[] buf = SBStrUtils.strToUTF8(write());
        int result = (buf == null ? 0 : buf.length);
        stream.write(buf, 0, result);
        byte[][] bufRef = {buf};
        SBUtils.releaseArray(bufRef);
        return result;
    }

    public final int write(char pIndent, int indentSize, byte[][] bytes, int offset) {
        int strUtf8Length = 0;
        byte[] buf = SBStrUtils.strToUTF8(write(pIndent, indentSize));
        strUtf8Length = (buf == null ? 0 : buf.length);
        if ((bytes[0] == null ? 0 : bytes[0].length) - offset < strUtf8Length)
            bytes[0] = (byte[]) system.fpc_setlength_dynarr_generic(bytes[0], new byte[offset + strUtf8Length], false, true);
        SBBufferUtils.sbMove(buf, 0, bytes[0], offset, strUtf8Length);
        byte[][] bufRef = {buf};
        SBUtils.releaseArray(bufRef);
        return strUtf8Length;
    }

	/**
	 * Empty helper; the static initializer calls it once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper() {
	}


}
