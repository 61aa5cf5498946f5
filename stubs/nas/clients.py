"""NAS stand-in module (see nas.py): the clients associated with the device, each with its internet
and storage switch (1 on, 0 off), as a router lists the phones and computers on its Wi-Fi.

A client is known by its MAC address. The stand-in sees no Wi-Fi, so a client joins the list when
the app asks about its MAC (router_assoc_dev_info {mac}), with both switches on, the address its
request came from and a host name made from its MAC.
router_assoc_dev_info {mac?}: {count, internet_access, storage_access, devices: [{mac, name, ip,
  connectTime (s associated), connectType (0 Wi-Fi), internet, storage}]}, all clients without mac.
router_equip_internet / router_equip_storage {mac, sw}: set that client's switch.
"""
import time

import nas

CLIENTS = {}
ACCESS = {"internet_access": 1, "storage_access": 1}


def client(mac, ip):
    mac = str(mac).lower()
    if mac not in CLIENTS:
        CLIENTS[mac] = {"mac": mac, "name": "android-" + mac.replace(":", "")[-4:], "ip": ip,
                        "since": time.time(), "connectType": 0, "internet": 1, "storage": 1}
    return CLIENTS[mac]


def shown(c):
    item = dict((k, v) for k, v in c.items() if k != "since")
    item["connectTime"] = int(time.time() - c["since"])
    return item


def assoc_dev_info(params, ctx):
    with nas.LOCK:
        clients = [client(params["mac"], ctx["ip"])] if params.get("mac") else list(CLIENTS.values())
        devices = [shown(c) for c in clients]
    result = {"count": len(devices), "devices": devices}
    result.update(ACCESS)
    return result


def switch(key):
    def handler(params, ctx):
        if not params.get("mac") or params.get("sw") not in (0, 1, "0", "1"):
            raise nas.NasError(nas.ERR_PARAMS)
        with nas.LOCK:
            c = client(params["mac"], ctx["ip"])
            c[key] = int(params["sw"])
            return shown(c)
    return handler


METHODS = {
    "router_assoc_dev_info": assoc_dev_info,
    "router_equip_internet": switch("internet"),
    "router_equip_storage": switch("storage"),
}
