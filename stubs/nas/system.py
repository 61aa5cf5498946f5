"""NAS stand-in module (see nas.py): the users' passwords and the device's firmware.

router_admin_password {username (admin | guest), old_pwd, new_pwd, confirm_pwd}: changes that
  user's password through nas.set_password (the LAN login and Samba take the new one at once).
  Only an admin session may; 301 old password wrong, 303 new and confirm differ, -32602 unknown
  user or a new password that is not 6 to 16 visible ASCII characters.
router_lan_version {action, upgrade_path, md5} (answered without a session, as the app asks
  before it logs in): {c_pid, c_code, c_version, upgrade_state (0 idle, 2 upgrading)}, the
  device's product id, version code and version as discovery reports them.
  action 2 (admin session): install the image at upgrade_path on the disks (the app copies it
  there over SMB). Its MD5 must be md5 and its first line "<product id> firmware <version> code
  <version code>" for this product (500 otherwise, and while an upgrade runs; -32602 no such
  file); the device then reports upgrade_state 2 for FLASH_SECONDS and comes back with the
  image's version. Any image of the product installs, an older one too.
"""
import hashlib
import re
import threading

import nas

FLASH_SECONDS = 3
STATE = {"upgrade_state": 0}
IMAGE = re.compile(r"^(\S+) firmware (\S+) code (\d+)\b")
PASSWORD = re.compile(r"^[\x21-\x7e]{6,16}$")


def admin_password(params, ctx):
    user = params.get("username")
    if ctx["user"] != "admin":
        raise nas.NasError(nas.ERR_SESSION)
    if user not in nas.PASSWORDS:
        raise nas.NasError(nas.ERR_PARAMS)
    if params.get("old_pwd") != nas.PASSWORDS[user]:
        raise nas.NasError(nas.ERR_PASSWORD)
    if params.get("new_pwd") != params.get("confirm_pwd"):
        raise nas.NasError(303)
    if not PASSWORD.match(str(params.get("new_pwd") or "")):
        raise nas.NasError(nas.ERR_PARAMS)
    nas.set_password(user, params["new_pwd"])
    return {"username": user}


def version():
    return {"c_pid": nas.DEVICE["productId"], "c_code": nas.DEVICE["versionCode"],
            "c_version": nas.DEVICE["version"], "upgrade_state": STATE["upgrade_state"]}


def flash(image):
    with nas.LOCK:
        nas.DEVICE.update({"version": image.group(2), "versionCode": int(image.group(3))})
        STATE["upgrade_state"] = 0


def lan_version(params, ctx):
    if params.get("action") not in (2, "2"):
        with nas.LOCK:
            return version()
    if ctx["user"] != "admin":
        raise nas.NasError(nas.ERR_SESSION)
    try:
        with open(nas.disk_path(params.get("upgrade_path")), "rb") as f:
            data = f.read()
    except (IOError, OSError):
        raise nas.NasError(nas.ERR_PARAMS)
    image = IMAGE.match(data.split(b"\n")[0].decode("utf-8", "replace"))
    if (hashlib.md5(data).hexdigest() != str(params.get("md5") or "").lower() or image is None
            or image.group(1) != nas.DEVICE["productId"]):
        raise nas.NasError(nas.ERR_FAILED)
    with nas.LOCK:
        if STATE["upgrade_state"] == 2:
            raise nas.NasError(nas.ERR_FAILED)
        STATE["upgrade_state"] = 2
        threading.Timer(FLASH_SECONDS, flash, args=(image,)).start()
        return version()


METHODS = {
    "router_admin_password": admin_password,
    "router_lan_version": lan_version,
}
PUBLIC = {"router_lan_version"}
