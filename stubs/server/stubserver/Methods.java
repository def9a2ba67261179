/*
 * Part of the web service stand-in (see StubServer): one static method for each web service
 * method the app calls, with the stub and the call's parameters in order. A return value is the
 * reply's content; a StubServer.Refused is a "fail" reply carrying its message.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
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

	/** register(account, passHash, email): a guest account */
	public static Object register(StubServer s, String[] p) throws Exception {
		if (s.find("users", "account", p[0]) != null) throw new StubServer.Refused("该帐号已被注册");
		addUser(s, p[0], p[0], "5", p[2]).put("passHash", p[1]);
		return "注册成功，请登录";
	}

	/** guideRegister(name, idCard, no1, no2, mobile, email): a guide whose account is the ID card number */
	public static Object guideRegister(StubServer s, String[] p) throws Exception {
		if (s.find("users", "account", p[1]) != null) throw new StubServer.Refused("该身份证号已注册");
		JSONObject user = addUser(s, p[1], p[0], "1", p[5]).put("guidePass", p[2]).put("guideNo2", p[3]).put("userMobile", p[4]);
		return new JSONObject().put("userId", user.getString("userId")).put("userMobile", p[4]).put("email", p[5]);
	}

	private static JSONObject addUser(StubServer s, String account, String name, String role, String email) throws Exception {
		String id = String.valueOf(9000 + s.list("users").size());
		JSONObject user = new JSONObject().put("account", account).put("userName", name).put("userRole", role).put("email", email)
				.put("loginId", "U" + id).put("userId", id).put("userOrgId", "").put("realUserRole", role).put("passHash", "");
		s.data.getJSONArray("users").put(user);
		return user;
	}

	/** changeGuidePwd(userId, mobile, email, passHash) */
	public static Object changeGuidePwd(StubServer s, String[] p) throws Exception {
		JSONObject user = s.find("users", "userId", p[0]);
		if (user == null || !p[1].equals(user.optString("userMobile")) || !p[2].equals(user.optString("email"))) throw new StubServer.Refused("用户信息不符");
		user.put("passHash", p[3]);
		return "密码设置成功，请登录";
	}

	/** findPwd(account, email) */
	public static Object findPwd(StubServer s, String[] p) throws Exception {
		JSONObject user = s.find("users", "account", p[0]);
		if (user == null || !user.getString("email").equalsIgnoreCase(p[1])) throw new StubServer.Refused("帐号与邮箱不匹配");
		return "密码重置邮件已发送至" + p[1];
	}

	/** updateLoginPass(userKey, oldHash, newHash) */
	public static Object updateLoginPass(StubServer s, String[] p) throws Exception {
		JSONObject user = s.find("users", "loginId", p[0]);
		if (user == null || !user.getString("passHash").equals(p[1])) throw new StubServer.Refused("原密码错误");
		user.put("passHash", p[2]);
		return "密码修改成功，请重新登录";
	}

	/** getGuidesPage(userKey, keyWord, pageNo, pageSize): guides whose name or guide card number holds the keyword */
	public static Object getGuidesPage(StubServer s, String[] p) throws Exception {
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject user : s.list("users")) {
			if ("1".equals(user.getString("userRole")) && (user.getString("userName").contains(p[1]) || user.optString("guidePass").contains(p[1]))) {
				items.add(new JSONObject().put("photoPath", user.getString("photo")).put("UserName", user.getString("userName"))
						.put("GuidePassCompany", user.optString("company")).put("GuidePass", user.optString("guidePass"))
						.put("UserLogoKey", user.getString("loginId")).put("TravelAgencyNo", user.optString("travelAgencyNo")));
			}
		}
		return StubServer.page(items, p[2], p[3]);
	}

	/** getUserMsg(userId, requestRole, currentUserId): "head" and "detailInfo" fields of the user's profile */
	public static Object getUserMsg(StubServer s, String[] p) throws Exception {
		JSONObject user = s.find("users", "loginId", p[0]);
		if (user == null) throw new StubServer.Refused("用户不存在");
		JSONObject profile = s.data.getJSONObject("profiles").getJSONObject(user.getString("userRole"));
		JSONArray detail = new JSONArray();
		for (int i = 0; i < profile.getJSONArray("detail").length(); i++) {
			detail.put(fields(s, user, profile.getJSONArray("detail").getJSONArray(i)));
		}
		return new JSONObject().put("head", fields(s, user, profile.getJSONArray("head"))).put("detailInfo", detail);
	}

	private static JSONArray fields(StubServer s, JSONObject user, JSONArray names) throws Exception {
		JSONArray fields = new JSONArray();
		for (int i = 0; i < names.length(); i++) {
			String name = names.getString(i);
			JSONArray field = s.data.getJSONObject("fields").getJSONArray(name);
			fields.put(new JSONObject().put("FieldName", name).put("FieldLable", field.getString(0)).put("FieldType", field.getString(1))
					.put("FieldEnable", field.getString(2)).put("FieldValue1", user.optString(name)));
		}
		return fields;
	}

	/** getUserDeductsPage(userId, pageNo, pageSize): the deductions of a guide */
	public static Object getUserDeductsPage(StubServer s, String[] p) throws Exception {
		return StubServer.page(s.filter("deducts", "guideId", p[0]), p[1], p[2]);
	}

	/** getUserEvaluatePage(fromUser, toUser, "", pageNo, pageSize): evaluations given by fromUser or received by toUser */
	public static Object getUserEvaluatePage(StubServer s, String[] p) throws Exception {
		List<JSONObject> items = new ArrayList<>();
		int[] counts = new int[3];
		for (JSONObject item : s.list("evaluates")) {
			if ((p[0].isEmpty() || p[0].equals(item.getString("fromUser"))) && (p[1].isEmpty() || p[1].equals(item.getString("toUser")))) {
				items.add(0, item);
				counts[Integer.parseInt(item.getString("EvaluateRank")) - 1]++;
			}
		}
		JSONObject count = new JSONObject().put("Good", counts[0]).put("Medium", counts[1]).put("Bad", counts[2]);
		return new JSONObject().put("counts", count).put("list", StubServer.page(items, p[3], p[4]));
	}

	/** doUserEvaluate(userKey, guideId, rank, text) */
	public static Object doUserEvaluate(StubServer s, String[] p) throws Exception {
		JSONObject from = s.find("users", "loginId", p[0]), to = s.find("users", "loginId", p[1]);
		if (from == null) throw new StubServer.Refused("请先登录");
		if (to == null) throw new StubServer.Refused("导游不存在");
		s.data.getJSONArray("evaluates").put(new JSONObject().put("fromUser", p[0]).put("toUser", p[1]).put("FromUsername", from.getString("userName"))
				.put("ToUsername", to.getString("userName")).put("CreatedTime", StubServer.now()).put("EvaluateRank", p[2]).put("EvaluateContent", p[3]));
		return "评价成功";
	}

	/** getUserMessagesPage(userKey, orgId, realRole, pageNo, pageSize): messages to the user's organisation and to everyone, newest first */
	public static Object getUserMessagesPage(StubServer s, String[] p) throws Exception {
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject item : s.list("messages")) {
			if (item.getString("orgId").isEmpty() || item.getString("orgId").equals(p[1])) items.add(0, item);
		}
		return StubServer.page(items, p[3], p[4]);
	}

	/** getAllTravelAgencyNo(): the licence numbers of the travel agencies */
	public static Object getAllTravelAgencyNo(StubServer s, String[] p) throws Exception {
		JSONArray numbers = new JSONArray();
		for (JSONObject user : s.filter("users", "userRole", "2")) numbers.put(user.getString("license"));
		return numbers;
	}

	/** uploadFile(userId, Base64 file, extension): kept as photos/<account>.<extension> of records.example */
	public static Object uploadFile(StubServer s, String[] p) throws Exception {
		JSONObject user = s.find("users", "loginId", p[0]);
		if (user == null) throw new StubServer.Refused("用户不存在");
		s.uploads.put("records.example/photos/" + user.getString("account") + "." + p[2], java.util.Base64.getMimeDecoder().decode(p[1]));
		return "上传成功";
	}

	/** updateUserMsg(userId, requestRole, {FieldName: value}); an image field names the file that the account uploaded */
	public static Object updateUserMsg(StubServer s, String[] p) throws Exception {
		JSONObject user = s.find("users", "loginId", p[0]), changes = new JSONObject(p[2]);
		if (user == null) throw new StubServer.Refused("用户不存在");
		for (java.util.Iterator<String> keys = changes.keys(); keys.hasNext();) {
			String key = keys.next(), value = changes.getString(key);
			if (!s.data.getJSONObject("fields").has(key)) throw new StubServer.Refused("未知字段：" + key);
			if ("1".equals(s.data.getJSONObject("fields").getJSONArray(key).getString(1))) {
				if (!s.uploads.containsKey("records.example/photos/" + value)) throw new StubServer.Refused("图片未上传");
				value = "http://records.example/photos/" + value;
			}
			user.put(key, value);
		}
		return "修改成功";
	}

	/** guideCheckList(userId, pageNo, pageSize): the checks made on a guide */
	public static Object guideCheckList(StubServer s, String[] p) throws Exception {
		return StubServer.page(s.filter("checks", "guideId", p[0]), p[1], p[2]);
	}

	/** addUserAppeal(deductKeyId, text, userKey, userName) */
	public static Object addUserAppeal(StubServer s, String[] p) throws Exception {
		if (s.find("deducts", "KeyId", p[0]) == null) throw new StubServer.Refused("扣分记录不存在");
		s.data.getJSONArray("appeals").put(new JSONObject().put("deductKeyId", p[0]).put("text", p[1]).put("userKey", p[2]).put("userName", p[3]));
		return "申诉已提交";
	}

	/** getMyDeductPage(userId, pageNo, pageSize): deductions an officer made or confirmed */
	public static Object getMyDeductPage(StubServer s, String[] p) throws Exception {
		List<JSONObject> items = s.filter("deducts", "ExecutantId", p[0]);
		items.addAll(s.filter("deducts", "ConfirmExecutantId", p[0]));
		return StubServer.page(items, p[1], p[2]);
	}

	/** getUserTodoPage(userId, role, userId, pageNo, pageSize): role 3 deductions to confirm (state "0"), role 4 information changes to approve */
	public static Object getUserTodoPage(StubServer s, String[] p) throws Exception {
		List<JSONObject> items = new ArrayList<>();
		if ("3".equals(p[1])) {
			for (JSONObject d : s.filter("deducts", "ConfirmExecutantId", p[0])) {
				if ("0".equals(d.getString("CurrentState"))) items.add(d);
			}
		} else {
			for (JSONObject c : s.filter("changes", "managerId", p[0])) {
				if ("0".equals(c.getString("state"))) {
					items.add(new JSONObject(c.toString()).put("ApplicantName", s.find("users", "loginId", c.getString("ApplicantId")).getString("userName")));
				}
			}
		}
		return StubServer.page(items, p[3], p[4]);
	}

	/** getDetailDeductApply(applyId) */
	public static Object getDetailDeductApply(StubServer s, String[] p) throws Exception {
		JSONObject deduct = s.find("deducts", "KeyId", p[0]);
		if (deduct == null) throw new StubServer.Refused("记录不存在");
		return deduct;
	}

	/** approvalUserDeduct(applyId, "1", opinion): the second officer confirms the deduction */
	public static Object approvalUserDeduct(StubServer s, String[] p) throws Exception {
		JSONObject deduct = s.find("deducts", "KeyId", p[0]);
		if (deduct == null) throw new StubServer.Refused("记录不存在");
		deduct.put("CurrentState", "1".equals(p[1]) ? "1" : "2").put("Opinion", p[2]);
		return "处理成功";
	}

	/** getTodoUserMsg(applyId, recordId, applyRole, currentUserId): the applicant's profile with the change; FieldValue1 holds the current value and FieldValue2 the new one */
	public static Object getTodoUserMsg(StubServer s, String[] p) throws Exception {
		JSONObject change = s.find("changes", "KeyId", p[1]);
		JSONObject user = s.find("users", "loginId", p[0]);
		if (change == null || user == null) throw new StubServer.Refused("记录不存在");
		JSONObject content = (JSONObject) getUserMsg(s, new String[] { p[0], p[2], p[3] });
		JSONObject fields = change.getJSONObject("fields");
		JSONObject photo = content.getJSONArray("head").getJSONObject(0);
		photo.put("FieldUpdate", fields.has("photo") ? "1" : "0").put("FieldValue2", fields.optString("photo"));
		JSONArray detail = content.getJSONArray("detailInfo");
		for (int i = 0; i < detail.length(); i++) {
			for (int j = 0; j < detail.getJSONArray(i).length(); j++) {
				JSONObject field = detail.getJSONArray(i).getJSONObject(j);
				boolean changed = fields.has(field.getString("FieldName"));
				field.put("FieldUpdate", changed ? "1" : "0").put("FieldValue2", fields.optString(field.getString("FieldName")));
			}
		}
		return content;
	}

	/** approvalTodoUserMsg(userId, recordId, "1" apply | "2" drop, text) */
	public static Object approvalTodoUserMsg(StubServer s, String[] p) throws Exception {
		JSONObject change = s.find("changes", "KeyId", p[1]);
		if (change == null || !"0".equals(change.getString("state"))) throw new StubServer.Refused("该事项已处理");
		if ("1".equals(p[2])) {
			JSONObject user = s.find("users", "loginId", change.getString("ApplicantId")), fields = change.getJSONObject("fields");
			for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext();) {
				String key = keys.next();
				user.put(key, fields.getString(key));
			}
		}
		change.put("state", p[2]).put("opinion", p[3]).put("approver", p[0]);
		s.messages.send(change.getString("ApplicantId"), MessageServer.message("您的信息变更申请" + ("1".equals(p[2]) ? "已通过" : "未通过") + "：" + p[3],
				"http://portal.example/app/" + change.getString("KeyId") + ".html", p[0]));
		return "审批完成";
	}

	/** getTipstaffManages(keyWord, pageNo, pageSize): officers whose name holds the keyword */
	public static Object getTipstaffManages(StubServer s, String[] p) throws Exception {
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject user : s.filter("users", "userRole", "3")) {
			if (user.getString("userName").contains(p[0])) {
				items.add(new JSONObject().put("PhotoPath", user.getString("photo")).put("UserName", user.getString("userName")).put("UserLogoKey", user.getString("loginId")));
			}
		}
		return StubServer.page(items, p[1], p[2]);
	}

	/** getAttendanceRecordPage(userKey, pageNo, pageSize): {"sysdate", "datas"} newest first */
	public static Object getAttendanceRecordPage(StubServer s, String[] p) throws Exception {
		List<JSONObject> items = s.filter("attendances", "userKey", p[0]);
		java.util.Collections.reverse(items);
		return new JSONObject().put("sysdate", StubServer.now() + ":00").put("datas", StubServer.page(items, p[1], p[2]));
	}

	/** addAttendance(userKey, type 1 start | 2 end, placeName, longitude, latitude) */
	public static Object addAttendance(StubServer s, String[] p) throws Exception {
		if (s.find("users", "loginId", p[0]) == null) throw new StubServer.Refused("用户不存在");
		s.data.getJSONArray("attendances").put(new JSONObject().put("userKey", p[0]).put("AttendanceType", p[1]).put("AttendanceAddressName", p[2])
				.put("longitude", p[3]).put("latitude", p[4]).put("AttendanceTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
		return "签到成功";
	}

	/** submitTip(userKey, text): feedback */
	public static Object submitTip(StubServer s, String[] p) throws Exception {
		s.data.getJSONArray("tips").put(new JSONObject().put("userKey", p[0]).put("text", p[1]).put("time", StubServer.now()));
		return "感谢您的反馈";
	}

	/** getAppVersion(): the newest version's code, name, notes and package URL */
	public static Object getAppVersion(StubServer s, String[] p) throws Exception {
		return s.data.getJSONObject("version");
	}
}
