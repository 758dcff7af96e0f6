// The start: runs MainActivity under Robolectric as the device's launcher would and prints the list;
// with -Dtap=N it taps row N (1 is the first app) and prints what the tap did.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.melsavio.preinstallapps.MainActivity;
import com.melsavio.preinstallapps.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(DeviceRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        ListView list = start();
        rows(list).forEach(System.out::println);
        String tap = System.getProperty("tap");
        if (tap != null) {
            Intent started = tap(list, Integer.parseInt(tap));
            ShadowLog.getLogsForTag("preinstall").forEach(item -> System.out.println("preinstall: " + item.msg));
            System.out.println("installed: " + EasyInstall.installedPath);
            System.out.println(started == null ? "no activity started" : "started: " + started);
        }
    }

    /** Starts MainActivity and waits, bounded, for its list to load. */
    public static ListView start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.listView);
    }

    /** The text of each row as the list shows it, the header first. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int position = 0; position < list.getCount(); position++) {
            View view = list.getAdapter().getView(position, null, list);
            TextView text = view instanceof TextView ? (TextView) view : view.findViewById(R.id.item_tv);
            rows.add(text.getText().toString());
        }
        return rows;
    }

    /** Taps the row at position, waits, bounded, for the work it started, and returns the activity it started. */
    public static Intent tap(ListView list, int position) throws InterruptedException {
        EasyInstall.installedPath = null;
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(thread)) {
                thread.join(10000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
