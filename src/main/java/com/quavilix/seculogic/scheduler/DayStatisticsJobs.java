/*
 * Quartz job, fired daily at midnight, that updates its own static TimeInfo and passes it to
 * StatisticsJobs.executeTimerDaily; the field is static so the time state survives Quartz's
 * per-firing instances.
 */
package com.quavilix.seculogic.scheduler;

import com.quavilix.seculogic.entity.TimeInfo;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class DayStatisticsJobs implements Job {

    static Logger logger = Logger.getLogger(DayStatisticsJobs.class);
    static TimeInfo timeInfo = new TimeInfo();

    public DayStatisticsJobs() {
    }

 
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
    	timeInfo.preUpdate();
    	StatisticsJobs.getInstance().executeTimerDaily(timeInfo);
    }
}
