// Run-time stand-in for the device framework's IPackageManager.easyInstallExistPkg, which
// android-all lacks: DeviceRunner hands it to Robolectric, which reroutes the app's calls here.
package device;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import javax.xml.parsers.DocumentBuilderFactory;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.Function;
import org.w3c.dom.Element;

public class EasyInstall extends Interceptor {
    /** The last path that held an app and was installed. */
    public static String installedPath;

    public EasyInstall() {
        super(new MethodRef("android.content.pm.IPackageManager", "easyInstallExistPkg"));
    }

    @Override
    public Function<Object, Object> handle(MethodSignature signature) {
        return (theClass, self, params) -> {
            try {
                install(self, (String) params[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return null;
        };
    }

    @Override
    public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        return MethodHandles.lookup().findStatic(EasyInstall.class, "install",
                MethodType.methodType(void.class, Object.class, String.class)).asType(type);
    }

    /** Makes the app at path, from its AndroidManifest.xml, and its launcher activity known. */
    public static void install(Object self, String path) throws Exception {
        File manifest = new File(path, "AndroidManifest.xml");
        if (!manifest.exists()) {
            return;
        }
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest).getDocumentElement();
        PackageInfo info = new PackageInfo();
        info.packageName = root.getAttribute("package");
        Element activity = (Element) root.getElementsByTagName("activity").item(0);
        ComponentName launcher = new ComponentName(info.packageName, activity.getAttribute("android:name"));
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager packageManager = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        packageManager.addActivityIfNotPresent(launcher);
        packageManager.addIntentFilterForActivity(launcher, filter);
        installedPath = path;
    }
}
