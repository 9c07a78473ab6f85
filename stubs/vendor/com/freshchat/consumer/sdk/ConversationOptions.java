package com.freshchat.consumer.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the Freshchat SDK's conversation filter (closed vendor SDK, not served): which
 * tagged conversations the support chat lists, and the title shown over them.
 */
public class ConversationOptions {

    private final List<String> tags = new ArrayList<>();
    private String filteredViewTitle;

    public ConversationOptions filterByTags(List<String> tags, String filteredViewTitle) {
        this.tags.clear();
        if (tags != null) this.tags.addAll(tags);
        this.filteredViewTitle = filteredViewTitle;
        return this;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getFilteredViewTitle() {
        return filteredViewTitle;
    }
}
