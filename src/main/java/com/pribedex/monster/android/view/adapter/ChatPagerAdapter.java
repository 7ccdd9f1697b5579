/*
 * Pages through a list of IMMessage objects, one PreviewMessageFragment per message. The page
 * count is the size of the list reference passed to the constructor.
 */
package com.pribedex.monster.android.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.pribedex.monster.android.view.preview.PreviewMessageFragment;

import java.util.ArrayList;
import java.util.List;

public class ChatPagerAdapter extends FragmentPagerAdapter {

    private List<IMMessage> messages = new ArrayList<>();

    public ChatPagerAdapter(FragmentManager fm, List<IMMessage> messages) {
        super(fm);
        this.messages=messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Fragment getItem(int position) {
            // Each call builds a new fragment for the message at that position.
            return PreviewMessageFragment.newInstance(messages.get(position));
    }
}
