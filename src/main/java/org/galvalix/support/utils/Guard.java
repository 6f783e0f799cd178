/*
 * Fail-fast checks that throw a RuntimeException whose message is prefixed with "GUARD: ". This
 * happens when an object is null or a condition is false. The single-argument overloads pass fixed
 * default messages to the two-argument forms.
 */
package org.galvalix.support.utils;

/**
 * 客户端运行时，容易出错的地方，就应该提早进行拦截，进行输出。<br/>
 * 请使用此实用工具类提供的函数。注意：可能会导致内部类发生异
 * 常退出，但请注意，这个地方的错误我们称为致命错误，应该尽
 * 早发现和解决。
 * 
 */
public class Guard {
	private static final String TAG = "GUARD: ";
	private static final String NULL_MESSAGE = "Given object should not be null!";
	private static final String FALSE_MESSAGE = "Given condition should be true";

	public static void assertNotNull(Object object) {
		assertNotNull(object, NULL_MESSAGE);
	}

	public static void assertNotNull(Object object, String errorMessage) {
		if (object == null)
			throw new RuntimeException(TAG + errorMessage);
	}

	public static void assertTrue(boolean shouldBeTrue) {
		assertTrue(shouldBeTrue, FALSE_MESSAGE);
	}

	public static void assertTrue(boolean shouldBeTrue, String errorMessage) {
		if (!shouldBeTrue) {
			throw new RuntimeException(TAG + errorMessage);
		}
	}
}
