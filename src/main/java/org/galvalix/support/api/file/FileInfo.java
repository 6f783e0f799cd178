/*
 * Read-only view of one managed file: id, size, absolute path.
 */
package org.galvalix.support.api.file;

public interface FileInfo {
    public int getId();
    public long getSize();
    public String getAbsolutePath();
}
