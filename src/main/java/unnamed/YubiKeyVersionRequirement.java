package unnamed;

/** Requirement that limits the set of compatible YubiKey device versions. */
public final class YubiKeyVersionRequirement extends BaseRequirement {

  public final DeviceVersion version;

  public YubiKeyVersionRequirement(String featureName, int major, int minor) {
    super(featureName);
    // Micro is fixed at 0. For example, (5, 2) requires 5.2.0 or later.
    this.version = new DeviceVersion(DeviceVersion.checkByte(major), DeviceVersion.checkByte(minor), DeviceVersion.checkByte(0));
  }

  @Override
  public final boolean isSupportedBy(DeviceVersion version) {
    if (version.major == 0) {
      // A major version of 0 is treated as compatible
      return true;
    }
    return version.compare(this.version.major, this.version.minor, this.version.micro) >= 0;
  }

  @Override
  public final String describe() {
    return (String) name + " requires YubiKey " + version + " or later";
  }
}
