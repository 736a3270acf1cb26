/*
 * Stand-in for ShareSDK's Platform: share checks that the parameters hold what the share type
 * needs (text, an existing image file, a url) and reports onComplete, onError or onCancel from
 * another thread. Nothing is posted anywhere.
 */
package cn.sharesdk.framework;

import java.io.File;
import java.util.HashMap;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** There is no client app to sign in through here, so the setting changes nothing. */
    public void SSOSetting(boolean disable) {
    }

    public void share(final ShareParams sp) {
        // The cancel outcome is fixed when share is called, from ShareSDK.takeCancelNextShare, and
        // it wins over the parameter check below. In the real SDK, onCancel comes when the user
        // backs out of the platform's share screen.
        final boolean cancel = ShareSDK.takeCancelNextShare();
        final PlatformActionListener l = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (cancel) {
                    l.onCancel(Platform.this, ACTION_SHARE);
                    return;
                }
                String missing = check(sp);
                if (missing != null) {
                    l.onError(Platform.this, ACTION_SHARE, new Exception(missing));
                } else {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        }, "share-" + name).start();
    }

    /** What the share type lacks, or null when it can be shared. */
    private static String check(ShareParams sp) {
        switch (sp.getShareType()) {
            case SHARE_TEXT:
                return isEmpty(sp.getText()) ? "text is empty" : null;
            case SHARE_IMAGE:
                if (isEmpty(sp.getImagePath())) {
                    return "image path is empty";
                }
                return new File(sp.getImagePath()).isFile() ? null : "image not found: " + sp.getImagePath();
            case SHARE_WEBPAGE:
                if (isEmpty(sp.getUrl())) {
                    return "url is empty";
                }
                if (!isEmpty(sp.getImagePath()) && !new File(sp.getImagePath()).isFile()) {
                    return "image not found: " + sp.getImagePath();
                }
                return null;
            default:
                return "unknown share type: " + sp.getShareType();
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static class ShareParams {
        private String text;
        private String imagePath;
        private String url;
        private int shareType;

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public int getShareType() {
            return shareType;
        }
    }
}
