/*
 * Holds one Quartz scheduler behind a lazily created singleton and, on start(), registers the
 * periodic jobs for statistics, real-time snapshots and AI checks before starting it.
 * Fixed-interval jobs use SimpleScheduleBuilder with startNow (every 1, 3, 5, 5 and 10 seconds),
 * and clock-aligned jobs use cron (each minute, each hour, one minute past each hour, and daily at
 * midnight). Each job and trigger key must be unique within its group, because scheduling a
 * duplicate key throws and ends the rest of start(). stopAll() shuts the same scheduler down.
 */
package com.quavilix.seculogic.scheduler;

import com.quavilix.seculogic.entity.TimeInfo;

import org.apache.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class StatisticsScheduler {
	
    static Logger logger = Logger.getLogger(StatisticsScheduler.class);

    static StatisticsScheduler statisticsScheduler = null;
    
    /**
     * Stays null when the factory fails; start() and stopAll() both test for that.
     */
    private Scheduler sched = null;
    
    public static StatisticsScheduler getInstance() {
        if( statisticsScheduler == null ) statisticsScheduler = new StatisticsScheduler();
        return statisticsScheduler;
    }
    
    private StatisticsScheduler() {
        try {
            // StdSchedulerFactory takes its settings from the Quartz properties; on failure the
            // error is only logged.
            this.sched = new StdSchedulerFactory().getScheduler();
        } catch (SchedulerException e) {
            logger.error(e, e);
        }
    }
    
    public void start() {
        if( this.sched == null ) {
            logger.warn(" StatisticsScheduler Create Failed." );
            return;
        }
        try {
            // The isStarted() check makes a second start() do nothing, so the same keys are not
            // scheduled again, which would throw.
            if( this.sched.isStarted()==false) {
                logger.info("Start...StatisticsScheduler" );
                // Jobs are registered before sched.start() so every trigger exists when firing
                // begins; if any registration throws, the later ones and the start itself are
                // skipped and the error is only logged.
                executeOnePerJobs();
                executeFivePerJobs();
                executeMinPerJobs();
                executeHourPerJobs();
                executeHourMinPerJobs();
                executeDayPerJobs();
                
                snapMonitorJobs();
                snapRealTimeJobs();
                
                executeAiCheckJobs();
               
                this.sched.start();
            }
        } catch( SchedulerException e ) {
            logger.error(e, e);
        }
    }
    
    public void executeOnePerJobs() throws SchedulerException {
        JobDetail jobDetail = JobBuilder.newJob( OneStatisticsJobs.class ).withIdentity("oneJob", "statGroup" ).build();
        // Fires as soon as the scheduler starts and then every second without end.
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity("executeOnePerJobs", "statGroup")
            .startNow()
            .withSchedule( SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds( 1 ).repeatForever() )
            .build();
        this.sched.scheduleJob( jobDetail, trigger );
    }
    
    private void executeDayPerJobs() throws SchedulerException {
        JobDetail job = JobBuilder.newJob( DayStatisticsJobs.class ).withIdentity("executeDayPerJobs", "statGroup" ).build();
        // Cron fields are seconds, minutes, hours, day of month, month, day of week and year; "0 0
        // 0" with "1/1" fires at 00:00:00 every day.
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity("executeDayPerJobs", "statGroup" )
            .withSchedule( CronScheduleBuilder.cronSchedule("0 0 0 1/1 * ? *") )
            .build();
        this.sched.scheduleJob( job, trigger );
    }
    
    private void executeHourMinPerJobs() throws SchedulerException {
        JobDataMap jobDataMap = new JobDataMap();
        jobDataMap.put("timeInfo", new TimeInfo() );
        JobDetail job = JobBuilder.newJob( HourMinStatisticsJobs.class ).withIdentity("executeHourMinPerJobs", "statGroup" )
                .setJobData(jobDataMap)
                .build();
        // Minute 1 with hours "0/1" fires at one minute past every hour, e.g. 13:01:00, one minute
        // after the hourly job.
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity("executeHourMinPerJobs", "statGroup" )
            .withSchedule( CronScheduleBuilder.cronSchedule("0 1 0/1 1/1 * ? *") )
            .build();
        this.sched.scheduleJob( job, trigger );
    }
    
    private void executeHourPerJobs() throws SchedulerException {
        JobDataMap jobDataMap = new JobDataMap();
        jobDataMap.put("timeInfo", new TimeInfo() );
        JobDetail job = JobBuilder.newJob( HourStatisticsJobs.class ).withIdentity("executeHourPerJobs", "statGroup" )
                .setJobData(jobDataMap)
                .build();
        // Fires at second 0 of minute 0 in every hour, e.g. 14:00:00.
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity("executeHourPerJobs", "statGroup" )
            .withSchedule( CronScheduleBuilder.cronSchedule("0 0 0/1 1/1 * ? *") )
            .build();
        this.sched.scheduleJob( job, trigger );
    }
    
    private void executeMinPerJobs() throws SchedulerException {
        //1 min
        JobDetail job = JobBuilder.newJob( MinStatisticsJobs.class ).withIdentity("executeMinPerJobs", "statGroup" ).build();
        // Fires at second 0 of every minute, e.g. 14:05:00 and then 14:06:00.
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity("executeMinPerJobs", "statGroup" )
            .withSchedule( CronScheduleBuilder.cronSchedule("0 0/1 * 1/1 * ? *") )
            .build();
        this.sched.scheduleJob( job, trigger );
    }
    
    @SuppressWarnings("unused")
    private void excuteFiveMinPerJobs() throws SchedulerException {
        JobDetail job = JobBuilder.newJob( FiveMinStatisticsJobs.class ).withIdentity("excuteFiveMinPerJobs", "statGroup" ).build();
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity("excuteFiveMinPerJobs", "statGroup" )
            .withSchedule( CronScheduleBuilder.cronSchedule("0 0/5 * 1/1 * ? *") )
            .build();
        this.sched.scheduleJob( job, trigger );
    }

    public void executeFivePerJobs() throws SchedulerException {
        JobDetail jobDetail = JobBuilder.newJob( FiveStatisticsJobs.class ).withIdentity("statJob", "statGroup" ).build();
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity("executeFivePerJobs", "statGroup")
            .startNow()
            .withSchedule( SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds( 5 ).repeatForever() )
            .build();
        this.sched.scheduleJob( jobDetail, trigger );
    }
    
    public void executeAiCheckJobs() throws SchedulerException {
        // The AI check has its own group, "aiGroup", so its keys cannot clash with the statistics
        // keys.
        JobDetail jobDetail = JobBuilder.newJob( AiCheckJobs.class ).withIdentity("executeAiCheckJobs", "aiGroup" ).build();
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity("executeAiCheckJobs", "aiGroup")
            .startNow()
            .withSchedule( SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds( 10 ).repeatForever() )
            .build();
        this.sched.scheduleJob( jobDetail, trigger );
    }
    
    public void snapRealTimeJobs() throws SchedulerException {
        // Fires every 3 seconds, in the separate "RealPerf" group.
        JobDetail jobDetail = JobBuilder.newJob( RealTimeSnapJobs.class ).withIdentity("snapRealTimeJobs", "RealPerf" ).build();
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity("snapRealTimeJobs", "RealPerf")
            .startNow()
            .withSchedule( SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds( 3 ).repeatForever() )
            .build();
        this.sched.scheduleJob( jobDetail, trigger );
    }
    
    public void snapMonitorJobs() throws SchedulerException {
        JobDetail jobDetail = JobBuilder.newJob( SnapMonitorJobs.class ).withIdentity("snapMonitorJob", "RealGroup" ).build();
        // Quartz keys jobs and triggers separately, so this trigger's name only has to be unique
        // among triggers in "RealGroup".
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity("SnapMonitorJobs", "RealGroup")
            .startNow()
            .withSchedule( SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds( 5 ).repeatForever() )
            .build();
        this.sched.scheduleJob( jobDetail, trigger );
    }
    
    public void stopAll() {
        try {
            if( this.sched != null ) {
                // shutdown() without an argument does not wait for running jobs, and Quartz cannot
                // start a scheduler again once it is shut down, while the singleton keeps this
                // instance.
                this.sched.shutdown();
            }
        } catch( SchedulerException e ) {
        	e.printStackTrace();
            logger.error(e, e);
        }
    }
}
