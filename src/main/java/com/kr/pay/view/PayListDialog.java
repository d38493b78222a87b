/*
 * Builds the checkout dialog for one order: it lists the payment methods from the result passed
 * in, shows the product name and price, and hands the chosen method to a caller-supplied Callback
 * when pay is tapped. initView looks up the views and then fills the list. If the result lacks
 * product info or methods, it inflates a PayErrorView from a stub instead. Selection is kept in
 * step with PaymentListAdapter through choose and the item-click callback. The id of the last
 * tapped method is saved in preferences so it is preselected the next time the list is filled.
 */
package com.kr.pay.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.model.PayTypeResult;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.PixUtils;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.SpUtils;

import java.util.List;

/**
 * 支付列表弹窗
 */
public class PayListDialog extends KuroBaseDialog implements View.OnClickListener, PaymentListAdapter.ItemClickListener {

    /**
     * More than this many methods switches to the grid: 3 methods use the grid with a widened
     * root, while 1 or 2 use the list.
     */
    private static final int SIZE_METHOD_PAY_USE_GRID = 2;
    /**
     * Preference key for the id of the last tapped method; it is read in initListView and written
     * on every item click.
     */
    private static final String SP_KEY_LAST_SELECTED_ID = "last_selected_id";

    // 订单信息
    private final OrderInfo mOrderInfo;
    // 充值列表
    private final PayTypeResult.Data mPayTypeResultData;
    /**
     * 标题
     */
    private String title = "";

    /**
     * 查询充值方式时的网络错误
     */
    private final String mNetworkFailedTips;
    /**
     * 支付失败的提示信息
     */
    private final String mPayFailedTips;

    /**
     * xml中资源ID
     */
    private TextView tvBtnPay;
    private GridView gv_pay_list;
    private ListView lv_pay_list;
    private View bt_pay;
    private int bt_pay_id;
    private TextView kr_pay_product_name;
    private TextView kr_pay_price;
    private View view_loading;
    private View view_btn_pay_loading;
    private View view_pay_counter;
    private ViewStub errorViewStub;
    private PayErrorView errorView;
    private int iv_close_id;
    private RelativeLayout view_root;

    /**
     * 当前选中的item
     */
    private PayTypeResult.Data.PayType mSelectedPayType;

    /**
     * 充值列表的adapter
     */
    private PaymentListAdapter paymentListAdapter;

    /**
     * 请求下单的回调
     */
    private Callback mCallback;

    /**
     * The two tip texts and the title are resolved once here and reused by initView and
     * showErrorView.
     */
    public PayListDialog(Context context, OrderInfo orderInfo, PayTypeResult.Data payTypeResultData) {
        super(context, ResourcesUtil.getStyleId(context, "kr_DialogTheme"));
        this.mOrderInfo = orderInfo;
        this.mPayTypeResultData = payTypeResultData;
        this.mNetworkFailedTips = CommonUtils.getNetworkConnectionFailureTips();
        this.mPayFailedTips = ResourcesUtil.getString(context, "kr_pay_failed");
        setTitle();
    }

    private void setTitle() {
        int resId = ResourcesUtil.getStringId(getContext(), "kr_checkout_counter");
        title = ResourcesUtil.getString(getContext(), resId);
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "kr_dialog_pay_list");
    }

    /**
     * 修改方式选框RootView宽度
     *
     * @param listSize 方式个数
     */
    private void initRootViewWidth(int listSize) {
        // Creates a fresh adapter and attaches it to only one of the two list widgets, hiding the
        // other.
        paymentListAdapter = new PaymentListAdapter(getContext());
        if (listSize > SIZE_METHOD_PAY_USE_GRID) {
            ViewGroup.LayoutParams params = view_root.getLayoutParams();
            // Widens the root to 396dp, converted to pixels, to make room for the grid columns.
            params.width = PixUtils.dp2px(396);
            gv_pay_list.setAdapter(paymentListAdapter);
            lv_pay_list.setVisibility(View.GONE);
        } else {
            lv_pay_list.setAdapter(paymentListAdapter);
            gv_pay_list.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        iv_close_id = ResourcesUtil.getIdId(getContext(), "iv_close");

        // 设置标题
        TextView titleTv = findViewById(ResourcesUtil.getIdId(getContext(), "titleTv"));
        titleTv.setText(title);
        // 设置关闭
        ImageView iv_close = findViewById(iv_close_id);
        iv_close.setOnClickListener(this);
        iv_close.setVisibility(View.VISIBLE);

        this.view_pay_counter = findViewById(ResourcesUtil.getIdId(getContext(), "kr_view_pay_counter"));
        this.view_loading = findViewById(ResourcesUtil.getIdId(getContext(), "view_loading"));
        this.view_btn_pay_loading = findViewById(ResourcesUtil.getIdId(getContext(), "view_btn_pay_loading"));
        this.errorViewStub = findViewById(ResourcesUtil.getIdId(getContext(), "kr_view_stub_error"));
        this.view_root = findViewById(ResourcesUtil.getIdId(getContext(), "kr_root_view"));

        kr_pay_product_name = findViewById(ResourcesUtil.getIdId(getContext(), "kr_pay_product_name"));
        kr_pay_price = findViewById(ResourcesUtil.getIdId(getContext(), "kr_pay_price"));

        lv_pay_list = findViewById(ResourcesUtil.getIdId(getContext(), "lv_pay_list"));
        lv_pay_list.setScrollbarFadingEnabled(false);
        lv_pay_list.setSelector(android.R.color.transparent);
        gv_pay_list = findViewById(ResourcesUtil.getIdId(getContext(), "kr_grid_view_pay_list"));

        bt_pay_id = ResourcesUtil.getIdId(getContext(), "bt_pay");
        bt_pay = findViewById(bt_pay_id);
        bt_pay.setOnClickListener(this);
        tvBtnPay = findViewById(ResourcesUtil.getIdId(getContext(), "tv_btn_pay"));
        // 扩大关闭按钮点击区域
        expandViewTouchDelegate(iv_close, PixUtils.dp2px(10), PixUtils.dp2px(10), PixUtils.dp2px(10), PixUtils.dp2px(20));
        // Runs last because it fills views that the lookups above must have found first.
        initListView();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == bt_pay_id) {
            onPayBtnClick();
        } else if (viewId == iv_close_id) {
            closeDialog();
        }
    }

    private void onPayBtnClick() {
        // Does nothing until a method is selected; initListView selects one whenever the list is
        // not empty.
        if (null == mSelectedPayType) {
            return;
        }
        // Disables the button and shows its spinner even when no callback is set. In this class
        // only showErrorView turns the button back on.
        showPayBtnLoading();
        if (null != mCallback) {
            mCallback.requestSDKOrder(mSelectedPayType);
        }
    }

    private void initListView() {
        // Missing product info and an empty method list both end in the network-failure tip, and
        // the counter stays hidden.
        PayTypeResult.Data.PropInfo propInfo = mPayTypeResultData.getPropInfo();
        if (propInfo == null) {
            showErrorView(mNetworkFailedTips);
            return;
        }

        //列表数据
        List<PayTypeResult.Data.PayType> listData = mPayTypeResultData.getPayTypeList();

        if (listData == null || listData.size() == 0) {
            showErrorView(mNetworkFailedTips);
            return;
        }

        view_pay_counter.setVisibility(View.VISIBLE);

        //填充商品信息
        String productName = propInfo.getName();
        kr_pay_product_name.setText(productName);
        // Joins currency code and price with no separator: code "USD" with price 4.99 gives
        // "USD4.99".
        kr_pay_price.setText(propInfo.getCurrencyCode() + propInfo.getPrice());

        //设置支付按钮文字
        String format = ResourcesUtil.getString(getContext(), "kr_pay");
        // kr_pay is used as a String.format pattern, with that same price text as its only
        // argument.
        tvBtnPay.setText(String.format(format, propInfo.getCurrencyCode() + propInfo.getPrice()));

        // 修改RootView宽度
        initRootViewWidth(listData.size());

        // 选中上次选中的支付方式
        int lastSelectedMethodId = SpUtils.getInt(SP_KEY_LAST_SELECTED_ID, 0);
        // 是否命中上次选择方式
        boolean isHitLastSelect;
        // 默认选中第一项
        for (int i = 0; i < listData.size(); i++) {
            PayTypeResult.Data.PayType payType = listData.get(i);
            isHitLastSelect = payType.getId() == lastSelectedMethodId;

            if (isHitLastSelect) {
                lv_pay_list.setSelection(i);
                paymentListAdapter.choose(i);
                mSelectedPayType = payType;
                break;
            } else {
                paymentListAdapter.choose(0);
                mSelectedPayType = listData.get(0);
            }
        }

        //设置数据
        paymentListAdapter.setData(listData);
        //点击监听
        paymentListAdapter.onItemClickListener(this);
        // 隐藏中间加载条
        hideCenterLoading();
        // 曝光
        EventsReportedUtil.getInstance().payment_show(mOrderInfo, propInfo.getCurrency(), propInfo.getName(), propInfo.getPrice());
    }

    private void hideCenterLoading() {
        view_loading.setVisibility(View.GONE);
    }

    private void showPayBtnLoading() {
        bt_pay.setEnabled(false);
        view_btn_pay_loading.setVisibility(View.VISIBLE);
    }

    private void hidePayBtnLoading() {
        bt_pay.setEnabled(true);
        view_btn_pay_loading.setVisibility(View.GONE);
    }

    @Override
    public void onItemClickListener(PayTypeResult.Data.PayType payType, int pos) {
        if (paymentListAdapter != null) {
            paymentListAdapter.choose(pos);
            // 记录选中支付方式id
            SpUtils.putValue(SP_KEY_LAST_SELECTED_ID, payType.getId());
        }
        mSelectedPayType = payType;

        // The click report reads product info again from the result given to the constructor.
        PayTypeResult.Data.PropInfo propInfo = mPayTypeResultData.getPropInfo();
        EventsReportedUtil.getInstance().pay_method_click(mOrderInfo, propInfo.getCurrency(), propInfo.getName(),
                propInfo.getPrice(), mSelectedPayType.getPayChannel(), String.valueOf(mSelectedPayType.getId()));
    }

    /**
     * Public, so callers can show a failure after an order request. A null or empty message falls
     * back to the pay-failed tip. It also resets both loaders and hides the counter.
     */
    public void showErrorView(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = mPayFailedTips;
        }

        // 隐藏中间加载框
        hideCenterLoading();
        // 隐藏提交按钮的 loading
        hidePayBtnLoading();
        // 隐藏内容
        view_pay_counter.setVisibility(View.GONE);
        // 展示错误框
        if (errorView == null) {
            // A ViewStub can be inflated only once, so the inflated view is cached and reused for
            // later errors.
            errorView = (PayErrorView) errorViewStub.inflate();
        }
        errorView.setErrorMsg(msg);
        LogUtil.d(TAG, msg);
    }

    public void setOnCallback(Callback callBack) {
        mCallback = callBack;
    }

    public interface Callback {
        // 请求充值
        void requestSDKOrder(PayTypeResult.Data.PayType selectedPayType);
    }
}
