/*
 * Holds an issuer GeneralName, a serial number and a list of attributes, read from and written to
 * a three-field SEQUENCE. loadFromTag fills the issuer in place and appends each parsed attribute
 * to FAttrs, saveToTag writes the same three fields in order, and the index-based accessors work
 * on that list. Destroy frees every attribute still in the list, then releases the list and the
 * issuer.
 */
package obnorix.Base;

public class TElACClearAttrs extends TSBBaseObject {
	/**
	 * Holds TElACAttribute instances that this object frees in Destroy, including ones passed to
	 * addAttributes.
	 */
	protected ArrayList FAttrs;
	protected TElGeneralName FACIssuer;
	protected byte[] FACSerial;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElACClearAttrs() {
		super();
		FAttrs = new ArrayList();
		FACIssuer = new TElGeneralName();
		FACSerial = SBUtils.emptyArray();
	}

	@Override
	public void Destroy() {
		int c = FAttrs.getCount() - 1;
		if (c >= 0) {
			int i = -1;
			do {
				i++;
				((TElACAttribute) FAttrs.getItem(i)).Free();

			} while (!(c <= i));

		}

		Object[] perObjectArray = new Object[1];

		perObjectArray[0] = FAttrs;

		SBUtils.freeAndNil(perObjectArray);

		FAttrs = (ArrayList) perObjectArray[0];

		Object[] perObjectArray1 = new Object[1];

		perObjectArray1[0] = FACIssuer;

		SBUtils.freeAndNil(perObjectArray1);

		FACIssuer = (TElGeneralName) perObjectArray1[0];

		super.Destroy();
	}

	public final void loadFromTag(TElASN1ConstrainedTag T) {
		TElASN1ConstrainedTag subTag = null;
		TElASN1SimpleTag Tag = null;
		TElASN1ConstrainedTag attrTag = null;
		TElACAttribute Attr = null;
		int c = 0;
		int i = 0;

		if (!T.checkType((byte) 48, true))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		if (T.getCount() != 3)
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		subTag = (TElASN1ConstrainedTag) T.getField(0);
		FACIssuer.loadFromTag(subTag);
		Tag = (TElASN1SimpleTag) T.getField(1);
		// 2 is the INTEGER tag; the serial's content bytes are kept without decoding.
		if (!Tag.checkType((byte) 2, false))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		FACSerial = Tag.getContent();
		subTag = (TElASN1ConstrainedTag) T.getField(2);
		if (!subTag.checkType((byte) 48, true))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		c = subTag.getCount() - 1;
		if (c >= 0) {
			i = -1;
			do {
				i++;
				attrTag = (TElASN1ConstrainedTag) subTag.getField(i);
				// Every entry is parsed as a plain TElACAttribute, not through createInstance, so
				// no subclass is chosen by OID.
				Attr = new TElACAttribute();
				try {
					Attr.loadFromTag(attrTag);
				} catch (Throwable E) {
					Object[] perObjectArray = new Object[1];

					perObjectArray[0] = Attr;

					// Only the failed attribute is released; attributes added in earlier
					// iterations stay in FAttrs when the error propagates.
					SBUtils.freeAndNil(perObjectArray);

					Attr = (TElACAttribute) perObjectArray[0];
					throw E;
				}
				FAttrs.add_2(Attr);

			} while (!(c <= i));

		}

	}

	public final void saveToTag(TElASN1ConstrainedTag T) {
		TElASN1SimpleTag Tag = null;
		TElASN1ConstrainedTag subTag = null;
		TElASN1ConstrainedTag attrTag = null;

		int c = 0;
		int i = 0;

		T.setTagId((byte) 48);
		Tag = (TElASN1SimpleTag) T.getField(T.addField(false));
		FACIssuer.saveToTag(Tag);
		Tag = (TElASN1SimpleTag) T.getField(T.addField(false));
		Tag.setTagId((byte) 2);
		Tag.setContent(FACSerial);
		// The attribute SEQUENCE is always written, even when empty, because loadFromTag requires
		// all three fields.
		subTag = (TElASN1ConstrainedTag) T.getField(T.addField(true));
		subTag.setTagId((byte) 48);
		c = FAttrs.getCount() - 1;
		if (c >= 0) {
			i = -1;
			do {
				i++;
				// Each attribute fills a new constructed child; TElACAttribute.saveToTag throws if
				// that attribute has no values.
				attrTag = (TElASN1ConstrainedTag) subTag.getField(subTag.addField(true));
				((TElACAttribute) FAttrs.getItem(i)).saveToTag(attrTag);

			} while (!(c <= i));

		}

	}

	public final TElACAttribute getAttribute(int Index) {
		TElACAttribute result = null;
		result = null;
		// An out-of-range index returns null instead of throwing.
		if ((Index < 0) || (FAttrs.getCount() <= Index))
			return result;

		result = (TElACAttribute) FAttrs.getItem(Index);
		return result;
	}

	public final int getAttributeCount() {
		int result = 0;
		result = FAttrs.getCount();
		return result;
	}

	/**
	 * Returns the position the list assigned to the new attribute.
	 */
	public final int addAttributes(TElACAttribute Attribute) {
		int result = 0;
		result = FAttrs.add_2(Attribute);
		return result;
	}

	public final void removeAttribute(int Index) {
		// An out-of-range index is ignored; this method does not call Free on the removed
		// attribute.
		if ((Index < 0) || (FAttrs.getCount() <= Index))
			return;

		FAttrs.removeAt(Index);
	}

	public static void fpc_init_typed_consts_helper() {

	}

	/**
	 * Returns the issuer object itself; with no setter, callers change it in place.
	 */
	public TElGeneralName getACIssuer() {
		return FACIssuer;
	}

	public byte[] getACSerial() {
		return FACSerial;
	}

	public void setACSerial(byte[] value) {
		FACSerial = value;
	}

};
