/*
 * Typed view over TSBDataArray for int values: setData and getData pass straight through to the
 * base array.
 */
package obnorix.Base;

public class TSBInt32Array extends TSBDataArray
{
        static {
            fpc_init_typed_consts_helper();
        }

        public final void setData(int value, int index)
        {
            setArrayData(value, index);
        }

		public final int getData(int index)
        {
            // The stored value comes back through a cast to int.
            return (int) getArrayData(index);
        }

        public TSBInt32Array() {}

        public TSBInt32Array(int count)
        {
            super(count);
        }

        public static void fpc_init_typed_consts_helper() {}
}
