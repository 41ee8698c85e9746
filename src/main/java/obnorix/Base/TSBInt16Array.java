/*
 * Typed view over TSBDataArray for short values: setData stores through setArrayData, and getData
 * narrows the stored value back.
 */
package obnorix.Base;

public class TSBInt16Array extends TSBDataArray
{
        static {
            fpc_init_typed_consts_helper();
        }

        public final void setData(short value, int index)
        {
            setArrayData(value, index);
        }

		public final short getData(int index)
        {
            // The stored value is cast to int, then narrowed to short.
            return (short) (int) getArrayData(index);
        }

        public TSBInt16Array() {}

        public TSBInt16Array(int count)
        {
            super(count);
        }

        public static void fpc_init_typed_consts_helper() {}
}
