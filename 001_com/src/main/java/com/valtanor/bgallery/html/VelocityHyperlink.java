/*
 * Turns a "text|url" string into an HTML anchor for templates.
 */
package com.valtanor.bgallery.html;

public class VelocityHyperlink {
	private String text = "";
	private String url = "";
	
	public VelocityHyperlink(String rawLink) {
		// Limit -1 keeps empty pieces, so only a string with exactly one bar sets both fields;
		// otherwise both stay empty.
		String[] pieces = rawLink.split("\\|", -1);
		if (pieces.length == 2) {
			text = pieces[0];
			url = pieces[1];
		}
	}
	
	public String toString() {
		return "<a href=\"" + url + "\">" + text + "</a>";
	}
	
	public String getText() {
		return text;
	}
	
	public String getURL() {
		return url;
	}
}
