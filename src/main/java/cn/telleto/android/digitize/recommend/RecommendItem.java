package cn.telleto.android.digitize.recommend;

/**
 * One recommended app from the recommend list XML; RecommendXmlParser fills the fields.
 */
public class RecommendItem {
	/**
	 * No checks are made here; a field that is never set stays 0 or null.
	 */
	public int number;
	public String name;
	public String version;
	public String size;
	public String pictureUrl;
	public String pictureHash;
	public String summary;
	public String detail;
	public String developer;
	public String downloadUrl;
}
