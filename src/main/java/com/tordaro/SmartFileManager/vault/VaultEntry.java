/*
 * Holds one vault index record as plain public fields, with a no-argument constructor for creating
 * an empty record before its fields are set, such as when the index JSON is read.
 */
package com.tordaro.SmartFileManager.vault;

public class VaultEntry {
    public String id;
    public String originalName;
    public long size;
    public long addedAt;
    public String mimeType;

    public VaultEntry() {}

    public VaultEntry(String id, String originalName, long size, long addedAt, String mimeType) {
        this.id = id;
        this.originalName = originalName;
        this.size = size;
        this.addedAt = addedAt;
        this.mimeType = mimeType;
    }
}
