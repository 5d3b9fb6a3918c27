/*
 * Turns HTML into plain text: drops script and style blocks and tags, decodes five entities with
 * &amp; last (so "&amp;lt;" gives "&lt;"), collapses whitespace; null passes through.
 */
package com.torraria.jiandong.tool;

/**
 * 去除HTML标签
 */
public class HtmlUtil {

	public static String filterHtml(String html) {
		if (html == null) {
			return null;
		}
		String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "").replaceAll("<[^>]*>", "");
		text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&");
		return text.replaceAll("\\s+", " ").trim();
	}
}
