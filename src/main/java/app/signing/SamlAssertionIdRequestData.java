/*
 * Keeps the references of a SAML AssertionIDRequest as one string, one reference per line.
 * loadFrom reads them from an element, and saveTo writes them back.
 */
package app.signing;

import obnorix.SAMLCommon.TElSAMLAssertionIDRequestElement;

public class SamlAssertionIdRequestData extends Item {
	protected String references;
	
	public SamlAssertionIdRequestData() {
		references = "";
	}
	
	public String getReferences() {
		return references;
	}
	
	@Override
	public void copyFrom(Item source) {
		if (!(source instanceof SamlAssertionIdRequestData))
			CoreUtils.throwInvalidObjectType();
		references = ((SamlAssertionIdRequestData) source).getReferences();
	}

	public void setReferences(String value) {
		references = value;
	}

	public void loadFrom(TElSAMLAssertionIDRequestElement source) {
		int index;
		references = CoreUtils.emptyString();
		for (index = 0; index <= source.getReferenceCount() - 1; index++) {
			String str = references;
			String value = source.getReference(index).getValue();
			if (null == str) 
				str = value;
			else if (null != value)
				str += value;
			// Each reference is followed by CRLF, so references a and b give a\r\nb\r\n. A null
			// value adds only the line break.
			references = (null == str ? "" : str) + "\r\n";
		}
	}

	@Override
	public Item newInstance() {
		return new SamlAssertionIdRequestData();
	}

	public void saveTo(TElSAMLAssertionIDRequestElement element) {
		String[] items = SamlBindings.splitLines(references);
		// saveTo adds one reference for each line that SamlBindings.splitLines returns. A null or
		// empty result adds none.
		if ((items == null ? 0 : items.length) - 1 >= 0) {
			int index = 0;
			do {
			    element.getReference(element.addReference()).setValue(items[index]);
			} while (++index != (items == null ? 0 : items.length));	
		}			
	}
}
