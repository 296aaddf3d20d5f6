/*
 * Exposes a BufferedSource as a java.io.InputStream, backed either by a plain Buffer (kind 0) or
 * by a RealBufferedSource (any other kind) that refills its own buffer from an upstream source.
 * For the real source, every read, available and transfer call first checks the closed flag. It
 * asks upstream for up to 8192 bytes only when the buffer is empty, then serves bytes from the
 * buffer. A plain Buffer never refills, so it reports end of stream once drained.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BufferedSourceInputStream extends InputStream {
   public final int kind;     // 0 = Buffer-backed, 1 = RealBufferedSource-backed
   public final BufferedSource source;

   @Override
   public final int read(byte[] sink, int offset, int byteCount) {
      int kind = this.kind;
      BufferedSource source = this.source;
      int result;
      switch(kind) {
         case 0:
            result = ((Buffer)source).read(sink, offset, byteCount);
            break;
         default:
            RealBufferedSource realSource = (RealBufferedSource)source;
            Buffer buffer = realSource.buffer;
            if (realSource.closed) {
               CompositeCallbacks.throwIoException("closed");
               return 0;
            }

            // Validates offset and byteCount against sink.length before touching the buffer, so a
            // bad range is rejected even when no data would be read.
            LogHelper.checkOffsetAndCount(sink.length, offset, (long)byteCount);
            // Refills only an empty buffer. A -1 from upstream with nothing buffered means end of
            // stream, while a partly filled buffer is served without waiting for more.
            if (buffer.size == 0L && realSource.source.read(buffer, 8192L) == -1L) {
               return -1;
            }

            result = buffer.read(sink, offset, byteCount);
         }

      return result;
   }

   public BufferedSourceInputStream(BufferedSource source, int kind) {
      super();
      this.kind = kind;
      this.source = source;
   }

   private final void clearState() {
   }

   @Override
   public final int available() {
      int kind = this.kind;
      BufferedSource source = this.source;
      int result;
      switch(kind) {
         case 0:
            Buffer buffer = (Buffer)source;
            // Reports only bytes already buffered, capped at Integer.MAX_VALUE because size is a
            // long; for example, 3,000,000,000 buffered bytes report 2147483647.
            result = (int)Math.min(buffer.size, 2147483647L);
            break;
         default:
            RealBufferedSource realSource = (RealBufferedSource)source;
            if (realSource.closed) {
               CompositeCallbacks.throwIoException("closed");
               return 0;
            }

            result = (int)Math.min(realSource.buffer.size, 2147483647L);
         }

      return result;
   }

   @Override
   public final void close() {
      // Closing a plain Buffer does nothing; only the real source is closed.
      switch(this.kind) {
         case 0:
            break;
         default:
            ((RealBufferedSource)this.source).close();
      }

   }

   @Override
   public final int read() {
      int kind = this.kind;
      BufferedSource source = this.source;
      int result = -1;
      switch(kind) {
         case 0:
            Buffer buffer = (Buffer)source;
            if (buffer.size > 0L) {
               // Masks with 255 so bytes come back as 0 to 255, for example byte -1 reads as 255,
               // which leaves -1 free to mean end of stream.
               result = buffer.readByte() & 255;
            }

            return result;
         default:
            RealBufferedSource realSource = (RealBufferedSource)source;
            Buffer sourceBuffer = realSource.buffer;
            if (realSource.closed) {
               CompositeCallbacks.throwIoException("closed");
               return 0;
            }

            if (sourceBuffer.size != 0L || realSource.source.read(sourceBuffer, 8192L) != -1L) {
               result = sourceBuffer.readByte() & 255;
            }

            return result;
      }
   }

   @Override
   public final String toString() {
      int kind = this.kind;
      BufferedSource source = this.source;
      return kind != 0 ? (RealBufferedSource)source + ".inputStream()" : (Buffer)source + ".inputStream()";
   }

   @Override
   public long transferTo(OutputStream out) throws IOException {
      switch(this.kind) {
         case 1:
            RealBufferedSource realSource = (RealBufferedSource)this.source;
            Buffer buffer = realSource.buffer;
            if (realSource.closed) {
               CompositeCallbacks.throwIoException("closed");
               return 0L;
            }

            long total = 0L;

            // Loops until upstream is exhausted, refilling the empty buffer on each pass and
            // writing out whatever it holds before the next read.
            while(buffer.size != 0L || realSource.source.read(buffer, 8192L) != -1L) {
               // Takes the whole buffered amount for this pass and adds it to total up front; the
               // inner loop then walks the segments until that many bytes are written.
               long remaining = buffer.size;
               total += remaining;
               LogHelper.checkOffsetAndCount(remaining, 0L, remaining);
               Segment segment = buffer.head;

               while(remaining > 0L) {
                  segment.getClass();
                  // Writes at most one segment's unread span, from pos to limit, straight from its
                  // backing array with no intermediate copy.
                  int count = (int)Math.min(remaining, (long)(segment.limit - segment.pos));
                  out.write(segment.data, segment.pos, count);
                  segment.pos += count;
                  buffer.size -= (long)count;
                  remaining -= (long)count;
                  if (segment.pos == segment.limit) {
                     // segment fully written: unlink it and return it to the pool
                     Segment next = segment.pop();
                     buffer.head = next;
                     SegmentPool.recycle(segment);
                     segment = next;
                  }
               }
            }

            return total;
         default:
            // A Buffer-backed stream uses the default InputStream.transferTo, which copies through
            // read(byte[], int, int).
            return super.transferTo(out);
      }
   }

}
