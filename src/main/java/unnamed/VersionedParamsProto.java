/*
 * Protobuf-lite message with an int version (field 1) and a ParamsProto params (field 2), built on
 * Tink's shaded protobuf base class. The static block registers the shared default instance with
 * that base class. h answers the base class's requests by kind, handing out the default instance,
 * new instances, builders, schema info and a lazily created parser. parseFrom, newBuilder and the
 * static setters all work through these.
 */
package unnamed;

import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

public final class VersionedParamsProto extends com.google.crypto.tink.shaded.protobuf.f {

    public static final int PARAMS_FIELD_NUMBER = 2;
    private static volatile MessageParser PARSER;
    public static final int VERSION_FIELD_NUMBER = 1;
    private static final VersionedParamsProto DEFAULT_INSTANCE = new VersionedParamsProto();
    private ParamsProto params_;
    private int version_;

    static {

        com.google.crypto.tink.shaded.protobuf.f.s(VersionedParamsProto.class, VersionedParamsProto.DEFAULT_INSTANCE);
    }

    public static void clearVersion(VersionedParamsProto o) {

        o.version_ = 0;
    }

    @Override
    public final Object h(int seq) {

        // The requested operation is mapped through LogBuilder.ordinal, and any value outside 0 to
        // 6 goes to ProtoErrors.unsupportedOperation.
        switch(LogBuilder.ordinal(seq)) {
            case 0: {
                return (byte) 1;
            }
            case 1: {
                return null;
            }
            case 2: {
                // Lists the backing fields by name in field-number order, so renaming version_ or
                // params_ must be matched here.
                return new MessageSchemaInfo(VersionedParamsProto.DEFAULT_INSTANCE, "", new Object[]{"version_", "params_"});
            }
            case 3: {
                return new VersionedParamsProto();
            }
            case 4: {
                return new VersionedParamsBuilder(VersionedParamsProto.DEFAULT_INSTANCE);
            }
            case 5: {
                return VersionedParamsProto.DEFAULT_INSTANCE;
            }
            case 6: {
                // Double-checked locking: PARSER is volatile and is read again under the class
                // lock, so concurrent callers create at most one parser.
                MessageParser parser = VersionedParamsProto.PARSER;
                if(parser == null) {
                    synchronized(VersionedParamsProto.class) {
                        parser = VersionedParamsProto.PARSER;
                        if(parser == null) {
                            parser = new DefaultParser();
                            VersionedParamsProto.PARSER = parser;
                        }
                    }
                }

                return parser;
            }
            default: {
                ProtoErrors.unsupportedOperation();
                return null;
            }
        }
    }

    public final ParamsProto getParams() {

        // An unset params reads as ParamsProto's default instance, so callers never get null.
        return this.params_ == null ? ParamsProto.getDefaultInstance() : this.params_;
    }

    public final int getVersion() {

        return this.version_;
    }

    public static VersionedParamsBuilder newBuilder() {

        return (VersionedParamsBuilder)VersionedParamsProto.DEFAULT_INSTANCE.g();
    }

    public static VersionedParamsProto parseFrom(ByteStringData data, ExtensionRegistryHolder extensionRegistryHolder) throws InvalidProtocolBufferException {

        return (VersionedParamsProto)com.google.crypto.tink.shaded.protobuf.f.q(VersionedParamsProto.DEFAULT_INSTANCE, data, extensionRegistryHolder);
    }

    public static void setParams(VersionedParamsProto o, ParamsProto params) {

        // The getClass calls throw NullPointerException for a null message or null params before
        // the field is written.
        o.getClass();
        params.getClass();
        o.params_ = params;
    }
}
