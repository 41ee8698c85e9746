/*
 * Int-typed wrapper over TSBArrayPointer that offers indexed access plus reading and writing at
 * the pointer's current position. Every method delegates to the base class and only adds the int
 * parameter or the cast back to int.
 */
package obnorix.Base;

public class TSBInt32ArrayPointer extends TSBArrayPointer
{
        static {
            fpc_init_typed_consts_helper();
        }

        public final void setData(int value, int index)
        {
            super.setData(value, index);
        }
		public final int getInt32Data(int index)
        {
            return (int) super.getData(index);
        }
        public final int getInt32AtPtr()
        {
                return (int) super.getAtPtr();
        }

        public final void setAtPtr(int value)
        {
            super.setAtPtr(value);
        }

        public TSBInt32ArrayPointer() {}

        /**
         * The data array and name go unchanged to the base pointer, which keeps them.
         */
        public TSBInt32ArrayPointer(TSBDataArray dataArray, String name)
        {
            super(dataArray, name);
        }

        public static void fpc_init_typed_consts_helper() {}

}
