/*
 * Groups the pages of a charset conversion table with its direct-mapped limit, page count,
 * back-item count and single-byte mapping; the default constructor starts with no pages and empty
 * arrays.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TPlConversionTable extends TObject {
	public int MaxDirectMapped;

	public int PagesCount;

	public TPlConversionPage[] Pages;

	public byte[] ToSingleByte;

	public int BackItemsCount;

	public TPlConversionTable() {
		MaxDirectMapped = 0;
		PagesCount = 0;
		Pages = new TPlConversionPage[0];
		system.fpc_initialize_array_record(Pages, 0, new TPlConversionPage());
		BackItemsCount = 0;
		ToSingleByte = new byte[0];
	}

	public TPlConversionTable(int aMaxDirectMapped, int aPageCount, TPlConversionPage[] aPages, int aBackItemsCount, byte[] aToSingleByte) {
		MaxDirectMapped = aMaxDirectMapped;
		PagesCount = aPageCount;
		// Stores the given arrays as they are, so the table shares them with the caller.
		Pages = aPages;
		BackItemsCount = aBackItemsCount;
		ToSingleByte = aToSingleByte;
	}

	public static void fpc_init_typed_consts_helper() {
	}


	static {
		fpc_init_typed_consts_helper();
	}

}
