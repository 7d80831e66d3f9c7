/*
 * Paged BaseRequest: loadPage puts page and page_size (default 10) into form params, lets
 * subclasses add more through addParams, then sends with the loading dialog off.
 */
package app.net.request;

import android.app.Activity;

import com.loopj.android.http.RequestParams;

/**
 * 带分页的请求
 *
 */
public abstract class PagedRequest extends BaseRequest
{
	private int pageSize = 10;
	
	public PagedRequest(Activity activity)
	{
		super(activity);
		setShowLoading(false);
	}
	
	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}
	
	public void loadPage(int page)
	{
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("page_size", pageSize);
		addParams(params);
		send(params);
	}
	
	protected void addParams(RequestParams params)
	{
		
	}
}
