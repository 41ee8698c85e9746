/*
 * Orders DTLS flight items by ascending FFragmentOffset by subtracting the two offsets; e.g.
 * offsets 0 and 100 compare as -100, so the first sorts earlier. An argument that is not a
 * TElDTLSFlightItem throws ClassCastException.
 */
package obnorix.SSLCommon;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

class TFlightItemFragmentOffsetSortFunc extends TObject implements Comparator {

	static {
		fpc_init_typed_consts_helper();
	}

	public TFlightItemFragmentOffsetSortFunc() {
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public final int compare(Object o1, Object o2) {
		int result;
		{
			TElDTLSFlightItem dtlsO2;
			dtlsO2 = (TElDTLSFlightItem) (o2);
			TElDTLSFlightItem dtlsO1;
			dtlsO1 = (TElDTLSFlightItem) (o1);
			result = dtlsO1.FFragmentOffset - dtlsO2.FFragmentOffset;
		}
		return result;
	}

}
