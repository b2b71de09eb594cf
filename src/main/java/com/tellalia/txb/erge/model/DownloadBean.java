/*
 * Groups a list of DownloadInfo records under one item type, media type and root category, with an
 * optional cover image and category name. Identity rests only on those three ints: equals and
 * hashCode both read them, so two beans with different lists, images or names still compare equal,
 * which matters when beans go into sets or serve as map keys. getTotalSize walks the list to
 * report the combined file length of its entries.
 */
package com.tellalia.txb.erge.model;

import com.tellalia.txb.erge.download.DownloadInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 下载对象
 */
public class DownloadBean implements Serializable {
    /**
     * 播放item类型
     */
    public static final String ITEM_TYPE = "itemType";

    /**
     * 顶部
     */
    public static final int DOWNLOAD_UNFINISH_ALL = -1;

    /**
     * 离线
     */
    public static final int DOWNLOAD_FINISH_ALL= -2;

    /**
     * 本类
     */
    public static final int DOWNLOAD_FINISH_CATEGORY = 3;

    /**
     * Three shared string keys; nothing in this class reads them.
     */
    public static final String DOWNLOAD_BEAN = "download_bean";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";

    private int itemType; //封面种类
    private int mediaType; //0 ：视频 1：音频
    private int root_category_id;

    private String image;
    private String categoryName;

    private List<DownloadInfo> downloadInfoList;

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show up
     * here; image and categoryName stay null until their setters run.
     */
    public DownloadBean(int itemType, int mediaType, int root_category_id, List<DownloadInfo> downloadInfoList) {
        this.itemType = itemType;
        this.mediaType = mediaType;
        this.root_category_id = root_category_id;
        this.downloadInfoList = downloadInfoList;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getRoot_category_id() {
        return root_category_id;
    }

    public void setRoot_category_id(int root_category_id) {
        this.root_category_id = root_category_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<DownloadInfo> getDownloadInfoList() {
        return downloadInfoList;
    }

    public void setDownloadInfoList(List<DownloadInfo> downloadInfoList) {
        this.downloadInfoList = downloadInfoList;
    }

    @Override
    public int hashCode() {
        // Joins the three ints as decimal text and parses the result as one number, e.g. itemType
        // 3, mediaType 0 and root_category_id 12 give "3012", so 3012; equal beans always build
        // the same text and so the same hash.
        long f = Long.parseLong("" + itemType + mediaType + root_category_id);
        // Folds the high 32 bits into the low 32 before narrowing to int.
        return (int)(f^(f>>>32));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof DownloadBean)) {
            return false;
        }
        DownloadBean r = (DownloadBean)o;

        // The list, image and category name take no part in equality.
        return (itemType == r.itemType)
                && mediaType == r.mediaType
                && root_category_id == r.root_category_id;
    }

    public long getTotalSize(){
        long totalSize = 0l;
        // A null list counts as zero bytes, the same as an empty one.
        if(downloadInfoList != null){
            for(int i = 0;i < downloadInfoList.size();i++){
                totalSize += (downloadInfoList.get(i).getFileLength());
            }
        }
        return totalSize;
    }
}
