package io.obrifen.model.sys;

import java.util.HashMap;
import java.util.Map;

/**
 * Minimal ZK-like execution context for the headless obrifen-model core.
 * Provides a per-thread context with an attribute map without requiring ZK dependency.
 */
public class ExecutionContext {

	private static final ThreadLocal<ExecutionContext> _current = new ThreadLocal<>();
	/**
	 * This is a plain HashMap with no locking, so sharing a context across threads needs outside
	 * synchronization.
	 */
	private final Map<String, Object> _attributes = new HashMap<>();

	/**
	 * Returns the current execution context, or null if not active.
	 */
	public static ExecutionContext getCurrent() {
		return _current.get();
	}

	/**
	 * Returns true if an execution context is active on the current thread.
	 */
	public static boolean isActive() {
		return _current.get() != null;
	}

	/**
	 * Activates a new execution context on the current thread.
	 */
	public static ExecutionContext activate() {
		// Replaces any context already active on this thread, and none of the previous context's
		// attributes are carried over.
		ExecutionContext ctx = new ExecutionContext();
		_current.set(ctx);
		return ctx;
	}

	/**
	 * Deactivates the execution context on the current thread.
	 */
	public static void deactivate() {
		// Uses remove rather than set(null), so the thread keeps no entry. Without this call, the
		// context stays visible to later work on the same thread.
		_current.remove();
	}

	/** Returns an attribute from this context. */
	public Object getAttribute(String key) {
		return _attributes.get(key);
	}

	/** Sets an attribute on this context. */
	public void setAttribute(String key, Object value) {
		_attributes.put(key, value);
	}

	/** Returns an attribute with scope support (scope ignored in headless mode). */
	public Object getAttribute(String key, boolean scope) {
		return _attributes.get(key);
	}

	/** Sets an attribute with scope support (scope ignored in headless mode). */
	public void setAttribute(String key, Object value, boolean scope) {
		_attributes.put(key, value);
	}
}
