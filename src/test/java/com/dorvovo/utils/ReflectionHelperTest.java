/*
 * Checks that ReflectionHelper reaches private static methods, and private instance methods and
 * fields declared in a superclass, and that its NoThrow forms give null when lookup or invocation
 * fails.
 */
package com.dorvovo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ReflectionHelperTest {
	static class Base {
		private int secret = 7;

		private String greet(String name) {
			return "hi " + name;
		}
	}

	static class Child extends Base {
	}

	private static int twice(int x) {
		return 2 * x;
	}

	@Test
	public void reachesPrivateMembersAndThoseOfSuperclasses() throws Exception {
		assertEquals(4, ReflectionHelper.callStaticMethod(ReflectionHelperTest.class, "twice", new Class<?>[] { int.class }, 2));
		assertEquals("hi a", ReflectionHelper.callMethodNoThrow(new Child(), "greet", new Class<?>[] { String.class }, "a"));
		assertEquals(7, ReflectionHelper.getField(new Child(), "secret"));
	}

	@Test
	public void noThrowFormsAnswerNull() {
		// twice takes an int, so no method matches a long; in the next line the String parameter
		// is handed an Integer.
		assertNull(ReflectionHelper.callStaticMethodNoThrow(ReflectionHelperTest.class, "twice", new Class<?>[] { long.class }, 2L));
		assertNull(ReflectionHelper.callMethodNoThrow(new Child(), "greet", new Class<?>[] { String.class }, 1));
		assertNull(ReflectionHelper.getFieldNoThrow(new Child(), "missing"));
	}
}
