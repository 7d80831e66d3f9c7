/*
 * Checks under Robolectric that the manifest's application class ran its onCreate. The
 * ServiceLocator holds a NetworkManager, AppInfo has read a version, and preferences store and
 * read back a value.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.dorridex.marklib.manager.NetworkManager;
import com.solmerel.future.framework.core.AppInfo;
import com.solmerel.future.framework.utils.PreferenceUtil;
import com.solmerel.future.teacherxxt.TeacherApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.client.core.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Test
	public void hostStartsTheAppFromItsManifest()
	{
		assertTrue(RuntimeEnvironment.getApplication() instanceof TeacherApplication);
		// Checks the concrete type, not just non-null, because getRequestManager casts whatever is
		// stored under this id.
		assertTrue(ServiceLocator.getInstance().getManager(ServiceLocator.MANAGER_NETWORK) instanceof NetworkManager);
		assertEquals("1.0", AppInfo.versionName);
		// Reading straight back works because apply updates the in-memory preferences before
		// writing to disk.
		PreferenceUtil.putString("key_user_name", "teacher");
		assertEquals("teacher", PreferenceUtil.getString("key_user_name", ""));
	}
}
