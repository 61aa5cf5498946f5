#!/usr/bin/python3
"""Stand-in for the vendor's file transfer relay (remotefile2, TCP port 30333), a host these machines
lack, with the NAS stand-in's end of each transfer: it carries the bytes of the files on the NAS
stand-in's disks (target/stubs/nas, paths as the device names them) to and from the app.

  /usr/bin/python3 stubs/relay/relay.py [--host 127.0.0.1] [--port 30333]

Frames (com.calberio.remotefile2): a 10-byte header, big-endian: version, type, seq (4 bytes),
body length (2 bytes), encry, crc; then the body. A transfer is one connection:
  4 {sysId, userId, taskId, from}  -> 5, once the device (stubs/nas/remote.py) has taken task taskId
     (router_file_action action 2), which it tells through target/stubs/relay/tasks/<taskId>;
     the connection is closed when the device is another or no task comes within 10 s.
  9 {type 4, filePath} (read)      -> 10 {size, version}, or {error 210} when filePath is not the
     task's file; then each 11 {offset, length} -> data frames (type 0, at most 1014 bytes each)
     with the file's bytes from offset, then 6 when they reach its end, else 13 (the app answers 7
     or 14); 12 ends.
  9 {type 2, path, name, md5, size} (write into the task's folder) -> 10 {ops 0, version}, or
     {error 201}; then per write 15 {offset, length}, data frames, and 13 (-> 14) or, at the end,
     6 -> 7 once the file has its size and MD5 (it then replaces <path>/<name>), else -> 8.
"""
import argparse
import hashlib
import json
import os
import socketserver
import struct
import sys
import time

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, os.path.join(os.path.dirname(HERE), "nas"))
import nas  # noqa: E402  the NAS stand-in's device and disks

TASKS_DIR = os.path.join(nas.WORK, "relay", "tasks")
PARTS_DIR = os.path.join(nas.WORK, "relay", "parts")
HDR = struct.Struct(">BBIHBB")
DATA_MAX = 1014
BIG = 100 * 1024 * 1024


def send(sock, ftype, seq, body=None):
    data = json.dumps(body).encode("utf-8") if isinstance(body, dict) else (body or b"")
    sock.sendall(HDR.pack(4, ftype, seq & 0xFFFFFFFF, len(data), 0, 0) + data)


def recv(f):
    hdr = f.read(HDR.size)
    if len(hdr) < HDR.size:
        raise EOFError
    ftype, seq, length = HDR.unpack(hdr)[1:4]
    body = f.read(length)
    if len(body) < length:
        raise EOFError
    return ftype, seq, body


def take_task(task_id):
    task = os.path.join(TASKS_DIR, str(task_id))
    for _ in range(100):
        try:
            with open(task) as f:
                found = json.load(f)
            os.remove(task)
            return found
        except (OSError, ValueError):
            time.sleep(0.1)
    return None


def read_file(sock, f, task, info):
    path = info.get("filePath")
    try:
        file = nas.disk_path(path)
    except nas.NasError:
        file = None
    if path != task["path"] or file is None or not os.path.isfile(file):
        return send(sock, 10, 2, {"error": 210})
    size = os.path.getsize(file)
    send(sock, 10, 2, {"size": size, "version": 4})
    seq = 0
    with open(file, "rb") as fh:
        while True:
            ftype, _, body = recv(f)
            if ftype == 12:
                return
            if ftype != 11:
                continue
            ask = json.loads(body.decode("utf-8"))
            fh.seek(int(ask["offset"]))
            left = int(ask["length"])
            while left > 0:
                block = fh.read(min(DATA_MAX, left))
                if not block:
                    break
                seq += 1
                send(sock, 0, seq, block)
                left -= len(block)
            seq += 1
            send(sock, 6 if fh.tell() >= size else 13, seq)


def write_file(sock, f, task, info):
    name = str(info.get("name") or "")
    try:
        folder = nas.disk_path(info.get("path"))
    except nas.NasError:
        folder = None
    if info.get("path") != task["path"] or folder is None or not os.path.isdir(folder) \
            or not name or "/" in name or name in (".", ".."):
        return send(sock, 10, 2, {"error": 201})
    os.makedirs(PARTS_DIR, exist_ok=True)
    part = os.path.join(PARTS_DIR, "%s-%s" % (os.getpid(), time.time_ns()))
    send(sock, 10, 2, {"ops": 0, "version": 4})
    try:
        with open(part, "wb") as out:
            while True:
                ftype, seq, body = recv(f)
                if ftype == 15:
                    out.seek(int(json.loads(body.decode("utf-8"))["offset"]))
                elif ftype == 0:
                    out.write(body)
                elif ftype == 13:
                    send(sock, 14, seq + 1)
                elif ftype == 6:
                    break
        with open(part, "rb") as fh:
            md5 = hashlib.md5(fh.read()).hexdigest()
        size = int(info.get("size", -1))
        if os.path.getsize(part) == size and (md5 == str(info.get("md5")).lower() or size > BIG):
            os.replace(part, os.path.join(folder, name))
            send(sock, 7, seq + 1)
        else:
            send(sock, 8, seq + 1)
    finally:
        if os.path.exists(part):
            os.remove(part)


class Transfer(socketserver.StreamRequestHandler):
    def handle(self):
        sock = self.request
        sock.settimeout(60)
        try:
            ftype, seq, body = recv(self.rfile)
            hello = json.loads(body.decode("utf-8")) if ftype == 4 else {}
            if hello.get("sysId") != nas.DEVICE["sysId"]:
                return
            task = take_task(int(hello.get("taskId", -1)))
            if task is None:
                return
            send(sock, 5, seq)
            ftype, seq, body = recv(self.rfile)
            info = json.loads(body.decode("utf-8")) if ftype == 9 else {}
            kind = int(info.get("type", -1))
            sys.stderr.write("task %s %s %s\n" % (hello.get("taskId"), kind, json.dumps(info)))
            if kind == 4:
                read_file(sock, self.rfile, task, info)
            elif kind == 2:
                write_file(sock, self.rfile, task, info)
        except (EOFError, OSError, ValueError, KeyError, TypeError) as e:
            sys.stderr.write("connection closed: %r\n" % e)


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=30333)
    args = ap.parse_args()
    server = Server((args.host, args.port), Transfer)
    sys.stderr.write("ready: relay on %s:%d\n" % (args.host, args.port))
    sys.stderr.flush()
    server.serve_forever()


if __name__ == "__main__":
    main()
