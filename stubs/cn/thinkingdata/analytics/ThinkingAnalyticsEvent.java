// Stand-in for the ThinkingData analytics SDK event base class. It sends nothing; it only
// holds an event name and its properties.
package cn.thinkingdata.analytics;

import org.json.JSONObject;

public abstract class ThinkingAnalyticsEvent {
    private final String mEventName;
    private final JSONObject mProperties;

    protected ThinkingAnalyticsEvent(String eventName, JSONObject properties) {
        mEventName = eventName;
        mProperties = properties;
    }

    public String getEventName() {
        return mEventName;
    }

    public JSONObject getProperties() {
        return mProperties;
    }
}
