/*
 * Presents a file or directory on an SMB share as a FileItem, backed by a jcifs SmbFile plus NTLM
 * credentials. Each instance keeps a path, a lazily built SmbFile and an auth object, which by
 * default is built from SingletonSetting when the object is created. Blocking network work is
 * wrapped in a Callable and run through ThreadManager.syncNetwork, whose return value feeds the
 * plain getters. The callback variants call onProcessing, do the work synchronously, then call
 * onFinished. Child listings are cached in the inherited list field, and listFiles refills it only
 * when it is empty or a caller asks to bypass the cache.
 */
package com.calberio.file;

import com.calberio.SingletonSetting;
import com.calberio.callback.ActionCallBack;
import com.calberio.utils.ThreadManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.List;
import java.util.concurrent.Callable;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class SMBFileItem extends FileItem implements Serializable {

    private static final long serialVersionUID = 2401479301185838187L;
    SmbFile file = null;
    /**
     * Field initializers run before any constructor body, so this default comes from the current
     * settings and is replaced only by the four-argument constructor.
     */
    NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(
            SingletonSetting.getInstance().getIp(), SingletonSetting
            .getInstance().getUserName(), SingletonSetting
            .getInstance().getPassWord());

    public SmbFile getSmbFile() {
        return file;
    }

    @Override
    public void listFiles(final ActionCallBack acb) {
        listFiles(acb, true);
    }

    @Override
    public void listFiles(final ActionCallBack acb, boolean useCache) {
        // A cached but empty listing is treated like no cache, so an empty directory is fetched
        // again on every call. The clear below is required because listFiles() returns the
        // existing list without fetching whenever it is non-empty.
        if (list.isEmpty() || !useCache) {
            acb.onProcessing(this);
            this.list.clear();
            listFiles();
            acb.onFinished(list);
        } else {
            acb.onFinished(list);
        }
    }

    @Override
    public void getSize(final ActionCallBack acb) {
        acb.onProcessing(this);
        // getSize blocks until the network call returns, so the size is already computed when
        // onFinished receives it.
        acb.onFinished(getSize());
    }

    @Override
    public void isDir(final ActionCallBack acb) {
        // Unlike the other callback methods, onProcessing receives null here, not this item.
        acb.onProcessing(null);
        acb.onFinished(isDir());
    }

    @Override
    public void exist(final ActionCallBack acb) {
        acb.onProcessing(null);
        acb.onFinished(exist());
    }

    @Override
    public void moveTo(LocalFileItem localFileItem, final ActionCallBack acb) {

    }

    @Override
    public void moveTo(String destDirectory, final ActionCallBack acb) {

    }

    @Override
    public void detele(final ActionCallBack acb) {
        acb.onProcessing(this);
        detele();
        listFiles(false);
        // onFinished gets null, not a result, so callers cannot learn from it whether deletion
        // succeeded.
        acb.onFinished(null);

    }

    /**
     * The directory is created only when IP, user name and password are all set in
     * SingletonSetting, using fresh credentials from there rather than this item's auth; the
     * Callable returns false in every case, so the result is not a success flag.
     */
    @Override
    public void mkDirs(final String dirName, final ActionCallBack acb) {
        acb.onProcessing(this);
        ThreadManager.syncNetwork(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                SmbFile smbDir;
                try {
                    if (SingletonSetting.getInstance().getIp() != null
                            && SingletonSetting.getInstance().getUserName() != null
                            && SingletonSetting.getInstance().getPassWord() != null) {
                        NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(
                                SingletonSetting.getInstance().getIp(),
                                SingletonSetting.getInstance().getUserName(),
                                SingletonSetting.getInstance().getPassWord());
                        smbDir = new SmbFile(path + "/" + dirName, auth);
                        smbDir.mkdirs();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                return false;
            }
        });

        listFiles(false);
        acb.onFinished(null);
    }

    @Override
    public void mkSubDirs(String subDirName, ActionCallBack acb) {

    }


    public SMBFileItem(String path) {
        if (path != null && path.startsWith("smb://")) {
            this.path = path;
            try {
                this.file = new SmbFile(path, auth);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the given domain and credentials in place of the settings-based default for this item
     * and the SmbFile it opens.
     */
    public SMBFileItem(String path, String domain, String userName, String passWord) {
        if (path != null && path.startsWith("smb://")) {
            this.path = path;
            this.auth = new NtlmPasswordAuthentication(domain, userName, passWord);
            try {
                this.file = new SmbFile(path, auth);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps an existing SmbFile, taking its path from getPath; auth keeps the settings-based
     * default, which later child and rename operations use.
     */
    public SMBFileItem(SmbFile file) {
        if (file != null) {
            this.path = file.getPath();
            this.file = file;
        }
    }

    @Override
    public void lastModified(final ActionCallBack acb) {
        acb.onProcessing(this);
        acb.onFinished(lastModified());
    }

    /**
     * A file reports its length; a directory sums getSize over its cached children, so the total
     * is computed recursively. For example, a folder holding files of 10 and 20 bytes gives 30. An
     * SmbException stops the sum and returns what was added so far, and a null file gives 0.
     */
    @Override
    public long getSize() {
        return ThreadManager.syncNetwork(new Callable<Long>() {

            @Override
            public Long call() throws Exception {
                long totalSize = 0;
                if (file != null) {
                    try {
                        if (!file.isDirectory()) {
                            totalSize = file.length();

                        } else {
                            for (FileItem f : listFiles()) {
                                totalSize += f.getSize();
                            }
                        }
                    } catch (SmbException e) {
                        e.printStackTrace();
                    }

                    return totalSize;
                }
                return (long) 0;

            }
        });
    }


    /**
     * Returns 0 when there is no SmbFile or the server call fails.
     */
    @Override
    public long lastModified() {
        return ThreadManager.syncNetwork(new Callable<Long>() {

            @Override
            public Long call() throws Exception {
                if (file != null) {
                    try {
                        return file.lastModified();
                    } catch (SmbException e) {
                        e.printStackTrace();
                    }
                }
                return (long) 0;
            }
        });
    }


    /**
     * Synchronized so concurrent callers do not fill the shared list twice. The method returns the
     * list field itself, not the Callable's value: cached entries if any exist, otherwise freshly
     * listed children. Nothing is added unless the file exists, is readable and is a directory;
     * hidden entries are skipped. Errors are printed and leave a partial or empty list.
     */
    @Override
    public synchronized List<FileItem> listFiles() {
        // Captured because inside the anonymous Callable this refers to the Callable, while each
        // child needs this item as its parent.
        final SMBFileItem item = this;
        ThreadManager.syncNetwork(new Callable<List>() {

            @Override
            public List call() throws Exception {
                if (!list.isEmpty())
                    return list;
                else
                    list.clear();

                SMBFileItem fileItem;
                if (file == null) {
                    if (path != null && path.startsWith("smb://")) {
                        try {
                            if (auth != null) {
                                // Without credentials the SmbFile is opened with the
                                // single-argument constructor, so no explicit auth is passed.
                                file = new SmbFile(path, auth);
                            } else {
                                file = new SmbFile(path);
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            return list;
                        }
                    } else {
                        return list;
                    }

                }
                try {
                    if (file.exists() && file.canRead()) {
                        if (file.isDirectory()) {
                            try {
                                SmbFile[] listFiles = file.listFiles();
                                for (SmbFile f : listFiles) {
                                    if (f.isHidden()) {
                                        continue;
                                    }
                                    fileItem = new SMBFileItem(f);
                                    fileItem.setParent(item);
                                    list.add(fileItem);
                                }
                            } catch (SmbException e) {
                                e.printStackTrace();
                            }
                        } else {
                            return list;
                        }
                    }

                } catch (SmbException e) {
                    e.printStackTrace();
                }


                return list;
            }
        });
        return list;
    }

    @Override
    public boolean isDir() {
        Boolean syncNetwork = ThreadManager.syncNetwork(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {

                return file.isDirectory();
            }
        });

        // A null result from syncNetwork is reported as not a directory.
        return (syncNetwork != null) ? syncNetwork : false;
    }

    @Override
    public String getName() {
        return ThreadManager.syncNetwork(new Callable<String>() {

            @Override
            public String call() throws Exception {
                return file.getName();
            }
        });
    }

    @Override
    public String getRelativePath() {
        // getUncPath yields a form such as \\server\share\a.txt; searching for a backslash from
        // index 5 skips the two leading ones and the start of the host name. For that example it
        // finds index 8 and returns \share\a.txt. With no later backslash the whole UNC path is
        // returned.
        return ThreadManager.syncNetwork(new Callable<String>() {

            @Override
            public String call() throws Exception {
                String path = file.getUncPath();
                int index = path.indexOf("\\", 5);
                String subpath = null;
                if (index > 0) {
                    subpath = path.substring(index);
                } else {
                    subpath = path;
                }
                return subpath;

            }
        });
    }


    @Override
    public boolean exist() {
        // Any SmbException, or a null result from syncNetwork, is reported as not existing.
        Boolean result = ThreadManager.syncNetwork(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Boolean exists = false;
                try {
                    exists = file.exists();
                } catch (SmbException e) {
                    e.printStackTrace();
                    exists = false;
                }
                return exists;
            }
        });
        return result != null && result;
    }


    /**
     * Appends a trailing slash to the path field itself, so the change outlives this call, and
     * creates the directories only when the target is missing or is not a directory; the Callable
     * always returns false.
     */
    @Override
    public void mkDirs() {
        ThreadManager.syncNetwork(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                try {
                    if (path == null) {
                        return false;
                    }
                    if (!path.endsWith("/")) {
                        path += "/";
                    }
                    SmbFile f = new SmbFile(path + "/", auth);

                    if (!f.exists() || !f.isDirectory()) {
                        f.mkdirs();
                    }
                } catch (SmbException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                return false;
            }
        });


    }


    /**
     * Deletes depth-first: children from the cached listing are removed before the directory
     * itself.
     */
    @Override
    public void detele() {
        ThreadManager.syncNetwork(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                try {
                    if (file.exists()) {
                        if (file.isDirectory()) {
                            List<FileItem> listFiles = listFiles();
                            for (int i = 0; i < listFiles.size(); i++) {
                                listFiles.get(i).detele();
                            }
                        }
                        file.delete();
                    }
                } catch (SmbException e) {
                    e.printStackTrace();
                }

                return false;
            }
        });
    }


    /**
     * Unlike most methods here, the stream is opened on the calling thread, not through
     * syncNetwork.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        return file.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {

        return file.getOutputStream();
    }

    @Override
    public FileItem getChildItem(final String name) {
        String path = this.getPath() + name;
        SMBFileItem smbFileItem = null;
        try {
            SmbFile smbFile = new SmbFile(path, auth);

            smbFileItem = new SMBFileItem(smbFile);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return smbFileItem;
    }

    /**
     * Same renaming as rename(String) but run through syncNetwork; onProcessing is not called and
     * onFinished always gets null.
     */
    @Override
    public void rename(final String name, final ActionCallBack acb) {
        ThreadManager.syncNetwork(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                try {
                    if (file != null && file.exists() && name != null && !name.equals("")) {
                        String newPath = file.getPath();
                        if (newPath.endsWith("/")) {
                            newPath = newPath.substring(0, newPath.length() - 2);
                        }
                        int lastIndex = newPath.lastIndexOf("/");
                        if (lastIndex > 0) {
                            newPath = newPath.substring(0, lastIndex) + "/" + name;
                        }
                        file.renameTo(new SmbFile(newPath, auth));
                    }
                } catch (SmbException e) {
                    e.printStackTrace();
                    return false;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return false;
                }

                return false;
            }
        });
        listFiles(false);
        acb.onFinished(null);
    }

    @Override
    public void rename(final String name) {
        try {
            if (file != null && file.exists() && name != null && !name.equals("")) {
                String newPath = file.getPath();
                // A trailing slash is trimmed first so that lastIndexOf finds the parent's
                // separator and not the directory's own trailing one.
                if (newPath.endsWith("/")) {
                    newPath = newPath.substring(0, newPath.length() - 2);
                }
                int lastIndex = newPath.lastIndexOf("/");
                if (lastIndex > 0) {
                    newPath = newPath.substring(0, lastIndex) + "/" + name;
                }
                file.renameTo(new SmbFile(newPath, auth));
            }
        } catch (SmbException e) {
            e.printStackTrace();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Skips the cache: the listing is cleared and fetched again even when entries are already
     * held.
     */
    @Override
    public void forceListFiles(final ActionCallBack acb) {
        listFiles(acb, false);
    }
}
