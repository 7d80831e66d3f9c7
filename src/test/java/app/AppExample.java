package app;

import static org.junit.Assert.assertNotNull;

import com.solmerel.future.framework.utils.PreferenceUtil;

import org.junit.Test;

import app.net.request.ApiRequests;

/**
 * The README's start: the host creates the app from its manifest, the stand-in server runs with
 * one account (teacher / secret), and the app signs in and asks for the teacher's class list.
 * Run it with: mvn -B test -Dtest=AppExample
 */
public class AppExample extends StandInCase
{
	private static String show(Answer answer)
	{
		return answer.json != null ? answer.json : "failed, " + answer.code + " " + answer.error;
	}

	@Test
	public void signInAndListTheClasses() throws Exception
	{
		System.out.println("stand-in server: " + PreferenceUtil.getString("key_server", ""));
		Answer login = signIn();
		System.out.println("sign-in answer: " + show(login));
		Answer classes = new Answer();
		ApiRequests.getTeacherClassList(app, classes);
		System.out.println("class list answer: " + show(classes.await()));
		assertNotNull(classes.json);
	}
}
