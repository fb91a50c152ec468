/*
 * Quartz job, fired every 5 seconds, whose only work is calling preUpdate() on its own static
 * TimeInfo, which Quartz's per-firing instances share.
 */
package com.quavilix.seculogic.scheduler;

import com.quavilix.seculogic.entity.TimeInfo;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SnapMonitorJobs implements Job {

    static Logger logger = Logger.getLogger(SnapMonitorJobs.class);
    static TimeInfo timeInfo = new TimeInfo();

    public SnapMonitorJobs() {
    }

 
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        timeInfo.preUpdate();
    }
}
