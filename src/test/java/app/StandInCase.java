package app;

import android.app.Application;

import com.solmerel.future.framework.network.ResponseHandler;
import com.solmerel.future.framework.utils.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.net.request.ApiRequests;
import app.net.request.BaseRequest;
import app.net.stub.StandInServer;

/**
 * The app as the host starts it, pointed through key_server at the stand-in server, which knows
 * one account: teacher / secret.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInCase
{
	protected Application app;
	protected StandInServer server;

	@Before
	public void startStandIn() throws IOException
	{
		app = RuntimeEnvironment.getApplication();
		server = new StandInServer(new StandInServer.Account("teacher", "secret", "u7", "42"));
		PreferenceUtil.putString("key_server", server.start());
	}

	@After
	public void stopStandIn()
	{
		server.stop();
	}

	/**
	 * Idles the main looper, where replies are delivered, until the condition holds or 10 s pass.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
	}

	protected Answer signIn() throws InterruptedException
	{
		Answer answer = new Answer();
		ApiRequests.login(app, "teacher", "secret", false, answer);
		return answer.await();
	}

	/**
	 * Keeps the answers of a RequestListener or a ResponseHandler.Callback.
	 */
	public static class Answer implements BaseRequest.RequestListener, ResponseHandler.Callback
	{
		public volatile int answers;
		public volatile int code;
		public volatile String json;
		public volatile String error;

		@Override
		public void onSuccess(BaseRequest request, String json)
		{
			onSuccess(json);
		}

		@Override
		public void onFailure(BaseRequest request, int stateCode, String error)
		{
			onFailure(stateCode, error);
		}

		@Override
		public void onSuccess(Object o)
		{
			json = (String) o;
			answers++;
		}

		@Override
		public void onFailure(int code, String message)
		{
			this.code = code;
			error = message;
			answers++;
		}

		public Answer await() throws InterruptedException
		{
			waitFor(() -> answers > 0);
			return this;
		}

		/**
		 * What reached the stand-in: path, method, query, body and params.
		 */
		public JSONObject received() throws JSONException
		{
			return new JSONObject(json).getJSONObject("data");
		}

		public JSONObject params() throws JSONException
		{
			return received().getJSONObject("params");
		}
	}
}
