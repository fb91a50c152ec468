/*
 * Quartz job, fired every second, that updates its own static TimeInfo and passes it to
 * StatisticsJobs.executeOneSecondly; the field is static so the time state survives Quartz's
 * per-firing instances.
 */
package com.quavilix.seculogic.scheduler;

import com.quavilix.seculogic.entity.TimeInfo;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class OneStatisticsJobs implements Job {

    static Logger logger = Logger.getLogger(OneStatisticsJobs.class);
    static TimeInfo timeInfo = new TimeInfo();

    public OneStatisticsJobs() {
    }

 
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
    	timeInfo.preUpdate();
    	StatisticsJobs.getInstance().executeOneSecondly(timeInfo);
    }
}
