/*
 * Holds one claim record: nine text fields, three flags and a timestamp, each stored as given by
 * plain getters and setters. The no-argument constructor sets every text field to an empty string,
 * leaving the flags false and the timestamp 0. The full constructor keeps whatever it is passed,
 * nulls included. copyFrom copies all thirteen fields from another ClaimInfo, and newInstance
 * supplies an empty instance for generic item copying, as PropertyNode and SyncRecordSet use it.
 */
package app.signing;

public class ClaimInfo extends Item {
	private String title;
	private String description;
	private String kind;
	private String author;
	private String source;
	private String target;
	private String reference;
	private String tag;
	private String note;
	private boolean enabled;
	/**
	 * Kept as a raw long; this class imposes no unit or range.
	 */
	private long timestamp;
	private boolean required;
	private boolean readOnly;
	public String getTitle() {
		return title;
	}
	public void setTimestamp(long value) {
		this.timestamp = value;
	}
	public void setTitle(String value) {
		this.title = value;
	}
	public void setEnabled(boolean value) {
		this.enabled = value;
	}
	public void setDescription(String value) {
		this.description = value;
	}
	public void setRequired(boolean value) {
		this.required = value;
	}
	public String getDescription() {
		return description;
	}
	public void setKind(String value) {
		this.kind = value;
	}
	public void setReadOnly(boolean value) {
		this.readOnly = value;
	}
	public String getKind() {
		return kind;
	}
	public void setAuthor(String value) {
		this.author = value;
	}
	public String getAuthor() {
		return author;
	}
	public void setSource(String value) {
		this.source = value;
	}
	public String getSource() {
		return source;
	}
	/**
	 * Returns the same title field as getTitle; no separate heading is stored.
	 */
	public String getHeading() {
		return title;
	}
	public void setTarget(String value) {
		this.target = value;
	}
	public void setReference(String value) {
		this.reference = value;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public String getTarget() {
		return target;
	}
	public void setTag(String value) {
		this.tag = value;
	}
	public String getReference() {
		return reference;
	}
	public void setNote(String value) {
		this.note = value;
	}
	public String getTag() {
		return tag;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public boolean isRequired() {
		return required;
	}
	public boolean isReadOnly() {
		return readOnly;
	}
	public String getNote() {
		return note;
	}
	/**
	 * Arguments are assigned in parameter order, and aEnabled sits between aSource and aTarget, so
	 * positional callers must match that order.
	 */
	public ClaimInfo(String aTitle, String aDescription, String aKind, String aAuthor, String aSource, boolean aEnabled, String aTarget, String aReference, String aTag, long aTimestamp, boolean aRequired, boolean aReadOnly, String aNote) {
		super();
		this.title = aTitle;
		this.description = aDescription;
		this.kind = aKind;
		this.author = aAuthor;
		this.source = aSource;
		this.enabled = aEnabled;
		this.target = aTarget;
		this.reference = aReference;
		this.tag = aTag;
		this.timestamp = aTimestamp;
		this.required = aRequired;
		this.readOnly = aReadOnly;
		this.note = aNote;
	}
	public ClaimInfo() {
		super();
		this.title = "";
		this.description = "";
		this.kind = "";
		this.author = "";
		this.source = "";
		this.target = "";
		this.reference = "";
		this.tag = "";
		this.note = "";
	}
	/**
	 * Anything that is not a ClaimInfo, null included, goes to throwInvalidObjectType before the
	 * cast. Strings are shared rather than copied, which Java string immutability makes harmless.
	 */
	@Override
	public void copyFrom(Item source) {
		if (!(source instanceof ClaimInfo))
			CoreUtils.throwInvalidObjectType();
		ClaimInfo src = (ClaimInfo) source;
		this.title = src.title;
		this.description = src.description;
		this.kind = src.kind;
		this.author = src.author;
		this.source = src.source;
		this.target = src.target;
		this.reference = src.reference;
		this.tag = src.tag;
		this.note = src.note;
		this.enabled = src.enabled;
		this.timestamp = src.timestamp;
		this.required = src.required;
		this.readOnly = src.readOnly;
	}
	@Override
	public Item newInstance() {
		return new ClaimInfo();
	}
}
