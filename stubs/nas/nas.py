#!/usr/bin/python3
"""Stand-in for the KingFast NAS device (a host these machines lack); not the device's firmware.

It answers the app on this machine as the device does on the LAN:
- discovery: a datagram to UDP 127.0.0.1:9601 gets the device's record back (sysId, name, state,
  host, version, versionCode, productId, companyId, model);
- HTTP POST 127.0.0.1:80/kimax.cgi: JSON-RPC {id, r_session, method, params} -> {id, result} or
  {id, error: <code>}.

This file is the core: discovery, HTTP, login and sessions, the users' passwords, the disks, and
the shared in-memory state (kept for the run). Every other stubs/nas/*.py is a module that adds
the router_* methods of one area through a plain registry:
    METHODS = {"router_x": handler}    handler(params, ctx) -> result; raise nas.NasError(code)
    PUBLIC = {"router_x"}              (optional) methods answered without a session
ctx is {"user", "ip", "session"}. Modules `import nas` to reach this core (its state, NasError,
disk_path, nas_path, set_password). A method defined twice stops the start.

Disks: folders target/stubs/nas/<disk> (sda1, sdb1); the device's path "/sda1/a/b" is the file
target/stubs/nas/sda1/a/b. Each disk's guest folder is "<disk>/guest": Samba serves it as the share
<disk>_guest (the app names it "/<disk>/guest" to the device, "<disk>_guest" over SMB).

Passwords: PASSWORDS holds them, in this one place (admin starts with "12345678", the password the
app's LAN login fills in; guest's is "guest"). Change one only through set_password(user, pw): it
rewrites Samba's passdb (target/stubs/samba/smbpasswd, root = admin through Samba's username map)
with the admin's NT hash, and Samba rereads that file at each login, so SMB follows at once. Guest
logs in to Samba through "map to guest" (jcifs sends any password for guest).
"""
import importlib
import json
import os
import secrets
import socket
import struct
import sys
import threading
import time
import traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

sys.modules.setdefault("nas", sys.modules[__name__])

HERE = os.path.dirname(os.path.abspath(__file__))
WORK = os.path.join(os.path.dirname(os.path.dirname(HERE)), "target", "stubs")
DISKS_DIR = os.path.join(WORK, "nas")
SMBPASSWD = os.path.join(WORK, "samba", "smbpasswd")
HOST = "127.0.0.1"
HTTP_PORT = 80
DISCOVER_PORT = 9601
DISKS = ["sda1", "sdb1"]

DEVICE = {"sysId": "KF00A1B2C3D4", "name": "KingFast NAS", "state": 1, "host": HOST,
          "version": "1.2.5", "versionCode": 28, "productId": "kf-nas-1", "companyId": "9",
          "model": "KF-NAS"}
PASSWORDS = {"admin": "12345678", "guest": "guest"}
SESSIONS = {}
LOCK = threading.RLock()

ERR_PARAMS = -32602
ERR_METHOD = -32601
ERR_SESSION = 203
ERR_PASSWORD = 301
ERR_FAILED = 500

METHODS = {}
PUBLIC = {"router_login"}


class NasError(Exception):
    def __init__(self, code):
        Exception.__init__(self, code)
        self.code = code


def md4(data):
    def rotl(v, s):
        v &= 0xFFFFFFFF
        return ((v << s) | (v >> (32 - s))) & 0xFFFFFFFF
    msg = data + b"\x80" + b"\0" * ((55 - len(data)) % 64) + struct.pack("<Q", len(data) * 8)
    a, b, c, d = 0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476
    for i in range(0, len(msg), 64):
        x = struct.unpack("<16I", msg[i:i + 64])
        aa, bb, cc, dd = a, b, c, d
        for k in range(16):
            a, b, c, d = d, rotl(a + ((b & c) | (~b & d)) + x[k], (3, 7, 11, 19)[k % 4]), b, c
        for k in range(16):
            a, b, c, d = d, rotl(a + ((b & c) | (b & d) | (c & d)) + x[(k % 4) * 4 + k // 4]
                                 + 0x5A827999, (3, 5, 9, 13)[k % 4]), b, c
        for k in range(16):
            a, b, c, d = d, rotl(a + (b ^ c ^ d) + x[(0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15)[k]]
                                 + 0x6ED9EBA1, (3, 9, 11, 15)[k % 4]), b, c
        a, b, c, d = [(v + w) & 0xFFFFFFFF for v, w in ((a, aa), (b, bb), (c, cc), (d, dd))]
    return struct.pack("<4I", a, b, c, d)


def write_smbpasswd():
    nt = md4(PASSWORDS["admin"].encode("utf-16le")).hex().upper()
    os.makedirs(os.path.dirname(SMBPASSWD), exist_ok=True)
    tmp = SMBPASSWD + ".new"
    with open(tmp, "w") as f:
        f.write("root:0:%s:%s:[U          ]:LCT-%08X:\n" % ("X" * 32, nt, int(time.time())))
    os.replace(tmp, SMBPASSWD)


def set_password(user, password):
    with LOCK:
        PASSWORDS[user] = password
        write_smbpasswd()


def disk_path(path):
    """The file of the device's path "/<disk>/..." ("/<disk>_guest/..." is the guest folder)."""
    parts = [p for p in str(path or "").replace("\\", "/").split("/") if p not in ("", ".")]
    if parts and parts[0].endswith("_guest"):
        parts[0:1] = [parts[0][:-len("_guest")], "guest"]
    if not parts or parts[0] not in DISKS or ".." in parts:
        raise NasError(ERR_PARAMS)
    return os.path.join(DISKS_DIR, *parts)


def nas_path(file):
    return "/" + os.path.relpath(file, DISKS_DIR).replace(os.sep, "/")


def router_login(params, ctx):
    user = params.get("username")
    if user not in PASSWORDS or params.get("password") != PASSWORDS[user]:
        raise NasError(ERR_PASSWORD)
    token = secrets.token_hex(16)
    SESSIONS[token] = user
    return {"r_session": token}


METHODS["router_login"] = router_login


def call(request, ip):
    method = request.get("method")
    session = request.get("r_session")
    if method not in METHODS:
        raise NasError(ERR_METHOD)
    if method not in PUBLIC and session not in SESSIONS:
        raise NasError(ERR_SESSION)
    params = request.get("params")
    return METHODS[method](params if isinstance(params, dict) else {},
                           {"user": SESSIONS.get(session), "ip": ip, "session": session})


class Http(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path.split("?")[0] != "/kimax.cgi":
            self.send_error(404)
            return
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        request = {}
        try:
            request = json.loads(body.decode("utf-8"))
            answer = {"id": request.get("id"), "result": call(request, self.client_address[0])}
        except NasError as e:
            answer = {"id": request.get("id"), "error": e.code}
        except (ValueError, AttributeError, TypeError, KeyError):
            answer = {"id": request.get("id") if isinstance(request, dict) else None, "error": ERR_PARAMS}
        except Exception:
            traceback.print_exc()
            answer = {"id": request.get("id"), "error": ERR_FAILED}
        sys.stderr.write("%s %s -> %s\n" % (request.get("method") if isinstance(request, dict) else "?",
                                            json.dumps(request.get("params") if isinstance(request, dict) else None),
                                            json.dumps(answer)[:300]))
        data = json.dumps(answer).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        pass


def discovery(sock):
    while True:
        data, addr = sock.recvfrom(4096)
        try:
            json.loads(data.decode("utf-8"))
        except ValueError:
            continue
        sock.sendto(json.dumps(DEVICE).encode("utf-8"), addr)


def main():
    for disk in DISKS:
        os.makedirs(os.path.join(DISKS_DIR, disk, "guest"), exist_ok=True)
    write_smbpasswd()
    sys.path.insert(0, HERE)
    for name in sorted(os.listdir(HERE)):
        if name.endswith(".py") and name != "nas.py":
            module = importlib.import_module(name[:-3])
            for method, handler in getattr(module, "METHODS", {}).items():
                if method in METHODS:
                    sys.exit("%s: %s is defined twice" % (name, method))
                METHODS[method] = handler
            PUBLIC.update(getattr(module, "PUBLIC", ()))
    udp = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    udp.bind((HOST, DISCOVER_PORT))
    server = ThreadingHTTPServer((HOST, HTTP_PORT), Http)
    threading.Thread(target=discovery, args=(udp,), daemon=True).start()
    sys.stderr.write("ready: %d methods\n" % len(METHODS))
    sys.stderr.flush()
    server.serve_forever()


if __name__ == "__main__":
    main()
