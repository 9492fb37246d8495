/*
 * Compares an old and a new feed list for RecyclerView's DiffUtil. Two posts are the same item
 * when their content ids match, and a matched item always counts as changed, so each one yields a
 * change, and getChangePayload decides whether a partial update is enough.
 */
package com.cylelix.shortvideoapp.model;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

public class MyDiffUtilCallBack extends DiffUtil.Callback {

    ArrayList<FeedNewsBeen> newList;
    List<FeedNewsBeen> oldList;

    public MyDiffUtilCallBack(ArrayList<FeedNewsBeen> newList, List<FeedNewsBeen> oldList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, which also keeps getChangePayload from ever indexing into
        // it.
        return (oldList != null ? oldList.size() : 0);
    }

    @Override
    public int getNewListSize() {
        return (newList != null ? newList.size() : 0);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).getContentID().equals(newList.get(newItemPosition).getContentID());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return false;
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        final FeedNewsBeen newcontacts = newList.get(newItemPosition);
        final FeedNewsBeen oldContact = oldList.get(oldItemPosition);
        Bundle bundle = new Bundle();

        // like state changed between the old and new item
        if (!newcontacts.isLiked() == oldContact.isLiked())
        {
            bundle.putBoolean("name", newcontacts.isLiked());
            bundle.putInt("likesCount", newcontacts.getLikesCount());
        }

        // An empty bundle becomes null, and RecyclerView then fully rebinds that item. Example:
        // old liked false and new liked true gives (!true)==false, which is true, so name=true and
        // likesCount go into the bundle for a partial update.
        if (bundle.size() == 0)
        {
            return null;
        }
        return bundle;
    }


}
