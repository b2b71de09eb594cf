/*
 * Describes one media item queued for download as a row of the download_info table, with columns
 * mapped by xUtils annotations. It carries what lists show (name, image, duration, size), where
 * the file stands (state, progress, length, save path), and the three keys that identify the
 * media. equals and hashCode use only those keys, so a fresh copy matches a stored one in
 * collections. getFileName builds the saved file's name from the same keys.
 */
package com.tellalia.txb.erge.download;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Objects;

/**
 * One video or audio to download, kept in the database. Two infos are equal when they name the
 * same media (vid) in the same root category for the same baby type (0 video, 1 audio), whatever
 * their state or progress.
 */
@Table(name = "download_info")
public class DownloadInfo implements Serializable {

    /**
     * The table's primary key. It is not part of equality, so an unsaved copy still equals its
     * stored row.
     */
    @Column(name = "id", isId = true)
    private long id;
    /**
     * The media's id; together with root_category_id and babyType it identifies the download.
     */
    @Column(name = "vid")
    private int vid;
    @Column(name = "root_category_id")
    private int root_category_id;
    /**
     * 0 for video, 1 for audio; it leads the file name and is part of equality.
     */
    @Column(name = "baby_type")
    private int babyType;
    /**
     * Stored in the table through its enum type; it changes as the download runs and is left out
     * of equality.
     */
    @Column(name = "state")
    private DownloadState state;
    /**
     * Stored as given; the code here does not read it.
     */
    @Column(name = "free")
    private int free;
    @Column(name = "name")
    private String name;
    @Column(name = "image")
    private String image;
    @Column(name = "duration")
    private int duration;
    /**
     * Kept apart from fileLength, which holds the file's byte length as a long.
     */
    @Column(name = "size")
    private int size;
    /** Percent done. */
    @Column(name = "progress")
    private int progress;
    @Column(name = "file_length")
    private long fileLength;
    /**
     * Where the downloaded file is written; nothing here ties it to getFileName.
     */
    @Column(name = "file_save_path")
    private String fileSavePath;

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public int getRoot_category_id() {
        return root_category_id;
    }

    public void setRoot_category_id(int root_category_id) {
        this.root_category_id = root_category_id;
    }

    public int getBabyType() {
        return babyType;
    }

    public void setBabyType(int babyType) {
        this.babyType = babyType;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    /**
     * The same name as VideoItem.getFileName(babyType), so a finished file is found from either.
     */
    public String getFileName() {
        // babyType 0, root category 12 and vid 345 give "0_12_345.mp4". Audio items get the same
        // ".mp4" ending.
        return babyType + "_" + root_category_id + "_" + vid + ".mp4";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof accepts subclasses and rejects null.
        if (!(o instanceof DownloadInfo)) {
            return false;
        }
        DownloadInfo r = (DownloadInfo) o;
        // State, progress, id and path are ignored, so a list's contains or remove finds a record
        // whatever its download has reached.
        return vid == r.vid && root_category_id == r.root_category_id && babyType == r.babyType;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, so equal infos land in the same bucket of a
        // HashSet or HashMap.
        return Objects.hash(vid, root_category_id, babyType);
    }
}
