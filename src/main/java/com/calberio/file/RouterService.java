/*
 * Declares the operations a client uses to manage a router and its attached storage, and to find
 * such devices on the local network. discoverDevices returns a list of NasDevice, and every other
 * method returns the device's reply as a JSONObject. All methods but router_login and
 * router_file_action take a token argument, so a caller needs a token before most calls. The two
 * constants fix where discovery is sent.
 */
package com.calberio.file;

import com.calberio.NasDevice;

import java.util.List;

import org.json.JSONObject;

public interface RouterService {
    public static final String DISCOVER_HOST = "255.255.255.255";
    public static final int DISCOVER_PORT = 9601;//服务端口

    /**
     * Takes the caller's own local address next to the token and yields device objects rather than
     * raw JSON, unlike every other method here.
     */
    public List<NasDevice> discoverDevices(String local_ip, String token);

    /**
     * The only call besides router_file_action that needs no token.
     */
    public JSONObject router_login(String username, String password);
    public JSONObject router_restart(String token);
    public JSONObject router_version(String token, int enable);
    public JSONObject router_factory_restore(String token);

    public JSONObject router_wan_info(String token);
    /**
     * The type code picks the WAN mode; the address, mask, gateway and DNS strings are passed
     * alongside it.
     */
    public JSONObject router_wan_setting(String token, int type, String ip, String mask, String gate, String dns1, String dns2, String mod_addr);
    public JSONObject router_lan_info(String token);
    public JSONObject router_lan_setting(String token,String ip, String netmask, String gate, String dns);
    public JSONObject router_dmz_info(String token);
    public JSONObject router_dmz_enable(String token, String dmzIp);
    public JSONObject router_dmz_disable(String token);
    public JSONObject router_dmz_port_forward_info(String token);
    public JSONObject router_dmz_port_forward_add(String token, String comment, String protol, int inPort, String outIp, int ourPort);
    public JSONObject router_dmz_port_forward_del(String token, int ipId);
    public JSONObject router_wifi_info(String token);
    public JSONObject router_wifi_setting(String token, String ssid, int hideSsid, String password, int encryption);
    public JSONObject router_apclient_scanning(String token);
    public JSONObject router_apclient_setting(String token, String ssid, String password, String encryption, String mac, String channel, int enable);
    public JSONObject router_wifi_sw(String token, int enable);
    public JSONObject router_assoc_dev_info(String token, String mac);
    public JSONObject router_ftp_info(String token);
    public JSONObject router_ftp_setting(String token, int enable, int anonymous, int port, int maxUser);
    public JSONObject router_gen_token(String token);
    public JSONObject router_bind_user(String token);
    public JSONObject router_unbind_user(String token, String user, String passwd);
    public JSONObject router_admin_password(String token, String oldPass, String newPass1, String newPass2);
    public JSONObject router_storage_sw(String token, int enable);
    public JSONObject router_storage_au(String token, int enable);
    public JSONObject router_equip_internet(String token, String macaddr, int enable);
    public JSONObject router_equip_storage(String token, String macaddr, int enable);
    /**
     * Several int flags travel with the task id; their meaning is defined by the implementation,
     * not by this interface.
     */
    public JSONObject router_get_tasks(String token, String taskId, int userId, int isSpeedControl, int bindingChecked);
    public JSONObject router_task_action(String token, String taskId, int action);
    public JSONObject router_get_bt_path(String token);
    public JSONObject router_set_bt_path(String token, String path);
    public JSONObject router_add_task(String token, String urlPath, int pathId);
    public JSONObject router_disk_info(String token, String veriable);
    public JSONObject router_disk_format(String token, String partitionCode);
    public JSONObject router_disk_detail(String token);
    public JSONObject router_disk_copy(String token, String fromDisk, String toDisk, int flag);
    public JSONObject router_disk_copy_info(String token);

    public JSONObject router_summary_info(String token);
    /**
     * Takes no token at all; which selects the file operation, and the other arguments fill in
     * path, folder name, user id, description and setting.
     */
    public JSONObject router_file_action(int which, String path, String newFolderName, int uid, String desc, int setItem);

    /**
     * The argument order is path first, then token, the reverse of the token-first order the other
     * methods use, so callers must not swap them.
     */
    public JSONObject router_file_list(String path, String token);

}
