/*
 * Plain mutable record of an owner, a config entry, a name, a label and six boolean flags, with no
 * logic.
 */
package unnamed;

public final class ConfigState {

  public OwnerInfo owner;

  public ConfigEntry config;

  public String name;

  public String label;

  public boolean isDirty;

  public boolean isEnabled;

  public boolean isCached;

  public boolean isReady;

  public boolean isVisible;

  public boolean isLocked;

}
