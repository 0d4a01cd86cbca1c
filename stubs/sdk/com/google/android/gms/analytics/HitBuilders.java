// Stand-in for play-services-analytics (com.google.android.gms.analytics), which no registry serves in a usable form.
// Builds hits as parameter maps (Measurement Protocol names: &t hit type, &ec/&ea/&el/&ev event, &cs/&cm/&cn campaign).
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds hits as plain parameter maps; setCampaignParamsFromUrl here reads only three utm fields,
 * while the library also takes others such as utm_term and utm_content.
 */
public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            hit.put("&ev", Long.toString(value));
            return this;
        }

        /** Takes the utm_source, utm_medium and utm_campaign parameters of url. */
        public EventBuilder setCampaignParamsFromUrl(String url) {
            if (url == null) {
                return this;
            }
            Uri uri = Uri.parse(url.contains("?") ? url : "?" + url);
            putIfPresent("&cs", uri.getQueryParameter("utm_source"));
            putIfPresent("&cm", uri.getQueryParameter("utm_medium"));
            putIfPresent("&cn", uri.getQueryParameter("utm_campaign"));
            return this;
        }

        private void putIfPresent(String key, String value) {
            if (value != null) {
                hit.put(key, value);
            }
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
