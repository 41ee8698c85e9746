/*
 * Keeps a document's title, a byte payload and two relative distinguished names, subject and
 * issuer, and converts the title and names to and from an ASN.1 structure. saveToTag writes a
 * three-field sequence, and loadFromTag checks the same layout before reading it back; the byte
 * payload takes no part in either. reset restores an empty state and runs from the constructor, so
 * the name objects, created with the fields, are cleared before first use.
 */
package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElRelativeDistinguishedName;

public class DocumentInfo extends ManagedBase {

    protected byte[] data;
    protected TElRelativeDistinguishedName subject = new TElRelativeDistinguishedName();
    protected TElRelativeDistinguishedName issuer = new TElRelativeDistinguishedName();
    protected String title;

    public DocumentInfo() {
        super();
        reset();
    }

    public void setTitle(String value) {
        title = value;
    }

    /**
     * Clears the given tag and rebuilds it as a sequence (tag 48) holding three children in order.
     * The first is a sequence wrapping the title as one UTF-8 string tag (tag 12), the second
     * holds the subject names and the third the issuer names. loadFromTag checks this order by
     * position.
     */
    public void saveToTag(TElASN1ConstrainedTag tag) {
        tag.clear();
        tag.setTagId((byte) 48);
        // Children added with addField(true) are handled as constrained tags and children added
        // with addField(false) as simple tags, matching the casts that follow.
        TElASN1CustomTag titleSeq = tag.getField(tag.addField(true));
        ((titleSeq instanceof TElASN1ConstrainedTag) ? (TElASN1ConstrainedTag) titleSeq : (TElASN1ConstrainedTag) null).setTagId((byte) 48);
        TElASN1CustomTag titleTag = ((titleSeq instanceof TElASN1ConstrainedTag) ? (TElASN1ConstrainedTag) titleSeq : (TElASN1ConstrainedTag) null).getField(((titleSeq instanceof TElASN1ConstrainedTag) ? (TElASN1ConstrainedTag) titleSeq : (TElASN1ConstrainedTag) null).addField(false));
        ((titleTag instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag) titleTag : (TElASN1SimpleTag) null).setTagId((byte) 12);
        ((titleTag instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag) titleTag : (TElASN1SimpleTag) null).setContent(SBStrUtils.strToUTF8(title));
        TElASN1CustomTag subjectSeq = tag.getField(tag.addField(true));
        ((subjectSeq instanceof TElASN1ConstrainedTag) ? (TElASN1ConstrainedTag) subjectSeq : (TElASN1ConstrainedTag) null).setTagId((byte) 48);
        subject.saveToTag((subjectSeq instanceof TElASN1ConstrainedTag) ? (TElASN1ConstrainedTag) subjectSeq : (TElASN1ConstrainedTag) null);
        TElASN1CustomTag issuerSeq = tag.getField(tag.addField(true));
        ((issuerSeq instanceof TElASN1ConstrainedTag) ? (TElASN1ConstrainedTag) issuerSeq : (TElASN1ConstrainedTag) null).setTagId((byte) 48);
        issuer.saveToTag((issuerSeq instanceof TElASN1ConstrainedTag) ? (TElASN1ConstrainedTag) issuerSeq : (TElASN1ConstrainedTag) null);
    }

    public void setData(byte[] value) {
        data = SBBufferUtils.cloneArray(value);
    }

    public byte[] getData() {
        return data;
    }

    public void reset() {
        title = "";
        data = SBUtils.emptyArray();
        subject.clear();
        issuer.clear();
    }

    /**
     * Requires exactly three children, each checked as a constructed tag 48, and a first child
     * holding exactly one primitive tag 12. Anything else goes to throwIntError with the same code
     * and message.
     */
    public void loadFromTag(TElASN1ConstrainedTag t) {
        if (!((t.getCount() == 3) && t.getField(0).checkType((byte) 48, true) && t.getField(1).checkType((byte) 48, true) && t.getField(2).checkType((byte) 48, true))) {
            CoreUtils.throwIntError(51380226, "Unsupported document format");
        }
        TElASN1CustomTag titleField = t.getField(0);
        TElASN1ConstrainedTag titleSeq = (titleField instanceof TElASN1ConstrainedTag) ? (TElASN1ConstrainedTag) titleField : (TElASN1ConstrainedTag) null;
        if (!((titleSeq.getCount() == 1) && titleSeq.getField(0).checkType((byte) 12, false))) {
            CoreUtils.throwIntError(51380226, "Unsupported document format");
        }
        TElASN1CustomTag titleTag = titleSeq.getField(0);
        byte[] b = ((titleTag instanceof TElASN1SimpleTag) ? (TElASN1SimpleTag) titleTag : (TElASN1SimpleTag) null).getContent();
        // The title is decoded from the stored UTF-8 bytes, the reverse of strToUTF8 in saveToTag.
        title = SBStrUtils.utf8ToStr(b);
        TElASN1CustomTag subjectField = t.getField(1);
        TElASN1ConstrainedTag subjectSeq = (subjectField instanceof TElASN1ConstrainedTag) ? (TElASN1ConstrainedTag) subjectField : (TElASN1ConstrainedTag) null;
        // The second and third children are handed to the existing name objects, which fill
        // subject and issuer in place.
        subject.loadFromTag(subjectSeq, false);
        TElASN1CustomTag issuerField = t.getField(2);
        TElASN1ConstrainedTag issuerSeq = (issuerField instanceof TElASN1ConstrainedTag) ? (TElASN1ConstrainedTag) issuerField : (TElASN1ConstrainedTag) null;
        issuer.loadFromTag(issuerSeq, false);
    }

    public String getTitle() {
        return title;
    }

    public TElRelativeDistinguishedName getSubject() {
        return subject;
    }

    public TElRelativeDistinguishedName getIssuer() {
        return issuer;
    }
}
