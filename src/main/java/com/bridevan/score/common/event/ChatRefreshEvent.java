package com.bridevan.score.common.event;

/**
 * Posted on the EventBus when a chat should reload: the chat with chatId, or the chat of the
 * relation (relationType, relationId). Empty ids match no chat.
 */
public class ChatRefreshEvent {
    public String chatId = "";
    public String relationType = "";
    public String relationId = "";

    public ChatRefreshEvent(String chatId, String relationType, String relationId) {
        this.chatId = chatId != null ? chatId : "";
        this.relationType = relationType != null ? relationType : "";
        this.relationId = relationId != null ? relationId : "";
    }
}
