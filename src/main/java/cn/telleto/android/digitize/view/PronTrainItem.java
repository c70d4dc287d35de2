/*
 * A Parcelable pair of word and pronunciation strings, so items can be put into Parcels.
 * writeToParcel and CREATOR must write and read the same fields in the same order.
 */
package cn.telleto.android.digitize.view;

import android.os.Parcel;
import android.os.Parcelable;

public class PronTrainItem implements Parcelable {
	private String word;
	private String pronunciation;

	public String getPronunciation() {
		return pronunciation;
	}

	public String getWord() {
		return word;
	}

	public void setPronunciation(String pronunciation) {
		this.pronunciation = pronunciation;
	}

	public void setWord(String word) {
		this.word = word;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is word, then pronunciation, and createFromParcel reads them back in that same
		// order.
		dest.writeString(word);
		dest.writeString(pronunciation);
	}

	public static final Parcelable.Creator<PronTrainItem> CREATOR = new Parcelable.Creator<PronTrainItem>() {
		public PronTrainItem createFromParcel(Parcel in) {
			PronTrainItem item = new PronTrainItem();
			String w = in.readString();
			String p = in.readString();
			item.setWord(w);
			item.setPronunciation(p);
			return item;
		}

		public PronTrainItem[] newArray(int size) {
			// A negative size is clamped to an empty array instead of throwing.
			return new PronTrainItem[Math.max(size, 0)];
		}
	}; 
}
