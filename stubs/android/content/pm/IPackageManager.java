// Compile-time stand-in for the device framework's IPackageManager, which adds easyInstallExistPkg.
// Only javac sees it, ahead of android-all; at run time stubs/device/EasyInstall takes the call.
package android.content.pm;

public interface IPackageManager {
    void easyInstallExistPkg(String path);
}
