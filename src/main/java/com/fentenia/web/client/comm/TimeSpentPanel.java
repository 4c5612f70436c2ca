/*
 * Shows a stopwatch for time spent as hours, minutes and seconds, with play or pause, reset and an
 * auto-start switch. The current time lives in the three Text labels: tick, getTime and
 * readTimeValues parse them back, and a GWT Timer calls tick once a second while running. Clicking
 * a label swaps it for a NumberField, and Enter or leaving the field writes the typed number back
 * and lets tick carry overflow into the next unit. The auto-start preference decides at
 * construction whether counting starts at once, and it is saved to the server when toggled.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.event.BaseEvent;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.KeyListener;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.Label;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.Text;
import com.extjs.gxt.ui.client.widget.form.NumberField;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.data.PrefPersonal;

public class TimeSpentPanel extends LayoutContainer {
    
    /**
     * The displayed texts are the source of truth for the time; the number fields only mirror
     * them.
     */
    private Text _textHour, _textMinute, _textSecond;
    private Timer _timer;
    private int _timerMode = 0; // 0 = stopped or paused, 1 = running
    /**
     * Hidden editors, each shown in place of its Text when that Text is clicked; units are
     * numbered 0 for hour, 1 for minute and 2 for second throughout.
     */
    private NumberField _secondField, _minuteField, _hourField;
    /**
     * The play anchor doubles as pause, and its CSS class and title flip together with _timerMode.
     */
    private Anchor _iconPlay, _iconStop, _iconAutoStart;

    public TimeSpentPanel() {
        HorizontalPanel container = new HorizontalPanel();
        container.setLayoutOnChange(true);

        String unitTextWidth = "25px";
        String split = "8px";
        String iconWidth = "16px";
        container.add(new Label(AppGlobal.getAppConstants().timeSpend() + ": &nbsp;"));
        
        // time spend clock
        TableData layout = new TableData(Style.HorizontalAlignment.CENTER, Style.VerticalAlignment.MIDDLE);
        layout.setWidth(iconWidth);
        container.setSpacing(0);
        Anchor icon = new Anchor();
        icon.setStyleName("time-spend-icon time-spend-clock");
        icon.setTitle(AppGlobal.getAppConstants().timeSpend());
        container.add(icon, layout);
        
        // hour
        TableData hourLayout = new TableData(Style.HorizontalAlignment.CENTER, Style.VerticalAlignment.MIDDLE);
        hourLayout.setWidth(unitTextWidth);
        _textHour = createValueText(0);
        _hourField = createNumberField(0);
        _hourField.setVisible(false);
        _hourField.setWidth(unitTextWidth);
        LayoutContainer hourLayoutContainer = createUnitContainer(_textHour, _hourField, 0);
        container.add(hourLayoutContainer, hourLayout);
        
        // split
        TableData splitLayout = new TableData(Style.HorizontalAlignment.CENTER, Style.VerticalAlignment.MIDDLE);
        splitLayout.setWidth(split);
        container.add(new Html("<span class=\"time-spend-text\">:</span>"), splitLayout);
        
        // minute
        TableData minuteLayout = new TableData(Style.HorizontalAlignment.CENTER, Style.VerticalAlignment.MIDDLE);
        minuteLayout.setWidth(unitTextWidth);
        _textMinute = createValueText(1);
        _minuteField = createNumberField(1);
        _minuteField.setWidth(unitTextWidth);
        _minuteField.setVisible(false);
        LayoutContainer minuteLayoutContainer = createUnitContainer(_textMinute, _minuteField, 1);
        container.add(minuteLayoutContainer, minuteLayout);

        // split
        TableData splitLayout2 = new TableData(Style.HorizontalAlignment.CENTER, Style.VerticalAlignment.MIDDLE);
        splitLayout2.setWidth(split);
        container.add(new Html("<span class=\"time-spend-text\">:</span>"), splitLayout2);

        // second
        TableData secondLayout = new TableData(Style.HorizontalAlignment.CENTER, Style.VerticalAlignment.MIDDLE);
        secondLayout.setWidth(unitTextWidth);
        _textSecond = createValueText(2);
        _secondField = createNumberField(2);
        _secondField.setWidth(unitTextWidth);
        _secondField.setVisible(false);
        LayoutContainer secondLayoutContainer = createUnitContainer(_textSecond, _secondField, 2);
        container.add(secondLayoutContainer, secondLayout);

        // split
        TableData splitLayout3 = new TableData();
        splitLayout3.setWidth(split);
        container.add(new Html("<div></div>"), splitLayout3);

        // play icon
        _iconPlay = new Anchor();
        _iconPlay.setStyleName("time-spend-icon");
        TableData playLayout = new TableData(Style.HorizontalAlignment.CENTER, Style.VerticalAlignment.MIDDLE);
        playLayout.setWidth(iconWidth);
        container.add(_iconPlay, playLayout);
        _iconPlay.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                updateTimerState(false);
            }
        });

        // split
        TableData splitLayout55 = new TableData();
        splitLayout55.setWidth(split);
        container.add(new Html("<div></div>"), splitLayout55);
        
        // stop icon
        _iconStop = new Anchor();
        _iconStop.setStyleName("time-spend-icon time-spend-stop");
        TableData stopLayout = new TableData(Style.HorizontalAlignment.CENTER, Style.VerticalAlignment.MIDDLE);
        stopLayout.setWidth(iconWidth);
        container.add(_iconStop, stopLayout);
        _iconStop.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                updateTimerState(true);
            }
        });
        _iconStop.setTitle(AppGlobal.getAppConstants().reset());

        // split
        TableData splitLayout56 = new TableData();
        splitLayout56.setWidth(split);
        container.add(new Html("<div></div>"), splitLayout56);

        // auto start icon
        _iconAutoStart = new Anchor();
        _iconAutoStart.setStyleName("time-spend-icon");
        TableData autoStartLayout = new TableData(Style.HorizontalAlignment.CENTER, Style.VerticalAlignment.MIDDLE);
        autoStartLayout.setWidth(iconWidth);
        container.add(_iconAutoStart, autoStartLayout);
        _iconAutoStart.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                toggleAutoStart();
            }
        });
        // The auto-start icon starts in the state of the stored preference; toggleAutoStart later
        // reads this class to decide which way to flip.
        if (AppGlobal.getPrefPersonal().getPrefGeneral().getTimeSpentAutoStart()) {
            _iconAutoStart.addStyleName("time-spend-auto-start-on");
        } else {
            _iconAutoStart.addStyleName("time-spend-auto-start-off");
        }
        container.add(new Html("<span class=\"time-spend-label\">" + AppGlobal.getAppConstants().autoStart() + "</span>"), new TableData(Style.HorizontalAlignment.LEFT, Style.VerticalAlignment.MIDDLE));

        add(container);
        
        
        // The timer must exist before the auto-start branch below, because updateTimerState
        // schedules it.
        _timer = new Timer() {
            public void run() {
                tick(true);
            }
        };
        
        // With auto-start on, counting begins as soon as the panel is built, and the play icon
        // gets its pause style there.
        if (AppGlobal.getPrefPersonal().getPrefGeneral().getTimeSpentAutoStart()) {
            updateTimerState(false);
        } else {
            _iconPlay.addStyleName("time-spend-play");
            _iconPlay.setTitle(AppGlobal.getAppConstants().start());
        }
        
    }
    
    /**
     * Any unit other than 0 or 1 gets the seconds name in its tooltip.
     */
    private LayoutContainer createUnitContainer(Text display, NumberField valueField, final int unit) {
        LayoutContainer container = new LayoutContainer();
        container.add(display);
        container.add(valueField);
        
        String unitName = "";
        if (unit == 0)
            unitName = AppGlobal.getAppConstants().hour();
        else if (unit == 1)
            unitName = AppGlobal.getAppConstants().minute();
        else
            unitName = AppGlobal.getAppConstants().second();
        container.setToolTip(unitName + " (click to modify its value)");
        return container;
    }
    
    private Text createValueText(final int unit) {
        Text display = new Text("00");
        display.setStyleName("time-spend-text");
        // The Text widget has to sink click events before its OnClick listener can be called.
        display.sinkEvents(Events.OnClick.getEventCode());
        display.addListener(Events.OnClick, new Listener() {
            public void handleEvent(BaseEvent be) {
                setFieldEditing(unit, false);
            }
        });
        return display;
    }
    
    private NumberField createNumberField(final int unit) {
        NumberField textField = new NumberField();
        textField.setAllowNegative(false);
        textField.setValue(0);
        // Enter and blur both commit the edit; when Enter has already hidden the field, the blur
        // that follows returns early in setFieldEditing.
        textField.addKeyListener(new KeyListener() {
            public void componentKeyDown(ComponentEvent event) {
                if (event.getKeyCode() == KeyCodes.KEY_ENTER) {
                    setFieldEditing(unit, true);
                }
            }
        });
        textField.addListener(Events.OnBlur, new Listener() {
            public void handleEvent(BaseEvent be) {
                setFieldEditing(unit, true);
            }
        });
        textField.setBorders(false);
        textField.setWidth(22);
        textField.setStyleName("time-spend-field");
        return textField;
    }
    
    /**
     * With reset true the clock stops, drops to zero and reset is disabled; otherwise the call
     * toggles between running and paused by _timerMode, and pausing keeps the shown time. Starting
     * schedules tick every 1000 ms.
     */
    private void updateTimerState(boolean reset) {
        if (reset) {
            _timer.cancel();
            _timerMode = 0;
            resetTimeDisplay();
            _iconStop.setEnabled(false);
            _iconPlay.removeStyleName("time-spend-pause");
            _iconPlay.addStyleName("time-spend-play");
            _timerMode = 0;
            _iconPlay.setTitle(AppGlobal.getAppConstants().start());
        } else if (_timerMode == 0) {
            // start timer
            _timer.scheduleRepeating(1000);
            _timerMode = 1;

            _iconPlay.removeStyleName("time-spend-play");
            _iconPlay.addStyleName("time-spend-pause");
            _iconStop.setEnabled(true);
            _iconPlay.setTitle(AppGlobal.getAppConstants().pause());
        } else {
            // pause timer
            _timer.cancel();
            _timerMode = 0;

            _iconPlay.removeStyleName("time-spend-pause");
            _iconPlay.addStyleName("time-spend-play");
            _iconStop.setEnabled(true);
            _iconPlay.setTitle(AppGlobal.getAppConstants().start());
        }
    }
    
    /**
     * The current state is read from the icon's CSS class rather than from the preference; the
     * shared preference object is flipped and saved whole, and the icon is restyled only after the
     * save succeeds.
     */
    private void toggleAutoStart() {
        if (_iconAutoStart.getStyleName().contains("time-spend-auto-start-on")) {
            AppGlobal.getPrefPersonal().getPrefGeneral().setTimeSpentAutoStart(false);
        } else {
            AppGlobal.getPrefPersonal().getPrefGeneral().setTimeSpentAutoStart(true);
        }
        ServiceProvider.getInstance().getPrefService().savePrefPersonal(AppGlobal.getPrefPersonal(), 0,
                new AsyncCallback<PrefPersonal>() {
                    public void onFailure(Throwable caught) {
                        AppGlobal.handleRequestException(caught);
                    }
                    public void onSuccess(PrefPersonal result) {
                        if (AppGlobal.getPrefPersonal().getPrefGeneral().getTimeSpentAutoStart()) {
                            _iconAutoStart.removeStyleName("time-spend-auto-start-off");
                            _iconAutoStart.addStyleName("time-spend-auto-start-on");
                        } else {
                            _iconAutoStart.removeStyleName("time-spend-auto-start-on");
                            _iconAutoStart.addStyleName("time-spend-auto-start-off");
                        }
                    }
                });
    }
    
    private void resetTimeDisplay() {
        _textHour.setText("00");
        _textMinute.setText("00");
        _textSecond.setText("00");
        
        _hourField.setValue(0);
        _minuteField.setValue(0);
        _secondField.setValue(0);
    }
    
    // showText true shows the unit's text and hides its field, false opens the field for editing
    private void setFieldEditing(int unit, boolean showText) {
        Text textDisplay = null;
        NumberField textField = null;
        if (unit == 0) {
            textDisplay = _textHour;
            textField = _hourField;
        } else if (unit == 1) {
            textDisplay = _textMinute;
            textField = _minuteField;
        } else if (unit == 2) {
            textDisplay = _textSecond;
            textField = _secondField;
        }
        if (textDisplay == null || textField == null)
            return;
        // Committing a unit whose field is already hidden does nothing, which absorbs a blur that
        // follows Enter.
        if (showText && !textField.isVisible())
            return;
        
        textDisplay.setVisible(showText);
        textField.setVisible(!showText);
        // Opening the editor clears its raw text and allows blank input, so the user types a fresh
        // value.
        if (textField.isVisible()) {
            textField.focus();
            textField.setAllowBlank(true);
            textField.setRawValue("");
        } else {
            // A blank entry gives null and keeps the previous text; intValue truncates decimals,
            // so 7.9 is shown as 07.
            Number typed = textField.getValue();
            if (typed != null) {
                int value = typed.intValue();
                textDisplay.setText(value < 10 ? "0" + value : String.valueOf(value));
            }
            // tick(false) carries overflow without adding a second: typing 75 into seconds while
            // the clock shows 00:02 minutes first sets the text to 75, then the 75 seconds become
            // one more minute and 15 seconds, giving 00:03:15.
            tick(false);
        }
    }
    
    /**
     * forward adds one second before carrying. Example: 00:59:59 becomes 60 seconds, carried to
     * minute 60 and second 0, then to hour 1 and minute 0, giving 01:00:00. Hours have no upper
     * bound and show three digits from 100 on.
     */
    private void tick(boolean forward) {
        int[] values = readTimeValues();
        int second = values[0];
        int minute = values[1];
        int hour = values[2];
        if (forward)
            second++;
        if (second >= 60) {
            minute += second / 60;
            second %= 60;
        }
        if (minute >= 60) {
            hour += minute / 60;
            minute %= 60;
        }
        
        _textSecond.setText(second < 10 ? "0" + second : String.valueOf(second));
        // A field that is open for editing is left untouched, so a running timer does not
        // overwrite what the user is typing.
        if (!_secondField.isVisible())
            _secondField.setValue(second);
        _textMinute.setText(minute < 10 ? "0" + minute : String.valueOf(minute));
        if (!_minuteField.isVisible())
            _minuteField.setValue(minute);
        _textHour.setText(hour < 10 ? "0" + hour : String.valueOf(hour));
        if (!_hourField.isVisible())
            _hourField.setValue(hour);
    }
    
    /**
     * Returns {second, minute, hour}, lowest unit first. Parsing stops at the first label that is
     * not an integer; values parsed before it are kept and the rest stay 0, after an alert and a
     * timer cancel.
     */
    private int[] readTimeValues() {
        String secondText = _textSecond.getText();
        String minuteText = _textMinute.getText();
        String hourText = _textHour.getText();
        int second = 0, minute = 0, hour = 0;
        try {
            second = Integer.parseInt(secondText);
            minute = Integer.parseInt(minuteText);
            hour = Integer.parseInt(hourText);
        } catch (NumberFormatException e) {
            AppGlobal.alert("parse number error");
            _timer.cancel();
        }
        return new int[] {second, minute, hour};
    }
    
    /**
     * Splits a total in seconds across the labels: 3725 gives hour 1, then 125 / 60 = 2 minutes
     * and 125 % 60 = 5 seconds, shown as 01:02:05. Only the Text labels change here; the number
     * fields are updated when tick next runs.
     */
    public void setTime(int seconds) {
        int hour = seconds / 3600;
        int minute = (seconds % 3600) / 60;
        int second = (seconds % 3600) % 60;
        _textHour.setText(hour < 10 ? "0" + hour : String.valueOf(hour));
        _textMinute.setText(minute < 10 ? "0" + minute : String.valueOf(minute));
        _textSecond.setText(second < 10 ? "0" + second : String.valueOf(second));
    }
    
    /**
     * Reverses setTime using the labels: 01:02:05 gives 1*3600 + 2*60 + 5 = 3725.
     */
    public int getTime() {
        int[] values = readTimeValues();
        return values[2]*3600 + values[1]*60 + values[0];
    }
    
}
