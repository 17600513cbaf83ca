/*
 * Stand-in for the analytics SDK com.bjbus.applog, which no registry serves. Written for this
 * project: only the members the app calls. Sends nothing anywhere: keeps every event, page and
 * pause/resume it is given, in order, for a run or test to read (getRecords).
 */
package com.bjbus.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** One thing the app reported: kind is event, pageStart, pageEnd, resume or pause. */
    public static final class Record {
        public final String kind;
        public final String name;
        public final Map<String, String> attributes;

        Record(String kind, String name, Map<String, String> attributes) {
            this.kind = kind;
            this.name = name;
            this.attributes = attributes;
        }

        @Override
        public String toString() {
            return kind + " " + name + (attributes.isEmpty() ? "" : " " + attributes);
        }
    }

    private static final List<Record> RECORDS = Collections.synchronizedList(new ArrayList<Record>());

    private MobclickAgent() {
    }

    private static void keep(String kind, String name, Map<String, String> attributes) {
        RECORDS.add(new Record(kind, name, attributes == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(attributes))));
    }

    public static void onEvent(Context context, String eventId) {
        keep("event", eventId, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        keep("event", eventId, attributes);
    }

    public static void onPageStart(String page) {
        keep("pageStart", page, null);
    }

    public static void onPageEnd(String page) {
        keep("pageEnd", page, null);
    }

    public static void onResume(Context context) {
        keep("resume", context == null ? null : context.getClass().getName(), null);
    }

    public static void onPause(Context context) {
        keep("pause", context == null ? null : context.getClass().getName(), null);
    }

    /** What has been kept so far, oldest first. */
    public static List<Record> getRecords() {
        synchronized (RECORDS) {
            return new ArrayList<Record>(RECORDS);
        }
    }

    public static void clearRecords() {
        RECORDS.clear();
    }
}
