/*
 * Counts fetches to show when Cached reuses a result and when it fetches again.
 */
package com.dorvovo.utils.shims;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class CachedTest {
	/**
	 * JUnit builds a new instance for each test, so the count starts at zero in each.
	 */
	AtomicInteger fetches = new AtomicInteger();

	@Test
	public void fetchesAgainWhenStaleOrCalledWithOtherArguments() throws Exception {
		Cached<Integer> cached = new Cached<>(args -> fetches.incrementAndGet(), 200);
		assertEquals(1, (int) cached.call("a"));
		assertEquals(1, (int) cached.call("a"));
		assertEquals(2, (int) cached.call("b"));
		Thread.sleep(250);
		assertEquals(3, (int) cached.call("b"));
	}

	@Test
	public void immediateModeHandsBackThePreviousResultOnce() {
		// Immediate mode answers the new argument "b" first with the earlier 1, and the next call
		// with the second fetch.
		Cached<Integer> cached = new Cached<>(args -> fetches.incrementAndGet(), 10_000, true);
		assertEquals(1, (int) cached.call("a"));
		assertEquals(1, (int) cached.call("b"));
		assertEquals(2, (int) cached.call("b"));
	}
}
