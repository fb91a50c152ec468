/*
 * Quartz job, fired every 3 seconds, that updates its own static TimeInfo and passes it to
 * SiteManager.executeRealTimeSecondly; the field is static so the time state survives Quartz
 * creating a new instance for each firing.
 */
package com.quavilix.seculogic.scheduler;

import com.quavilix.seculogic.entity.TimeInfo;
import com.quavilix.seculogic.manager.SiteManager;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class RealTimeSnapJobs implements Job {

    static Logger logger = Logger.getLogger(RealTimeSnapJobs.class);
    static TimeInfo timeInfo = new TimeInfo();

    public RealTimeSnapJobs() {
    }

 
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
    	timeInfo.preUpdate();
    	SiteManager.executeRealTimeSecondly(timeInfo);
    }
}
