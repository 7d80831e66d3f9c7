/*
 * Drives ApiRequests and BaseRequest end to end against the StandInServer that StandInCase starts,
 * then checks what reached it: path, method, query, body and params. The tests cover sign-in and
 * remembered credentials, signing in again on an expired session, and where each call puts its
 * form. They also cover a screen-bound request's dialog, error toast and cancel, plus paging.
 * BaseRequest's private static maps are read by reflection to check that finished requests leave
 * nothing behind.
 */
package app.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.solmerel.future.framework.entities.user.UserManager;
import com.solmerel.future.framework.utils.PreferenceUtil;
import com.solmerel.future.teacherxxt.ui.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import app.StandInCase;

public class ApiRequestsTest extends StandInCase
{
	/**
	 * Stores the user name and password under the keys that autoLogin reads, as the second half of
	 * the autoLogin test shows.
	 */
	private void remember(String password)
	{
		PreferenceUtil.putString("key_user_name", "teacher");
		PreferenceUtil.putString("key_pwd", password);
	}

	@Test
	public void signInReadsTheUserAndRemembersTheCredentials() throws Exception
	{
		Answer answer = signIn();
		assertNull(answer.error);
		assertEquals("u7", UserManager.getInstance().getUserUid());
		assertEquals("42", UserManager.getInstance().getUserId());
		assertEquals("teacher", UserManager.getInstance().getUserAccount());
		// Signing in also saves the password it was given under key_pwd.
		assertEquals("secret", PreferenceUtil.getString("key_pwd", ""));

		Answer refused = new Answer();
		ApiRequests.login(app, "teacher", "wrong", false, refused);
		// The StandInServer answers a wrong password with code 1001. The check on answers shows
		// the listener heard exactly one failure.
		assertEquals(1001, refused.await().code);
		assertEquals(1, refused.answers);
	}

	@Test
	public void automaticSignInUsesTheRememberedCredentials() throws Exception
	{
		Answer none = new Answer();
		ApiRequests.autoLogin(app, none);
		// There is no await here, so the -401 must be delivered before autoLogin returns when no
		// credentials are stored.
		assertEquals(-401, none.code);

		remember("secret");
		Answer answer = new Answer();
		ApiRequests.autoLogin(app, answer);
		assertEquals("teacher", new JSONObject(answer.await().json).getJSONObject("data").getString("account"));
	}

	@Test
	public void anExpiredSessionSignsInAgainAndResends() throws Exception
	{
		// Empties BaseRequest's static registries so the emptiness checks below see only this
		// test's requests.
		BaseRequest.clearAll();
		remember("secret");
		Answer answer = new Answer();
		// The class list still arrives with no session: the request signs in with the remembered
		// credentials and resends. The listener hears only the final answer, once.
		ApiRequests.getTeacherClassList(app, answer);
		assertEquals("/TeacherReport4M/api/getTeacherClassList", answer.await().received().getString("path"));
		assertEquals(1, answer.answers);
		// After the retry, both static maps, one by request id and one by context, are empty
		// again.
		assertTrue(((Map<?, ?>) ReflectionHelpers.getStaticField(BaseRequest.class, "requestsById")).isEmpty());
		assertTrue(((Map<?, ?>) ReflectionHelpers.getStaticField(BaseRequest.class, "pendingByContext")).isEmpty());

		// A new StandInServer has no session for the old cookie, so the next request meets an
		// expired session. Clearing key_pwd then makes the re-login fail.
		server.stop();
		startStandIn();
		PreferenceUtil.putString("key_pwd", "");
		Answer refused = new Answer();
		ApiRequests.getReportAnalyze(app, "e1", "s1", "m1", refused);
		// A failed re-login ends with -401, a session-expired toast and the login screen started
		// from the application.
		assertEquals(-401, refused.await().code);
		assertEquals("登录过期，请重新登录", ShadowToast.getTextOfLatestToast());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, refused.answers);
		assertTrue(((Map<?, ?>) ReflectionHelpers.getStaticField(BaseRequest.class, "requestsById")).isEmpty());
	}

	@Test
	public void passwordAndPhoneCallsSendTheirFormsInTheBody() throws Exception
	{
		Answer code = new Answer();
		// sendSmsCode posts its form with an empty query. The business type arrives as text, and
		// usertype as the fixed value checked below.
		ApiRequests.sendSmsCode(app, "13800000000", 3, code);
		JSONObject received = code.await().received();
		assertEquals("/container/api/common/sendSmsCode", received.getString("path"));
		assertEquals("POST", received.getString("method"));
		assertEquals("", received.getString("query"));
		assertEquals("3", received.getJSONObject("params").getString("businessTypeCode"));
		assertEquals("0x04", received.getJSONObject("params").getString("usertype"));

		// checkPassword needs a signed-in user, because its id param is the uid that sign-in
		// stored. The password travels in the form body.
		signIn();
		Answer check = new Answer();
		ApiRequests.checkPassword(app, "13800000000", "secret", check);
		assertEquals("u7", check.await().params().getString("id"));
		assertTrue(check.received().getString("body").contains("password=secret"));
	}

	@Test
	public void appInformationAndFeedbackReachTheServer() throws Exception
	{
		Answer version = new Answer();
		ApiRequests.checkAppVersion(app, false, version);
		// Sorting the query pairs makes the check independent of param order; appNo sorts first.
		assertEquals("appNo=TEACHER01", sorted(version.await().received().getString("query"))[0]);
		assertEquals("1.0", version.params().getString("versionNo"));
		assertEquals("", version.received().getString("body"));

		Answer suggest = new Answer();
		// The feedback text reaches the server unchanged, non-ASCII included, together with client
		// 2.
		ApiRequests.suggest(app, "好用", suggest);
		assertEquals("好用", suggest.await().params().getString("content"));
		assertEquals("2", suggest.params().getString("client"));
	}

	@Test
	public void reportAndAddressCallsSendTheirParamsInTheQuery() throws Exception
	{
		signIn();
		Answer step = new Answer();
		ApiRequests.getScoreStep(app, "e1", "s1", "m1", 1, step);
		JSONObject received = step.await().received();
		assertEquals("/TeacherReport4M/api/school/scoreStep", received.getString("path"));
		// Report calls put their params in the query in this fixed order and leave the body empty.
		assertEquals("examId=e1&schoolId=s1&subjectId=m1&roomType=1", received.getString("query"));
		assertEquals("", received.getString("body"));

		Answer address = new Answer();
		ApiRequests.getParentsAddress(app, "r9", address);
		assertEquals("r9", address.await().params().getString("rid"));
	}

	/**
	 * Builds an anonymous BaseRequest bound to the activity with its flag set to true, which makes
	 * it show a loading dialog. Only the path of its url matters, since buildUrl replaces scheme
	 * and host with key_server.
	 */
	private BaseRequest screenRequest(Activity activity, Answer answer)
	{
		BaseRequest request = new BaseRequest(activity)
		{
			@Override
			protected String getUrl()
			{
				return "https://api.service.example/container/api/common/getNotice";
			}
		};
		request.bindContext(true, activity);
		request.setListener(answer);
		return request;
	}

	@Test
	public void aScreensRequestShowsLoadingReportsErrorsAndCanBeCancelled() throws Exception
	{
		// A real activity is needed because the loading dialog and the bound context both belong
		// to it.
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Answer answer = new Answer();
		screenRequest(activity, answer).send(null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		answer.await();
		// The dialog is dismissed by the time the answer reaches the listener.
		assertFalse(loading.isShowing());
		assertNull(answer.error);

		// With the server stopped, the connection fails. The listener and the toast both get the
		// same fixed failure message instead of the raw error.
		server.stop();
		Answer failed = new Answer();
		screenRequest(activity, failed).send(null);
		assertEquals("数据加载失败，请稍后重试!", failed.await().error);
		assertEquals("数据加载失败，请稍后重试!", ShadowToast.getTextOfLatestToast());

		// This socket listens but never accepts or replies, so the request stays in flight long
		// enough for cancel to act.
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")))
		{
			PreferenceUtil.putString("key_server", "http://127.0.0.1:" + silent.getLocalPort());
			Answer cancelled = new Answer();
			screenRequest(activity, cancelled).send(null);
			// Cancelling by activity must suppress the callback. Even after waiting and draining
			// the main looper, the listener has heard nothing.
			BaseRequest.cancel(activity);
			Thread.sleep(500);
			ShadowLooper.idleMainLooper();
			assertEquals(0, cancelled.answers);
		}
	}

	@Test
	public void aPageCarriesItsNumberSizeAndOwnParams() throws Exception
	{
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Answer answer = new Answer();
		// PagedRequest sends page and page_size from loadPage and setPageSize, then adds whatever
		// the subclass puts in addParams.
		PagedRequest request = new PagedRequest(activity)
		{
			@Override
			protected String getUrl()
			{
				return "https://api.service.example/container/api/common/list";
			}

			@Override
			protected void addParams(RequestParams params)
			{
				params.put("classId", "c3");
			}
		};
		request.setPageSize(20);
		request.setListener(answer);
		request.loadPage(2);
		JSONObject params = answer.await().params();
		assertEquals("2", params.getString("page"));
		assertEquals("20", params.getString("page_size"));
		assertEquals("c3", params.getString("classId"));
	}

	/**
	 * Splits a query on & and sorts the pairs, so assertions don't depend on the order params were
	 * added.
	 */
	private static String[] sorted(String query)
	{
		String[] pairs = query.split("&");
		java.util.Arrays.sort(pairs);
		return pairs;
	}
}
