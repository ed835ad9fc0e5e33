/*
 * Enum of five message categories, each carrying an int value from 1 to 5 in declaration order,
 * with a lenient parser from free text.
 */
package com.seltania.android.free.activities.alerts;

public enum MessageCategory {
	METALS (1),
	CURRENCY (2),
	MARKET (3),
	LONDONFIX (4), 
	NEWS (5);
	
	private int value;

	MessageCategory(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	public static MessageCategory fromString(String val) {
		try {
			String msgStr;
		    if (val == null)
		    	return METALS;
		    
		    msgStr = val.toUpperCase();
		    int msgtype = 0;
		    
		    // Substrings are tested in this order and the first hit wins, so LONDON METALS maps to
		    // METALS; null or no match also yields METALS.
		    if (msgStr.contains("METALS")) {
		    	msgtype = 1;
		    } else if (msgStr.contains("CURRENCY")) {
		    	msgtype = 2;
		    } else if (msgStr.contains("MARKET")) {
		    	msgtype = 3;
		    } else if (msgStr.contains("LONDON")) {
		    	msgtype = 4;
		    } else if (msgStr.contains("NEWS")) {
		    	msgtype = 5;
		    }
		    	
		    switch (msgtype) {
		    case 1:
		    	return METALS;
		    case 2: 
		    	return CURRENCY;
		    case 3:
		    	return MARKET;
		    case 4:
		    	return LONDONFIX;
		    case 5:
		    	return NEWS;
		    default:
		    	return METALS;
		    }
		} catch (NumberFormatException e) {
			return METALS;
		}
	}
}
