package clientserver;

import java.io.Serializable;

/** The bytes of one class file pushed with an agent. */
public class ByteArray implements Serializable {
  public byte[] bytes;

  public ByteArray(byte[] bytes) {
    this.bytes = bytes;
  }
}
