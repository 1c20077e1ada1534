/*
 * Stand-in for the ADF framework's callback types, which are not served.
 */
package com.jalvirex.adf.core;

import android.content.Context;
import android.os.Bundle;

public interface CallBack
{
    interface MessageCallBack
    {
        void handler(Context context, int what, Bundle bundle);
    }

    interface SchedulerCallBack
    {
        void handler(MessageAction messageAction);
    }
}
