package obnorix.Base;

import org.freepascal.rtl.system;

public class TElDCNode extends TSBBaseObject
{
	protected String FName;
	protected ArrayList FNodes;
	protected TElStringList FParams;
	protected String FValue;
	public TElDCNode()
	{
		super();
		FName = SBStrUtils.EmptyString;
		FNodes = new ArrayList();
		FParams = new TElStringList();
		FValue = SBStrUtils.EmptyString;
	}
	
	public void Destroy()
	{
		String[] stackArray1 = new String[] { FName };
		SBUtils.releaseString(stackArray1);
		FName = stackArray1[0];
		stackArray1 = new String[] { FValue };
		SBUtils.releaseString(stackArray1);
		FValue = stackArray1[0];
		// Child nodes must be freed while FNodes still exists, because clear walks that list.
		clear();
		Object[] stackArray0 = new Object[] { FNodes };
		SBUtils.freeAndNil(stackArray0);
		FNodes = (ArrayList)(stackArray0[0]);
		stackArray0 = new Object[] { FParams };
		SBUtils.freeAndNil(stackArray0);
		FParams = (TElStringList)(stackArray0[0]);
		super.Destroy();
	}
	
	/**
	 * Adds a new DC node to the node.
	 *
	 * @return  The index of the new node.
	 */
	public final int addNode()
	{
		// The return value is the index of the new child. The overloads below use that index to
		// reach the child they just created.
		return (this.FNodes).add_2(new TElDCNode());
	}
	
	/**
	 * Adds a new DC node to the node.
	 *
	 * @param name  The node name.
	 * @param value  The node value.
	 * @return  The index of the new node.
	 */
	public final int addNode(String name, String value)
	{
		int result;
		result = this.addNode();
		this.getNode(result).setName(name);
		this.getNode(result).setValue(value);
		return result;
	}
	
	/**
	 * Adds a new DC node to the node.
	 *
	 * @param name  The node name.
	 * @param value  The node value.
	 * @return  The index of the new node.
	 */
	public final int addNode(String name, int value)
	{
		int result;
		result = this.addNode();
		this.getNode(result).setName(name);
		this.getNode(result).setValue(SBStrUtils.intToStr(value));
		return result;
	}
	
	/**
	 * Adds a new DC node to the node.
	 *
	 * @param name  The node name.
	 * @param value  The node value.
	 * @return  The index of the new node.
	 */
	public final int addNode(String name, boolean value)
	{
		int result;
		result = this.addNode();
		this.getNode(result).setName(name);
		this.getNode(result).setValue(SBDCEnc.booleanToStr(value));
		return result;
	}
	
	/**
	 * Adds a new DC node to the node.
	 *
	 * @param name  The node name.
	 * @param rdn  The RDN with values to write.
	 * @param nodeName  The name of the child nodes.
	 * @return  The index of the new node.
	 */
	public final int addNode(String name, TElRelativeDistinguishedName rdn, String nodeName)
	{
		int result;
		result = this.addNode();
		this.getNode(result).setName(name);
		// An empty rdn still creates the named node, but with no children.
		for (int i = 0, stop = rdn.getCount() - 1; i <= stop; i++)
		{
			int id;
			id = this.getNode(result).addNode();
			TElDCNode node;
			node = this.getNode(result).getNode(id);
			node.setName(nodeName);
			node.getParams().add("oid=" + SBBufferUtils.binaryToString(rdn.getOID(i)));
			node.getParams().add("tag=" + SBStrUtils.intToStr(rdn.getTag(i) & 255));
			node.setValue(SBBufferUtils.binaryToString(rdn.getValue(i)));
		}
		return result;
	}
	
	/**
	 * Adds a new DC node to the node.
	 *
	 * @param name  The node name.
	 * @param list  The list with values to write.
	 * @param nodeName  The name of the children nodes.
	 * @return  The index of the new node.
	 */
	public final int addNode(String name, TElStringList list, String nodeName)
	{
		int result;
		result = this.addNode();
		this.getNode(result).setName(name);
		// Each list entry becomes one child named nodeName that carries the entry as its value. An
		// empty list leaves the node with no children.
		for (int i = 0, stop = list.getCount() - 1; i <= stop; i++)
		{
			int id;
			id = this.getNode(result).addNode();
			TElDCNode node;
			node = this.getNode(result).getNode(id);
			node.setName(nodeName);
			node.setValue(list.getString(i));
		}
		return result;
	}
	
	/**
	 * Removes a node from the node.
	 *
	 * @param index  The node position.
	 */
	public final void removeNode(int index)
	{
		// The child is freed before it is removed. Afterwards every later child shifts down one
		// index, so indexes that callers saved become stale.
		Object[] stackArray0 = new Object[] { ((TElDCNode)(this.FNodes.getItem(index))) };
		SBUtils.freeAndNil(stackArray0);
		this.FNodes.removeAt(index);
	}
	
	/**
	 * Removes all the child nodes.
	 */
	public final void clear()
	{
		for (int i = 0, stop = this.FNodes.getCount() - 1; i <= stop; i++)
		{
			TElDCNode node = ((TElDCNode)(this.FNodes.getItem(i)));
			this.FNodes.setItem(i, null);
			Object[] stackArray0 = new Object[] { node };
			SBUtils.freeAndNil(stackArray0);
			node = (TElDCNode)(stackArray0[0]);
		}
		this.FNodes.clear();
	}
	
	/**
	 * Reads a DC node with the given name as a string.
	 *
	 * @param name  The node name.
	 * @param defaultValue  The default value if there is no child node with
	 * the given name.
	 * @param required  Set to true if the node is required.
	 * @return  The value of the child node with the given name, if exists,
	 * or default value if there is no such name.
	 */
	public final String readString(String name, String defaultValue, boolean required)
	{
		String result;
		boolean found;
		String value;
		int i;
		int stop;
		found = false;
		value = SBStrUtils.EmptyString;
		for (i = 0, stop = this.getNodeCount() - 1; i <= stop; i++)
		{
			// Names are compared exactly, and the first match wins.
			if (system.fpc_unicodestr_compare_equal(this.getNode(i).getName(), name) == 0)
			{
				value = this.getNode(i).getValue();
				found = true;
				break;
			}
		}
		if (!found)
		{
			if (required)
			{
				// Being required overrides defaultValue. A missing node throws even when a default
				// was given.
				throw new EElDCEncodingError("Required node not found");
			}
			else
			{
				result = defaultValue;
			}
		}
		else
		{
			result = value;
		}
		return result;
	}
	
	/**
	 * Reads a DC node with the given name as an integer value.
	 *
	 * @param name  The node name.
	 * @param defaultValue  The default value if there is no child node with
	 * the given name.
	 * @param required  Set to true if the node is required.
	 * @return  The value of the child node with the given name, if exists,
	 * or default value if there is no such name.
	 */
	public final int readInteger(String name, int defaultValue, boolean required)
	{
		// The default travels through readString as text and is parsed back. A node that is
		// present is parsed from its stored text instead.
		return SBStrUtils.strToInt(this.readString(name, SBStrUtils.intToStr(defaultValue), required));
	}
	
	/**
	 * Reads a DC node with the given name as a boolean value.
	 *
	 * @param name  The node name.
	 * @param defaultValue  The default value if there is no child node with
	 * the given name.
	 * @param required  Set to true if the node is required.
	 * @return  The value of the child node with the given name, if exists,
	 * or default value if there is no such name.
	 */
	public final boolean readBoolean(String name, boolean defaultValue, boolean required)
	{
		// This goes through the same string conversion that addNode(String, boolean) uses for
		// writing, so written values read back.
		return SBDCEnc.strToBoolean(this.readString(name, SBDCEnc.booleanToStr(defaultValue), required));
	}
	
	/**
	 * Reads a DC node with the given name as an RDN.
	 *
	 * @param nodeName  The node name.
	 * @param rdn  The RDN to receive the data.
	 * @param required  Set to true if the node is required.
	 */
	public final void readRDN(String nodeName, TElRelativeDistinguishedName rdn, boolean required)
	{
		boolean found;
		String tag;
		String key;
		byte[] oid = SBUtils.emptyArray();
		found = false;
		for (int i = 0, stop = this.getNodeCount() - 1; i <= stop; i++)
		{
			if (system.fpc_unicodestr_compare_equal(this.getNode(i).getName(), nodeName) == 0)
			{
				for (int i2 = 0, stop2 = this.getNode(i).getNodeCount() - 1; i2 <= stop2; i2++)
				{
					// Reset for every child so that a child with no oid or tag param does not
					// reuse the values of the previous child.
					oid = SBUtils.emptyArray();
					tag = SBStrUtils.EmptyString;
					TElDCNode node = this.getNode(i).getNode(i2);
					for (int i3 = 0, stop3 = node.getParams().getCount() - 1; i3 <= stop3; i3++)
					{
						String param;
						param = node.getParams().getString(i3);
						// Each parameter has the form "key=value"
						String[] keyHolder = new String[1];
						String[] valueHolder = new String[1];
						// The one-element arrays act as out parameters that receive the key and
						// value parsed from the param.
						SBStrUtils.stringSplitPV(param, keyHolder, valueHolder);
						key = keyHolder[0];
						String paramValue = valueHolder[0];
						if (system.fpc_unicodestr_compare_equal(key, "oid") == 0)
						{
							// The oid param and the node value are both read back through base16
							// decoding, so they must be stored in the form that decoding accepts.
							oid = SBEncoding.base16DecodeString(paramValue);
						}
						else
						{
							if (system.fpc_unicodestr_compare_equal(key, "tag") == 0)
							{
								tag = paramValue;
							}
						}
					}
					// Each child becomes one RDN entry. A missing or non-numeric tag falls back to
					// 0, and only the low byte is kept. For example, tag "300" gives 300 & 255 =
					// 44.
					rdn.add(oid, SBEncoding.base16DecodeString(node.getValue()), (byte)(SBStrUtils.strToIntDef(tag, 0) & 255));
				}
				found = true;
				// Only the first child with a matching name is read. Later children with the same
				// name are ignored.
				break;
			}
		}
		if (!found && required)
		{
			throw new EElDCEncodingError("Required node not found");
		}
	}
	
	/**
	 * Reads a node containing child elements.
	 *
	 * @param name  The node name.
	 * @param list  The list that will contain the values.
	 * @param required  Set to true if the node is required.
	 */
	public final void readStringList(String name, TElStringList list, boolean required)
	{
		boolean found;
		found = false;
		for (int i = 0, stop = this.getNodeCount() - 1; i <= stop; i++)
		{
			if (system.fpc_unicodestr_compare_equal(this.getNode(i).getName(), name) == 0)
			{
				for (int i2 = 0, stop2 = this.getNode(i).getNodeCount() - 1; i2 <= stop2; i2++)
				{
					// Values are appended to list, which is not cleared first. A matching node
					// with no children still counts as found and adds nothing.
					list.add(this.getNode(i).getNode(i2).getValue());
				}
				found = true;
				break;
			}
		}
		if (!found && required)
		{
			throw new EElDCEncodingError("Required node not found");
		}
	}
	
	/**
	 * The node name.
	 */
	public String getName()
	{
		return FName;
	}
	
	/**
	 * The node name.
	 */
	public void setName(String value)
	{
		this.FName = value;
	}
	
	/**
	 * Child nodes of the node.
	 */
	public final TElDCNode getNode(int index)
	{
		return ((TElDCNode)(this.FNodes.getItem(index)));
	}
	
	/**
	 * The number of child nodes.
	 */
	public final int getNodeCount()
	{
		return (this.FNodes).getCount();
	}
	
	/**
	 * The parameter list of the node.
	 * <p>Use this property to access parameters of the node, not the child nodes.</p>
	 */
	public TElStringList getParams()
	{
		return FParams;
	}
	
	/**
	 * The node's value.
	 * <p>Gets or sets node's value.</p>
	 */
	public String getValue()
	{
		return FValue;
	}
	
	/**
	 * The node's value.
	 * <p>Gets or sets node's value.</p>
	 */
	public void setValue(String value)
	{
		this.FValue = value;
	}
	
	/**
	 * Obtains DC encoding for the node.
	 */
	protected final TElDCEncoding getDefaultEncoding()
	{
		return SBDCEnc.getDefaultDCEncoding();
	}
	
	/**
	 * Loads the node from the given stream.
	 *
	 * @param stream  The stream from which the node should be loaded.
	 * @param format  Input data format.
	 * @param encoding  The DC encoding to use.
	 */
	public final void loadFromStream(TElStream stream, int format, TElDCEncoding encoding)
	{
		if (encoding == null)
		{
			// A null encoding falls back to the library default. This throws only when no default
			// is registered either.
			encoding = this.getDefaultEncoding();
		}
		if (encoding == null)
		{
			throw new EElDCEncodingError("Encoding object not found");
		}
		// Decoding writes into this node. Whatever children the node already holds are left to the
		// encoding's decode method.
		encoding.decode(this, stream, format);
	}
	
	/**
	 * Writes the node to the given stream with the specific encoding.
	 *
	 * @param stream  The stream to write the node to.
	 * @param encoding  The DC encoding to use.
	 */
	public final void saveToStream(TElStream stream, TElDCEncoding encoding)
	{
		if (encoding == null)
		{
			// The same fallback applies as in loadFromStream.
			encoding = this.getDefaultEncoding();
		}
		if (encoding == null)
		{
			throw new EElDCEncodingError("Encoding object not found");
		}
		encoding.encode(this, stream);
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
