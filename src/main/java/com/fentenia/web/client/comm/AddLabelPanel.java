/*
 * Edits ticket labels: a name field with a color picker, a font-size radio group, an optional "for
 * all users" checkbox and a live preview in the east region. The panel has an add mode and a
 * modify mode. setMode swaps the Add button for Save/Cancel, loadLabel enters modify mode and
 * cancelModify returns to add mode. Both Add and Save build the label through getTicketLabel and
 * send it with the label service's addLabel; in modify mode the label carries the loaded label's
 * ID. Subclasses receive saved labels through addLabelCallback.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FieldEvent;
import com.extjs.gxt.ui.client.event.KeyListener;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.util.Format;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.AdapterField;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.Field;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.MultiField;
import com.extjs.gxt.ui.client.widget.form.Radio;
import com.extjs.gxt.ui.client.widget.form.RadioGroup;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.BorderLayout;
import com.extjs.gxt.ui.client.widget.layout.BorderLayoutData;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.TicketCustomerLabel;
import com.fentenia.data.TicketLabel;
import com.fentenia.data.TicketUserLabel;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

import java.util.List;

public class AddLabelPanel extends ContentPanel {
	private TextField<String> _labelField;
	private RadioGroup _groupFont;
	private LayoutContainer _previewer;
	private ColorPicker _colorPicker;
	/**
	 * Created only for user roles 0 and 1, so every use checks for null first.
	 */
	private CheckBox _globalChecker;
	private Button _buttonAdd;
	private Button _buttonSave;
	private Button _buttonCancel;
	/**
	 * Label being edited in modify mode, or null in add mode; it also decides which buttons the
	 * constructor shows.
	 */
	private TicketLabel _label;

	public AddLabelPanel() { this(null);}
	public AddLabelPanel(TicketLabel label) {
		this.setHeaderVisible(false);
		this.setBorders(false);
		this.setBodyBorder(false);

		this._label = label;
		this.setLayout(new BorderLayout());

		FormPanel left = new FormPanel();
		left.setLabelWidth(120);
		left.setFieldWidth(300);

		left.setHeaderVisible(false);
		left.setBorders(false);
		left.setBodyBorder(false);
		left.setStyleName("label-form-panel");
		left.setStyleAttribute("background", "white");

		_previewer = new LayoutContainer();
		_previewer.setStyleName("label-previewer");

		_labelField = new TextField<String>();
		// Enter always calls doSubmit, even in modify mode. getTicketLabel still copies the loaded
		// label's ID then, but the fields are not reset afterwards.
		_labelField.addKeyListener(new KeyListener() {
			public void componentKeyPress(ComponentEvent evt) {
				if (evt.getKeyCode() == KeyCodes.KEY_ENTER) {
					doSubmit();
				}
			}
		});
		// Uses key-up so the field value already includes the typed character when the preview is
		// rebuilt.
		_labelField.addListener(Events.OnKeyUp, new Listener<FieldEvent>() {
			public void handleEvent(FieldEvent be) {
				refreshPreview();
			}
		});

		_colorPicker = new ColorPicker();
		// Same default color as resetFields, so a fresh panel and a reset one look alike.
		_colorPicker.setColor("#000080");

		MultiField mfd = new MultiField(AppGlobal.getAppConstants().name(), _labelField,
				new AdapterField(_colorPicker));
		left.add(mfd);

		_colorPicker.addColorSelectedListener(new Listener<ComponentEvent>() {
			public void handleEvent(ComponentEvent be) {
				refreshPreview();
			}
		});

		_groupFont = new RadioGroup();
		_groupFont.setOrientation(Style.Orientation.VERTICAL);
		_groupFont.setSpacing(0);

		Radio radio = new Radio();
		radio.setBoxLabel(AppGlobal.getAppConstants().small());
		// The size code must be stored as a short, because initData, refreshPreview and
		// getTicketLabel cast it back with (Short); an int here would fail that cast.
		radio.setData("font_size", (short)0);
        _groupFont.add(radio);
		// Small is the default choice, matching resetFields, which selects the first radio.
		_groupFont.setValue(radio);

        radio = new Radio();
		radio.setBoxLabel(AppGlobal.getAppConstants().medium());
		radio.setData("font_size", (short)1);
        _groupFont.add(radio);

		radio = new Radio();
		radio.setBoxLabel(AppGlobal.getAppConstants().large());
		radio.setData("font_size", (short)2);
        _groupFont.add(radio);
        _groupFont.setFieldLabel(AppGlobal.getAppConstants().fontSize());
        
		left.add(_groupFont);
		_groupFont.addListener(Events.Change, new Listener<FieldEvent>() {
			public void handleEvent(FieldEvent be) {
				refreshPreview();
			}
		});

		int role = AppGlobal.getCurrentUser().getRole();
		// Only roles 0 and 1 get the checkbox, so other users can only create TicketUserLabel
		// instances.
		if (role == 1 || role == 0) {
			_globalChecker = new CheckBox();
			_globalChecker.setFieldLabel(AppGlobal.getAppConstants()
					.forAllUsers());
			_globalChecker.setBoxLabel("&nbsp;");
			left.add(_globalChecker);
		}

		_buttonAdd = new Button(AppGlobal.getAppConstants().txtAdd(),
				new SelectionListener<ButtonEvent>() {
					public void componentSelected(ButtonEvent buttonEvent) {
						doSubmit();
					}
				});
		left.addButton(_buttonAdd);
		left.setButtonAlign(Style.HorizontalAlignment.LEFT);
		_buttonAdd.setVisible(_label==null);

		_buttonSave = new Button(AppGlobal.getAppConstants().save(),
				new SelectionListener<ButtonEvent>() {
					public void componentSelected(ButtonEvent buttonEvent) {
						modifyLabel();
					}
				});
		left.addButton(_buttonSave);
		_buttonSave.setVisible(_label!=null);

		_buttonCancel = new Button(AppGlobal.getAppConstants().cancel(),
				new SelectionListener<ButtonEvent>() {
					public void componentSelected(ButtonEvent buttonEvent) {
						cancelModify();
					}
				});
		left.addButton(_buttonCancel);
		_buttonCancel.setVisible(_label!=null);

		BorderLayoutData centerData = new BorderLayoutData(
				Style.LayoutRegion.CENTER);
		this.add(left, centerData);

		BorderLayoutData eastData = new BorderLayoutData(Style.LayoutRegion.EAST,
				220);
		this.add(_previewer, eastData);

		initData();
	}

	/**
	 * Does nothing outside modify mode. On success it notifies the hook, clears the form and
	 * switches back to add mode; on failure the form keeps its contents.
	 */
	private void modifyLabel() {
		if (_label == null)
			return;
		TicketLabel label = getTicketLabel();
		if (label == null)
			return;
		ServiceProvider.getInstance().getLabelService()
				.addLabel(label, new AsyncCallback<TicketLabel>() {
					public void onFailure(Throwable throwable) {
						AppGlobal.handleRequestException(throwable);
					}

					public void onSuccess(TicketLabel ticketLabel) {
						if (ticketLabel != null) {
							addLabelCallback(ticketLabel);
							resetFields();
							setMode(false);
						} else {
							AppGlobal.alert(AppGlobal.getAppConstants()
									.modifyFailed());
						}
					}
				});
	}

	/**
	 * Fits the name box to the panel's width, less the label column (120 px) and the color
	 * palette (150 px); at least 100 px.
	 */
	public void setTextBoxWidth() {
		// Example: a 500 px wide panel gives 500 - 270 = 230 px, while a 300 px panel falls back
		// to 100 px.
		_labelField.setWidth(Math.max(100, getWidth() - 120 - 150));
	}

	public void cancelModify() {
		resetFields();
		setMode(false);
	}

	public void loadLabel(TicketLabel label) {
		int role = AppGlobal.getCurrentUser().getRole();
		// Customer-wide labels can be edited only by roles 0 and 1. For anyone else the panel
		// resets to add mode instead of loading the label.
		if (!(label instanceof TicketCustomerLabel)
				|| role == 1 || role == 0) {
			this._label = label;
			initData();
			setMode(true);
		}
		else {
			cancelModify();
		}
	}
	
	/**
	 * Clearing _label here is what takes getTicketLabel back to building labels without an ID.
	 */
	private void resetFields() {
		_label = null;
		_labelField.setValue("");
		_colorPicker.setColor("#000080");
		// The first radio in the group is "small", code 0.
		_groupFont.setValue((Radio)_groupFont.getAll().get(0));
		if(_globalChecker != null) {
			_globalChecker.setValue(false);
			_globalChecker.setEnabled(true);
		}
		refreshPreview();
	}
	
	public void setMode(boolean bModify) {
		_buttonAdd.setVisible(!bModify);
		_buttonSave.setVisible(bModify);
		_buttonCancel.setVisible(bModify);
	}
	
	private void initData() {
		if(_label == null) return;

		_labelField.setValue(_label.getName());
		_colorPicker.setColor(_label.getColor());

		// Selects the radio whose size code equals the label's font; if none match, the current
		// selection stays.
		List<Field<?>> radios = _groupFont.getAll();
		for(Field<?> field : radios) {
			Radio radio = (Radio)field;
			short v = (Short)radio.getData("font_size");
			if(v == _label.getFont()) {
				_groupFont.setValue(radio);
				break;
			}
		}

		if(_globalChecker != null) {
			// The checkbox shows the label's kind and is locked. getTicketLabel picks the class
			// from it, so this stops an edit from switching the label's kind.
			_globalChecker.setValue(_label instanceof TicketCustomerLabel);
			_globalChecker.setEnabled(false);
		}
		refreshPreview();
	}

	private void refreshPreview() {
		// The preview is cleared first, so a blank name leaves it empty.
		_previewer.removeAll();
		String v = _labelField.getValue();
		if(v == null || v.trim().length() == 0) {
			return;
		}

		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<div style=\"");
		stringBuffer.append("color:").append(_colorPicker.getColor());
		Radio r = _groupFont.getValue();
		if(r != null) {
			short s = (Short)r.getData("font_size");
			String size = "14px";
			// Maps the code to a pixel size, e.g. 2 gives 16px. Any code outside 0–2 keeps the
			// 14px default.
			switch(s) {
				case 0: size = "12px"; break;
				case 1: size = "14px"; break;
				case 2: size = "16px"; break;
			}
			stringBuffer.append(";font-size:").append(size);
		}
		// The name is HTML-encoded, so characters such as < appear literally in the preview.
		stringBuffer.append("\">").append(Format.htmlEncode(v)).append("</div>");
		_previewer.add(new Html(stringBuffer.toString()));
		_previewer.layout();
	}

	protected void addLabelCallback(TicketLabel label) {}

	/**
	 * Add path: the form is left filled after success, unlike modifyLabel, which resets it.
	 */
	public void doSubmit() {
		TicketLabel label = getTicketLabel();
		if(label == null) return;
		ServiceProvider.getInstance().getLabelService()
				.addLabel(label, new AsyncCallback<TicketLabel>() {
					public void onFailure(Throwable throwable) {
						AppGlobal.handleRequestException(throwable);
					}

					public void onSuccess(TicketLabel label) {
						if (label != null) {
							addLabelCallback(label);
						} else {
							AppGlobal.alert(AppGlobal.getAppConstants()
									.addFailed());
						}
					}
				});
	}

	private TicketLabel getTicketLabel() {
		String labelName = _labelField.getValue();
		if(labelName == null || labelName.trim().length() == 0) {
			AppGlobal.alert(AppGlobal.getAppConstants().labelNameRequired());
			return null;
		}

		// A checked global box produces a TicketCustomerLabel; otherwise, or when the box was
		// never created, the label is a TicketUserLabel.
		TicketLabel label = _globalChecker != null && _globalChecker.getValue()
				? new TicketCustomerLabel()
				: new TicketUserLabel();
		label.setName(labelName);
		label.setColor(_colorPicker.getColor());

		Radio r = _groupFont.getValue();
		if(r != null) {
			short font = (Short)r.getData("font_size");
			label.setFont(font);
		}
		// Carrying the loaded label's ID is what separates a modify request from an add through
		// the same addLabel call.
		if (_label != null)
			label.setID(_label.getID());
		return label;
	}
}
