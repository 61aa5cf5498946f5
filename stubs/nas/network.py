"""NAS stand-in module (see nas.py): the device's own Wi-Fi, its internet connection (WAN) and its
Wi-Fi relay (the device joining another network as a client), kept in memory for the run.

router_wifi_info {}: {sw, ssid, authMode (0 open, 1 WPA-PSK, 2 WPA2-PSK, 3 both), password, hide}
router_wifi_setting {ssid, authMode, password, hide}: stores them; -32602 when the SSID is empty or
  over 32 bytes, the mode unknown, or (authMode 1-3) the password is not 8 to 63 characters.
router_wan_info {}: {type (1 PPPoE, 2 static IP, 3 DHCP, 4 Wi-Fi relay), and its settings:
  pppoe_name, pppoe_password | static_ip, static_netmask, static_gateway, static_dns |
  apcli_ssid, mac (the joined network's BSSID)}
router_wan_setting {type, ...}: "101" when the connection is set. PPPoE dials the ISP below:
  205 no such account, 206 wrong password, 207 account suspended, 208 account already online
  elsewhere. Static needs four IPv4 addresses (-32602 otherwise).
router_apclient_scanning {}: {scanlist: [{ssid, bssid, channel, security, signal}]}, the networks
  around the device (NEARBY).
router_apclient_setting {ssid, bssid, security, channel, key, action}: action 1 joins the network
  with that BSSID (-32602 unknown, 301 wrong key for a secured one) and makes the WAN the relay;
  action -1 leaves it, the WAN going back to what it was before the join.
"""
import re

import nas

WIFI = {"sw": 1, "ssid": "KingFast-NAS", "authMode": 3, "password": "kingfast88", "hide": 0}
WAN = {"type": 3}
BEFORE_RELAY = {}
# the ISP behind the WAN port: PPPoE accounts (numeric, as the app asks for them)
ISP = {
    "075512345678": {"password": "123456", "state": "ok"},
    "075587654321": {"password": "654321", "state": "suspended"},
    "075500000000": {"password": "000000", "state": "online"},
}
NEARBY = [
    {"ssid": "Office-2G", "bssid": "a4:56:02:11:22:33", "channel": "6", "security": "WPA2PSK",
     "signal": "78", "key": "office2024"},
    {"ssid": "Cafe-Free", "bssid": "c8:3a:35:44:55:66", "channel": "11", "security": "NONE",
     "signal": "41", "key": ""},
]
IPV4 = re.compile(r"^((25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)\.){3}(25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)$")
WAN_KEYS = {1: ("pppoe_name", "pppoe_password"),
            2: ("static_ip", "static_netmask", "static_gateway", "static_dns"), 3: ()}


def wifi_info(params, ctx):
    with nas.LOCK:
        return dict(WIFI)


def wifi_setting(params, ctx):
    ssid, mode, pwd = str(params.get("ssid") or ""), params.get("authMode"), str(params.get("password") or "")
    if not ssid or len(ssid.encode("utf-8")) > 32 or mode not in (0, 1, 2, 3):
        raise nas.NasError(nas.ERR_PARAMS)
    if mode != 0 and not 8 <= len(pwd) <= 63:
        raise nas.NasError(nas.ERR_PARAMS)
    with nas.LOCK:
        WIFI.update({"ssid": ssid, "authMode": mode, "password": pwd if mode else "",
                     "hide": 1 if params.get("hide") in (1, "1") else 0})
        return dict(WIFI)


def wan_info(params, ctx):
    with nas.LOCK:
        return dict(WAN)


def wan_setting(params, ctx):
    kind = params.get("type")
    if kind not in WAN_KEYS:
        raise nas.NasError(nas.ERR_PARAMS)
    values = dict((k, str(params.get(k) or "")) for k in WAN_KEYS[kind])
    if kind == 1:
        account = ISP.get(values["pppoe_name"])
        if account is None:
            raise nas.NasError(205)
        if account["password"] != values["pppoe_password"]:
            raise nas.NasError(206)
        if account["state"] != "ok":
            raise nas.NasError(207 if account["state"] == "suspended" else 208)
    if kind == 2 and not all(IPV4.match(v) for v in values.values()):
        raise nas.NasError(nas.ERR_PARAMS)
    with nas.LOCK:
        WAN.clear()
        WAN.update(values, type=kind)
        BEFORE_RELAY.clear()
    return "101"


def apclient_scanning(params, ctx):
    return {"scanlist": [dict((k, v) for k, v in n.items() if k != "key") for n in NEARBY]}


def apclient_setting(params, ctx):
    action = params.get("action")
    with nas.LOCK:
        if action in (-1, "-1"):
            if WAN.get("type") == 4:
                WAN.clear()
                WAN.update(BEFORE_RELAY or {"type": 3})
                BEFORE_RELAY.clear()
            return dict(WAN)
        if action not in (1, "1"):
            raise nas.NasError(nas.ERR_PARAMS)
        found = [n for n in NEARBY if n["bssid"] == params.get("bssid")]
        if not found:
            raise nas.NasError(nas.ERR_PARAMS)
        if found[0]["security"] != "NONE" and params.get("key") != found[0]["key"]:
            raise nas.NasError(nas.ERR_PASSWORD)
        if WAN.get("type") != 4:
            BEFORE_RELAY.clear()
            BEFORE_RELAY.update(WAN)
        WAN.clear()
        WAN.update({"type": 4, "apcli_ssid": found[0]["ssid"], "mac": found[0]["bssid"]})
        return dict(WAN)


METHODS = {
    "router_wifi_info": wifi_info,
    "router_wifi_setting": wifi_setting,
    "router_wan_info": wan_info,
    "router_wan_setting": wan_setting,
    "router_apclient_scanning": apclient_scanning,
    "router_apclient_setting": apclient_setting,
}
