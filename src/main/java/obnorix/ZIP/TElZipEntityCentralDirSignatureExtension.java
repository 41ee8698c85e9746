/*
 * Signature extension that tags itself as extension type 22; its assign runs the base copy and
 * then rejects any source that is not this same class.
 */
package obnorix.ZIP;

public class TElZipEntityCentralDirSignatureExtension extends TElZipEntitySignatureExtension
{

    public TElZipEntityCentralDirSignatureExtension()
    {
        super();
        FExtensionType = 22;
    }

    @Override
    public void assign(TElZipEntityExtension _extension)
    {
        super.assign(_extension);
        if (!(_extension instanceof TElZipEntityCentralDirSignatureExtension))
          throw new EElZipError("Invalid type cast");
    }

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
