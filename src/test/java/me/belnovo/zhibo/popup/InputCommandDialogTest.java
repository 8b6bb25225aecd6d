package me.belnovo.zhibo.popup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;

import me.belnovo.zhibo.Await;
import me.belnovo.zhibo.R;
import me.belnovo.zhibo.TestApp;
import me.belnovo.zhibo.activity.AboutActivity;
import me.belnovo.zhibo.config.AppConfig2;
import me.belnovo.zhibo.model.HistoryRepository;
import me.belnovo.zhibo.utils.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The debug command dialog and its remote command server (start_cmd_server listens on the device's port 9999). */
@RunWith(RobolectricTestRunner.class)
public class InputCommandDialogTest {

    public static void type(Activity activity, String command) {
        InputCommandDialog dialog = new InputCommandDialog(activity, false);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_input_command)).setText(command);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    private static boolean listening() {
        try (Socket socket = new Socket("localhost", 9999)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Sends one command line to the server and reads its answer; the command runs on the main thread meanwhile. */
    private static String remote(String line) throws Exception {
        FutureTask<String> answer = new FutureTask<>(() -> {
            try (Socket socket = new Socket("localhost", 9999)) {
                new PrintWriter(socket.getOutputStream(), true).println(line);
                return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            }
        });
        new Thread(answer).start();
        Await.until(answer::isDone);
        return answer.get();
    }

    @Test
    public void remoteSethostSetsTheHostHostOpensItsDialogAndAnotherDialogShutsTheServerDown() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        type(about, "start_cmd_server");
        Await.until(InputCommandDialogTest::listening);

        String host = "http://localhost:" + URI.create(TestApp.server().baseUrl()).getPort();
        assertEquals("success", remote("sethost " + host));
        assertEquals(host, AppConfig2.INSTANCE.getLiveHost());
        assertEquals(host, PrefsStore.getInstance().getString("host_url", null));

        assertEquals("success", remote("host"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Host", ((TextView) dialog.findViewById(R.id.tv_input_dialog_title)).getText().toString());
        assertEquals(host, ((EditText) dialog.findViewById(R.id.et_input_command)).getText().toString());

        type(about, "shutdown_cmd_server");
        Await.until(() -> !listening());
    }

    @Test
    public void setOptionWithTheNumberClearedKeepsTheValue() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        int count = HistoryRepository.historyCount;
        type(about, "setOption");
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        options.performItemClick(null, 0, options.getItemIdAtPosition(0));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input_command)).setText("");
        input.findViewById(R.id.tv_confirm).performClick();
        assertEquals(count, HistoryRepository.historyCount);
    }
}
