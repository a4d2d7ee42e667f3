/*
 * Hosts the message list as its first fragment, and handleIntent ignores incoming intents.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Intent;

import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.fragment.MessageListFragment;

public class MessageActivity extends AppActivity {
    @Override
    protected BaseFragment getFirstFragment() {
        return MessageListFragment.newInstance();
    }

    @Override
    protected void handleIntent(Intent intent) {

    }
}
