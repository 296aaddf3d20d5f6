/*
 * Immutable record of a key's status, id, type and prefix whose equality and hash both cover all
 * four fields.
 */
package unnamed;

import java.util.Objects;

public final class KeyInfo {
    public final KeyConstant status;
    public final int keyId;
    public final String keyType;
    public final String keyPrefix;

    public KeyInfo(KeyConstant status, int keyId, String keyType, String keyPrefix) {
        this.status = status;
        this.keyId = keyId;
        this.keyType = keyType;
        this.keyPrefix = keyPrefix;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof KeyInfo) {
            KeyInfo other = (KeyInfo) obj;
            // status is compared by identity, while keyType and keyPrefix use equals and so must
            // be non-null on this object or a NullPointerException follows.
            if (this.status == other.status && this.keyId == other.keyId && this.keyType.equals(other.keyType) && this.keyPrefix.equals(other.keyPrefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Object[] os = new Object[4];
        Integer integer = this.keyId;
        String keyType = this.keyType;
        String keyPrefix = this.keyPrefix;
        os[0] = this.status;
        os[1] = integer;
        os[2] = keyType;
        os[3] = keyPrefix;
        return Objects.hash(os);
    }

    @Override
    public final String toString() {
        return BuilderUtil.appendAll(new StringBuilder("(status=").append(this.status).append(", keyId=").append(this.keyId).append(", keyType='"), this.keyType, "', keyPrefix='", this.keyPrefix, "')");
    }
}
