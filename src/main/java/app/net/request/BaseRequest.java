/*
 * Base class for one HTTP request: subclasses supply getUrl, and send or sendWithMode reach
 * doRequest, which may show a loading dialog, wraps the request in a RequestCallback and posts
 * through the network manager from ServiceLocator in text (0) or form (1) mode. Two static maps
 * tie replies back: requestsById maps a callback's hashCode to its request, and pendingByContext
 * lists the callbacks still outstanding per context hashCode. Replies pass through onResponse or
 * onError to the listener, dialog and toast, then leave both maps; cancel(context) empties a
 * context's list so later errors are not toasted.
 */
package app.net.request;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.solmerel.future.framework.network.BaseNetworkManager;
import com.solmerel.future.framework.network.CancelReason;
import com.solmerel.future.framework.network.ResponseHandler;
import com.solmerel.future.framework.ui.widget.LoadingDialog;
import com.solmerel.future.framework.ui.widget.ToastUtil;
import com.dorridex.marklib.manager.NetworkManager;
import com.solmerel.future.teacherxxt.ui.login.LoginActivity;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.RequestHandle;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.net.client.core.ServiceLocator;

/**
 * 请求类的父类
 *
 */
public abstract class BaseRequest
{
	protected Activity activity = null;
	private LoadingDialog loadingDialog = null;
	private CharSequence loadingMessage = LOADING_TEXT;
	private boolean showLoading = true;
	private boolean suppressLoading = false;
	private boolean showToastOnError = true;
	private Context context;

	/**
	 * When true and a context is set, doRequest registers the callback under the context and uses
	 * the bound send calls.
	 */
	private boolean contextBound = false;

	/**
	 * 请求序号
	 */
	private int type = -1;

	/**
	 * 请求返回数据
	 */
	private Object data = null;

	private RequestListener listener = null;

	/**
	 * 请求监听
	 *
	 */
	public interface RequestListener
	{
		/**
		 * 请求成功
		 * @param request 请求
		 * @param json json字符串
		 */
		void onSuccess(BaseRequest request, String json);

		/**
		 * 请求失败
		 * @param request 请求
		 * @param stateCode 错误码
		 * @param error 错误信息
		 */
		void onFailure(BaseRequest request, int stateCode, String error);
	}

	private final static String LOADING_TEXT = "正在加载数据...";
	final static private String LOAD_FAILED_TEXT = "数据加载失败，请稍后重试!";
	/**
	 * Static, so it holds the handle of whichever request was sent last, from any instance.
	 */
	static RequestHandle handle;

	/**
	 * Keyed by context.hashCode(); each list is synchronized and is removed once empty.
	 */
	private final static Map<Integer, List<RequestCallback>> pendingByContext = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Keyed by RequestCallback.hashCode(); an entry lives from doRequest until the reply is
	 * handled.
	 */
	private final static Map<Integer, BaseRequest> requestsById = Collections.synchronizedMap(new HashMap<>());

	public BaseRequest()
	{
	}

	/**
	 * 清除所有请求
	 */
	public static void clearAll()
	{
		// Replies that arrive afterwards find no owner in requestsById and are dropped without
		// reaching any listener.
		pendingByContext.clear();
		requestsById.clear();
	}

	public void setShowToastOnError(boolean showToastOnError)
	{
		this.showToastOnError = showToastOnError;
	}

	public Object getData()
	{
		return data;
	}

	public void dismissLoading()
	{
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
	}

	public void showLoading()
	{
		// The dialog is made lazily and only when an activity was given and loading is enabled; a
		// bound request gets the cancelable variant.
		if (activity != null && showLoading && loadingDialog == null)
		{
			loadingDialog = new LoadingDialog(activity);
		}

		if (activity != null && showLoading && !loadingDialog.isShowing())
		{
			if (contextBound)
			{
				loadingDialog.showCancelable((String) loadingMessage, contextBound);
			}
			else
			{
				loadingDialog.show((String) loadingMessage);
			}
		}
	}

	private static boolean isPending(Context context, RequestCallback callback)
	{
		if (context != null && callback != null)
		{
			int hashCode = context.hashCode();
			List<RequestCallback> requestCallbacks = pendingByContext.get(hashCode);
			if (requestCallbacks != null)
			{
				// Used by onError so a request whose context was cancelled, or never registered,
				// shows no toast.
				return requestCallbacks.contains(callback);
			}
		}

		return false;
	}

	private static void removePending(Context context, RequestCallback callback)
	{
		if (context != null && callback != null)
		{
			int hashCode = context.hashCode();
			List<RequestCallback> requestCallbacks = pendingByContext.get(hashCode);
			if (requestCallbacks != null)
			{
				requestCallbacks.remove(callback);
				if (requestCallbacks.isEmpty())
				{
					pendingByContext.remove(hashCode);
				}
			}
		}
	}

	public void bindContext(boolean contextBound, Context context)
	{
		this.contextBound = contextBound;
		this.context = context;
	}

	public void setShowLoading(boolean showLoading)
	{
		this.showLoading = showLoading;
	}

	/**
	 * 设置请求序号
	 * @param type 请求序号
	 */
	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * 获取请求序号
	 * @return 请求序号
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * 设置返回的数据
	 * @param data 数据
	 */
	public void setData(Object data)
	{
		this.data = data;
	}

	/**
	 * 设置请求监听
	 * @param listener 请求监听
	 */
	public void setListener(RequestListener listener)
	{
		this.listener = listener;
	}

	public BaseRequest(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * 发送请求
	 * @param params 请求参数
	 */
	public void send(RequestParams params)
	{
		sendWithMode(params, (byte) 1);
	}

	/**
	 * Mode 0 sends text and 1 sends a form; for any other value doRequest matches neither branch
	 * and nothing is sent.
	 */
	public void sendWithMode(RequestParams params, byte httpPostMode)
	{
		String url = getUrl();
		doRequest(url, params, httpPostMode);
	}

	protected void doRequest(String url, RequestParams params, byte httpPostMode)
	{
		showLoading();

		// 只有在有监听或正在显示加载框时才需要回调
		RequestCallback callback = null;
		// Without a listener and with no dialog showing, callback stays null, nothing is added to
		// requestsById or pendingByContext, and the reply is not routed back.
		if (listener != null || (showLoading && loadingDialog != null && loadingDialog.isShowing()))
		{
			callback = new RequestCallback(this, context, url, params, httpPostMode);
			requestsById.put(callback.hashCode(), this);
		}
		BaseNetworkManager manager = (NetworkManager) ServiceLocator.getInstance().getManager(ServiceLocator.MANAGER_NETWORK);

		if (httpPostMode == 0)
		{
			// Both a context and contextBound are needed for the bound calls; otherwise the
			// unbound variant is used and nothing is added to pendingByContext.
			if (context != null && contextBound)
			{
				addPending(context, callback);
				handle = manager.sendTextBound(context, url, params, callback);
			}
			else
			{
				handle = manager.sendText(url, params, callback);
			}
		}
		else if (httpPostMode == 1)
		{
			if (context != null && contextBound)
			{
				addPending(context, callback);
				handle = manager.sendFormBound(context, url, params, callback);
			}
			else
			{
				handle = manager.sendForm(url, params, callback);
			}
		}
	}

	private void onResponse(Object result, RequestCallback callback)
	{
		if (listener != null)
		{
			// Listener first, then dialog, then pending entry; the result is cast to String, as
			// the listener takes JSON text.
			listener.onSuccess(this, (String) result);
		}
		if (!suppressLoading)
		{
			dismissLoading();
		}
		removePending(context, callback);
	}

	private void onError(int stateCode, String error, RequestCallback callback)
	{
		if (!suppressLoading)
		{
			dismissLoading();
		}
		if (listener != null)
		{
			// An empty message is replaced by the default failure text before the listener sees
			// it.
			if (TextUtils.isEmpty(error))
			{
				error = LOAD_FAILED_TEXT;
			}
			listener.onFailure(this, stateCode, error);
		}
		if (contextBound)
		{
			// A bound request toasts only while still pending for its context, so after
			// cancel(context) no toast appears; an unbound one toasts only if an activity was
			// given.
			if (showToastOnError && isPending(context, callback))
			{
				ToastUtil.show(context, error, 2000);
			}
		}
		else
		{
			if (showToastOnError)
			{
				if (activity != null)
				{
					ToastUtil.show(activity, error, 2000);
				}
			}
		}
		removePending(context, callback);
	}

	private static void addPending(Context context, RequestCallback callback)
	{
		if (context != null && callback != null)
		{
			int hashCode = context.hashCode();
			List<RequestCallback> requestCallbacks = pendingByContext.get(hashCode);
			// The list is created under the map's lock; the add that follows relies on the list
			// itself being synchronized.
			synchronized (pendingByContext)
			{
				if (requestCallbacks == null)
				{
					requestCallbacks = Collections.synchronizedList(new LinkedList<>());
					pendingByContext.put(hashCode, requestCallbacks);
				}
			}
			requestCallbacks.add(callback);
		}
	}

	/**
	 * 取消活动(Activity)内的所有网络请求
	 * @param context 请求所在的Context
	 */
	public static void cancel(Context context)
	{
		if (context != null)
		{
			int hashCode = context.hashCode();
			List<RequestCallback> requestCallbacks = pendingByContext.get(hashCode);
			if (requestCallbacks != null)
			{
				// The list is cleared as well as removed, so no callback is still found through
				// it; then the request manager cancels the context's network requests with a user
				// reason.
				requestCallbacks.clear();
			}
			pendingByContext.remove(hashCode);
			ServiceLocator.getInstance().getRequestManager().cancelRequests(context, true, CancelReason.CANCEL_REASON_USER);
		}
	}


	protected abstract String getUrl();

	/**
	 * Keeps url, params and mode so the same call can be resent after re-login; its hashCode is
	 * the key into requestsById.
	 */
	private static class RequestCallback implements ResponseHandler.Callback
	{
		private String url;
		private RequestParams params;
		private byte httpPostMode;
		private Context context;
		private BaseRequest owner;

		RequestCallback(BaseRequest owner, Context context, String url, RequestParams params, byte httpPostMode)
		{
			this.context = context;
			this.url = url;
			this.params = params;
			this.httpPostMode = httpPostMode;
		}

		@Override
		public void onSuccess(Object o)
		{
			final int requestId = hashCode();
			final BaseRequest r = requestsById.get(requestId);
			if (r != null)
			{
				r.onResponse(o, this);
				// Removed after dispatch; an id missing from the map, as after clearAll, is
				// ignored.
				requestsById.remove(requestId);
			}
		}

		@Override
		public void onFailure(int stateCode, String error)
		{
			final int requestId = hashCode();
			// On state code 100021 the reply is not reported; autoLogin runs first. If it
			// succeeds, the owner is taken out of requestsById and doRequest resends the same url,
			// params and mode under a new callback. If it fails, the owner's onError runs, a short
			// toast is shown and the login screen opens.
			if (stateCode == 100021)
			{
				// 自动登录后重新发送请求
				ApiRequests.autoLogin(context, new RequestListener()
				{
					@Override
					public void onSuccess(BaseRequest request, String json)
					{
						final BaseRequest r = requestsById.remove(requestId);
						if (r != null)
						{
							r.doRequest(url, params, httpPostMode);
						}
						// This callback's pending entry is dropped because the resend registers
						// its own.
						removePending(context, RequestCallback.this);
					}

					@Override
					public void onFailure(BaseRequest request, int stateCode, String error)
					{
						final BaseRequest r = requestsById.remove(requestId);
						if (r != null)
						{
							r.onError(stateCode, error, RequestCallback.this);
						}
						Toast.makeText(context, "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
						LoginActivity.gotoLoginUI(context);
					}
				});
			}
			else
			{
				final BaseRequest r = requestsById.get(requestId);
				if (r != null)
				{
					r.onError(stateCode, error, this);
					requestsById.remove(requestId);
				}
			}
		}
	}
}
