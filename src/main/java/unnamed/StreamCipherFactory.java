/*
 * Base for stream ciphers that builds decrypting and encrypting streams. Both stream methods wrap
 * the given stream together with this factory and the byte array. Subclasses supply the cipher,
 * the engine, and the IV, key, segment and tag sizes through the abstract methods.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;

public abstract class StreamCipherFactory
  implements EncryptedStreamProvider
{
  @Override
  public final InputStream newDecryptingStream(InputStream paramInputStream, byte[] paramArrayOfByte)
  {
    return new DecryptingInputStream(this, paramInputStream, paramArrayOfByte);
  }
  
  @Override
  public final OutputStream newEncryptingStream(FileOutputStream paramFileOutputStream, byte[] paramArrayOfByte)
    throws IOException, InvalidKeyException
  {
    // Encryption needs a FileOutputStream, while decryption takes any InputStream; building the
    // output stream may throw IOException or InvalidKeyException.
    return new EncryptingOutputStream(this, paramFileOutputStream, paramArrayOfByte);
  }
  
  public abstract StreamCipher createCipher(byte[] paramArrayOfByte)
    throws InvalidKeyException;
  
  public abstract CipherEngine getCipherEngine();
  
  public abstract int getIvSize();
  
  public abstract int getKeySize();
  
  public abstract int getSegmentSize();
  
  public abstract int getTagSize();
}
