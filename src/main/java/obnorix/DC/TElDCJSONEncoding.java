/*
 * Converts a tree of TElDCNode objects to and from JSON text held in a stream. encode hands the
 * root node to saveNode, which recurses through the children and builds one JSON object, then
 * writes its text as bytes. decode parses the stream, takes the first member's name for the root
 * node and rebuilds the tree with loadNode. A node with children becomes a nested object, a node
 * with params becomes an object holding "value" plus one string member per param, a plain node
 * becomes a string member, and repeated sibling names become arrays of objects.
 */
package obnorix.DC;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCEncoding;
import obnorix.Base.TElDCNode;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElJsonValue;
import obnorix.Base.TElStream;

public class TElDCJSONEncoding extends TElDCEncoding
{
	static
	{
		fpc_init_typed_consts_helper();
	}

    public String getDescription()
    {
        return "JSON DC encoding";
    }

    public String getName()
    {
        return "JSON";
    }

    /**
     * saveNode adds the node under its own name, so the output has the shape {"rootName": ...}
     * with a single member.
     */
    public void encode(TElDCNode node, TElStream stream)
    {
        TElJsonObject jsonObj = new TElJsonObject();
        try
        {
            saveNode(jsonObj, node);
            SBStreams.streamWrite(stream, SBUtils.bytesOfString(jsonObj.getText()));
        }
        finally
        {
			// freeAndNil receives the reference inside an array so it can clear it, and the
			// cleared value is read back; this runs even if saving or writing throws.
			Object[] o = {jsonObj};
            SBUtils.freeAndNil(o);
			jsonObj = (TElJsonObject)o[0];
        }
    }

    public void decode(TElDCNode node, TElStream stream, int expLevel)
    {
        TElJsonObject jsonObj = new TElJsonObject();
        try
        {
            jsonObj.setText(SBUtils.stringOfBytes(SBStreams.streamReadAll(stream)));
            // Only the first member is used. If the input is empty or that member is not an
            // object, for example a bare string, the node is left untouched.
            if (jsonObj.getCount() > 0 && jsonObj.valueAtIndex(0) instanceof TElJsonObject)
            {
                node.setName(jsonObj.nameAtIndex(0));
                loadNode((TElJsonObject)jsonObj.valueAtIndex(0), node);
            }
        }
        finally
        {
			Object[] o = {jsonObj};
            SBUtils.freeAndNil(o);
			jsonObj = (TElJsonObject)o[0];
        }
    }

    protected final void saveNode(TElJsonObject jsonObj, TElDCNode node)
    {
        TElJsonEntity value = jsonObj.getValueIfExists(node.getName());
        boolean flag = value instanceof TElJsonValue;
        // A repeated name turns the existing entry into an array
        if (flag || value instanceof TElJsonObject)
        {
            TElJsonArray array = new TElJsonArray();
            // A previous object is cloned into the array, while a previous plain string is wrapped
            // as {"value": ...}. That way every element is an object, which loadNode needs because
            // it reads array elements with getObject.
            if (!flag)
                array.append(value.clone_2());
            else
            {
                TElJsonObject elem = new TElJsonObject();
                elem.setStringValue("value", ((TElJsonValue)value).getValue());
                array.append(elem);
            }

            jsonObj.remove(node.getName());
            jsonObj.setArray(node.getName(), array);
            // Fetched again so that value now points at the array stored in jsonObj. The branches
            // below then append to it instead of overwriting the name.
            value = jsonObj.getValueIfExists(node.getName());
        }
        String nodeValue = node.getValue();
        int nodeValueLen = nodeValue == null ? 0 : nodeValue.length();
        int i;
        // Children are written only when the value is empty. A node with both a value and children
        // takes the next branch, and its children are not written.
        if (nodeValueLen <= 0 && node.getNodeCount() != 0)
        {
            TElJsonObject childrenObj = new TElJsonObject();
            int num = node.getNodeCount() - 1;
            if (num >= 0)
            {
                i = 0;
                // This loop runs i from 0 to num inclusive, which covers every child once; the
                // same do-while pattern is used for params and members below.
                do
                {
                    saveNode(childrenObj, node.getNode(i));
                    i++;
                }
                while (num != i - 1);
            }

            if (!(value instanceof TElJsonArray))
                jsonObj.setObject(node.getName(), childrenObj);
            else
                ((TElJsonArray)value).append(childrenObj);
        }
        else if (node.getParams().getCount() > 0 || value instanceof TElJsonArray)
        {
            TElJsonObject valueObj = new TElJsonObject();
            valueObj.setStringValue("value", node.getValue());
            int num = node.getParams().getCount() - 1;
            if (num >= 0)
            {
                i = 0;
                do
                {
                    String s = node.getParams().getString(i);
                    String[] sName = new String[1];
                    system.fpc_initialize_array_unicodestring(sName, 0);
                    String[] sValue = new String[1];
                    system.fpc_initialize_array_unicodestring(sValue, 0);
                    // Splits the stored param string into a name part and a value part, which
                    // become a string member beside "value".
                    SBStrUtils.stringSplitPV(s, sName, sValue);

                    valueObj.setStringValue(sName[0], sValue[0]);
                    i++;
                } while (num != i - 1);
            }

            if (!(value instanceof TElJsonArray))
                jsonObj.setObject(node.getName(), valueObj);
            else
                ((TElJsonArray)value).append(valueObj);
        }
        else
        {
            // A node with no children, no params and no earlier sibling of the same name is stored
            // as a plain string member.
            jsonObj.setStringValue(node.getName(), node.getValue());
        }
    }

    protected final void loadNode(TElJsonObject jsonObj, TElDCNode node)
    {
        int valueIndex = jsonObj.indexOf("value");
        int i;
        // An object with a string "value" member is read as a leaf. Its other string members
        // become params joined as "name=value", and any nested objects or arrays in it are
        // ignored.
        if (valueIndex >= 0 && jsonObj.valueAtIndex(valueIndex) instanceof TElJsonValue)
        {
            node.setValue(((TElJsonValue)jsonObj.valueAtIndex(valueIndex)).getValue());
            int num = jsonObj.getCount() - 1;
            if (num >= 0)
            {
                i = 0;
                do
                {
                    if (valueIndex != i && jsonObj.valueAtIndex(i) instanceof TElJsonValue)
                        node.getParams().add(""+jsonObj.nameAtIndex(i) + "=" + ((TElJsonValue)jsonObj.valueAtIndex(i)).getValue());

                    i++;
                } while (num != i - 1);
            }
        }
        else
        {
            int num = jsonObj.getCount() - 1;
            if (num >= 0)
            {
                i = 0;
                do
                {
                    // Each string member becomes a child holding that value, and each object
                    // member becomes a child filled recursively. Members of any other type are
                    // skipped.
                    int elemValue = i;
                    boolean flag = jsonObj.valueAtIndex(i) instanceof TElJsonValue;
                    if (flag || jsonObj.valueAtIndex(elemValue) instanceof TElJsonObject)
                    {
                        int index = node.addNode();
                        node.getNode(index).setName(jsonObj.nameAtIndex(elemValue));
                        if (!flag)
                            loadNode((TElJsonObject)jsonObj.valueAtIndex(elemValue), node.getNode(index));
                        else
                            node.getNode(index).setValue(((TElJsonValue)jsonObj.valueAtIndex(elemValue)).getValue());
                    }
                    else if (jsonObj.valueAtIndex(elemValue) instanceof TElJsonArray)
                    {
                        TElJsonArray arr = (TElJsonArray)jsonObj.valueAtIndex(elemValue);
                        int num2 = arr.getLength() - 1;
                        if (num2 >= 0)
                        {
                            int j = 0;
                            do
                            {
                                // Each array element becomes a separate child with the array's
                                // name, which reverses the grouping done by saveNode.
                                int index = node.addNode();
                                node.getNode(index).setName(jsonObj.nameAtIndex(elemValue));
                                loadNode(arr.getObject(j), node.getNode(index));
                                j++;
                            } while (num2 != j - 1);
                        }
                    }

                    i++;
                } while (num != i - 1);
            }
        }
    }

	/**
	 * Has an empty body and is called only from the static initializer.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
