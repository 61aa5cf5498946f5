#!/usr/bin/python3
"""
Stand-in for the vendor's cloud account server, which these machines lack (see README, stubs).
It does the work of the calls the app makes: accounts with passwords, tokens with expiry and
renewal, verification codes for phone and email, register, login, social logins and binds,
passwords, avatars, bound devices and the version checks. State lives in memory for the run.

  /usr/bin/python3 stubs/cloud/cloud.py [--host 127.0.0.2] [--port 80] [--state target/stubs/cloud]

Requests (every answer is HTTP 200 with JSON {code, result}; the app takes 2xxx and 3xxx codes for
success, 4xxx and 5xxx for errors):
  POST /ApiHttpServer/<Auth|Users|Device>?action=<action>  body: the action's JSON parameters
  POST /ApiHttpServer/<user|version>  body: JSON-RPC {id, key, method, version, sign, clientId,
       clientType, params}; the answer echoes id
  POST /ApiHttpServer/uploadFile?action=avatar&userToken=<token>  body: the picture's bytes
  GET  /avatars/<file>, /versions/<file>: stored avatars, the files of the version checks
  GET  /HLPlayFile/PlayFile?userId=&sysId=&filePaths=<path>&...: the play service, streaming the
       file at the device's path from the NAS stand-in's disks (target/stubs/nas) to the user the
       device is bound to (else 403; 404 no such file); a Range header gets 206 with those bytes

A verification code is written, as the SMS or email a user reads, to <state>/outbox/<account>.txt.
Version checks answer from stubs/cloud/versions/versions.json and the files beside it (MD5 computed
at start). Devices that can be bound are listed in stubs/cloud/devices.json.

Codes (action or method: success; errors):
  Auth getCode {codeType 1 SMS / 2 email, contactWay, opreateType 0 register or bind / 1 forgot}:
      2002; 4008 account exists (type 0), 4009 not registered (type 1), 4007 asked again within
      60 s while the last code is unused, 4013 more than 10 codes a day for the account, 4012 no contactWay or codeType 0
  Auth checkCode {codeKey, code}: 2003 result.tempToken (10 min, one use); 4010 wrong or expired
  Users userReg {tempToken, mobile or email, pwd}: 2004 result.userid; 4008 exists, 4005 bad
      password (6-16 letters and digits, both), 4006 temp token unknown, expired or another account's
  user login {username, password}: 2001 result {token, expired (ms), user}; 4117 not registered,
      4110 wrong password
  user tencent_login / weChat_login / faceBook_login / twitter_login: 2001 as login, the account
      made on first sign-in, with no password; 4012 no platform id
  Auth newAuth {userToken}: 2000 result {token, expired} (the old token ends); 4002 unknown/expired
  Users forgetPassWord {tempToken, account, newPwd}: 2005; 4009 not registered, 4005 bad
      password, 4006 temp token
  Users resetPassWord {userToken, oldPwd, newPwd}: 2008; 4002 token, 4014 old password wrong,
      4005 bad password
  user setPassword {user_token, password}: 2104; 4104 token, 4107 account already has one, 4005
  user bindEmail {user_token, email}: 2112 (2007 when the account has no password); 4112 token or
      address, 4116 address is another user's
  user bindtelPhoneNumber {user_token, telphonenumber, validationcode}: 2113 (2007 no password);
      4113 token, 4114 wrong code, 4116 number is another user's
  user bindQQ / bindWeChat / bindfaceBook / bindTwitter {user_token, platform id}: 2111 result the
      user; x01 token or id missing, x05 platform account is another user's (QQ 48xx, WeChat 49xx,
      Facebook 46xx, Twitter 47xx)
  user unBindOtherInfo {user_token, bindtype 1 phone 2 email 3 QQ 4 WeChat 5 Twitter 6 Facebook}:
      2303; 4305 token or not bound, 4303 it is the account's only way to sign in
  uploadFile avatar: 2011 result the avatar's URL; 4002 token, 4004 empty file
  Users bindDevice {userToken, sysId}: 2006; 4002 token, 4012 no sysId, 5009 unknown device,
      5012 bound to another account (the answer carries "account")
  Users getBindDevices {userToken}: 2009 result [devices]; 4002 token, 5003 none bound
  Users unbindDevice {userToken, sysId}: 2007; 4002 token, 5010 not bound to this account
  Device updateDeviceName {userToken, sysId, name}: 2010; 4002 token, 5013 not bound or no name
  version appVersionCheck {bundle_id, version_code}: 3100 result {version, v_code, url, md5, level,
      v_info, en_desc}; 3101 up to date
  version deviceVersionCheckInLocal {productid, v_code}, deviceVersionCheck {deviceid}: 3102
      result as above; 3103 up to date; 5009 unknown device
  Unknown action or method: 4000; missing parameters: 4012.
The user in answers: {userid, username, mobile, email, avatar, password_had_set, binds: [{type,
id, name, headUrl}]}, bind types 0 phone, 1 QQ, 2 WeChat, 3 email, 4 Facebook, 5 Twitter;
password_had_set is true while the account has no password (as the app reads it: it then hides
"change password" and offers to set one).
"""
import argparse
import hashlib
import http.server
import json
import mimetypes
import os
import sys
import random
import re
import secrets
import threading
import time
import urllib.parse

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, os.path.join(os.path.dirname(HERE), "nas"))
import nas  # noqa: E402  the NAS stand-in's device and disks, for the play service
TOKEN_LIFE = 7 * 24 * 3600
CODE_LIFE = 600
CODE_GAP = 60
CODES_A_DAY = 10
PWD = re.compile(r"^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}$")
EMAIL = re.compile(r"^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\.[A-Za-z0-9-]+)*\.[A-Za-z]{2,}$")
# social platforms: bind type, the parameter holding the platform's account id, error base
SOCIAL = {
    "tencent_login": (1, "openid"), "weChat_login": (2, "openid"),
    "faceBook_login": (4, "fid"), "twitter_login": (5, "usid"),
    "bindQQ": (1, "openid"), "bindWeChat": (2, "openid"),
    "bindfaceBook": (4, "fid"), "bindTwitter": (5, "usid"),
}
BIND_ERRORS = {1: 4800, 2: 4900, 4: 4600, 5: 4700}
UNBIND_TYPES = {"1": 0, "2": 3, "3": 1, "4": 2, "5": 5, "6": 4}

lock = threading.Lock()
users = {}        # userid -> user
tokens = {}       # token -> (userid, expiry s)
codes = {}        # account -> {code, at, sent: [times]}
temp_tokens = {}  # temp token -> (account, expiry s)
devices = {}      # sysId -> device record (devices.json)
bound = {}        # sysId -> userid
names = {}        # sysId -> the name its owner gave it, for as long as it stays bound
versions = []     # versions.json entries with md5
state_dir = None


class Answer(Exception):
    def __init__(self, code, result=None, **extra):
        self.body = {"code": code}
        if result is not None:
            self.body["result"] = result
        self.body.update(extra)


def hash_pwd(pwd):
    return hashlib.sha256(pwd.encode("utf-8")).hexdigest()


def need(params, *names):
    for n in names:
        if params.get(n) in (None, ""):
            raise Answer(4012)
    return [params[n] for n in names]


def user_json(u):
    binds = [{"type": t, "id": b["id"], "name": b["name"], "headUrl": b["headUrl"]}
             for t, b in sorted(u["binds"].items())]
    return {"userid": u["userid"], "username": u["username"], "mobile": u["mobile"],
            "email": u["email"], "avatar": u["avatar"], "password_had_set": u["password"] is None,
            "binds": binds}


def find_user(account):
    for u in users.values():
        if account and account in (u["mobile"], u["email"]):
            return u
    return None


def find_bind(bind_type, bind_id):
    for u in users.values():
        b = u["binds"].get(bind_type)
        if b and b["id"] == bind_id:
            return u
    return None


def new_user(username, password=None):
    userid = str(10000 + len(users) + 1)
    u = {"userid": userid, "username": username, "mobile": "", "email": "", "avatar": "",
         "password": hash_pwd(password) if password else None, "binds": {}}
    users[userid] = u
    return u


def set_account(u, bind_type, account):
    """Phone (type 0) or email (type 3) of the user; also listed in its binds."""
    u["mobile" if bind_type == 0 else "email"] = account
    if account:
        u["binds"][bind_type] = {"id": account, "name": account, "headUrl": ""}
    else:
        u["binds"].pop(bind_type, None)


def issue_token(u):
    token = secrets.token_hex(16)
    expiry = time.time() + TOKEN_LIFE
    tokens[token] = (u["userid"], expiry)
    return token, int(expiry * 1000)


def user_of(token, error=4002):
    entry = tokens.get(token or "")
    if entry is None or entry[1] < time.time():
        tokens.pop(token or "", None)
        raise Answer(error)
    return users[entry[0]]


def login_answer(u):
    token, expired = issue_token(u)
    return Answer(2001, {"token": token, "expired": expired, "user": user_json(u)})


def take_temp_token(temp, account):
    entry = temp_tokens.get(temp or "")
    if entry is None or entry[1] < time.time() or entry[0] != account:
        raise Answer(4006)
    del temp_tokens[temp]


def check_pwd(pwd):
    if not pwd or not PWD.match(pwd):
        raise Answer(4005)


# ---- plain actions: POST /ApiHttpServer/<path>?action=<action>

def get_code(p):
    account = p.get("contactWay")
    if not account or p.get("codeType") not in (1, 2):
        raise Answer(4012)
    exists = find_user(account) is not None
    if p.get("opreateType") == 1 and not exists:
        raise Answer(4009)
    if p.get("opreateType") != 1 and exists:
        raise Answer(4008)
    now = time.time()
    entry = codes.setdefault(account, {"code": None, "at": 0, "sent": []})
    if entry["code"] is not None and now - entry["at"] < CODE_GAP:
        raise Answer(4007)
    entry["sent"] = [t for t in entry["sent"] if now - t < 86400]
    if len(entry["sent"]) >= CODES_A_DAY:
        raise Answer(4013)
    entry.update(code="%06d" % random.randint(0, 999999), at=now)
    entry["sent"].append(now)
    outbox = os.path.join(state_dir, "outbox")
    os.makedirs(outbox, exist_ok=True)
    with open(os.path.join(outbox, account + ".txt"), "w") as f:
        f.write("KingFast: your verification code is %s, valid for %d minutes.\n"
                % (entry["code"], CODE_LIFE // 60))
    return Answer(2002)


def code_matches(account, code):
    entry = codes.get(account or "")
    if entry is None or entry["code"] is None or time.time() - entry["at"] > CODE_LIFE:
        return False
    if entry["code"] != code:
        return False
    entry["code"] = None
    return True


def check_code(p):
    account, code = need(p, "codeKey", "code")
    if not code_matches(account, code):
        raise Answer(4010)
    temp = secrets.token_hex(12)
    temp_tokens[temp] = (account, time.time() + CODE_LIFE)
    return Answer(2003, {"tempToken": temp})


def user_reg(p):
    account = p.get("mobile") or p.get("email")
    if not account:
        raise Answer(4012)
    if find_user(account):
        raise Answer(4008)
    check_pwd(p.get("pwd"))
    take_temp_token(p.get("tempToken"), account)
    u = new_user(account, p["pwd"])
    set_account(u, 0 if p.get("mobile") else 3, account)
    return Answer(2004, {"userid": u["userid"]})


def forget_password(p):
    account, new_pwd = need(p, "account", "newPwd")
    u = find_user(account)
    if u is None:
        raise Answer(4009)
    check_pwd(new_pwd)
    take_temp_token(p.get("tempToken"), account)
    u["password"] = hash_pwd(new_pwd)
    return Answer(2005)


def reset_password(p):
    u = user_of(p.get("userToken"))
    if u["password"] is None or u["password"] != hash_pwd(p.get("oldPwd") or ""):
        raise Answer(4014)
    check_pwd(p.get("newPwd"))
    u["password"] = hash_pwd(p["newPwd"])
    return Answer(2008)


def new_auth(p):
    token = p.get("userToken")
    u = user_of(token)
    del tokens[token]
    token, expired = issue_token(u)
    return Answer(2000, {"token": token, "expired": expired})


def device_json(sys_id):
    d = dict(devices[sys_id])
    d["name"] = names.get(sys_id, d["name"])
    newest = newest_version("productid", d["productId"])
    d["isNeedUpdate"] = newest is not None and newest["v_code"] > d["versionCode"]
    return d


def bind_device(p):
    u = user_of(p.get("userToken"))
    sys_id = need(p, "sysId")[0]
    if sys_id not in devices:
        raise Answer(5009)
    owner = bound.get(sys_id)
    if owner is not None and owner != u["userid"]:
        raise Answer(5012, account=users[owner]["username"])
    bound[sys_id] = u["userid"]
    return Answer(2006, device_json(sys_id))


def get_bind_devices(p):
    u = user_of(p.get("userToken"))
    mine = [device_json(s) for s, owner in sorted(bound.items()) if owner == u["userid"]]
    if not mine:
        raise Answer(5003)
    return Answer(2009, mine)


def unbind_device(p):
    u = user_of(p.get("userToken"))
    if bound.get(p.get("sysId")) != u["userid"]:
        raise Answer(5010)
    del bound[p["sysId"]]
    names.pop(p["sysId"], None)
    return Answer(2007)


def update_device_name(p):
    u = user_of(p.get("userToken"))
    sys_id = p.get("sysId")
    if bound.get(sys_id) != u["userid"] or not p.get("name"):
        raise Answer(5013)
    names[sys_id] = p["name"]
    return Answer(2010)


ACTIONS = {
    ("Auth", "getCode"): get_code, ("Auth", "checkCode"): check_code,
    ("Auth", "newAuth"): new_auth, ("Users", "userReg"): user_reg,
    ("Users", "forgetPassWord"): forget_password, ("Users", "resetPassWord"): reset_password,
    ("Users", "bindDevice"): bind_device, ("Users", "getBindDevices"): get_bind_devices,
    ("Users", "unbindDevice"): unbind_device, ("Device", "updateDeviceName"): update_device_name,
}


# ---- JSON-RPC methods: POST /ApiHttpServer/user and /ApiHttpServer/version

def login(p):
    account, pwd = need(p, "username", "password")
    u = find_user(account)
    if u is None:
        raise Answer(4117)
    if u["password"] is None or u["password"] != hash_pwd(pwd):
        raise Answer(4110)
    return login_answer(u)


def social_login(method, p):
    bind_type, key = SOCIAL[method]
    bind_id = need(p, key)[0]
    u = find_bind(bind_type, bind_id)
    if u is None:
        u = new_user(p.get("nickname") or bind_id)
        u["avatar"] = p.get("headimgurl") or ""
        u["binds"][bind_type] = {"id": bind_id, "name": p.get("nickname") or "",
                                 "headUrl": p.get("headimgurl") or ""}
    return login_answer(u)


def social_bind(method, p):
    bind_type, key = SOCIAL[method]
    base = BIND_ERRORS[bind_type]
    u = user_of(p.get("user_token"), base + 1)
    bind_id = p.get(key)
    if not bind_id:
        raise Answer(base + 1)
    other = find_bind(bind_type, bind_id)
    if other is not None and other is not u:
        raise Answer(base + 5)
    u["binds"][bind_type] = {"id": bind_id, "name": p.get("nickname") or "",
                             "headUrl": p.get("headimgurl") or ""}
    return Answer(2111, user_json(u))


def bind_account(u, bind_type, account, done_code):
    other = find_user(account)
    if other is not None and other is not u:
        raise Answer(4116)
    set_account(u, bind_type, account)
    return Answer(2007 if u["password"] is None else done_code, user_json(u))


def bind_email(p):
    u = user_of(p.get("user_token"), 4112)
    email = p.get("email") or ""
    if not EMAIL.match(email):
        raise Answer(4112)
    return bind_account(u, 3, email, 2112)


def bind_phone(p):
    u = user_of(p.get("user_token"), 4113)
    phone = p.get("telphonenumber") or ""
    if not phone.isdigit():
        raise Answer(4113)
    if not code_matches(phone, p.get("validationcode")):
        raise Answer(4114)
    return bind_account(u, 0, phone, 2113)


def set_password(p):
    u = user_of(p.get("user_token"), 4104)
    if u["password"] is not None:
        raise Answer(4107)
    check_pwd(p.get("password"))
    u["password"] = hash_pwd(p["password"])
    return Answer(2104, user_json(u))


def unbind_other(p):
    u = user_of(p.get("user_token"), 4305)
    bind_type = UNBIND_TYPES.get(str(p.get("bindtype")))
    if bind_type is None or bind_type not in u["binds"]:
        raise Answer(4305)
    left = [t for t in u["binds"] if t != bind_type]
    with_password = u["password"] is not None and (0 in left or 3 in left)
    if not with_password and not [t for t in left if t not in (0, 3)]:
        raise Answer(4303)
    if bind_type in (0, 3):
        set_account(u, bind_type, "")
    else:
        del u["binds"][bind_type]
    return Answer(2303, user_json(u))


def newest_version(key, value):
    found = [v for v in versions if v.get(key) == value]
    return max(found, key=lambda v: v["v_code"]) if found else None


def version_answer(entry, current, newer_code, same_code):
    if entry is None or entry["v_code"] <= current:
        return Answer(same_code)
    result = {k: entry[k] for k in ("version", "v_code", "md5", "level", "v_info", "en_desc")}
    result["url"] = "%s/versions/%s" % (base_url, urllib.parse.quote(entry["file"]))
    return Answer(newer_code, result)


def app_version_check(p):
    bundle_id = need(p, "bundle_id")[0]
    return version_answer(newest_version("bundle_id", bundle_id), int(p.get("version_code") or 0),
                          3100, 3101)


def device_version_local(p):
    productid = need(p, "productid")[0]
    return version_answer(newest_version("productid", productid), int(p.get("v_code") or 0),
                          3102, 3103)


def device_version_check(p):
    device_id = need(p, "deviceid")[0]
    found = [d for d in devices.values() if d["deviceId"] == device_id]
    if not found:
        raise Answer(5009)
    d = found[0]
    return version_answer(newest_version("productid", d["productId"]), d["versionCode"], 3102, 3103)


METHODS = {
    ("user", "login"): login, ("user", "bindEmail"): bind_email,
    ("user", "bindtelPhoneNumber"): bind_phone, ("user", "setPassword"): set_password,
    ("user", "unBindOtherInfo"): unbind_other,
    ("version", "appVersionCheck"): app_version_check,
    ("version", "deviceVersionCheckInLocal"): device_version_local,
    ("version", "deviceVersionCheck"): device_version_check,
}
for _m in SOCIAL:
    METHODS[("user", _m)] = (lambda m: lambda p: (social_login if m.endswith("_login")
                                                   else social_bind)(m, p))(_m)

base_url = ""


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send(self, status, body, ctype="application/json"):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        path = urllib.parse.urlparse(self.path).path
        if path == "/HLPlayFile/PlayFile":
            return play_file(self, dict(urllib.parse.parse_qsl(urllib.parse.urlparse(self.path).query)))
        for prefix, folder in (("/avatars/", os.path.join(state_dir, "avatars")),
                               ("/versions/", os.path.join(HERE, "versions"))):
            name = urllib.parse.unquote(path[len(prefix):])
            if path.startswith(prefix) and name and "/" not in name and ".." not in name:
                f = os.path.join(folder, name)
                if os.path.isfile(f):
                    with open(f, "rb") as fh:
                        return self.send(200, fh.read(), "application/octet-stream")
        self.send(404, b"not found", "text/plain")

    def do_POST(self):
        global base_url
        url = urllib.parse.urlparse(self.path)
        query = dict(urllib.parse.parse_qsl(url.query))
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        parts = url.path.strip("/").split("/")
        if len(parts) != 2 or parts[0] != "ApiHttpServer":
            return self.send(404, b"not found", "text/plain")
        base_url = "http://" + (self.headers.get("Host") or "%s:%d" % self.server.server_address)
        answer_id = None
        name = query.get("action") or ""
        try:
            with lock:
                if parts[1] == "uploadFile":
                    raise upload_avatar(query, body)
                params = json.loads(body.decode("utf-8") or "{}")
                if parts[1] in ("user", "version"):
                    answer_id = params.get("id")
                    name = params.get("method") or ""
                    handler = METHODS.get((parts[1], params.get("method")))
                    params = params.get("params") or {}
                else:
                    handler = ACTIONS.get((parts[1], query.get("action")))
                if handler is None:
                    raise Answer(4000)
                raise handler(params)
        except Answer as a:
            answer = a.body
        except ValueError:
            answer = {"code": 4012}
        if answer_id is not None:
            answer["id"] = answer_id
        self.log_message("%s %s -> %s", url.path, name, answer["code"])
        self.send(200, json.dumps(answer).encode("utf-8"))


def play_file(handler, query):
    with lock:
        owner = bound.get(query.get("sysId"))
    if owner is None or owner != query.get("userId"):
        return handler.send(403, b"not bound to this user", "text/plain")
    try:
        file = nas.disk_path(query.get("filePaths"))
    except nas.NasError:
        file = None
    if query.get("sysId") != nas.DEVICE["sysId"] or file is None or not os.path.isfile(file):
        return handler.send(404, b"not found", "text/plain")
    size = os.path.getsize(file)
    start, end, status = 0, size - 1, 200
    asked = re.match(r"bytes=(\d*)-(\d*)$", handler.headers.get("Range") or "")
    if asked and (asked.group(1) or asked.group(2)):
        if asked.group(1):
            start = int(asked.group(1))
            end = min(int(asked.group(2)), size - 1) if asked.group(2) else size - 1
        else:
            start = max(0, size - int(asked.group(2)))
        if start > end:
            return handler.send(416, b"range not satisfiable", "text/plain")
        status = 206
    with open(file, "rb") as fh:
        fh.seek(start)
        body = fh.read(end - start + 1)
    handler.send_response(status)
    handler.send_header("Content-Type", mimetypes.guess_type(file)[0] or "application/octet-stream")
    handler.send_header("Content-Length", str(len(body)))
    handler.send_header("Accept-Ranges", "bytes")
    if status == 206:
        handler.send_header("Content-Range", "bytes %d-%d/%d" % (start, end, size))
    handler.end_headers()
    handler.wfile.write(body)
    handler.log_message("PlayFile %s -> %d (%d bytes)", query.get("filePaths"), status, len(body))


def upload_avatar(query, body):
    if query.get("action") != "avatar":
        return Answer(4000)
    u = user_of(query.get("userToken"))
    if not body:
        return Answer(4004)
    ext = ".png" if body.startswith(b"\x89PNG") else ".jpg" if body.startswith(b"\xff\xd8") else ".bin"
    folder = os.path.join(state_dir, "avatars")
    os.makedirs(folder, exist_ok=True)
    name = "%s-%d%s" % (u["userid"], int(time.time() * 1000), ext)
    with open(os.path.join(folder, name), "wb") as f:
        f.write(body)
    u["avatar"] = "%s/avatars/%s" % (base_url, name)
    return Answer(2011, u["avatar"])


def load():
    folder = os.path.join(HERE, "versions")
    with open(os.path.join(folder, "versions.json")) as f:
        for entry in json.load(f):
            with open(os.path.join(folder, entry["file"]), "rb") as fh:
                entry["md5"] = hashlib.md5(fh.read()).hexdigest()
            versions.append(entry)
    with open(os.path.join(HERE, "devices.json")) as f:
        for d in json.load(f):
            devices[d["sysId"]] = d


def main():
    global state_dir
    ap = argparse.ArgumentParser()
    ap.add_argument("--host", default="127.0.0.2")
    ap.add_argument("--port", type=int, default=80)
    ap.add_argument("--state", default="target/stubs/cloud")
    args = ap.parse_args()
    state_dir = os.path.abspath(args.state)
    os.makedirs(state_dir, exist_ok=True)
    load()
    server = http.server.ThreadingHTTPServer((args.host, args.port), Handler)
    print("cloud stand-in on %s:%d, state in %s" % (args.host, args.port, state_dir), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
