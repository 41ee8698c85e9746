/*
 * Represents a CDATA section that supports delayed loading. Parsing either reads the section's
 * text into fNodeValue or just skips over it, leaving the node unloaded. cloneNode and
 * internalSaveToStream temporarily reload unloaded text and then drop it again, so the node's
 * loaded state is unchanged when they return.
 */
package obnorix.XML;

public class TElXMLDOMCDATASection extends TElXMLDOMText
{
    protected TElXMLDOMCDATASection(TElXMLDOMDocument ownerDoc)
    {
        super(ownerDoc);
    }

    public TElXMLDOMCDATASection() {
    }

    public TElXMLDOMNode cloneNode(boolean bDeep, TElXMLDOMDocument ownerDoc) {
        TElXMLDOMNode node;
        TElXMLDOMCDATASection cd;

        // Remembers whether the text must be discarded after copying, so cloning does not leave
        // the source loaded.
        boolean wasUnloaded = !fLoaded;

        if (!fLoaded) {
            reloadData(SBXMLCore.LoadAllData);
        }
        node = new TElXMLDOMCDATASection(ownerDoc);
        cd = (TElXMLDOMCDATASection)node;
        cd.fNodeValue = fNodeValue;
        if (wasUnloaded) {
            fNodeValue = "";
            fLoaded = false;
        }
        return node;
    }

    protected boolean parseFromStream(short flags, boolean reloadMode) {
        boolean result = true;

        if (!reloadMode) {
            fPosInStream = (int)parser().getLastPos();
        }
        else
        {
            // In reload mode nothing is done unless bit 1 of flags asks for the data; the result
            // stays true.
            if ((short)(flags & 1) != 1) {
                return result;
            }
            parser().setSPos(fPosInStream);
            parser().nextChar();
        }
        if (!parser().checkFor("<![CDATA[", false)) {
            parser().raiseExc("TElXMLDOMCDATASection: invalid CDATA signature");
            result = false;
        }
        else
        {
            // Bit 1 decides whether the text is kept, or only skipped past the closing "]]>",
            // leaving the node unloaded.
            if ((short)(flags & 1) == 1) {
                fNodeValue = parser().untilString("]]>", false);
                fLoaded = true;
            }
            else
            {
                parser().untilStringSkip("]]>");
                fLoaded = false;
            }
        }
        // This is computed even after a bad signature, and covers whatever the parser consumed.
        fLenInStream = (int)(parser().getLastPos() - fPosInStream);
        return result;
    }

    protected void internalSaveToStream(short saveFormat) {
        boolean wasUnloaded = !fLoaded;

        if (!fLoaded) {
            reloadData(SBXMLCore.LoadAllData);
        }
        // Formats 0 and 5 write the raw CDATA markup. Other formats emit the text through
        // normalizeAndSaveTextToStream, without the wrapper.
        if (saveFormat == 0 || saveFormat == 5) {
            parser().write("<![CDATA[");
            parser().write(fNodeValue);
            parser().write("]]>");
        }
        else
        {
            normalizeAndSaveTextToStream(fNodeValue, saveFormat);
        }
        if (wasUnloaded) {
            fNodeValue = "";
            fLoaded = false;
        }
    }

    public int getNodeType() {
        return 4;
    }

    public String getLocalName() {
        return "#CDATA-section";
    }

    protected short getDelayLoadModeType() {
        return 1;
    }
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
