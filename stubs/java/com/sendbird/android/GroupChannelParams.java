// Stand-in for the SendBird chat SDK's group channel creation options, set fluently.
package com.sendbird.android;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupChannelParams {

    boolean isPublic;
    boolean isEphemeral;
    boolean isDistinct;
    final List<String> userIds = new ArrayList<>();
    String name;
    String coverUrl;

    public GroupChannelParams setPublic(boolean isPublic) {
        this.isPublic = isPublic;
        return this;
    }

    /** An ephemeral channel keeps no message history. */
    public GroupChannelParams setEphemeral(boolean isEphemeral) {
        this.isEphemeral = isEphemeral;
        return this;
    }

    /** A distinct channel is reused when one with the same members exists. */
    public GroupChannelParams setDistinct(boolean isDistinct) {
        this.isDistinct = isDistinct;
        return this;
    }

    public GroupChannelParams addUserIds(List<String> userIds) {
        if (userIds != null) {
            for (String userId : userIds) {
                if (userId != null && userId.length() > 0 && !this.userIds.contains(userId)) {
                    this.userIds.add(userId);
                }
            }
        }
        return this;
    }

    public GroupChannelParams setName(String name) {
        this.name = name;
        return this;
    }

    /** The cover is either an image file or a url: whichever was set last wins. */
    public GroupChannelParams setCoverImage(File coverImage) {
        this.coverUrl = coverImage == null ? null : Uri.fromFile(coverImage).toString();
        return this;
    }

    /** The cover is either an image file or a url: whichever was set last wins. */
    public GroupChannelParams setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }
}
