/*
 * Quartz job, fired at one minute past each hour, that updates its own static TimeInfo and passes
 * it to StatisticsJobs.executeTimerHourMinly; the static field keeps the time state across
 * Quartz's per-firing instances.
 */
package com.quavilix.seculogic.scheduler;

import com.quavilix.seculogic.entity.TimeInfo;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class HourMinStatisticsJobs implements Job {

    static Logger logger = Logger.getLogger(HourMinStatisticsJobs.class);
    static TimeInfo timeInfo = new TimeInfo();

    public HourMinStatisticsJobs() {
    }

 
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        timeInfo.preUpdate();
        StatisticsJobs.getInstance().executeTimerHourMinly(timeInfo);
    }
}
