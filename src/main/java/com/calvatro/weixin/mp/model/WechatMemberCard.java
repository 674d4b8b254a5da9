/*
 * Holds card data: seven required display values marked @NotNull, then three optional name and URL
 * pairs and two optional name, URL and tips groups. It is a plain Serializable bean with a getter
 * and setter per field and no logic of its own. The @NotNull checks only act when a Bean
 * Validation validator is run on an instance, for example through @Valid, and they reject null but
 * let an empty string through.
 */
package com.calvatro.weixin.mp.model;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

/**
 * Fields are private and reached only through the accessors below, none of which copies, trims or
 * checks its value.
 */
public class WechatMemberCard implements Serializable {


    /**
     * Required; the message text is what a validator reports when logUrl is null, and each
     * required field below follows the same pattern.
     */
    @NotNull(message = "logUrl is null")
    private String logUrl;

    @NotNull(message = "brandName is null")
    private String brandName;

    @NotNull(message = "color is null")
    private String color;

    @NotNull(message = "title is null")
    private String title;

    @NotNull(message = "description is null")
    private String description;

    @NotNull(message = "prerogative is null")
    private String prerogative;

    /**
     * The fieldN name and URL pairs are independent optional values; nothing here ties a name to
     * its URL, so one can be set without the other.
     */
    private String field1Name;

    private String field1Url;

    private String field2Name;

    private String field2Url;

    private String field3Name;

    private String field3Url;

    /**
     * Each customCell group has a name, URL and tips; as with the fieldN pairs, no field of a
     * group requires the others.
     */
    private String customCell1Name;

    private String customCell1Url;

    private String customCell1Tips;

    private String customCell2Name;

    private String customCell2Url;

    private String customCell2Tips;


    /**
     * Required like the first six fields although declared after the optional ones; the order of
     * fields here has no effect on validation.
     */
    @NotNull(message = "backGroundPicUrl is null")
    private String backGroundPicUrl;


    /**
     * Accessors follow JavaBean naming, which lets binding libraries such as fastjson or Spring
     * map properties like logUrl and backGroundPicUrl onto these fields.
     */
    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrerogative() {
        return prerogative;
    }

    public void setPrerogative(String prerogative) {
        this.prerogative = prerogative;
    }

    public String getField1Name() {
        return field1Name;
    }

    public void setField1Name(String field1Name) {
        this.field1Name = field1Name;
    }

    public String getField1Url() {
        return field1Url;
    }

    public void setField1Url(String field1Url) {
        this.field1Url = field1Url;
    }

    public String getField2Name() {
        return field2Name;
    }

    public void setField2Name(String field2Name) {
        this.field2Name = field2Name;
    }

    public String getField2Url() {
        return field2Url;
    }

    public void setField2Url(String field2Url) {
        this.field2Url = field2Url;
    }

    public String getField3Name() {
        return field3Name;
    }

    public void setField3Name(String field3Name) {
        this.field3Name = field3Name;
    }

    public String getField3Url() {
        return field3Url;
    }

    public void setField3Url(String field3Url) {
        this.field3Url = field3Url;
    }

    public String getCustomCell1Name() {
        return customCell1Name;
    }

    public void setCustomCell1Name(String customCell1Name) {
        this.customCell1Name = customCell1Name;
    }

    public String getCustomCell1Url() {
        return customCell1Url;
    }

    public void setCustomCell1Url(String customCell1Url) {
        this.customCell1Url = customCell1Url;
    }

    public String getCustomCell1Tips() {
        return customCell1Tips;
    }

    public void setCustomCell1Tips(String customCell1Tips) {
        this.customCell1Tips = customCell1Tips;
    }

    public String getCustomCell2Name() {
        return customCell2Name;
    }

    public void setCustomCell2Name(String customCell2Name) {
        this.customCell2Name = customCell2Name;
    }

    public String getCustomCell2Url() {
        return customCell2Url;
    }

    public void setCustomCell2Url(String customCell2Url) {
        this.customCell2Url = customCell2Url;
    }

    public String getCustomCell2Tips() {
        return customCell2Tips;
    }

    public void setCustomCell2Tips(String customCell2Tips) {
        this.customCell2Tips = customCell2Tips;
    }

    public String getBackGroundPicUrl() {
        return backGroundPicUrl;
    }

    public void setBackGroundPicUrl(String backGroundPicUrl) {
        this.backGroundPicUrl = backGroundPicUrl;
    }
}
