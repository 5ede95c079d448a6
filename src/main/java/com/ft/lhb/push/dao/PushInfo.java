package com.ft.lhb.push.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable push message passed between receivers under the "push" extra; the field order written
 * in writeToParcel must match the read order in the Parcel constructor.
 */
public class PushInfo implements Parcelable {

    /**
     *
     * 类型
     */
    private int type;
    /**
     *
     * 简单描述
     */
    private String description;

    private String title;
    /**
     *
     * 消息内容
     */
    private String content;

    /**
     * 链接内容
     */
    private String url;
    /**
     *
     * 图片
     */
    private String image;

    private String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
    public PushInfo() {
        super();
    }


    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Declared with a raw Creator, so createFromParcel and newArray return Object and delegate to
     * the typed helpers below.
     */
    public static final Parcelable.Creator<PushInfo> CREATOR = new Creator() {
        public PushInfo parseInfo(Parcel source) {

            return new PushInfo(source);

        }

        @Override
        public Object createFromParcel(Parcel source) {
            return parseInfo(source);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        public PushInfo[] createArray(int size) {
            return new PushInfo[size];
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: type, description, title,
     * content, url, image, action. Adding a field means changing both methods at the same
     * position.
     */
    protected PushInfo(Parcel source) {
        type = source.readInt();
        description = source.readString();
        title = source.readString();
        content = source.readString();
        url = source.readString();
        image = source.readString();
        action = source.readString();

    }

    /**
     * Any string field may be null; Parcel.writeString and readString carry null through
     * unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(image);
        dest.writeString(action);

    }
}
