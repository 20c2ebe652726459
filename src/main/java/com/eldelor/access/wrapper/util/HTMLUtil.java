package com.eldelor.access.wrapper.util;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Pages that the agent sends to the browser.
 */
public class HTMLUtil {

	/** A form that posts the parameters to the url as soon as the page is loaded. */
	public static StringBuffer formTemplate(String url, HashMap params) {
		StringBuffer sb = new StringBuffer();
		sb.append("\n<form name=pmisso method=\"post\" action=\"" + escapeHtmlAttr(url) + "\">\n");
		for (Iterator it = params.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			sb.append("<input type=\"hidden\" name=\"" + key + "\" value=\"" + escapeHtmlAttr((String) params.get(key)) + "\">\n");
		}
		sb.append("</form>\n");
		sb.append("<script>document.pmisso.submit();</script>\n");
		return sb;
	}

	private static String escapeHtmlAttr(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
