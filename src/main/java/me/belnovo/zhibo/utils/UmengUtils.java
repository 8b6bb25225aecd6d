/*
 * Reports analytics events to MobclickAgent and logs each name as it is sent. Some events go
 * straight out through onEvent. Others go through trackEventWithType, which first adds a user_type
 * of new or old read from a stored first-launch flag. Channel and episode events carry their
 * details in a string map.
 */
package me.belnovo.zhibo.utils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import me.belnovo.zhibo.model.ChannelProgramPair;

@Deprecated
public class UmengUtils {

    public enum Type {
        Program,
        Channel,
        SwitchSource,
    }


    public static void onEventUserStartLogin() {
        UmengUtils.onEvent("user_start_login");
    }

    /**
     * Sends an empty map, so the only extra is the user_type.
     */
    private static void trackEvent(String eventName) {
        trackEventWithType(eventName, new HashMap<String, String>());
    }

    /**
     * Tags the event as coming from a new or an old user before sending it.
     */
    private static void trackEventWithType(String eventName, Map<String, String> extras) {
        // Writes into the map passed in, so callers' maps gain the user_type entry.
        if (isFirstInApp()) {
            extras.put("user_type", "new");
            LogUtils.buildTag("UmengUtils新用户统计:" + eventName);
        } else {
            extras.put("user_type", "old");
            LogUtils.buildTag("UmengUtils老用户统计:" + eventName);
        }
        UmengUtils.onEvent(eventName, extras);
    }

    public static void onEventUserLoginSuccess() {
        UmengUtils.onEvent("user_login_success");
    }

    public static void onEventEnterZhibo() {
        UmengUtils.onEvent("enter_zhibo");
    }

    public static void onEventEnterDianbo() {
        UmengUtils.onEvent("enter_dianbo");
    }

    public static void onEventSwitchSource() {
        HashMap<String, String> extras = new HashMap<>();
        // Type 3 here, unlike onEventChangeChannel, which sends the enum ordinal 2 for
        // SwitchSource.
        extras.put("type", "3");
        trackEventWithType("switch_source", extras);
    }

    private static boolean isFirstInApp() {
        // Reads a stored boolean that defaults to true when nothing has been saved.
        return PrefDelegateFactory.INSTANCE.createDelegateDefault("is_first_in_app_not_closed", true).readBoolean();
    }


    public static void onEvent(String eventName) {
        MobclickAgent.onEvent(DeviceUtils.getAppContext(), eventName);
        LogUtils.buildTag("UmengUtils:" + eventName);
    }

    public static void onEvent(String eventName, Map<String, String> value) {
        MobclickAgent.onEvent(DeviceUtils.getAppContext(), eventName, value);
        LogUtils.buildTag("UmengUtils:" + eventName);
    }

    public static void onEventChangeChannel(Type type, ChannelProgramPair pair) {
        LogUtils.buildTag("onUmengEvent:" + type);

        HashMap<String, String> extras = new HashMap<>();
        // Ordinals: Program 0, Channel 1, SwitchSource 2.
        extras.put("type", "" + type.ordinal());
        // SwitchSource is sent as switch_source, the other types as change_channel.
        if (type != Type.SwitchSource) {
            trackEventWithType("change_channel", extras);
        } else {
            trackEventWithType("switch_source", extras);
        }
    }

    public static void onEventChannelCategoryClick() {
        trackEvent("channel_list_clk");
    }

    public static void onEventChannelListClick() {
        trackEvent("channel_item_clk");
    }

    public static void onEventClickChooseEpisodeBtn() {
        trackEvent("click_episode_btn");
    }

    public static void onEventLeftMenuLoaded() {
        UmengUtils.onEvent("left_menu_loaded");
    }

    public static void onEventLeftMenuLoadedNotFirstTime() {
        UmengUtils.onEvent("left_menu_loaded_not_first_time");
    }

    public static void onEventLeftMenuShow() {
        trackEvent("left_menu");
    }

    public static void onEventNewUserIn() {
        UmengUtils.onEvent("new_user_in");
    }

    public static void onEventNewUserStayTime(long time) {
        HashMap<String, String> stringStringHashMap = new HashMap<>();
        int stayTime = 0;
        // Buckets the stay time in milliseconds: under 10 s is 1, under 20 s is 2, under 30 s is
        // 3, under 60 s is 4, under 120 s is 5, otherwise 6. For example, 25,000 ms gives 3.
        if (time < 10 * 1000) {
            stayTime = 1;
        } else if (time < 20 * 1000) {
            stayTime = 2;
        } else if (time < 30 * 1000) {
            stayTime = 3;
        } else if (time < 60 * 1000) {
            stayTime = 4;
        } else if (time < 120 * 1000) {
            stayTime = 5;
        } else {
            stayTime = 6;
        }
        stringStringHashMap.put("stay_time", "" + stayTime);
        // Sent directly, without a user_type tag.
        UmengUtils.onEvent("user_leave_new", stringStringHashMap);
        LogUtils.buildTag("UmengUtils新用户停留时长:" + stayTime + "," + time);

    }

    public static void onEventProgramCategoryClick() {
        trackEvent("program_list_clk");
    }

    public static void onEventProgramListClick() {
        trackEvent("program_item_clk");
    }

    public static void onEventSwitchEpisode(String name, int index) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("episode", name);
        trackEventWithType("switch_episode",extras);
    }
}
