/*
 * Parses, holds and writes XML processing instructions of the form <?target data?>. Parsing
 * records the target, the whitespace after it and the data up to "?>", along with where the node
 * lies in the stream so that a reload can seek back to it. Saving either writes a single space
 * before the data when indenting or reproduces the parsed whitespace when not. When the parent is
 * the document, the position relative to the document element decides whether a newline goes
 * before or after the instruction.
 */
package obnorix.XML;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElXMLDOMProcessingInstruction extends TElXMLDOMNode {
    protected String fNodeName;
    protected String fNodeValue;
    /**
     * Whitespace between the target and the data as it appeared in the source.
     */
    protected String FWhitespace;

    protected TElXMLDOMProcessingInstruction(final TElXMLDOMDocument document) {
        super(document);
        this.fNodeName = SBXMLDefs.EmptyXMLString;
        this.fNodeValue = SBXMLDefs.EmptyXMLString;
        this.FWhitespace = SBXMLDefs.EmptyXMLString;
    }

    @Override
    public TElXMLDOMNode cloneNode(final boolean deep, final TElXMLDOMDocument document) {
        final TElXMLDOMProcessingInstruction result = new TElXMLDOMProcessingInstruction(document);
        result.fNodeName = this.fNodeName;
        result.fNodeValue = this.fNodeValue;
        result.FWhitespace = this.FWhitespace;
        return result;
    }

    public final String getData() {
        return this.getNodeValue();
    }

    @Override
    public int getNodeType() {
        return 7;
    }

    @Override
    public String getNodeValue() {
        return this.fNodeValue;
    }

    public final String getTarget() {
        return this.getLocalName();
    }

    /**
     * A first parse records the start position. A reload seeks to that stored position and
     * advances one character before checking the signature again.
     */
    @Override
    protected boolean parseFromStream(final short mode, final boolean reload) {
        if (!reload) {
            this.fPosInStream = (int) parser().getLastPos();
        } else {
            parser().setSPos(this.fPosInStream);
            parser().nextChar();
        }
        boolean result = false;
        if (!parser().checkFor("<?", false)) {
            parser().raiseExc("TElXMLDOMProcessingInstruction: invalid PI signature");
        } else {
            {
                // getNMtok returns the name through a one-element holder, and the field is updated
                // even when the name is missing.
                final String[] s = new String[1];
                s[0] = this.fNodeName;
                if (!parser().getNMtok(s)) {
                    this.fNodeName = s[0];
                    parser().raiseExc("TElXMLDOMProcessingInstruction: name missed");
                } else {
                    this.fNodeName = s[0];
                }
            }
            // The comparison is case-insensitive and exact. "XmL" is rejected, while
            // "xml-stylesheet" is accepted.
            if (SBStrUtils.stringEquals(SBStrUtils.stringToLowerInvariant(this.fNodeName), "xml")) {
                parser().raiseExc("you can't use \"<?xml\" here");
            }
            this.FWhitespace = parser().getWhile(1);
            this.fNodeValue = parser().untilString("?>", false);
            // Data may follow the target only after whitespace, so "<?tgt?>" is accepted but a
            // target followed directly by data is not.
            if ((this.fNodeValue == null ? 0 : this.fNodeValue.length()) > 0) {
                if ((this.FWhitespace == null ? 0 : this.FWhitespace.length()) == 0) {
                    parser().raiseExc("TElXMLDOMProcessingInstruction: blank expected");
                }
            }
            result = true;
        }
        // The number of stream positions this node used, measured from the recorded start.
        this.fLenInStream = (int) (parser().getLastPos() - this.fPosInStream);
        return result;
    }

    @Override
    protected void internalSaveToStream(final short indent) {
        TElXMLDOMNode parent = null;
        if (this.getParentNode() instanceof TElXMLDOMDocument) {
            parent = ((TElXMLDOMDocument) this.getParentNode()).getDocumentElement();
        }
        // An instruction after the root element gets a newline before it, and one before the root
        // gets a newline after it.
        if (indent != 0 && parent != null && this.getRelativeIndex() > parent.getRelativeIndex()) {
            parser().write('\n');
        }
        parser().write("<?");
        parser().write(this.fNodeName);
        // Indented output normalizes the gap to one space. For example, "<?tgt   data?>" is
        // written as "<?tgt data?>", while unindented output keeps the three spaces.
        if (indent != 0) {
            if ((this.fNodeValue == null ? 0 : this.fNodeValue.length()) > 0) {
                parser().write(' ');
                parser().write(this.fNodeValue);
            }
        } else if ((this.FWhitespace == null ? 0 : this.FWhitespace.length()) > 0) {
            parser().write(this.FWhitespace);
            if ((this.fNodeValue == null ? 0 : this.fNodeValue.length()) > 0) {
                parser().write(this.fNodeValue);
            }
        } else if ((this.fNodeValue == null ? 0 : this.fNodeValue.length()) > 0) {
            if ((this.FWhitespace == null ? 0 : this.FWhitespace.length()) == 0) {
                parser().write(' ');
            }
            parser().write(this.fNodeValue);
        }
        parser().write("?>");
        if (indent != 0 && parent != null && this.getRelativeIndex() < parent.getRelativeIndex()) {
            parser().write('\n');
        }
    }

    @Override
    public String getLocalName() {
        return this.fNodeName;
    }

    public String getWhitespace() {
        return this.FWhitespace;
    }

    /**
     * Only the data changes. The stored whitespace is kept for unindented saving.
     */
    @Override
    public void setNodeValue(final String value) {
        this.fNodeValue = value;
    }

    public void setWhitespace(final String value) {
        this.FWhitespace = value;
    }

    @Override
    public void Destroy() {
        String[] s = new String[1];
        s[0] = this.fNodeValue;
        SBUtils.releaseString(s);
        this.fNodeValue = s[0];
        s = new String[1];
        s[0] = this.fNodeName;
        SBUtils.releaseString(s);
        this.fNodeName = s[0];
        s = new String[1];
        s[0] = this.FWhitespace;
        SBUtils.releaseString(s);
        this.FWhitespace = s[0];
        super.Destroy();
    }

    public TElXMLDOMProcessingInstruction() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
