/*
 * Stand-in for the ADF framework's ListenerControllerAdapter, which is not served: only the members that the app calls.
 */
package com.jalvirex.adf.listeners;

import android.content.Context;
import android.view.View;

import com.jalvirex.adf.core.TaskScheduler;

public abstract class ListenerControllerAdapter
{
    private Context context;

    public abstract void register(int event, View view);

    public void setContext(Context context)
    {
        this.context = context;
    }

    public Context getContext()
    {
        return context;
    }

    public TaskScheduler getTaskScheduler()
    {
        return new TaskScheduler(context);
    }
}
