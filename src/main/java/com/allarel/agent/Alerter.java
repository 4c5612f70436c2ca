package com.allarel.agent;

import com.allarel.alert.Alert;

import java.util.ArrayList;
import java.util.List;

/**
 * The alerts the agent has raised and not yet handed to the server.
 */
public class Alerter {
    private static final Alerter _instance = new Alerter();

    private final List<Alert> _alerts = new ArrayList<Alert>();

    public static Alerter getInstance() {
        return _instance;
    }

    public synchronized void addAlert(Alert alert) {
        _alerts.add(alert);
    }

    /**
     * The alerts raised since the last call, to hand to the server; they are no longer kept here.
     */
    public synchronized List<Alert> takeAlerts() {
        List<Alert> alerts = new ArrayList<Alert>(_alerts);
        _alerts.clear();
        return alerts;
    }
}
