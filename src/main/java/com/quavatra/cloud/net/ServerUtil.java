/*
 * Wraps each cloud operation of the app as an HTTP POST of a small JSON body to one server
 * endpoint, and turns the reply into an int status, a string or a list of MUObject records. Every
 * public method builds its JSON and then calls sendGZIPPostMessage or
 * sendGZIPPostMessageOrResponse; these append a fresh time/sign/uid query and hand the exchange to
 * send. The server answers with a JSON envelope in which a "code" of 0 marks success and "message"
 * carries the payload. Any other reply becomes an empty string, or the raw body in the OrResponse
 * variant. The int-returning methods use 0 for success and 1 for failure, and login, updateUser
 * and cancelUser also update the user data stored under CommonData.QUAVATRA_USER_DATA.
 */
package com.quavatra.cloud.net;

import android.text.TextUtils;
import android.util.Log;

import com.quavatra.cloud.common.CommonData;
import com.quavatra.cloud.common.ServerConfig;
import com.quavatra.cloud.object.MUObject;
import com.quavatra.cloud.util.CryptionUtil;
import com.quavatra.cloud.util.GZipUtils;
import com.quavatra.cloud.util.SaveData;
import com.quavatra.cloud.util.SignUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerUtil {

	private static ServerUtil _util;
	private static String SERVER_IP="http://data.app.example";
	private static String SHARE_SERVER_IP="http://social.app.example";
	/**
	 * Static fields are initialized in textual order, so SERVER_IP and SHARE_SERVER_IP must stay
	 * above the base paths and action URLs that concatenate them.
	 */
	private static String PROJECT_NAME=SERVER_IP+"/QuavatraCloud/";
	private static String SHARE_PROJECT_NAME=SHARE_SERVER_IP+"/QuavatraCloud/";
	/**
	 * Shared by login and getUser; the two differ only in the body they post.
	 */
	private static String LOGIN_ACTION=PROJECT_NAME+"login.action";/**注册、登录*/
	private static String GET_USERLIST_ACTION=PROJECT_NAME+"queryUsers.action";/**根据objectid数组获取用户列表*/
	private static String UPDATE_USER_ACTION=PROJECT_NAME+"updateUser.action";/***更新用户*/
	private static String UPDATE_CANCELUSER_ACTION=PROJECT_NAME+"cancelUser.action";/***注销用户*/
	private static String UPDATE_MU_SAVE_ACTION=PROJECT_NAME+"save.action";/***更新数据*/
	private static String UPDATE_MU_QUERY_ACTION=PROJECT_NAME+"query.action";/**查询数据*/
	private static String UPDATE_MU_COUNT_ACTION=PROJECT_NAME+"count.action";/**查询数据count*/
	private static String UPDATE_MU_DEL_ACTION=PROJECT_NAME+"del.action";/**删除数据*/
	private static String UPDATE_MU_DELETEEVENTUALLY_ACTION=PROJECT_NAME+"deleteEventually.action";/**根据objectid删除数据*/
	private static String UPDATE_MU_DELETEDATAEVENTUALLYBYKEY_ACTION=PROJECT_NAME+"deleteDataEventuallyByKey.action";/**根据key删除数据*/
	private static String UPDATE_MU_RECOVER_ACTION=PROJECT_NAME+"recover.action";/**恢复数据*/
	private static String UPDATE_MU_INCREMENT_ACTION=PROJECT_NAME+"increment.action";/**自增*/
	private static String UPDATE_MU_DECREMENT_ACTION=PROJECT_NAME+"decrement.action";;/**自减*/
	private static String GET_VCODE_ACTION=PROJECT_NAME+"vCodeForGirlAppV2.action";
	private static String GET_LEAN_USERSETTING_ACTION=PROJECT_NAME+"getUserSetting.action";
	private static String LEAN_USERSETTING_DEL_ACTION=PROJECT_NAME+"delUserSetting.action";
	private static String SAVE_LEANUSER_LOGIN_ACTION=PROJECT_NAME+"setLeanUserLogin.action";
	private static String GET_LEANUSER_LOGIN_ACTION=PROJECT_NAME+"getLeanUserLogin.action";
	private static String GET_QINIU_TOKEN_ACTION=PROJECT_NAME+"getQiniuToken.action";
	/**
	 * The three invite-code actions are built on SHARE_PROJECT_NAME, the second host; every other
	 * action uses PROJECT_NAME.
	 */
	private static String GET_ICODE_ACTION=SHARE_PROJECT_NAME+"getIcode.action";
	private static String SAVE_ICODE_ACTION=SHARE_PROJECT_NAME+"saveICode.action";
	private static String GET_INVITESS_ACTION=SHARE_PROJECT_NAME+"getInvitees.action";

	/**
	 * Creates the single instance on first call and returns it afterwards; the instance carries no
	 * state of its own because every field is static.
	 */
	public static ServerUtil getInstance() {
		if(_util==null){
			_util = new ServerUtil();
		}
		return _util;
	}

	/**
	 * Performs one POST and returns the reply text, or the sentinel "-1reconnect" when connecting,
	 * writing or reading fails; only the close calls in finally can raise the declared
	 * IOException.
	 */
	private static String send(String jsonData, String action) throws IOException {
		String pageInfo = ""; // 返回的信息
		URL url;
		HttpURLConnection httpcon = null;
		OutputStream out = null;
		BufferedReader in = null;

		GZIPInputStream gs = null;
		StringBuffer buffer = new StringBuffer();
		buffer.append(pageInfo);

		try {
			byte[] gzipData = jsonData.getBytes("UTF-8");
			// The choice uses the UTF-8 byte length: a 120-byte body is sent as-is with z=0, while
			// a 400-byte body is gzipped and flagged with z=1.
			if (gzipData.length > 300) {
				action += "&z=1";
				gzipData = GZipUtils.compress(gzipData);
			} else {
				action += "&z=0";
			}
			// action already holds the signed query string from the caller plus the z flag, and is
			// mapped through ServerConfig.url before the connection is opened.
			url = new URL(ServerConfig.url(action));
			httpcon = (HttpURLConnection) url.openConnection();
			// Both the connect and the read wait are capped at 6000 ms; a slow server ends in the
			// "-1reconnect" result.
			httpcon.setConnectTimeout(6000);
			httpcon.setReadTimeout(6000);
			httpcon.setDoOutput(true);
			httpcon.setDoInput(true);
			httpcon.setUseCaches(false);
			httpcon.setRequestMethod("POST");
			httpcon.setRequestProperty("Content-type", "application/json; charset=utf-8");
			httpcon.setRequestProperty("Accept", "application/json");
			httpcon.setRequestProperty("Content-Encoding", "gzip");
			httpcon.connect();
			out = httpcon.getOutputStream();
			out.write(gzipData);
			out.flush();

			 // The reply is always read through GZIPInputStream, so a response body that is not
			 // gzip data throws here and ends in the "-1reconnect" result.
			 gs = new GZIPInputStream(httpcon.getInputStream());
			in = new BufferedReader(new InputStreamReader(gs));
			String line;
			// readLine drops the line breaks, so a reply spread over several lines is joined into
			// one string without them.
			while ((line = in.readLine()) != null) {
				buffer.append(new String(line.getBytes("UTF-8")));
			}
			pageInfo = buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			pageInfo = "-1reconnect";
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			if (gs != null) {
				gs.close();
			}
			if (httpcon != null) {
				httpcon.disconnect();
			}
		}
		return pageInfo;
	}

	/**
	 * Signs the request, sends it, and unwraps the envelope: returns "message" when "code" is 0
	 * and "" in every other case, including network failure, unparseable JSON, a missing code or a
	 * nonzero code.
	 */
	private static String sendGZIPPostMessage(String message, String url) throws IOException {
		// A UUID's 36 characters minus its 4 dashes leave a 32-character hex nonce, new for every
		// request and signed together with the millisecond timestamp.
		String uid = UUID.randomUUID().toString().replaceAll("-", "");
		long time = System.currentTimeMillis();
		String value="?time=" + time + "&sign=" + SignUtil.getSign(uid, time) + "&uid=" + uid;
		url=url+ value;
		String response = send(message, url);
		// Empty replies and the send failure sentinel skip parsing entirely and fall through to
		// "".
		if(!"".equals(response)&&!"-1reconnect".equals(response)){
			try {
				JSONObject result = new JSONObject(response);
				if (result.has("code") && result.getInt("code") == 0) {
					return result.getString("message");
				} else {
					Log.e("missucloud", result.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Same signing and unwrapping as sendGZIPPostMessage, except that a well-formed envelope
	 * without code 0 is returned whole, so callers receive either the message or the raw JSON
	 * body; network or parse failures still give "".
	 */
	private static String sendGZIPPostMessageOrResponse(String message, String url) throws IOException {
		String uid = UUID.randomUUID().toString().replaceAll("-", "");
		long time = System.currentTimeMillis();
		String value="?time=" + time + "&sign=" + SignUtil.getSign(uid, time) + "&uid=" + uid;
		url=url+ value;
		String response = send(message, url);
		if(!"".equals(response)&&!"-1reconnect".equals(response)){
			try {
				JSONObject result = new JSONObject(response);
				if (result.has("code") && result.getInt("code") == 0) {
					return result.getString("message");
				} else {
					Log.e("missucloud", result.toString());
					// 失败时返回服务器原始响应
					return response;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * 注销账户
	 * @param objectid
	 * @return
	 */
	public int cancelUser(String objectid) {
		// Any non-empty message counts as success; the stored user data is then cleared to "" so
		// that no signed-in user remains cached locally.
		try {
			JSONObject jsonObjectall = new JSONObject();
			jsonObjectall.put("objectid", objectid);
			String response = sendGZIPPostMessage(jsonObjectall.toString(),
					UPDATE_CANCELUSER_ACTION);
			if (response != null && !response.equals("")) {
				SaveData.saveValue(CommonData.QUAVATRA_USER_DATA, "");
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * 给对象属性减值
	 * @param muobj
	 * @param incrementKey
	 * @param incrementValue
	 * @return
	 */
	public int decrement(MUObject muobj, String incrementKey, int incrementValue) {
		try {
			// Success requires the message to equal "success" exactly; any other text, or the ""
			// returned on failure, yields 1.
			JSONObject jsonObjectall = new JSONObject();
			jsonObjectall.put("tablename", muobj.getTableName());
			jsonObjectall.put("objectid", muobj.getObjectId());
			jsonObjectall.put("incrementkey", incrementKey);
			jsonObjectall.put("incrementvalue", incrementValue);
			String response = sendGZIPPostMessage(jsonObjectall.toString(),
					UPDATE_MU_DECREMENT_ACTION);
			if (response != null && response.equals("success")) {
				return 0;
			}
		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * 删除对象
	 * @param muobj
	 * @return
	 */
	public int delMUObject(MUObject muobj) {
		try {
			// Identifies the record only by table name and objectid; as with the other delete and
			// recover calls, only the message "success" gives 0.
			JSONObject jsonObjectall = new JSONObject();
			jsonObjectall.put("tablename", muobj.getTableName());
			jsonObjectall.put("objectid", muobj.getObjectId());
			String response = sendGZIPPostMessage(jsonObjectall.toString(),
					UPDATE_MU_DEL_ACTION);
			if (response != null && response.equals("success")) {
				return 0;
			}
		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * 删除用户设置
	 * @param objectid
	 * @return
	 */
	public String delUserSetting(String objectid) {
		try {
			// Returns the message on success, the raw error envelope when the server reports a
			// failure, and "" on network or JSON failure, so callers must tell these apart
			// themselves.
			JSONObject jsonObjectall = new JSONObject();
			jsonObjectall.put("objectid", objectid);
			return sendGZIPPostMessageOrResponse(jsonObjectall.toString(),
					LEAN_USERSETTING_DEL_ACTION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 根据key删除数据
	 * @param tablename
	 * @param keys
	 * @return
	 */
	public int deleteDataEventuallyByKeys(String tablename,
			Map<String, String> keys) {
		try {
			JSONObject jsonObjectall = new JSONObject();
			jsonObjectall.put("tablename", tablename);
			JSONArray jsonArray = new JSONArray();
				// Each map entry becomes one key/value pair object, for example {"name":"a"} is
				// sent as keys [{"keyname":"name","value":"a"}]; an empty map sends an empty
				// array.
				Iterator iter = keys.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String keyname = (String) entry.getKey();
					String value = (String) entry.getValue();

					JSONObject Json_ = new JSONObject();
					Json_.put("keyname", keyname);
					Json_.put("value", value);
					jsonArray.put(Json_);
				}
			jsonObjectall.put("keys", jsonArray);
			String response = sendGZIPPostMessage(jsonObjectall.toString(),
					UPDATE_MU_DELETEDATAEVENTUALLYBYKEY_ACTION);
			if (response != null && response.equals("success")) {
				return 0;
			}
		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * 删除数据
	 * @param muobj
	 * @return
	 */
	public int deleteMuObjectEventually(MUObject muobj) {
		try {
			// Posts the same table name and objectid body as delMUObject, but to the
			// deleteEventually action.
			JSONObject jsonObjectall = new JSONObject();
			jsonObjectall.put("tablename", muobj.getTableName());
			jsonObjectall.put("objectid", muobj.getObjectId());
			String response = sendGZIPPostMessage(jsonObjectall.toString(),
					UPDATE_MU_DELETEEVENTUALLY_ACTION);
			if (response != null && response.equals("success")) {
				return 0;
			}
		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * 查询被邀请人
	 * @param objectid
	 * @return
	 */
	public String getInvitees(String objectid) {
		try {
			// Posted to the second host; a server-side failure returns the raw envelope instead of
			// "".
			JSONObject jsonObjectall = new JSONObject();
			jsonObjectall.put("objectid", objectid);
			return sendGZIPPostMessageOrResponse(jsonObjectall.toString(),
					GET_INVITESS_ACTION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 查询leanuserlogin
	 * @param leanobjectid
	 * @return
	 */
	public String getLeanUserLogin(String leanobjectid) {
		try {
			// Uses the non-raw variant, so a server error and a network failure both give "".
			JSONObject jsonObjectall = new JSONObject();
			jsonObjectall.put("leanobjectid", leanobjectid);
			return sendGZIPPostMessage(jsonObjectall.toString(),
					GET_LEANUSER_LOGIN_ACTION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * getQiniuToken
	 * @return
	 */
	public String getQiniuToken() {
		try {
			JSONObject jsonObjectall = new JSONObject();
			// The body is a fixed one-field object; the request carries no caller input beyond the
			// signed query.
			jsonObjectall.put("p", "a");
			return sendGZIPPostMessageOrResponse(jsonObjectall.toString(),
					GET_QINIU_TOKEN_ACTION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/***
	 * 根据objectid 获取用户信息
	 * @param objectid
	 * @return
	 */
	public String getUser(String objectid) {
		try {
			// Posts only the objectid to the login action and returns the message without storing
			// it, unlike login.
			JSONObject jsonObjectall = new JSONObject();
			jsonObjectall.put("objectid", objectid);
			String response = sendGZIPPostMessage(jsonObjectall.toString(),
					LOGIN_ACTION);
			if(!TextUtils.isEmpty(response)){
				return response;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return "";
	}

	/**
	 * 获取用户设置
	 * @param objectid
	 * @return
	 */
	public String getUserSetting(String objectid) {
		try {
			JSONObject jsonObjectall = new JSONObject();
			jsonObjectall.put("objectid", objectid);
			return sendGZIPPostMessageOrResponse(jsonObjectall.toString(),
					GET_LEAN_USERSETTING_ACTION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 根据objectid数组获取用户列表
	 * @param objectids
	 * @return
	 */
	public String getUsers(List<String> objectids) {
		try {
			// The body is a JSON array rather than an object, for example ["a","b"] becomes
			// [{"objectid":"a"},{"objectid":"b"}], and an empty list sends [].
			JSONArray arr=new JSONArray();
			Iterator<String> it=objectids.iterator();
			while(it.hasNext()){
				String objectid=it.next();
				JSONObject obj=new JSONObject();
				obj.put("objectid", objectid);
				arr.put(obj);
			}
			String response = sendGZIPPostMessage(arr.toString(),
					GET_USERLIST_ACTION);
			if(!TextUtils.isEmpty(response)){
				return response;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 根据电话号码获取验证码
	 * @param mpNumber
	 * @return
	 */
	public String getVCode(String mpNumber) {
		try {
			JSONObject jsonObjectall = new JSONObject();
			jsonObjectall.put("mobile", mpNumber);
			String json=jsonObjectall.toString();
			String key="YOUR_16_CHAR_KEY";
			// The JSON is encrypted before sending, so the 300-byte compression threshold in send
			// applies to the ciphertext length, not the plain JSON.
			json=CryptionUtil.encrypt(json,key);
			return sendGZIPPostMessage(json,GET_VCODE_ACTION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 给对象属性增值
	 * @param muobj
	 * @param incrementKey
	 * @param incrementValue
	 * @return
	 */
	public int increment(MUObject muobj, String incrementKey,
			int incrementValue) {
		try {
			JSONObject jsonObjectall = new JSONObject();
			// Same body layout as decrement, posted to the increment action.
			jsonObjectall.put("tablename", muobj.getTableName());
			jsonObjectall.put("objectid", muobj.getObjectId());

			jsonObjectall.put("incrementkey", incrementKey);
			jsonObjectall.put("incrementvalue", incrementValue);

			String response = sendGZIPPostMessage(jsonObjectall.toString(),
					UPDATE_MU_INCREMENT_ACTION);
			if (response != null && response.equals("success")) {
				return 0;
			}
		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * 注册或登录
	 * @param loginType
	 * @param openid
	 * @param access_token
	 * @param expires
	 * @param mpnumber
	 * @return
	 */
	public int login(String loginType, String openid, String access_token,
			String expires, String mpnumber) {
		try {
			JSONObject jsonObjectall = new JSONObject();
			// Auth fields are added only for a non-empty openid, which is prefixed with the login
			// type, so type "qq" with openid "abc" is sent as "qq_abc".
			if (openid != null && !openid.equals("")) {
				jsonObjectall.put("authdata_openid", loginType + "_" + openid);
				jsonObjectall.put("authdata_accesstoken", access_token);
				jsonObjectall.put("authdata_expires", expires);
			}
			if (mpnumber != null && !mpnumber.equals("")) {
				jsonObjectall.put("mpNumber", mpnumber);
			}

			// If neither an openid nor a phone number is given, the body is the empty object {}.
			String response = sendGZIPPostMessage(jsonObjectall.toString(),
					LOGIN_ACTION);
			if (response != null && !response.equals("")) {
				// The raw message is cached as the current user's data; later reads of
				// QUAVATRA_USER_DATA depend on this step.
				SaveData.saveValue(CommonData.QUAVATRA_USER_DATA, response);
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * 查询分享码
	 * @param objectId
	 * @return
	 */
	public String queryIcode(String objectId)
	{
		try {
			// Posted to the second host; a server-side failure returns the raw envelope instead of
			// "".
			JSONObject jsonObjectall = new JSONObject();
			jsonObjectall.put("objectid", objectId);
			return sendGZIPPostMessageOrResponse(jsonObjectall.toString(),
					GET_ICODE_ACTION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 查询数据
	 * @param tempMUO
	 * @param recordpage
	 * @param pagesize
	 * @return
	 */
	public List<MUObject> queryMUObject(MUObject tempMUO,int recordpage ,int pagesize) {

		try {
			List<MUObject> records = new ArrayList<MUObject>();
			// The template's uMap fields become the query filter, nested as a JSON string under
			// "tablemap" rather than as an object.
			JSONObject jsonObjectmap = new JSONObject(tempMUO.getuMap());
			JSONObject jsonObjectall = new JSONObject();
			jsonObjectall.put("tablename", tempMUO.getTableName());
			jsonObjectall.put("tablemap", jsonObjectmap.toString());
			jsonObjectall.put("recordpage", recordpage);
			jsonObjectall.put("pagesize", pagesize);
			String response = sendGZIPPostMessage(jsonObjectall.toString(),UPDATE_MU_QUERY_ACTION);
			if (response != null && !response.equals("")) {
				// The message must be a JSON array; every object in it becomes a new MUObject of
				// the template's table with all of its keys copied into uMap.
				JSONArray array = new JSONArray(response);
				for(int i=0;i<array.length();i++){
					JSONObject jso = array.getJSONObject(i);
					if(jso!=null){
						MUObject tempobj=new MUObject(tempMUO.getTableName());
						Iterator iter = jso.keys();
						while(iter.hasNext()){
							String key = iter.next().toString();
							Object value = jso.get(key);
							tempobj.getuMap().put(key, value);
						}
						tempobj.getCreatedAt();
						tempobj.getUpdatedAt();
						records.add(tempobj);
					}
				}
			}
			// An empty reply gives an empty list, while a JSON or IO error gives null, so callers
			// must check for both.
			return records;
		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询记录总数
	 * @param tempMUO
	 * @return
	 */
	public int queryMUObjectCount(MUObject tempMUO) {
		try {
			int count=0;
			JSONObject jsonObjectmap = new JSONObject(tempMUO.getuMap());
			JSONObject jsonObjectall = new JSONObject();
			jsonObjectall.put("tablename", tempMUO.getTableName());
			jsonObjectall.put("tablemap", jsonObjectmap.toString());

			String response = sendGZIPPostMessage(jsonObjectall.toString(),UPDATE_MU_COUNT_ACTION);
			if (response != null && !response.equals("")) {
				JSONObject allobj = new JSONObject(response);
				// The message must be a JSON object such as {"count":7}, which yields 7; an empty
				// reply or an error also yields 0, so zero cannot be told apart from a failure.
				count=allobj.getInt("count");
			}
			return count;
		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 恢复数据
	 * @param muobj
	 * @return
	 */
	public int recoverMUObject(MUObject muobj) {
		try {
			// Posts table name and objectid to the recover action; only the message "success"
			// counts as success.
			JSONObject jsonObjectall = new JSONObject();
			jsonObjectall.put("tablename", muobj.getTableName());
			jsonObjectall.put("objectid", muobj.getObjectId());
			String response = sendGZIPPostMessage(jsonObjectall.toString(),
					UPDATE_MU_RECOVER_ACTION);
			if (response != null && response.equals("success")) {
				return 0;
			}
		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * 保存多条数据
	 * @param userobjectid
	 * @param elist
	 * @return
	 */
	public int saveData(String userobjectid,List<MUObject> elist)
	{
		try {
				// A missing owner id fails at once with 1 and no request.
				if(userobjectid==null||userobjectid.equals(""))
					return 1;
				JSONArray jsonArray = new JSONArray();
				for (MUObject muobj : elist) {
					// Entries without a table name or field map are skipped silently instead of
					// failing the batch.
					if(muobj==null||muobj.getTableName()==null||muobj.getuMap()==null)
						continue;
					JSONObject jsonObjectmap = new JSONObject(muobj.getuMap());
					// The owner id is written into the JSON built from each field map, so every
					// saved record carries it.
					jsonObjectmap.put("userobjectid",userobjectid);
					JSONObject jsonObjectall = new JSONObject();
					jsonObjectall.put("tablename", muobj.getTableName());
					jsonObjectall.put("tablemap", jsonObjectmap.toString());
					jsonArray.put(jsonObjectall);
				}
				// When the list is empty or every entry was skipped, no request is made and 1 is
				// returned.
				if (jsonArray.length() > 0) {
					String response = sendGZIPPostMessage(jsonArray.toString(),UPDATE_MU_SAVE_ACTION);
					if (response != null && !response.equals("")) {
						return 0;
					}
				}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * 更新分享码
	 * @param objectid
	 * @param value
	 * @return
	 */
	public String saveIcode(String objectid,Map<String, Object> value)
	{
		try {
			// The given map forms the body, and the objectid put afterwards replaces any objectid
			// key it already held.
			JSONObject jsonObjectall = new JSONObject(value);
			jsonObjectall.put("objectid", objectid);
			return sendGZIPPostMessageOrResponse(jsonObjectall.toString(),
					SAVE_ICODE_ACTION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * 保存leanuserlogin
	 * @param leanobjectid
	 * @param userobjectid
	 * @return
	 */
	public String setLeanUserLogin(String leanobjectid,String userobjectid)
	{
		try {
			JSONObject jsonObjectall = new JSONObject();
			jsonObjectall.put("leanobjectid", leanobjectid);
			// The user id is sent under the key "originId", not "userobjectid" as in saveData.
			jsonObjectall.put("originId", userobjectid);
			return sendGZIPPostMessage(jsonObjectall.toString(),
					SAVE_LEANUSER_LOGIN_ACTION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/***
	 * 更新用户
	 * @param objectid
	 * @param value
	 * @return
	 */
	public int updateUser(String objectid,Map<String, Object> value)
	{
		try {
			// The map's entries form the body with objectid forced last; on success the returned
			// message replaces the cached user data, as in login.
			JSONObject jsonObjectall = new JSONObject(value);
			jsonObjectall.put("objectid", objectid);
			String response = sendGZIPPostMessage(jsonObjectall.toString(),
					UPDATE_USER_ACTION);
			if (response != null && !response.equals("")) {
				SaveData.saveValue(CommonData.QUAVATRA_USER_DATA, response);
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

}
