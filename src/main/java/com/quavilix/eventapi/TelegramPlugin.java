/*
 * Posts alert messages to the Telegram bot API's sendMessage endpoint, which is built from the
 * configured API URL and bot token. The single-message overload wraps its arguments in a
 * one-element list and calls the list version. The list version does nothing unless sending is
 * enabled and a token is set. Otherwise it starts a background thread that posts each message as a
 * Gson-serialized JSON body, using a fresh HTTP client each time. The outcome of each post is only
 * logged.
 */
package com.quavilix.eventapi;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.config.Config;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class TelegramPlugin {
	static Logger logger = Logger.getLogger(TelegramPlugin.class);
	public static void alert(String userId, String chatId, String msg) {
		alert(Arrays.asList(new TelegramMessage(userId, chatId, msg)));
	}

	/**
	 * Returns at once; a new thread is started on every call, so callers never see the outcome of
	 * a send.
	 */
	public static void alert(List<TelegramMessage> lMsg) {
		if (Config.smsEventTelegramSendEnable == false) {
			return;
		}
		
		if(StringUtil.isEmpty(Config.smsEventTelegramToken))
			return;
		
		// For example, with API URL "U" and token "T" this gives "U/botT/sendMessage".
		String url = Config.smsEventTelegramApiUrl + "/bot" +  Config.smsEventTelegramToken + "/sendMessage";
		
		(new Thread() {
			@Override
			public void run() {
				try {
					// The try surrounds the whole loop, so an exception on one message skips every
					// later message in the list.
					for (TelegramMessage msg : lMsg) {
						// "-1" marks a recipient without a chat id
						if(msg.getChatId().equals("-1"))
							continue;
						
						// Gson serializes the TelegramMessage fields directly, so those fields
						// form the JSON request body.
						String param = new Gson().toJson(msg);
						
						HttpPost post = new HttpPost(url);
						post.addHeader("Content-Type", "application/json");
						post.setEntity(new StringEntity(param, "UTF-8"));
						
						// A new client is built per message and is closed in the finally block,
						// even when execute throws.
						CloseableHttpClient client = HttpClientBuilder.create().build();
						try {
							HttpResponse response = client.execute(post);
							if ((response.getStatusLine().getStatusCode()) == 200) {
								EntityUtils.consume(response.getEntity());
								logger.info("[Telegram] Event send success : userId[" + msg.getUserId() + "] chatId[" + msg.getChatId() + "] msg=[" + msg.getText() + "]");
							} else {
								logger.warn("Telegram message sent failed. Verify below information.");
								// The token is masked with asterisks so it is not written to the
								// log.
								logger.warn("[URL] : " + Config.smsEventTelegramApiUrl + "/bot****/sendMessage");
								logger.warn("[Message] : " + param);
								logger.warn("[Reason] : " + EntityUtils.toString(response.getEntity(), "UTF-8"));
							}
						} finally {
							client.close();
						}
					}
				} catch (Exception e) {
					logger.warn("[Error] : " + e.getMessage());
				}
			}
		}).start();
	}
	
	/**
	 * Sends one test alert after forcing the enable flag on; the token and URL are still read from
	 * Config.
	 */
	public static void main(String[] args) {
		String token = "<TELEGRAM_BOT_TOKEN>";
		
		Config.smsEventTelegramSendEnable = true;
		
		String msg = null;
		try {
			msg = "테스트테스트..";
			String chatId = "-364508546";
			
			for(int i = 0 ; i < 1 ; i++) {
				new TelegramPlugin().alert("xx", chatId, "["+ i + "] " + msg);
			}
			
			
		} catch (Exception e) {
		}
	}
}
