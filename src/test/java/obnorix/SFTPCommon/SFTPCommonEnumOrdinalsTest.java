package obnorix.SFTPCommon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The public components number these enumerations with int constants; the numbers below are
 * those constants, so each enum constant must have the ordinal its component constant names.
 */
public class SFTPCommonEnumOrdinalsTest {

	@Test
	public void ordinalsMatchComponentConstants() {
		// obnorix.SFTPListEntry.cftFile .. cftFIFO
		assertEquals(0, TSBSftpFileType.ftFile.fpcOrdinal());
		assertEquals(1, TSBSftpFileType.ftDirectory.fpcOrdinal());
		assertEquals(2, TSBSftpFileType.ftSymblink.fpcOrdinal());
		assertEquals(3, TSBSftpFileType.ftSpecial.fpcOrdinal());
		assertEquals(4, TSBSftpFileType.ftUnknown.fpcOrdinal());
		assertEquals(5, TSBSftpFileType.ftSocket.fpcOrdinal());
		assertEquals(6, TSBSftpFileType.ftCharDevice.fpcOrdinal());
		assertEquals(7, TSBSftpFileType.ftBlockDevice.fpcOrdinal());
		assertEquals(8, TSBSftpFileType.ftFIFO.fpcOrdinal());
	}
}
