/*
 * Bundles everything one share needs and makes it Parcelable so it can travel in an Intent.
 * writeToParcel and CREATOR must use the same order: the seven strings in field order, then the
 * bitmap. A new field has to be added at the same position in both. Fields are public, so the
 * getters and setters are not the only way in.
 */
package com.obrabex.apps.guimiquan.share;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a share sends: title, text, picture (url or loaded bitmap), the page it links to, the topic
 * it belongs to, a text meant for Sina only and the id used when reporting the share. Passed to
 * SinaShareTransparentActivity as an extra, after ShareTo has stored the bitmap and cleared it.
 */
public class ShareParam implements Parcelable {

	public static final Creator<ShareParam> CREATOR = new Creator<ShareParam>() {
		@Override
		public ShareParam createFromParcel(Parcel in) {
			// Filled field by field after the default constructor, since the class declares no
			// constructor of its own.
			ShareParam param = new ShareParam();
			param.title = in.readString();
			param.content = in.readString();
			param.imgUrl = in.readString();
			param.targetUrl = in.readString();
			param.topicName = in.readString();
			param.sinaContent = in.readString();
			param.mtaId = in.readString();
			// Read last because it is written last; the Bitmap class loader resolves the parcelled
			// type.
			param.img = in.readParcelable(Bitmap.class.getClassLoader());
			return param;
		}

		@Override
		public ShareParam[] newArray(int size) {
			return new ShareParam[size];
		}
	};

	public String title;
	public String content;
	public String imgUrl;
	public String targetUrl;
	/**
	 * Parcelled with the strings, so the whole image goes into the parcel.
	 */
	public Bitmap img;
	public String topicName;
	public String sinaContent;
	public String mtaId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public Bitmap getImg() {
		return img;
	}

	public void setImg(Bitmap img) {
		this.img = img;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getSinaContent() {
		return sinaContent;
	}

	@Override
	public int describeContents() {
		// 0: the contents hold no file descriptors that need marking.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Strings may be null; writeString and readString keep null as null.
		out.writeString(title);
		out.writeString(content);
		out.writeString(imgUrl);
		out.writeString(targetUrl);
		out.writeString(topicName);
		out.writeString(sinaContent);
		out.writeString(mtaId);
		// A null img writes a null marker that readParcelable turns back into null.
		out.writeParcelable(img, flags);
	}
}
