/*
 * Holds a byte range as a start offset and a count of bytes; the setters store any value without
 * checking it, negatives included.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;

public class TElPDFByteRange extends TObject {
        int FCount;
        int FStartOffset;
        public int getCount() {
                return FCount;
        }
        public int getStartOffset() {
                return FStartOffset;
        }
        public void setCount(int value) {
                FCount = value;
        }
        public void setStartOffset(int value) {
                FStartOffset = value;
        }
        public TElPDFByteRange() {
                super();
        }
	
        static {
                fpc_init_typed_consts_helper();
        }
	
        public static void fpc_init_typed_consts_helper() {
        }
}
