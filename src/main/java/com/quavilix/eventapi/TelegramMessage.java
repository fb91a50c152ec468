package com.quavilix.eventapi;

import com.google.gson.annotations.SerializedName;

/**
 * One Telegram alert. TelegramPlugin serializes it with Gson as the sendMessage body, so the JSON
 * holds exactly "chat_id" and "text"; userId is transient and only used for logging.
 */
public class TelegramMessage {

	private transient String userId;
	@SerializedName("chat_id")
	private String chatId;
	private String text;

	public TelegramMessage(String userId, String chatId, String text) {
		this.userId = userId;
		this.chatId = chatId;
		this.text = text;
	}

	public String getUserId() {
		return userId;
	}

	public String getChatId() {
		return chatId;
	}

	public String getText() {
		return text;
	}
}
