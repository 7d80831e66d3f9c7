/*
 * Plain entity for one cached row: a Long key plus string and Long columns, each with a getter and
 * setter. DataCacheDao inserts, loads and updates rows through these accessors and the full
 * constructor.
 */
package com.dorridex.marklib.cache.greendao;

/**
 * Entity mapped to table DATA_CACHE.
 */
public class DataCache {

    /**
     * Holds null until the row is inserted. The DAO test inserts with a null id and gets the
     * assigned key back from insert.
     */
    private Long id;
    private String dataId;
    private String type;
    private String contentKey;
    private String content;
    /**
     * Both time columns are boxed Longs so they can hold null. The DAO test stores a null
     * updateTime and reads null back, not zero.
     */
    private Long createTime;
    private Long updateTime;
    private String description;

    public DataCache() {
    }

    /**
     * Builds an entity holding only the key; every other column stays null.
     */
    public DataCache(Long id) {
        this.id = id;
    }

    /**
     * The argument order follows the field order above. Callers pass null for any column they
     * leave empty, as the DAO test does for content and both times.
     */
    public DataCache(Long id, String dataId, String type, String contentKey, String content, Long createTime,
            Long updateTime, String description) {
        this.id = id;
        this.dataId = dataId;
        this.type = type;
        this.contentKey = contentKey;
        this.content = content;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContentKey() {
        return contentKey;
    }

    public void setContentKey(String contentKey) {
        this.contentKey = contentKey;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
