"""NAS stand-in module (see nas.py): the disks and their files, as the app asks the device for them.

router_disk_detail: the disks with their sizes in KB (of the file system that holds the folder).
router_file_list {path}: [{name, type (0 folder, 1 file), size, mtime (s)}].
router_file_action {path, action, name, newPath}: ACTIONS[action] (0 make folder <path>/<name>,
  1 delete, 5 rename to newPath); other modules add actions to ACTIONS.
router_file_move {files, target, copy (0 move, 1 copy, 2 delete), sync}: one task at a time; with
  sync 0 it answers "101" at once and works in the background, router_file_move_state then gives
  {state, progress}: 1 waiting, 2 working, 10 done, 11 failed (0 before the first task); with
  sync 1 it answers when done, "101" when all went well, else "102".
router_file_search {dir_path, key, recursion, regular, offset, length, sync}: names containing key
  (regular 1: key is a regular expression), case ignored; router_file_search_state gives {state
  (0 none, 1 searching, 2 done), count, files: [{path, type, size, mtime}]} (files: offset,
  length of the matches).
"""
import os
import re
import shutil
import threading

import nas

MOVE = {"state": 0, "progress": 0}
SEARCH = {"state": 0, "count": 0, "files": []}


def entry(file):
    st = os.stat(file)
    folder = os.path.isdir(file)
    return {"type": 0 if folder else 1, "size": 0 if folder else st.st_size, "mtime": int(st.st_mtime)}


def disk_detail(params, ctx):
    mounts = []
    with open("/proc/mounts") as f:
        for line in f:
            fields = line.split()
            mounts.append((fields[1], fields[2]))
    disks = []
    for disk in nas.DISKS:
        folder = os.path.realpath(os.path.join(nas.DISKS_DIR, disk))
        st = os.statvfs(folder)
        fs = max((m for m in mounts if folder == m[0] or folder.startswith(m[0].rstrip("/") + "/")),
                 key=lambda m: len(m[0]))[1]
        disks.append({"dev": "/dev/" + disk, "total": st.f_blocks * st.f_frsize // 1024,
                      "free": st.f_bavail * st.f_frsize // 1024,
                      "used": (st.f_blocks - st.f_bfree) * st.f_frsize // 1024, "filesystem": fs})
    return disks


def file_list(params, ctx):
    folder = nas.disk_path(params.get("path"))
    if not os.path.isdir(folder):
        raise nas.NasError(nas.ERR_PARAMS)
    items = []
    for name in sorted(os.listdir(folder)):
        if not name.startswith("."):
            item = entry(os.path.join(folder, name))
            item["name"] = name
            items.append(item)
    return items


def remove(file):
    if os.path.isdir(file) and not os.path.islink(file):
        shutil.rmtree(file)
    else:
        os.remove(file)


def make_folder(params):
    name = str(params.get("name") or "")
    if not name or "/" in name:
        raise nas.NasError(nas.ERR_PARAMS)
    os.makedirs(nas.disk_path(str(params.get("path")) + "/" + name), exist_ok=True)


def rename(params):
    os.rename(nas.disk_path(params.get("path")), nas.disk_path(params.get("newPath")))


ACTIONS = {0: make_folder, 1: lambda params: remove(nas.disk_path(params.get("path"))), 5: rename}


def file_action(params, ctx):
    action = ACTIONS.get(params.get("action"))
    if action is None:
        raise nas.NasError(nas.ERR_PARAMS)
    try:
        action(params)
    except OSError:
        raise nas.NasError(nas.ERR_FAILED)
    return "101"


def move_one(src, target, copy):
    if copy == 2:
        remove(src)
        return
    dest = os.path.join(target, os.path.basename(src.rstrip("/")))
    if os.path.realpath(dest) == os.path.realpath(src):
        return
    if os.path.lexists(dest):
        remove(dest)
    if copy == 1 and os.path.isdir(src):
        shutil.copytree(src, dest, symlinks=True)
    elif copy == 1:
        shutil.copy2(src, dest)
    else:
        shutil.move(src, dest)


def move_work(files, target, copy):
    MOVE.update(state=2, progress=0)
    ok = True
    for i, src in enumerate(files):
        try:
            move_one(src, target, copy)
        except OSError:
            ok = False
        MOVE["progress"] = (i + 1) * 100 // len(files)
    MOVE["state"] = 10 if ok else 11


def file_move(params, ctx):
    copy = int(params.get("copy", 0))
    files = [nas.disk_path(p) for p in params.get("files") or []]
    target = None if copy == 2 else nas.disk_path(params.get("target"))
    if not files or copy not in (0, 1, 2) or (target is not None and not os.path.isdir(target)):
        raise nas.NasError(nas.ERR_PARAMS)
    if MOVE["state"] in (1, 2):
        raise nas.NasError(nas.ERR_FAILED)
    MOVE.update(state=1, progress=0)
    if int(params.get("sync", 0)):
        move_work(files, target, copy)
        return "101" if MOVE["state"] == 10 else "102"
    threading.Thread(target=move_work, args=(files, target, copy), daemon=True).start()
    return "101"


def search_work(folder, match, recursion, offset, length):
    found = []
    for top, dirs, names in os.walk(folder):
        dirs[:] = sorted(d for d in dirs if not d.startswith("."))
        for name in dirs + sorted(n for n in names if not n.startswith(".")):
            if match(name):
                item = entry(os.path.join(top, name))
                item["path"] = nas.nas_path(os.path.join(top, name))
                found.append(item)
        if not recursion:
            break
    SEARCH.update(state=2, count=len(found), files=found[offset:offset + length])


def file_search(params, ctx):
    folder = nas.disk_path(params.get("dir_path"))
    key = str(params.get("key") or "")
    if not key or not os.path.isdir(folder):
        raise nas.NasError(nas.ERR_PARAMS)
    try:
        pattern = re.compile(key if int(params.get("regular", 0)) else re.escape(key), re.IGNORECASE)
    except re.error:
        pattern = re.compile(re.escape(key), re.IGNORECASE)
    args = (folder, lambda name: pattern.search(name) is not None, int(params.get("recursion", 1)),
            int(params.get("offset", 0)), int(params.get("length", 100)))
    SEARCH.update(state=1, count=0, files=[])
    if int(params.get("sync", 0)):
        search_work(*args)
        return dict(SEARCH)
    threading.Thread(target=search_work, args=args, daemon=True).start()
    return "101"


METHODS = {
    "router_disk_detail": disk_detail,
    "router_file_list": file_list,
    "router_file_action": file_action,
    "router_file_move": file_move,
    "router_file_move_state": lambda params, ctx: dict(MOVE),
    "router_file_search": file_search,
    "router_file_search_state": lambda params, ctx: dict(SEARCH),
}
