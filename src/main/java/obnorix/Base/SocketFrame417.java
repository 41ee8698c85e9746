/*
 * Declares a final record type adding no fields or methods to FpcBaseRecordType.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SocketFrame417 extends FpcBaseRecordType
{
}
