// Stand-in for Minecraft 26.1's net.minecraft.network.FriendlyByteBuf (a growing byte array; reads follow writes).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.function.IntFunction;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;

/**
 * Keeps its own growing array with one reader and one writer index, whereas Minecraft's class
 * wraps a Netty ByteBuf.
 */
public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf() {
    }

    /** Bytes written but not read yet. */
    public int readableBytes() { return writerIndex - readerIndex; }

    /** Total bytes written. */
    public int writtenBytes() { return writerIndex; }

    public FriendlyByteBuf writeByte(int value) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("read past the end of the buffer (" + writerIndex + " bytes)");
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(value >>> shift);
        return this;
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) value = (value << 8) | (readByte() & 0xFF);
        return value;
    }

    public FriendlyByteBuf writeLong(long value) {
        writeInt((int) (value >>> 32));
        return writeInt((int) value);
    }

    public long readLong() { return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL); }

    public FriendlyByteBuf writeDouble(double value) { return writeLong(Double.doubleToRawLongBits(value)); }

    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        // Minecraft also refuses a sixth byte, but throws a plain RuntimeException rather than
        // IllegalStateException.
        throw new IllegalStateException("variable-length int runs past 5 bytes");
    }

    public FriendlyByteBuf writeUtf(String text) { return writeUtf(text, MAX_STRING_LENGTH); }

    /** Throws IllegalArgumentException when the text is longer than maxLength characters. */
    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        // Minecraft throws EncoderException for an over-long string, not IllegalArgumentException.
        if (text.length() > maxLength) {
            throw new IllegalArgumentException(text.length() + " characters to write, over the limit of " + maxLength);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        for (byte b : bytes) writeByte(b);
        return this;
    }

    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }

    /** Throws IllegalStateException when the text read is longer than maxLength characters. */
    public String readUtf(int maxLength) {
        int size = readVarInt();
        // Minecraft throws DecoderException for these size and length checks, not
        // IllegalStateException.
        if (size < 0 || size > maxLength * 3) {
            throw new IllegalStateException("string size " + size + " bytes is outside 0.." + maxLength * 3);
        }
        if (size > readableBytes()) throw new IndexOutOfBoundsException("string of " + size + " bytes past the end of the buffer");
        String text = new String(data, readerIndex, size, StandardCharsets.UTF_8);
        readerIndex += size;
        if (text.length() > maxLength) {
            throw new IllegalStateException("string of " + text.length() + " characters read, over the limit of " + maxLength);
        }
        return text;
    }

    /** Writes the size, then each key and value in the map's iteration order. */
    public <K, V> void writeMap(Map<K, V> map, StreamEncoder<? super FriendlyByteBuf, K> keyWriter,
                                StreamEncoder<? super FriendlyByteBuf, V> valueWriter) {
        writeVarInt(map.size());
        for (Map.Entry<K, V> entry : map.entrySet()) {
            keyWriter.encode(this, entry.getKey());
            valueWriter.encode(this, entry.getValue());
        }
    }

    public <K, V, M extends Map<K, V>> M readMap(IntFunction<M> mapFactory, StreamDecoder<? super FriendlyByteBuf, K> keyReader,
                                                 StreamDecoder<? super FriendlyByteBuf, V> valueReader) {
        int size = readVarInt();
        M map = mapFactory.apply(size);
        for (int i = 0; i < size; i++) {
            K key = keyReader.decode(this);
            map.put(key, valueReader.decode(this));
        }
        return map;
    }
}
