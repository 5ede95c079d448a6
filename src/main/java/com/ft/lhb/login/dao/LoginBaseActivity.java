/*
 * Base activity that adds getSafeIntent, which returns the launching Intent or, when getIntent
 * gives null, a new empty Intent so callers can read extras without a null check.
 */
package com.ft.lhb.login.dao;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ft.lhb.app.common.base.PageActivity;

/**
 * Activity基类
 */
public class LoginBaseActivity extends PageActivity {

    public Intent getSafeIntent()
    {
        Intent intent = getIntent();
        if(intent == null)
        {
            intent = new Intent();
        }

        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
