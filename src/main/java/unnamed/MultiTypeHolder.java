/*
 * Holds one mutable value whose meaning is fixed by the int type tag, and stands in for many
 * unrelated roles: a keyset builder for key generation, APDU response bytes, a protobuf output
 * stream, a download callback filling a CacheFile, a reflective field setter, a source of a
 * FileChannel, and reward and state-change listeners. Each method casts value to the one type it
 * expects, so calling it on a holder built for another role throws ClassCastException. The keyset
 * methods synchronize on this holder, so key ids are checked and keys added under one lock.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import com.bytedance.sdk.component.hn.hnj.hn_2;
import com.bytedance.sdk.component.hn.hnj.mjg;
import com.bytedance.sdk.component.hn.hnj.qor;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds a single value whose meaning depends on the type tag.
 */
public final class MultiTypeHolder implements OnUserEarnedRewardListener, StateChangeListener, qor {
    public final int type;
    public Object value;

    public MultiTypeHolder(Object value, int type) {
        this.type = type;
        this.value = value;
    }

    public MultiTypeHolder(byte[] data) {
        type = 2;
        // At least two bytes are required because readShort reads the final two bytes; a shorter
        // array is reported, and if the report returns, throw null raises a NullPointerException.
        if (data.length < 2) {
            InternalLogger.reportIllegalArgument("Invalid APDU response data");
            throw null;
        }
        
        // A copy is stored so that later changes to the caller's array do not alter the held
        // response.
        value = Arrays.copyOf(data, data.length);
    }

    public MultiTypeHolder(KeyTypeHandler keyTypeHandler, Class primitiveClass) {
        type = 12;
        // The handler is accepted when its primitive factories have a key for the requested class,
        // or when the class is Void; anything else is reported and rejected.
        if (keyTypeHandler.primitiveFactories.keySet().contains(primitiveClass) || Void.class.equals(primitiveClass)) {
            this.value = keyTypeHandler;
        } else {
            InternalLogger.reportIllegalArgument(ExceptionMessages.concat("Given internalKeyMananger ", keyTypeHandler.toString(), " does not support primitive class ", primitiveClass.getName()));
            throw null;
        }
    }

    public MultiTypeHolder(com.google.crypto.tink.shaded.protobuf.e output) {
        type = 4;
        InternalChecks.checkNotNull(output, "output");
        this.value = output;
        // Stores this holder in the stream's field a, linking the stream back to its writer.
        output.a = this;
    }

    public MultiTypeHolder(int data, boolean flag) {
        type = data;
    }

    public MultiTypeHolder(KeysetPrefsBuilder builder) {
        type = 0;
        // Get application's context and keyset name to get preferences
        Context context = builder.context;
        String keysetName = builder.keysetName;
        String prefFileName = builder.prefFileName;

        // Check if keyset name is valid
        if (keysetName == null) {
            // A null keyset name is reported, and throw null raises a NullPointerException if the
            // report returns.
            InternalLogger.reportIllegalArgument("keysetName cannot be null");
            throw null;
        }

        Context ctx = context.getApplicationContext();
        SharedPreferences.Editor editor;

        // Open an editor on the default or the named preferences
        if (prefFileName == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            editor = prefs.edit();
        } else {
            // A named preference file is opened in private mode; with no name, the default shared
            // preferences are used.
            editor = ctx.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        }

        // Assign fields
        this.value = builder.keysetBuilder;
    }

    public MultiTypeHolder(Field obj) {
        // Type 24 marks a reflective field setter used by setField.
        type = 24;
        this.value = obj;

        // Ensure we can access the field
        obj.setAccessible(true);
    }

    public MultiTypeHolder(InputStream data) {
        type = 9;
        // The stream is wrapped in a reader that decodes UTF-8.
        value = new BufferedStreamReader(data, Charsets.utf8);
    }

    @Override
    public void hnj(hn_2 call, IOException exception) {
        // A failed call is reported to the cache file with code 30000 and the exception's message.
        CacheFile.notifyFailure((CacheFile) value, 30000, exception.getMessage());
    }

    public MultiTypeHolder(int data) {
        type = data;

        // Types 7, 8 and 11 get a ready container. Every other type, including 0, gets a composite
        // message-info factory.
        switch (type) {
            case 7:
                value = new ConcurrentHashMap<>(16);
                break;
            case 8:
                value = new ProtoSamplingConfig();
                break;
            case 11:
                value = new LinkedHashMap<>();
                break;
            default:
                // Use the descriptor-based factory when it is on the classpath, else the fallback
                MessageInfoSource defaultInstance;

                try {
                    // The class is looked up by name, and its static getInstance is invoked
                    // reflectively.
                    Class<?> clazz = Class.forName("com.google.crypto.tink.shaded.protobuf.DescriptorMessageInfoFactory");
                    Method method = clazz.getDeclaredMethod("getInstance");
                    defaultInstance = (MessageInfoSource) method.invoke(null);
                } catch (Exception e) {
                    // Any failure, such as the class being absent, falls back to DEFAULT_FACTORY.
                    defaultInstance = DEFAULT_FACTORY;
                }

                // The simple source is placed first and the descriptor-based or fallback source
                // second.
                final MessageInfoSource[] factories = new MessageInfoSource[] {SimpleMessageInfoSource.DEFAULT, defaultInstance};
                CompositeMessageInfoFactory result = new CompositeMessageInfoFactory();
                result.factories = factories;
                Charset charset = InternalChecks.CHARSET;
                value = result;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart(ClassKey value, ResultCallback resultCallback) {
        ((kotlinx.serialization.modules.a) this.value).h(value, resultCallback, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop(ClassKey value, ResultCallback resultCallback) {
        ((kotlinx.serialization.modules.a) this.value).g(value, resultCallback, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTransfer(ClassKey sourceValue, ClassKey targetValue, Serializer serializer) {
        ((kotlinx.serialization.modules.a) this.value).i(sourceValue, targetValue, serializer, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRemove(ClassKey value, Serializer serializer) {
        // Throws NullPointerException on a null serializer before the provider is built.
        serializer.getClass();
        ((kotlinx.serialization.modules.a) this.value).j(value, new SerializerProvider(serializer), true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpdate(ClassKey value, ResultCallback resultCallback) {
        // Rejects a null key with NullPointerException before it is passed on.
        value.getClass();
        ((kotlinx.serialization.modules.a) this.value).j(value, new CallbackProvider(resultCallback), true);
    }

    /**
     * Generates a key from the template with a key id that is not used yet and adds it to the
     * keyset.
     */
    public void addKey(KeyTemplateSpec newKeyTemplate) throws GeneralSecurityException {
        // Holds this holder's lock across id selection and insertion, so no concurrent addKey can
        // pick the same id; createKey and hasKeyId take the same reentrant lock.
        synchronized (this) {
            KeyEntry key = createKey(KeyRegistry.newKeyData(newKeyTemplate), newKeyTemplate.getOutputPrefix());
            MessageBuilder keyset = (KeysetBuilder) value;
            // copyOnWrite is called before every direct change to a builder's instance, here and
            // in createKey and toProtoKey.
            keyset.copyOnWrite();
            KeysetProto.addKey((KeysetProto) keyset.instance, key);
        }
    }

    /**
     * Appends the entries as key=value pairs joined by the joiner's separator.
     */
    public final void appendEntries(StringBuilder builder, Iterator i) throws IOException {
        // The first entry is written without a separator, and each later one is preceded by it.
        // For entries a→1 and b→2 with separator ", ", the text is the key and value text of each
        // joined as a=1, b=2. An empty iterator appends nothing.
        EntryJoiner joiner = (EntryJoiner) this.value;
        if (i.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) i.next();
            builder.append(EntryJoiner.toText(entry.getKey()));
            builder.append('=');
            builder.append(EntryJoiner.toText(entry.getValue()));
            while (i.hasNext()) {
                builder.append(joiner.separator);
                entry = (Map.Entry<?, ?>) i.next();
                builder.append(EntryJoiner.toText(entry.getKey()));
                builder.append('=');
                builder.append(EntryJoiner.toText(entry.getValue()));
            }
        }
    }

    /**
     * Replaces the held value if it is still {@code current}.
     */
    public void replaceValue(Object current, ValueState newValue) {
        // Compares by identity, not equals; on a mismatch the state error is reported and the
        // value is left as it was.
        if (value == current) {
          value = newValue;
        } else {
          InternalLogger.reportIllegalState();
        }
    }
    
    @Override
    public void hnj(hn_2 call, mjg response) {
        // Take response
        var file = ((CacheFile) value);

        // A null response is reported as failure 30002 and nothing is read.
        if (response != null) {
            // Declare streams
            com.bytedance.sdk.component.hn.hnj.fc bodyStream = null;
            InputStream inputStream = null;

            try {
                // The response's gjv() result is stored on the file and decides between streaming
                // the body and reporting the response's qor() code and sk() text.
                file.successful = response.gjv();

                if (file.successful) {
                    bodyStream = response.dkl();

                    // The total length is the body length plus the range start
                    if (file.successful && bodyStream != null) {
                        // For example, a 1000-byte body fetched from range start 500 gives a total
                        // length of 1500.
                        file.totalLength = bodyStream.hnj() + file.startOffset;
                        inputStream = bodyStream.qor();
                    }

                    // Download response to file and cache it.
                    if (inputStream != null) {
                        // Useful vars
                        long chunksAmount = 0;
                        int bufferSize = DownloadConfig.bufferSize;
                        int bytesRead;
                        int totalBytesRead;
                        long offset;

                        // Temporal byte buffer
                        totalBytesRead = 0;
                        byte[] bytesFile = new byte[bufferSize];

                        // Set offset to range start
                        offset = file.startOffset;

                        // Begin to write it to cache file...
                        file.tracker.jip();
                        // Each read fills only the space left in the buffer after totalBytesRead,
                        // so bytes accumulate across reads and one read never overruns the buffer.
                        while ((bytesRead = inputStream.read(bytesFile, totalBytesRead, (bufferSize - totalBytesRead))) != -1) {
                            totalBytesRead += bytesRead;
                            chunksAmount += bytesRead;

                            // Flush when the buffer is full or all expected bytes have arrived
                            var c1 = (chunksAmount % (bufferSize)) != 0;
                            var c2 = chunksAmount != (file.totalLength - file.startOffset);
                            if (!(c1 && c2)) {
                                // Write the buffered bytes under the file lock
                                synchronized (file.lock) {
                                    Long newOffset = offset;
                                    file.tracker.uua();
                                    try {
                                        file.randomAccessFile.seek(newOffset.intValue());
                                        file.randomAccessFile.write(bytesFile, 0, totalBytesRead);
                                    } catch (Throwable ignored) {
                                        // Write errors are ignored
                                    }

                                    // A reader that registered a wait offset is woken once the
                                    // data written so far reaches that offset; a negative offset
                                    // means no wait is pending.
                                    if (file.readerWaiting && file.waitOffset > -1L) {
                                        // Wake a reader waiting for this range
                                        if ((file.startOffset + chunksAmount) >= file.waitOffset) {
                                            file.lock.notify();
                                        }
                                    }
                                    // The next write starts where this one ended, and the buffer
                                    // is reused from its start.
                                    offset += totalBytesRead;
                                    totalBytesRead = 0;
                                }
                            }
                        }
                    } else {
                        // A successful response without a body stream is reported as failure
                        // 30003.
                        CacheFile.notifyFailure(file, 30003, "input_stream is empty");
                    }
                } else {
                    CacheFile.notifyFailure(file, response.qor(), response.sk());
                }
            } catch (Throwable e) {
                try {
                    CacheFile.notifyFailure(file, 30001, e.getMessage());
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (bodyStream != null) {
                            bodyStream.close();
                        }
                        response.close();
                        if (file.successful) {
                            // Completion is signaled only when the file on disk has exactly the
                            // expected total length.
                            if ((file.targetFile.length() == file.totalLength)) {
                                CacheFile.notifyComplete(file);
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }

                return;
            }
            // Normal path: close the body streams and the response, and signal completion under
            // the same length check.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bodyStream != null) {
                    bodyStream.close();
                }
                response.close();
                if (file.successful) {
                    if (file.targetFile.length() == file.totalLength) {
                        CacheFile.notifyComplete(file);
                    }
                }
            } catch (Throwable e) {
            }
        } else {
            CacheFile.notifyFailure(file, 30002, "response is empty");
        }
    }

    /**
     * Builds a key entry for the key data with a random key id that no key in the keyset uses yet.
     *
     * @return the new key entry
     */
    public KeyEntry createKey(KeyMaterial keyData, PrefixType outputPrefixType)
            throws GeneralSecurityException {
        synchronized (this) {
            // Draw random ids until one is free
            int keyId = KeyIdGenerator.newKeyId();
            while (hasKeyId(keyId)) {
                keyId = KeyIdGenerator.newKeyId();
            }
            // An unknown output prefix is rejected only after an id has been chosen; nothing has
            // been added to the keyset at that point.
            if (outputPrefixType == PrefixType.UNKNOWN_PREFIX) {
                throw new GeneralSecurityException("unknown output prefix type");
            }

            // set fields
            MessageBuilder keyata = KeyEntry.newBuilder();
            keyata.copyOnWrite();
            KeyEntry.setKeyData((KeyEntry) keyata.instance, keyData);
            keyata.copyOnWrite();
            KeyEntry.setKeyId((KeyEntry) keyata.instance, keyId);
            keyata.copyOnWrite();
            KeyEntry.setEnabled((KeyEntry) keyata.instance);
            keyata.copyOnWrite();
            KeyEntry.setOutputPrefix((KeyEntry) keyata.instance, outputPrefixType);

            return (KeyEntry) keyata.build();
        }
    }

    /**
     * Opens a {@link FileChannel} for reading the held file or descriptor.
     */
    public FileChannel openChannel() throws IOException {
        // Type 27 holds a File. Every other type is treated as a ParcelFileDescriptor.
        switch (type) {
            case 27:
                return new FileInputStream((File) value).getChannel();
            default:
                FileChannel filechannel = null;
                // A stat size of -1 means the descriptor is not a regular file. The descriptor is
                // then closed and an illegal-argument error is raised, and null is returned if
                // that call returns.
                if (((ParcelFileDescriptor) value).getStatSize() != -1) {
                    filechannel = new ParcelFileDescriptor.AutoCloseInputStream(((ParcelFileDescriptor) value)).getChannel();
                } else {
                    ((ParcelFileDescriptor) value).close();
                    CompositeCallbacks.throwIllegalArgumentWith((ParcelFileDescriptor) value, "Not a file: ");
                }
                return filechannel;
        }
    }

    /**
     * Returns a handle for the keyset built so far.
     */
    public synchronized KeysetView getPrimitiveSet() {
        // Builds the keyset from the builder's current state, under the same lock as addKey.
        return KeysetView.of((KeysetProto) ((KeysetBuilder) value).build());
    }

    /**
     * Returns the last two bytes as a short.
     */
    public short readShort() {
        // Big-endian: the second-to-last byte is the high byte. For trailing bytes 0x90 0x00 the
        // result is 0x9000, which as a short is -28672. The & 0xff keeps sign extension out of the
        // shift.
        int i = (((byte[]) value)[((byte[]) value).length - 2] & 0xff) << 8;
        return (short) (i | (((byte[]) value)[((byte[]) value).length - 1] & 0xff));
    }

    public boolean hasKeyId(int keyId) {
        synchronized (this) {
            // Linear scan over the keyset's keys, done under this holder's lock.
            for (Object key : Collections.unmodifiableList(((KeysetProto) ((KeysetBuilder) value).instance).getKeys())) {
                if (((KeyEntry) key).getKeyId() == keyId) {
                    return true;
                }
            }
        }
        return false;
    }

    public KeyMaterial toProtoKey(ByteSequence serialized)
            throws GeneralSecurityException {
        KeyTypeHandler internalManager = (KeyTypeHandler) value;
        try {
            // Parses the serialized key format, validates it, and creates a new key from it.
            BaseRequirement keyManager = internalManager.keyFactory();
            com.google.crypto.tink.shaded.protobuf.a protoKey = keyManager.parseKeyFormat(serialized);
            keyManager.validateKeyFormat(protoKey);
            com.google.crypto.tink.shaded.protobuf.a keyData = keyManager.createKey(protoKey);
            MessageBuilder keyDataBuilder = KeyMaterial.newBuilder();
            String typeUrl = internalManager.getKeyTypeUrl();
            keyDataBuilder.copyOnWrite();
            KeyMaterial.setTypeUrl((KeyMaterial) keyDataBuilder.instance, typeUrl);
            ArrayByteSequence value;
            try {
                // Lets the IOException handler compile when the writer declares no checked exception
                if (false) {
                    throw (IOException) null;
                }
                com.google.crypto.tink.shaded.protobuf.f mutableFile = (com.google.crypto.tink.shaded.protobuf.f) keyData;
                // The key is serialized into an array of exactly its computed size.
                int serializedSize = mutableFile.a(null);
                byte[] data = new byte[serializedSize];
                com.google.crypto.tink.shaded.protobuf.e outputStream = new com.google.crypto.tink.shaded.protobuf.e(data, serializedSize);
                keyData.e(outputStream);
                // Throws if the stream's c and d fields differ after writing the key.
                if (outputStream.c - outputStream.d != 0) {
                    throw new IllegalStateException("Did not write as much data as expected.");
                }
                value = new ArrayByteSequence(data);
            } catch (IOException e) {
                throw new RuntimeException(keyData.b("ByteString"), e);
            }
            keyDataBuilder.copyOnWrite();
            KeyMaterial.setValue((KeyMaterial) keyDataBuilder.instance, value);
            int keyType = internalManager.keyMaterialKind;
            MaterialKind keyMaterialType = MaterialKind.REMOTE;
            // Key material kinds 10 and 11 stay REMOTE; any other kind, for example 3, becomes
            // SYMMETRIC.
            switch (keyType) {
                case 10:
                case 11:
                  break;
                default:
                  keyMaterialType = MaterialKind.SYMMETRIC;
            }
            keyDataBuilder.copyOnWrite();
            KeyMaterial.setMaterialKind((KeyMaterial) keyDataBuilder.instance, keyMaterialType);
            return (KeyMaterial) keyDataBuilder.build();
            } catch (InvalidProtocolBufferException e) {
                throw new GeneralSecurityException("Unexpected proto", e);
        }
    }

    /**
     * Puts the pending value into its target map.
     */
    public void putEntry() {
        // Types 17 and 19 treat the pending value as a PrimaryEntry; 18 and every other type treat
        // it as a SecondaryEntry. Each puts it into the target map under the key source's key,
        // replacing any previous mapping.
        switch (type) {
            case 17: {
                PendingEntry pending = (PendingEntry) value;
                pending.target.map.put(pending.keySource.key, (PrimaryEntry) pending.value);
                break;
            }
            case 18: {
                PendingEntry pending = (PendingEntry) value;
                pending.target.map.put(pending.keySource.key, (SecondaryEntry) pending.value);
                break;
            }
            case 19: {
                PendingEntry pending = (PendingEntry) value;
                pending.target.map.put(pending.keySource.key, (PrimaryEntry) pending.value);
                break;
            }
            default: {
                PendingEntry pending = (PendingEntry) value;
                pending.target.map.put(pending.keySource.key, (SecondaryEntry) pending.value);
                break;
            }
        }
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        // Type 21 notifies the rewarded-ad handler's listener, and any other type notifies the
        // rewarded-interstitial handler's listener. The reward item itself is not read.
        switch (type) {
            case 21:
                ((RewardedAdHandler) value).listener.onUserEarnedReward();
                break;
            default:
                ((RewardedInterstitialHandler) value).listener.onUserEarnedReward();
                break;
        }
    }

    /**
     * Scales the view by the given factor around the given point, unless it is already at the
     * maximum scale and the factor would zoom in further.
     */
    public void applyZoom(float x, float factorX, float factorY) {
        final ZoomView view = (ZoomView) value;
        // Zooming out, with a factor below 1, is always applied. Zooming in is applied only while
        // the current scale is below maxScale. At scale 3 with maxScale 3, a factor of 1.2 is
        // ignored and 0.8 is applied.
        if (view.getScale() < view.maxScale || x < 1f) {
            view.matrix.postScale(x, x, factorX, factorY);
            view.applyMatrix();
        }
    }

    /**
     * Returns the reader's backing byte array to the shared pool when the pool has room.
     */
    public void recycleBuffer() {
        var buffer = ((BufferedStreamReader) value);
        buffer.getClass();

        ByteArrayPool pool = ByteArrayPool.INSTANCE;
        var array = buffer.byteBuffer.array();
        array.getClass();
        pool.getClass();

        synchronized (pool) {
            // The array is added only while the pool total plus its length stays below
            // MAX_POOL_BYTES; otherwise it is dropped. The check and update run under the pool's
            // lock.
            if ((pool.totalSize + array.length) < BufferLimits.MAX_POOL_BYTES) {
                pool.totalSize += array.length / 2;
                pool.arrays.addLast(array);
            }
        }
    }

    public void setField(Serializable _this, Object value) {
        // An access failure is reported rather than thrown, and the field keeps its old value.
        try {
            ((Field) this.value).set(_this, value);
        } catch (IllegalAccessException e) {
            InternalLogger.reportError(e);
        }
    }

    public void writeBytes(int fieldNumber, ByteSequence value) {
        ((com.google.crypto.tink.shaded.protobuf.e) this.value).r(fieldNumber, 2);
        ((com.google.crypto.tink.shaded.protobuf.e) this.value).s(value.size());
        // The 2 passed with the field number is protobuf's length-delimited wire type; the size
        // then precedes the bytes. The cast requires an ArrayByteSequence.
        ArrayByteSequence byteString = (ArrayByteSequence) value;
        ((com.google.crypto.tink.shaded.protobuf.e) this.value).l(
            byteString.bytes, byteString.offset(), byteString.size());
    }

    /**
     * Despite the name, the message is framed by wire types 3 and 4, protobuf's start-group and
     * end-group markers, with no length prefix.
     */
    public void writeMessage(int fieldNumber, Object value, FieldSchema schema) {
        ((com.google.crypto.tink.shaded.protobuf.e) this.value).r(fieldNumber, 3);
        schema.a((com.google.crypto.tink.shaded.protobuf.a) value, ((com.google.crypto.tink.shaded.protobuf.e) this.value).a);
        ((com.google.crypto.tink.shaded.protobuf.e) this.value).r(fieldNumber, 4);
    }

    /**
     * Despite the name, the value is written with wire type 2, length-delimited: its size under
     * the schema comes first, then its content.
     */
    public void writeGroup(int fieldNumber, Object value, FieldSchema schema) {
        ((com.google.crypto.tink.shaded.protobuf.e) this.value).r(fieldNumber, 2);
        com.google.crypto.tink.shaded.protobuf.a messageLite = (com.google.crypto.tink.shaded.protobuf.a) value;
        ((com.google.crypto.tink.shaded.protobuf.e) this.value).s(messageLite.a(schema));
        schema.a((com.google.crypto.tink.shaded.protobuf.a) value, ((com.google.crypto.tink.shaded.protobuf.e) this.value).a);
    }

    // Fields
    public static final Object LOCK = new Object();
    /**
     * Fallback factory used when the descriptor-based one is not available.
     */
    public static final SimpleMessageInfoSource DEFAULT_FACTORY = new SimpleMessageInfoSource(1);
}
