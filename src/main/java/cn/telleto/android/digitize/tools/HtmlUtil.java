/*
 * Escapes HTML characters and builds colored markup in which <self> spans are highlighted.
 */
package cn.telleto.android.digitize.tools;

public class HtmlUtil
{

	/**
	 * 转义HTML标签字符，使HTML标签强制输出
	 */
	public static String escapeHtml(String text)
	{
		// Ampersands go first so the entities added by the later steps are not escaped a second
		// time.
		text = text.replaceAll("&", "&amp;");
		text = text.replaceAll("<", "&lt;");
		text = text.replaceAll(">", "&gt;");
		text = text.replaceAll("'", "&apos;");
		text = text.replaceAll("\"", "&quot;");
		return text;
	}
	
	/**
	 * 用指定颜色高亮显示带<self></self>标签的文字
	 */
	public static String buildHighlightHtml(String text, String highlightColor, String otherColor)
	{
		StringBuilder htmlBuilder = new StringBuilder();
		int pos = 0;
		int pos2 = 0;
		while (pos != -1 && pos2 != -1)
		{
			try
			{
				// Each pass takes the first tags of the remaining text. For "a<self>b</self>c",
				// pass one emits "a" and italic "b", and pass two emits "c".
				pos = text.indexOf("<self>");
				pos2 = text.indexOf("</self>");
				if (pos >= 0 && pos < pos2)
				{
					htmlBuilder.append("<font color='" + otherColor + "'>" 
							+ escapeHtml(text.substring(0, pos)) + "</font>");
					htmlBuilder.append("<font color='" + highlightColor + "'><I>" 
							+ escapeHtml(text.substring(pos + "<self>".length(), pos2)) + "</I></font>");
					text = text.substring(pos2 + "</self>".length());
				}
				else
				{
					// With no opening tag before a closing tag, the rest is emitted escaped, tags
					// included.
					htmlBuilder.append("<font color='" + otherColor + "'>" 
							+ escapeHtml(text) + "</font>");
					break;
				}
			}
			catch (Exception e)
			{
				htmlBuilder.append("<font color='" + otherColor + "'>" 
						+ escapeHtml(text) + "</font>");
			}
		}

		return htmlBuilder.toString();
	}	
	
}
