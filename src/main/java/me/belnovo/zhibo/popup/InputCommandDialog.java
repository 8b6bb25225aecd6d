/*
 * A command console dialog for testing and diagnostics: it maps command names to handlers and runs
 * them from typed text, from a tapped list row, or from a CommandServer that receives commands
 * remotely. onCreate wires all three entry points and then fills commandMap in registration order;
 * the list adapter is filled only after every addCommand call. Each route ends in executeCommand,
 * which finds the first registered name that begins the input, splits the rest into arguments and
 * calls that handler. Most handlers forward a string to PlayerActivity3.Companion.sendCommand,
 * toggle static flags on UserConfig, LogUtils or ErrorLogWriter, or change the live host in both
 * AppConfig2 and PrefsStore.
 */
package me.belnovo.zhibo.popup;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.sharesdk.wechat.friends.Wechat;

import com.umeng.analytics.AnalyticsConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.belnovo.zhibo.AppConfig;
import me.belnovo.zhibo.R;
import me.belnovo.zhibo.UserConfig;
import me.belnovo.zhibo.activity.HomeActivity;
import me.belnovo.zhibo.activity.LogActivity;
import me.belnovo.zhibo.activity.PlayerActivity3;
import me.belnovo.zhibo.activity.TestPlayerActivity;
import me.belnovo.zhibo.adapter.view.SimpleListAdapter;
import me.belnovo.zhibo.config.AppConfig2;
import me.belnovo.zhibo.model.AppModel;
import me.belnovo.zhibo.model.ErrorLogWriter;
import me.belnovo.zhibo.model.HistoryRepository;
import me.belnovo.zhibo.model.dao.UserSession;
import me.belnovo.zhibo.popup.dialog.BaseDialog;
import me.belnovo.zhibo.popup.dialog.ConfirmDialog;
import me.belnovo.zhibo.utils.CommandServer;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.FileUtils;
import me.belnovo.zhibo.utils.ImageUtil;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.utils.MainThreadUtils;
import me.belnovo.zhibo.utils.PrefDelegateFactory;
import me.belnovo.zhibo.utils.PrefsStore;
import me.belnovo.zhibo.utils.RepeatTimer;
import me.belnovo.zhibo.utils.SharedPrefDelegate;
import me.belnovo.zhibo.utils.ToastUtils;
import me.belnovo.zhibo.utils.UrlParserManager;
import me.belnovo.zhibo.view.refreshview.ItemClickCallback;

public class InputCommandDialog extends ConfirmDialog<String> {
    private EditText inputEditText;
    /**
     * A LinkedHashMap keeps insertion order, so the list view shows commands in the order onCreate
     * registers them, and executeCommand tries them in that order.
     */
    private HashMap<CommandKey, CommandHandler> commandMap = new LinkedHashMap<>();
    /**
     * Static, so every dialog instance shares one server; each onCreate calls setListener on it,
     * and remote commands then run through executeCommand of the dialog whose onCreate made that
     * call.
     */
    static CommandServer commandServer = new CommandServer();
    ListView listView;
    /**
     * Persisted boolean under the key "show_play_code_in", false by default; show_play_code reads
     * it both for its list label and for the argument it forwards.
     */
    SharedPrefDelegate<Boolean> showPlayCodeOption = PrefDelegateFactory.INSTANCE.createDelegateDefault("show_play_code_in", false);

    /**
     * Contract for a command body; a true result makes executeCommand show a success toast, while
     * false still counts as a matched command.
     */
    public interface CommandHandler {
        /**
         * @return success or not
         */
        boolean handle(String[] parameters);
    }

    // Runs the first command whose name starts the input; returns whether one matched.
    private boolean executeCommand(String name) {
        // Iterates entries in insertion order and stops at the first key whose name matches as a
        // whole leading word, so at most one handler runs per call.
        Iterator<Map.Entry<CommandKey, CommandHandler>> iter = commandMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<CommandKey, CommandHandler> command = iter.next();
            if (matchesPrefix(name, command.getKey().name)) {
                // The argument text is built by removing every occurrence of the name from the
                // input, not only the leading one, then splitting on single spaces; for "sethost
                // a.b " this gives "", "", "a.b", and trimming and dropping empties leaves the one
                // argument "a.b".
                String[] npara = name.replaceAll(command.getKey().name, "").split(" ");
                List<String> list = new ArrayList<>();
                for (int i = 0; i < npara.length; i++) {
                    npara[i] = npara[i].trim();
                    if (!TextUtils.isEmpty(npara[i])) {
                        list.add(npara[i]);
                    }
                }
                // The handler's boolean only decides the toast; whatever it returns, the method
                // still returns true because a command matched.
                if (command.getValue().handle(list.toArray(new String[list.size()]))) {
                    notifySuccess();
                }
                return true;
            }
        }
        // No registered name started the input; dialog callers ignore this, while the remote
        // listener reports it as "failed".
        return false;
    }

    /**
     * True when the input starts with prefix followed by whitespace or the end of the text; prefix
     * is placed into the pattern as is, so any regex characters in it keep their regex meaning.
     */
    private boolean matchesPrefix(String name, String prefix) {
        Pattern p = Pattern.compile("^" + prefix + "(\\s|$)");
        Matcher m = p.matcher(name);
        return m.find();
    }

    private List<CommandKey> listCommands() {
        // Copies the keys in map order for the list adapter.
        return new ArrayList<CommandKey>(commandMap.keySet());
    }

    /**
     * The second string is only a label shown in the list; matching and argument parsing use the
     * key name alone.
     */
    private void addCommand(String key, String args, CommandHandler handler) {
        commandMap.put(new CommandKey(key, args), handler);
    }

    /**
     * Registers a command with an empty label, so the list shows just the name.
     */
    private void addCommand(String key, CommandHandler handler) {
        addCommand(key, "", handler);
    }

    private void notifySuccess() {
        ToastUtils.showShort("success");
    }

    /**
     * Map key pairing the text that must be typed with an optional label; equals compares only the
     * name.
     */
    public static class CommandKey {
        private final String name;
        private final String argument;

        public CommandKey(String name, String argument) {
            this.name = name;
            this.argument = argument;
        }

        public String getDisplayName() {
            // For name "screen_shot" with a non-empty label L this gives "screen_shot(L)"; with an
            // empty label, as for "show_orientation", it gives only the name.
            return TextUtils.isEmpty(argument) ? name : name + "(" + argument + ")";
        }

        @Override
        public boolean equals(Object o) {
            return (o instanceof CommandKey) && ((CommandKey) o).name.equals(this.name);
        }
    }

    /**
     * Chosen at construction; onCreate uses it to show either the list view or the text field,
     * never both.
     */
    boolean listMode;

    public InputCommandDialog(Context context, boolean listMode) {
        super(context);
        this.listMode = listMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_command);
        listView = (ListView) findViewById(R.id.lv);
        // Rows are CommandKey items rendered through getDisplayName, so the list shows each label
        // but a tap runs by name.
        SimpleListAdapter adapter = new SimpleListAdapter<>(new SimpleListAdapter.TextFormatter<CommandKey>() {
            @Override
            public String format(CommandKey item, int index) {
                return item.getDisplayName();
            }
        });
        adapter.setItemHeight(DeviceUtils.dpToPx(55));
        listView.setAdapter(adapter);
        // A tap runs the row's command with no arguments, because only the bare name is passed,
        // and then closes the dialog.
        listView.setOnItemClickListener(new ItemClickCallback() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                executeCommand(((CommandKey) adapter.getItemAt(id)).name);
                dismiss();
            }
        });

        inputEditText = (EditText) findViewById(R.id.et_input_command);
        // The confirm result of the dialog is ignored; the text field's contents are the command
        // line that gets parsed.
        this.setResultCallback(new BaseDialog.ResultCallback<String>() {
            @Override
            public void onResult(Dialog dialog, String data) {
                executeCommand(inputEditText.getText().toString());
            }
        });
        // Remote calls arrive with the command and its parameters separate; onCommand joins them
        // with spaces so they go through the same parsing as typed input.
        commandServer.setListener(new CommandServer.CommandListener() {
            @Override
            public String onCommand(final String command, final String[] params) {
                // 命令会打开对话框、界面：在主线程执行，等它的结果
                FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return executeCommand(command + " " + TextUtils.join(" ", params));
                    }
                });
                // task.get() below blocks the calling thread until the main thread has run the
                // posted task; an interruption or an exception from executeCommand is reported as
                // failure.
                MainThreadUtils.post(task);
                boolean done;
                try {
                    done = task.get();
                } catch (InterruptedException | ExecutionException e) {
                    done = false;
                }
                final boolean success = done;
                // The result toast is posted to the main thread, and the same result string is
                // returned to the server as the reply.
                MainThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort("exec " + command + " " + (success ? "success" : "failed"));
                    }
                });
                return success ? "success" : "failed";
            }

            @Override
            public void onStart() {
                MainThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the device IP and the server's port so a remote client knows where
                        // to connect.
                        ToastUtils.showLong("server start at:" + DeviceUtils.getIpAddress(getContext()) + ":" + commandServer.getPort());
                    }
                });
            }

            @Override
            public void onStop() {
                MainThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showLong("server closed");
                    }
                });
            }
        });
        // Builds one text report of display metrics, cache paths, memory, host settings, build and
        // user info, analytics and sharing keys, signature and the ErrorLogWriter log, then opens
        // it in LogActivity.
        addCommand("info", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                StringBuilder stringBuilder = new StringBuilder();
                DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                stringBuilder.append("widthPx:" + dm.widthPixels + "\n");
                stringBuilder.append("heightPx:" + dm.heightPixels + "\n");

                // Each dimension appears both in raw pixels and converted through
                // DeviceUtils.pxToDp.
                stringBuilder.append("widthDp:" + DeviceUtils.pxToDp(dm.widthPixels) + "\n");
                stringBuilder.append("heightDp:" + DeviceUtils.pxToDp(dm.heightPixels) + "\n");

                stringBuilder.append("desity:" + dm.density + "\n");
                stringBuilder.append("desityDpi:" + dm.densityDpi + "\n");
                stringBuilder.append("image cache\n");
                stringBuilder.append("cache:" + DeviceUtils.getCacheDirPath() + "\n");
                stringBuilder.append("file stream cache:" + DeviceUtils.getAppContext().getFileStreamPath("js") + "\n");

                // getMemoryClass gives the per-app heap limit in megabytes; the image cache size
                // is treated as bytes, so 8388608 prints as 8.0M.
                stringBuilder.append("total:" + ((ActivityManager) DeviceUtils.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass()
                        + "\nset:" + ImageUtil.getMemoryCacheSize()
                        + "\nset M size:" + ((float) ImageUtil.getMemoryCacheSize()) / 1024f / 1024f + "M");

                stringBuilder.append("\nhost mem:" + AppConfig2.INSTANCE.getLiveHost());
                // Prints both the in-memory host and the copy saved under "host_url" so a mismatch
                // between the two can be seen.
                stringBuilder.append("\nhost shareprefrence:" + PrefsStore.getInstance().getString("host_url", null) + "\n");
                stringBuilder.append(DeviceUtils.getBuildInfo() + "\n");
                stringBuilder.append("userid:" + UserSession.instance.getUserId() + "\n");
                stringBuilder.append("user create date:" + AppModel.getInstance().getCreateDate() + "\n");
                stringBuilder.append("brightness:" + DeviceUtils.getScreenBrightness() + "\n");

                stringBuilder.append("umesg key in AndroidManifest:" + DeviceUtils.getUmengAppKey() + "\n");
                stringBuilder.append("umesg key from AnalyticsConfig:" + AnalyticsConfig.getAppkey(getContext()) + "\n");
                stringBuilder.append("umesg channel from AnalyticsConfig:" + AnalyticsConfig.getChannel(getContext()) + "\n");
                stringBuilder.append("app name:" + DeviceUtils.appLabelOf(getContext().getPackageName()).getAppLabel() + "\n");
                stringBuilder.append("file provider authroties:" + DeviceUtils.getAppContext().getString(R.string.file_provider_authorities) + "\n");
                stringBuilder.append("kk appkey current:" + AppConfig2.INSTANCE.getApiKey() + "\n");
                stringBuilder.append("kk appkey debug:KK_APP_KEY_PLACEHOLDER\n");
                stringBuilder.append("kk appkey release:KK_APP_KEY_PLACEHOLDER\n");
                stringBuilder.append("sign md5:" + DeviceUtils.getAppSignature() + "\n");
                stringBuilder.append("TestTask.record_interface_history:" + ErrorLogWriter.enabled + "\n");
                stringBuilder.append("svn:" + DeviceUtils.getStringRes(R.string.svn_url).replace("svn://203.0.113.10", "") + "\n");

                Wechat wechat = new Wechat(getContext());
                stringBuilder.append("umesg wechat info:"
                        + "\nAppId:" + wechat.getDevinfo("AppId")
                        + "\nAppSecret:" + wechat.getDevinfo("AppSecret") + "\n");
                try {
                    InputStream inputStream = getActivity().getAssets().open("ShareSDK.xml");
                    String xml = FileUtils.readStreamToString(1024, inputStream, Charset.defaultCharset());
                    // For each of the two tags, the regex "<Tag[^>]+/>" captures the first
                    // self-closing element of that name in ShareSDK.xml, and it is printed whole;
                    // a tag with no such element adds nothing.
                    String[] ss = new String[]{"Wechat", "QQ"};
                    for (int i = 0; i < ss.length; i++) {
                        Pattern pattern = Pattern.compile("<" + ss[i] + "[^>]+/>");
                        Matcher matcher = pattern.matcher(xml);
                        if (matcher.find()) {
                            stringBuilder.append("umesg " + ss[i] + " appkey:\n" + matcher.group() + "\n");
                        }
                    }
                    // Reached only when reading succeeds; on an IOException the stack trace is
                    // printed and the report goes on without these lines.
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                stringBuilder.append(ErrorLogWriter.getLogContent());

                LogActivity.start(InputCommandDialog.this.getContext(), stringBuilder + "\n");
                return false;
            }
        });
        addCommand("start_test_player", "打开测试playerActivity", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                // Starts TestPlayerActivity from the dialog's activity.
                InputCommandDialog.this.getActivity().startActivity(new Intent(getActivity(), TestPlayerActivity.class));
                return false;
            }
        });
        addCommand("screen_shot", "截图", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "screen_shot", null);
                return false;
            }
        });
        // Stopping first lets this command restart a running server; start(9999) runs on a new
        // thread so it stays off the main thread.
        addCommand("start_cmd_server", "打开远程命令", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                Log.d("CmdServer", DeviceUtils.getIpAddress(getContext()));
                commandServer.stop();
                new Thread() {
                    @Override
                    public void run() {
                        commandServer.start(9999);

                    }
                }.start();
                return false;
            }
        });
        addCommand("shutdown_cmd_server", "关闭远程命令", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                commandServer.stop();
                return false;
            }
        });
        addCommand("dianbo_enable", "启用/禁用点播", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                // Each run flips the stored flag, so running it twice restores the first value.
                UserConfig.instance.setEnableDianbo(!UserConfig.instance.getEnableDianbo());
                return false;
            }
        });
        // The label appends the flag's value as read when onCreate runs, so the list shows that
        // value until a new dialog is built.
        addCommand("enable_tvwall_log", "打开电视墙日志" + UserConfig.instance.getEnableTvwallLog(), new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                UserConfig.instance.setEnableTvwallLog(!UserConfig.instance.getEnableTvwallLog());
                return false;
            }
        });
        addCommand("show_all_sources", "显示源信息", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "show_all_sources", null);
                return false;
            }
        });
        addCommand("show_config_info", "显示用户配置", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "show_config_info", null);
                return false;
            }
        });
        addCommand("set_ep_sort_type", "设置选集排序", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "set_ep_sort_type", null);
                return false;
            }
        });
        addCommand("set_skip_end", "设置自动跳片尾", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "set_skip_end", null);
                return false;
            }
        });
        // Flips the ad flag in UserConfig on each run.
        addCommand("diasble_ad", "屏蔽广告", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                UserConfig.instance.setDisableAd(!UserConfig.instance.getDisableAd());
                return false;
            }
        });
        addCommand("set_skip_start", "设置自动跳片头", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "set_skip_start", null);
                return false;
            }
        });
        addCommand("show_orientation", "", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                // Toasts the raw orientation constant from the current Configuration.
                ToastUtils.showShort("" + InputCommandDialog.this.getContext().getResources().getConfiguration().orientation);
                return false;
            }
        });
        addCommand("play_youku_video", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "play_youku_video", null);
                return false;
            }
        });
        addCommand("copy_video_url", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "copy_video_url", null);
                return false;
            }
        });
        addCommand("player_info", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "player_info", null);
                return false;
            }
        });
        addCommand("show_plugin_info", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                LogActivity.start(getContext(), UrlParserManager.dumpJarInfo());
                return false;
            }
        });
        addCommand("show_progress_always", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "show_progress_always", null);
                return false;
            }
        });
        addCommand("set_speed", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "set_speed", null);
                return false;
            }
        });
        addCommand("show_settings", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "show_settings", null);
                return false;
            }
        });
        addCommand("video_info", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "video_info", null);
                return false;
            }
        });
        addCommand("volume_brightness_on", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "volume_brightness_on", null);
                return false;
            }
        });
        addCommand("normal", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "normal", null);
                return false;
            }
        });
        addCommand("willplay", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "willplay", null);
                return false;
            }
        });
        addCommand("ending", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "ending", null);
                return false;
            }
        });
        addCommand("ad", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "ad", null);
                return false;
            }
        });
        // Opens an input prefilled with clipboard text; on confirm it sends play_url to the player
        // and schedules a seek_progress command carrying the same url, with the value 3000 passed
        // to RepeatTimer.schedule.
        addCommand("play_url", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                InputDialog dialog = new InputDialog(getContext());
                dialog.setContentText(DeviceUtils.getClipboardText());
                dialog.setResultCallback(new BaseDialog.ResultCallback<String>() {
                    @Override
                    public void onResult(Dialog dialog, final String url) {
                        PlayerActivity3.Companion.sendCommand(getContext(), "play_url", url);
                        RepeatTimer.schedule(3000, new RepeatTimer.SimpleTickListener() {
                            @Override
                            public void onFire() {
                                PlayerActivity3.Companion.sendCommand(getContext(), "seek_progress", url);
                            }
                        });
                    }
                });
                dialog.show();
                return false;
            }
        });
        addCommand("common_test", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "common_test", null);
                return false;
            }
        });
        // The label shows the stored option as read when onCreate runs; the handler reads it again
        // and forwards "1" when true or null when false.
        addCommand("show_play_code", showPlayCodeOption.readBoolean() + "", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "show_play_code", showPlayCodeOption.readBoolean() ? "1" : null);
                return false;
            }
        });
        addCommand("show_vod_info", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "show_vod_info", null);
                return false;
            }
        });
        // Opens a second dialog of this class in list mode, showing the same commands as tappable
        // rows.
        addCommand("list", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                InputCommandDialog dialog;
                dialog = new InputCommandDialog(getContext(), true);
                dialog.show();
                return false;
            }
        });
        // Sets the version to A; only when the previous version was B does it start
        // PlayerActivity3 with CLEAR_TOP and finish the current activity, so running it while
        // already on A changes nothing visible.
        addCommand("to_A", "切换到A版", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                AppConfig.AppVersion oldApp = AppConfig.appVersion;
                AppConfig.appVersion = AppConfig.AppVersion.A;
                if (oldApp == AppConfig.AppVersion.B) {
                    Intent intent = new Intent(getActivity(), PlayerActivity3.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
                return false;
            }
        });
        // Mirror of to_A: switches to B and restarts into HomeActivity only when coming from A.
        addCommand("to_B", "切换到B版", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                AppConfig.AppVersion oldApp = AppConfig.appVersion;
                AppConfig.appVersion = AppConfig.AppVersion.B;
                if (oldApp == AppConfig.AppVersion.A) {
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
                return false;
            }
        });
        // The to_test, to_test_2, to_test_3 and to_release commands each set the live host in
        // memory and save it under "host_url" with putString, so both values that info prints
        // change together.
        addCommand("to_test", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                AppConfig2.INSTANCE.setLiveHost(AppConfig2.INSTANCE.getLiveCnHost());
                PrefsStore.getInstance().putString("host_url", AppConfig2.INSTANCE.getLiveCnHost());
                return false;
            }
        });
        addCommand("to_test_2", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                AppConfig2.INSTANCE.setLiveHost(AppConfig2.INSTANCE.getLiveComHost());
                PrefsStore.getInstance().putString("host_url", AppConfig2.INSTANCE.getLiveComHost());
                return false;
            }
        });
        addCommand("to_test_3", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                AppConfig2.INSTANCE.setLiveHost(AppConfig2.INSTANCE.getTBelnovoHost());
                PrefsStore.getInstance().putString("host_url", AppConfig2.INSTANCE.getTBelnovoHost());
                return false;
            }
        });
        addCommand("to_release", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                AppConfig2.INSTANCE.setLiveHost(AppConfig2.INSTANCE.getLiveBelnovoHost());
                PrefsStore.getInstance().putString("host_url", AppConfig2.INSTANCE.getLiveBelnovoHost());
                return false;
            }
        });
        addCommand("show_weight", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "show_weight", null);
                return false;
            }
        });
        addCommand("show_verdor", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "show_verdor", null);
                return false;
            }
        });
        addCommand("seek_progress", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                PlayerActivity3.Companion.sendCommand(getContext(), "seek_progress", null);
                return false;
            }
        });
        addCommand("devon", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                return false;
            }
        });
        // Prefills an input with the current host; on confirm the new value is applied in memory
        // and saved with putStringCommit.
        addCommand("host", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                final InputDialog dialog = new InputDialog(getContext());
                dialog.setTitleText("Host");
                dialog.setContentText(AppConfig2.INSTANCE.getLiveHost());
                dialog.setResultCallback(new BaseDialog.ResultCallback<String>() {
                    @Override
                    public void onResult(Dialog dialog, String data) {
                        AppConfig2.INSTANCE.setLiveHost(data);
                        PrefsStore.getInstance().putStringCommit("host_url", data);
                    }
                });
                dialog.show();
                return false;
            }
        });
        addCommand("showhost", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                ToastUtils.showLong(AppConfig2.INSTANCE.getLiveHost());
                DeviceUtils.copyToClipboard(AppConfig2.INSTANCE.getLiveHost());
                return false;
            }
        });
        // Uses only the first argument, as in "sethost example.org"; with no arguments nothing
        // changes.
        addCommand("sethost", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                if (parameters != null && parameters.length > 0) {
                    AppConfig2.INSTANCE.setLiveHost(parameters[0]);
                    PrefsStore.getInstance().putStringCommit("host_url", parameters[0]);
                }
                return false;
            }
        });
        // The first run only turns log caching on; LogActivity opens on a later run, once the flag
        // is already true.
        addCommand("log", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                if (LogUtils.cacheEnabled) {
                    LogActivity.start(getContext());
                }
                LogUtils.cacheEnabled = true;
                return false;
            }
        });
        addCommand("showcache", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                // Same memory figures as the info report, shown as a toast.
                ToastUtils.showLong("total:" + ((ActivityManager) DeviceUtils.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass()
                        + "\nset:" + ImageUtil.getMemoryCacheSize()
                        + "\nset M size:" + ((float) ImageUtil.getMemoryCacheSize()) / 1024f / 1024f + "M");
                return false;
            }
        });
        addCommand("start_watch_net", "统计接口", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                ErrorLogWriter.enabled = true;
                return false;
            }
        });
        // Runs netlogon and netlogfiltershow through executeCommand first, then offers a fixed
        // list of API paths plus any current filters not already listed; the chosen value is added
        // to ErrorLogWriter.filters.
        addCommand("netlogfilteradd", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                executeCommand("netlogon");
                executeCommand("netlogfiltershow");
                ListSelectDialog dialog = new ListSelectDialog(getContext());
                dialog.setResultCallback(new BaseDialog.ResultCallback<ListSelectDialog.SelectedItem>() {
                    @Override
                    public void onResult(Dialog dialog, ListSelectDialog.SelectedItem data) {
                        ErrorLogWriter.filters.add(data.value);
                    }
                });
                List<String> items = new ArrayList<>();
                items.addAll(Arrays.asList(new String[]{
                        "/m/tvwalllist", "/m/tvwallmodifylist", "/m/tvwallwillplay", "/m/params",
                        "/m/showlivingchannelv2", "/m/statlog",
                        "/m/objectvodv2",
                        "/m/vodlist",
                        "/m/programdetail",
                }));

                // Merges existing filters after the fixed paths, skipping any already present, so
                // each path appears only once in the list.
                for (String filter : ErrorLogWriter.filters) {
                    if (!items.contains(filter)) {
                        items.add(filter);
                    }
                }
                dialog.setItems(items);
                dialog.show();
                return false;
            }
        });
        addCommand("netlogfilterclear", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                ErrorLogWriter.filters.clear();
                return false;
            }
        });
        addCommand("netlogfiltershow", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                // Passes a MyGetFilter so the player side can call it to fetch the ErrorLogWriter
                // log content.
                PlayerActivity3.Companion.sendCommand(getContext(), "log_on_screen", null, new MyGetFilter());
                return false;
            }
        });
        addCommand("netlogon", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                ErrorLogWriter.enabled = true;
                return false;
            }
        });
        addCommand("netlogoff", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                ErrorLogWriter.enabled = false;
                return false;
            }
        });
        // Lists editable values as "label:value"; picking one opens a numeric input whose parsed
        // value is written back through that entry's ValueAccessor.
        addCommand("setOption", "设置变量", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                ListSelectDialog dialog = new ListSelectDialog(getContext());
                final List<ValueAccessor> list = new ArrayList<>();
                list.add(new ValueAccessor<Integer>() {
                    Integer readCount() {
                        return HistoryRepository.historyCount;
                    }

                    @Override
                    public void setValue(Integer value) {
                        HistoryRepository.historyCount = value;
                    }

                    @Override
                    public Integer getValue() {
                        return readCount();
                    }
                });
                dialog.setResultCallback(new BaseDialog.ResultCallback<ListSelectDialog.SelectedItem>() {
                    @Override
                    public void onResult(Dialog dialog, ListSelectDialog.SelectedItem data) {
                        // data.index picks the accessor, so the order of names must match the
                        // order of the accessor list.
                        final ValueAccessor accessor = (ValueAccessor) list.get(data.index);
                        InputDialog dialog1 = new InputDialog(getContext());
                        dialog1.setContentText("" + accessor.getValue());
                        dialog1.setInputType(InputDialog.InputType.Number);
                        dialog1.setResultCallback(new BaseDialog.ResultCallback<String>() {
                            @Override
                            public void onResult(Dialog dialog2, String data2) {
                                // A value that does not parse as an int is rejected with a toast
                                // and the stored value stays as it was.
                                try {
                                    accessor.setValue(Integer.parseInt(data2));
                                } catch (NumberFormatException e) {
                                    ToastUtils.showShort("not a number");
                                }
                            }
                        });
                        dialog1.show();
                    }
                });
                List<String> names = Arrays.asList(new String[]{"历史记录条数"});
                List<String> texts = new ArrayList<>();
                // Loops over names, so names may not hold more entries than list, or list.get(i)
                // would throw.
                for (int i = 0; i < names.size(); i++) {
                    texts.add(names.get(i)
                            + ":" + list.get(i).getValue());
                }
                dialog.setItems(texts);
                dialog.show();
                return false;
            }
        });
        // Replaces the shared LogUtils instance and turns off caching; logon does the reverse with
        // a new instance built with true.
        addCommand("logoff", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                LogUtils.cacheEnabled = false;
                LogUtils.instance = new LogUtils(false);
                return false;
            }
        });
        addCommand("logon", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                LogUtils.cacheEnabled = true;
                LogUtils.instance = new LogUtils(true);
                return false;
            }
        });
        addCommand("payon", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                return false;
            }
        });
        addCommand("payoff", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                return false;
            }
        });
        addCommand("clear_app_data", "清除缓存", new CommandHandler() {
            @Override
            public boolean handle(String[] parameters) {
                // Passes an empty array as the second argument to DeviceUtils.clearCaches.
                DeviceUtils.clearCaches(InputCommandDialog.this.getActivity(), new String[0]);
                return false;
            }
        });
        // Runs after every addCommand call so the list shows all registered commands.
        adapter.appendAll(listCommands());
        if (listMode) {
            inputEditText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            inputEditText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads ErrorLogWriter.getLogContent each time onGetFilter is called, not when the object is
     * created.
     */
    static class MyGetFilter implements GetFilter {

        @Override
        public String onGetFilter() {
            return ErrorLogWriter.getLogContent();
        }
    }

    /**
     * Extends Serializable so an instance can be passed as the Serializable value in sendCommand.
     */
    public interface GetFilter extends Serializable {

        String onGetFilter();
    }

    /**
     * Getter and setter pair that lets setOption show and edit a value without knowing where it is
     * stored.
     */
    public interface ValueAccessor<T> {

        void setValue(T count);

        T getValue();
    }
}
