/*
 * Reads a server configuration XML string in one call to parseXml. Server time, update info and IP
 * go into this object's fields, while notice, logging, DNS, phone-register and Weixin settings are
 * written straight into the SettingsStore singleton. Each tag is looked up by name among all
 * descendants, and only its first match is used. Settings are applied before the update section,
 * which ends early when uptodate is present. Any exception is logged and swallowed, keeping
 * whatever was read up to that point.
 */
package app.dictionary.parser;

import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the values read by parseXml; fields keep their defaults (null, 0, false) when the matching
 * tag is missing, and most other settings go straight into SettingsStore instead.
 */
public class ServerConfigParser {
	/**
	 * Text of the version tag inside newversion; stays null when the reply carries uptodate or
	 * lacks the tag.
	 */
	private String version = null;
	/**
	 * Text of the uptodate tag; when that tag exists, parseXml returns before reading newversion,
	 * so version, url, force, desc and dsdList keep their defaults.
	 */
	private String upToDate = null;
	private boolean force = false;
	/**
	 * Non-empty item texts under newversion/desc, created on the first such item. It stays null
	 * when there are none and is never cleared, so parsing twice on one instance appends to it.
	 */
	private List<String> desc = null;
	private String url = null;
	/**
	 * Set only when servertime passes isNumeric; stays 0 otherwise.
	 */
	private long serverTime = 0;
	/**
	 * Non-empty d texts under newversion/dsd, filled the same lazy way as desc.
	 */
	private List<String> dsdList = null;
	private int flags = 0;
	
	/**
	 * Text of the first ip element anywhere in the document, nested ones included.
	 */
	private String ip = null;

	public List<String> getDesc() {
		return desc;
	}

	public String getIp() {
		return ip;
	}

	public long getServerTime() {
		return serverTime;
	}

	public String getUpToDate() {
		return upToDate;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public boolean isForce() {
		return force;
	}

	/**
	 * The getters only carry data after this runs; a null xml throws inside the try and is only
	 * logged.
	 */
	public void parseXml(String xml) {
		try {
			InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			factory.setIgnoringComments(true);
			factory.setIgnoringElementContentWhitespace(true);
			// Keeps entity references unexpanded; together with the two features below, this stops
			// the parser from pulling in content named by entities.
			factory.setExpandEntityReferences(false);
			// 禁止解析外部实体
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// 解析器不支持时保持默认设置
			}

			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			Element root = doc.getDocumentElement();
			// getElementsByTagName matches at any depth in document order, so a servertime nested
			// elsewhere still counts; only item(0) is read.
			NodeList nodes = root.getElementsByTagName("servertime");
			if (nodes != null && nodes.getLength() > 0) {
				String timeStr = JsonHelper.getNodeText(nodes.item(0));
				if (StringTool.isNumeric(timeStr)) {
					// isNumeric may accept digit strings too long for a long; parseLong then
					// throws, and the outer catch skips every tag after this one.
					serverTime = Long.parseLong(timeStr);
				}
			}

			// Both stay null when no notice element exists, so the comparison below then sees a
			// null new message.
			String noticeMsg = null;
			String noticeUrl = null;
			nodes = root.getElementsByTagName("notice");
			if (nodes != null && nodes.getLength() > 0) {
				Element element = (Element) nodes.item(0);
				NodeList textList = element.getElementsByTagName("text");
				String msg = null;
				if (textList != null && textList.getLength() > 0) {
					msg = JsonHelper.getNodeText(textList.item(0));
				}

				NodeList urlList = element.getElementsByTagName("href");
				String href = null;
				if (urlList != null && urlList.getLength() > 0) {
					href = JsonHelper.getNodeText(urlList.item(0));
				}

				noticeMsg = msg;
				noticeUrl = href;
			}

			SettingsStore preferences = SettingsStore.getInstance();
			String oldNoticeMsg = preferences.getLastNoticeMessage();
			String msg = null;
			// A changed message is recorded as last seen and the stored notice URL is cleared.
			// When the old message equals the new one, msg stays null and the stored notice
			// message is left as it was. Example: old A, new B stores B and clears the URL; old A,
			// new A changes nothing here.
			if (StringTool.isEmptyString(oldNoticeMsg) || !oldNoticeMsg.equals(noticeMsg)) {
				// 服务器公告信息更新了，之前的一律清除为已阅读过!
				preferences.setLastNoticeMessage(noticeMsg);
				preferences.setNoticeUrl("");
				msg = noticeMsg;
			} else if (!oldNoticeMsg.equals(noticeMsg)) {
				msg = noticeMsg;
			}

			if (!StringTool.isEmptyString(msg)) {
				preferences.setNoticeMessage(msg);
			}

			// Runs after the clear above, so a notice that arrives with an href ends with that
			// href stored.
			if (!StringTool.isEmptyString(noticeUrl)) {
				preferences.setNoticeUrl(noticeUrl);
			}

			// 手机号码更新接口是否存在
			nodes = root.getElementsByTagName("mreg");
			// Presence of mreg, whatever its content, sets status 0; its absence sets 1.
			if (nodes != null && nodes.getLength() > 0) {
				preferences.setStatusPhoneRegister(0);
			} else {
				preferences.setStatusPhoneRegister(1);
			}

			nodes = root.getElementsByTagName("mtimes");
			if (nodes != null && nodes.getLength() > 0) {
				String times = JsonHelper.getNodeText(nodes.item(0));
				if (StringTool.isNumeric(times)) {
					int n = Integer.parseInt(times);
					SettingsStore.getInstance().setMarketTimes(n);
				}
			}

			// 发送日志接口版本
			nodes = root.getElementsByTagName("logver");
			if (nodes != null && nodes.getLength() > 0) {
				String ver = JsonHelper.getNodeText(nodes.item(0));
				if (!StringTool.isEmptyString(ver)) {
					preferences.setSendLogVer(ver);
				}
			}

			// 发送日志时间间隔，秒转为毫秒
			nodes = root.getElementsByTagName("loggap");
			if (nodes != null && nodes.getLength() > 0) {
				String gap = JsonHelper.getNodeText(nodes.item(0));
				if (StringTool.isNumeric(gap)) {
					// Seconds to milliseconds, e.g. loggap 30 stores 30000.
					long ms = Long.parseLong(gap) * 1000L;
					preferences.setSendLogGap(ms);
				}
			}

			// 发送日志类型
			nodes = root.getElementsByTagName("logtype");
			if (nodes != null && nodes.getLength() > 0) {
				String type = JsonHelper.getNodeText(nodes.item(0));
				if (!StringTool.isEmptyString(type)) {
					preferences.setSendLogType(type);
				}
			}

			// 是否发送日志
			nodes = root.getElementsByTagName("islog");
			if (nodes != null && nodes.getLength() > 0) {
				String islog = JsonHelper.getNodeText(nodes.item(0));
				if (!StringTool.isEmptyString(islog)) {
					// Only the exact strings OK and FAIL change the flag; any other value leaves
					// the stored setting as it is.
					if ("OK".equals(islog)) {
						preferences.setIsSendLog(true);
					} else if ("FAIL".equals(islog)) {
						preferences.setIsSendLog(false);
					}
				}
			}

			// 是否开启DNS
			nodes = root.getElementsByTagName("dnsenable");
			if (nodes != null && nodes.getLength() > 0) {
				String enable = JsonHelper.getNodeText(nodes.item(0));
				// Unlike islog, any text other than 1, empty included, turns DNS off once the tag
				// is present.
				if ("1".equals(enable)) {
					preferences.setDnsEnable(true);
				} else {
					preferences.setDnsEnable(false);
				}
			}

			nodes = root.getElementsByTagName("stttl");
			if (nodes != null && nodes.getLength() > 0) {
				String sti = JsonHelper.getNodeText(nodes.item(0));
				if (StringTool.isNumeric(sti)) {
					preferences.setSttlTtl(Long.parseLong(sti));
				}
			}

			// 配置更新DNS的时间
			nodes = root.getElementsByTagName("dnsttl");
			if (nodes != null && nodes.getLength() > 0) {
				String dnsttl = JsonHelper.getNodeText(nodes.item(0));
				if (StringTool.isNumeric(dnsttl)) {
					preferences.setDnsttlTime(Long.parseLong(dnsttl));
				}
			}

			// 获取IP地址
			nodes = root.getElementsByTagName("ip");
			if (nodes != null && nodes.getLength() > 0) {
				ip = JsonHelper.getNodeText(nodes.item(0));
			}

			// 微信次数
			nodes = root.getElementsByTagName("wxconf_times");
			if (nodes != null && nodes.getLength() > 0) {
				String wxconf_times = JsonHelper.getNodeText(nodes.item(0));
				if (StringTool.isNumeric(wxconf_times)) {
					preferences.setWeixinTimes(Integer.parseInt(wxconf_times));
				}
			}

			// 微信提示信息
			nodes = root.getElementsByTagName("wxconf_text");
			if (nodes != null && nodes.getLength() > 0) {
				String wxconf_text = JsonHelper.getNodeText(nodes.item(0));
				// Stored without an emptiness check, so an empty tag overwrites the saved text.
				preferences.setWeixinNotice(wxconf_text);
			}

			// 查看是否最新版本
			nodes = root.getElementsByTagName("uptodate");
			// Returning here skips newversion entirely; every setting above has already been
			// written.
			if (nodes != null && nodes.getLength() > 0) {
				upToDate = JsonHelper.getNodeText(nodes.item(0));
				return;
			}

			nodes = root.getElementsByTagName("newversion");
			// With neither uptodate nor newversion present, the update fields keep their defaults.
			if (nodes == null || nodes.getLength() <= 0) {
				return;
			}

			Element newVersionElement = (Element) nodes.item(0);
			// These lookups search only inside the first newversion element.
			nodes = newVersionElement.getElementsByTagName("version");
			if (nodes != null && nodes.getLength() > 0) {
				version = JsonHelper.getNodeText(nodes.item(0));
			}

			nodes = newVersionElement.getElementsByTagName("url");
			if (nodes != null && nodes.getLength() > 0) {
				url = JsonHelper.getNodeText(nodes.item(0));
			}

			nodes = newVersionElement.getElementsByTagName("force");
			// Reset first so force is false unless this reply's force text is exactly 1.
			force = false;
			if (nodes != null && nodes.getLength() > 0) {
				String f = JsonHelper.getNodeText(nodes.item(0));
				if ("1".equals(f)) {
					force = true;
				}
			}

			nodes = newVersionElement.getElementsByTagName("desc");
			if (nodes != null && nodes.getLength() > 0) {
				Element descElement = (Element) nodes.item(0);
				nodes = descElement.getElementsByTagName("item");
				if (nodes != null && nodes.getLength() > 0) {
					// Empty or null item texts are skipped, so desc stays null when every item is
					// empty.
					for (int i = 0; i < nodes.getLength(); i++) {
						String text = JsonHelper.getNodeText(nodes.item(i));
						if (text != null && text.length() > 0) {
							if (desc == null) {
								desc = new ArrayList<String>();
							}
							desc.add(text);
						}
					}
				}
			}

			nodes = newVersionElement.getElementsByTagName("dsd");
			if (nodes != null && nodes.getLength() > 0) {
				Element dsdElement = (Element) nodes.item(0);
				nodes = dsdElement.getElementsByTagName("d");
				if (nodes != null && nodes.getLength() > 0) {
					for (int i = 0; i < nodes.getLength(); i++) {
						// Same filtering as desc: only non-empty d texts are kept, in document
						// order.
						String dsdWord = JsonHelper.getNodeText(nodes.item(i));
						if (dsdWord != null && dsdWord.length() > 0) {
							if (dsdList == null) {
								dsdList = new ArrayList<String>();
							}
							dsdList.add(dsdWord);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure ends parsing here; fields and settings written before it stay as they
			// are.
			Logger.error("parser dicthome", e);
		}
	}
}
