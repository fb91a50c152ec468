/*
 * Quartz job that updates its own static TimeInfo and passes it to
 * StatisticsJobs.executeTimerFiveMinutely; the field is static so the time state survives Quartz
 * creating a new instance for each firing.
 */
package com.quavilix.seculogic.scheduler;

import com.quavilix.seculogic.entity.TimeInfo;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class FiveMinStatisticsJobs implements Job {

    static Logger logger = Logger.getLogger(FiveMinStatisticsJobs.class);
    static TimeInfo timeInfo = new TimeInfo();

    public FiveMinStatisticsJobs() {
    }

 
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
    	timeInfo.preUpdate();
        StatisticsJobs.getInstance().executeTimerFiveMinutely(timeInfo);
    }
}
