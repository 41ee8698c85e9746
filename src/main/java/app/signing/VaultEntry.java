package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElRelativeDistinguishedName;

/**
 * One titled entry of the password vault: its plain fields (name and value pairs in the subject
 * list) and its encrypted fields (in the issuer list). data holds the key the encrypted fields were
 * last written with; it is kept in memory only and is not saved with the entry.
 */
public class VaultEntry {
	/**
	 * Starts as an empty string, so saveToTag always writes a title field even when none was set.
	 */
	protected String title = "";
	protected TElRelativeDistinguishedName subject = new TElRelativeDistinguishedName();
	protected TElRelativeDistinguishedName issuer = new TElRelativeDistinguishedName();
	protected byte[] data = CoreUtils.emptyBytes();

	public String getTitle() {
		return title;
	}

	public void setTitle(String value) {
		title = value;
	}

	public TElRelativeDistinguishedName getSubject() {
		return subject;
	}

	public TElRelativeDistinguishedName getIssuer() {
		return issuer;
	}

	public byte[] getData() {
		// Returns the stored array itself, so changing it changes the entry.
		return data;
	}

	public void setData(byte[] value) {
		data = CoreUtils.cloneBytes(value);
	}

	/**
	 * Writes the entry as SEQUENCE { title UTF8String, plain fields, encrypted fields }.
	 */
	public void saveToTag(TElASN1ConstrainedTag tag) {
		// 48 is 0x30, the constructed universal SEQUENCE tag.
		tag.setTagId((byte) 48);
		TElASN1CustomTag field = tag.getField(tag.addField(false));
		TElASN1SimpleTag titleTag = (field instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag) field : null;
		// 12 is the universal UTF8String tag.
		titleTag.setTagId((byte) 12);
		titleTag.setContent(SBStrUtils.strToUTF8(title));
		// Fields 1 and 2 are added as constrained fields, which loadFromTag requires; the title
		// was added as a simple one.
		field = tag.getField(tag.addField(true));
		subject.saveToTag((field instanceof TElASN1ConstrainedTag) ? (TElASN1ConstrainedTag) field : null);
		field = tag.getField(tag.addField(true));
		issuer.saveToTag((field instanceof TElASN1ConstrainedTag) ? (TElASN1ConstrainedTag) field : null);
	}

	/**
	 * Reads what saveToTag wrote; any other layout raises an error.
	 */
	public void loadFromTag(TElASN1ConstrainedTag tag) {
		if (tag == null || (tag.getTagId() & 0xff) != 48 || tag.getCount() != 3
				|| tag.getField(0).getIsConstrained() || !tag.getField(1).getIsConstrained()
				|| !tag.getField(2).getIsConstrained()) {
			CoreUtils.throwIntError(51380226, "Unsupported document format");
		}
		// The title is replaced before subject and issuer are loaded. If either load fails, the
		// new title stays in place.
		title = SBStrUtils.utf8ToStr(((TElASN1SimpleTag) tag.getField(0)).getContent());
		if (!subject.loadFromTag((TElASN1ConstrainedTag) tag.getField(1), false)
				|| !issuer.loadFromTag((TElASN1ConstrainedTag) tag.getField(2), false)) {
			CoreUtils.throwIntError(51380226, "Unsupported document format");
		}
		// A loaded entry carries no key, so any key from before the load is dropped.
		data = CoreUtils.emptyBytes();
	}
}
