/*
 * Pairs a source folder with a destination folder and finds the source image and media files that
 * are missing from the destination or differ in size there. getIncreasedItems computes this once
 * under a lock on the increasedItems list and caches it with a volatile flag. refresh re-lists
 * both folders and clears the cache so the next call recomputes.
 */
package com.calberio.service.backup;

import com.calberio.file.FileItem;
import com.calberio.utils.FileType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BackupFolderMapping {
    FileItem srcFolder;
    FileItem destFolder;

    List<FileItem> increasedItems = new LinkedList<FileItem>();

    /**
     * Volatile so the unlocked check in getIncreasedItems sees the flag only after another thread
     * has filled the list.
     */
    volatile boolean cached = false;

    public BackupFolderMapping(FileItem srcFolder, FileItem destFolder) {
        super();
        this.srcFolder = srcFolder;
        this.destFolder = destFolder;
    }

    public FileItem getSrcFolder() {
        return srcFolder;
    }

    public FileItem getDestFolder() {
        return destFolder;
    }


    public List<FileItem> getLocalItems() {
        return srcFolder.listFiles(new FileType[]{FileType.IMG_FILE, FileType.MEDIA_FILE});
    }

    public List<FileItem> getCloudItems() {
        return destFolder.listFiles(new FileType[]{FileType.IMG_FILE, FileType.MEDIA_FILE});
    }

    public List<FileItem> getIncreasedItems() {

        // The unlocked fast path returns only once the cached result is complete.
        if (cached) {
            return this.increasedItems;
        }
        synchronized (increasedItems) {
            if (cached) {
                return this.increasedItems;
            }
            if (destFolder == null || !destFolder.exist()) {
                // With no destination the whole local listing is returned and cached stays false,
                // so every call lists the source again.
                return getLocalItems();
            }
            List<FileItem> cloudItems = getCloudItems();
            Map<String, FileItem> map = new HashMap<String, FileItem>(cloudItems.size());
            for (FileItem f : cloudItems) {
                // Cloud files are keyed by name only, so when names repeat the last one listed
                // wins.
                map.put(f.getName(), f);
            }

            List<FileItem> localItems = getLocalItems();
            for (FileItem f : localItems) {
                FileItem fileItem = map.get(f.getName());
                // Matching uses name and size only: local "a.jpg" of 100 bytes is skipped if the
                // cloud has "a.jpg" of 100 bytes, but added if the cloud copy is 90 bytes or
                // absent.
                if (fileItem == null || fileItem.getSize() != f.getSize()) {
                    increasedItems.add(f);
                }
            }

            // Set only after the list is complete, so fast-path readers never get a partial
            // result.
            cached = true;
        }
        return this.increasedItems;
    }


    public void refresh() {
        srcFolder.listFiles(false);
        if (destFolder != null) {
            destFolder.listFiles(false);
        }
        synchronized (increasedItems) {
            // Callers hold this same list object, so a list returned earlier is emptied here too.
            increasedItems.clear();
            cached = false;
        }
    }

}
