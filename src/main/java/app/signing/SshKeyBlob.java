/*
 * Named SSH key item. copyFrom and setKeyBlob both store the bytes through ByteArrays.copyOrEmpty,
 * but getKeyBlob returns the stored array itself, so a caller writing to it changes this item's
 * blob.
 */
package app.signing;

public class SshKeyBlob extends Item {

    protected byte[] keyBlob;
    protected int keyLength;
    protected String name = "";

    public String getName() {
        return name;
    }

    @Override
    public void copyFrom(Item source) {
        boolean isValid = source instanceof SshKeyBlob;
        if (!isValid) {
            CoreUtils.throwInvalidObjectType();
        }
        SshKeyBlob sp = (isValid ? (SshKeyBlob) source : null);
        // Only name and the blob come from the source, and keyLength keeps its current value.
        name = sp.name;
        keyBlob = ByteArrays.copyOrEmpty(sp.keyBlob);
    }

    public void setName(String value) {
        name = value;
    }

    public void setKeyBlob(byte[] blob) {
        keyBlob = ByteArrays.copyOrEmpty(blob);
    }

    @Override
    public Item newInstance() {
        return new SshKeyBlob();
    }

    public byte[] getKeyBlob() {
        return keyBlob;
    }

    public int getKeyLength() {
        return keyLength;
    }
}
