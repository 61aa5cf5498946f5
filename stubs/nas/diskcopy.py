"""NAS stand-in module (see nas.py): the disk-to-disk backup, which copies one disk onto another.

router_disk_copy {src, dest, type}: src and dest are disks ("/sda1"); type 0 starts a full backup
  (the backup folder is made anew from the whole source disk), 1 an incremental one (only the files
  that are new or changed since the last backup are copied into the backup folder, nothing is
  removed), 10 stops the one that runs. The backup folder is "/<dest>/Backup_<src>". One backup
  runs at a time; it copies in the background at most RATE bytes a second, as the device's USB
  disks do. Answers the state below.
router_disk_copy_info: {src, dest, status (0 none yet, 1 copying, 2 ended), progress (%), rate
  (MB/s), total and copyed (bytes of this backup), error (0; 10 a disk is wrong, 15 too little
  room on the target disk), dest_path (the backup folder), btime (when it began)}.
"""
import os
import shutil
import threading
import time

import nas

RATE = 8 * 1024 * 1024
CHUNK = 256 * 1024
ERR_PATH = 10
ERR_SPACE = 15
COPY = {"src": "", "dest": "", "status": 0, "progress": 0, "rate": 0, "total": 0, "copyed": 0,
        "error": 0}
STOP = threading.Event()


def changed(src, dest):
    """True when dest is missing or differs from src in size or modification time."""
    if not os.path.isfile(dest):
        return True
    a, b = os.stat(src), os.stat(dest)
    return a.st_size != b.st_size or int(a.st_mtime) != int(b.st_mtime)


def plan(source, backup, incremental):
    """The (source file, backup file) pairs to copy and their bytes; folders are made as found."""
    pairs = []
    for folder, dirs, files in os.walk(source):
        dirs.sort()
        for name in sorted(files):
            src = os.path.join(folder, name)
            dest = os.path.join(backup, os.path.relpath(src, source))
            if not incremental or changed(src, dest):
                pairs.append((src, dest))
    return pairs, sum(os.path.getsize(src) for src, dest in pairs)


def copy_work(pairs, total):
    started = time.time()
    done = 0
    for src, dest in pairs:
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        with open(src, "rb") as fin, open(dest, "wb") as fout:
            while not STOP.is_set():
                data = fin.read(CHUNK)
                if not data:
                    break
                fout.write(data)
                done += len(data)
                ahead = started + done / RATE - time.time()
                if ahead > 0:
                    time.sleep(ahead)
                with nas.LOCK:
                    COPY.update(copyed=done, progress=done * 100 // total if total else 100,
                                rate=int(done / max(time.time() - started, 0.001) / 1024 / 1024))
        if STOP.is_set():
            break
        shutil.copystat(src, dest)
    with nas.LOCK:
        COPY["status"] = 2
        if not STOP.is_set():
            COPY["progress"] = 100


def disk_copy(params, ctx):
    kind = int(params.get("type", 0))
    if kind == 10:
        STOP.set()
        return info(params, ctx)
    if kind not in (0, 1):
        raise nas.NasError(nas.ERR_PARAMS)
    with nas.LOCK:
        if COPY["status"] == 1:
            raise nas.NasError(nas.ERR_FAILED)
        src_disk, dest_disk = str(params.get("src", "")).strip("/"), str(params.get("dest", "")).strip("/")
        COPY.update(src="/" + src_disk, dest="/" + dest_disk, status=2, progress=0, rate=0, total=0,
                    copyed=0, error=0, btime=time.strftime("%Y-%m-%d %H:%M:%S"))
        if src_disk not in nas.DISKS or dest_disk not in nas.DISKS or src_disk == dest_disk:
            COPY["error"] = ERR_PATH
            return dict(COPY)
        source = nas.disk_path("/" + src_disk)
        backup = os.path.join(nas.disk_path("/" + dest_disk), "Backup_" + src_disk)
        COPY["dest_path"] = nas.nas_path(backup)
        if kind == 0 and os.path.isdir(backup):
            shutil.rmtree(backup)
        pairs, total = plan(source, backup, kind == 1)
        room = os.statvfs(nas.disk_path("/" + dest_disk))
        if total > room.f_bavail * room.f_frsize:
            COPY["error"] = ERR_SPACE
            return dict(COPY)
        os.makedirs(backup, exist_ok=True)
        COPY.update(status=1, total=total)
        STOP.clear()
        threading.Thread(target=copy_work, args=(pairs, total), daemon=True).start()
        return dict(COPY)


def info(params, ctx):
    with nas.LOCK:
        return dict(COPY)


METHODS = {
    "router_disk_copy": disk_copy,
    "router_disk_copy_info": info,
}
