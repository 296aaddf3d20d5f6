/*
 * Hands out its file only once: the first getFile call returns it, and every later call returns
 * null.
 */
package unnamed;

import java.io.File;

public final class OneShotFileSupplier
  extends FileSource
{
  public boolean consumed;
  
  public OneShotFileSupplier(File paramFile)
  {
    super(paramFile);
  }
  
  @Override
  public final File getFile()
  {
    if (consumed) {
      return null;
    }
    consumed = true;
    return file;
  }
}
