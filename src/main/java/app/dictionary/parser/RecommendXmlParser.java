/*
 * Parses a recommendation XML feed into RecommendItem objects. The first status element must read
 * OK, the text of the first id element is stored as the recommend version in SettingsStore when
 * non-empty, and the children of each recommend element fill one item by tag name. A bad status
 * returns null; otherwise the result is a list that may be empty, or partial after an error.
 */
package app.dictionary.parser;

import cn.telleto.android.digitize.recommend.RecommendItem;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class RecommendXmlParser {

    public static List<RecommendItem> parseRecommendations(String xmlText) {
        List<RecommendItem> recommendItems = new ArrayList<RecommendItem>();
        try {
            // A null xmlText throws here and, once caught below, yields an empty list.
            java.io.InputStream sbs = new ByteArrayInputStream(xmlText.getBytes("UTF-8"));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setIgnoringComments(true);
            // 是否忽略元素内容中的空白
            factory.setIgnoringElementContentWhitespace(true);
            // With expansion off, entity references stay as separate nodes, which
            // JsonHelper.getNodeText turns into characters.
            factory.setExpandEntityReferences(false);
            // 禁止加载外部实体；部分解析器不支持这些特性
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            // 解析XML文档
            Document document = builder.parse(sbs);
            // 得到XML文档的根节点
            org.w3c.dom.Element root = document.getDocumentElement();
            // getElementsByTagName searches all descendants, not only the root's direct children,
            // and only the first status element counts.
            org.w3c.dom.NodeList statusNodes = root.getElementsByTagName("status");
            String statusValue = statusNodes != null && statusNodes.getLength() > 0 ? JsonHelper.getNodeText(statusNodes.item(0)) : null;
            if (!"OK".equals(statusValue)) {
                return null;
            }

            org.w3c.dom.NodeList versionNode = root.getElementsByTagName("id");
            if (versionNode != null && versionNode.getLength() > 0) {
                String recommendVer = JsonHelper.getNodeText(versionNode.item(0));
                if (!StringTool.isEmptyString(recommendVer)) {
                    // The version is saved before any item is read, so it is stored even when
                    // parsing fails later.
                    SettingsStore.getInstance().setRecommendVer(recommendVer);
                }
            }

            org.w3c.dom.NodeList recommendNodes = root.getElementsByTagName("recommend");

            if (recommendNodes == null || recommendNodes.getLength() <= 0) {
                return recommendItems;
            }

            // 遍历recommend节点
            for (int i = 0; i < recommendNodes.getLength(); i++) {
                // Child nodes include whitespace text nodes, whose names match no tag and are
                // ignored. A recommend element with no children at all is skipped, while one with
                // only whitespace still adds an item with default fields.
                org.w3c.dom.NodeList detailNode = recommendNodes.item(i).getChildNodes();
                if (detailNode == null || detailNode.getLength() <= 0) {
                    continue;
                }
                RecommendItem operationUnit = new RecommendItem();
                for (int j = 0; j < detailNode.getLength(); j++) {
                    org.w3c.dom.Node currentNode = detailNode.item(j);
                    if ("number".equals(currentNode.getNodeName())) {
                        // A non-numeric number throws NumberFormatException, which ends the whole
                        // loop: items already added are returned and this one is dropped.
                        operationUnit.number = Integer.parseInt(JsonHelper.getNodeText(currentNode));
                    } else if ("name".equals(currentNode.getNodeName())) {
                        operationUnit.name = JsonHelper.getNodeText(currentNode);
                    } else if ("version".equals(currentNode.getNodeName())) {
                        operationUnit.version = JsonHelper.getNodeText(currentNode);
                    } else if ("size".equals(currentNode.getNodeName())) {
                        operationUnit.size = JsonHelper.getNodeText(currentNode);
                    } else if ("picture".equals(currentNode.getNodeName())) {
                        operationUnit.pictureUrl = JsonHelper.getNodeText(currentNode);
                        // pictureHash is derived from the URL through StringTool.md5String and is
                        // set only together with pictureUrl.
                        operationUnit.pictureHash = StringTool.md5String(operationUnit.pictureUrl);
                    } else if ("summary".equals(currentNode.getNodeName())) {
                        operationUnit.summary = JsonHelper.getNodeText(currentNode);
                    } else if ("detail".equals(currentNode.getNodeName())) {
                        operationUnit.detail = JsonHelper.getNodeText(currentNode);
                    } else if ("developer".equals(currentNode.getNodeName())) {
                        operationUnit.developer = JsonHelper.getNodeText(currentNode);
                    } else if ("downloadurl".equals(currentNode.getNodeName())) {
                        operationUnit.downloadUrl = JsonHelper.getNodeText(currentNode);
                    }
                }
                recommendItems.add(operationUnit);
            }
        } catch (Exception e) {
            Logger.error("OperationRecommend", e);
        }
        return recommendItems;
    }

}
