/*
 * Carries the options for opening a web page screen from one component to another as a Parcelable.
 * These options are the header visibility, orientation, title, url, an identifier, extra
 * parameters as a JSON string, login state and three display flags. The parcel constructor and
 * writeToParcel must read and write the same fields in the same order. The shorter public
 * constructors leave the three display flags false, and the six-argument one stores an empty
 * identifier.
 */
package com.kr.libcommon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 表示要打开的 WebView 的各种属性的数据类
 */
public class WebViewInfo implements Parcelable {

    private int headVisibility;
    private int orientation;
    /**
     * Every constructor overwrites this initial empty string with the title argument, so a null
     * title leaves the field null.
     */
    private String webViewTitle = "";
    private String url;
    private String identifier; // 标识字段
    private String otherParamsJson; // 其他扩展参数的 json 字符串
    private boolean isLogined; // 是否登录
    private boolean refreshButtonShowed; // 是否展示右上角的刷新按钮
    private boolean transparentCloseButtonAlwaysShowed; // 透明状态栏下面的关闭按钮是否一直显示
    private boolean showInDialog; // 是否作为弹窗展示

    /**
     * Reads two ints, four strings and four bytes in exactly the order writeToParcel writes them.
     * Reordering or adding a field on only one side shifts every later value and mixes up the
     * fields.
     */
    protected WebViewInfo(Parcel in) {
        headVisibility = in.readInt();
        orientation = in.readInt();
        webViewTitle = in.readString();
        url = in.readString();
        identifier = in.readString();
        otherParamsJson = in.readString();
        // Each boolean is stored as one byte, and any nonzero byte is read as true.
        isLogined = in.readByte() != 0;
        refreshButtonShowed = in.readByte() != 0;
        transparentCloseButtonAlwaysShowed = in.readByte() != 0;
        showInDialog = in.readByte() != 0;
    }

    /**
     * The Parcelable mechanism needs this static CREATOR to rebuild instances, including arrays,
     * when unmarshalling, for example from Intent extras.
     */
    public static final Creator<WebViewInfo> CREATOR = new Creator<WebViewInfo>() {
        @Override
        public WebViewInfo createFromParcel(Parcel in) {
            return new WebViewInfo(in);
        }

        @Override
        public WebViewInfo[] newArray(int size) {
            return new WebViewInfo[size];
        }
    };

    /**
     * @param headVisibility 头部视图的显示与隐藏
     * @param orientation    屏幕方向
     * @param title          界面标题
     * @param url            访问地址
     * @param otherParams    其他扩展参数的 json 字符串
     * @param isLogined      是否登录
     */
    public WebViewInfo(int headVisibility, int orientation, String title, String url, String otherParams, boolean isLogined) {
        // Passes an empty identifier to the seven-argument constructor, so the refresh,
        // close-button and dialog flags stay at their default false.
        this(headVisibility, orientation, title, url, "", otherParams, isLogined);
    }

    /**
     * @param headVisibility 头部视图的显示与隐藏
     * @param orientation    屏幕方向
     * @param title          界面标题
     * @param url            访问地址
     * @param identifier     识别码
     * @param otherParams    其他扩展参数的 json 字符串
     * @param isLogined      是否登录
     */
    public WebViewInfo(int headVisibility, int orientation, String title, String url, String identifier,
                       String otherParams, boolean isLogined) {
        // Does not set refreshButtonShowed, transparentCloseButtonAlwaysShowed or showInDialog, so
        // all three are false after this constructor.
        this.headVisibility = headVisibility;
        this.orientation = orientation;
        this.webViewTitle = title;
        this.url = url;
        this.identifier = identifier;
        this.otherParamsJson = otherParams;
        this.isLogined = isLogined;
    }

    /**
     * @param headVisibility                头部视图的显示与隐藏
     * @param orientation                   屏幕方向
     * @param title                         界面标题
     * @param url                           访问地址
     * @param identifier                    识别码
     * @param otherParams                   其他扩展参数的 json 字符串
     * @param isLogined                     是否登录
     * @param refreshButtonShowed           是否展示右上角的刷新按钮
     * @param transCloseBtnAlwaysShowed     透明状态栏下面的关闭按钮是否一直显示
     * @param showInDialog                  是否作为弹窗展示
     */
    public WebViewInfo(int headVisibility, int orientation, String title, String url, String identifier,
                       String otherParams, boolean isLogined, boolean refreshButtonShowed, boolean transCloseBtnAlwaysShowed,
                       boolean showInDialog) {
        this.headVisibility = headVisibility;
        this.orientation = orientation;
        this.webViewTitle = title;
        this.url = url;
        this.identifier = identifier;
        this.otherParamsJson = otherParams;
        this.isLogined = isLogined;
        this.refreshButtonShowed = refreshButtonShowed;
        this.transparentCloseButtonAlwaysShowed = transCloseBtnAlwaysShowed;
        this.showInDialog = showInDialog;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract read back by the parcel constructor: headVisibility,
        // orientation, title, url, identifier, extra JSON, then the four flags.
        dest.writeInt(headVisibility);
        dest.writeInt(orientation);
        dest.writeString(webViewTitle);
        dest.writeString(url);
        dest.writeString(identifier);
        dest.writeString(otherParamsJson);
        // Encodes each boolean as a byte of 1 or 0, which the parcel constructor's nonzero check
        // turns back into true or false.
        dest.writeByte((byte) (isLogined ? 1 : 0));
        dest.writeByte((byte) (refreshButtonShowed ? 1 : 0));
        dest.writeByte((byte) (transparentCloseButtonAlwaysShowed ? 1 : 0));
        dest.writeByte((byte) (showInDialog ? 1 : 0));
    }

    public int getHeadVisibility() {
        return headVisibility;
    }

    public void setHeadVisibility(int headVisibility) {
        this.headVisibility = headVisibility;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getWebViewTitle() {
        return webViewTitle;
    }

    public void setWebViewTitle(String webViewTitle) {
        this.webViewTitle = webViewTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getOtherParamsJson() {
        return otherParamsJson;
    }

    public void setOtherParamsJson(String otherParamsJson) {
        this.otherParamsJson = otherParamsJson;
    }

    public boolean isLogined() {
        return isLogined;
    }

    public void setLogined(boolean logined) {
        isLogined = logined;
    }

    /**
     * This getter uses a get prefix, unlike isLogined and isShowInDialog, and callers must use
     * this exact name.
     */
    public boolean getRefreshButtonShowed() {
        return refreshButtonShowed;
    }

    public void setRefreshButtonShowed(boolean refreshButtonShowed) {
        this.refreshButtonShowed = refreshButtonShowed;
    }

    public boolean getTransparentCloseButtonAlwaysShowed() {
        return transparentCloseButtonAlwaysShowed;
    }

    public void setTransparentCloseButtonAlwaysShowed(boolean alwaysShowed) {
        transparentCloseButtonAlwaysShowed = alwaysShowed;
    }

    public boolean isShowInDialog() {
        return showInDialog;
    }

    /**
     * Only this setter and the ten-argument constructor can make showInDialog true, because the
     * shorter constructors never assign it.
     */
    public void setShowInDialog(boolean showInDialog) {
        this.showInDialog = showInDialog;
    }
}
