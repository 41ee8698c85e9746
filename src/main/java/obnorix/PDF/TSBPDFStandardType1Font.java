package obnorix.PDF;

public enum TSBPDFStandardType1Font {
	psfUnknown,
	psfHelvetica,
	psfTimesRoman,
	psfCourier,
	psfHelveticaBold,
	psfTimesBold,
	psfCourierBold,
	psfHelveticaOblique,
	psfTimesItalic,
	psfCourierOblique,
	psfHelveticaBoldOblique,
	psfTimesBoldItalic,
	psfCourierBoldOblique,
	psfSymbol,
	psfZapfDingbats;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals run 0 (psfUnknown) to 14 (psfZapfDingbats); others throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static TSBPDFStandardType1Font fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
