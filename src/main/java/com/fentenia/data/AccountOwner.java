/*
 * Serializable holder for a customer's contact and company details, read and written only through
 * its getters and setters. A new instance has customer id 0 and every text field null.
 */
package com.fentenia.data;

import java.io.Serializable;

/**
 * The account holder of a customer (a row of fm_customer_account).
 */
public class AccountOwner implements Serializable {

    /**
     * Ties the holder to a customer; as a long it reads 0 until it is set.
     */
    private long _customerId;
    private String _email;
    private String _phone;
    private String _country;
    /**
     * Kept as text, so values with letters or leading zeros are stored exactly as given.
     */
    private String _vat;
    private String _address;
    private String _companyName;
    private String _companyUrl;

    public AccountOwner() {
    }

    public void setCustomerId(long customerId) {
	_customerId = customerId;
    }

    public long getCustomerId() {
	return _customerId;
    }

    public void setEmail(String email) {
	_email = email;
    }

    public String getEmail() {
	return _email;
    }

    public void setPhone(String phone) {
	_phone = phone;
    }

    public String getPhone() {
	return _phone;
    }

    public void setCountry(String country) {
	_country = country;
    }

    public String getCountry() {
	return _country;
    }

    public void setVat(String vat) {
	_vat = vat;
    }

    public String getVat() {
	return _vat;
    }

    public void setAddress(String address) {
	_address = address;
    }

    public String getAddress() {
	return _address;
    }

    public void setCompanyName(String companyName) {
	_companyName = companyName;
    }

    public String getCompanyName() {
	return _companyName;
    }

    public void setCompanyUrl(String companyUrl) {
	_companyUrl = companyUrl;
    }

    public String getCompanyUrl() {
	return _companyUrl;
    }
}
