/*
 * Two formatting callbacks whose String arrays let the handler write values back.
 */
package app.signing;

public interface TextFormatEvents {

    void fireFormatElement(String[] startTagWhitespace, String[] endTagWhitespace, int level, String path, boolean hasChildElements);

    void fireFormatText(String[] text, int textType, int level, String path);

}
