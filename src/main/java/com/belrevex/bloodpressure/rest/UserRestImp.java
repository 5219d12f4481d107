/*
 * Implements the user account calls: login, registration by phone or email, SMS code requests and
 * profile updates. Each method posts named parameters through Http.post and parses the JSON reply
 * where it needs a result. The login calls store the returned token in MCSharePreference, and
 * every profile update reads it back from there. One of them must therefore succeed first, or
 * those updates go out with an empty token. getDeviceInfo builds the deviceInfo text sent at
 * login, and getUser turns a user JSON object into a User.
 */
package com.belrevex.bloodpressure.rest;

import android.content.Context;
import android.os.Build;

import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.MCLog;
import com.belrevex.bloodpressure.core.MCSharePreference;
import com.belrevex.bloodpressure.core.encrypt.MD5;
import com.belrevex.bloodpressure.core.exception.MCJSONException;
import com.belrevex.bloodpressure.core.http.HTTPInterface;
import com.belrevex.bloodpressure.core.http.Http;
import com.belrevex.bloodpressure.model.user.User;
import com.belrevex.bloodpressure.model.user.UserRest;
import com.belrevex.bloodpressure.util.TelePhoneInfoUtil;
import com.belrevex.bloodpressure.util.Version;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRestImp implements UserRest {

    private static final String TAG = "UserRestImp";

    /**
     * Collects identifiers of the running device and app into one JSON string, sent as the
     * deviceInfo parameter at login.
     */
    private String getDeviceInfo(){
        Context context = MainApplication.Instance().getApplicationContext();
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("udid", TelePhoneInfoUtil.getUdid(context));
            jObj.put("clientVersion", Version.getVersionName(context));
            jObj.put("device", Build.DEVICE);
            jObj.put("model", Build.MODEL);
            jObj.put("product", Build.PRODUCT);
            jObj.put("phoneVersion", TelePhoneInfoUtil.getPhoneVersion());
            jObj.put("ratio", TelePhoneInfoUtil.getRatio(context));
            jObj.put("network", TelePhoneInfoUtil.getNetwork(context));
            jObj.put("op", TelePhoneInfoUtil.getCarrier(context));
        } catch (JSONException e) {
            // A failed put is only printed, so the returned JSON can lack this and every later
            // field instead of the call failing.
            e.printStackTrace();
        }
        return jObj.toString();
    }

    /**
     * The server's keys differ from the User setters: email fills account, portrait fills avatar
     * and genderCode fills sex.
     */
    private User getUser(String data){
        User user = null;
        try {
            JSONObject jObj = new JSONObject(data);
            int userId = jObj.getInt("id");
            String account = jObj.getString("email");
            String password = jObj.getString("password");
            String nickname = jObj.getString("nickname");
            String telephone = jObj.getString("telephone");
            String avatar = jObj.getString("portrait");
            String platformType = jObj.getString("platformType");
            String platformId = jObj.getString("platformId");
            String signature = jObj.getString("signature");
            int sex = jObj.getInt("genderCode");
            int height =  jObj.getInt("height");
            int weight = jObj.getInt("weight");
            long birthday = jObj.getLong("birthday");
            long createtime = jObj.getLong("createTime");
            long lastLoginTime = jObj.getLong("lastLoginTime");
            // The User is created only after every field has been read, so one missing or mistyped
            // key makes the method return null rather than a half-filled User.
            user = new User();

            user.setUserId(userId);
            user.setAccount(account);
            user.setPassword(password);
            user.setNickname(nickname);
            user.setTelephone(telephone);
            user.setSignature(signature);
            user.setAvatar(avatar);
            user.setPlatformType(platformType);
            user.setPlatformId(platformId);
            user.setSex(sex);
            user.setHeight(height);
            user.setWeight(weight);
            user.setBirthday(birthday);
            user.setCreateTime(createtime);
            user.setLastLoginTime(lastLoginTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return user;
    }

    @Override
    public User login(String account, String password) throws MCException {
        String deviceInfo = getDeviceInfo();
        String creative = TelePhoneInfoUtil.getDownloadSource();
        String ip = TelePhoneInfoUtil.getUserIp();

        // Only the MD5 digest of the password is sent here, whereas loginValidate and
        // registByEmail send the password as passed in.
        String passwordMD5 = MD5.getMD5(password);

        // Names and values are paired by position in the two arrays, so both must keep the same
        // order.
        String result = Http.post(HTTPInterface.USER_LOGIN,new String[]{"account","password","deviceInfo","ip","creative"}, new String[]{account,passwordMD5,deviceInfo,ip,creative});

        // The reply goes through Http.decode before it is parsed as JSON.
        result = Http.decode(result);
        try {
            JSONObject jObj = new JSONObject(result);
            String token = jObj.getString("token");
            // The token is stored before the user part is read, so it is kept even when that part
            // is missing or unreadable.
            MCSharePreference.put("token", token);
            User user= null;
            // user stays null when the key holds JSON null or an empty string, or when getUser
            // fails; callers must handle a null result.
            if(!jObj.isNull("user")){
                String userJson = jObj.getString("user");
                if(!userJson.equals("")){
                    user = getUser(userJson);
                    MCLog.i(TAG,"当前用户："+user);
                    if(user!=null){
                        // The id is kept both in preferences and on the application instance, so
                        // later code can read it from either.
                        MCSharePreference.put("userId", user.getUserId());
                        MainApplication.Instance().userId = user.getUserId();
                    }
                }

            }
            return user;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCJSONException();
        }
    }


    @Override
    public void loginValidate(String account, String password)
            throws MCException {
        String user_rest_login = HTTPInterface.USER_LOGIN;

        String deviceInfo = getDeviceInfo();
        String creative = TelePhoneInfoUtil.getDownloadSource();
        String ip = TelePhoneInfoUtil.getUserIp();

        // Unlike login, this adds an appName entry, sends the password unchanged and stores only
        // the token without reading any user data.
        String[] params = {"appName","account","password","deviceInfo","ip","creative"};
        String[] values = {"YOUR_APP_NAME", account, password, deviceInfo, ip, creative};
        MCLog.i(TAG, user_rest_login);
        String result = Http.post(user_rest_login,params, values);

        result = Http.decode(result);
        try {
            JSONObject jObj = new JSONObject(result);
            String token = jObj.getString("token");
            MCSharePreference.put("token", token);

        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCJSONException();
        }
    }

    @Override
    public String sendSMSCodeForRegist(String telephone) throws MCException {
        String smsCode = "";
        // isForget is 0 here and 1 in sendSMSCodeForRetrieve; apart from that the two calls are
        // identical, both returning the reply's smsCode field.
        String result = Http.post(HTTPInterface.USER_REGISTER_SENDCODE,new String[] { "telephone","isForget" }, new Object[] {telephone,0});
        try {
            JSONObject jObj = new JSONObject(result);
            smsCode = jObj.getString("smsCode");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCJSONException();
        }
        return smsCode;
    }

    @Override
    public void bindTelephone(String telephone) throws MCException {
        String token = MCSharePreference.getString("token", "");
        // The reply is not read, so this call only fails if Http.post itself throws.
        Http.post(HTTPInterface.USER_UPDATE_PHONE_NO,new String[] { "token","telephone" }, new Object[] {token,telephone});

    }

    @Override
    public void retrievePassword(String telephone, String password)
            throws MCException {
        // No token is sent for this request, and the reply is ignored.
        Http.post(HTTPInterface.USER_RESET_PASSWORD,new String[] { "telephone","password" }, new Object[] {telephone,password});
    }

    /**
     * 使用手机注册
     *
     * @param creative
     *            下载来源
     * @param deviceInfo
     *            设备信息
     * @param telephone
     *            手机号
     * @param password
     *            密码
     * @return token 和 userId
     * @throws MCException
     */
    @Override
    public Map<String, Object> registByMobile(String creative, String deviceInfo, String telephone, String password) throws MCException {
        String result = Http.post(HTTPInterface.USER_REGISTER_BY_MOBILE,
                new String[] { "creative", "deviceInfo", "telephone", "password" },
                new Object[] { creative, deviceInfo, telephone,
                        password });

        Map<String, Object> returnMap = new HashMap<String, Object>();

        try {
            JSONObject jObj = new JSONObject(result);
            // The token and user id are only returned in the map under "token" and "userId";
            // unlike the login calls, nothing is written to preferences and Http.decode is not
            // applied.
            String token = jObj.getString("token");
            int userId = jObj.getInt("userId");
            returnMap.put("token", token);
            returnMap.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCJSONException();
        }
        return returnMap;
    }

    @Override
    public String checkTelephoneAvailable(String telephone) throws MCException {
        // Returns the raw reply body unparsed; interpreting it is left to the caller.
        return Http.post(HTTPInterface.USER_CHECK_MOBILE_AVAILABLE, new String[] { "telephone" }, new Object[] { telephone});
    }

    @Override
    public String checkEmailAvailable(String email) throws MCException {
        return Http.post(HTTPInterface.USER_CHECK_EMAIL_AVAILABLE, new String[] { "email" }, new Object[] { email});
    }

    @Override
    public String sendSMSCodeForRetrieve(String telephone) throws MCException {
        String smsCode = "";
        String result = Http.post(HTTPInterface.USER_REGISTER_SENDCODE,new String[] { "telephone","isForget" }, new Object[] {telephone,1});
        try {
            JSONObject jObj = new JSONObject(result);
            smsCode = jObj.getString("smsCode");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCJSONException();
        }
        return smsCode;
    }

    @Override
    public void updateMeasureData(int sex, long birthday, int weight,	int height, int goal, String signature) throws MCException {
        String token = MCSharePreference.getString("token", "");
        // Every profile update posts to the same USER_UPDATE endpoint, each sending the token plus
        // only the fields it changes; here sex goes out under the name "gender".
        Http.post(HTTPInterface.USER_UPDATE,
                new String[] { "token", "gender", "birthday", "weight","height", "goal", "signature" },
                new Object[] { token, sex, birthday, weight,height, goal, signature });
    }

    @Override
    public void updateSignature(String signature) throws MCException {
        String token = MCSharePreference.getString("token", "");
        // A null signature is sent as an empty string.
        if (signature == null) {
            signature = "";
        }
        MCLog.i(TAG, "更新的签名是：" + signature);
        Http.post(HTTPInterface.USER_UPDATE,
                new String[] { "token", "signature" },
                new String[] { token, signature });
    }

    @Override
    public Map<String, Object> updateNicknameAvatar(String nickname,	String headImage) throws MCException {
        String token = MCSharePreference.getString("token", "");
        String result = Http.post(HTTPInterface.USER_UPDATE, new String[] { "token",
                        "nickname", "portrait" },
                new String[] { token, nickname, headImage });
        // This reply is decoded before parsing, and a reply without headImageUrl raises
        // MCJSONException instead of returning an empty map.
        result = Http.decode(result);
        Map<String, Object> resultMap = new HashMap<String, Object>();
        try {
            JSONObject jObj = new JSONObject(result);
            resultMap.put("headImageUrl", jObj.getString("headImageUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCJSONException();
        }
        return resultMap;
    }

    @Override
    public void updateNickname(String nickname) throws MCException {
        String token = MCSharePreference.getString("token", "");
        Http.post(HTTPInterface.USER_UPDATE, new String[] { "token", "nickname" },
                new String[] { token, nickname });
    }


    @Override
    public void registByEmail(String account, String creative, String deviceInfo,
                              String ip, String password) throws MCException {
        // Posts without reading the reply and, unlike the phone registration, returns no token or
        // user id.
        Http.post(HTTPInterface.USER_REGISTER, new String[]{"account", "password", "deviceInfo", "ip", "creative"},
                new String[]{account, password, deviceInfo, ip, creative});
    }


}
