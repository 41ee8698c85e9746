/*
 * Keeps a configuration of XML signature Object entries, each with SignatureProperties groups,
 * single SignatureProperty entries and Manifests attached to it, in four flat lists. Callers read
 * and write single fields with getConfigProperty and setConfigProperty. CoreUtils splits each name
 * into a base name and an entry index, and the index is 0 when hasBracketIndex finds none. Setting
 * a field at the next free index creates that entry. Each new group or manifest is stamped with a
 * sequence number from nextObjectIndex. fillObjectList then builds library objects from the lists:
 * it parses the stored XML strings against a given document and, within each object, emits groups
 * and manifests in their creation order.
 */
package app.signing;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XMLSecurity.TElXMLManifest;
import obnorix.XMLSecurity.TElXMLObject;
import obnorix.XMLSecurity.TElXMLObjectList;
import obnorix.XMLSecurity.TElXMLProperties;
import obnorix.XMLSecurity.TElXMLProperty;
import obnorix.XMLSecurity.TElXMLReference;
import obnorix.XMLSecurity.TElXMLSignatureProperties;

public class XmlSignatureObjects extends ManagedBase {
	
	////////////////////////////////////////////////////////////////////
	//
	//		Config parser routines
	//
	////////////////////////////////////////////////////////////////////

	private void checkObjectIndex(int index)
	{
		// Read indices must lie in 0..count-1, so reading an object that was never created fails
		// here with code 1048580 instead of inside the list.
		if (index < 0 || index >= objects.getCount()) {
			CoreUtils.throwIntError(1048580, "Property index out of bound");
		}
	}

	/**
	 * Empties only the object list: each slot is set to null and its entry passed to
	 * CoreUtils.ignore, then the list is cleared. Groups and manifests whose object index pointed
	 * into this list are left in place.
	 */
	private void clearObjects()
	{
		int count;
		int i;
		Object temp;
		AttributeEntry entry;

		count = objects.getCount();
		for (i = 0; ; i += 1) {
			if (i >= count) {
				break;
			}
			temp = objects.get(i);
			entry = temp instanceof AttributeEntry ? ((AttributeEntry) (temp)) : null;
			objects.set(i, null);  // Clear reference first
			CoreUtils.ignore(entry);
		}
		objects.clear();
	}

	private void checkSignaturePropertiesIndex(int index)
	{
		if (index < 0 || index >= signaturePropertiesEntries.getCount()) {
			CoreUtils.throwIntError(1048580, "Property index out of bound");
		}
	}

	/**
	 * Same pattern as clearObjects, for the SignatureProperties groups. It does not touch
	 * signaturePropertyEntries, whose type fields refer to positions in this list.
	 */
	private void clearSignaturePropertiesEntries()
	{
		int count;
		int i;
		Object temp;
		ReferenceInfo entry;

		count = signaturePropertiesEntries.getCount();
		for (i = 0; ; i += 1) {
			if (i >= count) {
				break;
			}
			temp = signaturePropertiesEntries.get(i);
			entry = temp instanceof ReferenceInfo ? ((ReferenceInfo) (temp)) : null;
			signaturePropertiesEntries.set(i, null);  // Clear reference first
			CoreUtils.ignore(entry);
		}
		signaturePropertiesEntries.clear();
	}

	private void checkSignaturePropertyIndex(int index)
	{
		if (index < 0 || index >= signaturePropertyEntries.getCount()) {
			CoreUtils.throwIntError(1048580, "Property index out of bound");
		}
	}

	/**
	 * Same pattern, for the single SignatureProperty entries only.
	 */
	private void clearSignaturePropertyEntries()
	{
		int count;
		int i;
		Object temp;
		ChainEntryInfo entry;

		count = signaturePropertyEntries.getCount();
		for (i = 0; ; i += 1) {
			if (i >= count) {
				break;
			}
			temp = signaturePropertyEntries.get(i);
			entry = temp instanceof ChainEntryInfo ? ((ChainEntryInfo) (temp)) : null;
			signaturePropertyEntries.set(i, null);  // Clear reference first
			CoreUtils.ignore(entry);
		}
		signaturePropertyEntries.clear();
	}

	private void checkManifestIndex(int index)
	{
		if (index < 0 || index >= manifestEntries.getCount()) {
			CoreUtils.throwIntError(1048580, "Property index out of bound");
		}
	}

	/**
	 * Same pattern, for the manifest list only.
	 */
	private void clearManifestEntries()
	{
		int count;
		int i;
		Object temp;
		TypedEntry entry;

		count = manifestEntries.getCount();
		for (i = 0; ; i += 1) {
			if (i >= count) {
				break;
			}
			temp = manifestEntries.get(i);
			entry = temp instanceof TypedEntry ? ((TypedEntry) (temp)) : null;
			manifestEntries.set(i, null);  // Clear reference first
			CoreUtils.ignore(entry);
		}
		manifestEntries.clear();
	}

	/**
	 * Allows an index up to the count, not count-1. An index equal to the count appends one new
	 * AttributeEntry, so entries can only be created one at a time, in order. Example: with 2
	 * objects, index 1 returns unchanged, index 2 appends a third and index 3 throws.
	 */
	private void ensureObjectExists(int index)
	{
		if (index < 0 || index > objects.getCount()) {
			CoreUtils.throwIntError(1048580, "Property index out of bound");
		}
		if (index < objects.getCount()) {
			// Exit
			return;
		}

		objects.add_2(new AttributeEntry());
	}

	/**
	 * Removes only the last object; the ObjectCount setter calls this repeatedly to shrink the
	 * list. An empty list throws code 1048580.
	 */
	private void removeLastObject()
	{
		int len;
		Object temp;
		AttributeEntry entry;

		if (objects.getCount() == 0) {
			CoreUtils.throwIntError(1048580, "Property index out of bound");
		}

		len = objects.getCount() - 1;
		temp = objects.get(len);
		entry = temp instanceof AttributeEntry ? ((AttributeEntry) (temp)) : null;
		objects.removeAt(len);
		CoreUtils.ignore(entry);
	}

	private void ensureSignaturePropertiesExists(int index)
	{
		Object temp;
		ReferenceInfo entry;

		if (index < 0 || index > signaturePropertiesEntries.getCount()) {
			CoreUtils.throwIntError(1048580, "Property index out of bound");
		}
		if (index < signaturePropertiesEntries.getCount()) {
			// Exit
			return;
		}

		// Creating a group first makes sure object 0 exists, so the object list is never empty
		// while groups exist.
		ensureObjectExists(0);
		signaturePropertiesEntries.add_2(new ReferenceInfo());
		temp = signaturePropertiesEntries.get(signaturePropertiesEntries.getCount() - 1);
		entry = temp instanceof ReferenceInfo ? ((ReferenceInfo) (temp)) : null;
		// The group's count field takes the shared sequence number, and fillObjectList matches it
		// against its j loop to place the group among the object's other children. Example:
		// creating a group, then a manifest, then a group numbers them 0, 1 and 2.
		entry.count = nextObjectIndex;
		nextObjectIndex += 1;
	}

	private void removeLastSignatureProperties()
	{
		int len;
		Object temp;
		ReferenceInfo entry;

		if (signaturePropertiesEntries.getCount() == 0) {
			CoreUtils.throwIntError(1048580, "Property index out of bound");
		}

		len = signaturePropertiesEntries.getCount() - 1;
		temp = signaturePropertiesEntries.get(len);
		entry = temp instanceof ReferenceInfo ? ((ReferenceInfo) (temp)) : null;
		signaturePropertiesEntries.removeAt(len);
		CoreUtils.ignore(entry);
	}

	private void ensureSignaturePropertyExists(int index)
	{
		if (index < 0 || index > signaturePropertyEntries.getCount()) {
			CoreUtils.throwIntError(1048580, "Property index out of bound");
		}
		if (index < signaturePropertyEntries.getCount()) {
			// Exit
			return;
		}

		// A new single property also forces object 0 and group 0 to exist, so the group list its
		// type field refers to is not empty. It gets no sequence number; its place in the output
		// comes from its group.
		ensureObjectExists(0);
		ensureSignaturePropertiesExists(0);
		signaturePropertyEntries.add_2(new ChainEntryInfo());
	}

	private void removeLastSignatureProperty()
	{
		int len;
		Object temp;
		ChainEntryInfo entry;

		if (signaturePropertyEntries.getCount() == 0) {
			CoreUtils.throwIntError(1048580, "Property index out of bound");
		}

		len = signaturePropertyEntries.getCount() - 1;
		temp = signaturePropertyEntries.get(len);
		entry = temp instanceof ChainEntryInfo ? ((ChainEntryInfo) (temp)) : null;
		signaturePropertyEntries.removeAt(len);
		CoreUtils.ignore(entry);
	}

	private void ensureManifestExists(int index)
	{
		Object temp;
		TypedEntry entry;

		if (index < 0 || index > manifestEntries.getCount()) {
			CoreUtils.throwIntError(1048580, "Property index out of bound");
		}
		if (index < manifestEntries.getCount()) {
			// Exit
			return;
		}

		ensureObjectExists(0);
		manifestEntries.add_2(new TypedEntry());
		temp = manifestEntries.get(manifestEntries.getCount() - 1);
		entry = temp instanceof TypedEntry ? ((TypedEntry) (temp)) : null;
		// Manifests draw from the same counter as groups but store it in size, so sequence numbers
		// never repeat across the two lists.
		entry.size = nextObjectIndex;
		nextObjectIndex += 1;
	}

	private void removeLastManifest()
	{
		int len;
		Object temp;
		TypedEntry entry;

		if (manifestEntries.getCount() == 0) {
			CoreUtils.throwIntError(1048580, "Property index out of bound");
		}

		len = manifestEntries.getCount() - 1;
		temp = manifestEntries.get(len);
		entry = temp instanceof TypedEntry ? ((TypedEntry) (temp)) : null;
		manifestEntries.removeAt(len);
		CoreUtils.ignore(entry);
	}

	/**
	 * Returns one stored field, or a list count, as a string. The base name picks both the list
	 * and the field, and the index must point at an existing entry. The *Count names ignore the
	 * index.
	 */
	public String getConfigProperty(String propName)
	{
		String propValue = null;
		String baseName;
		int index;
		Object temp;
		AttributeEntry objectEntry;
		ReferenceInfo signaturePropertiesEntry;
		ChainEntryInfo signaturePropertyEntry;
		TypedEntry manifestEntry;

		try {
			// split property name into base and index
			if (CoreUtils.hasBracketIndex(propName)) {
				baseName = CoreUtils.stripBrackets(propName);
				index = CoreUtils.parseIntText(propName);
			}
			else {
				baseName = propName;
				index = 0;
			}

			// Object fields: XML is kept in value, ID in name, Encoding in prefix and MimeType in
			// namespace. setConfigProperty and fillObjectList use the same mapping.
			if (SBStrUtils.stringEquals(baseName, "ObjectXML", true)) {
				checkObjectIndex(index);
				temp = objects.get(index);
				objectEntry = temp instanceof AttributeEntry ? ((AttributeEntry) (temp)) : null;
				propValue = objectEntry.value;
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectID", true)) {
				checkObjectIndex(index);
				temp = objects.get(index);
				objectEntry = temp instanceof AttributeEntry ? ((AttributeEntry) (temp)) : null;
				propValue = objectEntry.name;
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectEncoding", true)) {
				checkObjectIndex(index);
				temp = objects.get(index);
				objectEntry = temp instanceof AttributeEntry ? ((AttributeEntry) (temp)) : null;
				propValue = objectEntry.prefix;
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectMimeType", true)) {
				checkObjectIndex(index);
				temp = objects.get(index);
				objectEntry = temp instanceof AttributeEntry ? ((AttributeEntry) (temp)) : null;
				propValue = objectEntry.namespace;
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectCount", true)) {
				index = objects.getCount();
				propValue = CoreUtils.intToString(index);
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectSignaturePropertiesXML", true)) {
				checkSignaturePropertiesIndex(index);
				temp = signaturePropertiesEntries.get(index);
				signaturePropertiesEntry = temp instanceof ReferenceInfo ? ((ReferenceInfo) (temp)) : null;
				propValue = signaturePropertiesEntry.digestMethod;
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectSignaturePropertiesID", true)) {
				checkSignaturePropertiesIndex(index);
				temp = signaturePropertiesEntries.get(index);
				signaturePropertiesEntry = temp instanceof ReferenceInfo ? ((ReferenceInfo) (temp)) : null;
				propValue = signaturePropertiesEntry.uri;
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectSignaturePropertiesObjectIndex", true)) {
				checkSignaturePropertiesIndex(index);
				temp = signaturePropertiesEntries.get(index);
				signaturePropertiesEntry = temp instanceof ReferenceInfo ? ((ReferenceInfo) (temp)) : null;
				index = signaturePropertiesEntry.index;
				propValue = CoreUtils.intToString(index);
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectSignaturePropertiesCount", true)) {
				index = signaturePropertiesEntries.getCount();
				propValue = CoreUtils.intToString(index);
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectSignaturePropertyXML", true)) {
				checkSignaturePropertyIndex(index);
				temp = signaturePropertyEntries.get(index);
				signaturePropertyEntry = temp instanceof ChainEntryInfo ? ((ChainEntryInfo) (temp)) : null;
				propValue = signaturePropertyEntry.serial;
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectSignaturePropertyID", true)) {
				checkSignaturePropertyIndex(index);
				temp = signaturePropertyEntries.get(index);
				signaturePropertyEntry = temp instanceof ChainEntryInfo ? ((ChainEntryInfo) (temp)) : null;
				propValue = signaturePropertyEntry.subject;
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectSignaturePropertyTarget", true)) {
				checkSignaturePropertyIndex(index);
				temp = signaturePropertyEntries.get(index);
				signaturePropertyEntry = temp instanceof ChainEntryInfo ? ((ChainEntryInfo) (temp)) : null;
				propValue = signaturePropertyEntry.issuer;
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectSignaturePropertyPropertiesIndex", true)) {
				checkSignaturePropertyIndex(index);
				temp = signaturePropertyEntries.get(index);
				signaturePropertyEntry = temp instanceof ChainEntryInfo ? ((ChainEntryInfo) (temp)) : null;
				index = signaturePropertyEntry.type;
				propValue = CoreUtils.intToString(index);
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectSignaturePropertyCount", true)) {
				index = signaturePropertyEntries.getCount();
				propValue = CoreUtils.intToString(index);
			}
			else if (SBStrUtils.stringEquals(baseName, "ManifestXML", true)) {
				checkManifestIndex(index);
				temp = manifestEntries.get(index);
				manifestEntry = temp instanceof TypedEntry ? ((TypedEntry) (temp)) : null;
				propValue = manifestEntry.value;
			}
			else if (SBStrUtils.stringEquals(baseName, "ManifestID", true)) {
				checkManifestIndex(index);
				temp = manifestEntries.get(index);
				manifestEntry = temp instanceof TypedEntry ? ((TypedEntry) (temp)) : null;
				propValue = manifestEntry.tagName;
			}
			else if (SBStrUtils.stringEquals(baseName, "ManifestObjectIndex", true)) {
				checkManifestIndex(index);
				temp = manifestEntries.get(index);
				manifestEntry = temp instanceof TypedEntry ? ((TypedEntry) (temp)) : null;
				index = manifestEntry.offset;
				propValue = CoreUtils.intToString(index);
			}
			else if (SBStrUtils.stringEquals(baseName, "ManifestCount", true)) {
				index = manifestEntries.getCount();
				propValue = CoreUtils.intToString(index);
			}
			else {
				// An unknown name raises an error that quotes the name; a null name gives the
				// message without it.
				CoreUtils.throwError(
					(propName != null) ? "Unknown config property name: " + propName : "Unknown config property name: ");
			}
		}
		catch (XmlSecurityException e) {
			// XmlSecurityException passes through unchanged. Any other exception, such as one
			// raised while splitting the name or from a null entry, is rethrown by throwCoded with
			// code 1048580 and "Invalid value".
			throw e;
		}
		catch (Exception e) {
			StreamUtils.throwCoded(e, 1048580, "Invalid value");
		}

		return propValue;
	}

	/**
	 * Clears all four lists and restarts sequence numbering at 0. This is the only place
	 * nextObjectIndex goes back down.
	 */
	public void reset()
	{
		clearObjects();
		clearSignaturePropertiesEntries();
		clearSignaturePropertyEntries();
		clearManifestEntries();
		nextObjectIndex = 0;
	}

	/**
	 * Writes one field, creating the entry when the index equals the current count, or shrinks a
	 * list through a *Count name. Index-type values go through CoreUtils.parseInt; all other
	 * values are stored exactly as given.
	 */
	public void setConfigProperty(String propName, String propValue)
	{
		String baseName;
		int index;
		Object temp;
		AttributeEntry objectEntry;
		ReferenceInfo signaturePropertiesEntry;
		ChainEntryInfo signaturePropertyEntry;
		TypedEntry manifestEntry;
		int newLen;

		try {
			// split property name into base and index
			if (CoreUtils.hasBracketIndex(propName)) {
				baseName = CoreUtils.stripBrackets(propName);
				index = CoreUtils.parseIntText(propName);
			}
			else {
				baseName = propName;
				index = 0;
			}

			if (SBStrUtils.stringEquals(baseName, "ObjectXML", true)) {
				ensureObjectExists(index);
				temp = objects.get(index);
				objectEntry = temp instanceof AttributeEntry ? ((AttributeEntry) (temp)) : null;
				objectEntry.value = propValue;
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectID", true)) {
				ensureObjectExists(index);
				temp = objects.get(index);
				objectEntry = temp instanceof AttributeEntry ? ((AttributeEntry) (temp)) : null;
				objectEntry.name = propValue;
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectEncoding", true)) {
				ensureObjectExists(index);
				temp = objects.get(index);
				objectEntry = temp instanceof AttributeEntry ? ((AttributeEntry) (temp)) : null;
				objectEntry.prefix = propValue;
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectMimeType", true)) {
				ensureObjectExists(index);
				temp = objects.get(index);
				objectEntry = temp instanceof AttributeEntry ? ((AttributeEntry) (temp)) : null;
				objectEntry.namespace = propValue;
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectCount", true)) {
				// The accepted range is 0..count+1, but the loop below only removes entries, so a
				// value at or above the count changes nothing. Example: with 3 objects, 1 removes
				// two from the end, 4 is accepted and adds nothing, and 5 throws.
				newLen = CoreUtils.parseInt(propValue);
				if (newLen < 0 || newLen > objects.getCount() + 1) {
					CoreUtils.throwIntError(1048580, "Property index out of bound");
				}
				// Zero empties every list, since groups, properties and manifests all belong to
				// objects. A non-zero shrink removes objects only and leaves behind entries whose
				// object index now points past the end; fillObjectList never reaches those.
				if (newLen == 0) {
					clearObjects();
					clearSignaturePropertiesEntries();
					clearSignaturePropertyEntries();
					clearManifestEntries();
				}
				while (newLen < objects.getCount()) {
					removeLastObject();
				}
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectSignaturePropertiesXML", true)) {
				// The group's XML is stored as a raw string and parsed only when fillObjectList
				// runs, so malformed XML is not detected here.
				ensureSignaturePropertiesExists(index);
				temp = signaturePropertiesEntries.get(index);
				signaturePropertiesEntry = temp instanceof ReferenceInfo ? ((ReferenceInfo) (temp)) : null;
				signaturePropertiesEntry.digestMethod = propValue;
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectSignaturePropertiesID", true)) {
				ensureSignaturePropertiesExists(index);
				temp = signaturePropertiesEntries.get(index);
				signaturePropertiesEntry = temp instanceof ReferenceInfo ? ((ReferenceInfo) (temp)) : null;
				signaturePropertiesEntry.uri = propValue;
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectSignaturePropertiesObjectIndex", true)) {
				ensureSignaturePropertiesExists(index);
				temp = signaturePropertiesEntries.get(index);
				signaturePropertiesEntry = temp instanceof ReferenceInfo ? ((ReferenceInfo) (temp)) : null;
				// The object index is not range-checked. A value with no matching object keeps the
				// group out of fillObjectList's output.
				signaturePropertiesEntry.index = CoreUtils.parseInt(propValue);
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectSignaturePropertiesCount", true)) {
				newLen = CoreUtils.parseInt(propValue);
				if (newLen < 0 || newLen > signaturePropertiesEntries.getCount() + 1) {
					CoreUtils.throwIntError(1048580, "Property index out of bound");
				}
				// Zero clears groups and single properties together, because properties refer to
				// groups by position. Objects and manifests stay.
				if (newLen == 0) {
					clearSignaturePropertiesEntries();
					clearSignaturePropertyEntries();
				}
				while (newLen < signaturePropertiesEntries.getCount()) {
					removeLastSignatureProperties();
				}
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectSignaturePropertyXML", true)) {
				ensureSignaturePropertyExists(index);
				temp = signaturePropertyEntries.get(index);
				signaturePropertyEntry = temp instanceof ChainEntryInfo ? ((ChainEntryInfo) (temp)) : null;
				signaturePropertyEntry.serial = propValue;
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectSignaturePropertyID", true)) {
				ensureSignaturePropertyExists(index);
				temp = signaturePropertyEntries.get(index);
				signaturePropertyEntry = temp instanceof ChainEntryInfo ? ((ChainEntryInfo) (temp)) : null;
				signaturePropertyEntry.subject = propValue;
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectSignaturePropertyTarget", true)) {
				ensureSignaturePropertyExists(index);
				temp = signaturePropertyEntries.get(index);
				signaturePropertyEntry = temp instanceof ChainEntryInfo ? ((ChainEntryInfo) (temp)) : null;
				signaturePropertyEntry.issuer = propValue;
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectSignaturePropertyPropertiesIndex", true)) {
				ensureSignaturePropertyExists(index);
				temp = signaturePropertyEntries.get(index);
				signaturePropertyEntry = temp instanceof ChainEntryInfo ? ((ChainEntryInfo) (temp)) : null;
				// type is not checked against the group count; it is only matched against group
				// positions later.
				signaturePropertyEntry.type = CoreUtils.parseInt(propValue);
			}
			else if (SBStrUtils.stringEquals(baseName, "ObjectSignaturePropertyCount", true)) {
				// Same bounds rule as ObjectCount, but only this list is affected.
				newLen = CoreUtils.parseInt(propValue);
				if (newLen < 0 || newLen > signaturePropertyEntries.getCount() + 1) {
					CoreUtils.throwIntError(1048580, "Property index out of bound");
				}
				if (newLen == 0) {
					clearSignaturePropertyEntries();
				}
				while (newLen < signaturePropertyEntries.getCount()) {
					removeLastSignatureProperty();
				}
			}
			else if (SBStrUtils.stringEquals(baseName, "ManifestXML", true)) {
				ensureManifestExists(index);
				temp = manifestEntries.get(index);
				manifestEntry = temp instanceof TypedEntry ? ((TypedEntry) (temp)) : null;
				manifestEntry.value = propValue;
			}
			else if (SBStrUtils.stringEquals(baseName, "ManifestID", true)) {
				ensureManifestExists(index);
				temp = manifestEntries.get(index);
				manifestEntry = temp instanceof TypedEntry ? ((TypedEntry) (temp)) : null;
				manifestEntry.tagName = propValue;
			}
			else if (SBStrUtils.stringEquals(baseName, "ManifestObjectIndex", true)) {
				ensureManifestExists(index);
				temp = manifestEntries.get(index);
				manifestEntry = temp instanceof TypedEntry ? ((TypedEntry) (temp)) : null;
				// Like the group's object index, offset is stored without a range check.
				manifestEntry.offset = CoreUtils.parseInt(propValue);
			}
			else if (SBStrUtils.stringEquals(baseName, "ManifestCount", true)) {
				newLen = CoreUtils.parseInt(propValue);
				if (newLen < 0 || newLen > manifestEntries.getCount() + 1) {
					CoreUtils.throwIntError(1048580, "Property index out of bound");
				}
				// Zero or a shrink affects only the manifest list.
				if (newLen == 0) {
					clearManifestEntries();
				}
				while (newLen < manifestEntries.getCount()) {
					removeLastManifest();
				}
			}
			else {
				CoreUtils.throwError(
					(propName != null) ? "Unknown config property name: " + propName : "Unknown config property name: ");
			}
		}
		catch (XmlSecurityException e) {
			throw e;
		}
		catch (Exception e) {
			StreamUtils.throwCoded(e, 1048580, "Invalid value");
		}
	}

	/**
	 * Appends one TElXMLObject per stored object to objectList and fills its data list from the
	 * stored XML and from the groups and manifests assigned to it. The XML strings are parsed by
	 * SBXMLUtils in the context of xmlDoc, which also creates the wrapper elements for single
	 * properties.
	 */
	public void fillObjectList(TElXMLObjectList objectList, TElXMLDOMDocument xmlDoc)
	{
		int i;
		int j;
		int k;
		int listLen;
		Object temp;
		TElXMLObject object;
		TElXMLDOMNodeList nodeList;
		TElXMLDOMNode node;
		TElXMLDOMNode clone;
		TElXMLDOMElement elem;
		// Object-specific entries
		AttributeEntry objEntry;
		// signaturePropertiesEntry-specific entries
		ReferenceInfo signaturePropertiesInfo;
		TElXMLProperties signaturePropertiesNode;
		TElXMLProperty property;
		// signaturePropertyEntry-specific entries
		ChainEntryInfo signaturePropertyInfo;
		// Manifest-specific entries
		TypedEntry manifestInfo;
		TElXMLManifest manifestNode;
		TElXMLReference reference;

		listLen = objects.getCount();
		for (i = 0; i < listLen; i += 1) {
			temp = objects.get(i);
			objEntry = temp instanceof AttributeEntry ? ((AttributeEntry) (temp)) : null;
			object = new TElXMLObject();
			// The object is added to the list before its fields are set. Its MIME type comes from
			// namespace and its encoding from prefix.
			objectList.add(object);

			object.setID(objEntry.name);
			object.setMimeType(objEntry.namespace);
			object.setEncoding(objEntry.prefix);
			// An object's raw XML may hold several top-level nodes, and each is deep-cloned into
			// the data list. The parsed list is passed to CoreUtils.ignore in the finally block
			// even if cloning throws.
			if (!CoreUtils.isNullOrEmpty(objEntry.value)) {
				nodeList = SBXMLUtils.parseNodeListFromXMLString(objEntry.value, xmlDoc);
				if (nodeList != null) {
					try {
						{
							for (k = 0; k < nodeList.getLength(); k += 1) {
								node = nodeList.getItem(k);
								object.getDataList().add_2(node.cloneNode(true));
							}
						}

					} finally {
						CoreUtils.ignore(nodeList);
					}
				}
			}

			// j runs over every sequence number handed out since the last reset. Each number
			// belongs to at most one group or manifest, so each step adds at most one child and
			// children appear in creation order. Example: group 0 on object 0, manifest 1 on
			// object 1 and group 2 on object 0 give object 0 two groups and object 1 the manifest.
			// The work grows with objects × numbers × entries.
			for (j = 0; ; j += 1) {
				if (j >= nextObjectIndex) {
					break;
				}
				for (k = 0; k < signaturePropertiesEntries.getCount(); k += 1) {
					temp = signaturePropertiesEntries.get(k);
					signaturePropertiesInfo = temp instanceof ReferenceInfo ? ((ReferenceInfo) (temp)) : null;
					// A group is emitted here only when its object index is i and its sequence
					// number is j.
					if (signaturePropertiesInfo.index != i || signaturePropertiesInfo.count != j) {
						continue;
					}

					signaturePropertiesNode =
						(TElXMLSignatureProperties) (new TElXMLSignatureProperties());
					object.getDataList().add_2(signaturePropertiesNode);
					signaturePropertiesNode.setID(signaturePropertiesInfo.uri);

					// From the group's XML, only SignatureProperty elements in the XML Signature
					// namespace are kept. Each becomes a property with the element's Id and Target
					// attributes and a deep clone of the element, and the property is marked as
					// owning that node.
					if (!CoreUtils.isNullOrEmpty(signaturePropertiesInfo.digestMethod)) {
						nodeList = SBXMLUtils.parseNodeListFromXMLString(signaturePropertiesInfo.digestMethod, xmlDoc);
						if (nodeList != null) {
							try {
								{
									for (int nodeIndex = 0; nodeIndex < nodeList.getLength(); nodeIndex += 1) {
										node = nodeList.getItem(nodeIndex);
										// Node type 1 is the DOM element type, so text and comment
										// nodes are skipped.
										if (node.getNodeType() == 1) {
											if (node.getLocalName() != null &&
												node.getLocalName().equals("SignatureProperty")) {
												if (node.getNamespaceURI() != null &&
													node.getNamespaceURI().equals(
														"http:" + "//www.w3.org/2000/09/xmldsig#")) {
													elem = node instanceof TElXMLDOMElement ? ((TElXMLDOMElement) (node))
																							: null;
													property = new TElXMLProperty();
													signaturePropertiesNode.add(property);
													property.setID(elem.getAttribStrings("Id"));
													property.setTarget(elem.getAttribStrings("Target"));
													clone = elem.cloneNode(true);
													property.setPropertyNode(
														clone instanceof TElXMLDOMElement ? ((TElXMLDOMElement) (clone))
																						  : null);
													property.setOwnPropertyNode(true);
												}
											}
										}
									}
								}

							} finally {
								CoreUtils.ignore(nodeList);
							}
						}
					}

					// Single properties join by position: type must equal k, this group's index in
					// signaturePropertiesEntries, not its sequence number. Example: with groups at
					// positions 0 and 1, a property whose type is 1 is added to the second group
					// when that group is emitted.
					for (int propertyIndex = 0; propertyIndex < signaturePropertyEntries.getCount(); propertyIndex += 1) {
						temp = signaturePropertyEntries.get(propertyIndex);
						signaturePropertyInfo = temp instanceof ChainEntryInfo ? ((ChainEntryInfo) (temp)) : null;
						if (signaturePropertyInfo.type == k) {
							property = new TElXMLProperty();
							signaturePropertiesNode.add(property);
							property.setID(signaturePropertyInfo.subject);
							property.setTarget(signaturePropertyInfo.issuer);
							// A property with XML gets a new element named temp from xmlDoc, and
							// its inner XML is set to the stored string. Without XML, the property
							// has only ID and Target and no property node.
							if (!CoreUtils.isNullOrEmpty(signaturePropertyInfo.serial)) {
								property.setPropertyNode(
									xmlDoc.createElement("temp"));
								property.setOwnPropertyNode(true);
								property.getPropertyNode().setInnerXML(signaturePropertyInfo.serial);
							}
						}
					}
				}
				// Manifests match the same way, by offset against i and size against j. This loop
				// runs after the group loop, but for a given j only one entry in either list can
				// match.
				for (int manifestIndex = 0; manifestIndex < manifestEntries.getCount(); manifestIndex += 1) {
					temp = manifestEntries.get(manifestIndex);
					manifestInfo = temp instanceof TypedEntry ? ((TypedEntry) (temp)) : null;
					if (manifestInfo.offset != i || manifestInfo.size != j) {
						continue;
					}

					manifestNode =
						(TElXMLManifest) (new TElXMLManifest());
					object.getDataList().add_2(manifestNode);
					manifestNode.setID(manifestInfo.tagName);
					// Only Reference elements in the XML Signature namespace are loaded, each into
					// a new TElXMLReference added to the manifest. Other nodes in the string are
					// dropped.
					if (!CoreUtils.isNullOrEmpty(manifestInfo.value)) {
						nodeList = SBXMLUtils.parseNodeListFromXMLString(manifestInfo.value, xmlDoc);
						if (nodeList != null) {
							try {
								{
									for (int refNodeIndex = 0; refNodeIndex < nodeList.getLength(); refNodeIndex += 1) {
										node = nodeList.getItem(refNodeIndex);
										if (node.getNodeType() == 1) {
											if (node.getLocalName() != null &&
												node.getLocalName().equals("Reference")) {
												if (node.getNamespaceURI() != null &&
													node.getNamespaceURI().equals(
														"http:" + "//www.w3.org/2000/09/xmldsig#")) {
													reference = new TElXMLReference();
													manifestNode.add(reference);
													reference.loadFromXML(
														node instanceof TElXMLDOMElement ? ((TElXMLDOMElement) (node))
																						 : null);
												}
											}
										}
									}
								}

							} finally {
								CoreUtils.ignore(nodeList);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Object entries by position; a group's index and a manifest's offset refer to positions in
	 * this list.
	 */
	private ArrayList objects = new ArrayList();
	/**
	 * SignatureProperties groups: count holds the sequence number and index the owning object.
	 */
	private ArrayList signaturePropertiesEntries = new ArrayList();
	/**
	 * Single SignatureProperty entries: type holds the position of the owning group in
	 * signaturePropertiesEntries.
	 */
	private ArrayList signaturePropertyEntries = new ArrayList();
	/**
	 * Manifests: size holds the sequence number and offset the owning object.
	 */
	private ArrayList manifestEntries = new ArrayList();
	/**
	 * Next sequence number for a new group or manifest. It is shared by both lists and only grows
	 * until reset, so numbers stay unique and fillObjectList uses them to order children within an
	 * object.
	 */
	private int nextObjectIndex = 0;

}
