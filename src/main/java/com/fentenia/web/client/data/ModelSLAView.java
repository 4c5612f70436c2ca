package com.fentenia.web.client.data;

/**
 * Grid row of an SLA view: an SLA rule (rule type 3) whose tickets a user may list.
 */
public class ModelSLAView extends ModelTicketRule {
}
