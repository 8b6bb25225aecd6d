// Stand-in for the retired Kotlin Android Extensions synthetic view properties of layout activity_player3:
// one property per view id, looked up with findViewById on each access (no view cache).
package kotlinx.android.synthetic.main.activity_player3

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.ViewFlipper
import me.belnovo.zhibo.view.ChooseSourceMenuView
import me.belnovo.zhibo.view.WheelView
import me.belnovo.zhibo.view.videoview.TVMaoVideoView
import me.belnovo.zhibo.R

val Activity.ad_premovie_layout: FrameLayout get() = findViewById(R.id.ad_premovie_layout)
val Activity.btn_continue_play_with_mobile_net: Button get() = findViewById(R.id.btn_continue_play_with_mobile_net)
val Activity.btn_refersh_ui: Button get() = findViewById(R.id.btn_refersh_ui)
val Activity.btn_search_program: Button get() = findViewById(R.id.btn_search_program)
val Activity.et_search_program: EditText get() = findViewById(R.id.et_search_program)
val Activity.fl_child_fragment_container: FrameLayout get() = findViewById(R.id.fl_child_fragment_container)
val Activity.fl_comment_fragment_container: FrameLayout get() = findViewById(R.id.fl_comment_fragment_container)
val Activity.fl_right_menu_choose_num: LinearLayout get() = findViewById(R.id.fl_right_menu_choose_num)
val Activity.fl_right_menu_choose_source: LinearLayout get() = findViewById(R.id.fl_right_menu_choose_source)
val Activity.fl_tvmao_video_view: FrameLayout get() = findViewById(R.id.fl_tvmao_video_view)
val Activity.fl_video_view_container: RelativeLayout get() = findViewById(R.id.fl_video_view_container)
val Activity.fl_vip_container: FrameLayout get() = findViewById(R.id.fl_vip_container)
val Activity.gv_choose_num: GridView get() = findViewById(R.id.gv_choose_num)
val Activity.iv_choose_channel: ImageView get() = findViewById(R.id.iv_choose_channel)
val Activity.iv_dianbo: ImageView get() = findViewById(R.id.iv_dianbo)
val Activity.iv_enter_fullscreen: FrameLayout get() = findViewById(R.id.iv_enter_fullscreen)
val Activity.iv_left_menu_drawer: ImageView get() = findViewById(R.id.iv_left_menu_drawer)
val Activity.iv_return_back: ImageView get() = findViewById(R.id.iv_return_back)
val Activity.iv_search_program: ImageView get() = findViewById(R.id.iv_search_program)
val Activity.iv_spiliter: ImageView get() = findViewById(R.id.iv_spiliter)
val Activity.iv_unlock_screen: ImageView get() = findViewById(R.id.iv_unlock_screen)
val Activity.ll_channel_list_container: LinearLayout get() = findViewById(R.id.ll_channel_list_container)
val Activity.ll_choose_channel: LinearLayout get() = findViewById(R.id.ll_choose_channel)
val Activity.ll_choose_dianbo: LinearLayout get() = findViewById(R.id.ll_choose_dianbo)
val Activity.ll_choose_fullscreen: LinearLayout get() = findViewById(R.id.ll_choose_fullscreen)
val Activity.ll_choose_program: LinearLayout get() = findViewById(R.id.ll_choose_program)
val Activity.ll_choose_settings: LinearLayout get() = findViewById(R.id.ll_choose_settings)
val Activity.ll_config_container: LinearLayout get() = findViewById(R.id.ll_config_container)
val Activity.ll_dianbo_list_container: LinearLayout get() = findViewById(R.id.ll_dianbo_list_container)
val Activity.ll_mobile_net_tips: LinearLayout get() = findViewById(R.id.ll_mobile_net_tips)
val Activity.ll_op_tips: LinearLayout get() = findViewById(R.id.ll_op_tips)
val Activity.ll_programe_list_container: LinearLayout get() = findViewById(R.id.ll_programe_list_container)
val Activity.ll_right_buttons: LinearLayout get() = findViewById(R.id.ll_right_buttons)
val Activity.ll_settings_container: LinearLayout get() = findViewById(R.id.ll_settings_container)
val Activity.ll_source_container: LinearLayout get() = findViewById(R.id.ll_source_container)
val Activity.lv_channel_category_list: ListView get() = findViewById(R.id.lv_channel_category_list)
val Activity.lv_channel_program_list: ListView get() = findViewById(R.id.lv_channel_program_list)
val Activity.lv_choose_num_zongyi: ListView get() = findViewById(R.id.lv_choose_num_zongyi)
val Activity.lv_dianbo_category_list: ListView get() = findViewById(R.id.lv_dianbo_category_list)
val Activity.lv_dianbo_program_list: ListView get() = findViewById(R.id.lv_dianbo_program_list)
val Activity.lv_program_category_list: ListView get() = findViewById(R.id.lv_program_category_list)
val Activity.lv_program_channel_list: ListView get() = findViewById(R.id.lv_program_channel_list)
val Activity.pb_choose_num_loading: ProgressBar get() = findViewById(R.id.pb_choose_num_loading)
val Activity.pb_drag_seek_progress: ProgressBar get() = findViewById(R.id.pb_drag_seek_progress)
val Activity.pb_loading_info: TextView get() = findViewById(R.id.pb_loading_info)
val Activity.pb_loading_speed: TextView get() = findViewById(R.id.pb_loading_speed)
val Activity.pb_loading_video: ViewFlipper get() = findViewById(R.id.pb_loading_video)
val Activity.rl_bottom_setttings: RelativeLayout get() = findViewById(R.id.rl_bottom_setttings)
val Activity.rl_change_channel_tips: RelativeLayout get() = findViewById(R.id.rl_change_channel_tips)
val Activity.rl_drag_player_seek: RelativeLayout get() = findViewById(R.id.rl_drag_player_seek)
val Activity.rl_left_settings: RelativeLayout get() = findViewById(R.id.rl_left_settings)
val Activity.rl_rechange_vip: RelativeLayout get() = findViewById(R.id.rl_rechange_vip)
val Activity.rl_video_info_tips_top: RelativeLayout get() = findViewById(R.id.rl_video_info_tips_top)
val Activity.sp_videoview_size: Spinner get() = findViewById(R.id.sp_videoview_size)
val Activity.touchView: View get() = findViewById(R.id.touchView)
val Activity.tv_change_channel_subtitle: TextView get() = findViewById(R.id.tv_change_channel_subtitle)
val Activity.tv_change_channel_title: TextView get() = findViewById(R.id.tv_change_channel_title)
val Activity.tv_choose_channel: TextView get() = findViewById(R.id.tv_choose_channel)
val Activity.tv_choose_num_btn: TextView get() = findViewById(R.id.tv_choose_num_btn)
val Activity.tv_cur_playing_info: TextView get() = findViewById(R.id.tv_cur_playing_info)
val Activity.tv_current_drag_seek_offset: TextView get() = findViewById(R.id.tv_current_drag_seek_offset)
val Activity.tv_current_drag_seek_position: TextView get() = findViewById(R.id.tv_current_drag_seek_position)
val Activity.tv_dianbo: TextView get() = findViewById(R.id.tv_dianbo)
val Activity.tv_go_to_vip: TextView get() = findViewById(R.id.tv_go_to_vip)
val Activity.tv_left_region: TextView get() = findViewById(R.id.tv_left_region)
val Activity.tv_loading_progress_msg: TextView get() = findViewById(R.id.tv_loading_progress_msg)
val Activity.tv_loading_progress_tcp: TextView get() = findViewById(R.id.tv_loading_progress_tcp)
val Activity.tv_not_vip_try_play: TextView get() = findViewById(R.id.tv_not_vip_try_play)
val Activity.tv_right_region: TextView get() = findViewById(R.id.tv_right_region)
val Activity.tv_search_program: TextView get() = findViewById(R.id.tv_search_program)
val Activity.tv_switch_source_btn: TextView get() = findViewById(R.id.tv_switch_source_btn)
val Activity.tv_switch_source_btn_portriat: TextView get() = findViewById(R.id.tv_switch_source_btn_portriat)
val Activity.tv_video_error_msg: TextView get() = findViewById(R.id.tv_video_error_msg)
val Activity.tv_video_info_subtitle: TextView get() = findViewById(R.id.tv_video_info_subtitle)
val Activity.tv_video_info_title: TextView get() = findViewById(R.id.tv_video_info_title)
val Activity.tvmao_video_view: TVMaoVideoView get() = findViewById(R.id.tvmao_video_view)
val Activity.vg_loading: FrameLayout get() = findViewById(R.id.vg_loading)
val Activity.view_choose_source_menu_view: ChooseSourceMenuView get() = findViewById(R.id.view_choose_source_menu_view)
val Activity.view_choose_source_menu_view_portrait: ChooseSourceMenuView get() = findViewById(R.id.view_choose_source_menu_view_portrait)
val Activity.volumu_or_bright_name: TextView get() = findViewById(R.id.volumu_or_bright_name)
val Activity.volumu_or_bright_value: TextView get() = findViewById(R.id.volumu_or_bright_value)
val Activity.webview_frame: FrameLayout get() = findViewById(R.id.webview_frame)
val Activity.wheelview_1: WheelView get() = findViewById(R.id.wheelview_1)
val Activity.wheelview_2: WheelView get() = findViewById(R.id.wheelview_2)
