/*
 * Runs the ticket module's background jobs on one java.util.Timer: hourly per-customer SLA checks,
 * a daily cleanup of expired tickets and periodic disk-usage updates. Each job loops over every
 * customer in the MSP edition and uses customer 0 otherwise. start must run before update, because
 * scheduling needs the timer it creates. Timer tasks share the timer's single thread, while SLA
 * rule checks are handed to a thread pool so they run outside it.
 */
package com.fentenia.server;

import com.common.client.data.Customer;
import com.common.server.CommonServlet;
import com.fentenia.data.SLARule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 *  It is responsible for worker job of Ticket Module
 *  1. SLA rule
 *  2. clearing expired tickets
 *  3. disk usage update
 *
 */
public class TicketWorker
{
    private static TicketWorker _instance;
    static Log _logger = LogFactory.getLog(TicketWorker.class);

    private Map<Long, TimerTask> customerID2Task = new HashMap<Long, TimerTask>();
    private Timer _timer;
    /**
     * Five core threads over an unbounded queue: since the queue never fills, the pool does not
     * grow past the core size and extra jobs wait.
     */
    private ThreadPoolExecutor threadPool = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable >());

    public static TicketWorker getInstance()
    {
        if (_instance == null) _instance = new TicketWorker();
        return _instance;
    }

    /**
     * Creates the timer only once, then schedules every job; each job is scheduled with a zero
     * delay, so all start running immediately.
     */
    public void start()
    {
        if (_timer == null) _timer = new Timer();        
        scheduleAllTasks();
    }

    public void stop()
    {
        // Cancelling the timer drops all scheduled tasks; the pool stops accepting jobs but lets
        // submitted ones finish.
        if (_timer != null) _timer.cancel();
        this.threadPool.shutdown();
    }

    public void update(long customerID)
    {
       this.scheduleCustomerTask(customerID);
    }

    private void updateAllCustomers()
    {
        try
        {
            // In the MSP edition every customer is rescheduled, otherwise only customer 0; an
            // exception stops the loop and is logged.
            if (CommonServlet.getConfig().isMSPEdition()) {
                for (Customer customer : com.common.server.CustomerDao.getInstance().getAllCustomers()) {
                    update(customer.getId());
                }
            }
            else {
                update(0);
            }
        }
        catch (Exception e) {
            _logger.error("", e);
        }        
    }

    private void scheduleAllTasks()
    {
        this.updateAllCustomers();
        this.scheduleCustomerUpdates();
        this.scheduleDailyCleanup();
        this.doNothing();
        this.scheduleStorageCheck();     
    }

    /**
     * every hour, reschedule the tasks of all customers
     */
    private void scheduleCustomerUpdates()
    {
        // Runs at once and then every 3,600,000 ms (one hour), restarting each customer's SLA
        // task.
        _timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                updateAllCustomers();
            }

        }, 0, 60 * 60 * 1000);
    }

    /**
     * Submits one pool job per rule, and each job looks up the ruler again for the customer.
     * Exceptions thrown inside a job are not seen by the try in the calling timer task, which only
     * covers fetching the rules and submitting.
     */
    private void checkSlaRules(final long customerID) {
        final List<SLARule> rules = DaoManager.getInstance().getTicketDao(customerID).getTicketRuler().getSLARulesByStatus(true);
       _logger.debug("checking sla rules: " + rules);
       for (final SLARule rule : rules) {
           this.executeInPool(new Runnable() {

                public void run() {
                    DaoManager.getInstance().getTicketDao(customerID).getTicketRuler().checkSLA(rule);
                }

            });
       }
    }

    /**
     * every hour to send check for all rules of one customers
     * @param customerID
     */
    private void scheduleCustomerTask(final long customerID)
    {
        // For a customer that already has a task, this cancels it, purges the timer queue and
        // forgets it, then recurses through update, which finds no task and schedules a fresh one
        // starting immediately. So every updateAllCustomers pass restarts each customer's task.
        TimerTask task = this.customerID2Task.get(customerID);
        if (task == null) {
            task = new TimerTask()
            {
                public void run()
                {
                    try {
                        checkSlaRules(customerID);
                    }
                    catch (Exception e) {
                        _logger.error("", e);
                    }
                }
            };

            _timer.schedule(task, 0, 60 * 60 * 1000);
            this.customerID2Task.put(customerID, task);
        }
        else {
            task.cancel();
            _timer.purge();

            this.customerID2Task.remove(customerID);
            this.update(customerID);
        }
    }

    public void executeInPool(Runnable task) {
        this.threadPool.execute(task);
    }

    private void scheduleDailyCleanup()
    {
        TimerTask task = new TimerTask()
        {
            public void run()
            {
                try
                {
                   //if enable_task_scheduler is true, then schedule autodeletetickets
                    ConfigurationManager config = DaoManager.getInstance().getConfigurationDao(0).load();
                    // The auto-delete setting is read from customer 0's configuration and governs
                    // the cleanup of all customers.
                    if(config.isEnableAutoDeleteTickets()){
                        if (CommonServlet.getConfig().isMSPEdition()) {
                            for (Customer customer : com.common.server.CustomerDao.getInstance().getAllCustomers()) {
                                clearExpiredTickets2(customer.getId());
                            }
                        }
                        else{
                            clearExpiredTickets2(0);
                        }
                    }
                }
                catch(Exception ex)
                {
                    _logger.error("", ex);
                }
            }
        };

        // 24*60*60*1000 = 86,400,000 ms, one day; the int product fits without overflow.
        _timer.schedule(task, 0, 24*60*60*1000);
    }

    /**
     * delete tickets marked deleted or spam for given days
     * @param customerID
     */
    private void clearExpiredTickets2(long customerID)
    {
		//tickets in spam mailbox 
        DaoManager.getInstance().getTicketDao(customerID).clearExpiredTickets((short) 100, CommonServlet.getConfig().getSpamKeepDays());
		
		//deleted tickets
		DaoManager.getInstance().getTicketDao(customerID).clearExpiredTickets((short) 101, CommonServlet.getConfig().getTrashKeepDays());
    }

    private void scheduleStorageCheck()
    {
       // The period is read from the configuration once, at scheduling time. 60L makes the product
       // a long so large hour counts do not overflow int, and the hours must be positive since
       // Timer.schedule rejects a non-positive period.
       _timer.schedule(new TimerTask(){
            @Override
            public void run()
            {

                try {
                    if (CommonServlet.getConfig().isMSPEdition()) {
                        for (Customer customer : com.common.server.CustomerDao.getInstance().getAllCustomers()) {
                            updateDiskUsage(customer.getId());
                        }
                    }
                    else {
                        updateDiskUsage(0);
                    }
                }
                catch (Exception e) {
                    _logger.error("Error with updating disk usage: " + e.getMessage());
                }
            }
        }, 0, 60L * 60 * 1000 * CommonServlet.getConfig().getCheckStorageHours());
    }
    
    private void updateDiskUsage(long customerID){
        // Failures are caught per customer, so one failing update does not stop the loop over the
        // others.
        try {
            DaoManager.getInstance().getCustomerDao().updateCustomerDiskUsage(customerID);
        }
        catch(Exception e) {
            _logger.error("", e);
        }
    }

    // currently has nothing to do
    private void doNothing()
    {
    }
}
