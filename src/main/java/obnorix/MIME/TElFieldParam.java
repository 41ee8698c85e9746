/*
 * Holds a name/value string pair as a record; fpcInitializeRec resets both to empty strings and
 * fpcDeepCopy copies both fields into another instance.
 */
package obnorix.MIME;

final public class TElFieldParam extends org.freepascal.rtl.FpcBaseRecordType
{
        static 
        {
           fpc_init_typed_consts_helper();
        }

        public static void fpc_init_typed_consts_helper()
        {
           
        }        public String Name;
        public String Value;
        public final void fpcInitializeRec()
        {
                this.Name = "";
                this.Value = "";
        };

        @Override
        public final void fpcDeepCopy(org.freepascal.rtl.FpcBaseRecordType _dest)
        {
                // The cast throws ClassCastException when the destination is another record type.
                final TElFieldParam dest = (TElFieldParam) _dest;
                dest.Name = this.Name;
                dest.Value = this.Value;
        };

}
