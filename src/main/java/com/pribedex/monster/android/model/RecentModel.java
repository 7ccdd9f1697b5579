/*
 * Groups system messages and recent chat contacts into one object so both lists can be handed
 * around together. Both lists start as empty ArrayLists, so the getters return a list even before
 * any setter runs.
 */
package com.pribedex.monster.android.model;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class RecentModel {
    /**
     * Getters return the live list, not a copy, so callers that add to it change this model
     * directly.
     */
    private List<MessageSys> messageSyses = new ArrayList<>();
    private List<RecentContact> recentContacts = new ArrayList<>();

    public List<MessageSys> getMessageSyses() {
        return messageSyses;
    }

    public List<RecentContact> getRecentContacts() {
        return recentContacts;
    }

    /**
     * Replaces the list reference as given; passing null makes later getMessageSyses calls return
     * null.
     */
    public void setMessageSyses(List<MessageSys> messageSyses) {
        this.messageSyses = messageSyses;
    }

    public void setRecentContacts(List<RecentContact> recentContacts) {
        this.recentContacts = recentContacts;
    }
}
