package com.opensignal.sdk.data.task

/**
 * The JobService that the JobScheduler pipeline schedules tasks on: each job schedules its task
 * again through the task scheduler.
 */
class JobSchedulerService : JobSchedulerTaskExecutorService()
