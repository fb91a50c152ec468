/*
 * Daemon thread that batches queued events and sends them as Telegram messages. addEvent puts
 * events on a bounded queue. run wakes every second, drains whatever is queued and passes the
 * batch to processEvent, which fans each event out to users' chat ids through TelegramPlugin. The
 * user list is read from Config.users for each batch.
 */
package com.quavilix.seculogic.thread;

import com.quavilix.common.util.StringUtil;
import com.quavilix.common.util.ThreadUtil;
import com.quavilix.eventapi.TelegramMessage;
import com.quavilix.eventapi.TelegramPlugin;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.entity.Event;
import com.quavilix.seculogic.entity.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

public class EventSendThread extends Thread {
	static String THREAD_NAME = "EventSendThread";
	static Logger logger = Logger.getLogger(EventSendThread.class);
	public volatile boolean keepGoing = true;

	BlockingQueue<Event> queue = new ArrayBlockingQueue<Event>(1000);
	boolean bInit = false;

	public EventSendThread() {
		super.setName(THREAD_NAME);
		super.setDaemon(true);
		try {
			bInit = true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Null events are dropped. put waits while all 1000 slots are full, and because the method is
	 * synchronized, other callers wait too.
	 */
	public synchronized void addEvent(Event e) {
		if(e == null) return;
		if(bInit == false) return;

		try {
			queue.put(e);
		} catch (InterruptedException ex) {
			logger.error(ex);
		}
	}

	@Override
	public void run() {
		logger.info(THREAD_NAME + " thread started");

		while (keepGoing) {
			ThreadUtil.sleep(1000L);
			
			List<Event> currAlEvent = new ArrayList<Event>();
			// The queue is drained with poll until it is empty, so events added during draining
			// join this batch; an empty batch sends nothing.
			while (!queue.isEmpty()) {
				currAlEvent.add(queue.poll());
			}
			
			try {
				processEvent(currAlEvent);
				
			} catch (Throwable th) {
				logger.error(th, th);
			}
		}
		logger.info(THREAD_NAME + " thread stopped");
	}

	// Sends each event message to every Telegram chat id of every user
	private void processEvent(List<Event> currAlEvent) {
		StringBuffer eventsb = new StringBuffer();
		long currTimemillis = System.currentTimeMillis();
		
		List<TelegramMessage>  lTelegramMessage = new ArrayList<>();
		List<User> alUser = Config.users.getUserList();
		try {
			for(Event ev : currAlEvent) {
				String eventMsg = ev.getSmsMsg();
				for(User user : alUser) {
					if(StringUtil.isEmpty(user.getTelegramChatId()))		continue;
					
					// A user's chat ids are comma-separated; for example, two events and one user
					// with "111,222" give four messages.
					List<String> charIdList = StringUtil.getSplit(user.getTelegramChatId(), ",", -1);
					for(String chatId : charIdList) {
						lTelegramMessage.add(new TelegramMessage(user.getId(), chatId, eventMsg));
					}
				}
			}
			
			// All messages of a batch go in one alert call. An exception is logged, and the batch
			// is not resent.
			if(lTelegramMessage.size() > 0) 		TelegramPlugin.alert(lTelegramMessage);
		} catch(Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	public void stopAll() {
		keepGoing = false;
		this.interrupt();
	}
}
