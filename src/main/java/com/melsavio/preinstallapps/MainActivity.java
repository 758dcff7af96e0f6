/*
 * Lists apps described in a JSON file on disk and, when one is tapped, links its directory into
 * /data/app, passes it to the package manager, and launches its launcher activity. onCreate builds
 * the list and starts GetAppListAsyncTask, which parses the file off the main thread and hands the
 * array to AppListAdapter on the UI thread. Each row's ViewHolder carries the entry's package name
 * and directory, and the click listener reads them back from the row's tag to drive
 * installAndStartApp on a separate thread.
 */
package com.melsavio.preinstallapps;

import android.app.Activity;
import android.app.AppGlobals;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Holds the activity itself; views, package manager lookups and startActivity in
     * doStartApplicationWithPackageName all go through it.
     */
    private Context mContext = null;

    private ListView mListView = null;
    private AppListAdapter mAdapter = null;

    AppListHandler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // The adapter starts with an empty JSONArray, so the list shows no rows until the task
        // delivers data.
        mAdapter = new AppListAdapter(getApplicationContext());
        mListView = findViewById(R.id.listView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClick);

        TextView tv = new TextView(mContext);
        tv.setText("Please choose Phoenix instant app to run");
        tv.setTextSize(30);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // The header TextView has no ViewHolder tag, so a tap on it reaches mItemClick with a null
        // holder and is ignored.
        mListView.addHeaderView(tv);
        mListView.setDivider(new ColorDrawable(0x16FFFFFF));
        // Divider height is one dp in pixels; for example a density of 3.0 gives a 3 px line.
        mListView.setDividerHeight((int) mContext.getResources().getDisplayMetrics().density);

        // The string argument is not read by doInBackground.
        new GetAppListAsyncTask().execute("");
    }

    AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // The tag is the ViewHolder set in getView, already filled with this row's JSON
            // fields.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null) {
                installAndStartApp(holder.packageName, holder.appDir);
            }
        }
    };

    private void installAndStartApp(final String packageName, final String appDir) {
        // Runs on its own thread so the shell command, package manager call and lookup stay off
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("preinstall", "before:" + System.currentTimeMillis());
                    // Creates /data/app/<appDir> as a symlink to /data/app-resource/<appDir>; the
                    // command's error text is only logged, so the next step runs either way.
                    Log.d("preinstall", ShellUtils.execCommand(String.format("ln -s /data/app-resource/%s /data/app/", appDir), false).errorMsg);
                    AppGlobals.getPackageManager().easyInstallExistPkg("/data/app/" + appDir);
                    // Runs after the package manager call because the launch lookup returns early
                    // when getPackageInfo does not find the package.
                    doStartApplicationWithPackageName(packageName);
                    Log.d("preinstall", "after:" + System.currentTimeMillis());
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Resolves the package's launcher activity by querying MAIN/LAUNCHER intents restricted to the
     * package, then starts it with an explicit component.
     */
    private void doStartApplicationWithPackageName(String packagename) {

        // 通过包名获取此APP详细信息
        PackageInfo packageinfo = null;
        try {
            packageinfo = mContext.getPackageManager().getPackageInfo(packagename, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return;
        }
        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = mContext.getPackageManager().queryIntentActivities(resolveIntent, 0);

        // Takes the first matching launcher activity from the query result.
        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;

            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);
            // NEW_TASK starts the chosen activity in its own task rather than this one's.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.setComponent(cn);
            mContext.startActivity(launchIntent);
        }
    }


    /**
     * Adapts a JSONArray of app entries to rows; each entry needs the keys appDir, packageName and
     * appName.
     */
    public class AppListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private JSONArray mAppsList = new JSONArray();
        private Context mContext = null;

        public AppListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Only swaps the reference; callers follow it with notifyDataSetChanged so the list
         * redraws.
         */
        public void setStoreList(JSONArray jsonarray) {
            mAppsList = jsonarray;
        }

        public int getCount() {

            return mAppsList.length();
        }

        /**
         * Row data travels on view tags rather than through getItem or getItemId.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0L;
        }

        /**
         * Inflates a row and its holder only when no recycled view is given; otherwise reuses the
         * holder stored in the view's tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.app_item, null);
                holder.img = convertView.findViewById(R.id.item_image);
                holder.title = convertView.findViewById(R.id.item_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // If a key is missing, the fields read before it are updated and the rest keep their
            // earlier values: empty for a new holder, the previous row's for a recycled one.
            try {
                JSONObject obj = (JSONObject) mAppsList.get(position);
                holder.appDir = obj.getString("appDir");
                holder.packageName = obj.getString("packageName");
                holder.appName = obj.getString("appName");
            } catch (Exception e) {

            }

            holder.title.setText(holder.appName);
            return convertView;
        }
    }

    /**
     * Fields start as empty strings so a row whose JSON cannot be read still has non-null text and
     * click data.
     */
    public final class ViewHolder {
        public ImageView img;
        public TextView title;
        public String packageName;
        public String appName;
        public String imageAdd;
        public String appDir;

        public ViewHolder() {
            packageName = "";
            appName = "";
            imageAdd = "";
            appDir = "";

        }

    }

    /**
     * Applies an array only when what is 0 and it holds at least two entries; a single-entry or
     * empty array leaves the list as it was.
     */
    private class AppListHandler extends Handler {
        public void handleMessage(Message msg) {
            JSONArray array = (JSONArray) msg.obj;
            if (msg.what == 0 && array != null) {
                if (array != null && array.length() > 0) {
                    if (array.length() > 1) {
                        mAdapter.setStoreList(array);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * doInBackground fills mArray off the main thread; onPostExecute reads it on the UI thread, so
     * the adapter is only touched there.
     */
    public class GetAppListAsyncTask extends AsyncTask<String, Void, Void> {
        JSONArray mArray = null;

        @Override
        protected Void doInBackground(final String... params) {
            mArray = getAppList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // mArray is null when the file is missing or unparsable, and the list then stays
            // empty.
            if (mArray != null) {
                mAdapter.setStoreList(mArray);
                mAdapter.notifyDataSetChanged();
            }
        }

        private JSONArray getAppList() {
            JSONArray array = null;
            // Expects an object whose "apps" key holds the array of app entries.
            File file = new File("/data/app-resource/applist.json");
            String result = "";
            try {
                FileInputStream is = new FileInputStream(file);

                InputStreamReader isr = new InputStreamReader(is, "UTF-8");

                BufferedReader bfr = new BufferedReader(isr);

                String message;

                // Lines are joined without separators, which JSON parsing tolerates because line
                // breaks are only whitespace.
                while ((message = bfr.readLine()) != null) {
                    result += message;
                }

                bfr.close();
                isr.close();

                JSONObject listObj = new JSONObject(result);
                // Throws when "apps" is absent; the catch below then leaves array null.
                array = listObj.getJSONArray("apps");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return array;
        }
    }
}
