/*
 * Part of the web service stand-in (see StubServer): one static method for each web service
 * method the app calls, with the stub and the call's parameters in order. A return value is the
 * reply's content; a StubServer.Refused is a "fail" reply carrying its message.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Methods {

	/** login(account, passHash, IMEI, IMSI) */
	public static Object login(StubServer s, String[] p) throws Exception {
		JSONObject user = s.find("users", "account", p[0]);
		if (user == null || !user.getString("passHash").equals(p[1])) throw new StubServer.Refused("帐号或密码错误");
		JSONObject content = new JSONObject();
		for (String key : new String[] { "loginId", "userName", "account", "userId", "userRole", "userOrgId", "realUserRole", "userRoleType", "license" }) {
			if (user.has(key)) content.put(key, user.get(key));
		}
		if ("3".equals(user.getString("userRole"))) {
			boolean bound = user.optString("imei").equals(p[2]);
			content.put("bingMsg", new JSONObject().put("isBinding", String.valueOf(bound)).put("message", bound ? "" : "该帐号未绑定本设备"));
		}
		return content;
	}

	/** getInformationPage(category, pageNo, pageSize): 1 news, 2 regulations, 3 tourist notes */
	public static Object getInformationPage(StubServer s, String[] p) throws Exception {
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject item : s.list("information")) {
			if (item.getString("category").equals(p[0])) items.add(item);
		}
		return StubServer.page(items, p[1], p[2]);
	}
}
