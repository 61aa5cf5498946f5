/*
 * Wraps a java.io.File as a FileItem, offering each operation both as a direct call and as a
 * callback form that runs on the caller's thread and reports through ActionCallBack. Child items
 * are kept in the inherited list, filled once by listFiles() and reused until a caller clears it.
 * Sizes, deletion and the callback listings all read that cache.
 */
package com.calberio.file;

import com.calberio.callback.ActionCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;

public class LocalFileItem extends FileItem implements Serializable{
	private static final long serialVersionUID = 2742504582327906758L;
	File file = null;

	public LocalFileItem(File f) {
		file = f;
		path = f.getAbsolutePath();
	}

	/**
	 * A null path or one not starting with "/" leaves both path and file unset.
	 */
	public LocalFileItem(String path) {
		if (path == null || !path.startsWith("/")) {
			return;
		}
		this.path = path;
		file = new File(path);
	}

	public File getFile() {
		return file;
	}

	@Override
	public void listFiles(final ActionCallBack acb) {
		listFiles(acb, true);
	}
	
	@Override
	public void listFiles(final ActionCallBack acb,boolean iscache) {
		// With a filled cache and iscache set, the callback first receives the cached list; the
		// list is then cleared, rebuilt from disk and delivered again.
		if(!list.isEmpty() && iscache){
			acb.onFinished(list);
		}
		acb.onProcessing(this);
		this.list.clear();
		listFiles();
		acb.onFinished(list);
	}

	@Override
	public void getSize(ActionCallBack acb) {
		acb.onProcessing(this);
		acb.onFinished(getSize());
	}

	@Override
	public void isDir(ActionCallBack acb) {
		acb.onFinished(isDir());
	}

	@Override
	public void exist(ActionCallBack acb) {
		acb.onFinished(exist());
	}

	@Override
	public void mkDirs(String dirName, ActionCallBack acb) {
		acb.onProcessing(this);
		File fileDir = new File(this.path + "/" + dirName + "/");
		fileDir.mkdirs();
		listFiles(false);
		acb.onFinished(null);
	}

	@Override
	public void mkSubDirs(String subDirName, ActionCallBack acb) {
		File f = new File(file.getAbsoluteFile()+"/"+subDirName);
		f.mkdirs();
		acb.onFinished(null);
	}


	/**
	 * Children are deleted through new items with a null callback. The callback runs once the
	 * file or directory has been deleted.
	 */
	public void detele(ActionCallBack acb

	) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			String[] files = file.list();
			for (int i = 0; i < files.length; i++) {
				new LocalFileItem(path + "/" + files[i]).detele(null);
			}
			// The directory is removed only after its children, since File.delete cannot remove a
			// non-empty directory.
			file.delete();
			if (acb != null)
				acb.onFinished(null);
			return;
		}
		file.delete();
		if (acb != null)
			acb.onFinished(null);
	}

	@Override
	public void rename(String name, ActionCallBack acb) {
		rename(name);
		if (acb != null)
			acb.onFinished(null);
	}

	@Override
	public void rename(String name) {
		if (file == null || !file.exists() || name == null || name.equals("")) {
			return;
		}
		// The new name stays in the same parent directory, so renaming /a/b.jpg to c.jpg targets
		// /a/c.jpg.
		String newPath = file.getParentFile().getAbsolutePath() + "/" + name;
		file.renameTo(new File(newPath));
	}

	@Override
	public void lastModified(ActionCallBack acb) {
		acb.onProcessing(this);
		if (file != null) {
			acb.onFinished(file.lastModified());
		}
	}

	@Override
	public void forceListFiles(ActionCallBack acb) {
		listFiles(acb, false);
	}

	@Override
	public void moveTo(LocalFileItem localFileItem, ActionCallBack acb) {
		
	}

	@Override
	public void moveTo(String destDirectory, ActionCallBack acb) {
		
	}
	
	@Override
	public long getSize() {
		long totalSize = 0;
		if (file != null) {
			if (!file.isDirectory()) {
				totalSize = file.length();
			} else {
				// Directory sizes add up every descendant file through the cached listings: a
				// folder with 10 and 20 byte files plus a subfolder holding 5 bytes gives 35.
				for (FileItem f : listFiles()) {
					totalSize += f.getSize();
				}
			}
		} else {
			totalSize = 0;
		}
		return totalSize;
	}

	@Override
	public long lastModified() {
		return file != null ? file.lastModified() : 0;
	}

	@Override
	public synchronized List<FileItem> listFiles() {
		// A non-empty cache is returned as is, so changes on disk show only after the list is
		// cleared, as the callback listing does.
		if(!list.isEmpty()){
			return list;
		}
		list.clear();
		if (file.exists() && file.canRead() && file.isDirectory()) {
			for (File f : file.listFiles()) {
				FileItem localfile = new LocalFileItem(f);
				localfile.setParent(this);
				list.add(localfile);
			}
		}
		return list;
	}

	public boolean isDir() {
		return file.isDirectory();
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public String getRelativePath() {
		String path = null;
		try {
			// Resolves to the canonical absolute path; on IOException the path as given to File is
			// used instead.
			path = file.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
			path = file.getPath();
		}
		return path;
	}

	public boolean exist() {
		return file.exists();
	}

	@Override
	public void mkDirs() {
		File fileDir = new File(this.path + "/");
		fileDir.mkdirs();
	}

	@Override
	public void detele() {
		if(file.exists()){
			if(file.isDirectory()){
				// Children come from the cached listing and are removed before the directory
				// itself.
				List<FileItem> listFiles = listFiles();
				for(int i =0;i<listFiles.size();i++ ){
					listFiles.get(i).detele();
				}
			}
			file.delete();
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return new FileOutputStream(file);
	}

	@Override
	public FileItem getChildItem(String name) {
		if (isFile())
			return null;
		// Child items are built by joining with "/", and the string constructor keeps them only if
		// this path is absolute.
		String childPath = getPath() + "/" + name;
		FileItem childItem = new LocalFileItem(childPath);
		return childItem;
	}
}
