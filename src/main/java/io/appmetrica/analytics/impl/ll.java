/*
 * Nano-protobuf message with one int64 in field 1, whose default value is never written on
 * serialization and is restored by the constructor through a(). Parsing starts from a fresh
 * default instance, either from a coded stream via b(CodedInputByteBufferNano) or from a byte
 * array via a(byte[]). Fields not recognized are skipped rather than rejected.
 */
package io.appmetrica.analytics.impl;

import io.appmetrica.analytics.protobuf.nano.CodedInputByteBufferNano;
import io.appmetrica.analytics.protobuf.nano.CodedOutputByteBufferNano;
import io.appmetrica.analytics.protobuf.nano.InternalNano;
import io.appmetrica.analytics.protobuf.nano.MessageNano;
import io.appmetrica.analytics.protobuf.nano.WireFormatNano;

public final class ll extends MessageNano {
    /**
     * Shared zero-length array, created once under the library's lazy-init lock with
     * double-checked locking; volatile makes the published array visible to every thread.
     */
    public static volatile ll[] b;
    public long a;

    public ll() {
        a();
    }

    public static ll[] b() {
        if (ll.b == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (ll.b == null) {
                    ll.b = new ll[0];
                }
            }
        }
        return ll.b;
    }

    public final ll a() {
        // This value is the field's default and is compared against when serializing, so it must
        // stay the same in all three places.
        this.a = 864000000L;
        // Resetting cachedSize to -1 marks any previously computed serialized size as stale.
        this.cachedSize = -1;
        return this;
    }

    @Override
    public final int computeSerializedSize() {
        final int computeSerializedSize = super.computeSerializedSize();
        // A value equal to the default adds no bytes, so a default message serializes to an empty
        // payload.
        if (this.a != 864000000L) {
            return computeSerializedSize + CodedOutputByteBufferNano.computeInt64Size(1, this.a);
        }
        return computeSerializedSize;
    }

    @Override
    public final void writeTo(final CodedOutputByteBufferNano codedOutputByteBufferNano) throws CodedOutputByteBufferNano.OutOfSpaceException {
        if (this.a != 864000000L) {
            codedOutputByteBufferNano.writeInt64(1, this.a);
        }
        super.writeTo(codedOutputByteBufferNano);
    }

    @Override
    public final ll mergeFrom(final CodedInputByteBufferNano codedInputByteBufferNano) {
        while (true) {
            final int tag = codedInputByteBufferNano.readTag();
            switch (tag) {
                // Tag 0 means the input is exhausted.
                case 0: {
                    return this;
                }
                // Tag 8 is field number 1 with varint wire type ((1 << 3) | 0).
                case 8: {
                    this.a = codedInputByteBufferNano.readInt64();
                    continue;
                }
                default: {
                    // Unknown fields are skipped; a false result means an end-group tag, which
                    // also ends this message.
                    if (!WireFormatNano.parseUnknownField(codedInputByteBufferNano, tag)) {
                        return this;
                    }
                    continue;
                }
            }
        }
    }

    public static ll b(final CodedInputByteBufferNano codedInputByteBufferNano) {
        return new ll().mergeFrom(codedInputByteBufferNano);
    }

    public static ll a(final byte[] array) {
        return MessageNano.mergeFrom(new ll(), array);
    }
}
