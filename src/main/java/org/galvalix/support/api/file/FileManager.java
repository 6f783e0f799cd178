/*
 * Fetches or deletes files by id lists, and creates a file from an existing path.
 */
package org.galvalix.support.api.file;

import java.util.List;

public interface FileManager {
    public List<FileInfo> getFiles(List<Integer> fileIdList);
    public FileInfo createFile(String originalPath);
    public int deleteFiles(List<Integer> fileIdList);
}
