/*
 * Keeps a list of OID contents as raw bytes, filled from an ASN.1 SEQUENCE by loadFromTag and
 * written back by saveToTag as one child per entry, in list order.
 */
package obnorix.Base;

public class TElACAttrSpec extends TSBBaseObject {
	protected TElByteArrayList FOIDs;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElACAttrSpec() {
		super();
		FOIDs = new TElByteArrayList();
	}

	@Override
	public void Destroy() {
		Object[] perObjectArray = new Object[1];

		perObjectArray[0] = FOIDs;

		SBUtils.freeAndNil(perObjectArray);

		FOIDs = (TElByteArrayList) perObjectArray[0];

		super.Destroy();
	}

	public final void loadFromTag(TElASN1ConstrainedTag T) {
		if (!T.checkType((byte) 48, true))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		// Entries are appended to the existing list, which is not cleared first; an empty SEQUENCE
		// adds nothing.
		int c = T.getCount() - 1;
		if (c >= 0) {
			int i = -1;
			do {
				i++;
				// Each child's content is stored as it is, whatever that child's tag id.
				FOIDs.add(((TElASN1SimpleTag) T.getField(i)).getContent());

			} while (!(c <= i));

		}

	}

	/**
	 * Added child tags get the OBJECT IDENTIFIER tag ID and the stored content.
	 */
	public final void saveToTag(TElASN1ConstrainedTag T) {
		T.setTagId((byte) 48);
		int c = FOIDs.getCount() - 1;
		if (c >= 0) {
			int i = -1;
			do {
				i++;
				TElASN1SimpleTag oidTag = (TElASN1SimpleTag) T.getField(T.addField(false));
				oidTag.setTagId((byte) 6);
				oidTag.setContent(FOIDs.getItem(i));

			} while (!(c <= i));

		}

	}

	public static void fpc_init_typed_consts_helper() {

	}

	public TElByteArrayList getOIDs() {
		return FOIDs;
	}

};
