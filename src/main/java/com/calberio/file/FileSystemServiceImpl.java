package com.calberio.file;

import android.util.Log;

import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.callback.DownLoadBack;
import com.calberio.utils.FileType;
import com.calberio.utils.MimeType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

public class FileSystemServiceImpl implements FileSystemService {

	/**
	 * The device host is passed as the first NtlmPasswordAuthentication argument, which jcifs
	 * treats as the domain.
	 */
	NasDevice nas = SingletonSetting.getInstance().getCurrentDevice();

	NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(nas
			.getHost(), SingletonSetting.getInstance().getUserName(),
			SingletonSetting.getInstance().getPassWord());
	/**
	 * Bytes copied since the last public copy call reset it to 0; getCopyedSize returns it so a
	 * caller can poll progress.
	 */
	private long copyed_size = 0;

	// name of the file currently being copied / deleted
	String currentCopyFileName = null;
	String currentDeleteFileName = null;

	private void copyedSizeAppend(long size) {
		copyed_size += size;
	}

	@Override
	public long getCopyedSize() {
		return copyed_size;
	}

	/**
	 * Server-to-server copy through jcifs copyTo; the destination here is the full target path,
	 * not a folder. The size is added only after copyTo returns, so progress jumps from 0 to the
	 * source length in one step. Returns 0 on success and -1 otherwise.
	 */
	private int copy(SmbFile srcfile, SmbFile destFile) {
		if (srcfile == null || destFile == null) {
			return -1;
		}

		if (srcfile.equals(destFile)) {
			return -1;
		}

		// An SmbException from this first exists check is only printed; the next block checks
		// exists again before copying.
		try {
			if (!srcfile.exists()) {
				return -1;
			}
		} catch (SmbException e1) {
			e1.printStackTrace();
		}

		try {
			if (srcfile.exists() && srcfile.canRead()) {

				currentCopyFileName = srcfile.getName();

				srcfile.copyTo(destFile);
				copyedSizeAppend(srcfile.length());

				return 0;
			}
		} catch (SmbException e) {
			e.printStackTrace();
			Log.i("smb", "copy 1e ->" + e.getMessage());
		}

		return -1;
	}

	/**
	 * Local-to-local copy where destFile is the folder that receives the item, for example
	 * /a/b.txt into /c becomes /c/b.txt. Folders recurse into destFile/<source name>, and only the
	 * file branch calls mkdirs, so an empty source folder creates nothing at the destination.
	 */
	private int copy(File srcfile, File destFile) {

		if (srcfile == null || destFile == null) {
			return -1;
		}

		if (srcfile.equals(destFile)) {
			return -1;
		}

		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			if (srcfile.exists() && srcfile.canRead()) {

				// The destination must be a folder to hold the copy, so an existing regular file
				// there is rejected.
				if (destFile.exists() && destFile.isFile()) {
					return -1;
				}
				if (srcfile.isFile()) {
					if (!destFile.exists()) {
						destFile.mkdirs();
					}
					currentCopyFileName = srcfile.getName();

					in = new FileInputStream(srcfile);
					out = new FileOutputStream(new File(destFile
							.getAbsolutePath()
							+ "/" + srcfile.getName()));

					// Data moves in 1024-byte chunks, and each chunk is counted right away, so
					// copyed_size grows while a large file is still being written.
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						copyedSizeAppend(len);
					}

					in.close();
					out.close();
				}
				else if (srcfile.isDirectory()) {
					File[] fs = srcfile.listFiles();
					// listFiles returns null when the folder cannot be listed, which would throw
					// here. A failed child makes the folder copy return -1.
					int result = 0;
					for (File f : fs) {
						if (copy(f, new File(destFile.getAbsoluteFile() + "/"
								+ srcfile.getName())) != 0) {
							result = -1;
						}
					}
					return result;
				}

				return 0;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Download from the share into a local folder, with the same layout as the local copy: remote
	 * "a.txt" into /sdcard/x is written as /sdcard/x/a.txt. Returns 0 when every file arrived and
	 * -1 when any step or child failed.
	 */
	private int copy(SmbFile srcfile, File destFile) {
		int result = 0;
		if (srcfile == null || destFile == null) {
			return -1;
		}

		try {
			if (!srcfile.exists() || !srcfile.canRead()) {
				return -1;
			}
		} catch (SmbException e) {
			e.printStackTrace();
			return -1;
		}

		// Rejects a destination that is a regular file, before any folder is created.
		if (destFile.exists() && destFile.isFile()) {
			return -1;
		}

		currentCopyFileName = srcfile.getName();

		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		try {

			// mkdirs runs before the type check, so destFile exists even when the source is a
			// folder whose children then go one level deeper.
			if (!destFile.exists()) {
				destFile.mkdirs();
			}
			if (srcfile.isFile()) {

				in = new BufferedInputStream(new SmbFileInputStream(srcfile));
				out = new BufferedOutputStream(new FileOutputStream(new File(
						destFile.getAbsoluteFile() + "/" + srcfile.getName())));

				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					copyedSizeAppend(len);
				}
			}
			else if (srcfile.isDirectory()) {
				SmbFile[] files = srcfile.listFiles();

				for (int i = 0; i < files.length; i++) {

					// jcifs expects folder URLs to end with "/", so the slash is added before the
					// child is rebuilt from its path with auth.
					String f = files[i].getPath();
					if (files[i].isDirectory() && !files[i].getPath().endsWith("/")) {
						f += "/";
					}
					// Each child is copied into destFile/<srcfile name>/, so a remote folder "a"
					// downloaded to "/sdcard/x" lands as "/sdcard/x/a/...". A failed child makes
					// the directory report -1.
					if (copy(new SmbFile(f, auth), new File(destFile
							.getAbsoluteFile()
							+ "/" + srcfile.getName() + "/")) != 0) {
						result = -1;
					}
				}
			}
		} catch (SmbException e) {
			e.printStackTrace();
			Log.i("smb", "copy 1e ->" + e.getMessage());
			return -1;
		} catch (MalformedURLException e) {
			Log.i("smb", "copy 2e ->" + e.getMessage());
			e.printStackTrace();
			return -1;
		} catch (UnknownHostException e) {
			Log.i("smb", "copy 3e ->" + e.getMessage());
			e.printStackTrace();
			return -1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}

		try {
			// Fixed 100 ms pause after each copy that gets this far, including each recursive
			// child, so large folder trees take noticeably longer.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Stays 0 unless a child copy failed; failures in the method itself have already returned
		// -1.
		return result;
	}

	/*
	 * 实现下载的返回值（0：复制完成，-1 复制失败）
	 */

	private int copy(SmbFile srcfile, File destFile, DownLoadBack loadback) {
		// Follows the same steps as the two-argument download, and its folder children recurse
		// through that two-argument overload, so only the top-level call goes through this one.
		int result = 0;
		if (srcfile == null || destFile == null) {
			return -1;
		}

		try {
			if (!srcfile.exists() || !srcfile.canRead()) {
				return -1;
			}
		} catch (SmbException e) {
			e.printStackTrace();
			return -1;
		}

		if (destFile.exists() && destFile.isFile()) {
			return -1;
		}

		currentCopyFileName = srcfile.getName();

		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		try {

			if (!destFile.exists()) {
				destFile.mkdirs();
			}
			if (srcfile.isFile()) {

				in = new BufferedInputStream(new SmbFileInputStream(srcfile));
				out = new BufferedOutputStream(new FileOutputStream(new File(
						destFile.getAbsoluteFile() + "/" + srcfile.getName())));

				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					copyedSizeAppend(len);
				}
			}
			else if (srcfile.isDirectory()) {
				SmbFile[] files = srcfile.listFiles();

				for (int i = 0; i < files.length; i++) {

					String f = files[i].getPath();
					if (files[i].isDirectory() && !files[i].getPath().endsWith("/")) {
						f += "/";
					}
					// Children go to the two-argument download, copied into destFile/<srcfile
					// name>/.
					if (copy(new SmbFile(f, auth), new File(destFile
							.getAbsoluteFile()
							+ "/" + srcfile.getName() + "/")) != 0) {
						result = -1;
					}
				}
			}
		} catch (SmbException e) {
			e.printStackTrace();
			Log.i("smb", "copy 1e ->" + e.getMessage());
			return -1;
		} catch (MalformedURLException e) {
			Log.i("smb", "copy 2e ->" + e.getMessage());
			e.printStackTrace();
			return -1;
		} catch (UnknownHostException e) {
			Log.i("smb", "copy 3e ->" + e.getMessage());
			e.printStackTrace();
			return -1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}

		try {
			// Same fixed 100 ms pause as the two-argument download.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// 0 when every child succeeded, otherwise -1; the public caller passes this value to the
		// callback.
		return result;
	}

	/**
	 * Upload from a local path into a remote folder: a local file is written as destFile path +
	 * "/" + its name. Folders recurse with destFile/<source name>/ as the new remote folder, and
	 * the remote folder is created only when a file is about to be written into it.
	 */
	private int copy(File srcfile, SmbFile destFile) {
		int result = 0;
		if (srcfile == null || destFile == null) {
			return -1;
		}

		if (!srcfile.exists() || !srcfile.canRead()) {
			return -1;
		}

		try {
			if (destFile.exists() && destFile.isFile()) {
				return -1;
			}
		} catch (SmbException e) {
			e.printStackTrace();
			return -1;
		}

		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		if (srcfile.isFile()) {
			try {
				if (!destFile.exists()) {
					destFile.mkdirs();
				}
			} catch (SmbException e) {
				e.printStackTrace();
				return -1;
			}
			try {

				// The name is set only for files, so during a folder upload it shows the last file
				// started.
				currentCopyFileName = srcfile.getName();

				in = new BufferedInputStream(new FileInputStream(srcfile));
				// The target SmbFile is built with auth so the write uses the share credentials.
				out = new BufferedOutputStream(new SmbFileOutputStream(
						new SmbFile(destFile.getPath() + "/"
								+ srcfile.getName(), auth)));

				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					copyedSizeAppend(len);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return -1;
			} catch (SmbException e) {
				e.printStackTrace();
				Log.i("smb", "copy e ->" + e.getMessage());
				return -1;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.i("smb", "copy 1e ->" + e.getMessage());
				return -1;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				Log.i("smb", "copy 2e ->" + e.getMessage());
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}
			}
		} else if (srcfile.isDirectory()) {
			File[] files = srcfile.listFiles();

			for (int i = 0; i < files.length; i++) {

				// Each child is recursed with its own path as a new File, and a failed child marks
				// the whole folder as -1 while the loop continues.
				String f = files[i].getPath();
				if (files[i].isDirectory() && !files[i].getPath().endsWith("/")) {
					f += "/";
				}
				try {
					if (copy(new File(f), new SmbFile(destFile.getPath()
							+ "/" + srcfile.getName() + "/", auth)) != 0) {
						result = -1;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return -1;
				}
			}
		}

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return result;
	}

	private int copy(String srcfile, File destFile) {

		return -1;
	}

	private int copy(File srcfile, String destFile) {
		return -1;
	}

	@Override
	public int mkdirs(String path) {
		if (path == null) {
			return -1;
		}

		if (isSmbPath(path)) {
			try {
				SmbFile smbfile = new SmbFile(path, auth);
				if (!smbfile.exists()) {
					smbfile.mkdirs();
					return 0;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (SmbException e) {
				e.printStackTrace();
			}

		} else {
			File f = new File(path);
			if (!f.exists()) {
				if (f.mkdirs()) {
					return 0;
				}
			}
		}

		return -1;
	}

	@Override
	public String getCurrentCopyFileName() {
		return this.currentCopyFileName;
	}

	@Override
	public String getCurrentDeleteFileName() {
		return this.currentDeleteFileName;
	}

	@Override
	public int mkdir(String path) {
		if (path == null) {
			return -1;
		}

		if (isSmbPath(path)) {

			try {
				SmbFile smbfile = new SmbFile(path, auth);
				if (smbfile.exists()) {
					return 0;
				}
				// A path that does not exist yet is created; a failed mkdir throws and falls
				// through to -1.
				smbfile.mkdir();
				return 0;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (SmbException e) {
				e.printStackTrace();
			}

		} else {
			File f = new File(path);
			if (f.exists()) {
				return 0;
			}
			if (f.mkdir()) {
				return 0;
			}
		}

		return -1;
	}

	public boolean isSmbPath(String path) {
		if (path == null) {
			return false;
		}

		return path.startsWith("smb://") ? true : false;
	}

	@Override
	public int copy(String srcPath, String destPath) {

		copyed_size = 0;

		int tag = 0;
		if (srcPath == null || destPath == null) {
			return -1;
		}

		if (!destPath.endsWith("/")) {
			destPath += "/";
		}

		if (srcPath.startsWith("smb://") && destPath.startsWith("smb://")) {

			SmbFile src;
			try {
				src = new SmbFile(srcPath, auth);
				tag = copy(src, new SmbFile(destPath + src.getName(), auth));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				tag = -1;
			}

		} else if (srcPath.startsWith("/") && destPath.startsWith("/")) {
			// The local, download and upload overloads receive the destination folder itself and
			// add the source name on their own.
			tag = copy(new File(srcPath), new File(destPath));
		} else if (srcPath.startsWith("smb://") && destPath.startsWith("/")) {
			try {
				tag = copy(new SmbFile(srcPath, auth), new File(destPath));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				tag = -1;
			}

		} else if (srcPath.startsWith("/") && destPath.startsWith("smb://")) {
			try {
				tag = copy(new File(srcPath), new SmbFile(destPath, auth));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				tag = -1;
			}

		} else if (srcPath.startsWith("/") == false
				&& srcPath.startsWith("smb://") == false
				&& destPath.startsWith("/")) {
			// A source that is neither SMB nor absolute goes to the String overload, which returns
			// -1.
			tag = copy(srcPath, new File(destPath));

		} else if (srcPath.startsWith("/") && destPath.startsWith("/") == false
				&& destPath.startsWith("smb://") == false) {
			tag = copy(new File(srcPath), destPath);
		}

		// Cleared after every call so getCurrentCopyFileName returns null while no copy is
		// running.
		currentCopyFileName = null;
		return tag;
	}

	@Override
	public void copy(String srcPath, String destPath, DownLoadBack loadback) {

		copyed_size = 0;

		if (srcPath.startsWith("smb://") && destPath.startsWith("/")) {
			try {
				int result = copy(new SmbFile(srcPath, auth), new File(destPath),
						loadback);
				loadback.DownLoadresult(result);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				loadback.DownLoadresult(-1);
			}
		}
		currentCopyFileName = null;

	}

	private void copySize() {
	}

	@Override
	public int copy(List<String> srcList, String destPath) {

		if (srcList == null || srcList.isEmpty() || destPath == null) {
			return -1;
		}

		int flag = 0;
		for (String path : srcList) {
			flag = copy(path, destPath);
		}

		return flag;
	}

	@Override
	public int delete(String path) {
		if (path == null) {
			return -1;
		}
		if (path.startsWith("smb://")) {

			try {
				SmbFile sm = new SmbFile(path, auth);
				// The name is shown only while the jcifs delete call runs and is cleared once it
				// returns.
				currentDeleteFileName = sm.getName();
				sm.delete();
				currentDeleteFileName = null;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.i("smb", "delete 2e -> " + e.getMessage());
				return -1;
			} catch (SmbException e) {
				Log.i("smb", "delete 1e -> " + e.getMessage());
				e.printStackTrace();
				return -1;
			}
		} else if (path.startsWith("/")) {
			File fe = new File(path);

			if (fe.isDirectory()) {
				for (File f : fe.listFiles()) {
					delete(f.getPath());
				}
				fe.delete();

			} else if (fe.isFile()) {
				currentDeleteFileName = fe.getName();
				fe.delete();
			}
		}
		
		// Nested calls also reach this line, so during a recursive local delete the name is
		// cleared after each child.
		currentDeleteFileName = null;
		return 0;
	}

	@Override
	public int delete(List<String> list) {

		int flag = 0;

		for (String path : list) {

			flag = delete(path);

			if (flag != 0) {
				return flag;
			}
		}

		return flag;
	}

	@Override
	public int mv(String srcPath, String destPath) {
		int flag = copy(srcPath, destPath);
		if (flag == 0) {
			flag = delete(srcPath);
			flag = flag != 0 ? flag : 0;
		}
		return flag;
	}

	@Override
	public int mv(List<String> srcList, String destPath) {

		if (srcList == null || destPath == null || srcList.isEmpty()) {
			return -1;
		}

		int flag = 0;
		for (String path : srcList) {
			flag = mv(path, destPath);
			if (flag != 0) {
				return flag;
			}
		}

		return flag;
	}

	@Override
	public int mkfile(String path) {
		return 0;

	}

	/**
	 * Lists the direct children of an SMB folder as NasFile entries with name, path and type. A
	 * file, a missing or unreadable path, or a non-SMB path gives an empty list, while an SMB
	 * error gives null, so callers can tell "nothing there" from "could not read".
	 */
	private List<NasFile> get_smb_file(String path) {
		if (path == null) {
			return null;
		}

		List<NasFile> list = new ArrayList<NasFile>();

		if (isSmbPath(path)) {
			try {
				SmbFile sm = new SmbFile(path, auth);
				if (sm.exists() && sm.canRead()) {
					if (sm.isDirectory()) {
						for (SmbFile s : sm.listFiles()) {
							NasFile kifile = new NasFile();
							kifile.setName(s.getName());
							kifile.setPath(s.getPath());

							if (s.isDirectory()) {
								kifile.setFileType(FileType.DIR);
							} else if (s.isFile()) {

								// File types come from MimeType using the path, and folders are
								// marked DIR before that test.
								FileType type = MimeType.getFileType(s.getPath());
								kifile.setFileType(type);
							}

							list.add(kifile);
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.i("smb", "get_smb_file 1e -> " + e.getMessage());
				return null;
			} catch (SmbException e) {
				e.printStackTrace();
				Log.i("smb", " get_smb_file 2e -> " + e.getMessage());
				return null;
			}

		}
		return list;
	}

	/**
	 * Local counterpart of get_smb_file: an empty list for a file, a missing or unreadable path,
	 * and no exception handling of its own.
	 */
	private List<NasFile> get_local_file(String path) {
		if (path == null) {
			return null;
		}

		List<NasFile> list = new ArrayList<NasFile>();

		File file = new File(path);
		if (file.exists() && file.canRead()) {
			if (file.isDirectory()) {
				for (File f : file.listFiles()) {

					NasFile kifile = new NasFile();
					kifile.setName(f.getName());
					kifile.setPath(f.getPath());
					if (f.isDirectory()) {
						kifile.setFileType(FileType.DIR);
					} else if (f.isFile()) {
						FileType type = MimeType.getFileType(f.getPath());

						kifile.setFileType(type);
					}

					list.add(kifile);

				}
			}

		}

		return list;
	}

	/**
	 * Returns null for a null path; otherwise the list from the matching helper, which can itself
	 * be null for SMB errors.
	 */
	@Override
	public List<NasFile> getFile(String path) {

		if (path == null) {
			return null;
		}

		List<NasFile> list = new ArrayList<NasFile>();

		if (isSmbPath(path)) {
			list = get_smb_file(path);
		} else {
			list = get_local_file(path);
		}

		return list;

	}

	/**
	 * Sums file lengths recursively, one call per file or folder, and each call pauses 50 ms. A
	 * folder holding 20 files makes 21 calls, so it takes at least 21 × 50 ms = 1.05 s. An SMB
	 * error is logged, and the total so far is kept.
	 */
	public long getFileSize(String path) {

		long l = 0;
		if (isSmbPath(path)) {
			try {
				SmbFile smbFile = new SmbFile(path, auth);
				if (smbFile.exists()) {
					if (smbFile.isFile()) {
						l += smbFile.length();
					} else if (smbFile.isDirectory()) {
						for (SmbFile f : smbFile.listFiles()) {
							l += getFileSize(f.getPath());
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.i("smb", "getFileSize 1e -> " + e.getMessage());
			} catch (SmbException e) {
				e.printStackTrace();
				Log.i("smb", "getFileSize 2e -> " + e.getMessage());
			}

		}

		else {
			File file = new File(path);
			if (file.exists()) {
				if (file.isFile()) {
					l += file.length();
				} else if (file.isDirectory()) {
					// Child names from list() are joined to the parent File to rebuild full paths
					// for the recursive call.
					for (String f : file.list()) {
						l += getFileSize(new File(file, f).getPath());
					}
				}

			}
		}

		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return l;
	}

	@Override
	public long getTotalSize(List<String> list) {

		long total = 0;
		for (String path : list) {
			total += getFileSize(path);
		}

		return total;
	}
}
