/*
 * Keeps one process-wide map from a byte id to a manager object. TeacherApplication fills it at
 * start, and callers read from it later. getRequestManager looks up MANAGER_NETWORK and casts the
 * result to BaseNetworkManager.
 */
package app.net.client.core;

import com.solmerel.future.framework.network.BaseNetworkManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理器的注册表：按编号取出应用启动时注册的管理器
 *
 */
public final class ServiceLocator
{
	/**
	 * 网络管理器的编号
	 */
	public static final byte MANAGER_NETWORK = 1;

	private static final ServiceLocator instance = new ServiceLocator();

	/**
	 * Registering a second manager under the same id replaces the first one. Looking up an unknown
	 * id gives null.
	 */
	private final Map<Byte, Object> managers = new ConcurrentHashMap<>();

	public static ServiceLocator getInstance()
	{
		return instance;
	}

	public void registerManager(Byte id, Object manager)
	{
		managers.put(id, manager);
	}

	public Object getManager(Byte id)
	{
		return managers.get(id);
	}

	/**
	 * 取消请求的管理器，即网络管理器
	 */
	public BaseNetworkManager getRequestManager()
	{
		return (BaseNetworkManager) getManager(MANAGER_NETWORK);
	}
}
