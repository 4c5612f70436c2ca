-- Database schema for MariaDB (MySQL dialect), written from the SQL in the code.
-- Ids are made by the application (Dao.nextID), so no column is AUTO_INCREMENT.
-- The first start (fentenia.server.CustomerDao.checkDefaultCustomer) adds the default customer,
-- the admin user and the shared ticket types and statuses, so no rows are added here.

-- com.common.server

CREATE TABLE property_t (
	name_c VARCHAR(255) PRIMARY KEY,
	value_c TEXT
);

-- help desk: customers and users (com.fentenia.server, com.common.server)

-- password_level_c is left out of the inserts and only changed "where password_level_c<>?"
-- (CustomerDao.updatePasswordPolicy), which never matches NULL, so it starts at 0.
CREATE TABLE customer_t (
	customer_id_c BIGINT PRIMARY KEY,
	customer_name_c VARCHAR(255),
	create_time_c DATETIME,
	datasource_c VARCHAR(255),
	url_tail_c VARCHAR(255),
	validated_c SMALLINT,
	time_offset_c INT,
	time_zone_id_c VARCHAR(255),
	host_c VARCHAR(255),
	title_c VARCHAR(255),
	logo_c VARCHAR(255),
	wblist_type_c INT,
	edition_c SMALLINT,
	password_level_c SMALLINT DEFAULT 0,
	disk_used_c BIGINT,
	service_end_c DATETIME,
	max_staff_count_c SMALLINT,
	additional_storage_c INT,
	mail_check_interval_c INT,
	work_time_c TEXT,
	last_login_c DATETIME
);

-- mark_c and suspended_c are left out of the inserts but compared with 0 in the user lists
-- and counts (UserDao), so they start at 0.
CREATE TABLE user_t (
	id_c BIGINT PRIMARY KEY,
	name_c VARCHAR(255),
	customer_id_c BIGINT,
	role_c INT,
	display_name_c VARCHAR(255),
	password_c VARCHAR(255),
	photo_c VARCHAR(255),
	phone_c VARCHAR(255),
	address_c VARCHAR(255),
	post_code_c VARCHAR(255),
	post_lcode_c VARCHAR(255),
	time_offset_c INT,
	time_zone_id_c VARCHAR(255),
	validated_c SMALLINT,
	register_date_c DATETIME,
	suspended_c BOOLEAN DEFAULT 0,
	last_login_c DATETIME,
	password_expire_c BIGINT,
	mark_c SMALLINT DEFAULT 0
);

CREATE TABLE fm_user_email (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	user_id_c BIGINT,
	email_c VARCHAR(255),
	primary_c INT,
	add_time_c DATETIME,
	validated_c INT
);

CREATE TABLE fm_group (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	name_c VARCHAR(255)
);

CREATE TABLE fm_user_group (
	customer_id_c BIGINT,
	user_id_c BIGINT,
	group_id_c BIGINT
);

CREATE TABLE fm_organization (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	name_c VARCHAR(255),
	description_c VARCHAR(255),
	group_id_c BIGINT,
	shared_c INT
);

CREATE TABLE fm_user_organization (
	user_id_c BIGINT,
	organization_id_c BIGINT
);

CREATE TABLE fm_domain (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	domain_c VARCHAR(255)
);

CREATE TABLE fm_organization_domain (
	customer_id_c BIGINT,
	organization_id_c BIGINT,
	domain_id_c BIGINT
);

CREATE TABLE fm_holiday (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	date_c DATE,
	description_c VARCHAR(255),
	repeat_c INT
);

CREATE TABLE fm_announcement (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	title_c VARCHAR(255),
	content_c TEXT,
	type_c INT,
	status_c INT,
	from_c DATETIME,
	to_c DATETIME
);

CREATE TABLE fm_notify_t (
	customer_id_c BIGINT,
	type_c INT,
	lang_c VARCHAR(255),
	subject_c VARCHAR(255),
	content_c TEXT
);

-- help desk: preferences and billing (PrefDao)

CREATE TABLE fm_personal_pref (
	customer_id_c BIGINT,
	user_id_c BIGINT,
	pref_general_c TEXT,
	pref_appearance_c TEXT,
	pref_dashboard_c TEXT,
	pref_permission_c TEXT
);

CREATE TABLE fm_global_pref (
	customer_id_c BIGINT,
	type_c INT,
	value_c TEXT
);

CREATE TABLE fm_customer_account (
	customer_id_c BIGINT PRIMARY KEY,
	email_c VARCHAR(255),
	phone_c VARCHAR(255),
	country_c VARCHAR(255),
	vat_c VARCHAR(255),
	address_c VARCHAR(255),
	company_name_c VARCHAR(255),
	company_url_c VARCHAR(255)
);

CREATE TABLE fm_billing (
	customer_id_c BIGINT,
	order_id_c VARCHAR(255),
	invoice_url_c VARCHAR(255),
	subscription_id_c VARCHAR(255),
	subscription_url_c VARCHAR(255),
	edition_c VARCHAR(255),
	agents_c INT,
	date_c DATETIME
);

CREATE TABLE fm_customer_wblist (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	item_c VARCHAR(255),
	type_c INT
);

-- help desk: mail (EmailDao, UserDao)

CREATE TABLE fm_smtp_t (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	server_c VARCHAR(255),
	port_c INT,
	from_c VARCHAR(255),
	username_c VARCHAR(255),
	password_c VARCHAR(255),
	secure_c BOOLEAN
);

CREATE TABLE fm_support_email_t (
	email_c VARCHAR(255),
	customer_id_c BIGINT,
	setting_c TEXT,
	smtp_server_c VARCHAR(255),
	smtp_user_c VARCHAR(255),
	smtp_id_c BIGINT,
	last_check_c DATETIME,
	uids_c LONGTEXT
);

CREATE TABLE fm_last_message_t (
	email_c VARCHAR(255),
	message_id_c VARCHAR(255)
);

CREATE TABLE fm_reply_email (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	email_c VARCHAR(255),
	smtp_id_c BIGINT,
	default_c INT
);

CREATE TABLE fm_user_reply_email (
	customer_id_c BIGINT,
	user_id_c BIGINT,
	reply_email_id_c BIGINT
);

CREATE TABLE fm_sent (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	user_id_c BIGINT,
	from_c TEXT,
	to_c TEXT,
	cc_c TEXT,
	subject_c TEXT,
	link_id_c BIGINT,
	type_c INT,
	status_c INT,
	send_date_c DATETIME
);

CREATE TABLE fm_draft (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	user_id_c BIGINT,
	name_c VARCHAR(255),
	template_c TEXT,
	type_c INT
);

CREATE TABLE fm_ticket_template (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	user_id_c BIGINT,
	name_c VARCHAR(255),
	template_c TEXT,
	type_c INT
);

CREATE TABLE fm_canned_reply (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	user_id_c BIGINT,
	title_c VARCHAR(255),
	reply_c TEXT
);

CREATE TABLE fm_ticket_view (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	user_id_c BIGINT,
	name_c VARCHAR(255),
	conditions_c TEXT,
	order_field_c VARCHAR(255),
	order_c INT,
	group_field_c VARCHAR(255),
	group_order_c INT,
	view_columns_c TEXT,
	type_c INT
);

-- help desk: tickets (Ticket*, DashboardDao, FAQDao)

-- is_new_c is left out of the insert and set to 0 once the ticket is read (TicketReader), so a
-- new ticket starts at 1. hot_c is 1 once a technician marks the ticket hot (TicketWriter.markTicket).
CREATE TABLE fm_ticket (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	user_id_c BIGINT,
	subject_c TEXT,
	description_c TEXT,
	priority_c SMALLINT,
	status_c BIGINT,
	type_c BIGINT,
	group_id_c BIGINT,
	assignees_c TEXT,
	assign_to_c BIGINT,
	category_id_c BIGINT,
	sub_category_id_c BIGINT,
	mail_box_c VARCHAR(255),
	mark_c SMALLINT,
	due_date_c DATETIME,
	create_date_c DATETIME,
	close_date_c DATETIME,
	last_modified_date_c DATETIME,
	last_modified_by_c BIGINT,
	last_comment_by_c BIGINT,
	msg_id_c VARCHAR(255),
	is_new_c INT DEFAULT 1,
	hot_c INT DEFAULT 0
);

CREATE TABLE fm_ticket_type (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	name_c VARCHAR(255),
	link_to_problem_c INT,
	with_date_c INT,
	default_c INT,
	deleted_c INT
);

CREATE TABLE fm_status (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	name_c VARCHAR(255),
	default_c INT,
	deleted_c INT
);

CREATE TABLE fm_category (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	category_c VARCHAR(255),
	description_c VARCHAR(255)
);

CREATE TABLE fm_sub_category (
	id_c BIGINT PRIMARY KEY,
	category_id_c BIGINT,
	category_c VARCHAR(255),
	description_c VARCHAR(255)
);

CREATE TABLE fm_ticket_assignee (
	ticket_id_c BIGINT,
	user_id_c BIGINT,
	customer_id_c BIGINT
);

CREATE TABLE fm_ticket_mail (
	id_c BIGINT PRIMARY KEY,
	ticket_id_c BIGINT,
	email_c VARCHAR(255),
	type_c INT
);

CREATE TABLE fm_ticket_attach (
	id_c BIGINT PRIMARY KEY,
	ticket_id_c BIGINT,
	name_c VARCHAR(255),
	display_name_c VARCHAR(255),
	upload_date_c DATETIME,
	type_c INT
);

CREATE TABLE fm_ticket_history (
	id_c BIGINT PRIMARY KEY,
	ticket_id_c BIGINT,
	customer_id_c BIGINT,
	status_c BIGINT,
	act_c VARCHAR(255),
	who_c VARCHAR(255),
	property_c SMALLINT,
	date_c DATETIME
);

CREATE TABLE fm_problem_ticket (
	problem_id_c BIGINT,
	ticket_id_c BIGINT
);

CREATE TABLE fm_comment (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	user_id_c BIGINT,
	ticket_id_c BIGINT,
	comment_c VARCHAR(255),
	visible_c INT,
	best_c SMALLINT,
	comment_date_c DATETIME,
	time_spend_c INT
);

CREATE TABLE fm_comment_attach (
	id_c BIGINT PRIMARY KEY,
	comment_id_c BIGINT,
	name_c VARCHAR(255),
	display_name_c VARCHAR(255),
	upload_date_c DATETIME
);

CREATE TABLE fm_comment_tm (
	comment_id_c BIGINT,
	operator_c INT,
	tm_c INT,
	reason_c VARCHAR(255),
	date_c DATETIME
);

CREATE TABLE fm_custom_attribute (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	name_c VARCHAR(255),
	type_c SMALLINT,
	default_value_c TEXT,
	visible_c INT,
	required_c INT
);

CREATE TABLE fm_custom_property (
	id_c BIGINT PRIMARY KEY,
	ticket_id_c BIGINT,
	custom_attr_id_c BIGINT,
	value_c TEXT
);

CREATE TABLE fm_ticket_rule (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	name_c VARCHAR(255),
	description_c TEXT,
	rule_c TEXT,
	enabled_c BOOLEAN,
	trigger_c SMALLINT,
	type_c SMALLINT,
	priority_c SMALLINT
);

CREATE TABLE fm_label (
	id_c BIGINT PRIMARY KEY,
	name_c VARCHAR(255),
	color_c VARCHAR(255),
	font_c SMALLINT,
	index_c SMALLINT
);

CREATE TABLE fm_ticket_label (
	ticket_id_c BIGINT,
	label_id_c BIGINT
);

CREATE TABLE fm_customer_label (
	label_id_c BIGINT,
	customer_id_c BIGINT
);

CREATE TABLE fm_user_label (
	label_id_c BIGINT,
	user_id_c BIGINT
);

CREATE TABLE fm_faq (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	q_c TEXT,
	a_c TEXT,
	visible_c INT,
	ticket_id_c BIGINT
);

-- help desk: saved reports of the Reports tab (ReportDao); setting_c is the ReportSettingBase as XML
CREATE TABLE fm_report (
	id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	user_id_c BIGINT,
	setting_c MEDIUMTEXT
);

-- inventory (com.allarel.server)
-- Tables written with "INSERT ... VALUES" and no column list, or read with "SELECT *" by
-- position, keep their columns in that order. What a scan stores hangs on its device and goes
-- with it, so a new scan of a device replaces the old one.

CREATE TABLE agent_t (
	agent_id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	version_c VARCHAR(255),
	build_number_c VARCHAR(255),
	device_name_c VARCHAR(255),
	domain_c VARCHAR(255),
	machine_type_c VARCHAR(255),
	domain_role_c VARCHAR(255),
	mac_c VARCHAR(255),
	status_c SMALLINT,
	last_login_c DATETIME,
	config_c TEXT
);

CREATE TABLE group_t (
	group_id_c BIGINT PRIMARY KEY,
	group_name_c VARCHAR(255),
	customer_id_c BIGINT
);

CREATE TABLE agent_group_t (
	agent_id_c BIGINT,
	group_id_c BIGINT
);

CREATE TABLE task_agent_t (
	deployment_id_c BIGINT,
	agent_id_c BIGINT,
	task_name_c VARCHAR(255),
	status_c INT,
	result_c TEXT,
	create_time_c DATETIME
);

CREATE TABLE deployment_t (
	deployment_id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	name_c VARCHAR(255),
	type_c SMALLINT,
	owner_c VARCHAR(255),
	last_modified_c DATETIME,
	status_c INT,
	data_c MEDIUMTEXT
);

CREATE TABLE software_package_t (
	package_id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	name_c VARCHAR(255),
	creator_c VARCHAR(255),
	data_c MEDIUMTEXT
);

CREATE TABLE remote_script_t (
	file_id_c BIGINT,
	customer_id_c BIGINT,
	name_c VARCHAR(255),
	data_c MEDIUMTEXT
);

CREATE TABLE file_t (
	file_id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	name_c VARCHAR(255),
	data_c MEDIUMTEXT
);

CREATE TABLE alert_t (
	customer_id_c BIGINT,
	agent_id_c BIGINT,
	type_c INT,
	severity_c INT,
	time_c DATETIME,
	comments_c TEXT
);

CREATE TABLE device_type_t (
	code_c INT PRIMARY KEY,
	type_c VARCHAR(255)
);

-- the kinds of device; a scanned computer is of the first
INSERT INTO device_type_t VALUES (1, 'Computer'), (2, 'Printer'), (3, 'Network device'), (4, 'Other');

CREATE TABLE device_t (
	device_id_c BIGINT PRIMARY KEY,
	customer_id_c BIGINT,
	name_c VARCHAR(255),
	manufacturer_c VARCHAR(255),
	type_c INT,
	last_scan_c DATETIME,
	manual_c BOOLEAN
);

CREATE TABLE device_property_t (
	device_id_c BIGINT,
	name_c VARCHAR(255),
	value_c VARCHAR(255),
	FOREIGN KEY (device_id_c) REFERENCES device_t(device_id_c) ON DELETE CASCADE
);

CREATE TABLE ticket_device_t (
	ticket_id_c BIGINT,
	device_id_c BIGINT
);

CREATE TABLE computer_t (
	device_id_c BIGINT PRIMARY KEY,
	display_name_c VARCHAR(255),
	system_type_c VARCHAR(255),
	model_c VARCHAR(255),
	total_memory_c BIGINT,
	domain_c VARCHAR(255),
	identifying_number_c VARCHAR(255),
	FOREIGN KEY (device_id_c) REFERENCES device_t(device_id_c) ON DELETE CASCADE
);

CREATE TABLE os_t (
	os_id_c BIGINT PRIMARY KEY,
	device_id_c BIGINT,
	name_c VARCHAR(255),
	version_c VARCHAR(255),
	FOREIGN KEY (device_id_c) REFERENCES device_t(device_id_c) ON DELETE CASCADE
);

CREATE TABLE os_windows_t (
	os_id_c BIGINT PRIMARY KEY,
	service_pack_c VARCHAR(255),
	registered_user_c VARCHAR(255),
	serial_number_c VARCHAR(255),
	cd_key_c VARCHAR(255),
	FOREIGN KEY (os_id_c) REFERENCES os_t(os_id_c) ON DELETE CASCADE
);

CREATE TABLE component_t (
	component_id_c BIGINT PRIMARY KEY,
	device_id_c BIGINT,
	name_c VARCHAR(255),
	manufacturer_c VARCHAR(255),
	hardware_type_c VARCHAR(255),
	FOREIGN KEY (device_id_c) REFERENCES device_t(device_id_c) ON DELETE CASCADE
);

CREATE TABLE component_property_t (
	component_id_c BIGINT,
	name_c VARCHAR(255),
	value_c VARCHAR(255),
	FOREIGN KEY (component_id_c) REFERENCES component_t(component_id_c) ON DELETE CASCADE
);

CREATE TABLE processor_t (
	component_id_c BIGINT PRIMARY KEY,
	processor_type_c VARCHAR(255),
	speed_c BIGINT,
	stepping_c VARCHAR(255),
	family_c VARCHAR(255),
	socket_designation_c VARCHAR(255),
	voltage_c FLOAT,
	description_c VARCHAR(255),
	version_c VARCHAR(255),
	status_c VARCHAR(255),
	number_of_cores_c INT,
	FOREIGN KEY (component_id_c) REFERENCES component_t(component_id_c) ON DELETE CASCADE
);

CREATE TABLE motherboard_t (
	component_id_c BIGINT PRIMARY KEY,
	version_c VARCHAR(255),
	product_c VARCHAR(255),
	serial_number_c VARCHAR(255),
	FOREIGN KEY (component_id_c) REFERENCES component_t(component_id_c) ON DELETE CASCADE
);

CREATE TABLE mbcache_t (
	board_id_c BIGINT,
	device_id_c VARCHAR(255),
	error_correct_type_c VARCHAR(255),
	installed_size_c BIGINT,
	level_c VARCHAR(255),
	cache_type_c VARCHAR(255),
	write_policy_c VARCHAR(255),
	FOREIGN KEY (board_id_c) REFERENCES component_t(component_id_c) ON DELETE CASCADE
);

CREATE TABLE mbslot_t (
	board_id_c BIGINT,
	number_c BIGINT,
	slot_designation_c VARCHAR(255),
	max_data_width_c BIGINT,
	connector_type_c VARCHAR(255),
	current_usage_c BIGINT,
	description_c VARCHAR(255),
	FOREIGN KEY (board_id_c) REFERENCES component_t(component_id_c) ON DELETE CASCADE
);

CREATE TABLE bios_t (
	component_id_c BIGINT PRIMARY KEY,
	version_c VARCHAR(255),
	release_date_c DATE,
	installation_year_c DATE,
	service_tag_c VARCHAR(255),
	status_c VARCHAR(255),
	FOREIGN KEY (component_id_c) REFERENCES component_t(component_id_c) ON DELETE CASCADE
);

CREATE TABLE hard_disk_t (
	component_id_c BIGINT PRIMARY KEY,
	status_c VARCHAR(255),
	FOREIGN KEY (component_id_c) REFERENCES component_t(component_id_c) ON DELETE CASCADE
);

CREATE TABLE partitions_t (
	hard_disk_id_c BIGINT,
	name_c VARCHAR(255),
	file_system_c VARCHAR(255),
	size_c BIGINT,
	free_c BIGINT,
	FOREIGN KEY (hard_disk_id_c) REFERENCES component_t(component_id_c) ON DELETE CASCADE
);

CREATE TABLE cd_rom_t (
	component_id_c BIGINT PRIMARY KEY,
	status_c VARCHAR(255),
	description_c VARCHAR(255),
	FOREIGN KEY (component_id_c) REFERENCES component_t(component_id_c) ON DELETE CASCADE
);

CREATE TABLE monitor_t (
	component_id_c BIGINT PRIMARY KEY,
	monitor_type_c VARCHAR(255),
	height_c BIGINT,
	width_c BIGINT,
	status_c VARCHAR(255),
	FOREIGN KEY (component_id_c) REFERENCES component_t(component_id_c) ON DELETE CASCADE
);

CREATE TABLE keyboard_t (
	component_id_c BIGINT PRIMARY KEY,
	status_c VARCHAR(255),
	description_c VARCHAR(255),
	FOREIGN KEY (component_id_c) REFERENCES component_t(component_id_c) ON DELETE CASCADE
);

CREATE TABLE pointing_device_t (
	component_id_c BIGINT PRIMARY KEY,
	number_of_buttons_c INT,
	handedness_c VARCHAR(255),
	device_interface_c VARCHAR(255),
	pointing_type_c VARCHAR(255),
	status_c VARCHAR(255),
	FOREIGN KEY (component_id_c) REFERENCES component_t(component_id_c) ON DELETE CASCADE
);

CREATE TABLE network_adapter_t (
	component_id_c BIGINT PRIMARY KEY,
	mac_c VARCHAR(255),
	dns_domain_c VARCHAR(255),
	dns_host_name_c VARCHAR(255),
	dhcp_enabled_c BOOLEAN,
	dhcp_lease_obtained_c DATE,
	dhcp_lease_expires_c DATE,
	dhcp_server_c VARCHAR(255),
	dhcp_default_gateway_c VARCHAR(255),
	FOREIGN KEY (component_id_c) REFERENCES component_t(component_id_c) ON DELETE CASCADE
);

CREATE TABLE ip_t (
	ip_c VARCHAR(255),
	mask_c VARCHAR(255),
	component_id_c BIGINT,
	FOREIGN KEY (component_id_c) REFERENCES component_t(component_id_c) ON DELETE CASCADE
);

CREATE TABLE sound_t (
	component_id_c BIGINT PRIMARY KEY,
	status_c VARCHAR(255),
	FOREIGN KEY (component_id_c) REFERENCES component_t(component_id_c) ON DELETE CASCADE
);

CREATE TABLE video_t (
	component_id_c BIGINT PRIMARY KEY,
	adapter_compatibility_c VARCHAR(255),
	adapter_ram_c BIGINT,
	horizontal_resolution_c INT,
	vertical_resolution_c INT,
	driver_version_c VARCHAR(255),
	install_date_c DATE,
	status_c VARCHAR(255),
	FOREIGN KEY (component_id_c) REFERENCES component_t(component_id_c) ON DELETE CASCADE
);

CREATE TABLE serial_port_t (
	component_id_c BIGINT PRIMARY KEY,
	device_id_c VARCHAR(255),
	binary_data_transfered_c BOOLEAN,
	max_baud_rate_c BIGINT,
	status_c VARCHAR(255),
	FOREIGN KEY (component_id_c) REFERENCES component_t(component_id_c) ON DELETE CASCADE
);

CREATE TABLE usb_controllers_t (
	component_id_c BIGINT PRIMARY KEY,
	status_c VARCHAR(255),
	FOREIGN KEY (component_id_c) REFERENCES component_t(component_id_c) ON DELETE CASCADE
);

CREATE TABLE usb_hubs_t (
	component_id_c BIGINT PRIMARY KEY,
	status_c VARCHAR(255),
	FOREIGN KEY (component_id_c) REFERENCES component_t(component_id_c) ON DELETE CASCADE
);

CREATE TABLE printer_t (
	component_id_c BIGINT PRIMARY KEY,
	port_name_c VARCHAR(255),
	status_c VARCHAR(255),
	FOREIGN KEY (component_id_c) REFERENCES component_t(component_id_c) ON DELETE CASCADE
);

CREATE TABLE history_t (
	history_id_c BIGINT PRIMARY KEY,
	device_id_c BIGINT,
	scan_time_c DATETIME
);

CREATE TABLE hardware_history_t (
	history_id_c BIGINT,
	name_c VARCHAR(255),
	hardware_type_c VARCHAR(255),
	manufacturer_c VARCHAR(255),
	added_c BOOLEAN
);

CREATE TABLE software_history_t (
	history_id_c BIGINT,
	name_c VARCHAR(255),
	version_c VARCHAR(255),
	publisher_c VARCHAR(255),
	added_c BOOLEAN
);

CREATE TABLE software_t (
	software_id_c BIGINT PRIMARY KEY,
	name_c VARCHAR(255),
	version_c VARCHAR(255),
	publisher_c VARCHAR(255)
);

CREATE TABLE software_license_t (
	software_id_c BIGINT,
	customer_id_c BIGINT,
	type_c INT,
	license_count_c BIGINT,
	purchased_date_c DATE,
	expiry_date_c DATE,
	comments_c VARCHAR(255)
);

CREATE TABLE installed_software_t (
	software_id_c BIGINT,
	device_id_c BIGINT,
	installDate_c DATE,
	customer_id_c BIGINT,
	FOREIGN KEY (device_id_c) REFERENCES device_t(device_id_c) ON DELETE CASCADE
);

CREATE TABLE patch_t (
	patch_id_c BIGINT PRIMARY KEY,
	hotfix_id_c VARCHAR(255),
	name_c VARCHAR(255),
	publisher_c VARCHAR(255),
	description_c VARCHAR(255),
	details_c VARCHAR(255),
	service_pack_c VARCHAR(255)
);

CREATE TABLE installed_patch_t (
	patch_id_c BIGINT,
	device_id_c BIGINT,
	installDate_c DATE,
	customer_id_c BIGINT,
	FOREIGN KEY (device_id_c) REFERENCES device_t(device_id_c) ON DELETE CASCADE
);

CREATE TABLE service_t (
	service_name_c VARCHAR(255) PRIMARY KEY,
	display_name_c VARCHAR(255),
	description_c VARCHAR(255)
);
