/*
 * Stand-in for the ADF framework's task scheduler, which is not served: runs each task off the main thread.
 */
package com.jalvirex.adf.core;

import android.content.Context;

public class TaskScheduler
{
    private final Context context;

    public TaskScheduler(Context context)
    {
        this.context = context;
    }

    public void start(final CallBack.SchedulerCallBack callBack)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                callBack.handler(new MessageAction(context));
            }
        }).start();
    }
}
