/*
 * Builds the HTTP requests of the marking client: each method fills RequestParams, or for the JSON
 * submits a single submitData string, and hands them with the caller's callback to the inherited
 * doGet or doPost, so results arrive only through that callback. The current user's id and account
 * are read from the UserManager singleton when a call is made. Several methods pick between a
 * normal and an arbitration endpoint from isArbitrate, while the submit methods instead send that
 * flag as isRemark. loginAndRetry logs in again with the stored password and then replays a given
 * request.
 */
package com.dorridex.marklib.manager;

import android.content.Context;
import android.widget.Toast;

import com.solmerel.future.framework.entities.user.UserManager;
import com.solmerel.future.framework.network.BaseNetworkManager;
import com.solmerel.future.framework.network.ResponseHandler;
import com.solmerel.future.framework.utils.ErrorMessageUtil;
import com.solmerel.future.framework.utils.PreferenceUtil;
import com.solmerel.future.framework.utils.UrlUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network manager for marking.
 */

public class NetworkManager extends BaseNetworkManager {
    public NetworkManager(Context ctx) {
        super(ctx);
    }

    /**
     * 获取新阅卷任务列表
     */
    public void getNewMarkingList(Context ctx, int pageNum, int pageSize, ResponseHandler.Callback callback) {
        // page and pagesize go to the server as given; adminId is the user current in UserManager
        // at call time.
        RequestParams params = new RequestParams();
        params.put("page", pageNum);
        params.put("pagesize", pageSize);
        params.put("adminId", UserManager.getInstance().getUserId());

        doGet(ctx, "https://exam-server.example/exam-mobile/api/exam/getNewMarkingList", params, callback);
    }

    public void getNewMarkingListPage(Context ctx, int pageNum, ResponseHandler.Callback callback) {
        // Fixes the page size at 10, the same size getHistoryList sends.
        getNewMarkingList(ctx, pageNum, 10, callback);
    }

    /**
     * 获取历史任务列表
     */
    public void getHistoryList(Context ctx, int pageIndex, final ResponseHandler.Callback callback) {
        RequestParams params = new RequestParams();
        // pageIndex is sent as the page parameter, alongside the same fixed size and adminId as
        // the new-task list.
        params.put("page", pageIndex);
        params.put("pagesize", 10);
        params.put("adminId", UserManager.getInstance().getUserId());

        doGet(ctx, "https://exam-server.example/exam-mobile/api/exam/getHistoryList", params, callback);
    }

    /**
     * 登录失效时重新登录，成功后重发请求：method 为 0 时用 doGet，否则用 doPost
     */
    public void loginAndRetry(final Context context, final String url, final RequestParams params,
            final ResponseHandler.Callback callback, final int method) {
        // Posts the current account and the password stored under key_pwd (empty if none) to the
        // login endpoint, then replays the original url and params with the original callback once
        // UserManager accepts the login response. method 0 replays with doGet and every other
        // value with doPost.
        RequestParams loginParams = new RequestParams();
        loginParams.put("loginName", UserManager.getInstance().getUserAccount());
        loginParams.put("password", PreferenceUtil.getString("key_pwd", ""));
        doPost(context, "https://exam-server.example/container/auth4app", loginParams, new ResponseHandler.Callback() {
            @Override
            public void onSuccess(Object o) {
                // A null body counts as a failed login.
                if (o != null) {
                    String response = (String) o;
                    // parseJson returning false is handled like a null body.
                    if (UserManager.getInstance().parseJson(response)) {
                        if (method == 0) {
                            // The replayed request's result, success or failure, goes straight to
                            // the caller's callback.
                            NetworkManager.this.doGet(context, url, params, callback);
                        } else {
                            NetworkManager.this.doPost(context, url, params, callback);
                        }
                    } else {
                        // In all three failure paths a toast is shown and the original callback
                        // gets the failure.
                        Toast.makeText(context, "\u767b\u9646\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u9646", Toast.LENGTH_SHORT).show();
                        if (callback != null) {
                            // -400 is the code reported when the login response is not accepted,
                            // with ErrorMessageUtil's text for it.
                            callback.onFailure(-400, ErrorMessageUtil.getMessage(-400));
                        }
                    }
                } else {
                    Toast.makeText(context, "\u767b\u9646\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u9646", Toast.LENGTH_SHORT).show();
                    if (callback != null) {
                        callback.onFailure(-400, ErrorMessageUtil.getMessage(-400));
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.makeText(context, "\u767b\u9646\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u9646", Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    // Here the login request's own code and message are passed on, not -400.
                    callback.onFailure(code, message);
                }
            }
        });
    }

    /**
     * 获取小题的阅卷进度
     *
     * @param ctx
     * @param examId
     * @param subjectId
     * @param topicBlocksStr
     * @param callback
     */
    public void getTopicBlockProgress(Context ctx, String examId, String subjectId, String topicBlocksStr, boolean
            isArbitrate, ResponseHandler.Callback callback) {
        // topicBlocksStr is sent as topicIndexList without the null check that getTopicBlockInfo
        // makes.
        RequestParams params = new RequestParams();
        params.put("examId", examId);
        params.put("subjectId", subjectId);
        params.put("topicIndexList", topicBlocksStr);
        doGet(ctx, "https://exam-server.example/exam-mobile/api/newmarking/getTopicblockProgress", params, callback);
    }

    /**
     * 获取指定题目的对应小题的信息
     *
     * @param ctx
     * @param examId
     * @param subjectId
     * @param topicBlocksStr
     * @param ignored
     *            未使用
     * @param isArbitrate
     *            是否是仲裁
     * @param callback
     */
    public void getTopicBlockInfo(Context ctx, String examId, String subjectId, String topicBlocksStr, boolean
            ignored, boolean isArbitrate, ResponseHandler.Callback callback) {
        // isArbitrate picks the arbitration endpoint; the request is otherwise built as in the
        // overload below.
        String url = isArbitrate ? "https://exam-server.example/exam-mobile/api/newmarking/getTopicBlockInfo4Arbitrate"
                : "https://exam-server.example/exam-mobile/api/newmarking/getTopicBlockInfo";
        RequestParams params = new RequestParams();
        params.put("examId", examId);
        params.put("subjectId", subjectId);
        // A null list is sent as an empty string rather than passed to RequestParams as null.
        if (topicBlocksStr == null) {
            topicBlocksStr = "";
        }
        params.put("topicIndexList", topicBlocksStr);
        doGet(ctx, url, params, callback);
    }

    /**
     * 获取指定题目的对应小题的信息
     *
     * @param isArbitrate
     *            是否是仲裁
     */
    public void getTopicBlockInfo(Context ctx, String examId, String subjectId, String topicBlocksStr, boolean
            isArbitrate, ResponseHandler.Callback callback) {
        // Same endpoint choice and parameters as the overload above.
        String url = isArbitrate ? "https://exam-server.example/exam-mobile/api/newmarking/getTopicBlockInfo4Arbitrate"
                : "https://exam-server.example/exam-mobile/api/newmarking/getTopicBlockInfo";
        RequestParams params = new RequestParams();
        params.put("examId", examId);
        params.put("subjectId", subjectId);
        if (topicBlocksStr == null) {
            topicBlocksStr = "";
        }
        params.put("topicIndexList", topicBlocksStr);
        doGet(ctx, url, params, callback);
    }

    public void getTopicBlockRemark(Context ctx, int taskId, String examId, String subjectId, boolean
            isArbitrate, ResponseHandler.Callback callback) {
        String url;
        // Unlike getTopicBlockInfo, this request identifies the work by taskId and sends no topic
        // list.
        url = isArbitrate ? "https://exam-server.example/exam-mobile/api/newmarking/getTopicBlockInfo4ArbitrateRemark"
                : "https://exam-server.example/exam-mobile/api/newmarking/getTopicBlockInfo4Remark";
        RequestParams params = new RequestParams();
        params.put("taskId", taskId);
        params.put("examId", examId);
        params.put("subjectId", subjectId);

        doGet(ctx, url, params, callback);
    }

    /**
     * 获取锁定的题图
     *
     * @param ctx
     * @param examId
     * @param subjectId
     * @param taskId
     * @param isArbitrate
     * @param callback
     */
    public void getLockedTopicBlockInfo(Context ctx, int examId, int subjectId, int taskId, boolean isArbitrate,
            ResponseHandler.Callback callback) {
        // Here the ids are ints; RequestParams sends them as text, so the query looks like the
        // string-id calls.
        String url = isArbitrate ? "https://exam-server.example/exam-mobile/api/newmarking/getTopicBlockInfo4ArbitrateLocked" :
                "https://exam-server.example/exam-mobile/api/newmarking/getTopicBlockInfo4locked";
        RequestParams params = new RequestParams();
        params.put("examId", examId);
        params.put("subjectId", subjectId);
        params.put("taskId", taskId);
        doGet(ctx, url, params, callback);
    }

    /**
     * 获取统计信息
     *
     * @param ctx
     * @param examId
     * @param subjectId
     * @param callback
     */
    public void getStatisInfo(Context ctx, String examId, String subjectId, ResponseHandler.Callback callback) {
        RequestParams params = new RequestParams();
        params.put("examId", examId);
        params.put("subjectId", subjectId);

        doGet(ctx, "https://exam-server.example/exam-mobile/api/newmarking/getStatisInfo", params, callback);
    }

    /**
     * 获取 examId 锁定的小题的信息
     *
     * @param ctx
     * @param examId
     * @param subjectId
     * @param isArbitrate
     * @param callback
     */
    public void getLockedInfo(Context ctx, String examId, String subjectId, boolean isArbitrate, ResponseHandler.Callback
            callback) {
        RequestParams params = new RequestParams();
        params.put("examId", examId);
        params.put("subjectId", subjectId);
        // Here the flag travels as a parameter, "1" for arbitration and "0" otherwise, to a single
        // endpoint.
        params.put("isArbitrate", isArbitrate ? "1" : "0");
        doGet(ctx, "https://exam-server.example/exam-mobile/api/newmarking/getLockedInfo", params, callback);
    }

    /**
     * 以 JSON 形式提交异常阅卷
     *
     * @param ctx
     * @param topicIndexList
     * @param examId
     * @param subjectId
     * @param studentId
     * @param scores
     * @param taskId 任务id
     * @param isArbitrate
     * @param exceptionType
     * @param markingTeacher 题目所属老师
     * @param rating
     * @param enhancedRating
     * @param callback
     */
    public void submitExceptionMarking(Context ctx, String topicIndexList, String examId, String
            subjectId, String studentId, String scores, int taskId, boolean isArbitrate, int exceptionType,
            String markingTeacher, int rating, int enhancedRating, ResponseHandler.Callback
            callback) {
        // examId and subjectId go into the JSON as numbers via Integer.parseInt; a non-numeric id
        // throws NumberFormatException, which the JSONException handler below does not catch, so
        // it reaches the caller before any request is made.
        String url = "https://exam-server.example/exam-mobile/api/newmarking/submit4Exception";
        RequestParams params = new RequestParams();
        JSONObject json = new JSONObject();
        try {
            json.put("examId", Integer.parseInt(examId));
            json.put("taskId", taskId);
            json.put("exceptionType", exceptionType);
            json.put("subjectId", Integer.parseInt(subjectId));

            json.put("topicIndexList", topicIndexList);
            json.put("markingTeacher", markingTeacher);
            // scores must be the text of a JSON object; if it is not, nothing is posted and the
            // callback gets the JSONException's message.
            json.put("scores", new JSONObject(scores));
            json.put("rating", rating);
            json.put("enhancedRating", enhancedRating);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(-1, e.getMessage());
            }
            return;
        }
        // isRemark travels as its own form field beside the JSON, taken from isArbitrate.
        params.put("isRemark", isArbitrate ? "1" : "0");
        params.put("submitData", json.toString());

        doPost(ctx, url, params, callback);
    }

    public void submitException(Context ctx, String topicIndexList, String examId, String
            subjectId, String studentId, String scores, int taskId, boolean isArbitrate, int exceptionType,
            ResponseHandler.Callback callback) {
        // Posts to the same endpoint as submitExceptionMarking, but as separate form fields: ids
        // stay strings and scores is sent as raw text.
        String url = "https://exam-server.example/exam-mobile/api/newmarking/submit4Exception";
        RequestParams params = new RequestParams();
        params.put("topicIndexList", topicIndexList);
        params.put("examId", examId);
        params.put("subjectId", subjectId);

        params.put("studentId", studentId);
        params.put("scores", scores);

        params.put("taskId", taskId);
        // taskId and exceptionType are ints that RequestParams sends as text.
        params.put("isRemark", isArbitrate ? "1" : "0");
        params.put("exceptionType", exceptionType);

        doPost(ctx, url, params, callback);
    }



    /**
     *
     * 回收阅卷任务
     * @param ctx
     * @param taskId
     * @param examId
     * @param subjectId
     * @param callback
     */
    public void  recycleTask(Context ctx,int taskId,String
            examId,String subjectId, ResponseHandler.Callback
            callback){
        RequestParams params = new RequestParams();
        params.put("taskId",taskId);
        params.put("examId",examId);
        params.put("subjectId",subjectId);
        doPost(ctx, "https://exam-server.example/exam-mobile/api/newmarking/recycleTask", params, callback);
    }


    /**
     * 提交阅卷结果
     *
     * @param ctx
     * @param topicIndexList
     * @param examId
     * @param subjectId
     * @param studentId
     * @param scores
     * @param markingType
     * @param superiority
     * @param markContent   阅卷留下的笔迹内容
     * @param isArbitrate   是否是仲裁
     * @param callback
     * @param extendData    其它的parameter.
     */
    public void submitMarking(Context ctx, String topicIndexList, String examId, String
            subjectId, String studentId, String scores, int markingType, String superiority, String
            markContent, int taskId, boolean isArbitrate, String extendData, ResponseHandler.Callback
            callback) {


        RequestParams params = new RequestParams();
        // Every argument is sent as a separate form field to the submit endpoint, with studentId
        // under both studentId and student_id and extendData passed through unchanged.
        params.put("topicIndexList", topicIndexList);
        params.put("examId", examId);
        params.put("subjectId", subjectId);

        params.put("studentId", studentId);
        params.put("scores", scores);
        params.put("markingType", markingType);
        params.put("superiority", superiority);

        // markContent is sent as plain text here; submitMarkingWithJson instead requires it to
        // parse as a JSON array.
        params.put("markContent", markContent);
        params.put("student_id", studentId);

        params.put("taskId", taskId);
        // isRemark is 1 for arbitration and 0 otherwise, as in the other submits.
        params.put("isRemark", isArbitrate ? "1" : "0");
        params.put("extendData", extendData);

        doPost(ctx, "https://exam-server.example/exam-mobile/api/newmarking/submit", params, callback);

    }
    public void submitMarkingWithJson(Context ctx, String topicIndexList, String examId, String
            subjectId, String studentId, String scores, int markingType, String superiority, String
            markContent, int taskId, boolean isArbitrate, String extendData, String markingTeacher, int rating,
            int enhancedRating, JSONObject butlerSpeech, ResponseHandler.Callback
            callback) {


        RequestParams params = new RequestParams();
        // The marking data goes into one submitData JSON posted to the same submit endpoint as
        // submitMarking; examId and subjectId become numbers via Integer.parseInt, whose
        // NumberFormatException is not caught here.
        JSONObject submitData = new JSONObject();

        try {
            submitData.put("examId",Integer.parseInt(examId));
            submitData.put("taskId", taskId);
            // markContent must be the text of a JSON array and scores the text of a JSON object; on
            // a parse error nothing is posted and the callback gets the JSONException's message.
            submitData.put("markContent", new JSONArray(markContent));
            submitData.put("superiority", superiority);

            submitData.put("subjectId", Integer.parseInt(subjectId));
            submitData.put("topicIndexList", topicIndexList);
            submitData.put("markingTeacher", markingTeacher);
            submitData.put("scores", new JSONObject(scores));
            submitData.put("rating", rating);
            submitData.put("enhancedRating", enhancedRating);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(-1, e.getMessage());
            }
            return;
        }

        params.put("isRemark", isArbitrate ? "1" : "0");
        // submitData holds the JSON text; isRemark stays a separate form field.
        params.put("submitData", submitData.toString());



        doPost(ctx, "https://exam-server.example/exam-mobile/api/newmarking/submit", params, callback);

    }

    /**
     * 获取回评列表
     *
     * @param ctx
     * @param examId
     * @param subjectId
     * @param topicIndexList
     * @param callback
     * @param isArbitrate    是否是仲裁页面
     * @param minScore       最低分，-1 表示不需要传值
     * @param maxScore       最高分，-1 表示不需要传值
     * @param rank           名次 -1 表示不需要传递值
     */
    public void getRemarkList(Context ctx, String examId, String subjectId, String topicIndexList, boolean
            isArbitrate, int minScore,
            int maxScore, int rank, ResponseHandler.Callback callback) {
        // isArbitrate picks the arbitration list endpoint; the other parameters are the same for
        // both.
        String url = isArbitrate ? "https://exam-server.example/exam-mobile/api/newmarking/getRemarkList4Arbitrate"
                : "https://exam-server.example/exam-mobile/api/newmarking/getRemarkList";
        RequestParams params = new RequestParams();
        params.put("examId", examId);
        params.put("subjectId", subjectId);
        params.put("topicIndexList", topicIndexList);
        // -1 omits a filter, e.g. minScore 60, maxScore -1 and rank 5 send minScore=60 and rank=5
        // only.
        if (minScore != -1) {
            params.put("minScore", minScore);
        }
        if (maxScore != -1) {
            params.put("maxScore", maxScore);
        }
        if (rank != -1) {
            params.put("rank", rank);
        }

        doGet(ctx, url, params, callback);
    }

    /**
     * 获取试卷的回评列表，参数拼接在 url 上
     *
     * @param ctx
     * @param adminId
     * @param topicStartNum
     * @param paper_id
     * @param callback
     */
    public void getPaperRemarkList(Context ctx, String adminId, String topicStartNum, String
            paper_id, ResponseHandler.Callback callback) {
        RequestParams params = new RequestParams();
        params.put("admin_id", adminId);
        params.put("topicStartNum", topicStartNum);
        // paper_id is sent under the name exam_sheet_id.
        params.put("exam_sheet_id", paper_id);
        // params.toString() renders the parameters as a query string, which UrlUtil.appendQuery
        // adds to the URL.
        String url = UrlUtil.appendQuery("https://exam-server.example/exam-mobile/api/paperlist_all_remark", params.toString());
        // The POST is sent with null params, so all values travel on the URL.
        doPost(ctx, url, null, callback);
    }
}
