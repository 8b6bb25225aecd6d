package me.belnovo.zhibo.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.activity.base.BaseActivity;
import me.belnovo.zhibo.adapter.PayWayAdapter;
import me.belnovo.zhibo.adapter.VipPackageAdapter;
import me.belnovo.zhibo.bean.UserInfoBean;
import me.belnovo.zhibo.bean.VipPackageBean;
import me.belnovo.zhibo.bean.event.VipEvent;
import me.belnovo.zhibo.model.VipPackageControl;
import me.belnovo.zhibo.model.OrderRepository;
import me.belnovo.zhibo.model.UserRepository;
import me.belnovo.zhibo.model.dao.UserSession;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.popup.VipSuccessDialog;
import me.belnovo.zhibo.utils.DateUtils;
import me.belnovo.zhibo.utils.ImageUtil;
import me.belnovo.zhibo.utils.RepeatTimer;
import me.belnovo.zhibo.utils.ToastUtils;
import me.belnovo.zhibo.view.WrapListView;

public class PayActivity extends BaseActivity {
    private ImageView userAvatar;
    private TextView userNameText;
    private TextView vipStatusText;
    private View vipIconView;
    private TextView vipListTitle;
    private WrapListView vipListView;
    private TextView payWayTitle;
    private WrapListView payWayListView;
    private TextView totalHintText;
    private TextView totalPriceText;
    private TextView confirmButton;

    VipPackageControl vipRepo = new VipPackageControl(this);
    OrderRepository orderRepo = new OrderRepository(this);
    PayWayAdapter payWayAdapter = new PayWayAdapter();
    VipPackageAdapter vipAdapter = new VipPackageAdapter();
    UserRepository userRepo = new UserRepository(this);
    private VipPackageBean vipPackageData;

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);

        userAvatar = ((ImageView) findViewById(R.id.iv_user_icon));
        vipListTitle = ((TextView) findViewById(R.id.tv_vip_list_title));
        vipListView = ((WrapListView) findViewById(R.id.lv_vips_list));
        payWayTitle = ((TextView) findViewById(R.id.tv_vip_pay_way_title));
        payWayListView = ((WrapListView) findViewById(R.id.lv_pay_way_list));
        totalHintText = ((TextView) findViewById(R.id.tv_pay_total_hint));
        totalPriceText = ((TextView) findViewById(R.id.tv_pay_total));
        confirmButton = ((TextView) findViewById(R.id.btn_confirm_pay));

        payWayListView.setAdapter(payWayAdapter);
        vipListView.setAdapter(vipAdapter);

        payWayAdapter.add(new PayWayAdapter.PayWay(R.drawable.zhifubao_icon, "支付宝"));

        ImageUtil.loadImage(userAvatar, UserSession.instance.getUserIcon());

        userNameText = (TextView) findViewById(R.id.tv_user_name);
        userNameText.setText(UserSession.instance.getUserName());

        vipStatusText = (TextView) findViewById(R.id.tv_vip_tpis);
        vipIconView = findViewById(R.id.iv_vip_icon);

        fillPlaceholders();
        refreshVipStatus();
    }

    @Override
    protected void initData() {
        super.initData();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VipPackageBean.list.li selectedItem = vipAdapter.getSelectedItem();
                if (selectedItem != null) {
                    orderRepo.createOrder(PayActivity.this, "" + selectedItem.getId(), new ResponseListener() {
                        @Override
                        public void onResponseError(RequestResult result) {
                            ToastUtils.showShort("创建订单失败");
                        }

                        @Override
                        public void onSuccess(RequestResult result) {

                            // TODO 检查是否购买成功

                            updateUserInfo();
                            setResult(Activity.RESULT_OK);

                            final VipSuccessDialog dialog = new VipSuccessDialog(PayActivity.this);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    finish();
                                }
                            });

                            dialog.show();
                            RepeatTimer.schedule(1000, new RepeatTimer.SimpleTickListener() {
                                @Override
                                public void onFire() {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                }
            }
        });

        vipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (vipAdapter.getSelectedItem() != null) {
                    totalPriceText.setText("￥" + vipAdapter.getSelectedItem().getPrice());
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        vipRepo.getVipPackages(new ResponseListener<VipPackageBean>() {
            @Override
            public void onSuccess(RequestResult<VipPackageBean> result) {
                vipPackageData = result.data;

                if (result.data.getList().size() > 0) {
                    vipAdapter.replaceAll(result.data.getList().get(0).getLi());
                }
            }
        });

        updateUserInfo();
    }

    private void updateUserInfo() {

        userRepo.loadUserInfo(new ResponseListener<UserInfoBean>() {
            @Override
            public void onSuccess(RequestResult<UserInfoBean> result) {
                refreshVipStatus();
                EventBus.getDefault().post(new VipEvent());
            }
        });
    }

    private void fillPlaceholders() {
        VipPackageBean.list.li vp = new VipPackageBean.list.li();
        vp.setDesc("");
        vp.setName("");
        vp.setPrice("");
        vp.setId(0);
        vipAdapter.add(vp);
        vipAdapter.add(vp);
        vipAdapter.add(vp);
    }

    private void refreshVipStatus() {
        if (UserSession.instance.isVip()) {
            setTitle("我的VIP会员");
            vipStatusText.setText("VIP有效期至" + DateUtils.formatDate(UserSession.instance.getVipDate2()));
            vipIconView.setVisibility(View.VISIBLE);
        } else {
            setTitle("开通VIP会员");
            vipStatusText.setText("您还不是VIP会员");
            vipIconView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
    }

    public static void start(Activity context, int requestCode) {
        Intent intent = new Intent(context, PayActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    public static void start(Fragment context, int requestCode) {
        Intent intent = new Intent(context.getActivity(), PayActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void runAction(int id, Action action) {
        super.runAction(id, action);
        setResult(Activity.RESULT_CANCELED);
    }

}
