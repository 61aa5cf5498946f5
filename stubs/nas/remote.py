"""NAS stand-in module (see nas.py): the device as the app reaches it from outside the LAN, through
the vendor's MQTT broker and file transfer relay, and its firmware upgrade from the cloud.

MQTT: the device joins the broker (127.0.0.1:1883, client id nas-<sysId>; without a broker it tries
again every 0.2 s) and takes requests on /<companyId>/<productId>/<sysId>/in: the JSON-RPC request
{id, r_session, method, params}, or {token, sysId, data: <that request>}; it answers each on
/<companyId>/<productId>/<sysId>/out with {id, result} or {id, error}, as over HTTP.
router_gen_token {token}: a session for the device's owner reaching it remotely, when token is the
  MD5 (hex) of the device's sysId; 301 otherwise.
router_version {action} (the bound-devices screen asks it before any login): the firmware, as the
  cloud (http://127.0.0.2, deviceVersionCheckInLocal with the device's productId and versionCode)
  offers it.
  1: {n_state (1 newer firmware, 0 none), n_version, n_info, c_version}
  2: the device downloads the newer firmware itself in the background and checks its MD5 (it would
     install it at its next restart, which the stand-in does not make: it keeps its version, so
     that every test of a run meets the same device); answers {upgrade_state}
  3: {upgrade_state (0 none, 1 downloading, 2 checking, 3 done, 4 failed), download_size,
     total_size (bytes), down_progress (0-100)}
  The downloaded firmware is kept as target/stubs/firmware/<file>.
router_file_action action 2 {path, taskId}: the device takes transfer task taskId on the relay for
  path (a file to read, or a folder to write into): target/stubs/relay/tasks/<taskId> holds
  {sysId, path} until the relay (stubs/relay) takes it.
"""
import hashlib
import json
import os
import secrets
import sys
import threading
import time
import traceback
import urllib.request

import paho.mqtt.client as paho

import files
import nas

BROKER = ("127.0.0.1", 1883)
CLOUD = "http://127.0.0.2"
FIRMWARE_DIR = os.path.join(nas.WORK, "firmware")
TASKS_DIR = os.path.join(nas.WORK, "relay", "tasks")
UPGRADE = {"upgrade_state": 0, "download_size": 0, "total_size": 0, "down_progress": 0}


def topic(direction):
    d = nas.DEVICE
    return "/%s/%s/%s/%s" % (d["companyId"], d["productId"], d["sysId"], direction)


def gen_token(params, ctx):
    if str(params.get("token", "")).lower() != hashlib.md5(nas.DEVICE["sysId"].encode("utf-8")).hexdigest():
        raise nas.NasError(nas.ERR_PASSWORD)
    session = secrets.token_hex(16)
    nas.SESSIONS[session] = "admin"
    return {"r_session": session}


def newest_firmware():
    body = json.dumps({"id": "nas", "method": "deviceVersionCheckInLocal",
                       "params": {"productid": nas.DEVICE["productId"], "v_code": nas.DEVICE["versionCode"]}})
    request = urllib.request.Request(CLOUD + "/ApiHttpServer/version", body.encode("utf-8"),
                                     {"Content-Type": "application/json"})
    with urllib.request.urlopen(request, timeout=10) as answer:
        data = json.loads(answer.read().decode("utf-8"))
    return data.get("result") if data.get("code") == 3102 else None


def upgrade(firmware):
    name = os.path.basename(firmware["url"])
    UPGRADE.update(upgrade_state=1, download_size=0, total_size=0, down_progress=0)
    try:
        os.makedirs(FIRMWARE_DIR, exist_ok=True)
        md5 = hashlib.md5()
        with urllib.request.urlopen(firmware["url"], timeout=10) as src, \
                open(os.path.join(FIRMWARE_DIR, name), "wb") as out:
            UPGRADE["total_size"] = int(src.headers.get("Content-Length") or 0)
            while True:
                block = src.read(4096)
                if not block:
                    break
                out.write(block)
                md5.update(block)
                UPGRADE["download_size"] += len(block)
                if UPGRADE["total_size"]:
                    UPGRADE["down_progress"] = UPGRADE["download_size"] * 100 // UPGRADE["total_size"]
        UPGRADE["upgrade_state"] = 2
        if md5.hexdigest() != firmware["md5"]:
            UPGRADE["upgrade_state"] = 4
            return
        UPGRADE.update(upgrade_state=3, down_progress=100)
    except (OSError, ValueError):
        traceback.print_exc()
        UPGRADE["upgrade_state"] = 4


def version(params, ctx):
    action = int(params.get("action", 0))
    if action == 3:
        return dict(UPGRADE)
    if action not in (1, 2):
        raise nas.NasError(nas.ERR_PARAMS)
    try:
        firmware = newest_firmware()
    except (OSError, ValueError):
        raise nas.NasError(nas.ERR_FAILED)
    if action == 1:
        return {"n_state": 1 if firmware else 0, "c_version": nas.DEVICE["version"],
                "n_version": firmware["version"] if firmware else nas.DEVICE["version"],
                "n_info": firmware["v_info"] if firmware else ""}
    if firmware is None or UPGRADE["upgrade_state"] in (1, 2):
        raise nas.NasError(nas.ERR_FAILED)
    threading.Thread(target=upgrade, args=(firmware,), daemon=True).start()
    return {"upgrade_state": 1}


def transfer_task(params):
    path = params.get("path")
    if not os.path.exists(nas.disk_path(path)):
        raise nas.NasError(nas.ERR_PARAMS)
    os.makedirs(TASKS_DIR, exist_ok=True)
    task = os.path.join(TASKS_DIR, str(int(params.get("taskId"))))
    with open(task + ".new", "w") as f:
        json.dump({"sysId": nas.DEVICE["sysId"], "path": path}, f)
    os.replace(task + ".new", task)


def answer(client, payload):
    request = {}
    try:
        request = json.loads(payload.decode("utf-8"))
        if isinstance(request.get("data"), dict):
            request = request["data"]
        reply = {"id": request.get("id"), "result": nas.call(request, "mqtt")}
    except nas.NasError as e:
        reply = {"id": request.get("id"), "error": e.code}
    except (ValueError, AttributeError, TypeError, KeyError):
        reply = {"id": request.get("id") if isinstance(request, dict) else None, "error": nas.ERR_PARAMS}
    except Exception:
        traceback.print_exc()
        reply = {"id": request.get("id"), "error": nas.ERR_FAILED}
    print("mqtt %s %s -> %s" % (request.get("method") if isinstance(request, dict) else "?",
                                json.dumps(request.get("params") if isinstance(request, dict) else None),
                                json.dumps(reply)[:300]), file=sys.stderr, flush=True)
    client.publish(topic("out"), json.dumps(reply), qos=1)


def on_connect(client, userdata, flags, rc):
    client.subscribe(topic("in"), qos=1)


def on_message(client, userdata, message):
    threading.Thread(target=answer, args=(client, message.payload), daemon=True).start()


def join_broker():
    client = paho.Client(client_id="nas-" + nas.DEVICE["sysId"], clean_session=True)
    client.on_connect = on_connect
    client.on_message = on_message
    client.reconnect_delay_set(1, 2)
    while True:
        try:
            client.connect(*BROKER, keepalive=60)
            break
        except OSError:
            time.sleep(0.2)
    client.loop_forever()


files.ACTIONS[2] = transfer_task
METHODS = {"router_gen_token": gen_token, "router_version": version}
PUBLIC = {"router_gen_token", "router_version"}
threading.Thread(target=join_broker, daemon=True).start()
