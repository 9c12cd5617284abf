/*
 * Plain stand-in for Google Analytics' HitBuilders: builds a hit as a map of its fields.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

	public static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> fields = new LinkedHashMap<String, String>();

		HitBuilder(String type) {
			// Fields here use plain keys such as type, category and label, unlike Google
			// Analytics, whose hits use names such as &t and &ec.
			fields.put("type", type);
		}

		@SuppressWarnings("unchecked")
		public T set(String name, String value) {
			fields.put(name, value);
			return (T) this;
		}

		public Map<String, String> build() {
			return new LinkedHashMap<String, String>(fields);
		}
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() {
			super("screenview");
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String category) {
			return set("category", category);
		}

		public EventBuilder setAction(String action) {
			return set("action", action);
		}

		public EventBuilder setLabel(String label) {
			return set("label", label);
		}
	}
}
