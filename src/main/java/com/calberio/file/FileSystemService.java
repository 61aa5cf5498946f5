/*
 * Declares path-based file operations: folder listing, delete, file and directory creation, move
 * and copy for one or many paths, plus progress queries for the current copy or delete name,
 * copied bytes and total size.
 */
package com.calberio.file;

import com.calberio.callback.DownLoadBack;

import java.util.List;

public interface FileSystemService {
	public List<NasFile> getFile(String folder);

	public int delete(String path);

	public int delete(List<String> paths);

	public int mkfile(String path);

	public int mv(String source, String dest);

	public int mv(List<String> sources, String dest);

	public String getCurrentCopyFileName();

	public void copy(String source, String dest, DownLoadBack callBack);

	public int copy(String source, String dest);

	public int copy(List<String> sources, String dest);

	public String getCurrentDeleteFileName();
	public long getCopyedSize();

	public long getTotalSize(List<String> sources);

	public int mkdir(String path);

	public int mkdirs(String path);
}
