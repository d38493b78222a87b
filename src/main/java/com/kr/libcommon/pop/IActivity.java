/*
 * Contract with the same two activity callbacks for which ActivityPop has empty defaults.
 */
package com.kr.libcommon.pop;

import android.content.Context;
import android.content.Intent;

/**
 * The activity callbacks that a view shown over an activity takes from its host.
 */
public interface IActivity {

    void onActivityPause();

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);
}
