/*
 * Declares, by signature only, a character set converter: decoding bytes into code points or
 * UTF-16 chars, encoding single code points and strings, writing line ends, default chars and file
 * headers, and reporting name, aliases, category and description. setBuffer attaches an
 * IPlConvBuffer, and reset clears converter state.
 */
package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;

// character set conversion routine. All conversions are Unicode-based.
public interface IPlCharset
{
    int convertBufferToUCS(byte[] buf, int bufOffset, int bufSize, boolean bufEOF, int[] chars);

    int convertBufferToUTF16(byte[] buf, int bufOffset, int bufSize, boolean bufEOF, char[][] chars, int charsOffset, int[] charsLen);

    int convertFromUCS(int ch);

    int writeString(AnsistringClass str);

    int writeLineEnd();

    int writeDefaultChar();

    int writeFileHeader();

    int writeLineBegin();

    int getDefaultChar();

    void reset();

    String getName();

    String getAliases();

    void setBuffer(IPlConvBuffer buffer);

    int convertToUCS(TElStream stream, int[] chars);

    String getCategory();

    String getDescription();

    boolean canConvert(int ch);
}
