/*
 * Stand-in for the app's servers (api.service.example and exam-server.example), which can't be
 * reached from here. It is not the real server: a small HTTP server on 127.0.0.1 for tests and
 * the README's start, reached through the preference key_server (UrlUtil.buildUrl).
 * - /container/auth4app checks loginName and password against the accounts it was made with and
 *   sets a session cookie;
 * - every other path but /container/api/common/... answers code 100021 without that cookie;
 * - the rest answers {"code":0,"data":{"path","method","query","body","params"}}: what reached it.
 */
package app.net.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer
{
	private static final String SESSION = "STANDIN_SESSION";

	/**
	 * An account the server signs in: login name, password and the ids it answers.
	 */
	public static class Account
	{
		final String account;
		final String password;
		final String uid;
		final String userId;

		public Account(String account, String password, String uid, String userId)
		{
			this.account = account;
			this.password = password;
			this.uid = uid;
			this.userId = userId;
		}
	}

	private final Account[] accounts;
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private HttpServer server;

	public StandInServer(Account... accounts)
	{
		this.accounts = accounts;
	}

	/**
	 * Starts on a free port of 127.0.0.1 and gives the base to put in key_server.
	 */
	public String start() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject reply = new JSONObject();
		try
		{
			JSONObject params = new JSONObject();
			addParams(params, query);
			addParams(params, body);
			if (path.equals("/container/auth4app"))
			{
				reply = signIn(exchange, params.optString("loginName"), params.optString("password"));
			}
			else if (!path.startsWith("/container/api/common/") && !hasSession(exchange))
			{
				reply.put("code", 100021).put("msg", "登录已过期");
			}
			else
			{
				reply.put("code", 0).put("data", new JSONObject().put("path", path).put("method", exchange.getRequestMethod())
						.put("query", query == null ? "" : query).put("body", body).put("params", params));
			}
		}
		catch (JSONException e)
		{
			throw new IOException(e);
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private JSONObject signIn(HttpExchange exchange, String loginName, String password) throws JSONException
	{
		for (Account a : accounts)
		{
			if (a.account.equals(loginName) && a.password.equals(password))
			{
				String session = UUID.randomUUID().toString();
				sessions.add(session);
				exchange.getResponseHeaders().add("Set-Cookie", SESSION + "=" + session + "; Path=/");
				return new JSONObject().put("code", 0).put("msg", "")
						.put("data", new JSONObject().put("account", a.account).put("uid", a.uid).put("userId", a.userId));
			}
		}
		return new JSONObject().put("code", 1001).put("msg", "用户名或密码错误");
	}

	private boolean hasSession(HttpExchange exchange)
	{
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		if (cookies != null)
		{
			for (String header : cookies)
			{
				for (String cookie : header.split(";"))
				{
					String[] pair = cookie.trim().split("=", 2);
					if (pair.length == 2 && pair[0].equals(SESSION) && sessions.contains(pair[1]))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	private static void addParams(JSONObject params, String form) throws JSONException, UnsupportedEncodingException
	{
		if (form == null || form.isEmpty())
		{
			return;
		}
		for (String pair : form.split("&"))
		{
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}
}
