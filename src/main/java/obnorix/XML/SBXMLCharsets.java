/*
 * Groups fixed buffer sizes with codec message strings; the position message carries one %d
 * placeholder for an integer.
 */
package obnorix.XML;

public final class SBXMLCharsets {
    final static short BLOCK_SIZE = 4096;
    final static short BLOCK_SIZE2 = 8192;

    public final static int BUFFER_SIZE = 64 * 1024; // 64K

    final static String SFXMLInvalidCharacterAtPosition = "Invalid character at position: %d";
    final static String SXMLUnexpectedEOF = "TElXMLCodec: unexpected end of file or invalid stream position";
}
