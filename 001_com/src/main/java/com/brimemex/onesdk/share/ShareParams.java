/*
 * Holds the data for one share request and is filled only through the nested Builder. The Builder
 * constructor supplies the platform and title, and one of three builder methods sets the content
 * fields and the share type that the platform classes switch on. build copies every builder field
 * into a new object, so changing the builder later does not alter objects already built.
 */
package com.brimemex.onesdk.share;

import com.tortatix.sdk.core.Proguard;

/**
 * <pre>
 *     desc   : 分享参数
 * </pre>
 */
public class ShareParams implements Proguard {


    /**
     * The platform share classes handle only these three values. Any other type, including the
     * default 0 left when no builder method was called, produces no share and no callback.
     */
    public static final int SHARE_WAY_TEXT = 1;//分享文字
    public static final int SHARE_WAY_PIC = 2;//分享图片
    public static final int SHARE_WAY_WEBPAGE = 3;//分享网页
    private String mTitle;
    private String mTitleUrl;
    private String mContent;
    private String mUrlLink;
    private String mImageUrl;
    private String mImagePath;
    private SharePlatform mShareTo;
    private int mShareType;

    public String getTitle() {
        return mTitle;
    }

    public String getTitleUrl() {
        return mTitleUrl;
    }

    public String getContent() {
        return mContent;
    }

    public String getUrlLink() {
        return mUrlLink;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public SharePlatform getShareTo() {
        return mShareTo;
    }

    public int getShareType() {
        return mShareType;
    }


    public static class Builder implements Proguard {

        private String mTitle;
        private String mTitleUrl;
        private String mContent;
        private String mUrlLink;
        private String mImageUrl;
        private String mImagePath;
        private SharePlatform mShareTo;
        private int mShareType;
        public Builder(SharePlatform shareTo, String title, String titleUrl) {
            mShareTo = shareTo;
            mTitle = title;
            mTitleUrl = titleUrl;
        }

        /**
         * Each of the three methods overwrites the share type, so the last one called wins, but
         * fields set by an earlier call remain. For example, shareLinkBuilder followed by
         * shareTextBuilder gives type 1, and build still copies the earlier link and image path.
         */
        public Builder shareTextBuilder(String content) {
            this.mContent = content;
            this.mShareType = SHARE_WAY_TEXT;
            return this;
        }

        public Builder shareImageBuilder(String content, String imagePath) {
            this.mContent = content;
            this.mImagePath = imagePath;
            this.mShareType = SHARE_WAY_PIC;
            return this;
        }

        public Builder shareLinkBuilder(String urlLink, String content, String imagePath) {
            this.mUrlLink = urlLink;
            this.mContent = content;
            this.mImagePath = imagePath;
            this.mShareType = SHARE_WAY_WEBPAGE;
            return this;
        }


        /**
         * No field is checked, so null content, paths or platform pass through unchanged.
         */
        public ShareParams build(){
            ShareParams shareParams = new ShareParams();
            shareParams.mTitle =  mTitle;
            shareParams.mTitleUrl = mTitleUrl;
            shareParams.mContent = mContent;
            shareParams.mUrlLink = mUrlLink;
            shareParams.mImageUrl = mImageUrl;
            shareParams.mImagePath = mImagePath;
            shareParams.mShareTo = mShareTo;
            shareParams.mShareType = mShareType;
            return shareParams;
        }


    }
}
