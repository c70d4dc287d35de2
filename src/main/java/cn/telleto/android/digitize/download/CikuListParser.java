/*
 * Parses a pack-list XML string with SAX into DownloadInfo entries and sets each entry's download
 * flag from local files, saved settings and running tasks. parseList sets up per-call state and
 * registers this object as the content handler. startElement clears the text buffer and opens a
 * new DownloadInfo at each item, characters accumulates text, and endElement stores the buffered
 * text into the current entry by tag name. At each closing item tag the entry is classified,
 * appended to the caller's list and released. The fields hold per-parse state, so one instance
 * should run one parse at a time.
 */
package cn.telleto.android.digitize.download;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.StringTool;

import common.app.android.core.storage.DictConfig;
import app.dao.DownloadDao;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CikuListParser extends DefaultHandler {
    /**
     * Text since the most recent start tag; endElement uses it only through currTag, which is
     * cleared after every end tag.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    /**
     * Caller-owned list that receives each finished item; entries added before a parse error stay
     * in it.
     */
    private List<DownloadInfo> lst;
    /**
     * Deletion key and switch read from DictConfig on each parseList call, used only for .dict
     * entries whose saved setting is non-empty.
     */
    private String delKey;
    private boolean delFlag;
    /**
     * Entry under construction between the item start and end tags; null outside an item, so a
     * field tag outside one throws and parseList returns "error".
     */
    private DownloadInfo downloadInfo;
    /**
     * Name of the last opened element; reset to null after each end tag so the closing item tag
     * does not reapply the last child's value.
     */
    private String currTag;

    /**
     * Returns "error" when encoding, parser setup or parsing throws, including exceptions thrown
     * from endElement, and null otherwise; the value of a cmd5 element is read with getCmd5, not
     * from this return.
     */
    public String parseList(String xmls, List<DownloadInfo> lst) {
        String cmd5 = null;
        try {
            delKey = DictConfig.getDelKey();
            delFlag = DictConfig.getDelFlag();
            this.lst = lst;
            // 把要解析的xml 交给分析器解析
            ByteArrayInputStream in = new ByteArrayInputStream(xmls.getBytes("UTF-8"));
            // 实例化搜素的工厂
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(this);
            // 不解析外部实体
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // Parsing is synchronous: every callback, including the file deletions in endElement,
            // has run when this returns.
            reader.parse(new InputSource(in));
        } catch (Exception e) {
            cmd5 = "error";
            Logger.error("newCikuListParser", e);
        }
        return cmd5;
    }

    /**
     * Holds the text of the last cmd5 element seen; it is kept across calls and not reset by
     * parseList.
     */
    private String cmd5 = null;

    public String getCmd5() {
        return cmd5;
    }

    public void setCmd5(String cmd5) {
        this.cmd5 = cmd5;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one text node in several chunks, so text is appended rather than
        // assigned.
        this.stringBuilder.append(ch, start, length);
        super.characters(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Tag-to-field mapping as coded: package to fileId, id to state (parsed as int, so
        // non-numeric text aborts the parse), ver to version, size to extension, summary to durl,
        // dsd to sliceIds, durl to md5 plus fileName and packageName.
        String value = stringBuilder.toString();
        if ("cmd5".equals(currTag)) {
            setCmd5(value);
        } else if ("package".equals(currTag)) {
            downloadInfo.setFileId(value);
        } else if ("id".equals(currTag)) {
            downloadInfo.setState(Integer.parseInt(value));
        } else if ("ver".equals(currTag)) {
            downloadInfo.setVersion(value);
        } else if ("size".equals(currTag)) {
            downloadInfo.setExtension(value);
        } else if ("summary".equals(currTag)) {
            downloadInfo.setDurl(value);
        } else if ("dsd".equals(currTag)) {
            // dsd holds a JSON array of strings appended to sliceIds; malformed JSON is logged and
            // the item is still kept.
            try {
                JSONArray array = new JSONArray(value);
                for (int i = 0; i < array.length(); i++) {
                    downloadInfo.sliceIds.add(array.getString(i));
                }
            } catch (JSONException e) {
                Logger.error("NewCikuListParser", e);
            }
        } else if ("durl".equals(currTag)) {
            downloadInfo.setMd5(value);
            // For a durl of a/b/pack1.dict, fileName becomes ".dict" and packageName "pack1"; a
            // value without a dot throws and ends the parse with "error". The durl tag must come
            // before the item closes, since packageName keys every lookup below.
            String extension = value.substring(value.lastIndexOf("."), value.length());
            String packageName = value.substring((value.lastIndexOf("/") + 1), value.lastIndexOf("."));
            downloadInfo.setFileName(extension);
            downloadInfo.setPackageName(packageName);
        }

        // Classification combines two paths for the entry (the true and false variants from
        // FileStorage), the value saved under packageName in SettingsStore, and the application's
        // map of running DownloadManager tasks keyed by packageName.
        if (qName.equals("item")) {
            File os = new File(FileStorage.getDownloadedFilePath(downloadInfo, true));
            File od = new File(FileStorage.getDownloadedFilePath(downloadInfo, false));
            String herplace = SettingsStore.getInstance().getString2(downloadInfo.packageName, "");
            DigitizeApplication app = DigitizeApplication.getInstance();
            Map<String, DownloadManager> tasks = app.getDownloadTasks();
            // Flag 7: the false-variant file exists and nothing is saved for the package. A
            // running task is stopped and unregistered, the app marked not ready and the pack's
            // slice records deleted; in every case the true-variant file is then removed.
            if (od.exists() && StringTool.isEmptyString(herplace)) {
                // 如果对应的dat文件存在，并且里面da_合并完成,并且herplace值为空，就删除dat以为的所有分片
                DownloadManager task = tasks.get(downloadInfo.packageName);
                if (task != null) {
                    task.stop();
                    tasks.remove(downloadInfo.packageName);
                    app.setDownloadTasks(tasks);
                    app.setAppReady(false);
                    DownloadDao.deletePackSlices(downloadInfo.packageName);
                }
                File dat = new File(FileStorage.getDownloadedFilePath(downloadInfo, true));
                if (dat.exists()) {
                    dat.delete();
                }
                downloadInfo.flag = "7";
            } else if (StringTool.isEmptyString(herplace)) {
                // Flag 3 when a partial file exists, no task runs and the DAO reports valid sizes;
                // otherwise the partial file and slice records are dropped and the flag is 0.
                if (os.exists() && null == tasks.get(downloadInfo.packageName)) {
                    int finishedSize = DownloadDao.getFinishedSize(downloadInfo.packageName);
                    long totalSize = DownloadDao.getTotalSize(downloadInfo.packageName);
                    if (finishedSize >= 0 && totalSize > 0) {
                        // retryCount is 2 plus 98% of the finished percentage: 50 of 100 gives 2 +
                        // (int)(50 * 0.98) = 51, so it runs from 2 to 100 while finished does not
                        // exceed total.
                        downloadInfo.retryCount = 2 + (int) (finishedSize * 100F / totalSize * 0.98);
                        downloadInfo.flag = "3";
                    } else {
                        downloadInfo.flag = "0";
                        os.delete();
                        DownloadDao.deletePackSlices(downloadInfo.packageName);
                    }
                } else if (null != tasks.get(downloadInfo.packageName)) {
                    int finishedSize = DownloadDao.getFinishedSize(downloadInfo.packageName);
                    long totalSize = DownloadDao.getTotalSize(downloadInfo.packageName);
                    if (finishedSize >= 0 && totalSize > 0) {
                        downloadInfo.retryCount = 2 + (int) (finishedSize * 100F / totalSize * 0.98);
                    } // 避免除数为0
                    downloadInfo.flag = "1";
                } else if (!os.exists() && null == tasks.get(downloadInfo.packageName)) {
                    downloadInfo.flag = "0";
                }
            } else {
                if (".dict".equals(downloadInfo.fileName)) {
                    if (herplace.equalsIgnoreCase(delKey) && delFlag) {
                        downloadInfo.flag = "9";
                    }
                } else if (".audio".equals(downloadInfo.fileName)) {
                    downloadInfo.flag = "9";
                }
            }
            lst.add(downloadInfo);
            // Cleared so stray field tags after this item cannot modify the entry already in lst.
            downloadInfo = null;
        }
        currTag = null;
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Each start tag discards buffered text, so whitespace between elements never leaks into a
        // value.
        stringBuilder.setLength(0);
        if (qName.equals("item")) {
            downloadInfo = new DownloadInfo();
            // sliceIds is created here because the dsd branch appends to it without a null check.
            downloadInfo.sliceIds = new ArrayList<String>();
        }
        this.currTag = qName;

        super.startElement(uri, localName, qName, attributes);
    }
}
