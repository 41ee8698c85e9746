/*
 * Numbers four tar error codes, 1 to 4: corrupted header size, header, UStar size and checksum.
 */
package obnorix.Base;

public final class SBTarEntities
{
	public final static int TAR_ERROR_HEADERSIZE_CORRUPTED = 1;
	public final static int TAR_ERROR_HEADER_CORRUPTED = 2;
	public final static int TAR_ERROR_USTARSIZE_CORRUPTED = 3;
	public final static int TAR_ERROR_CHECKSUM_CORRUPTED = 4;
}
