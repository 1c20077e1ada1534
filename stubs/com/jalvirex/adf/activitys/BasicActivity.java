/*
 * Stand-in for the ADF framework's BasicActivity, which is not served: only the members that the app calls.
 */
package com.jalvirex.adf.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jalvirex.adf.listeners.ListenerControllerAdapter;

public abstract class BasicActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        findViews();
        initViews();
        setListeners();
        initData();
    }

    protected abstract void findViews();

    protected abstract void setListeners();

    protected abstract void initData();

    protected abstract void initViews();

    /**
     * Hands the controller this screen as its Context and lets it attach its listener for the event to the view.
     */
    public void registerListener(int event, View view, ListenerControllerAdapter controller)
    {
        controller.setContext(this);
        controller.register(event, view);
    }
}
