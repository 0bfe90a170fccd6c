/*
 * Converts Tuples to and from ByteBuffers; read must consume fields in exactly the order and
 * layout that serialize writes.
 */
package org.postgresql.util;

import java.nio.ByteBuffer;

import org.ehcache.spi.serialization.Serializer;
import org.postgresql.core.Tuple;

/**
 * Writes a Tuple for EhCacheStore's off-heap and disk tiers: the field count, then each field as
 * its length (-1 for NULL) and its bytes.
 */
public class EhCacheTupleSerializer implements Serializer<Tuple> {

  public EhCacheTupleSerializer(ClassLoader classLoader) {
  }

  @Override
  public ByteBuffer serialize(Tuple tuple) {
    // Sizes the buffer exactly: 4 bytes for the count, then 4 plus the byte length for each field,
    // so {"12", null} gives 4 + 6 + 4 = 14.
    int size = 4;
    for (int i = 0; i < tuple.fieldCount(); i++) {
      byte[] field = tuple.get(i);
      size += 4 + (field == null ? 0 : field.length);
    }
    ByteBuffer buffer = ByteBuffer.allocate(size);
    buffer.putInt(tuple.fieldCount());
    for (int i = 0; i < tuple.fieldCount(); i++) {
      byte[] field = tuple.get(i);
      if (field == null) {
        buffer.putInt(-1);
      } else {
        buffer.putInt(field.length).put(field);
      }
    }
    // Flipping makes the returned buffer read from position zero up to the written size.
    buffer.flip();
    return buffer;
  }

  @Override
  public Tuple read(ByteBuffer binary) {
    byte[][] data = new byte[binary.getInt()][];
    for (int i = 0; i < data.length; i++) {
      int length = binary.getInt();
      if (length >= 0) {
        data[i] = new byte[length];
        binary.get(data[i]);
      }
    }
    return new Tuple(data);
  }

  @Override
  public boolean equals(Tuple tuple, ByteBuffer binary) {
    // ByteBuffer.equals compares remaining bytes, so this holds only when the fresh encoding
    // matches what is left of binary.
    return serialize(tuple).equals(binary);
  }
}
