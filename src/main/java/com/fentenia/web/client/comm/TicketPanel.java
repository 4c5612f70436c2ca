/*
 * Builds and drives a ticket form for creating, editing, replying to or drafting a ticket; the
 * mode comes from the held ticket, the numeric ticket type and the from-draft flag. The
 * constructor lays out the subject, the optional rows chosen by role and mode, a custom-field
 * panel, the description editor and the attachment tools, and starts asynchronous loads whose
 * callbacks in this package fill the combos and build the custom fields. On submit or draft save,
 * submitForm validates, routes the attachments, assembles a Ticket in getTicket and sends it to
 * the ticket or user service. Callbacks report back through package fields and the static forward
 * methods.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.ListLoadResult;
import com.extjs.gxt.ui.client.data.ModelData;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FormEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.WindowEvent;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.Window;
import com.extjs.gxt.ui.client.widget.form.ComboBox;
import com.extjs.gxt.ui.client.widget.form.ComboBox.TriggerAction;
import com.extjs.gxt.ui.client.widget.form.DateField;
import com.extjs.gxt.ui.client.widget.form.Field;
import com.extjs.gxt.ui.client.widget.form.FormPanel.LabelAlign;
import com.extjs.gxt.ui.client.widget.form.HtmlEditor;
import com.extjs.gxt.ui.client.widget.form.NumberField;
import com.extjs.gxt.ui.client.widget.form.TextArea;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.ColumnData;
import com.extjs.gxt.ui.client.widget.layout.ColumnLayout;
import com.extjs.gxt.ui.client.widget.layout.FormData;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.Widget;
import com.fentenia.data.Attach;
import com.fentenia.data.CannedReply;
import com.fentenia.data.CustomAttribute;
import com.fentenia.data.Draft;
import com.fentenia.data.PrefTechnician;
import com.fentenia.data.ReplyEmail;
import com.fentenia.data.TempAttach;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketCategory;
import com.fentenia.data.TicketCustomProperty;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketSubCategory;
import com.fentenia.data.TicketType;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelCategory;
import com.fentenia.web.client.data.ModelTicket;
import com.fentenia.web.client.data.ModelUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The held ticket, draft, from-draft and save-draft flags and the attachment helpers come from the
 * base class; fields here are protected, and therefore visible in the package, so the callback
 * classes can read and fill them.
 */
public class TicketPanel extends TicketPanelBase {
	protected TextField<String> _subjectField;
	protected HtmlEditor _descEditor;
	protected LayoutContainer _optionalPanel, _customPanel;
	/**
	 * The subcategory combo's loader reads the category combo's current value, so a subcategory
	 * list always follows the selected category.
	 */
	protected ComboBox<BeanModel> _categoryCombo, _subCategoryCombo;
	protected SimpleComboBox2<TicketStatus> _statusCombo;
	protected SimpleComboBox2<Short> _priorityCombo;
	protected ComboBox<BeanModel> _onBehalfOf;
	/**
	 * _customAttributes and _customFields are parallel: the field at index i belongs to attribute
	 * i, and layout, validation, filling and getTicket all read both lists by that index.
	 */
	protected List<CustomAttribute> _customAttributes;
	protected List<Field> _customFields;
	protected ComboBox<BeanModel> _problemCombo;
	/**
	 * This field is created only when the user may change the due time; when it is null, getTicket
	 * copies the edited ticket's due date instead.
	 */
	private DateField _dueDateField;
	/**
	 * Mode number. With a held ticket, 1 turns the form into a reply saved as a new ticket; 4
	 * drops the required-field stars and adds a blank reply-from entry; 0 is the default set by
	 * the shorter constructors.
	 */
	private long _ticketType = 0L;
	
	public TicketPanel() {
		this(null);
	}
	
	public TicketPanel(Ticket ticket) {
		this(ticket, 0L);
	}
	
	public TicketPanel(long ticketType) {
		this(null, ticketType);
	}
	
	public TicketPanel(Ticket ticket, long ticketType) {
		this(ticket, ticketType, false);
	}
	
	/**
	 * All other constructors end here. createPanel runs inside the constructor and reads the
	 * ticket, type and from-draft fields, so they must be assigned before it.
	 */
	public TicketPanel(Ticket ticket, long ticketType, boolean fromDraft) {
		super();
		_ticket = ticket;
		_ticketType = ticketType;
		_fromDraft = fromDraft;
		setStyleName("ticket-panel");
		setStyleAttribute("padding", "10px");
		FormLayout layout = new FormLayout(LabelAlign.TOP);
		layout.setLabelWidth(100);
		setLayout(layout);
		setScrollMode(Scroll.AUTO);
		addListener(Events.Submit, new SubmitListener());
		createPanel();
	}

	/**
	 * After the base render, this finds the enclosing Window: either the direct parent or, when
	 * the parent is a TabItem, the widget three levels above this panel. Maximizing stretches the
	 * description editor to 100%, and restoring sets it back to 150.
	 */
	@Override
	public void onRender(Element parent, int index) {
		super.onRender(parent, index);
		Widget superParent = this.getParent();
		if (superParent instanceof TabItem) {
			superParent = this.getParent().getParent().getParent();
		}
		if (superParent instanceof Window) {
			((Window) superParent).addListener(Events.Maximize, new Listener<WindowEvent>() {
				public void handleEvent(WindowEvent l) {
					// When maximizing,HTML editor need to be enlargered 
					_descEditor.setHeight("100%");
				}
			});
			((Window) superParent).addListener(Events.Restore, new Listener<WindowEvent>() {
				public void handleEvent(WindowEvent l) {
					// When restoring, HTML editor need to be resized to previous size 
					_descEditor.setHeight("150");
				}
			});
		}
	}
	
	/**
	 * Handles the attachments returned by a non-instant upload, branching on mode in the same way
	 * as uploadAttachmentsAndSubmit. A null or empty result shows the upload-failed alert and
	 * stops. For a first draft save, the last entry only carries the draft ID; for a new ticket,
	 * the last entry only carries the ticket ID.
	 */
	protected void submitAttachCallback(ArrayList<Attach> attaches) {
		if (attaches == null || attaches.size() <= 0) {
			AppGlobal.alert(AppGlobal.getAppConstants().uploadFileFailed());
			return;
		}
		
		// This branch covers a draft save, or a fresh form that neither came from a draft nor
		// holds one; every other case is sent as a draft-based ticket in the else branch.
		if (_saveDraft || (!_fromDraft && _draft == null)) {
			if (_ticket != null && _ticketType == 1L) {
				// Reply, create new ticket
				createTicketFromAttaches(getAttachments(), attaches);
			} else {
				if (_saveDraft) {
					// Save draft
					Draft draft = getOrCreateDraft();
					if (_draft == null) {
						// First upload draft attachment, as we save attachment after draft, there should
						// be one extra attachment to be used as the draft ID
						draft.setID(attaches.get(attaches.size() - 1).getID());
						attaches.remove(attaches.size() - 1);
					}
					
					for (Attach a : attaches) {
						addAttachment(a);
					}
					
					attachesPanel.removeAll();
					draft.setData(getTicket());
					saveDraftToServer(draft);
				} else {
					// Submit ticket
					int count = attaches.size();
					if (_ticket == null) {
						// Only sees one extra attachment if it's new ticket
						// Which used for retrieve ticket ID for further use
						count--;
					}
					
					// Example: a new ticket returning four entries gives count 3, so entries 0 to
					// 2 become attachments and entry 3's ID becomes the ticket ID.
					for (int i = 0; i < count; i++) {
						addAttachment(attaches.get(i));
					}
					
					attachesPanel.removeAll();
					Ticket ticket = getTicket();
					if (_ticket == null) {
						// For new ticket, take the token
						ticket.setID(attaches.get(attaches.size() - 1).getID());
					}
					
					submitTicket(ticket);
				}
			}
		} else {
			// Submit draft or attachment for temp ticket
			createTicketFromDraft(getAttachments(), attaches);
		}
	}
	
	/**
	 * Path used when attachments were uploaded as they were picked. It refuses to continue while
	 * an upload is in progress, then splits the form's attachments into temporary uploads and
	 * formal ones. Temporary uploads are moved on the server first, and the move callbacks
	 * continue the save or submit; with none, it saves or submits directly.
	 */
	private void uploadAttachmentsAndSubmit() {
		// Instant attach upload
		if (isUploading()) {
			AppGlobal.alert(AppGlobal.getAppConstants().uploadingAttachments());
			return;
		}
		
		if (_saveDraft || (!_fromDraft && _draft == null)) {
			if (_ticket != null && _ticketType == 1L) {
				// Reply, create new ticket
				createTicketFromAttaches(getAttachments(), (ArrayList<Attach>) null);
			} else {
				if (_saveDraft) {
					// Save draft
					Draft draft = getOrCreateDraft();
					Ticket ticket = getTicket();
					ArrayList<Attach> attaches = ticket.getAttaches();
					ArrayList<TempAttach> tempAttaches = new ArrayList<TempAttach>();
					ArrayList<Attach> ticketAttaches = new ArrayList<Attach>();

					// Separate attaches into 2 groups
					for (Attach a : attaches) {
						if (a instanceof TempAttach) {
							tempAttaches.add((TempAttach) a);
						} else {
							ticketAttaches.add(a);
						}
					}
					
					// Before the move the ticket keeps only the formal attachments, because
					// TempAttachMoveCallback appends the moved ones and would otherwise list them
					// twice.
					if (tempAttaches.size() > 0) {
						// Move temp attaches to formal drafts folder and ticket object
						ticket.setAttaches(ticketAttaches);
						ServiceProvider.getInstance().getUserService().moveTempAttachToDraft(
								tempAttaches, draft, new TempAttachMoveCallback(this, draft, ticket));
					} else {
						// Only formal attaches
						draft.setData(ticket);
						saveDraftToServer(draft);
					}
				} else {
					// Submit ticket
					Ticket ticket = getTicket();
					ArrayList<Attach> attaches = ticket.getAttaches();
					ArrayList<Attach> tempAttaches = new ArrayList<Attach>();
					ArrayList<Attach> ticketAttaches = new ArrayList<Attach>();

					// Separate attaches into 2 groups
					for (Attach a : attaches) {
						if (a instanceof TempAttach) {
							tempAttaches.add(a);
						} else {
							ticketAttaches.add(a);
						}
					}
					
					if (tempAttaches.size() > 0) {
						// Move temp attaches to formal ticket folder and ticket object
						ticket.setAttaches(ticketAttaches);
						// The dialog opens before the move; TicketMoveCallback closes it, and
						// submitTicket then opens it again for the actual submit.
						createWaitingDialog(AppGlobal.getAppConstants().waiting(), 
								AppGlobal.getAppConstants().applyingYourAction());
						ServiceProvider.getInstance().getTicketService().moveTempAttachToTicket(
								ticket, tempAttaches, new TicketMoveCallback(this));
					} else {
						// Only formal attaches
						submitTicket(ticket);
					}
				}
			}
		} else {
			// Submit draft or attachment for temp ticket
			createTicketFromDraft(getAttachments(), (ArrayList<Attach>) null);
		}
	}
	
	/**
	 * The reply case delegates unchanged to createTicketFromDraft.
	 */
	private void createTicketFromAttaches(ArrayList<Attach> attaches, ArrayList<Attach> additionalAttaches) {
		createTicketFromDraft(attaches, additionalAttaches);
	}

	/**
	 * Builds the ticket from the form and sends it, together with the existing attachments, to
	 * addTicketFromDraft. With more than one uploaded entry, the last only carries the ticket ID
	 * and the rest become the ticket's attachments; for example, three entries give the ticket the
	 * third's ID and attach the first two. A null list, an empty list or a single entry clears the
	 * ticket's own attachment list.
	 */
	private void createTicketFromDraft(ArrayList<Attach> attaches, ArrayList<Attach> additionalAttaches) {
		Ticket ticket = getTicket();
		
		if (additionalAttaches != null && additionalAttaches.size() > 1) {
			// Additional attachments further than draft temp attachment
			// Set folder ID
			ticket.setID(additionalAttaches.get(additionalAttaches.size() - 1).getID());
			additionalAttaches.remove(additionalAttaches.size() - 1);
			ticket.setAttaches(additionalAttaches);
		} else {
			ticket.setAttaches(null);
		}
		
		addTicketFromDraft2(attaches, ticket);
	}
	
	/**
	 * Opens the waiting dialog before the call; DraftTicketCallback clears the submitting flag and
	 * closes the dialog on both outcomes.
	 */
	private void addTicketFromDraft2(ArrayList<Attach> attaches, Ticket ticket) {
		createWaitingDialog(AppGlobal.getAppConstants().waiting(), 
				AppGlobal.getAppConstants().applyingYourAction());
		ServiceProvider.getInstance().getTicketService().addTicketFromDraft(
				attaches, ticket, new DraftTicketCallback(this));
	}

	/**
	 * Fills the reply-from combo. In type 4 a blank "-" entry with no email comes first; then each
	 * email is added, and the one equal to the edited ticket's sender is selected. If none
	 * matched, the first entry is chosen, which in type 4 is the blank one. With no emails nothing
	 * is selected.
	 */
	@Override
	protected void initReplyFromEmails(List<ReplyEmail> emails) {
		String currentFrom = "";
		if (_ticket != null) {
			currentFrom = _ticket.getFrom(); 
		}
		
		if (_ticketType == 4L) {
			// Blank entry for drafts
			SimpleComboStore<ReplyEmail> blankFrom = new SimpleComboStore<ReplyEmail>("-", null, "email");
			_replyFromCombo.getStore().add(blankFrom);
		}
		
		// Populate reply-from emails
		if (emails != null && emails.size() > 0) {
			for (ReplyEmail email : emails) {
				SimpleComboStore<ReplyEmail> replyFrom = new SimpleComboStore<ReplyEmail>(
						email.getEmail(), email, "email");
				_replyFromCombo.getStore().add(replyFrom);
				if (email.getEmail().equals(currentFrom)) {
					_replyFromCombo.setValue(replyFrom);
				}
			}
			
			if (_replyFromCombo.getValue() == null && _replyFromCombo.getStore().getCount() > 0) {
				// Pick default reply from if specific from doesn't present in the list
				_replyFromCombo.setValue(_replyFromCombo.getStore().getAt(0));
			}
		}
	}
	
	/**
	 * Order matters here: the priority, category, status and other combos must exist before
	 * initOptionalData and initData read them. The custom-attribute request is asynchronous, so
	 * the custom fields are built and filled later by CustomAttributesCallback, not by the init
	 * calls at the end.
	 */
	protected void createPanel() {
		createSubjectField();
		FormLayout formLayout = new FormLayout();
		formLayout.setLabelAlign(LabelAlign.TOP);
		formLayout.setLabelWidth(100);
		_optionalPanel = new LayoutContainer(formLayout);
		_optionalPanel.setLayoutOnChange(true);
		add(_optionalPanel, new FormData("96%"));
		createOptionalFields();
		FormLayout customFormLayout = new FormLayout();
		customFormLayout.setLabelAlign(LabelAlign.TOP);
		_customPanel = new LayoutContainer(customFormLayout);
		// Layout-on-change lets the custom fields, which are added after the asynchronous callback
		// arrives, be laid out as soon as they are added.
		_customPanel.setLayoutOnChange(true);
		add(_customPanel, new FormData("96%"));
		
		String description = AppGlobal.getAppConstants().labelDescription();
		// In type 4 the description gets no red required star, and no attachment tools are added
		// below.
		if (_ticketType != 4L) {
			description += "<span style=\"color:red;font-size:10px\">*</span>";
		}
		
		_descEditor = createHtmlEditorPanel(AppGlobal.isAdmin() || AppGlobal.isTechnician() || AppGlobal.isRoot(),
				description);
		_descEditor.setName("description");
		add(_descEditor, new FormData("96%"));
		if (_ticketType != 4L) {
			createAttachmentsView();
			add(this.getAttachTools(), new FormData("96%"));
			add(this.getAttachmentsField(), new FormData("96%"));
		}
		
		getCustomFields();
		initOptionalData(_ticket);
		initData(_ticket);
	}
	
	@Override
	protected void handleSelectCannedReply(CannedReply cannedReply) {
		handleCreateCannedReply(cannedReply);
	}
	
	/**
	 * Appends the canned reply after the current description, treating an empty editor as empty
	 * text; selecting a canned reply goes through the same path.
	 */
	@Override
	protected void handleCreateCannedReply(CannedReply cannedReply) {
		String desc = _descEditor.getValue();
		if (desc == null) {
			desc = "";
		}
		
		desc += cannedReply.getReply();
		_descEditor.setValue(desc);
	}
	
	private void createSubjectField() {
		_subjectField = new TextField<String>();
		_subjectField.setName("subject");
		String subject = AppGlobal.getAppConstants().labelSubject();
		if (_ticketType != 4L) {
			subject += "<span style=\"color:red;font-size:10px\">*</span>";
		}
		
		_subjectField.setFieldLabel(subject); 
		add(_subjectField, new FormData("96%"));
		_subjectField.focus();
	}
	
	/**
	 * Picks which optional rows appear. Every role gets priority and category; only roles 0, 1 and
	 * 2 get reply-from fields (for a new ticket, type 4 or a form from a draft) and the
	 * mode-dependent row. In type 0: a new ticket gets problem and on-behalf; an existing ticket
	 * of type ID 1 gets status, or on-behalf when from a draft; any other existing ticket gets
	 * problem and status, or problem and on-behalf when from a draft.
	 */
	private void createOptionalFields() {
		int role = AppGlobal.getCurrentUser().getRole();
		if (role == 2 || role == 1 || role == 0) {
			if (_ticket == null || _ticketType == 4L || _fromDraft) {
				createReplyFromFields();
			}
		}
		
		createPriorityCategoryFields();
		if (role == 2 || role == 1 || role == 0) {
			if (_ticketType == 0L) {
				if (_ticket == null) {
					createProblemOnBehalfFields();
				} else {
					if (_ticket.getType() != null && _ticket.getType().getID() == 1L) {
						if (!_fromDraft) {
							createStatusFields();
						} else {
							createOnBehalfFields();
						}
					} else {
						if (!_fromDraft) {
							createProblemStatusFields();
						} else {
							createProblemOnBehalfFields();
						}
					}
				}
			} else if (_ticketType == 4L) {
				createStatusOnBehalfProblemFields();
			} else {
				if (_ticket == null) {
					createOnBehalfFields();
				} else {
					createStatusFields();
				}
			}
		}
	}
	
	/**
	 * Puts priority, category and subcategory in one row of the optional panel at 30%, 30% and
	 * 40%.
	 */
	protected void createPriorityCategoryFields() {
		createPriorityCombo();
		createCategoryCombos();
		Field[] fields = {_priorityCombo, _categoryCombo, _subCategoryCombo};
		createColumnField(_optionalPanel, fields);
	}
	
	/**
	 * Creates four entries with values 0 to 3 in order, so each priority value is also its store
	 * index; initOptionalData relies on this when it calls getAt with the priority.
	 */
	private void createPriorityCombo() {
		_priorityCombo = new SimpleComboBox2<Short>();
		_priorityCombo.setName("priority");
		_priorityCombo.setDisplayField("priority");
		_priorityCombo.setFieldLabel(AppGlobal.getAppConstants().labelPriority());
		_priorityCombo.setForceSelection(true);
		_priorityCombo.setEditable(false);
		ListStore<SimpleComboStore<Short>> store = 
			new ListStore<SimpleComboStore<Short>>();
		for (short i = 0; i < 4; i++) {
			SimpleComboStore<Short> priority = new SimpleComboStore<Short>(
					AppGlobal.getPriorityLabel(i), i, "priority");
			store.add(priority);
		}
		_priorityCombo.setStore(store);
	}
	
	/**
	 * Both combos page through server results ten at a time and render entries with the same
	 * template, whose div.search-item class matches the item selector. The category listener
	 * clears the subcategory when the category changes, and the subcategory loader reads the
	 * category at load time. Turning off the query cache makes a repeated subcategory query reload
	 * after the category has changed.
	 */
	private void createCategoryCombos() {
		_categoryCombo = new ComboBox<BeanModel>();
		_categoryCombo.setName("category");
		_categoryCombo.setDisplayField("category");
		_categoryCombo.setItemSelector("div.search-item");
		_categoryCombo.setForceSelection(true);
		_categoryCombo.setMinChars(1);
		_categoryCombo.setTriggerAction(TriggerAction.ALL);
		_categoryCombo.setFieldLabel(AppGlobal.getAppConstants().labelCategory());
		CategoryLoader cLoader = new CategoryLoader(this);
		final BasePagingLoader<PagingLoadResult<ModelData>> loader = 
			new BasePagingLoader<PagingLoadResult<ModelData>>(cLoader, new BeanModelReader());
		ListStore<BeanModel> store = new ListStore<BeanModel>(loader);
		_categoryCombo.setStore(store);
		final int itemCount = 10;
		_categoryCombo.setPageSize(itemCount);
		_categoryCombo.setTemplate(getTemplate());
		
		_subCategoryCombo = new ComboBox<BeanModel>();
		_subCategoryCombo.setName("subcategory");
		_subCategoryCombo.setDisplayField("category");
		_subCategoryCombo.setTemplate(getTemplate());
		_subCategoryCombo.setItemSelector("div.search-item");
		_subCategoryCombo.setMinChars(1);
		_subCategoryCombo.setPageSize(itemCount);
		_subCategoryCombo.setTriggerAction(TriggerAction.ALL);
		_subCategoryCombo.setFieldLabel(AppGlobal.getAppConstants().subCategory());
		_subCategoryCombo.setUseQueryCache(false);
		
		SubCategoryLoader scLoader = new SubCategoryLoader(this);
		_categoryCombo.addSelectionChangedListener(new CategorySelectionListener(this));
		final BasePagingLoader<PagingLoadResult<ModelData>> scLoaderPaged = 
			new BasePagingLoader<PagingLoadResult<ModelData>>(scLoader, new BeanModelReader());
		scLoaderPaged.setLimit(itemCount);
		ListStore<BeanModel> scStore = new ListStore<BeanModel>(scLoaderPaged);
		_subCategoryCombo.setStore(scStore);
		_subCategoryCombo.setForceSelection(true);
	}
	
	/**
	 * This only starts the request; fields are created once CustomAttributesCallback receives a
	 * non-empty list.
	 */
	protected void getCustomFields() {
		ServiceProvider.getInstance().getTicketService().getAllCustomAttributes(
				new CustomAttributesCallback(this));
	}
	
	/**
	 * Creates one field per attribute by type: 0 is a text field, 1 and 2 are number fields, 3 is
	 * a non-editable date field, 4 is an enum combo, and 5 is a text area. A new form shows the
	 * attribute's default value. For an existing ticket the field starts empty, and
	 * fillCustomFieldValues then loads the stored value.
	 */
	private void createCustomFields() {
		_customFields = new ArrayList<Field>();
		for (CustomAttribute customAttribute : _customAttributes) {
			String fieldName = customAttribute.getName();
			if (_ticketType != 4L && customAttribute.isRequired()) {
				fieldName += "<span style=\"color:red;font-size:10px\">*</span>";
			}
			
			switch (customAttribute.getType()) {
			case 0:
				TextField<String> textField = new TextField<String>();
				textField.setFieldLabel(fieldName);
				textField.setValue(_ticket == null? 
						(String) customAttribute.getDefaultValue() : null);
				_customFields.add(textField);
				break;
			case 1:
			case 2:
				NumberField numberField = new NumberField();
				numberField.setFieldLabel(fieldName);
				numberField.setValue(_ticket == null?
						(Number) customAttribute.getDefaultValue() : null);
				_customFields.add(numberField);
				break;
			case 4:
				SimpleComboBox2<String> enumCombo = new SimpleComboBox2<String>();
				enumCombo.setFieldLabel(fieldName);
				enumCombo.setDisplayField("cenum");
				// For type 4 the default value is the semicolon-separated list of choices, not a
				// preselected value. Example: "High;Low;;" gives the entries High and Low, because
				// blank pieces are skipped. A null or blank default leaves the combo without a
				// store set here.
				String enumValue = (String) customAttribute.getDefaultValue();
				if (enumValue != null && enumValue.trim().length() > 0) {
					String[] enumArray = enumValue.split(";");
					ListStore<SimpleComboStore<String>> store = 
						new ListStore<SimpleComboStore<String>>();
					for (String str : enumArray) {
						if (str.trim().length() > 0) {
							SimpleComboStore<String> enm = 
								new SimpleComboStore<String>(str, str, "cenum");
							store.add(enm);
						}
					}
					
					enumCombo.setStore(store);
				}
				_customFields.add(enumCombo);
				break;
			case 3:
				DateField dateField = new DateField();
				dateField.setFieldLabel(fieldName);
				dateField.setEditable(false);
				dateField.setValue(_ticket == null? 
						(Date) customAttribute.getDefaultValue() : null);
				_customFields.add(dateField);
				break;
			case 5:
				TextArea textArea = new TextArea();
				textArea.setFieldLabel(fieldName);
				textArea.setValue(_ticket == null? 
						(String) customAttribute.getDefaultValue() : null);
				_customFields.add(textArea);
				break;
			}
		}
		
		fillCustomFieldValues(_ticket);
	}
	
	/**
	 * Lays out the non-text-area fields first and the text areas (type 5) after them, each group
	 * three per row. Both lists are read by the same index up to the attribute count, so this
	 * depends on one field per attribute in the same order. Example: two text fields, a date field
	 * and a text area give one row of three, then the text area alone at full width.
	 */
	private void arrangeCustomFields() {
		if (_customFields == null || _customFields.size() == 0) {
			return;
		}

		// TextArea needs to be arranged in a group
		int size = _customAttributes.size();
		List<Field> fields1 = new ArrayList<Field>();
		List<Field> fields2 = new ArrayList<Field>();
		for (int i = 0; i < size; i++) {
			Field f = _customFields.get(i);
			CustomAttribute attr = _customAttributes.get(i);
			if (attr.getType() == 5) {
				fields1.add(f);
			} else {
				fields2.add(f);
			}
		}
		
		layoutCustomFieldColumns(fields2, true);
		layoutCustomFieldColumns(fields1, true);
	}
	
	/**
	 * Places three fields per row (30/30/40), then a remainder of one field at full width or two
	 * fields split 60/40. Example: five fields give one row of three and a row of two. Both
	 * callers pass true; with false, the last one or two fields would not be added.
	 */
	private void layoutCustomFieldColumns(List<Field> fields, boolean showRemainder) {
		if (fields == null || fields.size() == 0) {
			return;
		}
		
		int size = fields.size();
		int rows = size / 3;
		int mod = size % 3;
		for (int s = 0; s < rows; s++) {
			// Three fields per row
			createColumnField(_customPanel, 
					fields.get(3 * s), fields.get((3 * s) + 1), fields.get((3 * s) + 2));
		}
		
		if (showRemainder) {
			if (mod == 1) {
				_customPanel.add(fields.get(size - 1), new FormData("100%"));
			} else if (mod == 2) {
				Field[] cFields = new Field[] {fields.get(size - 2), fields.get(size - 1)};
				createColumnField(_customPanel, cFields);
			}
		}
	}
	
	/**
	 * Uses the default layout, with afterPattern false.
	 */
	protected LayoutContainer createColumnField(LayoutContainer panel, Field... fields) {
		return createColumnField(panel, false, fields);
	}
	
	/**
	 * Wraps the fields in a column container, one top-labelled form column per field, and adds it
	 * to the given panel at full width, or to this panel at 96% when the panel is null or a
	 * TicketPanel. Widths: two fields get 60/40; three get 30/30/40, or 60/20/20 with
	 * afterPattern. Returns the container, or null for a null or empty array.
	 */
	protected LayoutContainer createColumnField(LayoutContainer panel, boolean afterPattern, Field... fields) {
		if (fields == null || fields.length == 0) {
			return null;
		}
		
		// Columns are laid out for 2, 3 or 4 fields; with 4 only the columns are created
		LayoutContainer lc = new LayoutContainer(new ColumnLayout());
		FormLayout firstLayout = new FormLayout(LabelAlign.TOP);
		LayoutContainer lc1 = new LayoutContainer(firstLayout);
		FormLayout secondLayout = new FormLayout(LabelAlign.TOP);
		LayoutContainer lc2 = new LayoutContainer(secondLayout);
		FormData fDefault = new FormData("100%");
		
		int length = fields.length;
		if (length == 4) {
			FormLayout thirdLayout = new FormLayout(LabelAlign.TOP);
			LayoutContainer lc3 = new LayoutContainer(thirdLayout);
			FormLayout fourthLayout = new FormLayout(LabelAlign.TOP);
			LayoutContainer lc4 = new LayoutContainer(fourthLayout);
			
			lc2.setStyleAttribute("paddingLeft", "5px");
			lc4.setStyleAttribute("paddingRight", "5px");
			lc3.setStyleAttribute("paddingRight", "5px");
			
			lc.add(lc1, new ColumnData(.3));
			lc.add(lc3, new ColumnData(.3));
			lc.add(lc4, new ColumnData(0.2));
			lc.add(lc2, new ColumnData(0.2));
		} else if (length == 3) {
			FormLayout thirdLayout = new FormLayout(LabelAlign.TOP);
			LayoutContainer lc3 = new LayoutContainer(thirdLayout);

			lc2.setStyleAttribute("paddingLeft", "5px");
			if (afterPattern) {
				lc3.setStyleAttribute("paddingLeft", "5px");
				lc.add(lc1, new ColumnData(.6));
				lc.add(lc3, new ColumnData(0.2));
				lc.add(lc2, new ColumnData(0.2));
			} else {
				lc1.setStyleAttribute("paddingRight", "5px");
				lc.add(lc1, new ColumnData(.3));
				lc.add(lc3, new ColumnData(.3));
				lc.add(lc2, new ColumnData(0.4));
			}
			
			// Columns are added in the order lc1, lc3, lc2, so the second field goes into lc3 and
			// the third into lc2 to keep the on-screen order.
			lc1.add(fields[0], fDefault);
			lc3.add(fields[1], fDefault);
			lc2.add(fields[2], fDefault);
		} else if (length == 2) {
			lc2.setStyleAttribute("paddingLeft", "5px");
			lc.add(lc1, new ColumnData(.6));
			lc.add(lc2, new ColumnData(.4));
			lc1.add(fields[0], fDefault);
			lc2.add(fields[1], fDefault);
		}
		
		if (panel == null || panel instanceof TicketPanel) {
			add(lc, new FormData("96%"));
		} else {
			panel.add(lc, new FormData("100%"));
		}
		
		return lc;
	}
	
	/**
	 * Roles 1 and 0 may always set the due date; role 2 may only when the technician permission
	 * allows modifying the due time. Without that right, the on-behalf combo fills the row alone
	 * and no due date field exists.
	 */
	private void createOnBehalfFields() {
		createOnBehalfOfCombo();
		PrefTechnician.PrefPermission permission = AppGlobal.getTechPermission();
		boolean modifyDueTime = (AppGlobal.getCurrentUser().getRole() == 1 ||
				AppGlobal.getCurrentUser().getRole() == 0) || 
				(AppGlobal.getCurrentUser().getRole() == 2
				&& permission != null && permission.getPermissionEdit().canModifyDueTime());
		if (modifyDueTime) {
			createDueDateField();
			Field[] fields = {_onBehalfOf, _dueDateField};
			createColumnField(_optionalPanel, fields);
		} else {
			_optionalPanel.add(_onBehalfOf, new FormData("100%"));
		}
	}
	
	/**
	 * Applies the same due-time rule as createOnBehalfFields, pairing status with the due date at
	 * 60/40.
	 */
	private void createStatusFields() {
		createStatusCombo();
		PrefTechnician.PrefPermission permission = AppGlobal.getTechPermission();
		boolean modifyDueTime = (AppGlobal.getCurrentUser().getRole() == 1 ||
				AppGlobal.getCurrentUser().getRole() == 0) || 
				(AppGlobal.getCurrentUser().getRole() == 2
				&& permission != null && permission.getPermissionEdit().canModifyDueTime());
		if (modifyDueTime) {
			createDueDateField();
			Field[] fields = {_statusCombo, _dueDateField};
			createColumnField(_optionalPanel, fields);
		} else {
			_optionalPanel.add(_statusCombo, new FormData("100%"));
		}
	}
	
	/**
	 * The problem combo is created first but shown second; with due-date rights the row is status,
	 * problem and due date at 30/30/40.
	 */
	private void createProblemStatusFields() {
		createProblemCombo();
		createStatusCombo();
		PrefTechnician.PrefPermission permission = AppGlobal.getTechPermission();
		boolean modifyDueTime = (AppGlobal.getCurrentUser().getRole() == 1 ||
				AppGlobal.getCurrentUser().getRole() == 0) || 
				(AppGlobal.getCurrentUser().getRole() == 2
				&& permission != null && permission.getPermissionEdit().canModifyDueTime());
		if (modifyDueTime) {
			createDueDateField();
			Field[] fields = {_statusCombo, _problemCombo, _dueDateField};
			createColumnField(_optionalPanel, fields);
		} else {
			Field[] fields1 = {_statusCombo, _problemCombo};
			createColumnField(_optionalPanel, fields1);
		}
	}
	
	/**
	 * The type 4 row holds status, on-behalf and problem, with no due date field whatever the
	 * permission.
	 */
	private void createStatusOnBehalfProblemFields() {
		createStatusCombo();
		createOnBehalfOfCombo();
		createProblemCombo();
		Field[] fields = {_statusCombo, _onBehalfOf, _problemCombo};
		createColumnField(_optionalPanel, fields);
	}
	
	/**
	 * Applies the same due-time rule; with it the row is problem, on-behalf and due date,
	 * otherwise problem and on-behalf at 60/40.
	 */
	private void createProblemOnBehalfFields() {
		createProblemCombo();
		createOnBehalfOfCombo();
		PrefTechnician.PrefPermission permission = AppGlobal.getTechPermission();
		boolean modifyDueTime = (AppGlobal.getCurrentUser().getRole() == 1 ||
				AppGlobal.getCurrentUser().getRole() == 0) || 
				(AppGlobal.getCurrentUser().getRole() == 2
				&& permission != null && permission.getPermissionEdit().canModifyDueTime());
		if (modifyDueTime) {
			createDueDateField();
			Field[] fields = {_problemCombo, _onBehalfOf, _dueDateField};
			createColumnField(_optionalPanel, fields);
		} else {
			Field[] fields1 = {_problemCombo, _onBehalfOf};
			createColumnField(_optionalPanel, fields1);
		}
	}
	
	/**
	 * The minimum is the moment the field is built, so earlier dates cannot be chosen; typing is
	 * off, so only the picker sets the value.
	 */
	private void createDueDateField() {
		_dueDateField = new DateField();
		_dueDateField.setEditable(false);
		_dueDateField.setMinValue(new Date());
		_dueDateField.setFieldLabel(AppGlobal.getAppConstants().dueDate());
	}
	
	/**
	 * The store starts empty; TicketStatusCallback fills it with localized names and selects the
	 * edited ticket's status.
	 */
	protected void createStatusCombo() {
		_statusCombo = new SimpleComboBox2<TicketStatus>();
		_statusCombo.setName("status");
		_statusCombo.setFieldLabel(AppGlobal.getAppConstants().labelStatus());
		_statusCombo.setDisplayField("status");
		_statusCombo.setForceSelection(true);
		_statusCombo.setEditable(false);
		ListStore<SimpleComboStore<TicketStatus>> store = 
			new ListStore<SimpleComboStore<TicketStatus>>();
		_statusCombo.setStore(store);
		UIUtils.attachHelp(_statusCombo, "doc/helpdesk/help/status.html");
		loadTicketStatuses();
	}
	
	/**
	 * Pages users ten at a time. The red star appears only outside type 4, in the MSP edition, for
	 * role 0; validateForm requires a selection in that edition for that role.
	 */
	private void createOnBehalfOfCombo() {
		_onBehalfOf = new ComboBox<BeanModel>();
		_onBehalfOf.setDisplayField("name");
		_onBehalfOf.setName("onBehalfOf");
		_onBehalfOf.setTriggerAction(TriggerAction.ALL);
		String onBehalfFieldLabel = AppGlobal.getAppConstants().labelOnBehalfOf();
		if (_ticketType != 4L && AppGlobal.getEdition().isMsp() 
				&& AppGlobal.getCurrentUser().getRole() == 0) {
			onBehalfFieldLabel += "<span style=\"color:red;font-size:10px\">*</span>";
		}
		_onBehalfOf.setFieldLabel(onBehalfFieldLabel);
		_onBehalfOf.setMinChars(1);
		OnBehalfUserLoader oLoader = new OnBehalfUserLoader(this);
		BasePagingLoader<PagingLoadResult<ModelData>> oLoaderPaged = 
			new BasePagingLoader<PagingLoadResult<ModelData>>(oLoader, new BeanModelReader());
		oLoaderPaged.setLimit(10);
		ListStore<BeanModel> oStore = new ListStore<BeanModel>(oLoaderPaged);
		_onBehalfOf.setStore(oStore);
		_onBehalfOf.setForceSelection(true);
		_onBehalfOf.setPageSize(10);
	}
	
	/**
	 * Pages problems ten at a time. When the edited ticket links a problem, LinkedProblemCallback
	 * fetches it and sets it as the only entry.
	 */
	protected void createProblemCombo() {
		_problemCombo = new ComboBox<BeanModel>();
		_problemCombo.setPageSize(10);
		_problemCombo.setName("problem");
		_problemCombo.setDisplayField("subject");
		_problemCombo.setMinChars(1);
		_problemCombo.setTriggerAction(TriggerAction.ALL);
		ProblemLoader pLoader = new ProblemLoader(this);
		BasePagingLoader<PagingLoadResult<ModelData>> pLoaderPaged = 
			new BasePagingLoader<PagingLoadResult<ModelData>>(pLoader, new BeanModelReader());
		pLoaderPaged.setLimit(10);
		ListStore<BeanModel> pStore = new ListStore<BeanModel>(pLoaderPaged);
		_problemCombo.setStore(pStore);
		_problemCombo.setFieldLabel(AppGlobal.getAppConstants().linkToProblem());
		if (_ticket != null && _ticket.getLinkedProblemID() > 0) {
			loadLinkedProblem(_ticket);
		}
	}
	
	/**
	 * Puts reply-from, recipients and cc in one row at 30/30/40; the recipient and cc widgets are
	 * built by the base class.
	 */
	private void createReplyFromFields() {
		createReplyFromComboBox();
		createRecipientsPanel();
		createCcPanel();
		Field[] fields = {_replyFromCombo, _recipientField, _ccField};
		createColumnField(_optionalPanel, fields);
	}
	
	/**
	 * Emptying the store before the request leaves the callback's entries as the only ones.
	 */
	private void loadTicketStatuses() {
		_statusCombo.getStore().removeAll();
		ServiceProvider.getInstance().getTicketService().getTicketStatuses(new TicketStatusCallback(this));
	}
	
	private void loadLinkedProblem(Ticket ticket) {
		ServiceProvider.getInstance().getTicketService().getTicketSummary(
				ticket.getLinkedProblemID(), new LinkedProblemCallback(this));
	}

	/**
	 * A normal submit goes through validation first.
	 */
	@Override
	public void doSubmit() {
		submitForm(false);
	}
	
	@Override
	public void saveDraft() {
		saveDraft(null);
	}
	
	/**
	 * A passed draft is adopted only when none is held yet, so an earlier draft keeps being
	 * updated; passing null keeps whatever is held.
	 */
	public void saveDraft(Draft draft) {
		// Saving a draft skips form validation
		if (_draft == null) {
			_draft = draft;
		}
		
		submitForm(true);
	}
	
	/**
	 * Validates unless a draft is being saved, then picks a path. Instant uploads go to
	 * uploadAttachmentsAndSubmit, and pending attachments go to uploadAttach. Otherwise it saves
	 * the draft, submits a draft-based ticket, submits a normal ticket, or, for a held ticket in
	 * type 1, creates a new ticket from the form.
	 */
	private void submitForm(boolean saveDraft) {
		if (!saveDraft && !validateForm()) {
			return;
		}

		// This flag must be set before the upload paths run, because uploadAttachmentsAndSubmit
		// and submitAttachCallback branch on it.
		_saveDraft = saveDraft;
		if (uploadInstantly) {
			uploadAttachmentsAndSubmit();
		} else { 
			if (withAttachment()) {
				uploadAttach();
			} else {
				if (_saveDraft) {
					// Save draft
					Draft draft = getOrCreateDraft();
					draft.setData(getTicket());
					saveDraftToServer(draft);
				} else {
					if (_fromDraft || _draft != null) {
						// Submit draft
						createTicketFromDraft(getAttachments(), null);
					} else {
						if (_ticket == null || _ticketType != 1L) {
							// Normal case of submit ticket
							submitTicket(getTicket());
						} else {
							// Reply, save as new ticket
							createTicketFromAttaches(getAttachments(), (ArrayList<Attach>) null);
						}
					}
				}
			}
		}
	}

	/**
	 * The submitting data value blocks a second submit while one is pending; the add and edit
	 * callbacks reset it to false on both outcomes.
	 */
	private void submitTicket(Ticket ticket) {
		boolean submitted = "true".equals(this.getData("submitting"));
		if (submitted) {
			// Avoid duplicate submit
			return;
		}
		
		this.setData("submitting", "true");
		createWaitingDialog(AppGlobal.getAppConstants().waiting(), 
				AppGlobal.getAppConstants().applyingYourAction());
		// The condition reduces to no held ticket or type 1. Example: an existing ticket in type 0
		// is edited, while the same ticket in type 1 is added as a new ticket.
		if (_ticket == null || (_ticket != null && _ticketType == 1L)) {
			addNewTicket(ticket);
		} else {
			editTicket2(ticket);
		}
	}
	
	/**
	 * A null draft does nothing. The second argument tells the service whether a draft is already
	 * held, and DraftSaveCallback then keeps the draft the server returns.
	 */
	private void saveDraftToServer(Draft draft) {
		if (draft == null) {
			return;
		}
		
		createWaitingDialog(AppGlobal.getAppConstants().waiting(), 
				AppGlobal.getAppConstants().applyingYourAction());
		ServiceProvider.getInstance().getUserService().addDraft(
				draft, _draft != null, new DraftSaveCallback(this));
	}
	
	/**
	 * Returns the held draft, or else a new one that is not stored in _draft. The new draft gets
	 * type 1 for ticket type 0, type 2 for type 1, or otherwise the Draft default, and its name is
	 * its type as text, e.g. "1".
	 */
	private Draft getOrCreateDraft() {
		if (_draft != null) {
			return _draft;
		}
		
		Draft draft = new Draft();
		if (_ticketType == 0L) {
			draft.setType(1);
		} else if (_ticketType == 1L) {
			draft.setType(2);
		}
		
		draft.setName(draft.getType() + "");
		return draft;
	}
	
	private void addNewTicket(Ticket ticket) {
		ServiceProvider.getInstance().getTicketService().addTicket(
				ticket, new TicketAddCallback(this));
	}
	
	private void editTicket2(Ticket ticket) {
		ServiceProvider.getInstance().getTicketService().editTicket(
				ticket, new TicketEditCallback(this));
	}

	/**
	 * Nothing needs to happen when the waiting dialog closes.
	 */
	@Override
	protected void onClosingWaitingDialog() {
	}

	/**
	 * Runs the checks in order and stops at the first failure with an alert: subject, on-behalf in
	 * the MSP edition for role 0, description with text left after stripping tags, number formats,
	 * the closed-ticket rule, then the required custom fields. Saving a draft skips all of this.
	 */
	private boolean validateForm() {
		String subject = _subjectField.getValue();
		if (subject == null || subject.trim().length() == 0) {
			AppGlobal.alert(AppGlobal.getAppConstants().subjectRequired());
			return false;
		}
		
		if (AppGlobal.getEdition().isMsp() 
				&& AppGlobal.getCurrentUser().getRole() == 0
				&& _onBehalfOf != null
				&& _onBehalfOf.getValue() == null) {
			// On behalf of is required in the MSP edition for this role
			AppGlobal.alert(AppGlobal.getAppConstants().onBehalfRequired());
			return false;
		}
		
		String description = _descEditor.getValue();
		if (description == null || description.trim().length() == 0) {
			AppGlobal.alert(AppGlobal.getAppConstants().descriptionRequired());
			return false;
		} else {
			// The description must contain text besides markup
			description = AppGlobal.stripTags(description);
			if (description == null || description.trim().length() == 0) {
				AppGlobal.alert(AppGlobal.getAppConstants().descriptionRequired());
				return false;
			}
		}
		
		if (!validateCustomNumberFields()) {
			return false;
		}
		
		// A closed ticket is rejected unless the user's role is 0 or 1
		if (_ticket != null && _ticket.getStatus() != null 
				&& _ticket.getStatus().getID() == TicketStatus.STATUS_CLOSED 
				&& AppGlobal.getCurrentUser().getRole() != 1
				&& AppGlobal.getCurrentUser().getRole() != 0) {
			AppGlobal.alert(AppGlobal.getAppConstants().txtTicketClosed());
			return false;
		}
		
		// Check required custom fields
		if (_customAttributes != null && _customAttributes.size() > 0) {
			// missing is never reset for the next attribute, but the method returns as soon as it
			// turns true, so it cannot carry over.
			boolean missing = false;
			int size = _customAttributes.size();
			for (int i = 0; i < size; i++) {
				if (_customAttributes.get(i).isRequired()) {
					Field f = _customFields.get(i);
					CustomAttribute attr = _customAttributes.get(i);
					switch (attr.getType()) {
					case 0:
						TextField<String> tf = (TextField<String>) f;
						if (tf.getValue() == null || tf.getValue().trim().length() == 0) {
							missing = true;
						}
						break;
					case 1:
						NumberField nf1 = (NumberField) f;
						if (nf1.getValue() == null) {
							missing = true;
						}
						break;
					case 2:
						NumberField nf2 = (NumberField) f;
						if (nf2.getValue() == null) {
							missing = true;
						}
						break;
					case 4:
						ComboBox<BeanModel> cf = (ComboBox<BeanModel>) f;
						if (cf.getValue() == null) {
							missing = true;
						}
						break;
					case 3:
						DateField df = (DateField) f;
						if (df.getValue() == null) {
							missing = true;
						}
						break;
					case 5:
						TextArea ta = (TextArea) f;
						if (ta.getValue() == null || ta.getValue().trim().length() == 0) {
							missing = true;
						}
						break;
					}
					
					if (missing) {
						AppGlobal.alert(attr.getName() + " " + 
								AppGlobal.getAppConstants().isRequired());
						return false;
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Stops at the first number field whose own validation fails, focusing it and selecting its
	 * text before the alert; other field types are not checked here.
	 */
	private boolean validateCustomNumberFields() {
		if (_customFields != null && _customFields.size() > 0) {
			int size = _customFields.size();
			for (int i = 0; i < size; i++) {
				Field f = _customFields.get(i);
				if (f instanceof NumberField) {
					if (!f.isValid()) {
						f.focus();
						((NumberField) f).selectAll();
						AppGlobal.alert(AppGlobal.getAppConstants().invalidNumberFormat());
						return false;
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Loads an existing ticket's values into whichever optional widgets exist. Each step checks
	 * for null, because the mode decides which widgets were created. Category, subcategory and
	 * creator are added to their stores as single entries built locally, without a server search.
	 */
	protected void initOptionalData(Ticket ticket) {
		// If creating a new ticket, ticket could be null
		if (ticket != null) {
			if (_replyFromCombo != null && ticket.getFrom() != null) {
				int count = _replyFromCombo.getStore().getCount();
				for (int i = 0; i < count; i++) {
					SimpleComboStore<ReplyEmail> reply = 
						_replyFromCombo.getStore().getAt(i);
					if (reply != null && reply.getValue() != null) {
						if (ticket.getFrom().equals(reply.getValue().getEmail())) {
							_replyFromCombo.setValue(reply);
							break;
						}
					}
				}
			}
			
			if (_recipientsPanel != null) {
				List<String> recipients = ticket.getRecipients();
				if (recipients != null && recipients.size() > 0) {
					for (String email : recipients) {
						addRecipient(email);
					}
				}
			}
			
			if (_dueDateField != null && ticket.getDueDate() != null) {
				_dueDateField.setValue(ticket.getDueDate());
			}
			
			if (ccPanel != null) {
				List<String> ccs = ticket.getCcs();
				if (ccs != null && ccs.size() > 0) {
					for (String email : ccs) {
						addCc(email);
					}
				}
			}
			
			// The priority value is also the store index, so 2 selects the third entry; a negative
			// priority is skipped. Type 1 leaves the combo empty, and getTicket then falls back to
			// the default priority.
			if (_ticketType != 1L && ticket.getPriority() >= 0) {
				_priorityCombo.setValue(_priorityCombo.getStore().getAt(ticket.getPriority()));
			}
			
			TicketCategory category = ticket.getCategory();
			if (category != null && _categoryCombo.getStore() != null && ticket.getCategory() != null) {
				_categoryCombo.getStore().removeAll();
				BeanModelReader reader = new BeanModelReader();
				List<Object> categories = new ArrayList<Object>();
				ModelCategory mc = new ModelCategory();
				mc.setTicketCategory(category);
				categories.add(mc);
				ListLoadResult categoriesData = reader.read(null, categories);
				_categoryCombo.getStore().add(categoriesData.getData());
				_categoryCombo.setValue(_categoryCombo.getStore().getAt(0));
				TicketSubCategory subCategory = ticket.getSubCategory();
				
				// No matter what, remove sub category prior to populating
				_subCategoryCombo.getStore().removeAll();
				_subCategoryCombo.setValue(null);
				if (subCategory != null && _subCategoryCombo.getStore() != null) {
					List<Object> subCategories = new ArrayList<Object>();
					mc = new ModelCategory();
					mc.setTicketCategory(subCategory);
					subCategories.add(mc);
					ListLoadResult subCategoriesData = reader.read(null, subCategories);
					_subCategoryCombo.getStore().add(subCategoriesData.getData());
					_subCategoryCombo.setValue(_subCategoryCombo.getStore().getAt(0));
				}
			}
			
			// The creator is appended to the store, and the last entry, which is the one just
			// added, is selected.
			if (ticket.getCreator() != null && _onBehalfOf != null) {
				BeanModelReader reader = new BeanModelReader();
				List<Object> users = new ArrayList<Object>();
				ModelUser mu = new ModelUser();
				mu.setUser(ticket.getCreator());
				users.add(mu);
				
				ListLoadResult usersData = reader.read(null, users);
				_onBehalfOf.getStore().add(usersData.getData());
				_onBehalfOf.setValue(_onBehalfOf.getStore().getAt(_onBehalfOf.getStore().getCount() - 1));
			}
			
			if (ticket.getStatus() != null && _statusCombo != null) {
				_statusCombo.setSimpleValue(ticket.getStatus());
			}
			
			if (ticket.getLinkedProblemID() > 0 && _problemCombo != null) {
				loadLinkedProblem(ticket);
			}
		} else {
			// Example: a default priority of 1 selects the second entry, whose value is 1; in type
			// 4 the combo stays empty and getTicket sends -1.
			if (_ticketType != 4L) {
				// Select the default priority
				short defPriority = AppGlobal.getPrefCustomer().getPrefGeneral().getDefaultPriority();
				int rows = _priorityCombo.getStore().getCount();
				for (int i = 0; i < rows; i++) {
					SimpleComboStore<Short> priority = 
							_priorityCombo.getStore().getAt(i);
					if (priority.getValue() == defPriority) {
						_priorityCombo.setValue(priority);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Copies stored custom property values, looked up by attribute ID, into the matching fields.
	 * Attributes without a property or with a null value keep what their field already shows, and
	 * a null ticket or a null property map does nothing. Text and text-area values are converted
	 * to strings.
	 */
	private void fillCustomFieldValues(Ticket ticket) {
		if (ticket == null) {
			return;
		}

		if (_customAttributes != null && _customAttributes.size() > 0) {
			Map<Long, TicketCustomProperty> customProperties = ticket.getCustomProperties();
			int size = _customAttributes.size();
			for (int i = 0; i < size; i++) {
				if (customProperties == null) {
					break;
				}
				
				Field f = _customFields.get(i);
				CustomAttribute attr = _customAttributes.get(i);
				
				if (customProperties.get(attr.getID()) == null) {
					// Skip attributes without a stored property
					continue;
				}
				
				switch (attr.getType()) {
				case 0:
					TextField<String> tf = (TextField<String>) f;
					if (customProperties.get(attr.getID()).getValue() == null) {
						break;
					}
					
					tf.setValue(customProperties.get(attr.getID()).getValue() + "");
					break;
				case 1:
					NumberField nf1 = (NumberField) f;
					if (customProperties.get(attr.getID()).getValue() == null) {
						break;
					}
					
					nf1.setValue((Number) customProperties.get(attr.getID()).getValue());
					break;
				case 2:
					NumberField nf2 = (NumberField) f;
					if (customProperties.get(attr.getID()).getValue() == null) {
						break;
					}
					
					nf2.setValue((Number) customProperties.get(attr.getID()).getValue());
					break;
				case 4:
					String enumValue = (String) customProperties.get(attr.getID()).getValue();
					SimpleComboBox2<String> ef = (SimpleComboBox2<String>) f;
					if (enumValue != null) {
						ef.setSimpleValue(enumValue);
					}
					break;
				case 3:
					DateField df = (DateField) f;
					if (customProperties.get(attr.getID()).getValue() == null) {
						break;
					}
					
					df.setValue((Date) customProperties.get(attr.getID()).getValue());
					break;
				case 5:
					TextArea ta = (TextArea) f;
					if (customProperties.get(attr.getID()).getValue() == null) {
						break;
					}
					
					ta.setValue(customProperties.get(attr.getID()).getValue() + "");
					break;
				}
			}
		}
	}
	
	/**
	 * Sets the subject, and puts the ticket's description first, followed by any text already in
	 * the editor. Example: an editor holding "B" with a description "A" ends up as "AB". Type 4
	 * loads no attachments.
	 */
	protected void initData(Ticket ticket) {
		// If creating a new ticket, ticket could be null
		if (ticket != null) {
			_subjectField.setValue(ticket.getSubject());
			
			String desctext = _descEditor.getValue();
			if (desctext == null) {
				desctext = "";
			}
			
			String desc = ticket.getDescription();
			if (desc == null) {
				desc = "";
			}
			
			desc += desctext;
			_descEditor.setValue(desc);
			
			if (_ticketType != 4L) {
				initTicketAttachments();
			}
		}
	}
	
	/**
	 * Builds a new Ticket from the current widgets, reading only those that exist in this mode.
	 * When an existing ticket is edited, it copies identity fields from the held ticket. Custom
	 * properties are collected into a new map keyed by attribute ID.
	 */
	public Ticket getTicket() {
		Ticket ticket = new Ticket();
		ticket.setSubject(_subjectField.getValue());
		
		// Recipients
		boolean hasRecipient = false;
		// The text typed into the combo counts only when the panel's list is empty; once the list
		// has entries, the typed text is ignored.
		if (_recipientsPanel != null) {
			ArrayList<String> recipients = (ArrayList<String>) _recipientsPanel.getData("recipients");
			if (recipients != null && recipients.size() > 0) {
				hasRecipient = true;
			}
			
			if (!hasRecipient) {
				// The extra is the value in the combo which hasn't be typed in 
				// into the recipients panel yet
				String extra = _recipientCombo.getRawValue();
				if (extra != null && extra.trim().length() > 0) {
					hasRecipient = true;
					if (recipients == null) {
						recipients = new ArrayList<String>();
					}
					
					recipients.add(extra);
				}
			}
			
			ticket.setRecipients(recipients);
		}

		boolean hasCc = false;
		if (ccPanel != null) {
			ArrayList<String> ccs = (ArrayList<String>) ccPanel.getData("ccs");
			if (ccs != null && ccs.size() > 0) {
				hasCc = true;
			}
			
			if (!hasCc) {
				// The extra is the value in the combo which hasn't be typed in 
				// into the ccs panel yet
				String extra = ccCombo.getRawValue();
				if (extra != null && extra.trim().length() > 0) {
					hasCc = true;
					if (ccs == null) {
						ccs = new ArrayList<String>();
					}
					
					ccs.add(extra);
				}
			}
			
			ticket.setCcs(ccs);
		}

		// A sender is set when there is a recipient or cc, and in type 4 in any case. A selected
		// entry's email takes precedence over typed text. The blank type 4 entry has no value, so
		// its raw text "-" is checked and skipped.
		if ((hasRecipient || hasCc) && _replyFromCombo != null) {
			if (_replyFromCombo.getSimpleValue() != null) {
				ticket.setFrom(_replyFromCombo.getSimpleValue().getEmail());
			} else if (_replyFromCombo.getRawValue() != null
					&& !(_ticketType == 4L && _replyFromCombo.getRawValue().equals("-"))) {
				ticket.setFrom(_replyFromCombo.getRawValue());
			}
		} else if (_ticketType == 4L && _replyFromCombo != null) {
			if (_replyFromCombo.getSimpleValue() != null) {
				ticket.setFrom(_replyFromCombo.getSimpleValue().getEmail());
			} else if (_replyFromCombo.getRawValue() != null 
					&& !_replyFromCombo.getRawValue().equals("-")) {
				ticket.setFrom(_replyFromCombo.getRawValue());
			}
		}
		
		// With no priority selected, the default priority is used, or -1 in type 4.
		if (_priorityCombo != null) {
			SimpleComboStore<Short> priority = _priorityCombo.getValue();
			if (priority != null) {
				ticket.setPriority(priority.getValue());
			} else if (_ticketType != 4L) {
				ticket.setPriority(AppGlobal.getPrefCustomer().getPrefGeneral().getDefaultPriority());
			} else {
				ticket.setPriority((short) -1);
			}
		}
		
		if (_categoryCombo != null) {
			BeanModel category = _categoryCombo.getValue();
			if (category != null) {
				ticket.setCategory((TicketCategory) ((ModelCategory) category.getBean()).
						getTicketCategory());
			}
		}
		
		if (_subCategoryCombo != null) {
			BeanModel subCategory = _subCategoryCombo.getValue();
			if (subCategory != null) {
				ticket.setSubCategory((TicketSubCategory) ((ModelCategory) subCategory.getBean()).
						getTicketCategory());
			}
		}

		if (_onBehalfOf != null) {
			BeanModel onBehalfOf = _onBehalfOf.getValue();
			String rawValue = _onBehalfOf.getRawValue();
			// A chosen user counts only while the combo still shows text; a cleared combo falls
			// back to the current user, or leaves the creator unset in type 4.
			if (onBehalfOf != null && rawValue != null && rawValue.trim().length() > 0) {
				ticket.setCreator(((ModelUser) onBehalfOf.getBean()).getUser());
			} else if (_ticketType != 4L) {
				ticket.setCreator(AppGlobal.getCurrentUser());
			}
		}
		
		// In type 1 the new ticket gets type ID 1; the edit override below never runs in that
		// mode.
		if (_ticketType == 1L) {
			TicketType type = new TicketType();
			type.setID(1L);
			ticket.setType(type);
		}
		
		if (_problemCombo != null) {
			BeanModel problem = _problemCombo.getValue();
			if (problem != null) {
				Ticket prob = ((ModelTicket) problem.getBean()).getTicket();
				ticket.setLinkedProblemID(prob.getID());
			}
		}
		
		// This must run after the on-behalf and type steps. When an existing ticket is edited, its
		// own ID, creator, type and create date override those values, and it keeps the customer,
		// group, assignees and mark that the form does not hold.
		if (_ticket != null && (_ticketType != 1L && _ticketType != 4L)
				&& !_fromDraft) {
			ticket.setID(_ticket.getID());
			ticket.setCreator(_ticket.getCreator());
			ticket.setType(_ticket.getType());
			ticket.setCreateDate(_ticket.getCreateDate());
			ticket.setCustomerID(_ticket.getCustomerID());
			ticket.setGroup(_ticket.getGroup());
			ticket.setAssignTechs(_ticket.getAssignTechs());
			ticket.setMarkAs(_ticket.getMarkAs());
		}
		
		// The status is read after the edit override, and is set only when one is selected; in
		// type 1 the status loader selects none, so no status is sent.
		if (_statusCombo != null) {
			TicketStatus status = _statusCombo.getSimpleValue();
			if (status != null) {
				ticket.setStatus(status);
			}
		}
		
		// Without a due date field, an edited ticket keeps its stored due date.
		if (_dueDateField != null) {
			ticket.setDueDate(_dueDateField.getValue());
		} else if (_ticket != null) {
			ticket.setDueDate(_ticket.getDueDate());
		}
		
		ticket.setDescription(_descEditor.getValue());
		ticket.setAttaches(getAttachments());
		
		if (_customAttributes != null && _customAttributes.size() > 0) {
			HashMap<Long, TicketCustomProperty> map = new HashMap<Long, TicketCustomProperty>();
			int size = _customAttributes.size();
			for (int i = 0; i < size; i++) {
				CustomAttribute attr = _customAttributes.get(i);
				TicketCustomProperty property = new TicketCustomProperty();
				Field f = _customFields.get(i);
				property.setCustomAttribute(attr);
				// Text, number, date and text-area values are stored as they are, including null;
				// an enum value is set only when a choice is selected.
				switch (attr.getType()) {
				case 0:
					TextField<String> tf = (TextField<String>) f;
					property.setValue((Serializable) tf.getValue());
					break;
				case 1:
					NumberField nf1 = (NumberField) f;
					property.setValue((Serializable) nf1.getValue());
					break;
				case 2:
					NumberField nf2 = (NumberField) f;
					property.setValue((Serializable) nf2.getValue());
					break;
				case 4:
					SimpleComboBox2<String> ef = (SimpleComboBox2<String>) f;
					if (ef.getSimpleValue() != null) {
						property.setValue((Serializable) ef.getSimpleValue());
					}
					
					break;
				case 3:
					DateField df = (DateField) f;
					property.setValue((Serializable) df.getValue());
					break;
				case 5:
					TextArea ta = (TextArea) f;
					property.setValue((Serializable) ta.getValue());
					break;
				}
				
				map.put(attr.getID(), property);
			}

			ticket.setCustomProperties(map);
		}

		return ticket;
	}
	
	/**
	 * JSNI method returning the item template: each entry is a div.search-item showing its
	 * category, with its id floated right in grey. The class must match the item selector that
	 * both category combos use.
	 */
	private native String getTemplate() /*-{
		return "<tpl for=\".\"><div class=\"search-item\"><h3><span style=\"color:#bbbbbb;float:right\">{id}</span>{category}</h3></div></tpl>";
	}-*/;

	/**
	 * Set description text of the editing ticket.
	 */
	public void setDescription(String description) {
		_descEditor.setValue(description);
	}
	
	public void setDescEditorHeight(int height) {
		if (_descEditor != null) {
			_descEditor.setHeight(height);
		}
	}
	
	/**
	 * Fills the form from a template ticket: first subject and description, then the optional
	 * widgets, then the custom fields. Custom fields are filled only if the callback has already
	 * built them.
	 */
	@Override
	public void applyTicketTemplate(Ticket ticket) {
		initData(ticket);
		initOptionalData(ticket);
		fillCustomFieldValues(ticket);
	}

	/**
	 * This listener is registered for the Submit event in the constructor, and its handler is
	 * empty.
	 */
	private class SubmitListener implements Listener<FormEvent> {
		@Override
		public void handleEvent(FormEvent be) {

		}	
	}
	
	/**
	 * These package-level entry points let the callback classes reach the panel's private steps.
	 */
	static void forwardSaveDraft(TicketPanel ticketPanel, Draft draft) {
		ticketPanel.saveDraftToServer(draft);
	}
	
	static void forwardSubmitTicket(TicketPanel ticketPanel, Ticket ticket) {
		ticketPanel.submitTicket(ticket);
	}
	
	static void forwardCreateCustomFields(TicketPanel ticketPanel) {
		ticketPanel.createCustomFields();
	}
	
	static void forwardLayoutCustomFields(TicketPanel ticketPanel) {
		ticketPanel.arrangeCustomFields();
	}
	
	/**
	 * Exposes the private mode number to TicketStatusCallback.
	 */
	static long getTicketType(TicketPanel ticketPanel) {
		return ticketPanel._ticketType;
	}
}
