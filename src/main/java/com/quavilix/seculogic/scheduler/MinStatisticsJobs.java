/*
 * Quartz job, fired at second 0 of each minute, that updates its own static TimeInfo and passes it
 * to StatisticsJobs.executeTimerMinutely; the static field keeps the time state across Quartz's
 * per-firing instances.
 */
package com.quavilix.seculogic.scheduler;

import com.quavilix.seculogic.entity.TimeInfo;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class MinStatisticsJobs implements Job {

    static Logger logger = Logger.getLogger(MinStatisticsJobs.class);
    static TimeInfo timeInfo = new TimeInfo();

    public MinStatisticsJobs() {
    }

 
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
    	timeInfo.preUpdate();
    	StatisticsJobs.getInstance().executeTimerMinutely(timeInfo);
    }
}
