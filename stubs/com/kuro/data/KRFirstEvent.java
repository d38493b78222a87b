// Stand-in for the com.kuro.data reporting SDK "first event". It sends nothing; it only
// holds the event name, its properties and its first-check id.
package com.kuro.data;

import org.json.JSONObject;

public class KRFirstEvent {
    private final String mEventName;
    private final JSONObject mProperties;
    private String mFirstCheckId;

    public KRFirstEvent(String eventName, JSONObject properties) {
        mEventName = eventName;
        mProperties = properties;
    }

    public void setFirstCheckId(String firstCheckId) {
        mFirstCheckId = firstCheckId;
    }

    String getEventName() {
        return mEventName;
    }

    JSONObject getProperties() {
        return mProperties;
    }

    String getFirstCheckId() {
        return mFirstCheckId;
    }
}
