/*
 * Quartz job, fired every 5 seconds, that updates its own static TimeInfo and passes it to
 * StatisticsJobs.executeFiveSecondly; the field is static so the time state survives Quartz's
 * per-firing instances.
 */
package com.quavilix.seculogic.scheduler;

import com.quavilix.seculogic.entity.TimeInfo;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class FiveStatisticsJobs implements Job {

    static Logger logger = Logger.getLogger(FiveStatisticsJobs.class);
    static TimeInfo timeInfo = new TimeInfo();

    public FiveStatisticsJobs() {
    }

 
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
    	timeInfo.preUpdate();
    	StatisticsJobs.getInstance().executeFiveSecondly(timeInfo);
    }
}
