/*
 * Holds one parsed incoming mail for the import: sender, display name, subject, date, message ID,
 * HTML body, recipients, and the MIME parts split into attachments and embedded images. Text set
 * more than once is concatenated. The part lists are created on first add, so their getters return
 * null until something is added or set.
 */
package com.fentenia.server.mail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimePart;

public class Content {

    private String _messageId;
    private String _text;
    private String _email;
    private String _personal;
    private String _subject;
    private Date _date;
    private List<MimePart> _attaches;
    private List<MimePart> _embeddedImages;
    /**
     * Never null, unlike the part lists; setRecipients appends to it.
     */
    private ArrayList<String> _recipients = new ArrayList<String>();

    public String getText() {
        return _text;
    }

    /**
     * Each call after the first appends behind an HTML separator, so setText("a") then
     * setText("b") gives "a<p><br><hr><p><br>b".
     */
    public void setText(String text) {
    	if (_text != null){
    		_text = _text + "<p><br><hr><p><br>" + text;
    	}else
    		_text = text;
    }

    public List<MimePart> getAttaches() {
    	return _attaches;
    }

    public void setAttaches(List<MimePart> attaches) {
    	_attaches = attaches;
    }

    /**
     * The list is created on the first add; setAttaches replaces it outright.
     */
    public void addAttach(MimePart str) {
    	if (_attaches == null){
    		_attaches = new ArrayList<MimePart>();
    	}
    	_attaches.add(str);
    }

    public List<MimePart> getEmbeddedImages() {
    	return _embeddedImages;
    }

    public void setEmbeddedImages(List<MimePart> _embededImages) {
    	this._embeddedImages = _embededImages;
    }
    
    public void addEmbeddedImage(MimePart str) {
    	if (_embeddedImages == null){
    		_embeddedImages = new ArrayList<MimePart>();
    	}
    	_embeddedImages.add(str);
    }

    public void setSubject(String subject) {
    	_subject = subject;
    }

    public String getSubject() {
        return _subject;
    }

    public void setEmail(String sender) {
    	_email = sender;
    }

    public String getEmail() {
        return _email;
    }

    public void setDate(Date sendDate) {
        _date = sendDate;
    }

    public Date getDate() {
        return _date;
    }

	public void setPersonal(String personal) {
		_personal = personal;
	}
	
	public String getPersonal(){
		return _personal;
	}

    public ArrayList<String> getRecipients(){
        return _recipients;
    }

    /**
     * Appends only the bare address of each recipient. InternetAddress supplies it directly; for
     * other types, the text inside the first "<...>" is taken, so "Name <x>" gives "x". A string
     * without brackets is kept as trimmed. A null array leaves the list unchanged.
     */
    public void setRecipients(Address[] recipients){
        if (recipients != null){
            for (Address add:recipients){
                if (add instanceof InternetAddress) {
                    InternetAddress ia = (InternetAddress) add;
                    _recipients.add(ia.getAddress());
                }else{
                    String addr = add.toString().trim();
                    int start = addr.indexOf("<");
                    if (start >= 0){
                        int end = addr.indexOf(">",start+1);
                        // When no ">" follows "<", the whole trimmed string is kept.
                        if (end > 0){
                            addr = addr.substring(start+1, end).trim();
                        }
                    }
                    _recipients.add(addr);
                }
            }
        }
    }

	public String getMessageId() {
		return _messageId;
	}

	public void setMessageId(String messageId) {
		this._messageId = messageId;
	}
}
