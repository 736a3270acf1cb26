/*
 * Creates the push implementation by reflection from a fixed class name and caches it in a static
 * field. A failed load is not cached, so each later call tries again and returns null while
 * loading keeps failing.
 */
package com.brimemex.onesdk.push;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;

/**
 * <pre>
 *     desc   : 初始化和加载推送的实现类
 * </pre>
 */
public enum PushImplLoader {
	INSTANCE;
	private static IOneSDKPush pushImpl = null;

	public static IOneSDKPush getPushImpl() {
		IOneSDKPush impl = null;
		if (pushImpl != null) {
			impl = pushImpl;
		} else {
			impl = createPushImpl("com.brimemex.onesdk.push.OnePushImplement");
			if (impl != null) {
				pushImpl = impl;
			} else {
				impl = null;
			}
		}
		return impl;
	}

	private static IOneSDKPush createPushImpl(String implClassName) {
		IOneSDKPush temp = null;
		try {
			Class<?> clazz = Class.forName(implClassName);
			Constructor<?>[] constructor = clazz.getDeclaredConstructors();
			// Every declared constructor is made accessible, so the first one is called with no
			// arguments. Any exception becomes null.
			AccessibleObject.setAccessible(constructor, true);
			for (final Constructor<?> c : constructor) {
				if (c.isAccessible()) {
					temp = (IOneSDKPush) c.newInstance();
					break;
				}
			}
		} catch (Exception e) {
			temp = null;
			e.printStackTrace();
		}
		return temp;
	}
}
