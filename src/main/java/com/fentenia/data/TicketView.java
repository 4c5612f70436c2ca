/*
 * Describes one saved ticket list: the customer and user it belongs to, its search condition, the
 * columns shown, and the fields and directions to sort and group by. Both directions default to
 * ascending, so a view never given them still has a defined order. Other fields stay null or -1
 * until set. Setters keep the caller's objects, so the condition and column list remain shared
 * with whoever passed them.
 */
package com.fentenia.data;

import java.io.Serializable;
import java.util.List;

/**
 * A saved ticket list: the search condition, the columns shown, and the sort and grouping. The
 * type tells who may use it. An ID of -1 marks a view not stored yet.
 */
public class TicketView implements Serializable {

    public enum Order {
	ASCENDING, DESCENDING
    }

    private long _id = -1;
    private long _customerId = -1;
    private String _name;
    private User _user;
    private int _type;
    private TicketSearchCondition _condition;
    private List<String> _columns;
    /**
     * The sort field is stored by name, as a string.
     */
    private String _orderField;
    private Order _order = Order.ASCENDING;
    private String _groupField;
    /**
     * Grouping has its own direction, set apart from the sort order.
     */
    private Order _groupOrder = Order.ASCENDING;

    public TicketView() {
    }

    public void setId(long id) {
	_id = id;
    }

    public long getId() {
	return _id;
    }

    public void setCustomerId(long customerId) {
	_customerId = customerId;
    }

    public long getCustomerId() {
	return _customerId;
    }

    public void setName(String name) {
	_name = name;
    }

    public String getName() {
	return _name;
    }

    public void setUser(User user) {
	_user = user;
    }

    public User getUser() {
	return _user;
    }

    public void setType(int type) {
	_type = type;
    }

    public int getType() {
	return _type;
    }

    public void setCondition(TicketSearchCondition condition) {
	_condition = condition;
    }

    public TicketSearchCondition getCondition() {
	return _condition;
    }

    public void setColumns(List<String> columns) {
	_columns = columns;
    }

    public List<String> getColumns() {
	return _columns;
    }

    public void setOrderField(String orderField) {
	_orderField = orderField;
    }

    public String getOrderField() {
	return _orderField;
    }

    public void setOrder(Order order) {
	_order = order;
    }

    public Order getOrder() {
	return _order;
    }

    public void setGroupField(String groupField) {
	_groupField = groupField;
    }

    public String getGroupField() {
	return _groupField;
    }

    public void setGroupOrder(Order groupOrder) {
	_groupOrder = groupOrder;
    }

    public Order getGroupOrder() {
	return _groupOrder;
    }
}
