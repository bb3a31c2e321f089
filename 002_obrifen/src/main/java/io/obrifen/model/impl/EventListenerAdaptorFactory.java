package io.obrifen.model.impl;

import java.lang.reflect.Constructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for creating {@link EventListenerAdaptor} instances.
 * Uses {@code EventQueueListenerAdaptor} when it can be loaded,
 * falls back to {@link DirectEventListenerAdaptor} otherwise (headless mode).
 *
 * <p>Availability is checked by reflection at static initialization time.</p>
 */
public class EventListenerAdaptorFactory {
	private static final Logger _logger = LoggerFactory.getLogger(EventListenerAdaptorFactory.class);
	private static final boolean ZK_AVAILABLE;
	private static final Constructor<?> QUEUE_ADAPTOR_CTOR;

	static {
		boolean available = false;
		Constructor<?> ctor = null;
		// The class is loaded by name, so this factory has no compile-time dependency on it. A
		// missing class or a missing (String, String) constructor leaves ZK_AVAILABLE false.
		try {
			Class<?> clz = Class.forName("io.obrifen.model.impl.EventQueueListenerAdaptor");
			ctor = clz.getConstructor(String.class, String.class);
			available = true;
		} catch (Exception e) {
			_logger.debug("EventQueueListenerAdaptor not available (headless mode)");
		}
		ZK_AVAILABLE = available;
		QUEUE_ADAPTOR_CTOR = ctor;
	}

	/**
	 * Creates an {@link EventListenerAdaptor} for the given scope and bookId.
	 *
	 * @param scope the queue scope name
	 * @param bookId the book identifier
	 * @return a queue-based adaptor if available, otherwise a direct adaptor
	 */
	public static EventListenerAdaptor createQueueAdaptor(String scope, String bookId) {
		// Availability is decided once. Construction is still tried on every call, and a failing
		// constructor logs a warning and falls back for that call only.
		if (ZK_AVAILABLE && QUEUE_ADAPTOR_CTOR != null) {
			try {
				return (EventListenerAdaptor) QUEUE_ADAPTOR_CTOR.newInstance(scope, bookId);
			} catch (Exception e) {
				_logger.warn("Failed to create EventQueueListenerAdaptor, falling back to direct", e);
			}
		}
		return new DirectEventListenerAdaptor();
	}

	/**
	 * Returns whether the queue-based adaptor is available.
	 *
	 * @return true if {@code EventQueueListenerAdaptor} could be loaded
	 */
	public static boolean isZkAvailable() {
		return ZK_AVAILABLE;
	}
}
