package com.calberio.user.api;

import android.content.Context;

import com.calberio.network.api.ApiCallBack;

import java.io.File;
import java.util.List;

/**
 * Description:用户相关api接口
 */
public interface UserApi {
    /**
     * Sent as the brandId argument of getRegCode, whose documented default provider is 1.
     */
    int BRAND_ID = 1;

    /**
     * Operation type for getEmailCode: 0 requests a code for registration and 1 for password
     * recovery, matching its documented type values.
     */
    int OPERATE_TYPE_REG = 0;
    int OPERATE_TYPE_FORGOTPWD = 1;

    /**
     * Delivery channel for a verification code, passed as codeType to getRegCode; 0 picture, 1
     * SMS, 2 email.
     */
    int CODE_TYPE_PIC = 0;
    int CODE_TYPE_SMS = 1;
    int CODE_TYPE_EMAIL = 2;


    /**
     * 保存用户信息到本地(登录后，需要调用该接口重新保存用户信息)
     */
    boolean saveUserInfoToLocal(Context mcontext,UserInfo userInfo);
    /**
     * Saves user info to local storage under the given context; the javadoc above requires a fresh
     * save after every login so stored data follows the current session.
     */
    boolean saveUsersInfoToLocal(Context mcontext,UserInfo userInfo);
    /**
     * 本地获取用户信息
     */
    UserInfo getUserInfo();
    /**
     * Reads back the user info kept locally; unlike getUserInfo it takes a Context to read from.
     */
    UserInfo getUsersInfo(Context mcontext);

    /**
     *  获取设备列表
     */
    List getDeviceList();
    /**
     * Replaces the device list that getDeviceList returns; the list is raw, so callers must agree
     * on element type.
     */
    void saveDeviceList(List newdeviceList);
    /**
     *  根据图片验证码注册(手机/邮箱/设备)
     */
    void userReg(UserInfo newUser, ApiCallBack apiCallBack);

    /**
     * 重置密码
     */
    void forgotPassWord(String newPass, String code, String account, ApiCallBack apiCallBack);

    /**
     * 设置密码，需要校验原密码正确性
     */
    void setPassword(String accountid, String owntoken, String oldPass, String newPass, ApiCallBack apiCallBack);
    /**
     * Changes the password for an account whose id and token are passed; the old password goes
     * along so it can be checked, as setPassword notes.
     */
    void updatePwd(String accountid, String owntoken,String oldpwd, String newpwd, ApiCallBack apiCallBack);
    /**
     *  手机注册
     * @param phone 手机号
     * @param nationCode 手机国际区号--中国+86
     * @param password  密码
     * @param code   验证码
     * @param nickName  昵称
     * @param callBack  异步回调
     */
    void userMobileReg(String phone, String nationCode, String password, String code,
                       String nickName, String deviceId, ApiCallBack callBack);

    /**
     * 邮箱注册
     * @param email 邮箱
     * @param password  密码
     * @param code 验证码
     * @param nickName     昵称
     * @param callBack  异步回调
     */
    void userEmailReg(String email, String password, String code, String nickName, String deviceId, ApiCallBack callBack);

    /**
     * 邮箱/手机号登录
     * @param account       邮箱地址或手机号码
     * @param password      用户密码
     * @param deviceId      设备的唯一标识
     * @param callBack      异步回调
     */
    void login(String account, String password, String type, String deviceId, ApiCallBack callBack);

    /**
     * 从facebook登录
     * @param facebookId    facebookId
     * @param accessToken   facebook授权token
     * @param userName      用户昵称
     * @param avatarUrl     头像地址
     * @param email         邮箱地址
     * @param expires       超时时长
     * @param gender        性别
     * @param deviceId      设备的唯一标识
     * @param callBack      异步回调
     */
    void loginFromFacebook(String facebookId, String accessToken, String userName, String avatarUrl, String email, long expires, String gender, String deviceId, ApiCallBack callBack);

    /**
     * 从qq登录
     * @param openId        qq平台用户id
     * @param accessToken   授权token
     * @param userName      昵称
     * @param avatarUrl     头像地址
     * @param gender        性别
     * @param province      省
     * @param city          城市
     * @param deviceId      设备的唯一标识
     * @param callBack      异步回调
     */
    void loginFromQQ(String openId, String accessToken, String userName, String avatarUrl, String gender, String province, String city, String deviceId, ApiCallBack callBack);



    /**
     * 从微信号登陆(微信号信息)
     * @param openId        微信openId --微信号唯一标识：plf==facebook;plf==wechat时，传openID
     * @param unionId       微信unionId --微信开放平台帐号下的唯一标识:plf==wechat时，传unionID
     * @param accessToken   微信授权码
     * @param freshToken    微信控制刷新授权码
     * @param sex           性别 0男 1女 2未知
     * @param nickname      微信昵称
     * @param headImgURL    微信头像地址
     * @param country       国家
     * @param province      省
     * @param city          城市
     * @param language      语言 chinese、english
     * @param privilege     用户特权
     * @param deviceId      设备的唯一标识
     * @param callBack      异步回调
     */
    void  loginFromWechat(String openId, String unionId, String accessToken, String freshToken, int sex, String nickname, String headImgURL, String country, String province, String city, String language, String privilege, String deviceId,ApiCallBack callBack);


    /**
     * 从twitter登录(twitter库返回的信息)
     * @param twId          twitterId
     * @param twToken       授权token
     * @param twTokenSecret 授权密钥
     * @param nickName      昵称
     * @param imgUrl        头像地址
     * @param deviceId      设备的唯一标识
     * @param callBack      异步回调
     */
    void loginFromTwitter(String twId, String twToken, String twTokenSecret, String nickName, String imgUrl,
                          String deviceId, ApiCallBack callBack);

    /**
     * 重置密码
     */
    void resetPassword(String account, String token, String deviceId, String pwd, ApiCallBack callBack);

    /**
     * 获取Email验证码
     *
     * @param email 邮箱
     * @param code  图片验证码
     * @param type  密码（注册时为0，忘记密码时为1）
     */
    void getEmailCode(String email, String code, int type, ApiCallBack apiCallBack);

    /**
     * 获取短信验证码
     *
     * @param mobile     手机号
     * @param verifyCode 图片验证码
     * @param type       注册或忘记密码
     */
    void getSmsCode(String mobile, String nationCode, String verifyCode, int type, ApiCallBack apiCallBack);

    /**
     * 获取注册码（图片）
     * @param callBack      异步回调
     */
    void getPicCode(ApiCallBack callBack);

    /**
     * 客户端发出请求到服务器获取验证码
     * @param type          请求类型：register-注册 findpwd-找回密码 mobile（默认）
     * @param mobile        手机号（必填）
     * @param extension     手机分机号
     * @param countryId     地区 id 默认中国+86, 数据字典数据（必填）
     * @param codeType      发送方式
     * @param brandId       服务提供商，默认为 1
     * @param callBack      异步回调
     */
    void getRegCode(int type, String mobile, String extension, String countryId, int codeType, int brandId, ApiCallBack callBack);

    // 重置密码
    void resetPassword(String account, ApiCallBack callBack);

    /**
     * 验证码校验
     * @param account 账户
     * @param verifyCode 验证码
     * @param callBack
     */
    void checkCode(int i, String account, String verifyCode, ApiCallBack callBack);

    /**
     * 用户退出登录，并做操作
     * @param mcontext 上下文
     */
    void logout(Context mcontext);
    /**
     * Second logout variant taking the same context; callers must pick it or logout deliberately,
     * since both share one signature.
     */
    void logout2(Context mcontext);

    /**
     * 检测应用最新版本
     * @param accounId
     * @param accountToken
     * @param iBuildVer
     * @param paltform
     * @param productId
     * @param language
     * @param callBack
     */
    void appCheckVersion(String accounId, String accountToken, int iBuildVer,
                         String paltform, String productId, String language, ApiCallBack callBack);

    /**
     * 检测设备固件最新版本
     * @param accountId
     * @param accountToken
     * @param productId
     * @param curProductVer
     * @param platform
     * @param callBack
     */
    void deviceCheckVersion(String accountId, String accountToken, String productId,
                            String curProductVer, String platform, ApiCallBack callBack);

    /**
     * 检测设备翻译包最新版本
     * @param model
     * @param type
     * @param langVer
     * @param platform
     * @param callBack
     */
    void deviceCheckVersionToLan(String model, int type,
                                 String langVer, String platform, ApiCallBack callBack);

    /**
     * 绑定设备
     * @param deviceToken 设备令牌
     */
    void bindDevice(String userid, String userToken, String deviceToken, ApiCallBack callBack);

    /**
     * 获取绑定设备列表
     */
    void getBindDevice(String userid, String userToken, ApiCallBack callBack);

    /**
     * 解除设备绑定
     * @param deviceToken 设备令牌
     */
    void unbindDevice(String userid, String userToken, String deviceToken, ApiCallBack callBack);

    /**
     * 设备重命名
     * @param userid 用户id
     * @param oldName 旧设备名称
     * @param newName 新设备名称
     */
    void renameDevice(String userid, String oldName, String newName, ApiCallBack callBack);

    /**
     * 邮箱绑定
     * @param userid 用户id
     * @param userToken 用户令牌
     * @param email 邮箱地址
     * @param code 验证码
     * @param password 新密码
     * @param callBack
     */

    void bindEmail(String userid, String userToken, String email, String code, String password, ApiCallBack callBack);

    /**
     * 绑定手机号
     * @param userid 用户id
     * @param userToken 用户令牌
     * @param nationCode 国家区号--中国+86
     * @param phone 手机号
     * @param code 验证码
     * @param password 新密码
     * @param nickName 昵称
     * @param callBack
     */
    void bindPhoneNumber(String userid, String userToken, int nationCode, String phone, String code, String password, String nickName, ApiCallBack callBack);

    /**
     * 第三方账号绑定
     */
    void bindFacebook(String userid, String userToken, String facebookId, String accessToken, String userName, String avatarUrl, long expires, String gender, String clientid, String plf, ApiCallBack callBack);
    /**
     * Binds a QQ account to the logged-in user; plf names the third-party platform, as in the
     * other bind calls.
     */
    void bindQQ(String userid, String userToken, String openId, String accessToken, String userName, String avatarUrl, String gender, String province, String city, String plf, ApiCallBack callBack);
    /**
     * Binds a WeChat account; sex follows loginFromWechat, 0 male, 1 female, 2 unknown.
     */
    void bindWeChat(String userid, String userToken, String openId, String unionId, String accessToken, int sex, String nickname, String headImgURL, String country, String province, String city, String language, String privilege, String version, String clientid, ApiCallBack callBack);

    /**
     * Binds a Twitter account using the token and secret pair returned by the Twitter library.
     */
    void bindTwitter(String userid, String userToken, String twId, String twToken, String twTokenSecret, String nickName, String imgUrl, String plf, ApiCallBack callBack);

    /**
     * 解除第三方绑定
     * @param accountId
     * @param accountToken
     * @param plf
     * @param uid
     * @param verifyCode
     * @param callBack
     */
    void unBindAccount(String accountId,String accountToken, String plf, String uid, String verifyCode,ApiCallBack callBack);

    /**
     * 刷新用户登录认证 token
     * @param userId 用户id
     * @param oldToken 旧令牌
     * @param newToken 新令牌
     * @param deviceId 设备唯一标识
     * @param callBack
     */
    void refreshToken(String userId, String oldToken, String newToken, String deviceId, ApiCallBack callBack);

    /**
     * 更新 token
     * @param token 新令牌
     * @param callBack
     */
    void updateToken(String token, ApiCallBack callBack);

    /**
     * 用户上传头像
     * @param accountToken 用户认证的 token
     * @param picFile 头像文件
     * @param callBack
     */
    void uploadIcon(String accountToken, File picFile, ApiCallBack callBack);
}
