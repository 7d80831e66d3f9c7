/*
 * Static entry points for the app's server calls: each method puts its fields into RequestParams,
 * a query string or a formatted URL and hands it to postForm or postText. Both helpers build a
 * one-off BaseRequest through newRequest with the loading dialog off, type 0 and the context
 * bound. postForm sends in form mode (1) and postText in text mode (0). login wraps the caller's
 * listener to parse the reply into UserManager and store the credentials that autoLogin reads
 * back, and BaseRequest calls autoLogin to re-authenticate and resend a request whose reply fails
 * with state code 100021.
 */
package app.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.solmerel.future.framework.core.AppInfo;
import com.solmerel.future.framework.entities.user.UserManager;
import com.solmerel.future.framework.utils.ErrorMessageUtil;
import com.solmerel.future.framework.utils.PreferenceUtil;
import com.solmerel.future.framework.utils.UrlUtil;
import com.loopj.android.http.RequestParams;

import app.net.request.BaseRequest.RequestListener;

public final class ApiRequests
{

	/**
	 * Re-authenticates with the credentials saved by a successful login. Both stored values must
	 * be non-empty; otherwise no request is made and the listener, if any, gets onFailure with
	 * code -401, a null request and an empty message. The login it starts passes false for
	 * showToastOnError, so errors on this path are not toasted.
	 */
	public static void autoLogin(Context context, RequestListener listener)
	{
		String userName = PreferenceUtil.getString("key_user_name", "");
		String pwd = PreferenceUtil.getString("key_pwd", "");
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd))
		{
			login(context, userName, pwd, false, listener);
		}
		else
		{
			if (listener != null)
			{
				listener.onFailure(null, -401, "");
			}
		}
	}

	/**
	 * 登录
	 *
	 * @param account   用户名
	 * @param password  密码
	 * @param listener  监听
	 */
	public static void login(Context context, final String account, final String password, boolean showToastOnError, final RequestListener listener)
	{
		// Credentials go in the form body under loginName and password; showToastOnError is passed
		// through so autoLogin can silence the error toast.
		RequestParams params = new RequestParams();
		params.put("loginName", account);
		params.put("password", password);
		postForm("https://api.service.example/container/auth4app", params, context, 0, showToastOnError, new RequestListener()
		{
			@Override
			public void onSuccess(final BaseRequest request, final String json)
			{
				// An HTTP success is not enough: parseJson must accept the reply, otherwise the
				// caller gets onFailure with code -400 and the message ErrorMessageUtil gives for
				// that code, and nothing is stored.
				boolean ret = UserManager.getInstance().parseJson(json);
				if (ret)
				{
					// Saved only after parsing succeeds, under the same keys autoLogin reads, so a
					// failed login never overwrites credentials that worked.
					PreferenceUtil.putString("key_user_name", account);
					PreferenceUtil.putString("key_pwd", password);
					if (listener != null)
					{
						// The caller receives the raw JSON string, after UserManager has parsed
						// it.
						listener.onSuccess(request, json);
						
					}
				}
				else
				{
					if (listener != null)
					{
						listener.onFailure(request, -400, ErrorMessageUtil.getMessage(-400));
					}
				}

			}

			@Override
			public void onFailure(BaseRequest request, int stateCode, String error)
			{
				// Transport failures reach the caller unchanged, with the server's state code and
				// message.
				if (listener != null)
				{
					listener.onFailure(request, stateCode, error);
				}
			}
		});
	}

	public static void getNotice(Context context, RequestListener listener)
	{
		// No parameters, so the form body is empty; failures are not toasted.
		postForm("https://api.service.example/api/common/get_notice", null, context, 0, false, listener);
	}

	public static void suggest(Context context, String content, RequestListener listener)
	{
		RequestParams params = new RequestParams();
		params.put("client", "2");
		params.put("mobile_info", AppInfo.mobileInfo);
		params.put("version", AppInfo.versionName);
		params.put("content", content);

		// The same params are appended to the URL through params.toString() and also sent as the
		// form body, so each field is carried twice.
		String url = UrlUtil.appendQuery("https://api.service.example/container/api/common/suggest4Teacher", params.toString());
		postForm(url, params, context, 0, true, listener);
	}

	public static void checkAppVersion(Context context, boolean showToastOnError, RequestListener listener)
	{
		RequestParams params = new RequestParams();
		params.put("appNo", "TEACHER01");
		params.put("versionNo", AppInfo.versionName);
		// Here the params are used only for the query string; the form body is null.
		String url = UrlUtil.appendQuery("https://api.service.example/container/api/common/checkAppVersion", params.toString());
		postForm(url, null, context, 0, showToastOnError, listener);
	}

	/**
	 * 忘记密码，获取验证码
	 *
	 * @param phone     注册的电话号码
	 * @param type      业务类型码
	 */
	public static void sendSmsCode(Context context, String phone, int type, RequestListener listener)
	{
		RequestParams params = new RequestParams();
		// sendSmsCode and sendLoginSmsCode hit the same endpoint and differ only in this usertype
		// value.
		params.put("usertype", "0x04");
		params.put("phone", phone);
		params.put("businessTypeCode", type);
		postForm("https://api.service.example/container/api/common/sendSmsCode", params, context, 0, true, listener);
	}

	/**
	 * 忘记密码，校验验证码
	 *
	 * @param phone    注册的电话号码
	 * @param smsCode  验证码
	 */
	public static void checkSmsCode(Context context, String phone, String smsCode, RequestListener listener)
	{
		RequestParams params = new RequestParams();
		// This call names its flag calltype, not usertype as the SMS sending calls do.
		params.put("calltype", "0x02");
		params.put("phone", phone);
		params.put("code", smsCode);
		postForm("https://api.service.example/container/api/common/checkSmsCode", params, context, 0, true, listener);
	}

	/**
	 * 从服务端获取验证码
	 *
	 * @param phone     注册的电话号码
	 * @param type      业务类型码
	 */
	public static void sendLoginSmsCode(Context context, String phone, int type, RequestListener listener)
	{
		RequestParams params = new RequestParams();
		params.put("usertype", "0x01");
		params.put("phone", phone);
		params.put("businessTypeCode", type);
		postForm("https://api.service.example/container/api/common/sendSmsCode", params, context, 0, true, listener);
	}

	/**
	 * 重置学生密码
	 *
	 * @param context   上下文
	 * @param systemNo  学生的sysNo
	 * @param listener  监听
	 */
	public static void resetStudentPassword(Context context, String systemNo, RequestListener listener)
	{
		RequestParams params = new RequestParams();
		params.put("system_no", systemNo);
		// The student number travels only in the query string built from params.toString(); the
		// body is null.
		String url = UrlUtil.appendQuery("https://api.service.example/container/api/common/resetPwd4Student", params.toString());
		postForm(url, null, context, 0, true, listener);
	}

	/**
	 * 检查密码
	 *
	 * @param context  上下文
	 * @param phone    注册的电话号码
	 * @param password 密码
	 * @param listener 监听
	 */
	public static void checkPassword(Context context, String phone, String password, RequestListener listener)
	{
		RequestParams params = new RequestParams();
		params.put("usertype", "0x08");
		params.put("phone", phone);
		// The user id comes from UserManager, so this call depends on a user already having been
		// parsed by login.
		params.put("id", UserManager.getInstance().getUserUid());
		params.put("password", password);
		postForm("https://api.service.example/container/api/common/checkPwd", params, context, 0, true, listener);
	}

	/**
	 * 通过电话重置密码
	 *
	 * @param context  上下文
	 * @param phone    注册的电话号码
	 * @param password 新密码
	 * @param listener 监听
	 */
	public static void resetPassword(Context context, String phone, String password, RequestListener listener)
	{
		RequestParams params = new RequestParams();
		params.put("calltype", "0x10");
		params.put("phone", phone);
		params.put("password", password);
		postForm("https://api.service.example/container/api/common/resetPwd", params, context, 0, true, listener);
	}

	/**
	 * 通过原密码重置密码
	 *
	 * @param context  上下文
	 * @param oldPwd   原密码
	 * @param newPwd   新密码
	 * @param listener 监听
	 */
	public static void changePassword(Context context, String oldPwd, String newPwd, RequestListener listener)
	{
		RequestParams params = new RequestParams();
		// The account is read from UserManager rather than passed in, so only the two passwords
		// come from the caller.
		params.put("account", UserManager.getInstance().getUserAccount());
		params.put("old_password", oldPwd);
		params.put("password", newPwd);
		postForm("https://api.service.example/container/api/common/resetPwdByPwd", params, context, 0, true, listener);
	}

	/**
	 * 绑定电话
	 *
	 * @param context  上下文
	 * @param phone    电话
	 * @param listener 监听
	 */
	public static void bindMobile(Context context, String phone, RequestListener listener)
	{
		RequestParams params = new RequestParams();
		params.put("usertype", "0x20");
		params.put("phone", phone);
		// As in checkPassword, the uid is taken from UserManager at call time.
		params.put("uid", UserManager.getInstance().getUserUid());
		postForm("https://api.service.example/container/api/common/bindMobile", params, context, 0, true, listener);
	}

	/**
	 * 获取教师的班级列表
	 */
	public static void getTeacherClassList(Context context, RequestListener listener)
	{
		// The report calls from here on build their query with String.format, pass it through
		// UrlUtil.buildUrl and send it in text mode with a null body. The teacher id comes from
		// UserManager.getUserId.
		String url = UrlUtil.buildUrl(String.format("%s?tid=%s", "https://api.service.example/TeacherReport4M/api/getTeacherClassList",
				UserManager.getInstance().getUserId()));
		postText(url, null, context, 0, true, listener);
	}

	/**
	 * 获取某个考试的所有条件
	 */
	public static void getExamConditions(Context context, String examId, RequestListener listener)
	{
		// examId goes in as given; account is the current user's account from UserManager.
		String url = UrlUtil.buildUrl(String.format("%s?examId=%s&account=%s",
				"https://api.service.example/TeacherReport4M/api/school/getExamConditions", examId,
				UserManager.getInstance().getUserAccount()));
		postText(url, null, context, 0, true, listener);
	}

	/**
	 * 总揽部分
	 */
	public static void getOverview(Context context, String examId, String schoolId, String subjectId, RequestListener listener)
	{
		String url = UrlUtil.buildUrl(String.format("%s?examId=%s&schoolId=%s&subjectId=%s",
				"https://api.service.example/TeacherReport4M/api/school/overview", examId, schoolId, subjectId));
		postText(url, null, context, 0, true, listener);
	}

	/**
	 * 分数段部分
	 */
	public static void getScoreSplit(Context context, String examId, String schoolId, String subjectId, RequestListener listener)
	{
		String url = UrlUtil.buildUrl(String.format("%s?examId=%s&schoolId=%s&subjectId=%s",
				"https://api.service.example/TeacherReport4M/api/school/scoreSplit", examId, schoolId, subjectId));
		postText(url, null, context, 0, true, listener);
	}

	/**
	 * 考试结果部分
	 */
	public static void getResult(Context context, String examId, String schoolId, String subjectId, RequestListener listener)
	{
		String url = UrlUtil.buildUrl(String.format("%s?examId=%s&schoolId=%s&subjectId=%s",
				"https://api.service.example/TeacherReport4M/api/school/result", examId, schoolId, subjectId));
		postText(url, null, context, 0, true, listener);
	}

	/**
	 * 总分段部分
	 */
	public static void getScoreStep(Context context, String examId, String schoolId, String subjectId, int isStudyAway, RequestListener listener)
	{
		// isStudyAway is an int written by %s into roomType, so passing 1 yields a query ending in
		// roomType=1.
		String url = UrlUtil.buildUrl(String.format("%s?examId=%s&schoolId=%s&subjectId=%s&roomType=%s",
				"https://api.service.example/TeacherReport4M/api/school/scoreStep", examId, schoolId, subjectId,
				isStudyAway));
		postText(url, null, context, 0, true, listener);
	}

	/**
	 * 三率及平均分部分
	 */
	public static void getThreeRateAvg(Context context, String examId, String schoolId, String subjectId, int isStudyAway, RequestListener listener)
	{
		String url = UrlUtil.buildUrl(String.format("%s?examId=%s&schoolId=%s&subjectId=%s&roomType=%s",
				"https://api.service.example/TeacherReport4M/api/school/threeRateAvg", examId, schoolId, subjectId,
				isStudyAway));
		postText(url, null, context, 0, true, listener);
	}

	/**
	 * 成绩跟踪
	 */
	public static void getScoreFollow(Context context, String examId, String schoolId, String subjectId, int isStudyAway, RequestListener listener)
	{
		String url = UrlUtil.buildUrl(String.format("%s?examId=%s&schoolId=%s&subjectId=%s&roomType=%s",
				"https://api.service.example/TeacherReport4M/api/school/scoreFollow", examId, schoolId, subjectId,
				isStudyAway));
		postText(url, null, context, 0, true, listener);
	}

	/**
	 * 报告分析部分
	 */
	public static void getReportAnalyze(Context context, String examId, String schoolId, String subjectId, RequestListener listener)
	{
		String url = UrlUtil.buildUrl(String.format("%s?examId=%s&schoolId=%s&subjectId=%s",
				"https://api.service.example/TeacherReport4M/api/school/reportAnalyze", examId, schoolId, subjectId));
		postText(url, null, context, 0, true, listener);
	}

	/**
	 * 获取轮播图
	 */
	public static void getCarouselList(Context context, RequestListener listener)
	{
		// Unlike the other report calls, this URL skips UrlUtil.buildUrl and takes the account
		// from the stored login name, so with nothing stored the query ends in account= with an
		// empty value; errors are not toasted.
		String url = String.format("%s?account=%s", "https://api.service.example/mng/other/getCarouselList",
				PreferenceUtil.getString("key_user_name", ""));
		postText(url, null, context, 0, false, listener);
	}

	/**
	 * 获取家长地址
	 */
	public static void getParentsAddress(Context context, String rid, RequestListener listener)
	{
		String url = UrlUtil.buildUrl(String.format("%s?rid=%s", "https://api.service.example/api/ParentsAddress", rid));
		// Sent in form mode with a null body, while the report calls above use text mode.
		postForm(url, null, context, 0, true, listener);
	}

	/**
	 * Form mode (1) through BaseRequest.send. Every caller in this class passes type 0.
	 */
	private static void postForm(String url, final RequestParams params, Context context, int type, boolean showToastOnError, final RequestListener listener)
	{
		BaseRequest request = newRequest(url, context, type, showToastOnError, true, listener);
		request.send(params);
	}

	private static void postText(String url, final RequestParams params, Context context, int type, boolean showToastOnError, RequestListener listener)
	{
		// Text mode (0); a null params value is passed to the network manager as is.
		BaseRequest request = newRequest(url, context, type, showToastOnError, true, listener);
		request.sendWithMode(params, (byte) 0);
	}

	/**
	 * Builds an anonymous BaseRequest whose getUrl returns the captured url. Both post helpers
	 * pass true for contextBound, so when context is non-null the request is tracked per context
	 * and sent through the bound network calls, which BaseRequest.cancel(context) can cancel
	 * together.
	 */
	private static BaseRequest newRequest(final String url, Context context, int type, boolean showToastOnError, boolean contextBound, RequestListener listener)
	{
		BaseRequest request = new BaseRequest()
		{
			@Override
			protected String getUrl()
			{
				return url;
			}
		};
		request.setType(type);
		// With loading off, doRequest creates a callback only when a listener is given; a null
		// listener means the reply is not routed back at all.
		request.setShowLoading(false);
		request.setShowToastOnError(showToastOnError);
		request.bindContext(contextBound, context);
		request.setListener(listener);
		return request;
	}

}
