/*
 * Converts a tree of TElDCNode objects to and from ASN.1 tags. encode builds a SEQUENCE with
 * saveNode, which recurses into child nodes, then writes it to the stream and frees it. decode
 * loads a tag tree and, if its first field is a SEQUENCE, hands it to loadNode, which rebuilds the
 * node from the same field order and rejects anything else. Each node is a SEQUENCE holding, in
 * this order, an optional [0] name, an optional [1] value, an optional [2] list of name/value
 * pairs and an optional [3] list of child nodes.
 */
package obnorix.DC;

import org.freepascal.rtl.system;

import obnorix.Base.EElDCEncodingError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElDCEncoding;
import obnorix.Base.TElDCNode;
import obnorix.Base.TElStream;

public class TElDCASN1Encoding extends TElDCEncoding
{
    @Override
    public void encode(TElDCNode node, TElStream stream)
    {
        TElASN1ConstrainedTag tag;
        tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            saveNode(tag, node);
            tag.saveToStream(stream);
        }
        finally
        {
            // freeAndNil receives the reference through a one-element array, and whatever it
            // leaves in that slot is copied back into tag; this runs even when saving or writing
            // fails.
            Object[] tagRef =
            {
                tag
            };
            SBUtils.freeAndNil(tagRef);
            tag = (TElASN1ConstrainedTag) tagRef[0];
        } 

    }
    @Override
    public void decode(TElDCNode node, TElStream stream, int offset)
    {
        TElASN1ConstrainedTag tag;
        tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            tag.loadFromStream(stream, 0);
            // Only the first top-level field is read; a stream with no fields, or whose first
            // field is not a constructed SEQUENCE, leaves node unchanged without raising an error.
            if ((tag.getCount() > 0) && (tag.getField(0).checkType((byte)(0x30), true)))
                loadNode((TElASN1ConstrainedTag) (tag.getField(0)), node);
        }
        finally
        {
            Object[] tagRef =
            {
                tag
            };
            SBUtils.freeAndNil(tagRef);
            tag = (TElASN1ConstrainedTag) tagRef[0];
        } 

    }
    protected final void saveNode(TElASN1ConstrainedTag tag, TElDCNode node)
    {
        int i;
        TElASN1SimpleTag st;
        String name;
        String value;
        TElASN1ConstrainedTag params;
        TElASN1ConstrainedTag param;
        int lastParamIndex;
        TElASN1ConstrainedTag children;
        TElASN1ConstrainedTag child;
        int lastChildIndex;
        String nv;

        // An empty name, value, parameter list or child list is left out, so a node with nothing
        // set encodes as an empty SEQUENCE.
        tag.setTagId((byte)(0x30));
        if (node.getName() != null && node.getName().length() > 0)
        {
            // addField(false) adds a primitive field and returns its index; the name goes into it
            // as UTF-8 under context tag [0].
            st = (TElASN1SimpleTag) (tag.getField(tag.addField(false)));
            st.setTagId((byte)(0x80));
            st.setContent(SBStrUtils.strToUTF8(node.getName()));
        }

        if (node.getValue() != null && node.getValue().length() > 0)
        {
            st = (TElASN1SimpleTag) (tag.getField(tag.addField(false)));
            st.setTagId((byte)(0x81));
            st.setContent(SBStrUtils.strToUTF8(node.getValue()));
        }

        if (node.getParams().getCount() > 0)
        {
            // Each parameter becomes its own SEQUENCE inside the constructed [2] list, holding a
            // UTF8String name.
            params = (TElASN1ConstrainedTag) (tag.getField(tag.addField(true)));
            params.setTagId((byte)(0xa2));
            for (lastParamIndex = node.getParams().getCount() - 1, i = 0; i <= lastParamIndex; i++)
            {
                nv = node.getParams().getString(i);
                // split "name=value" into its parts
                String[] nameOut = new String[1];
                system.fpc_initialize_array_unicodestring(nameOut, 0);
                String[] valueOut = new String[1];
                system.fpc_initialize_array_unicodestring(valueOut, 0);
                SBStrUtils.stringSplitPV(nv, nameOut, valueOut);
                name = nameOut[0];
                value = valueOut[0];
                param = (TElASN1ConstrainedTag) (params.getField(params.addField(true)));
                param.setTagId((byte)(0x30));
                st = (TElASN1SimpleTag) (param.getField(param.addField(false)));
                st.setTagId((byte)(0x0c));
                st.setContent(SBStrUtils.strToUTF8(name));
                // The value is written only when non-empty, so loadNode turns such an entry back
                // into "name=" with a trailing equals sign.
                if (value != null && value.length() > 0)
                {
                    st = (TElASN1SimpleTag) (param.getField(param.addField(false)));
                    st.setTagId((byte)(0x0c));
                    st.setContent(SBStrUtils.strToUTF8(value));
                }

            }

        }

        if (node.getNodeCount() > 0)
        {
            // Children go into a constructed [3] list in index order, each encoded by a recursive
            // call into a fresh constructed field.
            children = (TElASN1ConstrainedTag) (tag.getField(tag.addField(true)));
            children.setTagId((byte)(0xa3));
            for (lastChildIndex = node.getNodeCount() - 1, i = 0; i <= lastChildIndex; i++)
            {
                child = (TElASN1ConstrainedTag) (children.getField(children.addField(true)));
                saveNode(child, node.getNode(i));
            }
        }

    }
    protected final void loadNode(TElASN1ConstrainedTag tag, TElDCNode node)
    {
        int idx;
        TElASN1ConstrainedTag param;
        int lastParamIndex;
        int i;
        TElASN1ConstrainedTag child;
        int lastChildIndex;
        TElASN1ConstrainedTag children;
        TElASN1ConstrainedTag params;
        String pvalue;
        String pname;
        String p;

        if ((tag.getTagId() & (byte)(0xff)) != (byte)(0x30))
            throw new EElDCEncodingError("Invalid node");
        // idx walks the fields in the fixed order name, value, params, children; each optional
        // field is taken only if it sits at idx with the expected tag, so a field out of order is
        // left over and rejected by the final check.
        idx = 0;
        if ((idx < tag.getCount()) && (tag.getField(idx).checkType((byte)(0x80), false)))
        {
            node.setName(SBStrUtils.utf8ToStr(((TElASN1SimpleTag) (tag.getField(idx))).getContent()));
            idx++;
        }

        if ((idx < tag.getCount()) && (tag.getField(idx).checkType((byte)(0x81), false)))
        {
            node.setValue(SBStrUtils.utf8ToStr(((TElASN1SimpleTag) (tag.getField(idx))).getContent()));
            idx++;
        }

        if ((idx < tag.getCount()) && (tag.getField(idx).checkType((byte)(0xa2), true)))
        {
            params = (TElASN1ConstrainedTag) (tag.getField(idx));
            for (lastParamIndex = params.getCount() - 1, i = 0; i <= lastParamIndex; i++)
            {
                if (!params.getField(i).checkType((byte)(0x30), true))
                    throw new EElDCEncodingError("Invalid node");
                param = (TElASN1ConstrainedTag) (params.getField(i));
                // A parameter must be a SEQUENCE of one or two fields whose first is a UTF8String;
                // with one field the value is empty.
                if ((param.getCount() < 1) || (param.getCount() > 2) || (!param.getField(0).checkType((byte)(0x0c), false)))
                    throw new EElDCEncodingError("Invalid node");
                pname = SBStrUtils.utf8ToStr(((TElASN1SimpleTag) (param.getField(0))).getContent());
                if (param.getCount() != 2)
                {
                    pvalue = "";
                }
                else
                {
                    if (!param.getField(1).checkType((byte)(0x0c), false))
                        throw new EElDCEncodingError("Invalid node");
                    pvalue = SBStrUtils.utf8ToStr(((TElASN1SimpleTag) (param.getField(1))).getContent());
                }

                // For example, a name "mode" with no second field is stored as "mode=".
                p = pname + "=" + pvalue;
                node.getParams().add(p);
            }

            idx++;
        }

        if ((idx < tag.getCount()) && (tag.getField(idx).checkType((byte)(0xa3), true)))
        {
            children = (TElASN1ConstrainedTag) (tag.getField(idx));
            for (lastChildIndex = children.getCount() - 1, i = 0; i <= lastChildIndex; i++)
            {
                if (!children.getField(i).checkType((byte)(0x30), true))
                    throw new EElDCEncodingError("Invalid node");
                child = (TElASN1ConstrainedTag) (children.getField(i));
                // The index returned by addNode selects the new child node that the recursive call
                // fills.
                loadNode(child, node.getNode(node.addNode()));
            }

            idx++;
        }

        // Any field left after the four optional ones, such as a duplicate or misordered field,
        // makes the whole decode fail.
        if (idx < tag.getCount())
            throw new EElDCEncodingError("Invalid node");
    }
    @Override
    public String getName()
    {
        String result;
        result = "ASN.1";
        return result;

    }
    @Override
    public String getDescription()
    {
        String result;
        result = "ASN.1 DC encoding";
        return result;

    }
    
public static void fpc_init_typed_consts_helper(){} 
static {fpc_init_typed_consts_helper();}
};
