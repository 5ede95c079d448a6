/*
 * Base activity that registers each instance with IndexManager under its class name from onCreate
 * until onDestroy, and forces the default configuration onto its resources.
 */
package com.ft.lhb.app.common.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ft.lhb.app.common.IndexManager;

public class BaseActivity extends AppCompatActivity {

    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public String getClassName() {
        return getClass().getName();
    }

    /**
     * Every call resets the resources' configuration to defaults before returning them, so system
     * settings such as font scale are not applied; if the update throws, the unchanged resources
     * are returned instead.
     */
    @Override
    public Resources getResources() {
        Resources resources;
        try {
            resources = super.getResources();
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } catch (Exception e) {
            resources = super.getResources();
        }
        return resources;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens after super.onCreate, and onDestroy removes the same object before
        // super.onDestroy.
        IndexManager.getInstance().putActivity(getClassName(), this);
    }

    @Override
    protected void onDestroy() {
        IndexManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
