// Shared by the analytics stand-ins (stubs/cn/thinkingdata, stubs/com/kuro/data): keeps the super
// properties, the logged-in account and each tracked event, and logs them. It sends nothing.
package com.kr.stub.analytics;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventRecorder {
    private final String mTag;
    private final List<JSONObject> mTracked = new ArrayList<>();
    private JSONObject mSuperProperties = new JSONObject();
    private String mAccountId;

    public EventRecorder(String tag) {
        mTag = tag;
    }

    /** Replaces the super properties; null clears them. */
    public synchronized void setSuperProperties(JSONObject superProperties) {
        mSuperProperties = new JSONObject();
        putAll(mSuperProperties, superProperties);
        Log.i(mTag, "setSuperProperties " + mSuperProperties);
    }

    public synchronized void login(String accountId) {
        mAccountId = accountId;
        Log.i(mTag, "login " + accountId);
    }

    public synchronized void logout() {
        Log.i(mTag, "logout " + mAccountId);
        mAccountId = null;
    }

    /** Keeps the event with its properties over the super properties; a null id is left out. */
    public synchronized void record(String eventName, JSONObject properties, String firstCheckId,
            String distinctId) {
        JSONObject merged = new JSONObject();
        putAll(merged, mSuperProperties);
        putAll(merged, properties);
        JSONObject event = new JSONObject();
        try {
            event.put("#event_name", eventName);
            event.put("#first_check_id", firstCheckId);
            event.put("#account_id", mAccountId);
            event.put("#distinct_id", distinctId);
            event.put("properties", merged);
        } catch (JSONException e) {
            Log.e(mTag, "track failed for " + eventName, e);
            return;
        }
        mTracked.add(event);
        Log.i(mTag, "track " + event);
    }

    /** Test hook: a copy of every event tracked so far, oldest first. */
    public synchronized List<JSONObject> getTracked() {
        return new ArrayList<>(mTracked);
    }

    private void putAll(JSONObject target, JSONObject source) {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                target.put(key, source.opt(key));
            } catch (JSONException e) {
                Log.e(mTag, "copy failed for key " + key, e);
            }
        }
    }
}
