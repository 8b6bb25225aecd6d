/*
 * Shows a become-VIP page in the player whose one button opens the payment activity with the
 * player activity's start code.
 */
package me.belnovo.zhibo.fragment;

import android.view.View;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.activity.PayActivity;
import me.belnovo.zhibo.activity.PlayerActivity3;

public class VipFragment extends BasePlayerFragment {

    private View buyButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vip;
    }

    @Override
    protected void initViews(View view) {
        buyButton = view.findViewById(R.id.btn_to_be_vip);
    }

    @Override
    protected void bindListeners() {
        // buyButton is assigned in initViews, so this needs initViews to run first.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayActivity.start(getActivity(), PlayerActivity3.Companion.getStartCode());
            }
        });
    }

    @Override
    protected void loadData() {

    }
}
