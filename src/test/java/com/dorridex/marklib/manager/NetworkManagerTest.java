/*
 * Checks, against the StandInServer with the user already signed in, the requests the registered
 * NetworkManager builds for marking work. Each test checks the path under the exam api, GET or
 * POST, and the params each call adds. It also covers leaving out optional filters, packing marks
 * into one submitData JSON string, and loginAndRetry signing in again before it resends. Every
 * call goes through sent, which waits for one answer and returns what the server received.
 */
package com.dorridex.marklib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.RequestParams;
import com.solmerel.future.framework.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import app.StandInCase;
import app.net.client.core.ServiceLocator;

public class NetworkManagerTest extends StandInCase {
    /**
     * Base url of the exam api. Only its path reaches the server, since buildUrl replaces scheme
     * and host with key_server.
     */
    private static final String EXAM = "https://exam-server.example/exam-mobile/api/";
    private NetworkManager manager;

    @Before
    public void signInFirst() throws Exception {
        // Fetches the object TeacherApplication registered, so these tests exercise the same
        // instance the app uses.
        manager = (NetworkManager) ServiceLocator.getInstance().getManager(ServiceLocator.MANAGER_NETWORK);
        // Sign-in runs before every test because these calls send the user's id. For example,
        // adminId 42 is the signed-in account's userId.
        signIn();
    }

    /** What reached the stand-in from one call. */
    private JSONObject sent(Consumer<Answer> call) throws Exception {
        // A fresh Answer per call keeps one call's reply from satisfying the next call's wait.
        Answer answer = new Answer();
        call.accept(answer);
        return answer.await().received();
    }

    @Test
    public void markingListsAskForTheTeachersPage() throws Exception {
        JSONObject received = sent(a -> manager.getNewMarkingListPage(app, 3, a));
        assertEquals("/exam-mobile/api/exam/getNewMarkingList", received.getString("path"));
        assertEquals("GET", received.getString("method"));
        JSONObject params = received.getJSONObject("params");
        // The page number passes through as given, while pagesize is always 10 whatever the caller
        // asks.
        assertEquals("3", params.getString("page"));
        assertEquals("10", params.getString("pagesize"));
        assertEquals("42", params.getString("adminId"));
        assertEquals("/exam-mobile/api/exam/getHistoryList", sent(a -> manager.getHistoryList(app, 2, a)).getString("path"));
    }

    @Test
    public void topicDataFollowsTheArbitrationFlag() throws Exception {
        // A true arbitrate flag picks the 4Arbitrate path, and a null topic list is sent as an
        // empty string.
        JSONObject arbitrate = sent(a -> manager.getTopicBlockInfo(app, "5", "6", null, true, a));
        assertEquals("/exam-mobile/api/newmarking/getTopicBlockInfo4Arbitrate", arbitrate.getString("path"));
        assertEquals("", arbitrate.getJSONObject("params").getString("topicIndexList"));
        // This overload takes one more boolean; with the last one false it uses the plain path and
        // passes the topic list through.
        JSONObject plain = sent(a -> manager.getTopicBlockInfo(app, "5", "6", "1,2", true, false, a));
        assertEquals("/exam-mobile/api/newmarking/getTopicBlockInfo", plain.getString("path"));
        assertEquals("1,2", plain.getJSONObject("params").getString("topicIndexList"));
        // getLockedInfo sends its flag as 1 or 0.
        assertEquals("1", sent(a -> manager.getLockedInfo(app, "5", "6", true, a)).getJSONObject("params").getString("isArbitrate"));
        assertEquals("0", sent(a -> manager.getLockedInfo(app, "5", "6", false, a)).getJSONObject("params").getString("isArbitrate"));
    }

    @Test
    public void marksAreSubmittedAsFormsOrAsOneJson() throws Exception {
        // The form submit sends the student id under two names and markingType as text.
        JSONObject form = sent(a -> manager.submitMarking(app, "1", "5", "6", "s9", "{}", 2, "good", "[]", 11, true, "x", a))
                .getJSONObject("params");
        assertEquals("s9", form.getString("studentId"));
        assertEquals("s9", form.getString("student_id"));
        assertEquals("1", form.getString("isRemark"));
        assertEquals("2", form.getString("markingType"));

        // All fields are packed into one submitData string. The exam and subject ids arrive as
        // numbers, and the scores text arrives parsed into an object.
        JSONObject json = new JSONObject(sent(a -> manager.submitMarkingWithJson(app, "1", "5", "6", "s9", "{\"1\":3}", 2,
                "good", "[]", 11, false, "x", "t1", 4, 5, null, a)).getJSONObject("params").getString("submitData"));
        assertEquals(5, json.get("examId"));
        assertEquals(6, json.get("subjectId"));
        assertEquals(3, json.getJSONObject("scores").getInt("1"));

        // Exception marking uses its own path but packs submitData the same way, keeping a score
        // of 0.
        JSONObject exception = sent(a -> manager.submitExceptionMarking(app, "1", "5", "6", "s9", "{\"1\":0}", 11, false, 2, "t1", 4, 5, a));
        assertEquals("/exam-mobile/api/newmarking/submit4Exception", exception.getString("path"));
        json = new JSONObject(exception.getJSONObject("params").getString("submitData"));
        assertEquals(5, json.get("examId"));
        assertEquals(0, json.getJSONObject("scores").getInt("1"));

        // An unparsable marks list makes the listener hear -1 with no json.
        Answer unparsable = new Answer();
        manager.submitMarkingWithJson(app, "1", "5", "6", "s9", "{\"1\":3}", 2, "good", "not json", 11, false, "x", "t1", 4, 5, null, unparsable);
        assertEquals(null, unparsable.await().json);
        assertEquals(-1, unparsable.code);
        // The same Answer is reused, so waitFor counts to a second answer. A scores text that is a
        // bare number, not an object, also gives no json.
        manager.submitExceptionMarking(app, "1", "5", "6", "s9", "3", 11, false, 2, "t1", 4, 5, unparsable);
        waitFor(() -> unparsable.answers > 1);
        assertEquals(null, unparsable.json);

        // recycleTask sends its numeric task id as text.
        JSONObject recycled = sent(a -> manager.recycleTask(app, 11, "5", "6", a));
        assertEquals("/exam-mobile/api/newmarking/recycleTask", recycled.getString("path"));
        assertEquals("11", recycled.getJSONObject("params").getString("taskId"));
    }

    @Test
    public void remarkListsLeaveOutMissingFilters() throws Exception {
        // -1 means no filter: minScore, maxScore and rank are sent only when their value is not
        // -1, as the mixed case below shows.
        JSONObject none = sent(a -> manager.getRemarkList(app, "5", "6", "1", false, -1, -1, -1, a)).getJSONObject("params");
        assertFalse(none.has("minScore") || none.has("maxScore") || none.has("rank"));
        JSONObject some = sent(a -> manager.getRemarkList(app, "5", "6", "1", true, 60, -1, 3, a)).getJSONObject("params");
        assertEquals("60", some.getString("minScore"));
        assertFalse(some.has("maxScore"));
        assertEquals("3", some.getString("rank"));

        // getPaperRemarkList posts with its params in the query and an empty body.
        JSONObject paper = sent(a -> manager.getPaperRemarkList(app, "t7", "2", "p1", a));
        assertEquals("POST", paper.getString("method"));
        assertTrue(paper.getString("query").contains("exam_sheet_id=p1"));
        assertEquals("", paper.getString("body"));
    }

    @Test
    public void loginAndRetrySignsInThenResends() throws Exception {
        // A restarted server has no session for the old cookie, so each loginAndRetry call must
        // really sign in before resending.
        server.stop();
        startStandIn();
        RequestParams params = new RequestParams("taskId", "11");
        // The last argument chooses the method: 0 resends as GET, and 1 resends as POST with the
        // same params.
        assertEquals("GET", sent(a -> manager.loginAndRetry(app, EXAM + "newmarking/getStatisInfo", params, a, 0)).getString("method"));
        JSONObject posted = sent(a -> manager.loginAndRetry(app, EXAM + "newmarking/recycleTask", params, a, 1));
        assertEquals("POST", posted.getString("method"));
        assertEquals("11", posted.getJSONObject("params").getString("taskId"));

        // With a wrong remembered password, the re-login fails with the server's 1001. The user
        // sees one toast, and the listener hears that failure once.
        PreferenceUtil.putString("key_pwd", "wrong");
        Answer refused = new Answer();
        manager.loginAndRetry(app, EXAM + "newmarking/getStatisInfo", params, refused, 0);
        assertEquals(1001, refused.await().code);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, refused.answers);
    }
}
