// Stand-in for the ThinkingData analytics SDK "first event". It sends nothing; it only
// holds the event and its first-check id.
package cn.thinkingdata.analytics;

import org.json.JSONObject;

public class TDFirstEvent extends ThinkingAnalyticsEvent {
    private String mFirstCheckId;

    public TDFirstEvent(String eventName, JSONObject properties) {
        super(eventName, properties);
    }

    public void setFirstCheckId(String firstCheckId) {
        mFirstCheckId = firstCheckId;
    }

    String getFirstCheckId() {
        return mFirstCheckId;
    }
}
