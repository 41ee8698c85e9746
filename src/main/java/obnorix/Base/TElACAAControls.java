/*
 * Reads and writes an ASN.1 SEQUENCE holding an optional path-length INTEGER, optional permitted
 * and excluded attribute specs, and a required trailing boolean. loadFromTag fills the four fields
 * from a parsed tag, and saveToTag rebuilds the children in the same order. Destroy passes both
 * TElACAttrSpec objects this instance holds to freeAndNil, including any handed in through the
 * setters.
 */
package obnorix.Base;

public class TElACAAControls extends TSBBaseObject {
	protected TElACAttrSpec FExcludedAttrs;

	/**
	 * A negative value means no path length is present; saveToTag writes the INTEGER only when
	 * this is 0 or more.
	 */
	protected int FPathLenConstraint = -1;

	protected boolean FPermitSpecified = true;

	protected TElACAttrSpec FPermittedAttrs;

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy() {
		Object[] perObjectArray = new Object[1];

		perObjectArray[0] = FPermittedAttrs;

		SBUtils.freeAndNil(perObjectArray);

		FPermittedAttrs = (TElACAttrSpec) perObjectArray[0];

		Object[] perObjectArray1 = new Object[1];

		perObjectArray1[0] = FExcludedAttrs;

		SBUtils.freeAndNil(perObjectArray1);

		FExcludedAttrs = (TElACAttrSpec) perObjectArray1[0];

		super.Destroy();
	}

	public final void loadFromTag(TElASN1ConstrainedTag T) {
		if (!T.checkType((byte) 48, true))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		// One to four children are allowed: up to three optional fields plus the trailing boolean,
		// so an empty SEQUENCE is rejected.
		if ((T.getCount() == 0) || (T.getCount() > 4))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		// The last child is always read as the flag, whatever the count.
		FPermitSpecified = SBASN1Tree.asn1ReadBoolean((TElASN1SimpleTag) T.getField(T.getCount() - 1));

		// Only the children before the flag are dispatched, so with a single child c is -1 and the
		// loop is skipped; fields absent from the input keep their current values, such as -1 for
		// the path length on a fresh object.
		int c = T.getCount() - 2;
		if (c >= 0) {
			int i = -1;
			do {
				i++;
				switch (T.getField(i).getTagId() & 0xff) {
				case 2: {
					FPathLenConstraint = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) T.getField(i));
					break;
				}

				// 160 (0xA0) here and 161 (0xA1) below are the context-specific constructed tags
				// [0] and [1]; if one appears twice, the later spec replaces the earlier one in
				// the field.
				case ((2 & 0xff) + (158 & 0xff) & 0xff): {
					FPermittedAttrs = new TElACAttrSpec();

					try {
						FPermittedAttrs.loadFromTag((TElASN1ConstrainedTag) T.getField(i));
					} catch (Throwable E) {
						Object[] perObjectArray = new Object[1];

						perObjectArray[0] = FPermittedAttrs;

						// The half-loaded spec is passed to freeAndNil before the error is
						// rethrown.
						SBUtils.freeAndNil(perObjectArray);

						FPermittedAttrs = (TElACAttrSpec) perObjectArray[0];
						throw E;
					}

					break;
				}

				case ((2 & 0xff) + (158 & 0xff) + (1 & 0xff) & 0xff): {
					FExcludedAttrs = new TElACAttrSpec();

					try {
						FExcludedAttrs.loadFromTag((TElASN1ConstrainedTag) T.getField(i));
					} catch (Throwable E) {
						Object[] perObjectArray = new Object[1];

						perObjectArray[0] = FExcludedAttrs;

						SBUtils.freeAndNil(perObjectArray);

						FExcludedAttrs = (TElACAttrSpec) perObjectArray[0];
						throw E;
					}

					break;
				}

				default:
					throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
				}

			} while (!(c <= i));

		}

	}

	public final void saveToTag(TElASN1ConstrainedTag T) {
		T.setTagId((byte) 48);
		if (FPathLenConstraint >= 0)
			SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) T.getField(T.addField(false)), FPathLenConstraint);

		if (FPermittedAttrs != null)
			FPermittedAttrs.saveToTag((TElASN1ConstrainedTag) T.getField(T.addField(true)));

		if (FExcludedAttrs != null)
			FExcludedAttrs.saveToTag((TElASN1ConstrainedTag) T.getField(T.addField(true)));

		// The flag is written last because loadFromTag reads it from the final child.
		SBASN1Tree.asn1WriteBoolean((TElASN1SimpleTag) T.getField(T.addField(false)), FPermitSpecified);

	}

	public static void fpc_init_typed_consts_helper() {

	}

	public TElACAttrSpec getExcludedAttrs() {
		return FExcludedAttrs;
	}

	public int getPathLenConstraint() {
		return FPathLenConstraint;
	}

	public boolean getPermitSpecified() {
		return FPermitSpecified;
	}

	public TElACAttrSpec getPermittedAttrs() {
		return FPermittedAttrs;
	}

	public void setExcludedAttrs(TElACAttrSpec value) {
		FExcludedAttrs = value;
	}

	public void setPathLenConstraint(int value) {
		FPathLenConstraint = value;
	}

	public void setPermitSpecified(boolean value) {
		FPermitSpecified = value;
	}

	public void setPermittedAttrs(TElACAttrSpec value) {
		FPermittedAttrs = value;
	}

};
