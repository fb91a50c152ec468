/*
 * Holds a single Event together with a class logger, with no behavior.
 */
package com.quavilix.seculogic.define.policy;

import com.quavilix.seculogic.entity.Event;

import org.apache.log4j.Logger;

public class ServerDetectionBack {
	static Logger logger = Logger.getLogger(ServerDetectionBack.class);

	public Event event;
}
